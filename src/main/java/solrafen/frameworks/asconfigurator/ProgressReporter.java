package solrafen.frameworks.asconfigurator;

/**
 * The hook is package-private, so only subclasses in this package can override it.
 */
public class ProgressReporter
{
	/** Override me to pass around progress reports. */
	void forward_report(String report)
	{
		;
	}
}

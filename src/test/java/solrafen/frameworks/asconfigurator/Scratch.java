package solrafen.frameworks.asconfigurator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Test helper: a scratch copy of the seed configuration, and the library or the console run
 * against stubs/asconfigurator on it.
 */
final class Scratch
{
	static final String STUB = "stubs/asconfigurator";

	private Scratch()
	{
	}

	static Path copy_seed(Path dir) throws IOException
	{
		return Files.copy(Paths.get("stubs/asconfigurator.csv"), dir.resolve("conf.csv"));
	}

	/**
	 * A locked configurator on the configuration; the caller unlocks it.
	 */
	static Asconfigurator open(Path conf)
	{
		Asconfigurator ai = new Asconfigurator(STUB, conf.toString());
		ai.lock();
		return ai;
	}

	/**
	 * Types the lines (then quit) into the console as TestHead.main joins it, and returns what it
	 * printed.
	 */
	static String console(Path conf, String... lines)
	{
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\nquit\n").getBytes(StandardCharsets.UTF_8)));
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try
		{
			Asconfigurator ai = open(conf);
			TestHead.test_interactive(ai);
			ai.unlock();
		}
		finally
		{
			System.setIn(stdin);
			System.setOut(stdout);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}
}

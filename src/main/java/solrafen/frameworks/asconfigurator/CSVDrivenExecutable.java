/*
 * Drives an external executable through its standard input and output using RFC 4180 style CSV
 * rows. lock starts the process on the first holder and counts nested holders; unlock decrements,
 * and on the last release sends "terminate", drains output and closes the streams. submit_command
 * wraps one command in lock and unlock, has a SubmitCommand write it, and reads rows until a blank
 * line, continuing while the first row reads "in_progress". Failure to launch or to read is
 * returned as a synthetic failure response instead of an exception.
 */
package solrafen.frameworks.asconfigurator;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class CSVDrivenExecutable
{

	/**
	 * path of the executable to launch
	 */
	private String m_executable_path;
	/**
	 * Trimmed in place by the constructor, so an array passed explicitly as the varargs argument
	 * is changed for the caller too.
	 */
	private String[] m_parameters;

	/**
	 * Count of current holders; the process streams are open only while it is above zero.
	 */
	private int m_lock;
	private Process m_process;
	private BufferedReader m_input;
	private BufferedOutputStream m_bufferout;
	private PrintStream m_output;

	public ProgressReporter reporter = null;

	/**
	 * Wire marker for a null field: readCSV4180Line turns it into null, and Command.get_line
	 * writes it for null cells.
	 */
	public static final String s_AS_NULL = "AS_NULL";
	
	public CSVDrivenExecutable(String command_line, String... parameters)
	{
		m_executable_path = command_line;
		m_parameters = parameters;
		if ( m_parameters != null )
		{
			for ( int i = 0; i < m_parameters.length; i++ )
				m_parameters[i] = m_parameters[i].trim();
		}

		m_lock = 0;
	}
	
	public synchronized int lock()
	{
		// Returns 0 without changing the count when the file is missing, so callers treat 0 as
		// failure.
		if (!(new File(m_executable_path).exists()))
		{
			// executable not found!
			return 0;
		}

		// Post-increment means only the 0 to 1 transition starts the process; nested calls just
		// raise the count.
		if (m_lock++ == 0)
		{
			ArrayList<String> params = new ArrayList<String>(2);

			params.add(m_executable_path);
			if ((m_parameters != null) && (m_parameters.length > 0))
			{
				params.addAll(Arrays.asList(m_parameters));
			}

			ProcessBuilder pb = new ProcessBuilder(params);
			m_process = null;

			try
			{
				m_process = pb.start();
				pb.redirectErrorStream(false);
				m_input = createReader(m_process.getInputStream());
				
				m_bufferout = createWriter(m_process.getOutputStream());
				m_output = new PrintStream(m_bufferout, true, "UTF8");
			}
			catch (Exception err)
			{
				err.printStackTrace();
				// Rolls the count back after a failed start, so the method returns 0 and the next
				// lock tries again.
				m_lock--;
			}

		}
		return m_lock;
	}

	BufferedReader createReader(InputStream p_input)
	{
		try
		{
			return new BufferedReader( new InputStreamReader(p_input,"UTF8"));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new Error("UTF-8 encoding not found",e);
		}
	}

	BufferedOutputStream createWriter(OutputStream p_output)
	{
		return new BufferedOutputStream(p_output);
	}

	/**
	 * The last release sends "terminate" and drains output up to the first blank line or end of
	 * stream before closing the streams.
	 */
	public synchronized void unlock()
	{
		if (m_lock > 0)
		{
			m_lock--;
			if (m_lock == 0)
			{
				Command terminate_command = new Command();
				terminate_command.add_line("terminate");
				SubmitCommand submitter = new SubmitCommand(m_output, terminate_command);
				// The terminate row is written by the started SubmitCommand while this thread
				// reads the process output.
				submitter.start();

				// Read anything from input, and then close it.
				try
				{
					// Discards rows until readCSV4180Line returns an empty vector, which happens
					// on a blank line or at end of stream.
					while ((readCSV4180Line(m_input)).size() > 0)
					{
					}
					m_input.close();
					m_output.close();
					m_process.getErrorStream().close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				m_input = null;
				m_bufferout = null;
				m_output = null;
			}
		}
	}

	/**
	 * Returns 0 if no process was ever started; otherwise releases one hold and then blocks in
	 * waitFor until the process exits.
	 */
	int unlockAndWaitFor() throws InterruptedException
	{
		if (m_process == null)
			return 0;

		unlock();

		return m_process.waitFor();
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			if (m_lock > 0)
			{
				m_lock = 0;
				Command terminate_command = new Command();
				terminate_command.add_line("terminate");
				SubmitCommand submitter = new SubmitCommand(m_output, terminate_command);
				submitter.start();

				// Read anything from input.
				while ((readCSV4180Line(m_input)).size() > 0)
				{
				}
			}
		}
		finally
		{
			super.finalize();
		}
	}
	
	/**
	 * @param line
	 *            string to escape
	 * @return escaped string
	 */
	static String escapeCSV4180Field(String line)
	{
		// Null passes through unchanged; otherwise the text is quoted and inner quotes doubled, so
		// a"b becomes "a""b".
		if (line == null)
		{
			return null;
		}

		// otherwise, surround with quotation marks, but escape any quotation
		// marks within.
		return "\"" + line.replaceAll("\"", "\"\"") + "\"";
	}

	/**
	 * Trims, then strips one pair of outer quotes and collapses doubled quotes, so "a""b" becomes
	 * a"b; unquoted text comes back trimmed only.
	 */
	static String unescapeCSV4180Field(String line)
	{
		line = line.trim();

		// if surrounded in quotes...
		if ((line.length() > 1) && (line.charAt(0) == '"')
				&& line.endsWith("\""))
		{
			// unescape...
			line = line.substring(1, line.length() - 1);
			line = line.replaceAll("\"\"", "\"");
		}

		return line;
	}
	
	public static Vector<String> readCSV4180Line(BufferedReader input)
			throws IOException
	{
		Vector<String> result = new Vector<String>();

		String line = "";

		String new_line;
		// Quote parity is counted across physical lines; an odd count means a field spans lines,
		// so the next line is appended after a line separator.
		boolean inside_quotes = false;
		do
		{
			if ((new_line = input.readLine()) == null)
				break;

			for (char c : new_line.toCharArray())
			{
				if (c == '"')
					inside_quotes = !inside_quotes;
			}

			line += new_line;

			// If inside quotes, add a linefeed and continue on this
			// entry.
			if (inside_quotes)
				line += System.getProperty("line.separator");
		}
		while (inside_quotes);

		// A blank line or end of stream yields an empty vector, which callers use as the
		// end-of-block signal.
		if (line.length() > 0)
		{
			int s = 0, i = 0;

			inside_quotes = false;
			for (char c : line.toCharArray())
			{
				switch (c)
				{
					case '"':
						inside_quotes = !inside_quotes;
						break;

					// Commas inside quotes stay in the field: a,"b,c",AS_NULL splits into a, b,c
					// and null.
					case ',':
						if (!inside_quotes)
						{
							String unescaped = unescapeCSV4180Field(line
									.substring(s, i));
							if (s_AS_NULL.equals(unescaped))
								unescaped = null;
							result.add(unescaped);
							s = i + 1;
						}
						break;
				}
				i++;
			}

			// The text after the last comma is always added, so a trailing comma as in a, gives a
			// final empty field.
			String unescaped = unescapeCSV4180Field(line.substring(s, i));
			if (s_AS_NULL.equals(unescaped))
				unescaped = null;
			result.add(unescaped);
		}
		return result;
	}
	
	/**
	 * Being synchronized and taking lock for the whole exchange keeps one command's rows from
	 * mixing with another's on the shared streams.
	 */
	public synchronized Response submit_command(Command command)
	{
		Response result = new Response();
		if (lock() > 0)
		{
			SubmitCommand submitter = new SubmitCommand(m_output, command);
			submitter.start();

			// Loop until we have a response
			try
			{
				Vector<String> line; 
				while (true)
				{
					if ((line = readCSV4180Line(m_input)).size() > 0)
					{
						result.add(line);
						continue;
					}
					// A blank line ends a block; keep reading while the command is still in progress
					if ((result.size() <= 0) || !(result.elementAt(0).elementAt(0)
							.equals("in_progress")))
						break;
					// result is not cleared between blocks, so rows from every block accumulate
					// and row 0 stays the first block's status; row 1's first field is what gets
					// forwarded.
					if (reporter != null)
					{
						if (result.size() > 1)
						{
							reporter
									.forward_report(result
											.elementAt(1)
											.elementAt(0));
						}
					}
				}
			}
			catch (IOException e)
			{
				// A read failure replaces any partial rows with the same shape a real reply has: a
				// "failure" status row, an error row with code 5, and an empty terminator row.
				result.clear();
				
				Vector<String> line = new Vector<String>();
				line.add("failure");
				result.add(line);
				
				line = new Vector<String>();
				line.add("error");
				line.add("5");
				line.add("Internal Error");
				line.add("Error calling Solrafen Configurator: "
						+ e.getLocalizedMessage());
				result.add(line);

				line = new Vector<String>();
				result.add(line);

			}

			unlock();

			return result;
		}
		// Reached when lock returned 0, in the same three-row failure shape as a read error.
		Vector<String> line = new Vector<String>();
		line.add("failure");
		result.add(line);

		line = new Vector<String>();
		line.add("error");
		line.add("5");
		line.add("Internal Error");
		line.add("Unable to launch asconfigurator application at "
				+ m_executable_path);
		result.add(line);

		line = new Vector<String>();
		result.add(line);

		return result;
	}

}

package solrafen.frameworks.asconfigurator;

import java.io.PrintStream;

/**
 * Handle the actual sending of a command (in a separate thread)
 */
public class SubmitCommand extends Thread {

    private PrintStream m_input;
    private Command m_command;

    public SubmitCommand(PrintStream input, Command command) {
        super("solrafen.frameworks.asconfigurator.SubmitCommand");
        this.m_input = input;
        this.m_command = command;
    }

    @Override
    public void run() {
        try {
            int index=0;
            String line;
            // get_line returns null past the last line. The index advances on every call.
            while ((line=m_command.get_line(index++))!=null) {
                m_input.println(line);
            }
            // an empty line ends the command
            m_input.println("");
        } catch (Exception e) {
            // Failures are only printed. The thread ends and the caller is not told.
            System.err.println(e);
        }
    }
}

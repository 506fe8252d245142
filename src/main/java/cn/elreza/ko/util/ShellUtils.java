/*
 * Runs one command in a child shell, su when isRoot is set and sh otherwise, and returns its exit
 * code, standard output and standard error as a CommandResult. The command is written to the
 * shell's stdin followed by exit. A StreamReader thread drains stderr while the calling thread
 * reads stdout, and only after waitFor and join is the error text taken. Any IOException or
 * interrupt leaves the result at -1 and puts the exception text in errorMsg. The process is
 * destroyed in every case.
 */
package cn.elreza.ko.util;

import cn.elreza.ko.log.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 执行 shell 命令
 */
public class ShellUtils {

    private static final Logger LOG = Logger.getLogger(ShellUtils.class);

    private static final String COMMAND_SU = "su";

    private static final String COMMAND_SH = "sh";

    /**
     * 命令执行结果
     */
    public static class CommandResult {
        /**
         * exit code of the shell; -1 when it could not be run
         */
        public int result;

        public String successMsg;

        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }

        @Override
        public String toString() {
            return "CommandResult [result=" + result + ", successMsg=" + successMsg + ", errorMsg=" + errorMsg + "]";
        }
    }

    /**
     * 执行命令, as root (through su) or in a plain sh; waits for the shell to end and collects
     * its output.
     */
    public static CommandResult execCommand(String command, boolean isRoot) {
        // Stays -1 unless waitFor returns, so a failed start, write or wait all report -1.
        int result = -1;
        String successMsg = null;
        String errorMsg = null;
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? COMMAND_SU : COMMAND_SH);
            os = new DataOutputStream(process.getOutputStream());
            os.write(command.getBytes());
            // The newline ends the command line, and the following exit makes the shell finish.
            // Without exit, stdout would never reach end of stream and readAll below would block.
            os.writeBytes("\n");
            os.writeBytes("exit\n");
            os.flush();
            // Stderr is read on its own thread because reading both pipes from one thread could
            // stall once the unread pipe's buffer fills.
            StreamReader errorReader = new StreamReader(process.getErrorStream());
            errorReader.start();
            // Blocks until the shell closes its stdout, which normally happens when it exits.
            successMsg = readAll(process.getInputStream());
            result = process.waitFor();
            // Joining before reading text ensures the reader thread has finished and that its
            // write to text is visible here.
            errorReader.join();
            errorMsg = errorReader.text;
        } catch (IOException e) {
            LOG.e("execCommand.error " + command, e);
            errorMsg = e.toString();
        } catch (InterruptedException e) {
            LOG.e("execCommand.interrupted " + command, e);
            errorMsg = e.toString();
            // Restores the interrupt flag so the caller can still see the interrupt.
            Thread.currentThread().interrupt();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LOG.w("execCommand.close " + e.toString());
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(result, successMsg, errorMsg);
    }

    /**
     * Joins lines with '\n' and adds no trailing newline, so "a\nb\n" gives "a\nb" and an empty
     * stream gives "". Closing the reader also closes the stream.
     */
    private static String readAll(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Reads the error stream while the output stream is read, so neither pipe fills up.
     */
    private static final class StreamReader extends Thread {
        private final InputStream in;
        private String text;

        StreamReader(InputStream in) {
            this.in = in;
        }

        @Override
        public void run() {
            try {
                text = readAll(in);
            } catch (IOException e) {
                // On failure the exception text stands in for the stderr output.
                text = e.toString();
            }
        }
    }
}

package com.zennorex.active.shield.engine.utils;

import com.calveria.log.KLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;

/**
 * Runs a command without a shell and hands back what it printed.
 */
public class ExecShell {
    /**
     * The argument array goes straight to exec. Returns the standard output lines joined with "\n",
     * trimmed; standard error is only logged. Throws when the command can't start or its output
     * can't be read.
     */
    public static String ExecuteCommand(String[] command) throws IOException {
        Process process = Runtime.getRuntime().exec(command);
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (output.length() > 0) {
                    output.append("\n");
                }
                output.append(line);
            }
        }
        try (BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
            String line;
            while ((line = errorReader.readLine()) != null) {
                KLog.d(command[0] + ": " + line);
            }
        }
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted while waiting for " + command[0]);
        }
        return output.toString().trim();
    }
}

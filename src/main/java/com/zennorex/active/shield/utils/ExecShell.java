/*
 * Runs one of a fixed set of predefined commands and collects its standard output as a list of
 * lines; only commands listed in SHELL_CMD can be run.
 */
package com.zennorex.active.shield.utils;

import com.calveria.log.KLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * ExecShell executes the command.
 */

public class ExecShell
{
    public enum SHELL_CMD
    {
        /**
         * The argument array goes straight to Runtime.exec, so no shell parses it; this entry asks
         * which to locate su.
         */
        check_su_binary(new String[]{"/system/xbin/which", "su"});

        String[] command;

        SHELL_CMD(String[] command)
        {
            this.command = command;
        }
    }

    public ArrayList<String> executeCommand(SHELL_CMD shellCmd)
    {
        final ArrayList<String> list = new ArrayList<>();
        final Process process;

        try
        {
            process = Runtime.getRuntime().exec(shellCmd.command);
        }
        catch (Exception e)
        {
            KLog.e(e);
            // Null, not an empty list, signals that the process could not be started.
            return null;
        }

        final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = "";

        try
        {
            // Only standard output is read, and a read error keeps the lines gathered so far.
            while ((line = reader.readLine()) != null)
            {
                list.add(line);
            }
        }
        catch (Exception e)
        {
            KLog.e(e);
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch (Exception e)
            {
                KLog.e(e);
            }
            // The process is destroyed after the reader is closed, whether or not reading failed.
            process.destroy();
        }

        return list;
    }
}

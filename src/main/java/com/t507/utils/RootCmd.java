package com.t507.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs shell commands as root through su.
 */
public class RootCmd {

    /**
     * Runs cmd in a root shell and returns its trimmed output, or "" when su is missing or the
     * command fails.
     */
    public static String execRootCmd(String cmd) {
        return exec("su", cmd);
    }

    /** Runs cmd in a plain shell, without su; output as execRootCmd gives it. */
    public static String execCmd(String cmd) {
        return exec("sh", cmd);
    }

    private static String exec(String shell, String cmd) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(shell);
            try (OutputStream os = process.getOutputStream()) {
                os.write((cmd + "\nexit\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream is = process.getInputStream()) {
                byte[] buffer = new byte[1024];
                int n;
                while ((n = is.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            process.waitFor();
            return out.toString(StandardCharsets.UTF_8.name()).trim();
        } catch (Exception e) {
            return "";
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}

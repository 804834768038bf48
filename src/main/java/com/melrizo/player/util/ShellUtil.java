package com.melrizo.player.util;

import java.io.DataOutputStream;

/**
 * Runs shell commands as root, for the privileged steps of provisioned devices.
 */
public abstract class ShellUtil {

  /**
   * All commands go to one root shell, in order. Failures are logged, never thrown.
   */
  public static void execute(String[] commands) {
    try {
      Process process = Runtime.getRuntime().exec("su");
      try (DataOutputStream out = new DataOutputStream(process.getOutputStream())) {
        for (String command : commands) {
          out.writeBytes(command + "\n");
        }
        out.writeBytes("exit\n");
      }
      process.waitFor();
    } catch (Exception e) {
      Logger.log("ShellUtil::execute failed: " + e.getMessage());
    }
  }
}

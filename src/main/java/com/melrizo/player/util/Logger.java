/*
 * Writes each message to logcat at once. After init has set the file, it also builds a timestamped
 * line on the caller's thread and hands the append to a single background thread. File lines
 * therefore keep call order without the caller waiting on disk. Before init, only logcat gets the
 * message.
 */
package com.melrizo.player.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's log: every line goes to logcat under the tag "Melrizo" and, once init has run, is
 * appended to app.log in the given folder.
 */
public abstract class Logger {
  private static final String TAG = "Melrizo";
  private static final ExecutorService writer = Executors.newSingleThreadExecutor();
  /**
   * volatile, so a file set by init on one thread is seen by callers on other threads.
   */
  private static volatile File logFile;

  public static void init(Context context, String dir) {
    File folder = new File(dir);
    folder.mkdirs();
    logFile = new File(folder, "app.log");
  }

  public static void log(String message) {
    Log.i(TAG, message);
    write("I", message);
  }

  public static void info(String message) {
    Log.i(TAG, message);
    write("I", message);
  }

  public static void debug(String message) {
    Log.d(TAG, message);
    write("D", message);
  }

  private static void write(String level, String message) {
    // Read once into a local, so a concurrent init can't change the file between the null check
    // and the queued write.
    final File file = logFile;
    if (file == null) return;
    final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
        + " " + level + " " + message + "\n";
    writer.execute(() -> {
      // Each line opens the file in append mode and closes it again, and write errors are dropped.
      try (FileWriter out = new FileWriter(file, true)) {
        out.write(line);
      } catch (IOException ignored) {
      }
    });
  }
}

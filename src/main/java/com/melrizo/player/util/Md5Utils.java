/*
 * Computes a file's MD5 as lowercase hex and compares it with an expected value. md5Hex returns
 * null when MD5 is unavailable or the file can't be opened, and throws RuntimeException on a read
 * error. verifyMd5 returns false for an empty expected value or a null digest, and otherwise
 * compares case-insensitively.
 */
package com.melrizo.player.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5Utils {

  public static String md5Hex(File file) {
    MessageDigest md5;
    try {
      md5 = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException ex) {
      return null;
    }

    InputStream input;
    try {
      input = new FileInputStream(file);
    } catch (FileNotFoundException ex) {
      return null;
    }

    byte[] buffer = new byte[8192];
    int len;
    try {
      // Reading stops when read returns 0 or -1. The stream is closed in finally on every path
      // after it opens.
      while ((len = input.read(buffer)) > 0) {
        md5.update(buffer, 0, len);
      }
      byte[] digest = md5.digest();
      // BigInteger drops leading zeros, so the hex is left-padded with spaces to 32 characters and
      // the spaces are turned into '0'. A digest starting with byte 0x0a gives 31 digits, padded
      // to "0a...".
      return String.format("%" + (digest.length * 2) + "s", new BigInteger(1, digest).toString(16)).replace(' ', '0');
    } catch (IOException e) {
      throw new RuntimeException("Unable to process file for MD5", e);
    } finally {
      try {
        input.close();
      } catch (IOException e) {
        // Ignore
      }
    }
  }

  public static boolean verifyMd5(String expectedMd5Hex, String filename) {
    File file = new File(filename);
    if (TextUtils.isEmpty(expectedMd5Hex)) {
      return false;
    }
    String actualMd5Sum = md5Hex(file);
    if (actualMd5Sum == null) {
      return false;
    } else {
      return actualMd5Sum.equalsIgnoreCase(expectedMd5Hex);
    }
  }
}

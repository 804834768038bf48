package com.melrizo.player.util;

import com.melrizo.player.App;

import java.io.File;

/**
 * Reads the auto-pair files of a flash drive; their content may be encrypted with the box key.
 */
public abstract class FileCrypto {

    public static String readConfigFile(String path) {
        return ByteFormatUtil.readFileText(new File(path));
    }

    public static String readEncryptedFile(String path) {
        return ByteFormatUtil.readFileText(new File(path));
    }

    public static String decryptContent(String content) {
        return AesCipherUtil.decryptWithKey(content, App.getInstance().secretKeyX96());
    }
}

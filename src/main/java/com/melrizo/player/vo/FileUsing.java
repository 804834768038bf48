/*
 * Immutable record of a file name that current content uses, with a flag saying whether it is a
 * document. The one-argument constructor sets the flag to false.
 */
package com.melrizo.player.vo;

public class FileUsing {
    public final String fileName;
    public final boolean isDocument;

    public FileUsing(String fileName) {
        this.fileName = fileName;
        this.isDocument = false;
    }

    public FileUsing(String fileName, boolean isDocument) {
        this.fileName = fileName;
        this.isDocument = isDocument;
    }

    @Override
    public String toString() {
        return "FileUsing{" +
                "fileName='" + fileName + '\'' +
                ", isDocument=" + isDocument +
                '}';
    }
}

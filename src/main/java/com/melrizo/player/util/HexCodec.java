/*
 * Converts between hex text and bytes. hexToBytes is lenient: it skips every character that is not
 * a hex digit and packs the digits two at a time. The byte-to-hex methods write uppercase pairs
 * separated by single spaces.
 */
package com.melrizo.player.util;

import java.io.ByteArrayOutputStream;

public abstract class HexCodec {
    /**
     * Non-hex characters are skipped, so "0A-ff" gives 0x0A, 0xFF. A trailing lone digit becomes
     * its own byte: "ABC" gives 0xAB, 0x0C. Empty input gives an empty array.
     */
    public static byte[] hexToBytes(CharSequence hex) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte b = 0;
        int count = 0;
        for (int i = 0; i < hex.length(); ++i) {
            // A finished byte is flushed only when the next character is read, so the last one is
            // written after the loop.
            if (count == 2) {
                baos.write(b);
                b = 0;
                count = 0;
            }
            char c = hex.charAt(i);
            if (c >= '0' && c <= '9') {
                ++count;
                b *= 16;
                b += c - '0';
            }
            if (c >= 'A' && c <= 'F') {
                ++count;
                b *= 16;
                b += c - 'A' + 10;
            }
            if (c >= 'a' && c <= 'f') {
                ++count;
                b *= 16;
                b += c - 'a' + 10;
            }
        }
        if (count > 0) {
            baos.write(b);
        }
        return baos.toByteArray();
    }


    public static String bytesToHex(byte[] bytes) {
        return bytesToHexRange(bytes, 0, bytes.length);
    }

    /**
     * length is used as an end index, not a count: bytes from offset up to length-1 are written.
     * The capacity is only a sizing hint.
     */
    public static String bytesToHexRange(byte[] bytes, int offset, int length) {
        final StringBuilder sb = new StringBuilder((length - offset) * 3);
        appendHexRange(sb, bytes, offset, length);
        return sb.toString();
    }

    public static void appendHex(StringBuilder sb, byte[] bytes) {
        appendHexRange(sb, bytes, 0, bytes.length);
    }

    public static void appendHexRange(StringBuilder sb, byte[] bytes, int offset, int length) {
        for (int i = offset; i < length; i++) {
            // The separator depends on what the builder already holds, so appending to a non-empty
            // builder starts with a space. {0x0A, 0xFF} gives "0A FF".
            if (sb.length() > 0) {
                sb.append(' ');
            }
            int v = bytes[i] & 0xFF;
            int d = v / 16;
            if (d >= 10) d = d - 10 + 'A';
            else d += '0';
            sb.append((char) d);
            d = v % 16;
            if (d >= 10) d = d - 10 + 'A';
            else d += '0';
            sb.append((char) d);
        }
    }
}

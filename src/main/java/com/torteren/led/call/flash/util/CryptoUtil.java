/*
 * Provides hand-written Base64 encoding and decoding plus an MD5 hex digest. Decoding maps each
 * character through base64Value and writes up to three bytes per four characters, stopping at
 * padding. Encoding works three bytes at a time and pads the last group with '='.
 */
package com.torteren.led.call.flash.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtil {

    private static String base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Maps a Base64 character to its 6-bit value. '=' counts as 0 so padded groups decode; any
     * other character throws RuntimeException, which base64Decode does not catch.
     */
    private static int base64Value(char ch) {
        if ((ch >= 'A') && (ch <= 'Z')) {
            return ch - 'A';
        }
        if ((ch >= 'a') && (ch <= 'z')) {
            return (ch - 'a') + 26;
        }
        if ((ch >= '0') && (ch <= '9')) {
            return ((ch - '0') + 26) + 26;
        }
        switch (ch) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                throw new RuntimeException("unexpected code: " + ch);
        }
    }

    /**
     * Returns "" for null or empty input. The decoded bytes become a String in the platform
     * default charset.
     */
    public static String base64Decode(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            decodeBase64Into(s, result);
        } catch (IOException e) {
            return "";
        }
        byte[] bytes = result.toByteArray();
        try {
            result.close();
        } catch (IOException e) {
        }
        return new String(bytes);
    }

    /**
     * Returns 32 lowercase hex digits, or null if MD5 is unavailable.
     */
    public static String md5Hex(byte[] bytes) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(bytes);
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // toHexString drops leading zeros (0x0a becomes "a"), so this pad keeps two digits
                // per byte.
                if (h.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void decodeBase64Into(String encoded, OutputStream result) throws IOException {
        int length = encoded.length();
        int chunkOffset = 0;
        int shift = 0;
        while (chunkOffset < length) {
            // Characters at or below space are skipped only at the start of a four-character
            // group, not inside one.
            while (encoded.charAt(chunkOffset) <= ' ') {
                chunkOffset++;
                if (chunkOffset == length) {
                    return;
                }
            }
            // Each group needs four characters remaining, so the length without leading whitespace
            // must be a multiple of four.
            int byte0 = base64Value(encoded.charAt(chunkOffset++));
            int byte1 = base64Value(encoded.charAt(chunkOffset++));
            // Worked example: "TWFu" gives the values 19, 22, 5 and 46, so shift is 0x4D616E and
            // the bytes written are 0x4D, 0x61 and 0x6E.
            shift = (byte0 << 18) + (byte1 << 12);
            shift += base64Value(encoded.charAt(chunkOffset++)) << 6;
            shift += base64Value(encoded.charAt(chunkOffset++));
            result.write((shift >> 16) & 0xff);

            // '=' in the third position means the group held one byte, so decoding stops and any
            // later characters are ignored.
            if (encoded.charAt(chunkOffset - 2) == '=') {
                return;
            }

            result.write((shift >> 8) & 0xff);

            // '=' in the fourth position means the group held two bytes.
            if (encoded.charAt(chunkOffset - 1) == '=') {
                return;
            }

            result.write(shift & 0xff);
        }
    }

    /**
     * Each full three-byte group becomes four characters; a leftover of one or two bytes is padded
     * with "==" or "=".
     */
    public static String base64Encode(byte[] bytes) {
        int rem = bytes.length;
        int idx = 0;
        StringBuffer encoded = new StringBuffer();
        int tmp;
        while (idx < rem) {
            // Masking with 0xFF turns the signed byte into 0–255, so the shifts pick up the right
            // top bits.
            tmp = 0xFF & bytes[idx++];
            if (idx == rem) {
                encoded.append(base64Alphabet.charAt(tmp >> 2));
                // Worked example: for the single byte 0x4D, 0x4D>>2 is 19 ('T') and (0x4D&3)<<4 is
                // 16 ('Q'), giving "TQ==".
                encoded.append(base64Alphabet.charAt((tmp & 3) << 4));
                encoded.append("==");
                break;
            }
            // bytes2 and bytes3 stay signed, but each use masks them first, so sign extension has
            // no effect.
            byte bytes2 = bytes[idx++];
            if (idx == rem) {
                encoded.append(base64Alphabet.charAt(tmp >> 2));
                encoded.append(base64Alphabet
                        .charAt(((tmp & 3) << 4) | ((bytes2 & 0xf0) >> 4)));
                encoded.append(base64Alphabet.charAt(((bytes2 & 0xf) << 2)));
                encoded.append("=");
                break;
            }
            byte bytes3 = bytes[idx++];
            encoded.append(base64Alphabet.charAt(tmp >> 2));
            encoded.append(base64Alphabet.charAt(((tmp & 3) << 4) | ((bytes2 & 0xf0) >> 4)));
            encoded.append(base64Alphabet.charAt(((bytes2 & 0xf) << 2) | ((bytes3 & 0xC0) >> 6)));
            encoded.append(base64Alphabet.charAt(bytes3 & 0x3f));
        }

        return encoded.toString();
    }

}

/*
 * RC4 stream-cipher helper. It turns a hex string into bytes and XORs them with a keystream built
 * from the key's platform-default bytes. Because XOR with the same keystream undoes itself,
 * rc4Crypt both encrypts and decrypts.
 */
package org.sytavik.wbpalmstar.platform.mam;

public final class Rc4Util {
    public static String decrypt(String value, String key) {
        if (value == null || key == null) {
            return null;
        }
        // The decrypted bytes are turned into text with the platform default charset.
        return new String(rc4Crypt(hexToBytes(value), key));
    }

    public static byte[] hexToBytes(String hex) {
        int len = hex.length();
        // Two hex digits make one byte, so an odd last digit is dropped. A character that is not a
        // hex digit makes Byte.decode throw NumberFormatException.
        byte[] bytes = new byte[len / 2];
        byte[] tmpBytes = hex.getBytes();
        int i = 0;
        while (i < len / 2) {
            // The high digit is shifted left by 4 and combined with the low digit; the nibbles
            // never overlap, so XOR acts like OR. Example: "1f" gives (1<<4)^15 = 0x1F = 31.
            bytes[i] = (byte) ((((char) Byte.decode("0x" + new String(new byte[]{tmpBytes[i * 2]})).byteValue()) << 4) ^ ((char) Byte.decode("0x" + new String(new byte[]{tmpBytes[(i * 2) + 1]})).byteValue()));
            i++;
        }
        return bytes;
    }

    public static byte[] rc4Crypt(byte[] byteS, String keys) {
        int i = 0;
        int j = 0;
        byte[] tmpByteKey = keys.getBytes();
        int t = 0;
        byte[] tmpByteS = new byte[256];
        for (int i2 = 0; i2 < 256; i2++) {
            tmpByteS[i2] = (byte) i2;
        }
        // Key scheduling: it walks i from 0 to 255, adds key byte j and S[i] into t mod 256, swaps
        // S[i] and S[t], and cycles j through the key.
        if (tmpByteKey != null && tmpByteKey.length != 0) {
            while (i < 256) {
                t = ((tmpByteKey[j] & 255) + (tmpByteS[i] & 255) + t) & 255;
                byte temp = tmpByteS[i];
                tmpByteS[i] = tmpByteS[t];
                tmpByteS[t] = temp;
                j = (j + 1) % tmpByteKey.length;
                i++;
            }
        } else {
            tmpByteS = null;
        }
        int x = 0;
        int y = 0;
        byte[] data = new byte[byteS.length];
        // Keystream: x counts up mod 256, y gathers S[x], the two entries are swapped, and each
        // input byte is XORed with S[(S[x]+S[y]) mod 256].
        for (int m = 0; m < byteS.length; m++) {
            x = (x + 1) & 255;
            y = ((tmpByteS[x] & 255) + y) & 255;
            byte temp2 = tmpByteS[x];
            tmpByteS[x] = tmpByteS[y];
            tmpByteS[y] = temp2;
            data[m] = (byte) (byteS[m] ^ tmpByteS[((tmpByteS[x] & 255) + (tmpByteS[y] & 255)) & 255]);
        }
        return data;
    }
}

// Stand-in for com.zenneza.smartconfig.util.ByteUtil (missing from the source): byte helpers for
// the ESPTouch smart-config packets built by EsptouchGenerator.
package com.zenneza.smartconfig.util;

import java.nio.charset.StandardCharsets;

public class ByteUtil {

    /** A packet payload of the given length; only the length carries the value. */
    public static byte[] genSpecBytes(char len) {
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = '1';
        }
        return bytes;
    }

    /** The UTF-8 bytes of an SSID or password. */
    public static byte[] getBytesByString(String string) {
        return string.getBytes(StandardCharsets.UTF_8);
    }

    public static char convertByte2Uint8(byte b) {
        return (char) (b & 0xff);
    }

    /** Two bytes as one unsigned big-endian 16-bit value. */
    public static int combine2bytesToU16(byte high, byte low) {
        return ((high & 0xff) << 8) | (low & 0xff);
    }
}

// Stand-in for com.zenneza.smartconfig.util.WifiUtil (missing from the source).
package com.zenneza.smartconfig.util;

public class WifiUtil {

    /** "aa:bb:cc:dd:ee:ff" as its six bytes. */
    public static byte[] parseBssid2bytes(String bssid) {
        String[] parts = bssid.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}

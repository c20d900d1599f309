/*
 * Builds the packet sequences for a smart-config broadcast as arrays of byte arrays, one array per
 * 16-bit value. The guide sequence is fixed. The data sequence packs lengths, CRC8 checksums of
 * the SSID and BSSID, an XOR checksum, the IP address bytes, the password and, for hidden
 * networks, the SSID into DataCode entries. Those entries are then flattened, re-paired into
 * offset 16-bit values and encoded through ByteUtil.genSpecBytes.
 */
package com.zenneza.smartconfig.protocol;

import com.zenneza.smartconfig.util.ByteUtil;
import com.zenneza.smartconfig.util.CRC8;
import com.zenneza.smartconfig.util.WifiUtil;

import java.net.InetAddress;

public class EsptouchGenerator {

    // guide code sequence
    public static byte[][] getGCBytes2() {
        // The four guide values are each encoded separately, giving four byte arrays.
        char[] sourceChars = new char[]{515, 514, 513, 512};
        byte[][] spChars = new byte[sourceChars.length][];
        for (int i = 0; i < spChars.length; i++) {
            spChars[i] = ByteUtil.genSpecBytes(sourceChars[i]);
        }
        return spChars;
    }

    // data code sequence: [total len][pwd len][ssid crc][bssid crc][xor][ip...][pwd...]([ssid...] if hidden)
    public static byte[][] getDCBytes2(String ssid, String bssid, String password, InetAddress inetAddress, boolean isSSIDHidden) {
        byte[] bPwd = ByteUtil.getBytesByString(password);
        char totalXor = 0;
        // This counts password bytes, not characters.
        final char count = (char) bPwd.length;// password length
        CRC8 crc = new CRC8();
        crc.update(ByteUtil.getBytesByString(ssid));
        final char u8Crc1 = (char) crc.getValue();// crc of ssid

        // The reset keeps the SSID bytes out of the BSSID checksum.
        crc.reset();
        crc.update(WifiUtil.parseBssid2bytes(bssid));
        final char u8Crc2 = (char) crc.getValue();// crc of bssid

        final char ssidLen = (char) ByteUtil.getBytesByString(ssid).length;

        // The text is split on dots, so a four-part dotted address gives ipLen 4.
        String[] parts = inetAddress.getHostAddress().split("\\.");
        char[] u8aIP = new char[parts.length];//IP address
        for (int i = 0; i < u8aIP.length; i++) {
            u8aIP[i] = (char) Integer.parseInt(parts[i]);
        }
        final int ipLen = u8aIP.length;

        // For example, 5 + 4 IP bytes + 8 password bytes + 6 SSID bytes gives 23. This total
        // counts the SSID even when it is not sent.
        final char u8TotalLen = (char) (EXTRA_HEAD_LEN + ipLen + count + ssidLen);
        // generate the sequence data to broadcast
        DataCode[] codes = null;
        char index = 0;
        char u8CountPart = 0;
        char u8SeqHeader = 0;
        if (isSSIDHidden) {
            u8CountPart = u8TotalLen;
        } else {
            // With the same example, a visible network allocates 17 slots and a hidden one 23.
            u8CountPart = (char) (EXTRA_HEAD_LEN + ipLen + count);
        }
        codes = new DataCode[u8CountPart];

        codes[index++] = new DataCode(u8TotalLen, u8SeqHeader++);

        codes[index++] = new DataCode(count, u8SeqHeader++);


        codes[index++] = new DataCode(u8Crc1, u8SeqHeader++);


        codes[index++] = new DataCode(u8Crc2, u8SeqHeader++);


        // Slot 4 is reserved for the checksum. The header still advances, so the IP bytes start at
        // sequence 5.
        codes[index++] = null;
        u8SeqHeader++;


        totalXor ^= u8TotalLen;
        totalXor ^= count;
        totalXor ^= u8Crc1;
        totalXor ^= u8Crc2;


        for (int i = 0; i < u8aIP.length; i++) {
            codes[index++] = new DataCode(u8aIP[i], u8SeqHeader++);

            totalXor ^= u8aIP[i];
        }

        byte[] bTmp = ByteUtil.getBytesByString(password);
        char[] u8aPassword = new char[bTmp.length];
        for (int i = 0; i < bTmp.length; i++) {
            u8aPassword[i] = ByteUtil.convertByte2Uint8(bTmp[i]);//psw
        }

        for (int i = 0; i < u8aPassword.length; i++) {
            codes[index++] = new DataCode(u8aPassword[i], u8SeqHeader++);

            totalXor ^= u8aPassword[i];
        }

        bTmp = ByteUtil.getBytesByString(ssid);
        char[] u8aSSID = new char[bTmp.length];
        for (int i = 0; i < bTmp.length; i++) {
            u8aSSID[i] = ByteUtil.convertByte2Uint8(bTmp[i]);
            // SSID bytes enter the checksum even when they are not transmitted.
            totalXor ^= u8aSSID[i];
        }

        if (isSSIDHidden) {
            for (int i = 0; i < u8aSSID.length; i++) {
                codes[index++] = new DataCode(u8aSSID[i], u8SeqHeader++);
            }
        }


        // the placeholder at position 4 receives the xor checksum
        codes[4] = new DataCode(totalXor, (char) 4);
        // Each DataCode contributes 6 bytes, so 17 codes give 102 bytes.
        byte[] bytes = new byte[codes.length * 6];
        for (int i = 0; i < codes.length; i++) {
            System.arraycopy(codes[i].getBytes(), 0, bytes, i * 6, 6);
        }

        // Consecutive byte pairs become one 16-bit value raised by EXTRA_LEN, so 102 bytes give 51
        // values.
        char[] sourceChars = new char[bytes.length / 2];
        int intValue = 0;
        for (int i = 0; i < sourceChars.length; i++) {
            intValue = ByteUtil.combine2bytesToU16(bytes[i * 2], bytes[i * 2 + 1]);
            sourceChars[i] = (char) (intValue + EXTRA_LEN);

        }
        byte[][] spChars = new byte[sourceChars.length][];
        for (int i = 0; i < spChars.length; i++) {
            spChars[i] = ByteUtil.genSpecBytes(sourceChars[i]);
        }
        return spChars;
    }

    /**
     * These are the five header slots: total length, password length, the two CRCs and the XOR
     * checksum.
     */
    private static final int EXTRA_HEAD_LEN = 5;
    private static final int EXTRA_LEN = 40;

}

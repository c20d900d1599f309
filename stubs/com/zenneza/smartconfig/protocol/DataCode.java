// Stand-in for com.zenneza.smartconfig.protocol.DataCode (missing from the source): one data
// value of the ESPTouch data sequence with its sequence index, as 6 bytes
// {0x00, crcHigh<<4|dataHigh, 0x01, seqIndex, 0x00, crcLow<<4|dataLow}, crc = CRC8(value, seqIndex).
package com.zenneza.smartconfig.protocol;

import com.zenneza.smartconfig.util.CRC8;

public class DataCode {

    private final byte mSeqHeader;
    private final byte mDataHigh;
    private final byte mDataLow;
    private final byte mCrcHigh;
    private final byte mCrcLow;

    public DataCode(char value, char seqIndex) {
        mSeqHeader = (byte) seqIndex;
        mDataHigh = (byte) ((value & 0xf0) >> 4);
        mDataLow = (byte) (value & 0x0f);
        CRC8 crc = new CRC8();
        crc.update(new byte[]{(byte) value, (byte) seqIndex});
        int crcValue = (int) crc.getValue();
        mCrcHigh = (byte) ((crcValue & 0xf0) >> 4);
        mCrcLow = (byte) (crcValue & 0x0f);
    }

    public byte[] getBytes() {
        return new byte[]{0x00, (byte) (mCrcHigh << 4 | mDataHigh), 0x01, mSeqHeader, 0x00, (byte) (mCrcLow << 4 | mDataLow)};
    }
}

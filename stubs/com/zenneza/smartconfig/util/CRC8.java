// Stand-in for com.zenneza.smartconfig.util.CRC8 (missing from the source): the 8-bit checksum
// of the ESPTouch protocol (reflected polynomial 0x8C, initial value 0, no final xor).
package com.zenneza.smartconfig.util;

public class CRC8 {

    private int mValue;

    public void update(byte[] bytes) {
        for (byte b : bytes) {
            mValue ^= b & 0xff;
            for (int i = 0; i < 8; i++) {
                mValue = (mValue & 1) != 0 ? (mValue >>> 1) ^ 0x8C : mValue >>> 1;
            }
        }
    }

    public long getValue() {
        return mValue;
    }

    public void reset() {
        mValue = 0;
    }
}

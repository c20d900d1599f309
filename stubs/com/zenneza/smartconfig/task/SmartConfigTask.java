// Stand-in for com.zenneza.smartconfig.task.SmartConfigTask (missing from the source), a
// device service: it builds the ESPTouch guide and data packets for the network with
// EsptouchGenerator, but broadcasts nothing on the network here, so no device can answer and the
// result is never a success.
package com.zenneza.smartconfig.task;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.zenneza.smartconfig.protocol.EsptouchGenerator;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SmartConfigTask {

    private final String mSsid;
    private final String mBssid;
    private final String mPassword;
    private final Context mContext;
    private final boolean mSsidHidden;

    public SmartConfigTask(String ssid, String bssid, String password, Context context, boolean ssidHidden) {
        mSsid = ssid;
        mBssid = bssid;
        mPassword = password;
        mContext = context;
        mSsidHidden = ssidHidden;
    }

    /** Blocking; never null. */
    public Result executeForResult() {
        try {
            EsptouchGenerator.getGCBytes2();
            EsptouchGenerator.getDCBytes2(mSsid, mBssid, mPassword, getLocalAddress(), mSsidHidden);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return new Result(false);
    }

    /** The phone's IPv4 address on the Wi-Fi network (0.0.0.0 when it has none). */
    private InetAddress getLocalAddress() throws UnknownHostException {
        WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        return InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
    }
}

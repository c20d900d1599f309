package com.selrilia.qlink.app.main.life.devicefriends;

import android.os.Bundle;

import com.selrilia.qlink.app.main.me.mypermission.permissiontransfer.DeviceFriendsActivity;

/**
 * The robot's contacts: the device friend list of the robot given as "deviceinfo", opened from the
 * life page and shown for viewing only ("just_look").
 */
public class DevFriendActivity extends DeviceFriendsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("just_look", true);
        super.onCreate(savedInstanceState);
    }
}

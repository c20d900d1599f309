/*
 * Routes permission results for VideoActivity: request code 1 sends a grant to
 * requestCameraSuccess and a denial to requestCameraFailed, and any other code is ignored.
 */
package com.selrilia.qlink.app.main.message.chat.video;

import com.zhy.m.permission.PermissionProxy;

/**
 * Activity自生成的类，识别权限方法
 */
public class VideoActivity$$PermissionProxy implements PermissionProxy<VideoActivity> {

    @Override
    public void grant(VideoActivity source, int requestCode) {
        // Case 1 must stay equal to VideoActivity's REQUEST_PERMISSION_CAMERA.
        switch (requestCode) {
            case 1:
                source.requestCameraSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(VideoActivity source, int requestCode) {
        switch (requestCode) {
            case 1:
                source.requestCameraFailed();
                break;
            default:
                break;
        }
    }

}

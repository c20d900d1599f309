/*
 * Turns each in-app request and reply into an Intent with a fixed action string and named extras,
 * and sends it through LocalBroadcastManager, so it reaches only receivers registered with this
 * app's local manager. Many requests carry a seq value, and their matching response methods take
 * one too, so receivers can pair a reply with its request. The action strings and extra keys are
 * the contract with the receivers: renaming one here breaks delivery without any error. Every
 * method is static and the class keeps no state.
 */
package com.selrilia.qlink.manager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;

import java.util.ArrayList;
import java.util.List;

/**
 * 广播管理类：应用内的请求和回复都通过本地广播传递
 */
public class BroadcastManager {

    /**
     * LocalBroadcastManager delivers within this app only, never to other apps or to the system.
     */
    private static void sendBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * For signals that need no extras; the action string is used as given.
     */
    public static void sendAction(Context context, String action) {
        sendBroadcast(context, new Intent(action));
    }

    /**
     * 网络状态通知，接收者自己读取当前网络状态
     */
    public static void sendNetWorkStatus(Context context) {
        // Uses the system CONNECTIVITY_ACTION name but sends it only through the local manager, so
        // receivers registered with the system for that action do not get it; the intent itself
        // carries no network data.
        sendBroadcast(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 登录结果，0为成功
     */
    public static void loginResponse(Context context, int result) {
        Intent intent = new Intent("com.selrilia.qlink.login.response");
        intent.putExtra("result", result);
        sendBroadcast(context, intent);
    }

    /**
     * 获取所有好友
     */
    public static void getFriendsRequest(Context context, long seq) {
        Intent intent = new Intent("com.selrilia.qlink.get.friend.request");
        intent.putExtra("seq", seq);
        sendBroadcast(context, intent);
    }

    public static void getFriendsResponse(Context context, int result, long seq) {
        Intent intent = new Intent("com.selrilia.qlink.get.friend.response");
        intent.putExtra("result", result);
        intent.putExtra("seq", seq);
        sendBroadcast(context, intent);
    }

    /**
     * 获取用户资料
     */
    public static void getUserInfoRequest(Context context, List<Integer> uidList, long seq) {
        Intent intent = new Intent("com.selrilia.qlink.get.user.info.request");
        // Copied into an ArrayList because the Intent extra needs that type. A null list is passed
        // on as a null extra and not turned into an empty one, so receivers must handle null.
        intent.putIntegerArrayListExtra("list", uidList == null ? null : new ArrayList<>(uidList));
        intent.putExtra("seq", seq);
        sendBroadcast(context, intent);
    }

    public static void getUserInfoResponse(Context context, int result, List<UserInfo> userInfoList, long seq) {
        Intent intent = new Intent("com.selrilia.qlink.get.user.info.response");
        intent.putExtra("result", result);
        // The same null handling as the request applies; putParcelableArrayListExtra needs
        // UserInfo to be Parcelable.
        intent.putParcelableArrayListExtra("list", userInfoList == null ? null : new ArrayList<>(userInfoList));
        intent.putExtra("seq", seq);
        sendBroadcast(context, intent);
    }

    /**
     * 请求加为好友
     */
    public static void addBeFriendRequest(Context context, int uid, long seq) {
        Intent intent = new Intent("com.selrilia.qlink.add.be.friend.request");
        intent.putExtra("uid", uid);
        intent.putExtra("seq", seq);
        sendBroadcast(context, intent);
    }

    public static void addBeFriendResponse(Context context, int result, long seq) {
        Intent intent = new Intent("com.selrilia.qlink.add.be.friend.response");
        intent.putExtra("result", result);
        intent.putExtra("seq", seq);
        sendBroadcast(context, intent);
    }

    /**
     * 发送消息
     */
    public static void sendMsgRequest(Context context, int roomId, int roomType, String data, int type) {
        // Carries no seq; the reply comes through sendMsgResponse, which returns the chats
        // themselves.
        Intent intent = new Intent("com.selrilia.qlink.send.message.request");
        intent.putExtra("room_id", roomId);
        intent.putExtra("room_type", roomType);
        intent.putExtra("data", data);
        intent.putExtra("type", type);
        sendBroadcast(context, intent);
    }

    /**
     * 重发消息
     */
    public static void resendMsgRequest(Context context, BaseChat baseChat) {
        Intent intent = new Intent("com.selrilia.qlink.resend.message.request");
        // The chat travels as a Parcelable extra under base_chat, where it is a single chat and
        // not a list.
        intent.putExtra("base_chat", baseChat);
        sendBroadcast(context, intent);
    }

    /**
     * 转发消息
     */
    public static void relayMsgRequest(Context context, int roomId, BaseChat baseChat) {
        Intent intent = new Intent("com.selrilia.qlink.relay.send.message.request");
        intent.putExtra("room_id", roomId);
        intent.putExtra("base_chat", baseChat);
        sendBroadcast(context, intent);
    }

    /**
     * 本地处理好友验证结果
     */
    public static void addFriendRequest(Context context, int uid, int state, int devId) {
        // Uses the action add.friend, which is separate from add.be.friend used by
        // addBeFriendRequest.
        Intent intent = new Intent("com.selrilia.qlink.add.friend.request");
        intent.putExtra("uid", uid);
        intent.putExtra("state", state);
        intent.putExtra("dev_id", devId);
        sendBroadcast(context, intent);
    }

    /**
     * Wraps one chat in a one-element list, so receivers always read base_chat as a list,
     * whichever overload sent it.
     */
    public static void sendMsgResponse(Context context, int result, BaseChat baseChat) {
        ArrayList<BaseChat> list = new ArrayList<>();
        list.add(baseChat);
        sendMsgResponse(context, result, list);
    }

    public static void sendMsgResponse(Context context, int result, ArrayList<BaseChat> list) {
        Intent intent = new Intent("com.selrilia.qlink.send.message.response");
        intent.putExtra("result", result);
        // Uses the same key base_chat as the resend and relay requests, but here it holds an
        // ArrayList and not a single chat.
        intent.putParcelableArrayListExtra("base_chat", list);
        sendBroadcast(context, intent);
    }

    /**
     * 上传文件
     *
     * @param id 房间id
     */
    public static void fileUploadRequest(Context context, int id, String path, int type, long seq) {
        // The request keys are id, path, type and seq, while the response keys are result,
        // file_id, file_type and seq, so seq is the only key the two share.
        Intent intent = new Intent("com.selrilia.qlink.file.upload.request");
        intent.putExtra("id", id);
        intent.putExtra("path", path);
        intent.putExtra("type", type);
        intent.putExtra("seq", seq);
        sendBroadcast(context, intent);
    }

    public static void fileUploadResponse(Context context, int result, long fileId, int fileType, long seq) {
        Intent intent = new Intent("com.selrilia.qlink.file.upload.response");
        intent.putExtra("result", result);
        intent.putExtra("file_id", fileId);
        intent.putExtra("file_type", fileType);
        intent.putExtra("seq", seq);
        sendBroadcast(context, intent);
    }

    /**
     * 下载服务器上的文件
     */
    public static void fileDownloadRequest(Context context, String path, long fileId, int type, long seq) {
        // Passes devId -1, the value the overload below documents as meaning the server.
        fileDownloadRequest(context, -1, path, fileId, type, seq);
    }

    /**
     * 下载文件
     *
     * @param devId 文件所在设备的uid，-1表示服务器
     */
    public static void fileDownloadRequest(Context context, int devId, String path, long fileId, int type, long seq) {
        Intent intent = new Intent("com.selrilia.qlink.file.download.request");
        intent.putExtra("dev_id", devId);
        intent.putExtra("path", path);
        intent.putExtra("file_id", fileId);
        intent.putExtra("type", type);
        intent.putExtra("seq", seq);
        sendBroadcast(context, intent);
    }

    /**
     * Returns path and file_id along with seq, so a receiver can tell which download finished.
     */
    public static void fileDownloadResponse(Context context, int result, String path, long fileId, int fileType, long seq) {
        Intent intent = new Intent("com.selrilia.qlink.file.download.response");
        intent.putExtra("result", result);
        intent.putExtra("path", path);
        intent.putExtra("file_id", fileId);
        intent.putExtra("file_type", fileType);
        intent.putExtra("seq", seq);
        sendBroadcast(context, intent);
    }

    /**
     * 扫群二维码加入群，结果在获取群信息的回复中
     */
    public static void joinGroupByQRCodeRequest(Context context, String text, long seq) {
        Intent intent = new Intent("com.selrilia.qlink.join.group.by.qrcode.request");
        intent.putExtra("text", text);
        intent.putExtra("seq", seq);
        sendBroadcast(context, intent);
    }

    /**
     * 获取群信息
     */
    public static void getGroupInfoRequest(Context context, List<Integer> groupIds, long seq) {
        Intent intent = new Intent("com.selrilia.qlink.get.group.info.request");
        intent.putIntegerArrayListExtra("list", groupIds == null ? null : new ArrayList<>(groupIds));
        intent.putExtra("seq", seq);
        sendBroadcast(context, intent);
    }

    /**
     * Carries only result and seq; the group data itself is not in this intent.
     */
    public static void getGroupInfoResponse(Context context, int result, long seq) {
        Intent intent = new Intent("com.selrilia.qlink.get.group.info.response");
        intent.putExtra("result", result);
        intent.putExtra("seq", seq);
        sendBroadcast(context, intent);
    }

    /**
     * 聊天室信息（名称、成员等）更新
     */
    public static void updateChatInfo(Context context, int roomId, int roomType) {
        // Has the same extras as updateChat but a separate action, so listeners for changes to the
        // chat content are not woken by changes to its name or members.
        Intent intent = new Intent("com.selrilia.qlink.chat.info.update");
        intent.putExtra("room_id", roomId);
        intent.putExtra("room_type", roomType);
        sendBroadcast(context, intent);
    }

    /**
     * 聊天内容更新
     */
    public static void updateChat(Context context, int roomId, int roomType) {
        // Identified only by room_id and room_type; the new content is not in the intent.
        Intent intent = new Intent("com.selrilia.qlink.chat.update");
        intent.putExtra("room_id", roomId);
        intent.putExtra("room_type", roomType);
        sendBroadcast(context, intent);
    }

    /**
     * 推送token上传结果
     */
    public static void setAPNSResponse(Context context, int result) {
        Intent intent = new Intent("com.selrilia.qlink.set.apns.response");
        intent.putExtra("result", result);
        sendBroadcast(context, intent);
    }

    /**
     * 检测到新版本
     */
    public static void checkNewVersionBack(Context context, String version, String describ, String apkUrl) {
        // The three strings are put in as given and may be null; nothing here checks them.
        Intent intent = new Intent("com.selrilia.qlink.check.new.version");
        intent.putExtra("version", version);
        intent.putExtra("describ", describ);
        intent.putExtra("apk_url", apkUrl);
        sendBroadcast(context, intent);
    }

    /**
     * 下载新版本
     */
    public static void downloadNewVersion(Context context, String url) {
        Intent intent = new Intent("com.selrilia.qlink.download.new.version");
        intent.putExtra("url", url);
        sendBroadcast(context, intent);
    }
}

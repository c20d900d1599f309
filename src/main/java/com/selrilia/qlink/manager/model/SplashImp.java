/*
 * Migrates chat history from another app's content provider into this app's chat and session
 * tables. oldToNewForChat drives the run: openOldApp sends the logout query and, if the old app's
 * service is not already running, launches that app; after a pause, getOldUser lists the stored
 * user ids and getOldChat reads each user's message rows into BaseChat objects. Each row passes
 * through ChatManager.parseChat and then recvMsgResult, which attach sender info and rebuild media
 * paths and JSON data, before it is inserted and its session is touched. Constant.UID is shared
 * global state: it is set to each migrated uid in turn so uidReplaceName can recognize the current
 * user, and it is reset to 0 at the end.
 */
package com.selrilia.qlink.manager.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.message.chat.ChatManager;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.GroupChatInfo;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.entity.chat.FileChat;
import com.selrilia.qlink.entity.chat.ImageChat;
import com.selrilia.qlink.entity.chat.RecordChat;
import com.selrilia.qlink.entity.chat.TextChat;
import com.selrilia.qlink.entity.chat.VideoChat;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.manager.db.GroupChatInfoDBManager;
import com.selrilia.qlink.manager.db.GroupChatMemberDBManager;
import com.selrilia.qlink.manager.db.SessionDBManager;
import com.selrilia.qlink.manager.model.biz.ISplash;
import com.selrilia.qlink.util.FileUtil;
import com.veldevel.lib.util.AndroidUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies chat history out of the older "com.selrilia.home" app's content provider into this app's
 * chat and session tables.
 */
public class SplashImp extends Base implements ISplash {
    private static final String TAG = "SplashImp";
    /**
     * Provider endpoints: message rows are read per user, user rows list the accounts to migrate,
     * and a query against the login URI is used only as a logout trigger.
     */
    private static final Uri OLD_CHAT_URI = Uri.parse("content://com.selrilia.Provider/message");
    private static final Uri OLD_USER_URI = Uri.parse("content://com.selrilia.Provider/user");
    private static final Uri LOGOUT_URI = Uri.parse("content://com.selrilia.Provider/login");
    /**
     * Type codes from the old provider's type column; getOldChat drops rows whose type is DUMI,
     * BROCAST, ZHIYIN or ASK.
     */
    public static final int DUMI_MESSAGE = 4115;
    public static final int BROCAST_MESSAGE = 4116;
    public static final int ZHIYIN_MESSAGE = 4117;
    public static final int ASK_MESSAGE = 4113;
    public static final int GROUP_MESSAGE = 4114;
    private Context mContext;
    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    private FriendDBManager mFriendDBManager;
    private GroupChatInfoDBManager mGroupChatInfoDBManager;
    private GroupChatMemberDBManager mGroupChatMemberDBManager;

    public SplashImp(Context context) {
        mContext = context;
        mChatDBManager = ChatDBManager.getInstance(context);
        mSessionDBManager = SessionDBManager.getInstance(context);
        mFriendDBManager = FriendDBManager.getInstance(context);
        mGroupChatInfoDBManager = GroupChatInfoDBManager.getInstance(context);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(context);
    }

    public boolean isServiceWork(Context context, String ServiceName) {//该方法用来判断某个服务是否运行
        boolean isWork = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 40 running services reported are examined, so a match beyond that count
        // gives false.
        List<ActivityManager.RunningServiceInfo> myList = activityManager.getRunningServices(40);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString();
            // The match is on the exact fully qualified class name of the service.
            if (mName.equals(ServiceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * Returns true when the old app's service is already running or its launch intent was started,
     * and false when no launch intent exists. The logout query is sent on both paths.
     */
    public boolean openOldApp() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
        if (isServiceWork(mContext, "com.selrilia.home.activity.MainService")) {
            logoutOldApp();//如果旧应用在线，则先退出旧应用
            return true;
        } else {
            logoutOldApp();//旧应用不在线时也先退出，再启动旧应用
            // getLaunchIntentForPackage yields null when the package is absent or has no launcher
            // activity, which makes the method return false.
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.selrilia.home");
            if (intent != null) {
                mContext.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Queries the login URI only for its side effect on the provider; any returned cursor is
     * closed unread.
     */
    private void logoutOldApp() {
        Cursor cursor = mContext.getContentResolver().query(LOGOUT_URI, null, null, null, null);
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns true both after a finished migration and when the old app could not be opened, and
     * returns false only when the provider lists no usable user. The sleep below blocks the
     * calling thread for four seconds.
     */
    @Override
    public boolean oldToNewForChat() {
        if (!openOldApp()) {
            // On this path the global uid is left at 0, the same as at the end of a full run.
            Constant.UID = 0;
            return true;
        }

        //等待4秒再去读旧应用的数据库
        SystemClock.sleep(4000);

        // A missing cursor (null) and a list with no positive ids both end the run with false.
        List<Integer> userList = getOldUser();
        if (userList == null || userList.isEmpty()) {
            return false;
        }

        for (int uid : userList) {
            // Set before reading rows because uidReplaceName compares member uids against
            // Constant.UID to substitute the localized you-string.
            Constant.UID = uid;
            List<BaseChat> chatList = getOldChat(uid);
            if (chatList != null && !chatList.isEmpty()) {
                for (BaseChat chat : chatList) {
                    if (chat == null)
                        continue;

                    // Each chat is inserted, then a Session keyed by the chat's room id and type
                    // is updated with this chat's date.
                    mChatDBManager.insert(chat);

                    Session session = new Session();
                    session.setRoomId(chat.getRoomId());
                    session.setRoomType(chat.getRoomType());
                    session.setUpdateDate(chat.getDate());
                    mSessionDBManager.update(session);
                }
            }
        }

        Constant.UID = 0;

        return true;
    }

    /**
     * Returns null if the provider gives no cursor. Otherwise it returns a list, possibly empty,
     * of the user_id values greater than zero, in cursor order.
     */
    private List<Integer> getOldUser() {
        Log.i(TAG, "getOldUser");
        List<Integer> list = null;
        Cursor cursor = mContext.getContentResolver().query(OLD_USER_URI, null, null, null, null);
        if (cursor == null)
            return list;

        int columnIndex = cursor.getColumnIndex("user_id");
        list = new ArrayList<>();
        while (cursor.moveToNext()) {
            int uid = cursor.getInt(columnIndex);
            if (uid <= 0)
                continue;

            list.add(uid);
        }
        cursor.close();

        return list;
    }

    /**
     * Returns null for a non-positive uid or a null cursor; otherwise it returns the converted
     * rows for that uid. The column lookups throw IllegalArgumentException if the provider lacks
     * any of the seven columns.
     */
    private List<BaseChat> getOldChat(int uid) {
        Log.i(TAG, "getOldChat");
        List<BaseChat> list = null;

        if (uid <= 0)
            return list;

        // The uid goes in the projection argument, with no selection or sort order.
        Cursor cursor = mContext.getContentResolver().query(OLD_CHAT_URI, new String[]{String.valueOf(uid)}, null, null, null);
        if (cursor == null)
            return list;

        int columnIndexFromid = cursor.getColumnIndexOrThrow("fromid");
        int columnIndexToid = cursor.getColumnIndexOrThrow("toid");
        int columnIndexType = cursor.getColumnIndexOrThrow("type");
        int columnIndexGroupId = cursor.getColumnIndexOrThrow("groupId");
        int columnIndexMessage = cursor.getColumnIndexOrThrow("message");
        int columnIndexSec = cursor.getColumnIndexOrThrow("sec");
        int columnIndexStatus = cursor.getColumnIndexOrThrow("status");
        list = new ArrayList<>();
        while (cursor.moveToNext()) {
            int fromid = cursor.getInt(columnIndexFromid);
            int toid = cursor.getInt(columnIndexToid);
            int type = cursor.getInt(columnIndexType);
            int groupId = cursor.getInt(columnIndexGroupId);
            String message = cursor.getString(columnIndexMessage);
            long sec = cursor.getLong(columnIndexSec);
            int status = cursor.getInt(columnIndexStatus);

            // One-to-one rows (groupId 0) need positive sender and receiver ids; group rows skip
            // this check.
            if (groupId == 0) {
                if (fromid <= 0 || toid <= 0)
                    continue;
            }

            // Rows of these types are not migrated.
            if (type == DUMI_MESSAGE || type == BROCAST_MESSAGE || type == ZHIYIN_MESSAGE || type == ASK_MESSAGE)
                continue;

            BaseChat chat = new BaseChat();

            // Group rows use the group id as the room (type 2). For one-to-one rows the room is
            // the other party: with uid 7, both fromid 7 to toid 12 and fromid 12 to toid 7 give
            // room 12 (type 1).
            if (groupId > 0) {
                chat.setRoomId(groupId);
                chat.setRoomType(2);
            } else {
                chat.setRoomId(fromid == uid ? toid : fromid);
                chat.setRoomType(1);
            }
            chat.setFromId(fromid);
            chat.setToId(toid);

            //先重置type不然下面解析chat的时候出错
            chat.setType(type);

            chat.setData(message);
            // Maps old status codes to new state codes: 0 and 1 become 4, 2 becomes 1, 3 becomes 2
            // and 4 becomes 3. Any other status is left untouched by this switch.
            switch (status) {
                case 0:
                case 1:
                    chat.setState(4);
                    break;
                case 2:
                    chat.setState(1);
                    break;
                case 3:
                    chat.setState(2);
                    break;
                case 4:
                    chat.setState(3);
                    break;
            }
            // Old rows store seconds and new chats hold milliseconds, so 1500 becomes 1500000.
            // Every migrated message is then marked read.
            chat.setDate(sec * 1000);
            chat.setRead(true);

            // parseChat turns the BaseChat into its typed subclass, then recvMsgResult fills in
            // user info and rebuilds the data. If either throws ClassCastException, the chat from
            // the last successful step is still added to the list.
            try {
                chat = ChatManager.parseChat(chat);
                chat = recvMsgResult(chat);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

            list.add(chat);
        }
        cursor.close();

        return list;
    }

    /**
     * 收到消息
     */
    public BaseChat recvMsgResult(BaseChat chat) throws ClassCastException {
        if (chat == null)
            return chat;

        String name = "";
        int roomId = chat.getRoomId();
        int roomType = chat.getRoomType();
        // One-to-one: the chat's user info is whatever the friend lookup returns for the sender,
        // which may be null.
        if (roomType == 1) {
            //根据fromId获取UserInfo
            UserInfo userInfo = mFriendDBManager.queryAllByUid(chat.getFromId());
            chat.setUserInfo(userInfo);

            //根据roomId来对会话进行赋值操作
            UserInfo friendfo = mFriendDBManager.queryAllByUid(chat.getRoomId());
            if(friendfo != null){
                if (TextUtils.isEmpty(friendfo.getRemark())) {
                    //备注为空时，显示昵称
                    name = friendfo.getNickname();
                }
            }
        } else if (roomType == 2) {
            //根据roomId获取群聊信息
            GroupChatInfo groupChatInfo = mGroupChatInfoDBManager.queryByGroupId(roomId);

            //根据roomId和fromId获取发言UserInfo
            UserInfo userInfo = mGroupChatMemberDBManager.queryByUid(roomId, chat.getFromId());

            // Group: the speaker's member record is attached only when both the group and the
            // member are found locally.
            if (groupChatInfo != null && userInfo != null) {
                chat.setUserInfo(userInfo);

                name = groupChatInfo.getName();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                    name = groupChatInfo.getTempName();
                }
            }
        } else if (roomType == 6) {
            name = mContext.getResources().getString(R.string.qh_zhiyin_session);
        }

        int type = chat.getType();
        // Media types get their data field rewritten as JSON built from the parsed fields, so the
        // stored data carries the local paths set here.
        switch (type) {
            case 2: {
                ImageChat imageChat = (ImageChat) chat;
                // The image path is rebuilt from the file name only when a name is present;
                // otherwise the parsed path is kept.
                if (!TextUtils.isEmpty(imageChat.getName())) {
                    imageChat.setPath(FileUtil.getFilePath(mContext, imageChat.getName()));
                }

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("width", imageChat.getWidth());
                    jsonObject.put("height", imageChat.getHeight());
                    jsonObject.put("file_id", imageChat.getFileId());
                    jsonObject.put("size", imageChat.getFileSize());
                    jsonObject.put("path", imageChat.getPath());
                    jsonObject.put("md5", imageChat.getMd5());
                    imageChat.setData(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 1:
            case 4: {
                RecordChat recordChat = (RecordChat) chat;
                String recordPath = "";
                //如果录音文件id > 0 ，语音路径则由此文件id得出
                if (recordChat.getFileId() > 0) {
                    recordPath = FileUtil.getRecordPath(mContext, recordChat.getFileId());
                } else {
                    recordPath = recordChat.getPath();
                }

                // A non-empty path with no file on disk triggers a download broadcast tagged with
                // a fresh sequence id. The path is stored whether or not the download later
                // succeeds.
                if (!TextUtils.isEmpty(recordPath) && !new File(recordPath).exists()) {
                    //语音文件不存在，则下载文件
                    long requestId = AndroidUtil.getSEQ();
                    BroadcastManager.fileDownloadRequest(mContext, recordPath, recordChat.getFileId(), 3, requestId);
                }
                recordChat.setPath(recordPath);

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("duration", recordChat.getDuration());
                    jsonObject.put("file_id", recordChat.getFileId());
                    jsonObject.put("size", recordChat.getFileSize());
                    jsonObject.put("path", recordChat.getPath());
                    jsonObject.put("md5", recordChat.getMd5());
                    recordChat.setData(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 8: {
                VideoChat videoChat = (VideoChat) chat;

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("width", videoChat.getWidth());
                    jsonObject.put("height", videoChat.getHeight());
                    jsonObject.put("size", videoChat.getFileSize());
                    jsonObject.put("thumb_path", videoChat.getThumbPath());
                    jsonObject.put("video_path", videoChat.getVideoPath());
                    jsonObject.put("duration", videoChat.getDuration());
                    jsonObject.put("video_name", videoChat.getVideoName());
                    // The thumbnail id is written under file_id and the video's own id under
                    // video_file_id.
                    jsonObject.put("file_id", videoChat.getThumbId());
                    jsonObject.put("video_file_id", videoChat.getVideoId());
                    jsonObject.put("md5", videoChat.getMd5());
                    videoChat.setData(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 3: {
                FileChat fileChat = (FileChat) chat;
                // Unlike the image path, the file path is always rebuilt from the file name, even
                // when that name is empty.
                fileChat.setPath(FileUtil.getFilePath(mContext, fileChat.getFileName()));
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", fileChat.getFileName());
                    jsonObject.put("file_id", fileChat.getFileId());
                    jsonObject.put("size", fileChat.getFileSize());
                    jsonObject.put("path", fileChat.getPath());
                    jsonObject.put("md5", fileChat.getMd5());
                    fileChat.setData(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            // Type 100 text has quoted member uids replaced by names; other type codes pass
            // through the switch unchanged.
            case 100:
                TextChat textChat = (TextChat) chat;
                uidReplaceName(textChat);
        }

        return chat;
    }

    /**
     * @param textChat uid替换为名字
     */
    private void uidReplaceName(TextChat textChat) {
        if (textChat == null)
            return;

        int roomId = textChat.getRoomId();
        String tips = textChat.getText();
        //获取群成员
        List<UserInfo> userInfoList = mGroupChatMemberDBManager.queryAllByGroupId(roomId);
        // Nothing is changed when the text is empty or the group has no members.
        if (!TextUtils.isEmpty(tips) && userInfoList != null && !userInfoList.isEmpty()) {
            for (UserInfo userInfo : userInfoList) {
                if (userInfo == null)
                    continue;

                String replace = "\"" + userInfo.getUid() + "\"";
                if (tips.contains(replace)) {
                    // The remark is used first; the nickname is used when the remark is empty.
                    String replaceTo = userInfo.getRemark();
                    if (TextUtils.isEmpty(replaceTo))
                        replaceTo = userInfo.getNickname();

                    if (Constant.UID == userInfo.getUid()) {
                        replaceTo = mContext.getString(R.string.qh_you);
                    } else {
                        replaceTo = "\"" + replaceTo + "\"";
                    }

                    tips = tips.replace(replace, replaceTo);
                }
            }

            // Both the text and the stored data get the result, even when no token matched.
            textChat.setText(tips);
            textChat.setData(tips);
        }
    }
}

/*
 * Connects the app to the native network library and forwards each request to one of six network
 * managers (chat, friend, login, file, group, share robot). A single lazily created instance
 * builds and owns those managers. Requests arrive either as direct calls or as local broadcast
 * intents, which receiverHandler decodes by action string and extras before calling the matching
 * public method. Library callbacks come back through recvHandler, which first rebroadcasts every
 * result locally under an action equal to the command id and then passes it to the manager that
 * owns that command. Responses keyed by a message index go to whichever manager still holds that
 * index, and close resets the shared login state in Constant and tears the library down.
 */
package com.selrilia.qlink.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.manager.net.ChatNetManager;
import com.selrilia.qlink.manager.net.FileNetManager;
import com.selrilia.qlink.manager.net.FriendNetManager;
import com.selrilia.qlink.manager.net.GroupNetManager;
import com.selrilia.qlink.manager.net.LoginNetManager;
import com.selrilia.qlink.manager.net.ShareRobotNetManager;
import com.selrilia.qlink.util.AndroidRomUtil;
import com.selrilia.qlink.util.CountryUtil;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.NetApi;
import com.veldevel.net.SystemMessage;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * 数据控制类
 */
public class DataManager{
    private static final String TAG = "DataManager";

    /**
     * Process-wide instance, created on the first getInstance call and never reset here, not even
     * by close.
     */
    private static DataManager mInstance;

    /**
     * Application context, or null if getInstance was first called with null; every manager built
     * in the constructor receives this same value.
     */
    private Context mContext;

    //网络管理类
    private NetApi mNetApi;
    private ChatNetManager mChatNetManager;
    private FriendNetManager mFriendNetManager;
    private LoginNetManager mLoginNetManager;
    private FileNetManager mFileNetManager;
    private GroupNetManager mGroupNetManager;
    private ShareRobotNetManager mShareRobotNetManager;

    /**
     * All six managers are built eagerly here, so each forwarding method below can use its manager
     * without a null check.
     */
    private DataManager(Context context) {
        mContext = context;
        mNetApi = NetApi.getInstance();
        mFileNetManager = new FileNetManager(mContext);
        mChatNetManager = new ChatNetManager(mContext);
        mFriendNetManager = new FriendNetManager(mContext);
        mGroupNetManager = new GroupNetManager(mContext);
        mLoginNetManager = new LoginNetManager(mContext);
        mShareRobotNetManager = new ShareRobotNetManager(mContext);
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both saw null from each building an instance. Only
     * the first call's context matters; it is reduced to the application context, and later
     * context arguments are ignored.
     */
    public static DataManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DataManager.class) {
                if (mInstance == null) {
                    mInstance = new DataManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * 最好在后台线程中运行
     */
    public synchronized void autoInitLib() {
        // The initialized flag is read before getServerInfo runs, and initNetLibParams runs only
        // when that flag was false, so repeated calls do not configure the library again;
        // synchronized keeps two threads from both reading false and both initializing.
        boolean isInited;
        isInited = mNetApi.isInitLib();
        // Runs on every call, whether or not initialization follows.
        mNetApi.getServerInfo();
        if (!isInited) {
            //初始库参数
            initNetLibParams();
        }
    }

    /**
     * 初始库参数
     */
    public void initNetLibParams() {
        try {
            // The app store code picks the server and port: two specific codes each get their own
            // pair, and every other code falls through to the last branch.
            int appStore = AndroidUtil.getAppStore(mContext);
            //获取版本名
            String versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            String server;
            int port;
            if (appStore == 151388416) {
                server = "203.0.113.10";
                port = 22280;
            } else if (appStore == 151453952) {
                server = "select.server.example";
                port = 443;
            } else {
                server = "select.server.example";
                port = 92;
            }
            Log.i("DataManager", "server:" + server + " port:" + port);
            String deviceId = AndroidRomUtil.getDeviceId(mContext);
            // The result code is only logged and is not checked; the encryption step below runs
            // whatever initLib returned.
            int initLibResult = mNetApi.initLib(mContext, appStore, deviceId, server, port, versionName);
            if (Constant.isNanoVersion && !Constant.isKO) {
                //如果是nano，且不是KO版本，那么需要设置加密
                mNetApi.setEncryption(1);
            }
            Log.i(TAG, "initNetLibParams,result=" + initLibResult);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动登录
     */
    public void autoLogin() {
        Log.i(TAG, "autoLogin->Constant.AUTO_LOGIN:" + Constant.AUTO_LOGIN);
        // When Constant.AUTO_LOGIN is false, the call does nothing but log.
        if (Constant.AUTO_LOGIN) {
            mLoginNetManager.autoLogin();
        }
    }


    /**
     * 更改语言
     */
    public void changeLanguage() {
        // Flowable.empty completes at once and emits nothing; doOnSubscribe carries the actual
        // work, subscribeOn moves it to a new thread, and subscribe() starts it without waiting.
        // The static mCountryList is cleared before getList is called again with the context.
        Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                //更改语言
                CountryUtil.mCountryList = null;
                CountryUtil.getList(mContext);
            }
        }).subscribeOn(Schedulers.newThread()).subscribe();
    }

    /**
     * 登陆请求
     */
    public void loginRequest(String account, String password, String language, int codeId, int moduleId) {
        // A null or empty account or password selects the auth-based login, which uses language
        // and moduleId; otherwise account/password login runs with only codeId, and language and
        // moduleId are not used. Example: account "a" with password "" leads to
        // loginByAuthRequest.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            mLoginNetManager.loginByAuthRequest(account, language, codeId, moduleId);
        } else {
            mLoginNetManager.loginRequest(account, password, codeId);
        }
    }

    /**
     * 文件下载请求
     */
    public void downloadFileRequest(int id, String path, long fileIndID, int fileVisibility, long msgIndID) {
        mFileNetManager.downloadFileRequest(id, path, fileIndID, fileVisibility, msgIndID);
    }

    /**
     * 上传要传输的图片数据
     *
     * @param id         文件的id
     * @param path       文件路径
     * @param type       文件类型
     * @param msgIndexID 消息id
     */
    public void uploadFileRequest(int id, String path, int type, long msgIndexID) {
        mFileNetManager.uploadFileRequest(id, path, type, msgIndexID);
    }

    /**
     * 上传要传输的图片数据结果 msgIndexID 消息id
     */
    public void uploadFileResponse(int result, long fileIndID, int fileVisibility, long msgIndID) {
        // Acts only while the chat manager still tracks msgIndID; an unknown index is dropped
        // without any callback. Result 0 sends the chat message that refers to the uploaded file,
        // and any other result is passed to sendMsgResponse with the constant 3 as its second
        // argument.
        if (mChatNetManager.containsKey(msgIndID)) {
            //成功
            if (result == 0) {
                mChatNetManager.sendMsgToFile(fileIndID, fileVisibility, msgIndID);
            } else {
                mChatNetManager.sendMsgResponse(result, 3, msgIndID);
            }
        }
    }

    /**
     * 发送消息
     *
     * @param flag                 单聊/群聊
     * @param destDeviceUniqueCode 如果是单聊，则表示uid;如果是房间聊天室聊天，则填房间id
     * @param jsonInfo             消息主体信息
     * @param times                重发次数
     */
    public synchronized void sendMsgRequest(int flag, int destDeviceUniqueCode, String jsonInfo, int times) {
        // Like resendMsgRequest and relaySendMsgRequest, this is synchronized, so the three
        // message-sending entry points run one at a time on this instance.
        mChatNetManager.sendMsgRequest(flag, destDeviceUniqueCode, jsonInfo, times);
    }

    /**
     * 重新发送消息
     */
    public synchronized void resendMsgRequest(BaseChat baseChat) {
        mChatNetManager.resendMsgRequest(baseChat);
    }


    /**
     * 转发消息
     */
    public synchronized void relaySendMsgRequest(int flag, BaseChat baseChat) {
        mChatNetManager.relayMsgRequest(flag, baseChat);
    }


    /**
     * 获取好友
     */
    public void getFriendRequest(List<Integer> uidList, long msgIndexID) {
        //如果等于null或者isEmpty，说明获取的是所有好友
        if (uidList == null || uidList.isEmpty()) {
            mFriendNetManager.getFriendsRequest(msgIndexID);
        } else {
            //获取服务器上的数据
            mFriendNetManager.getFriendsRequest(uidList, msgIndexID, "get_all_friend");
        }
    }

    /**
     * Calls the same friend request as the list branch of getFriendRequest, but with an empty tag
     * and without the null or empty check, so such a list is passed through unchanged.
     */
    public void getUserInfoRequest(List<Integer> uidList, long msgIndexID) {
        //获取服务器上的数据
        mFriendNetManager.getFriendsRequest(uidList, msgIndexID, "");
    }

    /**
     * 取得UserInfo数据
     *
     * @param result    结果
     * @param userInfos 用户信息
     * @param msgIndID  索引号
     */
    public void getUserInfoResponse(int result, List<UserInfo> userInfos, long msgIndID) {
        //判断以msgIndID为索引的数据是否存在
        if (mGroupNetManager.containsKey(msgIndID)) {
            //群
            mGroupNetManager.getUserInfoByUid(result, userInfos, msgIndID);
        } else if (mShareRobotNetManager.containsKey(msgIndID)) {
            //分享机器人
            mShareRobotNetManager.getUserInfoByUid(result, userInfos, msgIndID);
        } else if (mChatNetManager.containsKey(msgIndID)) {
            //单聊
            mChatNetManager.recvMsgResult(result, userInfos, msgIndID);
        }
    }

    /**
     * 添加好友回复
     */
    public void addFriendResponse(int uid, int answerType, int deviceId) {
        // The trailing true is a fixed argument; handleRecvSystemMessage calls the same method
        // with the same flag for note type 2.
        mFriendNetManager.addFriendResponse(uid, answerType, deviceId, true);
    }

    /**
     * 添加被好友请求
     */
    public void addBeFriendRequest(int uid, long msgIndexID) {
        mFriendNetManager.addBeFriendRequest(uid, msgIndexID);
    }


    /**
     * 结果处理回调
     *
     * @param cmdID   命令id
     * @param error   错误码
     * @param obj     对象
     * @param msgInfo 消息索引
     */
    public void recvHandler(int cmdID, int error, Object obj, long msgInfo) {
        // Every callback is broadcast locally before any routing, with the command id as the
        // action string and the JniResponse under the "response" extra, so ids that no manager
        // handles still reach registered receivers. Example: cmdID 22 is broadcast as action "22"
        // and then passed to the chat manager.
        Intent broadcast = new Intent(String.valueOf(cmdID));
        JniResponse result = new JniResponse(cmdID, error, obj, msgInfo);
        broadcast.putExtra("response", result);
        Log.i(TAG, "result=" + result.toString());

        //发送广播
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);

        //按命令id分发给各个网络管理类处理
        switch (cmdID) {
            // Command ids are grouped by the manager that owns them; any id not listed falls to
            // default and is only broadcast.
            case 1:
            case 3:
            case 27:
            case 10000:
                //登录
                mLoginNetManager.handleRecv(cmdID, error, obj, msgInfo);
                break;
            case 5:
            case 6:
            case 8:
            case 11:
            case 13:
            case 15:
            case 16:
            case 17:
                //好友
                mFriendNetManager.handleRecv(cmdID, error, obj, msgInfo);
                break;
            case 39:
            case 40:
            case 41:
            case 98:
                //文件
                mFileNetManager.handleRecv(cmdID, error, obj, msgInfo);
                break;
            case 22:
            case 23:
            case 24:
            case 46:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 104:
            case 106:
            case 107:
            case 118:
            case 119:
                //消息
                mChatNetManager.handleRecv(cmdID, error, obj, msgInfo);
                break;
            case 56:
                //系统消息接口，返回多个系统消息
                handleRecvSystemMessages(error, obj, msgInfo);
                break;
            case 58:
                //系统消息推送，只返回一个消息
                handleRecvSystemMessage(error, obj, msgInfo);
                break;
            case 64:
            case 71:
            case 72:
            case 74:
                //群组聊天
                mGroupNetManager.handleRecv(cmdID, error, obj, msgInfo);
                break;
            // Only command 110 reaches the share-robot manager.
            case 110:
                mShareRobotNetManager.handleRecv(cmdID, error, obj, msgInfo);
                break;
            default:
                break;
        }
    }

    /**
     * 处理来自广播的响应请求
     */
    public void receiverHandler(Context context, Intent intent) {
        // A null intent is ignored. Each recognised action reads its extras with fallback
        // defaults, often -1 or 0, and calls the matching method; an unrecognised action does
        // nothing.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.selrilia.qlink.login.request".equals(action)) {
            String account = intent.getStringExtra("user");
            String password = intent.getStringExtra("password");
            String inputCode = intent.getStringExtra("code");
            // The "country_code" extra becomes codeId and "area_code" becomes moduleId in
            // loginRequest, while the "code" extra fills the language parameter.
            int areaCode = intent.getIntExtra("country_code", -1);
            int moduleCode = intent.getIntExtra("area_code", -1);

            loginRequest(account, password, inputCode, areaCode, moduleCode);
        } else if ("com.selrilia.qlink.file.download.request".equals(action)) {
            //下载文件(下载图片)
            int id = intent.getIntExtra("dev_id", -1);
            String path = intent.getStringExtra("path");
            long fileInfoId = intent.getLongExtra("file_id", 0);
            int type = intent.getIntExtra("type", 0);
            long seq = intent.getLongExtra("seq", -1);
            // The "type" extra is passed on as the fileVisibility argument.
            downloadFileRequest(id, path, fileInfoId, type, seq);
        } else if ("com.selrilia.qlink.file.download.response".equals(action)) {
            //文件下载回复(文件下载成功后)
            int result = intent.getIntExtra("result", -1);
            String localPath = intent.getStringExtra("path");
            long fileId = intent.getLongExtra("file_id", -1);
            int fileType = intent.getIntExtra("file_type", -1);
            long seq = intent.getLongExtra("seq", -1);
            // Only file types 0, 1 and 10 are forwarded to NewBitmapManager; this branch does
            // nothing for any other type.
            if (fileType == 0 || fileType == 1 || fileType == 10) {
                NewBitmapManager.loadBitmapResponse(result, localPath, fileId, fileType, seq);
            }
        } else if ("com.selrilia.qlink.file.upload.request".equals(action)) {
            //文件上传请求(上传图片)
            int id = intent.getIntExtra("id", 0);
            String path = intent.getStringExtra("path");
            int type = intent.getIntExtra("type", 0);
            long seq = intent.getLongExtra("seq", 0);
            uploadFileRequest(id, path, type, seq);
        } else if ("com.selrilia.qlink.file.upload.response".equals(action)) {
            //文件上传回复(上传完成后)
            int result = intent.getIntExtra("result", -1);
            long fileId = intent.getLongExtra("file_id", -1);
            int fileType = intent.getIntExtra("file_type", -1);
            long seq = intent.getLongExtra("seq", 0);
            // The "file_type" extra fills the fileVisibility argument, and a missing seq defaults
            // to 0, which is then looked up in the chat manager.
            uploadFileResponse(result, fileId, fileType, seq);
        } else if ("com.selrilia.qlink.send.message.request".equals(action)) {
            //发送消息请求
            int recvId = intent.getIntExtra("room_id", 0);
            int flag = intent.getIntExtra("room_type", 0);
            String data = intent.getStringExtra("data");
            int times = intent.getIntExtra("type", 0);
            sendMsgRequest(recvId, flag, data, times);
        } else if ("com.selrilia.qlink.resend.message.request".equals(action)) {
            //重发消息请求
            BaseChat baseChat = intent.getParcelableExtra("base_chat");
            resendMsgRequest(baseChat);
        } else if ("com.selrilia.qlink.relay.send.message.request".equals(action)) {
            int recvId = intent.getIntExtra("room_id", 0);
            BaseChat baseChat = intent.getParcelableExtra("base_chat");
            relaySendMsgRequest(recvId, baseChat);
        } else if ("com.selrilia.qlink.auto.login.request".equals(action)) {
            //自动登录
            Log.i(TAG, "自动登录");
            autoLogin();
        } else if ("com.selrilia.qlink.get.user.info.request".equals(action)) {
            //更新用户资料和头像
            ArrayList<Integer> list = intent.getIntegerArrayListExtra("list");
            long seq = intent.getLongExtra("seq", 0);
            getUserInfoRequest(list, seq);
        } else if ("com.selrilia.qlink.get.user.info.response".equals(action)) {
            //返回用户资料和头像
            int result = intent.getIntExtra("result", -1);
            // A missing "list" extra gives null, which is passed to whichever manager owns seq.
            List<UserInfo> userInfos = intent.getParcelableArrayListExtra("list");
            long seq = intent.getLongExtra("seq", 0);
            getUserInfoResponse(result, userInfos, seq);
        } else if ("com.selrilia.qlink.add.friend.request".equals(action)) {
            //添加好友
            int uid = intent.getIntExtra("uid", 0);
            int answerType = intent.getIntExtra("state", -1);
            int deviceId = intent.getIntExtra("dev_id", 0);
            addFriendResponse(uid, answerType, deviceId);
        } else if ("com.selrilia.qlink.get.group.info.request".equals(action)) {
            //获取群信息
            ArrayList<Integer> list = intent.getIntegerArrayListExtra("list");
            long seq = intent.getLongExtra("seq", 0);
            getGroupInfoRequest(list, seq);
        } else if ("com.selrilia.qlink.get.group.info.response".equals(action)) {
            //返回群信息
            Log.i(TAG, "群信息更新");
            int result = intent.getIntExtra("result", 0);
            long seq = intent.getLongExtra("seq", 0);
            getGroupInfoResponse(result, seq);
        } else if ("com.selrilia.qlink.get.friend.request".equals(action)) {
            //获取好友信息
            long seq = intent.getLongExtra("seq", 0);
            ArrayList<Integer> uidList = intent.getIntegerArrayListExtra("list");
            getFriendRequest(uidList, seq);
        } else if ("com.selrilia.qlink.add.be.friend.request".equals(action)) {
            //添加被好友
            int uid = intent.getIntExtra("uid", -1);
            long msgIndexID = intent.getLongExtra("seq", 0);
            addBeFriendRequest(uid, msgIndexID);
        } else if ("com.selrilia.qlink.join.group.by.qrcode.request".equals(action)) {
            String content = intent.getStringExtra("text");
            long seq = intent.getLongExtra("seq", -1);
            joinGroupByQRCodeRequest(content, seq);
        } else if ("com.selrilia.qlink.get.share.robot.request".equals(action)) {
            // This action takes no extras; the request goes straight to the share-robot manager.
            mShareRobotNetManager.getShareRobotUidRequest();
        }
    }

    /**
     * 处理系统消息
     */
    private void handleRecvSystemMessage(int cmd, Object obj, long msgID) {
        //获取数据
        SystemMessage systemMessage = (obj instanceof SystemMessage) ? (SystemMessage) obj : null;
        // An obj that is not a SystemMessage, including null, is ignored. The cmd and msgID
        // parameters are not read in this method.
        if (systemMessage == null) {
            return;
        }
        // Note type 2 replays a friend answer, 6 deletes a friend unless the target uid is the
        // logged-in user's own Constant.UID, and 3 passes the raw object to the chat manager;
        // every other type is ignored.
        switch (systemMessage.getNote_type()) {
            case 2: {
                //收到好友回复
                mFriendNetManager.addFriendResponse(systemMessage.getDst_uid(), systemMessage.getAnswer_type(),
                        systemMessage.getDev_uid(), true);
            }
            break;
            case 6: {
                //删除好友
                if (systemMessage.getDst_uid() != Constant.UID) {
                    //删除好友
                    mFriendNetManager.deleteFriend(systemMessage.getDst_uid());
                }
            }
            break;
            case 3: {
                //收到消息处理
                mChatNetManager.recvSystemMessage(obj);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 处理系统消息组
     */
    private void handleRecvSystemMessages(int cmd, Object obj, long seq) {
        // Unchecked cast: the elements are assumed to be SystemMessage. A non-List object, null or
        // an empty list returns without doing any work.
        List<SystemMessage> systemMessages = (obj instanceof List) ? (List<SystemMessage>) obj : null;
        if (systemMessages == null || systemMessages.isEmpty()) {
            return;
        }
        for (SystemMessage systemMessage : systemMessages) {
            // Null elements are skipped, so one empty entry does not stop the rest from being
            // handled.
            if (systemMessage == null) {
                continue;
            }
            //处理单个系统消息
            handleRecvSystemMessage(cmd, systemMessage, seq);
        }
    }

    /**
     * 获取群信息请求
     *
     * @param list  群id
     * @param seq   索引号
     */
    public void getGroupInfoRequest(List<Integer> list, long seq) {
        Log.i(TAG, "getGroupInfoRequest");
        // The third argument, false, is passed to cutGroupRequest unchanged.
        mGroupNetManager.cutGroupRequest(list, seq, false);
    }

    /**
     * 取得群信息(CutGroup接口)
     */
    public void getGroupInfoResponse(int result, long seq) {
        //判断以seq为索引的数据是否存在
        if (mChatNetManager.containsKey(seq)) {
            // Only the chat manager is checked here, whereas getUserInfoResponse also checks the
            // group and share-robot managers; an unknown seq is dropped.
            mChatNetManager.recvMsgResult(result, seq);
        }
    }

    /**
     * 加入群聊
     *
     * @param content 二维码内容
     * @param seq     消息索引
     */
    public void joinGroupByQRCodeRequest(String content, long seq) {
        mGroupNetManager.joinGroupByQRCodeRequest(content, seq);
    }


    /**
     * 清理缓存
     */
    public void close() {
        //总开关赋值false
        Constant.IS_CONNECT = false;
        // Login state and uid are reset in the shared Constant fields before the caches are
        // cleared, so code that reads Constant afterwards sees a logged-out state (state 0, uid
        // -1).
        Constant.LOGIN_STATE = 0;
        Constant.UID = -1;

        // Glide's clearMemory must run on the main thread, so close has to be called from there.
        Glide.get(mContext).clearMemory();
        //清理库
        NetApi.getInstance().cleanupLib();
    }

    /**
     * Returns the single file manager built in the constructor, so callers share its state with
     * this class.
     */
    public FileNetManager getFileNetManager() {
        return mFileNetManager;
    }
}

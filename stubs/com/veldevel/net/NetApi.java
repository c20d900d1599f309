/*
 * Stand-in for the maker's native network library (com.veldevel.net.NetApi, a JNI bridge) and for
 * the cloud server behind it, running in-process. It keeps a small in-memory server: accounts,
 * identify codes, the login of this app, friends, remarks, friend requests, messages (queued for
 * absent addressees and handed out by getOfflineMsg), groups, nearby, reception replies, files and
 * robot alarm records. Robots accept friend requests and answer setting commands with an echo; video
 * and record playback give plain grey frames. Accounts, robots, friendships and files come from a
 * JSON data file: system property "netapi.data", default "stubs/netapi-data.json" (relative to the
 * project dir). Every request that takes a seq is answered through
 * ShowRecvListener.showRecv(cmd, result, obj, seq) on the "NetApi" thread after the call has
 * returned; the answer cmds are given on each method. actAs lets a test act as another account,
 * pcLogin a PC client ask to log in to one.
 */
package com.veldevel.net;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class NetApi {

    private static final String TAG = "NetApi";

    /** Offline messages and a robot's admin note come this long after their trigger (ms). */
    private static final long LATER = 500;

    private static final int FRAME_WIDTH = 320;
    private static final int FRAME_HEIGHT = 240;

    public interface ShowRecvListener {
        void showRecv(int cmd, int result, Object obj, long sessionID);
    }

    public interface ShowVideoListener {
        void showVideo(int handle, byte[] data, int len, int width, int height, int sec, int type);
    }

    private static NetApi mInstance;

    private volatile ShowRecvListener mRecvListener;
    private volatile ShowVideoListener mVideoListener;

    private final ScheduledExecutorService mSender = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private final RobotStandIn mRobots = new RobotStandIn();
    private final Map<Integer, Account> mAccounts = new LinkedHashMap<>();
    private final Map<Integer, Group> mGroups = new LinkedHashMap<>();
    private final Map<Integer, ScheduledFuture<?>> mStreams = new HashMap<>();
    /** Files on the server or on a robot, by file id: bytes uploaded, or a path from the data file. */
    private final Map<Long, byte[]> mFiles = new HashMap<>();
    private final Map<Long, String> mFilePaths = new HashMap<>();
    /** "uid:<uid>" or "tel:<tel>" for which an identify code was sent. */
    private final Set<String> mCodes = new HashSet<>();
    private final ThreadLocal<Account> mActor = new ThreadLocal<>();
    private final byte[] mFrame = new byte[FRAME_WIDTH * FRAME_HEIGHT * 2];

    private String mIdentifyCode = "123456";
    private ServerInfo mDefaultServerInfo = new ServerInfo();
    private ServerInfo mServerInfo;
    private boolean mInitLib;
    /** The account logged in on this app. */
    private Account mSession;
    private int mLoginGeneration;
    private int mNextUid = 10001;
    private int mNextGroupId = 50001;
    private int mNextReplySeq = 1;
    private int mNextHandle = 510004;
    private long mNextFileId = 1000000;
    private int mNextMsgSeq = (int) (System.currentTimeMillis() / 1000L);
    private ScheduledFuture<?> mRecordPlay;
    private volatile boolean mRecordPaused;

    public static synchronized NetApi getInstance() {
        if (mInstance == null) {
            mInstance = new NetApi();
        }
        return mInstance;
    }

    private NetApi() {
        Arrays.fill(mFrame, (byte) 0x84);
        load(System.getProperty("netapi.data", "stubs/netapi-data.json"));
        mServerInfo = mDefaultServerInfo;
    }

    public void setrListener(ShowRecvListener listener) {
        mRecvListener = listener;
    }

    public void setVideoListener(ShowVideoListener listener) {
        mVideoListener = listener;
    }

    // ---------------------------------------------------------------- library and server info

    public synchronized int initLib(Context context, int appStore, String deviceId, String server, int port, String versionName) {
        Log.i(TAG, "initLib, appStore=" + appStore + ",server=" + server + ":" + port + ",version=" + versionName);
        mInitLib = true;
        return 0;
    }

    public synchronized boolean isInitLib() {
        return mInitLib;
    }

    public void setEncryption(int encryption) {
    }

    /** Closes the library; this app's user goes offline. */
    public synchronized void cleanupLib() {
        mInitLib = false;
        mSession = null;
    }

    public synchronized ServerInfo getServerInfo() {
        return mServerInfo;
    }

    /** An instance without an access server puts the data file's addresses back. */
    public synchronized void setServerInfo(ServerInfo serverInfo) {
        mServerInfo = serverInfo.getSmsServer() == null || serverInfo.getSmsServer().isEmpty() ? mDefaultServerInfo : serverInfo;
    }

    // ---------------------------------------------------------------- login and session

    /**
     * Answers cmd 1 (0, or 201001 unknown account, 201006 wrong password, 201016 two-step account:
     * log in by code first), then cmd 27 with 1 on success.
     */
    public synchronized int onLogin(LoginAccount loginAccount) {
        login(mLoginGeneration, 1, loginAccount.getAccount(), loginAccount.getPassword(), null);
        return 0;
    }

    /** As onLogin, with cmd 3; a code that was not sent to this phone gives 201012. */
    public synchronized int onLoginByIdentify(IdentifyInfo identifyInfo) {
        login(mLoginGeneration, 3, identifyInfo.getTel(), null, identifyInfo.getIdentify());
        return 0;
    }

    /** Drops a login that has not been answered yet. */
    public synchronized void stopLogin() {
        mLoginGeneration++;
    }

    /** 1 = logged in, 0 = not. */
    public synchronized int getLoginStatus() {
        return mSession != null ? 1 : 0;
    }

    public synchronized int onGetUID() {
        return mSession != null ? mSession.uid : 0;
    }

    /** Answers cmd 10000 with the BaseInfo of this app's user. */
    public synchronized int onGetMyBaseInfo() {
        if (mSession == null) {
            return 410010;
        }
        post(10000, 0, baseInfo(mSession), 0, 0);
        return 0;
    }

    public synchronized int onLogout() {
        mSession = null;
        return 0;
    }

    /**
     * Hands out what was kept for this app's user while offline: cmd 11 (friend requests), 13 (answers
     * to my requests), 56 (system notes), 104 (one per group note) and the chats (23, or 24 for call
     * requests, 86 group, 119 nearby), a moment later so the friend list is stored first.
     */
    public synchronized int getOfflineMsg() {
        Account a = mSession;
        if (a == null) {
            return 410010;
        }
        if (!a.offRequests.isEmpty()) {
            post(11, 0, new ArrayList<>(a.offRequests), 0, LATER);
        }
        if (!a.offAnswers.isEmpty()) {
            post(13, 0, new ArrayList<>(a.offAnswers), 0, LATER);
        }
        if (!a.offNotes.isEmpty()) {
            post(56, 0, new ArrayList<>(a.offNotes), 0, LATER);
        }
        for (GroupNoteOfflineMessage note : a.offGroupNotes) {
            post(104, 0, note, 0, LATER);
        }
        for (Msg m : a.offChats) {
            int cmd = m.cmd == 23 && (m.type == 10 || m.type == 11) ? 24 : m.cmd;
            post(cmd, 0, chatMessage(m), 0, LATER);
        }
        a.offRequests.clear();
        a.offAnswers.clear();
        a.offNotes.clear();
        a.offGroupNotes.clear();
        a.offChats.clear();
        return 0;
    }

    /** Answers cmd 46. */
    public synchronized int setAPNS(String pushToken, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        answer(a, 46, 0, null, seq);
        return 0;
    }

    /** Answers cmd 93: 0 when a PC asked to log in (the ask is then settled), 410007 when none did. */
    public synchronized int allowPCLogin(long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        answer(a, 93, a.pcAsk ? 0 : 410007, null, seq);
        a.pcAsk = false;
        return 0;
    }

    /**
     * Test hook: a PC client asks to log in to account (0, 201001 or 201006 as onLogin; 410004 when
     * the account's phone is not this app's logged-in user). The phone gets the ask as cmd 92, a
     * number of this stand-in's own (result 0, a new seq); it stays pending until allowPCLogin.
     */
    public synchronized int pcLogin(String account, String password) {
        Account a = find(account);
        if (a == null) {
            return 201001;
        }
        if (!a.password.equals(password)) {
            return 201006;
        }
        if (a != mSession) {
            return 410004;
        }
        a.pcAsk = true;
        post(92, 0, null, mNextMsgSeq++, 0);
        return 0;
    }

    /**
     * Test hook: logs account in beside this app's user (0, 201001 or 201006 as onLogin) and runs
     * calls as that account, e.g. a friend sending a message or answering a friend request. Every
     * NetApi call made by calls on this thread is that account's; its own answers go nowhere (its
     * device is not this app), what it sends to this app's user arrives as the server's pushes.
     */
    public int actAs(String account, String password, Runnable calls) {
        Account a;
        synchronized (this) {
            a = find(account);
            if (a == null) {
                return 201001;
            }
            if (!a.password.equals(password)) {
                return 201006;
            }
        }
        mActor.set(a);
        try {
            calls.run();
        } finally {
            mActor.remove();
        }
        return 0;
    }

    /**
     * The robot's kept state (RobotStandIn), for a test acting as the robot: what it keeps
     * changes its next answers (e.g. the life apps it has installed, its charge, schedules, horns).
     */
    public JSONObject robotState(int robotUid) {
        return mRobots.state(robotUid);
    }

    // ---------------------------------------------------------------- identify codes and account

    /** Sync: 0 = code sent (201001 no account with this phone). */
    public synchronized int onGetLoginIdentify(String phone) {
        Account a = find(phone);
        if (a == null) {
            return 201001;
        }
        mCodes.add("uid:" + a.uid);
        return 0;
    }

    /** Sync: 0 = code sent, 202004 = phone or account already registered. */
    public synchronized int onGetRegistIdentify(AccountIdentify accountIdentify) {
        if (find(accountIdentify.getTel()) != null || find(accountIdentify.getAccount()) != null) {
            return 202004;
        }
        mCodes.add("tel:" + accountIdentify.getTel());
        return 0;
    }

    /** Sync: 0 = code sent, 201001 = no such account. */
    public synchronized int onGetResetPwdPhoneidentify(String phone) {
        Account a = find(phone);
        if (a == null) {
            return 201001;
        }
        mCodes.add("uid:" + a.uid);
        return 0;
    }

    /** Sync: 0 = password reset, 201001 no such account, 201012 wrong code. */
    public synchronized int onResetPwd(AccountPassword accountPassword) {
        Account a = find(accountPassword.getAccount());
        if (a == null) {
            return 201001;
        }
        if (!checkCode("uid:" + a.uid, accountPassword.getIdentify())) {
            return 201012;
        }
        a.password = accountPassword.getPassword();
        return 0;
    }

    /** Sync: 0 = registered, 202004 already registered, 201012 wrong code. */
    public synchronized int onRegistAccount(AccountRegister accountRegister) {
        if (find(accountRegister.getTel()) != null || find(accountRegister.getAccount()) != null) {
            return 202004;
        }
        if (!checkCode("tel:" + accountRegister.getTel(), accountRegister.getIdentify())) {
            return 201012;
        }
        Account a = new Account();
        a.uid = mNextUid++;
        a.account = accountRegister.getAccount();
        a.tel = accountRegister.getTel();
        a.password = accountRegister.getPassword();
        a.alias = accountRegister.getAccount();
        mAccounts.put(a.uid, a);
        return 0;
    }

    /** Sync: 0 = the account is free, 202004 = it exists. */
    public synchronized int onCheckAccount(BaseAccount baseAccount) {
        return find(baseAccount.getAccount()) != null ? 202004 : 0;
    }

    /** Sync: result 0 and the uid, or 201001 and uid 0. */
    public synchronized GetUID onGetAccountUId(BaseAccount baseAccount) {
        Account a = find(baseAccount.getAccount());
        GetUID getUID = new GetUID();
        getUID.setResult(a != null ? 0 : 201001);
        getUID.setUid(a != null ? a.uid : 0);
        return getUID;
    }

    /** Final result: 0 = code sent; 201001, 201006 wrong password, 202004 phone used by another account. */
    public synchronized int getBindIdentify(BindIdentifyInfo bindIdentifyInfo, long seq) {
        Account a = find(bindIdentifyInfo.getAccount());
        if (a == null) {
            return 201001;
        }
        if (!a.password.equals(bindIdentifyInfo.getPassword())) {
            return 201006;
        }
        Account other = find(bindIdentifyInfo.getTel());
        if (other != null && other != a) {
            return 202004;
        }
        mCodes.add("tel:" + bindIdentifyInfo.getTel());
        return 0;
    }

    /** Final result: 0 = bound; 201001, 201012 wrong code. */
    public synchronized int bindPhone(BindPhoneInfo bindPhoneInfo, long seq) {
        Account a = find(bindPhoneInfo.getAccount());
        if (a == null) {
            return 201001;
        }
        if (!checkCode("tel:" + bindPhoneInfo.getTel(), bindPhoneInfo.getIdentify())) {
            return 201012;
        }
        a.tel = bindPhoneInfo.getTel();
        a.baseVersion++;
        return 0;
    }

    /** Answers cmd 153: 0, 201001 or 201006. */
    public synchronized int checkAccountPassword(LoginAccount loginAccount, long seq) {
        Account caller = me();
        if (caller == null) {
            return 410010;
        }
        Account a = find(loginAccount.getAccount());
        int result = a == null ? 201001 : a.password.equals(loginAccount.getPassword()) ? 0 : 201006;
        answer(caller, 153, result, null, seq);
        return 0;
    }

    /** Answers cmd 59: 0 = code sent, 202004 = phone used by an account. */
    public synchronized int getNewPhoneIndetify(String phone, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        int result = find(phone) != null ? 202004 : 0;
        if (result == 0) {
            mCodes.add("tel:" + phone);
        }
        answer(a, 59, result, null, seq);
        return 0;
    }

    /** Answers cmd 154: 0 = the new phone is bound, 201012 wrong code. */
    public synchronized int bindNewData(BindData bindData, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        int result = checkCode("tel:" + bindData.getValue(), bindData.getIdentifyCode()) ? 0 : 201012;
        if (result == 0) {
            a.tel = bindData.getValue();
            a.baseVersion++;
        }
        answer(a, 154, result, null, seq);
        return 0;
    }

    /** Sync: 0 = code sent, 201001 no such account. */
    public synchronized int getCloseAccountIdentify(CloseAccountIdentify closeAccountIdentify) {
        Account a = find(closeAccountIdentify.getAccount());
        if (a == null) {
            return 201001;
        }
        mCodes.add("uid:" + a.uid);
        return 0;
    }

    /** Sync: 0 = closed (the account and its friendships and memberships are gone); 201001, 201006, 201012. */
    public synchronized int closeAccount(CloseAccount closeAccount) {
        Account a = find(closeAccount.getAccount());
        if (a == null) {
            return 201001;
        }
        if (!a.password.equals(closeAccount.getPassword())) {
            return 201006;
        }
        if (!checkCode("uid:" + a.uid, closeAccount.getIdentify())) {
            return 201012;
        }
        mAccounts.remove(a.uid);
        for (Account other : mAccounts.values()) {
            other.friends.remove(a.uid);
            if (other.admin == a.uid) {
                other.admin = 0;
            }
        }
        for (Group g : mGroups.values()) {
            g.members.remove(a.uid);
        }
        if (mSession == a) {
            mSession = null;
        }
        return 0;
    }

    // ---------------------------------------------------------------- friends

    /** Answers cmd 15 with List<FriendVersion> of my friends. */
    public synchronized int onGetFriendUIDs(long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        List<FriendVersion> list = new ArrayList<>();
        for (int uid : a.friends) {
            FriendVersion version = new FriendVersion();
            version.setUid(uid);
            version.setBase_version(mAccounts.get(uid).baseVersion);
            version.setRemarks_version(a.remarksVersion);
            list.add(version);
        }
        answer(a, 15, 0, list, seq);
        return 0;
    }

    /** Answers cmd 16 with List<BaseInfo> of the known uids (201001 if none is known). */
    public synchronized int onGetFriendBaseInfos(List<Integer> uids, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        List<BaseInfo> list = new ArrayList<>();
        for (Integer uid : new ArrayList<>(uids)) {
            Account user = mAccounts.get(uid);
            if (user != null) {
                list.add(baseInfo(user));
            }
        }
        answer(a, 16, list.isEmpty() ? 201001 : 0, list, seq);
        return 0;
    }

    /** Answers cmd 17 with List<FriendRemark>, "" where I set no remark. */
    public synchronized int onGetFriendRemarks(List<Integer> uids, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        List<FriendRemark> list = new ArrayList<>();
        for (Integer uid : new ArrayList<>(uids)) {
            FriendRemark remark = new FriendRemark();
            remark.setUid(uid);
            remark.setRemark(a.remarks.containsKey(uid) ? a.remarks.get(uid) : "");
            list.add(remark);
        }
        answer(a, 17, 0, list, seq);
        return 0;
    }

    /**
     * Answers cmd 5 (201001 unknown, 201035 myself). A person gets the request as cmd 6 (offline 11);
     * a robot accepts at once: cmd 8 to me, and if it had no admin I become it (cmd 58 note 3).
     */
    public synchronized int onRequestBeFriend(RequestBeFriend requestBeFriend, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Account target = mAccounts.get(requestBeFriend.getUid());
        int result = target == null ? 201001 : target == a ? 201035 : 0;
        answer(a, 5, result, null, seq);
        if (result != 0) {
            return 0;
        }
        if (target.robot) {
            makeFriends(a, target);
            pushAnswer(a, target.uid, 1);
            if (target.admin == 0) {
                target.admin = a.uid;
                SystemMessage note = note(3, a.uid);
                note.setDev_uid(target.uid);
                pushNote(a, note, LATER);
            }
        } else {
            RequestFriend request = new RequestFriend();
            request.setAsk_uid(a.uid);
            request.setMsg_id(mNextMsgSeq++);
            request.setDsc(requestBeFriend.getDesc());
            if (target == mSession) {
                post(6, 0, request, 0, 0);
            } else {
                target.offRequests.add(request);
            }
        }
        return 0;
    }

    /** Answers cmd 7. type 1 accepts (we become friends); the asker gets cmd 8 (offline 13) with that type. */
    public synchronized int onResponseBeFriend(ResponseBeFriend responseBeFriend, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Account asker = mAccounts.get(responseBeFriend.getAsk_uid());
        answer(a, 7, asker == null ? 201001 : 0, null, seq);
        if (asker == null) {
            return 0;
        }
        if (responseBeFriend.getType() == 1) {
            makeFriends(a, asker);
        }
        pushAnswer(asker, a.uid, responseBeFriend.getType());
        return 0;
    }

    /** Answers cmd 18. */
    public synchronized int onSetRemark(RemarkInfo remarkInfo, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        a.remarks.put(remarkInfo.getUid(), remarkInfo.getRemark());
        a.remarksVersion++;
        answer(a, 18, 0, null, seq);
        return 0;
    }

    /** Answers cmd 9; the other side gets cmd 58 note 6 (offline in 56). */
    public synchronized int onDeleteFriend(int uid, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Account other = mAccounts.get(uid);
        answer(a, 9, other == null ? 201001 : 0, null, seq);
        if (other == null) {
            return 0;
        }
        a.friends.remove(uid);
        other.friends.remove(a.uid);
        if (other.admin == a.uid) {
            other.admin = 0;
        }
        pushNote(other, note(6, a.uid), 0);
        return 0;
    }

    /** Answers cmd 52 with the robot's admin uid (Integer, 0 = none); 201001 when the uid is no robot. */
    public synchronized int onGetDeviceAdmin(int devUid, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Account robot = mAccounts.get(devUid);
        answer(a, 52, robot != null && robot.robot ? 0 : 201001, robot != null ? robot.admin : 0, seq);
        return 0;
    }

    /** Answers cmd 29 with the robot's friends' uids (List<Integer>); 201001 when the uid is no robot of mine. */
    public synchronized int onGetDeviceFriendUIDs(int devUid, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Account robot = mAccounts.get(devUid);
        boolean known = robot != null && robot.robot && a.friends.contains(devUid);
        answer(a, 29, known ? 0 : 201001, known ? new ArrayList<>(robot.friends) : null, seq);
        return 0;
    }

    /** Answers cmd 34 with List<BaseInfo> of those uids that are friends of the robot. */
    public synchronized int onGetDeviceFriendInfos(int devUid, List<Integer> uids, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Account robot = mAccounts.get(devUid);
        if (robot == null || !robot.robot || !a.friends.contains(devUid)) {
            answer(a, 34, 201001, null, seq);
            return 0;
        }
        List<BaseInfo> list = new ArrayList<>();
        for (Integer uid : new ArrayList<>(uids)) {
            Account user = mAccounts.get(uid);
            if (user != null && robot.friends.contains(uid)) {
                list.add(baseInfo(user));
            }
        }
        answer(a, 34, 0, list, seq);
        return 0;
    }

    /**
     * Makes toUid, a friend of the robot, its admin; only its admin may. The result comes back
     * at once; the new admin gets cmd 58 note 3.
     */
    public synchronized int onTransferDeviceAdmin(int devUid, int toUid) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Account robot = mAccounts.get(devUid);
        Account target = mAccounts.get(toUid);
        if (robot == null || !robot.robot || target == null || !robot.friends.contains(toUid)) {
            return 201001;
        }
        if (robot.admin != a.uid) {
            return 201020;
        }
        robot.admin = toUid;
        SystemMessage note = note(3, toUid);
        note.setDev_uid(devUid);
        pushNote(target, note, LATER);
        return 0;
    }

    // ---------------------------------------------------------------- messages

    /** Answers cmd 22 (201001 unknown, 201035 myself); the addressee gets cmd 23, or it waits for getOfflineMsg. */
    public synchronized int onSendMsg(int toUid, byte[] data, int len, int type, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Account to = mAccounts.get(toUid);
        int result = to == null ? 201001 : to == a ? 201035 : 0;
        answer(a, 22, result, null, seq);
        if (result == 0) {
            deliver(to, message(23, a.uid, toUid, 0, type, data, len));
        }
        return 0;
    }

    /** Answers cmd 85 (217011 if I am not in the group); the other members get cmd 86. */
    public synchronized int onSendGroupMsg(int groupId, byte[] data, int len, int type, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Group g = mGroups.get(groupId);
        int result = g != null && g.members.containsKey(a.uid) ? 0 : 217011;
        answer(a, 85, result, null, seq);
        if (result == 0) {
            Msg m = message(86, a.uid, groupId, groupId, type, data, len);
            for (int uid : g.members.keySet()) {
                if (uid != a.uid) {
                    deliver(mAccounts.get(uid), m);
                }
            }
        }
        return 0;
    }

    /** Answers cmd 118; the addressee gets cmd 119. */
    public synchronized int onSendNearByMsg(int uid, byte[] data, int len, int type, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Account to = mAccounts.get(uid);
        int result = to == null ? 201001 : to == a ? 201035 : 0;
        answer(a, 118, result, null, seq);
        if (result == 0) {
            deliver(to, message(119, a.uid, uid, 0, type, data, len));
        }
        return 0;
    }

    public void sendVideoTalkGreeting(int greeting) {
    }

    // ---------------------------------------------------------------- groups

    /** Answers cmd 64 with List<Integer> of my group ids. */
    public synchronized int getGroupList(long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        List<Integer> list = new ArrayList<>();
        for (Group g : mGroups.values()) {
            if (g.members.containsKey(a.uid)) {
                list.add(g.id);
            }
        }
        answer(a, 64, 0, list, seq);
        return 0;
    }

    /** Answers cmd 65 with List<Integer>: those of groupIds that exist with me as member. */
    public synchronized int getGroupListVersion(List<Integer> groupIds, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        List<Integer> list = new ArrayList<>();
        for (Integer id : groupIds) {
            Group g = mGroups.get(id);
            if (g != null && g.members.containsKey(a.uid)) {
                list.add(id);
            }
        }
        answer(a, 65, 0, list, seq);
        return 0;
    }

    /** Answers cmd 66 with the new group id (Integer); I own it; the members get cmd 82. */
    public synchronized int createGroup(GroupInfo groupInfo, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Group g = new Group();
        g.id = mNextGroupId++;
        g.name = groupInfo.getGroupName();
        g.announcement = groupInfo.getAnnouncement();
        g.owner = a.uid;
        g.members.put(a.uid, a.alias);
        for (GroupMember member : groupInfo.getMembers()) {
            g.members.put(member.getMemberUid(), member.getMemberRemarks());
        }
        mGroups.put(g.id, g);
        answer(a, 66, 0, g.id, seq);
        noteAdd(g, a, groupInfo.getMembers());
        return 0;
    }

    /** Answers cmd 67 (217011 if I am not in the group); the members get cmd 82. */
    public synchronized int inviteGroupMembers(InviteMembers inviteMembers, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Group g = mGroups.get(inviteMembers.getGroupId());
        int result = g != null && g.members.containsKey(a.uid) ? 0 : 217011;
        answer(a, 67, result, null, seq);
        if (result == 0) {
            for (GroupMember member : inviteMembers.getMembers()) {
                g.members.put(member.getMemberUid(), member.getMemberRemarks());
            }
            noteAdd(g, a, inviteMembers.getMembers());
        }
        return 0;
    }

    /** Answers cmd 68 (213603 if I am not the owner); the members and those removed get cmd 83. */
    public synchronized int delGroupMembers(int groupId, List<Integer> uids, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Group g = mGroups.get(groupId);
        int result = g == null ? 217011 : g.owner != a.uid ? 213603 : 0;
        answer(a, 68, result, null, seq);
        if (result == 0) {
            Set<Integer> to = new LinkedHashSet<>(g.members.keySet());
            ArrayList<GroupMember> removed = new ArrayList<>();
            for (Integer uid : uids) {
                g.members.remove(uid);
                GroupMember member = new GroupMember();
                member.setMemberUid(uid);
                removed.add(member);
            }
            GroupDeleteMembersNote note = new GroupDeleteMembersNote();
            note.setGroupId(groupId);
            note.setOperUid(a.uid);
            note.setMembers(new ArrayList<>(uids));
            GroupNoteOfflineMessage off = offlineNote(7, groupId, a.uid);
            off.setMembers(removed);
            pushGroupNote(to, a.uid, 83, note, off);
        }
        return 0;
    }

    /** Answers cmd 69 (213603 if I am not the owner); the members get cmd 79. */
    public synchronized int changeGroupOwner(int groupId, int uid, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Group g = mGroups.get(groupId);
        int result = g == null || !g.members.containsKey(uid) ? 217011 : g.owner != a.uid ? 213603 : 0;
        answer(a, 69, result, null, seq);
        if (result == 0) {
            g.owner = uid;
            GroupOwnerTransferNote note = new GroupOwnerTransferNote();
            note.setGroupId(groupId);
            note.setNewOwner(uid);
            note.setOldOwner(a.uid);
            GroupNoteOfflineMessage off = offlineNote(3, groupId, a.uid);
            off.setNewAdmin(uid);
            pushGroupNote(g.members.keySet(), a.uid, 79, note, off);
        }
        return 0;
    }

    /** Answers cmd 70; type 1 sets the name, 2 the announcement; the members get cmd 78. */
    public synchronized int updateGroupInfo(UpdateGroupInfo updateGroupInfo, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Group g = mGroups.get(updateGroupInfo.getGroupId());
        int result = g != null && g.members.containsKey(a.uid) ? 0 : 217011;
        answer(a, 70, result, null, seq);
        if (result == 0) {
            if (updateGroupInfo.getType() == 1) {
                g.name = updateGroupInfo.getValue();
            } else {
                g.announcement = updateGroupInfo.getValue();
            }
            GroupUpdateNote note = new GroupUpdateNote();
            note.setGroupId(g.id);
            note.setOperUid(a.uid);
            note.setType(updateGroupInfo.getType());
            note.setValue(updateGroupInfo.getValue());
            GroupNoteOfflineMessage off = offlineNote(2, g.id, a.uid);
            off.setOperType(updateGroupInfo.getType());
            off.setOperValue(updateGroupInfo.getValue());
            pushGroupNote(g.members.keySet(), a.uid, 78, note, off);
        }
        return 0;
    }

    /** Answers cmd 73; sets my remark in the group; the members get cmd 80. */
    public synchronized int updateGroupMemberInfo(UpdateGroupMemberInfo updateGroupMemberInfo, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Group g = mGroups.get(updateGroupMemberInfo.getGroupId());
        int result = g != null && g.members.containsKey(a.uid) ? 0 : 217011;
        answer(a, 73, result, null, seq);
        if (result == 0) {
            g.members.put(a.uid, updateGroupMemberInfo.getValue());
            GroupMemberInfoNote note = new GroupMemberInfoNote();
            note.setGroupId(g.id);
            note.setUid(a.uid);
            note.setType(1);
            note.setValue(updateGroupMemberInfo.getValue());
            GroupNoteOfflineMessage off = offlineNote(4, g.id, a.uid);
            off.setOperType(1);
            off.setOperValue(updateGroupMemberInfo.getValue());
            pushGroupNote(g.members.keySet(), a.uid, 80, note, off);
        }
        return 0;
    }

    /** Answers cmd 75; an owner who leaves hands the group to the next member; the members get cmd 84. */
    public synchronized int leaveGroup(int groupId, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Group g = mGroups.get(groupId);
        int result = g != null && g.members.containsKey(a.uid) ? 0 : 217011;
        answer(a, 75, result, null, seq);
        if (result == 0) {
            g.members.remove(a.uid);
            if (g.members.isEmpty()) {
                mGroups.remove(groupId);
                return 0;
            }
            if (g.owner == a.uid) {
                g.owner = g.members.keySet().iterator().next();
            }
            GroupMemeberLeaveNote note = new GroupMemeberLeaveNote();
            note.setGroupId(groupId);
            note.setLeaveUid(a.uid);
            pushGroupNote(g.members.keySet(), a.uid, 84, note, offlineNote(8, groupId, a.uid));
        }
        return 0;
    }

    /** Answers cmd 102. */
    public synchronized int setGroupDisturbMode(GroupStatus groupStatus, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Group g = mGroups.get(groupStatus.getGroupId());
        int result = g != null && g.members.containsKey(a.uid) ? 0 : 217011;
        if (result == 0 && groupStatus.getMode() == 1) {
            g.quiet.add(a.uid);
        } else if (result == 0) {
            g.quiet.remove(a.uid);
        }
        answer(a, 102, result, null, seq);
        return 0;
    }

    /** Answers cmd 76 with the QR text (String) "group:<groupId>". */
    public synchronized int createGroupQRCode(int groupId, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Group g = mGroups.get(groupId);
        int result = g != null && g.members.containsKey(a.uid) ? 0 : 217011;
        answer(a, 76, result, result == 0 ? "group:" + groupId : null, seq);
        return 0;
    }

    /** Answers cmd 71 with List<GroupInfo> (id, owner, name, announcement, members) of the groups that exist. */
    public synchronized int getGroupInfos(List<Integer> groupIds, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        List<GroupInfo> list = new ArrayList<>();
        for (Integer id : new ArrayList<>(groupIds)) {
            Group g = mGroups.get(id);
            if (g == null) {
                continue;
            }
            GroupInfo info = new GroupInfo();
            info.setGroupId(g.id);
            info.setGroupOwner(g.owner);
            info.setGroupName(g.name);
            info.setAnnouncement(g.announcement);
            for (Map.Entry<Integer, String> entry : g.members.entrySet()) {
                GroupMember member = new GroupMember();
                member.setMemberUid(entry.getKey());
                member.setMemberRemarks(entry.getValue());
                info.addMember(member);
            }
            list.add(info);
        }
        answer(a, 71, 0, list, seq);
        return 0;
    }

    /** Joins the group of a QR text from createGroupQRCode: answers cmd 72 with the group id (Integer); the members get cmd 81. */
    public synchronized int joinGroupByQRCode(String content, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Group g = null;
        if (content != null && content.startsWith("group:")) {
            try {
                g = mGroups.get(Integer.parseInt(content.substring("group:".length())));
            } catch (NumberFormatException e) {
                g = null;
            }
        }
        answer(a, 72, g != null ? 0 : 217011, g != null ? g.id : null, seq);
        if (g != null && !g.members.containsKey(a.uid)) {
            g.members.put(a.uid, a.alias);
            GroupJoinByQRCodeNote note = new GroupJoinByQRCodeNote();
            note.setGroupId(g.id);
            note.setUid(a.uid);
            note.setRemarks(a.alias);
            GroupNoteOfflineMessage off = offlineNote(5, g.id, a.uid);
            off.setOperValue(a.alias);
            pushGroupNote(g.members.keySet(), a.uid, 81, note, off);
        }
        return 0;
    }

    // ---------------------------------------------------------------- nearby

    /** Answers cmd 115; 1 shows me in the nearby list, 0 hides me. */
    public synchronized int enableNearby(int open, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        a.nearby = open == 1;
        answer(a, 115, 0, null, seq);
        return 0;
    }

    /** Answers cmd 120 with Integer 1 (shown) or 0. */
    public synchronized int queryNearbyStatus(long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        answer(a, 120, 0, a.nearby ? 1 : 0, seq);
        return 0;
    }

    /** Answers cmd 116. */
    public synchronized int uploadGPSInfo(GPSInfo gpsInfo, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        a.latitude = gpsInfo.getLatitude();
        a.longitude = gpsInfo.getLongitude();
        a.located = true;
        answer(a, 116, 0, null, seq);
        return 0;
    }

    /** Answers cmd 117 with List<NearByList>: the other shown, located users, distance in metres. */
    public synchronized int queryNearbyList(long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        List<NearByList> list = new ArrayList<>();
        for (Account other : mAccounts.values()) {
            if (other == a || !other.nearby || !other.located) {
                continue;
            }
            NearByList near = new NearByList();
            near.setUid(other.uid);
            near.setType(other.accountType);
            near.setDistance(distance(a, other));
            near.setStatus(1);
            list.add(near);
        }
        answer(a, 117, 0, list, seq);
        return 0;
    }

    // ---------------------------------------------------------------- reception replies

    /** Answers cmd 111 with List<ReceptionReply> of my replies. */
    public synchronized int getReceptionReplys(long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        List<ReceptionReply> list = new ArrayList<>();
        for (ReceptionReply reply : a.replies) {
            list.add(reply(reply.getType(), reply.getText(), reply.getSeq()));
        }
        answer(a, 111, 0, list, seq);
        return 0;
    }

    /** Answers cmd 112. */
    public synchronized int addReceptionReplyInfo(ReceptionReply receptionReply, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        a.replies.add(reply(receptionReply.getType(), receptionReply.getText(), mNextReplySeq++));
        answer(a, 112, 0, null, seq);
        return 0;
    }

    /** Answers cmd 114 (201001 if there is no reply with that seq). */
    public synchronized int editReceptionReplyInfo(ReceptionReply receptionReply, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        int result = 201001;
        for (ReceptionReply reply : a.replies) {
            if (reply.getSeq() == receptionReply.getSeq()) {
                reply.setType(receptionReply.getType());
                reply.setText(receptionReply.getText());
                result = 0;
            }
        }
        answer(a, 114, result, null, seq);
        return 0;
    }

    /** Answers cmd 113. */
    public synchronized int deleteReceptionReplyInfo(List<Integer> replySeqs, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Iterator<ReceptionReply> it = a.replies.iterator();
        while (it.hasNext()) {
            if (replySeqs.contains(it.next().getSeq())) {
                it.remove();
            }
        }
        answer(a, 113, 0, null, seq);
        return 0;
    }

    // ---------------------------------------------------------------- alarm records

    /** Answers cmd 89 with List<Long>: ids of the robot's records of that type starting in the window. */
    public synchronized int queryAlarmRecord(AlarmType alarmType, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        List<Long> list = new ArrayList<>();
        for (AlarmFileInfo info : alarms(alarmType.getDevUid())) {
            if (info.getAlarmType() == alarmType.getAlarmType()
                    && info.getStartTime() >= alarmType.getStartTime() && info.getStartTime() <= alarmType.getEndTime()) {
                list.add(info.getFileId());
            }
        }
        answer(a, 89, 0, list, seq);
        return 0;
    }

    /** Answers cmd 101 with List<Long>: ids of all the robot's records. */
    public synchronized int queryRobotAlarmRecord(int devUid, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        List<Long> list = new ArrayList<>();
        for (AlarmFileInfo info : alarms(devUid)) {
            list.add(info.getFileId());
        }
        answer(a, 101, 0, list, seq);
        return 0;
    }

    /** Answers cmd 97 with List<AlarmFileInfo> of the given ids. */
    public synchronized int queryAlarmRecordFileInfo(AlarmFileIdList alarmFileIdList, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        List<AlarmFileInfo> list = new ArrayList<>();
        for (AlarmFileInfo info : alarms(alarmFileIdList.getDevUid())) {
            if (alarmFileIdList.getRecords().contains(info.getFileId())) {
                list.add(info);
            }
        }
        answer(a, 97, 0, list, seq);
        return 0;
    }

    /** Answers cmd 90. */
    public synchronized int removeAlarmRecord(AlarmRecordInfo alarmRecordInfo, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Iterator<AlarmFileInfo> it = alarms(alarmRecordInfo.getDevUid()).iterator();
        while (it.hasNext()) {
            if (alarmRecordInfo.getRecords().contains(it.next().getFileId())) {
                it.remove();
            }
        }
        answer(a, 90, 0, null, seq);
        return 0;
    }

    // ---------------------------------------------------------------- files

    /** Stores the file on the server: answers cmd 39 with its file id (Long), or 217011 when it cannot be read. */
    public synchronized int uploadFile(int roomId, String path, int type, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        try {
            long fileId = mNextFileId++;
            mFiles.put(fileId, Files.readAllBytes(Paths.get(path)));
            answer(a, 39, 0, fileId, seq);
        } catch (IOException e) {
            answer(a, 39, 217011, null, seq);
        }
        return 0;
    }

    /**
     * Writes file fileId to path: answers cmd 40 for a server file (devId -1), 98 for a file on robot
     * devId; 217011 when there is no such file or it cannot be written.
     */
    public synchronized int downloadFile(int devId, long fileId, String path, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        int result = 217011;
        try {
            byte[] data = mFiles.get(fileId);
            if (data == null && mFilePaths.containsKey(fileId)) {
                data = Files.readAllBytes(Paths.get(mFilePaths.get(fileId)));
            }
            if (data != null) {
                Files.createDirectories(Paths.get(path).toAbsolutePath().getParent());
                Files.write(Paths.get(path), data);
                result = 0;
            }
        } catch (IOException e) {
            result = 217011;
        }
        answer(a, devId > 0 ? 98 : 40, result, null, seq);
        return 0;
    }

    // ---------------------------------------------------------------- robot commands and media

    /**
     * Answers cmd 26 with a SettingParams of the same type whose params are the sent ones plus
     * "result":1; 105012 when the uid is no online robot.
     */
    public synchronized int onSendSettingCMD(Settings settings, long seq) {
        Account a = me();
        if (a == null) {
            return 410010;
        }
        Account robot = mAccounts.get(settings.getUid());
        SettingParams params = new SettingParams();
        params.setType(settings.getType());
        params.setParams(mRobots.answer(settings.getUid(), settings.getType(), settings.getParams()));
        answer(a, 26, robot != null && robot.robot && robot.online ? 0 : 105012, params, seq);
        return 0;
    }

    /**
     * The robot keeps the last move of each body part in its state ("move_<part>": the move cmd);
     * an online robot answers a foot move (part 3001, cmds 1001-1005) with its move status, cmd
     * 2170884: RobotStatus with foot_status 1 forward, 2 back, 3 left, 4 right, 5 stopped and the
     * infrared states of its state's "obstacles" {"front","left","right"} (2 = obstacle).
     */
    public int onRobotMove(RobotCmd robotCmd, long seq) {
        synchronized (this) {
            Account robot = mAccounts.get(robotCmd.getDevUid());
            if (robot == null || !robot.robot || !robot.online) {
                return 0;
            }
        }
        JSONObject state = mRobots.state(robotCmd.getDevUid());
        synchronized (mRobots) {
            try {
                state.put("move_" + robotCmd.getBodyPart(), robotCmd.getMoveCmd());
            } catch (JSONException e) {
                return 0;
            }
        }
        if (robotCmd.getBodyPart() == 3001) {
            JSONObject obstacles = state.optJSONObject("obstacles");
            RobotStatus status = new RobotStatus();
            status.setFoot_status(robotCmd.getMoveCmd() - 1000);
            if (obstacles != null) {
                status.forwardIr = obstacles.optInt("front");
                status.leftIr = obstacles.optInt("left");
                status.rightIr = obstacles.optInt("right");
            }
            post(2170884, 0, status, seq, 0);
        }
        return 0;
    }

    /**
     * A handle above 510003 with grey frames every 200 ms until closed; reasonCode 105012 when the
     * robot is offline. While the robot's state has "camera_off" the stream breaks: an error frame
     * (type 0) ends it.
     */
    public synchronized VideoHandle onOpenVideo(VideoInfo videoInfo) {
        VideoHandle videoHandle = new VideoHandle();
        Account robot = mAccounts.get(videoInfo.getDev_id());
        if (me() == null || robot == null || !robot.robot || !robot.online) {
            videoHandle.setReasonCode(105012);
            return videoHandle;
        }
        final int handle = mNextHandle++;
        final long start = System.currentTimeMillis();
        videoHandle.setHandle(handle);
        videoHandle.setType(1);
        mStreams.put(handle, mSender.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                ShowVideoListener listener = mVideoListener;
                boolean broken = mRobots.state(robot.uid).optBoolean("camera_off");
                if (broken) {
                    onCloseVideo(handle);
                }
                if (listener != null) {
                    int sec = (int) ((System.currentTimeMillis() - start) / 1000L);
                    listener.showVideo(handle, mFrame, mFrame.length, FRAME_WIDTH, FRAME_HEIGHT, sec, broken ? 0 : 1);
                }
            }
        }, 0, 200, TimeUnit.MILLISECONDS));
        return videoHandle;
    }

    public synchronized int onCloseVideo(int handle) {
        ScheduledFuture<?> stream = mStreams.remove(handle);
        if (stream == null) {
            return -1;
        }
        stream.cancel(false);
        return 0;
    }

    public synchronized int onChangeVideoStream(int handle, int withAudio) {
        return mStreams.containsKey(handle) ? 0 : -1;
    }

    public int startRecord(String path) {
        return 0;
    }

    public int stopRecord() {
        return 0;
    }

    public int pausePlayRecordFile(int pause) {
        mRecordPaused = pause == 1;
        return 0;
    }

    /** Plays a downloaded alarm record: grey frames every 200 ms for 10 s (seconds from now), then an end frame (type 255). */
    public synchronized int playRecordFile(String path) {
        if (path == null || !Files.exists(Paths.get(path))) {
            return -1;
        }
        stopPlayRecordFile();
        mRecordPaused = false;
        final long start = System.currentTimeMillis() / 1000L;
        final int[] frames = {0};
        mRecordPlay = mSender.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                ShowVideoListener listener = mVideoListener;
                if (listener == null || mRecordPaused) {
                    return;
                }
                frames[0]++;
                int type = frames[0] > 50 ? 255 : 1;
                listener.showVideo(0, mFrame, mFrame.length, FRAME_WIDTH, FRAME_HEIGHT, (int) (start + frames[0] / 5), type);
                if (type == 255) {
                    stopPlayRecordFile();
                }
            }
        }, 0, 200, TimeUnit.MILLISECONDS);
        return 0;
    }

    public synchronized int stopPlayRecordFile() {
        if (mRecordPlay != null) {
            mRecordPlay.cancel(false);
            mRecordPlay = null;
        }
        return 0;
    }

    // ---------------------------------------------------------------- server inside

    private static class Account {
        int uid;
        String account;
        String tel;
        String mail;
        String password;
        String alias;
        String type = "qlink";
        int sex;
        String birthday;
        int height;
        int weight;
        String logo = "0";
        int accountType;
        int permission;
        int baseVersion = 1;
        int remarksVersion = 1;
        boolean robot;
        boolean online = true;
        int admin;
        boolean nearby;
        boolean located;
        /** Password logins answer 201016 until a code login has succeeded. */
        boolean twoStep;
        boolean pcAsk;
        double latitude;
        double longitude;
        Set<Integer> friends = new LinkedHashSet<>();
        Map<Integer, String> remarks = new HashMap<>();
        List<ReceptionReply> replies = new ArrayList<>();
        List<AlarmFileInfo> alarms = new ArrayList<>();
        List<RequestFriend> offRequests = new ArrayList<>();
        List<ResponseFriend> offAnswers = new ArrayList<>();
        List<SystemMessage> offNotes = new ArrayList<>();
        List<GroupNoteOfflineMessage> offGroupNotes = new ArrayList<>();
        List<Msg> offChats = new ArrayList<>();
    }

    private static class Group {
        int id;
        String name;
        String announcement;
        int owner;
        Map<Integer, String> members = new LinkedHashMap<>();
        Set<Integer> quiet = new HashSet<>();
    }

    /** A chat as the server keeps it; date in seconds. */
    private static class Msg {
        int cmd;
        int from;
        int to;
        int groupId;
        int type;
        int date;
        byte[] data;
        int seq;
    }

    /** The caller: the account of actAs on this thread, else this app's user (null when logged out). */
    private Account me() {
        Account actor = mActor.get();
        return actor != null ? actor : mSession;
    }

    private Account find(String name) {
        if (name == null) {
            return null;
        }
        for (Account a : mAccounts.values()) {
            if (name.equals(a.account) || name.equals(a.tel) || name.equals(a.mail)) {
                return a;
            }
        }
        return null;
    }

    private boolean checkCode(String key, String code) {
        return mIdentifyCode.equals(code) && mCodes.remove(key);
    }

    private void login(final int generation, final int cmd, final String name, final String password, final String identify) {
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                int result;
                synchronized (NetApi.this) {
                    if (generation != mLoginGeneration) {
                        return;
                    }
                    Account a = find(name);
                    if (a == null) {
                        result = 201001;
                    } else if (password != null) {
                        result = !a.password.equals(password) ? 201006 : a.twoStep ? 201016 : 0;
                    } else {
                        result = checkCode("uid:" + a.uid, identify) ? 0 : 201012;
                        a.twoStep &= result != 0;
                    }
                    if (result == 0) {
                        mSession = a;
                    }
                }
                post(cmd, result, null, 0, 0);
                if (result == 0) {
                    post(27, 1, null, 0, 0);
                }
            }
        });
    }

    private void post(final int cmd, final int result, final Object obj, final long seq, long delay) {
        mSender.schedule(new Runnable() {
            @Override
            public void run() {
                ShowRecvListener listener = mRecvListener;
                if (listener != null) {
                    listener.showRecv(cmd, result, obj, seq);
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /** The answer to a request reaches this app only if this app's user made it. */
    private void answer(Account caller, int cmd, int result, Object obj, long seq) {
        if (caller == mSession) {
            // a network's few ms: callers store the seq of a request just after sending it
            post(cmd, result, obj, seq, 20);
        }
    }

    private void makeFriends(Account a, Account b) {
        a.friends.add(b.uid);
        b.friends.add(a.uid);
    }

    private void pushAnswer(Account to, int answerUid, int answerType) {
        if (to == mSession) {
            AnswerMsg answer = new AnswerMsg();
            answer.setAnswer_uid(answerUid);
            answer.setAnswer_type(answerType);
            post(8, 0, answer, 0, 0);
        } else {
            ResponseFriend response = new ResponseFriend();
            response.setAnswer_user_id(answerUid);
            response.setAnswer_type(answerType);
            to.offAnswers.add(response);
        }
    }

    private SystemMessage note(int noteType, int dstUid) {
        SystemMessage note = new SystemMessage();
        note.setNote_type(noteType);
        note.setDst_uid(dstUid);
        note.setNote_time((int) (System.currentTimeMillis() / 1000L));
        note.setMsg_id(mNextMsgSeq++);
        return note;
    }

    private void pushNote(Account to, SystemMessage note, long delay) {
        if (to == mSession) {
            post(58, 0, note, 0, delay);
        } else {
            to.offNotes.add(note);
        }
    }

    private Msg message(int cmd, int from, int to, int groupId, int type, byte[] data, int len) {
        Msg m = new Msg();
        m.cmd = cmd;
        m.from = from;
        m.to = to;
        m.groupId = groupId;
        m.type = type;
        m.date = (int) (System.currentTimeMillis() / 1000L);
        m.data = Arrays.copyOf(data, len);
        m.seq = mNextMsgSeq++;
        return m;
    }

    private void deliver(Account to, Msg m) {
        if (to == mSession) {
            post(m.cmd, 0, chatMessage(m), 0, 0);
        } else {
            to.offChats.add(m);
        }
    }

    /** usec is the time it is handed out. */
    private ChatMessage chatMessage(Msg m) {
        int usec = (int) (System.currentTimeMillis() / 1000L);
        return new ChatMessage(m.from, usec, m.date, m.to, m.type, 0, 0, m.groupId, 0, 0, null, m.data, m.seq, 0);
    }

    private GroupNoteOfflineMessage offlineNote(int messageType, int groupId, int operUid) {
        GroupNoteOfflineMessage off = new GroupNoteOfflineMessage();
        off.setMessageType(messageType);
        off.setGroupId(groupId);
        off.setOperUid(operUid);
        return off;
    }

    private void noteAdd(Group g, Account oper, List<GroupMember> members) {
        GroupAddMemberNote note = new GroupAddMemberNote();
        note.setGroupId(g.id);
        note.setOperUid(oper.uid);
        note.setMembers(new ArrayList<>(members));
        GroupNoteOfflineMessage off = offlineNote(6, g.id, oper.uid);
        off.setMembers(new ArrayList<>(members));
        pushGroupNote(g.members.keySet(), oper.uid, 82, note, off);
    }

    private void pushGroupNote(Set<Integer> uids, int operUid, int cmd, Object note, GroupNoteOfflineMessage off) {
        for (int uid : uids) {
            Account to = mAccounts.get(uid);
            if (to == null || uid == operUid) {
                continue;
            }
            if (to == mSession) {
                post(cmd, 0, note, 0, 0);
            } else {
                to.offGroupNotes.add(off);
            }
        }
    }

    private BaseInfo baseInfo(Account a) {
        BaseInfo info = new BaseInfo();
        info.setUid(a.uid);
        info.setAccount(a.account);
        info.setTel(a.tel);
        info.setAlias(a.alias);
        info.setSex(a.sex);
        info.setBirthday(a.birthday);
        info.setHeight(a.height);
        info.setWeight(a.weight);
        info.setMail(a.mail);
        info.setLogoUrl(a.logo);
        info.setType(a.type);
        info.setAccountType(a.accountType);
        info.setPermission(a.permission);
        return info;
    }

    private static ReceptionReply reply(int type, String text, int seq) {
        ReceptionReply reply = new ReceptionReply();
        reply.setType(type);
        reply.setText(text);
        reply.setSeq(seq);
        return reply;
    }

    private List<AlarmFileInfo> alarms(int devUid) {
        Account robot = mAccounts.get(devUid);
        return robot != null ? robot.alarms : new ArrayList<AlarmFileInfo>();
    }

    private static double distance(Account a, Account b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /**
     * Reads the data file: {"identify_code": the one code every identify request "sends",
     * "server": {sms_server, sms_port, p2p_server, p2p_port, mps_server, mps_port, faq_server, faq_port},
     * "accounts": [{uid, account, tel, mail, password, alias, type ("qlink" for people), sex, birthday,
     * height, weight, logo, account_type, permission, robot, online, admin, two_step, remarks {uid: text},
     * nearby {latitude, longitude}, reception_replies [{type, text}],
     * alarm_records [{file_id, file_name, alarm_type, start_time}]}],
     * "files": {file id: path}, "friends": [[uid, uid]]}.
     */
    private void load(String path) {
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
            mIdentifyCode = root.optString("identify_code", mIdentifyCode);
            JSONObject server = root.optJSONObject("server");
            if (server != null) {
                mDefaultServerInfo.setSmsServer(server.optString("sms_server"));
                mDefaultServerInfo.setSmsServerPort(server.optInt("sms_port"));
                mDefaultServerInfo.setP2pServer(server.optString("p2p_server"));
                mDefaultServerInfo.setP2pServerPort(server.optInt("p2p_port"));
                mDefaultServerInfo.setMpsServer(server.optString("mps_server"));
                mDefaultServerInfo.setMpsServerPort(server.optInt("mps_port"));
                mDefaultServerInfo.setFAQServer(server.optString("faq_server"));
                mDefaultServerInfo.setFAQServerPort(server.optInt("faq_port"));
            }
            JSONArray accounts = root.optJSONArray("accounts");
            for (int i = 0; accounts != null && i < accounts.length(); i++) {
                Account a = account(accounts.getJSONObject(i));
                mAccounts.put(a.uid, a);
                mNextUid = Math.max(mNextUid, a.uid + 1);
            }
            JSONObject files = root.optJSONObject("files");
            Iterator<String> ids = files != null ? files.keys() : new ArrayList<String>().iterator();
            while (ids.hasNext()) {
                String id = ids.next();
                mFilePaths.put(Long.parseLong(id), files.getString(id));
            }
            JSONArray friends = root.optJSONArray("friends");
            for (int i = 0; friends != null && i < friends.length(); i++) {
                JSONArray pair = friends.getJSONArray(i);
                makeFriends(mAccounts.get(pair.getInt(0)), mAccounts.get(pair.getInt(1)));
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "data file " + path + ": " + e);
        }
    }

    private Account account(JSONObject json) throws JSONException {
        Account a = new Account();
        a.uid = json.getInt("uid");
        a.account = json.optString("account", null);
        a.tel = json.optString("tel", null);
        a.mail = json.optString("mail", null);
        a.password = json.optString("password", "");
        a.alias = json.optString("alias", a.account);
        a.type = json.optString("type", a.type);
        a.sex = json.optInt("sex");
        a.birthday = json.optString("birthday", "");
        a.height = json.optInt("height");
        a.weight = json.optInt("weight");
        a.logo = json.optString("logo", a.logo);
        a.accountType = json.optInt("account_type");
        a.permission = json.optInt("permission");
        a.robot = json.optBoolean("robot");
        a.online = json.optBoolean("online", true);
        a.admin = json.optInt("admin");
        a.twoStep = json.optBoolean("two_step");
        JSONObject remarks = json.optJSONObject("remarks");
        Iterator<String> keys = remarks != null ? remarks.keys() : new ArrayList<String>().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            a.remarks.put(Integer.parseInt(key), remarks.getString(key));
        }
        JSONObject nearby = json.optJSONObject("nearby");
        if (nearby != null) {
            a.nearby = true;
            a.located = true;
            a.latitude = nearby.getDouble("latitude");
            a.longitude = nearby.getDouble("longitude");
        }
        JSONArray replies = json.optJSONArray("reception_replies");
        for (int i = 0; replies != null && i < replies.length(); i++) {
            JSONObject reply = replies.getJSONObject(i);
            a.replies.add(reply(reply.getInt("type"), reply.getString("text"), mNextReplySeq++));
        }
        JSONArray alarms = json.optJSONArray("alarm_records");
        for (int i = 0; alarms != null && i < alarms.length(); i++) {
            JSONObject record = alarms.getJSONObject(i);
            AlarmFileInfo info = new AlarmFileInfo();
            info.setFileId(record.getLong("file_id"));
            info.setFileName(record.getString("file_name"));
            info.setAlarmType(record.getInt("alarm_type"));
            info.setStartTime(record.getLong("start_time"));
            a.alarms.add(info);
        }
        return a;
    }
}

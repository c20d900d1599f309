/*
 * Keeps the friend list and friend-request notices in sync between NetApi server calls and the
 * local friend, session, notice and chat tables, then tells the rest of the app through
 * broadcasts. Each outgoing request carries a sequence number, and handleRecv routes each reply by
 * its command number back to the matching response method. Fetching user details is a chain: a
 * parent seq is split into child seqs of at most 50 uids, each child asks for base info and then
 * remarks, and getUserInfoResult runs once no child of that parent is left. Three maps shared
 * across these calls hold the state: a routing tag per parent seq, the child-to-parent links, and
 * the UserInfo objects being filled.
 */
package com.selrilia.qlink.manager.net;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.qlink.R;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.Notice;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.NotificationManager;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.manager.db.NoticeDBManager;
import com.selrilia.qlink.manager.db.SessionDBManager;
import com.selrilia.qlink.util.FileUtil;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.AppUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.AnswerMsg;
import com.veldevel.net.BaseInfo;
import com.veldevel.net.FriendRemark;
import com.veldevel.net.FriendVersion;
import com.veldevel.net.NetApi;
import com.veldevel.net.RequestBeFriend;
import com.veldevel.net.RequestFriend;
import com.veldevel.net.ResponseFriend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendNetManager {

    private static final String TAG = "FriendNetManager";

    /**
     * The three TEXT_ tags are stored in mSeqMap; getUserInfoResult sends TEXT_GET_ALL_FRIEND
     * lists to getFriendResult, and the two add-friend tags to addFriendResult, with local true
     * for the request tag and false for the response tag.
     */
    public static final String TEXT_GET_ALL_FRIEND = "get_all_friend";

    public static final String TEXT_ADD_FRIEND_REQUEST = "add_friend_request";

    public static final String TEXT_ADD_FRIEND_RESPONSE = "add_friend_response";

    private NetApi mNetApi;

    private Context mContext;

    /**
     * Parent seq to its routing tag: one of the TEXT_ strings, an Integer uid while a befriend
     * request waits for its reply, or a Notice whose counterpart's details are being fetched. A
     * seq with no tag has its finished user list broadcast directly.
     */
    private Map<Long, Object> mSeqMap;

    /**
     * Child seq of one batch of at most 50 uids to its parent seq. A link lives from the base-info
     * request until its remarks reply, so the parent is finished when no value here equals it.
     */
    private Map<Long, Long> mSeqChildMap;

    /**
     * Parent seq to the UserInfo objects being filled, keyed by uid; getUserInfoResult removes the
     * entry and hands the values on.
     */
    private Map<Long, Map<Integer, UserInfo>> mUserMap;

    private SessionDBManager mSessionDBManager;

    private NoticeDBManager mNoticeDBManager;

    private FriendDBManager mFriendDBManager;

    private ChatDBManager mChatDBManager;

    public FriendNetManager(Context context) {
        mNetApi = NetApi.getInstance();
        mSeqMap = new HashMap<>();
        mSeqChildMap = new HashMap<>();
        mUserMap = new HashMap<>();
        mContext = context;
        mNoticeDBManager = NoticeDBManager.getInstance(context);
        mSessionDBManager = SessionDBManager.getInstance(context);
        mFriendDBManager = FriendDBManager.getInstance(context);
        mChatDBManager = ChatDBManager.getInstance(context);
    }

    /**
     * Dispatches a server reply by command number; each handler casts obj itself, so a payload of
     * an unexpected type is treated as null or skipped.
     */
    public void handleRecv(int cmd, int result, Object obj, long seq) {
        switch (cmd) {
            case 15:
                getFriendsResponse(result, obj, seq);
                break;

            case 16:
                getUserBaseInfoResponse(result, obj, seq);
                break;

            case 17:
                getUserRemarkResponse(result, obj, seq);
                break;

            case 5:
                addBeFriendResponse(result, obj, seq);
                break;

            case 11:
                addFriendNoticeOffline(result, obj, seq);
                break;

            case 8:
                // Only an AnswerMsg payload is handled; it is applied like an offline answer, with
                // localId 0 and isLocal false.
                if (obj instanceof AnswerMsg) {
                    AnswerMsg answerMsg = (AnswerMsg) obj;
                    addFriendResponse(answerMsg.getAnswer_uid(), answerMsg.getAnswer_type(), 0, false);
                }
                break;

            case 6:
                // A payload that is not a RequestFriend leaves null, which addFriendNotice
                // ignores.
                RequestFriend requestFriend = null;
                if (obj instanceof RequestFriend) {
                    requestFriend = (RequestFriend) obj;
                }
                addFriendNotice(requestFriend);
                break;

            case 13:
                addFriendResponseOffline(result, obj, seq);
                break;

            default:
                break;
        }
    }

    /**
     * 获取所有好友列表
     *
     * @param seq
     */
    public void getFriendsRequest(long seq) {
        // The seq is tagged with TEXT_GET_ALL_FRIEND so that, once the uid list and user details
        // return, getUserInfoResult sends the list to getFriendResult.
        int result = mNetApi.onGetFriendUIDs(seq);
        mSeqMap.put(seq, TEXT_GET_ALL_FRIEND);
        Log.i(TAG, "onGetFriendsRequest, result=" + result + ",seq=" + seq);
        if (result != 0) {
            //getFriendsRequest失败时，回调getFriendsResponse告诉界面
            getFriendResult(result, null, seq);
        }
    }

    /**
     * 获取用户信息列表
     *
     * @param uidList
     * @param seq
     */
    public void getFriendsRequest(List<Integer> uidList, long seq, String type) {
        Log.i(TAG, "getFriendsRequest,size=" + (uidList != null ? uidList.size() : 0)
                + ",seq=" + seq);
        // A null or empty list reports -1 to the user-info broadcast at once.
        if (uidList == null || uidList.isEmpty()) {
            getUserInfoResult(-1, seq);
        } else {
            // Placeholders for every uid are registered under the parent seq before any batch is
            // sent, so base-info replies fill only users that were asked for.
            Map<Integer, UserInfo> map = new HashMap<>();
            for (Integer uid : uidList) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUid(uid);
                map.put(uid, userInfo);
            }
            mUserMap.put(seq, map);
            // With an empty type the seq stays untagged, so getUserInfoResult broadcasts the
            // finished list through BroadcastManager.getUserInfoResponse instead of saving it.
            if (!TextUtils.isEmpty(type)) {
                mSeqMap.put(seq, type);
            }
            cutUserInfoRequest(uidList, seq);
        }
    }

    /**
     * 获取服务器的好友列表（异步）
     *
     * @param result
     * @param obj
     * @param seq
     */
    public void getFriendsResponse(int result, Object obj, long seq) {
        Log.i(TAG, "onGetFriendsResponse, result=" + result + ",seq=" + seq);
        // Replies for a seq that has no tag in mSeqMap are dropped.
        if (!mSeqMap.containsKey(seq)) {
            Log.i(TAG, "onGetFriendsResponse, seq exist");
            return;
        }
        List<FriendVersion> list = null;
        if (obj instanceof List<?>) {
            list = (List<FriendVersion>) obj;
        }
        if (result != 0 || list == null) {
            getFriendResult(result, null, seq);
            return;
        }
        // Each server entry is compared with the local table: a uid missing locally, or whose base
        // or remark version differs, is fetched again. For example server uid 7 with versions 3
        // and 2 against a local row with 3 and 1 is fetched; a local row with 3 and 2 is skipped.
        List<UserInfo> userInfoList = mFriendDBManager.query();//Local friend list
        List<Integer> uidList = new ArrayList<>();
        for (FriendVersion version : list) { //Friend list from the server
            if (version == null) {
                continue;
            }
            int uid = version.getUid();
            int baseVersion = version.getBase_version();
            int remarkVersion = version.getRemarks_version();
            boolean needSync = true;  //Stays true unless a local entry with the same versions is found; then no sync is needed
            if (userInfoList != null && !userInfoList.isEmpty()) {
                for (UserInfo userInfo : userInfoList) {
                    if (userInfo == null) {
                        continue;
                    }
                    int bVersion = userInfo.getBaseVersion();
                    int rVersion = userInfo.getRemarkVersion();
                    if (uid == userInfo.getUid()) {
                        if (baseVersion == bVersion && remarkVersion == rVersion) {
                            needSync = false;
                        }
                        break;
                    }
                }
            }
            // The server versions are kept on the placeholder, so they are written together with
            // the new details by getFriendResult.
            if (needSync) {
                uidList.add(uid);
                UserInfo userInfo = new UserInfo();
                userInfo.setUid(uid);
                userInfo.setBaseVersion(baseVersion);
                userInfo.setRemarkVersion(remarkVersion);
                Map<Integer, UserInfo> map = mUserMap.get(seq);
                if (map == null) {
                    map = new HashMap<>();
                    mUserMap.put(seq, map);
                }
                map.put(uid, userInfo);
            }
        }
        Log.i(TAG, "onGetFriendsResponse, size=" + uidList.size());
        // When nothing changed, the friend-list result is broadcast without touching the database.
        if (!uidList.isEmpty()) {
            cutUserInfoRequest(uidList, seq);
        } else {
            getFriendResult(result, null, seq);
        }
    }

    /**
     * Splits the uid list into requests of at most 50 uids
     *
     * @param uidList
     * @param seq
     */
    public void cutUserInfoRequest(List<Integer> uidList, long seq) {
        if (uidList == null) {
            return;
        }
        // Recursion peels off 50 uids at a time: 120 uids become batches 0-49, 50-99 and 100-119,
        // each with its own child seq but the same parent seq. The batches are subList views of
        // the caller's list.
        if (uidList.size() > 50) {
            List<Integer> list = uidList.subList(0, 50);
            List<Integer> lists = uidList.subList(50, uidList.size());
            getFriendInfoRequest(list, seq);
            if (mUserMap.containsKey(seq)) {
                cutUserInfoRequest(lists, seq);
            }
        } else {
            getFriendInfoRequest(uidList, seq);
        }
    }

    /**
     * get user info
     *
     * @param uidList
     * @param seq
     */
    private void getFriendInfoRequest(List<Integer> uidList, long seq) {
        Log.i(TAG, "getFriendInfoRequest,size=" + (uidList != null ? uidList.size() : 0) + "," +
                "seq=" + seq);

        // An empty batch finishes the parent seq with -1.
        if (uidList == null || uidList.isEmpty()) {
            getUserInfoResult(-1, seq);
        } else {
            // Each batch gets a fresh child seq; replies for it carry that child seq and are
            // matched back to the parent through mSeqChildMap.
            long seqChild = AndroidUtil.getSEQ();
            int result = mNetApi.onGetFriendBaseInfos(uidList, seqChild);
            mSeqChildMap.put(seqChild, seq);
            // A failed send finishes the parent seq with that result and whatever details are
            // already collected.
            if (result != 0) {
                finishUserInfoWithError(result, seq);
            } else {
                // Placeholders are created for uids not yet in the parent's map, as in the
                // single-uid requests of the notice and add-friend paths, where nothing was
                // registered beforehand.
                Map<Integer, UserInfo> map = mUserMap.get(seq);
                if (map == null) {
                    map = new HashMap<>();
                    mUserMap.put(seq, map);
                }
                for (Integer uid : uidList) {
                    if (uid == null) {
                        continue;
                    }
                    UserInfo userInfo = map.get(uid);
                    if (userInfo == null) {
                        userInfo = new UserInfo();
                        userInfo.setUid(uid);
                        map.put(uid, userInfo);
                    }
                }
            }
        }
    }

    public void getUserRemarkResponse(int result, Object obj, long seq) {
        // The remark request reuses the child seq of its base-info batch, so this reply is found
        // in mSeqChildMap.
        if (!mSeqChildMap.containsKey(seq)) {
            Log.i(TAG, "getUserRemarkResponse, seq exist");
            return;
        }

        Long seqParent = mSeqChildMap.get(seq);
        if (seqParent == null) {
            return;
        }
        // Removing the child here is what lets the parent complete; the base-info reply left the
        // link in place.
        mSeqChildMap.remove(seq);

        Log.i(TAG, "getFriendRemarkResponse, result=" + result + ",seq=" + seq);

        List<FriendRemark> remarkList = null;
        if (obj instanceof List<?>) {
            remarkList = (List<FriendRemark>) obj;
        }

        if (result == 0 && remarkList != null && !remarkList.isEmpty()) {
            for (int i = 0, size = remarkList.size(); i < size; i++) {
                FriendRemark friendRemark = remarkList.get(i);
                if (friendRemark == null) {
                    continue;
                }
                // Remarks are applied only to users already in the parent's map; unknown uids are
                // skipped.
                Map<Integer, UserInfo> map = mUserMap.get(seqParent);
                if (map != null) {
                    UserInfo userInfo = map.get(friendRemark.getUid());
                    if (userInfo != null) {
                        userInfo.setRemark(friendRemark.getRemark());
                    }
                }
            }
        }

        // The parent finishes only when its last child link is gone, and always with result 0, so
        // a failed remark reply still delivers the base details collected. With three batches, the
        // first two replies return here without finishing and the third triggers
        // getUserInfoResult.
        if (!mSeqChildMap.containsValue(seqParent)) {
            getUserInfoResult(0, seqParent);
        }
    }

    private void getUserBaseInfoResponse(int result, Object obj, long seq) {
        Log.i(TAG, "getUserBaseInfoResponse, result=" + result + ",seq=" + seq);
        if (!mSeqChildMap.containsKey(seq)) {
            Log.i(TAG, "getUserBaseInfoResponse, seq exist");
            return;
        }

        List<BaseInfo> baseInfoList = null;
        if (obj instanceof List<?>) {
            baseInfoList = (List<BaseInfo>) obj;
        }

        Log.i(TAG, "getUserBaseInfoResponse, size=" + (baseInfoList != null ? baseInfoList.size() : 0));

        if (result == 0 && baseInfoList != null) {
            Long seqParent = mSeqChildMap.get(seq);
            if (seqParent == null) {
                return;
            }
            // Only users whose uid is in the parent's map are filled, and their uids are collected
            // to ask for remarks.
            List<Integer> uids = new ArrayList<>();
            for (int i = 0, size = baseInfoList.size(); i < size; i++) {
                BaseInfo userBaseInfo = baseInfoList.get(i);
                if (userBaseInfo == null) {
                    continue;
                }

                Map<Integer, UserInfo> map = mUserMap.get(seqParent);
                if (map != null) {
                    UserInfo userInfo = map.get(userBaseInfo.getUid());
                    if (userInfo == null) {
                        continue;
                    }

                    uids.add(userInfo.getUid());

                    userInfo.setAccount(userBaseInfo.getAccount());
                    userInfo.setTel(userBaseInfo.getTel());
                    userInfo.setNickname(userBaseInfo.getAlias());
                    userInfo.setSex(userBaseInfo.getSex());
                    userInfo.setBirthday(userBaseInfo.getBirthday());
                    userInfo.setHeight(userBaseInfo.getHeight());
                    userInfo.setWeight(userBaseInfo.getWeight());
                    userInfo.setEmail(userBaseInfo.getMail());
                    // The logo URL field is parsed into the avatar id.
                    userInfo.setAvatarId(AppUtil.parseLong(userBaseInfo.getLogoUrl()));
                    userInfo.setType(userBaseInfo.getType());
                    userInfo.setAccountType(userBaseInfo.getAccountType());
                    userInfo.setPermission(userBaseInfo.getPermission());
                }
            }
            if (uids.isEmpty()) {
                mSeqChildMap.remove(seq);
                if (!mSeqChildMap.containsValue(seqParent)) {
                    getUserInfoResult(0, seqParent);
                }
                return;
            }

            // The child seq is reused for the remark request, and its mSeqChildMap link is kept
            // until getUserRemarkResponse removes it.
            int ret = mNetApi.onGetFriendRemarks(uids, seq);

            // If the remark request cannot be sent, the parent finishes now with that error code.
            if (ret != 0) {
                finishUserInfoWithError(ret, seqParent);
            }
        } else {
            finishUserInfoWithError(result, mSeqChildMap.remove(seq));
        }
    }

    private void finishUserInfoWithError(int result, long seqParent) {
        mSeqChildMap.values().removeAll(Collections.singleton(seqParent));
        getUserInfoResult(result, seqParent);
    }

    /**
     * Finishes a parent seq: the collected users are drained into a list in HashMap order, and the
     * user map and tag entries are removed, so a later reply for this seq finds nothing. The tag
     * then picks the receiver: a TEXT_ string goes to the matching result method, any other tag
     * object (a Notice) to getUserInfoByOther, and no tag to a plain broadcast.
     */
    public void getUserInfoResult(int result, long seq) {
        List<UserInfo> userInfoList = new ArrayList<>();
        Map<Integer, UserInfo> map = mUserMap.get(seq);
        mUserMap.remove(seq);
        if (map != null) {
            for (Map.Entry<Integer, UserInfo> entry : map.entrySet()) {
                UserInfo userInfo = entry.getValue();
                if (userInfo != null) {
                    userInfoList.add(userInfo);
                }
            }
            map.clear();
        }
        if (mSeqMap.containsKey(seq)) {
            Object obj = mSeqMap.get(seq);
            mSeqMap.remove(seq);
            if (obj instanceof String) {
                String type = (String) obj;
                if (TEXT_GET_ALL_FRIEND.equals(type)) {
                    getFriendResult(result, userInfoList, seq);
                } else if (TEXT_ADD_FRIEND_REQUEST.equals(type)) {
                    addFriendResult(userInfoList, true);
                } else if (TEXT_ADD_FRIEND_RESPONSE.equals(type)) {
                    addFriendResult(userInfoList, false);
                }
            } else {
                getUserInfoByOther(result, userInfoList, obj, seq);
            }
        } else {
            BroadcastManager.getUserInfoResponse(mContext, result, userInfoList, seq);
        }
    }

    /**
     * Only users whose base details arrived (positive uid and non-empty account) are written;
     * their cached avatar file is deleted and Constant.BITMAP_MODIFY_TIME set to now before the
     * row is updated. The broadcast always goes out with the original result, also when the list
     * is null.
     */
    public void getFriendResult(int result, List<UserInfo> userInfoList, long seq) {
        if (userInfoList != null && !userInfoList.isEmpty()) {
            for (UserInfo userInfo : userInfoList) {
                if (userInfo == null) {
                    continue;
                }
                int uid = userInfo.getUid();
                String account = userInfo.getAccount();
                if (uid > 0 && !TextUtils.isEmpty(account)) {
                    com.veldevel.lib.util.FileUtil.delete(FileUtil.getAvatarPath(mContext, uid));
                    Constant.BITMAP_MODIFY_TIME = new Date().getTime();
                    long r = mFriendDBManager.update(userInfo);
                    Log.i(TAG, "getFriendResult, result=" + r);
                }
            }
        }
        BroadcastManager.getFriendsResponse(mContext, result, seq);
    }

    /**
     * Completes the Notice path; tag objects of other types are ignored.
     */
    public void getUserInfoByOther(int result, List<UserInfo> userInfoList, Object obj, long seq) {
        Log.i(TAG, "getUserInfoByOther, result=" + result + ",seq=" + seq);
        if (obj instanceof Notice) {
            Notice notice = (Notice) obj;
            // A failure or an empty list only reports the result to the befriend broadcast.
            if (userInfoList == null || userInfoList.isEmpty() || result != 0) {
                addBeFriendResult(result, seq);
                return;
            }
            // The notice paths request a single uid, so the first user is the notice's
            // counterpart.
            UserInfo userInfo = userInfoList.get(0);
            Date date = new Date();
            notice.setTitle(userInfo.getNickname());
            // An account of exactly 32 characters gets avatar id -1 instead of the fetched one.
            if (userInfo.getAccount().length() == 32)
                notice.setAvatarId(-1L);
            else
                notice.setAvatarId(userInfo.getAvatarId());
            notice.setCreateDate(date.getTime());
            notice.setUpdateDate(date.getTime());
            notice.setUserType(userInfo.getType());

            // A session row with room id -1 and room type 4 gets the same time stamp as the
            // notice.
            Session session = new Session();
            session.setRoomId(-1);
            session.setRoomType(4);
            session.setUpdateDate(date.getTime());

            long n = mNoticeDBManager.update(notice);
            long s = mSessionDBManager.update(session);

            // The befriend result, broadcast and alarm happen only if one of the two writes
            // reported a change.
            if (n > 0 || s > 0) {
                Log.i(TAG, "getUserInfoByOther,n=" + n + ",s=" + s);
                addBeFriendResult(result, seq);
                BroadcastManager.sendAction(mContext, "com.selrilia.qlink.notice.update");
                NotificationManager.startAlarm(mContext);
            }
        }
    }

    /**
     * The target uid is stored as the seq tag before sending, so addBeFriendResponse can recover
     * it; on a failed send the tag is removed and the error reported at once.
     */
    public void addBeFriendRequest(int uid, long seq) {
        RequestBeFriend requestBeFriend = new RequestBeFriend();
        requestBeFriend.setUid(uid);
        requestBeFriend.setDesc("");
        mSeqMap.put(seq, uid);
        int result = mNetApi.onRequestBeFriend(requestBeFriend, seq);
        if (result != 0) {
            mSeqMap.remove(seq);
            addBeFriendResult(result, seq);
        }
    }

    public void addBeFriendResponse(int result, Object obj, long seq) {
        // The tag is always consumed; a seq without an Integer tag leaves uid at -1, and then only
        // the result is broadcast.
        Object obj1 = mSeqMap.get(seq);
        mSeqMap.remove(seq);

        int uid = -1;
        if (obj1 instanceof Integer) {
            uid = (Integer) obj1;
        }

        if (result == 0 && uid >= 0) {

            // On success an outgoing notice from the current uid is built, marked read, and stored
            // as the new tag of the same seq, so once the target's details arrive
            // getUserInfoByOther saves it.
            Notice notice = new Notice();
            notice.setFromId(Constant.UID);
            notice.setToId(uid);
            notice.setType(1);
            notice.setState(-1);
            notice.setRead(true);

            List<Integer> list = new ArrayList<>();
            list.add(uid);
            mSeqMap.put(seq, notice);
            getFriendInfoRequest(list, seq);
            return;
        }
        addBeFriendResult(result, seq);
    }

    public void deleteFriend(int uid) {
        Log.i(TAG, "deleteFriend,uid=" + uid);
        // Removes the session, friend row and chat history for the uid with room type 1; the
        // friend-update broadcast goes out if any of the three deletes reported a change.
        long sn = mSessionDBManager.deleteByRoomId(uid, 1);
        long fn = mFriendDBManager.deleteByUid(uid);
        long cn = mChatDBManager.deleteByRoomId(uid, 1);
        if (sn > 0 || fn > 0 || cn > 0) {
            BroadcastManager.sendAction(mContext, "com.selrilia.qlink.friend.update");
        }
    }

    public void addBeFriendResult(int result, long seq) {
        BroadcastManager.addBeFriendResponse(mContext, result, seq);
    }

    //通知相关------------------------------

    /**
     * 被对方请求加为好友(离线)
     */
    public void addFriendNoticeOffline(int result, Object obj, long seq) {
        // Each offline request goes through the same path as a live one; null entries are skipped
        // by addFriendNotice.
        List<RequestFriend> friendList = null;
        if (obj instanceof List<?>) {
            friendList = (List<RequestFriend>) obj;
        }
        if (friendList == null || friendList.isEmpty()) {
            return;
        }
        for (RequestFriend requestFriend : friendList) {
            addFriendNotice(requestFriend);
        }
    }

    /**
     * 被对方请求加为好友
     *
     * @param requestFriend
     */
    public void addFriendNotice(RequestFriend requestFriend) {
        if (requestFriend == null) {
            return;
        }

        // An incoming request notice runs from the asker to the current uid, unread, with device
        // id, message id and description taken from the request.
        Notice notice = new Notice();
        notice.setFromId(requestFriend.getAsk_uid());
        notice.setToId(Constant.UID);
        notice.setDevId(requestFriend.getDev_uid());
        notice.setMsgId(requestFriend.getMsg_id());
        notice.setDesc(requestFriend.getDsc());
        notice.setType(1);
        notice.setState(-1);
        notice.setRead(false);

        List<Integer> list = new ArrayList<>();
        list.add(notice.getFromId());

        // A fresh seq tags the notice; the asker's details are fetched, and getUserInfoByOther
        // then stores the notice with the asker's nickname and avatar.
        long seq = AndroidUtil.getSEQ();
        mSeqMap.put(seq, notice);
        getFriendInfoRequest(list, seq);
    }

    /**
     * 验证添加好友请求（发起）
     *
     * @param friendUid
     * @param result
     * @param isLocal
     */
    public void addFriendResponse(int friendUid, int result, int localId, boolean isLocal) {
        if (friendUid < 0) {
            return;
        }
        if (result == 1 && localId == 0) { //同意添加好友
            // Only an acceptance with localId 0 fetches the friend's details; the tag sets
            // addFriendResult's local flag, which decides who appears as sender of the system chat
            // entry.
            long seq = AndroidUtil.getSEQ();
            List<Integer> list = new ArrayList<>();
            list.add(friendUid);
            mSeqMap.put(seq, isLocal ? TEXT_ADD_FRIEND_REQUEST : TEXT_ADD_FRIEND_RESPONSE);
            getFriendInfoRequest(list, seq);
        }
        // The notice state is set to the result in every case, including refusals where no details
        // are fetched.
        long n = mNoticeDBManager.updateToState(friendUid, Constant.UID, localId, result);
        if (n > 0) {
            BroadcastManager.sendAction(mContext, "com.selrilia.qlink.notice.update");
        }
    }

    /**
     * 验证添加好友请求（对方）
     *
     * @param obj
     */
    public void addFriendResponseOffline(int result, Object obj, long seq) {
        List<ResponseFriend> friendList = null;
        if (obj instanceof List<?>) {
            friendList = (List<ResponseFriend>) obj;
        }
        if (friendList == null || friendList.isEmpty()) {
            return;
        }
        for (ResponseFriend responseFriend : friendList) {
            if (responseFriend == null) {
                continue;
            }
            // Each answer is applied with localId 0 and isLocal false, the same as a live answer.
            addFriendResponse(responseFriend.getAnswer_user_id(), responseFriend.getAnswer_type(), 0, false);
        }
    }

    /**
     * Stores a new friend from the first user of the single-uid request: a friend row, a room-type
     * 1 session keyed by the uid, and a chat entry of type 100.
     */
    private void addFriendResult(List<UserInfo> list, boolean local) {
        if (list == null || list.isEmpty()) {
            return;
        }
        UserInfo userInfo = list.get(0);
        if (userInfo == null) {
            return;
        }
        Date date = new Date();
        Session session = new Session();
        session.setRoomId(userInfo.getUid());
        session.setRoomType(1);
        session.setUpdateDate(date.getTime());
        BaseChat baseChat = new BaseChat();
        baseChat.setRoomId(userInfo.getUid());
        baseChat.setRoomType(1);
        // With local set the chat entry is sent by the current uid, state 2 and read; otherwise it
        // comes from the friend, state 4 and unread, with the matching string resource as text.
        if (local) {
            baseChat.setFromId(Constant.UID);
            baseChat.setToId(userInfo.getUid());
            baseChat.setState(2);
            baseChat.setData(mContext.getResources().getString(R.string.qh_add_friend_request));
            baseChat.setRead(true);
        } else {
            baseChat.setFromId(userInfo.getUid());
            baseChat.setToId(Constant.UID);
            baseChat.setState(4);
            baseChat.setData(mContext.getResources().getString(R.string.qh_add_friend_response));
            baseChat.setRead(false);
        }
        baseChat.setDate(date.getTime());
        baseChat.setType(100);

        mNoticeDBManager.updateToRead(userInfo.getUid(), Constant.UID, 0, false);

        // The chat write result is not checked; only the friend and session writes decide whether
        // the friend-update broadcast and alarm go out.
        mChatDBManager.update(baseChat);

        long n = mFriendDBManager.update(userInfo);
        long s = mSessionDBManager.update(session);

        if (n > 0 || s > 0) {
            Log.i(TAG, "好友表， 会话表已更新");
            BroadcastManager.sendAction(mContext, "com.selrilia.qlink.friend.update");
            NotificationManager.startAlarm(mContext);
        }
    }

    /**
     * Reports whether a seq still has a pending tag in mSeqMap.
     */
    public boolean containsKey(long seq) {
        return mSeqMap.containsKey(seq);
    }
}

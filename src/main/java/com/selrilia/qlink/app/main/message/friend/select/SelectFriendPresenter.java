/*
 * Loads the people the user may pick and turns the confirmed pick into a create-group, invite or
 * remove request. Each request stores the selected list under a sequence number from getSeq.
 * groupResponse and groupInfoResponse act only on sequences still registered and remove them, so a
 * stray or repeated reply is ignored. Creating a group takes two round trips: the create reply
 * gives the new id in mGroupId, a group-info request follows under a new sequence, and only that
 * reply opens the chat. Invite and remove finish on the first reply.
 */
package com.selrilia.qlink.app.main.message.friend.select;

import android.content.Context;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.message.chat.ChatActivity;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.db.GroupChatMemberDBManager;
import com.selrilia.qlink.manager.model.SelectFriendImp;
import com.selrilia.qlink.manager.model.biz.ISelectFriend;
import com.veldevel.lib.util.Log;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 选择好友Presenter：创建群聊、邀请入群、移出群成员
 */
public class SelectFriendPresenter extends BasePresenter {
    private static final String TAG = "SelectFriendPresenter";

    private ISelectFriendView mISelectFriendView;
    private ISelectFriend mISelectFriend;
    /**
     * 新建群的id，得到群资料后进入群聊
     */
    private int mGroupId;

    public SelectFriendPresenter(Context context, ISelectFriendView view) {
        super(context);
        mISelectFriendView = view;
        mISelectFriend = new SelectFriendImp(context);
    }

    /**
     * 可选的人：移出时为群成员，其余为不在房间里的好友
     */
    public void query() {
        final int roomId = mISelectFriendView.getRoomId();
        final int mode = mISelectFriendView.getMode();
        // The database queries in map run on a new thread, and setList is called on the main
        // thread.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, List<UserInfo>>() {
                    @Override
                    public List<UserInfo> apply(Integer integer) throws Exception {
                        // Mode 3 offers the room's current members only.
                        if (mode == 3) {
                            return mISelectFriend.queryGroupMember(roomId);
                        }
                        // Mode 2 excludes existing group members, while mode 1 has nothing to
                        // exclude. A friend whose uid equals roomId is also skipped; in a
                        // one-to-one chat that is the partner, whom submit adds back.
                        List<UserInfo> members = mode == 2 ? mISelectFriend.queryGroupMember(roomId) : new ArrayList<UserInfo>();
                        List<UserInfo> list = new ArrayList<>();
                        for (UserInfo userInfo : mISelectFriend.queryFriend()) {
                            if (userInfo.getUid() != roomId && !contains(members, userInfo.getUid())) {
                                list.add(userInfo);
                            }
                        }
                        return list;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserInfo>>() {
                    @Override
                    public void accept(List<UserInfo> list) throws Exception {
                        mISelectFriendView.setList(list);
                    }
                }));
    }

    /**
     * Linear scan by uid, so with m members and f friends the filter makes up to m times f
     * comparisons.
     */
    private static boolean contains(List<UserInfo> list, int uid) {
        for (UserInfo userInfo : list) {
            if (userInfo.getUid() == uid) {
                return true;
            }
        }
        return false;
    }

    /**
     * 发送请求，结果由66（创建）、67（邀请）、68（移出）返回
     */
    public void submit(List<UserInfo> selected) {
        // Nothing is sent for an empty pick; the user gets the select-friend string as the failure
        // message.
        if (selected.isEmpty()) {
            mISelectFriendView.onFailed(R.string.qh_select_friend);
            return;
        }
        int roomId = mISelectFriendView.getRoomId();
        int mode = mISelectFriendView.getMode();
        // roomId above 0 in mode 1 means the screen came from a one-to-one chat, and the partner
        // is put first. From "+", roomId is 0 and nothing is added.
        if (mode == 1 && roomId > 0) {
            // 单聊创建群聊时带上对方
            UserInfo userInfo = mISelectFriend.queryByUid(roomId);
            if (userInfo != null) {
                selected.add(0, userInfo);
            }
        }
        // The list, including any added partner, is stored under seq so the reply handler can read
        // it back with getObject.
        long seq = getSeq(selected);
        int result;
        if (mode == 1) {
            result = mISelectFriend.createGroupRequest(selected, seq);
        } else if (mode == 2) {
            result = mISelectFriend.addMemberToGroupRequest(roomId, selected, seq);
        } else {
            result = mISelectFriend.delMemberToGroupRequest(roomId, selected, seq);
        }
        // A non-zero result ends the attempt here: the stored entry is released and the error text
        // is shown, with no reply awaited.
        if (result != 0) {
            removeKey(seq);
            mISelectFriendView.onFailed(ErrorMsgManager.getString(mContext, result));
            return;
        }
        // The dialog stays up until groupResponse or groupInfoResponse dismisses it.
        mISelectFriendView.showDialog();
    }

    @SuppressWarnings("unchecked")
    public void groupResponse(int result, Object obj, long seq) {
        Log.i(TAG, "groupResponse, result=" + result + ",seq=" + seq);
        // Replies for other screens, and sequences already handled, are dropped.
        if (!containKey(seq)) {
            return;
        }
        List<UserInfo> selected = (List<UserInfo>) getObject(seq);
        // The key is removed before branching, so a duplicate reply finds nothing and returns.
        removeKey(seq);
        if (result != 0) {
            mISelectFriendView.dismissDialog();
            mISelectFriendView.onFailed(ErrorMsgManager.getString(mContext, result));
            return;
        }
        int mode = mISelectFriendView.getMode();
        if (mode == 1) {
            // 取得新群的资料和成员后再进入
            mGroupId = (Integer) obj;
            List<Integer> list = new ArrayList<>();
            list.add(mGroupId);
            // The same selected list is registered again under a new sequence for
            // groupInfoResponse, and the dialog stays open.
            BroadcastManager.getGroupInfoRequest(mContext, list, getSeq(selected));
            return;
        }
        int roomId = mISelectFriendView.getRoomId();
        if (mode == 3) {
            GroupChatMemberDBManager manager = GroupChatMemberDBManager.getInstance(mContext);
            for (UserInfo userInfo : selected) {
                // Each removed member is set to state 9 in the local member table before the
                // shared update.
                manager.updateState(roomId, userInfo.getUid(), 9);
            }
        }
        mISelectFriend.updateGroupResponse(selected, roomId, mode);
        // Broadcasts a chat info update for roomId with 2 before the screen closes.
        BroadcastManager.updateChatInfo(mContext, roomId, 2);
        mISelectFriendView.dismissDialog();
        mISelectFriendView.finish();
    }

    @SuppressWarnings("unchecked")
    public void groupInfoResponse(int result, long seq) {
        if (!containKey(seq)) {
            return;
        }
        List<UserInfo> selected = (List<UserInfo>) getObject(seq);
        removeKey(seq);
        // The dialog closes whichever way the second round trip ends.
        mISelectFriendView.dismissDialog();
        if (result != 0) {
            mISelectFriendView.onFailed(ErrorMsgManager.getString(mContext, result));
            return;
        }
        // Local data is written under the new group id with mode 1, and then that group opens as
        // room type 2.
        mISelectFriend.updateGroupResponse(selected, mGroupId, 1);
        ChatActivity.startActivity(mContext, mGroupId, 2);
        mISelectFriendView.finish();
    }
}

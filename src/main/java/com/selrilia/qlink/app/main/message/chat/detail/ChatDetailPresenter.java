/*
 * Drives the chat detail screen for a single or group room. It loads members, the session and
 * group data off the main thread, then shows them through IChatDetailView as a member grid and
 * settings, and it runs the clear, quit, mute and edit actions. Server calls are tagged with a seq
 * from the base presenter. Each response handler drops replies whose seq fails containKey and
 * calls removeKey before acting, so a reply is handled once. The cached fields are written by init
 * on a worker thread and read by showData on the main thread after the load completes.
 */
package com.selrilia.qlink.app.main.message.chat.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.message.chat.detail.qrcode.GroupQRCodeActivity;
import com.selrilia.qlink.app.main.message.friend.select.SelectFriendActivity;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.GroupChatInfo;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.model.ChatDetailImp;
import com.selrilia.qlink.manager.model.GroupInfoUpdateImp;
import com.selrilia.qlink.manager.model.biz.IChatDetail;
import com.selrilia.qlink.manager.model.biz.IGroupInfoUpdate;
import com.veldevel.lib.util.Log;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * 聊天信息Presenter
 */
public class ChatDetailPresenter extends BasePresenter {

    private static final String TAG = "ChatDetailPresenter";

    private IChatDetailView mIChatDetailView;
    private IChatDetail mIChatDetail;
    private IGroupInfoUpdate mIGroupInfoUpdate;

    /**
     * Written in init's background step and read only by showData after that step completes.
     * mGroupChatInfo and mSelf are assigned only when the room type is 2, so for other rooms they
     * keep their value, which is null from construction.
     */
    private List<UserInfo> mMembers;
    private Session mSession;
    private GroupChatInfo mGroupChatInfo;
    private UserInfo mSelf;

    public ChatDetailPresenter(Context context, IChatDetailView view) {
        super(context);
        mIChatDetailView = view;
        mIChatDetail = new ChatDetailImp(context);
        mIGroupInfoUpdate = new GroupInfoUpdateImp(context);
    }

    /**
     * 群聊先向服务器更新群信息，再显示本地信息
     */
    public void onRefresh() {
        // Type 2 is the group case. A group-info request for just this room goes out under a new
        // seq, and onRefreshResponse reloads when it answers. Local data is shown at once either
        // way, so the screen is filled while the request is pending.
        if (mIChatDetailView.getRoomType() == 2) {
            List<Integer> list = new ArrayList<>();
            list.add(mIChatDetailView.getRoomId());
            BroadcastManager.getGroupInfoRequest(mContext, list, getSeq());
        }
        init();
    }

    public void onRefreshResponse(int result, long seq) {
        // The result is not inspected: a matching reply triggers a reload of the stored data
        // whether it reports success or failure.
        if (!containKey(seq)) {
            return;
        }
        removeKey(seq);
        init();
    }

    /**
     * 读取成员、会话和群信息
     */
    public void init() {
        final int roomId = mIChatDetailView.getRoomId();
        final int roomType = mIChatDetailView.getRoomType();
        // Flowable.empty emits nothing, so the reads sit in doOnSubscribe, which subscribeOn moves
        // to a new thread. The completion that follows is observed on the main thread, where
        // showData can touch the views.
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        mMembers = mIChatDetail.getUserInfoByRoomId(roomId, roomType);
                        mSession = mIChatDetail.getSession(roomId, roomType);
                        if (roomType == 2) {
                            mGroupChatInfo = mIChatDetail.getGroupChatInfo(roomId);
                            mSelf = mIChatDetail.getUserInfoToGroup(roomId, Constant.UID);
                        }
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        showData(roomType);
                    }
                }).subscribe());
    }

    private void showData(int roomType) {
        // Without group info the admin id is 0. With null members the count is 0, and the grid
        // then holds only the 'add' cell.
        int adminId = mGroupChatInfo != null ? mGroupChatInfo.getAdminId() : 0;
        int count = mMembers != null ? mMembers.size() : 0;
        List<Object> list = new ArrayList<>();
        // Only the first MAX_SHOW_MEMBER members are listed, but setCount gets the full size. If
        // that limit were 10 and a group had 25 members, the grid would hold 10 users plus 'add'
        // while the count shows 25.
        for (int i = 0; i < count && i < ChatDetailActivity.MAX_SHOW_MEMBER; i++) {
            list.add(mMembers.get(i));
        }
        list.add("add");
        // The 'del' cell appears only in a group whose admin id equals the current user's uid.
        if (roomType == 2 && adminId == Constant.UID) {
            list.add("del");
        }
        mIChatDetailView.setAdapter(list);
        if (roomType == 2) {
            mIChatDetailView.setCount(count);
        }
        mIChatDetailView.showLayout(adminId);
        if (mGroupChatInfo != null) {
            mIChatDetailView.setGroupName(mGroupChatInfo.getName());
            mIChatDetailView.setGroupAnnouncement(mGroupChatInfo.getAnnouncement());
        }
        if (mSelf != null) {
            mIChatDetailView.setGroupNickname(mSelf.getRemark());
        }
        // A missing session counts as not muted.
        mIChatDetailView.setMuteNotification(mSession != null && mSession.isMuteNotification());
    }

    /**
     * 清空聊天记录
     */
    public void clear() {
        final int roomId = mIChatDetailView.getRoomId();
        final int roomType = mIChatDetailView.getRoomType();
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // Runs on the worker thread. On completion the main thread broadcasts the
                        // chat change and the notice-update action, then reports success to the
                        // view.
                        mIChatDetail.clearChatByRoomId(roomId, roomType);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        BroadcastManager.updateChat(mContext, roomId, roomType);
                        BroadcastManager.sendAction(mContext, "com.selrilia.qlink.notice.update");
                        mIChatDetailView.onSuccess();
                    }
                }).subscribe());
    }

    /**
     * 退出群聊
     */
    public void quitRequest() {
        // A nonzero return is an immediate failure, so the seq is released here and the error is
        // shown. A zero return leaves the seq open for quitResponse.
        long seq = getSeq();
        int result = mIChatDetail.quitRequest(mIChatDetailView.getRoomId(), seq);
        if (result != 0) {
            removeKey(seq);
            mIChatDetailView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    public void quitResponse(int result, Object obj, long seq) {
        Log.i(TAG, "quitResponse, result=" + result + ",seq=" + seq);
        if (!containKey(seq)) {
            return;
        }
        removeKey(seq);
        if (result != 0) {
            mIChatDetailView.onFailed(ErrorMsgManager.getString(mContext, result));
            return;
        }
        int roomId = mIChatDetailView.getRoomId();
        int roomType = mIChatDetailView.getRoomType();
        // After a successful quit, the room's local data is deleted and the change is broadcast
        // before the screen closes. The context must be the Activity itself, because it is cast in
        // order to finish it.
        mIChatDetail.delete(roomId, roomType);
        BroadcastManager.updateChat(mContext, roomId, roomType);
        ((Activity) mContext).finish();
    }

    /**
     * 设置消息免打扰
     */
    public void setDisturbRequest(boolean mute) {
        // getSeq(mute) stores the requested state with the seq so setDisturbResponse can read it
        // back. A failed call resets the view's switch to !mute.
        long seq = getSeq(mute);
        int result = mIChatDetail.setDisturbMode(mIChatDetailView.getRoomId(), mute, seq);
        if (result != 0) {
            removeKey(seq);
            mIChatDetailView.onFailed(ErrorMsgManager.getString(mContext, result));
            mIChatDetailView.setMuteNotification(!mute);
        }
    }

    public void setDisturbResponse(int result, Object obj, long seq) {
        if (!containKey(seq)) {
            return;
        }
        // The Boolean saved by getSeq(mute) is read before removeKey releases it. Only a success
        // writes the new flag locally; a failure restores !mute on the view.
        boolean mute = (Boolean) getObject(seq);
        removeKey(seq);
        if (result == 0) {
            mIChatDetail.updateMuteNotification(mIChatDetailView.getRoomId(), mIChatDetailView.getRoomType(), mute);
        } else {
            mIChatDetailView.onFailed(ErrorMsgManager.getString(mContext, result));
            mIChatDetailView.setMuteNotification(!mute);
        }
    }

    /**
     * 修改群信息
     *
     * @param current 当前内容
     * @param type    1 群名称，2 群公告，3 我在本群的昵称
     */
    public void updateGroupInfo(String current, final int type) {
        final EditText editText = new EditText(mContext);
        editText.setText(current);
        // Type 1 picks the group-name title, type 2 the announcement title, and any other value
        // the nickname title.
        int title = type == 1 ? R.string.qh_group_name : (type == 2 ? R.string.qh_group_announcement : R.string.qh_group_nickname);
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setView(editText)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateGroupInfoRequest(editText.getText().toString().trim(), type);
                    }
                }).show();
    }

    private void updateGroupInfoRequest(String data, int type) {
        // Input arrives trimmed, so text made only of spaces is refused here before any request is
        // sent.
        if (TextUtils.isEmpty(data)) {
            mIChatDetailView.onFailed(R.string.qh_not_empty);
            return;
        }
        int roomId = mIChatDetailView.getRoomId();
        long seq = getSeq();
        // Type 3 edits the user's own member entry and passes no type. Types 1 and 2 update the
        // group itself.
        int result = type == 3 ? mIGroupInfoUpdate.updateGroupMemberInfo(roomId, data, seq)
                : mIGroupInfoUpdate.updateGroupInfo(roomId, data, type, seq);
        // The seq is released straight away, so no reply is awaited. A zero return is taken as
        // success: the new value is stored locally, logged into the chat, broadcast with room type
        // 2, and reloaded by init.
        removeKey(seq);
        if (result != 0) {
            mIChatDetailView.onFailed(ErrorMsgManager.getString(mContext, result));
            return;
        }
        mIGroupInfoUpdate.updateGroupInfo(roomId, data, type);
        mIGroupInfoUpdate.saveChat(roomId, data, type);
        BroadcastManager.updateChatInfo(mContext, roomId, 2);
        init();
    }

    /**
     * 群二维码
     */
    public void openGroupQRCode() {
        GroupQRCodeActivity.startActivity(mContext, mIChatDetailView.getRoomId());
    }

    /**
     * 选择好友
     *
     * @param mode 1 用单聊好友创建群聊，2 邀请好友入群，3 移出群成员
     */
    public void joinSelectFriend(int mode) {
        SelectFriendActivity.startActivity(mContext, mIChatDetailView.getRoomId(), mode);
    }
}

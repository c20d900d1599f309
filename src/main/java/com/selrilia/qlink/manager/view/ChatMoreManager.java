/*
 * Shows a horizontal popup of actions for one chat message at the last touch-down point and runs
 * the one chosen. The host screen must pass its touch events to dispatchTouchEvent so the point is
 * known, then call showPop with the message and a bit mask of copy, relay and delete. showPop
 * keeps the message and its list position in fields that the item click listener reads later. A
 * delete is reported back through OnMoreLongClickListener.
 */
package com.selrilia.qlink.manager.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.entity.MoreText;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.entity.chat.TextChat;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.model.SelectFriendImp;
import com.selrilia.qlink.manager.model.biz.ISelectFriend;
import com.selrilia.qlink.manager.view.more.MoreAdapter;
import com.selrilia.qlink.manager.view.more.MoreManager;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息长按菜单：复制、转发、删除，菜单显示在最近一次按下的位置
 */
public class ChatMoreManager<T extends BaseChat> {
    private static final String TAG = "ChatMoreManager";

    private Activity mActivity;
    private PopupWindow mMorePop;
    private RecyclerView mRecyclerView;
    private MoreAdapter mAdapter;
    /**
     * Shared with the adapter and refilled on each showPop call.
     */
    private List<MoreText> mList = new ArrayList<>();
    private OnMoreLongClickListener<T> mListener;
    private ISelectFriend mISelectFriend;

    /**
     * Message and list position of the open menu; the click listener reads them after the popup
     * has been dismissed.
     */
    private int mPosition;
    private T mT;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, starting at 0,0 until one is seen.
     */
    private int mTouchX;
    private int mTouchY;

    public ChatMoreManager(Activity activity) {
        mActivity = activity;
        mISelectFriend = new SelectFriendImp(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_more, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.pop_more_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new MoreAdapter(mList);
        mAdapter.setOnItemClickListener(mItemListener);
        mRecyclerView.setAdapter(mAdapter);

        mMorePop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // close it.
        mMorePop.setBackgroundDrawable(activity.getResources().getDrawable(R.color.colorTransparent));
        mMorePop.setFocusable(true);
        mMorePop.setOutsideTouchable(true);
    }

    public void setOnMoreLongClickListener(OnMoreLongClickListener<T> listener) {
        mListener = listener;
    }

    /**
     * 记录按下的位置，长按菜单显示在该位置上方
     */
    public void dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchX = (int) ev.getRawX();
            mTouchY = (int) ev.getRawY();
        }
    }

    public void showPop(View parent, int position, T t, int type) {
        // A second long press while the menu is open is ignored, so the stored message stays the
        // first one.
        if (mMorePop.isShowing()) {
            return;
        }
        mPosition = position;
        mT = t;
        mList.clear();
        // Example: type with the copy and delete bits set shows copy then delete and skips relay;
        // items always keep the order copy, relay, delete.
        if ((type & MoreManager.TYPE_COPY) != 0) {
            mList.add(new MoreText(MoreManager.TYPE_COPY, R.string.qh_copy));
        }
        if ((type & MoreManager.TYPE_RELAY) != 0) {
            mList.add(new MoreText(MoreManager.TYPE_RELAY, R.string.qh_relay));
        }
        if ((type & MoreManager.TYPE_DELETE) != 0) {
            mList.add(new MoreText(MoreManager.TYPE_DELETE, R.string.qh_delete));
        }
        mAdapter.setList(mList);
        // The left edge is placed at the touch x, and the top 60dp above the touch y, so the menu
        // sits over the finger.
        mMorePop.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, mTouchX, mTouchY - ScreenUtil.dip2px(60));
    }

    public void dismissPop() {
        if (mMorePop.isShowing()) {
            mMorePop.dismiss();
        }
    }

    private void copy(T t) {
        // Only text messages are copied; other message types return without any notice.
        if (!(t instanceof TextChat)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", ((TextChat) t).getText()));
        ToastUtil.show(mActivity, mActivity.getString(R.string.qh_copied));
    }

    /**
     * 选择好友后转发
     */
    private void relay(final T t) {
        // Friends are loaded again each time the relay dialog opens.
        final List<UserInfo> friends = mISelectFriend.queryFriend();
        if (friends == null || friends.isEmpty()) {
            ToastUtil.show(mActivity, mActivity.getString(R.string.qh_no_friend));
            return;
        }
        String[] names = new String[friends.size()];
        for (int i = 0; i < names.length; i++) {
            UserInfo userInfo = friends.get(i);
            // A non-empty remark is shown in place of the nickname.
            names[i] = TextUtils.isEmpty(userInfo.getRemark()) ? userInfo.getNickname() : userInfo.getRemark();
        }
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.qh_relay)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen friend's uid and the message's clone(), not the shown object,
                        // go with the relay request.
                        BroadcastManager.relayMsgRequest(mActivity, friends.get(which).getUid(), t.clone());
                    }
                }).show();
    }

    private void delete(T t) {
        // The row is deleted by the message id; the count shows whether a row was removed.
        long count = ChatDBManager.getInstance(mActivity).delete(t.getId());
        if (count > 0) {
            // The notice update broadcast is sent only when a row was actually removed.
            BroadcastManager.sendAction(mActivity, "com.selrilia.qlink.notice.update");
        }
        if (mListener != null) {
            // The listener gets -1 as id when no row was deleted, and the position and message
            // either way.
            mListener.onDelete(count > 0 ? t.getId() : -1, mPosition, t);
        }
    }

    private BaseAdapter.OnItemClickListener<MoreText> mItemListener = new BaseAdapter.OnItemClickListener<MoreText>() {
        @Override
        public void onItemClick(View view, int position, MoreText item) {
            dismissPop();
            // mT stays null until the first showPop, so a click before that does nothing.
            if (item == null || mT == null) {
                return;
            }
            switch (item.getType()) {
                case MoreManager.TYPE_COPY:
                    copy(mT);
                    break;
                case MoreManager.TYPE_RELAY:
                    relay(mT);
                    break;
                case MoreManager.TYPE_DELETE:
                    delete(mT);
                    break;
            }
        }
    };

    /**
     * Host callback for deletes: the deleted id or -1, the list position and the message.
     */
    public interface OnMoreLongClickListener<T> {
        void onDelete(long id, int position, T t);
    }
}

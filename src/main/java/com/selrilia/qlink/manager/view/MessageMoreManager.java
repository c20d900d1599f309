/*
 * Builds one three-item vertical popup in the constructor and shows it at the top right of the
 * window, below the title area. Tapping an item closes the popup and starts one of three screens:
 * friend selection for a new group, friend search or the QR scanner. The item type numbers are
 * local to this class and are only compared in the click listener.
 */
package com.selrilia.qlink.manager.view;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.app.common.qrcode.DecoderActivity;
import com.selrilia.qlink.app.main.message.friend.add.SearchFriendActivity;
import com.selrilia.qlink.app.main.message.friend.select.SelectFriendActivity;
import com.selrilia.qlink.entity.MoreText;
import com.selrilia.qlink.manager.view.more.MoreAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页标题栏"+"的下拉菜单：发起群聊、添加好友、扫一扫
 */
public class MessageMoreManager {
    private static final String TAG = "MessageMoreManager";

    /**
     * Item ids used only to tell clicks apart; the order of the items is set by the list built in
     * the constructor.
     */
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_ADD_FRIEND = 2;
    private static final int TYPE_SCAN = 3;

    private Activity mActivity;
    private PopupWindow mMorePop;

    public MessageMoreManager(Activity activity) {
        mActivity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_more, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.pop_more_rv);
        // Vertical list, unlike the horizontal one the chat message menu builds from the same
        // layout.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        List<MoreText> list = new ArrayList<>();
        list.add(new MoreText(TYPE_GROUP, R.string.qh_create_group));
        list.add(new MoreText(TYPE_ADD_FRIEND, R.string.qh_add_friend));
        list.add(new MoreText(TYPE_SCAN, R.string.qh_scan));
        MoreAdapter adapter = new MoreAdapter(list);
        adapter.setOnItemClickListener(mItemListener);
        recyclerView.setAdapter(adapter);

        mMorePop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background drawable together with outside-touchable lets a touch outside the popup
        // close it.
        mMorePop.setBackgroundDrawable(activity.getResources().getDrawable(R.color.colorTransparent));
        mMorePop.setFocusable(true);
        mMorePop.setOutsideTouchable(true);
    }

    /**
     * @param yOffset 距窗口顶部的距离（标题栏+状态栏）
     */
    public void showPop(View parent, int yOffset) {
        if (!mMorePop.isShowing()) {
            // With RIGHT gravity an x offset of 0 aligns the popup to the window's right edge; a
            // call while it is shown does nothing.
            mMorePop.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, 0, yOffset);
        }
    }

    public void dismissPop() {
        if (mMorePop.isShowing()) {
            mMorePop.dismiss();
        }
    }

    private BaseAdapter.OnItemClickListener<MoreText> mItemListener = new BaseAdapter.OnItemClickListener<MoreText>() {
        @Override
        public void onItemClick(View view, int position, MoreText item) {
            // Closed before the next screen starts, so the popup is not left over the activity.
            dismissPop();
            if (item.getType() == TYPE_GROUP) {
                SelectFriendActivity.startActivity(mActivity, 0, 1);
            } else if (item.getType() == TYPE_ADD_FRIEND) {
                SearchFriendActivity.startActivity(mActivity);
            } else if (item.getType() == TYPE_SCAN) {
                DecoderActivity.startActivity(mActivity);
            }
        }
    };
}

/*
 * Shows a small horizontal popup of message actions above a tapped view and turns a tap on one of
 * them into a typed callback. showPop stores the caller's position and item, rebuilds the action
 * list from a bit mask and shows the popup. MoreAdapter reports the tapped MoreText, and
 * mItemListener maps its type to the matching OnMoreClickListener method, passing the stored
 * position and item before dismissing. A listener must be set before the tap for any callback to
 * fire.
 */
package com.selrilia.qlink.manager.view.more;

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
import com.selrilia.qlink.entity.MoreText;
import com.veldevel.lib.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class MoreManager<T> {
    private static final String TAG = "MoreManager";

    /**
     * Each type is a distinct bit, so callers can OR them into one mask; for example TYPE_COPY |
     * TYPE_DELETE = 1 | 4 = 5 offers copy and delete.
     */
    public static final int TYPE_COPY = 1 << 0;             //复制
    public static final int TYPE_RELAY = 1 << 1;            //转发
    public static final int TYPE_DELETE = 1 << 2;           //删除
    public static final int TYPE_MUTE = 1 << 3;             //禁言
    public static final int TYPE_CANCEL_MUTE = 1 << 4;      //取消禁言

    private Activity mActivity;
    private RecyclerView mRecyclerView;
    private PopupWindow mMorePop;
    private int mPosition;
    private T mT;
    private OnMoreClickListener<T> mListener;
    private List<MoreText> mList;
    private MoreAdapter mAdapter;
    /**
     * Bit mask from the last showPop call; resetData reads it to choose which entries to show.
     */
    private int mType;

    public MoreManager(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_more, null);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.pop_more_rv);

        // The wrap-content size follows the number of rows. Being focusable and outside-touchable
        // with a background set lets a touch outside the popup close it.
        mMorePop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mMorePop.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.colorTransparent));
        mMorePop.setFocusable(true);
        mMorePop.setOutsideTouchable(true);
        mMorePop.update();

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    private void resetData() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.clear();

        // Entries are added in a fixed order (copy, delete, relay, mute, cancel mute) whatever the
        // bit order, so mask 7 gives copy, delete, relay. Mask 0 leaves the list empty.
        if ((mType & TYPE_COPY) != 0) {
            mList.add(new MoreText(TYPE_COPY, R.string.qh_copy));
        }
        if ((mType & TYPE_DELETE) != 0) {
            mList.add(new MoreText(TYPE_DELETE, R.string.qh_delete));
        }
        if ((mType & TYPE_RELAY) != 0) {
            mList.add(new MoreText(TYPE_RELAY, R.string.qh_relay));
        }
        if ((mType & TYPE_MUTE) != 0) {
            mList.add(new MoreText(TYPE_MUTE, R.string.qh_mute));
        }
        if ((mType & TYPE_CANCEL_MUTE) != 0) {
            mList.add(new MoreText(TYPE_CANCEL_MUTE, R.string.qh_cancel_mute));
        }

        // The adapter is built once and attached together with the click listener; later calls
        // refill the same list and hand it to setList.
        if (mAdapter == null) {
            mAdapter = new MoreAdapter(mList);
            mAdapter.setOnItemClickListener(mItemListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(mList);
        }
    }

    public void showPop(View parent, View v, int type, int position, T t) {
        // A call made while the popup is open is ignored, so the stored position and item keep
        // matching the menu the user sees.
        if (mMorePop != null && !mMorePop.isShowing()) {
            mPosition = position;
            mT = t;
            mType = type;
            resetData();

            int[] location = new int[2];
            v.getLocationInWindow(location);

            // The popup is centred horizontally with its top at the anchor's window y minus 18dp.
            // For example, an anchor top at 400px where 18dp is 54px puts the popup's top at
            // 346px.
            mMorePop.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (location[1] - ScreenUtil.dip2px(18)));
        }
    }

    public void dismissPop() {
        if (mMorePop != null && mMorePop.isShowing()) {
            mMorePop.dismiss();
        }
    }

    public void setOnMoreClickListener(OnMoreClickListener<T> listener) {
        mListener = listener;
    }

    public interface OnMoreClickListener<T> {
        void onCopy(int position, T t);

        void onRelay(int position, T t);

        void onDelete(int position, T t);

        void onMute(int position, T t);

        void onCancelMute(int position, T t);
    }

    private BaseAdapter.OnItemClickListener<MoreText> mItemListener = new BaseAdapter.OnItemClickListener<MoreText>() {
        @Override
        public void onItemClick(View v, int position, MoreText item) {
            // With no item or no listener nothing happens and the popup stays open. An unmatched
            // type fires no callback but still dismisses the popup.
            if (item != null && mListener != null) {
                switch (item.getType()) {
                    case TYPE_COPY:
                        mListener.onCopy(mPosition, mT);
                        break;
                    case TYPE_DELETE:
                        mListener.onDelete(mPosition, mT);
                        break;
                    case TYPE_RELAY:
                        mListener.onRelay(mPosition, mT);
                        break;
                    case TYPE_MUTE:
                        mListener.onMute(mPosition, mT);
                        break;
                    case TYPE_CANCEL_MUTE:
                        mListener.onCancelMute(mPosition, mT);
                        break;
                }

                dismissPop();
            }
        }
    };
}

/*
 * Binds a caller-owned list of UserInfo robots to RecyclerView rows and forwards taps and long
 * presses to one listener as positions. onBindViewHolder picks the icon from the robot type and
 * the name from the remark or the nickname. It shows the check mark only when showChoose is on and
 * the uid matches mCurrentDeviceId, and it sets the left padding. The adapter keeps no copy of the
 * list, so changing the list and notifying is up to the caller. A new current id or margin setting
 * likewise shows only after the rows are bound again.
 */
package com.selrilia.qlink.app.main.me.mydevices;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.util.MatchUtil;
import com.veldevel.lib.util.ScreenUtil;

import java.util.List;

/**
 * Rows of robots: icon and name (remark, else nickname). The list is the caller's, which changes
 * it and sends the notify calls itself. When showChoose is set, the row of the current robot
 * (setCurrentDeviceId) carries a check mark.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    public interface OnDeviceItemclickListener {
        void onClickDeviceItem(int position);

        void onLongClickDeviceItem(int position);
    }

    private Context mContext;
    private List<UserInfo> mDeviceList;
    private boolean mShowChoose;
    /**
     * Read at every bind, so a change reaches only rows bound afterwards.
     */
    private boolean mItemHasMarginLeft = true;
    /**
     * With showChoose off this value is never compared, because the && stops first.
     */
    private int mCurrentDeviceId = -9999;
    private OnDeviceItemclickListener mListener;

    public DeviceListAdapter(Context context, List<UserInfo> deviceList, boolean showChoose) {
        mContext = context;
        // Kept by reference, not copied: a later change by the caller shows here once the caller
        // notifies.
        mDeviceList = deviceList;
        mShowChoose = showChoose;
    }

    public void setClickListener(OnDeviceItemclickListener listener) {
        mListener = listener;
    }

    /**
     * Rows are indented on the left unless this is set to false.
     */
    public void setItemHasMarginLeft(boolean itemHasMarginLeft) {
        mItemHasMarginLeft = itemHasMarginLeft;
    }

    /**
     * uid of the current robot, -9999 for none.
     */
    public void setCurrentDeviceId(int currentDeviceId) {
        mCurrentDeviceId = currentDeviceId;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_device_list, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        UserInfo device = mDeviceList.get(position);
        // getRobotIcon turns the type into a drawable resource id for setImageResource.
        holder.iconIv.setImageResource(MatchUtil.getRobotIcon(device.getType()));
        // A null or empty remark falls back to the nickname; for example, remark "" with nickname
        // "Bot" shows "Bot".
        holder.nameTv.setText(TextUtils.isEmpty(device.getRemark()) ? device.getNickname() : device.getRemark());
        holder.chooseIv.setVisibility(mShowChoose && device.getUid() == mCurrentDeviceId ? View.VISIBLE : View.GONE);
        // Only the left padding is chosen: 15dp converted by ScreenUtil, or 0. The right padding
        // keeps its current value, and top and bottom become 0. It is set on every bind because
        // holders are reused across rows.
        holder.contentLayout.setPadding(mItemHasMarginLeft ? ScreenUtil.dip2px(15) : 0, 0, holder.contentLayout.getPaddingRight(), 0);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return mDeviceList == null ? 0 : mDeviceList.size();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        View contentLayout;
        ImageView iconIv;
        TextView nameTv;
        ImageView chooseIv;

        DeviceViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.device_item_layout);
            iconIv = (ImageView) itemView.findViewById(R.id.device_item_iv);
            nameTv = (TextView) itemView.findViewById(R.id.device_item_name_tv);
            chooseIv = (ImageView) itemView.findViewById(R.id.device_item_choose_iv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION comes from a row whose item is gone while its view still shows;
                    // such taps are dropped. The layout position is the row as drawn, which the
                    // listener uses as an index into its list.
                    if (mListener != null && getLayoutPosition() != RecyclerView.NO_POSITION) {
                        mListener.onClickDeviceItem(getLayoutPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed when no listener can take
                    // it; true below consumes it.
                    if (mListener == null || getLayoutPosition() == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    mListener.onLongClickDeviceItem(getLayoutPosition());
                    return true;
                }
            });
        }
    }
}

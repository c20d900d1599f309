/*
 * Renders the detail list from a shared list of mixed objects, picking each row's layout from the
 * runtime class of its element: menu items, an external-device title, external devices and a
 * delete button. The list belongs to the caller, which edits it and then notifies the adapter; the
 * adapter only reads it. Each holder attaches its click listeners once, when it is created, and
 * looks up the current element at tap time. Menu taps are routed by comparing the row title with
 * string resources. All actions reach the onContentItemClickListener set through
 * setLookErWeiMaListener.
 */
package com.selrilia.qlink.app.main.circle.detail.lowversion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.entity.CircleDetailItemBean;
import com.selrilia.qlink.entity.DeviceBean;
import com.selrilia.qlink.util.CommonUtil;
import com.selrilia.qlink.util.LogUtils;

import java.util.ArrayList;

public class CircleDetailRecycleItemAdapter extends RecyclerView.Adapter {

    /**
     * 底部的删除按钮
     */
    public static final int TYPE_DELETE_BTN = 4;

    /**
     * 条目
     */
    public static final int TYPE_MENU_ITEM = 1;

    /**
     * 外置设备的title
     */
    public static final int TYPE_SMARTDEVICE_TITLE = 2;

    /**
     * 外置设备的item
     */
    public static final int TYPE_SMARTDEVICE_ITEM = 3;


    /**
     * Held by reference, not copied; getItemCount and getItemViewType read it live, so it must not
     * change without a matching notify call.
     */
    private ArrayList<Object> mDataList;
    private Context mContext;

    /**
     * Null until setLookErWeiMaListener is called; every dispatcher below checks for null and does
     * nothing, so taps made before then are lost.
     */
    private onContentItemClickListener mListener;

    /**
     * The context is used both to inflate rows and to read the string resources that menu titles
     * are matched against.
     */
    public CircleDetailRecycleItemAdapter(ArrayList<Object> dataList, Context context) {
        this.mDataList = dataList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //底部的删除按钮
        if (viewType == TYPE_DELETE_BTN) {
            // Rows are inflated with attachToRoot false because RecyclerView attaches them itself.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_circledetail_deletebtn, parent, false);
            return new DeleteBtnViewHolder(view);
        } else if (viewType == TYPE_SMARTDEVICE_ITEM) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_smart_device_adapter, parent, false);
            return new SmartItemViewHolder(view);
        } else if (viewType == TYPE_SMARTDEVICE_TITLE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_circledetail_smart_title, parent, false);
            return new SmartTitleViewHolder(view);
        }
        else {
            // Any view type other than the delete button, device and title types, including
            // TYPE_MENU_ITEM, gets the menu-item layout.
            View view = LayoutInflater.from(mContext).inflate(R.layout.activity_circledetail_content_item, parent, false);
            return new MenuItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the element, so it matches the holder created for this
        // position as long as the list was not changed without notifying.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_MENU_ITEM:
                MenuItemViewHolder itemHolder = (MenuItemViewHolder) holder;
                CircleDetailItemBean bean = (CircleDetailItemBean) mDataList.get(position);
                itemHolder.contentTitle.setText(bean.getContentTitle());
                itemHolder.contentValue.setText(bean.getContentValue());
                // The arrow and the margin view are exclusive: an item with an arrow shows the
                // arrow and hides the spacer, and an item without one does the reverse.
                itemHolder.arrowImage.setVisibility(bean.isHasArrow() ? View.VISIBLE : View.GONE);
                itemHolder.marginView.setVisibility(bean.isHasArrow() ? View.GONE : View.VISIBLE);
                // The QR icon appears only on the row whose title equals the erweima_text
                // resource, which is the same test used to route that row's tap.
                itemHolder.erweimaIcon.setVisibility(mContext.getString(R.string.erweima_text).equals(bean.getContentTitle()) ? View.VISIBLE : View.GONE);
                // Only arrow rows get the selector background; the others are transparent.
                itemHolder.itemLayout.setBackgroundResource(bean.isHasArrow() ? R.drawable.bg_settings_item_selector : R.color.colorTransparent);
                break;

            case TYPE_SMARTDEVICE_ITEM:
                SmartItemViewHolder smartHolder = (SmartItemViewHolder) holder;
                DeviceBean deviceBean = (DeviceBean) mDataList.get(position);
                smartHolder.typeImage.setImageResource(CommonUtil.getTypeImage(deviceBean.getDevice_type(), deviceBean.getDevice_sub_type()));
                smartHolder.nameText.setText(deviceBean.getDevice_name());
                // Holders are recycled, so visibility is reset on every bind: the name text is
                // shown and the edit field is hidden.
                smartHolder.nameText.setVisibility(View.VISIBLE);
                // The divider shows only between two devices, and the || stops before get(position
                // + 1) on the last row. For example, with devices at 4 and 5 followed by the
                // delete button at 6, row 4 shows its divider and row 5 hides it.
                smartHolder.mDivider.setVisibility(position == mDataList.size() - 1 ||
                        !(mDataList.get(position + 1) instanceof DeviceBean) ? View.GONE : View.VISIBLE);

                smartHolder.nameEdit.setVisibility(View.GONE);

                break;

            // Title and delete rows bind nothing per position here.
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a null list getItemCount is 0, so no position is requested; this return only avoids
        // dereferencing null.
        if (mDataList == null) {
            return TYPE_DELETE_BTN;
        }

        // The checks run in order. A String row is a title only when it has the "smarttitle:"
        // prefix, and every other element, such as "deletebtn" or a null entry, falls through to
        // the delete button type.
        if (mDataList.get(position) instanceof CircleDetailItemBean) {
            return TYPE_MENU_ITEM;
        } else if (mDataList.get(position) instanceof DeviceBean) {
            return TYPE_SMARTDEVICE_ITEM;
        } else if (mDataList.get(position) instanceof String && ((String)mDataList.get(position)).startsWith("smarttitle:")) {
            return TYPE_SMARTDEVICE_TITLE;
        }
        else {
            return TYPE_DELETE_BTN;
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty list view instead of an exception.
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Despite its name, this one listener receives all six callbacks: from menu taps, from the
     * delete button and from device rows.
     */
    public void setLookErWeiMaListener(onContentItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Each of these helpers logs the tap, then forwards it only when a listener is set.
     */
    private void onClickErweima() {
        LogUtils.e(null, "onClickErweima");
        if (mListener == null) {
            return;
        }

        mListener.onLookErWeiMa();
    }

    private void onClickContacts() {
        LogUtils.e(null, "onClickContacts");
        if (mListener == null) {
            return;
        }

        mListener.onLookContacts();
    }

    private void onClickPermission() {
        LogUtils.e(null, "onClickPermission");
        if (mListener == null) {
            return;
        }

        mListener.onPermissionManage();
    }

    private void onClickDeleteDevice() {
        LogUtils.e(null, "onDeleteDevice");
        if (mListener == null) {
            return;
        }

        mListener.onDeleteDevice();
    }

    /**
     * Row actions reported to the screen: the first four come from menu and delete rows, the last
     * two from external-device rows.
     */
    public interface onContentItemClickListener {
        //查看二维码
        void onLookErWeiMa();
        //查看联系人
        void onLookContacts();
        //管理权限
        void onPermissionManage();
        //删除设备
        void onDeleteDevice();

        //点击外置设备
        void onClickSmartDeviceItem(int position, DeviceBean deviceBean);
        /**
         * Receives the row's index in the adapter list, which counts the menu rows and the title
         * before the device.
         */
        void onLongClickSmartDeviceItem(int position, DeviceBean deviceBean);
    }

    //列表条目
    private class MenuItemViewHolder extends RecyclerView.ViewHolder {

        public TextView contentTitle;
        public TextView contentValue;
        public ImageView arrowImage;
        public View marginView;
        public ImageView erweimaIcon;
        public RelativeLayout itemLayout;

        public MenuItemViewHolder(View itemView) {
            super(itemView);
            contentTitle = (TextView) itemView.findViewById(R.id.content_title);
            contentValue = (TextView) itemView.findViewById(R.id.content_value);
            arrowImage = (ImageView) itemView.findViewById(R.id.arrow_image);
            marginView = itemView.findViewById(R.id.margin_view_id);
            erweimaIcon = (ImageView) itemView.findViewById(R.id.erweima_icon);
            // itemLayout is the tappable area; its listener is attached once per holder rather
            // than on each bind.
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.circle_content_item_layout);

            //点击事件
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time and checked for range and type, because
                    // rows may have moved or been removed since they were bound.
                    int mPosition = getLayoutPosition();
                    if (mPosition < 0 || mPosition >= mDataList.size()) {
                        return;
                    }
                    if (!(mDataList.get(mPosition) instanceof CircleDetailItemBean)) {
                        return;
                    }

                    CircleDetailItemBean bean = (CircleDetailItemBean) mDataList.get(mPosition);
                    LogUtils.e(null, "mPosition=" + mPosition + "，title=" + bean.getContentTitle());
                    if (bean == null) {
                        return;
                    }

                    //点击二维码
                    if (mContext.getString(R.string.erweima_text).equals(bean.getContentTitle())) {
                        onClickErweima();
                    }
                    //点击联系人
                    else if (mContext.getString(R.string.contacts).equals(bean.getContentTitle())) {
                        onClickContacts();
                    }
                    //点击权限管理
                    else if (mContext.getString(R.string.mycenter_my_permissions).equals(bean.getContentTitle())) {
                        onClickPermission();
                    }

                }
            });
        }
    }

    //删除按钮
    private class DeleteBtnViewHolder extends RecyclerView.ViewHolder {
        public Button mDeleteBtn;

        public DeleteBtnViewHolder(View itemView) {
            super(itemView);
            mDeleteBtn = (Button) itemView.findViewById(R.id.delete_device_btn);

            // The button carries no position data; it always asks the listener to delete the
            // device.
            mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickDeleteDevice();
                }
            });
        }
    }

    //外置设备item
    private class SmartItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView typeImage;
        public TextView nameText;
        public View mDivider;
        public EditText nameEdit;
        //主布局
        public RelativeLayout mItemLayout;

        public SmartItemViewHolder(View view) {
            super(view);
            typeImage = (ImageView) view.findViewById(R.id.type_image);
            nameText = (TextView) view.findViewById(R.id.name_text);
            mDivider = view.findViewById(R.id.divider_line);
            nameEdit = (EditText) view.findViewById(R.id.name_edit);
            mItemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);

            mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the tap with the current position; it is ignored when there is no
                    // listener or the row is no longer a device.
                    if (mListener == null) {
                        return;
                    }
                    int position = getLayoutPosition();
                    if (position < 0 || position >= mDataList.size()) {
                        return;
                    }
                    Object itemObject = mDataList.get(position);
                    if (itemObject == null || !(itemObject instanceof DeviceBean)) {
                        return;
                    }
                    mListener.onClickSmartDeviceItem(getLayoutPosition(), (DeviceBean) itemObject);
                }
            });

            mItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Without a listener it returns false, which leaves the long press unconsumed
                    // so a normal click can still follow. In every other case it returns true to
                    // consume it, even when the row turns out to be invalid.
                    if (mListener == null) {
                        return false;
                    }
                    int position = getLayoutPosition();
                    if (position < 0 || position >= mDataList.size()) {
                        return true;
                    }
                    Object itemObject = mDataList.get(position);
                    if (itemObject == null || !(itemObject instanceof DeviceBean)) {
                        return true;
                    }
                    mListener.onLongClickSmartDeviceItem(getLayoutPosition(), (DeviceBean) itemObject);
                    return true;
                }
            });
        }
    }

    //外置设备标题
    private class SmartTitleViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public SmartTitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.smart_device_title);
        }
    }
}

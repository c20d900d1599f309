/*
 * Lists a robot's smart devices, one row each, with an icon picked from the device's type and
 * subtype, its name, and a divider on every row but the last. Names turn into edit fields only
 * while both the detail flag and modify mode are set, and each change typed there is written
 * straight into the bean at that row. Entering modify mode first takes a deep copy of the list, so
 * the caller can compare the edited beans against the names from before. Taps and long taps on a
 * row go to the listener with the row's layout position.
 */
package com.selrilia.qlink.app.main.me.mydevices.devicedetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrilia.qlink.R;
import com.selrilia.qlink.entity.DeviceBean;
import com.selrilia.qlink.util.CommonUtil;

import java.util.ArrayList;

/**
 * The smart devices of a robot. The list is the caller's, which changes it and sends the notify
 * calls itself. On the device detail screen a modify mode shows each name in an edit field that
 * writes into the list; the names from before the edit stay in the origin list, one copy per row
 * in the same order.
 */
public class SmartDeviceRecycleAdapter extends RecyclerView.Adapter {

    /**
     * Callback for row taps; with no listener set, rows ignore taps and long taps pass through
     * unconsumed.
     */
    public interface SmartDeviceListListener {
        /**
         * @param title "ItemLayout" for a tap on the row
         */
        void onItemClick(int position, String title);

        void onItemLongClick(int position);
    }

    private ArrayList<DeviceBean> mList;
    /**
     * Empty until modify mode is first entered, so getmOriginList returns an empty list before
     * that.
     */
    private ArrayList<DeviceBean> mOriginList = new ArrayList<>();
    private Context mContext;
    private SmartDeviceListListener mListener;
    /**
     * Modify mode has no visible effect unless this flag is also true.
     */
    private boolean mIsDeviceDetail = false;
    private boolean mModifyMode = false;

    public SmartDeviceRecycleAdapter(ArrayList<DeviceBean> list, Context context) {
        mList = list;
        mContext = context;
    }

    public void setIsDeviceDetail(boolean isDeviceDetail) {
        mIsDeviceDetail = isDeviceDetail;
    }

    public void setListener(SmartDeviceListListener listener) {
        mListener = listener;
    }

    /**
     * Entering the modify mode copies the current rows into the origin list.
     */
    public void setModifyMode(boolean modifyMode) {
        // The copy is taken only on the switch from off to on, so a second setModifyMode(true)
        // keeps the first snapshot instead of copying names that were already edited.
        if (modifyMode && !mModifyMode) {
            Gson gson = new Gson();
            // The Gson round trip builds new DeviceBean objects; a plain list copy would share the
            // beans, and typed names written into mList would then show up in the origin list as
            // well.
            mOriginList = gson.fromJson(gson.toJson(mList), new TypeToken<ArrayList<DeviceBean>>() {
            }.getType());
        }
        // Setting the flag does not rebind rows; edit fields appear or go only after the caller's
        // notify call.
        mModifyMode = modifyMode;
    }

    /**
     * Returns the field itself, not a copy, so changes by the caller reach the adapter's snapshot.
     */
    public ArrayList<DeviceBean> getmOriginList() {
        return mOriginList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SmartItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_smart_device_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SmartItemViewHolder smartHolder = (SmartItemViewHolder) holder;
        DeviceBean deviceBean = mList.get(position);
        smartHolder.typeImage.setImageResource(CommonUtil.getTypeImage(deviceBean.getDevice_type(), deviceBean.getDevice_sub_type()));
        smartHolder.nameText.setText(deviceBean.getDevice_name());
        // Both flags are needed; modify mode alone still shows the plain name text.
        boolean edit = mIsDeviceDetail && mModifyMode;
        smartHolder.nameText.setVisibility(edit ? View.GONE : View.VISIBLE);
        smartHolder.nameEdit.setVisibility(edit ? View.VISIBLE : View.GONE);
        // Outside edit mode the hidden field is left with whatever text it last held.
        if (edit) {
            smartHolder.nameEdit.setText(deviceBean.getDevice_name());
        }
        // With 3 devices, rows 0 and 1 show a divider and row 2 does not.
        smartHolder.mDivider.setVisibility(position == mList.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as no rows instead of failing.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Listeners are attached once per holder and read the position when the event fires, so they
     * stay right after the holder is recycled for another row.
     */
    private class SmartItemViewHolder extends RecyclerView.ViewHolder {
        ImageView typeImage;
        TextView nameText;
        EditText nameEdit;
        View mDivider;
        RelativeLayout mItemLayout;

        private SmartItemViewHolder(View view) {
            super(view);
            typeImage = (ImageView) view.findViewById(R.id.type_image);
            nameText = (TextView) view.findViewById(R.id.name_text);
            nameEdit = (EditText) view.findViewById(R.id.name_edit);
            mDivider = view.findViewById(R.id.divider_line);
            mItemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);

            mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row that is being removed can still be tapped while laid out; NO_POSITION
                    // filters that case.
                    if (mListener != null && getLayoutPosition() != RecyclerView.NO_POSITION) {
                        mListener.onItemClick(getLayoutPosition(), "ItemLayout");
                    }
                }
            });
            mItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mListener == null || getLayoutPosition() == RecyclerView.NO_POSITION) {
                        // Returning false leaves the long press unconsumed when nobody handles it.
                        return false;
                    }
                    mListener.onItemLongClick(getLayoutPosition());
                    return true;
                }
            });
            // The typed name goes into the row's device, whose old name the origin list keeps.
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The adapter position is used here because it indexes mList directly.
                    int position = getAdapterPosition();
                    // Outside modify mode, text set into the field never touches the list.
                    if (mModifyMode && position != RecyclerView.NO_POSITION) {
                        mList.get(position).setDevice_name(s.toString());
                    }
                }
            });
        }
    }
}

/*
 * Binds alarm records to list rows showing a picture or video icon, an alarm-type label and a
 * formatted start time, and tracks which rows are checked while in edit mode. The selection is
 * held as a set of file ids rather than positions, so row recycling does not move it and each bind
 * restores the checkbox from the set. getDeleteList copies the set into a reused list for the
 * activity's delete request. OnStateListener is called after every checkbox change so the owner
 * can refresh its selected count.
 */
package com.selrilia.qlink.app.main.message.alarm.record;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.AlarmFileInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlarmSafeRecordAdapter extends BaseAdapter<AlarmFileInfo> {
    private static final String TAG = AlarmSafeRecordAdapter.class.getSimpleName();

    public static final int TYPE_SEARCH = -1;
    /**
     * File ids of the checked rows; the set ignores duplicate ids and keeps no order.
     */
    private Set<Long> mSelectSet = new HashSet<>();
    private List<Long> deleteList = new ArrayList<>();
    private OnStateListener mOnStateListener;
    private boolean isEdit=false;

    public AlarmSafeRecordAdapter(List<AlarmFileInfo> list) {
        super(list);
    }

    /**
     * The same list instance is refilled on each call, so a list returned earlier changes too. Its
     * order follows the HashSet's iteration order.
     */
    public List<Long> getDeleteList() {
        deleteList.clear();
        for (Long selectset : mSelectSet) {
            deleteList.add(selectset);
        }
        return deleteList;
    }

    /**
     * Rebinds every row so that all checkboxes appear or disappear together.
     */
    public void setEdit(boolean isEdit){
        this.isEdit=isEdit;
        notifyDataSetChanged();
    }

    public int getDeleteSize() {
        return mSelectSet.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlarmRecordViewHolder(createView(parent, R.layout.alarm_record_list_item));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlarmRecordViewHolder mholder = (AlarmRecordViewHolder) holder;
        AlarmFileInfo data = mList.get(position);
        mholder.check.setVisibility(isEdit?View.VISIBLE:View.GONE);
        mholder.typeLogo.setImageResource(getFileResId(data.getFileName()));
        // An unknown type yields null, and the title is then blanked so a recycled row does not
        // keep its old label.
        String alarmType = getAlarmType(data.getAlarmType());
        if (alarmType != null)
            mholder.title.setText(alarmType);
        else
            mholder.title.setText("");
        String normalTime2 = AndroidUtil.getNormalTime2(data.getStartTime());
        mholder.time.setText(normalTime2);
        // Checked state comes from the id set, not from the recycled view.
        mholder.check.setChecked(mSelectSet.contains(data.getFileId()));
    }

    /**
     * Clears all selections and rebinds so that every checkbox shows unchecked.
     */
    public void resetSelect() {
        if (mSelectSet != null) {
            mSelectSet.clear();
            notifyDataSetChanged();
        }
    }

    public interface OnStateListener {
        void onState(View v, int position, AlarmFileInfo data);
    }
    /**
     * 获取告警类型
     */
    public  String getAlarmType(int alarmType){
        // Only types 1, 2 and 3 have a label; any other value, including 0, returns null.
        if (alarmType==1){ //隐私遮蔽告警
            return  mContext.getResources().getString(R.string.safe_house_hide_alarm);
        }else if (alarmType==2){ //入侵告警
            return  mContext.getResources().getString(R.string.safe_house_intrude_alarm);
        }else if (alarmType==3){ //越界告警
            return  mContext.getResources().getString(R.string.safe_house_corss_boundary_alarm);
        }
        return  null;
    }

    /**
     * Takes the text from the last dot onward and compares it ignoring case: "a.b.JPG" gives
     * ".JPG", a picture icon; "clip.mp4" gives a video icon; "file." gives "." and also a video
     * icon. A null or empty name, or one without a dot, gets the default icon.
     */
    public static int getFileResId(String fileName){
        if (!TextUtils.isEmpty(fileName)&&fileName.contains(".")){
            String substring = fileName.substring(fileName.lastIndexOf("."), fileName.length());
            if (".jpg".equalsIgnoreCase(substring)||".png".equalsIgnoreCase(substring)){
                return R.mipmap.icon_alarmrecord_picture;
            }else{
                return R.mipmap.icon_alarmrecord_video;
            }
        }
        return R.mipmap.default_icon;
    }
    private class AlarmRecordViewHolder extends RecyclerView.ViewHolder {
        CheckBox check;
        ImageView typeLogo;
        TextView title;
        TextView time;

        private AlarmRecordViewHolder(View itemView) {
            super(itemView);
            check = (CheckBox) itemView.findViewById(R.id.mycheck);
            typeLogo = (ImageView) itemView.findViewById(R.id.item_logo);
            title = (TextView) itemView.findViewById(R.id.item_title);
            time = (TextView) itemView.findViewById(R.id.record_time);
            // The row click reports the current layout position and the record at that position to
            // the BaseAdapter item listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                }
            });
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The id is added or removed by the record's file id at the current layout
                    // position, then the state listener is told.
                    final int position = getLayoutPosition();
                    AlarmFileInfo data = mList.get(position);
                    if (isChecked) {
                        mSelectSet.add(data.getFileId());
                    } else {
                        mSelectSet.remove(data.getFileId());
                    }
                    if (mOnStateListener != null)
                        mOnStateListener.onState(compoundButton, position, data);
                }
            });
        }
    }

    public void setOnStateListener(OnStateListener mOnStateListener) {
        this.mOnStateListener = mOnStateListener;
    }
}

/*
 * Lists selectable options as rows, each with text from the bean's mContent and a check image from
 * its mIsChecked. A tap reports the row position to an OnItemClickListener without changing any
 * bean, so a check only changes when the listener updates the bean and notifies the adapter.
 * mChoosenList is a separate list that is filled only through addChooseContent.
 */
package com.selrilia.qlink.app.main.life.trumpet.task.addtask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.entity.TaskContentChooseBean;

import java.util.ArrayList;

public class TaskContentChooseAdapter extends RecyclerView.Adapter{

    //0表示的是重复日期的适配器
    private int mContentType=0;
    private Context mContext;
    private ArrayList<TaskContentChooseBean> mDataList;

    //记录这次的出当前是选择项
    private ArrayList<TaskContentChooseBean> mChoosenList;
    private OnItemClickListener mListener;

    public TaskContentChooseAdapter(ArrayList<TaskContentChooseBean> dayList, Context context){
        this.mContext=context;
        this.mDataList=dayList;
        mChoosenList=new ArrayList<TaskContentChooseBean>();
    }

    public static interface OnItemClickListener{
        public void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mListener=listener;
    }

    public void setmContentType(int type){
        this.mContentType=type;
    }

    public int getmContentType(){
        return mContentType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_taskadd_content_choose_adapter,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder!=null&&holder instanceof ContentViewHolder){
            ContentViewHolder tempHolder=(ContentViewHolder)holder;
            tempHolder.contentValue.setText(mContentType==1?(position+1+"、"+(mDataList.get(position).mContent)):mDataList.get(position).mContent);
            // The check image reflects each bean's mIsChecked at bind time, so a changed bean
            // shows its new state only after a notify.
            tempHolder.checkImage.setImageResource(mDataList.get(position).mIsChecked? R.mipmap.permission_checked:R.mipmap.permission_not_checked);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList==null?0:mDataList.size();
    }

    private class ContentViewHolder extends RecyclerView.ViewHolder{

        TextView contentValue;
        ImageView checkImage;
        RelativeLayout itemLayout;

        public ContentViewHolder(View itemView) {
            super(itemView);
            contentValue=(TextView)itemView.findViewById(R.id.content_name);
            checkImage=(ImageView)itemView.findViewById(R.id.check_image);
            itemLayout=(RelativeLayout)itemView.findViewById(R.id.item_layout);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener ==null)
                        return;
                    // getLayoutPosition is the position as last laid out, which can differ from
                    // the data while changes are still waiting for layout.
                    mListener.onItemClick(getLayoutPosition());
                }
            });
        }
    }

    public ArrayList<TaskContentChooseBean> getContentChooseList(){
        return mChoosenList;
    }

    public void addChooseContent(TaskContentChooseBean content){
        mChoosenList.add(content);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so ids change whenever items shift.
        return position;
    }
}

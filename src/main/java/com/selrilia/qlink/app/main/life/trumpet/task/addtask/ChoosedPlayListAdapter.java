/*
 * Shows the chosen play list as numbered rows with move and delete buttons, and shows an
 * add-button row for each String entry in the same list. The list is the caller's ArrayList, held
 * by reference; this adapter never edits it. Each tap is reported to an onPlayListClickListener,
 * with the row's adapter position for move and delete.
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

/**
 * 已经选择的播放列表
 */
public class ChoosedPlayListAdapter extends RecyclerView.Adapter
{

    /**
     * These are the view types returned by getItemViewType. onCreateViewHolder inflates the
     * add-button layout for TYPE_ADD_BTN and the content layout for any other value.
     */
    public static final int TYPE_CONTENT=1;
    public static final int TYPE_ADD_BTN=2;
    private onPlayListClickListener mListener;

    private Context mContext;
    //播放列表数据
    private ArrayList<Object> mDataList;

    public void setPlayListClickListener(onPlayListClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     *  播放列表点击回调
     */
    public interface onPlayListClickListener{
        void onClickAdd();
        void onClickMove(int position);
        void onClickDelete(int position);
    }

    public ChoosedPlayListAdapter(Context context,ArrayList<Object> dataList){
        this.mContext=context;
        this.mDataList=dataList;
    }

    @Override
    public int getItemViewType(int position){
        // A null or empty list reports the add-button type; getItemCount is 0 in that case, so
        // RecyclerView does not normally ask.
        if(mDataList==null||mDataList.size()==0)
            return TYPE_ADD_BTN;
        // The view type follows the element's class: a String gives the add button and a
        // TaskContentChooseBean gives a content row.
        if(mDataList.get(position) instanceof String){
            return TYPE_ADD_BTN;
        }else if(mDataList.get(position) instanceof TaskContentChooseBean){
            return TYPE_CONTENT;
        }else{
            return super.getItemViewType(position);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType==TYPE_ADD_BTN?new FootAddViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_taskadd_playlist_toadd,parent,false)):new ContentViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_taskadd_choosed_playlist,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Add-button holders need no binding, because their click listener is set once in the
        // constructor.
        if(holder==null)
            return;
        if(holder instanceof ContentViewHolder){
            ContentViewHolder temp=(ContentViewHolder)holder;
            // Rows are numbered from 1; for example, position 2 shows "3、" followed by the bean's
            // mContent.
            temp.mName.setText((position+1)+"、"+((TaskContentChooseBean)mDataList.get(position)).mContent);
            // The move button is hidden on the first row only. INVISIBLE keeps its space, so that
            // row stays aligned with the others.
            temp.mMoveBtn.setVisibility(position==0?View.INVISIBLE:View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList==null?0:mDataList.size();
    }


    private class FootAddViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout mAddLayout;
        public FootAddViewHolder(View itemView) {
            super(itemView);
            mAddLayout=(RelativeLayout)itemView.findViewById(R.id.add_layout);
            // The listener field is read at click time, not when the holder is built, so
            // setPlayListClickListener also takes effect for holders that already exist.
            mAddLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener==null)
                        return;
                    mListener.onClickAdd();
                }
            });
        }
    }

    private class ContentViewHolder extends RecyclerView.ViewHolder{
        TextView mName;
        ImageView mMoveBtn;
        ImageView mDeleteBtn;
        public ContentViewHolder(View itemView) {
            super(itemView);
            mName=(TextView)itemView.findViewById(R.id.name_text);
            mMoveBtn=(ImageView)itemView.findViewById(R.id.move_image);
            mDeleteBtn=(ImageView)itemView.findViewById(R.id.delete_image);
            //添加监听
            mMoveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener==null)
                        return;
                    // getAdapterPosition is passed to the listener as an index into the
                    // data list.
                    int position=getAdapterPosition();
                    // NO_POSITION means the holder is not currently bound to an item, so the tap
                    // is dropped.
                    if(position==RecyclerView.NO_POSITION)
                        return;
                    mListener.onClickMove(position);
                }
            });
            mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener==null)
                        return;
                    // Uses the same position lookup and NO_POSITION guard as the move button.
                    int position=getAdapterPosition();
                    if(position==RecyclerView.NO_POSITION)
                        return;
                    mListener.onClickDelete(position);
                }
            });
        }
    }



}

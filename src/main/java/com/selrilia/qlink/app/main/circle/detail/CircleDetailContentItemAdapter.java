/*
 * Shows a flat list of title/value rows for a circle detail screen and turns a tap on a row into
 * one of three listener callbacks. Every position reports the single content view type, so each
 * row is inflated from the same layout and bound from the CircleDetailItemBean at that position in
 * the shared list. What a row does is chosen by comparing the item's title with localized string
 * resources, so the QR row, the contacts row and the permissions row are recognised by their
 * displayed text rather than by an id. The list is held by reference, so the owner edits it and
 * then calls a notify method.
 */
package com.selrilia.qlink.app.main.circle.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.entity.CircleDetailItemBean;
import com.selrilia.qlink.util.LogUtils;

import java.util.ArrayList;

public class CircleDetailContentItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type this adapter produces; getItemViewType returns it for every position, and
     * onCreateViewHolder inflates nothing for any other value.
     */
    public static final int ITEM_TYPE_CONTENT = 1;

    private Context mContext;
    /**
     * Assigned straight from the constructor argument, so changes the owner makes to that same
     * list appear here once the owner notifies the adapter.
     */
    private ArrayList<CircleDetailItemBean> mDataList;
    /**
     * May stay null; each click helper checks it before calling out, so rows can be tapped with no
     * listener set.
     */
    private onContentItemClickListener mListener;

    /**
     * Registers the listener for all three row callbacks, not only the QR one.
     */
    public void setLookErWeiMaListener(onContentItemClickListener listener){
        this.mListener = listener;
    }

    /**
     * One callback per recognised row title: QR code, contacts and permission management.
     */
    public interface onContentItemClickListener{
        void onLookErWeiMa();
        void onLookContacts();
        void onPermissionManage();
    }

    public CircleDetailContentItemAdapter(Context context, ArrayList<CircleDetailItemBean> itemList){
        this.mContext = context;
        this.mDataList = itemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == ITEM_TYPE_CONTENT){
            return new ContentItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.activity_circledetail_content_item,parent,false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder == null){
            return;
        }
        if(holder instanceof ContentItemViewHolder){
            ContentItemViewHolder itemViewHolder = (ContentItemViewHolder)holder;
            itemViewHolder.contentTitle.setText(mDataList.get(position).getContentTitle());
            itemViewHolder.contentValue.setText(mDataList.get(position).getContentValue());
            // The hasArrow flag drives three things together: an arrow row shows the arrow, hides
            // the spacer view and gets the pressable selector background, while a row without an
            // arrow shows the spacer instead and gets a transparent background.
            itemViewHolder.arrowImage.setVisibility(mDataList.get(position).isHasArrow()?View.VISIBLE:View.GONE);
            itemViewHolder.marginView.setVisibility(mDataList.get(position).isHasArrow()?View.GONE:View.VISIBLE);
            // The QR icon appears only when the title equals the erweima_text string exactly.
            itemViewHolder.erweimaIcon.setVisibility(mContext.getString(R.string.erweima_text).equals(mDataList.get(position).getContentTitle())?View.VISIBLE:View.GONE);
            itemViewHolder.itemLayout.setBackgroundResource(mDataList.get(position).isHasArrow()?R.drawable.bg_settings_item_selector: R.color.colorTransparent);
        }
    }

    private class ContentItemViewHolder extends RecyclerView.ViewHolder{

        public TextView contentTitle;
        public TextView contentValue;
        public ImageView arrowImage;
        public View marginView;
        public ImageView erweimaIcon;
        public RelativeLayout itemLayout;

        public ContentItemViewHolder(View itemView) {
            super(itemView);
            contentTitle = (TextView)itemView.findViewById(R.id.content_title);
            contentValue = (TextView)itemView.findViewById(R.id.content_value);
            arrowImage = (ImageView)itemView.findViewById(R.id.arrow_image);
            marginView = itemView.findViewById(R.id.margin_view_id);
            erweimaIcon = (ImageView)itemView.findViewById(R.id.erweima_icon);
            itemLayout = (RelativeLayout)itemView.findViewById(R.id.circle_content_item_layout);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position is read at click time, so the lookup follows the row's
                    // current place in the list rather than the position it was bound with.
                    int mPosition = getLayoutPosition();
                    CircleDetailItemBean itemBean = mDataList.get(mPosition);
                    LogUtils.e(null,"mPosition="+mPosition+"，title="+itemBean.getContentTitle());
                    if(itemBean == null){
                        return;
                    }
                    // The title is compared in this order against the QR, contacts and permissions
                    // strings; a title that matches none of them makes the tap do nothing.
                    if(mContext.getString(R.string.erweima_text).equals(itemBean.getContentTitle())){
                        onClickErweima();
                    }else if(mContext.getString(R.string.contacts).equals(itemBean.getContentTitle())){
                        onClickContacts();
                    }else if(mContext.getString(R.string.mycenter_my_permissions).equals(itemBean.getContentTitle())){
                        onClickPermission();
                    }
                }
            });
        }
    }

    private void onClickErweima(){
        LogUtils.e(null,"onClickErweima");
        if(mListener == null){
            return;
        }
        mListener.onLookErWeiMa();
    }

    private void onClickContacts() {
        LogUtils.e(null,"onClickContacts");
        if(mListener == null){
            return;
        }
        mListener.onLookContacts();
    }

    private void onClickPermission() {
        LogUtils.e(null,"onClickPermission");
        if(mListener == null){
            return;
        }
        mListener.onPermissionManage();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of calling size
        // on null.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE_CONTENT;
    }
}

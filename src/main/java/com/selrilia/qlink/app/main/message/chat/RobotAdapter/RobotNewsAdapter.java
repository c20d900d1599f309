/*
 * Turns a flat list of news entries from a robot reply into rows showing a title, a summary and an
 * optional image loaded through NewBitmapManager. Rows are recycled through a ViewHolder kept in
 * the view tag. setList replaces the backing list and asks the list view to redraw.
 */
package com.selrilia.qlink.app.main.message.chat.RobotAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.message.chat.DuerMsg;
import com.selrilia.qlink.manager.NewBitmapManager;

import java.util.List;

/**
 * 新闻数据适配器
 */
public class RobotNewsAdapter extends BaseAdapter {

    private static final String TAG = "RobotNewsAdapter";


    /**
     * Null gives zero rows in getCount. getItem indexes the list without a check, so positions
     * must stay below getCount.
     */
    private List<DuerMsg.ResultBean.ViewsBean.ListBean> mList;
    private Context mContext;

    public RobotNewsAdapter(Context context, List<DuerMsg.ResultBean.ViewsBean.ListBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Keeps the given reference rather than a copy, then calls notifyDataSetChanged so visible
     * rows are rebuilt.
     */
    public void setList(List<DuerMsg.ResultBean.ViewsBean.ListBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public DuerMsg.ResultBean.ViewsBean.ListBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_robot_news, parent, false);
            mViewHolder.title = (TextView) convertView.findViewById(R.id.chat_robot_new_title_tv);
            mViewHolder.summary = (TextView) convertView.findViewById(R.id.chat_robot_new_content_tv);
            mViewHolder.logo = (ImageView) convertView.findViewById(R.id.chat_robot_new_content_iv);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Title and summary are used without null checks, so the layout must contain both ids.
        // Only the image view is checked.
        DuerMsg.ResultBean.ViewsBean.ListBean listBean = getItem(position);
        mViewHolder.title.setText(listBean.getTitle());
        mViewHolder.summary.setText(listBean.getSummary());
        // Visibility is set in both branches because a recycled row may still show the previous
        // entry's image. An entry with empty image text hides the image view.
        if (!TextUtils.isEmpty(listBean.getImage()) && mViewHolder.logo != null) {
            mViewHolder.logo.setVisibility(View.VISIBLE);
            NewBitmapManager.loadBitmap(mContext, listBean.getImage(), R.mipmap.icon_chat_default_image, 0, mViewHolder.logo);
        } else if (mViewHolder.logo != null) {
            mViewHolder.logo.setVisibility(View.GONE);
        }
        return convertView;
    }


    class ViewHolder {
        TextView title;
        TextView summary;
        ImageView logo;
    }
}

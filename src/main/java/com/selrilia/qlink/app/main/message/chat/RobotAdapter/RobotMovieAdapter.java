/*
 * Turns a list of view beans from a chat robot reply into list rows. Each row shows one of two
 * things. If the bean's nested list has entries, the row shows the first entry's title, summary
 * and optional image. If that nested list is null or empty, the row shows the bean's own content
 * as a taller, multi-line title. getView chooses the mode for each position and sets the title
 * style and the summary and image visibility every time, because a recycled row may still carry
 * the other mode's settings. setList swaps the backing list and triggers a redraw.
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
 * 电影数据适配器
 */
public class RobotMovieAdapter extends BaseAdapter {

    private static final String TAG = "RobotMovieAdapter";

    private int TYPE_ITEM_COUNT = 2;

    /** 聊天对话文本 */
    public static final int TYPE_TEXT = 100;
    /** 聊天对话图片 */
    public static final int TYPE_TEXT_IMAGE = 101;

    /**
     * May be null, and getCount then reports zero rows. getItem indexes it directly, so positions
     * must stay below getCount.
     */
    private List<DuerMsg.ResultBean.ViewsBean> mList;
    private Context mContext;

    public RobotMovieAdapter(Context context, List<DuerMsg.ResultBean.ViewsBean> movieList) {
        this.mContext = context;
        this.mList = movieList;
    }

    /**
     * Stores the given reference as is and calls notifyDataSetChanged, so the attached list view
     * asks getCount and getView again.
     */
    public void setList(List<DuerMsg.ResultBean.ViewsBean> movieList) {
        this.mList = movieList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public DuerMsg.ResultBean.ViewsBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // Only the first nested entry is used. For example, a bean whose list holds three entries
        // renders just entry 0, while a null or empty list leaves listBean null and selects the
        // text-only mode.
        DuerMsg.ResultBean.ViewsBean movieBean = getItem(position);
        List<DuerMsg.ResultBean.ViewsBean.ListBean> list = movieBean.getList();
        DuerMsg.ResultBean.ViewsBean.ListBean listBean = null;
        if (list != null && !list.isEmpty()) {
            listBean = list.get(0);
        }
        // Views are inflated and looked up only for fresh rows. Recycled rows reuse the holder
        // stored in the view tag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_robot_movie, parent, false);
            mViewHolder.title = (TextView) convertView.findViewById(R.id.chat_robot_movie_title_tv);
            mViewHolder.summary = (TextView) convertView.findViewById(R.id.chat_robot_movie_content_tv);
            mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.chat_robot_movie_content_iv);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Each view is null-checked before use, since findViewById can return null. In this mode
        // the title is limited to one line at 12sp.
        if (listBean != null) {
            if (mViewHolder.title != null) {
                mViewHolder.title.setText(listBean.getTitle());
                mViewHolder.title.setMaxLines(1);
                mViewHolder.title.setTextSize(12);
            }

            if (mViewHolder.summary != null) {
                mViewHolder.summary.setText(listBean.getSummary());
            }

            // When the image text is empty, no load is started here. The visibility step at the
            // end hides the image view in that case.
            if (!TextUtils.isEmpty(listBean.getImage()) && mViewHolder.imageView != null) {
                NewBitmapManager.loadBitmap(mContext, listBean.getImage(), R.mipmap.icon_chat_default_image, 0, mViewHolder.imageView);
            }
        } else {
            if (mViewHolder.title != null) {
                mViewHolder.title.setText(movieBean.getContent());
                mViewHolder.title.setMaxLines(100);
                mViewHolder.title.setTextSize(14);
            }
        }

        // Visibility is set after both branches so a row recycled from the other mode shows the
        // right views: the summary only when a nested entry exists, and the image only when that
        // entry also has non-empty image text.
        if (mViewHolder.summary != null) {
            mViewHolder.summary.setVisibility(listBean != null ? View.VISIBLE : View.GONE);
        }

        if (mViewHolder.imageView != null) {
            mViewHolder.imageView.setVisibility(listBean != null && !TextUtils.isEmpty(listBean.getImage()) ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }


    class ViewHolder {
        TextView title;
        TextView summary;
        ImageView imageView;
    }
}

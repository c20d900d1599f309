/*
 * ListView adapter that shows the question text of each FAQ result, reusing recycled rows. setList
 * replaces the list and redraws, and a null list shows zero rows.
 */
package com.selrilia.qlink.app.main.message.chat.zhiyin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.entity.ZhiyinResult;

import java.util.List;

/**
 * 知音常见问题列表
 */
public class ZhiyinAdapter extends BaseAdapter {

    private Context mContext;
    private List<ZhiyinResult> mList;

    public ZhiyinAdapter(Context context, List<ZhiyinResult> list) {
        mContext = context;
        mList = list;
    }

    public void setList(List<ZhiyinResult> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public ZhiyinResult getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is given; the question text is set again on every
            // call so a reused row shows the right item.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_zhiyin, parent, false);
        }
        TextView questionTv = (TextView) convertView.findViewById(R.id.item_zhiyin_question_tv);
        questionTv.setText(getItem(position).getQuestion());
        return convertView;
    }
}

/*
 * Feeds a GridView: each cell shows an icon resource and a name taken from one map of the list
 * given to setData. The layout inflated for a cell depends on the kind passed at construction, and
 * cells are reused once inflated.
 */
package com.selrilia.qlink.app.main.life.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Cells of a life page app grid (kind 1 = basic apps, 2 = life apps) from maps holding "image"
 * (icon id) and "text" (name). The cell's root id tells the grids apart.
 */
public class LifeGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private int mKind;
    private List<Map<String, Object>> mData = new ArrayList<>();

    public LifeGridViewAdapter(Context context, int kind) {
        mContext = context;
        mKind = kind;
    }

    public void setData(List<Map<String, Object>> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        // Positions past the end give null.
        return mData == null || position >= mData.size() ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A fresh cell is inflated only when there is none to reuse; kind 1 uses the basic
            // layout and any other kind uses the smart one.
            convertView = LayoutInflater.from(mContext).inflate(mKind == 1 ? R.layout.life_basic_app_item
                    : R.layout.life_smart_app_item, parent, false);
        }
        // The "image" value must be an Integer resource id and "text" a String, or the casts below
        // throw.
        Map<String, Object> item = mData.get(position);
        ((ImageView) convertView.findViewById(R.id.life_app_icon)).setImageResource((Integer) item.get("image"));
        ((TextView) convertView.findViewById(R.id.life_app_name)).setText((String) item.get("text"));
        return convertView;
    }
}

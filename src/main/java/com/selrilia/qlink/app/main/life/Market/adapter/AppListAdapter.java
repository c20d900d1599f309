/*
 * Lists market apps from a list of string maps, one map per row. It reuses the shared Holder so
 * recycled rows skip repeated view lookups. Each row reads the keys appName, appVersion, appSize
 * and appLogoUrl.
 */
package com.selrilia.qlink.app.main.life.Market.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.manager.GlideApp;

import java.util.List;
import java.util.Map;

public class AppListAdapter extends BaseAdapter {
    List<Map<String, String>> data;
    Context context;

    /**
     * Replaces the list reference only; the caller must notify the adapter to redraw.
     */
    public void setData(List<Map<String, String>> data) {
        this.data = data;
    }

    public AppListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list, as before the first setData, shows no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.market_app_list_item, null);
            holder.appLogo = (ImageView) convertView.findViewById(R.id.iv_app_logo);
            holder.appName = (TextView) convertView.findViewById(R.id.tv_app_title);
            holder.appVersion = (TextView) convertView.findViewById(R.id.tv_app_type);
            holder.appSize = (TextView) convertView.findViewById(R.id.tv_app_size);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.appName.setText(data.get(position).get("appName"));
        // The appVersion value goes into the tv_app_type view.
        holder.appVersion.setText(data.get(position).get("appVersion"));
        holder.appSize.setText(data.get(position).get("appSize"));

        String appLogoUrl = data.get(position).get("appLogoUrl");
        // Glide loads only a non-empty URL and shows default_icon while the image loads; otherwise
        // any pending load is cleared and the row shows default_icon.
        if (!TextUtils.isEmpty(appLogoUrl)) {
            GlideApp.with(context).load(appLogoUrl).placeholder(R.mipmap.default_icon)
                    .into(holder.appLogo);
        } else {
            GlideApp.with(context).clear(holder.appLogo);
            holder.appLogo.setImageResource(R.mipmap.default_icon);
        }
        return convertView;
    }
}

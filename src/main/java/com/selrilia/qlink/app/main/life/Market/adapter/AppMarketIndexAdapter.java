/*
 * Lists the market categories from string maps. Each row shows its appTypeName text and a logo
 * that AppMarketUtil picks locally from the row's appTypeLogo link string, rather than downloading
 * it.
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
import com.selrilia.qlink.app.main.life.Market.AppMarketUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppMarketIndexAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount works before setData. setData must not pass null, since getCount
     * does not check for it.
     */
    List<Map<String, String>> data = new ArrayList<>();
    Context context;

    public AppMarketIndexAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Map<String, String>> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.market_applist_item, null);
            holder.appTypeLogo = (ImageView) convertView.findViewById(R.id.iv_app_type_logo);
            holder.appTypeName = (TextView) convertView.findViewById(R.id.tv_app_type_title);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.appTypeName.setText(data.get(position).get("appTypeName"));
        String appTypeLogo = data.get(position).get("appTypeLogo");
        // The link is matched against the known category links; unmatched links get default_icon,
        // and an empty one skips the image update.
        if (!TextUtils.isEmpty(appTypeLogo))
            holder.appTypeLogo.setImageResource(AppMarketUtil.getLogoByLink(context,appTypeLogo));
        return convertView;
    }

    /**
     * Holds this adapter's two row views; it shadows the package-level Holder that AppListAdapter
     * uses.
     */
    class Holder {
        ImageView appTypeLogo;
        TextView appTypeName;
    }
}

/*
 * ListView adapter for selectable package options, with one row per PackageItem showing its name
 * and a selection icon. The selection is tracked by the packageItem reference. getView adopts the
 * first item when no reference is set, and clears the selected flag of every other item it draws,
 * so among drawn rows only the referenced item can keep its flag.
 */
package com.selrilia.qlink.app.main.me.wxpay;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;

import java.util.ArrayList;
import java.util.List;

public class PackageAdapter extends BaseAdapter {
    private Context mContext;
    private PackageItem packageItem;
    /**
     * Set by the constructor and by setData, which hold the caller's list object itself.
     */
    private List<PackageItem> packageItemList = new ArrayList<>();

    public PackageAdapter(Context context, List<PackageItem> packageItems) {
        mContext = context;
        packageItemList = packageItems;
    }

    public void setData(List<PackageItem> packageItems) {
        // Does not notify the list view; rows change only on the next notifyDataSetChanged or
        // redraw.
        packageItemList = packageItems;
    }

    @Override
    public int getCount() {
        return packageItemList.size();
    }

    @Override
    public PackageItem getItem(int position) {
        return packageItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    /**
     * getView never sets the flag to true, so callers must set the chosen item's own selected
     * flag; rows drawn afterwards clear the flag on every other item.
     */
    public void setPackageItem(PackageItem p) {
        packageItem = p;
    }

    public List<PackageItem> getPackageItemList() {
        return packageItemList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageViewHolder holder;
        // A recycled row reuses the holder stored in its tag; a new row inflates pay_item and
        // stores a new holder.
        if (convertView == null) {
            convertView = createView(parent, R.layout.pay_item);
            holder = new PackageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PackageViewHolder) convertView.getTag();
        }

        PackageItem item = getItem(position);

        // When no reference is set, the item at position 0 becomes it as that row is drawn, but
        // its own selected flag is left unchanged.
        if (position == 0 && packageItem == null) {
            packageItem = item;
        }

        holder.contextTv.setText(item.getName());

        if (item != packageItem) {
            item.setSelected(false);
        }
        // The border and icon follow the item's own flag, so a reference item whose flag is false
        // is drawn as unselected.
        holder.contextTv.setBackgroundResource(item.isSelected() ? R.drawable.pay_type_border : R.drawable.pay_type_border_normal);
        holder.contextTagTv.setImageResource(item.isSelected() ? R.mipmap.selected_icon : R.mipmap.unselected_icon);
        return convertView;
    }

    public View createView(ViewGroup parent, int layoutId) {
        this.mContext = parent.getContext();
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * RecyclerView.ViewHolder serves here only as a container for the two views, stored as the
     * row's tag.
     */
    private class PackageViewHolder extends RecyclerView.ViewHolder {
        TextView contextTv;
        ImageView contextTagTv;

        private PackageViewHolder(View itemView) {
            super(itemView);
            contextTv = (TextView) itemView.findViewById(R.id.content_tv);
            contextTagTv = (ImageView) itemView.findViewById(R.id.content_tag);
        }
    }
}

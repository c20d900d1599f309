/*
 * Feeds a RecyclerView with category sections of album tiles, followed by one footer. The adapter
 * reports one row more than the album list holds and uses that last row as the footer. Every other
 * position divisible by four is a category header, and the rest are album tiles. Headers take
 * their title and category id at index position / 4; tapping More logs an event by id and opens
 * XimalayaMoreActivity when the network is up. Album tiles read listItem at position - 1, and
 * tapping the image logs an event by category name and opens XimalayaDetailActivity with the
 * album's fields.
 */
package com.selrilia.qlink.app.main.life.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.ximalaya.detail.XimalayaDetailActivity;
import com.selrilia.qlink.app.main.life.ximalaya.more.XimalayaMoreActivity;
import com.selrilia.qlink.manager.GlideApp;
import com.veldevel.lib.util.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * A Recycle Adapter for display ximalaya album list
 */

public class XimalayaRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private final List<Map<String, Object>> listItem;
    /**
     * String resource ids for the section titles, indexed by position / 4 for both headers and the
     * album tiles beneath them.
     */
    private int[] categorys;
    /**
     * Parallel to categorys: entry i is the id passed to XimalayaMoreActivity and to
     * recordAppEventById for header i. Its eight entries cover header positions 0 through 28.
     */
    private int[] categoryIds;
    /**
     * Captured when the footer holder is created and null until then, which setLayout checks; only
     * the most recently created footer is kept.
     */
    private LinearLayout layoutHead;
    private LinearLayout layoutFooter;
    private LayoutInflater mLayoutInflater;
    private View view;

    public XimalayaRecycleViewAdapter(Context context, final List<Map<String, Object>> list, int[] category) {
        this.context = context;
        this.listItem = list;
        categorys = category;
        mLayoutInflater = LayoutInflater.from(context);
        categoryIds = new int[]{3, 4, 12, 2, 9, 15, 6, 22};
    }

    @Override
    public int getItemViewType(int position) {
        // The extra row past the list is always the footer. Example with 9 albums: the count is
        // 10, position 9 is the footer, positions 0, 4 and 8 are headers, and the others are album
        // tiles.
        if (position + 1 == getItemCount()) {
            return XimalayaRecycleViewAdapter.ITEM_TYPE.ITEM3.ordinal();
        } else {
            return position % 4 == 0 ? XimalayaRecycleViewAdapter.ITEM_TYPE.ITEM1.ordinal() : XimalayaRecycleViewAdapter.ITEM_TYPE.ITEM2.ordinal();
        }
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows at all, so the footer appears only once there is data.
        return listItem.size() == 0 ? 0 : listItem.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType produces only the three ordinals handled here, each mapped to its own
        // layout and holder.
        if (viewType == ITEM_TYPE.ITEM1.ordinal()) {
            view = mLayoutInflater.inflate(R.layout.header_1, parent, false);
            return new HeaderViewHolder(view);
        }
        if (viewType == ITEM_TYPE.ITEM2.ordinal()) {
            view = mLayoutInflater.inflate(R.layout.item_1, parent, false);
            return new ItemViewHolder(view);
        }
        if (viewType == ITEM_TYPE.ITEM3.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_foot1, parent, false);
            layoutHead = (LinearLayout) view.findViewById(R.id.ll_foot);
            layoutFooter = (LinearLayout) view.findViewById(R.id.ll_ximalaya_icon);
            return new FootViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The position < 32 bound keeps position / 4 below 8, the length of categoryIds, so
        // categorys must also have at least eight entries.
        if ((holder instanceof HeaderViewHolder) && (position % 4 == 0) && (position < 32)) {
            final HeaderViewHolder mHolder = (HeaderViewHolder) holder;
            mHolder.categoryName.setText(categorys[position / 4]);
            mHolder.more.setText(R.string.more);
            mHolder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // The event is logged before the network check, so the tap is recorded even
                    // when offline.
                    recordAppEventById(categoryIds[position / 4]);

                    if (LifeUtil.getNetworkStatus(context)) {
                        Intent intent = new Intent(context, XimalayaMoreActivity.class);
                        // The id travels as a string extra under "categoryId".
                        intent.putExtra("categoryId", String.valueOf(categoryIds[position / 4]));
                        context.startActivity(intent);
                    } else {
                        ToastUtil.show(context, context.getString(R.string.network_error));
                    }
                }
            });
        }
        if (holder instanceof ItemViewHolder) {
            // Album rows are offset by one, so position 1 reads list index 0. The map is final so
            // the click listener keeps this row's data.
            final Map<String, Object> item = listItem.get(position - 1);
            String albumImg = (String) item.get("albumURL");

            // As in the list adapter, the old Glide request is cleared before the fallback icon is
            // set on a recycled ImageView.
            if (!TextUtils.isEmpty(albumImg)) {
                GlideApp.with(context).load(albumImg).placeholder(R.mipmap.ic_launcher).into(((ItemViewHolder) holder).img);
            } else {
                GlideApp.with(context).clear(((ItemViewHolder) holder).img);
                ((ItemViewHolder) holder).img.setImageResource(R.mipmap.ic_launcher);
            }

            ((ItemViewHolder) holder).title.setText(item.get("albumTitle").toString());
            ((ItemViewHolder) holder).img.setId(categorys[position / 4]);
            ((ItemViewHolder) holder).img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Uses the title of this row's section (position 6 gives index 1), and
                    // recordAppEvent maps that title to an event code.
                    recordAppEvent(context.getString(categorys[position / 4]));

                    Intent intent = new Intent(context, XimalayaDetailActivity.class);

                    // Falls back to the title when the map has no albumIntro. The other fields go
                    // through String.valueOf, so a missing key arrives as the text "null".
                    intent.putExtra("albumInfo", item.get("albumIntro") == null ? String.valueOf(item.get("albumTitle")) : String.valueOf(item.get("albumIntro")));
                    intent.putExtra("albumName", String.valueOf(item.get("albumTitle")));
                    intent.putExtra("albumImg", String.valueOf(item.get("albumURL")));
                    intent.putExtra("albumId", String.valueOf(item.get("albumId")));
                    intent.putExtra("albumTag", String.valueOf(item.get("albumTag")));
                    // categoryName is sent as the int resource id, not as the resolved text.
                    intent.putExtra("categoryName", categorys[position / 4]);
                    context.startActivity(intent);

                }
            });

        }
    }

    /**
     * Hides ll_foot and shows ll_ximalaya_icon in the footer; does nothing if no footer has been
     * created yet.
     */
    public void setLayout() {
        if (layoutHead != null && layoutFooter != null) {
            layoutHead.setVisibility(View.GONE);
            layoutFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares the name with eight localized title strings and logs a fixed event code for each
     * match; a name matching none logs nothing. Each check is independent of the others.
     */
    public void recordAppEvent(String appName) {

        if (appName.equals(context.getString(R.string.keeper_listen_novel))) {  //听小说
            LifeUtil.recordAppEvent(3, 777, LifeUtil.getCurrTime(), context);
        }

        if (appName.equals(context.getString(R.string.keeper_talkshow_1))) { //有声秀
            LifeUtil.recordAppEvent(3, 781, LifeUtil.getCurrTime(), context);
        }

        if (appName.equals(context.getString(R.string.keeper_music_1))) { //音乐台
            LifeUtil.recordAppEvent(3, 783, LifeUtil.getCurrTime(), context);
        }

        if (appName.equals(context.getString(R.string.keeper_history_1))) {  //历史
            LifeUtil.recordAppEvent(3, 785, LifeUtil.getCurrTime(), context);
        }

        if (appName.equals(context.getString(R.string.keeper_boardcast_1))) {  //广播
            LifeUtil.recordAppEvent(3, 787, LifeUtil.getCurrTime(), context);
        }

        if (appName.equals(context.getString(R.string.keeper_kid_story_1))) {  //儿童故事
            LifeUtil.recordAppEvent(3, 789, LifeUtil.getCurrTime(), context);
        }

        if (appName.equals(context.getString(R.string.keeper_travel_1))) {  //旅行
            LifeUtil.recordAppEvent(3, 791, LifeUtil.getCurrTime(), context);
        }

        if (appName.equals(context.getString(R.string.keeper_amuesment))) {  //娱乐
            LifeUtil.recordAppEvent(3, 779, LifeUtil.getCurrTime(), context);
        }

    }

    /**
     * Uses the same pattern keyed by numeric category id, covering exactly the eight values in
     * categoryIds; any other id logs nothing.
     */
    public void recordAppEventById(int category) {

        if (category == 3) {
            LifeUtil.recordAppEvent(3, 778, LifeUtil.getCurrTime(), context);
        }

        if (category == 4) {
            LifeUtil.recordAppEvent(3, 780, LifeUtil.getCurrTime(), context);
        }

        if (category == 12) {
            LifeUtil.recordAppEvent(3, 782, LifeUtil.getCurrTime(), context);
        }

        if (category == 2) {
            LifeUtil.recordAppEvent(3, 784, LifeUtil.getCurrTime(), context);
        }

        if (category == 9) {
            LifeUtil.recordAppEvent(3, 786, LifeUtil.getCurrTime(), context);
        }

        if (category == 15) {
            LifeUtil.recordAppEvent(3, 788, LifeUtil.getCurrTime(), context);
        }

        if (category == 6) {
            LifeUtil.recordAppEvent(3, 790, LifeUtil.getCurrTime(), context);
        }

        if (category == 22) {
            LifeUtil.recordAppEvent(3, 792, LifeUtil.getCurrTime(), context);
        }

    }

    /**
     * The ordinals serve as view types: ITEM1 is a header, ITEM2 an album tile and ITEM3 the
     * footer.
     */
    public enum ITEM_TYPE {
        ITEM1, ITEM2, ITEM3
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView categoryName;
        private TextView more;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            categoryName = (TextView) itemView.findViewById(R.id.tv_tag_name_item1);
            more = (TextView) itemView.findViewById(R.id.tv_more_item1);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView img;
        private TextView title;

        public ItemViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.itemImage);
            title = (TextView) itemView.findViewById(R.id.itemText);
        }

    }

    /**
     * The footer holder keeps no child views; the adapter's layoutHead and layoutFooter fields
     * hold them instead.
     */
    public static class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }
}

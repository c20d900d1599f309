/*
 * Binds horn task rows, each held as a string map, into a RecyclerView through the app's
 * BaseAdapter, which supplies mList, createView and the click listeners. Each map needs "name",
 * "state" and "type" entries. The state sets the play button's text and colour, and the type picks
 * an icon and a format suffix for the subtitle. Clicks on the play button or the info area, and
 * long clicks on the info area, pass the row position and its map to the listeners held by the
 * base class.
 */
package com.selrilia.qlink.app.main.life.trumpet.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;

import java.util.List;
import java.util.Map;

public class HornListAdapter extends BaseAdapter {
    private final static String TAG = "HornListAdapter";
    Context context;

    public HornListAdapter(List<Map<String, String>> list, Context context) {
        super(list);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HornViewHolder(createView(parent, R.layout.horn_list_item));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object object = mList.get(position);
        // Rows whose item is not a Map stay as they were bound before.
        if (holder instanceof HornViewHolder && object instanceof Map) {
            HornViewHolder viewHolder = (HornViewHolder) holder;
            Map<String, String> map = (Map<String, String>) mList.get(position);

            viewHolder.name.setText(map.get("name"));
            // "state" and "type" must parse as integers. A null or non-numeric value throws
            // NumberFormatException while binding.
            int state = Integer.parseInt(map.get("state"));
            // States 0 and -1 both show "play" in grey, and 1 shows playing in the action bar
            // colour. Any other value, for example 2, shows pause in grey.
            if (state == 0 || state == -1) {
                viewHolder.play.setText(context.getString(R.string.play));
                viewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.grey1));
            } else if (state == 1) {
                viewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.activity_actionbar_color));
                viewHolder.play.setText(context.getString(R.string.horn_play_status_playing));
            } else {
                viewHolder.play.setText(context.getString(R.string.horn_play_status_pause));
                viewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.grey1));
            }
            // The subtitle starts from the fomart string. Types 1 to 3 swap in their own icon and
            // add " PPT", " MP4" or " MP3". Type 4 adds " TXT" and keeps the text icon. Type 5
            // adds the textInput string with no space. Any other type keeps the base text and the
            // text icon. For example, type 2 gives the video icon and fomart followed by " MP4".
            String text = context.getString(R.string.fomart);
            int type = Integer.valueOf(map.get("type"));
            int img = R.mipmap.horn_task_txt_icon;
            switch (type) {
                case 1:
                    img = R.mipmap.horn_task_ppt_icon;
                    text += " PPT";
                    break;
                case 2:
                    img = R.mipmap.horn_task_vedio_icon;
                    text += " MP4";
                    break;
                case 3:
                    img = R.mipmap.horn_task_mp3_icon;
                    text += " MP3";
                    break;
                case 4:
                    text += " TXT";
                    break;
                case 5:
                    text += context.getString(R.string.textInput);
                    break;
            }
            Drawable drawable = ContextCompat.getDrawable(context, img);
            // setCompoundDrawables draws a drawable at its bounds, so they are set to the
            // intrinsic size. Without this the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            viewHolder.name.setCompoundDrawables(drawable, null, null, null);
            // The divider line is hidden above the first row only.
            viewHolder.line.setVisibility(position==0?View.GONE:View.VISIBLE);
            if (!TextUtils.isEmpty(text)) {
                viewHolder.sub.setText(text);
            }

        }

    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    private class HornViewHolder extends RecyclerView.ViewHolder {

        private TextView name, sub;
        private Button play;
        private LinearLayout info;
        private View line;

        private HornViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_horn_title_info);
            sub = (TextView) itemView.findViewById(R.id.tv_horn_title_sub);
            play = (Button) itemView.findViewById(R.id.horn_play);
            info = (LinearLayout) itemView.findViewById(R.id.horn_info);
            line = itemView.findViewById(R.id.line);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the listener gets the row's
                    // current position and map. mListener must be set before the first click.
                    mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                }
            });
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                }
            });
            info.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    // Returning true consumes the long press, so the click listener on the same
                    // view does not also fire.
                    return true;
                }
            });

        }
    }
}

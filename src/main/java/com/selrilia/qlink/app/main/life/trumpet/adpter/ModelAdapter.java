/*
 * Lists ModelInfo items in a ListView in the same way as FileListAdapter. It adds a highlight for
 * the row whose uid equals the uid given to setImageId. That row gets a different title colour and
 * shows the stored image in its arrow view. Each call to getView inflates a new
 * horn_model_list_item row.
 */
package com.selrilia.qlink.app.main.life.trumpet.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.trumpet.util.ModelInfo;

import java.util.ArrayList;
import java.util.List;

public class ModelAdapter extends BaseAdapter {

    private List<ModelInfo> list=new ArrayList<ModelInfo>();
    private Context context;
    private int imageId;
    private int currentUid;
    private View.OnClickListener listener;
    private int UID=-1;

    public int getImageId() {
        return imageId;
    }

    /**
     * The uid given here chooses the highlighted row, and imageId is the image shown on that row.
     */
    public void setImageId(int imageId,int uid) {
        this.imageId = imageId;
        this.currentUid=uid;
    }

    private CompoundButton.OnCheckedChangeListener checkListner;
    
    public CompoundButton.OnCheckedChangeListener getCheckListner() {
        return checkListner;
    }

    public void setCheckListner(CompoundButton.OnCheckedChangeListener checkListner) {
        this.checkListner = checkListner;
    }

    public ModelAdapter(Context context){
        this.context=context;
    }

    /**
     * Stores the caller's list itself and does not notify the ListView, so the caller refreshes
     * it.
     */
    public void setData(List<ModelInfo> list){
        this.list=list;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ModelInfo getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ModelInfo item = getItem(position);
        if(item!=null){
            convertView= LayoutInflater.from(context).inflate(R.layout.horn_model_list_item, null);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            ImageView arrowImg = (ImageView) convertView.findViewById(R.id.arrowImg);

            if(title != null){
                item=getItem(position);
                if(item!=null)
                {
                    title.setText(item.getName());
                }
                // The row matching currentUid uses small_text_color, and all other rows use
                // text_color.
                title.setTextColor(context.getResources().getColor(item.getUid()==currentUid?R.color.small_text_color:R.color.text_color));

                    // Rows are freshly inflated, so arrows in rows that don't match keep the image
                    // set in the layout.
                    if(currentUid==item.getUid())
                    {
                        arrowImg.setImageResource(imageId);
                    }
            }
            // Rows from this adapter get id R.id.model_id, while FileListAdapter gives the same
            // layout id 0.
            convertView.setId(R.id.model_id);

        }
        return convertView;
    }

    public void setUID(int uid)
    {
        this.UID=uid;
    }
}

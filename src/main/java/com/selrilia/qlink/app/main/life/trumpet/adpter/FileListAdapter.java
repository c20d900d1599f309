/*
 * Fills a ListView with File names. getView inflates a new horn_model_list_item row on every call
 * and sets only its title text from the item's name. Data comes from setData, and the image id,
 * uid and listeners are held in fields with getters and setters.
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
import com.selrilia.qlink.app.main.life.trumpet.util.File;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

    /**
     * setData stores the caller's list itself, so later changes to that list show up here. It does
     * not call notifyDataSetChanged, so the caller has to refresh the list view.
     */
    private List<File> list=new ArrayList<File>();
    private Context context;
    private int imageId;
    private int currentUid;
    private View.OnClickListener listener;
    private int UID=-1;

    public int getImageId() {
        return imageId;
    }

    /**
     * Saves the image id together with the uid it belongs to.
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

    public FileListAdapter(Context context){
        this.context=context;
    }

    public void setData(List<File> list){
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
    public File getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * A new row is inflated each time, so convertView is not reused. A null item returns
     * convertView as it was passed in.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        File item = getItem(position);
        if(item!=null){
            // With a null parent, the layout parameters of the row's root are not applied, and the
            // ListView gives the row default ones.
            convertView= LayoutInflater.from(context).inflate(R.layout.horn_model_list_item, null);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            ImageView arrowImg = (ImageView) convertView.findViewById(R.id.arrowImg);

            if(title != null){
                item=getItem(position);
                if(item!=null)
                {
                    title.setText(item.getName());
                }
            }
            // Rows from this adapter get id 0, while ModelAdapter gives the same layout the id
            // R.id.model_id.
            convertView.setId(0);

        }
        return convertView;
    }

    public void setUID(int uid)
    {
        this.UID=uid;
    }
}

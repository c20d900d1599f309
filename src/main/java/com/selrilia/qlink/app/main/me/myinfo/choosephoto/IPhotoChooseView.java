/*
 * Lets the presenter drive the photo picker screen: push the loaded list, read or reset the
 * selected index, and edit the shared list before notifying the adapter.
 */
package com.selrilia.qlink.app.main.me.myinfo.choosephoto;

import android.support.v7.widget.RecyclerView;

import com.selrilia.qlink.entity.ScreenShot;
import com.selrilia.qlink.view.ShowToastImpl;

import java.util.ArrayList;

public interface IPhotoChooseView extends ShowToastImpl {
    void setPhotoList(ArrayList<ScreenShot> photoList);

    ArrayList<ScreenShot> getDataList();

    int getCheckedPosition();

    void setCheckedPosition(int position);

    RecyclerView.Adapter getAdapter();
}

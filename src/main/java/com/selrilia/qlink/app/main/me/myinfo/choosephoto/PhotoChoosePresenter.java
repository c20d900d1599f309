/*
 * Loads image paths from the media store off the main thread and checks the selected image before
 * returning it to the launching activity. initPhotos runs the query on a new thread, orders the
 * results by modification date with the newest first, and delivers the list to the view on the
 * main thread, falling back to an empty list on error. doSave reads the selection and the shared
 * list through IPhotoChooseView, and either edits them and shows a message, or sets the result and
 * finishes. The context passed in must be the hosting Activity, because doSave casts it.
 */
package com.selrilia.qlink.app.main.me.myinfo.choosephoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.entity.ScreenShot;
import com.selrilia.qlink.util.LogUtils;
import com.veldevel.lib.util.AndroidUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

public class PhotoChoosePresenter extends BasePresenter {
    private IPhotoChooseView mChooseView;

    public PhotoChoosePresenter(Context context, IPhotoChooseView chooseView){
        super(context);
        mChooseView = chooseView;
    }

    public void doInit(){
        initPhotos();
    }

    /**
     * 初始所有相册信息
     */
    public void initPhotos() {
        mDisposable.add( Flowable.just(1).map(new Function<Integer, ArrayList<ScreenShot>>() {
            @Override
            public ArrayList<ScreenShot> apply(Integer integer) throws Exception {
                ArrayList<ScreenShot> photos = new ArrayList<>();
                String[] projection = { MediaStore.Images.Media.DATA,  
                        MediaStore.Images.Media.DISPLAY_NAME,  
                        MediaStore.Images.Media.TITLE,  
                        MediaStore.Images.Media.SIZE};
                String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";//desc 降序排序
                Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);

                // A null cursor yields an empty list, which the view shows as the no-data layout.
                if (cursor == null) return photos;

                // Each row's DATA path becomes one ScreenShot, kept in cursor order, so the newest
                // image comes first.
                while (cursor.moveToNext()) {
                    // 获取图片的路径
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    photos.add(new ScreenShot(path));
                }
                cursor.close();
                return photos;
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<ScreenShot>>() {
                    @Override
                    public void accept(ArrayList<ScreenShot> photos) throws Exception {
                        mChooseView.setPhotoList(photos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(null, "photo query failed: " + throwable);
                        // On failure the view still gets an empty list, so the placeholder is
                        // shown rather than a blank screen.
                        mChooseView.setPhotoList(new ArrayList<ScreenShot>());
                    }
                }));

    }

    /**
     * 保存照片操作
     */
    public void doSave() {
        // -1 means nothing is selected, so there is no path to return.
        if(mChooseView.getCheckedPosition() == -1){
            mChooseView.show(mContext.getString(R.string.no_item_selected));
            return;
        }
        String path = mChooseView.getDataList().get(mChooseView.getCheckedPosition()).getFilePath();
        File file = new File(path);
        // A file removed since the query is dropped from the list; the checked position is reset
        // only after remove and notifyItemRemoved, because both of them read it.
        if(!file.exists()) {
            mChooseView.getDataList().remove(mChooseView.getCheckedPosition());
            mChooseView.getAdapter().notifyItemRemoved(mChooseView.getCheckedPosition());
            mChooseView.setCheckedPosition(-1);
            mChooseView.show(mContext.getString(R.string.file_not_found));
            return;
        }
        if(TextUtils.isEmpty(path)){
            mChooseView.show(mContext.getString(R.string.just_support_png_jpg));
            return;
        }
        // The format is lowercased before the suffix test, so a value of "JPEG" becomes "jpeg" and
        // passes; anything not ending in jpg, jpeg or png clears the selection and shows the
        // format message.
        String format = AndroidUtil.getImageFormat(path).toLowerCase();
        LogUtils.e(null, "图片格式="+format);
        if(!format.endsWith("jpg") && !format.endsWith("jpeg") && !format.endsWith("png")){
            mChooseView.getDataList().get(mChooseView.getCheckedPosition()).setChecked(0);
            mChooseView.getAdapter().notifyItemChanged(mChooseView.getCheckedPosition());
            mChooseView.setCheckedPosition(-1);
            mChooseView.show(mContext.getString(R.string.just_support_png_jpg));
            return;
        }
        // The path goes back under the "filepath" extra with RESULT_OK to the activity that
        // started this screen for a result.
        Intent intent = new Intent();
        intent.putExtra("filepath",path);
        ((Activity)mContext).setResult(Activity.RESULT_OK, intent);
        ((Activity)mContext).finish();
    }
}

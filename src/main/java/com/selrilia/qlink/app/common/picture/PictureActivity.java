/*
 * Shows every image on external storage, newest modified first, in a grid and lets the user toggle
 * images into a selection list seeded from the caller. initData reads the limit and the earlier
 * selection from the intent, fills mPathList from the media store and only then attaches the
 * adapter. Each tap flips one path in mSelectList. It then either redraws the grid or, once the
 * list reaches the limit, returns the list with RESULT_OK and closes.
 */
package com.selrilia.qlink.app.common.picture;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.manager.NewBitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   :从相册选择图片，选满maxCount张后以"select_list"返回
 */
public class PictureActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView mGridView;
    /**
     * Absolute file paths in the order the query returned them; a grid position indexes straight
     * into this list.
     */
    private List<String> mPathList = new ArrayList<>();
    /**
     * Starts as the caller's list, or empty when none was passed; paths already in it show dimmed
     * and count toward the limit.
     */
    private ArrayList<String> mSelectList;
    private int mMaxCount;

    /**
     * initData reads these same extras back; maxCount is how many selected paths end the picking.
     */
    public static void startActivityForResult(Activity activity, ArrayList<String> selectList, int requestCode, int maxCount) {
        Intent intent = new Intent(activity, PictureActivity.class);
        intent.putStringArrayListExtra("select_list", selectList);
        intent.putExtra("max_count", maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_picture);
        mGridView = (GridView) findViewById(R.id.picture_gv);
    }

    @Override
    protected void initListener() {
        mGridView.setOnItemClickListener(this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_picture_title);
        // Defaults to 1, so without the extra the first new image tapped ends the screen.
        mMaxCount = getIntent().getIntExtra("max_count", 1);
        mSelectList = getIntent().getStringArrayListExtra("select_list");
        if (mSelectList == null) {
            mSelectList = new ArrayList<>();
        }
        // Only the DATA column is requested, so index 0 in the loop below is the file path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mPathList.add(cursor.getString(0));
            }
            // The cursor is closed once the paths are copied; a null cursor just leaves the grid
            // empty.
            cursor.close();
        }
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = mPathList.get(position);
        // Tapping a selected path deselects it, so a path is never held twice.
        if (mSelectList.contains(path)) {
            mSelectList.remove(path);
        } else {
            mSelectList.add(path);
        }
        // Example: with maxCount 3 and two paths already chosen, tapping a third new image makes
        // the size 3 and returns at once. Tapping a chosen one instead drops the size to 1 and
        // redraws.
        if (mSelectList.size() >= mMaxCount) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("select_list", mSelectList);
            // full_image is always false from this screen.
            intent.putExtra("full_image", false);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        NewBitmapManager.removeObject(this);
        super.onDestroy();
    }

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mPathList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPathList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are; only a fresh cell gets its layout params and
            // scale type.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                // Fixed cell height of 120 dp in pixels, while the width follows the column. At
                // density 2.0 that is 240 px.
                int size = (int) (120 * getResources().getDisplayMetrics().density);
                imageView = new ImageView(PictureActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            String path = mPathList.get(position);
            // Selected images are drawn at half opacity. The alpha is set on every bind because a
            // recycled cell may still carry another path's state.
            imageView.setAlpha(mSelectList.contains(path) ? 0.5f : 1f);
            NewBitmapManager.loadBitmap(PictureActivity.this, path, R.mipmap.icon_chat_default_image, 0, imageView);
            return imageView;
        }
    };
}

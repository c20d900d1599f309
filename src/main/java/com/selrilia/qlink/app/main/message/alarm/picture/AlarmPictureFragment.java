/*
 * Shows the alarm picture entries passed in the fragment arguments as swipeable full-size images,
 * with a "current/total" counter above them. getNewBundle builds the arguments and initData reads
 * them back, sizes an ImageView array with one slot per entry, and attaches the pager adapter. The
 * adapter fills that array lazily and asks NewBitmapManager to load each picture for the stored
 * device id. The page listener keeps the counter in step, and onDestroy clears the image cache
 * entry keyed by this class's name. initListener and initData use the views found in initView, so
 * initView must run first.
 */
package com.selrilia.qlink.app.main.message.alarm.picture;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseFragment;
import com.selrilia.qlink.manager.NewBitmapManager;
import com.selrilia.qlink.util.CommonUtil;
import com.veldevel.net.AlarmFileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlarmPictureFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private static final String TAG = AlarmPictureFragment.class.getSimpleName();
    private ViewPager mViewPager;
    private List<AlarmFileInfo> mList;
    private int mDevId;
    private ImageView[] mImageViews;
    private TextView mCountView;

    /**
     * The keys "dev_id" and "list" must match the ones initData reads. The list is cast to
     * ArrayList, so callers pass an ArrayList of Parcelable entries.
     */
    public static Bundle getNewBundle(int devId,List<AlarmFileInfo> list){
        Bundle bundle=new Bundle();
        bundle.putInt("dev_id",devId);
        bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) list);
        return bundle;
    }
    @Override
    protected void readData(Bundle bundle) {
    }

    @Override
    protected void saveData(Bundle bundle) {
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_alarm_picture, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.alarm_picture_vp);
        mCountView = (TextView) view.findViewById(R.id.alarm_picture_count_tv);
        return view;
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initListener() {
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDevId = bundle.getInt("dev_id");
            mList = bundle.getParcelableArrayList("list");
        }
        // With no entries no adapter is set, so the pager shows only the default icon as its
        // background and mImageViews stays null.
        if (mList == null||mList.isEmpty()) {
            mViewPager.setBackground(getResources().getDrawable(R.mipmap.default_icon));
        } else {
            // Slots start null and are filled by instantiateItem, so the array length always
            // equals getCount.
            mImageViews = new ImageView[mList.size()];
            mViewPager.setAdapter(mPagerAdapter);

        }
        // The counter starts on the first page; with a null or empty list its text is left as it was.
        if (mList!=null&&!mList.isEmpty())
        mCountView.setText(String.format(Locale.getDefault(),"%d/%d",1,mList.size()));
    }

    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is detached but kept in mImageViews, so the page reuses it when it is
            // scrolled back into range.
            container.removeView(mImageViews[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuse the view already made for this position, or create one and cache it.
            ImageView view = mImageViews[position];
            if (view == null) {
                view = createImageView();
                mImageViews[position] = view;
            }
            final AlarmFileInfo fileInfo = mList.get(position);
            if (fileInfo != null) {
                // The tag uses the same class-name key that onDestroy passes to
                // CommonUtil.removeCache. icon_chat_default_image is passed as the placeholder
                // image.
                view.setTag(R.id.image_cache_key,AlarmPictureFragment.class.getName());
                NewBitmapManager.loadBitmap(AlarmPictureFragment.this,mDevId,fileInfo.getFileName(),fileInfo.getFileId(),10,R.mipmap.icon_chat_default_image,view);
            }

            // A cached view may still be attached to an old container, and a View can have only
            // one parent, so it is detached before being added at index 0.
            if (view.getParent() == null) {
                container.addView(view, 0);
            } else {
                ((ViewGroup) view.getParent()).removeView(view);
                container.addView(view, 0);
            }
            return view;
        }
    };

    private ImageView createImageView(){
        ImageView view=new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtil.removeCache(AlarmPictureFragment.class.getName());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based, so on the third of five pages position 2 shows "3/5".
        mCountView.setText(String.format(Locale.getDefault(),"%d/%d",position+1,mList.size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

/*
 * Hosts two pages, a horn library and a task library, as fragments in one container and switches
 * between them with two segmented header buttons. The device info and robot name arrive in the
 * launching intent's extras; the device info goes to the horn page and to the add pop-up, and the
 * task page reads it back through the FragmentCallBack method getDeviceInfo. Switching pages
 * restyles both buttons and hides the old fragment instead of replacing it, so each page keeps its
 * state.
 */
package com.selrilia.qlink.app.main.life.trumpet;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.life.trumpet.view.HornPopWindow;
import com.selrilia.qlink.entity.UserInfo;
import com.veldevel.lib.util.ScreenUtil;

/**
 * 任务库窗口
 */
public class SmallHornActivity extends BaseActivity implements View.OnClickListener, TaskLibraryFragment.FragmentCallBack {

    private Button btnLeft, btnRight;
    private ImageButton imgLeft, imgRight;
    private RelativeLayout frameLayout, headerLayout;
    private TextView robotName, tvNull;
    private ImageView imgNull;
    private Context mContext;

    private UserInfo mDeviceInfo;
    /**
     * Index 0 holds the horn library page and index 1 the task library page; both are created once
     * in initData and reused on every switch.
     */
    private Fragment[] mFragment = new Fragment[2];
    /**
     * The fragment currently shown; showFragment compares against it to skip redundant
     * transactions.
     */
    private Fragment mContentFragment;
    private HornPopWindow hornPopWindow;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_small_horn);
        imgLeft = (ImageButton) findViewById(R.id.left_imbt);
        imgRight = (ImageButton) findViewById(R.id.right_imbt);
        btnLeft = (Button) findViewById(R.id.action_btn_left);

        btnRight = (Button) findViewById(R.id.action_btn_right);
        robotName = (TextView) findViewById(R.id.tv_title_robot);
        headerLayout = (RelativeLayout) findViewById(R.id.actionbar);
        imgNull = (ImageView) findViewById(R.id.no_image);
        tvNull = (TextView) findViewById(R.id.text_null);

        imgLeft.setImageResource(R.mipmap.actionbar_back);
        imgRight.setImageResource(R.mipmap.icon_add_white);
        btnLeft.setText(getString(R.string.horn_library));
        btnRight.setText(getString(R.string.today_task));
        // Stored for the drawable, colour and screen-size lookups in switchPage and onClick.
        mContext = this;
    }

    @Override
    protected void initListener() {
        imgLeft.setOnClickListener(this);
        imgRight.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            robotName.setText(b.getString("robot_name"));
            Parcelable parcelable = b.getParcelable("deviceinfo");
            // mDeviceInfo stays null when the extra is missing or of another type, and the horn
            // page then skips its placeholder setup.
            if (parcelable != null && parcelable instanceof UserInfo)
                mDeviceInfo = (UserInfo) parcelable;
        }

        // The device info is handed over before either fragment is attached, so it is in place
        // when the horn page's initData runs.
        mFragment[0] = new HornLibraryFragment();
        mFragment[1] = new TaskLibraryFragment();
        ((HornLibraryFragment) mFragment[0]).setUserInfo(getDeviceInfo());
        ((TaskLibraryFragment) mFragment[1]).setCallBack(this);
        // The pop-up gets the same device reference, which may be null.
        hornPopWindow = new HornPopWindow(this);
        hornPopWindow.setDevice(mDeviceInfo);
        // Opens on the horn library page with the left button styled as selected.
        switchPage(btnLeft);
    }

    @Override
    protected void saveData(Bundle b) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_btn_left:
                switchPage(v);
                break;
            case R.id.action_btn_right:
                switchPage(v);
                break;
            case R.id.left_imbt:
                finish();
                break;
            case R.id.right_imbt:
                // The action bar height plus the status bar height is passed as the vertical
                // offset for showing the pop-up.
                hornPopWindow.showPop(mBaseView, headerLayout.getHeight() + ScreenUtil.getStatusHeight
                        (mContext));
                break;
        }
    }

    public void switchPage(View view) {
        // A 3 dp corner radius converted to pixels.
        final int radius = ScreenUtil.dip2px(3f);
        // setCornerRadii takes x,y pairs for top-left, top-right, bottom-right and bottom-left, so
        // LEFT rounds only the outer left corners and RIGHT only the outer right ones.
        final float LEFT_RADIUS[] = new float[]{radius, radius, 0, 0, 0, 0, radius, radius};
        final float RIGHT_RADIUS[] = new float[]{0, 0, radius, radius, radius, radius, 0, 0};
        // The chosen button gets a white fill and toolbar-coloured text, and the other gets a
        // white-stroked blue fill and white text; the casts need both drawables to be
        // GradientDrawable shapes.
        if (view.getId() == R.id.action_btn_left) {
            btnLeft.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_shape_fill_white));
            ((GradientDrawable) btnLeft.getBackground()).setCornerRadii(LEFT_RADIUS);
            btnLeft.setTextColor(ContextCompat.getColor(mContext, R.color.toolbar_text_color));
            showFragment(mFragment[0]);
            btnRight.setBackground(ContextCompat.getDrawable(mContext,
                    R.drawable.button_shape_stroke_white_fill_blue));
            ((GradientDrawable) btnRight.getBackground()).setCornerRadii(RIGHT_RADIUS);
            btnRight.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else if (view.getId() == R.id.action_btn_right) {
            btnRight.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_shape_fill_white));
            ((GradientDrawable) btnRight.getBackground()).setCornerRadii(RIGHT_RADIUS);
            btnRight.setTextColor(ContextCompat.getColor(mContext, R.color.toolbar_text_color));
            showFragment(mFragment[1]);
            btnLeft.setBackground(ContextCompat.getDrawable(mContext,
                    R.drawable.button_shape_stroke_white_fill_blue));
            ((GradientDrawable) btnLeft.getBackground()).setCornerRadii(LEFT_RADIUS);
            btnLeft.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        }
    }


    private void showFragment(Fragment fragment) {
        if (fragment == null) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Showing the fragment that is already current commits nothing.
        if (fragment != mContentFragment) {
            if (mContentFragment != null && mContentFragment.isAdded()) {
                transaction.hide(mContentFragment);
            }
            mContentFragment = fragment;
            // Each page is added only the first time; after that hide and show reuse the same
            // instance and its views.
            if (!fragment.isAdded()) {
                transaction.add(R.id.fragment_layout, fragment);
            }
            transaction.show(fragment).commit();
        }
    }

    @Override
    public UserInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    @Override
    protected void onDestroy() {
        // Called directly only on the fragment currently shown, before the activity's own
        // teardown.
        if (mContentFragment != null)
            mContentFragment.onDestroy();
        super.onDestroy();
    }
}

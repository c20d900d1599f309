/*
 * Shows a two-page pager under tabs, with sessions on the first page and friends on the second,
 * plus a header button that opens a popup menu. The title shows the result of the last login
 * response. initView binds the views, and initData then builds the child fragments and wires the
 * adapter and the tabs to them, so it needs the views from initView. A local broadcast receiver is
 * registered in initReceiver and unregistered in onDestroy, and it rewrites the title whenever a
 * login response arrives.
 */
package com.selrilia.qlink.app.main.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseFragment;
import com.selrilia.qlink.app.main.message.friend.FriendFragment;
import com.selrilia.qlink.app.main.message.session.SessionFragment;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.view.MessageMoreManager;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.view.TabView;

import java.util.Locale;

/**
 * 消息Fragment
 */
public class MessageFragment extends BaseFragment implements TabView.Callback, View.OnClickListener {

    private static final String TAG = "MessageFragment";

    private ImageView mAddView;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * Index 0 holds the session page and index 1 the friend page. The adapter takes its page count
     * from this array's length, so it must stay the same size as mTitles.
     */
    private Fragment[] mFragments = new Fragment[2];
    /**
     * Tab title string resources, in the same order as mFragments.
     */
    private int[] mTitles = {R.string.qh_message, R.string.qh_contacts};
    private MessageMoreManager mMoreManager;

    private MessagePresenter mPresenter;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        mAddView = (ImageView) view.findViewById(R.id.header_add_iv);

        mTabLayout = (TabLayout) view.findViewById(R.id.message_tab);
        mViewPager = (ViewPager) view.findViewById(R.id.message_vp);
        return view;
    }

    @Override
    protected void initData() {
        // Starts with the plain title; the receiver adds an error suffix later if login fails.
        setTitleText(String.format(Locale.getDefault(), "%s", getString(R.string.qh_main_tab_chats)));
        mFragments[0] = new SessionFragment();
        mFragments[1] = new FriendFragment();

        // Uses the child fragment manager because the pages are nested inside this fragment.
        mViewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
        // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter must
        // be set before this call.
        mTabLayout.setupWithViewPager(mViewPager);

        mMoreManager = new MessageMoreManager(getActivity());

        mPresenter = new MessagePresenter(getContext());
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.qlink.login.response");
        // Only broadcasts sent through LocalBroadcastManager in this process reach the receiver;
        // onDestroy removes it again.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, filter);
    }

    @Override
    protected void readData(Bundle savedInstanceState) {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initListener() {
        mAddView.setOnClickListener(this);
    }

    /**
     * 选择变化
     *
     * @param view     当前View
     * @param position 当前位置
     * @param tag      标签
     */
    @Override
    public void onCallback(View view, int position, String tag) {
        // Jumps to the page without the scroll animation; position must be 0 or 1 to match
        // mFragments.
        mViewPager.setCurrentItem(position, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_add_iv:
                // Offsets the popup by the header height plus the status bar height, so it opens
                // just below the header.
                mMoreManager.showPop(mBaseView, mHeaderLayout.getHeight() + ScreenUtil.getStatusHeight(getContext()));
                break;
        }
    }

    private class PagerAdapter extends FragmentPagerAdapter {

        private PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position runs from 0 to getCount() - 1, which matches the indexes of mTitles.
            return getString(mTitles[position]);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initData instead of creating new ones.
            return mFragments[position];
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }
    }

    @Override
    public void onDestroy() {
        // Closes the popup menu and stops login broadcasts before the fragment is torn down.
        mMoreManager.dismissPop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            System.gc();
        }
    }

    /**
     * A result of 0 restores the plain title. Any other value, including -1 when the extra is
     * missing, appends the error text in parentheses, giving for example "<chats>(<message for
     * 3>)" when result is 3.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selrilia.qlink.login.response".equals(action)) {
                int result = intent.getIntExtra("result", -1);
                if (result != 0) {
                    setTitleText(String.format(Locale.getDefault(), "%s(%s)", getString(R.string.qh_main_tab_chats), ErrorMsgManager.getString(getContext(), result)));
                } else {
                    setTitleText(String.format(Locale.getDefault(), "%s", getString(R.string.qh_main_tab_chats)));
                }
            }
        }
    };
}

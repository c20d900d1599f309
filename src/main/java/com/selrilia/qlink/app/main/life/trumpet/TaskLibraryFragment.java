/*
 * Shows seven day pages of horn tasks in a ViewPager and a play button for the task on the robot,
 * and routes robot answers from a local broadcast. Answers whose seq minus 2017 falls in 0 to 6 go
 * to that day's TaskFragment presenter. Answers of type 1050706, 1050707 or 1050708 go to
 * TaskLibraryPresenter, which is built with this fragment as its view. The receiver is registered
 * in initReceiver and unregistered in onDestroyView, where the presenter is also closed.
 */
package com.selrilia.qlink.app.main.life.trumpet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseFragment;
import com.selrilia.qlink.app.main.life.trumpet.task.TaskFragment;
import com.selrilia.qlink.app.main.life.trumpet.view.ITaskLibraryView;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.veldevel.net.SettingParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The horn tasks of today and the next days, one TaskFragment (day offset) per page, and the
 * play/pause button of the task now on the robot. Robot answers ("26") go to the day page whose
 * seq (2017 + offset) they carry, and play answers (1050706-1050708) to TaskLibraryPresenter.
 */
public class TaskLibraryFragment extends BaseFragment implements ITaskLibraryView {
    /**
     * Number of pages, and also the range of seq offsets accepted from 2017.
     */
    private static final int DAYS = 7;

    /**
     * Supplies the device each day page works on. It must be set through setCallBack before
     * initView, or the pages get null.
     */
    public interface FragmentCallBack {
        UserInfo getDeviceInfo();
    }

    private FragmentCallBack mCallBack;
    private ViewPager mPager;
    private ImageView mPlayImg;
    private TaskFragment[] mFragments = new TaskFragment[DAYS];
    private TaskLibraryPresenter mPresenter;
    /**
     * Last reported play state; 1 makes the button pause, any other value makes it play.
     */
    private int mPlayStatus;
    /**
     * Id of the task on the robot; 0 or less means none.
     */
    private int mPlayId;

    public void setCallBack(FragmentCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_task_library, container, false);
        mPager = (ViewPager) view.findViewById(R.id.task_pager);
        mPlayImg = (ImageView) view.findViewById(R.id.task_play_img);
        // Pages are created once; the null check stops at the first page that already exists, so a
        // rebuilt view reuses them. Each page gets its day offset as "index".
        for (int i = 0; i < DAYS && mFragments[i] == null; i++) {
            Bundle args = new Bundle();
            args.putInt("index", i);
            mFragments[i] = new TaskFragment();
            mFragments[i].setArguments(args);
            mFragments[i].setUserInfo(mCallBack == null ? null : mCallBack.getDeviceInfo());
        }
        // getChildFragmentManager keeps the pages nested inside this fragment.
        mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return DAYS;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 0) {
                    return getString(R.string.today);
                }
                // Titles after the first add the page offset to today and show it as month-day, so
                // page 1 shows tomorrow.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, position);
                return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(calendar.getTime());
            }
        });
        return view;
    }

    @Override
    protected void initListener() {
        mPlayImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no task only a toast is shown; otherwise the button toggles against the
                // last reported state.
                if (mPlayId <= 0) {
                    showToast(getString(R.string.horn_no_task_playing));
                } else if (mPlayStatus == 1) {
                    mPresenter.toPauseTrumpetTask();
                } else {
                    mPresenter.toPlayTrumpetTask();
                }
            }
        });
    }

    @Override
    protected void initReceiver() {
        // Listens for local broadcasts with action "26" that carry a JniResponse in the "response"
        // extra.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, new IntentFilter(String.valueOf(26)));
    }

    @Override
    protected void initData() {
        mPresenter = new TaskLibraryPresenter(getContext(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-reads the play state and reloads the day page being shown, if its
        // fragment is attached.
        mPresenter.getTrumpetTaskPlayStatus();
        TaskFragment current = mFragments[mPager.getCurrentItem()];
        if (current.isAdded()) {
            mPresenter.updateData(mPager.getCurrentItem(), current.getPresenter(), current);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniResponse response = intent.getParcelableExtra("response");
            if (response == null) {
                return;
            }
            // A seq of 2019 gives offset 2, the third page. Any seq outside 0 to 6 is instead
            // checked as a play answer.
            long offset = response.getSeq() - 2017;
            if (offset >= 0 && offset < DAYS) {
                TaskFragment fragment = mFragments[(int) offset];
                // A page that is not attached drops its answer.
                if (!fragment.isAdded()) {
                    return;
                }
                if (response.getResult() == 0) {
                    fragment.getPresenter().handleResult(response.getObj());
                } else {
                    // On failure the page first ends its request and then shows the error.
                    fragment.onFinishRequest();
                    fragment.onFailed(ErrorMsgManager.getString(getContext(), response.getResult()));
                }
            } else if (response.getObj() instanceof SettingParams) {
                int type = ((SettingParams) response.getObj()).getType();
                // A failed 1050708 answer stays silent; failures of the other two types are
                // reported.
                if (type == 1050706 || type == 1050707 || type == 1050708) {
                    if (response.getResult() == 0) {
                        mPresenter.handleResult(response.getObj());
                    } else if (type != 1050708) {
                        onFailed(ErrorMsgManager.getString(getContext(), response.getResult()));
                    }
                }
            }
        }
    };

    @Override
    public void onSuccess() {
        super.onSuccess();
    }

    @Override
    public void onFailed(String msg) {
        super.onFailed(msg);
    }

    @Override
    public void setPlayStatus(int status) {
        mPlayStatus = status;
    }

    /**
     * The task now on the robot; the day pages mark it.
     */
    @Override
    public void setPlayID(int id) {
        mPlayId = id;
        // Only pages attached right now receive the id.
        for (TaskFragment fragment : mFragments) {
            if (fragment.isAdded()) {
                fragment.getPresenter().setCurrPlayId(id);
            }
        }
    }

    @Override
    public int getPlayID() {
        return mPlayId;
    }

    @Override
    public ImageView getPlayImg() {
        return mPlayImg;
    }

    /**
     * Toasts are shown only while this fragment is visible.
     */
    @Override
    public boolean showToast() {
        return isVisible();
    }

    @Override
    protected void readData(Bundle bundle) {
    }

    @Override
    protected void saveData(Bundle bundle) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration made in initReceiver. The null check covers a view torn down
        // before initData built the presenter.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        if (mPresenter != null) {
            mPresenter.close();
        }
    }
}

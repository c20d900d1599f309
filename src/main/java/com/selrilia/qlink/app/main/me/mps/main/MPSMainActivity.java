/*
 * Shows the robots of the chosen group in a list that grows a page at a time, while
 * MPSMainPresenter makes the requests and feeds results back through the IMPSMainView methods.
 * initData builds the presenter, takes its initial Page and starts with the token request under a
 * progress dialog. Scrolling to the last row asks for the next page of the current group. The
 * activity holds the state the presenter reads and replaces: current group, group list, page and
 * robot list. Taps go to the presenter: a row opens that robot's detail, and the buttons open the
 * group menu or the other MPS screens.
 */
package com.selrilia.qlink.app.main.me.mps.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.me.mps.entity.Device;
import com.selrilia.qlink.app.main.me.mps.entity.Page;
import com.selrilia.qlink.app.main.me.mps.entity.RobotGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * MPS service: the robots of a robot group, the group choice and the ways to the push library,
 * the push records and the uploads. Opened from the "me" page menu once a token was obtained.
 */
public class MPSMainActivity extends BaseActivity implements IMPSMainView, View.OnClickListener {

    private View mNullLayout;
    private ImageView mNullImg;
    private TextView mNullTv;
    private ListView mListView;
    private TextView mGroupTv;
    private TextView mRobotCountTv;
    private MPSMainPresenter mPresenter;
    /**
     * Starts as an empty group, with group id 0 and no name, so getCurrGroup is never null before
     * the presenter sets a real one.
     */
    private RobotGroup mCurrGroup = new RobotGroup();
    private List<RobotGroup> mRobotGroup;
    private Page mCurrPage;
    /**
     * This one list object is shared with mAdapter for the activity's whole life; setRobotList
     * refills it in place rather than replacing it.
     */
    private List<Device> mRobotList = new ArrayList<>();
    /**
     * True while a request is out; it keeps the scroll listener from asking for another page until
     * onFinishRequest clears it.
     */
    private boolean mLoading = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mps_main);
        mNullLayout = findViewById(R.id.mps_null_layout);
        mNullImg = (ImageView) findViewById(R.id.mps_null_iv);
        mNullTv = (TextView) findViewById(R.id.mps_null_tv);
        mListView = (ListView) findViewById(R.id.mps_robot_lv);
        mGroupTv = (TextView) findViewById(R.id.mps_group_tv);
        mRobotCountTv = (TextView) findViewById(R.id.mps_robot_count_tv);
    }

    @Override
    protected void initListener() {
        mGroupTv.setOnClickListener(this);
        findViewById(R.id.mps_push_tv).setOnClickListener(this);
        findViewById(R.id.mps_push_record_tv).setOnClickListener(this);
        findViewById(R.id.mps_upload_tv).setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView has no header rows, so the clicked position indexes mRobotList
                // directly.
                mPresenter.goToDetail(mRobotList.get(position));
            }
        });
        // The next page is asked for when the last row comes into view.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stops when a request is already out, the list is empty, the last row is not yet
                // visible, or no page is left. Example: with 20 rows, first visible 12 and 8
                // visible, 12 + 8 = 20 is not below 20, so the last row shows; if the page is 2 of
                // 2 it still returns, and if it is 1 of 2 it asks for page 2.
                if (mLoading || totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount
                        || mCurrPage.getCurrentPage() >= mCurrPage.getTotalPage()) {
                    return;
                }
                // Set before the call because onScroll fires repeatedly while the last row stays
                // visible; without it the same page would be requested many times.
                mLoading = true;
                mPresenter.getRobotList(mCurrPage.getPageSize(), mCurrGroup.getGroupId(), mCurrPage.getCurrentPage() + 1);
            }
        });
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.center_mps_string);
        mPresenter = new MPSMainPresenter(this, this);
        // Must come before the adapter and scroll listener can run, since onScroll reads mCurrPage
        // without a null check.
        mCurrPage = mPresenter.initPage();
        mListView.setAdapter(mAdapter);
        // Blocks paging while the first request runs; onFinishRequest clears it.
        mLoading = true;
        showDialog();
        mPresenter.initToken();
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mps_group_tv:
                mPresenter.showRobotGroupMenu(getString(R.string.mps_choose_group));
                break;
            case R.id.mps_push_tv:
                mPresenter.goIntoBusinessLib();
                break;
            case R.id.mps_push_record_tv:
                mPresenter.goIntoPushRecord();
                break;
            case R.id.mps_upload_tv:
                mPresenter.toUploadingPage();
                break;
        }
    }

    @Override
    public View getNullLayout() {
        return mNullLayout;
    }

    @Override
    public View getListView() {
        return mListView;
    }

    @Override
    public ImageView getNullImg() {
        return mNullImg;
    }

    @Override
    public TextView getNullTv() {
        return mNullTv;
    }

    @Override
    public TextView getRobotCountTv() {
        return mRobotCountTv;
    }

    @Override
    public void onFinishRequest() {
        mLoading = false;
        dismissDialog();
    }

    @Override
    public RobotGroup getCurrGroup() {
        return mCurrGroup;
    }

    @Override
    public void setCurrGroup(RobotGroup robotGroup) {
        mCurrGroup = robotGroup;
        // Needs a non-null group: the name is read straight away.
        mGroupTv.setText(robotGroup.getGroupName());
    }

    @Override
    public void setGroupButtonEnable(boolean enable) {
        mGroupTv.setEnabled(enable);
    }

    @Override
    public void setRobotGroupInfo(List<RobotGroup> robotGroup) {
        mRobotGroup = robotGroup;
    }

    @Override
    public List<RobotGroup> getRobotGroup() {
        return mRobotGroup;
    }

    @Override
    public Page getCurrPage() {
        return mCurrPage;
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setRobotList(List<Device> robotList) {
        // Clearing and copying keeps the adapter on the same list object, so a
        // notifyDataSetChanged afterwards is enough.
        mRobotList.clear();
        mRobotList.addAll(robotList);
    }

    @Override
    public List<Device> getRobotList() {
        return mRobotList;
    }

    @Override
    public void updateUi() {
        // The rows are redrawn first; then the presenter updates the online and total count from
        // the list as it now stands.
        mAdapter.notifyDataSetChanged();
        mPresenter.setOnlineAndTotalDevicesData();
    }

    @Override
    public void setCurrentGroupRobotListCount(String count) {
        mRobotCountTv.setText(count);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the presenter once the activity is gone.
        mPresenter.close();
    }

    /**
     * Reads mRobotList live, so anything that changes that list must be followed by updateUi or a
     * notify call.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mRobotList.size();
        }

        @Override
        public Device getItem(int position) {
            return mRobotList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a scrolled-off row when one is given and inflates only when none is
            // available; every field is set again below, so no old values remain.
            if (convertView == null) {
                convertView = LayoutInflater.from(MPSMainActivity.this).inflate(R.layout.item_mps_robot, parent, false);
            }
            Device device = getItem(position);
            ((TextView) convertView.findViewById(R.id.mps_robot_name_tv)).setText(device.getName());
            ((TextView) convertView.findViewById(R.id.mps_robot_devid_tv)).setText(device.getDevId());
            ((TextView) convertView.findViewById(R.id.mps_robot_state_tv)).setText(
                    device.getOnline() == 3 ? R.string.mps_robot_online : R.string.mps_robot_offline);
            return convertView;
        }
    };
}

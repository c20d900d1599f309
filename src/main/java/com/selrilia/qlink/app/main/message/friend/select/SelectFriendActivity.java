/*
 * A screen where the user ticks friends or group members in a multiple-choice list and confirms
 * the choice. It reads the room id and mode from its intent and lets SelectFriendPresenter load
 * the candidates. On confirm, it hands the ticked entries back to the presenter. Request results
 * arrive as local broadcasts, which the receiver routes to the presenter: the group-info reply
 * under its own action, and actions 66, 67 and 68 through a JniResponse extra. The receiver is
 * removed in onDestroy before the presenter is closed.
 */
package com.selrilia.qlink.app.main.message.friend.select;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择好友（群成员）
 */
public class SelectFriendActivity extends BaseActivity implements ISelectFriendView {
    private static final String TAG = "SelectFriendActivity";

    private ListView mListView;
    /**
     * Rows in adapter order. setList replaces it, so a list position indexes straight into it.
     */
    private List<UserInfo> mList = new ArrayList<>();
    private int mRoomId;
    private int mMode;
    private SelectFriendPresenter mPresenter;

    /**
     * @param roomId 单聊时为对方uid，群聊时为群id，"+"创建时为0
     * @param mode   1 创建群聊，2 邀请好友入群，3 移出群成员
     */
    public static void startActivity(Context context, int roomId, int mode) {
        Intent intent = new Intent(context, SelectFriendActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_friend);
        mListView = (ListView) findViewById(R.id.select_friend_lv);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.select_friend_ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<UserInfo> selected = new ArrayList<>();
                // Checked positions exist only because initData set CHOICE_MODE_MULTIPLE. They
                // match mList one to one because setList built the adapter from that same list.
                // For example, with rows 0 and 2 ticked out of three, selected holds mList[0] and
                // mList[2].
                SparseBooleanArray checked = mListView.getCheckedItemPositions();
                for (int i = 0; i < mList.size(); i++) {
                    if (checked.get(i)) {
                        selected.add(mList.get(i));
                    }
                }
                // An empty selection is still passed on; the presenter answers it with a failure
                // message instead of sending anything.
                mPresenter.submit(selected);
            }
        });
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // The numeric actions are registered as strings. The presenter handles 66, 67 and 68 as
        // the create, invite and remove replies.
        filter.addAction(String.valueOf(66));
        filter.addAction(String.valueOf(67));
        filter.addAction(String.valueOf(68));
        filter.addAction("com.selrilia.qlink.get.group.info.response");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Missing extras fall back to room 0 and mode 1, which is the "+" create-group case.
        mRoomId = getIntent().getIntExtra("room_id", 0);
        mMode = getIntent().getIntExtra("mode", 1);
        // Only mode 3 uses the member title; modes 1 and 2 pick from friends.
        setTitleText(mMode == 3 ? R.string.qh_select_member : R.string.qh_select_friend);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mPresenter = new SelectFriendPresenter(this, this);
        // query finishes on another thread and then calls setList, so the list is empty at first.
        mPresenter.query();
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public int getRoomId() {
        return mRoomId;
    }

    @Override
    public int getMode() {
        return mMode;
    }

    @Override
    public void setList(List<UserInfo> list) {
        // Keeps the presenter's own list so that clicks map back to the same UserInfo objects.
        mList = list;
        List<String> names = new ArrayList<>();
        for (UserInfo userInfo : list) {
            // Shows the remark when it is set, and the nickname otherwise.
            names.add(TextUtils.isEmpty(userInfo.getRemark()) ? userInfo.getNickname() : userInfo.getRemark());
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.selrilia.qlink.get.group.info.response".equals(intent.getAction())) {
                // Missing extras become -1 and 0. The presenter ignores any sequence it has not
                // registered.
                mPresenter.groupInfoResponse(intent.getIntExtra("result", -1), intent.getLongExtra("seq", 0));
                return;
            }
            // The numeric actions carry a parcelable JniResponse; a broadcast without one is
            // ignored.
            JniResponse response = intent.getParcelableExtra("response");
            if (response != null) {
                mPresenter.groupResponse(response.getResult(), response.getObj(), response.getSeq());
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering first keeps late broadcasts from reaching the presenter after close.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        mPresenter.close();
        super.onDestroy();
    }
}

/*
 * Shows a group's members in a grid and returns the tapped member to the caller as the "user_info"
 * extra with RESULT_OK. The list is loaded through IGroupMember on a new thread and handed to
 * ChatDetailFriendAdapter on the main thread. onSelect is the hook a subclass replaces to act on a
 * tap instead of returning a result.
 */
package com.selrilia.qlink.app.main.message.chat.detail.manager.groupmember;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.message.chat.detail.ChatDetailFriendAdapter;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.model.GroupMemberImp;
import com.selrilia.qlink.manager.model.biz.IGroupMember;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择群成员，返回"user_info"
 */
public class GroupMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "GroupMemberActivity";

    /**
     * 选择类型：1 转让群主，2 @成员
     */
    public static final int TYPE_TRANSFER = 1;
    /**
     * The type only chooses the title here; both values share the same pick-and-return flow.
     */
    public static final int TYPE_REMIND = 2;

    private GridView mGridView;
    private ChatDetailFriendAdapter mAdapter;
    private Disposable mDisposable;
    /**
     * Protected so subclasses can use the room id read in initData.
     */
    protected int mRoomId;

    public static void startActivityForResult(Activity activity, int roomId, int type, int requestCode) {
        Intent intent = new Intent(activity, GroupMemberActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_group_member);
        mGridView = (GridView) findViewById(R.id.group_member_gv);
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
        mRoomId = getIntent().getIntExtra("room_id", 0);
        // Without a type extra the default is TYPE_REMIND, which gives the select-member title.
        // MemberActivity relies on this because it passes no type.
        int type = getIntent().getIntExtra("type", TYPE_REMIND);
        setTitleText(type == TYPE_TRANSFER ? R.string.qh_transfer_group : R.string.qh_select_member);
        final IGroupMember iGroupMember = new GroupMemberImp(this);
        // The disposable is kept so onDestroy can stop the load if the screen closes first.
        mDisposable = Flowable.just(mRoomId)
                .map(new Function<Integer, List<Object>>() {
                    @Override
                    public List<Object> apply(Integer roomId) throws Exception {
                        List<Object> list = new ArrayList<>();
                        List<UserInfo> members = iGroupMember.getList(roomId);
                        // A null member list becomes an empty grid rather than an error.
                        if (members != null) {
                            list.addAll(members);
                        }
                        return list;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> list) throws Exception {
                        mAdapter = new ChatDetailFriendAdapter(GroupMemberActivity.this, list);
                        mGridView.setAdapter(mAdapter);
                    }
                });
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only UserInfo entries are acted on; any other object in the adapter's list is ignored.
        Object object = mAdapter.getItem(position);
        if (object instanceof UserInfo) {
            onSelect((UserInfo) object);
        }
    }

    /**
     * 选中成员，返回给调用者
     */
    protected void onSelect(UserInfo userInfo) {
        Intent intent = new Intent();
        intent.putExtra("user_info", userInfo);
        // The result goes to the activity that called startActivityForResult, and the screen then
        // closes.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The disposable is null until initData runs, hence the check. Disposing keeps a late load
        // from touching the grid after destruction.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }
}

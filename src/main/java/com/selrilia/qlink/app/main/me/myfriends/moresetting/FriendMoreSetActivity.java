/*
 * Sends a friend's new remark or a deletion through FriendSettingImp on a new thread, then waits
 * for the answer as a local broadcast carrying a "response" with a seq and a result. Each request
 * first stores a fresh seq from AndroidUtil.getSEQ, and the receiver accepts an answer only when
 * both the action and that seq match, so answers to other requests are ignored. A non-zero value
 * returned by the send itself is handled at once as a failure; zero means the result will come by
 * broadcast. Both paths end in solveRemark or solveDelete, which close the progress dialog before
 * acting on the result.
 */
package com.selrilia.qlink.app.main.me.myfriends.moresetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.me.myfriends.MyFriendsActivity;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.model.FriendSettingImp;
import com.selrilia.qlink.view.LengthLimitTextWatcher;
import com.selrilia.qlink.view.RemindDialog;
import com.veldevel.lib.util.AndroidUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * More settings of a friend: the remark ("remark", for the friend "userid") and deleting the
 * friend. A saved remark goes back to the caller as "newremark"; after a deletion the friends
 * list is shown again. The server answers the remark in cmd 18 and the deletion in cmd 9.
 */
public class FriendMoreSetActivity extends BaseActivity implements View.OnClickListener {

    private EditText mRemarkEt;
    private TextView mSaveBtn;
    /**
     * Falls back to 0 when the intent has no "userid".
     */
    private int mUid;
    private String mRemark;
    /**
     * Set just before a remark is sent and compared against each answer's seq.
     */
    private long mRemarkSeq;
    /**
     * Set just before a deletion is sent and compared against each answer's seq.
     */
    private long mDeleteSeq;
    private FriendSettingImp mFriendSetting;
    private CompositeDisposable mDisposable = new CompositeDisposable();

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniResponse response = intent.getParcelableExtra("response");
            // A broadcast without a "response" extra is ignored.
            if (response == null) {
                return;
            }
            // The actions are the command numbers as strings, matching the filter set in
            // initReceiver.
            if (String.valueOf(18).equals(intent.getAction()) && response.getSeq() == mRemarkSeq) {
                solveRemark(response.getResult());
            } else if (String.valueOf(9).equals(intent.getAction()) && response.getSeq() == mDeleteSeq) {
                solveDelete(response.getResult());
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_friend_moreset);
        mRemarkEt = (EditText) findViewById(R.id.remark_et);
        mSaveBtn = (TextView) findViewById(R.id.save_btn);
    }

    @Override
    protected void initListener() {
        mSaveBtn.setOnClickListener(this);
        findViewById(R.id.delete_friend_btn).setOnClickListener(this);
        mRemarkEt.addTextChangedListener(new LengthLimitTextWatcher(mRemarkEt, 20));
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(18));
        filter.addAction(String.valueOf(9));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.more_setting);
        mFriendSetting = new FriendSettingImp(this);
        mUid = getIntent().getIntExtra("userid", 0);
        // A missing "remark" leaves the field empty.
        mRemarkEt.setText(getIntent().getStringExtra("remark"));
        // Puts the cursor after the existing remark so typing continues it.
        mRemarkEt.setSelection(mRemarkEt.getText().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_btn:
                saveRemark();
                break;
            case R.id.delete_friend_btn:
                showDeleteDialog();
                break;
        }
    }

    private void saveRemark() {
        // The remark is trimmed before sending, so "  Tom " is sent and stored as "Tom"; an empty
        // remark is sent as is.
        mRemark = mRemarkEt.getText().toString().trim();
        // The seq is stored before the send starts, so the receiver can match an answer even if it
        // arrives before the send call returns.
        mRemarkSeq = AndroidUtil.getSEQ();
        showDialog();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                return mFriendSetting.setRemark(mUid, mRemark, mRemarkSeq);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Zero only means the request went out; the outcome comes by broadcast and
                        // ends up in solveRemark.
                        if (integer != 0) {
                            solveRemark(integer);
                        }
                    }
                }));
    }

    /**
     * A result of 0 is success; any other value shows the failure text with ErrorMsgManager's
     * message for that code and keeps the screen open.
     */
    private void solveRemark(int result) {
        dismissDialog();
        if (result != 0) {
            showMsg(getString(R.string.circle_modify_failed) + "：" + ErrorMsgManager.getString(this, result));
            return;
        }
        // Only after success is the remark handed to setRemarkResponse and returned to the caller
        // as RESULT_OK under "newremark".
        mFriendSetting.setRemarkResponse(mUid, mRemark, false);
        Intent data = new Intent();
        data.putExtra("newremark", mRemark);
        setResult(RESULT_OK, data);
        finish();
    }

    private void showDeleteDialog() {
        final RemindDialog dialog = new RemindDialog(this);
        dialog.setDialogMessage(getString(R.string.delete_friend_confirm_message));
        dialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation closes before deleteFriend shows the progress dialog.
                dialog.dismiss();
                deleteFriend();
            }
        });
        dialog.show();
    }

    private void deleteFriend() {
        // Stored before the send for the same reason as in saveRemark.
        mDeleteSeq = AndroidUtil.getSEQ();
        showDialog();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                return mFriendSetting.deleteFriend(mUid, mDeleteSeq);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Zero means the request went out and solveDelete will be called by the
                        // receiver.
                        if (integer != 0) {
                            solveDelete(integer);
                        }
                    }
                }));
    }

    /**
     * A non-zero result shows the failure text and leaves the friend and the screen as they are.
     */
    private void solveDelete(int result) {
        dismissDialog();
        if (result != 0) {
            showMsg(getString(R.string.delete_fail) + "：" + ErrorMsgManager.getString(this, result));
            return;
        }
        showMsg(R.string.delete_succ);
        mFriendSetting.deleteFriendResponse(mUid);
        // The friend's detail screen under this one is closed too.
        Intent intent = new Intent(this, MyFriendsActivity.class);
        // CLEAR_TOP finishes the activities above the existing friends list, and SINGLE_TOP keeps
        // that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // Clearing disposes sends still running, so their results never reach a finished activity.
        mDisposable.clear();
    }
}

/*
 * Backs the my-devices list screen: it loads the entries returned by queryMyRobot from the friend
 * database on a background thread and hands them to the view, opens the detail screen for a chosen
 * entry, and deletes an entry after the user confirms. Deletion happens in two steps: deleteDevice
 * sends the request and remembers the uid, then solveDeleteDevice, given the reply, clears local
 * friend, session and chat records and reloads the list. Every subscription is added to
 * mDisposable from BasePresenter.
 */
package com.selrilia.qlink.app.main.me.mydevices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.me.mydevices.devicedetail.MyDeviceDetailActivity;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.manager.db.SessionDBManager;
import com.selrilia.qlink.view.RemindDialog;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.NetApi;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * MyDevice界面提供数据操作API
 */

public class MyDevicePresenter extends BasePresenter {

    /**
     * Fixed once at class load as AndroidUtil.getSEQ() plus 900000 (15 * 60 * 1000); being static
     * final, every delete request in the process sends this same sequence, and solveDeleteDevice
     * uses it to recognise a delete reply.
     */
    public final static long DELETE_DEVICE_SEQ = AndroidUtil.getSEQ() + 15 * 60 * 1000;

    private IMyDeviceView mDeviceView;
    private FriendDBManager mFriendManager;
    private SessionDBManager mSessionDBManager;
    /**
     * Uid captured when the confirm dialog opens; the dialog's shared click listener reads it at
     * click time.
     */
    private int mUid;
    /**
     * Uid of the latest delete request, used when the reply arrives; a second delete before the
     * first reply overwrites it.
     */
    private int mDeletedDeviceId;
    private RemindDialog mDeleteDialog;

    public MyDevicePresenter(Context context, IMyDeviceView view) {
        super(context);
        mDeviceView = view;
        mFriendManager = FriendDBManager.getInstance(mContext);
        mSessionDBManager = SessionDBManager.getInstance(mContext);
    }

    /**
     * Only sets up the title; the list is loaded separately through initDataList.
     */
    public void doInit() {
        initTitleTv();
    }

    private void initTitleTv() {
        mDeviceView.getTitleTv().setText(mContext.getString(R.string.my_device));
        mDeviceView.getTitleTv().setVisibility(View.VISIBLE);
    }


    public void initDataList() {
        // The emitted 1 is ignored and only triggers the query, which runs on a new thread; the
        // list is delivered to the view on the main thread.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, ArrayList<UserInfo>>() {
            @Override
            public ArrayList<UserInfo> apply(Integer integer) throws Exception {
                return (ArrayList<UserInfo>) mFriendManager.queryMyRobot();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<UserInfo>>() {
                    @Override
                    public void accept(ArrayList<UserInfo> list) throws Exception {
                        mDeviceView.setDeviceList(list);
                    }
                }));
    }

    /**
     * mContext must be an Activity, because the result-returning start casts it; the reply comes
     * back under MyDeviceDetailActivity.DETAIL_REQUEST_CODE.
     */
    public void goDeviceDetail(UserInfo device) {
        Intent intent = new Intent(mContext, MyDeviceDetailActivity.class);
        Bundle bundle = new Bundle();
        // The detail screen must read the device back under this same "deviceinfo" key.
        bundle.putParcelable("deviceinfo", device);
        intent.putExtras(bundle);
        ((Activity) mContext).startActivityForResult(intent, MyDeviceDetailActivity.DETAIL_REQUEST_CODE);
    }

    public void showDeviceDeleteDialog(int uid) {
        mUid = uid;
        // The dialog is built once and reused; since the listener reads mUid when clicked,
        // reopening it for another device deletes the newest uid.
        if (mDeleteDialog == null) {
            mDeleteDialog = new RemindDialog(mContext);
            mDeleteDialog.setDialogMessage(mContext.getString(R.string.delete_device_confirm_message));
            mDeleteDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDeleteDialog.dismiss();
                    deleteDevice(mUid);
                }
            });
        }
        mDeleteDialog.show();
    }

    private void deleteDevice(final int uid) {
        mDeletedDeviceId = uid;
        mDisposable.add(Flowable.just(uid).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // Runs off the main thread; the returned code only reports whether the request was
                // sent, not whether the delete finished.
                return NetApi.getInstance().onDeleteFriend(uid, DELETE_DEVICE_SEQ);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // A nonzero code is shown as a mapped error message; on 0 a notice-update
                        // broadcast goes out, while local records stay until solveDeleteDevice
                        // runs.
                        if (integer != 0) {
                            mDeviceView.show(ErrorMsgManager.getString(mContext, integer));
                        } else {
                            BroadcastManager.sendAction(mContext, "com.selrilia.qlink.notice.update");
                        }
                    }
                }));
    }


    public void solveDeleteDevice(JniResponse response) {
        // Any nonzero result shows delete_fail joined with the mapped message and stops, whatever
        // the sequence.
        if (response.getResult() != 0) {
            mDeviceView.show(mContext.getString(R.string.delete_fail) + "：" + ErrorMsgManager.getString(mContext, response.getResult()));
            return;
        }
        // A successful reply whose seq differs from DELETE_DEVICE_SEQ falls through and changes
        // nothing.
        if (response.getResult() == 0 && response.getSeq() == DELETE_DEVICE_SEQ) {
            mDeviceView.show(mContext.getString(R.string.delete_succ));
            mFriendManager.deleteByUid(mDeletedDeviceId);
            // Session and chat rows are removed by room id with type 1, matching the removed
            // friend row.
            mSessionDBManager.deleteByRoomId(mDeletedDeviceId, 1);

            ChatDBManager.getInstance(mContext).deleteByRoomId(mDeletedDeviceId, 1);
            // Other screens are told about the friend change, then this list is reloaded from the
            // database so the deleted entry disappears.
            BroadcastManager.sendAction(mContext, "com.selrilia.qlink.friend.update");
            initDataList();
        }
    }
}

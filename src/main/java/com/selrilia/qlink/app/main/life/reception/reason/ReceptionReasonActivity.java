/*
 * Screen where the user picks why a reception is accepted or refused for one device. It reads its
 * mode, device id and chat from the launch intent, asks the presenter for reply reasons (plus the
 * map list when accepting), and keeps a loading dialog up until the presenter hands back a list.
 * Network results arrive as local broadcasts whose action names the response kind, and the
 * receiver forwards each one to the matching presenter method. Confirming a picked item marks the
 * chat's state and sends the accept, wait or refuse request.
 */
package com.selrilia.qlink.app.main.life.reception.reason;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.dialog.CustomDialogFragment;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.chat.ReceptionChat;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.net.ReceptionMap;

import java.util.List;
import java.util.Locale;

public class ReceptionReasonActivity extends BaseActivity implements IReceptionReasonView
        , View.OnClickListener, ReceptionReasonAdapter.onItemClickListener {

    private ReceptionReasonAdapter mAdapter;
    private ReceptionReasonPresenter mPresenter;
    XRecyclerView mReason;
    PullRefreshLayout mReceptionReasonRefreshLayout;
    private ImageView mCloseBtn;
    // 仪器id
    private int devUid = -1;
    /**
     * Set once from the intent; it picks the title, whether the map list is requested, and which
     * request a confirmed item sends.
     */
    private boolean isRefuse = false;
    /**
     * Chat record whose state is changed and saved when the user confirms a reason.
     */
    private ReceptionChat chat;

    /**
     * @param activity
     * @param isRefuse true:拒绝接待原因,false:选择接待原因
     * @param devUid
     */
    public static void startActivity(Context activity, Boolean isRefuse, int devUid, ReceptionChat chat) {
        // initData reads these same extra keys back; a missing devuid comes back as -1 and a
        // missing mode as false.
        Intent intent = new Intent(activity, ReceptionReasonActivity.class);
        intent.putExtra("isRefuse", isRefuse);
        intent.putExtra("devuid", devUid);
        intent.putExtra("chat", chat);
        activity.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        isRefuse = intent.getBooleanExtra("isRefuse", false);
        devUid = intent.getIntExtra("devuid", -1);
        chat = intent.getParcelableExtra("chat");
        // mReason must already be bound by initView when this runs.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mReason.setLayoutManager(linearLayoutManager);
        // The loading dialog stays up until the presenter calls closeDialog, either when a list is
        // shown or just before the retry prompt.
        showDialog();
        mPresenter = new ReceptionReasonPresenter(this, this);
        // Reply reasons are needed in both modes, but the map list only when accepting; in refuse
        // mode the presenter shows its list as soon as the replies arrive.
        mPresenter.getReceptionReplyRequest();
        if (!isRefuse) {
            setTitleText(getString(R.string.reception));
            mPresenter.MapListReceptionRequest();
        } else {
            setTitleText(getString(R.string.refuse));
        }
    }

    @Override
    public boolean isRefuse() {
        return isRefuse;
    }


    @Override
    public void onItemClick(ReceptionMap reception) {
        if (reception != null) {
            final int index = reception.getIndex();
            final String description = reception.getDescription();
            // The chosen description is inserted into the confirmation text.
            String content = String.format(Locale.getDefault(), getString(R.string.sure_to_choose_reception), description);
            CustomDialogFragment.Builder(content, new CustomDialogFragment.DialogListener() {
                @Override
                public void onConfirm(View view) {
                    // The chat is set to state 5 and saved before the request goes out, so the
                    // saved state changes even if sending then fails.
                    chat.setState(5);
                    mPresenter.updateState(chat);
                    if (!isRefuse) {
                        // The presenter gives every reply row index -2 and each map row its server
                        // index, so a reply row goes to the wait request with its text, while a
                        // map with index 3 goes to ReceptionAcceptRequest(3, name).
                        if (index == -2) {
                            mPresenter.ReceptionAcceptWaitRequest(description);
                        } else {
                            mPresenter.ReceptionAcceptRequest(index, description);
                        }
                    } else {
                        // In refuse mode the index is ignored and only the text is sent.
                        mPresenter.ReceptionRefuseRequest(description);
                    }

                }

                @Override
                public void onCancel(View view) {

                }
            }).showDialog(getSupportFragmentManager());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_btn) {
            finish();
        }
    }


    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in initReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceptionReasonReceiver);
        super.onDestroy();
    }

    @Override
    public int getdevuid() {
        return devUid;
    }

    @Override
    public void setAdapter(List<ReceptionMap> map) {
        // Ends any pull-to-refresh spinner, whether this is the first list or a refreshed one.
        mReceptionReasonRefreshLayout.stopRefreshAndLoad();
        // The first call builds the adapter with the mode and this screen as click listener; later
        // calls only swap its list.
        if (mAdapter == null) {
            mAdapter = new ReceptionReasonAdapter(map, isRefuse);
            mAdapter.setOnItemClickListener(this);
            mReason.setAdapter(mAdapter);
        } else {
            mAdapter.setList(map);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reception_reason);
        mReason = (XRecyclerView) findViewById(R.id.reason_recycler);
        mCloseBtn = (ImageView) findViewById(R.id.close_btn);
        mReceptionReasonRefreshLayout = (PullRefreshLayout) findViewById(R.id.reception_reason_refresh_layout);
    }

    @Override
    protected void initListener() {
        mCloseBtn.setOnClickListener(this);
        mReceptionReasonRefreshLayout.setOnRefreshListener(mRefreshListener);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // The actions are numeric response kinds written as strings; the receiver compares against
        // the same strings, so both places must change together.
        filter.addAction(String.valueOf(26));
        filter.addAction(String.valueOf(111));
        // Lets another component close this screen by broadcasting this action.
        filter.addAction("com.selrilia.chat.reception.finish");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceptionReasonReceiver, filter);
    }

    @Override
    public void closeDialog() {
        dismissDialog();
    }

    @Override
    public void openDialog() {
        showDialog();
    }

    private BroadcastReceiver mReceptionReasonReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The response parcel travels under the key "response"; a missing one is ignored for
            // both numeric actions.
            JniResponse obj = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
                if (obj != null) {
                    mPresenter.MapListReceptionResponse(obj.getResult(), obj.getObj(), obj.getSeq());
                }
            } else if (String.valueOf(111).equals(action)) {
                if (obj != null) {
                    mPresenter.getReceptionReplyResponse(obj.getResult(), obj.getObj(), obj.getSeq());
                }
            } else if ("com.selrilia.chat.reception.finish".equals(action)) {
                ReceptionReasonActivity.this.finish();
            }
        }
    };


    // 刷新事件监听器，一旦下拉界面就会执行到这里
    public PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Repeats the initial requests for the current mode.
            mPresenter.onRefresh(isRefuse);
        }
    };
}

/*
 * Shows one list of reception replies, either the refuse list or the accept list depending on a
 * boolean extra, and lets the user refresh, add or delete entries. Requests go out through
 * ReceptionVoicePresenter. Responses come back as local broadcasts whose action is the string
 * "111" (list) or "113" (delete), and the receiver passes them to the presenter, which then calls
 * setAdapter or the dialog methods here. The presenter is created in initData and used by
 * onResume, refresh and the receiver. The receiver is registered in initReceiver and unregistered
 * in onDestroy.
 */
package com.selrilia.qlink.app.main.life.reception.addvoice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.dialog.CustomDialogFragment;
import com.selrilia.qlink.entity.JniResponse;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.net.ReceptionReply;

import java.util.ArrayList;
import java.util.List;

public class ReceptionVoiceActivity extends BaseActivity implements IReceptionVoiceView,View.OnClickListener,ReceptionVoiceAdapter.OnDeleteItemClickListener{
    private static final String TAG = "ReceptionVoiceActivity";
    private ReceptionVoiceAdapter mAdapter;
    private Button mAddBtn;
    private ReceptionVoicePresenter mPresenter;
    /**
     * Boxed flag set in initData; isRefuse() unboxes it, so calling that before initData throws a
     * NullPointerException.
     */
    private Boolean isRefuse;

    XRecyclerView mRecepitonVoice;
    PullRefreshLayout mReceptionVoiceRefreshLayout;

    @Override
    public boolean isRefuse() {
        return isRefuse;
    }

    /**
     * Launches this screen; true shows the refuse replies, false the accept replies.
     */
    public static void startActivity(Context context, Boolean isRefuse) {
        Intent localIntent = new Intent(context, ReceptionVoiceActivity.class);
        localIntent.putExtra("isRefuse", isRefuse);
        context.startActivity(localIntent);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reception_voice);
        mRecepitonVoice = (XRecyclerView) findViewById(R.id.recepiton_voice_recycler);
        mAddBtn = (Button) findViewById(R.id.add_btn);
        mReceptionVoiceRefreshLayout = (PullRefreshLayout) findViewById(R.id.reception_voice_refresh_layout);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing extra defaults to false, so the accept list is shown.
        isRefuse = getIntent().getBooleanExtra("isRefuse",false);
        if(isRefuse) {
            setTitleText(getString(R.string.custom_refuse_voice));
        }else {
            setTitleText(getString(R.string.custom_recetion_voice));
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecepitonVoice.setLayoutManager(layoutManager);

        // The activity is passed twice, once as the Context and once as the view the presenter
        // calls back.
        mPresenter = new ReceptionVoicePresenter(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so entries added in the editor opened by the add button appear
        // when the user comes back.
        showDialog();
        mPresenter.getReceptionReplyRequest();
    }

    @Override
    public void setAdapter(List<ReceptionReply> mList) {
        // Ends any pull-to-refresh animation. The first call builds the adapter in edit mode,
        // which shows delete icons and lets a tap open the editor; later calls only swap the
        // adapter's list.
        mReceptionVoiceRefreshLayout.stopRefreshAndLoad();
        if (mAdapter == null) {
            mAdapter = new ReceptionVoiceAdapter(mList,true);
            mRecepitonVoice.setAdapter(mAdapter);
        }else {
            mAdapter.setList(mList);
        }
        mAdapter.setOnDeleteItemClickListener(this);
    }

    @Override
    protected void initListener() {
        mAddBtn.setOnClickListener(this);
        mReceptionVoiceRefreshLayout.setOnRefreshListener(mRefreshListener);
    }
    /**
     * Pull-to-refresh shows progress and issues a fresh list request through the presenter.
     */
    public PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            showDialog();
            mPresenter.onRefresh();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:
                // The presenter checks that a list has loaded and that the count limit allows
                // another entry before it opens the editor.
                mPresenter.receptionEdit();
                break;
        }
    }

    @Override
    public void onDelete(View view, int position, final ReceptionReply item) {
        // Nothing is deleted until the user confirms. Confirming sends a one-element list holding
        // the item's seq; cancelling does nothing.
        CustomDialogFragment.Builder(getString(R.string.ConfirmDelete)+"?",new CustomDialogFragment.DialogListener(){
            @Override
            public void onConfirm(View view) {
                List<Integer> mList = new ArrayList<>();
                mList.add(item.getSeq());
                mPresenter.deleteReceptionReplyRequest(mList);
            }

            @Override
            public void onCancel(View view) {

            }
        }).showDialog(getSupportFragmentManager());
    }

    // 111: 获取回复列表的响应, 113: 删除回复的响应
    private BroadcastReceiver mReceptionVocieReceiver = new BroadcastReceiver() {

        // The action names the response type, and the "response" extra carries the result, the
        // payload and the request seq. A response without that extra is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            JniResponse jniResponse = intent.getParcelableExtra("response");
            if (String.valueOf(111).equals(action)) {

                if (null != jniResponse) {
                    mPresenter.getReceptionReplyResponse(jniResponse.getResult(),
                            jniResponse.getObj(), jniResponse.getSeq());
                }

            }else if(String.valueOf(113).equals(action)){
                if (null != jniResponse) {
                    mPresenter.deleteReceptionReplyResponse(jniResponse.getResult(),
                            jniResponse.getObj(), jniResponse.getSeq());
                }
            }
        }
    };

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // These actions must match the strings compared in onReceive, or responses never reach the
        // presenter.
        filter.addAction(String.valueOf(111));
        filter.addAction(String.valueOf(113));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mReceptionVocieReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops later responses from calling into the presenter of a destroyed
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceptionVocieReceiver);
        super.onDestroy();
    }

    @Override
    public void openDialog() {
        // These let the presenter toggle BaseActivity's progress dialog through the view
        // interface.
        showDialog();
    }

    @Override
    public void closeDialog() {
        dismissDialog();
    }
}

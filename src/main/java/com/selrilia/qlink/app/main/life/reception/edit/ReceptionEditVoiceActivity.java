/*
 * Sends the typed text to the robot through IReceptionEdit. It uses the edit call when launched
 * with isEdit and the add call otherwise, and the screen closes once the robot accepts. Each save
 * takes a new seq before calling, and mSeq goes back to -1 when the call fails at once, so a late
 * answer to that attempt is not taken as success.
 */
package com.selrilia.qlink.app.main.life.reception.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.model.ReceptionEditImp;
import com.selrilia.qlink.manager.model.biz.IReceptionEdit;
import com.selrilia.qlink.entity.JniResponse;
import com.veldevel.lib.util.AndroidUtil;

/**
 * Adds a reception reply text (type 1 accept, 0 refuse) or changes an existing one (its seq).
 * The answer to the request is matched by its seq on broadcast "112" or "114".
 */
public class ReceptionEditVoiceActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEditText;
    private Button mSaveBtn;
    private boolean mIsEdit;
    private int mType;
    private int mReplySeq;
    /**
     * Seq of the save in flight. It is -1 before the first save and after a send that failed
     * immediately.
     */
    private long mSeq = -1;
    private IReceptionEdit mReceptionEdit = new ReceptionEditImp();

    /**
     * Opens in add mode: a refusal text is type 0 and any other text is type 1.
     */
    public static void startActivity(Context context, Boolean isRefuse) {
        Intent intent = new Intent(context, ReceptionEditVoiceActivity.class);
        intent.putExtra("type", isRefuse ? 0 : 1);
        context.startActivity(intent);
    }

    /**
     * Opens in edit mode with the existing text and the seq of the reply being changed.
     */
    public static void startActivity(Context context, boolean isEdit, String text, int seq, int type) {
        Intent intent = new Intent(context, ReceptionEditVoiceActivity.class);
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("text", text);
        intent.putExtra("seq", seq);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reception_edit_voice);
        mEditText = (EditText) findViewById(R.id.reception_edit_text);
        mSaveBtn = (Button) findViewById(R.id.reception_save_btn);
    }

    @Override
    protected void initListener() {
        mSaveBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(112));
        filter.addAction(String.valueOf(114));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Missing extras fall back to add mode, type 1 and reply seq 0.
        mIsEdit = intent.getBooleanExtra("isEdit", false);
        mType = intent.getIntExtra("type", 1);
        mReplySeq = intent.getIntExtra("seq", 0);
        // Type 0 gets the refusal title; every other type gets the reception title.
        setTitleText(mType == 0 ? R.string.custom_refuse_voice : R.string.custom_recetion_voice);
        if (mIsEdit) {
            mEditText.setText(intent.getStringExtra("text"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.reception_save_btn) {
            return;
        }
        // The text is trimmed, so input of only spaces counts as empty and is rejected before any
        // dialog shows.
        String text = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showToast(getString(R.string.reception_text_empty));
            return;
        }
        showDialog();
        // A new seq for every save means only the answer to the latest tap is accepted.
        mSeq = AndroidUtil.getSEQ();
        int ret = mIsEdit ? mReceptionEdit.editReceptionReplyInfo(mType, mReplySeq, text, mSeq)
                : mReceptionEdit.addReceptionReplyInfo(mType, text, mSeq);
        // A non-zero return means the request did not go out, so the seq is cleared and the dialog
        // ends as failed.
        if (ret != 0) {
            mSeq = -1;
            onFailed(ErrorMsgManager.getString(this, ret));
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniResponse response = intent.getParcelableExtra("response");
            if (response == null || response.getSeq() != mSeq) {
                return;
            }
            // Success closes the screen. A failure keeps it open with the text in place so the
            // save can be tried again.
            if (response.getResult() == 0) {
                onSuccess();
                finish();
            } else {
                onFailed(ErrorMsgManager.getString(ReceptionEditVoiceActivity.this, response.getResult()));
            }
        }
    };

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }
}

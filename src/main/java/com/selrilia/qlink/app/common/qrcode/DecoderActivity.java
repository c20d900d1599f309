/*
 * Takes a code's text from an input field and either returns it to the caller or acts on it
 * itself. When launched for a result, the trimmed text comes back under "result". Otherwise decode
 * tries, in order: a known friend account, then an http link resolved on a worker thread into a
 * chat room, and finally a group join request. The reply to that join request arrives as a local
 * broadcast matched by sequence number.
 */
package com.selrilia.qlink.app.common.qrcode;

import android.app.Activity;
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
import com.selrilia.qlink.app.main.message.chat.ChatActivity;
import com.selrilia.qlink.app.main.message.friend.detail.FriendDetailActivity;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.DumiChat;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.model.DecoderImp;
import com.selrilia.qlink.manager.model.biz.IDecoder;
import com.veldevel.lib.util.AndroidUtil;

/**
 * desc   :扫码界面。没有相机扫码库，扫得的文字在输入框中给出。为结果启动时以"result"返回给调用者；
 * 否则自己处理：好友账号打开其资料，网址向小度请求并打开其回复，其它作为群二维码加入群
 */
public class DecoderActivity extends BaseActivity implements View.OnClickListener {

    private EditText mTextEt;
    private Button mOkBtn;
    private IDecoder mDecoder;
    /**
     * Sequence of the pending group-join request; it stays -1 until one is sent, so unrelated join
     * replies are ignored.
     */
    private long mJoinSeq = -1;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, DecoderActivity.class);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, DecoderActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_decoder);
        mTextEt = (EditText) findViewById(R.id.decoder_text_et);
        mOkBtn = (Button) findViewById(R.id.decoder_ok_btn);
    }

    @Override
    protected void initListener() {
        mOkBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        // Registered for the whole life of the activity and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mJoinReceiver,
                new IntentFilter("com.selrilia.qlink.get.group.info.response"));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_decoder_title);
        mDecoder = new DecoderImp(this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        String text = mTextEt.getText().toString().trim();
        // Empty or whitespace-only input does nothing.
        if (TextUtils.isEmpty(text)) return;
        // getCallingActivity is non-null only when this screen was started with
        // startActivityForResult, and that is how the result path is chosen.
        if (getCallingActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("result", text);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            decode(text);
        }
    }

    private void decode(final String text) {
        // A matching friend account takes priority over the http and group branches.
        UserInfo friend = mDecoder.getFriendUserInfo(text);
        if (friend != null) {
            FriendDetailActivity.startActivity(this, friend);
            finish();
        } else if (text.startsWith("http")) {
            showDialog();
            // The request and the parsing of its response run off the main thread. The outcome is
            // posted back with runOnUiThread before the dialog is touched or a screen is started.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final DumiChat chat = mDecoder.xiaoduInfoResponse(mDecoder.xiaoduInfoRequest(text));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            // A null chat covers any failed lookup: it shows a generic error and
                            // keeps this screen open for another try.
                            if (chat == null) {
                                onFailed(R.string.unknown_error);
                            } else {
                                ChatActivity.startActivity(DecoderActivity.this, chat.getRoomId(), chat.getRoomType());
                                finish();
                            }
                        }
                    });
                }
            }).start();
        } else {
            showDialog();
            // A fresh seq is stored before sending, so the receiver can tell this request's reply
            // from others on the same action.
            mJoinSeq = AndroidUtil.getSEQ();
            BroadcastManager.joinGroupByQRCodeRequest(this, text, mJoinSeq);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mJoinReceiver);
        super.onDestroy();
    }

    /**
     * 扫群二维码加入群的结果：成功后群与加入消息已存入会话，关闭本界面
     */
    private BroadcastReceiver mJoinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies for other requests, or ones missing the seq extra (read as 0), are dropped
            // and the progress dialog is left open.
            if (intent.getLongExtra("seq", 0) != mJoinSeq) return;
            dismissDialog();
            int result = intent.getIntExtra("result", -1);
            // A result of 0 means joined. Any other code, including the -1 default when the extra
            // is absent, is shown as a message.
            if (result == 0) {
                finish();
            } else {
                onFailed(ErrorMsgManager.getString(DecoderActivity.this, result));
            }
        }
    };
}

/*
 * Asks the server for the group's QR content for the room in the intent and shows the reply as
 * text. The request is sent in initData under a fresh seq. A local broadcast receiver accepts only
 * the reply that carries that seq and is removed in onDestroy.
 */
package com.selrilia.qlink.app.main.message.chat.detail.qrcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.model.GroupQRCodeImp;
import com.selrilia.qlink.manager.model.biz.IGroupQRCode;
import com.veldevel.lib.util.AndroidUtil;

/**
 * 群二维码：向服务器生成二维码内容（76返回），扫此内容可加入本群
 */
public class GroupQRCodeActivity extends BaseActivity {
    private static final String TAG = "GroupQRCodeActivity";

    private TextView mCodeTv;
    /**
     * Seq of the single request this screen sends; replies with any other seq are skipped.
     */
    private long mSeq;

    public static void startActivity(Context context, int roomId) {
        Intent intent = new Intent(context, GroupQRCodeActivity.class);
        intent.putExtra("room_id", roomId);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_group_qrcode);
        mCodeTv = (TextView) findViewById(R.id.group_qrcode_tv);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initReceiver() {
        // The action is the reply's command number as a string, the same form NearActivity uses
        // for its command replies.
        LocalBroadcastManager.getInstance(this).registerReceiver(mQRCodeReceiver, new IntentFilter(String.valueOf(76)));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_group_qrcode);
        IGroupQRCode iGroupQRCode = new GroupQRCodeImp();
        mSeq = AndroidUtil.getSEQ();
        int result = iGroupQRCode.createGroupQRCode(getIntent().getIntExtra("room_id", 0), mSeq);
        // A nonzero return is shown at once, and the text view stays empty.
        if (result != 0) {
            onFailed(ErrorMsgManager.getString(this, result));
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    private BroadcastReceiver mQRCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniResponse response = intent.getParcelableExtra("response");
            if (response == null || response.getSeq() != mSeq) {
                return;
            }
            if (response.getResult() != 0) {
                onFailed(ErrorMsgManager.getString(GroupQRCodeActivity.this, response.getResult()));
                return;
            }
            // String.valueOf turns a null object into the text "null" rather than throwing.
            mCodeTv.setText(String.valueOf(response.getObj()));
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mQRCodeReceiver);
        super.onDestroy();
    }
}

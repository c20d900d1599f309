/*
 * Screen on which the user confirms a PC login. Tapping the button sends allowPCLogin through
 * NetApi, and the final answer comes back as a local broadcast whose action is the text "93". If
 * the call itself returns non-zero, or the broadcast's JniResponse holds a non-zero result, the
 * screen shows the ErrorMsgManager text for that code. A zero result in the broadcast closes the
 * screen. The receiver is registered in initReceiver and unregistered in onDestroy, so it listens
 * only while the activity exists.
 */
package com.selrilia.qlink.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.NetApi;

public class PCLoginActivity extends BaseActivity implements View.OnClickListener {

    ImageView leftImbt;
    Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in initReceiver, before the base class tears down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalMainReceiver);
        super.onDestroy();
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PCLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pclogin);
        button = (Button) findViewById(R.id.button);
        leftImbt = (ImageView) findViewById(R.id.header_back_iv);
    }

    @Override
    protected void initListener() {
        button.setOnClickListener(this);
        leftImbt.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Listens only for the action whose string form is "93", which onReceive checks again.
        intentFilter.addAction( String.valueOf(93));
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalMainReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button:
                // A non-zero return is mapped straight to an error message; on zero the screen
                // waits for the broadcast response.
                int chkRet = NetApi.getInstance().allowPCLogin(AndroidUtil.getSEQ());
                if (0 != chkRet) {
                    String remark = ErrorMsgManager.getString(PCLoginActivity.this, chkRet);
                    onFailed(remark);
                }

                break;
            case R.id.header_back_iv:
                finish();
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    private BroadcastReceiver mLocalMainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (String.valueOf(93).equals(action)) {
                JniResponse jniResponse = intent.getParcelableExtra("response");
                // A broadcast without a response extra is ignored and the screen stays open.
                if (jniResponse != null) {
                    //Login request response
                    if (jniResponse.getResult() != 0) {//fail
                        String remark = ErrorMsgManager.getString(PCLoginActivity.this, jniResponse.getResult());
                        onFailed(remark);
                    } else {
                        // A zero result closes the screen.
                        finish();
                    }
                }
            }
        }
    };


}

package com.selrilia.qlink.app.common.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;

/**
 * desc   :扫码界面。没有相机扫码库，扫得的文字在输入框中给出，以"result"返回给调用者
 */
public class DecoderActivity extends BaseActivity implements View.OnClickListener {

    private EditText mTextEt;
    private Button mOkBtn;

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

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_decoder_title);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        String text = mTextEt.getText().toString().trim();
        if (TextUtils.isEmpty(text)) return;
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }
}

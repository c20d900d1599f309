/*
 * Shows the phone number already bound to the account, read from the "phone" extra that
 * startActivity puts into the Intent; its button opens ChangePhoneActivity for that number. The
 * screen saves no state.
 */
package com.selrilia.qlink.app.common.account.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;

/**
 * desc   :已绑定手机号码
 */
public class BoundActivity extends BaseActivity {
    private static final String TAG = "BoundActivity";
    private TextView myphone;

    public static void startActivity(Context mContext,String account) {
        Intent intent = new Intent(mContext, BoundActivity.class);
        intent.putExtra("phone",account);
        mContext.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bound);
        myphone= (TextView)findViewById(R.id.myphone);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.change_phone_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePhoneActivity.startActivity(BoundActivity.this, getIntent().getStringExtra("phone"));
            }
        });
    }

    @Override
    protected void initData(Bundle savedInsanceState) {
        //绑定手机号码
        setTitleText(getResources().getString(R.string.bind_phone_number));

        String account =  getIntent().getStringExtra("phone");
        // A missing extra leaves the layout's own text in place.
        if(account!=null){
            myphone.setText(account);
        }
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void saveData(Bundle outState) {

    }
}

/*
 * Shows one order's details, read from a static field that startActivity fills before it launches
 * the screen. initView binds the layout's views. initData then copies the order's robot, payment
 * method, goods, time, number and amount into them. The listener, receiver and save hooks are
 * empty.
 */
package com.selrilia.qlink.app.main.me.wxpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.util.MatchUtil;
import com.veldevel.lib.util.DateUtil;

public class OrderDetailActivity extends BaseActivity  {

    private TextView mRobotIdTv;
    private TextView mRobotNameTv;
    private TextView mOrderNoTv;
    private TextView mOrderTimeTv;
    private TextView mOrderFeedTv;
    private TextView mOrderTypeTv;
    private ImageView mRobotIconIv;
    private TextView mOrderGoodTv;
   /**
    * Hand-off slot between startActivity and initData. It must be assigned before the activity
    * starts; when it is null, initData leaves every field as the layout draws it.
    */
   public static OrderItem orderItem;

    public static void startActivity(Context context, OrderItem order_item) {
        // Stored before startActivity so that initData, which runs later in the new activity, sees
        // this order.
        orderItem = order_item;
        context.startActivity(new Intent(context, OrderDetailActivity.class));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_detail);
        mRobotIdTv = (TextView) findViewById(R.id.robot_id_text_tv);
        mRobotNameTv = (TextView) findViewById(R.id.robot_name_text_tv);
        mOrderNoTv = (TextView) findViewById(R.id.order_no_text_tv);
        mOrderTimeTv = (TextView) findViewById(R.id.order_time_text_tv);
        mOrderFeedTv = (TextView) findViewById(R.id.order_feed_text_tv);
        mOrderTypeTv = (TextView) findViewById(R.id.roder_pay_type_text_tv);
        mRobotIconIv = (ImageView) findViewById(R.id.robot_icon_iv);
        mOrderGoodTv = (TextView) findViewById(R.id.order_good_text_tv);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.pay_order_detail);
        if (orderItem != null) {
            UserInfo userInfo = orderItem.getUserInfo();
            if (userInfo != null) {
                mRobotNameTv.setText(userInfo.getNickname());
                mRobotIdTv.setText(userInfo.getAccount());
                mRobotIconIv.setImageResource(MatchUtil.getRobotIcon(userInfo.getType()));
            }

            // An empty pay name is replaced with the WeChat label and written back onto the same
            // OrderItem instance that the list passed in.
            if (TextUtils.isEmpty(orderItem.getPayName())) {
                orderItem.setPayName(getString(R.string.pay_wechat));
            }
            mOrderTypeTv.setText(orderItem.getPayName());

            mOrderGoodTv.setText(orderItem.getGoods());

            // payTime holds seconds, and multiplying by 1000L gives milliseconds in long
            // arithmetic, so large values cannot overflow int. When DateUtil returns an empty
            // string, the unpaid label is shown instead.
            String payTime = DateUtil.toToDate(orderItem.getPayTime() * 1000L);
            if (TextUtils.isEmpty(payTime)) {
                payTime = getString(R.string.pay_order_status_unpay);
            }
            mOrderTimeTv.setText(payTime);

            // Overwrites the account set from UserInfo above, so the robot id field ends up
            // showing the device id.
            mRobotIdTv.setText(orderItem.getDevId());

            // Appending "" turns the BigInteger into text; a null order number prints as "null".
            mOrderNoTv.setText(orderItem.getOrderNo() + "");

            // feed is an amount in cents. For example, 1999 becomes 19.99 and is shown as "19.99("
            // plus the yuan label and ")".
            double fee = orderItem.getFeed() * 1.000;
            mOrderFeedTv.setText(String.format("%.2f(%s)",  (fee / 100),
                    getString(R.string.pay_money_yuan)));
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initReceiver() {
    }
}

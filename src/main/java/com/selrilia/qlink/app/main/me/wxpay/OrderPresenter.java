/*
 * Loads the user's orders from the pay server, turns them into OrderItem objects and hands them to
 * the IMemberView. initDataList posts the uid and language on a new thread. processOrderList then
 * parses the reply on the main thread, attaches UserInfo from the friend database and collects the
 * did of each order it cannot resolve. Those ids go out in a user-info broadcast request, and the
 * answer comes back through the view to updateUserInfo, which fills the gaps in the adapter's
 * current list. A failure anywhere in request or parsing leaves the view with an empty list.
 */
package com.selrilia.qlink.app.main.me.wxpay;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.util.Util;
import com.veldevel.lib.util.AndroidUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPresenter extends BasePresenter {

    private IMemberView memberView;
    private FriendDBManager mFriendManager;
    private Context mContext;
    /**
     * Dids whose UserInfo was missing locally. The list lives as long as the presenter, so ids
     * from earlier refreshes stay in later requests; an id already in the list is not added again.
     */
    private List<Integer> integerList = new ArrayList<>();

    public OrderPresenter(Context context, IMemberView memberView) {
        super(context);
        this.memberView = memberView;
        this.mContext = context;
        this.mFriendManager = FriendDBManager.getInstance(mContext);
    }

    public void onRefresh() {
        initDataList();
    }

    public void initDataList() {
        // The loading dialog shown here is dismissed by whichever of the two consumers below runs.
        memberView.showLoadding();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        // For example, uid 42 on a Chinese locale gives "uid=42&lang=zh".
                        String postParams = String.format("uid=%d&lang=%s", Constant.UID, AndroidUtil.isChinese(mContext) ? "zh" : "en");
                        String url = WXConstants.BASE_PAY_URL_ONLINE;
                        // this app store build queries the test server
                        byte[] bytes = Util.httpPost((AndroidUtil.getAppStore(mContext) == 151388416
                                ? WXConstants.BASE_PAY_URL_TEST : url) + WXConstants.QUERY_ALL_ORDER, postParams);
                        if (bytes != null) {
                            return new String(bytes);
                        }

                        // RxJava 2 does not allow map to return null and raises a
                        // NullPointerException instead, so a missing reply goes to the error
                        // consumer and the view shows an empty list.
                        return null;
                    }
                    })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        memberView.hideLoadding();
                        // RxJava sends any exception thrown here, such as a JSONException or a
                        // malformed order number, to the error consumer below, which shows an
                        // empty list.
                        processOrderList(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        memberView.hideLoadding();
                        List<OrderItem> list = new ArrayList<>();
                        memberView.setAdapter(getList(list));
                    }
                }));
    }

    /**
     * An errcode of 0, or a missing errcode, means success and the "data" array is read; any other
     * code shows the localized error message. In both cases the view then gets the list, which is
     * empty on error.
     */
    private void processOrderList(String s) throws JSONException {
        List<OrderItem> mOrderItemList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(s);
        if (jsonObject != null) {
            int errCode = jsonObject.optInt("errcode");
            if (errCode == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null) {
                    // Walks the array from last to first, so the view shows the server's entries
                    // in reverse; for example, entries A, B, C are displayed as C, B, A.
                    for (int i = jsonArray.length() - 1; i >= 0 ; i--) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object != null) {
                            OrderItem item = new OrderItem();
                            String orderSn = object.optString("order_sn", "0");
                            // A missing order_sn becomes 0. A non-numeric one throws
                            // NumberFormatException, which ends the whole load in the error
                            // consumer.
                            BigInteger orderSnId = new BigInteger(orderSn);
                            String devId = object.optString("devid");
                            int did = object.optInt("did");
                            String payName = object.optString("pay_name");
                            String goodsName = object.optString("buy_goods");
                            String goodsNameEN = object.optString("buy_goods_en");
                            String end = object.optString("end");
                            // The English goods name is used only on non-Chinese locales and only
                            // when it is present; otherwise the Chinese name is kept.
                            if (AndroidUtil.isChinese(mContext) || TextUtils.isEmpty(goodsNameEN)) {
                                goodsNameEN = goodsName;
                            }
                            int orderStatus = object.optInt("order_status");//订单状态
                            int payStatus = object.optInt("pay_status");//支付状态
                            int orderAmount = object.optInt("order_amount");//订单总金额以分为单位
                            int payTime = object.optInt("pay_time");
                            // Looks up the robot by device id in the local friend database; if it
                            // is not found, the did is queued for a server lookup.
                            UserInfo userInfo = mFriendManager.queryByAccount(devId);
                            if (userInfo != null) {
                                item.setUserInfo(userInfo);
                            } else {
                                if (!integerList.contains(did)) {
                                    integerList.add(did);
                                }
                            }
                            item.setDid(did);
                            item.setDevId(devId);
                            item.setOrderNo(orderSnId);
                            item.setOrderStatus(orderStatus);
                            item.setPayStatus(payStatus);
                            item.setFeed(orderAmount);
                            item.setPayName(payName);

                            item.setGoods(goodsNameEN);
                            item.setPayTime(payTime);
                            item.setEnd(end);
                            mOrderItemList.add(item);
                        }
                    }
                    // The request is sent once per successful parse, even when no id is queued;
                    // getSeq comes from BasePresenter.
                    BroadcastManager.getUserInfoRequest(mContext, integerList, getSeq());
                }
            } else {
                // Reads errmsg on Chinese locales and errmsg_en otherwise; when the message is
                // empty, nothing is shown.
                String msg = jsonObject.optString(AndroidUtil.isChinese(mContext) ? "errmsg" : "errmsg_en");
                if (!TextUtils.isEmpty(msg)) {
                    memberView.showMsg(msg);
                }
            }
            memberView.setAdapter(getList(mOrderItemList));
        }
    }

    /**
     * Copies the orders into a List<Object>, the element type the adapter takes; null or empty
     * input gives a new empty list.
     */
    private List<Object> getList(List<OrderItem> list) {
        List<Object> newList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            newList.addAll(list);
        }
        return newList;
    }

    /**
     * Linear search by uid that skips entries with an empty account; it returns the first match,
     * or null if there is none.
     */
    public UserInfo getUserInfo(List<UserInfo> mFriendBeanList, int did) {
        for (UserInfo temp : mFriendBeanList) {
            if (!TextUtils.isEmpty(temp.getAccount())) {
                if (did == temp.getUid()) {
                    return temp;
                }
            }
        }
        return null;
    }

    public void updateUserInfo(int result, List<UserInfo> list, long seq) {
        // Only result 0 is acted on. seq is not compared, so any successful response fills in
        // items.
        if (result == 0) {
            // The adapter stays null until the first setAdapter call; a response that arrives
            // before then is dropped.
            OrderAdapter adapter = memberView.getOrderAdapter();
            if (adapter != null) {
                List<Object> exitList = adapter.getList();
                UserInfo userInfo = null;

                for (Object obj : exitList) {
                    if (obj instanceof OrderItem) {
                        OrderItem item = (OrderItem) obj;
                        userInfo = item.getUserInfo();
                        // Items that already have UserInfo keep it; only the missing ones are
                        // filled in.
                        if (userInfo == null) {
                            userInfo = getUserInfo(list, item.getDid());
                            if (userInfo != null) {
                                item.setUserInfo(userInfo);
                            }
                        }
                    }
                }
                // Hands the adapter's list back through setAdapter, which redraws it and updates
                // the tip layout.
                memberView.setAdapter(exitList);
            }
        }
    }
}

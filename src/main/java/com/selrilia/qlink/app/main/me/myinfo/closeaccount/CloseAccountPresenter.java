/*
 * Runs the reasons screen for an ICloseAccountView. onLoad fetches the reason list over HTTP on a
 * background thread, turns the JSON into ReasonItem rows and hands them to the view. checkReason
 * enables the view's button whenever any row is checked. closeAccount encodes the checked rows as
 * a JSON request and passes it to SecurityActivity. The state they share is the adapter's list:
 * the presenter reads check flags and free text that the activity and adapter write into it.
 */
package com.selrilia.qlink.app.main.me.myinfo.closeaccount;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.util.AndroidRomUtil;
import com.selrilia.qlink.util.Util;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.ServerInfo;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloseAccountPresenter extends BasePresenter {
    private Context mContext;
    private ICloseAccountView iCloseAccountView;

    public CloseAccountPresenter(Context context, ICloseAccountView closeAccountView) {
        super(context);
        mContext = context;
        this.iCloseAccountView = closeAccountView;
    }

    /**
     * Does nothing when getParams returns null. That happens only when the free-text reason is
     * checked but blank, and getParams has already shown the message.
     */
    public void closeAccount() {
        String json = getParams();
        if (json == null) {
            return;
        }

        SecurityActivity.startActivity(mContext, json);
    }

    public void getAccountReason() {
        iCloseAccountView.showLoadding();
        // Runs the GET on a new thread and delivers the body on the main thread; the subscription
        // is kept in mDisposable from BasePresenter. An empty body shows error_msg_410010 instead
        // of a list. The loading dialog is dismissed on every delivered result.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                String url = getMPSServerIP() + "/api/v1/ct/upload/obtainDelReason";
                Log.e("BasePresenter", "url:" + url);
                // Stays empty when httpGet returns null, and the subscriber treats an empty string
                // as a failure.
                String data = "";
                byte[] bytes = Util.httpGet(url);
                if (bytes != null) {
                    data = new String(bytes);
                    Log.e("BasePresenter", "url result:" + data);
                }
                return data;
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        if (!TextUtils.isEmpty(result)) {
                            processResult(result);
                        } else {
                            iCloseAccountView.showMsg(R.string.error_msg_410010);
                        }
                        iCloseAccountView.dismissLoadding();
                    }
                }));
    }

    /**
     * Expects an object whose "data" array holds entries with "id" and "englishReason". Each entry
     * becomes a ReasonItem of type id - 1, so ids 1 to 64 become types 0 to 63, the indices of the
     * deleteReason flags in getParams. On a JSONException the rows parsed so far are still passed
     * to the view, so a body that does not parse gives an empty list.
     */
    private void processResult(String result) {
        List<Object> list = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                JSONObject childObject;

                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    childObject = jsonArray.optJSONObject(i);
                    int id = childObject.optInt("id");
                    String english = childObject.optString("englishReason");

                    ReasonItem item = new ReasonItem();
                    item.setType(id - 1);
                    item.setText(english);
                    list.add(item);

                    //other
                    if (id == 64) {
                        ReasonItem reasonItem = new ReasonItem();
                        reasonItem.setText("");
                        reasonItem.setType(id);
                        reasonItem.setChecked(false);
                        list.add(reasonItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        iCloseAccountView.setAdapter(list);
    }

    /**
     * Joins the values with no separator. For example, {1, 0, 1} gives "101", and the 64 flags
     * from getParams give a 64-character string of 0s and 1s.
     */
    public String getStringIntArray(int[] arrays) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < arrays.length; i++) {
            buffer.append(arrays[i]);
        }
        return buffer.toString();
    }

    /**
     * Builds the request JSON from the adapter list. Each checked item of type t below 64 sets
     * arrays[t] to 1. A checked type-64 item supplies otherReason; if its text is null or only
     * whitespace, the view shows a message and null is returned. With no adapter, every flag stays
     * 0 and otherReason is empty. Example: checked rows of types 0 and 2 give a deleteReason of
     * "101" followed by 61 zeros.
     */
    public String getParams() {
        ReasonAdapter adapter = iCloseAccountView.getAdapter();

        boolean isOthers = false;
        String othersString = "";
        int[] arrays = new int[64];

        if (adapter != null) {
            for (Object o : adapter.getList()) {
                ReasonItem item = (ReasonItem) o;
                if (item.isChecked()) {
                    if (item.getType() == 64) {
                        othersString = item.getText();
                        if (othersString == null) {
                            othersString = "";
                        }

                        if (TextUtils.isEmpty(othersString.trim())) {
                            isOthers = true;
                        }
                    } else {
                        arrays[item.getType()] = 1;
                    }
                }
            }
        }

        //others empty
        if (isOthers) {
            iCloseAccountView.showMsg(R.string.account_close_reason_empty);
            return null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("account", Constant.ACCOUNT);
        params.put("uid", Constant.UID + "");
        params.put("imei", AndroidRomUtil.getDeviceId(mContext));
        params.put("deleteReason", getStringIntArray(arrays));
        params.put("otherReason", othersString);
        return new JSONObject(params).toString();
    }

    public void onLoad() {
        getAccountReason();
    }

    /**
     * Enables the button when at least one row is checked, stopping at the first match, and that
     * includes the free-text row. With no adapter or an empty list the button is disabled.
     */
    public void checkReason() {
        boolean isChecked = false;

        ReasonAdapter adapter = iCloseAccountView.getAdapter();
        if (adapter != null) {
            List<Object> list = adapter.getList();
            for (Object o : list) {
                ReasonItem reasonItem = (ReasonItem) o;
                if (reasonItem.isChecked()) {
                    isChecked = true;
                    break;
                }
            }
        }

        Button button = iCloseAccountView.getButton();
        if (button != null) {
            button.setEnabled(isChecked);
        }
    }

    public String getMPSServerIP() {
        String ret = "http://10.10.19.201:85";
        try {
            int appStore = AndroidUtil.getAppStore(mContext);
            if (appStore == 151388416) {
                ret = "http://203.0.113.1:29285";
            } else if (appStore == 151453952) {
                ret = "http://10.10.19.201:85";
            } else {
                ret = "http://10.10.19.201:85";
            }
            ServerInfo info = NetApi.getInstance().getServerInfo();
            if (info != null) {
                String mpsServerIp = info.getMpsServer();
                int mpsServerPort = info.getMpsServerPort();
                if (!TextUtils.isEmpty(mpsServerIp) && mpsServerPort != 0) {
                    ret = String.format(Locale.US, "http://%s:%d", mpsServerIp, mpsServerPort);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("BasePresenter", "getMPSServerIP: NameNotFoundException");
            e.printStackTrace();
        }
        Log.i("BasePresenter", "getMPSServerIP: " + ret);
        return ret;
    }
}

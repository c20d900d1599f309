/*
 * Sends the charge commands for the current robot and turns the replies into the charge screen.
 * getData sends a command on the calling thread. chargeBtnClick picks start or stop from the
 * button label and sends it on a new thread. handleData parses each reply and passes state replies
 * to showState, which sets the battery text, status text, image, and the button's label and
 * enabled state. That label in turn decides what chargeBtnClick sends next.
 */
package com.selrilia.qlink.app.main.life.charge;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.circle.detail.CircleDetailPresenter;
import com.selrilia.qlink.app.main.life.LifeConstant;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.util.TaskParams;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Charging of the current robot: 1050716 asks for the charge state ({"result":1,"battery":0..100,
 * "status":0 idle|1 going to the charger|2 charging|3 full,"pile":1 found|0 not found}), 1050714
 * starts and 1050715 stops charging ({"result":1} on success).
 */
public class ChargePresenter extends BasePresenter {
    private IChargeView mView;

    public ChargePresenter(Context context, IChargeView view) {
        super(context);
        mView = view;
    }

    /**
     * Sends a charge command; called from the activity's timer thread for the state query.
     */
    public void getData(int type) {
        TaskParams params = new TaskParams();
        params.setCmd(type);
        // The return code of sendCmd is dropped, so a failed send shows nothing here.
        LifeUtil.sendCmd(params, LifeConstant.CURRENT_UID, AndroidUtil.getSEQ(), new HashMap<String, Object>());
    }

    /**
     * The button shows "start" while the robot does not charge and "stop" otherwise.
     */
    public void chargeBtnClick(String label) {
        // Any label other than the charge_start text sends stop (1050715). showState sets the
        // label to charge_stop while the robot is going to or sitting on the charger, status 1 or
        // 2.
        final int type = mContext.getString(R.string.charge_start).equals(label) ? 1050714 : 1050715;
        mDisposable.add(Flowable.just(type).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer cmd) throws Exception {
                TaskParams params = new TaskParams();
                params.setCmd(cmd);
                return LifeUtil.sendCmd(params, LifeConstant.CURRENT_UID, AndroidUtil.getSEQ(), new HashMap<String, Object>());
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer ret) throws Exception {
                        // Only a failed send is reported here; whether start or stop worked is
                        // toasted by handleData from the reply.
                        if (ret != 0) {
                            mView.onFailed(ErrorMsgManager.getString(mContext, ret));
                        }
                    }
                }));
    }

    public void handleData(int type, String params) {
        // Replies to other commands are ignored.
        if (type != 1050714 && type != 1050715 && type != CircleDetailPresenter.CMD_GET_BATTERY) {
            return;
        }
        // Called for every accepted reply before the body is checked, so even an empty or
        // unreadable body counts as an answer.
        mView.onSuccess();
        if (TextUtils.isEmpty(params)) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // A missing result reads as -1 and counts as failure.
        boolean success = json.optInt("result", -1) == LifeConstant.CMD_RET_SUCCESS;
        if (type == CircleDetailPresenter.CMD_GET_BATTERY) {
            // A failed state reply leaves the screen as it was.
            if (success) {
                // A missing pile field counts as found.
                showState(json.optInt("battery"), json.optInt("status"), json.optInt("pile", 1) == 1);
            }
        } else if (success) {
            ToastUtil.show(mContext, mContext.getString(type == 1050714 ? R.string.charge_start_success : R.string.charge_stop_success));
        } else {
            ToastUtil.show(mContext, mContext.getString(type == 1050714 ? R.string.charge_start_failed : R.string.charge_stop_failed));
        }
    }

    private void showState(int battery, int status, boolean pileFound) {
        mView.getChargeTextViewNum().setText(battery + "%");
        int info;
        switch (status) {
            case 1:
                info = R.string.charge_status_going;
                break;
            case 2:
                info = R.string.charge_status_charging;
                break;
            case 3:
                info = R.string.charge_status_full;
                break;
            // Status 0 and any unknown value land here: idle when the charger pile was found,
            // otherwise the can-not-find text.
            default:
                info = pileFound ? R.string.charge_status_idle : R.string.charge_tool_can_not_find;
                break;
        }
        mView.getChargeTextViewInfo().setText(info);
        // The charging image is shown only while charging, status 2.
        mView.getImageView().setImageResource(status == 2 ? R.mipmap.charge_icon : R.mipmap.charge_unoperate_icon);
        mView.setButtonText(mContext.getString(status == 1 || status == 2 ? R.string.charge_stop : R.string.charge_start));
        // Enabled when the pile is found, or while going to or on the charger so that stop stays
        // available. For example, status 0 with pile 0 shows start, disabled.
        mView.getChargeButton().setEnabled(pileFound || status == 1 || status == 2);
    }
}

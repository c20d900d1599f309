/*
 * Drives the reason screen: it sends the device requests, takes in the broadcast replies, and
 * builds the list the view shows. In accept mode two replies are needed, the reply reasons and the
 * map list, and the list is built only once both flags are set; in refuse mode the reply reasons
 * alone are enough. Each request takes a sequence number from getSeq and drops it with removeKey
 * if sending fails, and a successful response is ignored unless its seq is still held. Failed
 * fetches raise one retry prompt at a time, which reruns the requests.
 */
package com.selrilia.qlink.app.main.life.reception.reason;

import android.content.Context;
import android.content.Intent;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.life.reception.video.ReceptionVideoActivity;
import com.selrilia.qlink.app.main.life.util.CustomDialogUtil;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.entity.chat.ReceptionChat;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.model.ChatImp;
import com.selrilia.qlink.manager.model.ReceptionEditImp;
import com.selrilia.qlink.manager.model.ReceptionReasonImp;
import com.selrilia.qlink.manager.model.biz.IChat;
import com.selrilia.qlink.manager.model.biz.IReceptionEdit;
import com.selrilia.qlink.manager.model.biz.IReceptionReason;
import com.veldevel.lib.util.Log;
import com.veldevel.net.ReceptionMap;
import com.veldevel.net.ReceptionReply;
import com.veldevel.net.SettingParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceptionReasonPresenter extends BasePresenter {

    private static final String TAG = "ReceptionReasonPresente";
    private IReceptionReasonView mIReceptionReasonView; // 接待原因的 View
    private IReceptionReason mIReceptionReason; // 接待原因的Biz
    private IReceptionEdit mIReceptionEdit; // 接待的Biz
    private IChat mIChat;
    private boolean isGetMap = false; // 地图列表请求是否返回
    private boolean isGetResponse = false; // 可选原因请求是否返回
    /**
     * Seq of the latest map-list request; only a failure carrying this seq raises the retry
     * prompt.
     */
    private long mapSeq = -1L;
    /**
     * Allows one retry prompt at a time; it is cleared when the user confirms or cancels that
     * prompt.
     */
    private boolean hasShowRefreshDialog = false;

    List<ReceptionReply> acceptlist = new ArrayList<>(); // 接待可选原因
    List<ReceptionReply> refuselist = new ArrayList<>(); // 拒绝可选原因
    List<ReceptionMap> Receptionmaplist = new ArrayList<>(); // 地图

    public ReceptionReasonPresenter(Context context, IReceptionReasonView iReceptionReason) {
        super(context);
        mIReceptionReasonView = iReceptionReason;
        mIReceptionReason = new ReceptionReasonImp();
        mIReceptionEdit = new ReceptionEditImp();
        mIChat = new ChatImp(mContext);
    }

    /**
     * Sends the same requests initData sends for the given mode.
     */
    public void onRefresh(boolean isRefuse) {
        getReceptionReplyRequest();
        if (!isRefuse) {
            MapListReceptionRequest();
        }
    }

    /**
     * 获取地图列表
     */
    public void MapListReceptionRequest() {
        int devuid = mIReceptionReasonView.getdevuid();
        long seq = getSeq();
        // Stored before sending so that a failure response for this request can be matched later.
        this.mapSeq = seq;
        int result = mIReceptionReason.receptionMapListRequest(devuid, seq);
        if (result != 0) {
            removeKey(seq);
            mIReceptionReasonView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        Log.i(TAG, "MapListReceptionRequest, seq=" + seq + ",result=" + result);
    }

    /**
     * 获取地图列表
     */
    public void MapListReceptionResponse(int result, Object obj, long seq) {
        // Errors are reported before the seq check, so any failure routed here shows a message,
        // but only one matching mapSeq can raise the retry prompt.
        if (result != 0) {
            String error = ErrorMsgManager.getString(mContext, result);
            mIReceptionReasonView.onFailed(error);
            if (seq == mapSeq) {
                if (!hasShowRefreshDialog) {
                    hasShowRefreshDialog = true;
                    showRefreshDialog();
                }
            }
            return;
        }
        // A success whose seq is no longer held, such as a reply to an earlier round, is dropped
        // without effect.
        if (!containKey(seq)) {
            return;
        }
        removeKey(seq);

        SettingParams params = null;
        if (obj instanceof SettingParams) {
            params = (SettingParams) obj;
        }
        if (params == null) {
            // result is always 0 at this point, because the error branch has already returned.
            mIReceptionReasonView.onFailed(ErrorMsgManager.getString(mContext, result));
            return;
        }
        // 地图列表
        if (params.getType() == 1050717) {
            // A fresh list replaces the old one, so a refresh does not pile up maps; a parse error
            // leaves only the entries added before it.
            Receptionmaplist = new ArrayList<>();
            String str = params.getParams();
            try {
                JSONObject mapobj = new JSONObject(str);
                // Expected shape is {"list":[{"index":..,"name":..}]}; for example
                // {"index":3,"name":"Hall"} becomes a selectable row "Hall" with index 3.
                JSONArray mapArray = mapobj.optJSONArray("list");
                if (mapArray != null) {
                    int len = mapArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonobj = mapArray.optJSONObject(i);
                        int mapindex = jsonobj.optInt("index");
                        String mapname = jsonobj.optString("name");
                        ReceptionMap map = new ReceptionMap();
                        map.setDescription(mapname);
                        map.setIndex(mapindex);
                        map.setIsTitle(false);
                        Receptionmaplist.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // isGetMap is private and nothing in this class clears it, so after the first load
            // either response alone rebuilds the accept list.
            isGetMap = true;
            showAcceptItem();
        } else if (params.getType() == 1050718 || params.getType() == 1050719 || params.getType() == 1050720) {
            // For these three types only the JSON "result" field is read: 1 opens the video
            // screen, while any other value, or a missing field (read as -1), does nothing.
            String str = params.getParams();
            try {
                JSONObject mapobj = new JSONObject(str);
                int resultNo = mapobj.optInt("result", -1);
                if (resultNo == 1) {
                    Intent intent = new Intent(mContext, ReceptionVideoActivity.class);
                    mContext.startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.i(TAG, "MapListReceptionResponse, seq=" + seq + ",obj=" + obj);
    }

    /**
     * 选择原因
     */
    public void ReceptionAcceptRequest(int mapindex, String mapname) {
        int devuid = mIReceptionReasonView.getdevuid();
        long seq = getSeq();
        // The map is identified by both its index and its name, sent with the device id.
        int result = mIReceptionReason.receptionMapSelecetRequest(devuid, mapindex, mapname, seq);
        if (result != 0) {
            removeKey(seq);
            mIReceptionReasonView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        Log.i(TAG, "ReceptionAcceptRequest, seq=" + seq + ",result=" + result);
    }

    /**
     * 等待原因
     */
    public void ReceptionAcceptWaitRequest(String description) {
        int devuid = mIReceptionReasonView.getdevuid();
        long seq = getSeq();
        // The wait request carries only the reply text, not a map index.
        int result = mIReceptionReason.receptionWaitRequest(devuid, description, seq);
        if (result != 0) {
            removeKey(seq);
            mIReceptionReasonView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        Log.i(TAG, "ReceptionAcceptWaitRequest, seq=" + seq + ",result=" + result);
    }

    /**
     * 选择拒绝原因
     */
    public void ReceptionRefuseRequest(String description) {
        int devuid = mIReceptionReasonView.getdevuid();
        long seq = getSeq();
        int result = mIReceptionReason.receptionRefuseRequest(devuid, description, seq);
        if (result != 0) {
            removeKey(seq);
            mIReceptionReasonView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        Log.i(TAG, "ReceptionRefuseRequest, seq=" + seq + ",result=" + result);
    }

    /**
     * 获取可选原因
     */
    public void getReceptionReplyRequest() {
        long seq = getSeq();
        // No device id is passed for this request.
        int result = mIReceptionEdit.getReceptionReplys(seq);
        if (result != 0) {
            removeKey(seq);
            mIReceptionReasonView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        Log.i(TAG, "getReceptionReplyRequest, seq=" + seq + ",result=" + result);
    }

    /**
     * 获取可选原因
     */
    public void getReceptionReplyResponse(int result, Object obj, long seq) {
        // Unlike the map response, any failure here raises the retry prompt, whatever its seq.
        if (result != 0) {
            String error = ErrorMsgManager.getString(mContext, result);
            mIReceptionReasonView.onFailed(error);
            if (!hasShowRefreshDialog) {
                hasShowRefreshDialog = true;
                showRefreshDialog();
            }
            return;
        }
        if (!containKey(seq)) {
            return;
        }
        removeKey(seq);
        List<ReceptionReply> list = null;
        // An empty or non-list result keeps the previous accept and refuse lists unchanged.
        if (obj instanceof List) {
            list = (List<ReceptionReply>) obj;
        }
        if (list != null && !list.isEmpty()) {
            // 分拣结果到可选列表中去
            acceptlist = new ArrayList<>();
            // Both lists are rebuilt from scratch, so replies from an earlier round do not stay.
            refuselist = new ArrayList<>();
            for (ReceptionReply reply : list) {
                int type = reply.getType();
                // Replies whose type is neither 1 nor 0 are dropped.
                if (type == 1) {
                    acceptlist.add(reply);
                } else if (type == 0) {
                    refuselist.add(reply);
                }
            }
        }
        // 判断是否是选择到达  还是选择拒绝原因的值
        if (mIReceptionReasonView.isRefuse()) {
            showRefuseItem();
        } else {
            // Only accept mode needs this flag, because only the accept list also waits for the
            // map list.
            isGetResponse = true;
            showAcceptItem();
        }
    }

    /**
     * 到达的可选原因和导航原因展示
     */
    public void showAcceptItem() {
        // Called from both responses and builds nothing until both have arrived. Row order is:
        // header, reply rows (or a single default arrive-at-once row when none came back), map
        // header, then the map rows.
        if (isGetMap && isGetResponse) {
            mIReceptionReasonView.closeDialog();
            List<ReceptionMap> acceptItem = new ArrayList<>();
            ReceptionMap choosetitle = new ReceptionMap();
            choosetitle.setDescription(mContext.getString(R.string.reception_title));
            choosetitle.setIndex(-1);
            choosetitle.setIsTitle(true);
            acceptItem.add(choosetitle);
            if (acceptlist.isEmpty() || acceptlist.size() == 0) {
                // 如果为空就显示到达时间
                ReceptionMap acceptReception = new ReceptionMap();
                acceptReception.setDescription(mContext.getString(R.string.reception_arrive_at_once));
                // -2 marks a reply row, which the screen sends as a wait request instead of a map
                // selection.
                acceptReception.setIndex(-2);
                acceptReception.setIsTitle(false);
                acceptItem.add(acceptReception);
            } else {
                for (ReceptionReply reply : acceptlist) {
                    ReceptionMap acceptReception = new ReceptionMap();
                    acceptReception.setDescription(reply.getText());
                    acceptReception.setIndex(-2);
                    acceptReception.setIsTitle(false);
                    acceptItem.add(acceptReception);
                }
            }
            ReceptionMap map = new ReceptionMap();
            map.setDescription(mContext.getString(R.string.choose_map));
            // Headers carry -1 but are never clickable, so this index is not sent.
            map.setIndex(-1);
            map.setIsTitle(true);
            acceptItem.add(map);
            acceptItem.addAll(Receptionmaplist);
            mIReceptionReasonView.setAdapter(acceptItem);
        }
    }

    /**
     * 拒绝的可选原因展示
     */
    public void showRefuseItem() {
        // Shown as soon as replies arrive; every refuse row carries -1 because only its text is
        // sent.
        mIReceptionReasonView.closeDialog();
        List<ReceptionMap> refuseitem = new ArrayList<>();
        ReceptionMap refusetitle = new ReceptionMap();
        refusetitle.setDescription(mContext.getString(R.string.choose_refuse_reason));
        refusetitle.setIndex(-1);
        refusetitle.setIsTitle(true);
        refuseitem.add(refusetitle);
        // With no refuse replies, a single default reason row is offered instead.
        if (refuselist.isEmpty() || refuselist.size() == 0) {
            ReceptionMap reason = new ReceptionMap();
            reason.setDescription(mContext.getString(R.string.reception_on_meeting));
            reason.setIndex(-1);
            reason.setIsTitle(false);
            refuseitem.add(reason);
        } else {
            for (ReceptionReply reply : refuselist) {
                ReceptionMap reason = new ReceptionMap();
                reason.setDescription(reply.getText());
                reason.setIndex(-1);
                reason.setIsTitle(false);
                refuseitem.add(reason);
            }
        }
        mIReceptionReasonView.setAdapter(refuseitem);
    }

    /**
     * 显示刷新 Dialog
     */
    private void showRefreshDialog() {
        // The loading dialog is closed before the prompt appears; confirming reopens it and reruns
        // the requests for the current mode.
        mIReceptionReasonView.closeDialog();
        final String[] reg = new String[]{mContext.getString(R.string.charge_refresh)};
        CustomDialogUtil.showAlertView(mContext, 0, mContext.getString(R.string.Hint),
                mContext.getString(R.string.reception_get_failed), mContext.getString(R.string.Cancel), reg, new CustomDialogUtil.OnAlertViewClickListener() {
                    @Override
                    public void confirm(String content) {
                        // The flag is cleared on both buttons so that a later failure can prompt
                        // again.
                        hasShowRefreshDialog = false;
                        mIReceptionReasonView.openDialog();
                        onRefresh(mIReceptionReasonView.isRefuse());
                    }

                    @Override
                    public void cancel() {
                        hasShowRefreshDialog = false;
                    }
                });
    }

    /**
     * 更新接待相关状态
     */
    public void updateState(ReceptionChat chat) {
        if (chat == null) {
            return;
        }
        // 更新DB中的接待状态
        BaseChat baseChat = ChatDBManager.getInstance(mContext).queryBySeqType(chat);
        // When a stored record matches this chat's seq and type, its id is taken; otherwise the
        // chat must already carry a positive id, or nothing is updated.
        if (baseChat != null) {
            chat.setId(baseChat.getId());
        } else {
            if (chat.getId() <= 0) {
                return;
            }
        }

        // Marks the record read within its room by the resolved id.
        mIChat.updateReadByRecord(chat.getRoomId(),chat.getRoomType(),chat.getId());
    }
}

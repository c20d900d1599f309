/*
 * Runs the reception reply screen. It sends list and delete requests through IReceptionEdit and
 * handles their responses, which arrive later through the activity's broadcast receiver. Each
 * request takes a seq from getSeq. A response is acted on only if its seq is still held
 * (containKey), and removeKey then drops it, so repeated or unknown replies are ignored. The list
 * response splits replies by type into accept and refuse lists, records both counts, and shows the
 * list the view asks for. Those counts gate receptionEdit, which allows adding only while fewer
 * than MAX_ITEM entries exist.
 */
package com.selrilia.qlink.app.main.life.reception.addvoice;

import android.content.Context;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.life.reception.edit.ReceptionEditVoiceActivity;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.model.ReceptionEditImp;
import com.selrilia.qlink.manager.model.biz.IReceptionEdit;
import com.veldevel.lib.util.Log;
import com.veldevel.net.ReceptionReply;

import java.util.ArrayList;
import java.util.List;

public class ReceptionVoicePresenter  extends BasePresenter {

	private static final String TAG = "ReceptionVoicePresenter";
	private static final int MAX_ITEM = 5;
	private IReceptionVoiceView mIReceptionVoiceView;
	private IReceptionEdit mIReceptionEdit;
	/**
	 * -1 means no list has loaded yet. receptionEdit will not open the editor until a successful
	 * list response sets both counts.
	 */
	private int accepttotal = -1;
	private int refusetotal = -1;
	public ReceptionVoicePresenter(Context context,IReceptionVoiceView mIReceptionVoiceView) {
		super(context);
		this.mIReceptionVoiceView = mIReceptionVoiceView;
		mIReceptionEdit = new ReceptionEditImp();
	}

	public void onRefresh() {
		getReceptionReplyRequest();
	}



	public void getReceptionReplyRequest(){
		mIReceptionVoiceView.openDialog();
		long seq = getSeq();
		int ret = mIReceptionEdit.getReceptionReplys(seq);
		// A non-zero ret means the request was not sent, so the dialog is closed, the seq is
		// dropped so no response is awaited, and the mapped error is shown.
		if (ret != 0) {
			mIReceptionVoiceView.closeDialog();
			removeKey(seq);
			String description = ErrorMsgManager.getString(mContext, ret);
			mIReceptionVoiceView.onFailed(description);
		}
		Log.i(TAG, "getReceptionReplyRequest, seq=" + seq + ",result=" + ret);
	}

	public void getReceptionReplyResponse(int result,Object obj,long seq) {

		// A failing result is reported before the seq check, so it is shown whatever seq it
		// carries.
		if (result != 0) {
			String description = ErrorMsgManager.getString(mContext, result);
			mIReceptionVoiceView.onFailed(description);
			return;
		}
		mIReceptionVoiceView.onSuccess();
		if (!containKey(seq)) {
			return;
		}
		removeKey(seq);

		List<ReceptionReply> mList = null;
		// A payload that is not a List is treated as empty: both lists stay empty and both counts
		// become 0.
		if (obj instanceof List) {
			mList = (List<ReceptionReply>) obj;
		}
		if ( mList == null || mList.isEmpty()) {
		}
		List<ReceptionReply> acceptList = new ArrayList<ReceptionReply>();
		List<ReceptionReply> refuseList = new ArrayList<ReceptionReply>();
		if (mList != null) {
			for (ReceptionReply mReceptionReply : mList) {
				// Type 1 goes to accept and type 0 to refuse; any other type is shown in neither
				// list. For example, types [1,0,1,2] give accepttotal 2 and refusetotal 1.
				if (mReceptionReply.getType() == 1) {
					acceptList.add(mReceptionReply);
				}else if (mReceptionReply.getType() == 0) {
					refuseList.add(mReceptionReply);
				}
			}
		}
		accepttotal = acceptList.size();
		refusetotal = refuseList.size();
		if (mIReceptionVoiceView.isRefuse()) {
			mIReceptionVoiceView.setAdapter(refuseList);
        }else {
			mIReceptionVoiceView.setAdapter(acceptList);
        }
		mIReceptionVoiceView.closeDialog();
	}

	public void deleteReceptionReplyRequest(List<Integer> mList){

		mIReceptionVoiceView.openDialog();

		long seq = getSeq();
		int ret = mIReceptionEdit.deleteReceptionReplyInfo(mList,seq);
		if (ret != 0) {
			mIReceptionVoiceView.closeDialog();
			removeKey(seq);
			String description = ErrorMsgManager.getString(mContext, ret);
			mIReceptionVoiceView.onFailed(description);
		}

	}
	/**
	 * The result is only logged. For a seq still held, the full list is requested again, and that
	 * reload's response updates the view and the counts.
	 */
	public void deleteReceptionReplyResponse(int result, Object obj, long seq){

		Log.i(TAG, "deleteReceptionReplyResponse, result=" + result
				+ ",object=" + obj + ",seq=" + seq);

		if (!containKey(seq)) {
			return;
		}
		removeKey(seq);
		mIReceptionVoiceView.closeDialog();
		getReceptionReplyRequest();

	}

	public void receptionEdit(){
		Boolean isRefuse = mIReceptionVoiceView.isRefuse();
		// Until the first successful list response, the counts are -1 and this path shows the
		// network error.
		if (refusetotal == -1 || accepttotal == -1) {
			mIReceptionVoiceView.onFailed(mContext.getString(R.string.network_error));
			return;
		}
		if (isRefuse) {
			// With MAX_ITEM 5, a refuse list of 5 entries blocks adding, while 4 entries opens the
			// editor.
			if (refusetotal >= MAX_ITEM) {
				mIReceptionVoiceView.onFailed(mContext.getString(R.string.reception_list_limit_5));
			}else {
				ReceptionEditVoiceActivity.startActivity(mContext, isRefuse);
			}
		}else {
			if (accepttotal >= MAX_ITEM) {
				mIReceptionVoiceView.onFailed(mContext.getString(R.string.reception_list_limit_5));
			}else {
				ReceptionEditVoiceActivity.startActivity(mContext, isRefuse);
			}
		}
	}
}

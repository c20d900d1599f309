/*
 * Binds each ReceptionReply to a row that shows its text and a delete icon. When built with isEdit
 * true, the delete icon is made visible and tapping the text can open ReceptionEditVoiceActivity
 * for that reply. Tapping the icon reports the row's position and item to the registered
 * OnDeleteItemClickListener. Click handlers read the inherited mList by layout position at click
 * time, so they act on whatever item the row shows at that moment.
 */
package com.selrilia.qlink.app.main.life.reception.addvoice;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.app.main.life.reception.edit.ReceptionEditVoiceActivity;
import com.veldevel.net.ReceptionReply;

import java.util.List;

public class ReceptionVoiceAdapter extends BaseAdapter<ReceptionReply> {

	private static final String TAG = "ReceptionVoiceAdapter";

	private Boolean isEdit = false;


	public ReceptionVoiceAdapter(List<ReceptionReply> list,Boolean isEdit) {
		super(list);
		this.isEdit = isEdit;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ReceptionVoiceViewHolder(createView(parent, R.layout.reception_voice_list_item));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ReceptionVoiceViewHolder contactViewHolder = (ReceptionVoiceViewHolder) holder;
		ReceptionReply mReceptionReply = mList.get(position);
		contactViewHolder.mDescription.setText(mReceptionReply.getText());
		// The delete icon is made visible only in edit mode; otherwise it keeps the visibility set
		// by the layout.
		if (isEdit) {
			contactViewHolder.mDeleteBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 删除按钮点击的监听
	 * */
	public interface OnDeleteItemClickListener {
		void onDelete(View view, int position, ReceptionReply item);
	}

	private OnDeleteItemClickListener mDeleteListener;

	public void setOnDeleteItemClickListener(OnDeleteItemClickListener listener) {
		this.mDeleteListener = listener;
	}

	private class ReceptionVoiceViewHolder extends RecyclerView.ViewHolder {

		TextView mDescription;
		ImageView mDeleteBtn;
		
		private ReceptionVoiceViewHolder(View itemView) {
			super(itemView);

			mDescription = (TextView) itemView.findViewById(R.id.description_text);
			mDeleteBtn = (ImageView) itemView.findViewById(R.id.btn_delete);

			mDescription.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The editor opens only when the inherited mListener is null and isEdit is
					// true. It gets true, then the reply's text, seq and type.
					ReceptionReply mReceptionReply = mList.get(getLayoutPosition());
					String description = mReceptionReply.getText();
					int sequence = mReceptionReply.getSeq();
					int type = mReceptionReply.getType();
					if (mListener != null) {
					} else if (isEdit) {
						ReceptionEditVoiceActivity.startActivity(mContext,
								true, description,
								sequence,type);
					}
				}
			});

			mDeleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only reports the tap. The entry goes away when the presenter's delete
					// response triggers a reload of the list.
					if (mDeleteListener != null) {
						mDeleteListener.onDelete(v, getLayoutPosition(),mList.get(getLayoutPosition()));
					}
				}

			});
		}

	}
}

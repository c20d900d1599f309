/*
 * Prompt dialog built from a fixed layout, with a title, an aligned message, an input box and two
 * buttons. The left button dismisses the dialog unless its listener is replaced through
 * getLeftBtn. The right button does nothing until setSureClickListener gives it a handler. The
 * setters change texts, and the getters expose the views for anything else. Tapping outside the
 * dialog or pressing back also closes it.
 */
package com.selrilia.qlink.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.qlink.R;

/**
 * 自定义dialog
 */
public class RemindDialog extends Dialog {

    private Context mContext;
    private TextView mTitle;
    private TextView mLeftBtn;
    private TextView mRightBtn;
    private EditText mInputBox;
    private AlignTextView mMessage;

    public RemindDialog(Context context) {
        super(context, R.style.alertView);
        this.mContext = context;
        init();
    }

    private void init() {
        // The lookups below need this layout in place, and the casts assume each id holds that
        // widget type.
        setContentView(R.layout.dialog_prompt);
        mMessage = (AlignTextView) findViewById(R.id.message_text_id);
        mTitle = (TextView) findViewById(R.id.title_id);
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mRightBtn = (TextView) findViewById(R.id.right_btn);
        mInputBox = (EditText) findViewById(R.id.edit_text);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public void setSureClickListener(View.OnClickListener listener) {
        // The listener is not wrapped, so the dialog stays open after a right-button tap unless
        // the listener dismisses it.
        mRightBtn.setOnClickListener(listener);
    }

    public void setDialogTitle(String str) {
        mTitle.setText(str);
    }

    /**
     * orientation: 0 左, 1 下, 3 上, 4 右
     */
    public void setDialogTitleDrawble(int id, int orientation){
        if (mContext==null||mTitle==null){
            return;
        }
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size first.
        Drawable drawable = mContext.getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Each branch clears the other three sides, so the title carries at most one drawable.
        // Values other than 0, 1, 3 and 4, such as 2, leave the title's drawables unchanged.
        if (orientation==0){
            mTitle.setCompoundDrawables(drawable, null, null, null);
        }else if (orientation==1){
            mTitle.setCompoundDrawables(null,null,null,drawable);
        }else if (orientation==3){
            mTitle.setCompoundDrawables(null, drawable, null, null);
        }else if (orientation==4){
            mTitle.setCompoundDrawables(null,null,drawable,null);
        }
    }

    public void setDialogMessage(String str) {
        mMessage.setText(str);
    }

    public void setRightBtnText(String str) {
        mRightBtn.setText(str);
    }

    public void setLeftBtnText(String str) {
        mLeftBtn.setText(str);
    }

    public TextView getTitleTextView() {
        return mTitle;
    }

    public AlignTextView getMessageTextView() {
        return mMessage;
    }

    public EditText getInputBox() {
        return mInputBox;
    }

    public TextView getLeftBtn() {
        return mLeftBtn;
    }

    public TextView getRightBtn() {
        return mRightBtn;
    }
}

/*
 * A TextWatcher that cuts an EditText's text back to maxLength after each change and keeps the
 * cursor within the new end.
 */
package com.selrilia.qlink.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制输入框的字数，超出的部分被截掉
 */
public class LengthLimitTextWatcher implements TextWatcher {

    private EditText mEditText;
    private int mMaxLength;

    public LengthLimitTextWatcher(EditText editText, int maxLength) {
        mEditText = editText;
        mMaxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > mMaxLength) {
            // Clamps the cursor. For example, with max 10, a paste that makes 14 characters with
            // the cursor at 14 leaves the cursor at 10.
            int selection = Math.min(mEditText.getSelectionEnd(), mMaxLength);
            // This edit calls afterTextChanged again, but the length then equals the maximum, so
            // it stops.
            s.delete(mMaxLength, s.length());
            mEditText.setSelection(selection);
        }
    }
}

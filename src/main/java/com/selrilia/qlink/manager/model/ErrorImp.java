/*
 * Passes calls straight through to the error-record database singleton to list, count, add or
 * delete all stored error records. It returns the store's results unchanged and does no checks of
 * its own.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;

import com.selrilia.qlink.entity.ErrorBean;
import com.selrilia.qlink.manager.db.ErrorDBManager;
import com.selrilia.qlink.manager.model.biz.IError;

import java.util.List;

public class ErrorImp extends Base implements IError {
    private ErrorDBManager mErrorDBManager;

    public ErrorImp(Context context) {
        mErrorDBManager = ErrorDBManager.getInstance(context);
    }

    @Override
    public List<ErrorBean> query() {
        return mErrorDBManager.query();
    }

    @Override
    public int count() {
        return mErrorDBManager.getCount();
    }

    @Override
    public long add(ErrorBean error) {
        return mErrorDBManager.add(error);
    }

    @Override
    public long deleteAllError() {
        return mErrorDBManager.deleteAllErrorRecord();
    }
}

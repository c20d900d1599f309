/*
 * Forwards read, count, insert and delete-all calls for stored function records to one function
 * database manager taken from the context. It keeps no state of its own and does no network work.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;

import com.selrilia.qlink.entity.FunctionBean;
import com.selrilia.qlink.manager.db.FunctionDBManager;
import com.selrilia.qlink.manager.model.biz.IFunction;

import java.util.List;

public class FunctionImp extends Base implements IFunction {

    private FunctionDBManager mFunctionDBManager;

    public FunctionImp(Context context) {
        mFunctionDBManager = FunctionDBManager.getInstance(context);
    }

    @Override
    public List<FunctionBean> query() {
        return mFunctionDBManager.query();
    }

    @Override
    public int count() {
        return mFunctionDBManager.getCount();
    }

    @Override
    public long add(FunctionBean functionBean) {
        return mFunctionDBManager.add(functionBean);
    }

    @Override
    public long deleteAllError() {
        // Forwards to the manager's delete-all-records call and returns its result as is.
        return mFunctionDBManager.deleteAllFunctionRecord();
    }
}

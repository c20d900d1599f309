package com.selrilia.qlink.manager.model.biz;

import com.selrilia.qlink.entity.FunctionBean;

import java.util.List;

/**
 * The stored function-use records; implemented by FunctionImp.
 */
public interface IFunction {

    List<FunctionBean> query();

    int count();

    long add(FunctionBean functionBean);

    long deleteAllError();
}

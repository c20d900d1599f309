package com.selrilia.qlink.manager.model.biz;

import com.selrilia.qlink.entity.ErrorBean;

import java.util.List;

/**
 * The stored error records; implemented by ErrorImp.
 */
public interface IError {

    List<ErrorBean> query();

    int count();

    long add(ErrorBean error);

    long deleteAllError();
}

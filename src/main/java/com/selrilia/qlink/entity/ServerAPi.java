/*
 * Declares the banner and update requests as Retrofit GET calls that return RxJava Observables.
 * Each method maps to a relative path, its parameters become query parameters, and the reply body
 * is converted into BannerPicBean or UpdateInfoBean.
 */
package com.selrilia.qlink.entity;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit calls of the banner and update servers. Each caller sets the base address.
 */
public interface ServerAPi {

    @GET("getBannerPicInfo")
    Observable<BannerPicBean> getCircleBannerPicInfo(@Query("type") String robotType, @Query("lang") String lang);

    @GET("getLifeBannerPicInfo")
    Observable<BannerPicBean> getLifeBannerPicInfo(@Query("type") String robotType, @Query("app_id") String appId);

    /**
     * Shares the getBannerPicInfo path with the first method; only the query parameters sent
     * differ.
     */
    @GET("getBannerPicInfo")
    Observable<BannerPicBean> getBannerPicInfo(@Query("type") int type, @Query("vendor") String vendor,
                                               @Query("user") String user, @Query("password") String password,
                                               @Query("platform") String platform, @Query("page") int page);

    @GET("getUpdateInfo")
    Observable<UpdateInfoBean> getRxUpdateInfo(@Query("platform") String platform, @Query("lang") String lang,
                                               @Query("app") String app);
}

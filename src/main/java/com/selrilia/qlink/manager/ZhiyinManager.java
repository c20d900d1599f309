/*
 * Sends FAQ requests to a server whose address and token are given at runtime through setServer.
 * The Retrofit API is built lazily from the server's ip and port and cached until setServer drops
 * it. Both getZhiyin calls fetch the API through getApi and pass the resulting Observable to
 * request. request runs the call on the IO scheduler and delivers success or failure to the
 * listener on the main thread. Until setServer is called, requests fail through the listener.
 */
package com.selrilia.qlink.manager;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.selrilia.qlink.entity.HttpResponse;
import com.selrilia.qlink.entity.ResponseListener;
import com.selrilia.qlink.entity.ZhiyinResult;
import com.selrilia.qlink.entity.ZhiyinServer;
import com.veldevel.lib.util.Log;

import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 知音（常见问题解答）服务器请求，服务器地址在登录成功后设置
 */
public class ZhiyinManager {
    private static final String TAG = "ZhiyinManager";
    private static ZhiyinManager mInstance;
    private ZhiyinServer mServer;
    private ZhiyinApi mApi;

    private ZhiyinManager() {
    }

    public static ZhiyinManager getInstance() {
        if (mInstance == null) {
            synchronized (ZhiyinManager.class) {
                if (mInstance == null) {
                    mInstance = new ZhiyinManager();
                }
            }
        }
        return mInstance;
    }

    public synchronized void setServer(ZhiyinServer server) {
        Log.i(TAG, "setServer,ip=" + server.getIp() + ",port=" + server.getPort());
        mServer = server;
        // Dropping the cached API makes the next getApi build a new one for the new address.
        mApi = null;
    }

    /**
     * 获取常见问题列表
     */
    public void getZhiyin(String uid, ResponseListener<HttpResponse<List<ZhiyinResult>>> listener) {
        ZhiyinApi api = getApi(listener);
        if (api != null) {
            // The token is read from the current server each time and sent as a query parameter.
            request(api.getFaq(uid, mServer.getToken()), listener);
        }
    }

    /**
     * 提问
     */
    public void getZhiyin(String question, String uid, ResponseListener<HttpResponse<List<ZhiyinResult>>> listener) {
        ZhiyinApi api = getApi(listener);
        if (api != null) {
            request(api.getAnswer(question, uid, mServer.getToken()), listener);
        }
    }

    /**
     * 按当前服务器地址创建请求接口；地址未设置或无效时回调失败，返回null
     */
    private synchronized ZhiyinApi getApi(ResponseListener<HttpResponse<List<ZhiyinResult>>> listener) {
        if (mApi == null) {
            try {
                mApi = new Retrofit.Builder()
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(String.format(Locale.US, "http://%s:%d/", mServer.getIp(), mServer.getPort()))
                        .build()
                        .create(ZhiyinApi.class);
            } catch (Exception e) {
                // Both a missing server (mServer.getIp() throws) and a base URL that Retrofit
                // rejects end up here. mApi stays null, so the caller skips the request and the
                // next call tries to build it again.
                listener.onFailed(e);
            }
        }
        return mApi;
    }

    private void request(Observable<HttpResponse<List<ZhiyinResult>>> observable, final ResponseListener<HttpResponse<List<ZhiyinResult>>> listener) {
        // The network call runs on the IO scheduler, and both callbacks run on the main thread, so
        // listeners may touch views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResponse<List<ZhiyinResult>>>() {
                    @Override
                    public void accept(HttpResponse<List<ZhiyinResult>> response) throws Exception {
                        listener.onSuccess(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error of the call is logged and passed to the listener; nothing is
                        // retried.
                        Log.i(TAG, "request," + throwable.getMessage());
                        listener.onFailed(throwable);
                    }
                });
    }

    /**
     * Paths are relative to the base URL, so getFaq requests "faq/list" with uid and token as
     * query parameters.
     */
    private interface ZhiyinApi {
        @GET("faq/list")
        Observable<HttpResponse<List<ZhiyinResult>>> getFaq(@Query("uid") String uid, @Query("token") String token);

        @GET("faq/answer")
        Observable<HttpResponse<List<ZhiyinResult>>> getAnswer(@Query("question") String question, @Query("uid") String uid, @Query("token") String token);
    }
}

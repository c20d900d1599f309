/*
 * Drives the nearby-people list through a chain of asynchronous requests. onStart starts location
 * updates; the first usable fix is uploaded and location is stopped. A successful upload queries
 * the nearby list, which builds one Near per uid and asks for user info on those uids plus
 * existing chat room ids. The info response attaches UserInfo, hands the list to the view and
 * starts warpChatData. That step fills apply state, unread count and last chat on a worker thread,
 * then sorts newest first and notifies on the main thread. Every request carries a sequence number
 * from getSeq, and a response is handled only while its number is still in mSeqMap, where it is
 * removed so it is handled once.
 */
package com.selrilia.qlink.app.main.message.chat.near;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.selrilia.qlink.QHApplication;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.service.baidu.LocationService;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.Near;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.db.SessionDBManager;
import com.selrilia.qlink.manager.model.NearImp;
import com.selrilia.qlink.manager.model.biz.INear;
import com.veldevel.lib.util.Log;
import com.veldevel.net.NearByList;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.reactivestreams.Subscription;

public class NearPresenter extends BasePresenter {

    private static final String TAG = "NearPresenter";

    private INearView mINearView;

    /**
     * Backs every upload, query, chat lookup and delete below.
     */
    private INear mINear;
    /**
     * Keyed by uid and rebuilt on each nearby-list response; null until the first one, which
     * getUserInfoResponse checks.
     */
    private Map<Integer,Near> mNearMap;
    /**
     * Given to the view as the adapter's data and later sorted in place, so the view sees the new
     * order after notifyData; the copy-on-write list lets the worker loop iterate while it
     * changes.
     */
    private List<Near> mList;

    private LocationService mLocationService;

    public NearPresenter(Context context, INearView view){
        super(context);
        mINearView = view;
        mINear = new NearImp(context);
        init();
    }

    private void init(){
        Log.i(TAG,"init");
        // Casts mContext to Activity, so a presenter built with any other Context throws
        // ClassCastException here.
        mLocationService = ((QHApplication)((Activity)mContext).getApplication()).getLocationService();
    }

    public void onRefresh(boolean clearAll){
        // Clearing the disposables first stops a running warpChatData from finishing over the data
        // the refresh brings.
        if(mDisposable != null){
            mDisposable.clear();
        }
        init();

        // clearAll true starts again from a location fix; false reuses the last uploaded position
        // and only re-queries the list.
        if(clearAll){
            onStart();
        }else{
            queryNearbyListRequest();
        }
    }

    /**
     * 设备上传自己的GPS信息到服务器
     */
    public void uploadGPSInfoRequest(double longitude,double latitude){
        Log.i(TAG,"uploadGPSInfoRequest");
        // A nonzero result means the request was not sent; otherwise updateGPSInfoResponse later
        // receives the reply with the same sequence number.
        int result = mINear.uploadGPSInfo(longitude,latitude,getSeq());
        if(result != 0){
            mINearView.onFailed(ErrorMsgManager.getString(mContext,result));
        }
    }

    /**
     * 终端上传自己的GPS信息
     * @param object
     * @param seq
     */
    public void updateGPSInfoResponse(int result,Object object,long seq) {
        Log.i(TAG,"updateGPSInfoResponse, result=" + result + ",object=" + object + ",seq=" + seq);
        if (!containKey(seq)) return;
        mSeqMap.remove(seq);

        if (result == 0) {
            // Only a successful upload leads to the list query, so the server lists people near
            // the position just sent.
            queryNearbyListRequest();
        }else{
            mINearView.onFailed(ErrorMsgManager.getString(mContext,result));
        }
    }

    /**
     * 获取附近的人列表
     */
    public void queryNearbyListRequest(){
        int result = mINear.queryNearbyList(getSeq());
        if(result != 0){
            mINearView.onFailed(ErrorMsgManager.getString(mContext,result));
        }
    }

    /**
     * 获取附近的人列表
     * @param object
     * @param seq
     */
    public void queryNearbyListResponse(final int result, final Object object, long seq) {
        Log.i(TAG,"queryNearbyListResponse, result=" + result + ",object=" + object + ",seq=" + seq);
        if(!containKey(seq))return;
        mSeqMap.remove(seq);

        List<NearByList> list = null;
        // Any non-List object is treated as no data.
        if(object != null && object instanceof List){
            list = (List<NearByList>) object;
        }

        // An empty list is reported through onFailed even when result is 0.
        if(result != 0 || list == null || list.isEmpty()){
            mINearView.onFailed(ErrorMsgManager.getString(mContext,result));
            return;
        }

        mNearMap = new HashMap<>();
        List<Integer> uidList = new ArrayList<>();
        for(NearByList value:list){
            // A repeated uid replaces its map entry but is appended to uidList again, so user info
            // may be requested for it twice.
            if(value == null)continue;
            Near near = new Near();
            int uid = value.getUid();
            near.setUid(uid);
            near.setType(value.getType());
            near.setDistance(value.getDistance());
            near.setServiceState(value.getStatus());

            mNearMap.put(uid,near);
            uidList.add(uid);
        }

        // 合并已有的聊天Near
        List<BaseChat> ipcList = mINear.getUidListFromNear();
        if(ipcList != null){
            for(BaseChat value:ipcList){
               if(value == null)continue;
                    int uid = value.getRoomId();
                    // Chat room ids are only added to the info request; they get no Near, so their
                    // info is dropped later.
                    if(!uidList.contains(uid)){
                        uidList.add(uid);
                    }
            }
        }

        // The reply comes to getUserInfoResponse under this new sequence number.
        BroadcastManager.getUserInfoRequest(mContext,uidList,getSeq());
    }

    /**
     * 设备用户信息
     * @param userInfoList
     * @param seq
     */
    public void getUserInfoResponse(int result, List<UserInfo> userInfoList, long seq) {
        Log.i(TAG,"getUserInfoResponse, result=" + result + ",userInfoList=" + (userInfoList != null?userInfoList.size():0) + ",seq=" + seq);
        if(!containKey(seq))return;
        removeKey(seq);

        // A null map means no nearby list was processed yet, so there is nothing to attach info
        // to.
        if(result != 0 || userInfoList == null || userInfoList.isEmpty() || mNearMap == null){
            mINearView.onFailed(ErrorMsgManager.getString(mContext,result));
            return;
        }

        for(UserInfo info:userInfoList){
            if(info == null)continue;
            int uid = info.getUid();
            // Info for a uid outside the map, such as a chat-only room id, is skipped.
            if(mNearMap.containsKey(uid)){
                Near near = mNearMap.get(uid);
                near.setUserInfo(info);
            }
        }

        Collection<Near> collection = mNearMap.values();
        // Order here follows HashMap iteration and is only meaningful after warpChatData sorts it.
        mList = new CopyOnWriteArrayList<>(collection);
        mINearView.setAdapter(mList);
        warpChatData();
    }

    /**
     * 申请添加好友请求
     *
     * @param uid
     */
    public void addBeFriendRequest(int uid,UserInfo info) {
        if(info == null){
            return;
        }
        // The request targets info's uid, while the uid argument is only the value stored against
        // the sequence number by getSeq(uid).
        int UID = info.getUid();
        if(UID == Constant.UID){
            mINearView.onFailed(R.string.qh_can_not_add_myself);
            return;
        }
        long seqId = getSeq(uid);
        BroadcastManager.addBeFriendRequest(mContext,UID, seqId);
    }

    /**
     * 申请添加好友请求
     *
     * @param result
     * @param seqId
     */
    public void addBeFriendResponse(int result, long seqId) {
        if (!containKey(seqId)) {
            return;
        }
        Object obj = mSeqMap.get(seqId);
        int position = 0;
        // The stored value is read back as an int and falls back to 0 when it is not an Integer.
        if (obj != null && obj instanceof Integer) {
            position = (int) obj;
        }
        removeKey(seqId);
        if (result == 0) {
            mINearView.showMsg(mContext.getString(R.string.add_req_send_success));
        } else {
            mINearView.showMsg(ErrorMsgManager.getString(mContext,result));
        }
    }

    /**
     * 数据挂载
     */
    public void warpChatData(){
        // Returns early before any thread is started when the list is absent or empty.
        if(mList == null || mList.isEmpty()){
            return;
        }

        // Flowable.empty runs the doOnSubscribe body during subscription, which subscribeOn moves
        // to a new thread; the empty stream then completes, and doOnComplete runs on the main
        // thread after all database reads.
        Disposable result = Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                for(Near near:mList){
                    if(near == null)continue;
                    int uid = near.getUid();
                    near.setApply(mINear.isApply2Add(uid));

                    // The value 7 is passed here, to getLastChat and to delete alike.
                    int count = mINear.getUnReadCountFromChat(uid,7);
                    near.setUnReadCount(count);

                    BaseChat chat = mINear.getLastChat(uid, 7);
                    // Without a last chat, the Near keeps its default content, date and state.
                    if(chat == null){
                        continue;
                    }

                    near.setContentDate(chat.getDate());
                    near.setContent(SessionDBManager.getSessionDesc(mContext,chat));
                    near.setChatState(chat.getState());
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Sorting after every Near has its date gives the final newest-first order
                        // before the adapter is told.
                        Collections.sort(mList,new ComparatorNear());
                        mINearView.notifyData();
                    }
                }).subscribe();

        // Added to mDisposable so onRefresh can cancel it.
        mDisposable.add(result);
    }

    /**
     * 删除聊天消息
     * @param uid
     * @return
     */
    public boolean delete(int uid) {
        long count = mINear.delete(uid,7);
        // true only when at least one row was removed.
        return count > 0;
    }

    public void onStart() {
        LocationService service = LocationService.getInstance(mContext);
        if(service != null){
            // The listener calls onStop after the first usable fix, so each onStart uploads one
            // position at most.
            service.registerListener(mBaiduLocationListener);
            service.setLocationOption(service.getDefaultLocationClientOption());
            service.start();
        }
    }

    public void onStop() {
        LocationService service = LocationService.getInstance(mContext);
        if(service != null){
            service.unregisterListener(mBaiduLocationListener);
            service.stop();
        }
    }

    /**
     * 检查定位信息
     * @param context
     */
    public boolean isOPen(Context context) {
        //获取locationManager.android中获取定位方式的管理类，需要定位权限
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //gps或网络定位方式的判断
        if (locationManager != null) {
            // Either GPS or network location being enabled counts as open; a null LocationManager
            // gives false.
            boolean gpsIsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            return gpsIsOpen || networkProvider;
        }
        return false;
    }

    @Override
    public void close() {
        super.close();
    }

    private BDAbstractLocationListener mBaiduLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Only a null location or the server-error type counts as failure; every other type is
            // uploaded.
            if (bdLocation != null && bdLocation.getLocType() != BDLocation.TypeServerError) {
                Log.i(TAG,bdLocation.getLongitude() + "..." + bdLocation.getLatitude());
                uploadGPSInfoRequest(bdLocation.getLongitude(),bdLocation.getLatitude());
                onStop();
            } else {
                mINearView.onFailed("定位失败");
            }
        }

    };

    /**
     * 聊天记录排序
     */
    public static class ComparatorNear implements Comparator<Near>{
        @Override
        public int compare(Near near1, Near near2) {
            // Sorts by content date newest first: dates 200 and 100 return -1, putting the 200
            // entry ahead. Null, equal or same-date pairs compare as 0.
            if(near1 == null || near2 == null || near1.equals(near2)){
                return 0;
            }
            if(near1.getContentDate() == near2.getContentDate()){
                return 0;
            }
            return near1.getContentDate() > near2.getContentDate()? -1 : 1;
        }
    }
}

/*
 * Tracks file uploads and downloads by their request seq. Each request method records the seq in a
 * map before calling NetApi, and handleRecv routes the network's completion commands to the
 * matching response method. That method removes the entry and broadcasts the result through
 * BroadcastManager; a seq without an entry is dropped, so an answered request is not broadcast a
 * second time. A non-zero code returned at once by NetApi goes out through the same response path.
 */
package com.selrilia.qlink.manager.net;

import android.content.Context;

import com.selrilia.qlink.manager.BroadcastManager;
import com.veldevel.lib.util.Log;
import com.veldevel.net.NetApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件上传、下载：请求交给NetApi，完成后以广播返回结果（file.upload.response / file.download.response）
 */
public class FileNetManager {
    private static final String TAG = "FileNetManager";

    private Context mContext;
    private NetApi mNetApi;

    /**
     * 上传中的请求：seq -> 文件类型（原样返回给请求方）
     */
    private Map<Long, Integer> mUploadMap;

    /**
     * 下载中的请求：seq -> 请求信息
     */
    private Map<Long, DownloadInfo> mDownloadMap;

    public FileNetManager(Context context) {
        mContext = context;
        mNetApi = NetApi.getInstance();
        mUploadMap = new HashMap<>();
        mDownloadMap = new HashMap<>();
    }

    public void handleRecv(int cmd, int result, Object obj, long seq) {
        Log.i(TAG, "handleRecv, cmd=" + cmd + ",result=" + result + ",seq=" + seq + ",obj=" + obj);
        switch (cmd) {
            case 39:
                //上传完成，obj为服务器上的文件id
                uploadFileResponse(result, obj, seq);
                break;
            case 40:
            case 98:
                //下载完成（40：服务器文件，98：设备上的文件）
                downloadFileResponse(result, seq);
                break;
            case 41:
                //传输进度，obj为百分比
                break;
            default:
                break;
        }
    }

    /**
     * 下载文件
     *
     * @param devId    文件所在设备的uid，-1表示服务器上的文件
     * @param path     保存路径
     * @param fileId   文件id
     * @param fileType 文件类型，原样返回
     * @param seq      请求序号
     */
    public synchronized void downloadFileRequest(int devId, String path, long fileId, int fileType, long seq) {
        Log.i(TAG, "downloadFileRequest, devId=" + devId + ",path=" + path + ",fileId=" + fileId + ",type=" + fileType + ",seq=" + seq);
        DownloadInfo info = new DownloadInfo();
        info.path = path;
        info.fileId = fileId;
        info.fileType = fileType;
        // Stored before the NetApi call so the immediate-failure path below finds the entry and
        // still reports the request.
        mDownloadMap.put(seq, info);
        int result = mNetApi.downloadFile(devId, fileId, path, seq);
        if (result != 0) {
            downloadFileResponse(result, seq);
        }
    }

    /**
     * 上传文件
     *
     * @param roomId 接收方（用户或群）id
     * @param path   文件路径
     * @param type   文件类型，原样返回
     * @param seq    请求序号
     */
    public synchronized void uploadFileRequest(int roomId, String path, int type, long seq) {
        Log.i(TAG, "uploadFileRequest, roomId=" + roomId + ",path=" + path + ",type=" + type + ",seq=" + seq);
        // Stored before the NetApi call so an immediate failure can still broadcast the type the
        // caller passed.
        mUploadMap.put(seq, type);
        int result = mNetApi.uploadFile(roomId, path, type, seq);
        if (result != 0) {
            uploadFileResponse(result, null, seq);
        }
    }

    private synchronized void uploadFileResponse(int result, Object obj, long seq) {
        // A null type means the seq is unknown or was already answered, so nothing is broadcast.
        Integer type = mUploadMap.remove(seq);
        if (type == null) {
            return;
        }
        // On success obj is the server file id; a non-Long obj, including the null passed on an
        // immediate failure, gives -1.
        long fileId = obj instanceof Long ? (Long) obj : -1;
        BroadcastManager.fileUploadResponse(mContext, result, fileId, type, seq);
    }

    private synchronized void downloadFileResponse(int result, long seq) {
        // The entry supplies the path, file id and type for the broadcast, since the network
        // answer only carries the result and the seq.
        DownloadInfo info = mDownloadMap.remove(seq);
        if (info == null) {
            return;
        }
        BroadcastManager.fileDownloadResponse(mContext, result, info.path, info.fileId, info.fileType, seq);
    }

    private static class DownloadInfo {
        String path;
        long fileId;
        int fileType;
    }
}

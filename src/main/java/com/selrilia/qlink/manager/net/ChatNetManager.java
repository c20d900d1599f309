/*
 * Routes incoming chat traffic from the network layer into the local chat, session and group
 * tables, and drives outgoing messages from creation through file upload to the final send result.
 * handleRecv sends each command code to a receive handler, a send-result handler or a group-notice
 * handler. Received messages pass through getRecvChat and recvMsgResponse into recvMsgResult,
 * which stores them, updates the session and batches broadcasts. Outgoing messages pass through
 * sendMsgRequest, getSendChat and sendMsgByChat; for file types this starts an upload, and the
 * later sendMsgToFile callback does the actual send. Any step that waits on another request parks
 * its chat in mSeqMap under a fresh sequence number, where the matching callback finds it again.
 */
package com.selrilia.qlink.manager.net;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.reception.video.ReceptionVideoActivity;
import com.selrilia.qlink.app.main.message.chat.ChatManager;
import com.selrilia.qlink.app.main.message.chat.video.VideoActivity;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.GroupChatInfo;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.entity.chat.FaceChat;
import com.selrilia.qlink.entity.chat.FileChat;
import com.selrilia.qlink.entity.chat.ImageChat;
import com.selrilia.qlink.entity.chat.ReceptionChat;
import com.selrilia.qlink.entity.chat.RecordChat;
import com.selrilia.qlink.entity.chat.TextChat;
import com.selrilia.qlink.entity.chat.VideoChat;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.MediaPlayerManager;
import com.selrilia.qlink.manager.NotificationManager;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.manager.db.GroupChatInfoDBManager;
import com.selrilia.qlink.manager.db.GroupChatMemberDBManager;
import com.selrilia.qlink.manager.db.SessionDBManager;
import com.selrilia.qlink.manager.model.VideoImp;
import com.selrilia.qlink.util.BitmapUtil;
import com.selrilia.qlink.util.FaceUtil;
import com.selrilia.qlink.util.FileUtil;
import com.veldevel.lib.entity.Size;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.AppUtil;
import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.ChatMessage;
import com.veldevel.net.GroupAddMemberNote;
import com.veldevel.net.GroupDeleteMembersNote;
import com.veldevel.net.GroupJoinByQRCodeNote;
import com.veldevel.net.GroupMember;
import com.veldevel.net.GroupMemberInfoNote;
import com.veldevel.net.GroupMemeberLeaveNote;
import com.veldevel.net.GroupNoteOfflineMessage;
import com.veldevel.net.GroupOwnerTransferNote;
import com.veldevel.net.GroupUpdateNote;
import com.veldevel.net.MpsMessage;
import com.veldevel.net.NetApi;
import com.veldevel.net.SystemMessage;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns its own sequence map, pending broadcast list and debounce timer, so upload,
 * send and info callbacks must reach the same instance that issued the request. The unchecked
 * suppression covers the casts of untyped network payloads to typed lists.
 */
@SuppressWarnings("unchecked")
public class ChatNetManager {

    private static final String TAG = "ChatNetManager";

    /**
     * Used for resource strings, database singletons, local broadcasts and starting the call and
     * reception activities.
     */
    private Context mContext;

    private NetApi mNetApi; // 网络请求接口

    private FriendDBManager mFriendDBManager;
    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    private GroupChatInfoDBManager mGroupChatInfoDBManager;
    private GroupChatMemberDBManager mGroupChatMemberDBManager;

    /**
     * Chats stored by recvMsgResult since the last broadcast. Access is guarded by the list's own
     * monitor because the timer callback drains it on an RxJava scheduler thread while
     * recvMsgResult keeps adding to it.
     */
    private ArrayList<BaseChat> mList;

    /**
     * The pending 200 ms timer. Each newly stored chat disposes the running timer and starts a
     * fresh one, so the batch is only flushed after 200 ms without a new chat.
     */
    private Disposable mDisposable;

    /**
     * Holds chats waiting for an upload, a send result, or group or user info. Entries are added
     * by sendMsgByChat, relayMsgRequest, getRecvChat, recvMsgResult and the group-notice handlers.
     * They are removed by sendMsgResponse and the two seq-taking recvMsgResult overloads, while
     * sendMsgToFile only reads them.
     */
    private Map<Long, BaseChat> mSeqMap; // key=seq标识,value数据

    /**
     * The database managers are shared singletons obtained through the given context, while the
     * seq map and batch list start empty and belong to this instance.
     */
    public ChatNetManager(Context context) {
        mNetApi = NetApi.getInstance();
        mSeqMap = new HashMap<>();
        mList = new ArrayList<>();

        mContext = context;
        mFriendDBManager = FriendDBManager.getInstance(context);
        mChatDBManager = ChatDBManager.getInstance(context);
        mSessionDBManager = SessionDBManager.getInstance(context);
        mGroupChatInfoDBManager = GroupChatInfoDBManager.getInstance(context);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(context);
    }

    /**
     * Entry point for network callbacks. cmd selects the handler, and result is the server status;
     * 0 means success in the send-result and group branches. object carries the payload, which
     * each branch type-checks and otherwise ignores. seq ties a response to a chat parked in
     * mSeqMap. Unlisted commands fall to the default and do nothing.
     */
    public void handleRecv(int cmd, int result, Object object, long seq) {
        Log.i(TAG, "handleRecv, cmd=" + cmd + ",result=" + result + ",seq=" + seq + ",obj=" + object);

        switch (cmd) {
            case 46:
                // Command 46 only forwards the result code to BroadcastManager; no chat is created
                // or stored.
                BroadcastManager.setAPNSResponse(mContext, result);
                break;

            // 私聊消息
            case 23:
                if (object instanceof ChatMessage) {
                    recvMsgResponse((ChatMessage) object, 1);
                }
                break;

            case 24:
                // Command 24 is handled like 23, except that isAv is set, which turns on the age
                // check that recvMsgResponse applies to call requests.
                if (object instanceof ChatMessage) {
                    recvMsgResponse((ChatMessage) object, 1, true);
                }
                break;

            // 消息发送结果
            case 22:
            case 85:
            case 118:
                // A zero result marks the chat as sent (state 2) and anything else as failed
                // (state 3). For example, result 0 gives state 2 and result -1 gives state 3, the
                // same state the local failure paths pass to sendMsgResponse.
                int state = result == 0 ? 2 : 3;
                sendMsgResponse(result, state, seq);
                break;

            // 群聊消息
            case 86:
            case 87:
                // Group messages from both commands are converted with room type 2, so getRecvChat
                // uses the destination group id as the room.
                if (object instanceof ChatMessage) {
                    recvMsgResponse((ChatMessage) object, 2);
                }
                break;

            case 104: // 获取群组的离线消息
                groupMessageOfflineResponse(result, object, seq);
                break;

            // 广播消息
            case 106:
            case 107:
                // Both broadcast commands hand over the raw payload; recvMpsBroadcastMessage
                // itself checks that it is a List.
                recvMpsBroadcastMessage(object, seq);
                break;

            case 119:
                // Command 119 delivers messages as room type 7 with the isAv age check turned on.
                if (object instanceof ChatMessage) {
                    recvMsgResponse((ChatMessage) object, 7, true);
                }
                break;

            // 群组信息更新通知
            case 78:
                // Commands 78 to 84 are group notices. Each handler returns on a non-zero result
                // or a payload of the wrong type, and parseGroupNoteOfflineMessage reuses the same
                // handlers for offline notes.
                groupInfoUpdate(result, object, seq);
                break;

            // 群主转让通知
            case 79:
                changeGroupAdmin(result, object, seq);
                break;

            // 群成员信息修改通知
            case 80:
                groupMemberUpdate(result, object, seq);
                break;

            // 扫码加群通知
            case 81:
                joinGroupByQRCode(result, object, seq);
                break;

            // 添加群组成员通知
            case 82:
                groupMemberAdd(result, object, seq);
                break;

            // 删除群组成员通知
            case 83:
                groupMemberDel(result, object, seq);
                break;

            // 成员主动离开群组通知
            case 84:
                groupMemberLeave(result, object, seq);
                break;

            default:
                break;
        }
    }

    /**
     * 接收MPS广播消息
     */
    private void recvMpsBroadcastMessage(Object object, long seq) {
        // A payload that is not a List leaves list null, which ends the method below. The elements
        // are not type-checked, only skipped when null.
        List<MpsMessage> list = null;

        if (object instanceof List) {
            list = (List<MpsMessage>) object;
        }

        if (list == null || list.isEmpty()) {
            return;
        }

        for (MpsMessage mm : list) {
            if (mm == null) {
                continue;
            }

            int roomType;
            int roomId;

            // The room is chosen by message type. Type 1001 is rewritten to type 5 and filed as
            // room type 6. Type 5 uses the sender as the room under room type 1 and is skipped
            // unless that sender is in the friend table. Every other type goes to room type 6. For
            // example, a type 5 message from uid 12 with no friend row is dropped.
            if (mm.getType() == 1001) {
                mm.setType(5);
                roomId = -1;
                roomType = 6;
            } else if (mm.getType() == 5) {
                roomId = mm.getSrcUid();
                roomType = 1;

                // 只接收好友发来的
                if (mFriendDBManager.queryByUid(roomId) == null) {
                    continue;
                }
            } else {
                roomId = -1;
                roomType = 6;
            }

            // The MPS fields are repackaged as a ChatMessage so broadcasts follow the normal
            // receive path, with the text payload as the message bytes. The room id that is
            // finally stored is set by getRecvChat from the room type: -3 for room type 6, or the
            // other party for room type 1.
            ChatMessage chatMessage = new ChatMessage(roomId, mm.getUsec(), mm.getDate(),
                    mm.getDstUid(), mm.getType(), mm.getEncrypt(), mm.getSrcGroupId(),
                    mm.getDstGroupId(), 0, 0, null, mm.getData().getBytes(), mm.getSeq(), mm.getVersion());

            Log.i(TAG, "text=" + mm.getData());

            recvMsgResponse(chatMessage, roomType);
        }
    }

    /**
     * Turns a type 3 system note into a local notice; other note types and notes with destination
     * uid 0 are ignored. The stored text is the localised string, not text from the note. The note
     * becomes a type 100 chat passed to recvMsgResponse as room type 1 without the isAv check.
     */
    public void recvSystemMessage(Object object) {
        SystemMessage systemMessage = null;
        if (object instanceof SystemMessage) {
            systemMessage = (SystemMessage) object;
        }

        if (systemMessage == null) {
            return;
        }

        if (systemMessage.getNote_type() == 3) { // 设备 管理员 是本人
            if (systemMessage.getDst_uid() == 0) {
                return;
            }

            String text = mContext.getString(R.string.device_admin_is_you);

            ChatMessage chatMessage = new ChatMessage(systemMessage.getDev_uid(),
                    systemMessage.getNote_time(), systemMessage.getNote_time(),
                    systemMessage.getDst_uid(), systemMessage.getNote_type(), 0, 0,
                    0, 0, 0, null, text.getBytes(), systemMessage.getMsg_id(), 0);

            // Type 100 is the notice type: the type filter in recvMsgResponse lets it through, and
            // recvMsgResult sends it through uidReplaceName.
            chatMessage.setType(100);

            recvMsgResponse(chatMessage, 1, false);
        }
    }

    /**
     * 发送消息
     *
     * @param roomId   房间ID
     * @param roomType 房间类型
     * @param data     发送内容
     * @param type     消息类型
     */
    public synchronized void sendMsgRequest(int roomId, int roomType, String data, int type) {
        // Empty data stops here, so getSendChat and warpChatData never receive an empty payload
        // from this path.
        if (TextUtils.isEmpty(data)) {
            Log.i(TAG, "sendMsgRequest, data not null");
            return;
        }

        // For image or video payloads whose dimensions cannot be read, getSendChat returns a plain
        // BaseChat. That chat passes this check, is written to the table, and is then failed with
        // -1 by sendMsgByChat.
        BaseChat sendChat = getSendChat(roomId, roomType, data, type);
        if (sendChat == null) {
            Log.i(TAG, "sendMsgRequest,消息转换失败");
            return;
        }

        if (sendChat.getType() == 28) { // 不写库，直接发送
            // Type 28 chats never get a database id. sendMsgResponse matches this by only
            // broadcasting the result for type 28, without touching the chat or session tables.
            sendMsgByChat(sendChat);
        } else {
            // update returns the new row id. Only a positive id leads to the announcement and the
            // send, so a failed write means nothing is sent or broadcast.
            long result1 = mChatDBManager.update(sendChat); // 写库
            if (result1 > 0) {
                sendChat.setId(result1);

                // Announces the chat with result 0 and the state 1 set by getSendChat before any
                // network result arrives.
                BroadcastManager.sendMsgResponse(mContext, 0, sendChat);

                sendMsgByChat(sendChat);
            }
        }
    }

    /**
     * 重发消息
     */
    public synchronized void resendMsgRequest(BaseChat baseChat) {
        // A resend reuses the stored chat with its database id, paths and data. sendMsgByChat
        // gives it a new seq, so file types are uploaded again.
        if (baseChat == null) {
            Log.i(TAG, "resendMsgRequest, chat not null");
            return;
        }

        sendMsgByChat(baseChat);
    }

    /**
     * 消息转发
     */
    public synchronized void relayMsgRequest(int roomId, BaseChat baseChat) {
        Log.i(TAG, "relayMsgRequest,roomId=" + roomId);

        if (baseChat == null) {
            Log.i(TAG, "relayMsgRequest, baseChat not null");
            return;
        }

        // The forwarded chat is rewritten in place as a new room type 1 message from the current
        // user, with state 1, id 0, read set and the current time. The caller's object is changed.
        baseChat.setRoomId(roomId);
        baseChat.setFromId(Constant.UID);
        baseChat.setRoomType(1);
        baseChat.setToId(roomId);
        baseChat.setDate(new Date().getTime());
        baseChat.setState(1);
        baseChat.setId(0);
        baseChat.setRead(true);

        // For type 5, the payload JSON gets the current user's nickname under "company". If the
        // payload is not JSON or the user row is missing, the data is sent unchanged.
        if (baseChat.getType() == 5) {
            try {
                JSONObject json = new JSONObject(baseChat.getData());

                UserInfo userInfo = mFriendDBManager.queryByUid(Constant.UID);
                if (userInfo != null) {
                    json.put("company", userInfo.getNickname());

                    baseChat.setData(json.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Unlike sendMsgByChat, forwarding never uploads: file chats are sent with their existing
        // data as it is. Nothing is written to the database before sending; sendMsgResponse writes
        // the chat when the result arrives.
        long seq = AndroidUtil.getSEQ();
        mSeqMap.put(seq, baseChat);

        int result = sendMsg(baseChat.getRoomId(), baseChat.getRoomType(), baseChat.getData()
                .getBytes(), baseChat.getType(), seq);

        // A non-zero return from sendMsg is reported at once as state 3, which also removes the
        // seq entry again.
        if (result != 0) {
            sendMsgResponse(result, 3, seq);
        }
    }

    /**
     * Parks the chat under a fresh seq, then either sends it directly or starts the first upload
     * for file types. The upload type is 0 for images and video thumbnails, 2 for files and 3 for
     * recordings. sendMsgToFile is later called with the same seq and continues the send. The
     * casts rely on getSendChat having built the matching subclass; otherwise ClassCastException
     * is thrown.
     */
    private void sendMsgByChat(BaseChat baseChat) throws ClassCastException {
        if (baseChat == null) {
            return;
        }

        // Read is set only for the current user's own messages.
        baseChat.setRead(baseChat.getFromId() == Constant.UID ? true : false);

        // Each attempt gets a new seq, so a resend never reuses the map entry of an earlier
        // attempt.
        long seq = AndroidUtil.getSEQ();
        mSeqMap.put(seq, baseChat);

        int roomId = baseChat.getRoomId();
        int roomType = baseChat.getRoomType();
        int type = baseChat.getType();

        // File types only start an upload here and keep result 0; their send happens later in
        // sendMsgToFile. Only the direct sendMsg in the default case, or a type 2 or 8 chat that is
        // not an ImageChat or VideoChat, can fail right away.
        int result = 0; // 默认成功

        switch (type) {
            case 3:
                FileChat chat3 = (FileChat) baseChat;
                BroadcastManager.fileUploadRequest(mContext, roomId, chat3.getPath(), 2, seq);
                break;

            case 2:
                if (!(baseChat instanceof ImageChat)) {
                    result = -1;
                    break;
                }
                ImageChat chat2 = (ImageChat) baseChat;
                String path = chat2.getPath();
                // Images flagged as thumbnails are compressed to fit 800 by 800 before upload,
                // unless they end in .GIF or .gif. Only the upload uses the compressed path; the
                // chat keeps the original one.
                if (chat2.isThumbnail() && !path.endsWith(".GIF") && !path.endsWith(".gif")) {
                    path = BitmapUtil.compressBitmap(mContext, path, 800, 800);
                }
                BroadcastManager.fileUploadRequest(mContext, roomId, path, 0, seq);
                break;

            case 1:
            case 4:
            case 28:
                // Types 1, 4 and 28 all carry a recording file, which is uploaded with upload type
                // 3.
                RecordChat chat4 = (RecordChat) baseChat;
                BroadcastManager.fileUploadRequest(mContext, roomId, chat4.getPath(), 3, seq);
                break;

            case 8:
                // 先上传缩略图
                if (!(baseChat instanceof VideoChat)) {
                    result = -1;
                    break;
                }
                // Only the thumbnail is uploaded here. sendMsgToFile starts the video upload after
                // the thumbnail callback, still under the same seq.
                VideoChat chat5 = (VideoChat) baseChat;
                BroadcastManager.fileUploadRequest(mContext, roomId, chat5.getThumbPath(), 0, seq);
                break;

            default:
                // Types without a file, such as text (0) and faces (24), are sent at once from
                // their data string.
                result = sendMsg(roomId, roomType, baseChat.getData().getBytes(), type, seq);
                break;
        }

        if (result != 0) {
            sendMsgResponse(result, 3, seq);
        }
    }

    public synchronized void recvMsgResponse(ChatMessage chatMessage, int roomType) {
        // Receive path without the isAv age check.
        recvMsgResponse(chatMessage, roomType, false);
    }

    /**
     * 接收处理一条消息
     *
     * @param imsg     消息内容结构体
     * @param roomType 房间类型
     */
    public synchronized void recvMsgResponse(ChatMessage imsg, int roomType, Boolean isAv) {
        android.util.Log.i(TAG, "recvMsgResponse: " + imsg.toString());
        // Only messages with event type 0 are processed; all others are dropped before conversion.
        if (imsg.getEvType() != 0) {
            return;
        }

        // getRecvChat may return null: for a type 5 operation 1 payload, for an unknown group
        // whose info is being fetched, or for an unsupported room type. The switch below still
        // runs on the raw message, so call and reception signals are handled even then, while the
        // save at the end is skipped.
        BaseChat recvChat = getRecvChat(imsg, roomType); // 转换接收消息

        if (imsg != null) {
            switch (imsg.getType()) {
                case 10:
                case 11:
                    int fromId = imsg.getFromId();
                    String text;
                    // chatTime is usec minus date. With isAv set, a value of 30 or more, or 0 or
                    // less, is recorded through VideoImp with the cancel text instead of opening
                    // the call screen. For example, usec 100 and date 40 give 60, which is
                    // recorded. Otherwise the call screen opens unless Constant.IS_VIDEO_LIVE is
                    // already set.
                    int chatTime = imsg.getUsec() - imsg.getDate();
                    if (isAv && (chatTime >= 30 || chatTime <= 0)) {
                        text = mContext.getResources().getString(R.string.qh_he_cancel);
                        new VideoImp(mContext).insertChat(fromId, text, imsg.getType(), false);
                    } else {
                        Log.i(TAG, "is_video_live=" + Constant.IS_VIDEO_LIVE);
                        if (Constant.IS_VIDEO_LIVE) {
                            return;
                        }
                        // The flag is set before the activity starts, so a second call request
                        // arriving meanwhile returns early above.
                        Constant.IS_VIDEO_LIVE = true;
                        text = new String(imsg.getData());
                        VideoActivity.startActivity(mContext, fromId, text, imsg.getType(), imsg.getSeq());
                    }
                    return; // 不用保存消息，直接return
                // Types 12 to 15 are neither shown nor stored.
                case 12:
                case 13:
                case 14:
                case 15:
                    return;

                case 23:
                    // Type 23 is stored first. The reception screen then opens when isAv is false
                    // or the age is between 1 and 29, unless a reception call is already showing.
                    // Execution then continues to the duplicate check below.
                    recvMsgResult(recvChat); // 保存接待消息
                    ReceptionChat reception = (ReceptionChat) recvChat;
                    chatTime = imsg.getUsec() - imsg.getDate();
                    if (!isAv || chatTime < 30 && chatTime > 0) {
                        if (Constant.IS_RECEPTION_VIDEO_LIVE) {
                            return;
                        }
                        Constant.IS_RECEPTION_VIDEO_LIVE = true;
                        Intent intent = new Intent(mContext, ReceptionVideoActivity.class);
                        intent.putExtra("chat", reception);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                    break;

                case 27:
                    // Type 27 only broadcasts the finish action for the reception screen, then
                    // continues to the normal save.
                    Intent finishA = new Intent("com.selrilia.chat.reception.finish");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(finishA);
                    break;

                case 7:
                // Types 7 and 9 are dropped without saving.
                case 9:
                    return;

                default:
                    // 不处理的消息类型
                    if (imsg.getType() >= 29 && imsg.getType() != 99 && imsg.getType() != 100) {
                        return;
                    }
                    break;
            }
        }

        if (recvChat != null) {
            // Room type 7 skips the duplicate lookup. For other rooms a chat is stored when
            // queryBySeqType finds no match or when its seq is 0, so messages without a seq are
            // never treated as duplicates.
            if (recvChat.getRoomType() != 7) {
                BaseChat chat = mChatDBManager.queryBySeqType(recvChat); // 防止消息重复接收
                if (chat == null || recvChat.getSeq() == 0) {
                    recvMsgResult(recvChat);
                } else {
                    Log.i(TAG, "check same message seq:" + recvChat.getSeq() + " type:" + recvChat.getType());
                }
            } else {
                recvMsgResult(recvChat);
            }
        }
    }

    /**
     * 获取发送一条消息的对象
     *
     * @param roomId   房间ID
     * @param roomType 房间类型
     * @param data     消息内容
     * @param type     消息类型
     * @return 返回baseChat
     */
    public BaseChat getSendChat(int roomId, int roomType, String data, int type) {
        // The common fields are filled once on a plain BaseChat, which is then wrapped in the
        // subclass for its type. Types not listed stay a plain BaseChat carrying the raw data.
        // Every outgoing chat starts in state 1 with the current user as sender and the room as
        // receiver.
        BaseChat baseChat = new BaseChat();

        long date = new Date().getTime();

        baseChat.setRoomId(roomId);
        baseChat.setRoomType(roomType);
        baseChat.setFromId(Constant.UID);
        baseChat.setToId(roomId);
        baseChat.setDate(date);
        baseChat.setDateText(DateUtil.getTimeText(mContext, date, true));
        baseChat.setType(type);
        baseChat.setState(1); // 默认正在发送中
        baseChat.setData(data);

        switch (type) {
            case 0:
                TextChat textChat = new TextChat(baseChat);
                textChat.setText(data);
                baseChat = textChat;

                break;

            case 24:
                FaceChat faceChat = new FaceChat(baseChat);
                faceChat.setText(data);
                faceChat.setResId(FaceUtil.getInstance(mContext).getResId(data));
                baseChat = faceChat;

                break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 8:
                // warpChatData parses the payload string according to the type and builds the JSON
                // data stored for the chat.
                baseChat = warpChatData(baseChat, data, type);

                break;

            case 28:
                // Type 28 takes the same route; it is the last case, so the missing break has no
                // effect.
                baseChat = warpChatData(baseChat, data, type);

        }

        if (baseChat != null) {
            // Attaches the current user's own row from the friend table as the sender info.
            baseChat.setUserInfo(mFriendDBManager.queryByUid(Constant.UID));
        }

        return baseChat;
    }

    /**
     * Builds the typed chat and its JSON data from a payload string. Types 1, 3, 4 and 28 take a
     * file path, images take "path|flag" and videos take "thumb|video|duration". A null chat or
     * empty text returns null. When image or video dimensions cannot be read, the plain chat is
     * returned instead of the subclass.
     */
    private BaseChat warpChatData(BaseChat baseChat, String text, int type) {
        BaseChat chat = null;
        if (baseChat != null && !TextUtils.isEmpty(text)) {
            switch (type) {
                case 28:
                    String md5 = AndroidUtil.getByteMD5(text);
                    // File.length gives 0 for a missing file, so a wrong path yields size 0 rather
                    // than an error.
                    long size = new File(text).length();

                    RecordChat chat7 = new RecordChat(baseChat);
                    chat7.setFileSize(size);
                    chat7.setPath(text);
                    chat7.setMd5(md5);

                    // The duration is read by loading the file into the shared MediaPlayerManager,
                    // which is closed again right after.
                    MediaPlayerManager mpm2 = MediaPlayerManager.getInstance();
                    mpm2.setData(text);
                    int ti = mpm2.getDuration();
                    chat7.setDuration(ti);
                    mpm2.close();

                    try {
                        JSONObject json = new JSONObject();
                        json.put("duration", chat7.getDuration());
                        json.put("size", chat7.getFileSize());
                        json.put("path", chat7.getPath());
                        json.put("md5", chat7.getMd5());
                        chat7.setData(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return chat7;
                case 8: // 缩略图路径|视频路径|时长
                    // For example, "a.jpg|b.mp4|15" gives thumbnail a.jpg, video b.mp4 and
                    // duration 15. The pipe is escaped because split takes a regex, and fewer than
                    // three parts throw ArrayIndexOutOfBoundsException below.
                    String[] videoArray = text.split("\\|");

                    String thumbPath = videoArray[0];
                    String videoPath = videoArray[1];
                    String duration = videoArray[2];

                    String videoName = new File(videoPath).getName();
                    String videoMd5 = AndroidUtil.getByteMD5(videoPath);
                    VideoChat videoChat = new VideoChat(baseChat);

                    // Width and height come from the thumbnail image, not from the video. If they
                    // cannot be read, the chat stays a plain BaseChat, which sendMsgByChat then
                    // fails with -1.
                    Size videoSize = com.veldevel.lib.util.BitmapUtil.getBitmapSize(thumbPath);
                    if (videoSize != null) {
                        File file = new File(videoPath);
                        videoChat.setWidth(videoSize.getWidth());
                        videoChat.setHeight(videoSize.getHeight());
                        videoChat.setFileSize(file.length());
                        videoChat.setThumbPath(thumbPath);
                        videoChat.setVideoPath(videoPath);
                        videoChat.setVideoName(videoName);
                        videoChat.setDuration(AppUtil.parseInt(duration));
                        videoChat.setMd5(videoMd5);

                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("width", videoChat.getWidth());
                            jsonObject.put("height", videoChat.getHeight());
                            jsonObject.put("size", videoChat.getFileSize());
                            jsonObject.put("thumb_path", videoChat.getThumbPath());
                            jsonObject.put("video_path", videoChat.getVideoPath());
                            jsonObject.put("duration", videoChat.getDuration());
                            jsonObject.put("video_name", videoChat.getVideoName());
                            jsonObject.put("md5", videoChat.getMd5());
                            videoChat.setData(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        chat = videoChat;
                    } else {
                        baseChat.setData(text);

                        chat = baseChat;
                    }
                    break;
                case 2: // 路径|1/0
                    ImageChat imageChat = new ImageChat(baseChat);
                    String[] imageArray = text.split("\\|");

                    String imagePath = imageArray[0];
                    // For example, "x.png|1" marks a thumbnail and "x.png|0" does not; any parsed
                    // value above 0 counts as a thumbnail.
                    boolean isThumbnail = AppUtil.parseInt(imageArray[1]) > 0 ? true : false;

                    File imageFile = new File(imagePath);
                    String imageName = imageFile.getName();
                    long imageSize = imageFile.length();
                    Size size1 = com.veldevel.lib.util.BitmapUtil.getBitmapSize(imagePath);
                    String imageMd5 = AndroidUtil.getByteMD5(imagePath);

                    // Without readable dimensions, the plain chat is returned with its raw
                    // "path|flag" data, which sendMsgByChat rejects because it is not an
                    // ImageChat.
                    if (size1 != null) {
                        imageChat.setPath(imagePath);
                        imageChat.setName(imageName);
                        imageChat.setWidth(size1.getWidth());
                        imageChat.setHeight(size1.getHeight());
                        imageChat.setFileSize(imageSize);
                        imageChat.setMd5(imageMd5);
                        imageChat.setThumbnail(isThumbnail);

                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("width", imageChat.getWidth());
                            jsonObject.put("height", imageChat.getHeight());
                            jsonObject.put("size", imageChat.getFileSize());
                            jsonObject.put("path", imageChat.getPath());
                            jsonObject.put("name", imageChat.getName());
                            jsonObject.put("md5", imageChat.getMd5());
                            imageChat.setData(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        chat = imageChat;
                    } else {
                        chat = baseChat;
                    }
                    break;
                case 3: // 文件路径
                    // md5 and size reuse the variables declared in the type 28 branch, since all
                    // cases of a switch share one scope.
                    md5 = AndroidUtil.getByteMD5(text);

                    File file = new File(text);
                    String name = file.getName();
                    size = file.length();

                    FileChat fileChat = new FileChat(baseChat);
                    fileChat.setFileName(name);
                    fileChat.setPath(text);
                    fileChat.setFileSize(size);
                    fileChat.setMd5(md5);

                    try {
                        JSONObject json = new JSONObject();
                        json.put("name", fileChat.getFileName());
                        json.put("size", fileChat.getFileSize());
                        json.put("path", fileChat.getPath());
                        json.put("md5", fileChat.getMd5());
                        fileChat.setData(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    chat = fileChat;
                    break;
                case 1: // 文件路径
                case 4:
                    md5 = AndroidUtil.getByteMD5(text);
                    size = new File(text).length();

                    RecordChat recordChat = new RecordChat(baseChat);
                    recordChat.setFileSize(size);
                    recordChat.setPath(text);
                    recordChat.setMd5(md5);

                    MediaPlayerManager mpm = MediaPlayerManager.getInstance();
                    mpm.setData(text);
                    int t = mpm.getDuration();
                    recordChat.setDuration(t);
                    mpm.close();

                    try {
                        JSONObject json = new JSONObject();
                        json.put("duration", recordChat.getDuration());
                        json.put("size", recordChat.getFileSize());
                        json.put("path", recordChat.getPath());
                        json.put("md5", recordChat.getMd5());
                        recordChat.setData(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    chat = recordChat;
                    break;
                default:
                    // Any other type keeps the chat unchanged apart from its data.
                    baseChat.setData(text);

                    chat = baseChat;
                    break;
            }
        }

        return chat;
    }

    /**
     * Converts a network message into a chat to be stored. It copies ids and type, marks the chat
     * received (state 4), converts the date to milliseconds and handles recordings and type 5
     * payloads specially. ChatManager.parseChat then builds the subclass, and the room id is
     * assigned by room type. A null return means the caller must not store the chat now.
     */
    private BaseChat getRecvChat(ChatMessage cm, int roomType) {
        if (cm == null) {
            Log.i(TAG, "收到一条假消息");
            return null;
        }

        BaseChat chat = new BaseChat();

        chat.setRoomType(roomType);
        chat.setFromId(cm.getFromId());
        chat.setToId(cm.getToId());
        chat.setType(cm.getType());
        chat.setState(4);
        // The narrowing cast keeps only the low 32 bits of the message seq; that is the value the
        // duplicate lookup in recvMsgResponse sees.
        chat.setSeq((int) cm.getSeq());

        // Multiplying by 1000L turns seconds into milliseconds in long arithmetic, so large dates
        // do not overflow an int; for example, 1500 becomes 1500000.
        long date = cm.getDate() * 1000L;
        chat.setDate(date);
        chat.setDateText(DateUtil.getTimeText(mContext, date, true));

        String text = new String(cm.getData());
        chat.setData(text);

        // A type 1 payload containing the marker #!AMR is the recording itself. Its raw bytes are
        // written to a new record file named from the current time, and the data becomes that
        // file's path. On an IOException the data keeps the decoded text.
        if (chat.getType() == 1
                && !TextUtils.isEmpty(text) && text.contains("#!AMR")) {
            // 数据本身是录音文件，写到本地
            try {
                long time = System.currentTimeMillis();
                String filePath = FileUtil.getRecordPath(mContext, time);

                RandomAccessFile randomAccessFile = new RandomAccessFile(filePath, "rw");
                randomAccessFile.write(cm.getData());
                randomAccessFile.close();

                chat.setData(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (chat.getType() == 5) {
            // Type 5 payloads with operation 1 are dropped by returning null. Payloads that are
            // not JSON are logged and kept.
            try {
                JSONObject json = new JSONObject(text);

                if (json != null) {
                    int operation = json.optInt("operation", 0);
                    if (operation == 1) {
                        return null;
                    }
                }
            } catch (JSONException e) {
                Log.i(TAG, "data=" + chat.getData());
                e.printStackTrace();
            }
        }

        // parseChat may return a different object, so the room id below is set on its result and
        // must come after this call.
        chat = ChatManager.parseChat(chat);

        if (roomType == 1 || roomType == 7) {
            int fromId = cm.getFromId();
            int toId = cm.getToId();

            // The room is the other party. With current uid 7, a message from 7 to 9 and one from
            // 9 to 7 both land in room 9.
            int roomId = Constant.UID == fromId ? toId : fromId;

            chat.setRoomId(roomId);
        } else if (roomType == 2) {
            int groupId = cm.getDstGroupId();
            chat.setRoomId(groupId); // 房间ID = 群ID

            // For a group not yet in the local table, the chat is parked under a new seq and group
            // info is requested. Returning null keeps the caller from storing it now;
            // recvMsgResult(int, long) stores it once the info arrives.
            if (mGroupChatInfoDBManager.queryByGroupId(groupId) == null) { // 本地没有的群，先请求群信息
                List<Integer> list = new ArrayList<>();
                list.add(groupId);

                long seq = AndroidUtil.getSEQ();
                mSeqMap.put(seq, chat);
                BroadcastManager.getGroupInfoRequest(mContext, list, seq);
                return null;
            }
        } else if (roomType == 6) {
            // All room type 6 chats share room id -3, and all room type 5 chats share -2.
            chat.setRoomId(-3);
        } else if (roomType == 5) {
            chat.setRoomId(-2);
        } else {
            Log.i(TAG, "处理不了此房间类型,roomType=" + roomType);
            return null;
        }

        return chat;
    }

    /**
     * Replaces quoted user IDs in a group notice with the member's remark, or the nickname when
     * the remark is empty. For the current user the quoted ID, quotes included, becomes the
     * localised "you" string. For other members the quoted ID becomes the name in quotes: for
     * member 42 named Ann, "\"42\"" becomes "\"Ann\"". Nothing changes if the text is
     * empty or the group has no stored members.
     */
    private void uidReplaceName(TextChat chat) {
        if (chat == null) {
            return;
        }

        int roomId = chat.getRoomId();
        String text = chat.getText();

        List<UserInfo> list = mGroupChatMemberDBManager.queryAllByGroupId(roomId);

        if (TextUtils.isEmpty(text) || list == null || list.isEmpty()) {
            return;
        }

        // Members are tested in list order against the text as already changed by earlier members,
        // and members without their quoted id in the text are skipped.
        for (UserInfo userInfo : list) {
            if (userInfo == null) {
                continue;
            } else {
                String uid = "\"" + String.valueOf(userInfo.getUid()) + "\"";

                if (text.contains(uid)) {
                    String value = userInfo.getRemark();
                    value = TextUtils.isEmpty(value) ? userInfo.getNickname() : value;
                    if (Constant.UID == userInfo.getUid()) {
                        value = mContext.getString(R.string.qh_you);
                    } else {
                        value = "\"" + (TextUtils.isEmpty(value) ? "" : value) + "\"";
                    }

                    value = TextUtils.isEmpty(value) ? "" : value;

                    text = text.replace(uid, value);
                }
            }
        }

        // The data is overwritten with the resolved text as well, so recvMsgResult stores the
        // names rather than the quoted ids.
        chat.setText(text);
        chat.setData(text);
    }

    // --------------------------------------------------------群信息更新结果回调 ---------------
    private void groupInfoUpdate(int result, Object object, long seq) {
        // Builds a type 100 group notice for a name or announcement change and applies the new
        // value to the local group row. The notice is stored only when that row was updated.
        // Unknown groups and other update types change nothing.
        Log.i(TAG, "groupInfoUpdate,result=" + result + ",seq=" + seq);

        // 获取群信息
        if (result != 0) {
            return;
        }

        // 转换接口数据
        GroupUpdateNote update = null;
        if (object instanceof GroupUpdateNote) {
            update = (GroupUpdateNote) object;
        }

        if (update == null) {
            return;
        }

        // 获取群ID
        int groupId = update.getGroupId();

        Date date = new Date();

        // 创建会话
        TextChat chat = new TextChat();
        chat.setRoomId(groupId);
        chat.setRoomType(2);
        chat.setFromId(update.getOperUid());
        chat.setToId(groupId);
        chat.setType(100);
        chat.setState(4);
        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));

        String text = "";
        // 记录操作者信息
        switch (update.getType()) {
            case 1: // 群名称
                text = mContext.getString(R.string.qh_update_group_name);
                break;

            case 2: // 公告
                text = mContext.getString(R.string.qh_update_group_announcement);
                break;

            default:
                break;
        }

        if (TextUtils.isEmpty(text)) {
            return;
        }

        // The operator id and the new value are inserted in quotes; uidReplaceName later swaps the
        // quoted operator id for a name. For example, operator 42 and value Team give the
        // arguments "42" and "Team".
        text = String.format(Locale.getDefault(), text, "\"" + update.getOperUid() + "\"",
                "\"" + update.getValue() + "\"");
        chat.setText(text);

        Log.i(TAG, "groupInfoUpdate,content=" + text);

        // 判断群表是否存在
        if (mGroupChatInfoDBManager.queryByGroupId(groupId) != null) {
            long result1 = -1;

            switch (update.getType()) {
                case 1: // 群名称
                    result1 = mGroupChatInfoDBManager.updateName(groupId, update.getValue());
                    break;

                case 2: // 公告
                    result1 = mGroupChatInfoDBManager.updateAnnouncement(groupId, update.getValue());
                    break;

                default:
                    break;
            }

            // The notice is saved only when the database update changed a row, and updateChatInfo
            // then broadcasts the change for room type 2.
            if (result1 > 0) {
                // 写会话
                recvMsgResult(chat);

                // 数据更新通知
                BroadcastManager.updateChatInfo(mContext, groupId, 2);
            }
        }
    }

    // ------------------------------------------------------ 群成员更新结果回调 ---------------
    private void groupMemberUpdate(int result, Object object, long seq) {
        // Applies a member's new remark to the local member table. No notice is stored; only a
        // chat refresh is broadcast when a row changed.
        Log.i(TAG, "groupMemberUpdate,result=" + result + ",seq=" + seq);

        // 获取群信息
        if (result != 0) {
            return;
        }

        // 转换接口数据
        GroupMemberInfoNote update = null;
        if (object instanceof GroupMemberInfoNote) {
            update = (GroupMemberInfoNote) object;
        }

        if (update == null) {
            return;
        }

        // 获取群ID
        int groupId = update.getGroupId();
        int uid = update.getUid();

        long result1 = mGroupChatMemberDBManager.updateRemark(groupId, uid, update.getValue());

        if (result1 > 0) {
            Log.i(TAG, "groupMemberUpdate, gResult=" + result1);

            // 更新聊天信息通知
            BroadcastManager.updateChat(mContext, groupId, 2);
        }
    }

    // ------------------------------------------------------群主转让回调 ------------------
    private void changeGroupAdmin(int result, Object object, long seq) {
        // 判断获取群信息是否成功
        if (result != 0) {
            return;
        }

        // 转换接口数据
        GroupOwnerTransferNote update = null;
        if (object instanceof GroupOwnerTransferNote) {
            update = (GroupOwnerTransferNote) object;
        }

        if (update == null) {
            return;
        }

        // 获取群ID
        int groupId = update.getGroupId();

        // The notice carries the new owner as sender and the current time, since the transfer note
        // holds no time of its own.
        Date date = new Date();
        // 创建会话
        TextChat chat = new TextChat();
        chat.setRoomId(groupId);
        chat.setRoomType(2);
        chat.setFromId(update.getNewOwner());
        chat.setToId(groupId);
        chat.setType(100);
        chat.setState(4);
        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));

        // 记录新群主信息
        String text = mContext.getString(R.string.qh_change_group_admin);

        text = String.format(Locale.getDefault(), text, "\"" + update.getNewOwner() + "\"");
        chat.setText(text);

        // For a known group, the admin is updated and the notice saved if a row changed. For an
        // unknown group, the notice is parked and group info requested, and recvMsgResult(int,
        // long) saves it when the info arrives; the admin is not updated here.
        if (mGroupChatInfoDBManager.queryByGroupId(groupId) != null) {

            long result1 = mGroupChatInfoDBManager.updateAdmin(groupId, update.getNewOwner());

            if (result1 > 0) {
                recvMsgResult(chat);
            }
        } else {
            List<Integer> list = new ArrayList<>();
            list.add(groupId);

            long seq1 = AndroidUtil.getSEQ();
            mSeqMap.put(seq1, chat);

            BroadcastManager.getGroupInfoRequest(mContext, list, seq1);
        }
    }

    // ---------------------------------------------------- 成员离开群聊回调 --------------------
    private void groupMemberLeave(int result, Object object, long seq) {
        // Records that a member left by setting the member row to state 9. The notice is stored
        // only when the current user is the group admin, while the info refresh is broadcast
        // whenever the row changed.
        Log.i(TAG, "groupMemberLeave, result=" + result + ",seq=" + seq);

        // 判断获取群信息是否成功
        if (result != 0) {
            return;
        }

        // 转换接口数据
        GroupMemeberLeaveNote update = null;
        if (object instanceof GroupMemeberLeaveNote) {
            update = (GroupMemeberLeaveNote) object;
        }

        if (update == null) {
            return;
        }

        // 获取群ID
        int groupId = update.getGroupId();

        Date date = new Date();
        // 创建会话
        TextChat chat = new TextChat();
        chat.setRoomId(groupId);
        chat.setRoomType(2);
        chat.setFromId(update.getLeaveUid());
        chat.setToId(groupId);
        chat.setType(100);
        chat.setState(4);
        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));

        // 记录离开者信息
        String text = mContext.getString(R.string.qh_leave_group);

        text = String.format(Locale.getDefault(), text, "\"" + update.getLeaveUid() + "\"");
        chat.setText(text);

        // 查询群表
        GroupChatInfo info = mGroupChatInfoDBManager.queryByGroupId(groupId);
        if (info != null) {
            // 更新成员表
            long result1 = mGroupChatMemberDBManager.updateState(groupId, update.getLeaveUid(), 9);

            if (result1 > 0) {
                // 是否群管理员 写会话
                if (info.getAdminId() == Constant.UID) {
                    recvMsgResult(chat);
                }

                // 更新聊天信息
                BroadcastManager.updateChatInfo(mContext, groupId, 2);
            }
        }
    }

    // ----------------------------------------------------- 群成员加入回调 ---------------------
    private void groupMemberAdd(int result, Object object, long seq) {
        // Builds an "added members" notice. Only for a group already stored locally is the notice
        // parked and fresh group info requested; recvMsgResult(int, long) saves it when that info
        // arrives. Notices for groups not stored locally are dropped.
        Log.i(TAG, "groupMemberAdd, result=" + result + ",seq=" + seq);

        // 判断获取群信息是否成功
        if (result != 0) {
            return;
        }

        // 转换接口数据
        GroupAddMemberNote update = null;
        if (object instanceof GroupAddMemberNote) {
            update = (GroupAddMemberNote) object;
        }

        if (update == null) {
            return;
        }

        List<GroupMember> list = update.getMembers();
        if (list == null || list.isEmpty()) {
            return;
        }

        // 获取群ID
        int groupId = update.getGroupId();

        Date date = new Date();
        // 创建会话
        TextChat chat = new TextChat();
        chat.setRoomId(groupId);
        chat.setRoomType(2);
        chat.setFromId(update.getOperUid());
        chat.setToId(groupId);
        chat.setType(100);
        chat.setState(4);
        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));

        // 记录来自拉人者信息、被拉人信息
        StringBuilder builder = new StringBuilder();
        // Member ids are quoted and joined with "、", and null members are skipped; for example,
        // members 5 and 6 give "5"、"6".
        for (GroupMember gc : list) {
            if (gc == null) {
                continue;
            }

            if (!TextUtils.isEmpty(builder)) {
                builder.append("、");
            }

            builder.append("\"");
            builder.append(gc.getMemberUid());
            builder.append("\"");
        }

        String text = mContext.getString(R.string.qh_add_group_member);
        text = String.format(Locale.getDefault(), text, "\"" + update.getOperUid() + "\"", builder.toString());
        chat.setText(text);

        if (mGroupChatInfoDBManager.queryByGroupId(groupId) != null) {
            List<Integer> list1 = new ArrayList<>();
            list1.add(groupId);

            long seq1 = AndroidUtil.getSEQ();
            mSeqMap.put(seq1, chat);

            BroadcastManager.getGroupInfoRequest(mContext, list1, seq1);

            Log.i(TAG, "groupMemberAdd, seq=" + seq);
        }
    }

    // ---------------------------------------------------- 群成员剔除 --------------------------
    private void groupMemberDel(int result, Object object, long seq) {
        // Follows the same deferred pattern as groupMemberAdd. In addition, a removal of the
        // current user marks its member row as state 9 and broadcasts at once, before the group
        // check below.
        Log.i(TAG, "groupMemberDel, result=" + result + ",seq=" + seq);

        // 判断获取群信息是否成功
        if (result != 0) {
            return;
        }

        // 转换接口数据
        GroupDeleteMembersNote update = null;
        if (object instanceof GroupDeleteMembersNote) {
            update = (GroupDeleteMembersNote) object;
        }

        if (update == null) {
            return;
        }

        // A removal note without members is ignored entirely, so no notice is built.
        List<Integer> list = update.getMembers();
        if (list == null || list.isEmpty()) {
            return;
        }

        int groupId = update.getGroupId();

        // 创建会话
        Date date = new Date();
        TextChat chat = new TextChat();
        chat.setRoomId(groupId);
        chat.setRoomType(2);
        chat.setFromId(update.getOperUid());
        chat.setToId(groupId);
        chat.setType(100);
        chat.setState(4);
        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));

        // 记录操作者信息、被剔除者信息
        StringBuilder builder = new StringBuilder();

        for (Integer objectUid : list) {
            if (objectUid == null) {
                continue;
            }

            if (!TextUtils.isEmpty(builder)) {
                builder.append("、");
            }

            builder.append("\"");
            builder.append(objectUid);
            builder.append("\"");

            if (objectUid == Constant.UID) { // 当是自己时，修改群表状态
                // 更新群成员表状态
                mGroupChatMemberDBManager.updateState(groupId, objectUid, 9);
                // 通知群列表刷新
                BroadcastManager.updateChatInfo(mContext, groupId, 2);
            }
        }

        String text = mContext.getString(R.string.qh_del_group_member);

        text = String.format(Locale.getDefault(), text, "\"" + update.getOperUid() + "\"", builder.toString());
        chat.setText(text);

        if (mGroupChatInfoDBManager.queryByGroupId(groupId) != null) {
            List<Integer> list1 = new ArrayList<>();
            list1.add(groupId);

            long seq1 = AndroidUtil.getSEQ();
            mSeqMap.put(seq1, chat);

            BroadcastManager.getGroupInfoRequest(mContext, list1, seq1);

            Log.i(TAG, "groupMemberDel, seq=" + seq);
        }
    }

    // ------------------------------------------------------- 扫码加群 --------------------------
    private void joinGroupByQRCode(int result, Object object, long seq) {
        // Uses the same deferred pattern for a member who joined by QR code. The quoted joiner id
        // is formatted into the notice, which is saved only after the requested group info arrives
        // for a locally known group.
        Log.i(TAG, "joinGroupByQRCode, result=" + result + ",seq=" + seq);

        // 判断获取群信息是否成功
        if (result != 0) {
            return;
        }

        // 转换接口数据
        GroupJoinByQRCodeNote update = null;
        if (object instanceof GroupJoinByQRCodeNote) {
            update = (GroupJoinByQRCodeNote) object;
        }

        if (update == null) {
            return;
        }

        int groupId = update.getGroupId();

        // 创建会话
        Date date = new Date();
        TextChat chat = new TextChat();
        chat.setRoomId(groupId);
        chat.setRoomType(2);
        chat.setFromId(update.getUid());
        chat.setToId(groupId);
        chat.setType(100);
        chat.setState(4);
        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));

        String text = mContext.getString(R.string.qh_join_group_by_qrcode);
        text = String.format(Locale.getDefault(), text, "\"" + update.getUid() + "\"");
        chat.setText(text);

        if (mGroupChatInfoDBManager.queryByGroupId(groupId) != null) {
            List<Integer> list1 = new ArrayList<>();
            list1.add(groupId);

            long seq1 = AndroidUtil.getSEQ();
            mSeqMap.put(seq1, chat);

            BroadcastManager.getGroupInfoRequest(mContext, list1, seq1);

            Log.i(TAG, "groupMemberDel, seq=" + seq);
        }
    }

    /**
     * 获取群消息离线
     */
    public void groupMessageOfflineResponse(int result, Object object, long seq) {
        // Only successful responses whose payload is a GroupNoteOfflineMessage are parsed; all
        // others are ignored.
        if (result != 0) {
            return;
        }

        if (object instanceof GroupNoteOfflineMessage) {
            GroupNoteOfflineMessage message = (GroupNoteOfflineMessage) object;

            parseGroupNoteOfflineMessage(result, message, seq);
        }
    }

    /**
     * Rebuilds the matching live note object from an offline note and passes it to the handler
     * used for live notices, so both follow the same path. The result passed on has already been
     * checked to be 0 by groupMessageOfflineResponse.
     */
    private void parseGroupNoteOfflineMessage(int result, GroupNoteOfflineMessage message, long seq) {
        if (message == null) {
            return;
        }

        switch (message.getMessageType()) {
            case 2: // 群信息更新
                GroupUpdateNote update1 = new GroupUpdateNote();
                update1.setGroupId(message.getGroupId());
                update1.setOperUid(message.getOperUid());
                update1.setType(message.getOperType());
                update1.setValue(message.getOperValue());

                groupInfoUpdate(result, update1, seq);
                break;

            case 3: // 群主转让
                GroupOwnerTransferNote update4 = new GroupOwnerTransferNote();
                update4.setGroupId(message.getGroupId());
                update4.setNewOwner(message.getNewAdmin());
                // In an offline ownership transfer, the operator is recorded as the old owner.
                update4.setOldOwner(message.getOperUid());

                changeGroupAdmin(result, update4, seq);
                break;

            case 4: // 群成员更新
                GroupMemberInfoNote update5 = new GroupMemberInfoNote();
                update5.setGroupId(message.getGroupId());
                update5.setUid(message.getOperUid());
                update5.setType(message.getOperType());
                update5.setValue(message.getOperValue());

                groupMemberUpdate(result, update5, seq);
                break;

            case 5: // 加群
                GroupJoinByQRCodeNote update6 = new GroupJoinByQRCodeNote();
                update6.setGroupId(message.getGroupId());
                update6.setUid(message.getOperUid());
                update6.setRemarks(message.getOperValue());

                joinGroupByQRCode(result, update6, seq);
                break;

            case 6: // 群邀请
                GroupAddMemberNote update7 = new GroupAddMemberNote();
                update7.setGroupId(message.getGroupId());
                update7.setMembers((ArrayList<GroupMember>) message.getMembers());
                update7.setOperUid(message.getOperUid());

                groupMemberAdd(result, update7, seq);
                break;

            case 7: // 群踢人
                GroupDeleteMembersNote update8 = new GroupDeleteMembersNote();
                update8.setGroupId(message.getGroupId());
                update8.setOperUid(message.getOperUid());

                // Offline removal notes carry GroupMember objects, while groupMemberDel expects
                // plain uids, so the ids are extracted and null members skipped.
                List<GroupMember> list2 = message.getMembers();
                if (list2 != null) {
                    List<Integer> list3 = new ArrayList<>();
                    for (GroupMember member : list2) {
                        if (member == null) {
                            continue;
                        }

                        list3.add(member.getMemberUid());
                    }

                    update8.setMembers((ArrayList<Integer>) list3);
                }

                groupMemberDel(result, update8, seq);
                break;

            case 8: // 成员离开群聊
                GroupMemeberLeaveNote update9 = new GroupMemeberLeaveNote();
                update9.setGroupId(message.getGroupId());
                update9.setLeaveUid(message.getOperUid());

                groupMemberLeave(result, update9, seq);
                break;

            default:
                break;
        }
    }

    /**
     * 更新会话
     *
     * @param baseChat 消息
     */
    private long updateSession(BaseChat baseChat) {
        // Writes the session row for the chat's room, using the chat date as the update time.
        // Returns -1 for a null chat and otherwise the value from SessionDBManager.update.
        if (baseChat == null) {
            return -1;
        }

        int roomId = baseChat.getRoomId();
        int roomType = baseChat.getRoomType();

        Session session = new Session();
        session.setRoomType(roomType);
        session.setUpdateDate(baseChat.getDate());

        // All room type 7 chats share one session under room id -4, while the chats keep their own
        // room ids.
        if (baseChat.getRoomType() == 7) {
            session.setRoomId(-4);
        } else {
            session.setRoomId(roomId);
        }

        // 群文字消息中@了自己时提醒
        if (roomType == 2 && baseChat.getType() == 0) {
            String text = baseChat.getData();

            UserInfo member = mGroupChatMemberDBManager.queryByUid(roomId, Constant.UID);

            // The remind flag is set for group text from someone else that mentions the current
            // user's nickname or remark, or one of the three fixed tokens, each followed by a
            // space. For example, with nickname Bo the text "@Bo hi" sets it, while "@Bo" at the
            // very end does not.
            if (!TextUtils.isEmpty(text) && member != null &&
                    ((text.contains("@" + member.getNickname() + " ")
                            || text.contains("@" + member.getRemark() + " ")
                            || text.contains("@所有人 ")
                            || text.contains("@소유권자 ")
                            || text.contains("@All ")) && baseChat.getFromId() != Constant.UID)) {
                Log.i(TAG, "updateSession, text=" + text);

                session.setRemind(true);
            }
        }

        return mSessionDBManager.update(session);
    }

    /**
     * 消息发送处理
     *
     * @param fileId 已上传文件的ID
     * @param seq    标号
     */
    public synchronized void sendMsgToFile(long fileId, int uploadType, long seq) {
        // Called when an upload for seq has finished, with fileId as the uploaded file's id. The
        // parked chat is only read, because sendMsgResponse still needs it for the send result. If
        // no entry exists, result stays -1 and the failure report finds nothing to update.
        BaseChat baseChat = mSeqMap.get(seq);
        long result = -1;

        if (baseChat != null) {
            int type = baseChat.getType();

            switch (type) {
                case 1:
                case 4:
                    try {
                        RecordChat chat = (RecordChat) baseChat;
                        chat.setFileId(fileId);

                        // file_id is added to the stored data. The copy without path is only
                        // logged; the payload sent below is the full data with both path and
                        // file_id.
                        JSONObject jsonObject = new JSONObject(baseChat.getData());
                        jsonObject.put("file_id", chat.getFileId());
                        baseChat.setData(jsonObject.toString());

                        jsonObject.remove("path");
                        String data = jsonObject.toString();

                        Log.i(TAG, "data=" + baseChat.getData() + ",toData=" + data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 28:
                    try {
                        RecordChat chat = (RecordChat) baseChat;
                        chat.setFileId(fileId);

                        JSONObject jsonObject = new JSONObject(baseChat.getData());
                        jsonObject.put("file_id", chat.getFileId());
                        baseChat.setData(jsonObject.toString());

                        jsonObject.remove("path");
                        String data = jsonObject.toString();

                        Log.i(TAG, "data=" + baseChat.getData() + ",toData=" + data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 2:
                    try {
                        ImageChat chat = (ImageChat) baseChat;
                        chat.setFileId(fileId);

                        JSONObject jsonObject = new JSONObject(baseChat.getData());
                        jsonObject.put("file_id", chat.getFileId());
                        baseChat.setData(jsonObject.toString());

                        jsonObject.remove("path");
                        String data = jsonObject.toString();

                        Log.i(TAG, "data=" + baseChat.getData() + ",toData=" + data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 8:
                    VideoChat chat1 = (VideoChat) baseChat;
                    // Videos need two uploads under the same seq. Upload type 0 is the thumbnail:
                    // its id is kept, the video upload starts with type 2, and the method returns
                    // without sending. The next callback carries the video id and builds the final
                    // JSON with both ids.
                    if (uploadType == 0) { // 缩略图，接着上传视频
                        chat1.setThumbId(fileId);

                        BroadcastManager.fileUploadRequest(mContext, baseChat.getRoomId(), chat1.getVideoPath(), 2, seq);

                        return;
                    } else {
                        chat1.setVideoId(fileId);

                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("width", chat1.getWidth());
                            jsonObject.put("height", chat1.getHeight());
                            jsonObject.put("size", chat1.getFileSize());
                            jsonObject.put("thumb_path", chat1.getThumbPath());
                            jsonObject.put("video_path", chat1.getVideoPath());
                            jsonObject.put("duration", chat1.getDuration());
                            jsonObject.put("video_name", chat1.getVideoName());
                            jsonObject.put("file_id", chat1.getThumbId());
                            jsonObject.put("video_file_id", chat1.getVideoId());
                            jsonObject.put("md5", chat1.getMd5());
                            chat1.setData(jsonObject.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    break;

                case 3:
                    try {
                        FileChat chat = (FileChat) baseChat;
                        chat.setFileId(fileId);

                        JSONObject jsonObject = new JSONObject(baseChat.getData());
                        jsonObject.put("file_id", chat.getFileId());
                        baseChat.setData(jsonObject.toString());

                        jsonObject.remove("path");
                        String data = jsonObject.toString();

                        Log.i(TAG, "data=" + baseChat.getData() + ",toData=" + data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }

            // Each parked chat reaching this point is sent with its current data, including types
            // without a case above.
            result = sendMsg(baseChat.getRoomId(), baseChat.getRoomType(),
                    baseChat.getData().getBytes(), baseChat.getType(), seq);
        }

        Log.i(TAG, "消息发送，result=" + result);

        if (result != 0) {
            sendMsgResponse((int) result, 3, seq);
        }
    }

    /**
     * Chooses the NetApi call by room type: 2 sends to a group, 1 to a single user, and 7 through
     * onSendNearByMsg. Other room types and null data return -1 without sending, and every caller
     * treats any non-zero return as a failure.
     */
    private synchronized int sendMsg(int roomId, int roomType, byte[] data, int nType, long seq) {
        Log.i(TAG, "sendMsg,roomId=" + roomId + ",roomType=" + roomType + ",type=" + nType + ",seq=" + seq);

        if (data == null) {
            Log.i(TAG, "data not null");
            return -1;
        }

        if (roomType == 2) {
            return mNetApi.onSendGroupMsg(roomId, data, data.length, nType, seq);
        } else if (roomType == 1) {
            return mNetApi.onSendMsg(roomId, data, data.length, nType, seq);
        } else if (roomType == 7) {
            return mNetApi.onSendNearByMsg(roomId, data, data.length, nType, seq);
        } else {
            return -1;
        }
    }

    /**
     * 普通消息处理
     */
    public void recvMsgResult(BaseChat baseChat) {
        // The default entry requests missing group member info (isFind true).
        recvMsgResult(baseChat, true);
    }

    /**
     * 普通消息处理
     */
    public void recvMsgResult(BaseChat baseChat, boolean isFind) throws ClassCastException {
        // Stores a received or locally built chat. It resolves sender info and the notification
        // title, rebuilds paths and JSON for media types, writes the chat and its session, and
        // queues a batched broadcast. With isFind false a missing group member is tolerated, which
        // keeps the member-info request from repeating.
        if (baseChat == null) {
            return;
        }

        int roomId = baseChat.getRoomId();
        int roomType = baseChat.getRoomType();

        String title = "";

        // Room type 1 chats are dropped unless the room's user is in the friend table. The title
        // is that user's remark, or the nickname when the remark is empty.
        if (roomType == 1) {
            UserInfo mateInfo = mFriendDBManager.queryAllByUid(baseChat.getFromId());

            baseChat.setUserInfo(mateInfo);

            UserInfo userInfo = mFriendDBManager.queryAllByUid(baseChat.getRoomId());
            if (userInfo == null) {
                return;
            }

            title = userInfo.getRemark();
            title = TextUtils.isEmpty(title) ? userInfo.getNickname() : title;
        } else if (roomType == 2) {
            UserInfo member = mGroupChatMemberDBManager.queryByUid(roomId, baseChat.getFromId());

            // An unknown group sender with isFind true parks the chat and requests user info.
            // recvMsgResult(int, List, long) then caches the member and calls back with isFind
            // false.
            if (member == null && isFind) {
                Log.i(TAG, "请求已离开的群成员信息，uid=" + baseChat.getFromId());

                List<Integer> list = new ArrayList<>(); // 首次请求有数据后，会缓存到数据库，下次不用请求
                list.add(baseChat.getFromId());

                long seq = AndroidUtil.getSEQ();
                mSeqMap.put(seq, baseChat);

                BroadcastManager.getUserInfoRequest(mContext, list, seq);

                return;
            }

            GroupChatInfo groupChatInfo = mGroupChatInfoDBManager.queryByGroupId(roomId);
            if (groupChatInfo == null) {
                return;
            }

            baseChat.setUserInfo(member);

            String name = groupChatInfo.getName();
            // A blank or whitespace-only group name falls back to the temporary name.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                name = groupChatInfo.getTempName();
            }

            title = name;
        } else if (roomType == 6) {
            title = mContext.getResources().getString(R.string.qh_zhiyin_session);
        }

        int type = baseChat.getType();

        switch (type) {
            case 1:
            case 4:
                RecordChat chat1 = (RecordChat) baseChat;

                String recordPath;
                // A recording with a file id above 0 uses the local record path derived from that
                // id and is downloaded when the file is missing; without an id the existing path
                // is kept. The data JSON is rebuilt to carry the resolved path.
                if (chat1.getFileId() > 0) {
                    recordPath = FileUtil.getRecordPath(mContext, chat1.getFileId());
                } else {
                    recordPath = chat1.getPath();
                }

                if (!TextUtils.isEmpty(recordPath) && !new File(recordPath).exists()) { // 本地没有文件则下载
                    BroadcastManager.fileDownloadRequest(mContext, recordPath, chat1.getFileId(), 3, AndroidUtil.getSEQ());
                }

                chat1.setPath(recordPath);

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("duration", chat1.getDuration());
                    jsonObject.put("file_id", chat1.getFileId());
                    jsonObject.put("size", chat1.getFileSize());
                    jsonObject.put("path", chat1.getPath());
                    jsonObject.put("md5", chat1.getMd5());

                    chat1.setData(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case 2:
                ImageChat chat2 = (ImageChat) baseChat;

                // Image paths are rebuilt under the app's file directory from the last segment of
                // the sent name. For example, "a/../b.png" maps to b.png and ".." maps to an empty
                // name.
                chat2.setPath(FileUtil.getFilePath(mContext, localFileName(chat2.getName())));

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("width", chat2.getWidth());
                    jsonObject.put("height", chat2.getHeight());
                    jsonObject.put("file_id", chat2.getFileId());
                    jsonObject.put("size", chat2.getFileSize());
                    jsonObject.put("path", chat2.getPath());
                    jsonObject.put("md5", chat2.getMd5());

                    chat2.setData(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case 3:
                FileChat chat3 = (FileChat) baseChat;
                // Files use the same rule as images: the local path is the last segment of the
                // sent file name under the app's file directory.
                chat3.setPath(FileUtil.getFilePath(mContext, localFileName(chat3.getFileName())));

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", chat3.getFileName());
                    jsonObject.put("file_id", chat3.getFileId());
                    jsonObject.put("size", chat3.getFileSize());
                    jsonObject.put("path", chat3.getPath());
                    jsonObject.put("md5", chat3.getMd5());

                    chat3.setData(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case 8:
                VideoChat chat4 = (VideoChat) baseChat;
                if (!TextUtils.isEmpty(chat4.getVideoName())) { // 绝对路径
                    chat4.setVideoPath(FileUtil.getVideoFilePath(mContext, localFileName(chat4.getVideoName())));
                }
                // The thumbnail path is derived from the thumbnail id only when the id is above 0;
                // otherwise the path that came with the chat stays.
                if (chat4.getThumbId() > 0) {
                    chat4.setThumbPath(FileUtil.getVideoImgFilePath(mContext, chat4.getThumbId()));
                }

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("width", chat4.getWidth());
                    jsonObject.put("height", chat4.getHeight());
                    jsonObject.put("size", chat4.getFileSize());
                    jsonObject.put("thumb_path", chat4.getThumbPath());
                    jsonObject.put("video_path", chat4.getVideoPath());
                    jsonObject.put("duration", chat4.getDuration());
                    jsonObject.put("video_name", chat4.getVideoName());
                    jsonObject.put("file_id", chat4.getThumbId());
                    jsonObject.put("video_file_id", chat4.getVideoId());
                    jsonObject.put("md5", chat4.getMd5());

                    chat4.setData(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case 28:
                RecordChat chat7 = (RecordChat) baseChat;

                String recordPath7;
                // Type 28 repeats the recording handling of types 1 and 4.
                if (chat7.getFileId() > 0) {
                    recordPath7 = FileUtil.getRecordPath(mContext, chat7.getFileId());
                } else {
                    recordPath7 = chat7.getPath();
                }

                if (!TextUtils.isEmpty(recordPath7) && !new File(recordPath7).exists()) { // 本地没有文件则下载
                    BroadcastManager.fileDownloadRequest(mContext, recordPath7, chat7.getFileId(), 3, AndroidUtil.getSEQ());
                }

                chat7.setPath(recordPath7);

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("duration", chat7.getDuration());
                    jsonObject.put("file_id", chat7.getFileId());
                    jsonObject.put("size", chat7.getFileSize());
                    jsonObject.put("path", chat7.getPath());
                    jsonObject.put("md5", chat7.getMd5());

                    chat7.setData(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case 100: // 通知消息，uid替换为名字
                uidReplaceName((TextChat) baseChat);
                break;

            default:

                break;
        }

        // Read is set only for the current user's own messages, so messages from others count as
        // unread.
        baseChat.setRead(baseChat.getFromId() == Constant.UID ? true : false);

        // The chat is written before the session, and the session is updated even when the chat
        // write fails. Only a successful chat write reaches the broadcast below.
        long result = mChatDBManager.update(baseChat);
        long result1 = updateSession(baseChat);

        Log.i(TAG, "cResult=" + result + ",sResult=" + result1);

        if (result <= 0) {
            return;
        }

        baseChat.setId(result);
        // The batch list has its own lock rather than the method's, because this overload is not
        // synchronized and the timer thread drains the list.
        synchronized (mList) {
            mList.add(baseChat);
        }

        // 200毫秒内的消息合并后一起通知
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
        }

        // Only the last timer survives, so the notification uses the title, room and sender of the
        // last stored chat, while the broadcast carries every chat stored in the window. For
        // example, three chats stored 50 ms apart produce one broadcast with all three, 200 ms
        // after the third.
        final String finalTitle = title;

        mDisposable = Flowable.timer(200, TimeUnit.MILLISECONDS)
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        ArrayList<BaseChat> list;
                        synchronized (mList) {
                            // The list is copied and cleared under the lock, so chats added while
                            // the broadcast runs go into the next batch.
                            list = (ArrayList<BaseChat>) mList.clone();
                            mList.clear();
                        }
                        BroadcastManager.sendMsgResponse(mContext, 0, list);
                        BroadcastManager.sendAction(mContext, "com.selrilia.qlink.notice.update");

                        Session session1 = mSessionDBManager.queryByRoomId(roomId, roomType);
                        // No notification is shown for muted sessions, for the current user's own
                        // messages, or while the room id equals Constant.CHAT_ROOM_ID.
                        boolean mute = session1 != null && session1.isMuteNotification();
                        boolean isMe = baseChat.getFromId() == Constant.UID ? true : false;
                        mute = isMe ? true : mute;

                        if (Constant.CHAT_ROOM_ID != roomId && !mute) {
                            String sessionDesc = SessionDBManager.getSessionDesc(mContext, baseChat);
                            NotificationManager.showChatNotification(mContext, roomId, roomType, finalTitle, sessionDesc);
                        }
                    }
                })
                .subscribe();
    }

    /**
     * 请求返回后保存暂存的消息
     *
     * @param result 返回值
     * @param seq    标号
     */
    public void recvMsgResult(int result, long seq) {
        // Completes a chat parked by getRecvChat or by a group notice once group info arrives. The
        // entry is removed either way, and the chat is stored only for result 0 or 201029.
        Log.i(TAG, "recvMsgResult,seq=" + seq);

        BaseChat baseChat = mSeqMap.get(seq);
        mSeqMap.remove(seq);

        if (baseChat != null && (result == 0 || result == 201029)) {
            recvMsgResult(baseChat);
        }
    }

    /**
     * 请求到已离开的群成员信息后保存群聊消息
     */
    public void recvMsgResult(int result, List<UserInfo> list, long seq) {
        // Completes a group chat parked for an unknown sender. The first returned user is saved as
        // a member of the chat's group with state 9, then the chat is stored with isFind false. On
        // a failed result or an empty list the chat is discarded.
        Log.i(TAG, "请求到已退出的好友信息");

        BaseChat chat = mSeqMap.get(seq);
        mSeqMap.remove(seq);

        if (chat != null && result == 0 && list != null && !list.isEmpty()) {
            UserInfo userInfo = list.get(0);
            if (userInfo != null) {
                userInfo.setGroupId(chat.getRoomId());
                mGroupChatMemberDBManager.update(userInfo);

                mGroupChatMemberDBManager.updateState(chat.getRoomId(), userInfo.getUid(), 9);
            }

            recvMsgResult(chat, false);
        }
    }

    /**
     * 消息发送处理
     *
     * @param result 返回值
     * @param state  消息状态
     * @param seq    标号
     */
    public void sendMsgResponse(int result, int state, long seq) {
        // Final step of a send: removes the seq entry and handles the chat. Type 28 is only
        // broadcast. Other types update the session, store the new state on the chat row and
        // broadcast the result. Unknown seqs, such as ones already handled, are ignored.
        BaseChat baseChat = mSeqMap.get(seq);
        mSeqMap.remove(seq);

        if (baseChat != null) {
            if (baseChat.getType() == 28) {
                BroadcastManager.sendMsgResponse(mContext, result, baseChat);
            } else {
                long updateSession = updateSession(baseChat);
                Log.i(TAG, "更新会话数据库，result=" + updateSession + ",state=" + state);

                baseChat.setState(state);
                mChatDBManager.update(baseChat);

                // 发消息结果
                BroadcastManager.sendMsgResponse(mContext, result, baseChat);
                BroadcastManager.sendAction(mContext, "com.selrilia.qlink.notice.update");
            }
        }
    }

    public boolean containsKey(long seq) {
        // Reports whether a chat is still parked under seq.
        return mSeqMap.containsKey(seq);
    }

    /**
     * 取文件名的最后一段，用于拼接本地路径
     */
    private static String localFileName(String name) {
        // Null and empty names are returned unchanged, and "." and ".." become empty; for example,
        // "x/y.jpg" gives "y.jpg".
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        String base = new File(name).getName();
        return "..".equals(base) || ".".equals(base) ? "" : base;
    }

}

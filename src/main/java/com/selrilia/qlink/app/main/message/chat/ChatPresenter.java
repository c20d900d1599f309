/*
 * Drives one chat room screen. It reads the room id and type from the IChatView, loads the draft,
 * title and history through the IChat model on background threads, and pushes the results to the
 * view on the main thread. Outgoing text, images, voice, files and short videos are not sent here:
 * each is handed to BroadcastManager as a content string plus a message type code. Incoming
 * messages return through recvMessage, which either updates the state of a message already in the
 * list or appends it. Voice playback goes through the shared MediaPlayerManager and
 * AudioAnimManager, and Constant.CHAT_ROOM_ID holds the open room from init until close.
 */
package com.selrilia.qlink.app.main.message.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.common.picture.browse.PictureBrowseActivity;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.GroupChatInfo;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.entity.chat.ImageChat;
import com.selrilia.qlink.entity.chat.RecordChat;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.MediaPlayerManager;
import com.selrilia.qlink.manager.NewBitmapManager;
import com.selrilia.qlink.manager.NotificationManager;
import com.selrilia.qlink.manager.SystemAudioManager;
import com.selrilia.qlink.manager.model.ChatImp;
import com.selrilia.qlink.manager.model.biz.IChat;
import com.selrilia.qlink.util.FileUtil;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.Face;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Subscription;

/**
 * Implements OnPlayListener so that onCompletion can release the audio listener and stop the row
 * animation when a clip ends.
 */
public class ChatPresenter extends BasePresenter implements MediaPlayerManager.OnPlayListener {

    private static final String TAG = "ChatPresenter";

    /**
     * The screen this presenter serves. Every room id, room type, input text and message list is
     * read from it at call time rather than cached.
     */
    private IChatView mIChatView;

    /**
     * Data access for sessions, messages, users and groups. Its queries run on background threads
     * inside the Rx chains below.
     */
    private IChat mIChat;

    /**
     * Set only by openPicture(long). It holds the image message matching the requested id, or null
     * when none matched, and mCurrentPosition holds that message's index in the queried list, 0 by
     * default.
     */
    private BaseChat mCurrentChat;
    private int mCurrentPosition;

    /**
     * Filled on a background thread in init and read on the main thread after completion to
     * restore the draft.
     */
    private Session mSession;

    /**
     * Written on a background thread by onRefreshChatInfo and read on the main thread when that
     * chain completes. In a group room it is the current user's member record; in a private room
     * it is the other user.
     */
    private UserInfo mUserInfo;
    /**
     * Group name source and member count, set only for room type 2. The count becomes the second
     * argument of setName.
     */
    private GroupChatInfo mGroupChatInfo;
    private int mGroupChatMemberCount;

    /**
     * Shared player instance. The constructor registers this presenter as its play listener.
     */
    private MediaPlayerManager mMediaPlayerManager;

    /**
     * The single face preview dialog. showGif cancels any earlier one before creating a new one.
     */
    private Dialog mDialog;

    /**
     * The view must be assigned before init runs, because init reads the room id and type from it
     * and starts the draft and title loads.
     */
    public ChatPresenter(Context context, IChatView iChatView) {
        this(context);
        this.mIChatView = iChatView;

        mIChat = new ChatImp(context);
        mMediaPlayerManager = MediaPlayerManager.getInstance();
        mMediaPlayerManager.setOnPlayListener(this);
        init();
    }

    /**
     * Only sets the context. The view, model and player stay null, so the methods here that use
     * them need the two-argument constructor.
     */
    public ChatPresenter(Context context) {
        super(context);
    }

    public void init() {
        final int roomId = mIChatView.getRoomId();
        final int roomType = mIChatView.getRoomType();
        // Records the open room globally; close resets it to 0.
        Constant.CHAT_ROOM_ID = roomId;

        // Clears any posted notification for this room, since the room is now on screen.
        NotificationManager.dismissNotification(mContext, roomId);

        // Flowable.empty runs doOnSubscribe on the new thread to read the session and then
        // completes. doOnComplete runs on the main thread, so the draft is applied only after the
        // read has finished.
        Flowable.empty().
                doOnSubscribe(new Consumer<Subscription>() {

                    @Override
                    public void accept(Subscription s) throws Exception {
                        mSession = mIChat.getSession(roomId, roomType);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (mSession != null) {
                            String drafts = mSession.getDrafts();
                            // A draft of exactly "@" is restored as "@ ". Any other draft, null
                            // included, is passed to setContent unchanged.
                            if ("@".equals(drafts)) {
                                drafts = drafts + " ";
                            }
                            mIChatView.setContent(drafts);
                        }
                    }
                })
                .subscribe();//初始化草稿

        // Title and member data load in a separate chain that does not wait for the draft load
        // above.
        onRefreshChatInfo();
    }

    public void addRemind(int index, UserInfo userInfo, boolean raw) {
        if (userInfo == null) {
            return;
        }
        String remark = userInfo.getNickname();
        StringBuilder builder = new StringBuilder(mIChatView.getContent());
        if (!raw) {
            builder.insert(index, "@");
        }
        index += 1;
        if (index > builder.length()) {
            index = builder.length();
        }
        builder.insert(index, remark + " ");
        Log.i(TAG, "addRemind, remark=" + remark + ",index=" + index + ",build=" + builder.toString());
        mIChatView.setContent(builder.toString());
    }

    /**
     * Acts only on a message in state 3. It moves the message to state 1, refreshes its row, and
     * broadcasts a clone for resending rather than the listed object. Any other state does
     * nothing.
     */
    public void resend(BaseChat baseChat) {
        if (baseChat == null) {
            return;
        }

        if (baseChat.getState() == 3) {
            baseChat.setState(1);//修改状态为等待发送
            mIChatView.notifyDataByPosition(baseChat.getPosition());//刷新
            BaseChat clone = baseChat.clone();
            BroadcastManager.resendMsgRequest(mContext, clone);//重新发送
        }
    }

    public void sendText() {
        sendText(mIChatView.getContent(), 0);
    }

    /**
     * Rejects null, empty and whitespace-only text with an error. Otherwise the text is sent
     * untrimmed with the given type code; the no-argument overload sends the input box with type
     * 0. The input is not cleared here: recvMessage clears it when the user's own text message
     * comes back.
     */
    public void sendText(String content, int type) {
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
            BroadcastManager.sendMsgRequest(mContext, mIChatView.getRoomId(), mIChatView.getRoomType(), content, type);
        } else {
            mIChatView.onFailed(R.string.chat_send_empty);
        }
    }

    /**
     * Shows the face tapped at this picker position in a dialog anchored bottom-left. The image
     * view is tagged with ChatActivity's class name as its cache key before NewBitmapManager loads
     * the face resource into it.
     */
    public void showGif(Face face, int position) {
        if (mDialog != null) {
            mDialog.cancel();
        }
        mDialog = new Dialog(mContext, R.style.show_gif_dialog);
        setDialogSize(mDialog, position);
        ImageView img = (ImageView) mDialog.findViewById(R.id.face_show_gv);
        /**设置缓存tag**/
        img.setTag(R.id.image_cache_key, ChatActivity.class.getName());
        NewBitmapManager.loadBitmap(mContext, face.getResId(), img);
        mDialog.show();

    }

    /**
     * Offsets follow a four-column grid. For positions 0 to 16, position mod 4 picks one of four x
     * dimensions, and any other position takes the last column. Positions 0-3, 8-11 and 16 get
     * y_510, and all others get y_270. Example: position 9 gives x_270 and y_510; position 6 gives
     * x_540 and y_270.
     */
    private void setDialogSize(Dialog mDialog, int position) {
        // The layout must be set here, before showGif looks up the image view inside it.
        mDialog.setContentView(R.layout.face_show_gif_dialog);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        /**清除背景变暗FLAG**/
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // With BOTTOM|LEFT gravity, lp.x and lp.y below are offsets from the window's left and
        // bottom edges.
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        android.util.Log.i("ChatPresenter", "setDialogposition: " + position);
        /**设置 y 轴值**/
        if (position == 0
                || position == 1
                || position == 2
                || position == 3
                || position == 8
                || position == 9
                || position == 10
                || position == 11
                || position == 16) {
            lp.y = mContext.getResources().getDimensionPixelOffset(R.dimen.y_510);
        } else {
            lp.y = mContext.getResources().getDimensionPixelOffset(R.dimen.y_270);
        }
        /**设置 x 轴值**/
        if (position == 0 || position == 4 || position == 8 || position == 12 || position == 16) {
            lp.x = mContext.getResources().getDimensionPixelOffset(R.dimen.x_45);
        } else if (position == 1 || position == 5 || position == 9 || position == 13) {
            lp.x = mContext.getResources().getDimensionPixelOffset(R.dimen.x_270);
        } else if (position == 2 || position == 6 || position == 10 || position == 14) {
            lp.x = mContext.getResources().getDimensionPixelOffset(R.dimen.x_540);
        } else {
            lp.x = mContext.getResources().getDimensionPixelOffset(R.dimen.x_765);
        }
        android.util.Log.i("ChatPresenter", "lpx: " + lp.x);
        window.setAttributes(lp);
    }


    /**
     * Dismisses the dialog but keeps the reference. The next showGif cancels it again before
     * replacing it.
     */
    public void stopShowGif() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * A degree of 0 sends at once. Any other degree first writes a rotated copy on a new thread,
     * then sends the copy and hides the loading view on the main thread. Both paths send the same
     * content format.
     */
    public void sendImage(final String path, final boolean full) {
        if (TextUtils.isEmpty(path)) {
            mIChatView.onFailed(R.string.chat_send_image_failed);
            return;
        }
        // Reads the image's rotation from the file; only a nonzero degree needs a rotated copy.
        final int degree = AndroidUtil.getBitmapDegree(path);
        Log.i(TAG, "degree:" + degree);
        if (degree == 0) {
            // Content is the path, a pipe, then 0 for full size or 1 otherwise, e.g.
            // "/sdcard/a.jpg|0". Type 2 is the same code that openPicture queries for image
            // messages.
            String content = String.format(Locale.US, "%s|%d", path, full ? 0 : 1);
            BroadcastManager.sendMsgRequest(mContext, mIChatView.getRoomId(), mIChatView.getRoomType(), content, 2);
        } else {
            mIChatView.showLoadding();
            // A single-element array lets the background step hand the new path to the completion
            // step. It starts as the original path, which fixPicture also returns on failure.
            final String[] sent = {path};
            Flowable.empty().
                    doOnSubscribe(new Consumer<Subscription>() {

                        @Override
                        public void accept(Subscription s) throws Exception {
                            sent[0] = fixPicture(path, degree, full);
                        }
                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            String content = String.format(Locale.US, "%s|%d", sent[0], full ? 0 : 1);
                            BroadcastManager.sendMsgRequest(mContext, mIChatView.getRoomId(), mIChatView.getRoomType(), content, 2);
                            mIChatView.hideLoadding();
                        }
                    })
                    .subscribe();
        }
    }

    /**
     * Writes the rotated image to a new file in the app's own storage and returns its path; the
     * file at picturePath is never changed. Degree 0, or a failure, returns picturePath.
     */
    public String fixPicture(String picturePath, int degree, boolean full) {
        if (degree == 0) {
            return picturePath;
        }
        try {
            File oldFile = new File(picturePath);
            Uri imageUri = Uri.fromFile(oldFile);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;
            //此时返回的bitmap为null
            InputStream boundsStream = mContext.getContentResolver().openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(boundsStream, null, bitmapOptions);
            boundsStream.close();
            // The first decode only fills the bounds, and its result is null. The second decode
            // keeps full size when full, else 1/4 of each side: 4000x3000 becomes 1000x750.
            bitmapOptions.inSampleSize = full ? 1 : 4;
            bitmapOptions.inJustDecodeBounds = false;
            //此时返回的bitmap不为null
            InputStream imageStream = mContext.getContentResolver().openInputStream(imageUri);
            bitmap = BitmapFactory.decodeStream(imageStream, null, bitmapOptions);
            imageStream.close();
            if (bitmap == null) {
                return picturePath;
            }
            // Also adds the decoded, still unrotated bitmap to the system media store as a new
            // image.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap, null, null);

            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // Rotates by degree with filtering; for 90 or 270 the width and height of the copy
            // swap.
            Bitmap returnBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bytes are PNG, hence the copy's ".png". PNG is lossless, so the quality
            // of 100 has no effect.
            returnBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            // Names the copy after the current time in milliseconds, inside the directory FileUtil
            // resolves.
            String newPath = FileUtil.getFilePath(mContext, System.currentTimeMillis() + ".png");
            FileOutputStream outputStream = new FileOutputStream(newPath);
            try {
                baos.writeTo(outputStream);
            } finally {
                outputStream.close();
            }
            return newPath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return picturePath;
    }

    /**
     * Sends a voice message with type 4, using the time string as given as the content. Empty
     * input reports a failure instead.
     */
    public void sendRecord(String time) {
        if (TextUtils.isEmpty(time)) {
            mIChatView.onFailed(R.string.chat_send_voice_failed);
            return;
        }
        BroadcastManager.sendMsgRequest(mContext, mIChatView.getRoomId(), mIChatView.getRoomType(), time, 4);
    }

    /**
     * Sends the path itself as the content with type 3. An empty path reports a failure.
     */
    public void sendFile(String path) {
        if (TextUtils.isEmpty(path)) {
            mIChatView.onFailed(R.string.chat_send_file_failed);
            return;
        }
        BroadcastManager.sendMsgRequest(mContext, mIChatView.getRoomId(), mIChatView.getRoomType(), path, 3);
    }

    /**
     * Content is path|thumbPath|duration, e.g. "/v.mp4|/v.jpg|12", sent with type 8. If either
     * path is empty, nothing is sent and no error is shown.
     */
    public void sendShotVideo(String path, String thumbPath, int duration) {
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(thumbPath)) {
            String content = path + "|" + thumbPath + "|" + duration;
            BroadcastManager.sendMsgRequest(mContext, mIChatView.getRoomId(), mIChatView.getRoomType(), content, 8);
        }
    }

    /**
     * Ignores messages for any other room; both id and type must match. If a message with the same
     * id is already listed, only its new state is copied onto the listed item and its row
     * refreshed. Otherwise the message is appended. One sent by the current user is added as self,
     * and a text message (type 0) also clears the input box.
     */
    public void recvMessage(BaseChat baseChat) {
        if (baseChat == null) {
            return;
        }
        int roomId = mIChatView.getRoomId();
        int roomType = mIChatView.getRoomType();
        int roomId1 = baseChat.getRoomId();
        int roomType1 = baseChat.getRoomType();
        if (roomId == roomId1 && roomType == roomType1) {
            List<BaseChat> list = mIChatView.getList();
            boolean isSelf = false;
            boolean update = false;
            if (list != null) {
                OUT:
                for (BaseChat baseChat1 : list) {
                    // Null entries are skipped, and only the first item with the same id is
                    // updated.
                    if (baseChat1 != null && baseChat1.getId() == baseChat.getId()) {
                        update = true;
                        baseChat1.setState(baseChat.getState());
                        mIChatView.notifyDataByPosition(baseChat1.getPosition());
                        break OUT;
                    }
                }
            }
            if (!update) {//更新不成功 添加
                if (baseChat.getFromId() == Constant.UID) {//是自己发的
                    isSelf = true;
                    if (baseChat.getType() == 0) {//如果是文本 清空输入框
                        mIChatView.setContent("");
                    }
                }
                addMessage(baseChat, isSelf);
            }
        }
    }

    /**
     * Fills in the view's user info when the message has none. It appends the message to the
     * view's list, or to a new list when the view returns null, and hands the whole list back with
     * isSelf and true.
     */
    public void addMessage(BaseChat baseChat, boolean isSelf) {
        if (baseChat.getUserInfo() == null) {
            baseChat.setUserInfo(mIChatView.getUserInfo());//给用户信息
        }
        List<BaseChat> datas = mIChatView.getList();
        if (datas == null) {
            datas = new ArrayList<>();
        }
        datas.add(baseChat);
        mIChatView.setAdapter(datas, isSelf, true);
    }

    public void updateReadByRecord(int roomId, int roomType, long id) {
        mIChat.updateReadByRecord(roomId, roomType, id);
    }

    /**
     * 刷新标题和聊天信息
     */
    public void onRefreshChatInfo() {
        Log.i("ChatPresenter", "onRefreshChatInfo");
        final int roomId = mIChatView.getRoomId();
        final int roomType = mIChatView.getRoomType();
        // The model lookups run on a new thread, and doOnComplete builds the title on the main
        // thread. Group rooms use the group name, or a default string when it is blank, with the
        // member count. Private rooms use the remark, else the nickname, with count -1. Types 5
        // and 6 use fixed strings. Any other type, or a missing group or user, returns before
        // setName and leaves the title unchanged.
        mDisposable.add(Flowable.empty().
                doOnSubscribe(new Consumer<Subscription>() {

                    @Override
                    public void accept(Subscription s) throws Exception {
                        if (roomType == 2) {//是群聊
                            mGroupChatInfo = mIChat.getGroupChatInfo(mIChatView.getRoomId());
                            mGroupChatMemberCount = mIChat.getGroupChatMemberCount(mIChatView.getRoomId());

                            mUserInfo = mIChat.getUserInfoByGroup(roomId, Constant.UID);//获取群成员信息
                        } else if (roomType == 1) {//是私聊
                            mUserInfo = mIChat.getUserInfo(roomId);
                        }
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        String name = "";
                        int count = -1;
                        if (roomType == 2) {//是群聊
                            //显示聊天详情
                            mIChatView.showChatDetail(mUserInfo != null && mUserInfo.getState() == 0);

                            if (mGroupChatInfo != null) {//群名称
                                name = mGroupChatInfo.getName();
                                if (name == null || TextUtils.isEmpty(name.trim())) {
                                    name = mContext.getResources().getString(R.string.qh_group_chat);
                                }
                                count = mGroupChatMemberCount;
                            } else {
                                return;
                            }
                        } else if (roomType == 1) {//是私聊
                            if (mUserInfo == null) {
                                return;
                            }
                            // The live entry is offered only for account type 0.
                            mIChatView.setShowLive(mUserInfo.getAccountType() == 0);//显示直播
                            name = mUserInfo.getRemark();
                            if (TextUtils.isEmpty(name)) {
                                name = mUserInfo.getNickname();
                            }
                            mIChatView.setUsedrInfo(mUserInfo);
                        } else if (roomType == 5) {//小度
                            name = mContext.getResources().getString(R.string.qh_xiaodu);
                        } else if (roomType == 6) {//智音
                            name = mContext.getResources().getString(R.string.qh_zhiyin_session);
                        } else {
                            return;
                        }
                        mIChatView.setName(name, count);
                    }
                }).subscribe());
    }

    /**
     * 初始化信息
     */
    public void initData(final long date) {
        // A positive date goes through loadData with date - 1 and isAbove false, so the results
        // are added through addAdapter. Otherwise the first page is queried with 0 and replaces
        // the list through setAdapter.
        if (date > 0) {
            loadData(date - 1, false);
        } else {
            final int roomId = mIChatView.getRoomId();
            final int roomType = mIChatView.getRoomType();

            mDisposable.add(Flowable.just(1)
                    .map(new Function<Integer, List<BaseChat>>() {
                        @Override
                        public List<BaseChat> apply(Integer integer) throws Exception {
                            Log.i(TAG, "loadData, date=" + date);
                            return mIChat.queryByRoomId(roomId, roomType, 0);
                        }
                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<BaseChat>>() {
                        @Override
                        public void accept(List<BaseChat> data) throws Exception {
                            // For room type 7, each message whose fromId equals the room id gets
                            // the view's user info attached.
                            if (roomType == 7) {//设置对方用户信息
                                for (BaseChat baseChat : data) {
                                    if (baseChat.getFromId() == roomId) {
                                        baseChat.setUserInfo(mIChatView.getUserInfo());
                                    }
                                }
                            }

                            mIChatView.setAdapter(data, true, true);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.i(TAG, "没有更多");
                            mIChatView.onFailed("");
                        }
                    }));
        }
    }

    /**
     * 下拉刷新加载数据
     */
    public void onRefresh() {
        // Pull-down loads messages relative to the earliest date in the shown list, with isAbove
        // true. onLoad below uses the latest date with isAbove false. A null or empty list reports
        // a failure instead of querying.
        List<BaseChat> datas = mIChatView.getList();
        if (datas != null && !datas.isEmpty()) {
            long date = mIChat.getMinDate(datas);
            loadData(date, true);
        } else {
            mIChatView.onFailed("");
        }
    }

    /**
     * 上拉加载数据
     */
    public void onLoad() {
        List<BaseChat> datas = mIChatView.getList();
        if (datas != null && !datas.isEmpty()) {
            long date = mIChat.getMaxDate(datas);
            loadData(date, false);
        } else {
            mIChatView.onFailed("");
        }
    }

    /**
     * Queries the room's messages relative to date, in the direction set by isAbove, on a new
     * thread. On the main thread it attaches peer info for type 7 and passes the batch to
     * addAdapter with the same isAbove flag.
     */
    private void loadData(final long date, final boolean isAbove) {
        final int roomId = mIChatView.getRoomId();
        final int roomType = mIChatView.getRoomType();

        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, List<BaseChat>>() {
                    @Override
                    public List<BaseChat> apply(Integer integer) throws Exception {
                        Log.i(TAG, "loadData, date=" + date);
                        return mIChat.queryById(roomId, roomType, date, isAbove);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BaseChat>>() {
                    @Override
                    public void accept(List<BaseChat> datas) throws Exception {
                        if (roomType == 7) {//设置对方用户信息
                            for (BaseChat baseChat : datas) {
                                if (baseChat.getFromId() == roomId) {
                                    baseChat.setUserInfo(mIChatView.getUserInfo());
                                }
                            }
                        }

                        mIChatView.addAdapter(datas, isAbove);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.i(TAG, "没有更多");
                        mIChatView.onFailed("");
                    }
                }));
    }

    /**
     * Tapping the row AudioAnimManager already tracks toggles the loaded clip between stop and
     * start, unregistering or registering the audio listener along with the animation. Any other
     * row resolves the clip's path, falling back to one derived from the file id. If no file
     * exists there, it shows a loading message and requests a download instead of playing.
     */
    public void openRecord(final View view, BaseChat baseChat, final int position) {
        RecordChat recordChat = null;
        if (baseChat instanceof RecordChat) {
            recordChat = (RecordChat) baseChat;
        }
        if (recordChat == null) {
            return;
        }

        final NewChatAdapter chatAdapter = mIChatView.getAdapter();
        if (AudioAnimManager.getPosition() == position) {//如果点击的是正在播放的
            if (mMediaPlayerManager.isPlaying()) {//如果正在播放条目 关闭
                SystemAudioManager.getInstance(mContext).unregisterListener();
                mMediaPlayerManager.stop();
                AudioAnimManager.stopAnim();
            } else {//播放条目
                SystemAudioManager.getInstance(mContext).registerListener();
                mMediaPlayerManager.start();
                AudioAnimManager.startAnim(position, view);
            }
        } else {//点击的是其他条目，播放新的条目
            String path = recordChat.getPath();
            if (TextUtils.isEmpty(path)) {
                path = FileUtil.getRecordPath(mContext, recordChat.getFileId());
            }
            if (TextUtils.isEmpty(path)) {
                mIChatView.onFailed(R.string.qh_the_file_path_is_empty);
                return;
            }
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                // State 4 is unread. Playing marks the message read in storage and sets it to 5 in
                // memory.
                if (recordChat.getState() == 4) {//如果消息未读
                    updateReadByRecord(recordChat.getRoomId(), recordChat.getRoomType(), recordChat.getId());
                    recordChat.setState(5);
                }

                // The clip is loaded before the duration check because the duration is read from
                // the player after setData.
                mMediaPlayerManager.setData(path);
                // A missing duration is taken from the player, written into the message's JSON
                // data under "duration", and stored through the model. A JSON parse error leaves
                // the data unchanged, but the in-memory duration stays set and the adapter is
                // still refreshed.
                if (recordChat.getDuration() <= 0) {//没有设置播放时长 赋值播放时长
                    int duration = mMediaPlayerManager.getDuration();
                    recordChat.setDuration(duration);
                    try {
                        JSONObject jsonObject = new JSONObject(recordChat.getData());
                        jsonObject.put("duration", duration);
                        String data = jsonObject.toString();
                        recordChat.setData(data);
                        mIChat.updateData(recordChat.getRoomId(), recordChat.getRoomType(), recordChat.getId(), data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    chatAdapter.notifyDataSetChanged();
                }
                // Playback starts only if checkFile passes, meaning the file is not empty on a
                // message at least 7 days old.
                if (checkFile(baseChat, file)) {
                    SystemAudioManager.getInstance(mContext).registerListener();
                    mMediaPlayerManager.start();
                    AudioAnimManager.startAnim(position, view);
                }
            } else {
                mIChatView.onFailed(R.string.qh_loading);
                // Requests the file by its id into the resolved path, with download type 3 and a
                // new sequence number. Nothing plays on this tap.
                BroadcastManager.fileDownloadRequest(mContext, path, recordChat.getFileId(), 3, AndroidUtil.getSEQ());
            }
        }
    }

    /**
     * Returns false for a null message or file. It also returns false, after showing an error,
     * when the file is empty and the message is at least 7 days (604800000 ms) old.
     * Otherwise it returns true.
     */
    private boolean checkFile(BaseChat baseChat, File file) {
        if (file != null && baseChat != null) {
            long date = baseChat.getDate();
            long nowDate = System.currentTimeMillis();
            if (nowDate - date >= 604800000L && file.length() <= 0) {

                mIChatView.onFailed(R.string.error_msg_213203);

                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Queries the room's type-2 messages on an io thread and collects the path of each ImageChat
     * in order, noting the message whose id matches and its index. On the main thread the matched
     * file goes through checkFile, then the picture browser opens at that index. If no id matched,
     * it opens at index 0 without a check.
     */
    public void openPicture(final long id) {
        final int roomId = mIChatView.getRoomId();
        final int roomType = mIChatView.getRoomType();

        final List<String> list = new ArrayList<>();

        Disposable disposable = Flowable.empty().
                doOnSubscribe(new Consumer<Subscription>() {

                    @Override
                    public void accept(Subscription s) throws Exception {
                        // Reset first so that a match from an earlier call cannot carry into this
                        // one.
                        mCurrentChat = null;
                        mCurrentPosition = 0;
                        List<BaseChat> chatsByType = mIChat.queryChatByType(roomId, roomType, 2);
                        if (chatsByType != null && !chatsByType.isEmpty()) {
                            int size = chatsByType.size();
                            for (int i = 0; i < size; i++) {
                                BaseChat baseChat = chatsByType.get(i);
                                if (baseChat instanceof ImageChat) {
                                    ImageChat imageChat = (ImageChat) baseChat;
                                    if (id == imageChat.getId()) {
                                        mCurrentPosition = i;
                                        mCurrentChat = baseChat;
                                    }
                                    list.add(imageChat.getPath());
                                }
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        boolean pass = true;
                        if (mCurrentChat != null) {
                            ImageChat imageChat = (ImageChat) mCurrentChat;
                            File file = new File(imageChat.getPath());
                            pass = checkFile(mCurrentChat, file);
                        }
                        if (pass) {
                            PictureBrowseActivity.startActivity(mContext, list, mCurrentPosition, R.mipmap.icon_chat_default_image);
                        }
                    }
                }).subscribe();

        mDisposable.add(disposable);
    }

    /**
     * Opens the browser on this single path at index 0. The path is added on an io thread, and the
     * browser starts on the main thread after completion.
     */
    public void openPicture(final String path) {
        final List<String> list = new ArrayList<>();
        Disposable disposable = Flowable.empty().
                doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription s) throws Exception {
                        list.add(path);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        PictureBrowseActivity.startActivity(mContext, list, 0, R.mipmap.icon_chat_default_image);
                    }
                }).subscribe();

        mDisposable.add(disposable);
    }

    /**
     * Closes the shared player; the AudioAnimManager state is reset only in close().
     */
    public void stop() {
        mMediaPlayerManager.close();
    }

    @Override
    public void close() {
        // Runs the base close first, then resets the audio animation and the global room id. Room
        // id, type and input text are read on the calling thread before the chain starts. The io
        // step uses those values to mark all the room's messages read, save the text as the room's
        // draft, and broadcast the notice-update action.
        super.close();
        AudioAnimManager.close();
        Constant.CHAT_ROOM_ID = 0;
        final int roomId = mIChatView.getRoomId();
        final int roomType = mIChatView.getRoomType();
        final String content = mIChatView.getContent();
        Flowable.empty().
                doOnSubscribe(new Consumer<Subscription>() {

                    @Override
                    public void accept(Subscription s) throws Exception {
                        mIChat.updateAllRead(roomId, roomType);
                        mIChat.updateDrafts(roomId, roomType, content);

                        BroadcastManager.sendAction(mContext, "com.selrilia.qlink.notice.update");//发送通知
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    @Override
    public void onCompletion() {
        Log.i(TAG, "onCompletion");
        SystemAudioManager.getInstance(mContext).unregisterListener();
        AudioAnimManager.stopAnim();
    }
}

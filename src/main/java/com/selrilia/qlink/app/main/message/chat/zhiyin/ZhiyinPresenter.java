/*
 * Runs a chat screen with the Zhiyin helper: it reads the room id and type from the view, does
 * storage and network work through IZhiyin on background threads, and hands results back to the
 * view on the Android main thread. A typed question becomes a saved TextChat that is shown and
 * then sent as a remote request. The reply list becomes a ZhiyinChat, or a fixed notice TextChat
 * when the result code is nonzero. Message states set here (1 on resend, 2 on reply, 3 on failure)
 * are saved and then copied into the view's list by matching id. The constructor calls init, and
 * close writes read flags and the draft.
 */
package com.selrilia.qlink.app.main.message.chat.zhiyin;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.HttpResponse;
import com.selrilia.qlink.entity.ResponseListener;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.ZhiyinResult;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.entity.chat.TextChat;
import com.selrilia.qlink.entity.chat.ZhiyinChat;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.NotificationManager;
import com.selrilia.qlink.manager.model.ZhiyinImp;
import com.selrilia.qlink.manager.model.biz.IZhiyin;
import com.veldevel.lib.util.Log;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscription;

public class ZhiyinPresenter extends BasePresenter {
    private static final String TAG = "ZhiyinPresenter";
    private IZhiyin mIZhiyin;
    private IZhiyinView mIZhiyinView;
    /**
     * Set on a background thread in init and read on the main thread in its completion step; stays
     * null if getSession returns null.
     */
    private Session mSession;

    public ZhiyinPresenter(Context context, IZhiyinView view) {
        super(context);
        mIZhiyinView = view;
        // Must be created before init runs, because init's background step calls
        // mIZhiyin.getSession.
        mIZhiyin = new ZhiyinImp(context);
        init();
    }

    /**
     * 初始化会话
     */
    public void init() {
        final int roomId = mIZhiyinView.getRoomId();
        final int roomType = mIZhiyinView.getRoomType();
        // This global keeps the open room id until close resets it to 0.
        Constant.CHAT_ROOM_ID = roomId;
        // Flowable.empty emits no items and only completes, so doOnSubscribe runs the session
        // lookup on the new thread and doOnComplete then fills the input with the saved draft on
        // the main thread; this subscription is not added to mDisposable.
        Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        mSession = mIZhiyin.getSession(roomId, roomType);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        if(mSession != null) {
                            mIZhiyinView.setContent(mSession.getDrafts());
                        }
                    }
                }).subscribe();
    }

    /**
     * 点击发送发送提问
     */
    public void sendText() {
        String content = mIZhiyinView.getContent();
        // The isEmpty check guards against null before trim is called; whitespace-only input such
        // as "   " trims to "" and is also rejected.
        if(TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            mIZhiyinView.onFailed(R.string.chat_send_empty);
            return;
        }

        final int roomId = mIZhiyinView.getRoomId();
        final int roomType = mIZhiyinView.getRoomType();
        Flowable.just(content)
                .map(new Function<String, TextChat>() {
                    @Override
                    public TextChat apply(String content) throws Exception {
                        // If this returns null, RxJava 2's map signals a NullPointerException, so
                        // the error consumer shows qh_failed_send and nothing is added.
                        TextChat chat = mIZhiyin.getTextChat(roomId, roomType, content, true);
                        if(chat == null) {
                            return null;
                        }
                        // The stored id is applied only when update returns a positive value;
                        // otherwise the chat keeps whatever id getTextChat gave it.
                        long id = mIZhiyin.update(chat);
                        if(id > 0) {
                            chat.setId(id);
                        }
                        return chat;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TextChat>() {
                    @Override
                    public void accept(TextChat textChat) throws Exception {
                        // Runs on the main thread: it clears the input, appends the saved chat as
                        // sent, and then asks Zhiyin. The same object is passed on, so later state
                        // changes can match it by id.
                        mIZhiyinView.setContent("");
                        addMessage(textChat, true);
                        zhiyinRequest(textChat, "你想问的是不是以下内容?");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIZhiyinView.onFailed(R.string.qh_failed_send);
                    }
                });
    }

    /**
     * 点击常见问题
     */
    public void faq() {
        // Passing a null chat means the listener changes no message state; it only shows the reply
        // under this title.
        zhiyinRequest(null, "你可以对我说:");
    }

    /**
     * 添加消息到adapter
     * @param chat 消息实体
     * @param isSend 是否是发送
     */
    public void addMessage(BaseChat chat, boolean isSend) {
        // isFinishing comes from BasePresenter; once it is true, nothing is appended.
        if(isFinishing()) {
            return;
        }
        // When the view already has a list, that same list is changed in place and handed back
        // through setAdapter; only a null list is replaced by a new one.
        List<BaseChat> list = mIZhiyinView.getList();
        if(list == null) {
            list = new ArrayList<>();
        }
        list.add(chat);
        mIZhiyinView.setAdapter(list, isSend);
    }

    /**
     * 收到消息，更新adpter
     * @param chat
     */
    public void recvMessage(BaseChat chat) {
        if(chat == null) {
            return;
        }

        int roomId = mIZhiyinView.getRoomId();
        int roomType = mIZhiyinView.getRoomType();
        int _roomId = chat.getRoomId();
        int _roomType = chat.getRoomType();
        // Chats for any other room id or room type are ignored, so one screen never shows another
        // room's messages.
        if(roomId != _roomId || roomType != _roomType) {
            return;
        }

        List<BaseChat> list = mIZhiyinView.getList();
        boolean isExist = false;
        if(list != null) {
            // A chat whose id is already listed only copies its state and refreshes that one
            // position. The first match ends the search, so duplicates are never appended.
            for(BaseChat _chat : list) {
                if(_chat != null && _chat.getId() == chat.getId()) {
                    _chat.setState(chat.getState());
                    mIZhiyinView.notifyDataByPosition(_chat.getPosition());
                    isExist = true;
                    break;
                }
            }
        }

        if(!isExist) {
            boolean isSend = false;
            // A new chat counts as sent only when its sender id equals Constant.UID. In that case
            // the input box is cleared as well.
            if(chat.getFromId() == Constant.UID) {
                isSend = true;
                mIZhiyinView.setContent("");
            }
            addMessage(chat, isSend);
        }
    }

    /**
     * 重发提问
     * @param baseChat
     */
    public void resend(BaseChat baseChat) {
        if(baseChat == null) {
            return;
        }

        // Only TextChat messages are resent. State 1 is set in memory and shown at once, and it is
        // saved only when updateState runs after the reply.
        if(baseChat instanceof  TextChat) {
            baseChat.setState(1);
            mIZhiyinView.notifyDataByPosition(baseChat.getPosition());
            zhiyinRequest((TextChat)baseChat, "你想问的是不是以下内容?");
        }
    }

    /**
     * 向远程请求数据
     * @param textChat
     * @param title
     */
    public void zhiyinRequest(final TextChat textChat, final String title) {
        // On success the question, if any, is marked 2 before the reply is shown. On failure the
        // view gets a fixed network-error message and the question is marked 3.
        ResponseListener<HttpResponse<List<ZhiyinResult>>> listener = new ResponseListener<HttpResponse<List<ZhiyinResult>>>() {
            @Override
            public void onSuccess(HttpResponse<List<ZhiyinResult>> listHttpResponse) {
                Log.i(TAG, "onSuccess");
                if(textChat != null) {
                    updateState(textChat, 2);
                }
                sendSuccess(listHttpResponse, title);
            }

            @Override
            public void onFailed(Throwable throwable) {
                Log.i(TAG, "onFailed");
                mIZhiyinView.onFailed("网络异常");
                if(textChat != null) {
                    updateState(textChat, 3);
                }
            }
        };
        mIZhiyin.zhiyinRequest(textChat, listener);
    }

    /**
     * 消息发送成功
     * @param listHttpResponse
     * @param title
     */
    public void sendSuccess(HttpResponse<List<ZhiyinResult>> listHttpResponse, String title) {
        if(listHttpResponse == null) {
            return;
        }
        // Any nonzero result shows a fixed notice instead of the list. A result of 0 shows
        // getData() under the given title, and a null response shows nothing.
        if(listHttpResponse.getResult() != 0) {
            showZhiyin("我是知音，负责对机器人使用问题进行专业解答，如需聊天，请和你关联的机器人进行联系.");
            return;
        }

        showZhiyin(listHttpResponse.getData(), title);
    }

    /**
     * 显示点击的常见问题
     * @param result
     */
    public void showZhiyinItem(ZhiyinResult result) {
        if(result == null) {
            return;
        }

        List<ZhiyinResult> results = new ArrayList<>();
        results.add(result);
        // Wraps the one clicked item in a list so it goes through the same path as a full reply,
        // with "click" as the title.
        showZhiyin(results, "click");
    }

    /**
     * 将数据实例化为知音聊天
     * @param results
     * @param title
     */
    private void showZhiyin(final List<ZhiyinResult> results, final String title) {
        // A null or empty list shows nothing and writes nothing to storage.
        if(results == null || results.isEmpty()) {
            return;
        }

        final int roomId = mIZhiyinView.getRoomId();
        final int roomType = mIZhiyinView.getRoomType();
        Flowable.just(1)
                .map(new Function<Integer, ZhiyinChat>() {
                    @Override
                    public ZhiyinChat apply(Integer integer) throws Exception {
                        ZhiyinChat chat = mIZhiyin.getZhiyinChat(roomId, roomType, results, title);
                        if(chat != null) {
                            long id = mIZhiyin.update(chat);
                            // Unlike sendText, the id from update is set even when it is not
                            // positive.
                            chat.setId(id);
                        }
                        return chat;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
         .subscribe(new Consumer<ZhiyinChat>() {
             @Override
             public void accept(ZhiyinChat zhiyinChat) throws Exception {
                 // Reply chats are also added with isSend true, the same value showZhiyin(String)
                 // uses.
                 addMessage(zhiyinChat, true);
             }
         }, new Consumer<Throwable>() {
             @Override
             public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
             }
         });
    }

    /**
     * 将字符转为文本聊天消息
     * @param content
     */
    public void showZhiyin(final String content) {
        if(TextUtils.isEmpty(content)) {
            return;
        }

        final int roomId = mIZhiyinView.getRoomId();
        final int roomType = mIZhiyinView.getRoomType();
        Flowable.just(1)
                .map(new Function<Integer, TextChat>() {
                    @Override
                    public TextChat apply(Integer integer) throws Exception {
                        // The false flag here differs from the true that sendText passes for the
                        // user's own question.
                        TextChat chat = mIZhiyin.getTextChat(roomId, roomType, content, false);
                        if(chat != null) {
                            long id = mIZhiyin.update(chat);
                            chat.setId(id);
                        }
                        return chat;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
         .subscribe(new Consumer<TextChat>() {
             @Override
             public void accept(TextChat textChat) throws Exception {
                 addMessage(textChat, true);
             }
         }, new Consumer<Throwable>() {
             @Override
             public void accept(Throwable throwable) throws Exception {
                 throwable.printStackTrace();
             }
         });
    }

    /**
     * 改变消息状态，成功、发送中、失败
     * @param textChat
     * @param state
     */
    public void updateState(final TextChat textChat, final int state) {
        // Once the screen is finishing, neither the stored state nor the list is touched.
        if(isFinishing()) {
            return;
        }

        if(textChat == null) {
            return;
        }

        Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // The state is written to the object and saved on the io thread. Only
                        // after completion does updateList run on the main thread, so the view
                        // never shows a state that was not yet saved. This chain is not added to
                        // mDisposable.
                        textChat.setState(state);
                        mIZhiyin.update(textChat);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        updateList(textChat);
                    }
                }).subscribe();
    }

    /**
     * 更新adapter中对应消息的状态
     * @param textChat
     */
    public void updateList(BaseChat textChat) {
        List<BaseChat> list = mIZhiyinView.getList();
        if(list == null) {
            return;
        }

        // The given chat may be a different object from the list entry, so its state is copied
        // onto the first entry with the same id, and only that position is refreshed.
        for(BaseChat _textChat : list) {
            if(_textChat != null && _textChat.getId() == textChat.getId()) {
                _textChat.setState(textChat.getState());
                mIZhiyinView.notifyDataByPosition(_textChat.getPosition());
                break;
            }
        }
    }

    /**
     * 数据加载
     * @param date
     */
    public void initData(long date) {
        // A positive date loads from date - 1 with isAbove false: for example, 1000 gives a bound
        // of 999. A date of 0 or less loads from the start and replaces the whole list.
        if(date > 0) {
            loadData(date - 1, false);
        } else {
            final int roomId = mIZhiyinView.getRoomId();
            final int roomType = mIZhiyinView.getRoomType();
            mDisposable.add(Flowable.just(1).map(new Function<Integer, List<BaseChat>>() {
                @Override
                public List<BaseChat> apply(Integer integer) throws Exception {
                    // Offset 0 asks queryByRoomId for the room's messages from the beginning.
                    return mIZhiyin.queryByRoomId(roomId, roomType, 0);
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BaseChat>>() {
                @Override
                public void accept(List<BaseChat> baseChats) throws Exception {
                    mIZhiyinView.setAdapter(baseChats, true);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Log.i(TAG, "没有更多");
                    // An empty message tells the view the load failed without giving any text.
                    mIZhiyinView.onFailed("");
                }
            }));
        }
    }

    /**
     * 下拉刷新
     */
    public void onRefresh() {
        List<BaseChat> list = mIZhiyinView.getList();
        if(list != null && !list.isEmpty()) {
            // A pull-down uses the first item's date as the bound with isAbove true, a pull-up the
            // last item's date.
            long date = list.get(0).getDate();
            loadData(date, true);
        } else {
            // With nothing listed there is no date to use as a bound, so no query runs and the
            // view just gets an empty failure.
            mIZhiyinView.onFailed("");
        }

    }

    /**
     * 上拉刷新
     */
    public void onLoad() {
        List<BaseChat> list = mIZhiyinView.getList();
        if(list != null && !list.isEmpty()) {
            // The last item's date is the bound, with isAbove false, so results go after the
            // current list.
            long date = list.get(list.size() - 1).getDate();
            loadData(date, false);
        } else {
            mIZhiyinView.onFailed("");
        }
    }

    /**
     * 加载数据
     * @param date  上次数据的时间
     * @param isAbove 是否是在时间的前端（下拉刷新为true）
     */
    private void loadData(final long date, final boolean isAbove) {
        final int roomId = mIZhiyinView.getRoomId();
        final int roomType = mIZhiyinView.getRoomType();
        // Added to mDisposable, unlike most chains in this presenter.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, List<BaseChat>>() {
            @Override
            public List<BaseChat> apply(Integer integer) throws Exception {
                Log.i(TAG, "loadData, date=" + date);
                return mIZhiyin.queryById(roomId, roomType, date, isAbove);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BaseChat>>() {
            @Override
            public void accept(List<BaseChat> baseChats) throws Exception {
                // isAbove is passed through, so the view can place the page before or after the
                // current items.
                mIZhiyinView.addAdapter(baseChats, isAbove);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.i(TAG, "没有更多");
                mIZhiyinView.onFailed("");
            }
        }));
    }

    @Override
    public void close() {
        // super.close runs first, and the global room id is cleared before the background save.
        super.close();
        Constant.CHAT_ROOM_ID = 0;
        final int roomId = mIZhiyinView.getRoomId();
        final int roomType = mIZhiyinView.getRoomType();
        // The room id, room type and draft are read here on the calling thread, before the work
        // moves to the io thread.
        final String content = mIZhiyinView.getContent();
        Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                boolean n1 = mIZhiyin.updateAllRead(roomId, roomType);
                boolean n2 = mIZhiyin.updateDrafts(roomId, roomType, content);
                // Both updates have already run, so this only decides whether the room's
                // notification is dismissed. It is dismissed when either one reports true. The
                // update broadcast is sent in every case.
                if(n1 | n2) {
                    NotificationManager.dismissNotification(mContext, roomId);
                }
                BroadcastManager.sendAction(mContext, "com.selrilia.qlink.notice.update");
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }
}

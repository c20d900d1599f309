/*
 * Loads friend-verification notices off the main thread and answers friend requests. query reads
 * the notices through INotice. If it finds any unread notice, it marks them all read, then hands
 * the list to the view on the main thread. answer sends the reply. On success it passes the result
 * on through BroadcastManager; on failure it shows the view a mapped error message.
 */
package com.selrilia.qlink.app.main.message.session.notice;

import android.content.Context;

import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.entity.Notice;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.model.NoticeImp;
import com.selrilia.qlink.manager.model.biz.INotice;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友验证消息Presenter
 */
public class NoticePresenter extends BasePresenter {
    private static final String TAG = "NoticePresenter";

    /**
     * 验证结果：1 同意，2 拒绝
     */
    public static final int ANSWER_ACCEPT = 1;
    public static final int ANSWER_REFUSE = 2;

    private INoticeView mINoticeView;
    private INotice mINotice;

    public NoticePresenter(Context context, INoticeView view) {
        super(context);
        mINoticeView = view;
        mINotice = new NoticeImp(context);
    }

    /**
     * 读取验证消息并全部标为已读
     */
    public void query() {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, List<Notice>>() {
                    @Override
                    public List<Notice> apply(Integer integer) throws Exception {
                        List<Notice> list = mINotice.query();
                        // A null result becomes an empty list, so the view always receives a list.
                        if (list == null) {
                            return new ArrayList<>();
                        }
                        // One unread notice is enough: all notices are marked read at once, a
                        // single update broadcast goes out, and the loop stops.
                        for (Notice notice : list) {
                            if (!notice.isRead()) {
                                mINotice.updateAllRead();
                                BroadcastManager.sendAction(mContext, "com.selrilia.qlink.notice.update");
                                break;
                            }
                        }
                        return list;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Notice>>() {
                    @Override
                    public void accept(List<Notice> list) throws Exception {
                        mINoticeView.setAdapter(list);
                    }
                }));
    }

    /**
     * 回复好友请求，发送成功后在本地处理结果（好友、会话、验证状态）
     */
    public void answer(Notice notice, int answer) {
        // The chosen answer is stored on the notice as its type before the notice is sent.
        notice.setType(answer);
        long seq = getSeq();
        // Runs on the calling thread. A result of 0 means success; any other code is turned into a
        // message by ErrorMsgManager.
        int result = mINotice.beFriendResponse(notice, seq);
        // The sequence key is released whether or not the send succeeded.
        removeKey(seq);
        if (result != 0) {
            mINoticeView.onFailed(ErrorMsgManager.getString(mContext, result));
            return;
        }
        // Reached only after success; passes on the requester's id, the answer and the device id.
        BroadcastManager.addFriendRequest(mContext, notice.getFromId(), answer, notice.getDevId());
    }
}

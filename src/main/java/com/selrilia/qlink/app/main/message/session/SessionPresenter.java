/*
 * Builds the session list rows. It reads stored sessions on a new thread and turns each into an
 * Item with title, avatar, last message, time and unread count. The items are sorted newest first
 * and delivered to the view on the main thread. getItem fills the fields by room type. For types
 * other than 4 and 7, the room's last chat then supplies the content, time and unread count. On an
 * error the stack trace is printed and no list is delivered.
 */
package com.selrilia.qlink.app.main.message.session;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.entity.GroupChatInfo;
import com.selrilia.qlink.entity.Notice;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.db.SessionDBManager;
import com.selrilia.qlink.manager.model.ChatImp;
import com.selrilia.qlink.manager.model.NoticeImp;
import com.selrilia.qlink.manager.model.SessionImp;
import com.selrilia.qlink.manager.model.biz.IChat;
import com.selrilia.qlink.manager.model.biz.INotice;
import com.selrilia.qlink.manager.model.biz.ISession;
import com.selrilia.qlink.util.MatchUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话列表Presenter
 */
public class SessionPresenter extends BasePresenter {
    private static final String TAG = "SessionPresenter";

    private ISessionView mISessionView;
    private ISession mISession;
    private IChat mIChat;
    private INotice mINotice;
    private ChatDBManager mChatDBManager;

    public SessionPresenter(Context context, ISessionView view) {
        super(context);
        mISessionView = view;
        mISession = new SessionImp(context);
        mIChat = new ChatImp(context);
        mINotice = new NoticeImp(context);
        mChatDBManager = ChatDBManager.getInstance(context);
    }

    public void query() {
        // map runs on a new thread, and setAdapter is called on the main thread.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, List<SessionAdapter.Item>>() {
                    @Override
                    public List<SessionAdapter.Item> apply(Integer integer) throws Exception {
                        List<SessionAdapter.Item> items = new ArrayList<>();
                        // A null list or null sessions are skipped, which gives fewer or no rows
                        // instead of an error.
                        List<Session> sessions = mISession.query();
                        if (sessions != null) {
                            for (Session session : sessions) {
                                if (session != null) {
                                    items.add(getItem(session));
                                }
                            }
                        }
                        Collections.sort(items, new Comparator<SessionAdapter.Item>() {
                            @Override
                            public int compare(SessionAdapter.Item o1, SessionAdapter.Item o2) {
                                // Sorts descending by comparison rather than subtraction, so long
                                // values cannot overflow. Dates 100 and 200 sort as 200, then 100.
                                // Equal dates keep their order because Collections.sort is stable.
                                return o1.date == o2.date ? 0 : (o1.date > o2.date ? -1 : 1);
                            }
                        });
                        return items;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SessionAdapter.Item>>() {
                    @Override
                    public void accept(List<SessionAdapter.Item> items) throws Exception {
                        mISessionView.setAdapter(items);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * 按房间类型取名称、头像、最后一条消息和未读数
     */
    private SessionAdapter.Item getItem(Session session) {
        SessionAdapter.Item item = new SessionAdapter.Item();
        int roomId = session.getRoomId();
        int roomType = session.getRoomType();
        item.session = session;
        // The session's update time is the starting date; a last chat found below replaces it.
        item.date = session.getUpdateDate();
        // The fallback title is the room id as text, for example "1024" when no name is found.
        item.title = String.valueOf(roomId);
        switch (roomType) {
            case 1:
                UserInfo userInfo = mIChat.getUserInfo(roomId);
                if (userInfo != null) {
                    item.userInfo = userInfo;
                    item.title = TextUtils.isEmpty(userInfo.getRemark()) ? userInfo.getNickname() : userInfo.getRemark();
                    String letter = userInfo.getLetter();
                    // A user whose letter contains the robot string gets a bundled icon chosen by
                    // type instead of a loaded avatar.
                    if (letter != null && letter.contains(mContext.getString(R.string.qh_robot))) {
                        item.avatarRes = MatchUtil.getRobotIcon(userInfo.getType());
                    }
                }
                break;
            case 2:
                item.avatarRes = R.mipmap.icon_group;
                item.title = mContext.getString(R.string.qh_group_chat);
                GroupChatInfo info = mIChat.getGroupChatInfo(roomId);
                if (info != null) {
                    // A name made only of spaces counts as empty, so the temporary name or the
                    // default group title is used.
                    if (!TextUtils.isEmpty(info.getName()) && !TextUtils.isEmpty(info.getName().trim())) {
                        item.title = info.getName();
                    } else if (!TextUtils.isEmpty(info.getTempName())) {
                        item.title = info.getTempName();
                    }
                }
                break;
            // Content is the first non-null notice's title in query order, and unread counts
            // unread notices. For example, three notices with two unread show the first title and
            // 2.
            case 4:
                item.avatarRes = R.mipmap.icon_new_friend;
                item.title = mContext.getString(R.string.qh_new_friend);
                List<Notice> notices = mINotice.query();
                if (notices != null) {
                    for (Notice notice : notices) {
                        if (notice == null) {
                            continue;
                        }
                        if (item.content == null) {
                            item.content = notice.getTitle();
                        }
                        if (!notice.isRead()) {
                            item.unread++;
                        }
                    }
                }
                // Returns early so that no chat lookup overrides the notice content or count.
                return item;
            // Only the title is set; avatarRes stays 0 and userInfo null, so the adapter loads the
            // default image.
            case 5:
                item.title = mContext.getString(R.string.qh_xiaodu);
                break;
            case 6:
                item.avatarRes = R.mipmap.icon_zhiyin;
                item.title = mContext.getString(R.string.qh_zhiyin_session);
                break;
            case 7:
                item.title = mContext.getString(R.string.qh_nearby);
                // The unread count is taken for type 7 without a room id, and the row skips the
                // last-message lookup.
                item.unread = mChatDBManager.queryUnreadCount(7);
                return item;
        }
        // Types 1, 2, 5 and 6, and any unlisted type, reach this lookup.
        BaseChat chat = mChatDBManager.queryLastChat(roomId, roomType);
        if (chat != null) {
            item.content = SessionDBManager.getSessionDesc(mContext, chat);
            // The message date replaces the session update time, so sorting uses the last message
            // when there is one.
            item.date = chat.getDate();
        }
        item.unread = mChatDBManager.queryUnreadCount(roomId, roomType);
        return item;
    }
}

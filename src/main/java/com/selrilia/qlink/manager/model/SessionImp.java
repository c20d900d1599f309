/*
 * Supplies the session list for display and adds or removes two locally generated sessions
 * depending on Constant.isNanoVersion. Mute changes go to the session table, and the
 * nearby-feature calls go to mNetApi from Base. The pairs (-3, 6) and (-4, 7) used by query,
 * getZhiyin, getNear and getZhiyinChat identify those local sessions and must stay in step across
 * all of them.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;

import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.db.SessionDBManager;
import com.selrilia.qlink.manager.model.biz.ISession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SessionImp extends Base implements ISession{

    private SessionDBManager mSessionDBManager;    //会话消息管理
    private ChatDBManager mChatDBManager;


    public SessionImp(Context context){
        mSessionDBManager = SessionDBManager.getInstance(context);
        mChatDBManager = ChatDBManager.getInstance(context);
    }

    /**
     * 查询会话列表
     * @return
     */
    @Override
    public List<Session> query(){

        // In the nano build the two local sessions are deleted before reading, so they never
        // appear in the returned list.
        if(Constant.isNanoVersion){
            mSessionDBManager.deleteByRoomId(-3, 6);
            mSessionDBManager.deleteByRoomId(-4, 7);
        }

        // Read before the has checks, so a missing local session is absent from list and can be
        // appended without duplication.
        List<Session> list = mSessionDBManager.query();

        if(!Constant.isNanoVersion) {

            if (!mSessionDBManager.has(-3, 6)) {
                // If the query gave null, a list is created only before the first append; in the
                // nano build a null result is returned unchanged.
                if (list == null) {
                    list = new ArrayList<>();
                }
                Session session = getZhiyin();
                // Saved as well as appended, so the next call finds it through has and skips this
                // branch; the welcome chat row is therefore stored only when the session is first
                // created.
                mSessionDBManager.update(session);
                list.add(session);
                mChatDBManager.update(getZhiyinChat());
            }

            if (!mSessionDBManager.has(-4, 7)) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                // Unlike the previous local session, no chat row is stored for this one.
                Session session = getNear();
                mSessionDBManager.update(session);
                list.add(session);
            }
        }

        return list;
    }


    @Override
    public long updateMuteNotification(int roomId,int roomType,boolean muteNotification){
        return mSessionDBManager.updateMuteNotification(roomId, roomType, muteNotification);
    }


    @Override
    public int enableNearby(int open, long time){
        return mNetApi.enableNearby(open, time);
    }

    /**
     * 查询附近的人状态
     * @param time
     * @return
     */
    @Override
    public int queryNearByStatus(long time){
        return mNetApi.queryNearbyStatus(time);
    }



    /**
     * 本地生成知音会话实例
     * @return
     */
    private Session getZhiyin(){
        Session session = new Session();
        session.setRoomId(-3);
        session.setRoomType(6);
        session.setUpdateDate(new Date().getTime());
        session.setDesc("我是知音机器人，如果您遇到一些机器人的使用问题，可以随时来问我!");

        return session;
    }

    /**
     * 本地生成附近的人会话实例
     * @return
     */
    private Session getNear(){
        Session session = new Session();
        session.setRoomId(-4);
        session.setRoomType(7);
        session.setUpdateDate(new Date().getTime());
        return session;
    }

    /**
     * 本地生成知音会话的聊天消息实例
     * @return
     */
    private BaseChat getZhiyinChat(){
        BaseChat chat = new BaseChat();
        Date date = new Date();

        chat.setRoomId(-3);
        chat.setRoomType(6);
        // fromId -3 matches the room id, so the message is stored as coming from the local session
        // to the current user, already marked read.
        chat.setFromId(-3);
        chat.setToId(Constant.UID);
        chat.setData("我是知音机器人，如果您遇到一些机器人的使用问题，可以随时来问我!");
        chat.setDate(date.getTime());
        chat.setRead(true);
        chat.setState(4);
        chat.setType(0);

        return chat;
    }
}

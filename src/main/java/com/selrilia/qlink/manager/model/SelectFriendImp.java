/*
 * Backs friend selection and group membership changes. The read methods pass straight through to
 * the friend and group-member tables. The three request methods turn a chosen UserInfo list into a
 * GroupInfo, an InviteMembers or a uid list and hand it to mNetApi, inherited from Base.
 * updateGroupResponse does not depend on those requests: it builds a notice from nicknames, stores
 * it as a chat row in the room and moves the room's session time, broadcasting each change the
 * database accepted. The database managers are singletons fetched once in the constructor and
 * shared by every call.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;

import com.selrilia.qlink.R;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.TextChat;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.manager.db.GroupChatMemberDBManager;
import com.selrilia.qlink.manager.db.SessionDBManager;
import com.selrilia.qlink.manager.model.biz.ISelectFriend;
import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.GroupInfo;
import com.veldevel.net.GroupMember;
import com.veldevel.net.InviteMembers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 选择好友实现
 */
public class SelectFriendImp extends Base implements ISelectFriend {

    private static final String TAG = "SelectFriendImp";

    /**
     * Used both to load the notice string resources and as the sender of the broadcasts in
     * updateGroupResponse.
     */
    private Context mContext;                            //上下文
    private FriendDBManager mFriendDBManager;            //好友表管理
    private GroupChatMemberDBManager mGroupChatMemberDBManager;  //群成员信息表管理器
    private SessionDBManager mSessionDBManager;          //会话消息管理
    private ChatDBManager mChatDBManager;                //聊天消息管理

    public SelectFriendImp(Context context){
        this.mContext = context;
        mFriendDBManager = FriendDBManager.getInstance(context);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(context);
        mSessionDBManager = SessionDBManager.getInstance(context);
        mChatDBManager = ChatDBManager.getInstance(context);
    }

    @Override
    public UserInfo queryByUid(int uid){
        return mFriendDBManager.queryByUid(uid);
    }

    @Override
    public List<UserInfo> queryFriend(){
        return mFriendDBManager.queryFriend(true);
    }

    @Override
    public List<UserInfo> queryAllFriend() {
        return mFriendDBManager.query(true);
    }

    @Override
    public List<UserInfo> queryGroupMember(int groupId){
        return mGroupChatMemberDBManager.queryByGroupId(groupId, false);
    }

    /**
     * 创建群聊请求事件
     *
     * @param list
     */
    @Override
    public int createGroupRequest(List<UserInfo> list, long time) {
        // Only a null list is rejected with -1; an empty list, unlike in addMemberToGroupRequest,
        // still builds and sends a group with no members.
        if (list == null ) {
            return -1;
        }

        GroupInfo groupInfo = new GroupInfo();
        // Null entries are skipped, and each member carries the user's nickname as its remarks.
        for (UserInfo userInfo : list) {
            if (userInfo == null) {
                continue;
            }
            GroupMember groupMember = new GroupMember();
            groupMember.setMemberUid(userInfo.getUid());
            groupMember.setMemberRemarks(userInfo.getNickname());
            groupInfo.addMember(groupMember);
        }

        // A single space, not an empty string, is sent as the group name, while the announcement
        // is empty; the current user from Constant.UID becomes owner.
        groupInfo.setGroupName(" ");
        groupInfo.setAnnouncement("");
        groupInfo.setGroupOwner(Constant.UID);

        return mNetApi.createGroup(groupInfo, time);
    }

    @Override
    public boolean updateGroupResponse(List<UserInfo> list, int roomId, int type) {
        // A negative room id or a null list is only logged and returns false; roomId 0 is
        // accepted.
        if (list == null || roomId < 0) {
            Log.i(TAG, "createGroupResponse， list=" + list + ",groupId=" + roomId);
            return false;
        }

        Date date = new Date();

        StringBuilder memberName = new StringBuilder();
        String content = null;

        for (UserInfo userInfo : list) {
            // The current user is left out, so the notice names only the others; with users A, B
            // and self the names become "A"、"B", each quoted and joined by 、.
            if (userInfo == null || userInfo.getUid() == Constant.UID) {
                continue;
            }
            if (memberName.length() != 0) {
                memberName.append("、");
            }

            memberName.append("\"");
            memberName.append(userInfo.getNickname());
            memberName.append("\"");
        }

        // Types 1 and 2 use the add-member text and 5 the alternative add text; every other value,
        // unknown ones included, falls through to the removal text. All three fill the same two
        // slots with the "you" string and the joined names.
        if(type == 1 || type == 2){     //拉他人进群

            content = String.format(Locale.getDefault(), mContext.getString(R.string.qh_add_group_member),
                    mContext.getString(R.string.qh_you), memberName.toString());

        }else if(type == 5){

            content = String.format(Locale.getDefault(), mContext.getString(R.string.qh_add_group_member1),
                    mContext.getString(R.string.qh_you), memberName.toString());
        }else{      //踢人

            content = String.format(Locale.getDefault(), mContext.getString(R.string.qh_del_group_member),
                    mContext.getString(R.string.qh_you), memberName.toString());
        }

        //聊天消息实例
        TextChat chat = new TextChat();
        chat.setRoomId(roomId);
        // Room type 2 is used for both the chat row and the session below, so both refer to the
        // same group room.
        chat.setRoomType(2);
        chat.setFromId(Constant.UID);
        chat.setToId(roomId);
        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));
        chat.setType(100);
        chat.setState(1);
        chat.setState(2);
        chat.setRead(true);
        chat.setText(content);
        chat.setData(content);

        //会话消息实例
        Session session = new Session();
        // Only room and update time are set, so the session update moves the room's timestamp to
        // the same instant as the chat row.
        session.setUpdateDate(date.getTime());
        session.setRoomId(roomId);
        session.setRoomType(2);

        // Each broadcast goes out only when its update reports at least one affected row; the
        // method still returns true when neither update changes anything.
        if (mChatDBManager.update(chat) > 0) {
            BroadcastManager.sendMsgResponse(mContext, 0, chat);
        }

        if (mSessionDBManager.update(session) > 0) {
            BroadcastManager.sendAction(mContext, "com.selrilia.qlink.notice.update");
        }

        return true;
    }

    @Override
    public int addMemberToGroupRequest(int groupId, List<UserInfo> list, long time) {
        // Both null and empty lists return -1 before any request is sent.
        if (list == null || list.isEmpty()) {
            return -1;
        }

        InviteMembers inviteMembers = new InviteMembers();
        inviteMembers.setGroupId(groupId);
        for (UserInfo userInfo : list) {
            if (userInfo == null) {
                continue;
            }
            GroupMember groupMember = new GroupMember();
            groupMember.setMemberUid(userInfo.getUid());
            groupMember.setMemberRemarks(userInfo.getNickname());
            inviteMembers.addMember(groupMember);
        }

        return mNetApi.inviteGroupMembers(inviteMembers, time);
    }

    @Override
    public int delMemberToGroupRequest(int groupId, List<UserInfo> list, long time) {
        if (list == null || list.isEmpty()) {
            return -1;
        }

        // Only uids are sent for removal, and null entries are dropped, so a list holding only
        // nulls still sends an empty uid list.
        List<Integer> members = new ArrayList<>();
        for (UserInfo userInfo : list) {
            if (userInfo == null) {
                continue;
            }

            members.add(userInfo.getUid());
        }

        return mNetApi.delGroupMembers(groupId, members, time);
    }

}

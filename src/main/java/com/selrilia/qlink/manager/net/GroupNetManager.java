/*
 * Fetches group details for a list of group ids by splitting them into child requests, each with
 * its own seq and the caller's seq as parent. A child's NetApi answer (cmd 71) is parsed into
 * group rows and members kept on the child, then member profiles are asked for by broadcast under
 * the child seq. getUserInfoByUid takes those profiles, writes members and groups to the database
 * and finishes the child. When a parent's last child finishes, the first failure code or 0 is
 * broadcast on the parent seq, after join messages are saved for a successful QR-code join. All
 * three maps are read and changed only from synchronized methods or private helpers they call.
 */
package com.selrilia.qlink.manager.net;

import android.content.Context;

import com.selrilia.qlink.entity.GroupChatInfo;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.db.GroupChatInfoDBManager;
import com.selrilia.qlink.manager.db.GroupChatMemberDBManager;
import com.selrilia.qlink.manager.model.DecoderImp;
import com.selrilia.qlink.util.CommonUtil;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.GroupInfo;
import com.veldevel.net.GroupMember;
import com.veldevel.net.NetApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群信息：按群id获取群资料和成员（每次最多50个群），成员的用户资料通过get.user.info请求获取，
 * 全部保存到本地后发送get.group.info.response；扫码加群成功后同样获取该群的信息
 */
public class GroupNetManager {
    private static final String TAG = "GroupNetManager";

    private Context mContext;
    private NetApi mNetApi;
    private GroupChatInfoDBManager mGroupChatInfoDBManager;
    private GroupChatMemberDBManager mGroupChatMemberDBManager;

    /**
     * 子请求（一批群）的seq -> 该批的数据
     */
    private Map<Long, GroupRequest> mChildMap;

    /**
     * 父请求seq -> 第一个失败的结果
     */
    private Map<Long, Integer> mResultMap;

    /**
     * 扫码加群的父请求seq -> 群id，完成后记录加群消息
     */
    private Map<Long, List<Integer>> mJoinMap;

    public GroupNetManager(Context context) {
        mContext = context;
        mNetApi = NetApi.getInstance();
        mGroupChatInfoDBManager = GroupChatInfoDBManager.getInstance(context);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(context);
        mChildMap = new HashMap<>();
        mResultMap = new HashMap<>();
        mJoinMap = new HashMap<>();
    }

    public synchronized void handleRecv(int cmd, int result, Object obj, long seq) {
        Log.i(TAG, "handleRecv, cmd=" + cmd + ",result=" + result + ",seq=" + seq + ",obj=" + obj);
        switch (cmd) {
            case 64:
                //群列表，获取这些群的信息
                if (result == 0 && obj instanceof List<?> && !((List<?>) obj).isEmpty()) {
                    // The list's seq becomes the parent seq; a failed or empty list sends no
                    // response from here.
                    cutGroupRequest((List<Integer>) obj, seq, false);
                }
                break;
            case 71:
                //群资料和成员
                getGroupInfoResponse(result, obj, seq);
                break;
            case 72:
                //扫码加群，obj为群id
                if (result == 0 && obj instanceof Integer) {
                    List<Integer> list = new ArrayList<>();
                    list.add((Integer) obj);
                    // A successful join reuses its seq as parent, and isJoin makes finishChild
                    // save the join message once the group info is stored.
                    cutGroupRequest(list, seq, true);
                } else {
                    // A zero result without an Integer group id is reported as -1, so the caller
                    // does not get success for an unknown group.
                    BroadcastManager.getGroupInfoResponse(mContext, result != 0 ? result : -1, seq);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取群信息，每次最多请求50个群
     *
     * @param groupIds 群id
     * @param seq      请求序号，完成后以此返回get.group.info.response
     * @param isJoin   是否为扫码加入的群，是则完成后记录加群消息
     */
    public synchronized void cutGroupRequest(List<Integer> groupIds, long seq, boolean isJoin) {
        Log.i(TAG, "cutGroupRequest, size=" + (groupIds != null ? groupIds.size() : 0) + ",seq=" + seq);
        if (groupIds == null || groupIds.isEmpty()) {
            BroadcastManager.getGroupInfoResponse(mContext, -1, seq);
            return;
        }
        if (isJoin) {
            // Copied, so later changes to the caller's list do not change which groups get join
            // messages.
            mJoinMap.put(seq, new ArrayList<>(groupIds));
        }
        List<Long> children = new ArrayList<>();
        // Example: 120 ids give three children of 50, 50 and 20 ids (subList 0–50, 50–100,
        // 100–120), each with a fresh seq.
        for (int i = 0; i < groupIds.size(); i += 50) {
            long seqChild = AndroidUtil.getSEQ();
            GroupRequest request = new GroupRequest();
            request.parentSeq = seq;
            request.groupIds = new ArrayList<>(groupIds.subList(i, Math.min(i + 50, groupIds.size())));
            mChildMap.put(seqChild, request);
            children.add(seqChild);
        }
        // All children are registered before any is sent, so a child that fails at once still sees
        // its siblings in mChildMap and does not answer the parent early.
        for (Long seqChild : children) {
            int result = mNetApi.getGroupInfos(mChildMap.get(seqChild).groupIds, seqChild);
            if (result != 0) {
                // An immediate send failure finishes the child with that code, which becomes the
                // parent's result if no child failed before.
                finishChild(seqChild, result);
            }
        }
    }

    /**
     * 扫码加群
     *
     * @param content 二维码内容
     */
    public synchronized void joinGroupByQRCodeRequest(String content, long seq) {
        Log.i(TAG, "joinGroupByQRCodeRequest, content=" + content + ",seq=" + seq);
        int result = mNetApi.joinGroupByQRCode(content, seq);
        if (result != 0) {
            // No children exist yet here, so the failure is broadcast directly on the join seq.
            BroadcastManager.getGroupInfoResponse(mContext, result, seq);
        }
    }

    /**
     * 保存群资料，再请求成员的用户资料
     */
    private void getGroupInfoResponse(int result, Object obj, long seq) {
        GroupRequest request = mChildMap.get(seq);
        if (request == null) {
            return;
        }
        if (result != 0 || !(obj instanceof List<?>)) {
            // A zero result that carries no list is still treated as a failure, with code -1.
            finishChild(seq, result != 0 ? result : -1);
            return;
        }
        List<Integer> uids = new ArrayList<>();
        for (Object o : (List<?>) obj) {
            if (!(o instanceof GroupInfo)) {
                continue;
            }
            GroupInfo groupInfo = (GroupInfo) o;
            GroupChatInfo info = new GroupChatInfo();
            info.setGroupId(groupInfo.getGroupId());
            info.setAdminId(groupInfo.getGroupOwner());
            info.setName(groupInfo.getGroupName());
            info.setAnnouncement(groupInfo.getAnnouncement());
            request.infos.add(info);
            for (GroupMember member : groupInfo.getMembers()) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUid(member.getMemberUid());
                userInfo.setGroupId(groupInfo.getGroupId());
                userInfo.setRemark(member.getMemberRemarks());
                request.members.add(userInfo);
                // Each uid is asked for once even when it is in several groups of the batch, while
                // members keeps one entry per group.
                if (!uids.contains(member.getMemberUid())) {
                    uids.add(member.getMemberUid());
                }
            }
        }
        if (uids.isEmpty()) {
            // With no members, the profile step is skipped by calling the handler with no list,
            // which still saves the groups and finishes the child.
            getUserInfoByUid(0, null, seq);
        } else {
            // The child stays in mChildMap until the profiles come back through getUserInfoByUid
            // with this same seq.
            BroadcastManager.getUserInfoRequest(mContext, uids, seq);
        }
    }

    /**
     * 成员的用户资料返回：保存群资料和成员，群没有名称时用成员名生成临时名称
     */
    public synchronized void getUserInfoByUid(int result, List<UserInfo> list, long seq) {
        Log.i(TAG, "getUserInfoByUid, result=" + result + ",seq=" + seq + ",size=" + (list != null ? list.size() : 0));
        GroupRequest request = mChildMap.get(seq);
        if (request == null) {
            return;
        }
        Map<Integer, UserInfo> userMap = new HashMap<>();
        // A null list or null entries leave members with only the uid, group id and remark taken
        // from the group answer.
        if (list != null) {
            for (UserInfo userInfo : list) {
                if (userInfo != null) {
                    userMap.put(userInfo.getUid(), userInfo);
                }
            }
        }
        for (GroupChatInfo info : request.infos) {
            List<UserInfo> users = new ArrayList<>();
            for (UserInfo member : request.members) {
                // Members are matched to their group by group id, so each group saves only its own
                // members.
                if (member.getGroupId() != info.getGroupId()) {
                    continue;
                }
                UserInfo userInfo = userMap.get(member.getUid());
                // Without a fetched profile the bare member is saved; with one, the group id,
                // group remark and state 0 are set on it first.
                if (userInfo == null) {
                    userInfo = member;
                } else {
                    userInfo.setGroupId(member.getGroupId());
                    userInfo.setRemark(member.getRemark());
                    userInfo.setState(0);
                }
                mGroupChatMemberDBManager.update(userInfo);
                users.add(userInfo);
            }
            // The temporary name is built from the members just saved for this group and is stored
            // with the group row.
            info.setTempName(CommonUtil.getGroupNameByUsers(users));
            mGroupChatInfoDBManager.update(info);
        }
        // Success for this child only; a sibling's earlier failure stays in mResultMap and still
        // decides the parent's result.
        finishChild(seq, 0);
    }

    private void finishChild(long seq, int result) {
        GroupRequest request = mChildMap.remove(seq);
        if (request == null) {
            return;
        }
        long parentSeq = request.parentSeq;
        // Only the first failing child's code is kept for the parent; later codes are dropped.
        if (result != 0 && !mResultMap.containsKey(parentSeq)) {
            mResultMap.put(parentSeq, result);
        }
        // Any remaining child with the same parent means the parent is not finished yet.
        for (GroupRequest other : mChildMap.values()) {
            if (other.parentSeq == parentSeq) {
                return;
            }
        }
        Integer parentResult = mResultMap.remove(parentSeq);
        // Example: child A fails with 5, then B and C succeed; when C finishes no sibling remains,
        // so 5 is broadcast on the parent seq.
        int finalResult = parentResult != null ? parentResult : 0;
        List<Integer> joinIds = mJoinMap.remove(parentSeq);
        // Join messages are saved only when every child of the parent succeeded.
        if (joinIds != null && finalResult == 0) {
            DecoderImp decoderImp = new DecoderImp(mContext);
            for (Integer groupId : joinIds) {
                decoderImp.saveJoinGroupInfo(groupId);
            }
        }
        Log.i(TAG, "getGroupInfoResult, result=" + finalResult + ",seq=" + parentSeq);
        BroadcastManager.getGroupInfoResponse(mContext, finalResult, parentSeq);
    }

    /**
     * Tells whether a seq belongs to a batch of this manager that is still waiting for its answer.
     */
    public synchronized boolean containsKey(long seq) {
        return mChildMap.containsKey(seq);
    }

    /**
     * One batch: its parent seq, the ids asked for, and the groups and members collected from the
     * answer until the profiles arrive.
     */
    private static class GroupRequest {
        long parentSeq;
        List<Integer> groupIds;
        List<GroupChatInfo> infos = new ArrayList<>();
        List<UserInfo> members = new ArrayList<>();
    }
}

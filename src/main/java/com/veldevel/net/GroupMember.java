package com.veldevel.net;

/**
 * One member of a group: uid and the member's remark in the group.
 */
public class GroupMember {

    private int memberUid;
    private String memberRemarks;

    public int getMemberUid() {
        return memberUid;
    }

    public void setMemberUid(int memberUid) {
        this.memberUid = memberUid;
    }

    public String getMemberRemarks() {
        return memberRemarks;
    }

    public void setMemberRemarks(String memberRemarks) {
        this.memberRemarks = memberRemarks;
    }
}

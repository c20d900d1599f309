/*
 * A plain mutable bean for five integer identifiers: company, department, user, student and
 * parent. Each is read and written through its own getter and setter, with no validation or
 * derived state.
 */
package com.veldevel.net;

public class UnBindStudent {

    /**
     * companyId : 0
     * deptId : 0
     * uid : 0
     * studentUid : 0
     * parentUid : 0
     */

    private int companyId;
    /**
     * Like companyId, this field and those below stay 0 until their setter is called.
     */
    private int deptId;
    private int uid;
    private int studentUid;
    private int parentUid;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getStudentUid() {
        return studentUid;
    }

    public void setStudentUid(int studentUid) {
        this.studentUid = studentUid;
    }

    public int getParentUid() {
        return parentUid;
    }

    public void setParentUid(int parentUid) {
        this.parentUid = parentUid;
    }
}

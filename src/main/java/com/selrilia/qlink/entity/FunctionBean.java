package com.selrilia.qlink.entity;

/**
 * One row of the function_record table: a use of a function of a page. time is in seconds.
 */
public class FunctionBean {
    private int id;
    private int page;
    private int function;
    private int uid;
    private int time;

    public FunctionBean() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getFunction() {
        return function;
    }

    public void setFunction(int function) {
        this.function = function;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}

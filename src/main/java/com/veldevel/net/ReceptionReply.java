package com.veldevel.net;

/**
 * One reception reply text of the logged-in user: type 1 accept, 0 refuse; seq is its id.
 */
public class ReceptionReply {

    private int type;
    private String text;
    private int seq;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}

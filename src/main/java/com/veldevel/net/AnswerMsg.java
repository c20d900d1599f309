package com.veldevel.net;

/**
 * The other side's answer to my friend request; answer_type 1 = accepted.
 */
public class AnswerMsg {

    private int answer_uid;
    private int answer_type;

    public int getAnswer_uid() {
        return answer_uid;
    }

    public void setAnswer_uid(int answer_uid) {
        this.answer_uid = answer_uid;
    }

    public int getAnswer_type() {
        return answer_type;
    }

    public void setAnswer_type(int answer_type) {
        this.answer_type = answer_type;
    }
}

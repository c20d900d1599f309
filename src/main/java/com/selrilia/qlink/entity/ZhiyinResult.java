package com.selrilia.qlink.entity;

/**
 * One question of the zhiyin robot with its answer. Built by Gson: the field names are the JSON
 * keys.
 */
public class ZhiyinResult {
    private String question;
    private String answer;

    public ZhiyinResult() {
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}

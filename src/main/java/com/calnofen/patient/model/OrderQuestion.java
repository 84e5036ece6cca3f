/*
 * Mutable answer pair whose setters let instances be filled from a form. It is Serializable, so a
 * list of them can be put into an Intent extra or Bundle.
 */
package com.calnofen.patient.model;

import java.io.Serializable;

/**
 * 电话、视频问诊的一道病情问题的回答：questionId "1" 患病多久，"2" 疾病名称，"3" 用药情况，"4" 既往病史
 */
public class OrderQuestion implements Serializable {
    /**
     * Held as a string, so it is compared as text against the codes in the class comment.
     */
    private String questionId;
    private String answer;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}

/*
 * Holds one FAQ entry for a page section: an id plus a question and an answer, each a TextElement
 * whose text carries the content. It is Serializable, so an entry can travel with the Section that
 * lists it.
 */
package com.ls.dailysteals.core.rest.resource.element;

import java.io.Serializable;

/**
 * A FAQ entry: a question and its answer.
 */
public class Item implements Serializable {
    private String id;
    private Question question;
    private Answer answer;

    public void setId(String id) {
        this.id = id;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public static class Question extends TextElement {
    }

    public static class Answer extends TextElement {
    }
}

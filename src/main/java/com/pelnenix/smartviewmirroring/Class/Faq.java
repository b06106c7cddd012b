package com.pelnenix.smartviewmirroring.Class;

/**
 * One FAQ entry: the question shown on the row and the text revealed when the row is expanded.
 */
public class Faq {
    private String question;
    private String answer;

    public Faq(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}

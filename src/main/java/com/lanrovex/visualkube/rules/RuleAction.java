/*
 * Names the one rule action, SEND_MESSAGE, with its string id.
 */
package com.lanrovex.visualkube.rules;

public enum RuleAction {
    SEND_MESSAGE("send_message");

    private final String id;

    RuleAction(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}

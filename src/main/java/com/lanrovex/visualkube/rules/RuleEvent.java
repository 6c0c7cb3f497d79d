/*
 * Events a rule can trigger on, each carrying a lowercase string id.
 */
package com.lanrovex.visualkube.rules;

public enum RuleEvent {
    PLAYER_LOGIN("player_login");

    private final String id;

    RuleEvent(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}

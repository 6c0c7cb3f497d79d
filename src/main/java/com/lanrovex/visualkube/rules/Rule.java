/*
 * Immutable description of one rule: whether it applies, its triggering event, its action and its
 * value.
 */
package com.lanrovex.visualkube.rules;

public record Rule(boolean enabled, RuleEvent event, RuleAction action, String value) {
}

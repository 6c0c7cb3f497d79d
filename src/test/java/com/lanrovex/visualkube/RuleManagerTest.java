/*
 * Checks RuleManager's loading and saving of config/visualkube/rules.json in a temporary game
 * folder. The cases are the file Main.start creates, a save-and-reload round trip, an empty file,
 * and a file that is not valid UTF-8. Main.start runs once for the class, and the file's text is
 * read right then, so the first test can check it even after other tests have rewritten the file.
 */
package com.lanrovex.visualkube;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanrovex.visualkube.rules.Rule;
import com.lanrovex.visualkube.rules.RuleAction;
import com.lanrovex.visualkube.rules.RuleEvent;
import com.lanrovex.visualkube.rules.RuleManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RuleManagerTest {
    @TempDir
    static Path game;
    static Path rules;
    static String madeAtStart;

    @BeforeAll
    static void start() throws Exception {
        Main.start(game);
        rules = game.resolve("config/visualkube/rules.json");
        madeAtStart = Files.readString(rules);
    }

    @Test
    void startWritesAnEmptyRuleFileWhenThereIsNone() {
        assertEquals("[]", madeAtStart);
    }

    @Test
    void savedRulesLoadAgainAndOnlyEnabledOnesApply() throws Exception {
        // The file is reset and loaded first, so rules added by other tests don't count.
        Files.writeString(rules, "[]");
        RuleManager.load();
        Rule on = new Rule(true, RuleEvent.PLAYER_LOGIN, RuleAction.SEND_MESSAGE, "on");
        Rule off = new Rule(false, RuleEvent.PLAYER_LOGIN, RuleAction.SEND_MESSAGE, "off");
        RuleManager.add(on);
        RuleManager.add(off);
        // Loading after the adds shows the rules come back from the file, in the order they were
        // added.
        RuleManager.load();
        assertEquals(List.of(on, off), RuleManager.rules());
        // rulesFor keeps only the enabled rules for the event.
        assertEquals(List.of(on), RuleManager.rulesFor(RuleEvent.PLAYER_LOGIN));
    }

    @Test
    void emptyRuleFileLoadsNoRules() throws Exception {
        // A zero-length file loads as no rules.
        Files.writeString(rules, "");
        RuleManager.load();
        assertEquals(List.of(), RuleManager.rules());
    }

    @Test
    void anUnreadableRuleFileIsKeptAsideBeforeNewRulesAreSaved() throws Exception {
        // The é encoded as ISO-8859-1 is a lone byte that is not valid UTF-8.
        byte[] notUtf8 = "[{\"enabled\": true, \"event\": \"PLAYER_LOGIN\", \"action\": \"SEND_MESSAGE\", \"value\": \"caf\u00e9\"}]"
                .getBytes(StandardCharsets.ISO_8859_1);
        Files.write(rules, notUtf8);
        RuleManager.load();
        Rule added = new Rule(true, RuleEvent.PLAYER_LOGIN, RuleAction.SEND_MESSAGE, "new");
        RuleManager.add(added);
        // Adding a rule saves the file, and the unreadable original bytes must be found unchanged
        // in rules.json.bak.
        assertArrayEquals(notUtf8, Files.readAllBytes(rules.resolveSibling("rules.json.bak")));
        RuleManager.load();
        // After reloading, only the newly added rule is present, not the one from the unreadable
        // file.
        assertEquals(List.of(added), RuleManager.rules());
    }
}

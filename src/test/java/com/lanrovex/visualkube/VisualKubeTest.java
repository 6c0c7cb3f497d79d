/*
 * Starts the game once on a temporary folder seeded with a rules file, then drives it through
 * Host: opening a world must send only enabled rules to chat, and a rule added in the editor
 * opened by K must be listed, saved and sent.
 */
package com.lanrovex.visualkube;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VisualKubeTest {
    /**
     * Static, so both tests share one folder and one rules file; the rule added by the second test
     * stays there, and the first still passes because it only checks for Welcome and the absence
     * of Hidden.
     */
    @TempDir
    static Path game;
    static Path rules;

    @BeforeAll
    static void start() throws Exception {
        rules = game.resolve("config/visualkube/rules.json");
        // Written before Main.start so that the file is in place when the game starts.
        Host.write(rules, """
                [{"enabled": true, "event": "PLAYER_LOGIN", "action": "SEND_MESSAGE", "value": "Welcome"},
                 {"enabled": false, "event": "PLAYER_LOGIN", "action": "SEND_MESSAGE", "value": "Hidden"}]""");
        Main.start(game);
    }

    @Test
    void loginSendsTheEnabledRulesLoadedAtStart() {
        String chat = Host.run("open");
        assertTrue(chat.contains("[chat] Welcome"), chat);
        assertFalse(chat.contains("Hidden"), chat);
    }

    @Test
    void keyKOpensTheEditorWhereAnAddedRuleIsListedSavedAndSentAtLogin() throws Exception {
        Host.run("key K");
        assertTrue(Host.run("screen").startsWith("== Visual Kube =="));
        String before = Files.readString(rules);
        Host.click("Add rule");
        // With no message typed yet, Add rule must leave the file unchanged.
        assertEquals(before, Files.readString(rules));

        Host.type("Message", "Hello there");
        Host.click("Add rule");
        assertTrue(Host.run("screen").contains("[on] player_login -> send_message: Hello there"));
        assertTrue(Files.readString(rules).contains("\"value\": \"Hello there\""));
        assertTrue(Host.run("open").contains("[chat] Hello there"));
    }
}

/*
 * Holds the list of Rule values in memory and persists it as JSON in a visualkube folder of the
 * Forge config directory. load must run before reads, since RULES starts empty; add appends and
 * saves at once, and rulesFor filters the list for one event.
 */
package com.lanrovex.visualkube.rules;

import com.lanrovex.visualkube.VisualKube;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

public final class RuleManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type RULE_LIST = new TypeToken<List<Rule>>() {
    }.getType();
    private static final Path RULE_FILE = FMLPaths.CONFIGDIR.get().resolve("visualkube").resolve("rules.json");
    private static final List<Rule> RULES = new ArrayList<>();

    private RuleManager() {
    }

    public static List<Rule> rules() {
        // Returns an unmodifiable snapshot, so callers cannot change RULES without going through
        // add.
        return List.copyOf(RULES);
    }

    public static List<Rule> rulesFor(RuleEvent event) {
        return RULES.stream()
                .filter(Rule::enabled)
                .filter(rule -> rule.event() == event)
                .toList();
    }

    public static void add(Rule rule) {
        RULES.add(rule);
        save();
    }

    public static void load() {
        RULES.clear();
        // A missing file is created holding an empty list.
        if (!Files.exists(RULE_FILE)) {
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(RULE_FILE)) {
            // Gson returns null for an empty file, and the list then stays empty.
            List<Rule> loaded = GSON.fromJson(reader, RULE_LIST);
            if (loaded != null) {
                RULES.addAll(loaded);
            }
        } catch (IOException | JsonParseException error) {
            VisualKube.LOGGER.error("Could not load Visual Kube rules", error);
            // An unreadable file is moved aside, replacing any earlier backup, and RULES stays
            // empty, so the next save writes a new file without losing the old content.
            try {
                Files.move(RULE_FILE, RULE_FILE.resolveSibling("rules.json.bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException moveError) {
                VisualKube.LOGGER.error("Could not keep the unreadable Visual Kube rules", moveError);
            }
        }
    }

    public static void save() {
        try {
            Files.createDirectories(RULE_FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(RULE_FILE)) {
                GSON.toJson(RULES, RULE_LIST, writer);
            }
        } catch (IOException error) {
            VisualKube.LOGGER.error("Could not save Visual Kube rules", error);
        }
    }
}

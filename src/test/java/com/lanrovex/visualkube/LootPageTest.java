/*
 * Checks the Loot tab end to end through Host: per-kind listing and search, the override written
 * for a picked table, the generated-file list, and that nothing is listed or written without a
 * singleplayer server. One temporary game folder is shared by the whole class. It gets a testpack
 * with two block tables and one chest table before Main.start runs once, and each test reopens the
 * screen and presses Loot.
 */
package com.lanrovex.visualkube;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrovex.visualkube.loot.LootDefinition;
import com.lanrovex.visualkube.loot.LootLibrary;
import com.lanrovex.visualkube.recipes.RecipeDefinition;
import com.lanrovex.visualkube.recipes.RecipeLibrary;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LootPageTest {
    /**
     * A one-pool table. The override test compares its written form with this text re-serialized
     * by LootLibrary.GSON, so the source's own spacing doesn't matter.
     */
    static final String STONE = "{\"pools\": [{\"rolls\": 1, \"entries\": [{\"type\": \"minecraft:item\", \"name\": \"minecraft:cobblestone\"}]}]}";

    @TempDir
    static Path game;
    static Path datapacks;

    @BeforeAll
    static void start() throws Exception {
        datapacks = game.resolve("world/datapacks");
        // Two tables under blocks and one under chests let the tests tell the kinds apart.
        Path tables = datapacks.resolve("testpack/data/minecraft/loot_tables");
        Host.write(tables.resolve("blocks/stone.json"), STONE);
        Host.write(tables.resolve("blocks/dirt.json"), "{\"pools\": []}");
        Host.write(tables.resolve("chests/village/armorer.json"), "{\"pools\": []}");
        Main.start(game);
    }

    @BeforeEach
    void openLootPage() {
        // Each test opens the screen again with the open and key K commands before going to Loot.
        Host.run("open", "key K");
        Host.click("Loot");
    }

    @Test
    void eachKindListsItsOwnTablesAndSearchNarrowsThem() {
        String screen = Host.run("screen");
        assertTrue(screen.contains("button blocks") && screen.contains("button minecraft:blocks/dirt"), screen);
        assertTrue(screen.contains("button minecraft:blocks/stone") && !screen.contains("armorer"), screen);
        // A partial id narrows the list: "ston" keeps stone and drops dirt.
        Host.type("Search loot", "ston");
        screen = Host.run("screen");
        assertTrue(screen.contains("button minecraft:blocks/stone") && !screen.contains("dirt"), screen);

        // The filter is cleared first, because search text is kept per picker name across rebuilds
        // and would otherwise also filter the chest tables.
        Host.type("Search loot", "");
        // The kind button is labeled with its folder, so pressing "blocks" moves to the next kind,
        // which the assertions expect to be chests.
        Host.click("blocks");
        screen = Host.run("screen");
        assertTrue(screen.contains("button chests") && screen.contains("button minecraft:chests/village/armorer"), screen);
        assertFalse(screen.contains("blocks/"), screen);
    }

    @Test
    void saveOverrideWritesTheTableAndThePageListsEveryGeneratedFile() throws IOException {
        Host.click("minecraft:blocks/stone");
        String screen = Host.run("screen");
        // The source pack shows as "file/" followed by the pack folder's name.
        assertTrue(screen.contains("Table: minecraft:blocks/stone") && screen.contains("From: file/testpack"), screen);
        String chat = Host.click("Save override");
        assertTrue(chat.contains("[chat] [Visual Kube] Saved loot override for minecraft:blocks/stone. Run /reload."), chat);
        Path pack = datapacks.resolve("visualkube_overrides");
        assertTrue(Files.exists(pack.resolve("pack.mcmeta")));
        assertEquals(LootLibrary.GSON.toJson(JsonParser.parseString(STONE)),
                Files.readString(pack.resolve("data/minecraft/loot_tables/blocks/stone.json")));

        Host.click("Recipes");
        // A template made with an empty name is written as visual_template.json, which the file
        // list below expects.
        Host.click("New template");
        Host.click("Loot");
        screen = Host.run("screen");
        for (String file : new String[] {"pack.mcmeta", "data/minecraft/loot_tables/blocks/stone.json",
                "data/visualkube/recipes/visual_template.json"}) {
            // Generated paths are indented by two spaces, one per line, and use the platform's
            // separator.
            assertTrue(screen.contains("  " + file.replace("/", File.separator) + "\n"), file + " in " + screen);
        }
    }

    @Test
    void withoutASingleplayerWorldNothingIsListedAndNothingWritten() {
        // Clearing the singleplayer server is expected to make each scan come back empty and each
        // write refuse.
        Minecraft.m_91087_().singleplayerServer = null;
        Host.click("Recipes");
        String screen = Host.run("screen");
        Host.click("Loot");
        // The output of both pages is joined, so one check covers both.
        screen += Host.run("screen");
        assertFalse(screen.contains("button minecraft:"), screen);

        Host.click("Recipes");
        Host.type("Template name", "no_world");
        String chat = Host.click("New template");
        RecipeDefinition recipe = new RecipeDefinition(new ResourceLocation("minecraft", "nowhere"), new JsonObject(), "file/x");
        // The library writers are called directly, since with nothing listed there is no recipe or
        // table to pick on screen.
        chat += Host.printed(() -> {
            RecipeLibrary.writeOverride(recipe);
            RecipeLibrary.disableRecipe(recipe);
            LootLibrary.writeOverride(new LootDefinition(recipe.id(), new JsonObject(), "file/x", LootDefinition.Kind.BLOCKS));
        });
        // Each of the four writers is expected to report its own refusal message in chat.
        for (String before : new String[] {"writing recipe templates", "writing recipe overrides", "disabling recipes",
                "writing loot overrides"}) {
            assertTrue(chat.contains("[chat] [Visual Kube] Open a singleplayer world before " + before + "."), chat);
        }
        // None of the three target files may exist afterward.
        Path data = datapacks.resolve("visualkube_overrides/data");
        for (String file : new String[] {"minecraft/recipes/nowhere.json", "minecraft/loot_tables/nowhere.json",
                "visualkube/recipes/no_world.json"}) {
            assertFalse(Files.exists(data.resolve(file)), file);
        }
    }
}

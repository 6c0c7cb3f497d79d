/*
 * Checks the Recipes tab end to end through Host: which recipes are listed, how search narrows
 * them, what a picked recipe shows, and what Save, Disable, the item picker and New template write
 * into the visualkube_overrides pack. One temporary game folder holds a testpack with four recipes
 * and an items.txt list, and one recipe is hidden by a forge:false condition. Each test starts
 * with the override pack removed and the screen reopened on Recipes.
 */
package com.lanrovex.visualkube;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecipesPageTest {
    @TempDir
    static Path game;
    static Path overrides;

    @BeforeAll
    static void start() throws Exception {
        Path recipes = game.resolve("world/datapacks/testpack/data/minecraft/recipes");
        Host.write(recipes.resolve("diamond_pick.json"), """
                {"type": "minecraft:crafting_shaped", "pattern": ["XXX", " # ", " # "],
                 "key": {"X": {"item": "minecraft:diamond"}, "#": {"item": "minecraft:stick"}},
                 "result": {"item": "minecraft:diamond_pickaxe"}}""");
        Host.write(recipes.resolve("shapeless_pick.json"), """
                {"type": "minecraft:crafting_shapeless", "ingredients": [{"item": "minecraft:diamond"}, {"item": "minecraft:stick"}],
                 "result": {"item": "minecraft:diamond_pickaxe"}}""");
        Host.write(recipes.resolve("iron_from_ore.json"), """
                {"type": "minecraft:smelting", "ingredient": {"item": "minecraft:iron_ore"}, "result": "minecraft:iron_ingot"}""");
        // This recipe carries a forge:false condition, so it must never be listed.
        Host.write(recipes.resolve("hidden.json"), """
                {"type": "minecraft:crafting_shapeless", "conditions": [{"type": "forge:false"}],
                 "ingredients": [{"item": "minecraft:dirt"}], "result": {"item": "minecraft:stone"}}""");
        // The items the item picker can offer, one id per line.
        Host.write(game.resolve("items.txt"), "minecraft:diamond\nminecraft:stick\nminecraft:emerald\nminecraft:blaze_rod\n");
        overrides = game.resolve("world/datapacks/visualkube_overrides");
        Main.start(game);
    }

    @BeforeEach
    void openRecipesPage() throws IOException {
        if (Files.exists(overrides)) {
            // Paths are deleted deepest first by reverse sort, so each folder is already empty
            // when it is deleted and no test sees another test's files.
            try (Stream<Path> files = Files.walk(overrides)) {
                files.sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
            }
        }
        Host.run("open", "key K");
        Host.click("Recipes");
    }

    static JsonObject written(String path) throws IOException {
        return JsonParser.parseString(Files.readString(overrides.resolve(path))).getAsJsonObject();
    }

    @Test
    void listsEnabledRecipesAndSearchNarrowsByIdOrOutput() {
        String screen = Host.run("screen");
        assertTrue(screen.contains("button minecraft:diamond_pick") && screen.contains("button minecraft:shapeless_pick"), screen);
        assertTrue(screen.contains("button minecraft:iron_from_ore"), screen);
        assertFalse(screen.contains("hidden"), screen);

        // Upper-case output text still finds the smelting recipe, so matching ignores case and
        // covers the output as well as the id.
        Host.type("Search recipes", "IRON_INGOT");
        screen = Host.run("screen");
        assertTrue(screen.contains("button minecraft:iron_from_ore") && !screen.contains("pick"), screen);
        Host.type("Search recipes", "shapeless");
        screen = Host.run("screen");
        assertTrue(screen.contains("button minecraft:shapeless_pick") && !screen.contains("iron"), screen);
    }

    @Test
    void savesAnEditedShapedRecipeAndDisablesOthersWithItsOutput() throws IOException {
        Host.click("minecraft:diamond_pick");
        String screen = Host.run("screen");
        // Each value must appear as a box line or a preview line. The row " # " previews as "- |
        // minecraft:stick | -".
        for (String shown : new String[] {"box Type: minecraft:crafting_shaped", "box Row 1: XXX", "box Row 2:  # ",
                "box X: minecraft:diamond", "box #: minecraft:stick", "box Result: minecraft:diamond_pickaxe", "box Count: 1",
                "minecraft:diamond | minecraft:diamond | minecraft:diamond", "- | minecraft:stick | -",
                "Saves to " + overrides.resolve("data/minecraft/recipes/diamond_pick.json")}) {
            assertTrue(screen.contains(shown), shown + " in " + screen);
        }

        // Boxes are found by their labels: Row 1, the key symbol #, and Count.
        Host.type("Row 1", "X X");
        Host.type("#", "minecraft:blaze_rod");
        Host.type("Count", "2");
        String chat = Host.click("Save");
        // shapeless_pick makes the same diamond pickaxe, so Save reports it as one duplicate and
        // writes it with a forge:false condition.
        assertTrue(chat.contains("[chat] [Visual Kube] Saved replacement for minecraft:diamond_pick and disabled 1 duplicate"), chat);
        assertTrue(Files.exists(overrides.resolve("pack.mcmeta")));
        JsonObject pick = written("data/minecraft/recipes/diamond_pick.json");
        // Only the first row was edited, so the other two rows keep their text.
        assertEquals("[\"X X\",\" # \",\" # \"]", pick.get("pattern").toString());
        assertEquals("minecraft:blaze_rod", pick.getAsJsonObject("key").getAsJsonObject("#").get("item").getAsString());
        assertEquals(2, pick.getAsJsonObject("result").get("count").getAsInt());
        assertEquals("forge:false", written("data/minecraft/recipes/shapeless_pick.json")
                .getAsJsonArray("conditions").get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    void shapelessAndSmeltingRecipesSaveTheIngredientsOfTheirRows() throws IOException {
        Host.click("minecraft:shapeless_pick");
        // Two distinct ingredients show as the single row "ab".
        assertTrue(Host.run("screen").contains("box Row 1: ab"));
        // Repeating a letter repeats its ingredient in the saved list.
        Host.type("Row 1", "aab");
        Host.click("Save");
        assertEquals("[{\"item\":\"minecraft:diamond\"},{\"item\":\"minecraft:diamond\"},{\"item\":\"minecraft:stick\"}]",
                written("data/minecraft/recipes/shapeless_pick.json").get("ingredients").toString());

        Host.click("minecraft:iron_from_ore");
        assertTrue(Host.run("screen").contains("box a: minecraft:iron_ore"));
        // Editing key a of the smelting recipe replaces its single ingredient.
        Host.type("a", "minecraft:raw_iron");
        Host.click("Save");
        assertEquals("{\"item\":\"minecraft:raw_iron\"}", written("data/minecraft/recipes/iron_from_ore.json").get("ingredient").toString());
    }

    @Test
    void anItemPressedInTheItemListBecomesTheResultAndKeepsOtherEdits() {
        Host.click("minecraft:diamond_pick");
        Host.type("Row 1", "X X");
        Host.type("Count", "2");
        // "emer" narrows the item list to emerald, and picking it must keep the row and count
        // typed before.
        Host.type("Search items", "emer");
        Host.click("minecraft:emerald");
        String screen = Host.run("screen");
        assertTrue(screen.contains("box Result: minecraft:emerald") && screen.contains("box Row 1: X X")
                && screen.contains("box Count: 2"), screen);
    }

    @Test
    void disableWritesAPlaceholderForTheSelectedRecipe() throws IOException {
        Host.click("minecraft:iron_from_ore");
        assertTrue(Host.click("Disable").contains("[chat] [Visual Kube] Disabled recipe minecraft:iron_from_ore."));
        assertEquals("forge:false", written("data/minecraft/recipes/iron_from_ore.json")
                .getAsJsonArray("conditions").get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    void newTemplateWritesACookingOrShapedRecipe() throws IOException {
        Host.type("Template name", "iron_bits");
        Host.type("Type", "minecraft:blasting");
        Host.type("Result", "minecraft:iron_nugget");
        assertTrue(Host.click("New template").contains("Created recipe template visualkube:iron_bits."));
        JsonObject cooking = written("data/visualkube/recipes/iron_bits.json");
        assertEquals("minecraft:iron_nugget", cooking.get("result").getAsString());
        assertTrue(cooking.has("ingredient"));

        // With the name emptied the template is saved as visual_template. The type and result
        // boxes keep what was typed earlier, because nothing rebuilt them.
        Host.type("Template name", "");
        Host.type("Type", "minecraft:crafting_shaped");
        // Count text that is not a number is written as 1.
        Host.type("Count", "many");
        Host.click("New template");
        JsonObject shaped = written("data/visualkube/recipes/visual_template.json");
        assertEquals(3, shaped.getAsJsonArray("pattern").size());
        assertEquals("{\"item\":\"minecraft:iron_nugget\",\"count\":1}", shaped.get("result").toString());
    }

    @Test
    void runtimeIngredientsFillKeysTheFileDoesNotName() {
        Item emerald = null;
        // Finds the emerald Item by its registry id. The loop has no break, but only one item can
        // match.
        for (Item item : BuiltInRegistries.f_257033_) {
            if (BuiltInRegistries.f_257033_.m_7981_(item).equals(new ResourceLocation("minecraft:emerald"))) {
                emerald = item;
            }
        }
        ItemStack emeralds = new ItemStack(emerald);
        // Registers a runtime recipe under shapeless_pick, with three emerald ingredients and
        // emerald output.
        Minecraft.m_91087_().m_91092_().m_129894_().put(new ResourceLocation("minecraft", "shapeless_pick"), new Recipe<>() {
            @Override
            public NonNullList<Ingredient> m_7527_() {
                NonNullList<Ingredient> ingredients = new NonNullList<>();
                for (int slot = 0; slot < 3; slot++) {
                    ingredients.add(new Ingredient(emeralds));
                }
                return ingredients;
            }

            @Override
            public ItemStack m_8043_(RegistryAccess registries) {
                return emeralds;
            }
        });
        // Recipes is pressed again so the scan runs after the runtime recipe is in place.
        Host.click("Recipes");
        Host.click("minecraft:shapeless_pick");
        String screen = Host.run("screen");
        // The three identical runtime ingredients show as row aaa with key a set to emerald, in
        // place of the file's diamond and stick.
        assertTrue(screen.contains("box Row 1: aaa") && screen.contains("box a: minecraft:emerald"), screen);
    }
}

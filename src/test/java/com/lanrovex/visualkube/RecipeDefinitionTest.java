/*
 * Unit tests of RecipeDefinition on its own, with no host started. They cover how edited rows and
 * keys are written back into shaped, shapeless, cooking and smithing JSON, how a recipe without a
 * pattern is shown as rows and keys, and how runtime ingredients and output fill gaps in the file.
 */
package com.lanrovex.visualkube;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrovex.visualkube.recipes.RecipeDefinition;
import com.lanrovex.visualkube.recipes.RecipeDefinition.KeyEntry;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class RecipeDefinitionTest {
    static RecipeDefinition recipe(String json) {
        return new RecipeDefinition(new ResourceLocation("test", "recipe"), JsonParser.parseString(json).getAsJsonObject(), "file/test");
    }

    static JsonObject edited(String json, List<String> rows, List<KeyEntry> keys) {
        // Blank type, tier, result and count are passed, so only the rows and keys affect what is
        // checked.
        return recipe(json).withVisualEdits("", "", rows, keys, "", "").json();
    }

    @Test
    void shapedEditsPadRowsKeepKeysInUseAndSetTheCount() {
        JsonObject json = recipe("""
                {"type": "minecraft:crafting_shaped", "pattern": ["AB"], "key": {"A": {"item": "a:a"}, "B": {"item": "b:b"}},
                 "result": {"item": "minecraft:stone"}}""")
                .withVisualEdits("", "", List.of("A", "AA"), List.of(new KeyEntry("A", "a:a"), new KeyEntry("B", "b:b")),
                        "minecraft:dirt", "3")
                .json();
        // Rows are padded with spaces to the widest row, so "A" becomes "A " beside "AA". Key B is
        // dropped because no row uses it anymore.
        assertEquals("[\"A \",\"AA\"]", json.get("pattern").toString());
        assertEquals("{\"A\":{\"item\":\"a:a\"}}", json.get("key").toString());
        // The count text "3" is stored as a number on the new result item.
        assertEquals("{\"item\":\"minecraft:dirt\",\"count\":3}", json.get("result").toString());
    }

    @Test
    void rowsGiveTheIngredientsOfShapelessCookingAndSmithingRecipes() {
        List<KeyEntry> keys = List.of(new KeyEntry("a", "a:a"), new KeyEntry("b", "#b:b"));
        // Spaces and empty rows are skipped, and each letter in reading order adds one ingredient,
        // so "a b", "", " a" gives a, b, a. A key value starting with # is written as a tag.
        assertEquals("[{\"item\":\"a:a\"},{\"tag\":\"b:b\"},{\"item\":\"a:a\"}]", edited("""
                {"type": "minecraft:crafting_shapeless", "ingredients": []}""", List.of("a b", "", " a"), keys)
                .get("ingredients").toString());
        // A cooking recipe takes its single ingredient from the first letter in the rows, here b.
        assertEquals("{\"tag\":\"b:b\"}", edited("""
                {"type": "minecraft:smelting", "ingredient": {"item": "x:x"}}""", List.of(" b"), keys).get("ingredient").toString());
        JsonObject smithing = edited("""
                {"type": "minecraft:smithing_transform", "template": {}, "base": {}, "addition": {}}""", List.of("ba", "b"), keys);
        // Smithing fills template, base and addition from the letters b, a, b in reading order.
        // The expected text has ", " separators because it is a List's toString of the three
        // elements.
        assertEquals("[{\"tag\":\"b:b\"}, {\"item\":\"a:a\"}, {\"tag\":\"b:b\"}]", List.of(smithing.get("template"),
                smithing.get("base"), smithing.get("addition")).toString());
    }

    @Test
    void aRecipeWithoutPatternShowsItsIngredientsAsRowsAndKeys() {
        RecipeDefinition shapeless = recipe("""
                {"type": "minecraft:crafting_shapeless", "ingredients": [{"item": "s:stone"}, {"item": "s:stick"},
                 {"item": "s:stone"}, {"tag": "s:coal"}]}""");
        // Ingredients become rows of at most three letters, so four ingredients give "aba" and
        // "c". Letters go to distinct ingredients in first-seen order, so the repeated stone
        // reuses a, and a tag shows with a leading #.
        assertEquals(List.of("aba", "c"), shapeless.patternRows());
        assertEquals(List.of(new KeyEntry("a", "s:stone"), new KeyEntry("b", "s:stick"), new KeyEntry("c", "#s:coal")),
                shapeless.keyEntries());
        RecipeDefinition smelting = recipe("""
                {"type": "minecraft:smelting", "ingredient": {"item": "s:ore"}}""");
        assertEquals(List.of("a"), smelting.patternRows());
        assertEquals(List.of(new KeyEntry("a", "s:ore")), smelting.keyEntries());
    }

    @Test
    void runtimeIngredientsFillWhatTheFileDoesNotName() {
        // The two extra arguments supply runtime ingredients per slot and a runtime output.
        RecipeDefinition shaped = new RecipeDefinition(new ResourceLocation("test", "recipe"), JsonParser.parseString("""
                {"type": "minecraft:crafting_shaped", "pattern": ["X ", " Y"],
                 "key": {"X": {"type": "forge:nbt"}, "Y": {"item": "s:stick"}}}""").getAsJsonObject(),
                "file/test", List.of("s:gem", "", "", "s:stick"), "s:crown");
        // Key X names no item in the file, so it takes s:gem from slot 0. The pattern "X ", " Y"
        // puts Y at slot index 3, which holds s:stick.
        assertEquals(List.of(new KeyEntry("X", "s:gem"), new KeyEntry("Y", "s:stick")), shaped.keyEntries());
        // Even with an empty key list, itemAt resolves X to s:gem.
        assertEquals("s:gem", shaped.itemAt(0, 0, shaped.patternRows(), List.of()));
        // The file has no result, so the runtime output is used.
        assertEquals("s:crown", shaped.output());
    }
}

/*
 * Holds one recipe's JSON with its id, source pack name and optional runtime-resolved ingredients
 * and output, and presents it as a crafting grid: pattern rows plus symbol-to-item key entries.
 * Shaped recipes take their grid from "pattern" and "key". Other recipes collect ingredient slots
 * from known fields, lay them out in rows whose width is guessed from the type string and the slot
 * count, and give each distinct item a letter. Runtime ingredients fill cells the JSON leaves
 * unresolved, and replace the JSON slots when they are longer. The edit methods never touch the
 * held JSON; they deep-copy it, write the edited grid or result into the copy, and return a new
 * record with the same runtime data.
 */
package com.lanrovex.visualkube.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Immutable holder whose json component is a mutable Gson tree that callers receive directly;
 * runtimeIngredients and runtimeOutput may be null or empty, and every method that reads them
 * checks for that.
 */
public record RecipeDefinition(
        ResourceLocation id,
        JsonObject json,
        String sourcePack,
        List<String> runtimeIngredients,
        String runtimeOutput) {
    /**
     * Builds a record with no runtime data, so output() falls back to "unknown" and every item
     * lookup comes from the JSON alone.
     */
    public RecipeDefinition(ResourceLocation id, JsonObject json, String sourcePack) {
        this(id, json, sourcePack, List.of(), "");
    }

    /**
     * Falls back to "unknown" when "type" is missing or not a primitive; preferredColumns matches
     * keywords in this string, so "unknown" gets the size-based layout.
     */
    public String type() {
        return stringField(json, "type", "unknown");
    }

    /**
     * "result" is tried before "output"; for {"item":"minecraft:stick","count":4} this returns
     * "minecraft:stick", while a bare string with neither ":" nor "#" is rejected and the runtime
     * output is used instead.
     */
    public String output() {
        JsonElement result = firstPresent(json, "result", "output");
        String jsonOutput = itemId(result, "");
        if (!jsonOutput.isBlank()) {
            return jsonOutput;
        }
        return runtimeOutput == null || runtimeOutput.isBlank() ? "unknown" : runtimeOutput;
    }

    /**
     * A blank id returns an unchanged copy; otherwise the current count is rewritten through
     * resultCount(), which gives "1" when there was none, so an explicit count of 1 is added.
     */
    public RecipeDefinition withResultItem(String itemId) {
        JsonObject copy = json.deepCopy();
        if (itemId == null || itemId.isBlank()) {
            return new RecipeDefinition(id, copy, sourcePack, runtimeIngredients, runtimeOutput);
        }
        copyResult(copy, itemId.trim(), resultCount());
        return new RecipeDefinition(id, copy, sourcePack, runtimeIngredients, runtimeOutput);
    }

    /**
     * pattern must not be null because it is streamed directly, but keys may be null and null rows
     * become empty strings; blank type, tier or result item leave those fields as they were.
     */
    public RecipeDefinition withVisualEdits(
            String type,
            String tier,
            List<String> pattern,
            List<KeyEntry> keys,
            String resultItem,
            String resultCount) {
        JsonObject copy = json.deepCopy();
        if (type != null && !type.isBlank()) {
            copy.addProperty("type", type.trim());
        }
        // A numeric tier is stored as a JSON number, so "3" becomes 3, and anything else, such as
        // "iv", is stored as a string.
        if (tier != null && !tier.isBlank()) {
            try {
                copy.addProperty("tier", Integer.parseInt(tier.trim()));
            } catch (NumberFormatException ignored) {
                copy.addProperty("tier", tier.trim());
            }
        }
        List<String> visualPattern = pattern.stream()
                .map(row -> row == null ? "" : row)
                .toList();
        // Shaped grids are padded to the widest row, so ["ab","c"] becomes ["ab","c "] and every
        // row has equal width.
        if (hasPatternRecipe()) {
            visualPattern = padRows(visualPattern);
        }
        // When every cell is blank the existing "pattern" is kept, so clearing the grid in the
        // editor does not write an empty pattern.
        boolean hasAnyIngredient = visualPattern.stream()
                .anyMatch(row -> row.chars().anyMatch(character -> character != ' '));
        // Rows that are all spaces are dropped only for the generic path, so they add no empty
        // ingredient placeholders.
        List<String> compactPattern = visualPattern.stream()
                .filter(row -> row.chars().anyMatch(character -> character != ' '))
                .toList();
        // Filling keys from the padded visual grid lets symbols that the editor left without an
        // item keep whatever item itemAt resolves from the stored JSON or runtime data.
        List<KeyEntry> visualKeys = mergeVisibleKeys(visualPattern, keys == null ? List.of() : keys);
        if (hasPatternRecipe()) {
            if (hasAnyIngredient) {
                JsonArray array = new JsonArray();
                visualPattern.forEach(array::add);
                copy.add("pattern", array);
            }
            if (!visualKeys.isEmpty()) {
                copy.add("key", keyObject(visualPattern, visualKeys));
            }
        } else {
            applyGenericIngredients(copy, compactPattern, visualKeys);
        }
        if (resultItem != null && !resultItem.isBlank()) {
            copyResult(copy, resultItem.trim(), resultCount == null ? "" : resultCount.trim());
        }
        return new RecipeDefinition(id, copy, sourcePack, runtimeIngredients, runtimeOutput);
    }

    /**
     * Each non-space character becomes a one-character string, matching how keyObject cuts symbols
     * down to one character.
     */
    private static Set<String> usedSymbols(List<String> pattern) {
        Set<String> symbols = new HashSet<>();
        for (String row : pattern) {
            for (int i = 0; i < row.length(); i++) {
                char symbol = row.charAt(i);
                if (symbol != ' ') {
                    symbols.add(String.valueOf(symbol));
                }
            }
        }
        return symbols;
    }

    /**
     * An empty list gives width 0 through orElse, so it returns an empty list.
     */
    private static List<String> padRows(List<String> pattern) {
        int width = pattern.stream().mapToInt(String::length).max().orElse(0);
        List<String> padded = new ArrayList<>();
        for (String row : pattern) {
            StringBuilder builder = new StringBuilder(row);
            while (builder.length() < width) {
                builder.append(' ');
            }
            padded.add(builder.toString());
        }
        return padded;
    }

    /**
     * Reads the stored JSON, not an edited copy, so whether a recipe is treated as shaped depends
     * only on the recipe as loaded.
     */
    private boolean hasPatternRecipe() {
        return (json.has("pattern") && json.get("pattern").isJsonArray())
                || (json.has("key") && json.get("key").isJsonObject());
    }

    /**
     * Entries with a blank symbol or item are skipped, only the first character of the trimmed
     * symbol is used, and symbols absent from the grid are dropped; a later entry for the same
     * symbol replaces an earlier one in the object.
     */
    private static JsonObject keyObject(List<String> cleanPattern, List<KeyEntry> keys) {
        JsonObject keyObject = new JsonObject();
        Set<String> usedSymbols = usedSymbols(cleanPattern);
        for (KeyEntry entry : keys) {
            if (entry.symbol().isBlank() || entry.item().isBlank()) {
                continue;
            }
            String symbol = entry.symbol().trim().substring(0, 1);
            if (!usedSymbols.contains(symbol)) {
                continue;
            }
            keyObject.add(symbol, ingredientObject(entry.item().trim()));
        }
        return keyObject;
    }

    /**
     * Works on a copy of keys and updates it while scanning, so once one cell of a symbol
     * resolves, later cells of that symbol return the same item through the keyed lookup in
     * itemAt; existing entries keep their place and new symbols are appended.
     */
    private List<KeyEntry> mergeVisibleKeys(List<String> pattern, List<KeyEntry> keys) {
        List<KeyEntry> merged = new ArrayList<>(keys);
        for (int row = 0; row < pattern.size(); row++) {
            String value = pattern.get(row);
            for (int col = 0; col < value.length(); col++) {
                char symbol = value.charAt(col);
                if (symbol == ' ') {
                    continue;
                }
                String item = itemAt(row, col, pattern, merged);
                if (!item.isBlank()) {
                    setEntry(merged, symbol, item);
                }
            }
        }
        return merged;
    }

    /**
     * Returns the slot list built from the stored JSON alone, with blank strings for empty or
     * unresolved slots.
     */
    private List<String> genericIngredientItems() {
        List<String> slots = new ArrayList<>();
        addIngredientSlots(json, slots);
        return slots;
    }

    /**
     * template, base and addition come first so that, for smithing-style recipes, slots 0 to 2
     * line up with the indexes that applyGenericIngredients writes back.
     */
    private static void addIngredientSlots(JsonObject object, List<String> slots) {
        addFieldSlots(object, "template", slots);
        addFieldSlots(object, "base", slots);
        addFieldSlots(object, "addition", slots);
        addFieldSlots(object, "ingredient", slots);
        addFieldSlots(object, "input", slots);
        addFieldSlots(object, "inputs", slots);
        addFieldSlots(object, "ingredients", slots);
        addFieldSlots(object, "catalyst", slots);
    }

    private static void addFieldSlots(JsonObject object, String field, List<String> slots) {
        if (object.has(field)) {
            addElementSlots(object.get(field), slots);
        }
    }

    /**
     * JSON null adds one blank slot, arrays are flattened in order, and an item-like value adds
     * one slot; any other object is searched through its values except result, output, type and
     * conditions, and primitives that do not look like item ids add nothing.
     */
    private static void addElementSlots(JsonElement element, List<String> slots) {
        if (element == null || element.isJsonNull()) {
            slots.add("");
            return;
        }
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                addElementSlots(child, slots);
            }
            return;
        }
        String directItem = itemId(element, "");
        // An object with "item", "id" or "tag" counts as one slot even when its id turns out
        // blank, which keeps slot positions aligned.
        if (!directItem.isBlank() || isIngredientObject(element)) {
            slots.add(directItem);
            return;
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (String key : object.keySet()) {
                if (!key.equals("result")
                        && !key.equals("output")
                        && !key.equals("type")
                        && !key.equals("conditions")) {
                    addElementSlots(object.get(key), slots);
                }
            }
        }
    }

    private static boolean isIngredientObject(JsonElement element) {
        if (!element.isJsonObject()) {
            return false;
        }
        JsonObject object = element.getAsJsonObject();
        return object.has("item") || object.has("id") || object.has("tag");
    }

    /**
     * Cuts slots into rows of the given width, writes a space for a blank slot and a letter for
     * each distinct item in order of first appearance; slots [x, "", y, x] with 3 columns give ["a
     * b", "a"], and the last row may be shorter.
     */
    private static List<String> patternFromSlots(List<String> slots, int columns) {
        List<String> rows = new ArrayList<>();
        if (slots.isEmpty()) {
            return rows;
        }
        List<String> unique = new ArrayList<>();
        for (int index = 0; index < slots.size(); index += columns) {
            StringBuilder row = new StringBuilder();
            for (int col = 0; col < columns && index + col < slots.size(); col++) {
                String item = slots.get(index + col);
                if (item.isBlank()) {
                    row.append(' ');
                    continue;
                }
                // Numbering distinct items by first appearance is the same rule keyEntries uses on
                // the same slot list, so the letters here match the derived key entries.
                int uniqueIndex = unique.indexOf(item);
                if (uniqueIndex < 0) {
                    unique.add(item);
                    uniqueIndex = unique.size() - 1;
                }
                row.append(symbolForIndex(uniqueIndex));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /**
     * Always returns at least 1, which patternFromSlots needs to advance. Type keywords are
     * checked first, so any type containing "crafting" gets 3 columns; otherwise size 4 gives
     * ceil(sqrt 4) = 2, size 6 gives 3 through the divisible-by-3 test, and size 10 gives 5.
     */
    private static int preferredColumns(int size, String recipeType) {
        String type = recipeType == null ? "" : recipeType;
        if (type.contains("extreme") || type.contains("shaped_table") || type.contains("9x9")) {
            return 9;
        }
        if (type.contains("smithing") || type.contains("anvil")) {
            return Math.min(3, Math.max(1, size));
        }
        if (type.contains("smelting")
                || type.contains("blasting")
                || type.contains("smoking")
                || type.contains("campfire")) {
            return 1;
        }
        if (type.contains("crafting") || type.contains("shapeless")) {
            return 3;
        }
        if (size <= 1) {
            return 1;
        }
        if (size == 2 || size == 3) {
            return size;
        }
        int sqrt = (int) Math.ceil(Math.sqrt(size));
        if (sqrt * sqrt == size) {
            return sqrt;
        }
        if (size % 9 == 0) {
            return 9;
        }
        if (size % 5 == 0) {
            return 5;
        }
        if (size % 3 == 0) {
            return 3;
        }
        return Math.min(9, sqrt);
    }

    /**
     * The 62 symbols cover indexes 0 to 61; any other index gets "z".
     */
    private static String symbolForIndex(int index) {
        String symbols = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        return index >= 0 && index < symbols.length() ? String.valueOf(symbols.charAt(index)) : "z";
    }

    /**
     * Flattens the grid row by row into one ingredient per cell; smithing-style recipes keep blank
     * cells as empty objects so positions 0, 1 and 2 still map to template, base and addition.
     */
    private static void applyGenericIngredients(JsonObject copy, List<String> pattern, List<KeyEntry> keys) {
        List<JsonElement> ingredients = ingredientsFromPattern(pattern, keys);
        if (copy.has("template") || copy.has("base") || copy.has("addition")) {
            setLinearField(copy, "template", ingredients, 0);
            setLinearField(copy, "base", ingredients, 1);
            setLinearField(copy, "addition", ingredients, 2);
            return;
        }
        // Other recipe shapes drop the empty placeholders, then write into the first existing
        // array among ingredients, inputs and input, then a single "ingredient", and otherwise
        // create "ingredients".
        ingredients.removeIf(ingredient -> ingredient.getAsJsonObject().size() == 0);
        if (copy.has("ingredients") && copy.get("ingredients").isJsonArray()) {
            replaceArray(copy.getAsJsonArray("ingredients"), ingredients);
            return;
        }
        if (copy.has("inputs") && copy.get("inputs").isJsonArray()) {
            replaceArray(copy.getAsJsonArray("inputs"), ingredients);
            return;
        }
        if (copy.has("input") && copy.get("input").isJsonArray()) {
            replaceArray(copy.getAsJsonArray("input"), ingredients);
            return;
        }
        if (copy.has("ingredient")) {
            // A single-ingredient recipe takes the first non-empty cell, or an empty object when
            // there is none.
            copy.add("ingredient", ingredients.isEmpty() ? new JsonObject() : ingredients.get(0));
            return;
        }
        JsonArray array = new JsonArray();
        ingredients.forEach(array::add);
        copy.add("ingredients", array);
    }

    /**
     * Adds exactly one element per character, spaces included, with an empty object for a blank or
     * unknown symbol, so list positions equal flat grid positions.
     */
    private static List<JsonElement> ingredientsFromPattern(List<String> pattern, List<KeyEntry> keys) {
        List<JsonElement> ingredients = new ArrayList<>();
        for (String row : pattern) {
            for (int i = 0; i < row.length(); i++) {
                String item = itemForSymbol(row.charAt(i), keys);
                ingredients.add(item.isBlank() ? new JsonObject() : ingredientObject(item));
            }
        }
        return ingredients;
    }

    /**
     * The first entry whose symbol equals the character exactly wins, so an entry with a padded or
     * multi-character symbol never matches.
     */
    private static String itemForSymbol(char symbol, List<KeyEntry> keys) {
        if (symbol == ' ') {
            return "";
        }
        String key = String.valueOf(symbol);
        for (KeyEntry entry : keys) {
            if (entry.symbol().equals(key)) {
                return entry.item();
            }
        }
        return "";
    }

    /**
     * A leading "#" becomes a "tag" field without the "#", the reverse of how itemId prefixes
     * tags, so tags round-trip.
     */
    private static JsonObject ingredientObject(String item) {
        JsonObject ingredient = new JsonObject();
        if (item.startsWith("#")) {
            ingredient.addProperty("tag", item.substring(1));
        } else {
            ingredient.addProperty("item", item);
        }
        return ingredient;
    }

    /**
     * Only fields that already exist are replaced, and only when the grid produced enough cells
     * for that index.
     */
    private static void setLinearField(JsonObject object, String field, List<JsonElement> ingredients, int index) {
        if (object.has(field) && index < ingredients.size()) {
            object.add(field, ingredients.get(index));
        }
    }

    /**
     * Empties and refills the array in place, so the array already inside the copied JSON receives
     * the new contents.
     */
    private static void replaceArray(JsonArray target, List<JsonElement> ingredients) {
        while (target.size() > 0) {
            target.remove(0);
        }
        ingredients.forEach(target::add);
    }

    /**
     * A stored "pattern" array is returned row by row as written; otherwise rows are derived from
     * the best slot list.
     */
    public List<String> patternRows() {
        List<String> rows = new ArrayList<>();
        if (json.has("pattern") && json.get("pattern").isJsonArray()) {
            for (JsonElement row : json.getAsJsonArray("pattern")) {
                rows.add(row.getAsString());
            }
            return rows;
        }
        List<String> slots = bestIngredientSlots();
        return patternFromSlots(slots, preferredColumns(slots.size(), type()));
    }

    /**
     * For shaped recipes the entries follow the stored key order and then runtime items fill
     * symbols whose key resolves blank; for other recipes each distinct slot item gets the next
     * letter, matching the rows from patternRows.
     */
    public List<KeyEntry> keyEntries() {
        List<KeyEntry> entries = new ArrayList<>();
        if (json.has("key") && json.get("key").isJsonObject()) {
            JsonObject key = json.getAsJsonObject("key");
            for (String symbol : key.keySet()) {
                JsonElement ingredient = key.get(symbol);
                String item = itemId(ingredient, "");
                entries.add(new KeyEntry(symbol, item));
            }
            addRuntimeKeys(entries);
            return entries;
        }
        List<String> slots = bestIngredientSlots();
        List<String> used = new ArrayList<>();
        for (String item : slots) {
            if (!item.isBlank() && !used.contains(item)) {
                used.add(item);
                entries.add(new KeyEntry(symbolForIndex(used.size() - 1), item));
            }
        }
        return entries;
    }

    /**
     * Resolves a cell in this order: the key entry, the runtime ingredients, and, only for recipes
     * that are not shaped, the JSON slot at the cell's flat index; out-of-range cells and spaces
     * give "".
     */
    public String itemAt(int row, int col, List<String> pattern, List<KeyEntry> keys) {
        if (row < 0 || col < 0 || row >= pattern.size()) {
            return "";
        }
        String patternRow = pattern.get(row);
        char symbol = col < patternRow.length() ? patternRow.charAt(col) : ' ';
        if (symbol == ' ') {
            return "";
        }
        String keyed = itemForSymbol(symbol, keys);
        if (!keyed.isBlank()) {
            return keyed;
        }
        String runtime = runtimeItemAt(row, col, pattern);
        if (!runtime.isBlank()) {
            return runtime;
        }
        if (hasPatternRecipe()) {
            return "";
        }
        // The flat index lines up with the slot list because derived rows hold one character per
        // slot, blanks included.
        int index = flatIndex(row, col, pattern);
        List<String> slots = bestIngredientSlots();
        return index >= 0 && index < slots.size() ? slots.get(index) : "";
    }

    /**
     * When the runtime list has one item per cell it is indexed by flat position; otherwise it is
     * taken as one item per non-blank cell, so for ["ab","c "] and three items, cell (1,0) reads
     * item 2.
     */
    private String runtimeItemAt(int row, int col, List<String> pattern) {
        if (runtimeIngredients == null || runtimeIngredients.isEmpty()) {
            return "";
        }
        int totalSlots = pattern.stream().mapToInt(String::length).sum();
        if (runtimeIngredients.size() == totalSlots) {
            int index = flatIndex(row, col, pattern);
            return index >= 0 && index < runtimeIngredients.size() ? runtimeIngredients.get(index) : "";
        }
        int filledIndex = filledIndex(row, col, pattern);
        return filledIndex >= 0 && filledIndex < runtimeIngredients.size() ? runtimeIngredients.get(filledIndex) : "";
    }

    /**
     * Adds the lengths of earlier rows to col, so for ["ab","c "] cell (1,1) gives 3; a column
     * past the row's end or a missing row gives -1.
     */
    private static int flatIndex(int row, int col, List<String> pattern) {
        int index = 0;
        for (int currentRow = 0; currentRow < pattern.size(); currentRow++) {
            String value = pattern.get(currentRow);
            if (currentRow == row) {
                return col < value.length() ? index + col : -1;
            }
            index += value.length();
        }
        return -1;
    }

    /**
     * Counts non-space cells before the target in reading order; a blank or out-of-range target
     * gives -1.
     */
    private static int filledIndex(int row, int col, List<String> pattern) {
        int index = 0;
        for (int currentRow = 0; currentRow < pattern.size(); currentRow++) {
            String value = pattern.get(currentRow);
            for (int currentCol = 0; currentCol < value.length(); currentCol++) {
                char symbol = value.charAt(currentCol);
                if (currentRow == row && currentCol == col) {
                    return symbol == ' ' ? -1 : index;
                }
                if (symbol != ' ') {
                    index++;
                }
            }
        }
        return -1;
    }

    /**
     * Walks the grid with a cursor into the runtime list: blanks move it only when the list holds
     * every cell, cells whose symbol already has an item consume a runtime item, and other symbols
     * take the item at the cursor.
     */
    private void addRuntimeKeys(List<KeyEntry> entries) {
        if (runtimeIngredients == null || runtimeIngredients.isEmpty()) {
            return;
        }
        List<String> rows = patternRows();
        int runtimeIndex = 0;
        boolean includesEmptySlots = runtimeIngredients.size() == rows.stream().mapToInt(String::length).sum();
        for (String row : rows) {
            for (int col = 0; col < row.length(); col++) {
                char symbol = row.charAt(col);
                if (symbol == ' ') {
                    if (includesEmptySlots) {
                        runtimeIndex++;
                    }
                    continue;
                }
                if (hasKey(entries, symbol) && !itemForSymbol(symbol, entries).isBlank()) {
                    if (includesEmptySlots || runtimeIndex < runtimeIngredients.size()) {
                        runtimeIndex++;
                    }
                } else if (runtimeIndex < runtimeIngredients.size()) {
                    String item = runtimeIngredients.get(runtimeIndex);
                    if (!item.isBlank()) {
                        // setEntry replaces, so when one unkeyed symbol appears in several cells
                        // the last non-blank runtime item read for it is kept.
                        setEntry(entries, symbol, item);
                    }
                    runtimeIndex++;
                }
            }
        }
    }

    private static boolean hasKey(List<KeyEntry> entries, char symbol) {
        String key = String.valueOf(symbol);
        for (KeyEntry entry : entries) {
            if (entry.symbol().equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the first entry with the same symbol at its position, or appends a new one when
     * none exists.
     */
    private static void setEntry(List<KeyEntry> entries, char symbol, String item) {
        String key = String.valueOf(symbol);
        for (int i = 0; i < entries.size(); i++) {
            KeyEntry entry = entries.get(i);
            if (entry.symbol().equals(key)) {
                entries.set(i, new KeyEntry(key, item));
                return;
            }
        }
        entries.add(new KeyEntry(key, item));
    }

    /**
     * Runtime ingredients are used when the JSON yields no slots or the runtime list is longer; on
     * equal length the JSON slots win.
     */
    private List<String> bestIngredientSlots() {
        List<String> jsonSlots = genericIngredientItems();
        if (runtimeIngredients == null || runtimeIngredients.isEmpty()) {
            return jsonSlots;
        }
        if (jsonSlots.isEmpty() || runtimeIngredients.size() > jsonSlots.size()) {
            return runtimeIngredients;
        }
        return jsonSlots;
    }

    /**
     * A primitive tier is returned as a string, so 3 gives "3"; a missing or non-primitive tier
     * gives "".
     */
    public String tier() {
        return json.has("tier") && json.get("tier").isJsonPrimitive()
                ? json.get("tier").getAsString()
                : "";
    }

    /**
     * Gives "1" when there is no result object or it has no count, including when the result is a
     * plain string.
     */
    public String resultCount() {
        JsonElement result = firstPresent(json, "result", "output");
        if (result != null && result.isJsonObject()) {
            JsonObject object = result.getAsJsonObject();
            if (object.has("count")) {
                return object.get("count").getAsString();
            }
        }
        return "1";
    }

    /**
     * Serializes the held JSON with the shared Gson instance from RecipeLibrary.
     */
    public String prettyJson() {
        return RecipeLibrary.GSON.toJson(json);
    }

    private static String stringField(JsonObject object, String key, String fallback) {
        return object.has(key) && object.get(key).isJsonPrimitive()
                ? object.get(key).getAsString()
                : fallback;
    }

    /**
     * The first key wins whenever present, even if its value is JSON null.
     */
    private static JsonElement firstPresent(JsonObject object, String first, String second) {
        if (object.has(first)) {
            return object.get(first);
        }
        if (object.has(second)) {
            return object.get(second);
        }
        return null;
    }

    /**
     * Strings must look like item ids, arrays use their first element, and objects try item, then
     * id, then tag, then nested result, output, stack and itemStack; {"tag":"c:ingots"} gives
     * "#c:ingots".
     */
    private static String itemId(JsonElement element, String fallback) {
        if (element == null || element.isJsonNull()) {
            return fallback;
        }
        if (element.isJsonPrimitive()) {
            String value = element.getAsString();
            return looksLikeItemId(value) ? value : fallback;
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            return array.isEmpty() ? fallback : itemId(array.get(0), fallback);
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("item")) {
                return object.get("item").getAsString();
            }
            if (object.has("id")) {
                return object.get("id").getAsString();
            }
            if (object.has("tag")) {
                return "#" + object.get("tag").getAsString();
            }
            for (String key : List.of("result", "output", "stack", "itemStack")) {
                if (object.has(key)) {
                    String nested = itemId(object.get(key), "");
                    if (!nested.isBlank()) {
                        return nested;
                    }
                }
            }
        }
        return fallback;
    }

    /**
     * Only a "#" prefix or a namespace colon qualifies, so plain words and numbers are not treated
     * as item ids.
     */
    private static boolean looksLikeItemId(String value) {
        return value != null && (value.startsWith("#") || value.contains(":"));
    }

    /**
     * Reuses an existing result object so its other fields survive, or starts a new one when the
     * result is absent or not an object.
     */
    private static void copyResult(JsonObject copy, String itemId, String count) {
        JsonElement result = firstPresent(copy, "result", "output");
        JsonObject resultObject = result != null && result.isJsonObject() ? result.getAsJsonObject() : new JsonObject();
        boolean useId = resultObject.has("id") && !resultObject.has("item");
        // A tag goes into "tag" only when the object already used "tag" without "item"; otherwise
        // it is written to "item" with the "#" kept, and plain ids follow the object's existing
        // "id" or "item" style.
        if (itemId.startsWith("#")) {
            if (resultObject.has("tag") && !resultObject.has("item")) {
                resultObject.addProperty("tag", itemId.substring(1));
            } else {
                resultObject.addProperty("item", itemId);
            }
        } else if (useId) {
            resultObject.addProperty("id", itemId);
        } else {
            resultObject.addProperty("item", itemId);
        }
        if (!count.isBlank()) {
            try {
                resultObject.addProperty("count", Integer.parseInt(count));
            } catch (NumberFormatException ignored) {
                resultObject.addProperty("count", count);
            }
        }
        // Writes back under "output" only when the recipe used "output" and had no "result";
        // otherwise it writes "result".
        copy.add(copy.has("output") && !copy.has("result") ? "output" : "result", resultObject);
    }

    /**
     * Pairs a grid symbol, normally one character, with an item id or "#"-prefixed tag that is
     * blank when unresolved.
     */
    public record KeyEntry(String symbol, String item) {}
}

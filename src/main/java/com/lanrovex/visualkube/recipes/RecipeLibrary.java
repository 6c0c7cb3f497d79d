/*
 * Reads recipe JSON from the running integrated server and writes replacement or placeholder
 * recipe files into a visualkube_overrides datapack folder inside the world. scanRecipes pairs
 * each parsed file with the ingredient and output item ids of the recipe the server has loaded
 * under the same id, and skips files that carry a forge:false condition. writeOverride and
 * disableRecipe write into that pack, and writeOverride also replaces every other recipe with the
 * same output by a placeholder. The methods that need the server get it through server() and
 * report results to the player's chat through send(); changes only apply after /reload.
 */
package com.lanrovex.visualkube.recipes;

import com.lanrovex.visualkube.VisualKube;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.storage.LevelResource;

public final class RecipeLibrary {
    /**
     * Shared pretty-printing instance, so override and placeholder files are written indented and
     * readable.
     */
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Pack metadata is rewritten on every write, so the folder stays a loadable datapack even if
     * the file was removed between writes.
     */
    private static final String PACK_META = "{\n  \"pack\": {\n    \"description\": \"Visual Kube generated recipe overrides\",\n    \"pack_format\": 15\n  }\n}\n";

    private RecipeLibrary() {
    }

    /**
     * Returns an empty list when there is no server; a file that fails to read or parse is logged
     * and left out rather than stopping the scan.
     */
    public static List<RecipeDefinition> scanRecipes() {
        MinecraftServer server = server();
        if (server == null) {
            return List.of();
        }

        List<RecipeDefinition> recipes = new ArrayList<>();
        // Lists resources under the recipes folder whose path ends in .json; the loop repeats the
        // prefix and suffix test so the substring arithmetic never runs on a path that lacks them.
        Map<ResourceLocation, Resource> resources = server.m_177941_().m_214159_(
                "recipes",
                location -> location.m_135815_().endsWith(".json")
        );

        for (Map.Entry<ResourceLocation, Resource> entry : resources.entrySet()) {
            ResourceLocation fileId = entry.getKey();
            String path = fileId.m_135815_();
            if (!path.startsWith("recipes/") || !path.endsWith(".json")) {
                continue;
            }

            // Strips the folder and extension: recipes/oak_planks.json in namespace minecraft
            // gives minecraft:oak_planks, and a nested recipes/a/b.json keeps a/b.
            String recipePath = path.substring("recipes/".length(), path.length() - ".json".length());
            ResourceLocation recipeId = new ResourceLocation(fileId.m_135827_(), recipePath);
            try (Reader reader = new InputStreamReader(entry.getValue().m_215507_(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                // Files with a forge:false condition, including the placeholders this class
                // writes, are left out of the list.
                if (isDisabledRecipe(json)) {
                    continue;
                }
                recipes.add(new RecipeDefinition(
                        recipeId,
                        json,
                        entry.getValue().m_215506_(),
                        runtimeIngredients(server, recipeId),
                        runtimeOutput(server, recipeId)
                ));
            } catch (Exception error) {
                VisualKube.LOGGER.warn("Could not index recipe {}", fileId, error);
            }
        }

        // Sorting by the id string gives a stable order that does not depend on the resource map's
        // iteration order.
        recipes.sort(Comparator.comparing(definition -> definition.id().toString()));
        return recipes;
    }

    /**
     * Reads the item registry directly, so unlike the recipe methods it works without a server.
     */
    public static List<ResourceLocation> scanItems() {
        List<ResourceLocation> items = new ArrayList<>();
        for (Item item : BuiltInRegistries.f_257033_) {
            items.add(BuiltInRegistries.f_257033_.m_7981_(item));
        }
        items.sort(Comparator.comparing(ResourceLocation::toString));
        return items;
    }

    /**
     * Yields one string per ingredient of the loaded recipe with this id, or an empty list when
     * the server has no recipe under that id.
     */
    private static List<String> runtimeIngredients(MinecraftServer server, ResourceLocation recipeId) {
        return server.m_129894_().m_44043_(recipeId)
                .map(recipe -> recipe.m_7527_().stream()
                        .map(RecipeLibrary::firstIngredientItem)
                        .toList())
                .orElse(List.of());
    }

    private static String firstIngredientItem(Ingredient ingredient) {
        ItemStack[] items = ingredient.m_43908_();
        // An ingredient with no stacks, or whose first stack fails the m_41619_ check, becomes an
        // empty string so positions still line up with the ingredient slots; for ingredients
        // listing several items only the first is reported.
        if (items.length == 0 || items[0].m_41619_()) {
            return "";
        }
        return BuiltInRegistries.f_257033_.m_7981_(items[0].m_41720_()).toString();
    }

    /**
     * Empty string when the server has no loaded recipe under this id.
     */
    private static String runtimeOutput(MinecraftServer server, ResourceLocation recipeId) {
        return server.m_129894_().m_44043_(recipeId)
                .map(recipe -> outputItem(recipe, server))
                .orElse("");
    }

    private static String outputItem(Recipe<?> recipe, MinecraftServer server) {
        ItemStack result = recipe.m_8043_(server.m_206579_());
        if (result.m_41619_()) {
            return "";
        }
        return BuiltInRegistries.f_257033_.m_7981_(result.m_41720_()).toString();
    }

    public static boolean writeOverride(RecipeDefinition recipe) {
        return writeOverride(recipe, List.of());
    }

    /**
     * allRecipes supplies the candidates for duplicate-output removal; the one-argument overload
     * passes an empty list, so only the recipe itself is written.
     */
    public static boolean writeOverride(RecipeDefinition recipe, List<RecipeDefinition> allRecipes) {
        MinecraftServer server = server();
        if (server == null) {
            send("Open a singleplayer world before writing recipe overrides.");
            return false;
        }

        // For id minecraft:oak_planks the override lands at
        // visualkube_overrides/data/minecraft/recipes/oak_planks.json under this directory, the
        // same path outputPath reports.
        Path datapacks = server.m_129843_(LevelResource.f_78180_);
        Path pack = datapacks.resolve("visualkube_overrides");
        Path recipePath = pack.resolve("data")
                .resolve(recipe.id().m_135827_())
                .resolve("recipes")
                .resolve(recipe.id().m_135815_() + ".json");
        // Copy of the recipe under the mod's own namespace, removed once the real override is written
        Path staleCustomPath = pack.resolve("data")
                .resolve("visualkube")
                .resolve("recipes")
                .resolve(recipe.id().m_135827_())
                .resolve(recipe.id().m_135815_() + ".json");

        try {
            // Creating the recipe folder also creates the pack folder, which the pack.mcmeta write
            // below needs to exist.
            Files.createDirectories(recipePath.getParent());
            Files.writeString(pack.resolve("pack.mcmeta"), PACK_META, StandardCharsets.UTF_8);
            // Removals run before the replacement is written; an IOException part-way leaves the
            // earlier placeholders in place and the replacement unwritten, and the catch reports
            // failure.
            int removed = writeOutputRemovals(pack, recipe, allRecipes);
            Files.writeString(recipePath, recipe.prettyJson(), StandardCharsets.UTF_8);
            Files.deleteIfExists(staleCustomPath);
            send("Saved replacement for " + recipe.id() + " and disabled " + removed + " duplicate output recipe(s). Run /reload.");
            return true;
        } catch (IOException error) {
            VisualKube.LOGGER.error("Could not write recipe override {}", recipe.id(), error);
            send("Could not write recipe override. Check the log.");
            return false;
        }
    }

    public static boolean disableRecipe(RecipeDefinition recipe) {
        MinecraftServer server = server();
        if (server == null) {
            send("Open a singleplayer world before disabling recipes.");
            return false;
        }

        Path pack = server.m_129843_(LevelResource.f_78180_).resolve("visualkube_overrides");
        Path recipePath = pack.resolve("data")
                .resolve(recipe.id().m_135827_())
                .resolve("recipes")
                .resolve(recipe.id().m_135815_() + ".json");

        try {
            Files.createDirectories(recipePath.getParent());
            Files.writeString(pack.resolve("pack.mcmeta"), PACK_META, StandardCharsets.UTF_8);
            // Overwrites any replacement that writeOverride wrote earlier at the same path.
            Files.writeString(recipePath, GSON.toJson(disabledRecipe()), StandardCharsets.UTF_8);
            send("Disabled recipe " + recipe.id() + ". Run /reload.");
            return true;
        } catch (IOException error) {
            VisualKube.LOGGER.error("Could not disable recipe {}", recipe.id(), error);
            send("Could not disable recipe. Check the log.");
            return false;
        }
    }

    // Disables every other recipe producing the same output item as the replacement
    private static int writeOutputRemovals(Path pack, RecipeDefinition replacement, List<RecipeDefinition> allRecipes) throws IOException {
        String output = replacement.output();
        // Null, blank, unknown and complex outputs disable nothing and return 0, so recipes
        // sharing one of those values are not treated as duplicates.
        if (output == null || output.isBlank() || output.equals("unknown") || output.equals("complex")) {
            return 0;
        }

        int removed = 0;
        for (RecipeDefinition candidate : allRecipes) {
            // The replacement's own id is skipped so its override is not turned into a
            // placeholder. Example: replacing A (output minecraft:stick) among A, B (stick) and C
            // (torch) writes only B and returns 1; an id listed twice is written and counted
            // twice.
            if (candidate.id().equals(replacement.id()) || !output.equals(candidate.output())) {
                continue;
            }

            Path removePath = pack.resolve("data")
                    .resolve(candidate.id().m_135827_())
                    .resolve("recipes")
                    .resolve(candidate.id().m_135815_() + ".json");
            Files.createDirectories(removePath.getParent());
            Files.writeString(removePath, GSON.toJson(disabledRecipe()), StandardCharsets.UTF_8);
            removed++;
        }
        return removed;
    }

    /**
     * True only when a conditions array holds an object whose type is forge:false; a missing or
     * non-array conditions field and non-object entries do not count.
     */
    private static boolean isDisabledRecipe(JsonObject json) {
        if (!json.has("conditions") || !json.get("conditions").isJsonArray()) {
            return false;
        }

        for (JsonElement conditionElement : json.getAsJsonArray("conditions")) {
            if (!conditionElement.isJsonObject()) {
                continue;
            }
            JsonObject condition = conditionElement.getAsJsonObject();
            if (condition.has("type") && condition.get("type").getAsString().equals("forge:false")) {
                return true;
            }
        }
        return false;
    }

    // Placeholder recipe that never loads because of its forge:false condition
    private static JsonObject disabledRecipe() {
        // Builds a new object on each call; the barrier ingredient and result only give it the
        // fields of a shapeless recipe, and the forge:false condition is what isDisabledRecipe
        // detects on the next scan.
        JsonObject root = new JsonObject();
        root.addProperty("type", "minecraft:crafting_shapeless");

        JsonArray conditions = new JsonArray();
        JsonObject condition = new JsonObject();
        condition.addProperty("type", "forge:false");
        conditions.add(condition);
        root.add("conditions", conditions);

        JsonArray ingredients = new JsonArray();
        JsonObject ingredient = new JsonObject();
        ingredient.addProperty("item", "minecraft:barrier");
        ingredients.add(ingredient);
        root.add("ingredients", ingredients);

        JsonObject result = new JsonObject();
        result.addProperty("item", "minecraft:barrier");
        root.add("result", result);
        return root;
    }

    /**
     * Mirrors the path built in writeOverride and disableRecipe, so a change to one must be made
     * in all three.
     */
    public static String outputPath(RecipeDefinition recipe) {
        MinecraftServer server = server();
        if (server == null) {
            return "No singleplayer server";
        }
        return server.m_129843_(LevelResource.f_78180_)
                .resolve("visualkube_overrides")
                .resolve("data")
                .resolve(recipe.id().m_135827_())
                .resolve("recipes")
                .resolve(recipe.id().m_135815_() + ".json")
                .toString();
    }

    private static MinecraftServer server() {
        // Callers treat a null result as no singleplayer world being open and stop before touching
        // any files.
        return Minecraft.m_91087_().m_91092_();
    }

    private static void send(String message) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a player the message is dropped and nothing is logged.
        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_213846_(Component.m_237113_("[Visual Kube] " + message));
        }
    }

    /**
     * Case-insensitive substring match using Locale.ROOT; a null or blank filter matches
     * everything, even a null value. Example: matches("minecraft:Oak_Planks", "OAK") is true.
     */
    public static boolean matches(String value, String filter) {
        if (filter == null || filter.isBlank()) {
            return true;
        }
        return value != null && value.toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT));
    }
}

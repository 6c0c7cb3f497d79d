/*
 * Indexes loot tables from the running server's resources and writes generated JSON into a
 * visualkube_overrides datapack folder. scanLoot returns LootDefinitions for one kind,
 * writeOverride and writeRecipeTemplate save files, and generatedFiles lists what the folder
 * holds. Every public method first fetches the server from the client and returns an empty list or
 * false when it is null. Writers rewrite pack.mcmeta on each save and report the outcome to the
 * local player through send.
 */
package com.lanrovex.visualkube.loot;

import com.lanrovex.visualkube.VisualKube;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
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
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.storage.LevelResource;

public final class LootLibrary {
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Written as pack.mcmeta next to every generated file, so the folder carries datapack metadata
     * even if it was deleted between saves.
     */
    private static final String PACK_META = """
            {
              "pack": {
                "description": "Visual Kube generated datapack overrides",
                "pack_format": 15
              }
            }
            """;

    private LootLibrary() {
    }

    /**
     * Parses each .json resource under loot_tables/<kind folder> into a LootDefinition and returns
     * the list sorted by id string. A file that fails to read or is not a JSON object is logged
     * and skipped, so one bad table does not stop the scan.
     */
    public static List<LootDefinition> scanLoot(LootDefinition.Kind kind) {
        MinecraftServer server = server();
        if (server == null) {
            return List.of();
        }

        List<LootDefinition> tables = new ArrayList<>();
        Map<ResourceLocation, Resource> resources = server.m_177941_().m_214159_(
                "loot_tables/" + kind.folder(),
                location -> location.m_135815_().endsWith(".json")
        );
        for (Map.Entry<ResourceLocation, Resource> entry : resources.entrySet()) {
            ResourceLocation fileId = entry.getKey();
            String prefix = "loot_tables/";
            String path = fileId.m_135815_();
            // The substring below assumes both the prefix and the suffix are present, so any other
            // path is skipped.
            if (!path.startsWith(prefix) || !path.endsWith(".json")) {
                continue;
            }
            // Table id is the file path without the "loot_tables/" prefix and ".json" suffix
            String tablePath = path.substring(prefix.length(), path.length() - ".json".length());
            // Example: minecraft:loot_tables/blocks/stone.json becomes minecraft:blocks/stone,
            // keeping the file's own namespace.
            ResourceLocation tableId = new ResourceLocation(fileId.m_135827_(), tablePath);
            try (Reader reader = new InputStreamReader(entry.getValue().m_215507_(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                tables.add(new LootDefinition(tableId, json, entry.getValue().m_215506_(), kind));
            } catch (Exception error) {
                VisualKube.LOGGER.warn("Could not index loot table {}", fileId, error);
            }
        }
        tables.sort(Comparator.comparing(definition -> definition.id().toString()));
        return tables;
    }

    /**
     * Saves the definition's pretty JSON under data/<namespace>/loot_tables/<path>.json, the same
     * layout it was scanned from. Returns true only when every write succeeds.
     */
    public static boolean writeOverride(LootDefinition loot) {
        MinecraftServer server = server();
        if (server == null) {
            send("Open a singleplayer world before writing loot overrides.");
            return false;
        }

        Path pack = pack(server);
        Path path = pack.resolve("data")
                .resolve(loot.id().m_135827_())
                .resolve("loot_tables")
                .resolve(loot.id().m_135815_() + ".json");
        try {
            // Files.writeString fails when a parent folder is missing, and creating path's parents
            // also creates the pack root that pack.mcmeta needs.
            Files.createDirectories(path.getParent());
            Files.writeString(pack.resolve("pack.mcmeta"), PACK_META, StandardCharsets.UTF_8);
            Files.writeString(path, loot.prettyJson(), StandardCharsets.UTF_8);
            send("Saved loot override for " + loot.id() + ". Run /reload.");
            return true;
        } catch (IOException error) {
            VisualKube.LOGGER.error("Could not write loot override {}", loot.id(), error);
            send("Could not write loot override. Check the log.");
            return false;
        }
    }

    public static boolean writeRecipeTemplate(String name, String type, String result, int count) {
        MinecraftServer server = server();
        if (server == null) {
            send("Open a singleplayer world before writing recipe templates.");
            return false;
        }

        // Null or blank names fall back to visual_template. Otherwise every character outside
        // lowercase letters, digits, _, ., / and - becomes _; for example " My Sword!" trims to
        // "My Sword!" and becomes "_y__word_". Because / is kept, a name can add subfolders.
        String cleanName = name == null || name.isBlank() ? "visual_template" : name.trim().replaceAll("[^a-z0-9_./-]", "_");
        Path pack = pack(server);
        Path path = pack.resolve("data")
                .resolve(VisualKube.MOD_ID)
                .resolve("recipes")
                .resolve(cleanName + ".json");
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(pack.resolve("pack.mcmeta"), PACK_META, StandardCharsets.UTF_8);
            Files.writeString(path, GSON.toJson(recipeTemplate(type, result, count)), StandardCharsets.UTF_8);
            send("Created recipe template " + VisualKube.MOD_ID + ":" + cleanName + ". Run /reload.");
            return true;
        } catch (IOException error) {
            VisualKube.LOGGER.error("Could not write recipe template {}", cleanName, error);
            send("Could not write recipe template. Check the log.");
            return false;
        }
    }

    /**
     * A blank type defaults to minecraft:crafting_shaped and a blank result to minecraft:stone.
     * Types containing smelting, blasting or smoking get a cooking body with cobblestone input, 0
     * experience and 200 cooking time, and count is ignored. Every other type gets the shaped
     * body.
     */
    private static JsonObject recipeTemplate(String type, String result, int count) {
        String recipeType = type == null || type.isBlank() ? "minecraft:crafting_shaped" : type.trim();
        String item = result == null || result.isBlank() ? "minecraft:stone" : result.trim();
        JsonObject root = new JsonObject();
        root.addProperty("type", recipeType);

        if (recipeType.contains("smelting") || recipeType.contains("blasting") || recipeType.contains("smoking")) {
            JsonObject ingredient = new JsonObject();
            ingredient.addProperty("item", "minecraft:cobblestone");
            root.add("ingredient", ingredient);
            root.addProperty("result", item);
            root.addProperty("experience", 0.0F);
            root.addProperty("cookingtime", 200);
            return root;
        }

        // Shaped body: two stone above a stick in the middle column.
        JsonArray pattern = new JsonArray();
        pattern.add(" A ");
        pattern.add(" A ");
        pattern.add(" B ");
        root.add("pattern", pattern);
        JsonObject key = new JsonObject();
        JsonObject a = new JsonObject();
        a.addProperty("item", "minecraft:stone");
        JsonObject b = new JsonObject();
        b.addProperty("item", "minecraft:stick");
        key.add("A", a);
        key.add("B", b);
        root.add("key", key);
        JsonObject resultObject = new JsonObject();
        resultObject.addProperty("item", item);
        // Clamped so that 0 or -5 becomes 1, while 4 stays 4.
        resultObject.addProperty("count", Math.max(1, count));
        root.add("result", resultObject);
        return root;
    }

    /**
     * Returns every regular file under the pack folder as a sorted path relative to that folder,
     * so data/... entries come before pack.mcmeta. The result is empty when there is no server,
     * when the folder does not exist yet, or when the walk fails.
     */
    public static List<String> generatedFiles() {
        MinecraftServer server = server();
        if (server == null) {
            return List.of();
        }
        Path pack = pack(server);
        if (!Files.exists(pack)) {
            return List.of();
        }
        // The walk stream holds directory handles, so it is closed here after toList has collected
        // the paths.
        try (Stream<Path> stream = Files.walk(pack)) {
            return stream.filter(Files::isRegularFile)
                    .map(pack::relativize)
                    .map(Path::toString)
                    .sorted()
                    .toList();
        } catch (IOException error) {
            VisualKube.LOGGER.warn("Could not list generated files", error);
            return List.of();
        }
    }

    /**
     * Every writer and generatedFiles resolve this same folder under the path returned for
     * LevelResource.f_78180_.
     */
    private static Path pack(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78180_).resolve("visualkube_overrides");
    }

    private static MinecraftServer server() {
        return Minecraft.m_91087_().m_91092_();
    }

    /**
     * Each message gets the [Visual Kube] prefix. When f_91074_ is null the message is dropped,
     * and write failures are then recorded only in the log.
     */
    private static void send(String message) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_213846_(Component.m_237113_("[Visual Kube] " + message));
        }
    }
}

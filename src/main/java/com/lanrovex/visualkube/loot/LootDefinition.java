/*
 * Pairs an id with a JSON object, the name of the pack it came from and a Kind, and turns that
 * JSON back into text with LootLibrary's shared Gson instance.
 */
package com.lanrovex.visualkube.loot;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public record LootDefinition(ResourceLocation id, JsonObject json, String sourcePack, Kind kind) {
    public String prettyJson() {
        return LootLibrary.GSON.toJson(json);
    }

    /**
     * Each constant keeps a lowercase folder name, which folder() returns.
     */
    public enum Kind {
        BLOCKS("blocks"),
        CHESTS("chests"),
        ENTITIES("entities"),
        GAMEPLAY("gameplay"),
        ARCHAEOLOGY("archaeology");

        private final String folder;

        Kind(String folder) {
            this.folder = folder;
        }

        public String folder() {
            return folder;
        }
    }
}

// Stand-in for Minecraft's RecipeManager: holds the Recipe objects put into it, none unless a test adds one.
package net.minecraft.world.item.crafting;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> recipes = new HashMap<>();

    public void put(ResourceLocation id, Recipe<?> recipe) {
        recipes.put(id, recipe);
    }

    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) {
        return Optional.ofNullable(recipes.get(id));
    }
}

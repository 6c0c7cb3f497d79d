// Stand-in for Minecraft's server of a world folder: its folders, its data packs read from disk, and its recipes.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path world;
    private final RecipeManager recipes = new RecipeManager();
    private final RegistryAccess registries = new RegistryAccess() {
    };

    public MinecraftServer(Path world) {
        this.world = world;
    }

    public ResourceManager m_177941_() {
        return new ResourceManager(m_129843_(LevelResource.f_78180_));
    }

    public Path m_129843_(LevelResource resource) {
        return world.resolve(resource.m_78187_());
    }

    public RecipeManager m_129894_() {
        return recipes;
    }

    public RegistryAccess m_206579_() {
        return registries;
    }
}

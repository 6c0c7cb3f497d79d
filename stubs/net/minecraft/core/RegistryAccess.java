// Stand-in for Minecraft's RegistryAccess, handed to recipes for their result.
package net.minecraft.core;

public interface RegistryAccess {
}

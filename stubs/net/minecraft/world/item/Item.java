// Stand-in for Minecraft's Item: one kind of item, named by the item registry.
package net.minecraft.world.item;

public class Item {
}

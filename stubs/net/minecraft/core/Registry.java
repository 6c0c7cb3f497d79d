// Stand-in for Minecraft's Registry: values by id, in the order registered.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new HashMap<>();

    public static <T> T m_122965_(Registry<? super T> registry, ResourceLocation id, T value) {
        // A repeated id silently replaces the value here; Minecraft throws.
        registry.byId.put(id, value);
        registry.keys.put(value, id);
        return value;
    }

    public ResourceLocation m_7981_(T value) {
        return keys.get(value);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}

// Stand-in for Minecraft's ResourceManager: reads <datapacks>/<pack>/data/<namespace>/<path> from disk each time
// it is asked, packs in name order, a later pack's file replacing an earlier one's.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private final Path datapacks;

    public ResourceManager(Path datapacks) {
        this.datapacks = datapacks;
    }

    /**
     * Searches only the world's datapacks folder; Minecraft's manager lists from the packs loaded
     * at the last reload, built-in and mod packs included.
     */
    public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>(Comparator.comparing(ResourceLocation::toString));
        for (Path pack : folders(datapacks)) {
            for (Path namespace : folders(pack.resolve("data"))) {
                Path start = namespace.resolve(folder);
                if (!Files.isDirectory(start)) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(start)) {
                    for (Path file : files.filter(Files::isRegularFile).toList()) {
                        String path = namespace.relativize(file).toString().replace('\\', '/');
                        ResourceLocation id = new ResourceLocation(namespace.getFileName().toString(), path);
                        if (filter.test(id)) {
                            found.put(id, new Resource("file/" + pack.getFileName(), file));
                        }
                    }
                } catch (IOException error) {
                    throw new UncheckedIOException(error);
                }
            }
        }
        return found;
    }

    private static List<Path> folders(Path folder) {
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> children = Files.list(folder)) {
            return children.filter(Files::isDirectory).sorted().toList();
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }
}

// Stand-in for Minecraft's LevelResource: a folder of a world.
package net.minecraft.world.level.storage;

public class LevelResource {
    public static final LevelResource f_78180_ = new LevelResource("datapacks");
    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String m_78187_() {
        return id;
    }
}

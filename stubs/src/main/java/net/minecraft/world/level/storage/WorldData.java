// Stand-in for Minecraft's WorldData (net.minecraft.world.level.storage.WorldData): the world's
// level.dat settings, here only its name.
package net.minecraft.world.level.storage;

public class WorldData {
    private final String levelName;

    public WorldData(String levelName) {
        this.levelName = levelName;
    }

    public String getLevelName() {
        return levelName;
    }
}

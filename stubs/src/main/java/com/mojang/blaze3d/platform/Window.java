// Stand-in for Minecraft's Window (com.mojang.blaze3d.platform.Window): the game window, with its
// scaled size and the keys held down (the host presses them, as this headless machine has no keyboard).
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Window {
    private static final Map<Long, Window> WINDOWS = new ConcurrentHashMap<>();
    private static long nextHandle = 1;

    private final long handle;
    private final int guiScaledWidth;
    private final int guiScaledHeight;
    private final Set<Integer> keysDown = new HashSet<>();

    /**
     * The size is fixed here, whereas Minecraft's Window rescales it with the GUI scale.
     */
    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.handle = nextHandle++;
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
        WINDOWS.put(handle, this);
    }

    public static Window byHandle(long handle) {
        return WINDOWS.get(handle);
    }

    public long handle() {
        return handle;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public void setKeyDown(int key, boolean down) {
        if (down) keysDown.add(key);
        else keysDown.remove(key);
    }

    public boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }
}

// Stand-in for LWJGL's GLFW (org.lwjgl.glfw.GLFW): key state, answered from the stand-in window.
package org.lwjgl.glfw;

import com.mojang.blaze3d.platform.Window;

public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_KEY_ENTER = 257;
    public static final int GLFW_KEY_BACKSPACE = 259;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_KEY_LEFT_SHIFT = 340;
    public static final int GLFW_KEY_RIGHT_SHIFT = 344;

    private GLFW() {
    }

    public static int glfwGetKey(long window, int key) {
        Window w = Window.byHandle(window);
        // A zero or unknown handle gives GLFW_RELEASE, while LWJGL rejects a zero window handle.
        return w != null && w.isKeyDown(key) ? GLFW_PRESS : GLFW_RELEASE;
    }
}

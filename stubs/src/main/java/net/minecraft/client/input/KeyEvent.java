// Stand-in for Minecraft's KeyEvent (net.minecraft.client.input.KeyEvent): a key press with its
// GLFW key code (e.g. 256 Escape, 259 Backspace), scancode and modifier bits.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}

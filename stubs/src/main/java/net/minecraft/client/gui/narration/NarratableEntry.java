// Stand-in for Minecraft's NarratableEntry (net.minecraft.client.gui.narration.NarratableEntry):
// marks a widget the screen reader can narrate; no narration here.
package net.minecraft.client.gui.narration;

/**
 * Empty here; the game's interface declares narration methods.
 */
public interface NarratableEntry {
}

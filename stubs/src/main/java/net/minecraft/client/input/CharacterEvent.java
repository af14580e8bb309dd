// Stand-in for Minecraft's CharacterEvent (net.minecraft.client.input.CharacterEvent): a typed
// character (Unicode code point) with modifier bits.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
}

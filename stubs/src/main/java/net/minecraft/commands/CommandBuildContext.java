// Stand-in for Minecraft's CommandBuildContext (net.minecraft.commands): the registries commands are
// built with, of which this host has none.
package net.minecraft.commands;

public interface CommandBuildContext {
}

// Stand-in for Minecraft's DataFixTypes (net.minecraft.util.datafix.DataFixTypes): the kind of
// data a saved file holds; this host has no data fixers to run.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}

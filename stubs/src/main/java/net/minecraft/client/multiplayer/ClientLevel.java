// Stand-in for Minecraft's ClientLevel (net.minecraft.client.multiplayer): the world as the client
// holds it; here only its presence matters.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}

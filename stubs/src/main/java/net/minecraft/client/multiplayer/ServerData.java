// Stand-in for Minecraft's ServerData (net.minecraft.client.multiplayer): a multiplayer server entry.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String name;
    public String ip;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }
}

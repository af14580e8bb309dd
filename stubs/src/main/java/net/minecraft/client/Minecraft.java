// Stand-in for Minecraft's client (net.minecraft.client.Minecraft): the one client of this headless
// host. It loads the mods as the game does, plays a singleplayer world on an integrated server in
// the same process, and runs its task queue and screen when the host ticks it.
package net.minecraft.client;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import com.mojang.blaze3d.platform.Window;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.WorldData;

public class Minecraft implements Executor {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public Screen screen;
    public ClientLevel level;
    private final Window window = new Window(427, 240);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /**
     * Fixed here; the game takes the player name from its launch options.
     */
    private final String playerName = "Player";
    private IntegratedServer singleplayerServer;
    private ServerData currentServer;
    private ClientPacketListener connection;

    /** Becomes the instance and runs the mods' entrypoints, as the game client does at start. */
    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        FabricLoaderImpl.invokeEntrypoints();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** The multiplayer server entry; null in singleplayer. */
    public ServerData getCurrentServer() {
        return currentServer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** The offline-mode UUID of the player name, the same in every session. */
    public UUID getPlayerUuid() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the world saves/NAME on an integrated server and joins it. */
    public void startSingleplayer(String levelName) {
        singleplayerServer = new IntegratedServer(gameDirectory.toPath().resolve("saves").resolve(levelName), new WorldData(levelName));
        singleplayerServer.start();
        connection = new ClientPacketListener(this);
        singleplayerServer.getPlayerList().placeNewPlayer(new ServerPlayer(singleplayerServer, getPlayerUuid(), playerName), connection);
        level = new ClientLevel();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, ClientPlayNetworking::send, this);
    }

    /** Leaves the world: fires DISCONNECT, closes the screen and stops the integrated server. */
    public void disconnect() {
        if (connection == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        gui.setScreen(null);
        singleplayerServer.getPlayerList().remove(connection.server().getPlayer());
        singleplayerServer.stopServer();
        tasks.clear();
        connection = null;
        level = null;
        singleplayerServer = null;
    }

    /** Queues a task for the client thread. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One turn of the game loop: the server's and the client's queued tasks, then the screen's tick. */
    public void tick() {
        boolean ran;
        do {
            // The integrated server's tasks run here on the caller's thread; in the game that
            // server runs on its own thread.
            ran = singleplayerServer != null && singleplayerServer.runAllTasks();
            for (Runnable task; (task = tasks.poll()) != null; ran = true) task.run();
        } while (ran);
        if (screen != null) screen.tick();
    }
}

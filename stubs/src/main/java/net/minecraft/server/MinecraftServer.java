// Stand-in for Minecraft's MinecraftServer (net.minecraft.server.MinecraftServer): one world with
// its overworld's saved data, a player list, the command dispatcher and a task queue that the host
// runs as the server thread would.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer implements Executor {
    private final Path worldFolder;
    private final WorldData worldData;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PlayerList playerList = new PlayerList(this);
    private ServerLevel overworld;
    private Commands commands;

    public MinecraftServer(Path worldFolder, WorldData worldData) {
        this.worldFolder = worldFolder;
        this.worldData = worldData;
    }

    /** Loads the overworld, builds the commands and fires SERVER_STARTING. */
    public void start() {
        overworld = new ServerLevel(this, new SavedDataStorage(worldFolder.resolve("data")));
        commands = new Commands(Commands.CommandSelection.INTEGRATED, new CommandBuildContext() {});
        // The overworld already exists here, whereas the game fires SERVER_STARTING before any
        // world is loaded.
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
    }

    /** Fires SERVER_STOPPING, runs what is queued and saves the world. */
    public void stopServer() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        runAllTasks();
        saveEverything();
    }

    public void saveEverything() {
        overworld.getDataStorage().saveAndJoin();
    }

    public Path getWorldFolder() {
        return worldFolder;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** Queues a task for the server thread. */
    @Override
    public void execute(Runnable task) {
        // Always queued here; the game runs a task at once when called on the server thread.
        tasks.add(task);
    }

    /** Runs the queued tasks, including those they queue; true if any ran. */
    public boolean runAllTasks() {
        boolean ran = false;
        for (Runnable task; (task = tasks.poll()) != null; ran = true) task.run();
        return ran;
    }
}

// Stand-in for Minecraft's client main (net.minecraft.client.main.Main): starts the stand-in game
// with a singleplayer world and runs a console in place of the window, reading one action a line
// from standard input (see README) and printing the chat and what it is asked to show.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystoneVisibility;
import net.blay09.mods.waystones.api.event.WaystonesListReceivedEvent;
import net.blay09.mods.waystones.client.gui.screen.WaystoneSelectionScreen;
import net.blay09.mods.waystones.core.WaystoneImpl;
import net.blay09.mods.waystones.core.WaystoneStore;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import org.lwjgl.glfw.GLFW;

/**
 * Each input line becomes a chat command, a waystone action or synthetic mouse and key events on
 * the open screen, and is followed by one tick and a recorded frame. Unlike the game's Main, the
 * game directory defaults to run, not the current directory.
 */
public final class Main {
    private final Minecraft minecraft;
    private final String worldName;
    private final PrintStream out;

    public Main(Minecraft minecraft, String worldName, PrintStream out) {
        this.minecraft = minecraft;
        this.worldName = worldName;
        this.out = out;
        minecraft.gui.getChat().setListener(message -> out.println("[chat] " + GuiGraphicsExtractor.styled(message)));
    }

    /** Arguments: --gameDir DIR (default run), --world NAME (default "New World"). */
    public static void main(String[] args) throws IOException {
        String gameDir = "run";
        String world = "New World";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--gameDir")) gameDir = args[i + 1];
            else if (args[i].equals("--world")) world = args[i + 1];
        }
        Main main = new Main(new Minecraft(new File(gameDir)), world, System.out);
        main.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Joins the world, then runs each line as the game loop would; the end of input quits. */
    public void run(BufferedReader in) throws IOException {
        minecraft.startSingleplayer(worldName);
        minecraft.tick();
        out.println("Joined world \"" + worldName + "\" in " + minecraft.gameDirectory);
        for (String raw; (raw = in.readLine()) != null; ) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                // A tab line keeps its trailing spaces, since only leading ones are stripped. A
                // partial command ending in a space, such as "tab /tp ", therefore completes its
                // next argument.
                perform(line.startsWith("tab ") ? raw.stripLeading() : line);
            } catch (RuntimeException e) {
                out.println("error: " + e);
            }
            frame();
        }
        minecraft.disconnect();
        out.println("Saved and stopped");
    }

    /** Runs the queued tasks, ticks the screen and renders one frame, as one turn of the game loop. */
    private GuiGraphicsExtractor frame() {
        minecraft.tick();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (minecraft.screen != null) minecraft.screen.extractRenderState(graphics, 0, 0, 0);
        return graphics;
    }

    private void perform(String line) {
        String[] words = line.split(" +");
        boolean shift = words[0].equals("shift");
        if (shift) words = line.substring(5).strip().split(" +");
        // rest is the text after the first word and one space. For "shift click 2", words is
        // [click, 2], end is 11 and rest is "2".
        int end = line.indexOf(words[0]) + words[0].length();
        String rest = end < line.length() ? line.substring(end + 1) : "";
        switch (line.startsWith("/") ? "/" : words[0]) {
            case "/" -> minecraft.getConnection().sendCommand(line.substring(1));
            case "tab" -> out.println("completions: " + complete(rest));
            case "place" -> placeWaystone(rest);
            case "open" -> openWaystones(minecraft);
            case "screen" -> printScreen();
            case "click" -> {
                double[] at = words.length == 2 ? centerOf(Integer.parseInt(words[1]))
                        : new double[] {Double.parseDouble(words[1]), Double.parseDouble(words[2])};
                // Left shift counts as held only during the click. The release event goes only to
                // a screen that is still open after the click.
                minecraft.getWindow().setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, shift);
                MouseButtonEvent event = new MouseButtonEvent(at[0], at[1], 0);
                screen().mouseClicked(event, false);
                if (minecraft.screen != null) minecraft.screen.mouseReleased(event);
                minecraft.getWindow().setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
            }
            case "drag" -> {
                double x = Double.parseDouble(words[1]), y = Double.parseDouble(words[2]);
                double dx = Double.parseDouble(words[3]), dy = Double.parseDouble(words[4]);
                screen().mouseClicked(new MouseButtonEvent(x, y, 0), false);
                screen().mouseDragged(new MouseButtonEvent(x + dx, y + dy, 0), dx, dy);
                screen().mouseReleased(new MouseButtonEvent(x + dx, y + dy, 0));
            }
            case "scroll" -> screen().mouseScrolled(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0, Double.parseDouble(words[3]));
            case "type" -> rest.codePoints().forEach(c -> screen().charTyped(new CharacterEvent(c, 0)));
            case "key" -> screen().keyPressed(new KeyEvent(switch (rest) {
                case "escape" -> GLFW.GLFW_KEY_ESCAPE;
                case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
                case "enter" -> GLFW.GLFW_KEY_ENTER;
                default -> throw new IllegalArgumentException("Unknown key " + rest);
            }, 0, 0));
            case "disconnect" -> {
                minecraft.disconnect();
                out.println("Disconnected");
            }
            case "join" -> {
                minecraft.startSingleplayer(worldName);
                out.println("Joined world \"" + worldName + "\"");
            }
            default -> out.println("Unknown action: " + words[0]);
        }
    }

    private Screen screen() {
        if (minecraft.screen == null) throw new IllegalStateException("No screen is open");
        return minecraft.screen;
    }

    private String complete(String partial) {
        ServerPlayer player = minecraft.getConnection().server().getPlayer();
        CommandDispatcher<CommandSourceStack> dispatcher = player.getServer().getCommands().getDispatcher();
        String input = partial.startsWith("/") ? partial.substring(1) : partial;
        List<Suggestion> list = dispatcher.getCompletionSuggestions(dispatcher.parse(input, player.createCommandSourceStack())).join().getList();
        return list.stream().map(Suggestion::getText).collect(Collectors.joining(", "));
    }

    /** "NAME [global|activation]": places a waystone activated for the player. */
    private void placeWaystone(String args) {
        WaystoneVisibility visibility = WaystoneVisibility.ACTIVATION;
        String name = args;
        int space = args.lastIndexOf(' ');
        String last = args.substring(space + 1).toUpperCase();
        if (space > 0 && (last.equals("GLOBAL") || last.equals("ACTIVATION"))) {
            visibility = WaystoneVisibility.valueOf(last);
            name = args.substring(0, space);
        }
        WaystoneImpl waystone = placeWaystone(minecraft, name, visibility);
        out.println("Placed " + waystone.name() + " " + waystone.uid() + " " + waystone.visibility());
    }

    /** Places a waystone in the player's world, activated for the player. */
    public static WaystoneImpl placeWaystone(Minecraft minecraft, String name, WaystoneVisibility visibility) {
        return WaystoneStore.get(minecraft.getSingleplayerServer()).place(name, visibility, minecraft.getPlayerUuid());
    }

    /** Uses a waystone: the server sends the player's list, the client fires the event and opens the screen. */
    public static void openWaystones(Minecraft minecraft) {
        IntegratedServer server = minecraft.getSingleplayerServer();
        UUID player = minecraft.getPlayerUuid();
        // The list is read in a server task, which queues a client task. One Minecraft.tick, run
        // by frame after each line, runs both, because it repeats until no queued task runs.
        server.execute(() -> {
            List<Waystone> list = WaystoneStore.get(server).getWaystonesFor(player);
            minecraft.execute(() -> {
                WaystonesListReceivedEvent.EVENT.invoker().accept(new WaystonesListReceivedEvent(list));
                minecraft.gui.setScreen(new WaystoneSelectionScreen(list));
            });
        });
    }

    private double[] centerOf(int index) {
        AbstractWidget widget = (AbstractWidget) screen().children().get(index);
        return new double[] {widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0};
    }

    private void printScreen() {
        Screen screen = minecraft.screen;
        if (screen == null) {
            out.println("(no screen)");
            return;
        }
        GuiGraphicsExtractor graphics = frame();
        out.println("Screen: " + GuiGraphicsExtractor.styled(screen.getTitle()) + " (" + screen.getClass().getSimpleName() + ")");
        for (String drawn : graphics.drawn) out.println("  " + drawn);
        List<? extends GuiEventListener> children = screen.children();
        for (int i = 0; i < children.size(); i++) {
            if (!(children.get(i) instanceof AbstractWidget w)) continue;
            String label = w instanceof EditBox box ? "EditBox \"" + box.getValue() + "\"" : "Button \"" + GuiGraphicsExtractor.styled(w.getMessage()) + "\"";
            out.println("  [" + i + "] " + label + " at " + w.getX() + "," + w.getY() + " " + w.getWidth() + "x" + w.getHeight()
                    + (w.active ? " active" : " inactive") + (w.visible ? " visible" : " hidden") + (w.isFocused() ? " focused" : ""));
        }
    }
}

package net.pelveno.simplewaystonesgroups;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.blay09.mods.waystones.api.WaystoneVisibility;
import net.blay09.mods.waystones.core.WaystoneImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import org.lwjgl.glfw.GLFW;

/** The stand-in game with the mod loaded, in a world "Test World" under the given game folder. */
final class TestGame implements AutoCloseable {
    /**
     * This is replaced every tick, so it holds only the latest frame's draw list.
     */
    final Minecraft minecraft;
    final List<String> chat = new ArrayList<>();
    GuiGraphicsExtractor frame = new GuiGraphicsExtractor();

    TestGame(Path gameDir) {
        minecraft = new Minecraft(gameDir.toFile());
        // Chat lines are captured as plain strings. command() clears them first, so each call sees
        // only its own lines.
        minecraft.gui.getChat().setListener(message -> chat.add(message.getString()));
        join();
    }

    void join() {
        minecraft.startSingleplayer("Test World");
        tick();
    }

    /** One turn of the game loop: queued tasks, the screen's tick, one rendered frame. */
    void tick() {
        minecraft.tick();
        frame = new GuiGraphicsExtractor();
        // The screen is drawn with the mouse at 0,0 and partial tick 0.
        if (minecraft.screen != null) minecraft.screen.extractRenderState(frame, 0, 0, 0);
    }

    MinecraftServer server() {
        return minecraft.getSingleplayerServer();
    }

    /** Types a chat command as the player; returns the chat lines it brought. */
    List<String> command(String command) {
        chat.clear();
        minecraft.getConnection().sendCommand(command);
        tick();
        // The copy keeps the returned lines fixed when later chat arrives.
        return List.copyOf(chat);
    }

    WaystoneImpl place(String name, WaystoneVisibility visibility) {
        return Main.placeWaystone(minecraft, name, visibility);
    }

    Screen openWaystones() {
        Main.openWaystones(minecraft);
        tick();
        return minecraft.screen;
    }

    Screen screen() {
        return minecraft.screen;
    }

    /** Labels of the visible widgets, in order. */
    List<String> labels() {
        List<String> out = new ArrayList<>();
        // Children keep their insertion order, and hidden widgets are left out.
        for (var child : screen().children()) {
            if (child instanceof AbstractWidget w && w.visible) out.add(w.getMessage().getString());
        }
        return out;
    }

    AbstractWidget widget(String label) {
        for (var child : screen().children()) {
            if (child instanceof AbstractWidget w && w.visible && w.getMessage().getString().equals(label)) return w;
        }
        // The failure message lists what is visible, to show what was there instead.
        throw new AssertionError("No widget \"" + label + "\" in " + labels());
    }

    void click(String label) {
        click(widget(label), false);
    }

    void shiftClick(String label) {
        click(widget(label), true);
    }

    void click(AbstractWidget w, boolean shift) {
        // Clicks the centre: a widget at x 93 and 240 wide is clicked at x 213.
        click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, shift);
    }

    void click(double x, double y, boolean shift) {
        // Shift is set on the window so the screen's shift check sees it. It is always released
        // afterwards.
        minecraft.getWindow().setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, shift);
        MouseButtonEvent event = new MouseButtonEvent(x, y, 0);
        screen().mouseClicked(event, false);
        // A click may close the screen, for example when a group is picked, so the release goes
        // only to a screen that is still open.
        if (screen() != null) screen().mouseReleased(event);
        minecraft.getWindow().setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        tick();
    }

    void type(String text) {
        // Code points let a character outside the BMP arrive as one event.
        text.codePoints().forEach(c -> screen().charTyped(new CharacterEvent(c, 0)));
        tick();
    }

    void key(int key) {
        screen().keyPressed(new KeyEvent(key, 0, 0));
        tick();
    }

    /** Gives the player a group of these waystones on the server, then syncs the client. */
    void playerGroup(String name, WaystoneImpl... waystones) {
        var data = SimpleWaystonesGroups.getData();
        // Writes the server data directly, without packets, then syncs the client.
        data.createGroup(minecraft.getPlayerUuid(), name);
        for (WaystoneImpl w : waystones) data.addWaystoneToGroup(minecraft.getPlayerUuid(), name, w.uid());
        sync();
    }

    /** Asks the server for the group state, as the client does, and lets it arrive. */
    void sync() {
        net.pelveno.simplewaystonesgroups.network.ModPackets.requestSync();
        tick();
    }

    /** The index-th text field of the screen. */
    net.minecraft.client.gui.components.EditBox field(int index) {
        // The index counts only text fields, not other widgets.
        return screen().children().stream().filter(c -> c instanceof net.minecraft.client.gui.components.EditBox)
                .map(c -> (net.minecraft.client.gui.components.EditBox) c).toList().get(index);
    }

    /** The visible widget labelled label in the same row as the one labelled rowLabel. */
    AbstractWidget inRow(String rowLabel, String label) {
        // Widgets count as one row when their Y is equal.
        int y = widget(rowLabel).getY();
        for (var child : screen().children()) {
            if (child instanceof AbstractWidget w && w.visible && w.getY() == y && w.getMessage().getString().equals(label)) return w;
        }
        throw new AssertionError("No \"" + label + "\" beside \"" + rowLabel + "\" in " + labels());
    }

    void scroll(double x, double y, double amount) {
        // A negative amount scrolls down. The horizontal amount is always 0.
        screen().mouseScrolled(x, y, 0, amount);
        tick();
    }

    @Override
    public void close() {
        minecraft.disconnect();
    }
}

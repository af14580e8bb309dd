// Stand-in for Minecraft's Screen (net.minecraft.client.gui.screens.Screen): a full-window GUI that
// owns its widgets, routes input to them and tracks which one has focus.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen implements GuiEventListener, Renderable {
    private static final int KEY_ESCAPE = 256;

    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private GuiEventListener initialFocus;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    /** (Re)builds the screen for the given window size; Gui.setScreen calls this. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        setFocused(null);
        initialFocus = null;
        init();
        if (initialFocus != null) setFocused(initialFocus);
    }

    protected void init() {
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** Removes the widget; a removed focused widget loses focus. */
    protected void removeWidget(GuiEventListener widget) {
        if (widget instanceof Renderable r) renderables.remove(r);
        children.remove(widget);
        if (focused == widget) setFocused(null);
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public List<? extends GuiEventListener> children() {
        return Collections.unmodifiableList(children);
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    /** Moves focus: the old listener is unfocused, the new one focused; null clears it. */
    public void setFocused(GuiEventListener listener) {
        if (listener == focused) return;
        if (focused != null) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    /** Focus to give once init() returns. */
    protected void setInitialFocus(GuiEventListener listener) {
        initialFocus = listener;
    }

    public Component getTitle() {
        return title;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    /** Called by Gui when this screen is replaced. */
    public void removed() {
    }

    public void tick() {
    }

    /** The first child (in order) that takes the click gets focus; a left click starts a drag. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(event, doubled)) {
                setFocused(child);
                if (event.button() == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) dragging = false;
        return focused != null && focused.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return dragging && event.button() == 0 && focused != null && focused.mouseDragged(event, dragX, dragY);
    }

    /** Goes to the first child under the cursor. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.isMouseOver(mouseX, mouseY)) return child.mouseScrolled(mouseX, mouseY, horizontal, vertical);
        }
        return false;
    }

    /** Escape closes the screen (if allowed); other keys go to the focused child. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // Tab and arrow keys never move focus here, as they do in the game.
        return focused != null && focused.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (Renderable r : List.copyOf(renderables)) r.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /** The dim overlay drawn behind a screen shown over the game. */
    protected void extractTransparentBackground(GuiGraphicsExtractor graphics) {
        // A flat fill here; the game draws a gradient down to 0xD0101010.
        graphics.fill(0, 0, width, height, 0xC0101010);
    }
}

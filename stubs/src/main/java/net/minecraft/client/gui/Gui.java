// Stand-in for Minecraft's Gui (net.minecraft.client.gui.Gui): the in-game overlay, here the holder
// of the chat and of the current screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ChatComponent getChat() {
        return chat;
    }

    /** Removes the old screen and initialises the new one with the window's scaled size. */
    public void setScreen(Screen screen) {
        Screen old = minecraft.screen;
        if (old != null && old != screen) old.removed();
        // Null only closes here; outside a world the game shows its title screen instead.
        minecraft.screen = screen;
        if (screen != null) {
            screen.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        }
    }
}

// Stand-in for Minecraft's ChatComponent (net.minecraft.client.gui.components.ChatComponent): the
// chat lines the player has received; the console host prints each as it arrives.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();
    private Consumer<Component> listener = message -> {};

    public void addMessage(Component message) {
        // Unbounded here; the game keeps only the latest 100 messages.
        messages.add(message);
        listener.accept(message);
    }

    public List<Component> getMessages() {
        return messages;
    }

    public void setListener(Consumer<Component> listener) {
        this.listener = listener;
    }
}

/*
 * Shows a popup for renaming a group: a text box filled with the current name plus Done and Cancel
 * buttons. Done trims the text and hands it to the onConfirm callback only when it is non-empty.
 * Both buttons return to parentScreen, and this screen neither stores nor sends the new name
 * itself, so that is left to the callback.
 */
package net.pelveno.simplewaystonesgroups.client;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class RenameGroupPopupScreen extends Screen {

    private final String currentName;
    private final Consumer<String> onConfirm;
    private final Screen parentScreen;
    private EditBox nameBox;

    public RenameGroupPopupScreen(String currentName, Consumer<String> onConfirm, Screen parentScreen) {
        super(Component.translatable("gui.waystonesgroups.rename_group"));
        // A null name becomes an empty string, so the text box always gets a value.
        this.currentName = currentName != null ? currentName : "";
        this.onConfirm = onConfirm;
        this.parentScreen = parentScreen;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        int panelW = 240;
        int nameLeft = ModLayoutConstants.centerPanelLeft(this.width, panelW);
        // The name box sits 30 pixels above the vertical centre and the buttons at the centre,
        // leaving a 10 pixel gap; the button pair is 95 + 10 + 95 = 200 wide.
        nameBox = ModLayoutConstants.createEditBox(this.font, nameLeft, this.height / 2 - 30, panelW, 20,
                Component.translatable("gui.waystonesgroups.new_group_name"));
        nameBox.setValue(currentName);
        this.addRenderableWidget(nameBox);
        int btnTotal = 200;
        int btnLeft = ModLayoutConstants.centerPanelLeft(this.width, btnTotal);
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> confirmAndClose())
                .bounds(btnLeft, this.height / 2, 95, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> {
            if (this.minecraft != null) {
                this.minecraft.gui.setScreen(parentScreen);
            }
        }).bounds(btnLeft + 95 + 10, this.height / 2, 95, 20).build());
        this.setInitialFocus(nameBox);
    }

    private void confirmAndClose() {
        String name = nameBox.getValue().trim();
        // Blank or whitespace-only input, or a missing callback, closes the popup without
        // renaming.
        if (!name.isEmpty() && onConfirm != null) {
            onConfirm.accept(name);
        }
        if (this.minecraft != null) {
            this.minecraft.gui.setScreen(parentScreen);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // The focus helper runs before the normal click handling.
        ModLayoutConstants.clearTextFieldFocusIfClickOutside(this, event.x(), event.y());
        return super.mouseClicked(event, doubled);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
            float delta) {
        extractTransparentBackground(graphics);
        // The title is centred over the same 240 pixel width as the name box.
        ModLayoutConstants.drawScreenTitle(graphics, this.font, this.title, this.width, 240);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }
}

package net.pelveno.simplewaystonesgroups.mixin;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes Screen's protected addRenderableWidget so the waystone screen mixin can add its buttons. */
@Mixin(Screen.class)
public interface ScreenAccessorMixin {

	/**
	 * The bound matches addRenderableWidget's own, so the widget comes back with its full type and
	 * the caller can keep it.
	 */
	@Invoker("addRenderableWidget")
	<T extends GuiEventListener & Renderable & NarratableEntry> T invokeAddRenderableWidget(T widget);
}

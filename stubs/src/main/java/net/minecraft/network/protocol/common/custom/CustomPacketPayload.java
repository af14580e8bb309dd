// Stand-in for Minecraft's CustomPacketPayload (net.minecraft.network.protocol.common.custom): a
// custom payload knows its type, whose id selects the codec and the receiver.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {

    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}

// Stand-in for NeoForge 21.1 net.neoforged.neoforge.network.handling.IPayloadHandler: only the members this project calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

@FunctionalInterface
public interface IPayloadHandler<T extends CustomPacketPayload> {
    void handle(T payload, IPayloadContext context);
}

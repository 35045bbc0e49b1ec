// Stand-in for the host (Forge), written for DoggieCasterHud: picks who a channel message goes to.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() {
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget((ServerPlayer) input.get());
    }

    public record PacketTarget(ServerPlayer player) {
    }
}

// Stand-in for the host (Minecraft), written for DoggieCasterHud: a connected player; what it receives is kept and printed.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    private final List<Object> received = new ArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;
    private float yRot;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        setLevel(level);
        setPos(x, y, z);
        this.yRot = yRot;
    }

    public boolean m_143403_(GameType gameMode) {
        if (this.gameMode == gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        return true;
    }

    public GameType getGameMode() {
        return this.gameMode;
    }

    public float getYRot() {
        return this.yRot;
    }

    @Override
    public boolean m_5833_() {
        return this.gameMode == GameType.SPECTATOR;
    }

    @Override
    public boolean m_20310_(int permissionLevel) {
        return this.permissionLevel >= permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /** The source the player's own commands run as, at the player's permission level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this.f_8924_, this, this.permissionLevel, m_6302_(), false);
    }

    /**
     * The actionBar flag is ignored, so every message is stored and printed the same way. In the
     * game, that flag decides whether the message goes to chat or to the action bar.
     */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        this.received.add(message);
        System.out.println("[" + m_6302_() + "] " + message.getString());
    }

    /** Everything the player received, in order: chat components, packets and channel messages. */
    public List<Object> received() {
        return this.received;
    }
}

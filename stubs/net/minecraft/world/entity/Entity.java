// Stand-in for the host (Minecraft), written for DoggieCasterHud: identity, position, motion and level of an entity.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.f_82478_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public String m_6302_() {
        return this.uuid.toString();
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_6084_() {
        return true;
    }

    public UUID m_20148_() {
        return this.uuid;
    }

    public double m_20185_() {
        return this.x;
    }

    public double m_20186_() {
        return this.y;
    }

    public double m_20189_() {
        return this.z;
    }

    public Level m_9236_() {
        return this.level;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(this.x), (int) Math.floor(this.y), (int) Math.floor(this.z));
    }

    public EntityType<?> m_6095_() {
        return this.type;
    }

    public boolean m_20310_(int permissionLevel) {
        return false;
    }

    /**
     * Only the three coordinates change here; Minecraft's version also moves the bounding box and
     * the cached block and chunk positions.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }
}

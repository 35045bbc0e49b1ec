// Stand-in for the host (Minecraft), written for DoggieCasterHud: an objective's criteria, named as in /scoreboard.
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
    public static final ObjectiveCriteria f_83588_ = new ObjectiveCriteria("dummy");

    private final String name;

    public ObjectiveCriteria(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public enum RenderType {
        INTEGER
    }
}

// Stand-in for the host (Minecraft), written for DoggieCasterHud: a scoreboard objective.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Objective {
    private final String name;
    private final ObjectiveCriteria criteria;
    private final Component displayName;
    private final ObjectiveCriteria.RenderType renderType;

    public Objective(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType) {
        this.name = name;
        this.criteria = criteria;
        this.displayName = displayName;
        this.renderType = renderType;
    }

    public String m_83320_() {
        return this.name;
    }

    public ObjectiveCriteria m_83321_() {
        return this.criteria;
    }

    public Component getDisplayName() {
        return this.displayName;
    }

    public ObjectiveCriteria.RenderType getRenderType() {
        return this.renderType;
    }
}

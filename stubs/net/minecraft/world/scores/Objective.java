// Stand-in for the host (Minecraft), written for DoggieCasterHud: a scoreboard objective.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Objective {
    private final String name;
    private final ObjectiveCriteria criteria;

    /**
     * The display name and render type are ignored here; Minecraft's objective keeps both.
     */
    public Objective(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType) {
        this.name = name;
        this.criteria = criteria;
    }

    public String m_83320_() {
        return this.name;
    }

    public ObjectiveCriteria m_83321_() {
        return this.criteria;
    }
}

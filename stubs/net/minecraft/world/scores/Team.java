// Stand-in for the host (Minecraft), written for DoggieCasterHud: the base of scoreboard teams.
package net.minecraft.world.scores;

public abstract class Team {
    public abstract String m_5758_();

    public enum Visibility {
        ALWAYS,
        HIDE_FOR_OTHER_TEAMS
    }
}

// Stand-in for the host (Minecraft), written for DoggieCasterHud: the base of scoreboard teams.
package net.minecraft.world.scores;

public abstract class Team {
    public abstract String m_5758_();

    /** Name tag visibility, under the names that /team modify takes. */
    public enum Visibility {
        ALWAYS("always"),
        NEVER("never"),
        HIDE_FOR_OTHER_TEAMS("hideForOtherTeams"),
        HIDE_FOR_OWN_TEAM("hideForOwnTeam");

        public final String name;

        Visibility(String name) {
            this.name = name;
        }
    }
}

// Stand-in for the host (Minecraft), written for DoggieCasterHud: a scoreboard team with its members and options.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private ChatFormatting color = ChatFormatting.RESET;
    private boolean allowFriendlyFire = true;
    private Team.Visibility nameTagVisibility = Team.Visibility.ALWAYS;

    public PlayerTeam(String name) {
        this.name = name;
    }

    @Override
    public String m_5758_() {
        return this.name;
    }

    public Collection<String> m_6809_() {
        return this.players;
    }

    /**
     * Setters here only store the value; Minecraft's team also tells its scoreboard, so the change
     * can reach clients.
     */
    public void m_83351_(ChatFormatting color) {
        this.color = color;
    }

    public void m_83355_(boolean allowFriendlyFire) {
        this.allowFriendlyFire = allowFriendlyFire;
    }

    public void m_83346_(Team.Visibility visibility) {
        this.nameTagVisibility = visibility;
    }

    public ChatFormatting getColor() {
        return this.color;
    }

    public boolean isAllowFriendlyFire() {
        return this.allowFriendlyFire;
    }

    public Team.Visibility getNameTagVisibility() {
        return this.nameTagVisibility;
    }
}

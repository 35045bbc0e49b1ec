// Stand-in for the host (Minecraft), written for DoggieCasterHud: objectives, scores per holder and teams.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<String, Map<Objective, Score>> scores = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new LinkedHashMap<>();

    public Objective m_83477_(String name) {
        return this.objectives.get(name);
    }

    public Objective m_83436_(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType) {
        if (this.objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        }
        Objective objective = new Objective(name, criteria, displayName, renderType);
        this.objectives.put(name, objective);
        return objective;
    }

    public Collection<Objective> m_83466_() {
        return this.objectives.values();
    }

    public void removeObjective(Objective objective) {
        this.objectives.remove(objective.m_83320_());
        this.scores.values().forEach(byObjective -> byObjective.remove(objective));
    }

    /** Host side: every holder with a score under some objective. */
    public Collection<String> getTrackedPlayers() {
        return this.scores.keySet();
    }

    /** Host side: forgets the holder's score under the objective. */
    public void resetScore(String holder, Objective objective) {
        // Unlike Minecraft, a null objective resets nothing here, and a holder left with no scores
        // stays in getTrackedPlayers; Minecraft resets every score on null and drops a holder
        // whose last score goes.
        Map<Objective, Score> byObjective = this.scores.get(holder);
        if (byObjective != null) {
            byObjective.remove(objective);
        }
    }

    public boolean m_83461_(String holder, Objective objective) {
        Map<Objective, Score> byObjective = this.scores.get(holder);
        return byObjective != null && byObjective.containsKey(objective);
    }

    public Score m_83471_(String holder, Objective objective) {
        return this.scores.computeIfAbsent(holder, key -> new LinkedHashMap<>()).computeIfAbsent(objective, key -> new Score());
    }

    public PlayerTeam m_83489_(String name) {
        return this.teams.get(name);
    }

    public PlayerTeam addPlayerTeam(String name) {
        if (this.teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        PlayerTeam team = new PlayerTeam(name);
        this.teams.put(name, team);
        return team;
    }

    /** Host side: the team goes, and its members are in no team. */
    public void removePlayerTeam(PlayerTeam team) {
        this.teams.remove(team.m_5758_());
        this.teamsByPlayer.values().removeIf(joined -> joined == team);
        team.m_6809_().clear();
    }

    public Collection<PlayerTeam> getPlayerTeams() {
        return this.teams.values();
    }

    public PlayerTeam m_83500_(String player) {
        return this.teamsByPlayer.get(player);
    }

    /** A holder is in at most one team: joining another team leaves the old one. */
    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        removePlayerFromTeam(player);
        this.teamsByPlayer.put(player, team);
        return team.m_6809_().add(player);
    }

    public boolean removePlayerFromTeam(String player) {
        PlayerTeam team = this.teamsByPlayer.remove(player);
        return team != null && team.m_6809_().remove(player);
    }
}

// Stand-in for the host (Minecraft), written for DoggieCasterHud: one holder's value under one objective.
package net.minecraft.world.scores;

public class Score {
    private int score;

    public int m_83400_() {
        return this.score;
    }

    public void m_83393_(int amount) {
        this.score += amount;
    }

    public void m_83402_(int score) {
        this.score = score;
    }
}

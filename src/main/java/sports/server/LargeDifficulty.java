/*
 * Normal+ preset: nine squads of three, six knights, wake-up chance 0.6.
 */
package sports.server;

public class LargeDifficulty extends AbstractDifficultyMode
{
    public LargeDifficulty()
    {
        super("Normal+", "6 Knights, more enemies, for multiplayer", 65, 78, 5, 6, 9, 3, 6, 0.6f);
    }
}

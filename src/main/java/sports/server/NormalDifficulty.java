/*
 * Normal preset: 65 by 65 world, six squads of three, four knights.
 */
package sports.server;

public class NormalDifficulty extends AbstractDifficultyMode
{
    public NormalDifficulty()
    {
        super("Normal", "4 Knights, good for singleplayer", 65, 65, 5, 5, 6, 3, 4, 0.4f);
    }
}

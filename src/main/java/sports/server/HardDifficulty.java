/*
 * Hard preset: twelve squads of four, six knights, wake-up chance 1.0.
 */
package sports.server;

public class HardDifficulty extends AbstractDifficultyMode
{
    public HardDifficulty()
    {
        super("Hard", "Test your might!", 65, 78, 5, 6, 12, 4, 6, 1.0f);
    }
}

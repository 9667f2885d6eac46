/*
 * Contract the game server uses to name a difficulty and build its world.
 */
package sports.server;

public interface DifficultyMode
{
    public String getName();
    public String getDescription();
    public boolean generateWorld();
    public float getNecromancerWakeUpEarlyChance();
}

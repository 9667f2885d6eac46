/*
 * Defines the neutral ball item, which uses no collision and stays drawn while it is held.
 */
package sports.entities.items;

import sports.TeamType;
import sports.client.TextureSystem;
import sports.entities.Item;
import sports.util.CollisionType;

public class Ball extends Item
{

    public Ball() {
        itemName = "The Ball";
        itemDescription = "Score a touchdown at the end of the dungeon to win!";
        setTeamType(TeamType.NEUTRAL);
        
        textureIndex = TextureSystem.get().getTextureIndexByName("ball.png");
        collision = CollisionType.NONE;
        renderWhileHeld = true;
    }

    @Override
    public float getRenderPriority() {
        // A nonzero attachToEntityID means the ball is attached to an entity; the fixed priority
        // 0.2 then replaces the inherited value.
        if (attachToEntityID != 0) {
            return 0.2f;
        } else {
            return super.getRenderPriority();
        }
    }
}

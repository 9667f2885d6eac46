/*
 * A player's on-screen cursor entity. It is drawn with the cursor texture and sent every frame.
 * Its color follows the owning player's color, looked up by playerEntityID, and falls back to
 * black when that player isn't found.
 */
package sports.entities;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import org.newdawn.slick.Color;

import sports.client.TextureSystem;
import sports.util.EntitySendScheme;
import sports.world.EntitySystem;

public class PlayerCursor extends Entity {
	@Tag(50) public int playerEntityID;
	
	public PlayerCursor() {
		textureIndex = TextureSystem.get().getTextureIndexByName("cursor.png");
		
		this.entitySendScheme = EntitySendScheme.PER_FRAME_UPDATES;
	}
	
	@Override
	public Color getRenderColor() {
		Player player = EntitySystem.getInstance().get(playerEntityID, Player.class);
		if (player == null) {
			return Color.black;
		} else {
			return player.getPlayerColor();
		}
	}
}

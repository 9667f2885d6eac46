/*
 * Fades a shield sprite in over 50 ms, holds it fully opaque for 200 ms, fades it out over 200 ms,
 * then queues itself for destruction.
 */
package sports.entities.effects;

import sports.client.TextureSystem;
import sports.entities.Entity;
import sports.world.EntitySystem;

public class ShieldEffect extends Entity {

	public int timeAlive;
	
	private static final float FADE_IN_TIME = 50;
	private static final float DISPLAY_TIME = 200;
	private static final float FADE_OUT_TIME = 200;
	
	public ShieldEffect() {
		this.textureIndex = TextureSystem.get().getTextureIndexByName("shield.png");
		this.color.a = 0;
		this.renderPriority = 2f;
	}
	

	@Override
	public void clientUpdate(int deltaTime) {
		this.timeAlive += deltaTime;
		
		if (timeAlive < FADE_IN_TIME) {
			this.color.a = timeAlive / FADE_IN_TIME;
		}
		else if (timeAlive < DISPLAY_TIME + FADE_IN_TIME) {
			this.color.a = 1;
		}
		else if (timeAlive < DISPLAY_TIME + FADE_IN_TIME + FADE_OUT_TIME) {
			// At 350 ms this gives 1 - (350 - 50 - 200) / 200 = 0.5.
			this.color.a = 1 - (timeAlive - FADE_IN_TIME - DISPLAY_TIME) / FADE_OUT_TIME;
		}
		else {
			EntitySystem.getInstance().addToDestroyList(this);
		}
	}
}

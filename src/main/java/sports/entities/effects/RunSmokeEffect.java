/*
 * Plays a nine-frame smoke animation by swapping the entity's texture every 30 ms, and queues
 * itself for destruction once timeAlive reaches 270 ms.
 */
package sports.entities.effects;

import sports.client.TextureSystem;
import sports.entities.Entity;
import sports.world.EntitySystem;

public class RunSmokeEffect extends Entity {
	/**
	 * The frame texture indexes are static and looked up once, by the first instance constructed.
	 */
	public static boolean initializedSmokeTextures = false;
	public static int[] smokeTextures = new int[9];
	
	public int timeAlive; 
	
	public RunSmokeEffect() {
		if (!initializedSmokeTextures) {
			initializedSmokeTextures = true;
			for (int i=0; i<9; i++) {
				smokeTextures[i] = 
						TextureSystem.get().getTextureIndexByName("run_smoke000" + i + ".png");
			}
		}
		this.textureIndex = smokeTextures[0];
	}
	
	@Override
	public void clientUpdate(int deltaTime) {		
		timeAlive += deltaTime;
		
		int timePerTexture = 30;
		int textureNum = timeAlive / timePerTexture;
		if (textureNum >= 9) {
			EntitySystem.getInstance().addToDestroyList(this);
		}
		else {
			this.textureIndex = smokeTextures[textureNum];
		}
	}

}

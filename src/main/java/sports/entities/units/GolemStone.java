/*
 * Defines an undead stone unit with a reveal animation. playRevealAnim starts a 1000 ms timer.
 * While it runs, render draws the sprite one column at a time, growing up from its base with a
 * wave along the top. clientUpdate counts the timer down and, when it reaches zero, shows one of
 * four random lines as floating text. After that, rendering falls back to the base unit, and gib
 * effects use block explosions.
 */
package sports.entities.units;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.TeamType;
import sports.client.Renderer;
import sports.client.TextureEntry;
import sports.client.TextureSystem;
import sports.entities.Unit;
import sports.entities.effects.BlockExplodeEffect;
import sports.entities.effects.ParticleEffect;
import sports.random.Random;

public class GolemStone extends Unit {
	int revealAnimDuration = 1000;
	int revealAnimTimeLeft = 0;

	public GolemStone() {
		 setTeamType(TeamType.UNDEAD);
		 textureIndex = TextureSystem.get().getTextureIndexByName("unit_golem_stone.png");
		 headTextureIndex = 0;
		 baseMoveDistance = 3;
		 
		 setDodge(1);
		 setBlock(5);
		 setTackle(4);
		 unitName = "Stone Golem";
		 
		 findRunTextures();
		 stillTexture = textureIndex;
	}
	
	/**
	 * Loads run frames numbered from unit_golem_stone_1.png. The constructor calls it before
	 * textureIndex becomes the still texture.
	 */
	public void findRunTextures() {
		for (int i=0; i < numRunTextures; i++) {
			runTexture[i] = TextureSystem.get().getTextureIndexByName("unit_golem_stone_" + (i+1) + ".png");
		}
	}
	
	public void playRevealAnim() {
		revealAnimTimeLeft = revealAnimDuration;
	}
	
	public void clientUpdate(int delta) {
		super.clientUpdate(delta);
		
		if (revealAnimTimeLeft > 0) {
			revealAnimTimeLeft -= delta;
			if (revealAnimTimeLeft <= 0) {
				// animation done, show dialogue
				String text = "How dare you?";
				// Each threshold covers a quarter of r. Any r of 0.75 or more keeps the default
				// line.
				float r = Random.randf();
				if (r < 0.25f) {
					text = "Who disturbs me?";
				}
				else if (r < 0.5f) {
					text = "Intruder!";
				}
				else if (r < 0.75f) {
					text = "I will crush thee!";
				}
				Globals.gameClient.gui.floatingText.addText(this, false, 1400, 
						new Color(255, 255, 255, 255), 0, -50, text);
			}
		}
	}

	public void render(Renderer renderer) {
		if (!shouldRender(renderer)) {
			return;
		}
		
		if (revealAnimTimeLeft <= 0) {
			super.render(renderer);
			return;
		}
		
		updateRenderDetails();
		renderer.setColor(getRenderColor());
		TextureEntry e = TextureSystem.get().getTextureEntryByIndex(textureIndex);

		if (e != null) {
			// Progress runs from 0 to 1 as the timer counts down. The wave fades over the last
			// quarter; for example, progress 0.875 gives sinInfluence 0.5.
			float animProgress = 1.0f - (float) revealAnimTimeLeft / (float) revealAnimDuration;
			int sx = renderX + (renderFlipped ? e.renderOffsetX - e.texture.getTextureWidth() : -e.renderOffsetX);
			int sy = renderY + -e.renderOffsetY;
			float sinInfluence = 1.0f;
			if (animProgress > 0.75f) {
				sinInfluence = 1 - (animProgress - 0.75f)*4;
			}
			
			// draw the sprite column by column, rising out of the ground
			int textureWidth = e.texture.getTextureWidth();
			int textureHeight = e.texture.getTextureHeight();
			int u = 0;
			int v = 0;
			int uw = 1;
			int uh = textureHeight;
			// Source height is textureHeight*(0.25+progress) until progress 0.75, then the full
			// texture. For example, a 32-pixel texture at progress 0.5 samples 24 rows.
			if (animProgress < 0.75f) {
				uh = (int) (textureHeight - (0.75f - animProgress)*textureHeight);
			}
			
			for (int px = 0; px < textureWidth; px++) {
				v = 0;
				int drawx = px;
				if (renderFlipped) {
					drawx = textureWidth - px;
				}
				u = px;
				float squishedHeight = textureHeight * animProgress;
				// sin wave
				squishedHeight += 4*sinInfluence * Math.sin((float)px/(float)textureWidth * Math.PI*6.0 + animProgress*12.0f);
				// Each one-pixel column is drawn squishedHeight tall, placed so its bottom stays
				// at sy+textureHeight. At progress 0.5, a 32-pixel column is about 16 pixels tall,
				// give or take 4 from the wave.
				renderer.renderSpriteSubrect(textureIndex, sx + drawx, sy + (textureHeight-(int)squishedHeight), 1, (int)squishedHeight, u, v, uw, uh, renderDepth);
			}
		}
	}
	
	public ParticleEffect createGibEffect() {
		return new BlockExplodeEffect();
	}
}

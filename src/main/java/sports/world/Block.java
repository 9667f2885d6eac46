/*
 * Holds the state of one map tile: its BlockType, a noise value derived from position and seed,
 * and per-team view counts and explored flags sized by TeamType.size. explode adds a particle
 * effect, plus an optional sound, only on the client. On both sides it then turns the tile into
 * DUNGEON_COBBLE. catchFire swaps the type for its burning variant unless the tile is a touchdown
 * area.
 */
package sports.world;

import sports.Globals;
import sports.TeamType;
import sports.entities.effects.BlockExplodeEffect;
import sports.entities.effects.WoodExplodeEffect;

public class Block {
	public BlockType blockType = BlockType.EMPTY;
	/** Noise to be used for randomly generated but consistent behaviour */
	public int noise;

	public boolean connected;
	
	public int[] unitsViewingThisTile = new int[TeamType.size];
	public boolean[] teamExplored = new boolean[TeamType.size];
	
	
	public Block() {
		
	}
	public Block(BlockType blockType) {
		this.blockType = blockType;
	}

	/**
	 * Mixes the bits of an int with shifts, xors, an add and a multiply, so nearby inputs give
	 * unrelated outputs.
	 */
	private int hash32shift(int key) {
		key = ~key + (key << 15);
		key = key ^ (key >>> 12);
		key = key + (key << 2);
		key = key ^ (key >>> 4);
		key = key * 2057;
		key = key ^ (key >>> 16);
		return key;
	}

	public void setNoise(int x, int y, int seed) {
		// The hashes are nested so that y, then x, then seed all feed the result; the same
		// coordinates and seed always give the same noise.
		noise = hash32shift(seed + hash32shift(x + hash32shift(y)));
	}
	
	public void explode(int x, int y, boolean playSound) {
		if (Globals.isClient()) {
			// Decoration blocks get the wood effect and all other blocks the block effect; in both
			// cases the effect is only queued and gets its ID when the entity system applies its
			// add list.
			if (blockType.decoration) {
				WoodExplodeEffect effect = new WoodExplodeEffect();
				effect.setPos(x,y);
				EntitySystem.getInstance().queueAddEntity(effect);
				effect.initParticleSystem();
				
			} else {
				BlockExplodeEffect effect = new BlockExplodeEffect();
				effect.setPos(x,y);
				EntitySystem.getInstance().queueAddEntity(effect);
				effect.initParticleSystem();
			}
			if (playSound) {
				Globals.gameClient.audio.playWallSmash();
			}
		}
		// Runs on server and client alike, so both leave the same floor tile behind.
		blockType = BlockType.DUNGEON_COBBLE;
	}
	
	public void catchFire() {
		if (blockType != BlockType.KNIGHT_TOUCHDOWN_AREA
				&& blockType != BlockType.UNDEAD_TOUCHDOWN_AREA) {
			blockType = BlockType.getBurningBlockType(blockType);
		}
	}
}

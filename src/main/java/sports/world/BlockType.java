/*
 * Enumerates tile types together with their properties: texture name, draw offset, walkability,
 * line-of-sight blocking, render level and the modular-rendering, blocking and decoration flags.
 * Static helpers map a team to its touchdown tile and a tile to its burning or extinguished
 * variant. Fire therefore turns ground into MUD_BURNING or COBBLE_BURNING, and later back into
 * DUNGEON_MUD or DUNGEON_COBBLE.
 */
package sports.world;

import com.google.common.collect.Lists;

import java.util.List;

import sports.TeamType;
import sports.math.Vector2i;

public enum BlockType {
	/**
	 * The arguments follow the constructor order: texture, offset x, offset y, walkable,
	 * blocksLOS, renderLevel, modularRendering, blocking, decoration. EMPTY alone has no texture
	 * and renderLevel -2; floors use -1 and walls 0.
	 */
	EMPTY(null, 0, 0, false, false, -2, false, true, false),
	FLOATING_GRASS("floatingIsland.png", 16, 29, true, false, -1, false, false, false),
	DUNGEON_FLOOR("dungeonFloor.png", 16, 29, true, false, -1, false, false, false),
	COBBLE_LAVA("cobbleLava.png", 16, 29, true, false, -1, false, false, false),
	COBBLE_CRACKED("cobbleCracked.png", 16, 29, true, false, -1, false, false, false),
	COBBLE_MOSS("cobbleMoss.png", 16, 29, true, false, -1, false, false, false),
	COBBLE_POISON("cobblePoison.png", 16, 29, true, false, -1, false, false, false),
	COBBLE_SQUARE("cobbleSquare.png", 16, 29, true, false, -1, false, false, false),
	COBBLE_WATER("cobbleWater.png", 16, 29, true, false, -1, false, false, false),
	COBBLE_LARGE("cobbleLarge.png", 16, 29, true, false, -1, false, false, false),
	/**
	 * DUNGEON_WALL is not walkable and blocks line of sight; its taller y offset of 33 sets it
	 * apart from the 29 used by floors.
	 */
	DUNGEON_WALL("dungeonWall.png", 16, 33, false, true, 0, false, true, false),
	DUNGEON_COBBLE("dungeonCobble.png", 16, 29, true, false, -1, false, false, false),
	/**
	 * The two modular walls use an 8-pixel x offset and are the only types with modularRendering
	 * set.
	 */
	MODULAR_WALL_TEST("wallTilesetTest1.png", 8, 20, false, true, 0, true, true, false),
	MODULAR_WALL_GREY_STONE("wallModularGreyStone.png", 8,30, false, true, 0, true, true, false),
	DUNGEON_MUD("dungeonMud.png", 16, 29, true, false, -1, false, false, false),
	DUNGEON_GRASS("dungeonGrass.png", 16, 29, true, false, -1, false, false, false),
	KNIGHT_TOUCHDOWN_AREA("terrain_goal.png", 16, 29, true, false, -1, false, false, false),
	UNDEAD_TOUCHDOWN_AREA("terrain_goal.png", 16, 29, true, false, -1, false, false, false),
	DUNGEON_GRASS_YARD_LINE("dungeonGrass.png", 16, 29, true, false, -1, false, false, false),
	DUNGEON_GRASS_YARD_LINE_NUMBER("dungeonGrass.png", 16, 29, true, false, -1, false, false, false),
	/**
	 * Decoration types reuse a floor or grass texture and are neither walkable nor LOS-blocking,
	 * but they are blocking. Block.explode gives them the wood effect, and Room.clearDecoration
	 * replaces them with floor.
	 */
	DUNGEON_BOOKSHELF("dungeonFloor.png", 16, 29, false, false, -1, false, true, true),
	DUNGEON_BARREL("dungeonFloor.png", 16, 29, false, false, -1, false, true, true),
	DUNGEON_CRATE("dungeonFloor.png", 16, 29, false, false, -1, false, true, true),
	DUNGEON_TABLE("dungeonFloor.png", 16, 29, false, false, -1, false, true, true),
	DUNGEON_FEASTING_TABLE("dungeonFloor.png", 16, 29, false, false, -1, false, true, true),
	DUNGEON_BENCH("dungeonGrass.png", 16, 29, false, false, -1, false, true, true),
	DUNGEON_BLOCKED_FLOOR("dungeonFloor.png", 16, 29, false, false, -1, false, true, true),
	DUNGEON_BLOCKED_GRASS("dungeonGrass.png", 16, 29, false, false, -1, false, true, true),
	/**
	 * The burning types keep the texture of the tile they extinguish back to, cobble or mud.
	 */
	COBBLE_BURNING("dungeonCobble.png", 16,29, true, false, -1, false, false, false),
	MUD_BURNING("dungeonMud.png", 16,29, true, false, -1, false, false, false),
	GOLD_FLOOR("goldFloor.png", 16, 29, true, false, -1, false, false, false);

	public final boolean walkable;
	public final boolean blocksLOS;
	/**
	 * Unlike walkable and blocksLOS, these four flags are not final.
	 */
	public int renderLevel;
	public boolean modularRendering;
	public boolean blocking;
	public boolean decoration;
	
	private String tileTexture;
	private Vector2i offset = new Vector2i();

	BlockType(String texture, int offsetX, int offsetY, boolean walkable, boolean blocksLOS, int renderLevel, boolean modularRendering, boolean blocking, boolean decoration) {
		this.walkable = walkable;
		tileTexture = texture;
		offset.set(offsetX,offsetY);
		this.blocksLOS = blocksLOS;
		this.renderLevel = renderLevel;
		this.modularRendering = modularRendering;
		this.blocking = blocking;
		this.decoration = decoration;
	}

	public String getTileTexture() { return tileTexture; }
	public Vector2i getOffset() { return offset; }
	
	/**
	 * Any team other than UNDEAD, null included, gets KNIGHT_TOUCHDOWN_AREA.
	 */
	public static BlockType getTouchDownForTeam(TeamType team) {
		if (team == TeamType.UNDEAD) {
			return UNDEAD_TOUCHDOWN_AREA;
		} else {
			return KNIGHT_TOUCHDOWN_AREA;
		}
	}

	/**
	 * Filled on the first call to getBurningBlockType rather than when declared; the empty check
	 * keeps the entries from being added twice.
	 */
	private static List<BlockType> blockTypesThatBurnAsMud = Lists.newArrayList();
	public static BlockType getBurningBlockType(BlockType current) {
		if (blockTypesThatBurnAsMud.size() <= 0) {
			blockTypesThatBurnAsMud.add(FLOATING_GRASS);
			blockTypesThatBurnAsMud.add(DUNGEON_MUD);
			blockTypesThatBurnAsMud.add(DUNGEON_GRASS_YARD_LINE);
			blockTypesThatBurnAsMud.add(DUNGEON_GRASS_YARD_LINE_NUMBER);
			blockTypesThatBurnAsMud.add(DUNGEON_GRASS);
			blockTypesThatBurnAsMud.add(MUD_BURNING);
		}
		// For example, DUNGEON_GRASS and an already burning MUD_BURNING both give MUD_BURNING.
		// DUNGEON_FLOOR, GOLD_FLOOR and EMPTY all give COBBLE_BURNING.
		if (blockTypesThatBurnAsMud.contains(current)) {
			return MUD_BURNING;
		} else {
			return COBBLE_BURNING;
		}
	}

	/**
	 * Only MUD_BURNING maps back to DUNGEON_MUD, and every other input gives DUNGEON_COBBLE; so
	 * burnt grass returns as mud, not grass.
	 */
	public static BlockType getExtinguishedBlockType(BlockType current) {
		if (current == MUD_BURNING) {
			return DUNGEON_MUD;
		} else {
			return DUNGEON_COBBLE;
		}
	}
}

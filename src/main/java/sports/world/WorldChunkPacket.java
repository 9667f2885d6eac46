package sports.world;

import java.awt.Point;

import sports.math.Vector2i;

/* A world chunk packet carries partial block data: a rectangle of blocks placed at pos; null entries are left unchanged */
public class WorldChunkPacket {
	/**
	 * Offset added to each chunk block index when applied.
	 */
	public Point pos = new Point();
	public Vector2i size = new Vector2i();
	public Block[][] blocks;
}

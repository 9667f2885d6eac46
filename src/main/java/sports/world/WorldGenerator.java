/*
 * Carves tile layouts into the shared World singleton. Helpers stamp rectangular rooms in several
 * themed block patterns, dig randomly winding corridors between rooms or points, and test
 * reachability with a flood fill from the knights' start tile. Subclasses call the setters and
 * room stampers, then link rooms with buildPathBetween. ensureRoomConnectivity runs
 * floodFillConnectivity, which clears and then sets each tile's connected flag, and reads those
 * flags back to find rooms with unreachable walkable tiles. All randomness comes from the one
 * public Random, so layouts differ between runs.
 */
package sports.world;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

import sports.TeamType;
import sports.math.Direction;
import sports.math.Vector2i;

/**
 * Base for concrete generators; it supplies only the shared stamping, corridor and connectivity
 * helpers, and subclasses drive the order in which they run.
 */
public abstract class WorldGenerator {
	/**
	 * Captured once in the constructor, so every edit goes to whichever World instance existed
	 * when this generator was created.
	 */
	World world;
	/**
	 * Single source of randomness for room contents, corridor shapes and subclass layouts; it is
	 * public and non-final, so callers can replace it.
	 */
	public Random random;

	public WorldGenerator() {
		world = World.getInstance();
		random = new Random();
	}

	public void addRoom(Room r) {
		world.rooms.add(r);
	}

	public Room getRoom(int i) {
		return world.rooms.get(i);
	}

	public int getRoomCount() {
		return world.rooms.size();
	}

	/**
	 * Only records the dimensions; the block grid must be allocated separately to match, as the
	 * dungeon generator does right after calling this.
	 */
	public void setSize(int w, int h) {
		world.size.x = w;
		world.size.y = h;
	}

	public void setBlockType(int x, int y, BlockType blockType) {
		world.setBlockType(x, y, blockType);
	}

	public BlockType getBlockType(int x, int y) {
		return world.getBlockType(x, y);
	}

	public Block getBlock(int x, int y) {
		return world.getBlock(x, y);
	}

	public void setBackgroundColor(int r, int g, int b) {
		world.backGroundColorR = r;
		world.backGroundColorG = g;
		world.backGroundColorB = b;
	}

	/**
	 * Overwrites every tile of the rectangle, walkable or not. For DUNGEON_GRASS the middle row
	 * becomes a yard line, with its number tile two columns in from the right edge; top 10 and
	 * height 7 put the line on y = 13.
	 */
	void generateRoom(Vector2i roomTopLeft, Vector2i roomSize, BlockType blockType) {
		int middleRow = roomTopLeft.y + roomSize.y / 2;
		for (int x = roomTopLeft.x; x < roomTopLeft.x + roomSize.x; x++) {
			for (int y = roomTopLeft.y; y < roomTopLeft.y + roomSize.y; y++) {
				if (blockType == BlockType.DUNGEON_GRASS && y == middleRow) {
					if (x==roomTopLeft.x+roomSize.x-2)
						setBlockType(x, y, BlockType.DUNGEON_GRASS_YARD_LINE_NUMBER);
					else
						setBlockType(x, y, BlockType.DUNGEON_GRASS_YARD_LINE);
				} else {
					setBlockType(x, y, blockType);
				}

			}
		}
	}
	
	void generateBarrelRoom(Room r) {
		Vector2i roomTopLeft = r.pos;
		Vector2i roomSize = r.size;

		int middleRow = roomTopLeft.y + roomSize.y / 2;
		for (int x = roomTopLeft.x; x < roomTopLeft.x + roomSize.x; x++) {
			for (int y = roomTopLeft.y; y < roomTopLeft.y + roomSize.y; y++) {
				setBlockType(x, y, BlockType.DUNGEON_FLOOR);

			}
		}
		// Makes four to eight placement attempts; when the room yields a null tile that attempt is
		// skipped, so fewer props may appear.
		int numBarrels = random.nextInt(5)+4;

		for (int b = 0; b < numBarrels; b++) {
			Vector2i pos = r.getRandomWalkableTile(false);
			if (pos != null) {
				// Each prop has an even chance of being a barrel or a crate.
				if (random.nextFloat() < 0.5f){
					setBlockType(pos.x, pos.y, BlockType.DUNGEON_BARREL);
				}else{
					setBlockType(pos.x, pos.y, BlockType.DUNGEON_CRATE);
				}
				
			}
		}
	}
	
	void generateLibraryRoom(Room r) {
		Vector2i roomTopLeft = r.pos;
		Vector2i roomSize = r.size;

		for (int x = roomTopLeft.x; x < roomTopLeft.x + roomSize.x; x++) {
			for (int y = roomTopLeft.y; y < roomTopLeft.y + roomSize.y; y++) {
				// The left column becomes a bookshelf wall at 70% per tile over its full height.
				// Every third column after it gets shelves at 40% but keeps its top and bottom
				// rows open; width 7 gives shelf columns at offsets 3 and 6.
				if (x == roomTopLeft.x) {
					if (random.nextFloat()<0.7f)
						setBlockType(x, y, BlockType.DUNGEON_BOOKSHELF);
					else
						setBlockType(x, y, BlockType.DUNGEON_FLOOR);
				} else if ((x - roomTopLeft.x) % 3 == 0 && y != roomTopLeft.y && y != roomTopLeft.y + roomSize.y - 1) {
					if (random.nextFloat()<0.4f)
					   setBlockType(x, y, BlockType.DUNGEON_BOOKSHELF);
					else
					   setBlockType(x, y, BlockType.DUNGEON_FLOOR);
				} else {
					setBlockType(x, y, BlockType.DUNGEON_FLOOR);
				}

			}
		}
	}
	
	void generateFeastingRoom(Room r) {
		Vector2i roomTopLeft = r.pos;
		Vector2i roomSize = r.size;

		int middleColumn = roomTopLeft.x + roomSize.x / 2;
		for (int x = roomTopLeft.x; x < roomTopLeft.x + roomSize.x; x++) {
			for (int y = roomTopLeft.y; y < roomTopLeft.y + roomSize.y; y++) {
				// Tables go on every third column and on rows whose offset from the top is even
				// and strictly between 2 and height-2; height 10 gives offsets 4 and 6. The
				// blocked floor written above each table survives because y ascends inside the x
				// loop, so y-1 was already stamped as plain floor before it is overwritten.
				if ((x-roomTopLeft.x)%3==0 && y>roomTopLeft.y+2 && y<roomTopLeft.y+roomSize.y-2 && (y-roomTopLeft.y-2)%2==0) {
					if (random.nextFloat()<0.4f){
						setBlockType(x, y, BlockType.DUNGEON_FEASTING_TABLE);
						setBlockType(x, y-1, BlockType.DUNGEON_BLOCKED_FLOOR);
					}else{
						setBlockType(x, y, BlockType.DUNGEON_TABLE);
						setBlockType(x, y-1, BlockType.DUNGEON_BLOCKED_FLOOR);
					}
					
				} else {
					setBlockType(x, y, BlockType.DUNGEON_FLOOR);
				}

			}
		}
	}
	
	void generateTreasureRoom(Room r) {
		Vector2i roomTopLeft = r.pos;
		Vector2i roomSize = r.size;

		int middleColumn = roomTopLeft.x + roomSize.x / 2;
		for (int x = roomTopLeft.x; x < roomTopLeft.x + roomSize.x; x++) {
			for (int y = roomTopLeft.y; y < roomTopLeft.y + roomSize.y; y++) {
				// A one-tile floor border surrounds a gold interior; a room 2 or fewer tiles wide
				// or high has no gold at all.
				if (x==roomTopLeft.x || y==roomTopLeft.y || x==roomTopLeft.x+roomSize.x-1 || y==roomTopLeft.y+roomSize.y-1) {
					setBlockType(x, y, BlockType.DUNGEON_FLOOR);
				}else{
					setBlockType(x, y, BlockType.GOLD_FLOOR);
				}
					
				

			}
		}
	}

	void generateFieldRoom(Vector2i roomTopLeft, Vector2i roomSize, BlockType blockType) {
		int middleRow = roomTopLeft.y + roomSize.y / 2;

		for (int x = roomTopLeft.x; x < roomTopLeft.x + roomSize.x; x++) {
			for (int y = roomTopLeft.y; y < roomTopLeft.y + roomSize.y; y++) {
				// Yard lines use the absolute row (y % 4), not the room-relative one. They span
				// only the columns strictly between left+2 and right-3, which keeps them off the
				// four bench columns stamped below.
				if (blockType == BlockType.DUNGEON_GRASS && (y % 4 == 0) && x > roomTopLeft.x+2 && x < roomTopLeft.x+roomSize.x-3) {
					if (x==roomTopLeft.x+roomSize.x-5)
						setBlockType(x, y, BlockType.DUNGEON_GRASS_YARD_LINE_NUMBER);
					else
						setBlockType(x, y, BlockType.DUNGEON_GRASS_YARD_LINE);
				} else {
					setBlockType(x, y, blockType);
				}

			}
		}
		// Benches sit on the two columns inside each side edge, every second row from offset 3 up
		// to height-4, each with blocked grass on the row above; height 12 puts them at offsets 3,
		// 5 and 7.
		for (int y = roomTopLeft.y + 3; y < roomTopLeft.y + roomSize.y - 3; y += 2) {
			setBlockType(roomTopLeft.x + 1, y, BlockType.DUNGEON_BENCH);
			setBlockType(roomTopLeft.x + 1, y - 1, BlockType.DUNGEON_BLOCKED_GRASS);
			setBlockType(roomTopLeft.x + 2, y, BlockType.DUNGEON_BENCH);
			setBlockType(roomTopLeft.x + 2, y - 1, BlockType.DUNGEON_BLOCKED_GRASS);
			setBlockType(roomTopLeft.x + roomSize.x - 3, y, BlockType.DUNGEON_BENCH);
			setBlockType(roomTopLeft.x + roomSize.x - 3, y - 1, BlockType.DUNGEON_BLOCKED_GRASS);
			setBlockType(roomTopLeft.x + roomSize.x - 2, y, BlockType.DUNGEON_BENCH);
			setBlockType(roomTopLeft.x + roomSize.x - 2, y - 1, BlockType.DUNGEON_BLOCKED_GRASS);
		}
	}
	
	void generatePillarRoom(Vector2i roomTopLeft, Vector2i roomSize) {
		int middleRow = roomTopLeft.y + roomSize.y / 2;

		for (int x = roomTopLeft.x; x < roomTopLeft.x + roomSize.x; x++) {
			for (int y = roomTopLeft.y; y < roomTopLeft.y + roomSize.y; y++) {
				// Pillars stand one column in from each side on rows with an odd offset from the
				// top, never on the last row; height 6 gives offsets 1 and 3.
				if (y<roomTopLeft.y+roomSize.y-1 && (x == roomTopLeft.x+1) && ((y-roomTopLeft.y+1) % 2 == 0)){
					setBlockType(x, y, BlockType.MODULAR_WALL_GREY_STONE);
				}else if (y<roomTopLeft.y+roomSize.y-1 && (x == roomTopLeft.x+roomSize.x-2) && ((y-roomTopLeft.y+1) % 2 == 0)){
					setBlockType(x, y, BlockType.MODULAR_WALL_GREY_STONE);
				} else {
					setBlockType(x, y, BlockType.DUNGEON_FLOOR);
				}

			}
		}
	}

	void buildPathBetween(Room start, Room end, int pathRoomInterval, BlockType blockType, int corridorWidth) {

		int dx = end.getMiddle().x - start.getMiddle().x;
		int dy = end.getMiddle().y - start.getMiddle().y;

		// The dominant axis of the centre-to-centre offset picks the exit wall. A tie goes
		// vertical, so two rooms sharing a centre get NORTH.
		boolean horizontalDir = Math.abs(dx) > Math.abs(dy);
		Direction dir = horizontalDir ? (dx > 0 ? Direction.EAST : Direction.WEST)
				: (dy > 0 ? Direction.SOUTH : Direction.NORTH);

		// The corridor leaves the start room on the wall facing the target and enters the end room
		// on the opposite wall; its first segment heads in that same direction.
		Vector2i startPos = start.getRandomPointOnWall(dir, false);
		Vector2i endPos = end.getRandomPointOnWall(dir.reverse(), false);

		buildPathBetween(startPos, endPos, pathRoomInterval, blockType, corridorWidth, dir);
	}

	void buildStraightLineBetween(Vector2i start, Vector2i end, BlockType blockType) {

		int dx = end.x - start.x;
		int dy = end.y - start.y;
		// Samples max(|dx|,|dy|) tiles and stops before the end tile, so start == end draws
		// nothing. From (0,0) to (4,2): steps is 4, giving tiles (0,0), (1,0), (2,1) and (3,1).
		int steps = Math.abs(dx) > Math.abs(dy) ? Math.abs(dx) : Math.abs(dy);

		for (int i = 0; i < steps; i++) {
			int x = (int) Math.floor(start.x + dx * (float) i / (float) steps);
			int y = (int) Math.floor(start.y + dy * (float) i / (float) steps);
			world.setBlockType(x, y, blockType);
		}

	}

	void buildPathBetween(Vector2i start, Vector2i end, int pathRoomInterval, BlockType blockType, int corridorWidth,
			Direction initialDirection) {

		Vector2i cur = new Vector2i(start);

		// The brush is a corridorWidth square anchored top-left at cur. It changes only
		// non-walkable tiles, so existing floors and room contents are kept.
		for (int cx = 0; cx < corridorWidth; cx++) {
			for (int cy = 0; cy < corridorWidth; cy++) {
				BlockType current = getBlockType(cur.x + cx, cur.y + cy);
				if (!current.walkable) {
					setBlockType(cur.x + cx, cur.y + cy, blockType);
				}
			}
		}

		int lengthSinceRoom = 0;
		boolean initial = true;
		Vector2i step = new Vector2i(0, 0);
		Vector2i lastStep = new Vector2i(0, 0);
		boolean lastHoriz = false;

		while (cur.x != end.x || cur.y != end.y) {

			step.y = 0;
			step.x = 0;
			// Each segment runs 2 to 6 tiles unless it is clamped near the end.
			int pathLength = 2 + random.nextInt(5);

			double distFromEnd = cur.distancef(end);
			// The first segment always follows initialDirection. Within 10 tiles of the end it is
			// clamped to the distance on that axis, then shortened by one if it would align that
			// axis while the other axis still differs.
			if (initial) {
				initial = false;
				step.x = initialDirection.getVector().x;
				step.y = initialDirection.getVector().y;

				if (distFromEnd < 10) {
					if (step.x == 0) {
						int yDistToEnd = Math.abs(end.y - cur.y);
						pathLength = Math.min(pathLength, Math.abs(yDistToEnd));
						if (pathLength == yDistToEnd && cur.x != end.x)
							pathLength--;
						lastHoriz = false;
					} else {
						int xDistToEnd = Math.abs(end.x - cur.x);
						pathLength = Math.min(pathLength, Math.abs(xDistToEnd));
						if (pathLength == xDistToEnd && cur.y != end.y)
							pathLength--;
						lastHoriz = true;
					}
				}
			} else {
				// Later segments pick an axis at random and step toward the end on it, or go
				// either way at random when already aligned on that axis.
				if (random.nextBoolean()) {
					int xDistToEnd = Math.abs(end.x - cur.x);
					if (distFromEnd < 10)
						pathLength = Math.min(pathLength, xDistToEnd);
					if (cur.x > end.x) {
						step.x = -1;
					} else if (cur.x < end.x) {
						step.x = 1;
					} else if (random.nextBoolean()) {
						step.x = 1;
					} else {
						step.x = -1;
					}
					// A segment that would reverse the previous one on the same axis is dropped
					// and redrawn; lastStep keeps its old value.
					if (lastHoriz && step.x == -lastStep.x)
						continue;
					// The segment is cut by one when it would exactly reach the end's column while
					// the row still differs and the step matches the initial direction.
					if (pathLength == xDistToEnd && cur.y != end.y
							&& initialDirection.getVector().x == step.x)
						pathLength--;
					lastHoriz = true;

				} else {
					int yDistToEnd = Math.abs(end.y - cur.y);
					if (distFromEnd < 10)
						pathLength = Math.min(pathLength, Math.abs(end.y - cur.y));
					if (cur.y > end.y) {
						step.y = -1;
					} else if (cur.y < end.y) {
						step.y = 1;
					} else if (random.nextBoolean()) {
						step.y = 1;
					} else {
						step.y = -1;
					}
					if (lastHoriz == false && step.y == -lastStep.y)
						continue;
					if (pathLength == yDistToEnd && cur.x != end.x
							&& initialDirection.getVector().y == step.y)
						pathLength--;
					lastHoriz = false;
				}
			}

			// Stepping stops early once cur reaches end, which is also the only way out of the
			// outer loop.
			for (int i = 0; i < pathLength && (cur.x != end.x || cur.y != end.y); i++) {
				cur.x += step.x;
				cur.y += step.y;
				for (int cx = 0; cx < corridorWidth; cx++) {
					for (int cy = 0; cy < corridorWidth; cy++) {
						BlockType current = getBlockType(cur.x + cx, cur.y + cy);
						if (!current.walkable) {
							setBlockType(cur.x + cx, cur.y + cy, blockType);
						}
					}
				}

				lengthSinceRoom++;
				// With a nonzero interval, a room 4 to 7 tiles on each side, made of the
				// corridor's block type, is stamped around cur every interval+1 tiles and
				// overwrites whatever is there. An interval of 0 turns these rooms off.
				if (lengthSinceRoom > pathRoomInterval && pathRoomInterval != 0) {
					Vector2i roomSize = new Vector2i(4 + random.nextInt(4), 4 + random.nextInt(4));
					Vector2i roomPos = new Vector2i(cur.x - roomSize.x / 2, cur.y - roomSize.y / 2);
					generateRoom(roomPos, roomSize, blockType);
					lengthSinceRoom = 0;
				}

			}
			lastStep.x = step.x;
			lastStep.y = step.y;
		}
	}

	/**
	 * Returns false when orphans exist and fixOrphans is false, or when an orphan has no connected
	 * tile of another room in range. Otherwise each orphan found in the first pass is linked and
	 * true is returned.
	 */
	public boolean ensureRoomConnectivity(boolean fixOrphans) {
		Room startRoom = world.getRoomAt(world.startPosition[TeamType.KNIGHTS.id].x,
				world.startPosition[TeamType.KNIGHTS.id].y);
		floodFillConnectivity(world.startPosition[TeamType.KNIGHTS.id].x,
				world.startPosition[TeamType.KNIGHTS.id].y);
		ArrayList<Room> orphans = new ArrayList<Room>();
		for (int i = 0; i < world.rooms.size(); i++) {
			Room r = world.rooms.get(i);
			boolean orphan = false;
			// A room is orphaned if any in-bounds walkable tile inside its rectangle was not
			// reached from the knights' start; tiles outside the world are ignored.
			for (int x = 0; x < r.size.x && !orphan; x++) {
				for (int y = 0; y < r.size.y && !orphan; y++) {
					int tx = x + r.pos.x;
					int ty = y + r.pos.y;
					if (tx >= 0 && ty >= 0 && tx < world.size.x && ty < world.size.y
							&& world.getBlockType(tx, ty).walkable
							&& world.getBlockConnected(tx, ty) == false) {
						orphan = true;
					}
				}
			}
			if (orphan) {
				orphans.add(r);
			}
		}
		if (orphans.size() > 0 && !fixOrphans)
			return false;
		for (int i = 0; i < orphans.size(); i++) {
			Room r = orphans.get(i);
			// find nearest room
			int searchDist = 0;
			Room otherRoom = null;
			while (otherRoom == null && searchDist < Math.max(world.size.x, world.size.y)) {
				searchDist++;
				int tx = (int) (r.pos.x + r.size.x * 0.5f);
				int ty = (int) (r.pos.y + r.size.y * 0.5f);
				// The search square spans -searchDist to searchDist - 1 around the room centre and
				// grows by one each pass, up to the world's longer side. The orphan's own tiles do
				// not count.
				for (int x = -searchDist; x < searchDist && otherRoom == null; x++) {
					for (int y = -searchDist; y < searchDist; y++) {
						int ox = tx + x;
						int oy = ty + y;
						if (ox >= 0 && oy >= 0 && ox < world.size.x && oy < world.size.y
								&& world.getBlockConnected(ox, oy) && world.getRoomAt(ox, oy) != r) {
							otherRoom = world.getRoomAt(ox, oy);
							break;
						}
					}
				}
			}
			// With no connected room to link to, the orphan cannot be fixed.
			if (otherRoom == null)
				return false;
			// link them and rerun the flood fill
			buildPathBetween(r, otherRoom, 0, BlockType.DUNGEON_COBBLE, 1);
			// Rerunning the fill after each link lets later searches reach rooms that the new
			// corridor has just connected.
			floodFillConnectivity(world.startPosition[TeamType.KNIGHTS.id].x,
					world.startPosition[TeamType.KNIGHTS.id].y);
		}
		return true;
	}

	public void floodFillConnectivity(int x, int y) {
		// Every flag is cleared first, so only tiles reached by this call end up connected.
		for (int tx = 0; tx < world.size.x; tx++) {
			for (int ty = 0; ty < world.size.y; ty++) {
				world.setBlockConnected(tx, ty, false);
			}
		}
		LinkedList<Vector2i> tilesToFlood = new LinkedList<Vector2i>();
		tilesToFlood.add(new Vector2i(x, y));
		// Breadth-first over in-bounds walkable neighbours in Direction.directions order. A tile
		// can be queued twice, and the check on removal processes it only once. The seed tile is
		// marked even when it is not walkable.
		while (!tilesToFlood.isEmpty()) {
			Vector2i tile = tilesToFlood.remove();
			if (world.getBlockConnected(tile.x, tile.y))
				continue;
			world.setBlockConnected(tile.x, tile.y, true);
			for (int d = 0; d < Direction.directions.length; d++) {
				Vector2i otherTile = new Vector2i(Direction.directions[d].getVector())
						.add(tile.x, tile.y);
				if (otherTile.x >= 0 && otherTile.y >= 0 && otherTile.x < world.size.x
						&& otherTile.y < world.size.y
						&& world.getBlockType(otherTile.x, otherTile.y).walkable
						&& world.getBlockConnected(otherTile.x, otherTile.y) == false) {
					tilesToFlood.add(otherTile);
				}
			}
		}
	}

}

/*
 * Describes a rectangular room on the map by its top-left pos and its size, along with a room
 * type, a goal team, four neighbour slots with connection flags, and the squads assigned to it.
 * Its tile helpers scan every tile in the room through the World and EntitySystem singletons. They
 * pick a random or first tile that is walkable, unblocked, empty or of a given type, and return
 * null when none qualify. Other helpers pick a point just outside a wall, clear decorations next
 * to openings and test whether a tile lies inside.
 */
package sports.world;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import java.util.ArrayList;

import sports.RoomType;
import sports.TeamType;
import sports.ai.Squad;
import sports.math.Direction;
import sports.math.Vector2i;
import sports.random.Random;

public class Room {
	/**
	 * The tags identify these four fields to Kryo's TaggedFieldSerializer; the untagged lists
	 * below carry no tag.
	 */
	@TaggedFieldSerializer.Tag(0)
	public Vector2i pos;
	@TaggedFieldSerializer.Tag(1)
	public Vector2i size;
	@TaggedFieldSerializer.Tag(2)
	public TeamType goalRoom;
	@TaggedFieldSerializer.Tag(3)
	public RoomType roomType = RoomType.DUNGEON;
	
	public ArrayList<Room> neighbours = new ArrayList<>(Direction.directions.length);
	/** As we attempt to connect the rooms, set this to true */
	public ArrayList<Boolean> neighbourConnected = new ArrayList<>(Direction.directions.length);
	public ArrayList<Squad> assignedSquads = new ArrayList<>();

    /**
     * Pads both lists to four entries, null and false, so get and set at indexes 0 to 3 work at
     * once; the capacity passed to ArrayList creates no elements.
     */
    public Room() {
        while (neighbours.size() < 4) {
            neighbours.add(null);
            neighbourConnected.add(false);
        }
    }
	
	public Vector2i getRandomWalkableTile(boolean bIgnoreUnits) {
		World world = World.getInstance();
		ArrayList<Vector2i> possibleTiles = new ArrayList<>();
		for (int x = 0; x < size.x; x++) {
			for (int y = 0; y < size.y; y++) {
				// With bIgnoreUnits true, the World.isBlocked test is skipped and occupied
				// walkable tiles count as candidates too.
				if (world.getBlockType(pos.x+x, pos.y+y).walkable && (bIgnoreUnits || !World.getInstance().isBlocked(pos.x+x, pos.y+y))) {
					possibleTiles.add(new Vector2i(pos.x+x, pos.y+y));
				}
			}
		}
		// The candidate count is what gets passed to Random.rand, so a room with no candidates
		// returns null before any random call is made.
		if (possibleTiles.size() <= 0) {
			return null;
		} else {
			return possibleTiles.get(Random.rand(possibleTiles.size()));
		}
	}

	public Vector2i getRandomEmptyTile() {
		World world = World.getInstance();
		ArrayList<Vector2i> possibleTiles = new ArrayList<>();
		for (int x = 0; x < size.x; x++) {
			for (int y = 0; y < size.y; y++) {
				// Stricter than getRandomWalkableTile: a tile qualifies only if no entity at all
				// is on it, and checking this scans every entity for each tile.
				if (world.getBlockType(pos.x+x, pos.y+y).walkable && EntitySystem.getInstance().getEntitiesAt(new Vector2i(pos.x+x, pos.y+y)).isEmpty()) {
					possibleTiles.add(new Vector2i(pos.x+x, pos.y+y));
				}
			}
		}
		if (possibleTiles.size() <= 0) {
			return null;
		} else {
			return possibleTiles.get(Random.rand(possibleTiles.size()));
		}
	}
	
	public Vector2i getRandomEmptyTileOfType(BlockType bt) {
		World world = World.getInstance();
		ArrayList<Vector2i> possibleTiles = new ArrayList<>();
		for (int x = 0; x < size.x; x++) {
			for (int y = 0; y < size.y; y++) {
				// Matches the exact block type rather than walkability, so a non-walkable type
				// such as a decoration can be asked for.
				if (world.getBlockType(pos.x+x, pos.y+y) == bt && EntitySystem.getInstance().getEntitiesAt(new Vector2i(pos.x+x, pos.y+y)).isEmpty()) {
					possibleTiles.add(new Vector2i(pos.x+x, pos.y+y));
				}
			}
		}
		if (possibleTiles.size() <= 0) {
			return null;
		} else {
			return possibleTiles.get(Random.rand(possibleTiles.size()));
		}
	}
	
	public Vector2i getFirstWalkableTile() {
		World world = World.getInstance();
		// x is the outer loop, so the result is the walkable tile with the smallest y in the
		// leftmost column that has one.
		for (int x = 0; x < size.x; x++) {
			for (int y = 0; y < size.y; y++) {
				if (world.getBlockType(pos.x+x, pos.y+y).walkable) {
					return new Vector2i(pos.x+x, pos.y+y);
				}
			}
		}
		return null;
	}

	public void removeSquadAssignment(Squad s) {
		assignedSquads.remove(s);
	}
	
	public void addSquadAssignment(Squad s) {
		assignedSquads.add(s);
	}

	public Vector2i getMiddle() {
		// Integer division rounds down: a room at (10,4) of size 5x4 gives (12,6).
		return new Vector2i(pos.x+size.x/2, pos.y+size.y/2);
	}
	
	public Vector2i getRandomPointOnWall(Direction dir, boolean includeCorners) {
		// p starts at the tile just past the bottom-right corner, and that is what a direction
		// outside the four cases returns.
		Vector2i p = new Vector2i(0,0);
		p.x = pos.x+size.x;
		p.y = pos.y+size.y;
		
		switch (dir) {
		case NORTH: 
			// Walls lie one tile outside the room, so NORTH uses the row above pos. With corners,
			// x starts at pos.x-1 and spans size.x+2 choices, one more column on each side than
			// without.
			p.y = pos.y-1;
			if (includeCorners) {
				p.x = pos.x-1+Random.rand(size.x+2);
			} else {
				p.x = pos.x+Random.rand(size.x);
			}
			break;
		case SOUTH:
			p.y = pos.y+size.y;
			if (includeCorners) {
				p.x = pos.x-1+Random.rand(size.x+2);
			} else {
				p.x = pos.x+Random.rand(size.x);
			}
			break;
		case WEST:
			p.x = pos.x-1;
			if (includeCorners) {
				p.y = pos.y-1+Random.rand(size.y+2);
			} else {
				p.y = pos.y+Random.rand(size.y);
			}
			break;
		case EAST:
			p.x = pos.x+size.x;
			if (includeCorners) {
				p.y = pos.y-1+Random.rand(size.y+2);
			} else {
				p.y = pos.y+Random.rand(size.y);
			}
			break;
		default:
			break;
		}
		
		return p;
	}

	public void clearDecorationsFromExits() {
		World w = World.getInstance();
		for (int x = 0; x < size.x; x++) {
			// For each edge tile, looks at the tile just outside the room; if that tile is not
			// blocking, it is treated as an opening and any decoration on the matching inside edge
			// tile is cleared.
			if (!w.getBlockType(x+pos.x,pos.y-1).blocking) {
				clearDecoration(x+pos.x, pos.y);
			}
			if (!w.getBlockType(x+pos.x,pos.y+size.y).blocking) {
				clearDecoration(x+pos.x, pos.y+size.y-1);
			}
		}
		for (int y = 0; y < size.y; y++) {
			if (!w.getBlockType(pos.x-1,pos.y+y).blocking) {
				clearDecoration(pos.x, pos.y+y);
			}
			if (!w.getBlockType(pos.x+size.x,pos.y+y).blocking) {
				clearDecoration(pos.x+size.x-1, pos.y+y);
			}
		}
	}

	public void clearDecoration(int x, int y) {
		World w = World.getInstance();
		// Only decoration tiles are changed; FIELD and GRASS rooms get grass, and the other listed
		// room types get floor.
		if (w.getBlockType(x, y).decoration) {
			switch (roomType) {
				case DUNGEON:
					w.setBlockType(x,y,BlockType.DUNGEON_FLOOR);
					break;
				case FIELD:
					w.setBlockType(x,y,BlockType.DUNGEON_GRASS);
					break;
				case PILLAR_ROOM:
					w.setBlockType(x,y,BlockType.DUNGEON_FLOOR);
					break;
				case BARREL_ROOM:
					w.setBlockType(x,y,BlockType.DUNGEON_FLOOR);
					break;
				case LIBRARY:
					w.setBlockType(x,y,BlockType.DUNGEON_FLOOR);
					break;
				case GRASS:
					w.setBlockType(x,y,BlockType.DUNGEON_GRASS);
					break;
				case FEASTING_ROOM:
					// Compensate for blocked out layout
					if (w.getBlockType(x,y) == BlockType.DUNGEON_BLOCKED_FLOOR || w.getBlockType(x,y) == BlockType.DUNGEON_BLOCKED_GRASS) {
						w.setBlockType(x, y, BlockType.DUNGEON_FLOOR);
						w.setBlockType(x, y + 1, BlockType.DUNGEON_FLOOR);
					} else {
						w.setBlockType(x, y, BlockType.DUNGEON_FLOOR);
						w.setBlockType(x, y - 1, BlockType.DUNGEON_FLOOR);
					}
					break;

				default: break;
			}

		}
	}

	public boolean isInsideRoom(int x, int y) {
		// Half-open bounds: pos is inside and pos+size is not, so pos (2,3) with size (4,4) covers
		// x 2 to 5 and y 3 to 6.
		return x >= pos.x && y >= pos.y && x < pos.x+size.x && y < pos.y+size.y;
	}
}

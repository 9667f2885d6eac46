/*
 * Holds the tile grid of a game world, indexed [x][y], together with its rooms, start positions
 * and background colour, and answers bounds-checked queries about tiles, rooms, visibility and
 * collisions. Each thread gets its own instance from getInstance. Grid contents come from
 * copyFrom, which allocates fresh blocks, and then from applyChunk, which overwrites rectangles of
 * types and connection flags. spreadFire advances burning tiles one tick on the server by first
 * deciding every change and then applying them.
 */
package sports.world;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import java.util.ArrayList;
import java.util.List;

import sports.Globals;
import sports.TeamType;
import sports.entities.Entity;
import sports.math.Direction;
import sports.math.Region2i;
import sports.math.Vector2i;
import sports.random.Random;
import sports.util.CollisionType;

public final class World {

    /**
     * Indexed [x][y] and sized by size; it carries no serializer tag, so TaggedFieldSerializer
     * writes only the tagged fields below and not the grid.
     */
    Block[][] blocks;

    @TaggedFieldSerializer.Tag(0) public Vector2i size = new Vector2i();
    /**
     * One slot per team, sized by TeamType.size.
     */
    @TaggedFieldSerializer.Tag(1) public Vector2i[] startPosition = new Vector2i[TeamType.size];
    @TaggedFieldSerializer.Tag(2) public int backGroundColorR = 0;
    @TaggedFieldSerializer.Tag(3) public int backGroundColorG = 0;
    @TaggedFieldSerializer.Tag(4) public int backGroundColorB = 0;
    @TaggedFieldSerializer.Tag(5) public ArrayList<Room> rooms = new ArrayList<Room>();
    @TaggedFieldSerializer.Tag(6) public String generatorType;
    /**
     * The default of -1 makes getPenultimateRoom return null until a valid index is set.
     */
    @TaggedFieldSerializer.Tag(7) public int penultimateRoomIndex = -1;

    /**
     * Each thread sees its own World, created lazily on its first getInstance call.
     */
    private static ThreadLocal<World> instance = new ThreadLocal<World>();

    public static World getInstance() {
        World result = instance.get();
        if (instance.get() == null) {
            result = new World();
            instance.set(result);
        }
        return result;
    }

    private World() {
    }

    public boolean hasLineOfSight(Vector2i start, Vector2i end) {

        int dx = end.x - start.x;
        int dy = end.y - start.y;

        // Steps equal the larger axis distance, so the walk advances one tile per step along that
        // axis; when start equals end, steps is 0, the loop is skipped and the result is true.
        int steps = Math.abs(dx) > Math.abs(dy) ? Math.abs(dx) : Math.abs(dy);

        // the end tile itself is not checked
        for (int i = 0; i < steps; ++i) {

            // Flooring rather than casting keeps negative fractions on the correct side. Example
            // start (0,0), end (3,1): steps 3, tiles (0,0), (1,0), (2,0) are checked.
            int x = (int) Math.floor(start.x + (float) dx * i / steps);
            int y = (int) Math.floor(start.y + (float) dy * i / steps);

            Block b = getBlock(x, y);

            // A tile outside the world or without a block counts as blocking sight.
            if (b == null) {
                return false;
            }

            if (b.blockType.blocksLOS) {
                return false;
            }
        }

        return true;
    }

    public Block getBlock(int x, int y) {
        if (x >= 0 && y >= 0 && x < size.x && y < size.y) {
            return blocks[x][y];
        } else {
            return null;
        }
    }

    public BlockType getBlockType(Vector2i pos) {
        return getBlockType(pos.x, pos.y);
    }

    public BlockType getBlockType(int x, int y) {
        if (x >= 0 && y >= 0 && x < size.x && y < size.y) {
            // Missing and out-of-world tiles both read as EMPTY, so callers never get null.
            if (blocks[x][y] == null) {
                return BlockType.EMPTY;
            }
            return blocks[x][y].blockType;
        } else {
            return BlockType.EMPTY;
        }
    }

    public void setBlockType(int x, int y, BlockType blockType) {
        if (x >= 0 && y >= 0 && x < size.x && y < size.y) {
            blocks[x][y].blockType = blockType;
        }
    }

    public boolean getBlockConnected(int x, int y) {
        if (x >= 0 && y >= 0 && x < size.x && y < size.y && blocks[x][y] != null) {
            return blocks[x][y].connected;
        }

        return false;
    }

    public void setBlockConnected(int x, int y, boolean connected) {
        if (x >= 0 && y >= 0 && x < size.x && y < size.y) {
            blocks[x][y].connected = connected;
        }
    }

    /**
     * Copies size, colours and the room list, then fills every tile with a new Block whose noise
     * is set from its coordinates.
     */
    public void copyFrom(World other) {
        size = other.size;

        blocks = new Block[size.x][size.y];

        backGroundColorR = other.backGroundColorR;
        backGroundColorG = other.backGroundColorG;
        backGroundColorB = other.backGroundColorB;
    
        rooms.clear();
        for (int r = 0; r < other.rooms.size(); ++r) {
            rooms.add(other.rooms.get(r));
        }

        for (int x = 0; x < size.x; ++x) {
            for (int y = 0; y < size.y; ++y) {
                blocks[x][y] = new Block();
                blocks[x][y].setNoise(x, y, 0);
            }
        }
    }

    /**
     * Writes each non-null chunk block at chunk.pos plus its offset, e.g. pos (10,5) and entry
     * [2][3] land on (12,8). Loops stop at the smaller of chunk.size and the array length, and the
     * setters ignore tiles outside the world.
     */
    public void applyChunk(WorldChunkPacket chunk) {
        if (chunk.blocks == null) {
            return;
        }
        for (int x = 0; x < chunk.size.x && x < chunk.blocks.length; ++x) {
            if (chunk.blocks[x] == null) {
                continue;
            }
            for (int y = 0; y < chunk.size.y && y < chunk.blocks[x].length; ++y) {
                if (chunk.blocks[x][y] != null) {
                    setBlockType(chunk.pos.x + x, chunk.pos.y + y, chunk.blocks[x][y].blockType);
                    setBlockConnected(chunk.pos.x + x, chunk.pos.y + y, chunk.blocks[x][y].connected);
                }
            }
        }
    }

    public Region2i getRegion() {
        return Region2i.createFromMinAndSize(Vector2i.zero(), size);
    }

    /**
     * Rooms span the half-open rectangle [pos, pos+size); where rooms overlap, the earliest one in
     * the list wins. Example pos (4,4), size (3,2) covers x 4–6 and y 4–5.
     */
    public Room getRoomAt(int x, int y) {

        for (int i = 0; i < rooms.size(); ++i) {
            Room r = rooms.get(i);

            if (x >= r.pos.x && y >= r.pos.y && x < r.pos.x + r.size.x && y < r.pos.y + r.size.y) {
                return r;
            }
        }

        return null;
    }

    public boolean canPlayerSee(int x, int y) {

        if (x >= 0 && y >= 0 && x < size.x && y < size.y && blocks[x][y] != null) {
            // Visible only while at least one KNIGHTS unit is counted as viewing the tile.
            return blocks[x][y].unitsViewingThisTile[TeamType.KNIGHTS.id] > 0;
        }

        return false;
    }

    public boolean hasPlayerExplored(int x, int y) {

        if (x >= 0 && y >= 0 && x < size.x && y < size.y && blocks[x][y] != null) {
            return blocks[x][y].teamExplored[TeamType.KNIGHTS.id];
        }

        return false;
    }

    public boolean withinBounds(int x, int y) {
        return x >= 0 && y >= 0 && x < size.x && y < size.y;
    }

    public boolean withinBounds(Vector2i pos) {
        return pos.x >= 0 && pos.y >= 0 && pos.x < size.x && pos.y < size.y;
    }

    /**
     * A tile is blocked if its type blocks or if any entity on it still has collision and is not
     * marked for destruction.
     */
    public boolean isBlocked(int x, int y) {

        BlockType b = getBlockType(x, y);

        if (b.blocking) {
            return true;
        }

        List<Entity> entities = EntitySystem.getInstance().getEntitiesAt(new Vector2i(x, y));

        for (Entity e : entities) {
            if (!e.isMarkedForDestroy() && e.collision != CollisionType.NONE) {
                return true;
            }
        }

        return false;
    }

    public Room getGoalRoom(TeamType team) {
        for (Room r : rooms) {
            if (r.goalRoom == team) {
                return r;
            }
        }

        return null;
    }

    public boolean nextToFire(int x, int y) {

        // Neighbours come from each Direction vector, and out-of-world neighbours read as EMPTY,
        // so world edges never count as fire.
        for (Direction d : Direction.values()) {

            Vector2i v = d.getVector();
            BlockType b = getBlockType(x + v.x, y + v.y);

            if (b == BlockType.MUD_BURNING || b == BlockType.COBBLE_BURNING) {
                return true;
            }
        }

        return false;
    }

    public void spreadFire(List<Vector2i> newFires, List<Vector2i> extinguishedFireTiles) {

        // On clients the lists are left as they were.
        if (!Globals.isServer()) {
            return;
        }

        newFires.clear();
        extinguishedFireTiles.clear();

        float fireSpreadChance = 0.6F;
        float fireExtinguishChance = 0.2F;

        // Decisions are gathered over the whole grid before anything changes, so a tile lit this
        // tick cannot spread fire again within the same call. The spread and burning conditions
        // exclude each other, so a tile lands in at most one list.
        for (int x = 0; x < size.x; ++x) {
            for (int y = 0; y < size.y; ++y) {

                BlockType b = getBlockType(x, y);

                // touchdown areas never catch fire
                if (b == BlockType.UNDEAD_TOUCHDOWN_AREA || b == BlockType.KNIGHT_TOUCHDOWN_AREA) {
                    continue;
                }

                if (!b.blocking && b != BlockType.MUD_BURNING && b != BlockType.COBBLE_BURNING && nextToFire(x, y)) {
                    if (Random.randf() < fireSpreadChance) {
                        newFires.add(new Vector2i(x, y));
                    }
                }

                if (b == BlockType.MUD_BURNING || b == BlockType.COBBLE_BURNING) {
                    if (Random.randf() < fireExtinguishChance) {
                        extinguishedFireTiles.add(new Vector2i(x, y));
                    }
                }

            }
        }

        for (Vector2i p : newFires) {
            // The burning or extinguished type is derived from the tile's current type.
            setBlockType(p.x, p.y, BlockType.getBurningBlockType(getBlockType(p.x, p.y)));
        }

        for (Vector2i p : extinguishedFireTiles) {
            setBlockType(p.x, p.y, BlockType.getExtinguishedBlockType(getBlockType(p.x, p.y)));
        }
    }

    public void reset() {
        rooms.clear();
        // With size reset to zero, every bounds check fails, so getBlock returns null until the
        // grid is rebuilt.
        blocks = null;
        size = new Vector2i();
    }

	public Room getPenultimateRoom() {
		if (penultimateRoomIndex >= 0 && penultimateRoomIndex < rooms.size()) {
			return rooms.get(penultimateRoomIndex);
		}
		return null;
	}
}

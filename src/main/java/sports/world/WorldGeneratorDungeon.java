/*
 * Builds an 80 by 80 dungeon. Every cell gets a fresh block, the knight start is placed near the
 * bottom in a random column, and the undead start is fixed near the top. Then 26 to 31 rooms are
 * chained in list order by cobble corridors and stamped as floor, and the result is finally ringed
 * with grey stone walls.
 */
package sports.world;

import sports.TeamType;
import sports.math.Vector2i;

public class WorldGeneratorDungeon extends WorldGenerator {

    public boolean generateWorld() {
        setSize(80, 80);
        setBackgroundColor(0, 0, 0);
        world.blocks = new Block[world.size.x][world.size.y];
        for (int x = 0; x < world.size.x; x++) {
            for (int y = 0; y < world.size.y; y++) {
                world.blocks[x][y] = new Block();
            }
        }
        // The knight start column falls in 10 to 69 and its row in 56 to 75.
        world.startPosition[TeamType.KNIGHTS.id] = new Vector2i(10 + random.nextInt(world.size.x - 20),
                world.size.y - (5 + random.nextInt(20)));
        world.startPosition[TeamType.UNDEAD.id] = new Vector2i(45, 5);

        int numRooms = 26 + random.nextInt(6);
        Room knightStartRoom = new Room();
        knightStartRoom.size = new Vector2i(4 + random.nextInt(4), 4 + random.nextInt(4));
        knightStartRoom.pos = new Vector2i(world.startPosition[TeamType.KNIGHTS.id]);
        knightStartRoom.pos.x -= knightStartRoom.size.x / 2;
        knightStartRoom.pos.y -= knightStartRoom.size.y / 2;
        addRoom(knightStartRoom);

        Room undeadStartRoom = new Room();
        undeadStartRoom.size = new Vector2i(4 + random.nextInt(4), 4 + random.nextInt(4));
        undeadStartRoom.pos = new Vector2i(world.startPosition[TeamType.UNDEAD.id]);
        undeadStartRoom.pos.x -= undeadStartRoom.size.x / 2;
        undeadStartRoom.pos.y -= undeadStartRoom.size.y / 2;
        addRoom(undeadStartRoom);

        // Indices 0 and 1 already hold the start rooms, so this adds numRooms-2 random rooms for
        // numRooms in total; their positions span the whole grid, so a room may run past the edge.
        for (int i = 1; i < numRooms - 1; i++) {
            Room room = new Room();
            room.pos = new Vector2i(random.nextInt(world.size.x), random.nextInt(world.size.y));
            room.size = new Vector2i(4 + random.nextInt(4), 4 + random.nextInt(4));
            addRoom(room);
        }
        // Room i is joined to room i+1, forming one chain from the knight room through the undead
        // room to the rest.
        for (int i = 0; i < numRooms - 1; i++) {
            Room thisRoom = getRoom(i);
            Room nextRoom = getRoom(i + 1);

            buildPathBetween(thisRoom, nextRoom, 0, BlockType.DUNGEON_COBBLE, 1);
        }
        // Floors are stamped after the corridors, so room tiles overwrite any corridor tiles
        // inside them.
        for (int i = 0; i < numRooms; i++) {
            generateRoom(getRoom(i).pos, getRoom(i).size, BlockType.DUNGEON_FLOOR);
        }

        // insert walls
        BlockType wall = BlockType.MODULAR_WALL_GREY_STONE;
        for (int x = 0; x < world.size.x; x++) {
            for (int y = 0; y < world.size.y; y++) {
                // An empty tile becomes wall if it or any of its eight neighbours is neither empty
                // nor wall. Excluding walls stops newly placed walls from spreading as the scan
                // moves on. Setting ox to 2 and breaking leaves both neighbour loops.
                if (getBlock(x, y) == null || getBlock(x, y).blockType == BlockType.EMPTY) {
                    for (int ox = -1; ox < 2; ox++) {
                        for (int oy = -1; oy < 2; oy++) {
                            BlockType other = getBlockType(x + ox, y + oy);
                            if (other != BlockType.EMPTY && other != wall) {
                                setBlockType(x, y, wall);
                                ox = 2;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

}

/*
 * Builds an 80x80 world of grass islands. Rooms are added in a fixed order: the knight start room,
 * the undead start room, then random rooms. Consecutive rooms are joined by cobble paths, forming
 * one chain, and only afterwards is each room floored with floating grass.
 */
package sports.world;

import sports.TeamType;
import sports.math.Vector2i;

public class WorldGeneratorSkyIslands extends WorldGenerator {
	public boolean generateWorld()
	{
		setSize(80, 80);
		world.blocks = new Block[world.size.x][world.size.y];
		for(int x=0; x<world.size.x; x++)
		{
			for(int y=0; y<world.size.y; y++)
			{
				world.blocks[x][y] = new Block();
			}
		}

		// Knight start x is 10..69 and y is 80-(5..24), so 56..75, near the bottom; undead start
		// is fixed near the top.
		world.startPosition[TeamType.KNIGHTS.id] = new Vector2i( 10 + random.nextInt(world.size.x - 20), world.size.y-(5+random.nextInt( 20 )) );
		world.startPosition[TeamType.UNDEAD.id] = new Vector2i( 45, 5 );
		
		// 26 to 31 rooms in total: two start rooms plus the numRooms-2 random rooms added by the
		// loop below.
		int numRooms = 26 + random.nextInt(6);

		{
			Room knightStartRoom = new Room();		
			knightStartRoom.size = new Vector2i( 4 + random.nextInt(4), 4 + random.nextInt(4) );
			knightStartRoom.pos = new Vector2i( world.startPosition[TeamType.KNIGHTS.id] );
			// Shifts the room back by half its size so it is centred on the start position.
			knightStartRoom.pos.x -= knightStartRoom.size.x/2;
			knightStartRoom.pos.y -= knightStartRoom.size.y/2;
			addRoom( knightStartRoom );
		}
		
		{
			Room undeadStartRoom = new Room();		
			undeadStartRoom.size = new Vector2i( 4 + random.nextInt(4), 4 + random.nextInt(4) );
			undeadStartRoom.pos = new Vector2i( world.startPosition[TeamType.UNDEAD.id] );
			undeadStartRoom.pos.x -= undeadStartRoom.size.x/2;
			undeadStartRoom.pos.y -= undeadStartRoom.size.y/2;
			addRoom( undeadStartRoom );
		}
		
		for(int i=1; i<numRooms-1; i++)
		{
			Room room = new Room();
			room.pos = new Vector2i( random.nextInt(world.size.x), random.nextInt(world.size.y) );
			room.size = new Vector2i( 4+random.nextInt(4), 4+random.nextInt(4) );
			addRoom( room );
		}
		
		// Clear between rooms
		for(int i=0; i<numRooms-1; i++)
		{
			Room thisRoom = getRoom(i);
			Room nextRoom = getRoom(i+1);
			
			buildPathBetween( thisRoom, nextRoom, 0, BlockType.DUNGEON_COBBLE, 1 );
		}
		
		// Render the rooms
		for(int i=0; i<numRooms; i++)
		{
			generateRoom( getRoom(i).pos, getRoom(i).size, BlockType.FLOATING_GRASS );
		}
		
		return true;
	}

}

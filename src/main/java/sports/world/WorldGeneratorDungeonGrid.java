/*
 * Builds a dungeon level by laying a grid of equal cells over the playable area, which sits inside
 * a 10-block border. It places a 2x2-cell field, a knight goal room in the first two rows, a
 * treasure room and weighted random rooms, all through addRoom. Each room then records the nearest
 * other room in every direction, and at most two of those links per room are chosen. After a
 * knight start room is picked, rooms are rendered and linked rooms joined by cobble corridors.
 * Finally ensureRoomConnectivity runs, goals and touchdown areas are placed, and empty blocks
 * beside anything else become grey stone walls.
 */
package sports.world;

import com.google.common.collect.Lists;

import java.util.ArrayList;

import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.RoomType;
import sports.TeamType;
import sports.entities.Goal;
import sports.math.Direction;
import sports.math.Vector2i;
import sports.random.Random;

public class WorldGeneratorDungeonGrid extends WorldGenerator {
	
	/**
	 * Returns false if ensureRoomConnectivity fails or the goal room has no south neighbour,
	 * otherwise true. Both grid counts must be at least 4, because nextInt(count-3) needs a
	 * positive bound.
	 */
	public boolean generateWorld( int playableSizeX, int playableSizeY, int numGridSquaresX, int numGridSquaresY )
	{
		setBackgroundColor(0,0,0);
		
		world.generatorType = "WorldGeneratorDungeonGrid";
		
		final int outerWallThickness = 10;
		
		// Make this a clean multiple of the grid square size
		int gridSizeX = ( playableSizeX - 2 ) / numGridSquaresX;
		// Example: playableSizeX 100 with 4 squares gives (100-2)/4 = 24, leaving a one-block
		// margin on each side; any remainder from the division is left unused past the last cell.
		int gridSizeY = ( playableSizeY - 2 ) / numGridSquaresY;

		// Add a wall around the outermost area
		setSize( playableSizeX + outerWallThickness*2,  playableSizeY + outerWallThickness*2 );
		
		// world.size now includes the border, so a playable width of 100 gives 120 columns of
		// blocks.
		world.blocks = new Block[world.size.x][world.size.y];
		for( int x=0; x<world.size.x; x++ )
		{
			for( int y=0; y<world.size.y; y++ )
			{
				world.blocks[x][y] = new Block();
			}
		}

		// Grid cell in world coordinates; room stays null for an empty cell, and the four cells
		// under the field share one Room object.
		class GridEntry
		{
			Vector2i pos = new Vector2i(0,0);
			Vector2i size = new Vector2i(0,0);
			
			Room room;
		};
				
		GridEntry[][] grid = new GridEntry[numGridSquaresX][numGridSquaresY];
		for( int x=0; x<numGridSquaresX; x++ )
		{
			for( int y=0; y<numGridSquaresY; y++ )
			{
				grid[x][y] = new GridEntry();
				// Example: x=2 with gridSizeX 24 gives 2*24+1+10 = 59.
				grid[x][y].pos.x = x*gridSizeX+1+outerWallThickness;
				grid[x][y].pos.y = y*gridSizeY+1+outerWallThickness;
				grid[x][y].size.x = gridSizeX;
				grid[x][y].size.y = gridSizeY;
			}
		}
		
		// Create the huge field
		{
			// The range 1..n-3 keeps the 2x2 field off the outermost rows and columns of cells;
			// with 6 columns, fx is 1, 2 or 3.
			int fx = random.nextInt( numGridSquaresX-3 )+1;
			int fy = random.nextInt( numGridSquaresY-3 )+1;
			
			Room fieldRoom = new Room();
			fieldRoom.roomType = RoomType.FIELD;
			// Spans two cells, inset 3 blocks on each side horizontally and 1 vertically; with
			// 24-block cells the width is 42.
			fieldRoom.size = new Vector2i( gridSizeX*2 - 6, gridSizeY*2 - 2);
			fieldRoom.pos = new Vector2i( grid[fx][fy].pos.x+3, grid[fx][fy].pos.y+1 );
			
			// The neighbour scan compares Room identity, so cells sharing the field never count
			// each other as neighbours.
			grid[fx][fy].room = fieldRoom;
			grid[fx+1][fy].room = fieldRoom;
			grid[fx][fy+1].room = fieldRoom;
			grid[fx+1][fy+1].room = fieldRoom;
			
			addRoom( fieldRoom );		
		}
		
		// Create the end zone for knights.  Must be within the first 2 rows
		int maxRoomSizeX = gridSizeX - 1;
		int maxRoomSizeY = gridSizeY - 1;
		Room goalRoom = null;
		// Retries until it hits a free cell in rows 0-1; row 0 is always free at this point
		// because the field starts at row 1 or lower.
		while( goalRoom == null )
		{
			int goalX = random.nextInt(numGridSquaresX);
			int goalY = random.nextInt(2);
			
			Globals.log( "rolled goalRoom location " + goalX + "," + goalY );
			
			if( grid[goalX][goalY].room != null )
			{
				Globals.log( "  Something already there!" );
			}
			else
			{
				Globals.log( "   Creating goal room there" );
				goalRoom = new Room();		
				goalRoom.roomType = RoomType.KNIGHT_GOAL;
				goalRoom.size = new Vector2i( gridSizeX - (random.nextInt( 2 ) + 1), gridSizeY - (random.nextInt(2) + 1) );
				goalRoom.size.x = Math.min( goalRoom.size.x, maxRoomSizeX );
				goalRoom.size.y = Math.min( goalRoom.size.y, maxRoomSizeY );
				// Centres the room in its cell: a 22-wide room in a 24-wide cell is offset
				// (24-22)*0.5 = 1.
				goalRoom.pos = new Vector2i( (int)(grid[goalX][goalY].pos.x + ( grid[goalX][goalY].size.x - goalRoom.size.x) * 0.5f), (int)(grid[goalX][goalY].pos.y + ( grid[goalX][goalY].size.y - goalRoom.size.y) * 0.5f) );

				// Clips the room so it ends before the border; example: world width 120, pos 100,
				// size 22 gives 122 >= 110, so size becomes 120-100-1-10 = 9.
				if( goalRoom.size.x + goalRoom.pos.x >= world.size.x - outerWallThickness ) goalRoom.size.x = (world.size.x - goalRoom.pos.x) - 1 - outerWallThickness;
				if( goalRoom.size.y + goalRoom.pos.y >= world.size.y - outerWallThickness ) goalRoom.size.y = (world.size.y - goalRoom.pos.y) - 1 - outerWallThickness;
				
				grid[goalX][goalY].room = goalRoom;
				addRoom( goalRoom );
				
				// The undead start is the centre of the knight goal room, and the knight goal
				// entity later uses this x.
				world.startPosition[TeamType.UNDEAD.id] = new Vector2i( goalRoom.pos );
				world.startPosition[TeamType.UNDEAD.id].x += (int)(0.5f * goalRoom.size.x);
				world.startPosition[TeamType.UNDEAD.id].y += (int)(0.5f * goalRoom.size.y);

				goalRoom.goalRoom = TeamType.KNIGHTS;
			}
		}

		// Create the treasure room.  Must not be within the last 3 rows
		Room treasureRoom = null;
		while( treasureRoom == null )
		{
			int treasureX = random.nextInt(numGridSquaresX);
			// Rows 0..numGridSquaresY-4, so the last three rows never hold the treasure room.
			int treasureY = random.nextInt(numGridSquaresY - 3);
			
			Globals.log( "rolled location " + treasureX + "," + treasureY );
			
			if( grid[treasureX][treasureY].room != null )
			{
				Globals.log( "Something already there!" );
			}
			else
			{
				Globals.log( "   Creating room there" );
				treasureRoom = new Room();		
				treasureRoom.roomType = RoomType.TREASURE_ROOM;
				treasureRoom.size = new Vector2i( gridSizeX - (random.nextInt( 2 ) + 1), gridSizeY - (random.nextInt(2) + 1) );
				treasureRoom.size.x = Math.min( treasureRoom.size.x, maxRoomSizeX );
				treasureRoom.size.y = Math.min( treasureRoom.size.y, maxRoomSizeY );
				treasureRoom.pos = new Vector2i( (int)(grid[treasureX][treasureY].pos.x + ( grid[treasureX][treasureY].size.x - treasureRoom.size.x) * 0.5f), (int)(grid[treasureX][treasureY].pos.y + ( grid[treasureX][treasureY].size.y - treasureRoom.size.y) * 0.5f) );
				
				if( treasureRoom.size.x + treasureRoom.pos.x >= world.size.x - outerWallThickness ) treasureRoom.size.x = (world.size.x - treasureRoom.pos.x) - 1 - outerWallThickness;
				if( treasureRoom.size.y + treasureRoom.pos.y >= world.size.y - outerWallThickness ) treasureRoom.size.y = (world.size.y - treasureRoom.pos.y) - 1 - outerWallThickness;

				grid[treasureX][treasureY].room = treasureRoom;
				addRoom( treasureRoom );
			}
		}
		
		// Pairs a room type with its relative chance in the roulette pick below.
		class RoomTypeWeights {
			RoomType roomType;
			float weight;
			
			RoomTypeWeights( RoomType roomType, float weight ) {
				this.roomType = roomType;
				this.weight = weight;
			}
		};
		
		// Create other rooms.
		ArrayList<RoomTypeWeights> roomTypeWeights = Lists.newArrayList();
		roomTypeWeights.add( new RoomTypeWeights( RoomType.GRASS, 1.0f ) );

		roomTypeWeights.add( new RoomTypeWeights( RoomType.LIBRARY, 1.0f ) );
		roomTypeWeights.add( new RoomTypeWeights( RoomType.PILLAR_ROOM, 1.0f ) );
		roomTypeWeights.add( new RoomTypeWeights( RoomType.BARREL_ROOM, 1.0f ) );
		roomTypeWeights.add( new RoomTypeWeights( RoomType.FEASTING_ROOM, 1.0f ) );
		// With five entries of weight 1.0 the total is 5, so each type has a one-in-five chance.
		float totalRoomTypeWeight = 0;
		for( RoomTypeWeights rtw : roomTypeWeights )
			totalRoomTypeWeight += rtw.weight;
		
		for( int x=0; x<numGridSquaresX; x++ )
		{
			for( int y=0; y<numGridSquaresY; y++ )
			{
				// Squares just below the knight goal are more likely to get a room
				float roomChance = 0.75f;
				// A cell directly below the goal room gets a room with chance 0.85; two cells
				// below, if the cell between is empty, it gets one for certain, so something sits
				// south of the goal room.
				if( y > 0 && grid[x][y-1].room != null && grid[x][y-1].room.roomType == RoomType.KNIGHT_GOAL )
					roomChance = 0.85f;
				else if( y > 1 && grid[x][y-2].room != null && grid[x][y-2].room.roomType == RoomType.KNIGHT_GOAL && grid[x][y-1].room == null )
					roomChance = 1.0f;
				
				if( grid[x][y].room == null && random.nextFloat() <= roomChance ) // Maybe don't put a room there?
				{
					Room r = new Room();
					// Each axis is between half and all of the maximum size, rounded; example:
					// maxRoomSizeX 23 and a random 0.5 give (int)(0.5 + 23*0.75) = 17.
					r.size = new Vector2i( (int)(0.5f + maxRoomSizeX * ( 0.5f + (random.nextFloat()*0.5f) )), (int)(0.5f + maxRoomSizeY * ( 0.5f + (random.nextFloat()*0.5f) )) );
					r.size.x = Math.min( r.size.x, maxRoomSizeX );
					r.size.y = Math.min( r.size.y, maxRoomSizeY );
					r.pos = new Vector2i( (int)(grid[x][y].pos.x + ( grid[x][y].size.x - r.size.x) * 0.5f), (int)(grid[x][y].pos.y + ( grid[x][y].size.y - r.size.y) * 0.5f) );
					
					if( r.size.x + r.pos.x >= world.size.x - outerWallThickness ) r.size.x = (world.size.x - r.pos.x) - 1 - outerWallThickness;
					if( r.size.y + r.pos.y >= world.size.y - outerWallThickness ) r.size.y = (world.size.y - r.pos.y) - 1 - outerWallThickness;
					
					grid[x][y].room = r;
					
					// Assign a random room type
					float roll = random.nextFloat() * totalRoomTypeWeight;
					for( int i=0; i<roomTypeWeights.size(); i++ )
					{
						roll -= roomTypeWeights.get(i).weight;
						if( roll <= 0 )
						{
							r.roomType = roomTypeWeights.get(i).roomType;
							break;
						}
					}
					
					addRoom( r );
				}
			}
		}
		
		// Find the nearest other room in each direction
		for( int x=0; x<numGridSquaresX; x++ )
		{
			for( int y=0; y<numGridSquaresY; y++ )
			{
				// Only for non-null rooms
				if( grid[x][y].room == null )
					continue;
			
				// For each direction, steps cell by cell from this cell until it finds a different
				// room or leaves the grid; the result is stored at that direction's index.
				for( int d=0; d<Direction.directions.length; d++ )
				{
					Vector2i delta = Direction.directions[d].getVector();

					int rx = x + delta.x;
					int ry = y + delta.y;
					
					Room neighbour = null;
					while( rx >= 0 && ry >= 0 && rx < numGridSquaresX && ry < numGridSquaresY )
					{
						if( grid[rx][ry].room != null && grid[rx][ry].room != grid[x][y].room )
						{
							neighbour = grid[rx][ry].room;
							break;
						}
							
						rx += delta.x;
						ry += delta.y;
					}
					
					if( neighbour != null ){
						grid[x][y].room.neighbours.set( d, neighbour );
					}
				}				
			}
		}
		
		// Connect at least 2 neighbours
		for( int x=0; x<numGridSquaresX; x++ )
		{
			for( int y=0; y<numGridSquaresY; y++ )
			{
				Room r = grid[x][y].room;

				// Connections already made from a neighbour's side count toward this total, so
				// such rooms may add fewer or none.
				int desiredConnections = 2; // Always 2

				
				if( r != null )
				{
					int numNeighbours = 0;
					int numConnections = 0;
					for( int d=0; d<Direction.directions.length; d++ )
					{
						if( r.neighbours.get(d) != null )
							numNeighbours ++;
						
						if( r.neighbourConnected.get(d) )
							numConnections ++;
					}
					
					// Make some connections if necessary
					if( numConnections < desiredConnections && numNeighbours != 0 )
					{
						// Pick a random neighbour to attempt to link to
						int chosenConnection = random.nextInt( numNeighbours );
						// chosenConnection starts in 0..numNeighbours-1 and drops once per
						// eligible neighbour; from the point it reaches 0 or below, every eligible
						// neighbour is linked until two links exist. Example: 2 with three
						// eligible neighbours links the second and third.
						for( int d=0; d<Direction.directions.length && numConnections < desiredConnections; d++ )
						{
							Room neighbourRoom = r.neighbours.get(d);
							
							if( neighbourRoom != null )
							{
								// The knight goal room never connects sideways
								if( (d == Direction.WEST.index || d == Direction.EAST.index) && (r.roomType == RoomType.KNIGHT_GOAL || neighbourRoom.roomType == RoomType.KNIGHT_GOAL) )
									continue;
								
								// The knight goal room never connects north, and no room connects south into it
								if( r.roomType == RoomType.KNIGHT_GOAL && d == Direction.NORTH.index )
									continue;
								if( neighbourRoom.roomType == RoomType.KNIGHT_GOAL && d == Direction.SOUTH.index )
									continue;
								
								chosenConnection --;						
								if( chosenConnection <= 0 )
								{
									r.neighbourConnected.set(d, true);
									// Marks the link on both rooms, the neighbour at the reverse
									// direction index.
									neighbourRoom.neighbourConnected.set( Direction.directions[d].reverse().index, true );
									numConnections ++;
								}
							}
						}
					}
				}
			}
		}
		
		// Pick the knight start room from the last 2 rows
		Room knightStartRoom = null;
		// Picks a random occupied cell in the last two rows that holds neither the treasure room
		// nor the field.
		while( knightStartRoom == null )
		{
			int gx = Random.rand(numGridSquaresX);
			int gy = Random.rand(2)+(numGridSquaresY - 2);
			
			if( grid[gx][gy].room != null && grid[gx][gy].room.roomType != RoomType.TREASURE_ROOM && grid[gx][gy].room.roomType != RoomType.FIELD ){
				knightStartRoom = grid[gx][gy].room;
			}
		}
		
		// The chosen room is rendered as plain grass whatever type it was given earlier.
		knightStartRoom.roomType = RoomType.GRASS;
		world.startPosition[TeamType.KNIGHTS.id] = new Vector2i( knightStartRoom.pos );
		world.startPosition[TeamType.KNIGHTS.id].x += (int)(0.5f * knightStartRoom.size.x);
		world.startPosition[TeamType.KNIGHTS.id].y += (int)(0.5f * knightStartRoom.size.y);

		knightStartRoom.goalRoom = TeamType.UNDEAD;
		
		// Generate the rooms
		for(int i=0; i<getRoomCount(); i++)
		{
			Room r = getRoom(i);
			
			// Each room is drawn according to its type; the goal room gets a plain grass floor.
			switch( r.roomType )
			{
			case DUNGEON:
				generateRoom( getRoom(i).pos, getRoom(i).size, BlockType.DUNGEON_FLOOR );
				break;
			case GRASS:
				generateRoom( getRoom(i).pos, getRoom(i).size, BlockType.DUNGEON_GRASS );
				break;
			case PILLAR_ROOM:
				generatePillarRoom(getRoom(i).pos, getRoom(i).size );
				break;
			case FIELD:
				generateFieldRoom(getRoom(i).pos, getRoom(i).size, BlockType.DUNGEON_GRASS );
				break;
			case BARREL_ROOM:
				generateBarrelRoom( getRoom(i) );
				break;
			case LIBRARY:
				generateLibraryRoom( getRoom(i) );
				break;
			case FEASTING_ROOM:
				generateFeastingRoom( getRoom(i) );
				break;
			case TREASURE_ROOM:
				generateTreasureRoom( getRoom( i ) );
				break;
			case KNIGHT_GOAL:
				generateRoom( getRoom(i).pos, getRoom(i).size, BlockType.DUNGEON_GRASS );
				break;
			}
		}		
		
		//************************************************************************************************
		//
		// Build corridors between neighbours 
		//
		//************************************************************************************************

		for( int x=0; x<numGridSquaresX; x++ )
		{
			for( int y=0; y<numGridSquaresY; y++ )
			{
				Room r = grid[x][y].room;
				
				if( r != null )
				{
					for( int d=0; d<Direction.directions.length/2; d++ )
					{
						Room otherRoom = r.neighbours.get(d);
						
						if( otherRoom != null && r.neighbourConnected.get(d) )
						{
							Direction oppositeDirection = Direction.directions[d].reverse();
							
							// Logs when the other room's nearest neighbour back the other way is
							// not this room; the corridor is still built.
							if( otherRoom.neighbours.get( oppositeDirection.index ) != r )
							{
								Log.error( "Invalid symmetry between room " + x + "," + y + " and room " + (x+Direction.directions[d].getVector().x) + "," + (y+Direction.directions[d].getVector().y) );
							}
													
							buildPathBetween( r, otherRoom, 0, BlockType.DUNGEON_COBBLE, 1 );
						}
					}
				}
			}
		}
		
		for(int i=0; i<getRoomCount(); i++)
		{
			// Runs once more after the connectivity pass.
			getRoom(i).clearDecorationsFromExits();
		}
		
		// Ensure all rooms are mutually connected
		if( ensureRoomConnectivity( false ) == false )
			return false;		
		
		for(int i=0; i<getRoomCount(); i++)
		{
			getRoom(i).clearDecorationsFromExits();
		}		
		
		// Generate a "Knight Goal"
		{
			Goal knightGoal = new Goal();
			// Placed at the goal room's centre column, one block below its top edge.
			knightGoal.setPos(world.startPosition[TeamType.UNDEAD.id].x, goalRoom.pos.y+1);
			knightGoal.setTeamType( TeamType.KNIGHTS );
			EntitySystem.getInstance().add(knightGoal);
		}
		{
			// Generate a "Zombie Goal"
			Goal undeadGoal = new Goal();
			// Placed at the start room's centre column, two blocks above its bottom edge.
			undeadGoal.setPos(world.startPosition[TeamType.KNIGHTS.id].x, knightStartRoom.pos.y + knightStartRoom.size.y - 2);
			undeadGoal.setTeamType( TeamType.UNDEAD );
			EntitySystem.getInstance().add(undeadGoal);
		}
		
		// Mark touchdown zones
		{
			// The top three rows of the goal room become knight touchdown area; blocking tiles are
			// left as they are.
			for(int x = goalRoom.pos.x; x < goalRoom.pos.x + goalRoom.size.x; x++)
			{
				for(int y = goalRoom.pos.y; y < goalRoom.pos.y + 3; y++)
				{
					if( world.getBlockType(x,y).blocking == false )
						world.setBlockType(x, y, BlockType.KNIGHT_TOUCHDOWN_AREA);
				}
			}
		}
		{
			for(int x=knightStartRoom.pos.x; x < knightStartRoom.pos.x + knightStartRoom.size.x; x++)
			{
				// The bottom three rows of the knight start room become undead touchdown area.
				for(int y=knightStartRoom.pos.y + knightStartRoom.size.y - 3; y < knightStartRoom.pos.y + knightStartRoom.size.y; y++)
				{
					if( world.getBlockType(x,y).blocking == false )
						world.setBlockType(x, y, BlockType.UNDEAD_TOUCHDOWN_AREA);
				}
			}
		}
		
		// Wall off empty blocks that border anything else
		BlockType wall = BlockType.MODULAR_WALL_GREY_STONE;
		// An empty or null block becomes wall if any of its eight neighbours is neither empty nor
		// wall; setting ox to 2 and breaking ends both offset loops. Blocks walled earlier in the
		// scan do not trigger more walls, keeping walls one block thick.
		for(int x=0; x < world.size.x; x++)
		{
			for(int y=0; y < world.size.y; y++)
			{
				Block b = getBlock(x, y);
				if( b == null || b.blockType == BlockType.EMPTY )
				{
					for( int ox=-1; ox<2; ox++ )
					{
						for( int oy=-1; oy<2; oy++ )
						{
							BlockType other = getBlockType(x+ox,y+oy);
							if( other != BlockType.EMPTY && other != wall )
							{
								setBlockType( x, y, wall );
								ox = 2;
								break;
							}
						}
					}
				}
			}
		}
		
		// The room south of the goal room is stored by its index in world.rooms; without one the
		// world is rejected.
		Room penultimateRoom = goalRoom.neighbours.get( Direction.SOUTH.index );
		if( penultimateRoom == null ) return false;
		world.penultimateRoomIndex = world.rooms.indexOf( penultimateRoom );
		
		return true;
	}
}

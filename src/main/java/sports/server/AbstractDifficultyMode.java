/*
 * Holds the tuning numbers for one difficulty level and uses them to build a match. A dungeon grid
 * is generated first, and only if that succeeds are the following added to the singleton world and
 * entity system: the knights, the ball, an undead general with its squads, the chests, and a
 * knights-team vision source. The ball is attached to the last knight created, and the vision
 * source is attached to the ball, so the knights keep sight around whoever carries it. Subclasses
 * only pass constructor values; all of the building logic lives here.
 */
package sports.server;

import com.google.common.collect.Lists;

import java.util.List;

import sports.Globals;
import sports.RoomType;
import sports.TeamType;
import sports.entities.Chest;
import sports.entities.General;
import sports.entities.Unit;
import sports.entities.VisionGiver;
import sports.entities.items.Ball;
import sports.entities.units.Knight;
import sports.entities.units.KnightHeavy;
import sports.entities.units.Squire;
import sports.math.Vector2i;
import sports.random.KnightNames;
import sports.world.BlockType;
import sports.world.EntitySystem;
import sports.world.Room;
import sports.world.World;
import sports.world.WorldGeneratorDungeonGrid;

public class AbstractDifficultyMode implements DifficultyMode
{
    private String name;
    private String description;
    private int worldSizeX, worldSizeY;
    private int roomDimX, roomDimY;
    private int numSquads;
    private int squadSize;
    private int numKnights;
    private float necroWakeUpEarlyChance;
    
    /**
     * Argument order must match the subclasses' super calls: the two world sizes come before the
     * two room dimensions, and enemySquadSize is stored as squadSize.
     */
    public AbstractDifficultyMode(String name, String description, int worldSizeX, int worldSizeY, int roomDimX, int roomDimY,
    								int numSquads, int enemySquadSize, int numKnights, float necroWakeUpEarlyChance)
    {
        super();
		this.name = name;
		this.description = description;
		this.worldSizeX = worldSizeX;
		this.worldSizeY = worldSizeY;
		this.roomDimX = roomDimX;
		this.roomDimY = roomDimY;
		this.numSquads = numSquads;
		this.squadSize = enemySquadSize;
        this.numKnights = numKnights;
        this.necroWakeUpEarlyChance = necroWakeUpEarlyChance;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    /**
     * Returns false before any entity is created when the grid generator fails, so the caller can
     * reset and retry. Entities are added only after a successful layout, because their placement
     * reads the world's start positions and rooms.
     */
    @Override
    public boolean generateWorld()
    {
        WorldGeneratorDungeonGrid generator = new WorldGeneratorDungeonGrid();
        boolean generationSuccess = generator.generateWorld(worldSizeX, worldSizeY, this.roomDimX, this.roomDimY);
        
        if (!generationSuccess)
            return false;
        
        createEntities();
    	
    	return true;
    }
    
    private void createEntities()
    {
    	World world = World.getInstance();
    	EntitySystem entitySystem = EntitySystem.getInstance();
    	// The ball carrier is the last knight createKnights made; for example, with numKnights 4
    	// it is the second Squire at start x-1, y+1.
    	Unit ballCarrier = createKnights(world, entitySystem);
    	Ball ball = new Ball();
    	// The ball takes the carrier's tile and an attachment to the carrier's entity ID before it
    	// is registered and picked up.
    	ball.setPos(ballCarrier.getX(), ballCarrier.getY());
    	ball.attachToEntityID = ballCarrier.entityID;
    	entitySystem.add(ball);
    	ballCarrier.pickupItem(ball);
    	
    	General undeadGeneral = new General();
        undeadGeneral.setTeamType(TeamType.UNDEAD);
    	entitySystem.add(undeadGeneral);
    	
    	undeadGeneral.createSquads(this.numSquads, this.squadSize);
    	
    	placeChests();
    	
    	// The vision source follows the ball through attachToEntityID, gives sight to the knights
    	// team, and gets a sight radius of 3 and turnsLeft of -1 before it is registered.
    	VisionGiver vision = new VisionGiver();
    	vision.setPos(ball.getX(), ball.getY());
    	vision.attachToEntityID = ball.entityID;
        vision.setTeamType(TeamType.KNIGHTS);
        vision.turnsLeft = -1;
        vision.sightRadius = 3;
        EntitySystem.getInstance().add(vision);
    }
    
    /**
     * Adds up to six knights around the knights' start position in a fixed order, each only when
     * numKnights exceeds its index, so values above six still give six. The offsets are Knight
     * (+1,0), Squire (+1,+1), KnightHeavy (-1,0), Squire (-1,+1), Knight (+1,+2) and KnightHeavy
     * (-1,+2), which leaves the start tile itself free. Each knight gets a generated name. Returns
     * the last knight created, or null when numKnights is zero or less.
     */
    private Unit createKnights(World world, EntitySystem entitySystem)
    {
        Unit knight = null;
        if (numKnights > 0)
        {
            knight = new Knight();
            knight.setPos(world.startPosition[TeamType.KNIGHTS.id].x + 1, world.startPosition[TeamType.KNIGHTS.id].y);
        	knight.unitName = KnightNames.generate();
        	entitySystem.add(knight);
        }
        
        if (numKnights > 1)
        {
            knight = new Squire();
	    	knight.setPos(world.startPosition[TeamType.KNIGHTS.id].x + 1, world.startPosition[TeamType.KNIGHTS.id].y + 1);
	    	knight.unitName = KnightNames.generate();
	    	entitySystem.add(knight);
        }
        
        if (numKnights > 2)
        {
            knight = new KnightHeavy();
	    	knight.setPos(world.startPosition[TeamType.KNIGHTS.id].x - 1, world.startPosition[TeamType.KNIGHTS.id].y);
	    	knight.unitName = KnightNames.generate();
	    	entitySystem.add(knight);
        }
    	
        if (numKnights > 3)
        {
            knight = new Squire();
	    	knight.setPos(world.startPosition[TeamType.KNIGHTS.id].x - 1, world.startPosition[TeamType.KNIGHTS.id].y + 1);
	    	knight.unitName = KnightNames.generate();
	    	entitySystem.add(knight);
        }
        
        if (numKnights > 4)
        {
            knight = new Knight();
            knight.setPos(world.startPosition[TeamType.KNIGHTS.id].x + 1, world.startPosition[TeamType.KNIGHTS.id].y + 2);
            knight.unitName = KnightNames.generate();
            entitySystem.add(knight);
        }
        
        if (numKnights > 5)
        {
            knight = new KnightHeavy();
            knight.setPos(world.startPosition[TeamType.KNIGHTS.id].x - 1, world.startPosition[TeamType.KNIGHTS.id].y + 2);
            knight.unitName = KnightNames.generate();
            entitySystem.add(knight);
        }
    	
    	return knight;
    }
    
    /**
     * Every room that is not a treasure room gets one chest on a random empty tile, when one
     * exists. Treasure rooms are collected first and then each gets six attempts at a chest on an
     * empty gold floor tile. An attempt that finds no tile is skipped, so such a room can end up
     * with fewer than six chests.
     */
    private void placeChests()
    {
        List<Room> treasureRooms = Lists.newArrayList();
    	// place chests
    	for (Room room : World.getInstance().rooms)
    	{
    	    if (room.roomType != RoomType.TREASURE_ROOM)
    	    {
    	        Vector2i pos = room.getRandomEmptyTile();
    	        if (pos != null)
    	        {
    	            Chest chest = new Chest();
    	            chest.setPos(pos.x, pos.y);
    	            EntitySystem.getInstance().add(chest);
    	        }
    	    }
            else
            {
                treasureRooms.add(room);
            }
    	}
    	
        for (Room room : treasureRooms)
        {
        	for (int i = 0; i < 6; ++i)
        	{
        	    Globals.log("Placing treasure " + i);
        		Vector2i pos = room.getRandomEmptyTileOfType(BlockType.GOLD_FLOOR);
        		Globals.log("  got pos " + pos);
        		if (pos == null)
        			continue;
        		Chest chest = new Chest();
        		chest.setPos(pos.x, pos.y);
        		EntitySystem.getInstance().add(chest);
        	}
        }
    }

    /**
     * Returns the constructor value unchanged, for example 1.0f for the hard preset.
     */
    @Override
    public float getNecromancerWakeUpEarlyChance()
    {
        return necroWakeUpEarlyChance;
    }
}

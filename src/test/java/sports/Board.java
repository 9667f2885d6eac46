package sports;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;

import sports.action.Action;
import sports.entities.Entity;
import sports.entities.GameInfo;
import sports.entities.Item;
import sports.entities.Player;
import sports.entities.Unit;
import sports.math.Vector2i;
import sports.math.pathfinding.PathFinder;
import sports.server.GameServer;
import sports.server.NormalDifficulty;
import sports.world.BlockType;
import sports.world.EntitySystem;
import sports.world.Room;
import sports.world.World;

/**
 * A small hand-built board on the test thread, which is made the server thread. Globals.gameServer
 * is a real GameServer bound to a free loopback port with no connections, so the actions' sends go
 * nowhere. Actions are run as GameServer.processActions runs them.
 */
public class Board
{
	/**
	 * Clears the board to size x size cobble, split into a west and an east room, with a GameInfo
	 * on the knights' turn of round 0.
	 */
	public static GameInfo open(int size) throws IOException
	{
		Globals.serverThreadID = Thread.currentThread().getId();
		if (Globals.gameServer == null)
		{
			ServerSocket socket = new ServerSocket(0);
			Globals.config.setServerPort(socket.getLocalPort());
			socket.close();
			new GameServer(new NormalDifficulty());
		}
		// A player's destroyEntity calls into the game client, which tests have none of.
		for (Player p : EntitySystem.getInstance().getEntitiesOfType(Player.class))
			EntitySystem.getInstance().addToDestroyList(p);
		EntitySystem.getInstance().applyDestroyList();
		EntitySystem.getInstance().reset();
		World.getInstance().reset();
		Globals.gameServer.playerMap.clear();
		Globals.gameServer.listener.actionQueue.clear();
		World w = World.getInstance();
		w.size = new Vector2i(size, size);
		w.copyFrom(w);
		for (int x = 0; x < size; x++)
			for (int y = 0; y < size; y++)
				w.setBlockType(x, y, BlockType.DUNGEON_COBBLE);
		for (int half = 0; half < 2; half++)
		{
			Room room = new Room();
			room.pos = new Vector2i(half * size / 2, 0);
			room.size = new Vector2i(size / 2, size);
			w.rooms.add(room);
		}
		return add(new GameInfo(), 0, 0);
	}

	public static void close()
	{
		Globals.gameServer.server.stop();
	}

	public static <T extends Entity> T add(T entity, int x, int y)
	{
		entity.setPos(x, y);
		EntitySystem.getInstance().add(entity);
		return entity;
	}

	public static <T extends Item> T give(Unit unit, T item)
	{
		add(item, unit.getX(), unit.getY());
		unit.pickupItem(item);
		return item;
	}

	public static void set(BlockType type, int x, int y)
	{
		World.getInstance().setBlockType(x, y, type);
	}

	/** Checks and enacts the action as the server does, then drops what it destroyed. */
	public static void process(Action action)
	{
		assertTrue("invalid: " + action, action.isValid());
		action.enact();
		PathFinder.invalidatePaths();
		EntitySystem.getInstance().applyDestroyList();
	}
}

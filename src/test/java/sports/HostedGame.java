package sports;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.FrameworkMessage;
import com.esotericsoftware.kryonet.Listener;

import sports.action.UnitSetPlayerOwnerAction;
import sports.entities.Entity;
import sports.entities.Unit;
import sports.server.DifficultyMode;
import sports.server.GameServer;
import sports.world.EntitySystem;
import sports.world.World;
import sports.world.WorldChunkPacket;

/**
 * A game hosted as GameClient.hostGame hosts it, on a free loopback port, and clients that log in
 * to it as ClientListener does. The test thread is a client thread: login() copies the world and
 * entities it receives into the test thread's World and EntitySystem, as ClientListener does.
 */
public class HostedGame
{
	public static int port;

	public static void host(final DifficultyMode mode) throws IOException
	{
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		Globals.config.setServerPort(port);
		Globals.gameServerThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Globals.serverThreadID = Thread.currentThread().getId();
				new GameServer(mode).run();
			}
		});
		Globals.gameServerThread.setName("ServerControl");
		Globals.gameServerThread.start();
		Globals.waitForServerReady();
	}

	public static void stop() throws InterruptedException
	{
		Globals.gameServer.shutdown();
		Globals.gameServerThread.join();
	}

	public static class TestClient extends Listener
	{
		public final Client client = new Client();
		public final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
		public final String name;

		public TestClient(String name) throws IOException
		{
			this.name = name;
			Packet.registerPackets(client.getKryo());
			client.addListener(this);
			client.start();
			client.connect(5000, "127.0.0.1", port);
		}

		@Override
		public void connected(Connection connection)
		{
			Packet.Packet0LoginRequest login = new Packet.Packet0LoginRequest();
			login.playerName = name;
			client.sendTCP(login);
		}

		@Override
		public void received(Connection connection, Object object)
		{
			if (!(object instanceof FrameworkMessage))
				received.add(object);
		}

		/** The next object of the given type; those before it are passed over. */
		@SuppressWarnings("unchecked")
		public <T> T next(Class<T> type) throws InterruptedException
		{
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end)
			{
				Object o = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				if (type.isInstance(o))
					return (T) o;
			}
			throw new AssertionError("no " + type.getSimpleName() + " received");
		}

		/**
		 * Reads the login sequence up to the "has joined" line, keeping the world, its chunks and
		 * the entities on the test thread; then the ownership actions for this player's knights.
		 */
		public List<Unit> login() throws InterruptedException
		{
			EntitySystem.getInstance().reset();
			World.getInstance().reset();
			while (true)
			{
				Object o = next(Object.class);
				if (o instanceof World)
					World.getInstance().copyFrom((World) o);
				else if (o instanceof WorldChunkPacket)
					World.getInstance().applyChunk((WorldChunkPacket) o);
				else if (o instanceof Entity)
					EntitySystem.getInstance().set(((Entity) o).entityID, (Entity) o);
				else if (o instanceof Packet.Packet2ChatMessage && name.equals(((Packet.Packet2ChatMessage) o).playerName))
					break;
			}
			List<Unit> knights = new ArrayList<Unit>();
			for (Object o; (o = received.poll(1, TimeUnit.SECONDS)) instanceof UnitSetPlayerOwnerAction;)
			{
				UnitSetPlayerOwnerAction owner = (UnitSetPlayerOwnerAction) o;
				Unit knight = EntitySystem.getInstance().get(owner.unitId, Unit.class);
				knight.playerOwnerConnectionID = owner.playerConnectionId;
				knight.playerOwnerEntityID = owner.playerId;
				knights.add(knight);
			}
			return knights;
		}
	}
}

/*
 * Receives KryoNet traffic for the game client. Login responses and actions are handled directly
 * in the network callback, while entity, world, chunk and chat packets are wrapped as queued
 * messages and applied later by processMessages. Concurrent queues and an atomic disconnect flag
 * pass data from the network callbacks to the thread that drains them. init must be called with
 * the client before connected runs, because connected and a refused login both use it.
 */
package sports.client;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.Packet;
import sports.TeamType;
import sports.action.Action;
import sports.client.gui.HUDChat;
import sports.entities.Entity;
import sports.entities.Player;
import sports.entities.Unit;
import sports.world.EntitySystem;
import sports.world.World;
import sports.world.WorldChunkPacket;

public class ClientListener extends Listener {

	private Client client;

	/**
	 * Pending packets, filled by received and drained by processMessages.
	 */
	private Queue<ReceivedMessage> messages = new ConcurrentLinkedQueue<ReceivedMessage>();

	/**
	 * Received actions, left for other code to poll; nothing here consumes them.
	 */
	public Queue<Action> actions = new ConcurrentLinkedQueue<Action>();

	private AtomicBoolean disconnected = new AtomicBoolean(false);

	public void init(Client client) {
		this.client = client;
	}

	@Override
	public void received(Connection connection, Object object) {

		if (object instanceof sports.Packet.Packet1LoginResponse) {
			sports.Packet.Packet1LoginResponse msg = (sports.Packet.Packet1LoginResponse) object;
			// A refused login stops the client; an accepted one needs no further handling here.
			if (!msg.accepted) {
				Log.error("[CLIENT] Login refused");
				client.stop();
			}
		} else if (object instanceof Entity) {
			Entity e = (Entity) object;
			messages.add(new EntityMessage(e));

		} else if (object instanceof World) {
			World w = (World) object;
			messages.add(new WorldMessage(w));

		} else if (object instanceof WorldChunkPacket) {
			WorldChunkPacket chunk = (WorldChunkPacket) object;
			messages.add(new ChunkMessage(chunk));

		} else if (object instanceof Action) {
			Log.info("[Client] Received " + object);
			actions.add((Action) object);

		} else if (object instanceof Packet.Packet2ChatMessage) {
			Packet.Packet2ChatMessage chatMessage = (Packet.Packet2ChatMessage) object;
			messages.add(new HandleChatMessage(chatMessage));
		}
	}

	@Override
	public void connected(Connection connection) {
		Log.info("[CLIENT] You have connected");
		// On connecting, the client logs in at once by sending the configured player name over
		// TCP.
		sports.Packet.Packet0LoginRequest msg = new sports.Packet.Packet0LoginRequest();
		msg.playerName = Globals.config.getPlayerName();
		client.sendTCP(msg);
	}

	@Override
	public void disconnected(Connection connection) {
		Log.info("[CLIENT] You have disconnected");
		disconnected.set(true);
	}

	/**
	 * Drains until the queue is empty, so messages queued during the drain are also applied in
	 * this call, in arrival order.
	 */
	public void processMessages() {
		while (!messages.isEmpty()) {
			messages.remove().process();
		}
	}

	/**
	 * Clears the queued messages, the actions and the disconnect flag; anything not yet processed
	 * is lost.
	 */
	public void reset() {
		messages.clear();
		actions.clear();
		disconnected.set(false);
	}

	public boolean isDisconnected() {
		return disconnected.get();
	}

	private static interface ReceivedMessage {

		public void process();

	}

	private static class WorldMessage implements ReceivedMessage {

		private World world;

		public WorldMessage(World world) {
			this.world = world;
		}

		@Override
		public void process() {
			Globals.log("Received world size: " + world.size.x + "," + world.size.y + " r:" + world.backGroundColorR);
			Globals.log(" rooms = " + world.rooms.size());
			// Copies the received world into the singleton, then moves the camera straight to the
			// knights' start tile.
			World.getInstance().copyFrom(world);

			//make camera jump to the knights' start position
			Globals.gameClient.camera.teleportTo(world.startPosition[TeamType.KNIGHTS.id].x, world.startPosition[TeamType.KNIGHTS.id].y);
		}
	}

	private static class ChunkMessage implements ReceivedMessage {

		private WorldChunkPacket chunk;

		public ChunkMessage(WorldChunkPacket chunk) {
			this.chunk = chunk;
		}

		@Override
		public void process() {
			World.getInstance().applyChunk(chunk);
		}
	}

	private static class HandleChatMessage implements ReceivedMessage {

		private sports.Packet.Packet2ChatMessage chatMessage;

		public HandleChatMessage(sports.Packet.Packet2ChatMessage chatMessage) {
			this.chatMessage = chatMessage;
		}

		@Override
		public void process() {
			// Chat that arrives while no chat HUD exists is dropped.
			if (HUDChat.get() != null)
				HUDChat.get().addMessage(chatMessage.playerName, chatMessage.seperator, chatMessage.message, chatMessage.r, chatMessage.g, chatMessage.b);

		}
	}

	private static class EntityMessage implements ReceivedMessage {

		private Entity e;

		public EntityMessage(Entity e) {
			this.e = e;
		}

		@Override
		public void process() {
			// Entities are matched by entityID: known ones are updated in place and unknown ones
			// are registered.
			Entity existing = EntitySystem.getInstance().get(e.entityID);
			if (existing != null) {
				// entities predicted by this client are not overwritten by server updates
				boolean predicted = (Globals.gameClient.player != null && e.predictedByClientID == Globals.gameClient.player.connectionID);
				if (!predicted) {
					existing.copyFrom(e);

					if (e instanceof Unit) {
						Unit ue = (Unit) e;
						Unit uexisting = (Unit) existing;
					}
				}
					
			}
			else {

				if (e instanceof Player)
					Globals.log("received player " + e + "  his name is " + ((Player) e).playerName);


				// A new entity is attached, stored under its ID, and only then notified through
				// onEntityAdded.
				e.attach();
				EntitySystem.getInstance().set(e.entityID, e);
				e.onEntityAdded();
				Globals.log("Added new entity " + e);
			}
			
		}
	}
}

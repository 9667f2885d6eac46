/*
 * Receives kryonet traffic in its callbacks and hands most of it to the game loop. Logins, cursor
 * moves, entity requests and disconnects become ReceivedMessage objects in a concurrent queue that
 * processMessages drains each tick, and client actions go into actionQueue tagged with the
 * sender's connection ID. Chat is handled at once: it is stamped with the sender's name and colour
 * and rebroadcast. A login creates the player if new and then sends the response, the world in 5
 * by 5 block chunks and every sendable entity, followed by a join notice and a share of the
 * knights.
 */
package sports.server;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

import java.awt.Point;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.Packet;
import sports.action.Action;
import sports.action.DestroyEntityAction;
import sports.entities.Entity;
import sports.entities.GameInfo;
import sports.entities.Player;
import sports.entities.PlayerCursor;
import sports.math.Vector2i;
import sports.util.EntitySendScheme;
import sports.world.Block;
import sports.world.EntitySystem;
import sports.world.World;
import sports.world.WorldChunkPacket;

public class ServerListener extends Listener
{
	/**
	 * Holds work deferred from the network callbacks, so that world and entity changes happen
	 * inside processMessages on the game loop's thread.
	 */
	private Queue<ReceivedMessage> messageQueue = new ConcurrentLinkedQueue<ReceivedMessage>();
    public Queue<Action> actionQueue = new ConcurrentLinkedQueue<Action>();
	
	public void received(Connection connection, Object object)
	{
		if (object instanceof Packet.Packet0LoginRequest)
		{
			Packet.Packet0LoginRequest msg = (Packet.Packet0LoginRequest) object;
			messageQueue.add(new ConnectionRequestMessage(connection, msg));
		}

		else if (object instanceof Packet.Packet2ChatMessage)
		{
		    Packet.Packet2ChatMessage msg = (Packet.Packet2ChatMessage) object;
		    
		    // Chat from a connection that has no player yet is only logged, not rebroadcast.
		    Player player = Globals.gameServer.playerMap.get(connection.getID());
		    if (player != null)
		    {
		        // The separator, colour and name come from the server's player record, not from
		        // the packet the client sent.
		        msg.seperator = ": ";
		        msg.r = player.playerColorR;
		        msg.g = player.playerColorG;
		        msg.b = player.playerColorB;
		        msg.playerName = player.playerName;
		        Globals.gameServer.server.sendToAllTCP(msg);
		        
		        // The message is broadcast first; cheats are enabled only when the config allows
		        // them.
		        if (msg.message.equalsIgnoreCase("cheats on") && Globals.config.getAllowCheats())
		        {
		            player.enableCheats();
		        }
		    }
			Log.info("[SERVER] Message received: " + msg.message);
		}

		else if (object instanceof Packet.Packet3SetCursorPosition)
		{
		    Packet.Packet3SetCursorPosition msg = (Packet.Packet3SetCursorPosition) object;
		    messageQueue.add(new SetCursorPosition(connection.getID(), msg.x, msg.y));
		}

		else if (object instanceof Action)
		{
		    Action action = (Action) object;
		    // Overwrites whatever owner the client set, so the action is attributed to the
		    // connection it arrived on.
		    action.setOwningPlayerConnectionId(connection.getID());
		    actionQueue.add(action);
		}

		else if (object instanceof Packet.Packet4RequestAllEntities)
        {
            Globals.log("Recived Packet4RequestAllEntities from connectionID " + connection.getID() + ". Sending all entities.");
		    messageQueue.add(new SendAllEntities(connection.getID()));
        }
	}

	public void connected(Connection connection)
	{
		// A timeout of 0 turns off kryonet's idle-timeout disconnect for this connection.
		connection.setTimeout(0);
		Log.info("[SERVER] Someone is trying to connect: " + connection.toString() + " Address: "
				+ connection.getRemoteAddressTCP());
	}

	public void disconnected(Connection connection)
	{
	    Log.info("[SERVER] Someone is trying to disconnect: " + connection.toString() + " Address: "
                + connection.getRemoteAddressTCP());
	    
		// A connection that never logged in has no player, so its disconnect queues nothing.
		Player player = Globals.gameServer.playerMap.get(connection.getID());
        
		if (player != null)
        {
		    RemovePlayer msg = new RemovePlayer(connection.getID(), player.entityID);
		    messageQueue.add(msg);
        }
	}

	/**
	 * Runs on the caller's thread; messages that arrive while the queue is draining are handled in
	 * the same call.
	 */
	public void processMessages()
	{
	    while (!messageQueue.isEmpty())
	    {
	        messageQueue.remove().process();
	    }
	}
	
	/**
	 * Sends the World object first, then chunks covering the whole grid, each holding blocks
	 * indexed [cx][cy] relative to the chunk's position. Edge chunks are clipped: on a 78-tall
	 * world the row at y 75 is min(5, 3) = 3 tall, so 65 by 78 gives 13 × 16 = 208 chunks.
	 */
	public void sendWorld(Connection connection)
    {
        World world = World.getInstance();
        Globals.log("sendWorld. room count = " + world.rooms.size());
        connection.sendTCP(world);
        
        int chunkSize = 5;
        for (int x = 0; x < world.size.x; x += chunkSize)
        {
            for (int y = 0; y < world.size.y; y += chunkSize)
            {
                WorldChunkPacket chunk = new WorldChunkPacket();
                chunk.pos = new Point(x, y);
                chunk.size = new Vector2i(Math.min(chunkSize, world.size.x-x), Math.min(chunkSize, world.size.y-y));
                chunk.blocks = new Block[chunk.size.x][chunk.size.y];
                for (int cx = 0; cx < chunk.size.x; ++cx)
                {
                    for (int cy = 0; cy < chunk.size.y; ++cy)
                    {
                        chunk.blocks[cx][cy] = world.getBlock(x+cx, y+cy);
                    }
                }
                connection.sendTCP(chunk);
            }
        }
    }
    
    /**
     * Skips NEVER_SEND entities and sends all others whether or not they are marked dirty.
     */
    public void sendAllEntities(Connection connection)
    {
        for (Entity e : EntitySystem.getInstance())
        {
            if (e.entitySendScheme == EntitySendScheme.NEVER_SEND)
                continue;
            connection.sendTCP(e);
        }
    }
	
	private interface ReceivedMessage
	{
		public void process();
	}
	
	/**
	 * A repeated login from the same connection creates no second player. It still resends the
	 * response, the world, all entities and the join notice, and it runs knight allocation again.
	 * A new player is put in the map and broadcast before the joining client receives its world.
	 */
	private class ConnectionRequestMessage implements ReceivedMessage
	{
		private Connection connection;
		private Packet.Packet0LoginRequest msg;
		
		public ConnectionRequestMessage(Connection connection, Packet.Packet0LoginRequest msg)
		{
			this.connection = connection;
			this.msg = msg;
		}
		
		public void process()
		{	 
		    if (Globals.gameServer.playerMap.get(connection.getID()) == null)
		    {
				Player player = new Player();
				player.connection = connection;
				player.playerName = msg.playerName;
				Globals.gameServer.playerMap.put(connection.getID(), player);
				player.initPlayer(connection.getID());
				Globals.log("Sending player " + player + "to everyone, his name is " + player.playerName);
				Globals.gameServer.sendNewEntity(player);
				
				GameInfo.getInstance().onPlayerCreated(player);
		    }
		    
			Packet.Packet1LoginResponse response = new Packet.Packet1LoginResponse();
			response.accepted = true;
			connection.sendTCP(response);		        
	        sendWorld(connection);
	        sendAllEntities(connection);
	        
            Packet.Packet2ChatMessage joinedMessage = new Packet.Packet2ChatMessage();
            Player player = Globals.gameServer.playerMap.get(connection.getID());
            if (player != null)
            {
                joinedMessage.playerName = player.playerName;
                // The empty separator makes the line read as the name followed directly by " has
                // joined the game".
                joinedMessage.seperator = "";
                joinedMessage.message = " has joined the game";
                joinedMessage.r = player.playerColorR;
                joinedMessage.g = player.playerColorG;
                joinedMessage.b = player.playerColorB;
                Globals.gameServer.server.sendToAllTCP(joinedMessage);
                Globals.gameServer.allocateKnightsToPlayer(player);
            }
		}
	}
	
	/**
	 * playerId holds the connection ID, because that is the playerMap key. The cursor is marked
	 * dirty so that the next entity update sends it if its send scheme allows. The message is
	 * ignored if the player or the cursor is gone.
	 */
	private static class SetCursorPosition implements ReceivedMessage
	{
	    private int playerId, x, y;
	    
	    public SetCursorPosition(int id, int x, int y)
	    {
	        playerId = id;
	        this.x = x;
	        this.y = y;
	    }
	    
        public void process()
        {
            Player player = Globals.gameServer.playerMap.get(playerId);
            if (player != null)
            {
                PlayerCursor cursor = player.getPlayerCursor();
                if (cursor != null)
                {
                    cursor.setPos(x, y);
                    cursor.needsNetworkUpdate = true;
                }
            }
        }
	}
	
	/**
	 * Resends the full entity list to the requesting connection; requests from connections without
	 * a player are dropped.
	 */
	private static class SendAllEntities implements ReceivedMessage
	{
	    private int playerId;
	    
	    public SendAllEntities(int id)
	    {
	        playerId = id;
	    }
	    
        public void process()
        {
            Player player = Globals.gameServer.playerMap.get(playerId);
            if (player != null)
            {
                Globals.gameServer.listener.sendAllEntities(player.connection);
            }
        }
	}
	
	/**
	 * Looks the player up again by connection ID when processed, so a second queued removal for
	 * the same connection does nothing.
	 */
	private static class RemovePlayer implements ReceivedMessage
	{
	    private int playerConnectionID;
	    private int playerEntityID;
	    
	    public RemovePlayer(int connectionID, int playerEntityID)
	    {
	        playerConnectionID = connectionID;
	        this.playerEntityID = playerEntityID;
	    }
	    
        public void process()
        {
            Player player = Globals.gameServer.playerMap.get(playerConnectionID);
            if (player != null)
            {
                // Knights are reassigned while the player is still in the map and the entity
                // system, and before any destruction.
                Globals.gameServer.reallocateKnightsFromPlayer(player);
                GameInfo.getInstance().onPlayerDisconnected(player);
                
                // When the leaving player had not finished their turn, every player's finished
                // flag is cleared, the leaving player's included.
                if (!player.getFinishedTurn())
                {
                    for (Player otherP : Globals.gameServer.playerMap.values())
                    {
                        otherP.setFinishedTurn(false);
                    }
                }
                
                if (player.getPlayerCursor() != null)
                {
                    // Each destruction is broadcast to clients and also enacted on the server; the
                    // cursor goes before the player.
                    DestroyEntityAction destroyCursor = new DestroyEntityAction(player.getPlayerCursor().entityID);
                    Globals.gameServer.sendAction(destroyCursor);
                    destroyCursor.enact();
                }

                DestroyEntityAction destroyPlayer = new DestroyEntityAction(player.entityID);
                Globals.gameServer.sendAction(destroyPlayer);
                destroyPlayer.enact();
                player.destroyEntity();
                
                // The map entry is removed last, after every step above has used the player.
                Globals.gameServer.playerMap.remove(playerConnectionID);
                player.connection = null;
            }
        }
	}
}

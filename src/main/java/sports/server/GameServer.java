/*
 * Runs the authoritative game loop on top of a kryonet server. The constructor resets the world
 * and entity singletons, retries world generation until the difficulty mode succeeds, adds a
 * GameInfo entity and binds the server, and it marks the server ready even when binding throws.
 * run then loops until the game exits or shutdown is requested. Each tick drains the listener's
 * queued messages, enacts queued actions, updates entities and sends changed entities to all
 * clients. Knights are split among players when one joins and handed to the least-loaded remaining
 * players when one leaves.
 */
package sports.server;

import com.esotericsoftware.kryonet.Server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.lwjgl.Sys;
import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.Packet;
import sports.action.Action;
import sports.action.UnitSetPlayerOwnerAction;
import sports.entities.Entity;
import sports.entities.GameInfo;
import sports.entities.Player;
import sports.entities.Unit;
import sports.entities.units.Knight;
import sports.math.pathfinding.PathFinder;
import sports.util.EntitySendScheme;
import sports.world.EntitySystem;
import sports.world.World;

public class GameServer implements Runnable
{
    public Server server;
    long lastSecondBoundary;
    int entityPacketsThisSecond;
    /**
     * Minimum time in milliseconds between ticks; a tick fires only when the elapsed time strictly
     * exceeds it.
     */
    int serverUpdateInterval = 100;
    /**
     * When set, the next sendEntityUpdates also sends EACH_TURN entities and then clears the flag.
     */
    public boolean sendNewTurnNetworkUpdate;
    /**
     * Keyed by kryonet connection ID and read from listener callbacks as well as from the tick,
     * hence the concurrent map.
     */
    public Map<Integer, Player> playerMap = new ConcurrentHashMap<Integer, Player>();
    public ServerListener listener;
    /**
     * Atomic so that a shutdown call from another thread is seen by the loop in run.
     */
    private AtomicBoolean shutdownRequested = new AtomicBoolean(false);
    boolean worldGenerationStressTest = false;
    private DifficultyMode difficultyMode;

    public GameServer(DifficultyMode mode)
    {
        try
        {
           	Globals.gameServer = this;
            this.difficultyMode = mode;
            
            EntitySystem.getInstance().reset();
    		World.getInstance().reset();
    		boolean generatedWorld = false;
    		// Retries with no limit. Both singletons are reset between tries so that a failed
    		// attempt's partial state does not carry into the next one.
    		while (!generatedWorld)
    		{
    			generatedWorld = mode.generateWorld();
    			if (!generatedWorld)
    			{
    				Globals.log("World generation failed, trying again");
    				EntitySystem.getInstance().reset();
    	    		World.getInstance().reset();
    			}
    		}
    		
    		if (this.worldGenerationStressTest)
    		{
    		    // Each of the 4096 regenerations is only logged; the world left afterwards is the
    		    // last one generated, whether or not it succeeded.
    		    for (int i = 0; i < 4096; i++)
    		    {
        		    Globals.log("Generating world " + i);
                    EntitySystem.getInstance().reset();
                    World.getInstance().reset();
                    boolean success = mode.generateWorld();
                    Globals.log("   Finished generating world " + i + " success = " + success);
    		    }
                Globals.log("Finished generating worlds!");
    		}
    		
    		GameInfo gameInfo = new GameInfo();
    		EntitySystem.getInstance().add(gameInfo);
    		
            startGameServer();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs even after an IOException, so whatever waits on server readiness is released
            // either way.
            Globals.setServerReady();
        }
    }
    
    public void shutdown()
    {
    	this.shutdownRequested.set(true);
    }
    
    public void startGameServer() throws IOException
    {
        int messageCount = 1024;
        int objectBufferSize = 10250;
        int writeBufferSize = 10496000;
        // kryonet's Server takes the write buffer size and then the object buffer size. Packet
        // classes are registered with Kryo before binding so that serialization can map them.
        server = new Server(writeBufferSize, objectBufferSize);
        Packet.registerPackets(server.getKryo());
        listener = new ServerListener();
        server.addListener(listener);
        server.bind(Globals.config.getServerPort());
        server.start();
    }

    public void run()
    {
    	long lastTime = getCurrentTime();
    	long currentTime = getCurrentTime();
    	lastSecondBoundary = currentTime;
    	try
	    {
	        while (!Globals.exitGame && shutdownRequested.get() == false)
	        {
	            currentTime = getCurrentTime();
	            // Elapsed milliseconds since the last tick; the loop spins without sleeping until
	            // this passes the interval.
	            int deltaTime = (int) (currentTime - lastTime);
	
	            if (deltaTime > serverUpdateInterval)
	            {
	                // Queued messages (logins, cursor moves, disconnects) run first, then actions,
	                // then entity updates, so the packets sent last reflect everything done in
	                // this tick.
	                listener.processMessages();
	                processActions();
	                update(deltaTime);
	                sendEntityUpdates();
	                lastTime = currentTime;
	            }
	        }
	    }
	    finally
	    {
	    	// Stops the kryonet server on every exit from the loop, including an exception.
	    	server.stop();
	    }
    }
    
    /**
     * Each valid action is enacted, and cached paths are invalidated because the action may have
     * changed what paths are possible. Invalid actions are logged and dropped.
     */
    private void processActions()
    {
        while (!listener.actionQueue.isEmpty())
        {
            Action action = listener.actionQueue.remove();
            if (action.isValid())
            {
                action.enact();
                PathFinder.invalidatePaths();
            }
            else
            {
                Log.error("Received invalid action from client: " + action);
                action.isValid();
            }
        }
    }

    public void update(int deltaTime)
    {
        for (Entity e : EntitySystem.getInstance())
            e.serverUpdate(deltaTime);

        // Entities marked for destruction during the update loop are removed only after that loop
        // finishes.
        EntitySystem.getInstance().applyDestroyList();

        updateEntityUpdatesCounter();
    }
    
    /**
     * The boundary advances by exactly 1000 ms rather than jumping to the current time, so after a
     * long gap it catches up one second per call.
     */
    public void updateEntityUpdatesCounter()
    {
        if (getCurrentTime() - lastSecondBoundary> 1000)
        {
            entityPacketsThisSecond = 0;
            lastSecondBoundary += 1000;
        }
    }

    public void sendNewEntity(Entity e)
    {
        server.sendToAllTCP(e);
    }

    public void sendEntityUpdates()
    {	
        for (Entity e : EntitySystem.getInstance())
        {
            // PER_FRAME_UPDATES entities qualify every tick and EACH_TURN entities only when the
            // turn flag is set; either kind is sent only if marked dirty, and the mark is then
            // cleared so an unchanged entity is not resent.
            if (e.entitySendScheme == EntitySendScheme.PER_FRAME_UPDATES ||
            		(e.entitySendScheme == EntitySendScheme.EACH_TURN && this.sendNewTurnNetworkUpdate))
            {
                if (e.needsNetworkUpdate)
                {
                    server.sendToAllTCP(e);
                    entityPacketsThisSecond++;
                    e.needsNetworkUpdate = false;
                }
            }
        }
        this.sendNewTurnNetworkUpdate = false;
    }
    
    public long getCurrentTime()
    {
        // Converts LWJGL timer ticks to milliseconds, multiplying before dividing to keep
        // precision: for example, 5,000,000 ticks at a resolution of 1,000,000 give 5000 ms.
        return Sys.getTime() * 1000 / Sys.getTimerResolution();
    }

    public void sendAction(Action action)
    {
        server.sendToAllTCP(action);
    }

    public void addAIAction(Action action)
    {
        // AI actions carry connection ID -1 and then go through the same queue and validation as
        // client actions.
        action.setOwningPlayerConnectionId(-1);
        listener.actionQueue.add(action);
    }

    /**
     * Gives the joining player knights.size() / playerCount knights, where both counts skip
     * entities marked for destruction. The scan takes a knight whose owner differs from the last
     * owner taken from, so the takes rotate across owners; after each take it restarts at index 0.
     * When the scan reaches the end of the list, lastPlayerIndex resets to -1 and any knight
     * qualifies. For example, with 4 knights and 2 players, 2 knights move. Each transfer is
     * broadcast, enacted locally and removed from the list so it cannot be taken twice.
     */
    public void allocateKnightsToPlayer(Player player)
    {
        int playerCount = 0;
        ArrayList<Unit> knights = new ArrayList<Unit>();
        for (Entity e : EntitySystem.getInstance())
        {
            if (e.isMarkedForDestroy())
                continue;
            if (e instanceof Knight)
            {
                knights.add((Unit)e);
            }
            else if (e instanceof Player)
            {
                ++playerCount;
            }
        }
        
        int desiredKnights = knights.size() / playerCount;
        int searchIndex = 0;
        int lastPlayerIndex = -1;
        while (desiredKnights > 0)
        {
            Unit k = knights.get(searchIndex);
            if (k.getPlayerOwnerEntityID() != lastPlayerIndex)
            {
                lastPlayerIndex = k.getPlayerOwnerEntityID();
                UnitSetPlayerOwnerAction action = new UnitSetPlayerOwnerAction();
                action.unitId = k.entityID;
                action.playerId = player.entityID;
                action.playerConnectionId = player.connectionID;
                action.setOwningPlayerConnectionId(player.connectionID);
                Globals.gameServer.sendAction(action);
                action.enact();
                knights.remove(k);
                desiredKnights--;
                searchIndex = 0;
            }
            else
            {
                ++searchIndex;
            }
            
            if (searchIndex >= knights.size())
            {
                searchIndex = 0;
                lastPlayerIndex = -1;
            }
        }
    }

    /**
     * Collects the live knights owned by the leaving player and every other live player. Each
     * knight goes to the player with the fewest owned units at that moment, re-read for each
     * knight; ties go to the player met first in iteration. With no other players, no action is
     * made and the knights keep their owner.
     */
    public void reallocateKnightsFromPlayer(Player player)
    {
        int playerCount = 0;
        ArrayList<Unit> knights = new ArrayList<Unit>();
        ArrayList<Player> players = new ArrayList<Player>();
        for (Entity e : EntitySystem.getInstance())
        {
            if (e.isMarkedForDestroy())
                continue;
            if (e instanceof Knight)
            {
                if ( ((Knight)e).getPlayerOwnerEntityID() == player.entityID)
                    knights.add((Unit)e);
            }
            else if (e instanceof Player)
            {
                if (e != player)
                    players.add((Player)e);
            }
        }
        
        for (Unit k : knights)
        {
            Player chosen = null;
            int chosenKnightCount = 9999;
            for (Player p : players)
            {
                int numKnights = p.getOwnedUnits().size();
                if (numKnights < chosenKnightCount)
                {
                    chosenKnightCount = numKnights;
                    chosen = p;
                }
            }
            if (chosen != null)
            {
                UnitSetPlayerOwnerAction action = new UnitSetPlayerOwnerAction();
                action.unitId = k.entityID;
                action.playerId = chosen.entityID;
                action.playerConnectionId = chosen.connectionID;
                action.setOwningPlayerConnectionId(chosen.connectionID);
                Globals.gameServer.sendAction(action);
                action.enact();
            }
        }
    }

    public DifficultyMode getDifficultyMode()
    {
        return this.difficultyMode;
    }
}

/*
 * Checks a hosted server through real client connections: how it splits knights between players,
 * relays chat, allows or refuses cheats and ends the knights' turn. The setup logs Arthur in, then
 * Bors, and reads each client's stream up to the join line and the three ownership changes that
 * follow it. It then moves every knight named in Bors's ownership packets from Arthur's list to
 * Bors's. The static fields carry these results into the tests, and each test goes on reading each
 * client's stream from where the previous test stopped.
 */
package sports.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.newdawn.slick.Color;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import sports.Globals;
import sports.HostedGame;
import sports.HostedGame.TestClient;
import sports.Packet;
import sports.action.EndTurnAction;
import sports.action.MoveAction;
import sports.action.MoveRequestAction;
import sports.action.StartTurnAction;
import sports.action.UnitSetPlayerOwnerAction;
import sports.client.GameClient;
import sports.config.Config;
import sports.entities.Entity;
import sports.entities.GameInfo;
import sports.entities.Player;
import sports.entities.Unit;
import sports.math.ValidMoveFinder;
import sports.math.Vector2i;
import sports.world.EntitySystem;
import sports.world.World;
import sports.world.WorldChunkPacket;

/**
 * A Normal+ game (six knights) hosted as the host's program does it, next to its own GameClient
 * (the server tells it when a player leaves), with two players: Arthur logs in, then Bors joins.
 * The tests run in name order: orders use the knights as first split, and ending the turn comes
 * last, as it hands the board to the undead.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TwoPlayerTest
{
	static TestClient arthur, bors;
	/**
	 * arthursKnights first holds all six units from Arthur's login; after setup it keeps only the
	 * three not handed to Bors.
	 */
	static List<Unit> arthursKnights = new ArrayList<Unit>(), borsKnights = new ArrayList<Unit>();
	/**
	 * Raw packet logs from setup, kept so joiningSplitsTheKnightsAndTellsBothPlayers can inspect
	 * them later.
	 */
	static List<Object> arthurSawJoin, borsLogin;
	static List<UnitSetPlayerOwnerAction> arthurSawOwners, borsOwners;

	@BeforeClass
	public static void hostAndJoinTwoPlayers() throws Exception
	{
		new GameClient();
		HostedGame.host(new LargeDifficulty());
		arthur = new TestClient("Arthur");
		arthursKnights.addAll(arthur.login());
		bors = new TestClient("Bors");
		borsLogin = untilJoined(bors, "Bors");
		// Six knights split between two players gives Bors three, so exactly three ownership
		// packets are read.
		borsOwners = owners(bors, 3);
		arthurSawJoin = untilJoined(arthur, "Bors");
		arthurSawOwners = owners(arthur, 3);
		// The matches are Arthur's login-time Unit objects, so both lists hold objects from one
		// source, which lets removeAll take Bors's three out of Arthur's list.
		for (UnitSetPlayerOwnerAction owner : borsOwners)
			for (Unit knight : arthursKnights)
				if (knight.entityID == owner.unitId)
					borsKnights.add(knight);
		arthursKnights.removeAll(borsKnights);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		arthur.client.stop();
		bors.client.stop();
		HostedGame.stop();
	}

	/** What the client receives up to the "<name> has joined the game" line, which comes last. */
	static List<Object> untilJoined(TestClient c, String name) throws InterruptedException
	{
		// Everything up to and including the matching chat line is kept, so that line is always
		// the last element.
		List<Object> got = new ArrayList<Object>();
		Object o;
		do
			got.add(o = c.next(Object.class));
		while (!(o instanceof Packet.Packet2ChatMessage && name.equals(((Packet.Packet2ChatMessage) o).playerName)));
		return got;
	}

	static List<UnitSetPlayerOwnerAction> owners(TestClient c, int count) throws InterruptedException
	{
		List<UnitSetPlayerOwnerAction> owners = new ArrayList<UnitSetPlayerOwnerAction>();
		// Reads exactly count ownership packets and no more, which leaves later packets for the
		// next reader.
		for (int i = 0; i < count; i++)
			owners.add(c.next(UnitSetPlayerOwnerAction.class));
		return owners;
	}

	static void say(TestClient c, String line)
	{
		Packet.Packet2ChatMessage msg = new Packet.Packet2ChatMessage();
		msg.message = line;
		c.client.sendTCP(msg);
	}

	/** Sets allowCheats as the host's game.cfg would, through the same Gson reading. */
	static void allowCheats(boolean allow)
	{
		// The InstanceCreator hands Gson the existing Globals.config, so the JSON is read into
		// that object. Only allowCheats changes, since Gson leaves fields missing from the JSON as
		// they are; the returned object is that same config, so it is dropped.
		new GsonBuilder().registerTypeAdapter(Config.class, new InstanceCreator<Config>()
		{
			@Override
			public Config createInstance(Type type)
			{
				return Globals.config;
			}
		}).create().fromJson("{\"allowCheats\": " + allow + "}", Config.class);
	}

	static void endTurn(TestClient c)
	{
		EndTurnAction end = new EndTurnAction();
		end.currentTeamTurn = GameInfo.getInstance().currentTeamTurn;
		end.currentRoundNumber = GameInfo.getInstance().roundNumber;
		c.client.sendTCP(end);
	}

	static void assertColourOf(TestClient c, Packet.Packet2ChatMessage msg)
	{
		Color colour = Globals.connectionIDToColor(c.client.getID());
		// Comparing as "r,g,b" strings makes a failure show all three channels at once.
		assertEquals(colour.getRed() + "," + colour.getGreen() + "," + colour.getBlue(), msg.r + "," + msg.g + "," + msg.b);
	}

	/** The entities the server holds now, as it sends them on request. */
	static Map<Integer, Entity> entities(TestClient c, int... ids) throws InterruptedException
	{
		c.client.sendTCP(new Packet.Packet4RequestAllEntities());
		Map<Integer, Entity> found = new HashMap<Integer, Entity>();
		// Reads entities until every requested id is found, and a later copy of an id replaces an
		// earlier one. If an id is passed twice, for example entities(c, 5, 5), the map can hold
		// only one key but needs two, so the loop never ends.
		while (found.size() < ids.length)
		{
			Entity e = c.next(Entity.class);
			for (int id : ids)
				if (e.entityID == id)
					found.put(id, e);
		}
		return found;
	}

	@Test
	public void aKnightTakesOrdersOnlyFromItsOwner() throws Exception
	{
		Unit theirs = borsKnights.get(0), mine = arthursKnights.get(0);
		// Takes the first reachable square, which assumes each knight has at least one valid move.
		Vector2i theirTarget = ValidMoveFinder.getMovesFor(theirs).keySet().iterator().next();
		Vector2i myTarget = ValidMoveFinder.getMovesFor(mine).keySet().iterator().next();
		// The refused order is sent first on the same TCP connection, so by the time the
		// MoveAction for Arthur's own knight arrives, the server has already handled the order for
		// Bors's knight.
		arthur.client.sendTCP(new MoveRequestAction(theirs.entityID, theirTarget, false));
		arthur.client.sendTCP(new MoveRequestAction(mine.entityID, myTarget, false));
		arthur.next(MoveAction.class);

		Map<Integer, Entity> now = entities(arthur, theirs.entityID, mine.entityID);
		assertFalse(((Unit) now.get(theirs.entityID)).alreadyMoved);
		assertEquals(theirs.getPosition(), now.get(theirs.entityID).getPosition());
		assertTrue(((Unit) now.get(mine.entityID)).alreadyMoved);
	}

	@Test
	public void aLeavingPlayersKnightsGoToThePlayersWhoStay() throws Exception
	{
		TestClient cador = new TestClient("Cador");
		untilJoined(cador, "Cador");
		Set<Integer> cadorsKnights = new HashSet<Integer>();
		// With three players and six knights, Cador gets two.
		for (UnitSetPlayerOwnerAction owner : owners(cador, 2))
			cadorsKnights.add(owner.unitId);
		untilJoined(arthur, "Cador");
		owners(arthur, 2);

		// Closing Cador's connection makes the server hand his knights over, and Arthur then reads
		// those two ownership changes.
		cador.client.stop();
		// each of the two who stay, having the fewest knights, gets one of Cador's two
		Set<Integer> handedOver = new HashSet<Integer>(), receivers = new HashSet<Integer>();
		for (UnitSetPlayerOwnerAction owner : owners(arthur, 2))
		{
			handedOver.add(owner.unitId);
			receivers.add(owner.playerConnectionId);
		}
		assertEquals(cadorsKnights, handedOver);
		assertEquals(new HashSet<Integer>(Arrays.asList(arthur.client.getID(), bors.client.getID())), receivers);
	}

	@Test
	public void chatReachesBothPlayersWithTheSendersNameAndColour() throws Exception
	{
		say(bors, "well met");
		for (TestClient c : new TestClient[] { arthur, bors })
		{
			Packet.Packet2ChatMessage msg;
			do
				msg = c.next(Packet.Packet2ChatMessage.class);
			while (!"well met".equals(msg.message));
			assertEquals("Bors: well met", msg.playerName + msg.seperator + msg.message);
			assertColourOf(bors, msg);
		}
	}

	@Test
	public void cheatsOnWorksOnlyWhenTheHostAllowsCheats() throws Exception
	{
		allowCheats(true);
		say(bors, "cheats on");
		Player player;
		// Other Player updates are skipped until Bors's own update shows cheats enabled.
		do
			player = bors.next(Player.class);
		while (player.connectionID != bors.client.getID() || !player.getCheatsEnabled());

		allowCheats(false);
		say(arthur, "cheats on");
		// Arthur's Player entity is found through the owner id of one of his knights. The request
		// follows the chat on the same connection, so the server handles "cheats on" first.
		int arthurID = arthursKnights.get(0).getPlayerOwnerEntityID();
		assertFalse(((Player) entities(arthur, arthurID).get(arthurID)).getCheatsEnabled());
	}

	@Test
	public void joiningSplitsTheKnightsAndTellsBothPlayers()
	{
		// the joiner gets the same board: the world, its chunks and the entities Arthur got
		World world = null;
		Set<Integer> entityIDs = new HashSet<Integer>();
		int blocks = 0;
		for (Object o : borsLogin)
		{
			if (o instanceof World)
				world = (World) o;
			else if (o instanceof Entity)
				entityIDs.add(((Entity) o).entityID);
			else if (o instanceof WorldChunkPacket)
			{
				WorldChunkPacket chunk = (WorldChunkPacket) o;
				// Each chunk cell is checked against the server's block and counted. The total
				// must equal the board's area, so a 32 by 32 board needs 1024 cells.
				for (int x = 0; x < chunk.size.x; x++)
					for (int y = 0; y < chunk.size.y; y++, blocks++)
						assertEquals(World.getInstance().getBlockType(chunk.pos.x + x, chunk.pos.y + y), chunk.blocks[x][y].blockType);
			}
		}
		assertEquals(World.getInstance().size, world.size);
		assertEquals(world.size.x * world.size.y, blocks);
		// Every entity the server holds must have been sent to the joiner.
		for (Entity e : EntitySystem.getInstance())
			assertTrue(entityIDs.contains(e.entityID));

		// "Bors has joined the game" in Bors's colour reaches both
		for (List<Object> got : Arrays.asList(borsLogin, arthurSawJoin))
		{
			// untilJoined puts the join line last, so it is read from the end of each log.
			Packet.Packet2ChatMessage joined = (Packet.Packet2ChatMessage) got.get(got.size() - 1);
			assertEquals("Bors has joined the game", joined.playerName + joined.seperator + joined.message);
			assertColourOf(bors, joined);
		}

		// three of the six knights become Bors's, and both players are told
		assertEquals(3, borsKnights.size());
		assertEquals(3, arthursKnights.size());
		// Compared by index, so both clients must receive the ownership changes in the same order.
		for (int i = 0; i < 3; i++)
		{
			assertEquals(bors.client.getID(), borsOwners.get(i).playerConnectionId);
			assertEquals(borsOwners.get(i).unitId, arthurSawOwners.get(i).unitId);
			assertEquals(bors.client.getID(), arthurSawOwners.get(i).playerConnectionId);
		}
	}

	@Test
	public void knightsTurnEndsOnlyWhenEveryPlayerHasEndedIt() throws Exception
	{
		endTurn(arthur);
		// both clients' checklists learn that Arthur has finished, and the knights' turn goes on
		for (TestClient c : new TestClient[] { arthur, bors })
		{
			Object o;
			do
			{
				o = c.next(Object.class);
				// A StartTurnAction before Arthur's finished-turn update would mean the turn ended
				// while Bors had not yet ended it.
				assertFalse(o instanceof StartTurnAction);
			}
			while (!(o instanceof Player && ((Player) o).getFinishedTurn()));
			assertEquals("Arthur", ((Player) o).playerName);
		}

		endTurn(bors);
		// Once both players have ended the turn, each client must receive a StartTurnAction.
		arthur.next(StartTurnAction.class);
		bors.next(StartTurnAction.class);
	}
}

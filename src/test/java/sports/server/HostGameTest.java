/*
 * Hosts a Normal game through HostedGame and logs in one TestClient, whose knights list both tests
 * use. One test checks what login delivers: world size, whose turn it is, and owners. The other
 * sends a move request, waits for the MoveAction, then asks for all entities to confirm where the
 * knight ended. Teardown stops the client connection before the server.
 */
package sports.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sports.HostedGame;
import sports.HostedGame.TestClient;
import sports.Packet;
import sports.TeamType;
import sports.action.MoveAction;
import sports.action.MoveRequestAction;
import sports.entities.Entity;
import sports.entities.GameInfo;
import sports.entities.Unit;
import sports.math.MoveInfo;
import sports.math.ValidMoveFinder;
import sports.math.Vector2i;
import sports.world.EntitySystem;
import sports.world.World;

public class HostGameTest
{
	static TestClient player;
	static List<Unit> knights;

	@BeforeClass
	public static void hostAndJoin() throws Exception
	{
		HostedGame.host(new NormalDifficulty());
		player = new TestClient("Arthur");
		knights = player.login();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		player.client.stop();
		HostedGame.stop();
	}

	@Test
	public void loginSendsTheWorldAndGivesThePlayerTheKnights()
	{
		// The world sent at login is at least 65 tiles wide.
		assertTrue(World.getInstance().size.x >= 65);
		assertEquals(TeamType.KNIGHTS, GameInfo.getInstance().currentTeamTurn);
		assertEquals(4, knights.size());
		for (Unit knight : knights)
		{
			assertEquals(TeamType.KNIGHTS, knight.getTeamType());
			// Each knight belongs to this client's connection id.
			assertEquals(player.client.getID(), knight.getPlayerOwnerConnectionID());
		}
	}

	@Test
	public void aKnightMovesToAReachableTile() throws Exception
	{
		Unit knight = knights.get(0);
		Map<Vector2i, MoveInfo> moves = ValidMoveFinder.getMovesFor(knight);
		// A tile reached without zone tackles and holding no chest, so the knight ends where sent.
		Vector2i target = null;
		// Keeps the last tile found that has no zone tackles and no entity on it.
		for (Map.Entry<Vector2i, MoveInfo> move : moves.entrySet())
			if (move.getValue().getRetaliationCount() == 0 && EntitySystem.getInstance().getEntitiesAt(move.getKey()).isEmpty())
				target = move.getKey();
		assertNotNull(target);
		// false is passed as the constructor's third argument; the reply consumed is the server's
		// MoveAction.
		player.client.sendTCP(new MoveRequestAction(knight.entityID, target, false));
		player.next(MoveAction.class);

		// Entities arrive one by one; reading stops at the moved knight's copy.
		player.client.sendTCP(new Packet.Packet4RequestAllEntities());
		Entity moved;
		do
			moved = player.next(Entity.class);
		while (moved.entityID != knight.entityID);
		assertEquals(target, moved.getPosition());
		// A completed move sets alreadyMoved.
		assertTrue(((Unit) moved).alreadyMoved);
	}
}

package sports.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sports.HostedGame;
import sports.HostedGame.TestClient;
import sports.Packet;
import sports.TeamType;
import sports.action.EndTurnAction;
import sports.action.InteractRequestAction;
import sports.action.PassBallAction;
import sports.action.StartTurnAction;
import sports.entities.Entity;
import sports.entities.GameInfo;
import sports.entities.Unit;
import sports.entities.items.Ball;
import sports.world.World;

/** J18 and J22/J29/J23 in a hosted game: a pass, then a whole round. The pass runs first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayRoundTest
{
	static TestClient player;
	static List<Unit> knights;

	@BeforeClass
	public static void hostAndJoin() throws Exception
	{
		HostedGame.host(new NormalDifficulty());
		player = new TestClient("Percival");
		knights = player.login();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		player.client.stop();
		HostedGame.stop();
	}

	/** The server's copy of an entity, which it resends with all the others on request. */
	private static Entity fetch(int entityId) throws InterruptedException
	{
		player.client.sendTCP(new Packet.Packet4RequestAllEntities());
		Entity e;
		do
			e = player.next(Entity.class);
		while (e.entityID != entityId);
		return e;
	}

	@Test
	public void aKnightPassesTheBallToATeammate() throws Exception
	{
		Unit carrier = null;
		for (Unit knight : knights)
			if (knight.findItem(Ball.class) != null)
				carrier = knight;
		Unit receiver = null;
		for (Unit knight : knights)
			if (knight != carrier && World.getInstance().hasLineOfSight(carrier.getPosition(), knight.getPosition()))
				receiver = knight;
		assertNotNull(receiver);
		Ball ball = carrier.findItem(Ball.class);

		// A right-click on a teammate while the carrier is selected.
		player.client.sendTCP(new InteractRequestAction(carrier.entityID, receiver.entityID));
		player.next(PassBallAction.class);
		assertEquals(receiver.entityID, fetch(ball.entityID).attachToEntityID);
	}

	@Test
	public void endingTheTurnLetsTheUndeadPlayAndHandsItBack() throws Exception
	{
		GameInfo info = GameInfo.getInstance();
		EndTurnAction end = new EndTurnAction();
		end.currentTeamTurn = info.currentTeamTurn;
		end.currentRoundNumber = info.roundNumber;
		player.client.sendTCP(end);

		player.next(StartTurnAction.class);
		// The knights' turn comes back only once every undead squad has finished.
		player.next(StartTurnAction.class);
		GameInfo now = (GameInfo) fetch(info.entityID);
		assertEquals(TeamType.KNIGHTS, now.currentTeamTurn);
		assertEquals(1, now.roundNumber);
	}
}

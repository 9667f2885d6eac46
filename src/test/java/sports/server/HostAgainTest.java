package sports.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sports.Globals;
import sports.HostedGame;
import sports.HostedGame.TestClient;
import sports.TeamType;
import sports.entities.Player;
import sports.world.EntitySystem;

/** J5-J7 and J24/J26: host Normal+, return to the menu, then host Hard in the same program. */
public class HostAgainTest
{
	/** Hosts the mode, joins it, leaves it as Return to Menu does, and counts the undead seen. */
	private static int hostJoinAndLeave(DifficultyMode mode) throws Exception
	{
		HostedGame.host(mode);
		TestClient player = new TestClient("Gawain");
		assertEquals(6, player.login().size());
		int undead = EntitySystem.getInstance().getUnitsOnTeam(TeamType.UNDEAD).size();

		player.client.close();
		HostedGame.stop();
		assertFalse(Globals.gameServerThread.isAlive());
		player.client.stop();
		// The client forgets the game (GameClient.reset); players go without the window's hooks.
		for (Player p : EntitySystem.getInstance().getEntitiesOfType(Player.class))
			EntitySystem.getInstance().addToDestroyList(p);
		EntitySystem.getInstance().applyDestroyList();
		return undead;
	}

	@Test
	public void aSecondGameCanBeHostedAfterReturningToTheMenu() throws Exception
	{
		int normalPlus = hostJoinAndLeave(new LargeDifficulty());
		int hard = hostJoinAndLeave(new HardDifficulty());
		// 12 roaming squads of 4 against 9 of 3
		assertTrue(hard + " undead in Hard, " + normalPlus + " in Normal+", hard > normalPlus + 15);
	}
}

package sports.ai;

import sports.entities.Unit;

/**
 * Base class for AI strategies that can be used by squads
 */
public abstract class SquadAI
{
	protected Squad squad;

	public SquadAI(Squad squad)
	{
		this.squad = squad;
	}

	/**
	 * Does nothing by default. Subclasses drive the squad's turn.
	 */
	public void serverUpdate(int delta)
	{

	}

	/**
	 * Iterate over all units and find one that hasn't taken an action yet.
	 * @return  a unit that hasn't done anything yet, or null if
	 *          no units available (have all done stuff)
	 */
	public Unit findUnitToTakeTurn()
	{
		Unit unitToTakeTurn = null;

		// Takes the first unit in list order. Destroyed or knocked-down units are skipped even if
		// they have not acted.
		for (Unit u : squad.units)
		{
			if (u.aiTurnState == TakingTurnState.NOT_TAKEN_TURN)
			{
				if (!u.isMarkedForDestroy() && !u.isKnockedDown())
				{
					unitToTakeTurn = u;
					break;
				}
			}
		}
		return unitToTakeTurn;
	}
}

package sports.ai;

import java.util.ArrayList;
import java.util.List;

import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.TeamType;
import sports.action.MoveRequestAction;
import sports.entities.Entity;
import sports.entities.General;
import sports.entities.Unit;
import sports.entities.items.Ball;
import sports.entities.units.Skeleton;
import sports.entities.units.SkeletonScout;
import sports.math.Vector2i;
import sports.random.Random;
import sports.world.EntitySystem;
import sports.world.Room;
import sports.world.World;

/**
 * A squad is a group of units given a job by a General.
 * Their AI will perform that job.
 */
public class Squad
{
	/**
	 * Members are added through addUnit, so that each unit's squad field points back here.
	 */
	public ArrayList<Unit> units = new ArrayList<Unit>();
	public TeamType teamType;
	public General general;

	/** job handed to this squad by general */
	public JobType job;

	/** when spawning units, create this many */
	public int numUnitsToCreate = 3;

	/** the general of this team will assign this room to the troop
	 * probably to wait in before doing something. */
	private Room assignedRoom;

	/** whether the team has taken a turn this call */
	public TakingTurnState turnState;

	/** time at which the next unit may take its turn */
	private long nextUnitTurnTime;

	/**
	 * A value of -1 disables the idle countdown, which only runs while this is 0 or more.
	 * orderGuardGoal sets it.
	 */
	public int turnsLeftIdling;

	private boolean guardAssignedRoom;

	/** true if all units waiting in the correct room */
	private boolean allUnitsInAssignedRoom;

	/** squad AI  */
	protected SquadAI attackAI;
	protected SquadAI roomWanderingAI;
	protected SquadAI takeBallToGoalAI;
	protected SquadAI guardGoalAI;

	private boolean aggro;

	public Squad(General general)
	{
		attackAI = new SquadAIAttack(this);
		roomWanderingAI = new SquadAIRoomWandering(this);
		takeBallToGoalAI = new SquadAITakeBallToGoal(this);
		guardGoalAI = new SquadAIGuardGoal(this);

		this.general = general;
		this.teamType = general.getTeamType();
	}

	/**
	 * Only links the unit to the squad. Adding it to the EntitySystem is left to the caller, as
	 * createUnits does.
	 */
	public void addUnit(Unit u)
	{
		u.squad = this;
		units.add(u);
	}

	/**
	 * Spawn all the units of the squad in its assigned room
	 */
	public void createUnits()
	{
		// Without an assigned room, no units are spawned.
		if (getAssignedRoom() == null) return;

		World.getInstance();
		// get the room to spawn in
		Room spawnRoom = getAssignedRoom();

		for (int i = 0; i < numUnitsToCreate; i++)
		{
			Unit u = createRandomUnit();

			Vector2i pos = spawnRoom.getRandomWalkableTile(false);
			u.setPos(pos.x, pos.y);
			addUnit(u);
			EntitySystem.getInstance().add(u);
		}
	}

	private Unit createRandomUnit()
	{
		Unit u = null;
		// For UNDEAD, a randf below 0.3 gives a Skeleton and anything else a SkeletonScout.
		switch (teamType)
		{
			case UNDEAD:
				float f = Random.randf();
				if (f < 0.3f)
				{
					u = new Skeleton();
				}
				else
				{
					u = new SkeletonScout();
				}
				break;

		}
		return u;
	}

	public void startedNewTurn(TeamType currentTeamTurn, TeamType lastTeamTurn)
	{
		// Beginning our turn so set us as ready and
		// Reset all unit's AI turn to not yet used
		if (currentTeamTurn == teamType)
		{
			turnState = TakingTurnState.NOT_TAKEN_TURN;
			allUnitsInAssignedRoom = true;

			EntitySystem.getInstance().getUnitsOnTeam(TeamType.KNIGHTS);
			for (Unit u : units)
			{
				u.aiTurnState = TakingTurnState.NOT_TAKEN_TURN;
				if (World.getInstance().getRoomAt(u.getX(), u.getY()) != assignedRoom)
				{
					allUnitsInAssignedRoom = false;
				}
			}

			updateAggro();
			if (!isAggro())
			{
				// The countdown only runs while every unit stands in the assigned room. When it
				// reaches 0, a random room and 2 plus Random.rand(3) turns are assigned.
				if (allUnitsInAssignedRoom && turnsLeftIdling >= 0)
				{
					turnsLeftIdling--;
					if (turnsLeftIdling <= 0)
					{
						int roomIndex = Random.rand(World.getInstance().rooms.size());
						orderIdleInRoom(World.getInstance().rooms.get(roomIndex), Random.rand(3) + 2);
					}
				}
			}

		}
	}

	/**
	 * If not aggro, then iterate over all units and get the aggro towards them,
	 * aggro triggered if the knight is in range
	 */
	public void updateAggro()
	{
		// Aggro only ever turns on here, never off. The distance check is straight-line
		// (distancef) against each unit's sight radius.
		List<Unit> knights = EntitySystem.getInstance().getUnitsOnTeam(TeamType.KNIGHTS);
		// If not aggro, see if any of our units are aggro'd
   	for (Unit u : units)
		{
			if (!isAggro())
			{
				Vector2i origin = u.getPosition();
				for (Unit k : knights)
				{
					float dist = origin.distancef(new Vector2i(k.getX(), k.getY()));
					if (dist <= u.getSightRadius())
					{
						Log.info("Squad " + this + " is now aggro! ***********");
						setAggro(true);
						break;
					}
				}
			}
		}
	}

	public void startTakingTurn()
	{
		turnState = TakingTurnState.TAKING_TURN;
		// Setting the time to now lets the first unit act on the next update.
		nextUnitTurnTime = Globals.gameServer.getCurrentTime();
	}

	/**
	 * simply checks if any squad unit is carrying the ball
	 */
	public boolean doesSquadHaveTheBall()
	{
		for (Unit u : units)
		{
			// Units marked for destroy don't count as carrying.
			if (u.isMarkedForDestroy()) continue;
			if (u.findItem(Ball.class) != null)
			{
				return true;
			}
		}
		return false;
	}

	/** called when the squad thinks it's all done */
	public void finishedTakingUnitTurns()
	{
		turnState = TakingTurnState.FINISHED_TAKING_TURN;
		general.onSquadFinishedTurn(this);
	}

	public void serverUpdate(int delta)
	{
		if (turnState != TakingTurnState.TAKING_TURN)
		{
			return;
		}

		if (Globals.gameServer.getCurrentTime() < nextUnitTurnTime)
		{
			return;
		}

		// wait for a while so units can each move in turn with a small pause
		nextUnitTurnTime = Globals.gameServer.getCurrentTime() + 50;

  	SquadAI chosenAI = chooseAI();

		if (chosenAI != null)
		{
			chosenAI.serverUpdate(delta);
		}
		else
		{
			// Ends the turn so the general is told and the game is not left waiting on this squad.
			Log.error("Squad couldn't find an AI to use for taking a turn");
			finishedTakingUnitTurns();
		}
	}

	/**
	 * Return the appropriate AI for taking a turn this iteration
	 */
	public SquadAI chooseAI()
	{
		// The AI is re-chosen on every step, so picking up the ball mid-turn switches the squad to
		// takeBallToGoalAI. The priority is ball, then aggro, then guard, then wander.
		SquadAI chosenAI = null;

		if (doesSquadHaveTheBall())
		{
			chosenAI = takeBallToGoalAI;
		}
		else if (isAggro())
		{
			chosenAI = attackAI;
		}
		else if (guardAssignedRoom)
		{
			chosenAI = guardGoalAI;
		}
		else
		{
			chosenAI = roomWanderingAI;
		}
		return chosenAI;
	}

	boolean useNewPathFunctions = true;

	/**
	 * Move the unit towards a square next to the target.
	 * Returns false if no move towards the target could be found.
	 */
	public boolean moveAdjacentToTarget(Unit u, Entity target)
	{
		if (!useNewPathFunctions)
		{
			return oldMoveAdjacentToTarget(u, target);
		}

		Globals.log("Unit "+u+" at "+u.getPosition()+" moveAdjacentToTarget "+target);
		// A Manhattan distance of 0 or 1 counts as already next to the target. In that case true
		// is returned without queuing any action.
		int dist = u.getPosition().manhattanDistance(target.getPosition());
		if (dist > 1)
		{
			AIMoveCalculator.Move m = AIMoveCalculator.findBestMoveTowards(u, target);

			// A zero travel distance means the best option is staying put, which is reported as
			// failure.
			if (m != null && m.travelDistance > 0)
			{
				Globals.log("  result pos = "+m.endPosition+" risk="+m.risk+" remainingDistance="+m.remainingDistance+" travelDist="+
											m.travelDistance);
				MoveRequestAction action = new MoveRequestAction(u.entityID, m.endPosition, false);
				Globals.gameServer.addAIAction(action);
				return true;
			}
			else
			{
				Globals.log("AIMoveCalculator return null move");
			}
			return false;
		}
		else
		{
			Globals.log("  already standing next to target");
			return true;
		}
	}


	/**
	 * moves the given unit as far along the path to the destination as it can go
	 * onto a free tile, or returns false if the unit couldn't move any closer
	 *  return true if the unit can move towards the destination
	 */
	public boolean moveUnitTowards(Unit u, Vector2i destination)
	{
		if (destination == null) return false;

		if (u.alreadyMoved)
		{
			Log.info("not moving unit "+u+" to "+destination+" as already moved");
			return false;
		}

		List<Vector2i> movePath = u.getPathTo(destination);

		// can't get to the tile
		if (movePath == null)
		{
			Log.info("not moving unit path to destination was null. Current pos = "+u.getX()+","
					         +u.getY()+" dest = "+destination);
			return false;
		}

		if (movePath.size() <= 0)
		{
			Log.info("not moving unit "+u+" path to destination had size "+movePath.size()+
					" Current pos = "+u.getX()+","+u.getY()+" dest = "+destination);
			return false;
		}

		// Steps back from the furthest reachable path tile until one is unoccupied. For example,
		// with move distance 4 on a 6-tile path and the tiles at steps 4 and 3 occupied, the unit
		// ends at step 2.
		int steps = u.getMoveDistance();
		steps = Math.min(steps, movePath.size());
		boolean validTile = false;
		Vector2i tile = null;
		while (!validTile && steps > 0)
		{
			tile = movePath.get(steps-1);
			if (EntitySystem.getInstance().getUnitAt(tile) == null)
			{
				validTile = true;
			}

			if (!validTile)
			{
				steps--;
			}
		}

		if (!validTile)
		{
			Log.info("Not moving unit "+u+" toward "+destination+" as couldn't find a valid tile along path");
			return false;
		}

		Log.info("AI "+u+" built path to "+destination.x+","+destination.y+" took "+steps+" steps ending at "+tile.x+","+tile.y+" path:");

		MoveRequestAction action = new MoveRequestAction(u.entityID, tile, false);
		Globals.gameServer.addAIAction(action);

		return true;
	}

	public boolean oldMoveAdjacentToTarget(Unit u, Entity target)
	{
		Log.info("Unit "+u+" at "+u.getPosition()+" oldMoveAdjacentToTarget "+target);

		int dist = u.getPosition().manhattanDistance(target.getPosition());
		if (dist > 1)
		{
			Log.info(" target is "+dist+" squares away, so building a path to a square around him");

			// find out if an adjacent position can be moved toward and do so
			Vector2i targetPos = target.getPosition();
			List<List<Vector2i>> paths = new ArrayList<List<Vector2i>>();
			// targetPos is shifted in place through y-1, y+1, x-1 and x+1, and each step relies on
			// the previous one. Out-of-bounds tiles are skipped, so list indices don't map to
			// fixed directions.
			targetPos.y -= 1;
			if (World.getInstance().withinBounds(targetPos))
				paths.add(u.getPathTo(targetPos));
			targetPos.y += 2;
			if (World.getInstance().withinBounds(targetPos))
				paths.add(u.getPathTo(targetPos));
			targetPos.y -= 1;
			targetPos.x -= 1;
			if (World.getInstance().withinBounds(targetPos))
				paths.add(u.getPathTo(targetPos));
			targetPos.x += 2;
			if (World.getInstance().withinBounds(targetPos))
				paths.add(u.getPathTo(targetPos));

			// iterate over paths and pick the first valid one
			List<Vector2i> chosenPath = null;
			int chosenPathDist = 9999;
			for (int i=0; i<paths.size(); i++)
			{
				if (paths.get(i) == null || paths.get(i).size() <= 0) continue;

				boolean validPath = true;
				// Paths longer than the move distance are accepted without checking their end
				// tile.
				if (paths.get(i).size() <= u.getMoveDistance())
				{
					// path is within range, but is the end spot available?
						validPath = EntitySystem.getInstance().getUnitAt(paths.get(i).get(paths.get(i).size() - 1)) == null;
				}

					if (validPath && paths.get(i).size() < chosenPathDist)
				{
					Log.info("   path "+i+" is valid, so that's our chosenPath");
					chosenPath = paths.get(i);
					chosenPathDist = paths.get(i).size();
					// The break takes the first valid path, not the shortest.
					break;
				}
			}

			if (chosenPath == null)
			{
				Log.info("moveAdjacentToTarget failed as no valid paths");
				return false;
			}

			moveUnitTowards(u, chosenPath.get(chosenPath.size()-1));
			return true;
		}

		return true;
	}

	/**
	 * order the squad to wander around this room waiting for X rounds.
	 */
	public void orderIdleInRoom(Room r, int turnsToIdle)
	{
		setAssignedRoom(r);
		turnsLeftIdling = turnsToIdle;
	}

	/**
	 * send the squad into the Goal room, and they'll all stay there and guard it
	 */
	public void orderGuardGoal()
	{
		Room r = World.getInstance().getGoalRoom(TeamType.KNIGHTS);
		setAssignedRoom(r);
		turnsLeftIdling = -1;
		guardAssignedRoom = true;
	}

	/**
	 * Assign a room for the squad to wander around in before doing something else
	 */
	public void setAssignedRoom(Room r)
	{
		// Unregisters from the old room before registering with the new one. r must not be null.
		if (assignedRoom != null)
		{
			assignedRoom.removeSquadAssignment(this);
		}
		assignedRoom = r;
		r.addSquadAssignment(this);
	}

	public Room getAssignedRoom()
	{
		return assignedRoom;
	}

	public boolean isAggro()
	{
		return aggro;
	}

	public void setAggro(boolean aggro)
	{
		this.aggro = aggro;
	}
}

package sports.ai;

import com.google.common.collect.Lists;

import java.util.List;

import sports.TeamType;
import sports.entities.Entity;
import sports.entities.Goal;
import sports.entities.Unit;
import sports.entities.items.Ball;
import sports.math.MoveInfo;
import sports.math.ValidMoveFinder;
import sports.math.Vector2i;
import sports.util.CollisionType;
import sports.world.EntitySystem;
import sports.world.Room;

/**
 * Static functions for AI to GET data about moving
 * Does not alter the world or gamestate in any way.
 */
public final class AIMoveCalculator
{
	private AIMoveCalculator()
	{
	}

	/**
	 * One candidate tile for a unit. risk holds the retaliation count of the move.
	 * remainingDistance is the path distance left to the target, where 0 means the target is
	 * reached. travelDistance is the number of tiles moved this turn, and 0 means staying put.
	 */
	public static class Move
	{
		public Vector2i endPosition = new Vector2i();
		public int		risk;		// number of danger points
		public int		remainingDistance;
		public int		travelDistance;

		public Move(Vector2i end, int risk, int pathDistance, int travelDistance)
		{
			this.endPosition = end;
			this.risk = risk;
			this.remainingDistance = pathDistance;
			this.travelDistance = travelDistance;
		}
	}

	/**
	 * Finds the best Move available to the unit by
	 * calling findBestMoveTowards to each knight, and returning the
	 * best one. Free balls are also considered as targets.
 	 */
	public static Move findBestMove(Unit unit)
	{
		Move recommendedMove = null;
		boolean adjacent = false;
		boolean safe = false;

		// The first non-null knight move seeds the choice. After that, which moves may replace it
		// depends on whether the current pick reaches its target and whether it is safe.
		for (Unit k : EntitySystem.getInstance().getUnitsOnTeam(TeamType.KNIGHTS))
		{
			Move move = findBestMoveTowards(unit, k);
			if (move == null) continue;
			if (recommendedMove == null)
			{
				recommendedMove = move;
				adjacent = recommendedMove.remainingDistance == 0;
				safe = recommendedMove.risk == 0;
				continue;
			}
			// If we're adjacent and safe from retaliation, then we want a
			// SAFE move with BEST distance
			if (adjacent && safe)
			{
				if (move.remainingDistance == 0 && move.risk == 0 &&
						move.travelDistance < recommendedMove.travelDistance)
				{
					recommendedMove = move;
					adjacent = move.remainingDistance == 0;
					safe = move.risk == 0;
				}
			}
			// If we're adjacent but not in safe, then just reduce risk
			else if (adjacent)
			{
				if (move.remainingDistance == 0 &&
						(move.risk < recommendedMove.risk ||
						 (move.risk == recommendedMove.risk && move.travelDistance < recommendedMove.travelDistance)))
				{
					recommendedMove = move;
					adjacent = move.remainingDistance == 0;
					safe = move.risk == 0;
				}
			}
			else // not adjacent
			{
				// When the current pick does not reach its target, any reaching move replaces it,
				// even a risky one. A non-reaching move only replaces it if it has zero risk.
				if (move.remainingDistance == 0)
				{
					recommendedMove = move;
					adjacent = move.remainingDistance == 0;
					safe = move.risk == 0;
				}
				else // unit not within range this turn
				{
					if (move.risk == 0 &&
							(move.remainingDistance < recommendedMove.remainingDistance ||
									 (move.remainingDistance == recommendedMove.remainingDistance &&
											  move.travelDistance < recommendedMove.travelDistance)))
					{
						recommendedMove = move;
						adjacent = move.remainingDistance == 0;
						safe = move.risk == 0;
					}
				}
			}
		}

		// Let unit check each free ball in the game and see if they should acquire it
		for (Ball b : EntitySystem.getInstance().getEntitiesOfType(Ball.class))
		{
			// Only balls with attachToEntityID 0 are treated as free.
			if (b.attachToEntityID != 0) continue;

			Move move = findMovesToward(unit, b).recommendedMove;
			if (move != null)
			{
				if (recommendedMove == null)
				{
					recommendedMove = move;
				}
				else
				{
					// A safe ball move that reaches its ball overrides any knight pick, even a
					// safe adjacent one. The adjacent and safe flags are not updated in this loop,
					// so later balls are still judged against the knight state.
					if (move.risk == 0 && move.remainingDistance == 0)
					{
						recommendedMove = move;
					}
					else if (!adjacent)
					{
						// Remaining distances are compared across different targets here, and risk
						// is ignored.
						if (move.remainingDistance < recommendedMove.remainingDistance)
						{
							recommendedMove = move;
						}
					}
				}
			}
		}
		return recommendedMove;
	}

	/**
	 * used for skeleton scout when it's carrying the ball
	 */
	public static Move findBestMoveWithBall(Unit unit)
	{
		Move recommendedMove = null;
		boolean adjacent = false;
		boolean safe = false;

		/* TODO: Replace this with something more intelligent
			at the moment, if there is a goal, then we can see it. */
		for (Goal goal : EntitySystem.getInstance().getEntitiesOfType(Goal.class))
		{
			// Only goals whose team matches the unit's own team are considered.
			if (goal.getTeamType() != unit.getTeamType())
			{
				continue;
			}

			Move move = findBestMoveTowards(unit, goal);
			if (move == null) continue;
			if (recommendedMove == null)
			{
				recommendedMove = move;
				adjacent = recommendedMove.remainingDistance == 0;
				safe = recommendedMove.risk == 0;
				continue;
			}
			// If we're adjacent and safe from retaliation, then we want a
			// SAFE move with BEST distance
			if (adjacent && safe)
			{
				if (move.remainingDistance == 0 && move.risk == 0 &&
						move.travelDistance < recommendedMove.travelDistance)
				{
					recommendedMove = move;
					adjacent = move.remainingDistance == 0;
					safe = move.risk == 0;
				}
			}
			// If we're adjacent but not in safe, then just reduce risk
			else if (adjacent)
			{
				if (move.remainingDistance == 0 &&
						(move.risk < recommendedMove.risk ||
								 (move.risk == recommendedMove.risk && move.travelDistance < recommendedMove.travelDistance)))
				{
					recommendedMove = move;
					adjacent = move.remainingDistance == 0;
					safe = move.risk == 0;
				}
			}
			else // not adjacent
			{
				if (move.remainingDistance == 0)
				{
					recommendedMove = move;
					adjacent = move.remainingDistance == 0;
					safe = move.risk == 0;
				}
				else // unit not within range this turn
				{
					if (move.risk == 0 &&
							(move.remainingDistance < recommendedMove.remainingDistance ||
									 (move.remainingDistance == recommendedMove.remainingDistance &&
											  move.travelDistance < recommendedMove.travelDistance)))
					{
						recommendedMove = move;
						adjacent = move.remainingDistance == 0;
						safe = move.risk == 0;
					}
				}
			}
		}

		// A null result or a zero travel distance means no goal move goes anywhere this turn, so
		// the unit falls back to chasing knights or balls.
		if (recommendedMove != null && recommendedMove.travelDistance != 0)
		{
			return recommendedMove;
		}
		return findBestMove(unit);
	}

	/**
	 * Returns the recommended move of the unit towards the target, or null if there is none.
	 */
	public static Move findBestMoveTowards(Unit unit, Entity target)
	{
		// Null only when the target is unreachable. Otherwise the stay-put move guarantees a safe
		// candidate.
		return findMovesToward(unit, target).recommendedMove;
	}

	/**
	 * <p>Find all possible moves along a path to the target.
	 * Then filter this list to determine the best move(s) to take.
	 * </p>
	 * <p>The result includes all possible moves to the target,
	 * along with the best moves found and the recommended move</p>
	 */
	public static MoveSet findMovesToward(Unit fromUnit, Entity target)
	{
		MoveSet result = new MoveSet();
		result.allMoves = getAllMovesTowards(fromUnit, target);

		// Filter all moves and determine the best moves towards the target
		for (Move move : result.allMoves)
		{
			if (move.remainingDistance == 0)
			{
				result.reachingMoves.add(move);
				if (move.risk == 0)
				{
					result.safeReachingMoves.add(move);
				}
			}

			// Keep track of current best SAFE moves towards target
			if (move.risk == 0)
			{
				// Safe moves are ordered by lowest remaining distance, then by lowest travel
				// distance.
				if ((result.bestSafeMove == null ||
						move.remainingDistance < result.bestSafeMove.remainingDistance) ||
						(move.remainingDistance == result.bestSafeMove.remainingDistance &&
								 move.travelDistance < result.bestSafeMove.travelDistance))
					result.bestSafeMove = move;
			}

			// Keep track of current best DANGEROUS moves towards target
			if (move.risk > 0)
			{
				// Dangerous moves are ordered by remaining distance, then risk, then travel
				// distance.
				if ((result.bestDangerousMove == null ||
						move.remainingDistance < result.bestDangerousMove.remainingDistance) ||
						(move.remainingDistance == result.bestDangerousMove.remainingDistance &&
								 move.risk < result.bestDangerousMove.risk) ||
						(move.remainingDistance == result.bestDangerousMove.remainingDistance &&
								 move.risk == result.bestDangerousMove.risk &&
								 move.travelDistance < result.bestDangerousMove.travelDistance))
				{
					result.bestDangerousMove = move;
				}
				// Least dangerous moves are ordered by risk first, then remaining distance, then
				// travel distance. This ordering does not feed the recommended move.
				if (	result.bestLeastDangerousMove == null ||
							(move.risk < result.bestLeastDangerousMove.risk ||
							 (move.risk == result.bestLeastDangerousMove.risk &&
									  move.remainingDistance < result.bestLeastDangerousMove.remainingDistance) ||
							 (move.risk == result.bestLeastDangerousMove.risk &&
									  move.remainingDistance == result.bestLeastDangerousMove.remainingDistance &&
							  		  move.travelDistance < result.bestLeastDangerousMove.travelDistance)))
				{
					result.bestLeastDangerousMove = move;
				}
			}
		}

		// Determine the recommended behaviour from the best moves
		if (result.bestSafeMove != null && result.bestSafeMove.remainingDistance == 0)
		{
			result.recommendedMove = result.bestSafeMove;
		}
		else if (result.bestDangerousMove != null && result.bestDangerousMove.remainingDistance == 0)
		{
			result.recommendedMove = result.bestDangerousMove;
		}
		else
		{
			result.recommendedMove = result.bestSafeMove;
		}
		return result;
	}

	public static class MoveSet
	{
		public List<Move> allMoves = Lists.newArrayList();
		public List<Move> safeReachingMoves = Lists.newArrayList();
		public List<Move> reachingMoves = Lists.newArrayList();

		public Move recommendedMove;
		public Move bestSafeMove;
		public Move bestDangerousMove;
		public Move bestLeastDangerousMove;
	}

	/**
	 * Helper function used by other functions to map out the moves a given unit
	 * can make that bring it closer to the target.
	 * <p>
	 * The unit's current position is always included; other moves are only included
	 * if their remaining path distance to the target is shorter than the current one.
	 * Returns an empty list if the target can't be reached.
	 * </p>
	 */
	public static List<Move> getAllMovesTowards(Unit fromUnit, Entity target)
	{
		List<Move> result = Lists.newArrayList();
		PathFindAlgo algo = null;

		// A target without collision can be stood on. Any other target needs a tile next to it.
		if (target.collision == CollisionType.NONE)
		{
			algo = new MoveOntoAlgo(fromUnit, target);
		}
		else
		{
			algo = new MoveNextToAlgo(fromUnit, target);
		}

		int currentDistance = algo.getPathDistance();
		// Integer.MAX_VALUE is treated as unreachable, and an empty list tells callers there is no
		// path.
		if (currentDistance == Integer.MAX_VALUE) return result;

		// The unit has an option to move onto the square he's already (not moving at all)
		result.add( new Move(fromUnit.getPosition(), 0, currentDistance, 0));

		// Add all valid moves that bring the unit closer to the target
		for (MoveInfo rawMove : ValidMoveFinder.getMovesFor(fromUnit).values())
		{
			int pathDistance = algo.getPathDistance(rawMove.endPos());

			// The comparison is strict, so moves that keep the same distance to the target are
			// dropped.
			if (pathDistance < currentDistance)
			{
				result.add(new Move(rawMove.endPos(), rawMove.getRetaliationCount(), pathDistance, rawMove.distance()));
			}
		}
		return result;
	}

	/**
	 * Find the best move keeping as far away from the enemy as possible.
	 * There may be a better move than this but the main goal here is to get away.
	 * May not be the best place to go to prepare retaliation.
	 */
	public static Move findBestFleeMove(Unit unit, Room stayInRoom)
	{
		unit.getPosition();
		List<Unit> enemies = EntitySystem.getInstance().getUnitsOnTeam(unit.getTeamType().enemyTeam());
		MoveInfo currentMoveInfo = null;
		// Starting at 0 lets any move with an enemy at distance 1 or more qualify. On ties, the
		// first move found is kept.
		int currentClosestEnemy = 0;

		for (MoveInfo rawMove : ValidMoveFinder.getMovesFor(unit).values())
		{
			int closestEnemy = Integer.MAX_VALUE;
			for (Unit e : enemies)
			{
				int dist = e.getPosition().manhattanDistance(rawMove.endPos());
				if (dist < closestEnemy)
					closestEnemy = dist;
			}
			// closestEnemy stays at MAX_VALUE when there are no enemies, so no move is chosen and
			// null is returned.
			if (closestEnemy > currentClosestEnemy && closestEnemy != Integer.MAX_VALUE)
			{
				if (stayInRoom == null || stayInRoom.isInsideRoom(rawMove.endPos().x, rawMove.endPos().y))
				{
					currentClosestEnemy = closestEnemy;
					currentMoveInfo = rawMove;
				}
			}
		}

		if (currentMoveInfo != null)
		{
			// Both distance fields get the move distance, because no target path is involved.
			return new Move(
					currentMoveInfo.endPos(),
					currentMoveInfo.getRetaliationCount(),
					currentMoveInfo.distance(),
					currentMoveInfo.distance());
		}

		return null;
	}

	/** internal helpers for various pathfinding returns */
	private interface PathFindAlgo
	{
		int getPathDistance();
		int getPathDistance(Vector2i fromPos);
	}

	private static class MoveOntoAlgo implements PathFindAlgo
	{
		private Unit moving;
		private Entity target;

		public MoveOntoAlgo(Unit moving, Entity target)
		{
			this.moving = moving;
			this.target = target;
		}

		public int getPathDistance()
		{
			return moving.pathfinder.findPathDistance(moving.getPosition(), target.getPosition());
		}

		public int getPathDistance(Vector2i fromPos)
		{
			return moving.pathfinder.findPathDistance(fromPos, target.getPosition());
		}
	}

	private static class MoveNextToAlgo implements PathFindAlgo
	{
		private Unit moving;
		private Entity target;

		public MoveNextToAlgo(Unit moving, Entity target)
		{
			this.moving = moving;
			this.target = target;
		}

		public int getPathDistance()
		{
			return getPathDistance(moving.getPosition());
		}

		public int getPathDistance(Vector2i fromPos)
		{
			// get target pos closest to move position
			Vector2i adjPos = moving.pathfinder.findPathWithinDistance(fromPos, target.getPosition(), 1);
			if (adjPos == null) return Integer.MAX_VALUE;
			return moving.pathfinder.findPathDistance(fromPos, adjPos);
		}
	}
}

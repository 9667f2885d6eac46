package sports.ai;

/**
 * Jobs a General can hand to a Squad. The job in force is held in Squad.job.
 */
public enum JobType
{
	/** Just means units should wait in their assigned room. */
	WAIT_IN_ROOM,

	/** used by the general to tell a Squad to send units
	 * to search for an altar */
	SEARCH_FOR_ALTAR,

	/**
	 * used by the general to tell a Squad to attack knights
	 * wherever they happen to be in the world
	 */
	ATTACK_KNIGHTS,

	/**used by the general to tell a Squad to
	 * hunt ball in the world */
	ACQUIRE_BALL,

	/**
	 * used by the general to get a squad to setup an
	 * ambush of knights
	 */
	SETUP_AMBUSH,

	/**
	 * used by the general to get a squad to defend
	 * a scoring position
	 */
	DEFEND_GOAL,

	/**
	 * used by the general to get a squad to take
	 * the ball to an altar
	 */
	TAKE_BALL_TO_ALTAR,

}

package sports.action;

/**
 * A game action that is validated, animated and then applied to the game state.
 *
 */
public interface Action
{
	/**
	 * do any setup and creation of gfx, etc. Get any entities which are relevant to
	 * what's happening here (e.g. units being pushed/moved)
	 */
	boolean begin();
	
	/**
	 * move gfx, animate as needed. return true when the
	 * action is finished.
	 * @param delta
	 * @return true if the action is finished
	 */
	boolean update(int delta);
	
	/**
	 * return true if we can proceed.
	 * 
	 * @return true if action is valid
	 */
	boolean isValid();

	/**
	 * after "update" is completed, apply the state changes specified by the action.
	 */
	void enact();
	
	
	/**
	 * Set the id of the player who is performing this action.
	 * If this is not set, the player id is 0.
	 */
	void setOwningPlayerConnectionId(int playerId);
	
	/**
	 * Get the id of the player performing this action.
	 */
	int getOwningPlayerConnectionId();

	/**
	 * Override this to specify how the camera should treat this action.
	 */
	void moveCameraToAction();

	/**
	 * Get the pause after this action is finished, default 0ms
	 */
	int getPostActionDelay();
	
	/**
	 * Decides whether moveCameraToAction is used for this action. The base class answers true only
	 * when the owner id is 0 or below.
	 */
	boolean shouldMoveCameraToAction();
}

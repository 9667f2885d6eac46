package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

public abstract class AbstractAction implements Action
{
	/**
	 * Tags 100 and 101 keep these inherited fields apart from the low tag numbers the subclasses
	 * use for their own fields.
	 */
	@TaggedFieldSerializer.Tag(100)
	private int playerConnectionId = 0;
	@TaggedFieldSerializer.Tag(101)
	protected int postActionDelay = 0;
	@Override
	public int getOwningPlayerConnectionId()
	{
		return playerConnectionId;
	}
	@Override
	public void setOwningPlayerConnectionId(int playerId)
	{
		playerConnectionId = playerId;
	}
	/**
	 * Whether the camera should scroll to a view centered on the action in progress.
	 * 
	 * @return true if camera should move to watch the action, false if not 
	 */
	@Override
	public boolean shouldMoveCameraToAction()
	{
		// An owner id of 0 or below counts as unowned, and only unowned actions ask for the camera
		// to follow them.
		return getOwningPlayerConnectionId() <= 0;
	}
	
	@Override
	public void moveCameraToAction() {	}
	
	@Override
	public int getPostActionDelay() 
	{
		return postActionDelay;
	}
}

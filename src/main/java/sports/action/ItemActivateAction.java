package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import sports.Globals;
import sports.entities.Item;
import sports.world.EntitySystem;

public class ItemActivateAction extends AbstractAction {

	@Tag(0)
	private int itemEntityId;

	int preExplodeDelay = 1000;

	// require for serialization
	public ItemActivateAction() {
	}

	public ItemActivateAction(int itemEntityId) {
		this.itemEntityId = itemEntityId;
	}

	@Override
	public boolean begin() {
		// Total time is 1000 ms of pre-activation wait plus a 2000 ms post delay.
		postActionDelay = 2000;
		Item item = EntitySystem.getInstance().get(itemEntityId, Item.class);
		if (item != null) {
			// Uses gameClient, so begin runs only where a client exists.
			Globals.gameClient.camera.scrollTo(item.getX(), item.getY(), 500);

			// if there is pre explode event, fire it off
			item.preActivate();
		}
		return false;
	}

	@Override
	public boolean update(int delta) {
		// really dumb hack to wait for the preactivate animation and sounds to
		// end.
		// eventually we ought to have a way of waiting for effects to finish
		// before continuing
		preExplodeDelay -= delta;

		return preExplodeDelay <= 0;
	}

	@Override
	public void enact() {
		Item item = EntitySystem.getInstance().get(itemEntityId, Item.class);
		Globals.log("ItemActivateAction activating item " + item);

		// Only isValid checks the item for null. enact needs the item to still exist.
		item.activate();
	}

	@Override
	public boolean isValid() {
		Item item = EntitySystem.getInstance().get(itemEntityId, Item.class);
		if (item == null) {
			Globals.log("ItemActivateAction called with invalid itemEntityId "
					+ itemEntityId);
			return false;
		}
		return true;
	}
}

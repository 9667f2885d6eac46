/*
 * Attaches a permanent vision source to a unit and stages a short taunting scene around it. On the
 * client, `begin` scrolls to the unit and plays a theme if it is a Necromancer, then spawns a
 * client-side vision entity. `update` shows two floating messages on sequential timers. On the
 * server, `enact` spawns the same vision as a real entity.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.TeamType;
import sports.entities.Entity;
import sports.entities.VisionGiver;
import sports.entities.units.Necromancer;
import sports.world.EntitySystem;

public class SpawnVisionGiverAction extends AbstractAction {

	@Tag(0)
	public int attachToUnitId;
	
	/**
	 * Both delays are in ms. The second one only starts counting after the first has run out, so
	 * the second message appears about 700 + 1400 = 2100 ms after `begin`.
	 */
	int message1delay = 700;
	int message2delay = 1400;
	
	public SpawnVisionGiverAction() {}
	
	public SpawnVisionGiverAction(Entity attachTo) {
		EntitySystem.getInstance().get(attachToUnitId);
		this.attachToUnitId = attachTo.entityID;
		Globals.log("SpawnVisionGiver action constructed");
		
		// Extra pause after the action finishes, stored on the base action.
		postActionDelay = 1000;
	}
	
	@Override
	public boolean begin() {
		Entity u = EntitySystem.getInstance().get(attachToUnitId);
		
		if(u != null && u instanceof Necromancer) {
			Globals.gameClient.camera.scrollTo(u.getX(), u.getY(), 500);
			Globals.log("SpawnVisionGiver scrolling to "+ u);
			Globals.gameClient.audio.playSpookyTheme();
		}
		
		spawnVision();
		
		// Returning false makes the action continue through `update` so both timed messages can
		// play.
		return false;
	}

	@Override
	public boolean update(int delta) {
		if(message1delay > 0) {
			message1delay -= delta;
			
			// The text is shown on the tick that crosses zero, and only while the attached entity
			// still exists and is a Necromancer.
			if(message1delay <= 0) {
				Globals.log("SpawnVisionGiver preActionDelay ="+message1delay);
				Entity u = EntitySystem.getInstance().get(attachToUnitId);
				if(u != null && u instanceof Necromancer) {
					Globals.log("SpawnVisionGiver playing text");
					Globals.gameClient.gui.floatingText.addText(u, true, 1200, new Color(255,255,255,255), 0, -40, "You will never score!");
				}
			}
			
			return false;
		} else if(message2delay > 0){
			message2delay -= delta;
			
			if(message2delay <= 0) {
				Globals.log("SpawnVisionGiver preActionDelay ="+message2delay);
				Entity u = EntitySystem.getInstance().get(attachToUnitId);
				if(u != null && u instanceof Necromancer) {
					Globals.log("SpawnVisionGiver playing text");
					Globals.gameClient.gui.floatingText.addText(u, true, 1200, new Color(255,255,255,255), 0, -40, "Muahahaa!");
				}
			}
			
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean isValid() {
		Entity e = EntitySystem.getInstance().get(attachToUnitId);
		return (e != null);
	}

	private void spawnVision() {
		// Expects the attached entity to exist. `isValid` checks this by looking up the same id.
		Entity u = EntitySystem.getInstance().get(attachToUnitId);
		VisionGiver vision = new VisionGiver();
		vision.setPos(u.getX(), u.getY());
		vision.attachToEntityID = u.entityID;
		vision.setTeamType(TeamType.KNIGHTS);
		// A `turnsLeft` of -1 is stored for this vision and is not counted down anywhere shown
		// here.
		vision.turnsLeft = -1;
		// Clients add the vision only locally, while the server adds it as a regular entity.
		if(Globals.isClient()) EntitySystem.getInstance().addClientsideEntity(vision);
		else EntitySystem.getInstance().add(vision);
	}
	
	@Override
	public void enact() {
		if(Globals.isServer()) {
			spawnVision();
		}
	}
	
}

/*
 * Starts a new turn: it applies the fire spread computed for it and advances the turn counter. On
 * the server, the constructor fills the two tile lists during the undead team's turn. These lists
 * are tagged, so clients receive them. `begin` rewrites the affected tiles and shows effects. The
 * turn advances in `begin` on the client and in `enact` on the server. After advancing to the
 * knights' turn, the server opens chests under standing knights.
 */
package sports.action;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;
import com.google.common.collect.Lists;

import java.util.List;

import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.TeamType;
import sports.entities.Chest;
import sports.entities.Entity;
import sports.entities.GameInfo;
import sports.entities.Unit;
import sports.entities.effects.FireStartEffect;
import sports.math.Vector2i;
import sports.world.BlockType;
import sports.world.EntitySystem;
import sports.world.World;

public class StartTurnAction extends AbstractAction {

	@Tag(0) public List<Vector2i> newFireTiles = Lists.newArrayList();
	@Tag(1) public List<Vector2i> extinguishedFireTiles = Lists.newArrayList();
	
	public StartTurnAction() {
		// Fire is computed when the action is built, before the turn advances, and only while it
		// is still the undead team's turn. In every other case both lists stay empty.
		if(Globals.isServer() && (GameInfo.getInstance() != null && GameInfo.getInstance().currentTeamTurn == TeamType.UNDEAD)) {
			World.getInstance().spreadFire(newFireTiles, extinguishedFireTiles);
		}
	}
	
	@Override
	public boolean begin() {
		
		Log.info("StartTurnAction");
		
		World w = World.getInstance();
		// Every listed tile is converted to its burning block type. The visual effect appears only
		// on tiles the player can see.
		for(Vector2i p : newFireTiles) {
			if(w.canPlayerSee(p.x, p.y)) {
				FireStartEffect effect = new FireStartEffect();
				effect.setPos(p.x, p.y);
				EntitySystem.getInstance().addClientsideEntity(effect);
				effect.initParticleSystem();
			}
			w.setBlockType(p.x, p.y, BlockType.getBurningBlockType(w.getBlockType(p.x, p.y)));
		}
		
		for(Vector2i p : extinguishedFireTiles) {
			w.setBlockType(p.x, p.y, BlockType.getExtinguishedBlockType(w.getBlockType(p.x, p.y)));
		}
		
		// Fixed pause after the turn-start action.
		this.postActionDelay = 1200;
		
		if(Globals.isClient()) {
			GameInfo.getInstance().AdvanceTurn();
		}
		
		// Returning false moves the action to `update`, which finishes on the first tick.
		return false;
	}

	@Override
	public boolean update(int delta) {
		return true;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void enact() {
		
		
		// Clients already advanced the turn in `begin`, so only the server advances it here,
		// keeping each side to one advance per action.
		if(!Globals.isClient()) {
			GameInfo.getInstance().AdvanceTurn();
			
			// For every non-knocked-over unit at the start of the knights' turn, auto-open any chests that they walked on at end of last turn.
			if(GameInfo.getInstance().currentTeamTurn == TeamType.KNIGHTS) {
				for(Unit u : EntitySystem.getInstance().getUnitsOnTeam(TeamType.KNIGHTS)) {
					if(!u.isKnockedDown()) {
						for(Entity e : EntitySystem.getInstance().getEntitiesAt(u.getPosition())) {
							// Chests already marked for destroy are skipped, so a chest opened
							// earlier is not opened twice.
							if(e instanceof Chest && !e.isMarkedForDestroy()) {
								Action openChestAction = new OpenChestAction(u, (Chest)e);
								Globals.gameServer.sendAction(openChestAction);
								// Each chest action is sent to clients first and then applied on
								// the server.
								openChestAction.enact();
							}
						}
					}
				}
			}
		}
	}

}

/*
 * Turns each frame's raw LWJGL keyboard and mouse state into GUI calls, client-side commands and
 * action requests sent over TCP. update first drains the keyboard event queue. Each pressed key
 * goes to the GUI first, then to the fixed game hotkeys, then to the cheat table in
 * checkCheatKeys, and finally to the client game state. It then edge-detects the two mouse
 * buttons. Only when the cursor is not over a GUI element does a left click become selection, item
 * deployment or movement, and a right click become a charge or interaction. deployingItem is
 * shared state: it is set from outside, cleared by Escape or when it stops matching the selected
 * unit, and it changes what a left click on the map means.
 */
package sports.client.gui;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.Packet;
import sports.TeamType;
import sports.action.ChargeRequestAction;
import sports.action.InteractRequestAction;
import sports.action.ItemDeployRequestAction;
import sports.action.MoveRequestAction;
import sports.action.TeleportAction;
import sports.client.CameraShake;
import sports.client.TextureSystem;
import sports.client.audio.AudioSystem;
import sports.entities.Item;
import sports.entities.Unit;
import sports.entities.effects.ParticleEffect;
import sports.math.Vector2i;
import sports.world.Block;
import sports.world.EntitySystem;
import sports.world.World;

public class InputSystem {

	/**
	 * True only on the update where a button goes from up to down. Index 0 (left) selects, moves
	 * and deploys; index 1 (right) charges or interacts.
	 */
	boolean [] mouseButtonPressed = new boolean[2];
	/**
	 * Down state of each button from the previous update, kept so the press edge can be found.
	 */
	boolean [] lastMouseButtonDown = new boolean[2];
	
	/**
	 * Item the player is placing, or null in normal mode. While it is set, a left click on the map
	 * requests a deploy instead of a move.
	 */
	private Item deployingItem;
	
	public void setDeployingItem(Item item) { deployingItem = item; }
	public Item getDeployingItem() { return deployingItem; }
	
	/**
	 * Keyboard events are handled before the mouse, so an Escape that cancels a deployment takes
	 * effect before this update's click is read.
	 */
	public void update(int deltaTime) {
		
		// Drops the pending deployment when there is no selected unit, when the unit or item is
		// marked for destroy, or when the item is attached to a different entity than the selected
		// unit. This way a click never deploys an item the current unit does not carry.
		if(deployingItem != null) {
			Unit u = Globals.gameClient.getSelectedUnit();
			
			if(u == null || u.isMarkedForDestroy() || deployingItem.attachToEntityID != u.entityID || deployingItem.isMarkedForDestroy()) {
				deployingItem = null;
			}
		}
		
		GUI gui = Globals.gameClient.gui;
		while (Keyboard.next())
		{
			// Key releases go only to the GUI; the game hotkeys below react to presses only.
			if(!Keyboard.getEventKeyState()) {

				gui.keyReleased(Keyboard.getEventKey(), Keyboard.getEventCharacter());
			} else {
				//	The GUI gets the key first; only keys it doesn't use reach the game
				boolean handledByGUI = gui.keyPressed(Keyboard.getEventKey(), Keyboard.getEventCharacter(), Keyboard.isRepeatEvent());
				// The camera reads the keyboard only while the last pressed key was not consumed
				// by the GUI, so keys used by a GUI element do not also drive the camera.
				if(handledByGUI)
					Globals.gameClient.camera.checkKeyboard = false;
				else
					Globals.gameClient.camera.checkKeyboard = true;
				
				if(!handledByGUI)
				{
					// Escape first cancels a pending deployment; only when nothing is being
					// deployed is it passed on to the game state.
					if(Keyboard.getEventKey() == Keyboard.KEY_ESCAPE) {
						if(deployingItem != null) {
							deployingItem = null;
						} else {
							Globals.gameClient.clientGameState.onKeyInput(Keyboard.getEventKey(), Keyboard.isRepeatEvent(), Keyboard.getEventKeyState());
						}
					} else if(Keyboard.getEventKey() == Keyboard.KEY_F5 && !Keyboard.isRepeatEvent() && Keyboard.getEventKeyState()) {
						// These hotkeys skip auto-repeat events, so holding the key fires the
						// action once.
						TextureSystem.get().loadTextures();
					} else if(Keyboard.getEventKey() == Keyboard.KEY_F11 && !Keyboard.isRepeatEvent() && Keyboard.getEventKeyState()) {
						Globals.gameClient.screenshot();
					} else if(Keyboard.getEventKey() == Keyboard.KEY_SPACE && !Keyboard.isRepeatEvent() && Keyboard.getEventKeyState()) {
						Globals.gameClient.selectNextUnit();
					} else if((Keyboard.getEventKey() == Keyboard.KEY_NUMPAD0 || Keyboard.getEventKey() == Keyboard.KEY_F) && !Keyboard.isRepeatEvent() && Keyboard.getEventKeyState()) {
						// Numpad 0 and F are both bound to ending the turn.
						Globals.gameClient.requestEndTurn();
					} else if(Keyboard.getEventKey() == Keyboard.KEY_RETURN && !Keyboard.isRepeatEvent() && Keyboard.getEventKeyState()) {
						// When HUDChat.get() returns null, Enter does nothing.
						if(HUDChat.get() != null)
							HUDChat.get().onEnterPressed();
					} else {
						// Keys not bound above are tried as cheats. If cheats are off or the key
						// has no cheat binding, the game state receives it.
						if(checkCheatKeys() == false) {
							Globals.gameClient.clientGameState.onKeyInput(Keyboard.getEventKey(), Keyboard.isRepeatEvent(), Keyboard.getEventKeyState());
						}
					}
				}
			}
		}
		
		boolean pickedNewUnit = false;
		
		//Mouse input
		for(int i = 0; i < 2; i++)
		{
			// Example: a button held down for three updates gives pressed = true on the first
			// update only, so holding it does not repeat the order.
			mouseButtonPressed[i] = Mouse.isButtonDown(i) && !lastMouseButtonDown[i];
			lastMouseButtonDown[i] = Mouse.isButtonDown(i);
		}
		
		// Clicks over any GUI element are left to the GUI. If both buttons are pressed in the same
		// update, only the left-button branch runs.
		if((mouseButtonPressed[0] || mouseButtonPressed[1]) && Globals.gameClient.gui.mouseOverElement == null)
		{
			Unit unitClicked = EntitySystem.getInstance().getUnitAt(Globals.gameClient.cursorX, Globals.gameClient.cursorY);
			Unit u = Globals.gameClient.getSelectedUnit();
			// Giving orders needs a selected unit that this client may command; selecting a unit
			// does not.
			boolean canGiveOrders = u != null && u.canClientOrderThisUnit();
			
			if(mouseButtonPressed[0])
			{
				if(unitClicked != null) {
					//	When deploying an item that can go on enemies, clicking an undead unit
					//	counts as clicking its square rather than selecting the unit
					
					if(deployingItem != null && deployingItem.canDeployOnEnemies && unitClicked.getTeamType() == TeamType.UNDEAD) {
						// Clearing the clicked unit makes the block below treat the click as an
						// order on an empty square.
						unitClicked = null;
					} else {
						Log.info("Clicked on unit " + unitClicked);
						Globals.gameClient.setSelectedUnit(unitClicked);
						pickedNewUnit = true;
					}
				}
				
				// A click that just selected a unit gives no order in the same update. u still
				// refers to the unit selected before the click.
				if(canGiveOrders && unitClicked == null && !pickedNewUnit) {
					if(u != null) {
						
						if(deployingItem != null) {
							Vector2i dest = new Vector2i(Globals.gameClient.cursorX, Globals.gameClient.cursorY);
							// If validDeploySquare rejects the square, the click is ignored and
							// the item stays pending.
							if(deployingItem.validDeploySquare(u, dest)) {
								ItemDeployRequestAction action = new ItemDeployRequestAction(u.entityID, deployingItem.entityID, new Vector2i(Globals.gameClient.cursorX, Globals.gameClient.cursorY));
								Globals.gameClient.client.sendTCP(action);
							}
						} else {
							
							// A move is requested only if the unit has not moved yet and canMoveTo
							// accepts the cursor square. Only a request is sent; the unit is not
							// moved here.
							if(!u.alreadyMoved)
							{
								if(u.canMoveTo(Globals.gameClient.cursorX, Globals.gameClient.cursorY))
								{
									MoveRequestAction action = new MoveRequestAction(u.entityID, new Vector2i(Globals.gameClient.cursorX, Globals.gameClient.cursorY), false);
									Globals.gameClient.client.sendTCP(action);
								}
							}
						}
					}
				}
			} else if(mouseButtonPressed[1]) {
				// Right clicks act only on a unit, and only when the selected unit can take
				// orders.
				if(u != null && unitClicked != null && canGiveOrders) {
					boolean charged = false;
					//Charging is separate from interacting
					if(!u.alreadyMoved && !u.alreadyActed && u.canChargeAt(unitClicked) && u.getTeamType() != unitClicked.getTeamType()) {
						ChargeRequestAction action = new ChargeRequestAction(u, unitClicked);
						Globals.gameClient.client.sendTCP(action);
						charged = true;
					}
					if(!charged) {
						InteractRequestAction action = new InteractRequestAction(u.entityID, unitClicked.entityID);
						Globals.gameClient.client.sendTCP(action);
					}
				}
			}
		}
	}
	/**
	 * Reads the keyboard event currently taken from Keyboard.next(), so it must be called inside
	 * that loop. Returns true only when a non-repeat press matched a cheat binding. It returns
	 * false when cheats are disabled or the key has no binding, so the caller can pass the key on.
	 */
	public boolean checkCheatKeys() {
		if(Globals.gameClient.getCheatsEnabled() == false)
			return false;
		
		AudioSystem audio = Globals.gameClient.audio;
		if(Keyboard.getEventKey() == Keyboard.KEY_1 && !Keyboard.isRepeatEvent() && Keyboard.getEventKeyState()) {
			audio.playKnightsTheme();
		} else if(Keyboard.getEventKey() == Keyboard.KEY_2 && !Keyboard.isRepeatEvent() && Keyboard.getEventKeyState()) {
			audio.playUndeadTheme();
		} else if(Keyboard.getEventKey() == Keyboard.KEY_M  && !Keyboard.isRepeatEvent() && Keyboard.getEventKeyState()) {
			HUDMinimap.minimapEnabled = !HUDMinimap.minimapEnabled;
		} else if(Keyboard.getEventKey() == Keyboard.KEY_K && !Keyboard.isRepeatEvent() && Keyboard.getEventKeyState()) {
			Globals.gameClient.client.stop();
		} else if(Keyboard.getEventKey() == Keyboard.KEY_V && !Keyboard.isRepeatEvent() && Keyboard.getEventKeyState()) {
			HUDMinimap.debugViewingCounts = !HUDMinimap.debugViewingCounts;
		} else if(Keyboard.getEventKey() == Keyboard.KEY_H && !Keyboard.isRepeatEvent() && Keyboard.getEventKeyState()) {
			HUDMinimap.generateHalton = true;
		} else if(Keyboard.getEventKey() == Keyboard.KEY_E && !Keyboard.isRepeatEvent() && Keyboard.getEventKeyState()) {
			// The toggled setting is saved to disk at once.
			Globals.config.setShowUnitsInFog(!Globals.config.getShowUnitsInFog());
			Globals.config.save();
		} else if(Keyboard.getEventKey() == Keyboard.KEY_R && !Keyboard.isRepeatEvent() && Keyboard.getEventKeyState()) {
			Globals.gameClient.client.sendTCP(new Packet.Packet4RequestAllEntities());
		} else if(Keyboard.getEventKey() == Keyboard.KEY_T && !Keyboard.isRepeatEvent() && Keyboard.getEventKeyState()) {
			if(Globals.gameClient.getSelectedUnit() != null)
			{
				TeleportAction teleport = new TeleportAction(Globals.gameClient.getSelectedUnit(), new Vector2i(Globals.gameClient.cursorX, Globals.gameClient.cursorY));
				// enact applies the teleport locally before it is sent, so this client shows the
				// new position without waiting.
				teleport.enact();
				Globals.gameClient.client.sendTCP(teleport);
			}
		} else if(Keyboard.getEventKey() == Keyboard.KEY_SPACE && !Keyboard.isRepeatEvent() && Keyboard.getEventKeyState()) {
			CameraShake c = new CameraShake();
			c.doFireStartShake();
			Globals.gameClient.camera.addCameraShake(c);
		}
		else if(Keyboard.getEventKey() == Keyboard.KEY_P && !Keyboard.isRepeatEvent() && Keyboard.getEventKeyState()) {
			if(Globals.gameClient.getSelectedUnit() != null)
			{
				// The effect is added only as a client-side entity; it is not sent to the server.
				ParticleEffect p = new ParticleEffect(100);
				p.setPos(Globals.gameClient.getSelectedUnit().getX(), Globals.gameClient.getSelectedUnit().getY());
				p.initParticleSystem();
				EntitySystem.getInstance().addClientsideEntity(p);
			}
		}
		else if(Keyboard.getEventKey() == Keyboard.KEY_B && !Keyboard.isRepeatEvent() && Keyboard.getEventKeyState()) {
			// getBlock returns null for an empty cursor square, which then does nothing.
			Block b = World.getInstance().getBlock(Globals.gameClient.cursorX, Globals.gameClient.cursorY);
			if(b != null)
				b.explode(Globals.gameClient.cursorX, Globals.gameClient.cursorY, true);
		}
		else if(Keyboard.getEventKey() == Keyboard.KEY_F4 && !Keyboard.isRepeatEvent() && Keyboard.getEventKeyState()) {
			Globals.gameClient.playEarthquake(Globals.gameClient.cursorX, Globals.gameClient.cursorY);
		}
		else if(Keyboard.getEventKey() == Keyboard.KEY_F7 && !Keyboard.isRepeatEvent() && Keyboard.getEventKeyState()) {
			//	Writes an inverted copy of the title font image
			try {
				byte [] titleFont = Files.toByteArray(new File("res/fonts/big.png"));
				for(int i = 0; i < titleFont.length; i++) {
					titleFont[i] = (byte) (255 - (int)titleFont[i]);
				}
				Files.write(titleFont, new File("res/fonts/big.gnp"));
			} catch (IOException e) {
				e.printStackTrace();
				// A failed read or write ends the whole process with status 1.
				System.exit(1);
			}
		}
		else
		{
			// Any other key is not a cheat, so the caller passes it on to the game state.
			return false;
		}
		
		return true;
	}
}

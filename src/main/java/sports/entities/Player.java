/*
 * Represents one connected participant as a networked entity. initPlayer is the setup step: it
 * registers the player with the entity system, derives its color from the connection ID, creates a
 * linked PlayerCursor and switches the player to per-frame updates. Fields with a Kryo @Tag hold
 * the state shared with other machines. The cheat and turn setters set needsNetworkUpdate so the
 * change gets sent. Owned units are found by scanning every entity rather than being stored on the
 * player.
 */
package sports.entities;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;
import com.esotericsoftware.kryonet.Connection;
import com.google.common.collect.Lists;

import java.util.List;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.util.EntitySendScheme;
import sports.world.EntitySystem;

public class Player extends Entity {
	public Connection connection;

	@Tag(36) public String playerName;

	@Tag(30) public int connectionID;
	@Tag(31) public int playerCursorEntityID;

	@Tag(32) public int playerColorR = 255;
	@Tag(33) public int playerColorG = 255;
	@Tag(34) public int playerColorB = 255;
	
	@Tag(35) private boolean cheatsEnabled = false;
	@Tag(37) private boolean finishedTurn = false;

	/**
	 * One Color instance that each getPlayerColor call overwrites and returns, so every caller
	 * holds the same object.
	 */
	private Color returnedPlayerColor = new Color(255, 255, 255, 255);

	public Player() {
		renderAsSprite = false;
	}

	public void initPlayer(int connectionID) {
		this.connectionID = connectionID;

		// The player is added before the cursor is built, because the cursor copies this.entityID
		// into playerEntityID.
		EntitySystem.getInstance().add(this);

		this.setPlayerColor(Globals.connectionIDToColor(connectionID));

		PlayerCursor playerCursor = new PlayerCursor();
		playerCursor.predictedByClientID = connectionID;
		playerCursor.playerEntityID = this.entityID;
		EntitySystem.getInstance().add(playerCursor);
		// Holding only the cursor's ID keeps the link valid across the network; getPlayerCursor
		// looks the cursor up again each time.
		playerCursorEntityID = playerCursor.entityID;

		entitySendScheme = EntitySendScheme.PER_FRAME_UPDATES;
	}

	public PlayerCursor getPlayerCursor() {
		return EntitySystem.getInstance().get(playerCursorEntityID,
				PlayerCursor.class);
	}

	private void setPlayerColor(Color c) {
		playerColorR = c.getRed();
		playerColorG = c.getGreen();
		playerColorB = c.getBlue();
	}

	public Color getPlayerColor() {
		// Turns the 0–255 channels into the 0–1 floats Color uses, e.g. 255 gives 1.0 and 128
		// gives about 0.502.
		returnedPlayerColor.r = playerColorR / 255.0f;
		returnedPlayerColor.g = playerColorG / 255.0f;
		returnedPlayerColor.b = playerColorB / 255.0f;
		returnedPlayerColor.a = 1;
		return returnedPlayerColor;
	}

	@Override
	public void attach() {
		Globals.gameClient.onPlayerAttached(this);
	}

	@Override
	public void destroyEntity() {
		// The client is told of the destruction only while the player is not already marked for
		// destroy.
		if (this.isMarkedForDestroy() == false) {
			Globals.gameClient.onPlayerDestroyed(this);
		}
		super.destroyEntity();
	}
	
	/**
	 * Returns a new list of the units whose owner ID matches this player, empty if there are none.
	 */
	public List<Unit> getOwnedUnits() {
		List<Unit> units = Lists.newArrayList();
		for (Entity e : EntitySystem.getInstance()) {
			if (e instanceof Unit) {
				Unit u = (Unit)e;
				if (u.getPlayerOwnerEntityID() == this.entityID) {
					units.add(u);
				}
			}
		}
		return units;
	}
	
	public void enableCheats() {
		cheatsEnabled = true;
		this.needsNetworkUpdate = true;
	}
	
	public boolean getCheatsEnabled() {
		return cheatsEnabled;
	}
	
	public String getPlayerName() {
		// An unset name shows as "???" instead of null.
		if (playerName == null) {
			return new String("???");
		} else {
			return playerName;
		}
	}
	
	public void setFinishedTurn(boolean finished) {
		finishedTurn = finished;
		this.needsNetworkUpdate = true;
	}
	
	public boolean getFinishedTurn() {
		return finishedTurn;
	}
}

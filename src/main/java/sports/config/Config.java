/*
 * Holds client settings with default values and stores them as pretty-printed JSON through Gson.
 * Gson serializes the fields by name, so renaming a field changes the key in the file. Because the
 * class has a no-argument constructor, keys missing from the file keep their field defaults. load
 * returns a fresh default Config when the file is absent or reading it throws an IOException. save
 * logs I/O errors instead of throwing them.
 */
package sports.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.newdawn.slick.util.Log;

public class Config {
	/**
	 * A relative path, so it resolves against the process working directory.
	 */
	private static final File SAVE_LOCATION = new File("game.cfg");

	private int displayScale = 2;
	private String playerName = "Warrior";
	private String lastIP = "";
	/**
	 * Used as an index from 0 to 4 by the options screen's world cycling and labels.
	 */
	private int worldGenerationType = 4;
	
	private float musicVolume = 1.0f;
	private float soundEffectVolume = 1.0f;
	private float masterVolume = 1.0f;
	
	/**
	 * Gson writes this under the field name showEntitiesInFog, even though its accessors refer to
	 * units.
	 */
	private boolean showEntitiesInFog = false;
	
	/**
	 * Has no setter, so in the shown code it can only change by loading a file.
	 */
	private boolean allowCheats = false;
	
	private boolean showHowToPlayScreen = true;
	
	private int serverPort = 54555;

	public int getDisplayScale() {
		// Out-of-range values, for example 0 or 5 from an edited file, read as 2. The raw field is
		// left as it is and is still what gets saved.
		if (displayScale < 1 || displayScale > 4) {
			return 2;
		}
		return displayScale;
	}

	public void setDisplayScale(final int displayScale) {
		this.displayScale = displayScale;
	}

	public int getWorldGenerationType() {
		return worldGenerationType;
	}

	public void setWorldGenerationType(final int worldGenerationType) {
		this.worldGenerationType = worldGenerationType;
	}

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(final String playerName) {
		this.playerName = playerName;
	}

	public String getLastIP() {
		return lastIP;
	}

	public void setLastIP(final String lastIP) {
		this.lastIP = lastIP;
	}
	
	public void setMusicVolume(float volume) {
		musicVolume = volume;
	}
	
	public float getMusicVolume() {
		return musicVolume;
	}

	public void setMasterVolume(float volume) {
		masterVolume = volume;
	}
	
	public float getMasterVolume() {
		return masterVolume;
	}

	public void setSoundEffectVolume(float volume) {
		soundEffectVolume = volume;
	}
	
	public float getSoundEffectVolume() {
		return soundEffectVolume;
	}
	
	public void setShowUnitsInFog(boolean show) {
		showEntitiesInFog = show;
	}
	
	public boolean getShowUnitsInFog() {
		return showEntitiesInFog;
	}
	
	public boolean getAllowCheats() {
		return allowCheats;
	}
	
	public boolean shouldShowHowToPlayScreen() {
		return showHowToPlayScreen;
	}
	
	public void setShowHowToPlayScreen(boolean showHowToPlayScreen) {
		this.showHowToPlayScreen = showHowToPlayScreen;
	}
	
	public int getServerPort() {
		return serverPort;
	}
	
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
	
	@Override
	public String toString() {
		// Prints the raw displayScale rather than the clamped value from getDisplayScale.
		return String.format("Name: '%s', LastIP: '%s', DisplayMultiplier: %d", playerName, lastIP,
				displayScale);
	}

	public void save() {
		save(SAVE_LOCATION);
	}

	/**
	 * Overwrites the target file. The writer is flushed before close, and close runs in finally
	 * even when writing fails. Both write and close errors are only logged.
	 */
	public void save(final File toFile) {
		Writer out = null;
		try {
			out = new BufferedWriter(new FileWriter(toFile));
			final Gson gson = new GsonBuilder().setPrettyPrinting().create();
			gson.toJson(this, out);
			out.flush();
		} catch (final IOException e) {
			Log.error("Failed to save config", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
					Log.error("Failed to save config", e);
				}
			}
		}
	}

	public static Config load() {
		return load(SAVE_LOCATION);
	}

	public static Config load(final File fromFile) {
		try {
			if (fromFile.exists()) {
				final Gson gson = new GsonBuilder().create();
				// try-with-resources closes the reader whether parsing returns normally or throws.
				try (BufferedReader reader = new BufferedReader(new FileReader(fromFile))) {
					return gson.fromJson(reader, Config.class);
				}
			}
		} catch (final IOException e) {
			Log.error("Failed to load config", e);
		}
		// Reached when the file does not exist or reading it threw an IOException. Both cases give
		// defaults.
		return new Config();
	}

}

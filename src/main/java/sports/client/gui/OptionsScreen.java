/*
 * Builds a fixed-layout options panel whose widgets read and write the shared Globals.config:
 * three view-scale buttons, a player-name field, world-type arrows and labels (all created
 * hidden), and three volume sliders. The panel starts hidden. showOptionsScreen loads the name
 * into the field, stores the screen to return to and shows the panel. The back button reverses
 * this: it writes the name back and saves the config to disk. Scale, world and slider changes
 * update the in-memory config at once, but this class saves to disk only on back. The background
 * draws a texture that scrolls in a repeating cycle.
 */
package sports.client.gui;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.newdawn.slick.Color;

import sports.Globals;
import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.client.gui.GUILabel.LabelAlignment;
import sports.client.gui.GUILabel.LabelVerticalAlignment;

public class OptionsScreen extends GUIElement {

	public GUIButton backButton, scale1xButton, scale2xButton, scale3xButton,
	 	nextWorldButton, prevWorldButton;

	public GUIText enterName;

	public GUILabel worldGenerationTypeLabel;

	public GUISlider musicVolumeSlider, masterVolumeSlider, soundEffectVolumeSlider;
	
	int mainMenuBackgroundTextureIndex;
	
	private GUIElement previousScreen;

	public OptionsScreen() {

		width = 350;
		height = 270;
		// Centres the panel horizontally in a 400-wide space: (400 - 350) * 0.5 = 25.
		x = (int) ((400 - width) * 0.5f);
		y = 15;
		
		name = "OptionsScreen";
		visible = false;
		
		// The index is looked up once here and reused by renderBackground on every frame.
		mainMenuBackgroundTextureIndex = TextureSystem.get().getTextureIndexByName("main_menu_background.png");

		backButton = new MiniScrollButton();
		backButton.x = 135;
		backButton.y = 225;
		backButton.setText("BACK");
		addChild(backButton);

		GUILabel title = new GUILabel();
		title.width = 140;
		title.height = 20;
		title.x = 110;
		title.y = 0;
		title.alignment = LabelAlignment.MIDDLE;
		title.verticalAlignment = LabelVerticalAlignment.MIDDLE;
		title.setText("Options");
		title.font = getGUI().titleFont;
		addChild(title);

		
		// The scale section is laid out down from y 30: the label sits at 30 and the row of
		// buttons 20 below it, at 50, with the buttons spaced 100 apart at x 20, 120 and 220.
		int scaleY = 30;
		GUILabel scaleLabel = new GUILabel();
		scaleLabel.textColor = Color.white;
		scaleLabel.width = 140;
		scaleLabel.height = 20;
		scaleLabel.x = 20;
		scaleLabel.y = scaleY;
		scaleLabel.font = Globals.gameClient.gui.smallFont;
		scaleLabel.alignment = LabelAlignment.LEFT;
		scaleLabel.verticalAlignment = LabelVerticalAlignment.MIDDLE;
		scaleLabel.setText("View Scale:");
		addChild(scaleLabel);
		
		scaleY += 20;
		scale1xButton = new MiniScrollButton();
		scale1xButton.x = 20;
		scale1xButton.y = scaleY;
		scale1xButton.setText("1x");
		addChild(scale1xButton);
		scale2xButton = new MiniScrollButton();
		scale2xButton.x = 120;
		scale2xButton.y = scaleY;
		scale2xButton.setText("2x");
		addChild(scale2xButton);
		scale3xButton = new MiniScrollButton();
		scale3xButton.x = 220;
		scale3xButton.y = scaleY;
		scale3xButton.setText("3x");
		addChild(scale3xButton);

		// The world-type caption sits 15 above worldY (at 90), the value label at 105, and the
		// arrows a row lower at 125.
		int worldY = 105;
		GUILabel pickWorldLabel = new GUILabel();
		pickWorldLabel.textColor = Color.white;
		pickWorldLabel.width = 140;
		pickWorldLabel.height = 20;
		pickWorldLabel.x = 20;
		pickWorldLabel.y = worldY - 15;
		pickWorldLabel.font = Globals.gameClient.gui.smallFont;
		pickWorldLabel.alignment = LabelAlignment.LEFT;
		pickWorldLabel.verticalAlignment = LabelVerticalAlignment.MIDDLE;
		pickWorldLabel.setText("World Type:");
		// The caption, the value label and both arrow buttons are all created with visible set to
		// false.
		pickWorldLabel.visible = false;
		addChild(pickWorldLabel);

		worldGenerationTypeLabel = new GUILabel();
		worldGenerationTypeLabel.textColor = Color.white;
		worldGenerationTypeLabel.width = 140;
		worldGenerationTypeLabel.height = 20;
		worldGenerationTypeLabel.x = 20;
		worldGenerationTypeLabel.y = worldY;
		worldGenerationTypeLabel.font = Globals.gameClient.gui.smallFont;
		worldGenerationTypeLabel.alignment = LabelAlignment.LEFT;
		worldGenerationTypeLabel.verticalAlignment = LabelVerticalAlignment.MIDDLE;
		worldGenerationTypeLabel.setText("");
		worldGenerationTypeLabel.visible = false;
		addChild(worldGenerationTypeLabel);

		// Fills the label from the loaded config at construction, so it shows the stored type
		// before any arrow is clicked.
		updateWorldGenerationTypeLabel();

		worldY += 20;
		nextWorldButton = new MiniScrollButton();
		nextWorldButton.x = 110;
		nextWorldButton.y = worldY;
		nextWorldButton.setText(">");
		nextWorldButton.visible = false;
		addChild(nextWorldButton);
		prevWorldButton = new MiniScrollButton();
		prevWorldButton.x = 20;
		prevWorldButton.y = worldY;
		prevWorldButton.setText("<");
		prevWorldButton.visible = false;
		addChild(prevWorldButton);

		GUILabel enterNameLabel = new GUILabel();
		enterNameLabel.textColor = Color.white;
		enterNameLabel.width = 140;
		enterNameLabel.height = 20;
		enterNameLabel.x = 20;
		enterNameLabel.y = 160;
		enterNameLabel.font = Globals.gameClient.gui.smallFont;
		enterNameLabel.alignment = LabelAlignment.LEFT;
		enterNameLabel.verticalAlignment = LabelVerticalAlignment.MIDDLE;
		enterNameLabel.setText("Player Name:");
		addChild(enterNameLabel);

		enterName = new GUIText();
		enterName.setTextColor(Color.black);
		enterName.width = 140;
		enterName.height = 14;
		enterName.x = 20;
		enterName.y = 180;
		addChild(enterName);
		
		
		// The volume column at x 210 steps down 20 per widget: master label 90, slider 110, effect
		// label 130, slider 150, music label 170, slider 190.
		int volumeY = 90;
		GUILabel masterVolumeLabel = new GUILabel();
		masterVolumeLabel.textColor = Color.white;
		masterVolumeLabel.width = 120;
		masterVolumeLabel.height = 20;
		masterVolumeLabel.x = 210;
		masterVolumeLabel.y = volumeY;
		masterVolumeLabel.font = Globals.gameClient.gui.smallFont;
		masterVolumeLabel.alignment = LabelAlignment.MIDDLE;
		masterVolumeLabel.verticalAlignment = LabelVerticalAlignment.MIDDLE;
		masterVolumeLabel.setText("Master Volume:");
		addChild(masterVolumeLabel);

		volumeY += 20;
		masterVolumeSlider = new GUISlider();
		masterVolumeSlider.x = 210;
		masterVolumeSlider.y = volumeY;
		// Each slider takes its starting value from the config only here, in the constructor;
		// showOptionsScreen does not refresh them.
		masterVolumeSlider.setSliderValue(Globals.config.getMasterVolume());
		addChild(masterVolumeSlider);
		
		
		
		volumeY += 20;
		GUILabel soundEffectVolumeLabel = new GUILabel();
		soundEffectVolumeLabel.textColor = Color.white;
		soundEffectVolumeLabel.width = 120;
		soundEffectVolumeLabel.height = 20;
		soundEffectVolumeLabel.x = 210;
		soundEffectVolumeLabel.y = volumeY;
		soundEffectVolumeLabel.font = Globals.gameClient.gui.smallFont;
		soundEffectVolumeLabel.alignment = LabelAlignment.MIDDLE;
		soundEffectVolumeLabel.verticalAlignment = LabelVerticalAlignment.MIDDLE;
		soundEffectVolumeLabel.setText("Sound Effect Volume:");
		addChild(soundEffectVolumeLabel);

		volumeY += 20;
		soundEffectVolumeSlider = new GUISlider();
		soundEffectVolumeSlider.x = 210;
		soundEffectVolumeSlider.y = volumeY;
		soundEffectVolumeSlider.setSliderValue(Globals.config.getSoundEffectVolume());
		addChild(soundEffectVolumeSlider);
		
		volumeY += 20;
		GUILabel musicVolumeLabel = new GUILabel();
		musicVolumeLabel.textColor = Color.white;
		musicVolumeLabel.width = 120;
		musicVolumeLabel.height = 20;
		musicVolumeLabel.x = 210;
		musicVolumeLabel.y = volumeY;
		musicVolumeLabel.font = Globals.gameClient.gui.smallFont;
		musicVolumeLabel.alignment = LabelAlignment.MIDDLE;
		musicVolumeLabel.verticalAlignment = LabelVerticalAlignment.MIDDLE;
		musicVolumeLabel.setText("Music Volume:");
		addChild(musicVolumeLabel);

		volumeY += 20;
		musicVolumeSlider = new GUISlider();
		musicVolumeSlider.x = 210;
		musicVolumeSlider.y = volumeY;
		musicVolumeSlider.setSliderValue(Globals.config.getMusicVolume());
		addChild(musicVolumeSlider);
	}


	/**
	 * Must be called before the back button is handled, because previousScreen is assigned only
	 * here. The name field is reloaded from the config on each call, so edits that were not saved
	 * are dropped.
	 */
	public void showOptionsScreen(GUIElement returnToScreen) {
		enterName.setText(Globals.config.getPlayerName());
		previousScreen = returnToScreen;
		visible = true;
	}

	@Override
	public void onChildClicked(GUIElement child) {
		// Back hides this panel, shows the stored screen, copies the typed name into the config
		// and then writes the config to disk.
		if (child == backButton) {
			visible = false;
			previousScreen.visible = true;
			Globals.config.setPlayerName(enterName.getText());
			Globals.config.save();
			// Clears GUI focus so the now hidden name field does not keep it.
			Globals.gameClient.gui.setFocus(null);
		} else if (child == scale1xButton) {
			setDisplayScale(1);
		} else if (child == scale2xButton) {
			setDisplayScale(2);
		} else if (child == scale3xButton) {
			setDisplayScale(3);
		} else if (child == prevWorldButton) {
			changeWorld(-1);
		} else if (child == nextWorldButton) {
			changeWorld(1);
		}
	}
	
	
	/**
	 * Each slider updates only its own config value, and only when that value differs. Nothing is
	 * saved to disk here; that waits for the back button.
	 */
	@Override
	public void onChildSliderChanged(GUISlider slider) {
		if (slider == musicVolumeSlider) {
			float volume = slider.sliderValue;
			if (Globals.config.getMusicVolume() != volume) {
				Globals.config.setMusicVolume(volume);
			}
		} else if (slider == soundEffectVolumeSlider) {
			float volume = slider.sliderValue;
			if (Globals.config.getSoundEffectVolume() != volume) {
				Globals.config.setSoundEffectVolume(volume);
			}
		} else if (slider == masterVolumeSlider) {
			float volume = slider.sliderValue;
			if (Globals.config.getMasterVolume() != volume) {
				Globals.config.setMasterVolume(volume);
			}
		}
	}
	

	/**
	 * Does nothing when the requested scale already matches the stored one. Otherwise it stores
	 * the scale and resizes the window to 400x300 times the scale; for example, 2 gives 800x600.
	 * The width is read back through getDisplayScale, which returns the new value because 1 to 3
	 * fall inside its accepted range of 1 to 4. If the display mode cannot be set, the error is
	 * printed and the process exits.
	 */
	private void setDisplayScale(final int scale) {
		if (Globals.config.getDisplayScale() != scale) {
			Globals.config.setDisplayScale(scale);
			try {
				Display.setDisplayMode(new DisplayMode(400 * Globals.config.getDisplayScale(), 300
						* scale));
			} catch (LWJGLException e) {
				e.printStackTrace();
				System.exit(0);
			}
		}
	}

	/**
	 * Steps the stored world type and wraps it within 0 to 4: from 4, +1 gives 5, which becomes 0;
	 * from 0, -1 gives -1, which becomes 4. It then refreshes the label to match.
	 */
	private void changeWorld(final int adjustment) {
		int newWorld = Globals.config.getWorldGenerationType() + adjustment;
		if (newWorld > 4) {
			newWorld = 0;
		}
		if (newWorld < 0) {
			newWorld = 4;
		}
		Globals.config.setWorldGenerationType(newWorld);
		updateWorldGenerationTypeLabel();
	}

	private void updateWorldGenerationTypeLabel() {
		// Maps the types 0 to 4 to display names. Any other value leaves the label's current text
		// unchanged.
		switch (Globals.config.getWorldGenerationType()) {
		case 0:
			worldGenerationTypeLabel.setText("Simple");
			break;
		case 1:
			worldGenerationTypeLabel.setText("Sky Islands");
			break;
		case 2:
			worldGenerationTypeLabel.setText("Dungeon");
			break;
		case 3:
			worldGenerationTypeLabel.setText("Modular Wall Dungeon");
			break;
		case 4:
			worldGenerationTypeLabel.setText("Dungeon Grid");
			break;
		}
	}

	@Override
	public void renderBackground(Renderer renderer) {
		TextureSystem.get().getTextureEntryByIndex(mainMenuBackgroundTextureIndex);
		// The cycle position is the time modulo 7000, scaled to [0, 1). For example, time 3500
		// gives 0.5.
		float flProgress = (float)((Globals.gameClient.getCurrentTime()) % 7000) / 7000;
		// The source x sweeps from 0 to 2048 over each cycle, and the source y follows one sine
		// period between -512 and 512. At progress 0.5, sx = 1024 and sy is about 0.
		int sx = (int)(flProgress*512*4);
		int sy = (int)(Math.sin(flProgress * 2 * Math.PI)*512);
		// Stretches a 512x512 region of the texture, taken at (sx, sy), over the whole 400x300
		// screen area.
		renderer.renderSpriteSubrect(mainMenuBackgroundTextureIndex, 0, 0, 400, 300, sx, sy, 512, 512, 100.0f);
	}
}

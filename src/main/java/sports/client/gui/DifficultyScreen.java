/*
 * Shows a hidden 400x300 menu listing three quest modes, each as a button with its description
 * label beneath, and starts a game with the one picked. show() makes it visible, hides every child
 * and arms a timer. Each update() then counts the timer down, shows the children again and slides
 * the stack up from the bottom with a bouncing ease. A click picks the matching mode, then either
 * opens the how-to-play screen with it or hosts a game directly, and hides this screen.
 */
package sports.client.gui;

import sports.Globals;
import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.server.DifficultyMode;
import sports.server.HardDifficulty;
import sports.server.LargeDifficulty;
import sports.server.NormalDifficulty;

public class DifficultyScreen extends GUIElement
{
	MainMenuButtonShort normalDifficultyButton;
	MainMenuButtonShort hardDifficultyButton;
	MainMenuButtonShort largeDifficultyButton;
	
	GUILabel normalLabel;
	GUILabel hardLabel;
	GUILabel largeLabel;
	
	GUILabel title;
	
	/** The texture index to use for the menu background. */
	int mainMenuBackgroundTextureIndex;
	
    /**
     * One instance of each mode supplies both the button and label text and is the object handed
     * on when its button is clicked.
     */
    private NormalDifficulty normalDifficulty = new NormalDifficulty();
    private LargeDifficulty largeDifficulty = new LargeDifficulty();
    private HardDifficulty hardDifficulty = new HardDifficulty();
    
    /** The animation timer (0 = done) */
    int animTimeLeft = 0;
    /** Duration of animation */
    int animDuration = 1100;
    
	public DifficultyScreen()
	{
		mainMenuBackgroundTextureIndex = TextureSystem.get().getTextureIndexByName("main_menu_background.png");

		title = new GUILabel();
		title.width = 400;
		title.height = 30;
		title.x = 0;
		title.alignment = GUILabel.LabelAlignment.MIDDLE;
		title.verticalAlignment = GUILabel.LabelVerticalAlignment.MIDDLE;
		title.font = getGUI().titleFont;
		title.setText("SELECT QUEST");
		title.kerningAdjust = -1;
		addChild(title);
		
		width = 400;
		height = 300;
		x = 0;
		y = 0;
		z = 100;
		this.name = "DifficultyScreen";
		
		normalDifficultyButton = new MainMenuButtonShort();
		normalDifficultyButton.x = 130;
		normalDifficultyButton.setText(normalDifficulty.getName());
		addChild(normalDifficultyButton);
		
		normalLabel = new GUILabel();
		normalLabel.x = 0;
		normalLabel.width = 400;
		normalLabel.alignment = GUILabel.LabelAlignment.MIDDLE;
		normalLabel.setText(normalDifficulty.getDescription());
		addChild(normalLabel);
		
		
		largeDifficultyButton = new MainMenuButtonShort();
		largeDifficultyButton.x = 130;
		largeDifficultyButton.setText(largeDifficulty.getName());
		addChild(largeDifficultyButton);
		
		largeLabel = new GUILabel();
		largeLabel.x = 0;
		largeLabel.width = 400;
		largeLabel.alignment = GUILabel.LabelAlignment.MIDDLE;
		largeLabel.setText(largeDifficulty.getDescription());
		addChild(largeLabel);
		
		
		hardDifficultyButton = new MainMenuButtonShort();
		hardDifficultyButton.x = 130;
		hardDifficultyButton.setText(hardDifficulty.getName());
		addChild(hardDifficultyButton);
		
		hardLabel = new GUILabel();
		hardLabel.x = 0;
		hardLabel.width = 400;
		hardLabel.alignment = GUILabel.LabelAlignment.MIDDLE;
		hardLabel.setText(hardDifficulty.getDescription());
		addChild(hardLabel);
		
		// Starts hidden; show() is what brings it up and starts the slide-in.
		visible = false;
	}
	
	@Override
	public void update(int deltaTime)
	{
		super.update(deltaTime);
		
		if (animTimeLeft > 0)
		{
			animTimeLeft -= deltaTime;
			
			normalDifficultyButton.visible = true;
			normalLabel.visible = true;
			largeDifficultyButton.visible = true;
			largeLabel.visible = true;
			hardDifficultyButton.visible = true;
			hardLabel.visible = true;
			title.visible = true;
			
			// Progress runs from 1 down to 0 as the timer drains.
			float animProgress = (float) animTimeLeft / animDuration;
			
			// The stack sits at rest at ypos 90 whenever bounce is 1. At p = 1, |cos 0| * 1 = 1,
			// so bounce is 0 and ypos is 300, just off the bottom. At p = 0.75, cos(π/2) = 0, so
			// it reaches rest. At p = 0.5, |cos π| * 0.5 = 0.5, so bounce is 0.5 and ypos is 195.
			// At p = 0 it settles at 90.
			float bounce_progress = (float) Math.abs(Math.cos((1.0-animProgress) * Math.PI * 2.0));
			bounce_progress *= (animProgress);
			bounce_progress = 1.0f - bounce_progress;
			
			// The last step can take the timer below zero, making p slightly negative so the stack
			// stops a pixel or so above 90.
			int ypos = 300 - (int) (210.0f * bounce_progress);
			normalDifficultyButton.y = ypos;
			normalLabel.y = ypos+30;
			// At rest the title sits at y 20 and the buttons at 90, 150 and 210, each with its
			// label 30 below.
			title.y = ypos-70;
			ypos += 60;
			largeDifficultyButton.y = ypos;
			largeLabel.y = ypos+30;
			ypos += 60;
			hardDifficultyButton.y = ypos;
			hardLabel.y = ypos+30;
		}
	}
	
	@Override
	public void onChildClicked(GUIElement child)
	{
		// If the clicked child is none of the three buttons, the mode stays null and null is
		// passed on.
		DifficultyMode mode = null;
		if (child == hardDifficultyButton)
		{
			mode = hardDifficulty;
		}
		else if (child == normalDifficultyButton)
		{
			mode = normalDifficulty;
		}
		else if (child == largeDifficultyButton)
		{
			mode = largeDifficulty;
		}
		
		if (Globals.config.shouldShowHowToPlayScreen())
		{
			((HowToPlayScreen) parent.findChild("HowToPlayScreen")).show(
					true, "", mode);
		}
		else
		{
			Globals.gameClient.hostGame(mode);
		}
        
		visible = false;
	}
	
	@Override
	public void render(Renderer renderer)
	{
		super.render(renderer);
	}
	
	public void show()
	{
		visible = true;
		
		// Arming the timer is what makes update() position and reveal the children.
		animTimeLeft = animDuration;
		
		// Children are hidden until the first update gives them their y, so no frame draws them at
		// stale positions.
		normalDifficultyButton.visible = false;
		normalLabel.visible = false;
		largeDifficultyButton.visible = false;
		largeLabel.visible = false;
		hardDifficultyButton.visible = false;
		hardLabel.visible = false;
		title.visible = false;
	}

	@Override
	public void renderBackground(Renderer renderer)
	{
		TextureSystem.get().getTextureEntryByIndex(
				mainMenuBackgroundTextureIndex);
		// The clock modulo 7000 gives a 7-second loop. At 3500 ms in, flProgress is 0.5, so sx is
		// 1024 and sy is sin(π) * 512, about 0.
		float flProgress = (Globals.gameClient.getCurrentTime() % 7000) / 7000.0f;
		int sx = (int) (flProgress * 512.0f * 4.0f);
		int sy = (int) (Math.sin(flProgress * Math.PI * 2.0) * 512.0);
		renderer.renderSpriteSubrect(mainMenuBackgroundTextureIndex, 0, 0, 400,
				300, sx, sy, 512, 512, 100.0f);
	}
}

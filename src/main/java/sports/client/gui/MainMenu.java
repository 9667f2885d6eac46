/*
 * Runs the title screen: nine letter sprites drop in one after another and bounce to rest, a
 * second sprite swings in from the left and bobs, the background scrolls, and four stacked buttons
 * lead onward. update sums deltaTime into timePassed and render derives every animated position
 * from it, so setting it back to 0 replays the intro, as MidgameMenu does. Clicks hide this menu
 * and show a sibling screen found by name, or set the exit flag.
 */
package sports.client.gui;

import java.util.ArrayList;

import org.lwjgl.input.Keyboard;

import sports.Globals;
import sports.client.Renderer;
import sports.client.TextureSystem;

public class MainMenu extends GUIElement{
	
	/**
	 * Top of the first button; each addMenuOption call moves it down 30, giving rows at 156, 186,
	 * 216 and 246.
	 */
	int menuOptionY = 120 + 36;
	ArrayList<GUIButton> menuButtons = new ArrayList<GUIButton>();
	int mainMenuBackgroundTextureIndex;
	int mainMenuQuestTextureIndex;
	
	final int titleLetters = 9;
	
	int[] mainMenuFootbrawlTextures = new int[titleLetters];
	int[] mainMenuFootbrawlWidth = new int[titleLetters];
	
	int timePassed;
	
	public MainMenu(){
		mainMenuBackgroundTextureIndex = TextureSystem.get().getTextureIndexByName("main_menu_background.png");
		mainMenuQuestTextureIndex = TextureSystem.get().getTextureIndexByName("main_menu_quest.png");
		
		mainMenuFootbrawlTextures[0] = TextureSystem.get().getTextureIndexByName("title_f.png");
		mainMenuFootbrawlTextures[1] = TextureSystem.get().getTextureIndexByName("title_o.png");
		mainMenuFootbrawlTextures[2] = TextureSystem.get().getTextureIndexByName("title_o.png");
		mainMenuFootbrawlTextures[3] = TextureSystem.get().getTextureIndexByName("title_t.png");
		mainMenuFootbrawlTextures[4] = TextureSystem.get().getTextureIndexByName("title_b.png");
		mainMenuFootbrawlTextures[5] = TextureSystem.get().getTextureIndexByName("title_r.png");
		mainMenuFootbrawlTextures[6] = TextureSystem.get().getTextureIndexByName("title_a.png");
		mainMenuFootbrawlTextures[7] = TextureSystem.get().getTextureIndexByName("title_w.png");
		mainMenuFootbrawlTextures[8] = TextureSystem.get().getTextureIndexByName("title_l.png");

		
		mainMenuFootbrawlWidth[0] = 29;
		mainMenuFootbrawlWidth[1] = 34;
		mainMenuFootbrawlWidth[2] = 34;
		mainMenuFootbrawlWidth[3] = 28;
		mainMenuFootbrawlWidth[4] = 33;
		mainMenuFootbrawlWidth[5] = 35;
		mainMenuFootbrawlWidth[6] = 35;
		mainMenuFootbrawlWidth[7] = 46;
		mainMenuFootbrawlWidth[8] = 29;
		
		width = 400;
		height = 300;
		x = 0;
		y = 0;
		name = "MainMenu";
		addMenuOption("Create Game");
		addMenuOption("Join Game");
		addMenuOption("Options");
		addMenuOption("Quit");
	}
	
	@Override
	public void onChildClicked(GUIElement child) {

		// Indices follow the order of the constructor's addMenuOption calls, so reordering those
		// calls changes each button's action.
		if(child == menuButtons.get(0)){
			((DifficultyScreen)parent.findChild("DifficultyScreen")).show();
			visible = false;
		}
		else if(child == menuButtons.get(1)){
			visible = false;
			((JoinScreen)parent.findChild("JoinScreen")).show();
		}
		else if(child == menuButtons.get(2)){
			visible = false;
			((OptionsScreen)parent.findChild("OptionsScreen")).showOptionsScreen(this);
		}
		else if(child == menuButtons.get(3)){
			Globals.exitGame = true;
		}
	}

	public void addMenuOption(String text){
		GUIButton button = new MainMenuButton();
		
		// Centres on the 400-wide screen using the width the button constructor already set:
		// (int)(200 - 193 * 0.5) = 103.
		button.x = (int) (200 - button.width * 0.5f);
		button.y = menuOptionY;
		button.setText(text);
		
		
		menuButtons.add(button);
		addChild(button);
		
		menuOptionY += 30;
	}
	
	@Override
	public void update(int deltaTime){
		super.update(deltaTime);
		
		// space restarts the title animation
		if(Keyboard.isKeyDown(Keyboard.KEY_SPACE))
			timePassed = 0;
		timePassed += deltaTime;
	}
	
	@Override
	public void render(Renderer renderer){
		int yLetterBaseLine = 24 + 28;
		
		int xLetter = 36;
		
		for(int i = 0; i < titleLetters; i++){
			
			
			
			int letterStart = i*100;
			
			if(timePassed < letterStart)
				continue;
	
			int letterTime = timePassed - letterStart;
			
			float arcDuration = 500;		
			
			// Starting halfway through a 500-long arc puts the letter at its peak, 100 above the
			// baseline (y = -48), so it first falls.
			letterTime += 250;

			int bounce = 0;
			boolean finishedBouncing = false;
			float bounceMagnitude = 100;
			// each bounce is shorter and half as high as the previous one
			while(letterTime > arcDuration ){
				letterTime -= arcDuration;
				
				arcDuration *= 0.8f;
				
				bounce++;
				bounceMagnitude /= 2;
				
				// Arcs last 500, 400, 320, 256, 204.8 and 163.84; after the sixth the loop stops,
				// and later time cycles a 131-long arc only 100/64 ≈ 1.6 px high, keeping the
				// letter at the baseline.
				if(bounce >= 6){
					bounce--;
					break;
				}
				
			}
		
			float letterAngle = (float) (((letterTime / arcDuration) * Math.PI));
			
			bounceMagnitude = Math.max(bounceMagnitude, 0);
			int yLetter = (int) (yLetterBaseLine - Math.abs(Math.sin(letterAngle)) * bounceMagnitude );
			
			// the letter only appears once it has passed the top of its first arc
			if(bounce > 0 || letterTime > arcDuration * 0.5f)
			{
				renderer.renderSprite( mainMenuFootbrawlTextures[i], false, xLetter, yLetter, 100 );
			}
			
			// Each letter advances x by its width plus a 4 px gap, so the second starts at 36 + 29
			// + 4 = 69.
			xLetter += mainMenuFootbrawlWidth[i] + 4;
	
		}

		int questTime = (timePassed - 550);

		questTime = Math.max(questTime, 0);
		questTime = Math.min(questTime, 500);
		float questAngle = (float) (((questTime / 500f) * Math.PI * 0.66f));
			
		// sin over 0 to 0.66π overshoots and then eases back: x is -140 at the start, 171 at angle
		// π/2 and -140 + 0.876 * 311 ≈ 132 at the end.
		int questX = (int) (-140 + Math.sin(questAngle) * 311);
		 

		
		float flQuestYProgress = (Globals.gameClient.getCurrentTime() % 500) / 500f;
		int questY = 90 - (int) (8 * Math.abs(Math.sin(flQuestYProgress*Math.PI*2)) );
		
		
		renderer.renderSprite(mainMenuQuestTextureIndex, false, questX, questY, 100 );

		
	}
	
	@Override
	public void renderBackground(Renderer renderer){
		TextureSystem.get().getTextureEntryByIndex(mainMenuBackgroundTextureIndex);
		
		
		// Every 7000 of client time the 512x512 source window slides 2048 to the right and sways
		// ±512 vertically, stretched over the 400x300 screen.
		float flProgress = (Globals.gameClient.getCurrentTime() % 7000) / 7000f;
		
		int sx = (int) (flProgress * 512f*4);
		int sy = (int) (Math.sin(Math.PI*2*flProgress) * 512);
		
		renderer.renderSpriteSubrect( mainMenuBackgroundTextureIndex, 0, 0, 400, 300, sx, sy, 512, 512, 100 );
	}
}

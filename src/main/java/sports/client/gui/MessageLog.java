/*
 * Full-screen panel, hidden at first, that lists recent chat messages over the scrolling menu
 * background and offers a Back button. It reads messages from the HUDChat singleton on every
 * render, drawing each speaker's name in that message's colour followed by the text in white. Back
 * hides the panel and shows the sibling named IngameMenu, which is MidgameMenu.
 */
package sports.client.gui;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.math.Vector2i;

public class MessageLog extends GUIElement{
	MainMenuButtonShort backButton;
	
	int mainMenuBackgroundTextureIndex;

	
	public MessageLog(){

		mainMenuBackgroundTextureIndex = TextureSystem.get().getTextureIndexByName("main_menu_background.png");

		width = 400;
		height = 300;
		x = 0;
		y = 0;
		z = 100;
		name = "MessageLog";
		backButton = new MainMenuButtonShort();
		// 130 centres the 140 px short button on the 400 px screen (200 - 70).
		backButton.x = 130;
		backButton.y = 270;
		backButton.setText("Back");
		addChild(backButton);
		visible = false;
	}
	
	@Override
	public void onChildClicked(GUIElement child) {
		if(child == backButton){
			visible = false;
			parent.findChild("IngameMenu").visible = true;
		}
				
	}
	

	
	@Override
	public void render(Renderer renderer){
		super.render(renderer);
		
		HUDChat pHudChat = HUDChat.get();
		
		if(pHudChat == null)
			return;
		
		Vector2i localPos = new Vector2i(20, 5);
		Vector2i globalPos = this.localToGlobal(localPos);
		Font font = getGUI().smallFont;
		int rowHeight = font.getHeight("W");
		Color c = new Color(255, 255, 255, 255);
		int lines = 30;
		int row = 0;
		long curTime = Globals.getTime();
		
		// show the most recent messages
		for(int i = (-lines); i <= 0; i++)
		{
			int index = pHudChat.messages.size() + i;
			
			if(index < 0 || index >= pHudChat.messages.size())
				continue;
			
			HUDChat.ChatMessage chatMessage = pHudChat.messages.get(index);
			
			long duration = curTime - chatMessage.time;
			
			
			c.a = 1.0f;
			
			int tx = globalPos.x;
			
			if(chatMessage.name.length() > 0)
			{
	
				
				// Stored channels range 0 to 255 and are scaled to Color's 0 to 1 range.
				c.r = chatMessage.r / 255f;
				c.g = chatMessage.g / 255f;
				c.b = chatMessage.b / 255f;
				
				int nameWidth = font.getWidth(chatMessage.name + chatMessage.seperator);
				
				font.drawString(globalPos.x, globalPos.y, chatMessage.name + chatMessage.seperator, c, 0);
			
				// The text starts right after the name and separator; with an empty name it starts
				// at the left margin.
				tx += nameWidth;
			}
			
			
			// c is reused across rows, so it goes back to white after each coloured name.
			c.b = 1.0f;
			c.g = 1.0f;
			c.r = 1.0f;
			
			font.drawString(tx, globalPos.y, chatMessage.text, c, 0);
			
			globalPos.y += rowHeight;
		}
	}
	
	@Override
	public void renderBackground(Renderer renderer){
		TextureSystem.get().getTextureEntryByIndex(mainMenuBackgroundTextureIndex);
		
		
		float flProgress = (Globals.gameClient.getCurrentTime() % 7000) / 7000f;
		
		int sx = (int) (flProgress * 512f*4);
		int sy = (int) (Math.sin(Math.PI*2*flProgress) * 512);
		
		renderer.renderSpriteSubrect( mainMenuBackgroundTextureIndex, 0, 0, 400, 300, sx, sy, 512, 512, 100 );
	}
}

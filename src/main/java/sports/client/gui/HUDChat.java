/*
 * Chat overlay that stores messages, wraps long ones into continuation rows, draws the newest six
 * with a fade by age, and owns a hidden text box for typing. onEnterPressed shows and focuses the
 * box; its Enter and Escape come back as onTextSubmitted and onTextCancelled, which hide and clear
 * it and, on submit, send a non-empty message over TCP.
 */
package sports.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.Packet;
import sports.client.Renderer;
import sports.math.Vector2i;

public class HUDChat extends GUIElement {
	/**
	 * Set by each constructor call, so get returns the most recently created chat.
	 */
	private static HUDChat instance;

	public static HUDChat get() {
		return instance;
	}

	public class ChatMessage {
		String text;
		String seperator;
		String name;
		long time;
		int r;
		int g;
		int b;
	}

	public ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
	Font font = Globals.gameClient.gui.smallFont;
	GUIText textInputBox;

	public HUDChat() {
		x = 2;
		y = 2;
		width = 380;
		height = 150;
		instance = this;

		textInputBox = new GUIText();
		textInputBox.x = 0;
		textInputBox.y = 50;
		textInputBox.visible = false;
		textInputBox.width = width;
		textInputBox.height = 14;
		textInputBox.setTextColor(Color.black);
		textInputBox.setFont(font);
		this.addChild(textInputBox);
		ignoreMouseOver = true;
	}

	public void addMessage(String playerName, String seperator, String message,
			int r, int g, int b) {
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.name = playerName;
		chatMessage.seperator = seperator;
		chatMessage.text = message;
		chatMessage.time = Globals.getTime();
		chatMessage.r = r;
		chatMessage.g = g;
		chatMessage.b = b;

		int desiredWidth = this.width;
		int pw = font.getWidth(chatMessage.name + chatMessage.seperator);
		int tw = font.getWidth(chatMessage.text);
		List<String> pendingMessages = new ArrayList<String>();

		// When name plus text would reach the width, words stay on this row while they fit; the
		// rest, from the first word that does not, becomes a new message with a blank name,
		// wrapped the same way by the recursive call.
		if (pw + tw >= desiredWidth) {
			String originalText = chatMessage.text;
			String[] words = chatMessage.text.split(" ");
			int lineWidth = pw;
			chatMessage.text = words[0];
			lineWidth += font.getWidth(chatMessage.text);
			for (int w = 1; w < words.length; ++w) {
				String wordWithSpace = " " + words[w];
				int wordWidth = font.getWidth(wordWithSpace);
				if (wordWidth + lineWidth >= desiredWidth) {
					// The remainder starts at the space before the word that did not fit, because
					// text holds exactly the kept prefix of the original.
					pendingMessages.add(originalText.substring(chatMessage.text.length()));
					break;
				} else {
					chatMessage.text += wordWithSpace;
					lineWidth += wordWidth;
				}
			}
		}
		messages.add(chatMessage);
		for (String s : pendingMessages) {
			addMessage("  ", "", s, r, g, b);
		}
	}

	public void onEnterPressed() {
		if (!textInputBox.visible) {
			textInputBox.visible = true;
			Globals.gameClient.gui.setFocus(textInputBox);
		}
	}

	@Override
	public void onTextSubmitted(GUIText text) {
		if (textInputBox.visible) {
			Globals.gameClient.gui.setFocus(null);
			textInputBox.visible = false;
			String m = textInputBox.getText();
			if (m != null && m.length() > 0) {
				sendMessage(m);
			}
			textInputBox.setText("");
		}
	}

	@Override
	public void onTextCancelled(GUIText text) {
		Globals.gameClient.gui.setFocus(null);
		textInputBox.visible = false;
		textInputBox.setText("");
	}

	@Override
	public void render(Renderer renderer) {
		Vector2i localPos = new Vector2i(0, 0);
		Vector2i globalPos = localToGlobal(localPos);
		int rowHeight = font.getHeight("W");
		Color c = new Color(255, 255, 255, 255);
		int row = 0;
		long curTime = Globals.getTime();
		// Looks at the last six messages only; those older than 10 seconds are skipped without
		// taking a row.
		for (int i = -6; i < 0; ++i) {
			int index = messages.size() + i;
			if (index >= 0 && index < messages.size()) {
				ChatMessage chatMessage = messages.get(index);
				long duration = curTime - chatMessage.time;
				if (duration < 8 * 1000) {
					c.a = 1.0f;
				} else if (duration < 10 * 1000) {
					// Fully opaque for 8 seconds, then alpha falls linearly to 0 over 2 seconds:
					// at 9 seconds it is 0.5.
					c.a = 1.0f - (duration - 8 * 1000) / 2000.0f;
				} else {
					continue;
				}

				int tx = globalPos.x;
				if (chatMessage.name.length() > 0) {
					c.r = chatMessage.r / 255.0f;
					c.g = chatMessage.g / 255.0f;
					c.b = chatMessage.b / 255.0f;
					int nameWidth = font.getWidth(chatMessage.name
							+ chatMessage.seperator);
					font.drawString(globalPos.x, globalPos.y,
							chatMessage.name + chatMessage.seperator, c, 0);
					tx += nameWidth;
				}
				// Name and separator use the message colour; the text itself is always drawn
				// white.
				c.b = 1.0f;
				c.g = 1.0f;
				c.r = 1.0f;
				font.drawString(tx, globalPos.y, chatMessage.text, c, 0);

				globalPos.y += rowHeight;
			}
		}
	}

	public void sendMessage(String message) {
		Packet.Packet2ChatMessage packet = new Packet.Packet2ChatMessage();
		packet.message = message;
		Globals.gameClient.client.sendTCP(packet);
	}
}

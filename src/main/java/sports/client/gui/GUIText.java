/*
 * Single-line editable text field: a click takes GUI focus and puts the cursor at the nearest
 * character boundary, key presses edit the text at the cursor, and Enter or Escape go to the
 * parent as submit or cancel. update runs the cursor flash and click placement, onKeyPressed
 * edits, and render draws the text and, while focused, a one-pixel cursor at the width of the text
 * before it. Each method that changes cursorPos keeps it between 0 and the text length.
 */
package sports.client.gui;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.newdawn.slick.Color;

import sports.Globals;
import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.math.Vector2i;

public class GUIText extends GUIElement {
	private int cursorPos = 0;
	private boolean displayCursor = false;
	/**
	 * Amount of accumulated deltaTime after which the cursor toggles between shown and hidden.
	 */
	private int cursorFlashRate = 400;
	private int cursorFlashCounter = 0;
	private String text = "";
	private int padding = 2;
	private Color textColor = new Color(255, 255, 255, 255);
	private boolean mouseButtonPressed;
	private boolean lastMouseButtonDown;
	private Font font;

	public GUIText() {
		background = GUIElement.BackgroundStyle.SOLID_RECT;
		backgroundColor = Color.white;
		textColor = Color.black;
		font = this.getGUI().smallFont;
	}

	@Override
	public void update(int deltaTime) {
		if (getGUI().getFocus() == this) {
			cursorFlashCounter += deltaTime;
			// A loop rather than a single check, so a large deltaTime toggles once per elapsed
			// period and keeps the remainder.
			while (cursorFlashCounter > cursorFlashRate) {
				cursorFlashCounter -= cursorFlashRate;
				displayCursor = !displayCursor;
			}
		}

		mouseButtonPressed = Mouse.isButtonDown(0) && !lastMouseButtonDown;
		lastMouseButtonDown = Mouse.isButtonDown(0);
		if (mouseButtonPressed && mouseOver) {
			getGUI().setFocus(this);
			displayCursor = true;
			int tx = padding;
			int ty = padding;
			int mx = Mouse.getX() / Globals.config.getDisplayScale();
			int my = 300 - Mouse.getY() / Globals.config.getDisplayScale();
			// Converts the click to local coordinates and removes padding so x 0 is the start of
			// the text.
			Vector2i mousePos = globalToLocal(new Vector2i(mx, my));
			mousePos.sub(padding, padding);

			if (mousePos.x < 0) {
				cursorPos = 0;
			} else {
				cursorPos = text.length();

				int charWidth;
				int charPos = 0;
				// Walks characters left to right; a click in a character's left half puts the
				// cursor before it, in its right half after it. With 6-wide characters, x 2 gives
				// 0 and x 4 gives 1; a click past the end leaves the cursor at text length.
				for (int i = 0; i < text.length() && mousePos.x >= charPos; ++i) {
					charWidth = font.getWidth(text.charAt(i));
					if (mousePos.x < charPos + charWidth / 2) {
						cursorPos = i;
						break;
					} else if (mousePos.x < charPos + charWidth) {
						cursorPos = i + 1;
						break;
					}
					charPos += charWidth;
				}
			}
		}
	}

	@Override
	public boolean onKeyPressed(int key, char c, boolean repeat) {
		// Any non-control character is inserted at the cursor, which then moves past it; the key
		// checks below run only for control characters.
		if (!Character.isISOControl(c)) {
			text = text.substring(0, cursorPos) + c
					+ text.substring(cursorPos);
			cursorPos++;
		} else if (key == Keyboard.KEY_DELETE && cursorPos < text.length()) {
			text = text.substring(0, cursorPos) + text.substring(cursorPos + 1);
		} else if (key == Keyboard.KEY_BACK && cursorPos > 0) {
			text = text.substring(0, cursorPos - 1) + text.substring(cursorPos);
			cursorPos = Math.max(0, cursorPos - 1);
		} else if (key == Keyboard.KEY_RIGHT) {
			cursorPos = Math.min(text.length(), cursorPos + 1);
		} else if (key == Keyboard.KEY_LEFT) {
			cursorPos = Math.max(0, cursorPos - 1);
		} else if (key == Keyboard.KEY_HOME) {
			cursorPos = 0;
		} else if (key == Keyboard.KEY_END) {
			cursorPos = text.length();
		} else if (key == Keyboard.KEY_RETURN) {
			parent.onTextSubmitted(this);
		} else if (key == Keyboard.KEY_ESCAPE) {
			parent.onTextCancelled(this);
		}
		// Every key is reported as handled, whichever branch ran.
		return true;
	}

	@Override
	public void render(Renderer renderer) {
		if (text == null)
			return;

		// The cursor's x offset is the rendered width of the text before it.
		int cp = font.getWidth(text.substring(0, cursorPos));
		int tx = padding;
		int ty = padding;

		Vector2i globalPos = new Vector2i(tx, ty);
		globalPos = localToGlobal(globalPos);
		font.drawString(globalPos.x, globalPos.y, text, textColor, 0);

		if (getGUI().getFocus() == this && displayCursor) {
			GL11.glColor4f(textColor.r, textColor.g, textColor.b, 1.0f);
			renderer.renderSprite(TextureSystem.get().white, false,
					globalPos.x + cp, globalPos.y, 1, font.getHeight("|"),
					100.0f);
		}

		// Resets the GL colour to white so later drawing is not tinted by the cursor colour.
		GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}

	@Override
	public void renderBackground(Renderer renderer) {
		// Adds a one-pixel black border on top of the solid background set in the constructor.
		super.renderBackground(renderer);
		Vector2i globalPos = localToGlobal(new Vector2i(0, 0));
		renderer.setColor(Color.black);
		renderer.renderSprite(TextureSystem.get().white, false, globalPos.x,
				globalPos.y, width, 1, 100.0f);
		renderer.renderSprite(TextureSystem.get().white, false, globalPos.x,
				globalPos.y + height - 1, width, 1, 100.0f);
		renderer.renderSprite(TextureSystem.get().white, false, globalPos.x,
				globalPos.y, 1, height, 100.0f);
		renderer.renderSprite(TextureSystem.get().white, false, globalPos.x
				+ width - 1, globalPos.y, 1, height, 100.0f);
	}

	/**
	 * @return the cursorFlashRate
	 */
	public int getCursorFlashRate() {
		return cursorFlashRate;
	}

	/**
	 * @param cursorFlashRate
	 *            the cursorFlashRate to set
	 */
	public void setCursorFlashRate(int cursorFlashRate) {
		this.cursorFlashRate = cursorFlashRate;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
		// Moves the cursor to the end so it stays within the new text.
		cursorPos = text.length();
	}

	/**
	 * @return the padding
	 */
	public int getPadding() {
		return padding;
	}

	/**
	 * @param padding
	 *            the padding to set
	 */
	public void setPadding(int padding) {
		this.padding = padding;
	}

	/**
	 * @return the textColor
	 */
	public Color getTextColor() {
		return textColor;
	}

	/**
	 * @param textColor
	 *            the textColor to set
	 */
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	/**
	 * @return the font
	 */
	public Font getFont() {
		return font;
	}

	/**
	 * @param font
	 *            the font to set
	 */
	public void setFont(Font font) {
		this.font = font;
	}
}

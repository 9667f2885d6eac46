/*
 * Draws a text string in the element's box, either as one line or as the lines built by wrapText,
 * placed by horizontal and vertical alignment inside padding. setText clears the wrapped state, so
 * wrapText must run after each setText for wrapping to show.
 */
package sports.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.client.Renderer;
import sports.math.Vector2i;

public class GUILabel extends GUIElement {
	enum LabelAlignment {
		LEFT, MIDDLE, RIGHT
	}

	enum LabelVerticalAlignment {
		TOP, MIDDLE, BOTTOM
	}

	public LabelAlignment alignment = LabelAlignment.LEFT;
	public LabelVerticalAlignment verticalAlignment = LabelVerticalAlignment.TOP;
	private String text = "";
	/**
	 * Set only by wrapText and cleared by setText; render uses wrappedLines while it is true.
	 */
	private boolean wrappedText = false;

	public int padding = 2;
	public Color textColor = new Color(255, 255, 255, 255);
	public Font font = Globals.gameClient.gui.smallFont;
	public List<String> wrappedLines = new ArrayList<String>();
	public int kerningAdjust;
	public boolean dropShadow = false;

	public void setText(String t) {
		this.text = t;
		wrappedText = false;
	}

	public String getText() {
		return text;
	}

	@Override
	public void render(Renderer renderer) {
		if (text == null)
			return;

		int tw = 0;
		int th = 0;
		// This height, measured on the whole text, is also the step between wrapped rows.
		int rowHeight = font.getHeight(text);
		int tx = padding;
		int ty = padding;
		if (wrappedText) {
			for (int i = 0; i < wrappedLines.size(); ++i) {
				tw = Math.max(tw, font.getWidth(wrappedLines.get(i)));
				th += rowHeight;
			}
		} else {
			tw = font.getWidth(text);
			// Adds kerningAdjust once per character, the same value later given to drawString.
			tw += kerningAdjust * text.length();
			th = rowHeight;
		}

		switch (alignment) {
		case MIDDLE:
			// MIDDLE centres the block ignoring padding; RIGHT keeps padding from the right edge.
			// With width 100 and tw 40, MIDDLE gives tx 30 and RIGHT gives 58.
			tx = (int) ((width - tw) * 0.5f);
			break;
		case RIGHT:
			tx = width - padding - tw;
			break;
		default:
			break;
		}
		switch (verticalAlignment) {
		case MIDDLE:
			ty = (int) ((height - th) * 0.5f);
			break;
		case BOTTOM:
			ty = height - padding - th;
			break;
		default:
			break;
		}

		Vector2i localPos = new Vector2i(tx, ty);
		Vector2i globalPos = localToGlobal(localPos);
		if (wrappedText) {
			for (int i = 0; i < wrappedLines.size(); ++i) {
				font.drawString(globalPos.x, globalPos.y, wrappedLines.get(i),
						textColor, kerningAdjust);
				globalPos.y += rowHeight;
			}
		} else {
			// The shadow is drawn only for unwrapped text, in black one pixel down and right, and
			// before the text so the text covers it.
			if (dropShadow) {
				font.drawString(globalPos.x + 1, globalPos.y + 1,
						text, Color.black, kerningAdjust);
			}
			font.drawString(globalPos.x, globalPos.y, text,
					textColor, kerningAdjust);
		}
	}

	/**
	 * Greedy wrap on single spaces: a word, with its leading space, joins the line while the line
	 * width plus it stays strictly under desiredWidth; otherwise the line is stored and the word
	 * starts the next one, measured without the space.
	 */
	public void wrapText(int desiredWidth) {
		wrappedLines.clear();

		String originalText = new String(text);
		String line = "";
		String[] words = text.split(" ");
		int lineWidth = 0;
		for (int w = 0; w < words.length; ++w) {
			String wordWithSpace = "";
			if (w == 0) {
				wordWithSpace += words[w];
			} else {
				wordWithSpace += " " + words[w];
			}
			int wordWidth = font.getWidth(wordWithSpace);
			if (wordWidth < desiredWidth) {
				if (lineWidth + wordWidth < desiredWidth) {
					line += wordWithSpace;
					lineWidth += wordWidth;
				} else {
					wrappedLines.add(new String(line));
					lineWidth = font.getWidth(words[w]);
					line = new String(words[w]);
				}
			} else {
				// A word too wide for any line gets a line of its own.
				if (line.length() > 0)
					wrappedLines.add(new String(line));
				lineWidth = font.getWidth(words[w]);
				line = new String(words[w]);
			}
		}
		if (line.length() > 0)
			wrappedLines.add(new String(line));
		wrappedText = true;
	}
}

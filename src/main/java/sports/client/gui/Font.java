package sports.client.gui;

import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.lwjgl.opengl.GL11;
import org.newdawn.slick.Color;
import org.newdawn.slick.opengl.Texture;

/**
 * Represents a font. This font contains the textures of each character, and
 * handles the rendering of a string using the images.
 * 
 */
public class Font
{
	/** Map of character to its glyph data */
	private Map<Character, FontCharacter> charMap = new HashMap<Character, FontCharacter>();
	
	/** the height of a single line of text */
	private int lineHeight;
	
	/**
	 * Disposes of all the resources associated with this font.
	 */
	public void dispose()
	{
		// Many characters share one page texture. Collecting the pages into a set releases each
		// texture only once.
		Set<Texture> uniqueTextures = Sets.newHashSet();
		for (FontCharacter fontCharacter : charMap.values())
		{
			uniqueTextures.add(fontCharacter.getPage());
		}
		for (Texture tex : uniqueTextures)
		{
			tex.release();
		}
	}
	
	/**
	 * Registers a character of the font.
	 * 
	 * Remember to destroy the font when done with it by calling
	 * {@link #dispose()}.
	 * 
	 * @see AngelcodeFontLoader
	 * 
	 * @param id the character id.
	 * @param character the character.
	 */
	public void setCharacter(int id, FontCharacter character)
	{
		// The id is narrowed to a char, so ids above 0xFFFF wrap and can overwrite an existing
		// entry.
		charMap.put((char)id, character);
	}
	
	/**
	 * Draws a string in 5 passes -- 1 for the outline in each
	 * cardinal direction, and 1 more for the primary foreground text. This
	 * gives a result of an outlined string.
	 * 
	 * This will draw every letter of the String separately, which can vary the
	 * look, but can also bog down performance.
	 * 
	 * @param x the x coordinate to start drawing. This is the top left corner
	 * of the first letter, the rest will follow.
	 * @param y the y coordinate to start drawing
	 * @param text the text to draw
	 * @param color the color to use for the text when drawn
	 * @param kerningAdjust adjusts spacing between letters in pixels
	 * @param outlineColor the color to use as the outline.
	 */
	public void drawStringWithOutline(int x, int y, String text, Color color, int kerningAdjust, Color outlineColor)
	{
		// The four outline passes go first, so the foreground pass is drawn last, on top of them.
		drawString(x + 1, y, text, outlineColor, kerningAdjust);
		drawString(x - 1, y, text, outlineColor, kerningAdjust);
		drawString(x, y + 1, text, outlineColor, kerningAdjust);
		drawString(x, y - 1, text, outlineColor, kerningAdjust);
		drawString(x, y, text, color, kerningAdjust);
	}
	
	/**
	 * Draws a string.
	 * 
	 * This will draw every letter of the String separately, which can vary the
	 * look, but can also bog down performance.
	 * 
	 * @param x the x coordinate to start drawing. This is the top left corner
	 * of the first letter, the rest will follow.
	 * @param y the y coordinate to start drawing
	 * @param text the text to draw
	 * @param color the color to use for the text when drawn
	 * @param kerningAdjust adjusts spacing between letters in pixels
	 */
	public void drawString(int x, int y, String text, Color color, int kerningAdjust)
	{
		Texture bound = null;
		int posX = x;
		int posY = y;
		
		// Only '\n' starts a new line; it resets x to the starting column and moves down by
		// lineHeight.
		for (char c : text.toCharArray())
		{
			if (c == '\n')
			{
				// go to the next line
				posX = x;
				posY += lineHeight;
			}
			else
			{
				FontCharacter character = charMap.get(c);
				// A character with no glyph is skipped and does not advance posX.
				if (character != null)
				{
					// bound starts as null, so the first glyph always binds. After that, a texture
					// is rebound only when the page changes.
					if (!character.getPage().equals(bound))
					{
						character.getPage().bind();
						bound = character.getPage();
					}
	
					GL11.glMatrixMode(GL11.GL_MODELVIEW);
					GL11.glPushMatrix();
					{
						// Each glyph is translated to its own offset, so the quad below is always
						// drawn from (0,0) to width × height.
						GL11.glTranslatef(posX + character.getxOffset(),
								posY + character.getyOffset(), 0);
						GL11.glBegin (GL11.GL_TRIANGLE_FAN);
						// The colour is set inside glBegin and applies to all four vertices of
						// this quad.
						GL11.glColor4f(color.r, color.g, color.b, color.a);
						GL11.glTexCoord2f(character.getX(), character.getY());
						GL11.glVertex3f(0, 0, 0);
						
						GL11.glTexCoord2f(character.getX() + character.getTexWidth(), character.getY());
						GL11.glVertex3f(character.getWidth(), 0, 0);
						
						GL11.glTexCoord2f(character.getX() + character.getTexWidth(), character.getY() + character.getTexHeight());
						GL11.glVertex3f(character.getWidth(), character.getHeight(), 0);
						
						GL11.glTexCoord2f(character.getX(), character.getY() + character.getTexHeight());
						GL11.glVertex3f(0, character.getHeight(), 0);
						GL11.glEnd();
					}
					GL11.glPopMatrix();
					// With xAdvance 8 and kerningAdjust -1, the next glyph starts 7 px further
					// right.
					posX += character.getxAdvance() + kerningAdjust;
				}
			}
		}
		// The colour is reset to opaque white so later untextured or textured drawing is not
		// tinted with the text colour.
		GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}

	/**
	 * Gets the width of a character
	 * 
	 * @param c the character to get the width
	 * @return the width of c
	 */
	public int getWidth(char c)
	{
		FontCharacter character = charMap.get(c);
		if (character != null)
		{
			return character.getxAdvance();
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Gets the width of a string, to know the length of each line.
	 * 
	 * @param text the text to get the width
	 * @return the width of text
	 */
	public int getWidth(String text)
	{
		// Returns the width of the widest line, summing xAdvance values only; kerningAdjust is not
		// included. With 5 px advances, "ab\nc" measures 10.
		int largestWidth = 0;
		int currentWidth = 0;
		for (char c : text.toCharArray())
		{
			if (c == '\n')
			{
				largestWidth = Math.max(largestWidth, currentWidth);
				currentWidth = 0;
			}
			else
			{
				currentWidth += getWidth(c);
			}
		}
		return Math.max(largestWidth, currentWidth);
	}
	
	/**
	 * Gets the height of a string, taking into account the lineheight
	 * 
	 * @param text the text to get the height
	 * @return the height of text
	 */
	public int getHeight(String text)
	{
		// An empty string still measures one lineHeight, and a trailing '\n' adds another line.
		int height = lineHeight;
		for (char c : text.toCharArray())
		{
			if (c == '\n')
			{
				height += lineHeight;
			}
		}
		return height;
	}

	/**
	 * Sets the lineheight, or the height of a single line of text.
	 * 
	 * @param lineHeight how high a single line should be.
	 */
	public void setLineHeight(int lineHeight)
	{
		this.lineHeight = lineHeight;
	}
}

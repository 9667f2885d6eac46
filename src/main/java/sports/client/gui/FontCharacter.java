package sports.client.gui;

import org.newdawn.slick.opengl.Texture;

/**
 * One glyph of a {@link Font}: where it sits on its page texture and how it is
 * placed when drawn.
 * 
 * @see AngelcodeFontLoader
 */
public class FontCharacter
{
	/** the page texture, shared by all glyphs of that page */
	private final Texture page;
	
	/** normalised texture coordinates of the glyph's top left corner, and its size in them */
	private final float x, y, texWidth, texHeight;
	
	/** size of the glyph quad in pixels */
	private final int width, height;
	
	/** offset of the quad from the pen position, and how far the pen moves after it, in pixels */
	private final int xOffset, yOffset, xAdvance;
	
	public FontCharacter(Texture page, float x, float y, float texWidth, float texHeight,
			int width, int height, int xOffset, int yOffset, int xAdvance)
	{
		this.page = page;
		this.x = x;
		this.y = y;
		this.texWidth = texWidth;
		this.texHeight = texHeight;
		this.width = width;
		this.height = height;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		this.xAdvance = xAdvance;
	}
	
	/**
	 * @return the page texture holding this glyph
	 */
	public Texture getPage()
	{
		return page;
	}
	
	/**
	 * @return the left edge of the glyph on its page, from 0 to 1
	 */
	public float getX()
	{
		return x;
	}
	
	/**
	 * @return the top edge of the glyph on its page, from 0 to 1
	 */
	public float getY()
	{
		return y;
	}
	
	/**
	 * @return the width of the glyph on its page, in texture coordinates
	 */
	public float getTexWidth()
	{
		return texWidth;
	}
	
	/**
	 * @return the height of the glyph on its page, in texture coordinates
	 */
	public float getTexHeight()
	{
		return texHeight;
	}
	
	/**
	 * @return the width of the drawn glyph in pixels
	 */
	public int getWidth()
	{
		return width;
	}
	
	/**
	 * @return the height of the drawn glyph in pixels
	 */
	public int getHeight()
	{
		return height;
	}
	
	/**
	 * @return how far right of the pen position the glyph is drawn, in pixels
	 */
	public int getxOffset()
	{
		return xOffset;
	}
	
	/**
	 * @return how far below the top of the line the glyph is drawn, in pixels
	 */
	public int getyOffset()
	{
		return yOffset;
	}
	
	/**
	 * @return how far the pen moves right after this glyph, in pixels
	 */
	public int getxAdvance()
	{
		return xAdvance;
	}
}

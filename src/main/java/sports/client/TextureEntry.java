package sports.client;

import org.newdawn.slick.opengl.Texture;

/**
 * Describes one drawable image: its source file, its cell on the sheet, draw offset and rotation
 * centre.
 */
public class TextureEntry
{
	public String textureFileName;	// Relative path to image asset.
	public int textureIndex;		// Index on the texture sheet.
	public int renderOffsetX;		// The default x offset when rendering.
	public int renderOffsetY;		// The default y offset when rendering.
	public int rotationX;			// The "center" of the tile for rotations.
	public int rotationY;			// The "center" of the tile for rotations.
	public Texture texture;			// The actual texture itself.
	public boolean procedural;
}

/*
 * Draws each game frame into a 400x300 offscreen framebuffer texture, then stretches that texture
 * over the window at the configured display scale. The frame holds an isometric tile world, move
 * and deploy highlights, entities, debug lines, the GUI and a screen flash. Every sprite call
 * builds a RenderEntry that carries the tint held in currentColor at that moment. While
 * queuedRenderingEnabled is set, which render() does only around the game state's own drawing,
 * entries wait in a priority queue and are then drawn from lowest depth upward. At any other time
 * they draw at once, in call order. init() must run before render(), since it creates the
 * framebuffer and looks up every texture index used here.
 */
package sports.client;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.EXTFramebufferObject;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GLContext;
import org.newdawn.slick.Color;
import org.newdawn.slick.opengl.Texture;

import sports.Globals;
import sports.RoomType;
import sports.TeamType;
import sports.entities.Entity;
import sports.entities.GameInfo;
import sports.entities.Goal;
import sports.entities.Item;
import sports.entities.Unit;
import sports.entities.items.DungeonMap;
import sports.math.MathUtil;
import sports.math.MoveInfo;
import sports.math.ValidMoveFinder;
import sports.math.Vector2i;
import sports.world.Block;
import sports.world.BlockType;
import sports.world.EntitySystem;
import sports.world.Room;
import sports.world.World;

public class Renderer {	

	/**
	 * Colour texture attached to framebufferID; render() draws the scene into it and then draws it
	 * as one quad on the default framebuffer.
	 */
	int gameTextureID;
	/**
	 * Offscreen framebuffer created in init() and bound by render() for the whole scene pass.
	 */
	int framebufferID;
	/**
	 * 24-bit depth renderbuffer attached to the offscreen framebuffer, sized 400x300 like the
	 * colour texture.
	 */
	int depthRenderBufferID;
	
	/**
	 * Texture indices looked up by file name in init(); they stay 0 until init() runs.
	 */
	int whiteTileTextureIndex;
	int floorShadowTopIndex;
	int floorShadowBottomIndex;
	int mouseSwordIndex;
	
	/**
	 * Size of wallTorchTextureIndex; torch frames are picked modulo this count.
	 */
	int numWallTorchTextures = 3;
	int[] wallTorchTextureIndex = new int[numWallTorchTextures];

	int numYardLineTextures = 2;
	int[] yardLineTextureIndex = new int[numYardLineTextures];

	/**
	 * One texture per yard line number, loaded in init() as _00 through _19.
	 */
	int[] yardLineNumberTextureIndex = new int[20];

	int terrainGoalTopIndex;
	int terrainGoalBottomIndex;
	int terrainGoalStarIndex;
	int terrainGoalSkullIndex;

	/**
	 * True only between the two assignments in render(); sprite calls outside that window draw
	 * immediately.
	 */
	boolean queuedRenderingEnabled;
	
	/**
	 * Tint copied into each RenderEntry when it is built, so changing the colour afterwards does
	 * not affect entries already queued.
	 */
	Color currentColor = new Color(Color.white);
	/**
	 * Dim tint for tiles that were explored earlier but are not currently in sight.
	 */
	Color hiddenTerrainColor = new Color(70, 70, 85, 255);
	Color fireColor = new Color(255, 255, 255, 255);
	
	int bookshelfTextureId;
	int bookshelfShadowedTextureId;
	int barrelTextureId;
	int crateTextureId;
	int tableTextureId;
	int feastingTableTextureId;
	int benchTextureId;
	int bannerTextureId;

	int numFireTextures = 3;
	int[] fireTextureIndex = new int[numFireTextures];

	/**
	 * Set again at the start of every renderWorld() call from whether any knight carries a
	 * DungeonMap.
	 */
	boolean hasDungeonMap = false;

	public ByteBuffer screenshot() {
		// Draws the frame again and reads the back buffer at display size, 4 bytes per pixel:
		// 800x600 gives 1,920,000 bytes. Rows come bottom-first, as glReadPixels returns them.
		// The front buffer cannot be read back on every driver (Mesa under Xvfb gives black).
		render();
		GL11.glReadBuffer(GL11.GL_BACK); 

		int width = Display.getDisplayMode().getWidth(); 
		int height= Display.getDisplayMode().getHeight(); 
		int bpp = 4; // Assuming a 32-bit display with a byte each for red, green, blue,
						// and alpha.
		ByteBuffer buffer = BufferUtils.createByteBuffer(
				width * height * bpp);
		GL11.glReadPixels(0, 0, width, height, GL11.GL_RGBA,
				GL11.GL_UNSIGNED_BYTE, buffer);
		return buffer;
	}

	/**
	 * One textured quad: its screen position, depth, size, texture coordinates, tint as 0-255
	 * components and a rotation about an offset inside the quad.
	 */
	class RenderEntry implements Comparable<RenderEntry> {
		int x;
		int y;
		float depth;

		int w, h;
		float u, v, s, t;

		int textureIndex;

		/**
		 * Queue size when the entry was made; within one frame it rises with each queued entry, so
		 * it breaks depth ties in submission order.
		 */
		int entryCount;

		int r, g, b, a;

		float rotation;
		int rotationX;
		int rotationY;
		
		RenderEntry(int entryCount, int textureIndex, Color color, int x, int y, float depth, int w, int h, float u, float v, float s, float t, float rot, int rotationX, int rotationY) {
			this.entryCount = entryCount;
			this.textureIndex = textureIndex;
			this.x = x;
			this.y = y;
			this.depth = depth;
			this.w = w;
			this.h = h;
			this.u = u;
			this.v = v;
			this.s = s;
			this.t = t;
			r = color.getRed();
			g = color.getGreen();
			b = color.getBlue();
			a = color.getAlpha();
			
			this.rotation = rot;
			this.rotationX = rotationX;
			this.rotationY = rotationY;
		}
		
		/**
		 * Binds this entry's own texture and tint on every draw, so queued entries do not depend
		 * on the GL state left by earlier calls.
		 */
		public void render() {
			
			Texture texture = TextureSystem.get().getTextureByIndex(textureIndex);
			texture.bind();

			GL11.glColor4f(r / 255.0f, g / 255.0f, b / 255.0f, a / 255.0f);
			
			// Translate before rendering to get the rotation to behave correctly
			// Rotate about the offset entered
			GL11.glPushMatrix();
			// Moving to the pivot, rotating and moving back turns the quad about (x+rotationX,
			// y+rotationY); with rotationX 8, rotationY 16 and rotation 90, the quad spins around
			// its point (8,16).
			GL11.glTranslatef(x + rotationX, y + rotationY, 0);
			GL11.glRotatef(rotation, 0, 0, 1); 
			GL11.glTranslatef(- rotationX, - rotationY, 0);
			
			// Corners go top-left, top-right, bottom-right, bottom-left; u maps to the left edge
			// and s to the right, so passing u=1, s=0 mirrors the image.
			GL11.glBegin(GL11.GL_QUADS);
			{
				GL11.glTexCoord2f(u, v);
				GL11.glVertex2i(0, 0);
				
				GL11.glTexCoord2f(s, v);
				GL11.glVertex2i(w, 0);
				
				GL11.glTexCoord2f(s, t);
				GL11.glVertex2i(w, h);
				
				GL11.glTexCoord2f(u, t);
				GL11.glVertex2i(0, h);
			}
			GL11.glEnd();
			
			// Popping restores the matrix, so translations and rotations never carry over to the
			// next quad.
			GL11.glPopMatrix();
		}
		
		@Override
		public int compareTo(RenderEntry other) {
			if(depth > other.depth) {
				return 1;
			}
			if(depth < other.depth) {
				return -1;
			}
			
			if(entryCount > other.entryCount) {
				return 1;
			}
			if(entryCount < other.entryCount) {
				return -1;
			}
			return 0;
		}
	}
	
	Queue<RenderEntry> renderQueue = new PriorityQueue<RenderEntry>();
	
	/** Setup OpenGL and initialize necessary state data */
	public void init() {
	       
		// Ortho projection spans 0..400 by 0..300 with top at 0, so y grows downward, matching the
		// screen coordinates used throughout.
		GL11.glViewport(0, 0, 400, 300);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(0, 400, 300, 0, 1, -1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		
		// Starting clear colour; render() replaces it every frame with the world's background
		// colour.
		GL11.glClearColor(0.0f,0.0f,0.0f,0.5f);
		
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		
		{
			int tex_w = 400;	
			int tex_h = 300;
			
			// Without the framebuffer extension the process prints an error and exits with status
			// 0.
			if(GLContext.getCapabilities().GL_EXT_framebuffer_object) {
				// create a new framebuffer
				framebufferID = EXTFramebufferObject.glGenFramebuffersEXT();			
				gameTextureID = GL11.glGenTextures();
				depthRenderBufferID = EXTFramebufferObject.glGenRenderbuffersEXT();

				// Bind framebuffer
				EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, framebufferID);

				// create the texture
				GL11.glBindTexture(GL11.GL_TEXTURE_2D, gameTextureID);
				// Nearest filtering keeps pixels square when the 400x300 image is scaled up by the
				// display scale.
				GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
				GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
				// A null data pointer allocates storage for the texture without filling it.
				GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, tex_w, tex_h, 0, GL11.GL_RGBA, GL11.GL_INT, (ByteBuffer) null);

				// attach the texture
				EXTFramebufferObject.glFramebufferTexture2DEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, EXTFramebufferObject.GL_COLOR_ATTACHMENT0_EXT, GL11.GL_TEXTURE_2D, gameTextureID, 0);

				//bind the render buffer
				EXTFramebufferObject.glBindRenderbufferEXT(EXTFramebufferObject.GL_RENDERBUFFER_EXT, depthRenderBufferID);

				//set the properties for the render buffer - no texture, just depth format
				EXTFramebufferObject.glRenderbufferStorageEXT(EXTFramebufferObject.GL_RENDERBUFFER_EXT, GL14.GL_DEPTH_COMPONENT24, tex_w, tex_h);

				//attach this render buffer to frame buffer
				EXTFramebufferObject.glFramebufferRenderbufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, EXTFramebufferObject.GL_DEPTH_ATTACHMENT_EXT, EXTFramebufferObject.GL_RENDERBUFFER_EXT, depthRenderBufferID);
				
				// Rebinding framebuffer 0 leaves the window as the render target once setup is
				// done.
				EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, 0);
			} else {
				System.out.println("ERROR: GL_EXT_framebuffer_object not supported.");
				System.exit(0);
			}
		}
		
		whiteTileTextureIndex = TextureSystem.get().getTextureIndexByName("whiteTile.png");
		floorShadowTopIndex = TextureSystem.get().getTextureIndexByName("floorShadowTop.png");
		floorShadowBottomIndex = TextureSystem.get().getTextureIndexByName("floorShadowBottom.png");
		mouseSwordIndex = TextureSystem.get().getTextureIndexByName("mouseSword.png");

		for(int i = 0; i < numWallTorchTextures; i++) {
			// With three frames this looks up torch_wall_0000.png through torch_wall_0002.png.
			wallTorchTextureIndex[i] = TextureSystem.get().getTextureIndexByName("torch_wall_000" + i + ".png");
		}

		for(int i = 0; i < numYardLineTextures; i++) {
			yardLineTextureIndex[i] = TextureSystem.get().getTextureIndexByName("terrain_yard_line_" + i + ".png");
		}
		for(int i = 0; i < 20; i++) {
			// %02d pads the index, giving terrain_yard_line_number_00.png through _19.png.
			yardLineNumberTextureIndex[i] = TextureSystem.get().getTextureIndexByName(String.format("terrain_yard_line_number_%02d.png", i));
		}

		for(int i = 0; i < numFireTextures; i++) {
			// With three frames this looks up decoration_fire_00.png through
			// decoration_fire_02.png.
			fireTextureIndex[i] = TextureSystem.get().getTextureIndexByName("decoration_fire_0" + i + ".png");
		}
		
		terrainGoalTopIndex = TextureSystem.get().getTextureIndexByName("terrain_goal_top.png");
		terrainGoalBottomIndex = TextureSystem.get().getTextureIndexByName("terrain_goal_bottom.png");
		terrainGoalStarIndex = TextureSystem.get().getTextureIndexByName("terrain_goal_star.png");
		terrainGoalSkullIndex = TextureSystem.get().getTextureIndexByName("terrain_goal_skull.png");
		
		bookshelfTextureId = TextureSystem.get().getTextureIndexByName("decoration_bookshelf.png");
		bookshelfShadowedTextureId = TextureSystem.get().getTextureIndexByName("decoration_bookshelf_shadowed.png");
		barrelTextureId = TextureSystem.get().getTextureIndexByName("decoration_barrel.png");
		crateTextureId = TextureSystem.get().getTextureIndexByName("decoration_crate.png");
		tableTextureId = TextureSystem.get().getTextureIndexByName("decoration_table.png");
		feastingTableTextureId = TextureSystem.get().getTextureIndexByName("decoration_table_food.png");
		benchTextureId = TextureSystem.get().getTextureIndexByName("decoration_bench.png");
		bannerTextureId = TextureSystem.get().getTextureIndexByName("decoration_banner.png");
	}
	
	/** Set the color tint for rendering */
	public void setColor(Color c) {
		// Keeps the caller's Color object as currentColor and also sets the GL colour, which
		// immediate GL drawing such as renderLineImmediate uses directly.
		currentColor = c;
		GL11.glColor4f(c.getRed() / 255.0f, c.getGreen() / 255.0f, c.getBlue() / 255.0f, c.getAlpha() / 255.0f);
	}
	
	/** Render a line using a texture */
	public void renderLineImmediate(int x, int y, int endX, int endY) {
		// Binding the plain white tile makes the line take only the current GL colour. The line
		// draws at once even while queuing is on, so render() calls it after the queue has been
		// drawn.
		TextureEntry textureEntry = TextureSystem.get().getTextureEntryByIndex(whiteTileTextureIndex);
		textureEntry.texture.bind();

		GL11.glLineWidth(1.0f);
		GL11.glBegin(GL11.GL_LINES);
		{				
			GL11.glVertex3i(x, y, 0);
			GL11.glVertex3i(endX, endY, 0);	
		}
		GL11.glEnd();
	}

	/** Renders an animated fire */
	public void renderFire(int tx, int ty, int x, int y, float depth) {
		long time = Globals.getTime();
		// The frame advances every 80 units of Globals.getTime(), and adding tx+ty shifts each
		// tile's phase. For example, time 1000 at tile (3,4) gives (12+7)%3 = 1, so
		// decoration_fire_01 is drawn.
		int t = (int)((time / 80 + tx + ty) % numFireTextures);
		// Leaves currentColor set to fireColor for whatever is drawn next.
		setColor(fireColor);
		renderSprite(fireTextureIndex[t], false, x, y, depth);
	}
	
	/** Renders a sprite using the specified texture
	 * 
	 * @param textureIndex the image to be rendered
	 * @param horizontalFlip whether to render the sprite horizontally flipped
	 * @param x the x coordinate to render at
	 * @param y the y coordinate to render at
	 * @param depth the depth at which to render the sprite
	 */
	public void renderSprite(int textureIndex, boolean horizontalFlip, int x, int y, float depth) {
		// Same as the full overload with no rotation and a pivot at (0,0).
		renderSprite(textureIndex, horizontalFlip, x, y, depth, 0, 0, 0);
	}
	
	/** Renders a sprite using the specified texture
	 * 
	 * @param textureIndex the image to be rendered
	 * @param horizontalFlip whether to render the sprite horizontally flipped
	 * @param x the x coordinate to render at
	 * @param y the y coordinate to render at
	 * @param depth the depth at which to render the sprite
	 * @param rot rotation value in degrees
	 * @param rotationX the x origin point to rotate about
	 * @param rotationY the y origin point to rotate about
	 */
	public void renderSprite(int textureIndex, boolean horizontalFlip, int x, int y, float depth, float rot, int rotationX, int rotationY) {
		TextureEntry textureEntry = TextureSystem.get().getTextureEntryByIndex(textureIndex);
		int w = textureEntry.texture.getImageWidth();
		int h = textureEntry.texture.getImageHeight();
		// Render offsets move the sprite so its anchor lands on (x,y). When flipped, the anchor is
		// mirrored: with w=32 and renderOffsetX=10, x moves by -10 normally and by -22 when
		// flipped.
		x += horizontalFlip ? textureEntry.renderOffsetX - w : -textureEntry.renderOffsetX;
		y += -textureEntry.renderOffsetY;

		float uvLeft = horizontalFlip ? 1.0f : 0;
		float uvRight = horizontalFlip ? 0 : 1.0f;
		
		// Flipping also negates the angle and mirrors the pivot: rotationX 5 on a 32-wide sprite
		// becomes 27.
		float rotation = horizontalFlip ? -rot : rot;
		int rotX = horizontalFlip ? w - rotationX : rotationX;
		
		// The queue size at this moment becomes the entry's tie-break number for equal depths.
		RenderEntry entry = new RenderEntry(renderQueue.size(), textureIndex, currentColor, x, y, depth, w, h, uvLeft, 0, uvRight, 1, rotation, rotX, rotationY);
		
		if(queuedRenderingEnabled) {
			renderQueue.add(entry);
		} else {
			entry.render();
		}
	}
	
	/** Renders a sprite using the specified texture
	 * 
	 * @param textureIndex the image to be rendered
	 * @param horizontalFlip whether to render the sprite horizontally flipped
	 * @param x the x coordinate to render at
	 * @param y the y coordinate to render at
	 * @param w width
	 * @param h height
	 * @param depth the depth at which to render the sprite
	 */
	public void renderSprite(int textureIndex, boolean horizontalFlip, int x, int y, int w, int h, float depth) {
		// Stretches the whole texture to w by h at exactly (x,y); unlike the overload above, no
		// render offsets are applied.
		float uvLeft = horizontalFlip ? 1.0f : 0;
		float uvRight = horizontalFlip ? 0 : 1.0f;
		
		RenderEntry entry = new RenderEntry(renderQueue.size(), textureIndex, currentColor, x, y, depth, w, h, uvLeft, 0, uvRight, 1, 0, 0, 0);
		
		if(queuedRenderingEnabled) {
			renderQueue.add(entry);
		} else {
			entry.render();
		}
	}
	
	/** Renders a subrectangle of a texture
	 * 
	 * @param textureIndex the image to be rendered
	 * @param x the x coordinate to render at
	 * @param y the y coordinate to render at
	 * @param w width
	 * @param h height
	 * @param sx source x coordinate
	 * @param sy source y coordinate
	 * @param sw source width
	 * @param sh source height
	 * @param depth the depth at which to render the sprite
	 */
	public void renderSpriteSubrect(int textureIndex, int x, int y, int w, int h, int sx, int sy, int sw, int sh, float depth) {
		Texture texture = TextureSystem.get().getTextureByIndex(textureIndex);
		// Turns the source rectangle in pixels into 0..1 coordinates. For a 64x128 image with
		// sx=16, sy=32, sw=16, sh=32, the result is u=.25, v=.25, s=.5, t=.5.
		float u = (float)sx / (float)texture.getImageWidth();
		float v = (float)sy / (float)texture.getImageHeight();
		float s = (float)(sx + sw) / (float)texture.getImageWidth();
		float t = (float)(sy + sh) / (float)texture.getImageHeight();
		
		RenderEntry entry = new RenderEntry(renderQueue.size(), textureIndex, currentColor, x, y, depth, w, h, u, v, s, t, 0, 0, 0);
		
		if(queuedRenderingEnabled) {
			renderQueue.add(entry);
		} else {
			entry.render();
		}
	}
	
	/** Renders a dungeon wall autotiled in pieces
	 * 
	 * @param textureIndex tileset for the wall
	 * @param tileX x tile coordinate
	 * @param tileY y tile coordinate
	 * @param x screen x coordinate
	 * @param y screen y coordinate
	 * @param depth the depth at which to render the wall
	 * @param world the world containing the wall
	 * @param revealedByDungeonMap whether the wall is being rendered because the knights have a dungeon map
	 */
	public void renderModularWall(int textureIndex, int tileX, int tileY, int x, int y, float depth, World world, boolean revealedByDungeonMap) {
		
		// render with autotiling
		TextureEntry entry = TextureSystem.get().getTextureEntryByIndex(textureIndex);
		// Offsets are applied once here because renderSpriteSubrect places its pieces without
		// them.
		x -= entry.renderOffsetX;
		y -= entry.renderOffsetY;

		// Each wall is built from four pieces. i selects the west or east neighbour side, and j
		// selects the north or south neighbour side.
		for(int i = 0; i <= 1; ++i) {
			for(int j = 0; j <= 1; ++j) {
				// render a piece of pillar
				int subX = i*3;
				int subY = j*3;
				
				boolean h = false;
				boolean v = false;
				
				// tileX - 1 + i*2 is tileX-1 for i=0 and tileX+1 for i=1; the doubled plus is a
				// unary plus.
				BlockType neighbour = world.getBlockType(tileX - 1 + + i * 2, tileY);
				if(neighbour.blocking && !neighbour.decoration) {
					subX += 2;
					h = true;
				}
				neighbour = world.getBlockType(tileX, tileY - 1 + j * 2);
				if(neighbour.blocking && !neighbour.decoration) {
					subY += 2;
					v = true;
				}
				// When both neighbours on this piece's sides are walls, the piece is drawn only if
				// the diagonal tile is open or a decoration. A piece enclosed on all three sides
				// is left out.
				if(h && v) {
					neighbour = world.getBlockType(tileX - 1 + + i * 2, tileY - 1 + j * 2);
					if(!neighbour.blocking || neighbour.decoration) {
						subX %= 4;
						subY %= 4;
						// Pieces step half a tile in isometric space: i moves 8 right and 6 down,
						// and j moves 8 left and 6 down.
						renderSpriteSubrect(textureIndex, x + i * 8 - j * 8, y + 6*(i + j), 16, 32, 16 * subX, 32 * subY, 16, 32, depth);
					}

				} else {
					subX %= 4;
					subY %= 4;
					renderSpriteSubrect(textureIndex, x + i * 8 - j * 8, y + 6*(i + j), 16, 32, 16 * subX, 32 * subY, 16, 32, depth);
				}
			}
		}

		// Walls shown only because of the dungeon map get no torches or banners.
		if(revealedByDungeonMap) {
			return;
		}
		
		// maybe draw torch or banner on top
		if(world.getBlockType(tileX, tileY) == BlockType.MODULAR_WALL_GREY_STONE && tileX % 8 == 0) {
			if(!world.getBlockType(tileX, tileY + 1).blocking) {
				int tx = x;
				int ty = y;
				// At a wall end, the torch shifts half a tile step (8,6) toward the side where the
				// wall continues.
				if(!world.getBlockType(tileX - 1, tileY).blocking && world.getBlockType(tileX + 1, tileY).blocking) {
					tx += 16 * 0.5f;
					ty += 12 * 0.5f;
				} else if(!world.getBlockType(tileX + 1, tileY).blocking && world.getBlockType(tileX - 1, tileY).blocking) {
					tx -= 16 * 0.5f;
					ty -= 12 * 0.5f;
				}

				// The frame advances every 100 time units, and adding tileX keeps neighbouring
				// torches out of step.
				int frame = (int)((Globals.getTime() / 100 + tileX) % numWallTorchTextures);
				TextureSystem.get().getTextureEntryByIndex(wallTorchTextureIndex[frame]);
				tx += entry.renderOffsetX - 6;
				ty += entry.renderOffsetY - 5;

				// Depth +0.3 sorts the torch after its own wall but before accents placed at +1.0.
				renderSprite(wallTorchTextureIndex[frame], false, tx, ty, depth + 0.3f);
			}
		} else if(world.getBlockType(tileX, tileY) == BlockType.MODULAR_WALL_GREY_STONE && tileX % 3 == 0) {
			if(!world.getBlockType(tileX, tileY + 1).blocking) {
				Room r = world.getRoomAt(tileX, tileY + 1);
				if(r != null && (r.roomType == RoomType.FEASTING_ROOM || r.roomType == RoomType.TREASURE_ROOM)) {
					int tx = x;
					int ty = y;

					int frame = (int)((Globals.getTime() / 100 + tileX) % numWallTorchTextures);
					TextureSystem.get().getTextureEntryByIndex(bannerTextureId);
					tx += entry.renderOffsetX - 6;
					ty += entry.renderOffsetY - 5;

					renderSprite(bannerTextureId, false, tx, ty, depth + 0.3f);
				}
			}
		}
		// This is a separate check for east-facing walls, so one tile can carry both a
		// south-facing and an east-facing decoration. A torch goes on tileY multiples of 9 and a
		// banner on multiples of 4, both drawn flipped.
		if(world.getBlockType(tileX, tileY) == BlockType.MODULAR_WALL_GREY_STONE && tileY % 9 == 0) {
			if(!world.getBlockType(tileX + 1, tileY).blocking) {
				int tx = x;
				int ty = y;
				if(!world.getBlockType(tileX, tileY + 1).blocking && world.getBlockType(tileX, tileY - 1).blocking) {
					tx += 16 * 0.5f;
					ty -= 12 * 0.5f;
				} else if(!world.getBlockType(tileX, tileY - 1).blocking && world.getBlockType(tileX, tileY + 1).blocking) {
					tx -= 16 * 0.5f;
					ty += 12 * 0.5f;
				}

				int frame = (int)((Globals.getTime() / 100 + tileX) % numWallTorchTextures);
				TextureSystem.get().getTextureEntryByIndex(wallTorchTextureIndex[frame]);
				tx += entry.renderOffsetX + 6;
				ty += entry.renderOffsetY - 5;

				renderSprite(wallTorchTextureIndex[frame], true, tx, ty, depth + 0.3f);
			}
		} else if(world.getBlockType(tileX, tileY) == BlockType.MODULAR_WALL_GREY_STONE && tileY % 4 == 0) {
			if(!world.getBlockType(tileX + 1, tileY).blocking) {
				Room r = world.getRoomAt(tileX + 1, tileY);
				if(r != null && (r.roomType == RoomType.FEASTING_ROOM || r.roomType == RoomType.TREASURE_ROOM)) {
					int tx = x;
					int ty = y;

					int frame = (int)((Globals.getTime() / 100 + tileX) % numWallTorchTextures);
					TextureSystem.get().getTextureEntryByIndex(bannerTextureId);
					tx += entry.renderOffsetX + 6;
					ty += entry.renderOffsetY - 5;

					renderSprite(bannerTextureId, true, tx, ty, depth + 0.3f);
				}
			}
		}
	}
	
	/** Renders all sprites queued up in the render queue */
	private void processRenderQueue() {
		// Removing entries from the PriorityQueue yields them lowest depth first and leaves the
		// queue empty.
		while(!renderQueue.isEmpty()) {
			RenderEntry e = renderQueue.remove();
			e.render();
		}
	}
	
	public void render() {

		GL11.glViewport(0, 0, 400, 300);

		// The texture is unbound before the framebuffer is bound, so gameTextureID is not bound
		// for sampling while it is the render target.
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, framebufferID);

		World world = World.getInstance();
		if(world != null) {
			// The world's background colour is given as 0-255 components; without a world the
			// clear colour is black.
			GL11.glClearColor(world.backGroundColorR / 255.0f, world.backGroundColorG / 255.0f, world.backGroundColorB / 255.0f, 0.5f);
		} else {
			GL11.glClearColor(0.0f,0.0f,0.0f,0.5f);
		}

		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		GL11.glLoadIdentity();

		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		// White texture and white tint are the baseline state before any game drawing.
		Texture whiteTexture = TextureSystem.get().getTextureByIndex(TextureSystem.get().white);
		whiteTexture.bind();
		setColor(new Color(255, 255, 255, 255));

		// Clearing drops any leftover entries and restarts the entryCount sequence at 0 for this
		// frame.
		renderQueue.clear();
		
		// Only the game state's drawing is queued and depth-sorted. Debug lines, the GUI and the
		// flash draw immediately afterwards, so they sit over the scene whatever depth they pass.
		queuedRenderingEnabled = true;
		Globals.gameClient.clientGameState.render(this);
		queuedRenderingEnabled = false;
		
		processRenderQueue();

		renderDebug();
		renderGUI();
		
		renderScreenFlash();

		
		EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, 0);
		GL11.glDisable(GL11.GL_BLEND);
		
		// glClear ignores the viewport, so any part of the window outside the scaled game area
		// shows this green.
		GL11.glClearColor(0.0f,1.0f,0.0f,0.5f);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);

		// draw the quad with the rendered scene on it
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, gameTextureID);
		// The viewport grows by the display scale while the projection stays 400x300, so the quad
		// fills it. A scale of 2 gives 800x600.
		GL11.glViewport(0, 0, 400 * Globals.config.getDisplayScale(), 300 * Globals.config.getDisplayScale());
		GL11.glLoadIdentity();
		int x = 0;
		int y = 300;
		int w = 400;
		// The negative height runs the quad from y=300 up to y=0 while the texture's t runs 0 to
		// 1. Since framebuffer textures store rows bottom-first, this keeps the image upright.
		int h = -300;
		GL11.glBegin(GL11.GL_TRIANGLES);
		GL11.glTexCoord2f(1.0f,0.0f);
		GL11.glVertex2i(x + w,y);
		GL11.glTexCoord2f(0.0f,0.0f);
		GL11.glVertex2i(x,y);
		GL11.glTexCoord2f(0.0f,1.0f);
		GL11.glVertex2i(x,y + h);
		GL11.glTexCoord2f(0.0f,1.0f);
		GL11.glVertex2i(x,y + h);
		GL11.glTexCoord2f(1.0f,1.0f);
		GL11.glVertex2i(x + w,y + h);
		GL11.glTexCoord2f(1.0f,0.0f);
		GL11.glVertex2i(x + w,y);
		GL11.glEnd();

		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glFlush();

	}
	
	private void renderGUI() {
		
		Globals.gameClient.gui.render(this);
		
		setColor(Color.white);
		
		// Mouse coordinates are window pixels with the origin at the bottom left. Dividing by the
		// scale and subtracting from 300 gives game coordinates, so scale 2 and mouse (200,100)
		// give (100,250).
		int sx = Mouse.getX() / Globals.config.getDisplayScale();		
		int sy = 300 - Mouse.getY() / Globals.config.getDisplayScale();
		
	
		// The cursor draws last in the GUI pass and immediately, so it lands above the GUI.
		renderSprite(mouseSwordIndex, false, sx, sy, 100.0f);
	}
	
	public void renderWorld() {
		World world = World.getInstance();
		// Nothing is drawn when there is no world or it has zero width or height.
		if(world == null || world.size.x == 0 || world.size.y == 0) {
			return;
		}

		hasDungeonMap = false;
		for(Unit knight : EntitySystem.getInstance().getUnitsOnTeam(TeamType.KNIGHTS)) {
			if(knight.findItem(DungeonMap.class) != null) {
				hasDungeonMap = true;
				break;
			}
		}
		
		// On an isometric grid the smallest and largest x come from the top-left and bottom-right
		// screen corners, and y from the top-right and bottom-left. Each range is widened by one
		// tile and clamped to the world.
		Vector2i topLeftTile = Globals.screenToTile(0, 0);
		int startx = Math.max(0, topLeftTile.x - 1);
		Vector2i bottomRightTile = Globals.screenToTile(400, 300);
		int endx = Math.min(world.size.x, bottomRightTile.x + 1);

		Vector2i topRightTile = Globals.screenToTile(400, 0);
		int starty = Math.max(0, topRightTile.y - 1);
		Vector2i bottomLeftTile = Globals.screenToTile(0, 300);
		int endy = Math.min(world.size.y, bottomLeftTile.y + 1);

		Goal goal = EntitySystem.getInstance().getGoal(TeamType.KNIGHTS);

		for(int x = startx; x < endx; ++x) {
			for(int y = starty; y < endy; ++y) {
				Block b = world.getBlock(x, y);
				if(b != null && b.blockType != BlockType.EMPTY) {
					
					// Isometric projection: each x step moves 16 right and 12 down, each y step 16
					// left and 12 down. For example, tile (3,1) with the camera at 0 lands at
					// (32,48).
					int sx = x * 16 - y * 16 - (int)Globals.gameClient.camera.getX();
					int sy = x * 12 + y * 12 - (int)Globals.gameClient.camera.getY();
					// Depth rises with x+y, so tiles lower on screen draw later; renderLevel lifts
					// some block types above others on the same diagonal.
					float depth = (x + y + b.blockType.renderLevel);

					int textureId = TextureSystem.get().getTextureIndexByBlockType(b.blockType);
					
					// Touchdown tiles use a top edge when the north tile differs and a bottom edge
					// when the south tile differs. Otherwise a Goal two tiles east or west marks
					// them, with a skull on the knights' area and a star on the undead area.
					if(b.blockType == BlockType.KNIGHT_TOUCHDOWN_AREA || b.blockType == BlockType.UNDEAD_TOUCHDOWN_AREA) {
						BlockType north = world.getBlockType(x, y - 1);
						BlockType south = world.getBlockType(x, y + 1);
						if(north != b.blockType) {
							textureId = terrainGoalTopIndex;
						} else if(south != b.blockType) {
							textureId = terrainGoalBottomIndex;
						} else if(b.blockType == BlockType.KNIGHT_TOUCHDOWN_AREA && (EntitySystem.getInstance().getFirstEntityAt(x + 2, y, Goal.class) != null || EntitySystem.getInstance().getFirstEntityAt(x - 2, y, Goal.class) != null)) {
							textureId = terrainGoalSkullIndex;
						} else if(b.blockType == BlockType.UNDEAD_TOUCHDOWN_AREA && (EntitySystem.getInstance().getFirstEntityAt(x + 2, y, Goal.class) != null || EntitySystem.getInstance().getFirstEntityAt(x - 2, y, Goal.class) != null)) {
							textureId = terrainGoalStarIndex;
						}
					}

					boolean dungeonMapTile = false;
					// The tint follows visibility: white in sight, dimmed if explored, pulsing
					// orange for unexplored grey stone walls when knights carry a map, grey when
					// units in fog are shown, and otherwise the tile is skipped.
					boolean playerHasVision = world.canPlayerSee(x, y) || shouldShowUnitsInFog();
					if(playerHasVision) {
						setColor(Color.white);
					} else if(world.hasPlayerExplored(x, y)) {
						if(shouldShowUnitsInFog()) {
							setColor(Color.lightGray);
						} else {
							setColor(hiddenTerrainColor);
						}
					} else if(hasDungeonMap && b.blockType == BlockType.MODULAR_WALL_GREY_STONE) {
						if(shouldShowUnitsInFog()) {
							setColor(Color.lightGray);
						} else {
							Color hiddenMappedTerrainColor = new Color(206, 138, 66, 255);
							// Each sine term adds ±0.1 around 0.6, so the fade stays between 0.4
							// and 0.8. The x+y phase keeps neighbouring walls pulsing out of step.
							float fade = (float)Math.sin(((float)Globals.getTime()) / 350.0f) * 0.1f + 0.6f + (float)Math.sin(((float)Globals.getTime()) / 300.0f + (x + y)) * 0.1f;
							hiddenMappedTerrainColor.r *= fade;
							hiddenMappedTerrainColor.g *= fade;
							hiddenMappedTerrainColor.b *= fade;
							setColor(hiddenMappedTerrainColor);
							dungeonMapTile = true;
						}
					} else if(shouldShowUnitsInFog()) {
						setColor(Color.gray);					
					} else {
						continue;
					}					

					// Earthquake offset is added before the per-type height tweaks below.
					sy += Globals.gameClient.getBlockZOffsetForEarthquake(b, x, y);
					
					if(b.blockType.modularRendering) {
						// render with autotiling
						sy -= b.noise % 3;
						renderModularWall(textureId, x, y, sx, sy, depth, world, dungeonMapTile);
					} else {
						if(b.blockType == BlockType.GOLD_FLOOR) {
							// render with sinking 3D effect
							sy -= 4;	
						} else if(b.blockType == BlockType.DUNGEON_GRASS_YARD_LINE || b.blockType == BlockType.DUNGEON_GRASS_YARD_LINE_NUMBER) {
							sy -= b.noise % 2;	
						} else {
							sy -= b.noise % 3;
						}
						
						// A texture index of 0 skips the base sprite, but accents and shadows
						// still draw.
						if(textureId != 0) {
							renderSprite(textureId, false, sx, sy, depth);
						}
						
						// Tiles shown only through the dungeon map get no shadows, accents or yard
						// lines.
						if(!dungeonMapTile) {

						
						
							boolean wantsTopShadow = false;
							boolean wantsBottomShadow = false;
							// Floors and decorations get a top shadow when the west or south-west
							// tile is a solid non-empty block, and a bottom shadow when the
							// south-west or south tile is.
							if(b.blockType.walkable || b.blockType.decoration) {
								BlockType w = world.getBlockType(x - 1, y);
								if(w != BlockType.EMPTY && !w.walkable && !w.decoration) {
									wantsTopShadow = true;
								} else {
									BlockType sw = world.getBlockType(x - 1, y + 1);
									if(sw != BlockType.EMPTY && !sw.walkable && !sw.decoration) {
										wantsTopShadow = true;
									}
								}

								BlockType sw = world.getBlockType(x - 1, y + 1);
								if(sw != BlockType.EMPTY && !sw.walkable && !sw.decoration) {
									wantsBottomShadow = true;
								} else {
									BlockType s = world.getBlockType(x, y + 1);
									if(s != BlockType.EMPTY && !s.walkable && !s.decoration) {
										wantsBottomShadow = true;
									}
								}
							}

							// render accent feature
							switch(b.blockType) {
							case DUNGEON_BOOKSHELF:
								if(wantsTopShadow || wantsBottomShadow) {
									// Accents use depth +1.0, so they sort after floor tiles up to
									// one diagonal further along.
									renderSprite(bookshelfTextureId, false, sx, sy, depth + 1.0f);
								} else {
									renderSprite(bookshelfShadowedTextureId, false, sx, sy, depth + 1.0f);
								}
								break;
							case DUNGEON_BARREL:
								renderSprite(barrelTextureId, false, sx, sy, depth + 1.0f);								
								break;
							case DUNGEON_CRATE:
								renderSprite(crateTextureId, false, sx, sy, depth + 1.0f);								
								break;
							case DUNGEON_TABLE:
								renderSprite(tableTextureId, false, sx, sy, depth + 1.0f);								
								break;
							case DUNGEON_FEASTING_TABLE:
								renderSprite(feastingTableTextureId, false, sx, sy, depth + 1.0f);								
								break;
							case DUNGEON_BENCH:
								renderSprite(benchTextureId, false, sx, sy, depth + 1.0f);								
								break;
							case MUD_BURNING:
								// Fire appears only on tiles in sight, not on tiles that were
								// merely explored.
								if(playerHasVision) {
									renderFire(x, y, sx, sy, depth + 1.2f);
								}
								break;
							case COBBLE_BURNING:
								if(playerHasVision) {
									renderFire(x, y, sx, sy, depth + 1.2f);
								}
								break;
							default:
								break;
							}

							if(b.blockType.walkable || b.blockType.decoration) {
								if(b.blockType == BlockType.DUNGEON_GRASS_YARD_LINE) {
									// Yard line textures alternate with the parity of x.
									renderSprite(yardLineTextureIndex[x % numYardLineTextures], false, sx, sy, depth);
								} else if(b.blockType == BlockType.DUNGEON_GRASS_YARD_LINE_NUMBER && goal != null) {

									// create yard line numbers
									int goalDist = goal.getPosition().manhattanDistance(new Vector2i(x, y));
									// Manhattan distance to the knights' goal is rounded to the
									// nearest multiple of 5 and divided by 5. For example, 12
									// gives (14.5/5) = 2 and draws number 02, while 100 gives 20
									// and draws number 00 via %20. A result of 0 or above 20 draws
									// a plain line instead.
									goalDist = (int)((goalDist +2.5f) / 5.0f);
									if(goalDist < 21 && goalDist > 0) {
										renderSprite(yardLineNumberTextureIndex[goalDist % 20], false, sx, sy, depth);
									} else {
										renderSprite(yardLineTextureIndex[x % numYardLineTextures], false, sx, sy, depth);									
									}
								}
							}

							if(wantsTopShadow) {
								if(b.blockType == BlockType.DUNGEON_GRASS || b.blockType == BlockType.DUNGEON_GRASS_YARD_LINE || b.blockType == BlockType.DUNGEON_GRASS_YARD_LINE_NUMBER) {
									// Grass tiles use the texture two indices after the plain
									// shadow texture.
									renderSprite(floorShadowTopIndex + 2, false, sx, sy, depth);
								} else {
									renderSprite(floorShadowTopIndex, false, sx, sy, depth);
								}
							}

							if(wantsBottomShadow) {
								if(b.blockType == BlockType.DUNGEON_GRASS || b.blockType == BlockType.DUNGEON_GRASS_YARD_LINE || b.blockType == BlockType.DUNGEON_GRASS_YARD_LINE_NUMBER) {
									renderSprite(floorShadowBottomIndex + 2, false, sx, sy, depth);
								} else {
									renderSprite(floorShadowBottomIndex, false, sx, sy, depth);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Moves for cachedForUnit, kept across frames. They are recomputed only when a different unit
	 * is selected or after clearCachedMoves(), so callers must clear them when the same unit's
	 * options change.
	 */
	private Map<Vector2i, MoveInfo> cachedMoves;
	private Unit cachedForUnit;
	
	public void clearCachedMoves() {
		cachedMoves = null;
	}

	public void renderMoveArea() {
		// No highlights are drawn while actions are still playing out.
		if(Globals.gameClient.hasActionsInProgress()) {
			return;
		}

		World world = World.getInstance();

		Color flashColor = new Color(255, 255, 64, 255);
		Color threatColor = new Color(255, 64, 64, 255);
		Color otherMoveRangeColor = new Color(255, 128, 128, 255);
		Color otherThreatColor = new Color(255, 32, 32, 255);
		// Alpha pulses over 700 time units between (128-32)/255 and (128+32)/255, about 0.38 to
		// 0.63, and all four colours share it.
		float pulse = (Globals.gameClient.getCurrentTime() % 700) / 700.0f;
		pulse *= 2.0 * Math.PI;
		flashColor.a = (128.0f + (float)Math.sin(pulse) * 32.0f) / 255.0f;
		threatColor.a = flashColor.a;
		otherMoveRangeColor.a = flashColor.a;
		otherThreatColor.a = flashColor.a;

		Unit unit = Globals.gameClient.getSelectedUnit();
		if(unit == null) {
			return;
		}
		boolean canGiveOrders = unit.canClientOrderThisUnit();


		Item activatingItem = Globals.gameClient.input.getDeployingItem();
		// While an item is being deployed, only its valid squares within deployRange are
		// highlighted and the move range is skipped.
		if(activatingItem != null) {
			setColor(flashColor);
			for(int x = unit.getX() - activatingItem.deployRange; x <= unit.getX() + activatingItem.deployRange; ++x) {
				for(int y = unit.getY() - activatingItem.deployRange; y <= unit.getY() + activatingItem.deployRange; ++y) {
					Vector2i dest = new Vector2i(x, y);
					if(activatingItem.validDeploySquare(unit, dest)) {
						int sx = x * 16 - y * 16 - (int)Globals.gameClient.camera.getX();
						int sy = x * 12 + y * 12 - (int)Globals.gameClient.camera.getY();
						// Depth x+y-1 is one less than a renderLevel-0 tile on the same square.
						float depth = x + y - 1;
						renderSprite(whiteTileTextureIndex, false, sx, sy, depth);
					}
				}
			}
			return;
		}


		// Moves are shown before the unit has moved, and always for units this client cannot
		// order.
		if(!unit.alreadyMoved || !canGiveOrders) {
			if(unit != cachedForUnit || cachedMoves == null) {
				cachedForUnit = unit;
				cachedMoves = ValidMoveFinder.getMovesFor(unit);
			}
			int moveDistance = unit.getMoveDistance();
			for(int x = unit.getX() - moveDistance; x <= unit.getX() + moveDistance; ++x) {
				for(int y = unit.getY() - moveDistance; y <= unit.getY() + moveDistance; ++y) {
					Vector2i key = new Vector2i(x, y);
					MoveInfo moveInfo = cachedMoves.get(key);
					if(moveInfo != null) {
						int sx = x * 16 - y * 16 - (int)Globals.gameClient.camera.getX();
						int sy = x * 12 + y * 12 - (int)Globals.gameClient.camera.getY();
						// Squares with a retaliation count above zero get a threat colour. Units
						// the client cannot order get the paler or darker red variants.
						if(!canGiveOrders) {
							if(moveInfo.getRetaliationCount() > 0) {
								setColor(otherThreatColor);
							} else {
								setColor(otherMoveRangeColor);
							}
						} else {
							if(moveInfo.getRetaliationCount() > 0) {
								setColor(threatColor);								
							} else {
								setColor(flashColor);
							}
						}

						float depth = x + y - 1;
						renderSprite(whiteTileTextureIndex, false, sx, sy, depth);
					}
				}
			}
		}
	}

	public void renderEntities() {
		World world = World.getInstance();

		Integer sx = 0;
		Integer sy = 0;
		Float depth = 0.0f;
		
		// Each entity draws itself; during the queued pass their sprites are sorted by depth,
		// whatever order EntitySystem yields them in.
		for(Entity e : EntitySystem.getInstance()) {
			e.render(this);
		}
	}
	
	public void renderDebug() {

		setColor(Color.white);

		for(Entity e : EntitySystem.getInstance()) {
			if(e instanceof Unit) {
				Unit u = (Unit)e;

				{

					// Draws a line from each unit to its last AI target, when that ID still
					// resolves to a Unit.
					Unit target = EntitySystem.getInstance().get(u.lastAITargetEntityID, Unit.class);
					if(target != null) {

						float ox = 0;
						float oy = 0;

						// Same isometric projection as the tiles, floored to whole pixels; ox and
						// oy are zero, so the line runs between tile anchors.
						int sx = MathUtil.floorToInt((u.getX() + ox) * 16.0f - (u.getY() + oy) * 16.0f - (int)Globals.gameClient.camera.getX());
						int sy = MathUtil.floorToInt((u.getX() + ox) * 12.0f + (u.getY() + oy) * 12.0f - (int)Globals.gameClient.camera.getY());

						int tx = MathUtil.floorToInt((target.getX() + ox) * 16.0f - (target.getY() + oy) * 16.0f - (int)Globals.gameClient.camera.getX());
						int ty = MathUtil.floorToInt((target.getX() + ox) * 12.0f + (target.getY() + oy) * 12.0f - (int)Globals.gameClient.camera.getY());

						renderLineImmediate(sx, sy, tx, ty);
					}
				}
			}
		}
	}

	public void renderScreenFlash() {
		Color c = Globals.gameClient.camera.getScreenFlash();
		// The flash covers the full 400x300 area only when its alpha is positive, using the
		// overload that ignores render offsets.
		if(c.a > 0) {
			setColor(c);
			renderSprite(TextureSystem.get().white, false, 0, 0, 400, 300, 100);			
		}
	}

	public boolean shouldShowUnitsInFog() {
		// Returns true with cheats on and the show-units-in-fog setting enabled, or once a winning
		// team other than NEUTRAL is set, which reveals the whole map at game end.
		if(Globals.gameClient.getCheatsEnabled() && Globals.config.getShowUnitsInFog()) {
			return true;
		}
		if(GameInfo.getInstance() != null && GameInfo.getInstance().winningTeam != TeamType.NEUTRAL) {
			return true;
		}
		return false;
	}
}

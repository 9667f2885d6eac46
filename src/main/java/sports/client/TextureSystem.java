/*
 * Keeps a registry of image textures that the client draws by integer index or by file name, and
 * each entry carries a render offset and a rotation point. Registration and loading are separate
 * steps. get() creates the single instance and calls registerTextures, which only records names
 * and offsets; loadTextures must run afterwards to read each PNG from disk and fill in default
 * rotation points. Loading then makes eight recoloured copies of each knight and squire sprite by
 * swapping two exact banner colours for a player colour and its darker shade, and uploads the
 * pixels to a new GPU texture. Index 0 is white.png, which the name and block-type lookups return
 * for anything not registered.
 */
package sports.client;

import com.google.common.collect.Maps;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.newdawn.slick.Color;
import org.newdawn.slick.opengl.InternalTextureLoader;
import org.newdawn.slick.opengl.Texture;
import org.newdawn.slick.opengl.TextureLoader;
import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.world.BlockType;

public class TextureSystem {
	
	/**
	 * Each entry's textureIndex equals its position in this list when it is registered.
	 * loadTextures removes the procedural copies, which it appends after the file-backed entries,
	 * so the earlier positions still match their indices.
	 */
	public List<TextureEntry> textureList = new ArrayList<TextureEntry>();
	/**
	 * Name lookup. Registering a name again replaces its map entry with the newer one, while the
	 * older entry stays in the list under its old index.
	 */
	public Map<String, TextureEntry> textureMap = new HashMap<String, TextureEntry>();
	
	/**
	 * Maps each block type to a texture index. It is filled at the end of registerTextures, and
	 * only for block types that name a tile texture. Purging does not clear it, but
	 * re-registration overwrites each key.
	 */
	private EnumMap<BlockType, Integer> tileTextures = Maps.newEnumMap(BlockType.class);
	
	/**
	 * Index of white.png. It is registered first after the purge, so it is 0, the same index the
	 * lookups return for unknown names.
	 */
	public int white;

	
	/**
	 * Rebuilds the whole registry from scratch. The purge releases any GPU textures and empties
	 * both collections, so every index is reassigned in call order. No image is read here, and
	 * entries have no texture until loadTextures runs. Four-argument calls also fix the rotation
	 * point, while two-argument calls leave it to be centred on load.
	 */
	public void registerTextures() {	
		purgeTextures();
		
		white = registerTexture("white.png", 0, 0);
		
		registerTexture("unit_knight.png", 16, 29, 20, 23);
		registerTexture("unit_knight_1.png", 16, 29, 20, 23);
		registerTexture("unit_knight_2.png", 16, 29, 20, 23);
		
		registerTexture("unit_squire.png", 16, 29, 20, 23);
		registerTexture("unit_squire_1.png", 16, 29, 20, 23);
		registerTexture("unit_squire_2.png", 16, 29, 20, 23);	
		
		registerTexture("unit_knight_heavy.png", 16, 29, 20, 23);
		registerTexture("unit_knight_heavy_1.png", 16, 29, 20, 23);
		registerTexture("unit_knight_heavy_2.png", 16, 29, 20, 23);		
		
		registerTexture("unit_skeleton.png", 16, 29, 20, 23);
		registerTexture("unit_skeleton_1.png", 16, 29, 20, 23);
		registerTexture("unit_skeleton_2.png", 16, 29, 20, 23);
		
		registerTexture("unit_skeleton_scout.png", 16, 29, 20, 23);
		registerTexture("unit_skeleton_scout_1.png", 16, 29, 20, 23);
		registerTexture("unit_skeleton_scout_2.png", 16, 29, 20, 23);
		
		registerTexture("unit_skeleton_summoned_0.png", 16, 29, 20, 23);
		registerTexture("unit_skeleton_summoned_1.png", 16, 29, 20, 23);
		registerTexture("unit_skeleton_summoned_2.png", 16, 29, 20, 23);
		
		registerTexture("unit_golem_stone.png", 16, 29, 20, 23);
		registerTexture("unit_golem_stone_1.png", 16, 29, 20, 23);
		registerTexture("unit_golem_stone_2.png", 16, 29, 20, 23);
		registerTexture("unit_golem_mud.png", 16, 29, 20, 23);
		registerTexture("unit_golem_grass.png", 16, 29, 20, 23);
		
		registerTexture("unit_referee_1.png", 17, 27, 20, 23);
		registerTexture("unit_referee_2.png", 17, 27, 20, 23);
		registerTexture("unit_referee_3.png", 17, 27, 20, 23);
		
		registerTexture("unit_necromancer.png", 32, 45, 34, 36);
		registerTexture("unit_necromancer_spell_1.png", 32, 45, 34, 36);
		registerTexture("unit_necromancer_spell_2.png", 32, 45, 34, 36);
		registerTexture("unit_necromancer_spell_3.png", 32, 45, 34, 36);
		
		registerTexture("class_brawlserker.png", 7, 11, 7, 11);
		registerTexture("head_bald.png", 16, 29, 20, 23);
		registerTexture("head_squire.png", 16, 29, 20, 23);
		registerTexture("head_helmet.png", 16, 29, 20, 23);
		registerTexture("head_skull.png", 16, 29, 20, 23);
		registerTexture("head_hooded_skull.png", 16, 29, 20, 23);
		
		registerTexture("cursor.png", 12, 10);
		registerTexture("shield.png", 12, 16);
		registerTexture("interact_tag_tackle.png", 7, 24);
		registerTexture("interact_tag_charge.png", 9, 24);
		registerTexture("icon_moved.png", 8, 8);
		registerTexture("icon_acted.png", 8, 8);
		registerTexture("icon_knockedDown.png", 8, 8);
		registerTexture("icon_selected_arrow.png", 8, 8);
		
		registerTexture("mouseSword.png", 6, 7);
		registerTexture("statIconBlock.png", 0, 0);
		registerTexture("statIconMove.png", 0, 0);
		registerTexture("statIconDodge.png", 0, 0);
		registerTexture("statIconTackle.png", 0, 0);
		
		registerTexture("button_drop_item.png", 0, 0);
		registerTexture("button_cycle_items.png", 0, 0);
		registerTexture("icon_checkbox.png", 0, 0);
		registerTexture("icon_checkbox_ticked.png", 0, 0);
		
		registerTexture("selected_unit_scroll.png", 0, 0);
		registerTexture("mini_scroll.png", 0, 0);
		registerTexture("mini_mini_scroll.png", 0, 0);
		registerTexture("BlueVertGradientBright.png", 0, 0);

		registerTexture("goal.png", 15, 29);
		registerTexture("bootsOfSpeed.png", 8, 12);
		registerTexture("staffofwood.png", 8, 13);
		registerTexture("ball.png", 9, 10);
		registerTexture("terriblechest.png", 8, 13);
		registerTexture("chest.png", 16, 19);
		registerTexture("chest_silver.png", 16, 19);
		registerTexture("shieldofstone.png", 8, 13);
		registerTexture("item_life_charm.png", 7, 11);
		registerTexture("item_bomb.png", 12, 17);
		registerTexture("item_crystal_ball.png", 7, 10);
		registerTexture("item_crystal_ball_2.png", 7, 10);
		registerTexture("item_earth_totem.png", 7, 11);
		registerTexture("item_warp_crystal.png", 7, 11);
		registerTexture("item_spiked_gauntlet.png", 15, 19);
		registerTexture("item_dungeon_map.png", 14, 18);
		registerTexture("item_wand_of_fire.png", 7, 11);
		registerTexture("item_wand_of_force.png", 7, 12);
		registerTexture("item_sword.png", 15, 17);
		registerTexture("item_blade.png", 15, 17);
		
		registerTexture("particle_skeleton_arm.png", 4, 4, 4, 4);
		registerTexture("particle_skeleton_bone.png", 5, 4, 5, 4);
		registerTexture("particle_skeleton_foot.png", 5, 5, 5, 5);
		registerTexture("particle_skeleton_head.png", 5, 6, 5, 6);
		registerTexture("particle_skeleton_rib.png", 4, 2, 4, 2);
		
		registerTexture("particle_yellow_sparkle.png", 7, 7);
		registerTexture("particle_blue_mote.png", 7, 7);
		registerTexture("particle_smoke_puff.png", 7, 7);
		registerTexture("particle_small_sparkle.png", 7, 7);
		registerTexture("particle_blue_sparkle.png", 7, 7);
		registerTexture("particle_rubble_small.png", 7, 7);
		registerTexture("particle_rubble_medium.png", 7, 7);
		registerTexture("particle_rubble_big.png", 7, 7);
		registerTexture("particle_rubble_tiny.png", 7, 7);
		registerTexture("particle_pixel.png", 0, 0);
		
		registerTexture("particle_fire.png", 7, 8);
		registerTexture("particle_necro_spell.png", 7, 7);
		registerTexture("particle_death_particle.png", 7, 7);
		registerTexture("particle_wood_splinter.png", 7, 7, 7, 7);
		registerTexture("particle_wood_splinter_2.png", 7, 8, 7, 8);
		registerTexture("particle_wood_splinter_3.png", 5, 4, 5, 4);
		
		registerTexture("portal0.png", 16, 28);
		registerTexture("portal1.png", 16, 28);
		registerTexture("portal2.png", 16, 28);
		registerTexture("portal3.png", 16, 28);
		registerTexture("portal4.png", 16, 28);
		registerTexture("portal5.png", 16, 28);
		registerTexture("portal6.png", 16, 28);
		registerTexture("portal7.png", 16, 28);
		
		registerTexture("run_smoke0000.png", 23, 25);
		registerTexture("run_smoke0001.png", 23, 25);
		registerTexture("run_smoke0002.png", 23, 25);
		registerTexture("run_smoke0003.png", 23, 25);
		registerTexture("run_smoke0004.png", 23, 25);
		registerTexture("run_smoke0005.png", 23, 25);
		registerTexture("run_smoke0006.png", 23, 25);
		registerTexture("run_smoke0007.png", 23, 25);
		registerTexture("run_smoke0008.png", 23, 25);
		registerTexture("run_smoke0008.png", 23, 25);
		
		registerTexture("effect_circle_0000.png", 66, 65);
		registerTexture("effect_circle_0001.png", 66, 65);
		registerTexture("effect_circle_0002.png", 66, 65);
		registerTexture("effect_circle_0003.png", 66, 65);
		registerTexture("effect_circle_0004.png", 66, 65);
		registerTexture("effect_circle_0005.png", 66, 65);
		registerTexture("effect_circle_0006.png", 66, 65);
		registerTexture("effect_circle_0007.png", 66, 65);
		registerTexture("effect_circle_0008.png", 66, 65);
		registerTexture("effect_circle_0009.png", 66, 65);
		registerTexture("effect_circle_0010.png", 66, 65);
		
		registerTexture("effect_cut_0000.png", 64, 64);
		registerTexture("effect_cut_0001.png", 64, 64);
		registerTexture("effect_cut_0002.png", 64, 64);
		registerTexture("effect_cut_0003.png", 64, 64);
		registerTexture("effect_cut_0004.png", 64, 64);
		registerTexture("effect_cut_0005.png", 64, 64);
		registerTexture("effect_cut_0006.png", 64, 64);
		registerTexture("effect_cut_0007.png", 64, 64);
		registerTexture("effect_cut_0008.png", 64, 64);
		registerTexture("effect_cut_0009.png", 64, 64);
		registerTexture("effect_cut_0010.png", 64, 64);
		registerTexture("effect_cut_0011.png", 64, 64);
		
		registerTexture("decoration_fire_00.png", 31, 34);
		registerTexture("decoration_fire_01.png", 31, 34);
		registerTexture("decoration_fire_02.png", 31, 34);
		
		//Title screen
		registerTexture("title_f.png",0,0);
		registerTexture("title_o.png",0,0);
		registerTexture("title_t.png",0,0);
		registerTexture("title_b.png",0,0);
		registerTexture("title_r.png",0,0);
		registerTexture("title_a.png",0,0);
		registerTexture("title_w.png",0,0);
		registerTexture("title_l.png",0,0);
		registerTexture("main_menu_quest.png",0,0);
		registerTexture("main_menu_button.png",0,0);
		registerTexture("main_menu_button_short.png",0,0);
		registerTexture("main_menu_background.png",0,0);
		
		//Map tiles
		registerTexture("wallTilesetTest1.png", 8, 7);
		registerTexture("whiteTile.png", 17, 29);
		registerTexture("floorShadowTop.png", 16, 29);
		registerTexture("floorShadowBottom.png", 16, 29);
		registerTexture("floorShadowTop_grass.png", 16, 29);
		registerTexture("floorShadowBottom_grass.png", 16, 29);
		registerTexture("terrain_yard_line_0.png", 16, 29);
		registerTexture("terrain_yard_line_1.png", 16, 29);
		// Registers terrain_yard_line_number_00.png through _19.png; %02d pads single digits, so
		// i=7 gives "07".
		for (int i=0; i<20; ++i) {
		registerTexture(String.format("terrain_yard_line_number_%02d.png", i), 16, 29);
		}

		registerTexture("terrain_goal_bottom.png", 16, 29);
		registerTexture("terrain_goal_top.png", 16, 29);
		registerTexture("terrain_goal_star.png", 16, 29);
		registerTexture("terrain_goal_skull.png", 16, 29);

		//Map objects
		registerTexture("torch_wall_0000.png", 8, 30);
		registerTexture("torch_wall_0001.png", 8, 30);
		registerTexture("torch_wall_0002.png", 8, 30);
		
		registerTexture("decoration_bench.png", 24, 38);
		registerTexture("decoration_barrel.png", 15, 31);
		registerTexture("decoration_crate.png", 15, 31);
		registerTexture("decoration_bookshelf.png", 26, 39);
		registerTexture("decoration_bookshelf_shadowed.png", 26, 39);
		registerTexture("decoration_table.png", 24, 38);
		registerTexture("decoration_table_food.png", 24, 38);
		registerTexture("decoration_banner.png", 8, 30);
		
		
		// Tile textures are registered last, so their indices follow every named texture above.
		// Each block type's own offset becomes the render offset, and the rotation point is
		// centred on load.
		for (BlockType blockType : BlockType.values()) {
			if (blockType.getTileTexture() != null) {
				int id = registerTexture(blockType.getTileTexture(), blockType.getOffset().x, blockType.getOffset().y);
				tileTextures.put(blockType, id);
			}
		}
		
	}
	/**
	 * Passes -1 for both rotation coordinates as a marker that loadTextures replaces with the
	 * image centre.
	 */
	public int registerTexture(String textureFileName, int offsetX, int offsetY) {
		return registerTexture(textureFileName, offsetX, offsetY, -1,-1);
	}
	/**
	 * Appends a new entry whose index is the list size before adding, so the first call after a
	 * purge gets 0 and the tenth gets 9. Nothing checks for an existing name.
	 */
	public int registerTexture(String textureFileName, int offsetX, int offsetY, int rotationX, int rotationY) {
		TextureEntry entry = new TextureEntry();
		entry.textureFileName = textureFileName;
		entry.textureIndex = textureList.size();
		entry.renderOffsetX = offsetX;
		entry.renderOffsetY = offsetY;
		entry.rotationX = rotationX;
		entry.rotationY = rotationY;
		textureList.add(entry);
		textureMap.put(textureFileName, entry);
		return entry.textureIndex;
	}
	
	/**
	 * Must follow registerTextures and run where Slick can create textures, since each
	 * non-procedural entry is read from disk here. Procedural entries left from an earlier call
	 * are dropped from the list and then recreated by the recolouring step, which needs the source
	 * knight textures already loaded.
	 */
	public void loadTextures() {
		ArrayList<TextureEntry> proceduralTextures = new ArrayList<>();
		for (TextureEntry e : textureList) {
			if (e.procedural) {
				proceduralTextures.add(e);
			} else {
				e.texture = loadTexture(e.textureFileName);
				// A -1 rotation coordinate means centre. A 24 by 38 image gets a rotation point of
				// 12, 19, and integer division rounds odd sizes down.
				if (e.rotationX == -1) {
					e.rotationX = e.texture.getImageWidth()/2;
				}
				if (e.rotationY == -1) {
					e.rotationY = e.texture.getImageHeight()/2;
				}
			}
		}
		// Removal happens after the loop because removing inside the for-each would throw
		// ConcurrentModificationException.
		for (TextureEntry e : proceduralTextures) {
			textureList.remove(e);
		}
		
		createKnightPlayerVariations();
	}
	
	/**
	 * Releases GPU memory only for entries that were loaded; unloaded entries have a null texture
	 * and are simply dropped.
	 */
	private void purgeTextures() {
		for (TextureEntry tex : textureList) {
			if (tex.texture != null) {
				tex.texture.release();
			}
		}
		textureList.clear();
		textureMap.clear();
	}
	
	/**
	 * Each base name yields eight entries, named base_col_1.png to base_col_8.png, appended in
	 * this order.
	 */
	private void createKnightPlayerVariations() {
		createKnightPlayerVariations("unit_knight");
		createKnightPlayerVariations("unit_squire");
		createKnightPlayerVariations("unit_knight_heavy");
		createKnightPlayerVariations("unit_knight_1");
		createKnightPlayerVariations("unit_knight_2");
		createKnightPlayerVariations("unit_knight_3");
		createKnightPlayerVariations("unit_squire_1");
		createKnightPlayerVariations("unit_squire_2");
		createKnightPlayerVariations("unit_squire_3");
		createKnightPlayerVariations("unit_knight_heavy_1");
		createKnightPlayerVariations("unit_knight_heavy_2");
		createKnightPlayerVariations("unit_knight_heavy_3");
	}
	
	private void createKnightPlayerVariations(String baseTextureName) {
		// An unregistered base name resolves to index 0, so white.png becomes the source for that
		// name's copies.
		TextureEntry sourceTextureEntry = getTextureEntryByIndex(getTextureIndexByName(baseTextureName + ".png"));
		// i runs from 1 to 8 and is passed as a connection ID to pick each copy's colour. The copy
		// reuses the source's offsets and its already resolved rotation point.
		for (int i=1; i<=8; ++i) {
			String newTextureName = baseTextureName + "_col_" + i + ".png";
			int newTextureIndex = registerTexture(newTextureName, sourceTextureEntry.renderOffsetX, sourceTextureEntry.renderOffsetY, sourceTextureEntry.rotationX, sourceTextureEntry.rotationY);
			// Only the client creates GPU textures. Otherwise the entries are registered with no
			// texture and are not marked procedural.
			if (Globals.isClient()) {
				Color playerColor = Globals.connectionIDToColor(i);
				Color playerShadowColor = new Color(playerColor);
				// The shadow tone is the player colour at 70%. A red component of 1.0 becomes 0.7,
				// which getRedByte gives as 178.
				playerShadowColor.scale(0.7f);

				Texture destTexture = null;
				TextureEntry destEntry = getTextureEntryByIndex(newTextureIndex);
				// Marked procedural so that a later loadTextures drops this entry instead of
				// looking for its name on disk.
				destEntry.procedural = true;
				try {
					// Sized to the source's texture width and height, the same region the
					// recoloured buffer is uploaded to below. If creation fails, the stack trace
					// is printed and destTexture stays null.
					destTexture = InternalTextureLoader.get().createTexture(sourceTextureEntry.texture.getTextureWidth(), sourceTextureEntry.texture.getTextureHeight());
				} catch (IOException e) {
					e.printStackTrace();
				}
				destEntry.texture = destTexture;
				
				createKnightRecolor(sourceTextureEntry.texture, destTexture, playerColor, playerShadowColor);
			}
		}
		
		
	}

	/**
	 * Reads the source pixels four bytes at a time as red, green, blue and alpha, copies them into
	 * a direct buffer, and uploads the result over the whole destination texture from its origin.
	 * Only pixels whose RGB exactly equals one of the two banner tones change. Alpha is always
	 * kept, and a near match is left as it was.
	 */
	public void createKnightRecolor(Texture sourceTexture, Texture destTexture, Color bannerColor, Color bannerShadowColor) {
		byte[] textureData = sourceTexture.getTextureData();
		ByteBuffer buffer = BufferUtils.createByteBuffer(textureData.length);
		int r,g,b,a;
		for (int i=0; i<textureData.length; i+=4) {
			// Masking with 0xff turns Java's signed bytes into 0 to 255, so a stored -16 reads as
			// 240 and can match the banner blue.
			r = textureData[i] & 0xff;
			g = textureData[i+1] & 0xff;
			b = textureData[i+2] & 0xff;
			a = textureData[i+3] & 0xff;
			
			// Swap the banner colour and its shadow tone for the player's colours
			if (r == 87 && g == 191 && b == 240) {
				r = bannerColor.getRedByte();
				g = bannerColor.getGreenByte();
				b = bannerColor.getBlueByte();
			} else if (r == 67 && g == 147 && b == 185) {
				r = bannerShadowColor.getRedByte();
				g = bannerShadowColor.getGreenByte();
				b = bannerShadowColor.getBlueByte();
			}
			
			// The narrowing casts write values from 0 to 255 back as signed bytes, the same bit
			// pattern GL reads as unsigned.
			buffer.put((byte)r);
			buffer.put((byte)g);
			buffer.put((byte)b);
			buffer.put((byte)a);
		}
		// Flip sets the limit to the bytes written and moves the position back to zero, so GL
		// reads from the start.
		buffer.flip();
		
		// Binding first is required because glTexSubImage2D writes to whatever texture is bound to
		// GL_TEXTURE_2D.
		destTexture.bind();
		int x = 0;
		int y = 0;
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, x, y, destTexture.getTextureWidth(), destTexture.getTextureHeight(), GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);
        // A non-zero GL error is only logged; the method still returns normally.
        int err = GL11.glGetError();
        if (err != 0) {
        	Log.error("Failed to createKnightRecolor");
        }
	}

	
	/**
	 * An unknown name gives 0, the white.png index, rather than an error.
	 */
	public int getTextureIndexByName(String textureFileName) {
		if (textureMap.containsKey(textureFileName)) {
			return textureMap.get(textureFileName).textureIndex;
		} else {
			return 0;
		}
	}
	/**
	 * Unlike the index lookup, an unknown name has no fallback here: the map returns null, and
	 * reading its texture throws NullPointerException. Before loadTextures, a registered name
	 * returns null.
	 */
	public Texture getTextureByName(String textureFileName) {
		return textureMap.get(textureFileName).texture;
	}
	/**
	 * Throws IndexOutOfBoundsException for an index outside the list.
	 */
	public Texture getTextureByIndex(int textureIndex) {
		return textureList.get(textureIndex).texture;
	}
	public TextureEntry getTextureEntryByIndex(int textureIndex) {
		return textureList.get(textureIndex);
	}
	
	/**
	 * Block types without a tile texture were never put in the map, so they fall back to index 0.
	 */
	public int getTextureIndexByBlockType(BlockType blockType) {
		Integer result =  tileTextures.get(blockType);
		if (result == null) {
			return 0;
		}
		return result.intValue();
	}

	/**
	 * Reads the file from res/images/ relative to the working directory and decodes it as PNG
	 * through Slick. Any IOException ends the process with status 1, so a missing image stops the
	 * game at load time. The stream is closed in every case.
	 */
	Texture loadTexture(String textureFileName) {
		Texture newTex = null;
		InputStream stream = null;
		try {
			stream = new BufferedInputStream(new FileInputStream(new File("res/images/"+textureFileName)));
			newTex = TextureLoader.getTexture("PNG", stream);
		} catch (IOException e) {
			Log.info("Failed loading "+textureFileName);
			e.printStackTrace();
			System.exit(1);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return newTex;
	}
	
	private static TextureSystem instance;
	/**
	 * Lazily creates the single instance and registers its textures, but does not load them, so
	 * callers still need to call loadTextures once.
	 */
	public static TextureSystem get() {
		if (instance == null) {
			instance = new TextureSystem();
			instance.registerTextures();
		}
		return instance;
	}
	
}

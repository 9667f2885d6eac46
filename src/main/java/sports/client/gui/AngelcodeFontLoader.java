package sports.client.gui;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lwjgl.opengl.GL11;
import org.newdawn.slick.opengl.Texture;
import org.newdawn.slick.opengl.TextureLoader;

/**
 * Loads a {@link Font} from an AngelCode BMFont text file and its page images.
 * 
 * Must be called on the GL thread, since it creates the page textures.
 */
public class AngelcodeFontLoader
{
	/** One key=value pair; a quoted value may contain spaces */
	private static final Pattern PAIR = Pattern.compile("(\\w+)=(\"[^\"]*\"|\\S+)");
	
	/**
	 * Reads a BMFont text file, loading each page it names once.
	 * 
	 * Only the common, page and char lines are used; kerning pairs are ignored.
	 * 
	 * @param fntFile the font description.
	 * @param pageDir the directory that page file names are relative to.
	 * @return the loaded font.
	 * @throws IOException if a file cannot be read or the description is malformed.
	 */
	public Font load(File fntFile, File pageDir) throws IOException
	{
		Font font = new Font();
		Map<Integer, Texture> pages = new HashMap<Integer, Texture>();
		try
		{
			for (String line : Files.readAllLines(fntFile.toPath(), StandardCharsets.UTF_8))
			{
				String tag = line.trim().split("\\s+", 2)[0];
				Map<String, String> values = new HashMap<String, String>();
				Matcher pair = PAIR.matcher(line);
				while (pair.find())
				{
					values.put(pair.group(1), pair.group(2).replace("\"", ""));
				}
				
				if (tag.equals("common"))
				{
					font.setLineHeight(Integer.parseInt(values.get("lineHeight")));
				}
				else if (tag.equals("page"))
				{
					try (InputStream in = new FileInputStream(new File(pageDir, values.get("file"))))
					{
						pages.put(Integer.parseInt(values.get("id")),
								TextureLoader.getTexture("PNG", in, GL11.GL_NEAREST));
					}
				}
				else if (tag.equals("char"))
				{
					Texture page = pages.get(Integer.parseInt(values.get("page")));
					if (page == null)
					{
						throw new IOException(fntFile + ": char before its page: " + line);
					}
					// Slick pads textures to a power of two, so normalise by the padded size.
					float texW = page.getTextureWidth(), texH = page.getTextureHeight();
					int width = Integer.parseInt(values.get("width"));
					int height = Integer.parseInt(values.get("height"));
					font.setCharacter(Integer.parseInt(values.get("id")), new FontCharacter(page,
							Integer.parseInt(values.get("x")) / texW, Integer.parseInt(values.get("y")) / texH,
							width / texW, height / texH, width, height,
							Integer.parseInt(values.get("xoffset")), Integer.parseInt(values.get("yoffset")),
							Integer.parseInt(values.get("xadvance"))));
				}
			}
		}
		catch (NumberFormatException e)
		{
			// Integer.parseInt(null) also lands here, so a missing key is reported too.
			throw new IOException(fntFile + ": bad or missing number", e);
		}
		return font;
	}
}

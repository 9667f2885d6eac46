package sports.client.gui;

import java.io.File;
import java.io.IOException;

import org.lwjgl.input.Mouse;

import sports.Globals;
import sports.client.Renderer;

/**
 * Holds the fonts and the element tree for a fixed 400×300 virtual screen.
 */
public class GUI
{
	/** Small font for general text */
	public Font smallFont;

	/** Used for titles */
	public Font titleFont;

	/**
	 * Element which fills 100% of the GUI's area. All top-level elements should
	 * be added to this.
	 */
	public GUIElement root = new GUIElement();

	/** The element which is currently being hovered over on the GUI */
	public GUIElement mouseOverElement;

	/**
	 * The GUI element currently in focus, which should receive typed characters,
	 * etc. Only one component may be focused at a time.
	 */
	private GUIElement focus = null;

	/** The floating text labels. @see HUDFloatingText */
	public HUDFloatingText floatingText;

	public GUI()
	{
		root.x = 0;
		root.y = 0;
		root.z = 0;
		root.width = 400;
		root.height = 300;
	}

	/**
	 * Asset loading and setup.
	 * 
	 * Sets up all GUI elements, adding them to {@link GUI#root}.
	 */
	public void init()
	{
		final AngelcodeFontLoader fontLoader = new AngelcodeFontLoader();
		try
		{
			// The fonts load before the screens are built because the screen constructors read
			// getGUI().titleFont.
			smallFont = fontLoader.load(new File("res/fonts/ter.fnt"),
					new File("res/fonts"));
			titleFont = fontLoader.load(new File("res/fonts/big.fnt"),
					new File("res/fonts"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// A font that fails to load ends the process.
			System.exit(1);
		}

		root.addChild(new MainMenu());
		root.addChild(new OptionsScreen());
		root.addChild(new JoinScreen());
		root.addChild(new sports.client.gui.MidgameMenu());
		root.addChild(new MessageLog());
		root.addChild(new DifficultyScreen());
		root.addChild(new HowToPlayScreen());
		root.addChild(new DisconnetScreen());

		// floating text labels
		floatingText = new HUDFloatingText();
		root.addChild(floatingText);
	}

	/**
	 * Updates {@link #mouseOverElement}, then updates all GUI elements in the
	 * hierarchy.
	 */
	public void update(int deltaTime)
	{
		updateMouseOverElement();
		root.updateChildren(deltaTime);
	}

	/**
	 * Updates mouse-over status of GUI elements.
	 */
	public void updateMouseOverElement()
	{
		// The mouse position is scaled down to virtual pixels. y is flipped because LWJGL counts
		// from the bottom: with scale 2, a raw y of 100 gives 300 - 50 = 250.
		int mx = Mouse.getX() / Globals.config.getDisplayScale();
		int my = 300 - Mouse.getY() / Globals.config.getDisplayScale();

		GUIElement e = root;
		boolean overChild = true;
		// The loop descends to the deepest visible child under the cursor. Among siblings, the
		// first match in list order wins, which is the highest z.
		while (overChild)
		{
			overChild = false;
			for (GUIElement child : e.children)
			{
				if (child.visible && !child.ignoreMouseOver)
				{
					if (child.isWithin(mx, my) == true)
					{
						e = child;
						overChild = true;
						break;
					}
				}
			}
		}
		// The root itself never counts as hovered.
		if (e == root)
		{
			e = null;
		}

		// The old element gets onMouseOut before the new one is marked. The mouseOver flag is set
		// before onMouseOver runs.
		if (mouseOverElement != e)
		{
			if (mouseOverElement != null)
			{
				mouseOverElement.onMouseOut();
				mouseOverElement.mouseOver = false;
			}
			mouseOverElement = e;
			if (mouseOverElement != null)
			{
				mouseOverElement.mouseOver = true;
				mouseOverElement.onMouseOver();
			}
		}
	}

	public void render(Renderer renderer)
	{
		root.renderChildren(renderer);
	}

	/** Passes a key press to the focused element, if it is visible */
	public boolean keyPressed(int key, char textCharacter, boolean repeat)
	{
		// A focused element that is hidden receives no keys, and the event is reported as not
		// handled.
		if (focus != null && focus.visible)
		{
			return focus.onKeyPressed(key, textCharacter, repeat);
		}
		return false;
	}

	/** Passes a key release to the focused element, if it is visible */
	public boolean keyReleased(int key, char textCharacter)
	{
		if (focus != null && focus.visible)
		{
			return focus.onKeyReleased(key, textCharacter);
		}
		return false;
	}

	/** Gets current focus element */
	public GUIElement getFocus()
	{
		return focus;
	}

	/**
	 * Changes focus. Call this method with null argument to lose focus.
	 * 
	 * @param focus new focus.
	 */
	public void setFocus(GUIElement focus)
	{
		this.focus = focus;
	}

	public void playFumbleAnim()
	{
		// Does nothing if the HUD or its fumble message is not present.
		GUIElement hud = root.findChild("HUD");
		if (hud != null)
		{
			GUIElement f = hud.findChild("HUDFumbleMessage");
			if (f != null)
			{
				HUDFumbleMessage fumble = (HUDFumbleMessage) f;
				fumble.startAnim();
			}
		}
	}
}

package sports.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.newdawn.slick.Color;
import org.newdawn.slick.util.Log;

import sports.Globals;
import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.math.Vector2i;

/**
 * Base node of the GUI tree. x and y are relative to the parent, and children are kept sorted by
 * descending z.
 */
public class GUIElement implements Comparable<GUIElement>
{
	public int x;
	public int y;
	public int width;
	public int height;
	/** elements with higher z-values are sorted first among their siblings */
	public int z;

	/** visibility affects painting, updating, etc. */
	public boolean visible = true;

	/**
	 * normally an invisible element is not updated. This changes that
	 * behavior and is needed in some cases, e.g. for elements whose children
	 * have to keep timing out while the element is hidden.
	 */
	public boolean updateWhenInvisible;

	/**
	 * A name used for calling {@link #findChild(String)}. Does not have to be
	 * set for each GUI element.
	 */
	public String name;

	/**
	 * Whether this element is skipped when looking for the element under the
	 * cursor.
	 */
	public boolean ignoreMouseOver;
	// derived
	public boolean mouseOver;

	enum BackgroundStyle
	{
		NONE, SOLID_RECT, BLUE_GRADIENT
	}

	public Color backgroundColor = new Color(255, 255, 255, 255);
	public BackgroundStyle background = BackgroundStyle.NONE;
	public boolean backgroundDropShadow;

	// hierarchy
	public GUIElement parent;
	/**
	 * Re-sorted on every addChild.
	 */
	List<GUIElement> children = new ArrayList<GUIElement>();

	// static
	public static int blueVertGradient = TextureSystem.get().getTextureIndexByName(
			"BlueVertGradientBright.png");

	// /////////////////////////////////////////////////////////////////////////
	// Update and render
	// /////////////////////////////////////////////////////////////////////////
	/**
	 * Called each tick on this element. If some component of the GUI needs
	 * updating, do it here.
	 * 
	 * If this element could possibly do anything when not visible (or even
	 * drawn or exist yet) it should be handled here, while normally not visible
	 * elements should not have their update() called at all.
	 */
	public void update(int deltaTime)
	{
	}

	/**
	 * Called each frame but only if the element is visible. Subclasses should
	 * implement this method and do whatever they need to render themselves.
	 * 
	 * The origin for rendering based on the x, y, width, and height fields
	 * should be the top-left corner of the rendered element for that element.
	 * Children coordinates will be relative to their parent coordinates.
	 */
	public void render(Renderer renderer)
	{
	}

	public void onMouseOver()
	{
		// override
	}

	public void onMouseOut()
	{
		// override
	}

	/**
	 * Called by a child of this element when that child is clicked. Elements
	 * wanting to know about child clicks should override this.
	 * 
	 * @param child the child which was clicked
	 */
	public void onChildClicked(GUIElement child)
	{
		// override
	}

	/** Sliders like being listened to */
	public void onChildSliderChanged(GUISlider slider)
	{
		// override
	}

	/** Called on GUIText when ENTER is pressed in edit mode. */
	public void onTextSubmitted(GUIText text)
	{
		// override
	}

	/** Called on GUIText when ESCAPE is pressed in edit mode. */
	public void onTextCancelled(GUIText text)
	{
		// override
	}
	
	/**
	 * Called when this element has focus and a key is pressed.
	 * @param key The key pressed. See {@link org.lwjgl.input.Keyboard} for values.
	 * @param textChar Key character result
	 * @param repeat is it an OS repeated press?
	 * @return should the main keypress handler stop processing this event? Return of false means
	 * continue processing. Most elements should return true so the event only goes to 1 element
	 * of the GUI.
	 */
	public boolean onKeyPressed(int key, char textChar, boolean repeat)
	{
		// override
		return false;
	}

	/**
	 * Called when a key is released, see {@link #onKeyPressed(int, char, boolean)}
	 * @param key The key pressed. See {@link org.lwjgl.input.Keyboard} for values.
	 * @param textChar Key character result
	 * @return should the main keypress handler stop processing this event? Return of false means
	 * continue processing. Most elements should return true so the event only goes to 1 element
	 * of the GUI.
	 */
	public boolean onKeyReleased(int key, char textChar)
	{
		// Returning false lets the event continue to other handlers.
		return false;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Utility
	// /////////////////////////////////////////////////////////////////////////
	/**
	 * Utility method for getting a child based on its name.
	 * 
	 * @param childName child name. null tolerant.
	 * @return the child if found or null if not found, or if childName is null.
	 */
	public GUIElement findChild(final String childName)
	{
		if (childName != null)
		{
			for (final GUIElement child : this.children)
			{
				// The first match in sorted order is returned. A child whose name is null never
				// matches.
				if (childName.equals(child.name))
					return child;
			}
		}
		return null;
	}

	/**
	 * May be used by subclasses to render backgrounds such as solid rects,
	 * gradients, etc.
	 */
	public void renderBackground(Renderer renderer)
	{
		Vector2i globalPos = localToGlobal(new Vector2i(0, 0));
		int gx = globalPos.x;
		int gy = globalPos.y;

		if (backgroundDropShadow)
		{
			// The shadow is drawn 2 px down and right before the background, so the background
			// covers all of it except that offset edge.
			switch (background)
			{
			case NONE:
				break;
			case SOLID_RECT:
			case BLUE_GRADIENT:
				renderer.setColor(Color.black);
				renderer.renderSprite(TextureSystem.get().white, false, gx + 2, gy + 2, width,
						height, 100.0f);
				break;
			}
		}
		switch (background)
		{
		case NONE:
			break;

		case SOLID_RECT:
			renderer.setColor(backgroundColor);
			renderer.renderSprite(TextureSystem.get().white, false, gx, gy, width, height, 100.0f);
			break;

		case BLUE_GRADIENT:
			renderer.setColor(backgroundColor);
			renderer.renderSprite(blueVertGradient, false, gx, gy, width, height, 100.0f);
			break;
		}
	}

	/**
	 * Converts coords from local to global.
	 * 
	 * @return the global position.
	 */
	public Vector2i localToGlobal(Vector2i localPos)
	{
		Vector2i globalPos = new Vector2i(localPos);

		// Includes this element's own x and y and those of every ancestor, up to the root.
		for (GUIElement e = this; e != null; e = e.parent)
		{
			globalPos.x = globalPos.x + e.x;
			globalPos.y = globalPos.y + e.y;
		}

		return globalPos;
	}

	/**
	 * Converts coords from global to local.
	 * 
	 * @return the local position.
	 */
	public Vector2i globalToLocal(Vector2i globalPos)
	{
		Vector2i localPos = new Vector2i(globalPos);

		// negative of #localToGlobal
		for (GUIElement e = this; e != null; e = e.parent)
		{
			localPos.x = localPos.x - e.x;
			localPos.y = localPos.y - e.y;
		}

		return localPos;
	}

	/**
	 * Calls update on each child that is visible or flagged with
	 * {@link #updateWhenInvisible}, then on that child's children.
	 * 
	 * Don't override this unless you know what you're doing.
	 */
	public void updateChildren(int deltaTime)
	{
		// Copy list to avoid ConcurrentModificationExceptions while iterating
		List<GUIElement> childrenCopy = new ArrayList<GUIElement>(children);

		for (GUIElement child : childrenCopy)
		{
			// updates are performed recursively, so that the visibility status
			// of various elements between the root and this can be considered.
			if (child.visible || child.updateWhenInvisible)
			{
				child.update(deltaTime);
				child.updateChildren(deltaTime);
			}
		}
	}

	/**
	 * Draws all the children, if possible, and their children, if possible.
	 * 
	 * The origin for rendering based on the x, y, width, and height fields
	 * should be the top-left corner of the rendered element for that element.
	 * Children coordinates will be relative to their parent coordinates.
	 * 
	 * Don't override this unless you know what you're doing.
	 */
	public void renderChildren(Renderer renderer)
	{
		// Children are drawn in list order, which puts the highest z first.
		for (GUIElement child : children)
		{
			if (child.visible)
			{
				child.renderBackground(renderer);
				child.render(renderer);
				child.renderChildren(renderer);
			}
		}
	}

	/**
	 * Adds a child element to this element, overwriting the old one if a child
	 * with this name already exists.
	 * 
	 * @param child child to add.
	 */
	public void addChild(final GUIElement child)
	{
		if (child == null)
		{
			throw new IllegalArgumentException("Null child element added to GUI " + name);
		}
		// Children whose name is null never replace one another, since findChild(null) returns
		// null.
		GUIElement oldChild = findChild(child.name);
		if (oldChild != null)
		{
			removeChild(oldChild);
		}
		child.parent = this;
		children.add(child);
		// Collections.sort is stable, so children with equal z keep their insertion order.
		Collections.sort(children);
	}
	
	/**
	 * Removes a child of the specified class. Only the first match will be removed,
	 * the order being decided by {@link Collections#sort(java.util.List)}.
	 * A child must've been previously added and not removed.
	 * 
	 * @param ofClass the class of the child.
	 */
	public void removeChild(final Class<? extends GUIElement> ofClass)
	{
		Iterator<GUIElement> iter = children.iterator();
		while (iter.hasNext())
		{
			GUIElement child = iter.next();
			// Matches the exact class only, not subclasses. This overload leaves the removed
			// child's parent field unchanged.
			if (child.getClass() == ofClass)
			{
				iter.remove();
				return;
			}
		}
	}

	/**
	 * Removes a child. The child must've been previously added, and not removed.
	 * 
	 * @param child the child to remove.
	 */
	public void removeChild(final GUIElement child)
	{
		if (child != null)
		{
			boolean bRemoved = children.remove(child);
			if (!bRemoved)
				Log.info("tried to remove child GUIElement but couldn't find it. child = "
						+ child);
			// parent is cleared even when the child was not found in the list.
			child.parent = null;
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Misc
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Tests the global coordinates against this GUIElement, to see if they fall
	 * within the bounding box of the element.
	 * 
	 * @param mx global x
	 * @param my global y
	 * @return true if the cursor is within this element.
	 */
	public boolean isWithin(int mx, int my)
	{
		Vector2i globalPos = localToGlobal(Vector2i.zero());
		// The box is half-open: x must be less than x + width, so the right and bottom edges fall
		// outside.
		return (mx >= globalPos.x && mx < globalPos.x + width && my >= globalPos.y && my < globalPos.y
				+ height);
	}

	// /////////////////////////////////////////////////////////////////////////
	// Accessors
	// /////////////////////////////////////////////////////////////////////////
	@Override
	public int compareTo(GUIElement other)
	{
		// reverse order
		return other.z - this.z;
	}

	public GUI getGUI()
	{
		return Globals.gameClient.gui;
	}
}

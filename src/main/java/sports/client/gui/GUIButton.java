package sports.client.gui;

import com.esotericsoftware.minlog.Log;

import org.lwjgl.input.Mouse;
import org.newdawn.slick.Color;

import sports.math.Vector2i;

/**
 * A button GUI element that can be clicked and calls a callback on its parent
 * when clicked.
 */
public class GUIButton extends GUILabel
{
	public Color textColorMouseOver = new Color(255, 255, 0, 255);
	public Color textColorMouseOut = new Color(255, 255, 255, 255);

	boolean mouseButtonPressed;
	boolean lastMouseButtonDown;

	/**
	 * As long as the mouse is over the button, it should be bigger by this many
	 * pixels on all sides.
	 * 
	 */
	public int growOnMouseOver = 3;
	public int growOffsetY = 2;

	@Override
	public void update(int deltaTime)
	{
		// The click is true only on the update where button 0 goes from up to down, so holding the
		// button never clicks again.
		mouseButtonPressed = Mouse.isButtonDown(0) && !lastMouseButtonDown;
		lastMouseButtonDown = Mouse.isButtonDown(0);
		if (mouseButtonPressed && mouseOver)
		{
			Log.info("Button " + getText() + " clicked");
			parent.onChildClicked(this);
		}
	}

	@Override
	public void onMouseOver()
	{
		textColor = textColorMouseOver;

		// With the defaults, the box grows 3 px on each side and shifts up 2 px more, so y drops
		// by 5 and height grows by 6. onMouseOut must undo exactly these amounts.
		x -= growOnMouseOver;
		y -= growOnMouseOver + growOffsetY;
		width += growOnMouseOver * 2;
		height += growOnMouseOver * 2;
	}

	@Override
	public void onMouseOut()
	{
		textColor = textColorMouseOut;

		x += growOnMouseOver;
		y += growOnMouseOver + growOffsetY;
		width -= growOnMouseOver * 2;
		height -= growOnMouseOver * 2;
	}

	@Override
	public boolean isWithin(int mx, int my)
	{
		Vector2i globalPos = localToGlobal(Vector2i.zero());

		// While hovered, the grown box's bottom edge is only 1 px below the original. The 2 px
		// bonus moves the hit area's bottom to 3 px below the original, matching the growth on the
		// other sides.
		int yBonus = ((getGUI().mouseOverElement == this) ? growOffsetY : 0);

		return (mx >= globalPos.x && mx < globalPos.x + width && my >= globalPos.y && my < globalPos.y
				+ height + yBonus);
	}
}

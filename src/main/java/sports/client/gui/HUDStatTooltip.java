/*
 * Shows the name and a wrapped description of one unit stat on the same scroll texture as the
 * selected-unit panel. HUDSelectedUnit creates one instance, passes the hovered column index to
 * setStat and sets x and y itself, replacing the position chosen in the constructor.
 */
package sports.client.gui;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.math.Vector2i;

public class HUDStatTooltip extends GUIElement
{
	public GUILabel statNameLabel;
	public GUILabel statDescription;

	int bgScrollTextureIndex = TextureSystem.get().getTextureIndexByName("selected_unit_scroll.png");

	public HUDStatTooltip()
	{
		width = 125;
		height = 80;

		x = 10;
		y = 300 - (height + 10);

		statNameLabel = new GUILabel();
		statNameLabel.textColor = Color.white;
		// Labels are width - 14 = 111 wide at x 7, which leaves a 7-unit margin on each side.
		statNameLabel.width = width - 14;
		statNameLabel.height = 20;
		statNameLabel.x = 7;
		statNameLabel.y = 7;
		statNameLabel.textColor = new Color(37, 28, 28);
		statNameLabel.font = Globals.gameClient.gui.smallFont;
		this.addChild(statNameLabel);

		statDescription = new GUILabel();
		statDescription.textColor = Color.black;
		statDescription.width = width - 14;
		statDescription.height = 20;
		statDescription.x = 7;
		statDescription.y = 22;
		statDescription.textColor = new Color(37, 28, 28);
		statDescription.font = Globals.gameClient.gui.smallFont;
		this.addChild(statDescription);
	}

	/**
	 * Indices outside 0 to 3 leave both labels showing their previous text.
	 */
	public void setStat(int stat)
	{
		// stat indices follow the icon order in HUDSelectedUnit: move, dodge, tackle, block
		switch (stat)
		{
		case 0:

			statNameLabel.setText("Movement");
			statDescription.setText("Number of yards this unit can move each turn.");

			break;

		case 1:

			statNameLabel.setText("Evade");
			statDescription.setText("Skill at avoiding tackles while on the move.");

			break;

		case 2:

			statNameLabel.setText("Tackle");
			statDescription.setText("Skill at tackling other units.");

			break;

		case 3:

			statNameLabel.setText("Block");
			statDescription.setText("Skill at defending against tackles when standing still.");

			break;
		}

		// Only the description is wrapped, to the same 111-unit label width; wrapping is redone on
		// every call because the text changes.
		statDescription.wrapText(width - 14);
	}

	@Override public void renderBackground(Renderer renderer)
	{
		Vector2i globalPos = localToGlobal(new Vector2i(0, 0));

		renderer.setColor(Color.white);
		renderer.renderSprite(bgScrollTextureIndex, false, globalPos.x, globalPos.y, 100);
	}
}

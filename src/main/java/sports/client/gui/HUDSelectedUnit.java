/*
 * Shows a panel for the client's currently selected unit: its name, its side, four stat values
 * colored against their base values, up to five inventory slots with drop buttons, and hover
 * tooltips. update syncs all of this from Globals.gameClient.getSelectedUnit() and resets the
 * inventory scroll offset whenever the selection changes. Slot buttons are created lazily and
 * reused by slot index. The three tooltips are created on the first update with a selection and
 * are attached to the parent, so a parent must exist by then. onChildClicked scrolls the
 * inventory, forwards item clicks, or sends a DropItemAction. render adds the stat icons and a
 * bobbing arrow over the unit in the world.
 */
package sports.client.gui;

import com.google.common.collect.Lists;

import java.util.ArrayList;

import org.lwjgl.input.Mouse;
import org.newdawn.slick.Color;

import sports.Globals;
import sports.TeamType;
import sports.action.DropItemAction;
import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.entities.Item;
import sports.entities.Unit;
import sports.math.Direction;
import sports.math.Vector2i;
import sports.world.EntitySystem;

public class HUDSelectedUnit extends GUIElement
{
	/**
	 * Unit seen on the previous update, compared by reference so the name and team labels and
	 * inventoryCycle are reset only when the selection actually changes.
	 */
	public Unit lastUnit;
	public GUILabel unitNameLabel, teamLabel;
	public HUDStatTooltip statTooltip;
	public HUDItemTooltip itemTooltip;

	public MiniScrollLabel miniTooltip;

	public GUILabel blockLabel;
	public GUILabel moveLabel;
	public GUILabel dodgeLabel;
	public GUILabel tackleLabel;

	/**
	 * Grow-only pools indexed by visible slot (0 to 4); entry i of each list is created in the
	 * same step, which keeps the two lists parallel.
	 */
	public ArrayList<InventoryButton> inventoryButtons = Lists.newArrayList();
	public ArrayList<InventoryDropButton> inventoryDropButtons = Lists.newArrayList();

	public InventoryCycleButton cycleButton;

	public int statIconBlockTextureID;
	public int statIconMoveTextureID;
	public int statIconDodgeTextureID;
	public int statIconTackleTextureID;

	/**
	 * Stat labels use boostedStatColor when the current value is above the base value,
	 * debuffedStatColor when it is below, and this color when they are equal.
	 */
	public Color normalStatColor = new Color(0, 0, 0, 255);
	public Color boostedStatColor = new Color(0x25, 0xff, 0x1c, 255);
	public Color debuffedStatColor = new Color(0xff, 0x1c, 0x1c, 255);

	int selectedUnitScrollTextureIndex;
	int selectedArrowTextureIndex;

	/**
	 * Local y of the stat row, shared by the labels, the icons drawn in render and the hover boxes
	 * in update, so all three line up.
	 */
	int yStatLine = 32;
	int xStatInterval = 28;
	int xItemInterval = 20;

	/**
	 * Number of inventory entries skipped before the first visible slot; it is applied only when
	 * there are more than five items, and update wraps it with a modulo.
	 */
	int inventoryCycle = 0;

	public HUDSelectedUnit()
	{
		selectedUnitScrollTextureIndex = TextureSystem.get().getTextureIndexByName("selected_unit_scroll.png");
		statIconBlockTextureID = TextureSystem.get().getTextureIndexByName("statIconBlock.png");
		statIconMoveTextureID = TextureSystem.get().getTextureIndexByName("statIconMove.png");
		statIconDodgeTextureID = TextureSystem.get().getTextureIndexByName("statIconDodge.png");
		statIconTackleTextureID = TextureSystem.get().getTextureIndexByName("statIconTackle.png");

		selectedArrowTextureIndex = TextureSystem.get().getTextureIndexByName("icon_selected_arrow.png");

		this.width = 120;
		this.height = 80;
		this.x = 10;
		// 300 - (80 + 10) = 210, so the bottom edge sits 10 units above y = 300, the same height
		// the mouse conversion in update flips against.
		this.y = 300 - (height + 10);

		this.name = "HUDSelectedUnit";

		// visible starts false, and update sets it from whether a unit is selected; this flag is
		// set alongside it.
		this.updateWhenInvisible = true;
		this.visible = false;

		unitNameLabel = new GUILabel();
		unitNameLabel.textColor = Color.white;
		unitNameLabel.width = 80;
		unitNameLabel.height = 20;
		unitNameLabel.x = 7;
		unitNameLabel.y = 7;
		unitNameLabel.textColor = new Color(37, 28, 28);
		unitNameLabel.font = Globals.gameClient.gui.smallFont;
		this.addChild(unitNameLabel);

		teamLabel = new GUILabel();
		teamLabel.textColor = Color.black;
		teamLabel.width = 80;
		teamLabel.height = 20;
		teamLabel.x = 7;
		teamLabel.y = 18;
		teamLabel.textColor = new Color(37, 28, 28);
		teamLabel.font = Globals.gameClient.gui.smallFont;
		this.addChild(teamLabel);

		moveLabel = new GUILabel();
		moveLabel.textColor = normalStatColor;
		moveLabel.width = 20;
		moveLabel.height = 16;
		moveLabel.x = 20;
		moveLabel.y = yStatLine;
		// Placeholder text; update overwrites it once a unit is selected.
		moveLabel.setText("5");
		moveLabel.visible = true;
		moveLabel.font = Globals.gameClient.gui.smallFont;
		this.addChild(moveLabel);

		dodgeLabel = new GUILabel();
		dodgeLabel.textColor = normalStatColor;
		dodgeLabel.width = 20;
		dodgeLabel.height = 16;
		// Columns run move, dodge, tackle, block at x 20, 48, 76, 104, the same order as the icons
		// in render and the indices passed to HUDStatTooltip.setStat.
		dodgeLabel.x = moveLabel.x + xStatInterval;
		dodgeLabel.y = moveLabel.y;
		dodgeLabel.setText("4");
		dodgeLabel.visible = true;
		dodgeLabel.font = Globals.gameClient.gui.smallFont;
		this.addChild(dodgeLabel);

		tackleLabel = new GUILabel();
		tackleLabel.textColor = normalStatColor;
		tackleLabel.width = 20;
		tackleLabel.height = 16;
		tackleLabel.x = dodgeLabel.x + xStatInterval;
		tackleLabel.y = moveLabel.y;
		tackleLabel.setText("6");
		tackleLabel.visible = true;
		tackleLabel.font = Globals.gameClient.gui.smallFont;
		this.addChild(tackleLabel);

		blockLabel = new GUILabel();
		blockLabel.textColor = normalStatColor;
		blockLabel.width = 20;
		blockLabel.height = 16;
		blockLabel.x = tackleLabel.x + xStatInterval;
		blockLabel.y = moveLabel.y;
		blockLabel.setText("7");
		blockLabel.visible = true;
		blockLabel.font = Globals.gameClient.gui.smallFont;
		this.addChild(blockLabel);

		cycleButton = new InventoryCycleButton();
		addChild(cycleButton);
	}

	@Override public void update(int deltaTime)
	{
		cycleButton.x = 110;
		cycleButton.y = 50;

		Unit selected = Globals.gameClient.getSelectedUnit();

		if (selected != lastUnit)
		{
			// A newly selected unit starts at the beginning of its inventory.
			inventoryCycle = 0;

			if (selected == null)
			{
				unitNameLabel.setText("");
				teamLabel.setText("");
			}
			else
			{
				unitNameLabel.setText(selected.unitName);

				if (selected.getTeamType() == TeamType.KNIGHTS)
				{
					teamLabel.setText("Knight");
				}
				else if (selected.getTeamType() == TeamType.UNDEAD)
				{
					teamLabel.setText("Enemy");
				}
			}

			lastUnit = selected;
		}

		this.visible = selected != null;

		if (selected != null)
		{
			blockLabel.setText("" + selected.getBlock());

			// Example: block 5 with base block 4 shows green, and block 3 with base 4 shows red.
			if (selected.getBlock() > selected.getBaseBlock())
			{
				blockLabel.textColor = boostedStatColor;
			}
			else if (selected.getBlock() < selected.getBaseBlock())
			{
				blockLabel.textColor = debuffedStatColor;
			}
			else
			{
				blockLabel.textColor = normalStatColor;
			}

			moveLabel.setText("" + selected.getMoveDistance());

			if (selected.getMoveDistance() > selected.getBaseMoveDistance())
			{
				moveLabel.textColor = boostedStatColor;
			}
			else if (selected.getMoveDistance() < selected.getBaseMoveDistance())
			{
				moveLabel.textColor = debuffedStatColor;
			}
			else
			{
				moveLabel.textColor = normalStatColor;
			}

			dodgeLabel.setText("" + selected.getDodge());

			if (selected.getDodge() > selected.getBaseDodge())
			{
				dodgeLabel.textColor = boostedStatColor;
			}
			else if (selected.getDodge() < selected.getBaseDodge())
			{
				dodgeLabel.textColor = debuffedStatColor;
			}
			else
			{
				dodgeLabel.textColor = normalStatColor;
			}

			tackleLabel.setText("" + selected.getTackle());

			if (selected.getTackle() > selected.getBaseTackle())
			{
				tackleLabel.textColor = boostedStatColor;
			}
			else if (selected.getTackle() < selected.getBaseTackle())
			{
				tackleLabel.textColor = debuffedStatColor;
			}
			else
			{
				tackleLabel.textColor = normalStatColor;
			}

			// Every pooled button is hidden first; only the slots filled in the loop below are
			// made visible again, so leftovers from a larger inventory disappear.
			for (InventoryButton button : inventoryButtons)
			{
				button.visible = false;
			}

			for (InventoryDropButton dropButton : inventoryDropButtons)
			{
				dropButton.visible = false;
			}

			// Example: with 7 items and inventoryCycle 3, slots 0 to 4 show inventory indices 3,
			// 4, 5, 6, 0 because (4 + 3) % 7 = 0.
			int skipItems = selected.inventory.size() > 5 ? inventoryCycle : 0;
			int itemsToDraw = Math.min(selected.inventory.size(), 5);

			cycleButton.visible = selected.inventory.size() > 5;

			for (int itemSlot = 0; itemSlot < itemsToDraw; itemSlot++)
			{
				int inventorySlot = (itemSlot + skipItems) % selected.inventory.size();

				int itemEntityID = selected.inventory.get(inventorySlot);

				Item item = EntitySystem.getInstance().get(itemEntityID, Item.class);

				// A slot whose id has no Item in the EntitySystem is skipped, so its button stays
				// hidden.
				if (item != null)
				{
					InventoryButton button = null;
					InventoryDropButton dropButton = null;

					// The pools grow when the slot index reaches their size; both buttons are
					// added as children and to the lists together.
					if (inventoryButtons.size() <= itemSlot)
					{
						button = new InventoryButton();
						dropButton = new InventoryDropButton();

						addChild(button);
						addChild(dropButton);

						inventoryButtons.add(button);
						inventoryDropButtons.add(dropButton);
					}
					else
					{
						button = inventoryButtons.get(itemSlot);
						dropButton = inventoryDropButtons.get(itemSlot);
					}

					button.visible = true;
					button.x = 10 + xItemInterval * itemSlot;

					int bounceOffset = 0;

					if (Globals.gameClient.input.getDeployingItem() == item)
					{
						// bounceZ swings between 1.95 and 2.45, so bounceOffset = (int)(bounceZ *
						// 16 - 32) ranges from 0 (-0.8 truncated) to 7, lifting the slot of the
						// item being deployed.
						float bounceZ = (float) Math.abs(Math.sin(Globals.getTime() / 100.0)) * 0.5f + 1.95f;

						bounceOffset = (int) (bounceZ * 16.0f - 32.0f);
					}

					button.y = 47 - bounceOffset;
					button.setItem(item);

					dropButton.visible = item.isDroppable() && selected.canClientOrderThisUnit();
					dropButton.x = button.x + 1;
					// Adding bounceOffset back cancels the lift, so the drop button stays at 47 +
					// button.height while its item button bobs.
					dropButton.y = button.y + button.height + bounceOffset;
					dropButton.setItem(item);
				}
			}

			// stat tooltip check

			if (statTooltip == null)
			{
				// Tooltips are children of the parent rather than of this panel, so their x and y
				// are computed in parent coordinates by adding this.x and this.y.
				statTooltip = new HUDStatTooltip();
				statTooltip.z = -1;

				this.parent.addChild(statTooltip);
			}

			statTooltip.visible = false;

			// Raw mouse pixels are divided by the display scale, and y is flipped against 300
			// because the mouse y origin is at the bottom.
			int mx = Mouse.getX() / Globals.config.getDisplayScale();
			int my = 300 - Mouse.getY() / Globals.config.getDisplayScale();

			Vector2i localMouse = globalToLocal(new Vector2i(mx, my));

			for (int statIndex = 0; statIndex < 4; statIndex++)
			{
				// Each hover box is xStatInterval wide and 12 tall from local x 7, the icon origin
				// in render; for example, index 2 covers x 63 to 90 and y 32 to 43.
				Vector2i topLeft = new Vector2i(7 + xStatInterval * statIndex, yStatLine);
				Vector2i bottomRight = new Vector2i(topLeft.x + xStatInterval, topLeft.y + 12);

				if (localMouse.x >= topLeft.x && localMouse.x < bottomRight.x)
				{
					if (localMouse.y >= topLeft.y && localMouse.y < bottomRight.y)
					{
						statTooltip.visible = true;
						statTooltip.setStat(statIndex);

						statTooltip.x = this.x + topLeft.x + 8;
						// The tooltip is placed 6 units above the stat row and 8 units right of
						// the box. Only its left edge is clamped to 0.
						statTooltip.y = this.y + topLeft.y - statTooltip.height - 6;

						if (statTooltip.x < 0)
						{
							statTooltip.x = 0;
						}

						break;
					}
				}
			}

			if (itemTooltip == null)
			{
				itemTooltip = new HUDItemTooltip();
				itemTooltip.z = -1;

				this.parent.addChild(itemTooltip);
			}

			itemTooltip.visible = false;

			// Priority is stat tooltip, then item tooltip, then the drop hint, so at most one of
			// the three is visible at a time.
			if (!statTooltip.visible)
			{
				for (InventoryButton button : inventoryButtons)
				{
					if (getGUI().mouseOverElement == button)
					{
						itemTooltip.visible = true;

						itemTooltip.x = this.x + button.x;
						// Item tooltips use a fixed y of 175 and take only their x from the
						// hovered button.
						itemTooltip.y = 175;

						if (itemTooltip.x < 0)
						{
							itemTooltip.x = 0;
						}

						itemTooltip.setItem(button.item);

						break;
					}
				}
			}

			if (miniTooltip == null)
			{
				miniTooltip = new MiniScrollLabel();
				miniTooltip.z = -1;

				this.parent.addChild(miniTooltip);
			}

			miniTooltip.visible = false;

			if (!statTooltip.visible && !itemTooltip.visible)
			{
				for (InventoryDropButton dropButton : inventoryDropButtons)
				{
					if (getGUI().mouseOverElement == dropButton)
					{
						if (dropButton.item != null)
						{
							miniTooltip.visible = true;

							miniTooltip.x = this.x + dropButton.x;
							// The drop hint uses a fixed y of 245, with x taken from the hovered
							// drop button.
							miniTooltip.y = 245;
							miniTooltip.setText("Drop Item");

							if (miniTooltip.x < 0)
							{
								miniTooltip.x = 0;
							}

							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onChildClicked(GUIElement child)
	{
		super.onChildClicked(child);

		// The cycle button advances the offset only while the unit holds more than five items and
		// resets it otherwise; the return keeps this click out of the checks below.
		if (child == cycleButton)
		{
			Unit selected = Globals.gameClient.getSelectedUnit();

			if (selected != null)
			{
				if (selected.inventory.size() > 5)
				{
					inventoryCycle++;
				}
				else
				{
					inventoryCycle = 0;
				}
			}

			return;
		}
		else if (child instanceof InventoryButton)
		{
			InventoryButton button = (InventoryButton) child;

			// button.item is the Item last given to setItem in update.
			button.item.onItemClicked();
		}

		if (child instanceof InventoryDropButton)
		{
			Unit unit = Globals.gameClient.getSelectedUnit();
			Item item = ((InventoryDropButton) child).item;

			// The drop is only requested: a DropItemAction is sent over TCP, and the inventory is
			// not changed locally.
			if (unit != null && unit.canClientOrderThisUnit())
			{
				if (item != null)
				{
					DropItemAction action = new DropItemAction(unit.entityID, item.entityID);

					Globals.gameClient.client.sendTCP(action);
				}
			}
		}
	}

	@Override
	public void render(Renderer renderer)
	{
		super.render(renderer);

		// Icons start at local (7, yStatLine), the same origin as the hover boxes in update, and
		// step right by xStatInterval.
		Vector2i globalPos = localToGlobal(new Vector2i(7, yStatLine));

		renderer.renderSprite(statIconMoveTextureID, false, globalPos.x, globalPos.y, 100);
		renderer.renderSprite(statIconDodgeTextureID, false, globalPos.x + xStatInterval, globalPos.y, 100);
		renderer.renderSprite(statIconTackleTextureID, false, globalPos.x + xStatInterval * 2, globalPos.y, 100);
		renderer.renderSprite(statIconBlockTextureID, false, globalPos.x + xStatInterval * 3, globalPos.y, 100);

		Unit unit = Globals.gameClient.getSelectedUnit();

		// The arrow appears only when this client can order the unit and no actions are in
		// progress.
		if (unit != null && unit.canClientOrderThisUnit() && !Globals.gameClient.hasActionsInProgress())
		{
			// Same bounce range as the deploying item (1.95 to 2.45), but slower (time / 150); it
			// is added to the unit's offsetZ.
			float bounceZ = (float) Math.abs(Math.sin(Globals.getTime() / 150.0)) * 0.5f + 1.95f;

			Vector2i screen = Globals.tileToScreen(unit.getX(), unit.getY(), unit.offsetX, unit.offsetY, unit.offsetZ + bounceZ);

			// The arrow is nudged 1 unit left when the unit faces west or south, and 1 unit right
			// otherwise.
			boolean flipped = unit.direction == Direction.WEST || unit.direction == Direction.SOUTH;

			screen.x += flipped ? -1 : 1;

			renderer.renderSprite(selectedArrowTextureIndex, false, screen.x, screen.y, 100);
		}
	}

	@Override
	public void renderBackground(Renderer renderer)
	{
		Vector2i globalPos = localToGlobal(new Vector2i(0, 0));

		// Setting the color to white first keeps a color left by earlier draws from tinting the
		// scroll.
		renderer.setColor(Color.white);
		renderer.renderSprite(selectedUnitScrollTextureIndex, false, globalPos.x, globalPos.y, 100);
	}
}

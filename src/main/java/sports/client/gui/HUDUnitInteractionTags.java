/*
 * Draws marker icons over enemy units the selected unit can interact with. A tackle icon goes on
 * each of the four orthogonal neighbours, plus the four diagonals when any carried item has
 * diagonalTackle. A charge icon goes over each enemy that canChargeAt accepts within move distance
 * + 2, if the unit has neither moved nor acted. Nothing is drawn when no unit is selected, it has
 * acted, or it is marked for destroy. renderInteractionsWithTile further requires that it is the
 * unit's team's turn, that no actions are in progress, and that an enemy stands on the tile.
 */
package sports.client.gui;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.client.Renderer;
import sports.client.TextureEntry;
import sports.client.TextureSystem;
import sports.entities.GameInfo;
import sports.entities.Item;
import sports.entities.Unit;
import sports.math.DiamondIterator;
import sports.math.MathUtil;
import sports.math.Vector2i;
import sports.util.CollisionType;
import sports.world.EntitySystem;

public class HUDUnitInteractionTags extends GUIElement
{
	/**
	 * Static texture indices shared by every instance; 0 means not yet looked up, so the lookup
	 * runs only while they are 0.
	 */
	public static int fistTexture;
	public static int chargeTexture;

	public HUDUnitInteractionTags()
	{
		if (fistTexture == 0)
		{
			fistTexture = TextureSystem.get().getTextureIndexByName("interact_tag_tackle.png");
		}

		if (chargeTexture == 0)
		{
			chargeTexture = TextureSystem.get().getTextureIndexByName("interact_tag_charge.png");
		}

		ignoreMouseOver = true;
	}

	@Override public void render(Renderer renderer)
	{
		final Unit unit = Globals.gameClient.getSelectedUnit();

		if (unit == null || unit.alreadyActed || unit.isMarkedForDestroy())
		{
			return;
		}

		renderer.setColor(Color.white);

		renderInteractionsWithTile(renderer, fistTexture, unit, unit.getX() + 1, unit.getY());
		renderInteractionsWithTile(renderer, fistTexture, unit, unit.getX(), unit.getY() + 1);
		renderInteractionsWithTile(renderer, fistTexture, unit, unit.getX(), unit.getY() - 1);
		renderInteractionsWithTile(renderer, fistTexture, unit, unit.getX() - 1, unit.getY());

		for (int itemId : unit.inventory)
		{
			Item item = EntitySystem.getInstance().get(itemId, Item.class);

			// The loop breaks after the first item with diagonalTackle, so the diagonal icons are
			// drawn only once.
			if (item != null && item.diagonalTackle)
			{
				renderInteractionsWithTile(renderer, fistTexture, unit, unit.getX() + 1, unit.getY() + 1);
				renderInteractionsWithTile(renderer, fistTexture, unit, unit.getX() - 1, unit.getY() + 1);
				renderInteractionsWithTile(renderer, fistTexture, unit, unit.getX() + 1, unit.getY() - 1);
				renderInteractionsWithTile(renderer, fistTexture, unit, unit.getX() - 1, unit.getY() - 1);

				break;
			}
		}

		if (!unit.alreadyMoved && !unit.alreadyActed)
		{
			Vector2i unitPos = unit.getPosition();

			// The search radius is move distance + 2; for example, move 5 searches radius 7. Only
			// units whose collision is not NONE count.
			for (Vector2i tile : DiamondIterator.iterate(unitPos, unit.getMoveDistance() + 2))
			{
				Unit other = EntitySystem.getInstance().getUnitAt(tile);

				if (other != null && other.collision != CollisionType.NONE)
				{
					if (other.getTeamType() != unit.getTeamType())
					{
						if (unit.canChargeAt(other))
						{
							renderInteractionsWithTile(renderer, chargeTexture, unit, other.getX(), other.getY());
						}
					}
				}
			}
		}
	}

	private void renderInteractionsWithTile(Renderer renderer, int textureID, Unit selectedUnit, int tx, int ty)
	{
		GameInfo gameInfo = GameInfo.getInstance();

		// These checks run again for each candidate tile.
		if (gameInfo != null && gameInfo.currentTeamTurn == selectedUnit.getTeamType() && !Globals.gameClient.hasActionsInProgress())
		{
			Unit unitAtTile = EntitySystem.getInstance().getUnitAt(tx, ty);

			if (unitAtTile != null && unitAtTile instanceof Unit)
			{
				final Unit other = unitAtTile;

				TextureEntry entry = TextureSystem.get().getTextureEntryByIndex(textureID);

				if (other.getTeamType() != selectedUnit.getTeamType() && entry != null)
				{
					float ox = 0;
					float oy = 0;

					// Isometric projection: sx = (tx - ty) * 16 - camera x and sy = (tx + ty) * 12
					// - camera y, with ox and oy at zero. For example, tile (3, 1) with the camera
					// at (0, 0) gives (32, 48).
					int sx = MathUtil.floorToInt((tx + ox) * 16.0f - (ty + oy) * 16.0f - (int) Globals.gameClient.camera.getX());
					int sy = MathUtil.floorToInt((tx + ox) * 12.0f + (oy + ty) * 12.0f - (int) Globals.gameClient.camera.getY());

					// Raises the icon 26 units above the tile's projected point, before the
					// texture's own render offsets are subtracted.
					sy -= 26;

					sx += -entry.renderOffsetX;
					sy += -entry.renderOffsetY;

					renderer.setColor(Color.white);
					renderer.renderSprite(textureID, false, sx, sy, entry.texture.getTextureWidth(), entry.texture.getTextureHeight(), 100);
				}
			}
		}
	}
}

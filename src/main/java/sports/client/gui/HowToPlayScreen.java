/*
 * Shows the two-page tutorial that comes before hosting or joining a game, drawing small isometric
 * scenes of tiles, units and cursors with hint text. Both pages are drawn every frame side by
 * side, offset by tipsScrollX, so changing page only starts a horizontal slide: show and
 * showBasicTips aim the scroll at 12, showProTips at -500, and update moves tipsScrollX there with
 * a bouncing ease. The two buttons are repositioned during render so they scroll with their pages.
 * Clicking Play hides the screen and, according to what show stored, hosts a game with the stored
 * difficulty or joins the stored server address.
 */
package sports.client.gui;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.server.DifficultyMode;
import sports.world.BlockType;

public class HowToPlayScreen extends GUIElement {

    public GUIButton nextButton;
    public GUIButton playButton;
    boolean basicTips = true;
    int mainMenuBackgroundTextureIndex;
    /**
     * Set by show and read on the Play click: true hosts a game with mode, false joins
     * serverAddress.
     */
    boolean createGame;
    String serverAddress;
    DifficultyMode mode;

    /**
     * Offset added to everything drawn; the first page lies near 0 to 400 relative to it and the
     * pro-tips page from 600 on, so 12 shows the first page and -500 the second.
     */
    int tipsScrollX = 0;
    int animStartX = 0;
    int animEndX = 0;
    /**
     * Time left in the current slide; at zero no slide runs and tipsScrollX stays put.
     */
    int animTimeLeft = 0;
    int animDuration = 500;

    /**
     * Goal terrain textures are looked up by name once, when the screen is constructed.
     */
    int terrainGoalTopIndex = TextureSystem.get().getTextureIndexByName("terrain_goal_top.png");
    int terrainGoalBottomIndex = TextureSystem.get().getTextureIndexByName("terrain_goal_bottom.png");
    int terrainGoalStarIndex = TextureSystem.get().getTextureIndexByName("terrain_goal_star.png");
    int terrainGoalSkullIndex = TextureSystem.get().getTextureIndexByName("terrain_goal_skull.png");

    public HowToPlayScreen() {
        mainMenuBackgroundTextureIndex = TextureSystem.get().getTextureIndexByName("main_menu_background.png");

        x = 0;
        y = 0;
        width = 400;
        height = 300;

        name = "HowToPlayScreen";
        visible = false;

        GUIElement parent = this;

        {
            nextButton = new MainMenuButtonShort();
            nextButton.x = 130;
            nextButton.y = 260;
            nextButton.alignment = GUILabel.LabelAlignment.MIDDLE;
            nextButton.verticalAlignment = GUILabel.LabelVerticalAlignment.MIDDLE;
            nextButton.setText("Next");
            parent.addChild(nextButton);
        }

        {
            playButton = new MainMenuButtonShort();
            playButton.x = 330;
            playButton.y = 260;
            playButton.alignment = GUILabel.LabelAlignment.MIDDLE;
            playButton.verticalAlignment = GUILabel.LabelVerticalAlignment.MIDDLE;
            playButton.setText("Play!");
            parent.addChild(playButton);
        }

        // tipsScrollX is still 0 here, so this starts a short slide from 0 to 12.
        showBasicTips();
    }

    @Override
    public void update(int deltaTime) {
        super.update(deltaTime);

        if(animTimeLeft > 0) {
            animTimeLeft -= deltaTime;
            if(animTimeLeft <= 0) {
                animTimeLeft = 0;
                // Snapping to animEndX when time runs out makes the slide end exactly on target
                // instead of on a rounded intermediate value.
                tipsScrollX = animEndX;
            } else {
                // progress is the remaining fraction, falling from 1 to 0; the term |cos((1 -
                // progress) * 2pi)| * progress is taken away from 1, so the position touches the
                // target wherever the cosine is zero and falls back by a shrinking amount in
                // between, never passing the target.
                float progress = (float)(animTimeLeft / (double)animDuration);
                float bounce_progress = (float)Math.abs(Math.cos((1.0 - progress) * Math.PI * 2.0));
                bounce_progress *= progress;
                bounce_progress = (1.0f - bounce_progress);
                // For the slide from 500 to 12 over 1100: at 275 elapsed progress is 0.75, the
                // cosine is 0 and x is 12; at 550 elapsed |cos(pi)| * 0.5 = 0.5 gives x = 500 +
                // 0.5 * (12 - 500) = 256; at 825 it is back at 12.
                float dx = animStartX + (bounce_progress * (animEndX - animStartX));
                tipsScrollX = (int)dx;
            }
        }
    }

    @Override
    public void render(Renderer renderer) {
        super.render(renderer);

        Font font = getGUI().smallFont;
        Font titleFont = getGUI().titleFont;
        Color textColor = Color.white;
        int grass = TextureSystem.get().getTextureIndexByBlockType(BlockType.DUNGEON_GRASS);
        int touchdown = TextureSystem.get().getTextureIndexByBlockType(BlockType.KNIGHT_TOUCHDOWN_AREA);
        int arrow = TextureSystem.get().getTextureIndexByName("icon_selected_arrow.png");

        int topRow = 165;
        int topRowX = 255 + tipsScrollX;

        titleFont.drawString(18 + tipsScrollX, 10, "HOW TO PLAY", Color.white, -1);

        //RENDER GOAL
        {
            // A 3x3 goal block around tile (0,0): top textures on row -1, skull tiles beside the
            // touchdown tile on row 0, bottom textures on row 1; grass follows from row 2.
            renderLand(renderer, topRowX, topRow, -1, -1, 1, 1, terrainGoalTopIndex);
            renderLand(renderer, topRowX, topRow, 0, -1, 1, 1, terrainGoalTopIndex);
            renderLand(renderer, topRowX, topRow, 1, -1, 1, 1, terrainGoalTopIndex);
            renderLand(renderer, topRowX, topRow, -1, 0, 1, 1, terrainGoalSkullIndex);
            renderLand(renderer, topRowX, topRow, 0, 0, 1, 1, touchdown);
            renderLand(renderer, topRowX, topRow, 1, 0, 1, 1, terrainGoalSkullIndex);
            renderLand(renderer, topRowX, topRow, -1, 1, 1, 1, terrainGoalBottomIndex);
            renderLand(renderer, topRowX, topRow, 0, 1, 1, 1, terrainGoalBottomIndex);
            renderLand(renderer, topRowX, topRow, 1, 1, 1, 1, terrainGoalBottomIndex);

            renderLand(renderer, topRowX, topRow, -1, 2, 3, 3, grass);

            // Units use the same grid as renderLand, 16 pixels across and 12 down per tile, which
            // puts this knight on tile (0,4) inside the grass.
            int knightX = topRowX - 4 * 16;
            int knightY = topRow + 4 * 12;
            renderer.renderSprite(TextureSystem.get().getTextureIndexByName("unit_knight.png"), false, knightX, knightY, 100.0f);
            renderer.renderSprite(TextureSystem.get().getTextureIndexByName("head_bald.png"), false, knightX, knightY, 100.0f);
            renderer.renderSprite(TextureSystem.get().getTextureIndexByName("ball.png"), false, knightX, knightY, 100.0f);

            int skeletonX = topRowX - 3 * 16;
            int skeletonY = topRow + 1 * 12;
            renderer.renderSprite(TextureSystem.get().getTextureIndexByName("unit_skeleton_scout.png"), true, skeletonX, skeletonY, 100.0f);
            renderer.renderSprite(TextureSystem.get().getTextureIndexByName("head_hooded_skull.png"), true, skeletonX, skeletonY, 100.0f);

            int skeletonMedX = topRowX - 2 * 16;
            int skeletonMedY = topRow + 2 * 12;
            renderer.renderSprite(TextureSystem.get().getTextureIndexByName("unit_skeleton.png"), true, skeletonMedX, skeletonMedY, 100.0f);
            renderer.renderSprite(TextureSystem.get().getTextureIndexByName("head_skull.png"), true, skeletonMedX, skeletonMedY, 100.0f);

            int skeleton3X = topRowX - 1 * 16;
            int skeleton3Y = topRow + 3 * 12;
            renderer.renderSprite(TextureSystem.get().getTextureIndexByName("unit_skeleton_scout.png"), true, skeleton3X, skeleton3Y, 100.0f);
            renderer.renderSprite(TextureSystem.get().getTextureIndexByName("head_hooded_skull.png"), true, skeleton3X, skeleton3Y, 100.0f);

            renderer.renderSprite(TextureSystem.get().getTextureIndexByName("goal.png"), false, topRowX, topRow, 100.0f);

            font.drawString(35 + tipsScrollX, topRow + 10, "Score a Touchdown to win!", textColor, 0);

        }

        //RENDER MANUAL CONTROL
        int secondRow = 80;
        int secondRowX = 120 + tipsScrollX;
        font.drawString(secondRowX + 40, secondRow - 10, "LMB to select and move Knights", textColor, 0);
        renderLand(renderer, secondRowX, secondRow, 0, 0, 3, 3, grass);
        // Highlight tint whose alpha pulses on a 700-unit cycle between (128 - 32) / 255 and (128
        // + 32) / 255, about 0.38 to 0.63; the same colour tints every highlight on both pages.
        Color flashColor = new Color(255, 255, 64, 255);
        float pulse = (Globals.gameClient.getCurrentTime() % 700) / 700.0f;
        pulse = (float)(pulse * Math.PI * 2);
        flashColor.a = (128.0f + ((float)Math.sin(pulse) * 32.0f)) / 255.0f;
        // setColor stays in effect for later draws, so the white tiles come out tinted and the
        // colour is set back to white right after.
        renderer.setColor(flashColor);
        int whiteTileTextureIndex = TextureSystem.get().getTextureIndexByName("whiteTile.png");
        renderLand(renderer, secondRowX, secondRow, 0, 0, 3, 3, whiteTileTextureIndex);
        renderer.setColor(Color.white);

        int secondRowKnightX = secondRowX;
        int secondRowKnightY = secondRow + 2 * 12;
        renderer.renderSprite(TextureSystem.get().getTextureIndexByName("unit_knight.png"), false, secondRowKnightX, secondRowKnightY, 100.0f);
        renderer.renderSprite(TextureSystem.get().getTextureIndexByName("head_bald.png"), false, secondRowKnightX, secondRowKnightY, 100.0f);
        renderBounce(renderer, secondRowKnightX + 1, secondRowKnightY, arrow);
        // This light gray stays active until the next setColor call.
        renderer.setColor(Color.lightGray);
        renderer.renderSprite(TextureSystem.get().getTextureIndexByName("mouseSword.png"), false, secondRowKnightX + 4, secondRowKnightY - 4, 100.0f);


        // Buttons are placed from the scrolled coordinates every frame, so each moves with its
        // page: nextButton under the first page, playButton under the second.
        nextButton.x = secondRowX + 2;

        //RENDER TACKLING
        int proTipsX = 600 + tipsScrollX;
        int proTipsY = 70;
        renderer.setColor(Color.white);
        titleFont.drawString(proTipsX - 22, 10, "TACKLING", Color.white, -1);
        renderer.setColor(Color.white);
        int tackleX = proTipsX + 170;
        renderLand(renderer, tackleX, proTipsY, 0, 0, 3, 3, grass);
        renderer.setColor(flashColor);
        // The 1x2 highlight covers tile (1,1), where the skeleton stands, and tile (1,2), where
        // the knight stands.
        renderLand(renderer, tackleX, proTipsY, 1, 1, 1, 2, whiteTileTextureIndex);
        renderer.setColor(Color.white);

        font.drawString(proTipsX - 20, proTipsY, "RMB to tackle and interact", textColor, 0);

        int tackleSkeleX = tackleX;
        int tackleSkeleY = proTipsY + 2 * 12;
        renderer.renderSprite(TextureSystem.get().getTextureIndexByName("unit_skeleton.png"), true, tackleSkeleX, tackleSkeleY, 100.0f);
        renderer.renderSprite(TextureSystem.get().getTextureIndexByName("head_skull.png"), true, tackleSkeleX, tackleSkeleY, 100.0f);

        int tackleKnightX = tackleX - 12 - 4;
        int tackleKnightY = proTipsY + 3 * 12;

        renderer.renderSprite(TextureSystem.get().getTextureIndexByName("unit_knight.png"), false, tackleKnightX, tackleKnightY, 100.0f);
        renderer.renderSprite(TextureSystem.get().getTextureIndexByName("head_bald.png"), false, tackleKnightX, tackleKnightY, 100.0f);

        renderer.renderSprite(TextureSystem.get().getTextureIndexByName("interact_tag_tackle.png"), true, tackleSkeleX, tackleSkeleY - 2 * 12, 100.0f);
        renderBounce(renderer, tackleKnightX + 1, tackleKnightY, arrow);

        renderer.setColor(Color.lightGray);
        renderer.renderSprite(TextureSystem.get().getTextureIndexByName("mouseSword.png"), false, tackleSkeleX + 2, tackleSkeleY - 2, 100.0f);

        //RENDER CHARGING

        proTipsY += 80;

        renderer.setColor(Color.white);
        // Grass for the charge scene spans 3 by 5 tiles from (1,-1); the highlighted column at
        // tile x 2, rows -1 to 3, runs from the skeleton at (2,-1) to the knight at (2,3).
        renderLand(renderer, proTipsX, proTipsY, 1, -1, 3, 5, grass);

        renderer.setColor(flashColor);
        renderLand(renderer, proTipsX, proTipsY, 2, -1, 1, 1, whiteTileTextureIndex);
        renderLand(renderer, proTipsX, proTipsY, 2, 0, 1, 1, whiteTileTextureIndex);
        renderLand(renderer, proTipsX, proTipsY, 2, 1, 1, 1, whiteTileTextureIndex);
        renderLand(renderer, proTipsX, proTipsY, 2, 2, 1, 1, whiteTileTextureIndex);
        renderLand(renderer, proTipsX, proTipsY, 2, 3, 1, 1, whiteTileTextureIndex);

        renderer.setColor(Color.white);
        int chargeKnightX = proTipsX - 16;
        int chargeKnightY = proTipsY + 5 * 12;
        renderer.renderSprite(TextureSystem.get().getTextureIndexByName("unit_knight.png"), false, chargeKnightX, chargeKnightY, 100.0f);
        renderer.renderSprite(TextureSystem.get().getTextureIndexByName("head_bald.png"), false, chargeKnightX, chargeKnightY, 100.0f);
        renderer.renderSprite(TextureSystem.get().getTextureIndexByName("ball.png"), false, chargeKnightX, chargeKnightY, 100.0f);
        renderBounce(renderer, chargeKnightX + 1, chargeKnightY, arrow);

        int chargeSkeletonX = proTipsX + 3 * 16;
        int chargeSkeletonY = proTipsY + 1 * 12;
        renderer.renderSprite(TextureSystem.get().getTextureIndexByName("unit_skeleton.png"), true, chargeSkeletonX, chargeSkeletonY, 100.0f);
        renderer.renderSprite(TextureSystem.get().getTextureIndexByName("head_skull.png"), true, chargeSkeletonX, chargeSkeletonY, 100.0f);

        renderer.renderSprite(TextureSystem.get().getTextureIndexByName("interact_tag_charge.png"), true, chargeSkeletonX, chargeSkeletonY - 2 * 12, 100.0f);
        renderer.setColor(Color.lightGray);
        renderer.renderSprite(TextureSystem.get().getTextureIndexByName("mouseSword.png"), false, chargeSkeletonX + 2, chargeSkeletonY - 4, 100.0f);


        font.drawString(proTipsX + 5 * 16, proTipsY + 50, "Line up with distant enemies", textColor, 0);
        font.drawString(proTipsX + 75, proTipsY + 63, "for a powerful charge attack!", textColor, 0);
        renderer.setColor(Color.white);

        playButton.x = proTipsX + 33;

    }

    /**
     * Lifts the sprite by a bouncing height: |sin(time / 150)| * 0.5 + 1.95 lies between 1.95 and
     * 2.45, which times 16 places it about 31 to 39 pixels above sy.
     */
    public void renderBounce(Renderer renderer, int sx, int sy, int texture) {
        float bounceZ = ((float)Math.abs(Math.sin(Globals.getTime() / 150.0))) * 0.5f + 1.95f;
        sy = (int)(sy - bounceZ * 16);
        renderer.renderSprite(texture, false, sx, sy, 100.0f);
    }

    /**
     * Draws a tw by th block of one texture in isometric layout starting at tile (tx, ty): each x
     * step moves 16 right and 12 down, each y step 16 left and 12 down, e.g. tile (1,0) lands at
     * (sx + 16, sy + 12) and (0,1) at (sx - 16, sy + 12).
     */
    public void renderLand(Renderer renderer, int sx, int sy, int tx, int ty, int tw, int th, int textureIndex) {
        for(int x = 0; x < tw; x++) {
            for(int y = 0; y < th; y++) {
                int rx = sx + ((tx + x) * 16) - ((ty + y) * 16);
                int ry = sy + ((tx + x) * 12) + ((ty + y) * 12);
                renderer.renderSprite(textureIndex, false, rx, ry, 90.0f);
            }
        }
    }

    @Override
    public void onChildClicked(GUIElement child) {
        // Next only slides toward the second page; starting the game is left to playButton.
        if(child == nextButton) {
            showProTips();
        } else if(child == playButton) {
            visible = false;
            if(createGame) {
                Globals.gameClient.hostGame(mode);
            } else {
                Globals.gameClient.joinGame(serverAddress);
            }
        }
    }

    /**
     * Stores how Play should start the game, shows the screen and puts the pages 500 to the right;
     * showBasicTips then starts the slide from there to 12 and resets the button text to Next.
     */
    public void show(boolean createGame, String serverAddress, DifficultyMode mode) {
        this.createGame = createGame;
        this.serverAddress = serverAddress;
        this.mode = mode;
        visible = true;

        tipsScrollX = 500;
        animStartX = tipsScrollX;
        animEndX = 12;
        animDuration = 1100;
        animTimeLeft = animDuration;

        showBasicTips();
    }

    private void showBasicTips() {
        basicTips = true;

        nextButton.setText("Next");

        animStartX = tipsScrollX;
        animEndX = 12;
        animDuration = 1100;
        animTimeLeft = animDuration;

    }

    /**
     * Slides from the current scroll, even in the middle of a slide, to -500, which brings the
     * pro-tips page drawn from 600 to about x 100.
     */
    private void showProTips() {
        basicTips = false;

        nextButton.setText("Play!");

        animStartX = tipsScrollX;
        animEndX = -500;
        animDuration = 1100;
        animTimeLeft = animDuration;

    }

    @Override
    public void renderBackground(Renderer renderer) {
        TextureSystem.get().getTextureEntryByIndex(mainMenuBackgroundTextureIndex);

        // Background scroll on a 7000-unit cycle: the horizontal source offset grows from 0 to
        // 2048 while the vertical one follows a full sine of amplitude 512, e.g. 1750 into the
        // cycle gives progress 0.25, sx = 512 and sy = 512.
        float flProgress = (Globals.gameClient.getCurrentTime() % 7000) / 7000.0f;

        int sx = (int)(flProgress * 512 * 4.0f);
        int sy = (int)(Math.sin(Math.PI * 2 * flProgress) * 512);

        renderer.renderSpriteSubrect(mainMenuBackgroundTextureIndex, 0, 0, 400, 300, sx, sy, 512, 512, 100.0f);
    }

}

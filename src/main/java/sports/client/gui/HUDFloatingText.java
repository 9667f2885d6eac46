/*
 * Shows short text labels anchored to entity positions on the HUD, each living for a set number of
 * milliseconds of update time. addText copies an entity's tile and sub-tile offset into a
 * FloatingText entry. update counts each entry's lifetime down, re-reads the position of entries
 * that follow their entity, and drops expired ones. render draws every live entry, rising and
 * fading by how much of its lifetime has passed.
 */
package sports.client.gui;

import com.google.common.collect.Lists;

import java.util.List;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.client.Renderer;
import sports.entities.Entity;
import sports.math.Vector2i;
import sports.world.EntitySystem;

public class HUDFloatingText extends GUIElement {
    
    /**
     * One label. lifetime counts down from initialLifetime, and their ratio drives both the rise
     * and the fade.
     */
    class FloatingText {
        int entityID;
        boolean followEntity;
        int tx, ty; //whole tiles
        float ox, oy, oz; //sub-tile offset
        String text;
        Color color = new Color(255, 255, 255, 255);
        int screenOffsetX, screenOffsetY;
        int lifetime;
        int initialLifetime;
        
        void render(Renderer renderer) {
            
            Font font = Globals.gameClient.gui.smallFont;
            
            // Converts the anchored tile plus sub-tile offset to screen pixels; the fixed screen
            // offset is added after that.
            Vector2i screenPos = Globals.tileToScreen(tx, ty, ox, oy, oz);
            
            screenPos.x += screenOffsetX;
            screenPos.y += screenOffsetY;
            
            //center
            int tw = font.getWidth(text);
            // Shifts left by half the text width so the text is centred on the anchor, e.g. text
            // 40 pixels wide starts 20 pixels to the left.
            screenPos.x -= (int)(tw * 0.5f);
            
            //float upward during the first quarter of the lifetime
            float lifetimeProgress = 1.0f - ((float)lifetime / initialLifetime);
            // Scales progress so the first quarter of the lifetime maps to 0..1. The clamp below
            // holds the text at the top for the rest of its life.
            float animUpProgress = lifetimeProgress / 0.25f;
            animUpProgress = Math.min(animUpProgress, 1.0f);
            // Sine easing of the rise, up to 15 pixels: at progress 0.125, animUpProgress is 0.5
            // and the text is raised about 10 pixels.
            screenPos.y -= (int)(Math.sin(animUpProgress * Math.PI * 0.5) * 15.0f);
            
            // Works on a copy so the fade below never changes the stored color for later frames.
            Color renderColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
            
            
            //fade out near the end of lifetime
            if(lifetimeProgress > 0.75f) {
                // Maps the last quarter of the lifetime to an alpha scale of 1..0; at progress
                // 0.875, fadeOut is 0.5.
                float fadeOut = 1.0f - ((lifetimeProgress - 0.75f) / 0.25f);
                renderColor.a *= fadeOut;
            }
            
            font.drawString(screenPos.x, screenPos.y, text, renderColor, 0);
        }
    }
    
    /**
     * Live entries, added by addText and removed by update once their lifetime reaches zero or
     * below.
     */
    List<FloatingText> floatingTexts = Lists.newArrayList();

    public HUDFloatingText() {
        x = 0;
        y = 0;
        width = 400;
        height = 300;
        z = 10;
        ignoreMouseOver = true;
        
    }
    
    public void addText(Entity e, boolean followEntity, int duration, Color c, int screenOffsetX, int screenOffsetY, String text) {
        FloatingText entry = new FloatingText();
        entry.entityID = e.entityID;
        entry.followEntity = followEntity;
        entry.lifetime = duration;
        entry.initialLifetime = entry.lifetime;
        entry.text = text;
        // Copies the components rather than keeping c, so later changes to the caller's Color do
        // not reach this entry.
        entry.color.r = c.r;
        entry.color.g = c.g;
        entry.color.b = c.b;
        entry.color.a = c.a;
        
        //position
        entry.tx = e.getX();
        entry.ty = e.getY();
        entry.ox = e.offsetX;
        entry.oy = e.offsetY;
        entry.oz = e.offsetZ;
        
        entry.screenOffsetX = screenOffsetX;
        entry.screenOffsetY = screenOffsetY;
        
        floatingTexts.add(entry);
    }
    
    @Override
    public void render(Renderer renderer) {
        super.render(renderer);
        
        for(FloatingText t : floatingTexts) {
            t.render(renderer);
        }
    }

    @Override
    public void update(int deltaTime) {
        super.update(deltaTime);
        
        List<FloatingText> expireFloatingTexts = Lists.newArrayList();
        
        for(FloatingText t : floatingTexts) {
            t.lifetime -= deltaTime;
            
            if(t.lifetime <= 0) {
                expireFloatingTexts.add(t);
            }
            
            // For following entries the anchor is re-read each update from the entity with the
            // stored ID. Other entries keep the position captured in addText.
            if(t.followEntity) {
                //update position
                Entity e = EntitySystem.getInstance().get(t.entityID);
                t.tx = e.getX();
                t.ty = e.getY();
                t.ox = e.offsetX;
                t.oy = e.offsetY;
                t.oz = e.offsetZ;
            }
        }
        
        //queue the deletions to prevent the concurrent modification error
        for(FloatingText t : expireFloatingTexts) {
            floatingTexts.remove(t);
        }
    }
}

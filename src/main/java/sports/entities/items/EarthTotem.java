/*
 * Implements a deployable totem that sets off an earthquake one turn after it is placed. deploy
 * moves it from the carrier onto the target tile and lights it: the count becomes 1, pickup is
 * turned off, and a client spawns an angry particle effect. At the next preEndTurn the server
 * builds an EarthquakeAction from the totem's position and id, sends it and enacts it locally.
 * destroyEntity removes the angry effect and leaves a block-burst effect on the client.
 */
package sports.entities.items;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import sports.Globals;
import sports.TeamType;
import sports.action.EarthquakeAction;
import sports.client.TextureSystem;
import sports.entities.Item;
import sports.entities.Unit;
import sports.entities.effects.BlockExplodeEffect;
import sports.entities.effects.EarthTotemAngryEffect;
import sports.math.Vector2i;
import sports.world.EntitySystem;

/**
 * Totem placed by a unit. Triggers an earthquake at its position one turn after being placed.
 */

public class EarthTotem extends Item
{
    int areaRadius = 8;
    
    /**
     * Turns left until the quake; -1 means the totem is not lit. Tag 40 marks the field for Kryo's
     * TaggedFieldSerializer.
     */
    @TaggedFieldSerializer.Tag(40)
    public int detonateInTurns = -1;
    
    EarthTotemAngryEffect effect;
    
    public EarthTotem() {
        itemName = "Earth Totem";
        itemDescription = "Place to bring down the Earth God's wrath.";
        itemDescriptionDeployable = itemDescription+" LEFT CLICK to place.";
        
        deployRange = 1;
        deployable = true;
        // Unlike the bomb, the totem may be placed in a touchdown area.
        canDeployInTouchDownArea = true;
        
        textureIndex = TextureSystem.get().getTextureIndexByName("item_earth_totem.png");
    }
    
    @Override
    public void deploy(Vector2i dest) {
        Unit unit = this.getCarrier();
        // Without a carrier, deploy does nothing: the totem is neither moved nor lit.
        if (unit == null) { return; }
        unit.dropItem(this);
        
        this.setPos(dest.x, dest.y);
        
        lightFuse();
    }
    
    public void lightFuse() {
        // The first preEndTurn after placement takes the count from 1 to 0 and triggers the quake.
        detonateInTurns = 1;
        this.canPickup = false;
       
        if (Globals.isClient()) {
            
            effect = new EarthTotemAngryEffect();
            effect.setPos(this.getX(), this.getY());
            EntitySystem.getInstance().addClientsideEntity(effect);
            effect.initParticleSystem();
        }
    }
    
    @Override
    public void preEndTurn(TeamType nextTeamTurn, TeamType lastTeamTurn) {
        super.preEndTurn(nextTeamTurn, lastTeamTurn);
        if (detonateInTurns > 0) {
            detonateInTurns--;
            if (detonateInTurns <= 0) {
                // The server enacts the action directly, while the bomb instead adds its action to
                // the AI queue.
                if (Globals.isServer()) {
                    EarthquakeAction action = new EarthquakeAction(this.getPosition(), this.entityID);
                    Globals.gameServer.sendAction(action);
                    action.enact();
                }
            }
        }
    }
    
    
    

    @Override
    public void destroyEntity() {
        // The effect field is set only where lightFuse ran on a client, so only a lit totem leaves
        // the burst effect. The local variable below shadows that field.
        if (this.effect != null) {
            this.effect.destroyEntity();
            
            if (Globals.isClient()) {
                BlockExplodeEffect effect = new BlockExplodeEffect();
                effect.setPos(this.getX(), this.getY());
                EntitySystem.getInstance().queueAddEntity(effect);
                effect.initParticleSystem();
            }
        }
        
        super.destroyEntity();
    }
}

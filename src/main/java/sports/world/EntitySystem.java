/*
 * Keeps the current thread's registry of entities, keyed by integer ID. add hands out rising
 * positive IDs from 1, while addClientsideEntity hands out falling negative IDs from -1, so the
 * two counters give disjoint ranges. Additions and removals can be deferred: queueAddEntity and
 * addToDestroyList collect entities, and applyAddEntitiesList and applyDestroyList commit them
 * later rather than altering the map during a caller's loop. The lookup helpers scan every entity
 * in turn to match position, class or team.
 */
package sports.world;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sports.Globals;
import sports.TeamType;
import sports.entities.Entity;
import sports.entities.Goal;
import sports.entities.Unit;
import sports.math.Vector2i;

public final class EntitySystem implements Iterable<Entity> {

    /**
     * Each thread gets its own EntitySystem, created on its first getInstance call; entities added
     * on one thread are not visible from another.
     */
    private static ThreadLocal<EntitySystem> instance = new ThreadLocal<>();
	public static EntitySystem getInstance() {
        EntitySystem result = instance.get();
        if (result == null) {
            result = new EntitySystem();
            instance.set(result);
        }
        return result;
	}

	private Map<Integer, Entity> entityMap = Maps.newHashMap();
	public int nextEntityID = 1;
    public int nextClientsideEntityID = -1;

    /**
     * Raised only by add and set, and never lowered by a negative ID, so client-side entities
     * leave it unchanged.
     */
    public int highestEntityID = 0;

    /**
     * Stays true for the whole of reset, so isResetting reports true while each entity's
     * destroyEntity runs.
     */
    public boolean resetting = false;

	private Map<Integer, Entity> destroyMap = Maps.newHashMap();
	private ArrayList<Entity> entitiesToAdd = new ArrayList<>();

	private EntitySystem() {}
	
	public Entity get(int id) { return entityMap.get(id); }
	public int size() { return entityMap.size(); }
	
	public int add(Entity entity) {
		if (entity == null) {
			throw new NullPointerException("Tried to add null entity!");
		}
		// Post-increment: the entity gets the current counter value and the next add gets one
		// more, so the first add returns 1 and leaves the counter at 2.
		int id = nextEntityID++;
		entity.entityID = id;
		entityMap.put(id, entity);
        highestEntityID = Math.max(highestEntityID, id);
        // Called only after the ID is assigned and the entity is in the map.
        entity.onEntityAdded();
		return id;
	}

    public int addClientsideEntity(Entity entity) {
        if (entity == null) {
            throw new NullPointerException("Tried to add null clientside entity!");
        }
        // Post-decrement: the first client-side entity gets -1 and the next gets -2.
        int id = nextClientsideEntityID--;
        entity.entityID = id;
        entityMap.put(id, entity);
        entity.onEntityAdded();
        return id;
    }

    public void queueAddEntity(Entity entity) {
        entitiesToAdd.add(entity);
    }
	
	/**
	 * Stores under an ID the caller chooses, without moving nextEntityID or calling onEntityAdded;
	 * any entity already under that ID is replaced.
	 */
	public void set(int id, Entity entity) {
		entityMap.put(id, entity);
        highestEntityID = Math.max(highestEntityID, id);
    }
	
	private boolean remove(int id) {
		return entityMap.remove(id) != null;
	}
	
	public <T extends Entity> T get(int id, Class<T> entityClass) {
		Entity e = entityMap.get(id);
		// Returns null both when no entity has the ID and when the entity is not the requested
		// class or a subclass of it.
		if (e != null && entityClass.isAssignableFrom(e.getClass())) {
			return entityClass.cast(e);
		} else {
			return null;
		}
	}

	public void addToDestroyList(Entity entity) {
		// Keyed by entityID, so marking the same entity twice leaves a single entry; the entity
		// stays in the main map until applyDestroyList runs.
		destroyMap.put(entity.entityID, entity);
	}
	
	public void applyDestroyList() {
		for (Map.Entry<Integer, Entity> entry : destroyMap.entrySet()) {
			remove(entry.getKey());
		}
		destroyMap.clear();
	}

    public void applyAddEntitiesList() {
        // Queued entities get their IDs only here: a negative client-side ID when running as
        // client, otherwise a server ID.
        for (Entity e : entitiesToAdd) {
            if (Globals.isClient()) {
                addClientsideEntity(e);
            } else {
                add(e);
            }
        }
        // Clearing afterwards means that calling this twice does not add an entity twice.
        entitiesToAdd.clear();
    }
	
	/**
	 * Compares exact coordinates against every entity, including ones already marked for destroy.
	 */
	public List<Entity> getEntitiesAt(Vector2i pos) {
		List<Entity> results = Lists.newArrayList();
		for (Entity e : this) {
			if (pos.x == e.getX() && pos.y == e.getY()) {
				results.add(e);
			}
		}
		return results;
	}
	
	public List<Unit> getUnitsOnTeam(TeamType team) {
		List<Unit> results = Lists.newArrayList();
		for (Entity e : this) {
			if (e instanceof Unit) {
				Unit u = (Unit)e;
				if (u.getTeamType() == team) {
					results.add(u);
				}
			}
		}
		return results;
	}
	
	public Unit getUnitAt(Vector2i tile) {
		return getUnitAt(tile.x, tile.y);
	}
	
	/**
	 * Unlike getEntitiesAt, this skips entities marked for destroy; if two units share a tile,
	 * hash-map order decides which one is returned.
	 */
	public Unit getUnitAt(int tileX, int tileY) {
		for (Entity e : EntitySystem.getInstance()) {
			if (!e.isMarkedForDestroy()) {
				if (tileX == e.getX() && tileY == e.getY() && e instanceof Unit) {
					return (Unit)e;
				}
			}
		}
		return null;
	}
	
	/**
	 * Does not skip entities marked for destroy; returns the first match in hash-map order, or
	 * null.
	 */
	public<T extends Entity> T getFirstEntityAt(int tileX, int tileY, Class<T> entityClass) {
		for (Entity e : EntitySystem.getInstance()) {
			if (tileX == e.getX() && tileY == e.getY() && entityClass.isAssignableFrom(e.getClass())) {
				return entityClass.cast(e);
			}
		}
		return null;
	}

	@Override
	public Iterator<Entity> iterator() {
		return entityMap.values().iterator();
	}

    public boolean has(int entityID) { return entityMap.containsKey(entityID); }

	/**
	 * Builds a fresh list, so later changes to the map do not affect a caller looping over the
	 * result.
	 */
	public<T extends Entity> Iterable<T> getEntitiesOfType(Class<T> type) {
		List<T> results = Lists.newArrayList();
		for (Entity e : this) {
			if (type.isAssignableFrom(e.getClass())) {
				results.add(type.cast(e));
			}
		}
		return results;
	}
	
	public Goal getGoal(TeamType team) {
		// TODO use a hashmap to speed this up
		for (Goal goal : EntitySystem.getInstance().getEntitiesOfType(Goal.class)) {
			if (goal.getTeamType() == team) {
				return goal;
			}
		}
		return null;
	}
	
	public void reset() {
        resetting = true;
		// destroyEntity runs on every entity before the map is cleared; pending adds and destroys
		// are then dropped, and the counters restart at 1 and -1.
		for (Entity e : entityMap.values()) {
			e.destroyEntity();
		}
		entityMap.clear();
        entitiesToAdd.clear();
		nextEntityID = 1;
        nextClientsideEntityID = -1;
        highestEntityID = 0;
		destroyMap.clear();
        resetting = false;
	}

    public boolean isResetting() { return resetting; }
}

package sports.math;

import java.util.ArrayList;
import java.util.List;

/**
 * One destination found by ValidMoveFinder: the path to it and the zone tackles suffered on the way.
 */
public class MoveInfo {
    private final List<Vector2i> path;
    private final int retaliationCount;

    /**
     * @param path the steps after the start tile, ending on the destination
     */
    public MoveInfo(List<Vector2i> path, int retaliationCount) {
        this.path = path;
        this.retaliationCount = retaliationCount;
    }

    /** Returns a new list each call, so the caller may change it. */
    public List<Vector2i> getPath() {
        return new ArrayList<>(path);
    }

    public Vector2i endPos() {
        return new Vector2i(path.get(path.size() - 1));
    }

    /** The number of steps. */
    public int distance() {
        return path.size();
    }

    public int getRetaliationCount() {
        return retaliationCount;
    }
}

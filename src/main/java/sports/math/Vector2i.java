package sports.math;

/**
 * A mutable integer 2D vector with value equality, so it can be a map key. The instance methods
 * change this vector and return it; the static ones return a new vector.
 */
public class Vector2i {
    public int x;
    public int y;

    public Vector2i() {
    }

    public Vector2i(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Vector2i(Vector2i other) {
        this(other.x, other.y);
    }

    public static Vector2i zero() {
        return new Vector2i();
    }

    public static Vector2i add(Vector2i a, Vector2i b) {
        return new Vector2i(a.x + b.x, a.y + b.y);
    }

    public static Vector2i scale(Vector2i v, int s) {
        return new Vector2i(v.x * s, v.y * s);
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void set(Vector2i other) {
        set(other.x, other.y);
    }

    public Vector2i add(int dx, int dy) {
        x += dx;
        y += dy;
        return this;
    }

    public Vector2i add(Vector2i other) {
        return add(other.x, other.y);
    }

    public Vector2i sub(int dx, int dy) {
        return add(-dx, -dy);
    }

    public Vector2i sub(Vector2i other) {
        return sub(other.x, other.y);
    }

    public Vector2i mult(int s) {
        x *= s;
        y *= s;
        return this;
    }

    /**
     * Replaces each component by its sign, so an axis-aligned vector becomes a unit step.
     */
    public Vector2i normalise() {
        x = Integer.signum(x);
        y = Integer.signum(y);
        return this;
    }

    public Vector2i abs() {
        x = Math.abs(x);
        y = Math.abs(y);
        return this;
    }

    public int manhattanSize() {
        return Math.abs(x) + Math.abs(y);
    }

    public int manhattanDistance(Vector2i other) {
        return Math.abs(x - other.x) + Math.abs(y - other.y);
    }

    /** Euclidean distance. */
    public float distancef(Vector2i other) {
        float dx = x - other.x;
        float dy = y - other.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Vector2i)) {
            return false;
        }
        Vector2i other = (Vector2i) o;
        return x == other.x && y == other.y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}

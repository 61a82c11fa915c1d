package unnamed;

/** Callbacks a SpriteMover asks while it moves its owner over the terrain. */
public interface SpriteListener {
    boolean checksWalls();

    boolean checksCeiling();

    void onLand(int impulseY);
}

package unnamed;

// A path the player rides (SonicPlayer.rideTrack): its slope, direction, scale and surface height.
public interface Track {

    int slopeAccel(int gravity);

    boolean isForward();

    Scale getScale();

    /**
     * stepX and stepY each take a speed and give the move along their own axis.
     */
    int stepX(int speed);

    int stepY(int speed);

    /**
     * The surface height of the track at x.
     */
    int surfaceY(int x);
}

package unnamed;

public final class AnimPlayer {
    
    // -------------------------------------------------------------------------
    
    private static boolean paused = false;
    
    // -------------------------------------------------------------------------
    
    private Animation anim;
    public boolean stopped;
    
    /** Ticks since the current frame started. */
    private int frameTimer;
    public byte frame;
    public short sequence;
    private short flip;
    public boolean loop;
    
    /** True after a non-looping animator reaches its final frame and stops advancing. */
    public boolean ended;
    public byte flipIndex;
    
    // -------------------------------------------------------------------------
    
    public AnimPlayer(Animation anim) {
        this.anim = anim;
        
        // set default animation
        this.sequence = 0;
        this.flip = DrawUtil.FLIP_FLAGS[0];
        this.flipIndex = 0;
        
        // set default loop state
        this.loop = true;
    }
    
    // -------------------------------------------------------------------------
    
    public AnimPlayer(Animation anim, int sequence, boolean loop, int flip) {
        this.anim = anim;
        
        // set default animation
        this.sequence = (short) sequence;
        this.flip = DrawUtil.FLIP_FLAGS[flip];
        this.flipIndex = (byte) flip;
        
        // set default loop state
        this.loop = loop;
    }
    
    // -------------------------------------------------------------------------
    
    /** Selects a sequence; a different sequence restarts from the first frame. */
    public final void setSequence(int sequence) {
        if (this.sequence != (short) sequence) {
            reset();
        }
        this.sequence = (short) sequence;
    }
    
    // -------------------------------------------------------------------------
    
    public final void setFlip(int flip) {
        this.flip = DrawUtil.FLIP_FLAGS[flip];
        this.flipIndex = (byte) flip;
    }
    
    // -------------------------------------------------------------------------
    
    /** Sets sequence, flip and loop mode, then draws the current frame. */
    private void drawSeq(GraphicsContext g, int sequence, int x, int y, boolean loop, int flip, boolean fixed) {
        if (this.sequence != (short) sequence) {
            reset();
        }
        
        this.sequence = (short) sequence;
        this.flip = DrawUtil.FLIP_FLAGS[flip];
        this.flipIndex = (byte) flip;
        this.loop = loop;
        drawInternal(g, x, y, fixed);
    }
    
    // -------------------------------------------------------------------------
    
    /** Draws the current frame at the given coordinates, converted to fixed point. */
    public final void draw(GraphicsContext g, int x, int y) {
        drawInternal(g, x, y, true);
    }
    
    // -------------------------------------------------------------------------
    
    /** Plays an animation at a supplied screen coordinate, looping option, and flip mode. */
    public final void drawAt(GraphicsContext g, int sequence, int x, int y, boolean loop, int flip) {
        drawSeq(g, sequence, x, y, loop, flip, true);
    }
    
    // -------------------------------------------------------------------------

    /** Advances the frame timer and moves to the next frame when it is due. */
    public final void update() {
        frameTimer++;
        anim.select(sequence);
        anim.select(frame);
        
        if (anim.isDue(frameTimer)) {
            boolean endedOnThisFrame = false;
            if ((frame < (anim.frameCount(sequence))) && !ended) {
                endedOnThisFrame = true;
            }
            ++frame;
            if (frame >= (anim.frameCount(sequence))) {
                if (loop) {
                    frameTimer = 0;
                    frame = 0;
                } else {
                    frame = (byte) ((anim.frameCount(sequence)) - 1);
                    ended = true;
                    if (endedOnThisFrame) {
                        return;
                    }
                }
            } else {
                frameTimer = 0;
            }
        }
    }
    
    // -------------------------------------------------------------------------
    
    /**
     * Draws the current frame of the currently selected animation sequence.
     *
     * @param g the graphics context to draw in
     * @param x the base x-coordinate of the anchor point in pixels
     * @param y the base y-coordinate of the anchor point in pixels
     */
    private void drawInternal(GraphicsContext g, int x, int y, boolean fixed) {
        anim.select(sequence);
        if (fixed) {
            anim.drawFrame(g, sequence, frame, Draw.toFixed(x), Draw.toFixed(y), flip);
        } else {
            anim.drawFrame(g, sequence, frame, x, y, flip);
        }
        
        if (stopped) {
            return;
        }

        if (paused) {
            return;
        }

        update();
    }
    
    // -------------------------------------------------------------------------
    
    /** Clears the ended flag and rewinds to the first frame. */
    public final void reset() {
        ended = false;
        frame = 0;
    }
    
    // -------------------------------------------------------------------------
    
    /** Gets the width of the current frame in pixels. */
    public final int getWidth() {
        return Draw.fromFixed(anim.frameWidth(sequence, frame));
    }
    
    // -------------------------------------------------------------------------
    
    /** Gets the height of the current frame in pixels. */
    public final int getHeight() {
        return Draw.fromFixed(anim.frameHeight(sequence, frame));
    }
    
    // -------------------------------------------------------------------------
    
}

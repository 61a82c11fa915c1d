/*
 * Drives a ground object that hops toward the player within a fixed horizontal range and plays a
 * one-shot animation on a long timer. update runs a three-state machine: idle on the ground, an
 * airborne hop, and a one-shot sequence 2. It picks facing and hop direction from the player's
 * centre, while draw shows the current animation and bounds. All frogs share one lazily loaded
 * Animation, which releaseAnimation clears so that the next constructor loads it again.
 */
package unnamed;

public final class Frog extends GameObject {

    private int speedX;
    private int velocityY;
    /**
     * Left and right ends of the range, fixed at construction; reset puts the frog back at their
     * midpoint.
     */
    private int startX;
    private int endX;
    private static Animation sprite;
    /**
     * 0 on the ground, 1 in a hop, 2 playing sequence 2 once before going back to 0.
     */
    private int state;
    private int proximity;
    private boolean playerSeen;
    private int seenTime;
    /**
     * Starts at 1 so a hop is allowed before the player is first seen; after that, 0 marks the
     * frame that starts state 2.
     */
    private int idleTimer;

    public static void releaseAnimation() {
        sprite = null;
    }

    public Frog(int type, int x, int y, int tx, int ty, int w, int h) {
        super(type, x, y, tx, ty, w, h);
        speedX = 192;
        velocityY = 0;
        playerSeen = false;
        seenTime = 0;
        idleTimer = 1;
        // The range is 5120 units wide, and the frog starts at its middle, on the ground.
        rangeSpan = 5120;
        startX = posX;
        endX = posX + rangeSpan;
        if (sprite == null)
            sprite = new Animation("/animation/frog");
        currentAnimation = sprite.createPlayer(0, true, 0);
        posX += rangeSpan >> 1;
        posY = groundYAt(posX, posY);
        playerSeen = false;
    }

    /**
     * Puts the frog back at the range midpoint on the ground, idle and unseen, and rebuilds the
     * hit box.
     */
    public final void reset() {
        posX = startX + (rangeSpan >> 1);
        posY = groundYAt(posX, posY);
        playerSeen = false;
        state = 0;
        velocityY = 0;
        updateBounds(posX, posY);
    }

    public final void update() {
        if(defeated) {
            return;
        }
        // Positions are divided by 64 for the proximity check, which covers the range from startX
        // to endX.
        proximity = getPlayerProximity(posX >> 6, posY >> 6, 88, 160, startX >> 6, endX >> 6, 20);
        int prevX = posX;
        int prevY = posY;
        switch (state) {
            case 0:
                // Flip 2 is used when the player is to the right, flip 0 otherwise.
                if (posX < StageObject.player.getCenterX()) {
                    currentAnimation.setSequence(0);
                    currentAnimation.setFlip(2);
                    currentAnimation.loop = true;
                } else {
                    currentAnimation.setSequence(0);
                    currentAnimation.setFlip(0);
                    currentAnimation.loop = true;
                }
                if (isPlayerNear() && !playerSeen) {
                    seenTime = SonicPlayer.getTime();
                    playerSeen = true;
                }
                if (playerSeen) {
                    // Counts from the first sighting, offset by 60 and wrapping every 4800: zero
                    // first comes at a time difference of 4740, then every 4800 after that.
                    idleTimer = (SonicPlayer.getTime() - seenTime + 60) % 4800;
                    if (idleTimer == 0) {
                        state = 2;
                        if (currentAnimation.flipIndex == 2) {
                            currentAnimation.setSequence(2);
                            currentAnimation.setFlip(2);
                            currentAnimation.loop = false;
                        } else if (currentAnimation.flipIndex == 0) {
                            currentAnimation.setSequence(2);
                            currentAnimation.setFlip(0);
                            currentAnimation.loop = false;
                        }
                    }
                }
                // A hop starts only when getPlayerProximity returns 0 and this is not the frame
                // that entered state 2; speedX is first turned to point at the player.
                if (proximity == 0 && idleTimer != 0) {
                    if(posX < StageObject.player.getCenterX()) {
                        if (speedX < 0) {
                            speedX = -speedX;
                        }
                    }
                    else if (speedX > 0) {
                        speedX = -speedX;
                    }
                    // The hop happens only if ten steps of speedX stay strictly inside the range:
                    // at 192 per step, that is 1920 units ahead.
                    if (posX + speedX * 10 > startX && posX + speedX * 10 < startX + rangeSpan) {
                        state = 1;
                        if (currentAnimation.flipIndex == 2) {
                            currentAnimation.setSequence(1);
                            currentAnimation.setFlip(2);
                            currentAnimation.loop = false;
                        } else if (currentAnimation.flipIndex == 0) {
                            currentAnimation.setSequence(1);
                            currentAnimation.setFlip(0);
                            currentAnimation.loop = false;
                        }
                        // Upward launch speed; gravity is added to it each frame in state 1,
                        // turning the hop into an arc.
                        velocityY = -1100;
                    }
                }
                posY = groundYAt(posX, posY);
                break;
            // State 2 holds still and returns before trackMove.
            case 2:
                if (currentAnimation.ended) {
                    state = 0;
                    if (currentAnimation.flipIndex == 2) {
                        currentAnimation.setSequence(0);
                        currentAnimation.setFlip(2);
                        currentAnimation.loop = true;
                        return;
                    }
                    if (currentAnimation.flipIndex == 0) {
                        currentAnimation.setSequence(0);
                        currentAnimation.setFlip(0);
                        currentAnimation.loop = true;
                        return;
                    }
                }
                return;
            case 1:
                posX += speedX;
                // Landing is detected when the next vertical step would pass the ground; the frog
                // snaps to the ground and plays sequence 2 facing the player.
                if (posY + velocityY > groundYAt(posX, posY)) {
                    posY = groundYAt(posX, posY);
                    state = 0;
                    if (posX < StageObject.player.getCenterX()) {
                        currentAnimation.setSequence(2);
                        currentAnimation.setFlip(2);
                        currentAnimation.loop = false;
                    } else {
                        currentAnimation.setSequence(2);
                        currentAnimation.setFlip(0);
                        currentAnimation.loop = false;
                    }
                } else {
                    velocityY += StageObject.gravity;
                    posY += velocityY;
                }
                // If the hop animation ends before landing, the frog also returns to state 0, and
                // state 0 snaps it to the ground on the next update.
                if (currentAnimation.ended) {
                    state = 0;
                    if (posX < StageObject.player.getCenterX()) {
                        currentAnimation.setSequence(2);
                        currentAnimation.setFlip(2);
                        currentAnimation.loop = false;
                    } else {
                        currentAnimation.setSequence(2);
                        currentAnimation.setFlip(0);
                        currentAnimation.loop = false;
                    }
                }
                break;
            default:
                return;
        }
        // Reports this frame's movement, reached only from states 0 and 1.
        trackMove(prevX, prevY, posX, posY);
    }

    public final void draw(GraphicsContext g) {
        if(defeated) {
            return;
        }
        drawAnim(g, currentAnimation);
        drawBounds(g);
    }

    /**
     * Hit box 1280 units square, offset 640 left of x and 1280 above y.
     */
    public final void updateBounds(int x, int y) {
        hitBox.set(x - 640, y - 1280, 1280, 1280);
    }
}

/*
 * Moves an owner object through the tile map in one of two states: in state 0 it follows the
 * ground along a surface angle using speed, and in state 1 it flies using impulseX/impulseY under
 * gravity. attach fixes a tracked world point at the owner's bottom centre and keeps its offset
 * from posX/posY. Each update applies gravity, then advance splits the frame's motion into
 * remainingX/remainingY and calls walkTiles or traceEdges until both are zero; either one may
 * switch state partway through. Wall, ceiling and landing contacts each use up one count from
 * remaining, which isDone checks. The four TileProbe fields are static scratch shared by all
 * instances, and each method loads a cell into a probe before reading it.
 */
package unnamed;

public final class SpriteMover extends StageObject {

    /**
     * The object being moved; its bounds set the tracked point and halfSize in attach, and its
     * height places the head in ceiling checks.
     */
    private StageObject owner;
    public SpriteListener listener;

    /**
     * Tracked point in world units: the bottom centre of the owner's bounds at attach, then moved
     * by every step.
     */
    private int worldX, worldY;
    /**
     * Airborne velocity used in state 1; update adds gravity to impulseY each frame.
     */
    private int impulseX, impulseY;
    /**
     * Ground speed along angle, used in state 0.
     */
    private int speed;
    /**
     * 0 means on the ground and handled by walkTiles; 1 means airborne and handled by traceEdges.
     * attach sets 1.
     */
    private int state;
    private int angle;

    /**
     * Motion still to apply this frame; advance keeps looping until both parts are zero.
     */
    private int remainingX, remainingY;

    /**
     * Tracked point minus posX/posY, so getOwnerX/getOwnerY can map the tracked point back.
     */
    private int offsetX, offsetY;
    /**
     * Half the owner's width; walls are probed this far to each side of worldX.
     */
    private int halfSize;
    private int negHalfSize;

    /**
     * Vertical offset for wall probes: -512 samples walls one cell (512 units) above the tracked
     * point. lowerLimit starts at the same value.
     */
    private int upperLimit = -8 * 64;
    private int lowerLimit = upperLimit;

    /**
     * Contact budget: each wall hit, landing or ceiling hit subtracts one, and isDone is true once
     * it is at or below zero.
     */
    public int remaining = 1;

    private static TileProbe probeMain = new TileProbe();
    private static TileProbe probeAlt = new TileProbe();

    /**
     * Set when a wall check in traceEdges stops horizontal motion, so the step loop breaks after
     * the position is committed.
     */
    private boolean moved;

    private static TileProbe probeHere = new TileProbe();
    private static TileProbe probeAhead = new TileProbe();

    public SpriteMover(int x, int y, int dx, int dy, StageObject owner, int layer) {
        attach(x, y, dx, dy, owner);
        this.layer = layer;
    }

    public final void attach(int x, int y, int dx, int dy, StageObject owner) {
        int s;

        state = 1;
        posX = x;
        posY = y;
        impulseX = dx;
        impulseY = dy;
        this.owner = owner;
        // The owner's bounds must be refreshed at the new position before they are read below.
        this.owner.updateBounds(posX, posY);

        Bounds b = this.owner.getBounds();
        // Example: bounds with left 1000, right 1640 and bottom 3000 give worldX 1320, worldY 3000
        // and halfSize 320.
        worldX = (b.left + b.right) >> 1;
        worldY = b.bottom;

        offsetX = worldX - posX;
        offsetY = worldY - posY;

        s = b.width() >> 1;
        halfSize = s;
        negHalfSize = -s;
    }

    public final void update() {
        switch (state) {
            case 0:
                if (speed != 0) {
                    // On the ground, gravity changes speed only by its share along the slope, and
                    // only while already moving; at speed 0 the sprite stays put even on a slope.
                    speed += Draw.sin(angle) * gravity / 100;
                }
                break;
            case 1:
                impulseY += gravity;
                break;
        }
        advance();
    }

    public final int getOwnerX() {
        return worldX - offsetX;
    }

    public final int getOwnerY() {
        return worldY - offsetY;
    }

    private void advance() {
        switch (state) {
            case 0:
                // Ground motion is split into x and y parts; the products are divided by 100, the
                // scale this code assumes for Draw.cos and Draw.sin.
                remainingX = speed * Draw.cos(angle) / 100;
                remainingY = speed * Draw.sin(angle) / 100;
                break;
            case 1:
                remainingX = impulseX;
                remainingY = impulseY;
                break;
        }
        // The state is checked again on each pass, because walkTiles and traceEdges can switch
        // between ground and air and leave a remainder for the other one.
        while (remainingX != 0 || remainingY != 0) {
            switch (state) {
                case 0:
                    walkTiles();
                    break;
                case 1:
                    traceEdges();
                    break;
            }
        }
    }

    private void walkTiles() {
        // Cell coordinates at 512 units per cell; floorDiv puts negative positions in the cell
        // below zero.
        int startX = floorDiv(worldX, 512);
        int startY = floorDiv(worldY, 512);
        MapLoader.loadCell(worldX / 512, worldY / 512, layer, probeMain);
        int prevX, prevY;
        int edge = probeMain.getAngle(angle);
        int newEdge = edge;
        int majorAxis = 0;
        boolean finished = false;
        int oldSpeed;

        oldSpeed = speed;
        do {
            prevX = worldX;
            prevY = worldY;
            newEdge = probeMain.getAngle(edge);
            // The slope difference wraps around 360: edges 350 and 10 differ by 340, which folds
            // to 20 and keeps the sprite on the ground.
            int diff = Math.abs(edge - newEdge);
            if (diff > 180) {
                diff = 360 - diff;
            }
            // a sharp change of slope throws the sprite off the ground
            if (diff >= 40) {
                // The current ground speed becomes airborne impulse along the old edge, and angle
                // is reset to 0.
                impulseX = speed * Draw.cos(edge) / 100;
                impulseY = speed * Draw.sin(edge) / 100;
                state = 1;
                angle = 0;
                return;
            }
            edge = newEdge;
            // Surfaces with edge in (45,135] or (225,315] are walked along y; all others are
            // walked along x.
            majorAxis = edge > 45 && edge <= 135 || edge > 225 && edge <= 315 ? 0 : 1;
            if (majorAxis != 0) {
                // searchDown decides whether the floor search below moves down or up when the
                // column reads 0.
                boolean downSlope = probeMain.searchDown(worldX >> 6, probeMain.getAngle(angle));
                if (remainingX == 0) {
                    finished = true;
                } else {
                    if (remainingX > 0) {
                        // Moves at most to the next cell edge per pass, so each cell is probed in
                        // turn; finished is set only when the rest of the step fits inside the
                        // current cell.
                        if ((worldX + remainingX) >> 6 >= blockLeft(startX + 1) >> 6) {
                            startX++;
                            worldX = blockLeft(startX);
                        } else {
                            worldX += remainingX;
                            finished = true;
                        }
                    } else if ((worldX + remainingX) >> 6 <= blockRight(startX - 1) >> 6) {
                        startX--;
                        worldX = blockRight(startX);
                    } else {
                        worldX += remainingX;
                        finished = true;
                    }
                    if (remainingX > 0) {
                        // With sign -1 this is a single probe, 512 units above the tracked point
                        // and halfSize ahead. On a hit, worldX snaps to the contact, x motion
                        // stops, and speed is rebuilt from the vertical part of the impulse alone.
                        int t = scanWallRight(worldX, worldY, halfSize, -8 * 64, angle, -1);
                        if (t >= 0) {
                            applyAngle(edge);
                            impulseX = 0;
                            updateSpeed(edge);
                            worldX = t;
                            remainingX = 0;
                            startX = floorDiv(worldX, 512);
                            remaining--;
                        }
                    } else if (remainingX < 0) {
                        int t = scanWallLeft(worldX, worldY, negHalfSize, -8 * 64, angle, -1);
                        if (t >= 0) {
                            applyAngle(edge);
                            impulseX = 0;
                            updateSpeed(edge);
                            worldX = t;
                            remainingX = 0;
                            startX = floorDiv(worldX, 512);
                            remaining--;
                        }
                    }
                }
                MapLoader.loadCell(startX, startY, layer, probeMain);
                // A column height of 0 moves the search one cell down (if downSlope) or up, at
                // most four times.
                int col = probeMain.columnHeight(worldX >> 6);
                int scanY = startY;
                boolean upScan = false;
                int retry = 0;
                while (col == 0) {
                    if (downSlope) {
                        scanY++;
                    } else {
                        scanY--;
                        upScan = true;
                    }
                    MapLoader.loadCell(startX, scanY, layer, probeMain);
                    col = probeMain.columnHeight(worldX >> 6);
                    retry++;
                    if (retry > 3) {
                        break;
                    }
                }
                retry = 0;
                // A height of -1 moves the search back the other way, at most twice. When the
                // search is going upward after an upward scan on a tile whose angle is not 0,
                // height 8 is used instead.
                while (col == -1) {
                    if (downSlope) {
                        scanY--;
                    } else {
                        if (upScan && probeMain.getAngle(angle) != 0) {
                            col = 8;
                            break;
                        }
                        scanY++;
                    }
                    MapLoader.loadCell(startX, scanY, layer, probeMain);
                    col = probeMain.columnHeight(worldX >> 6);
                    retry++;
                    if (retry > 1) {
                        break;
                    }
                }
                // Still -1 means the ground has ended: ground velocity becomes impulse, what was
                // already moved this pass is subtracted, and the sprite turns airborne.
                if (col == -1) {
                    if (downSlope) {
                        scanY++;
                    } else {
                        scanY--;
                    }
                    MapLoader.loadCell(startX, scanY, layer, probeMain);
                    int nx = worldX - prevX;
                    int ny = worldY - prevY;
                    impulseX = speed * Draw.cos(angle) / 100;
                    impulseY = speed * Draw.sin(angle) / 100;
                    remainingX -= nx;
                    remainingY -= ny;
                    state = 1;
                    return;
                }
                // Snaps onto the surface, with the height counted in 64-unit rows from the cell
                // top; for example, scanY 3 with col 5 gives blockTop(3) + 320.
                worldY = blockTop(scanY) + (col << 6);
            } else {
                // Mirror of the x branch for steep surfaces: steps y cell by cell and searches
                // sideways with rowWidth instead of columnHeight.
                boolean leftSlope = probeMain.searchRight(worldY >> 6, probeMain.getAngle(angle));
                if (remainingY == 0) {
                    finished = true;
                } else if (remainingY > 0) {
                    if ((worldY + remainingY) >> 6 >= blockTop(startY + 1) >> 6) {
                        startY++;
                        worldY = blockTop(startY);
                    } else {
                        worldY += remainingY;
                        finished = true;
                    }
                } else if ((worldY + remainingY) >> 6 <= blockBottom(startY - 1) >> 6) {
                    startY--;
                    worldY = blockBottom(startY);
                } else {
                    worldY += remainingY;
                    finished = true;
                }
                MapLoader.loadCell(startX, startY, layer, probeMain);
                int row = probeMain.rowWidth(worldY >> 6);
                int scanX = startX;
                int retry = 0;
                while (row == 0) {
                    if (leftSlope) {
                        scanX++;
                    } else {
                        scanX--;
                    }
                    MapLoader.loadCell(scanX, startY, layer, probeMain);
                    row = probeMain.rowWidth(worldY >> 6);
                    retry++;
                    if (retry > 3) {
                        break;
                    }
                }
                retry = 0;
                while (row == -1) {
                    if (leftSlope) {
                        scanX--;
                    } else {
                        scanX++;
                    }
                    MapLoader.loadCell(scanX, startY, layer, probeMain);
                    row = probeMain.rowWidth(worldY >> 6);
                    retry++;
                    if (retry > 1) {
                        break;
                    }
                }
                if (row == -1) {
                    if (leftSlope) {
                        scanX++;
                    } else {
                        scanX--;
                    }
                    MapLoader.loadCell(scanX, startY, layer, probeMain);
                    int nx = worldX - prevX;
                    int ny = worldY - prevY;
                    impulseX = speed * Draw.cos(angle) / 100;
                    impulseY = speed * Draw.sin(angle) / 100;
                    remainingX -= nx;
                    remainingY -= ny;
                    state = 1;
                    return;
                }
                // A row reading 0 on a left slope whose span is a full 8 is placed at 7 instead.
                if (row == 0 && leftSlope && probeMain.rowSpan(worldY >> 6) == 8) {
                    row = 7;
                }
                worldX = blockLeft(scanX) + (row << 6);
            }
            int nx = worldX - prevX;
            int ny = worldY - prevY;
            remainingX -= nx;
            remainingY -= ny;
            // Rounds each remainder down to a multiple of 64, toward negative infinity: 100
            // becomes 64 and -100 becomes -128.
            remainingX = (remainingX >> 6) << 6;
            remainingY = (remainingY >> 6) << 6;
            startX = floorDiv(worldX, 512);
            startY = floorDiv(worldY, 512);
            angle = probeMain.getAngle(edge);
            int oldSign = oldSpeed;
            // Projects the leftover motion onto the new surface angle and flips it if its sign
            // differs from the previous pass, so the direction is kept across crests and dips.
            int dot = (remainingX * Draw.cos(angle) + remainingY * Draw.sin(angle)) / 100;
            oldSpeed = dot;
            if (oldSign * oldSpeed < 0) {
                oldSpeed = -oldSpeed;
            }
            remainingX = oldSpeed * Draw.cos(angle) / 100;
            remainingY = oldSpeed * Draw.sin(angle) / 100;
            if (finished) {
                remainingX = 0;
                remainingY = 0;
            }
        } while (!finished);
        // Leaves angle at the surface under the final position, ready for the next frame.
        angle = probeMain.getAngle(edge);
    }

    private void traceEdges() {
        int dx = remainingX;
        int dy = remainingY;
        // Cell steps needed on each axis, rounded up; for example, dx 1100 gives 3. The axis with
        // more steps advances 512 units per step and the other is interpolated.
        int stepsX = (Math.abs(dx) + 512 - 1) / 512;
        int stepsY = (Math.abs(dy) + 512 - 1) / 512;
        boolean xDominant = stepsX > stepsY;
        int startX = worldX;
        int startY = worldY;
        int candX, candY;
        moved = false;
        // Falling is checked for landing, rising for ceilings, and level flight goes to sweepMove.
        if (dy > 0) {
            for (int i = 0; i <= (xDominant ? stepsX : stepsY); i++) {
                if (!xDominant) {
                    candY = startY + (dy >= 0 ? 1 : -1) * 512 * i;
                    // Interpolates x in proportion to the step: startX 1000, dx 300 and stepsY 2
                    // give 1150 at i = 1. A step past dy is clamped to the exact end point.
                    candX = (startX * stepsY + dx * i) / stepsY;
                    if (candY > startY + dy) {
                        candX = startX + dx;
                        candY = startY + dy;
                    }
                } else {
                    candX = startX + (dx >= 0 ? 1 : -1) * 512 * i;
                    candY = (startY * stepsX + dy * i) / stepsX;
                    if (dx > 0) {
                        if (candX > startX + dx) {
                            candX = startX + dx;
                            candY = startY + dy;
                        }
                    } else if (dx < 0) {
                        if (candX < startX + dx) {
                            candX = startX + dx;
                            candY = startY + dy;
                        }
                    } else {
                        candX = startX;
                    }
                }
                // The wall test comes before the landing test, so a wall reached first stops
                // horizontal motion; the listener can turn wall checks off.
                if (listener == null || listener.checksWalls()) {
                    if (dx > 0) {
                        int probeY = addDelta(candY, upperLimit);
                        int probeX = addOffset(candX, halfSize);
                        int wallX = findWallRight(probeX, probeY);
                        if (wallX >= 0) {
                            int contactX = addOffset(wallX, -halfSize);
                            worldX = contactX;
                            candX = contactX;
                            startX = contactX;
                            remainingX = dx = 0;
                            impulseX = 0;
                            xDominant = false;
                            moved = true;
                            remaining--;
                        }
                    } else if (dx < 0) {
                        int probeY = addDelta(candY, lowerLimit);
                        int probeX = addOffset(candX, negHalfSize);
                        int wallX = findWallLeft(probeX, probeY);
                        if (wallX >= 0) {
                            int contactX = addOffset(wallX, -negHalfSize);
                            worldX = contactX;
                            candX = contactX;
                            startX = contactX;
                            remainingX = dx = 0;
                            impulseX = 0;
                            xDominant = false;
                            moved = true;
                            remaining--;
                        }
                    }
                }
                int landY;
                // climbTo gives the surface y when the candidate point is at or below solid
                // ground, and -1 otherwise.
                if ((landY = climbTo(candX, candY)) >= 0) {
                    state = 0;
                    worldY = landY;
                    worldX = candX;
                    moved = false;
                    // Leftover motion after landing: x is dropped if it has reversed and y is kept
                    // non-negative, then both are projected onto the landed tile's angle to become
                    // ground motion.
                    int ry = startY + dy - landY;
                    int rx = startX + dx - candX;
                    if (rx * dx < 0) {
                        rx = 0;
                    }
                    if (ry < 0) {
                        ry = 0;
                    }
                    MapLoader.loadCell(candX / 512, landY / 512, layer, probeAlt);
                    angle = probeAlt.getAngle(0);
                    int shift = (rx * Draw.cos(angle) + ry * Draw.sin(angle)) / 100;
                    remainingX = shift * Draw.cos(angle) / 100;
                    remainingY = shift * Draw.sin(angle) / 100;
                    state = 0;
                    // Speed is rebuilt from the airborne impulse along the landing angle, and
                    // onLand receives the vertical impulse at impact.
                    applyCurrentAngle();
                    remaining--;
                    if (listener != null) {
                        listener.onLand(impulseY);
                    }
                    break;
                }
                // Second wall test on the same candidate point; if the first one hit, dx is now 0
                // and this is skipped.
                if (listener == null || listener.checksWalls()) {
                    if (dx > 0) {
                        int probeY = addDelta(candY, upperLimit);
                        int probeX = addOffset(candX, halfSize);
                        int wallX = findWallRight(probeX, probeY);
                        if (wallX >= 0) {
                            int contactX = addOffset(wallX, -halfSize);
                            worldX = contactX;
                            candX = contactX;
                            startX = contactX;
                            remainingX = dx = 0;
                            impulseX = 0;
                            xDominant = false;
                            moved = true;
                            remaining--;
                        }
                    } else if (dx < 0) {
                        int probeY = addDelta(candY, lowerLimit);
                        int probeX = addOffset(candX, negHalfSize);
                        int wallX = findWallLeft(probeX, probeY);
                        if (wallX >= 0) {
                            int contactX = addOffset(wallX, -negHalfSize);
                            worldX = contactX;
                            candX = contactX;
                            startX = contactX;
                            remainingX = dx = 0;
                            impulseX = 0;
                            xDominant = false;
                            moved = true;
                            remaining--;
                        }
                    }
                }
                worldX = candX;
                worldY = candY;
                // The remainder is what the full step still lacks; breaking after a wall hit hands
                // the rest back to advance.
                remainingX = dx - (worldX - startX);
                remainingY = dy - (worldY - startY);
                if (moved) {
                    moved = false;
                    break;
                }
            }
        } else if (dy < 0) {
            for (int i = 0; i <= (xDominant ? stepsX : stepsY); i++) {
                if (!xDominant) {
                    candY = startY + (dy >= 0 ? 1 : -1) * 512 * i;
                    candX = (startX * stepsY + dx * i) / stepsY;
                    if (candY < startY + dy) {
                        candX = startX + dx;
                        candY = startY + dy;
                    }
                } else {
                    candX = startX + (dx >= 0 ? 1 : -1) * 512 * i;
                    candY = (startY * stepsX + dy * i) / stepsX;
                    if (dx > 0) {
                        if (candX > startX + dx) {
                            candX = startX + dx;
                            candY = startY + dy;
                        }
                    } else if (dx < 0) {
                        if (candX < startX + dx) {
                            candX = startX + dx;
                            candY = startY + dy;
                        }
                    }
                }
                if (listener == null || listener.checksWalls()) {
                    if (dx > 0) {
                        int probeY = addDelta(candY, upperLimit);
                        int probeX = addOffset(candX, halfSize);
                        int wallX = findWallRight(probeX, probeY);
                        if (wallX >= 0) {
                            int contactX = addOffset(wallX, -halfSize);
                            worldX = contactX;
                            candX = contactX;
                            startX = contactX;
                            remainingX = dx = 0;
                            impulseX = 0;
                            xDominant = false;
                            moved = true;
                            remaining--;
                        }
                    } else if (dx < 0) {
                        int probeY = addDelta(candY, lowerLimit);
                        int probeX = addOffset(candX, negHalfSize);
                        int wallX = findWallLeft(probeX, probeY);
                        if (wallX >= 0) {
                            int contactX = addOffset(wallX, -negHalfSize);
                            worldX = contactX;
                            candX = contactX;
                            startX = contactX;
                            remainingX = dx = 0;
                            impulseX = 0;
                            xDominant = false;
                            moved = true;
                            remaining--;
                        }
                    }
                }
                // While rising, the ceiling is tested at the owner's head, one bounds height above
                // the candidate point.
                int offY = owner.getBounds().height();
                int headY = candY - offY;
                MapLoader.loadCell(candX / 512, floorDiv(headY, 512), layer, probeAlt);
                int wallH;
                if ((wallH = probeAlt.columnHeight(candX >> 6)) >= 0) {
                    // A height of 0 is read as 8, which puts the limit at the bottom of the head's
                    // cell.
                    if (wallH == 0) {
                        wallH = 8;
                    }
                    int limitY = floorDiv(headY, 512) * 512 + (wallH << 6);
                    // A head at or above the limit hits the ceiling unless the tile is one-way or
                    // the listener turns ceilings off. Vertical motion stops, with the head placed
                    // at the limit.
                    if (headY <= limitY && !probeAlt.oneWay && (listener == null || listener.checksCeiling())) {
                        impulseY = 0;
                        remainingY = 0;
                        worldY = limitY + offY;
                        worldX = candX;
                        remainingX = dx - (worldX - startX);
                        remaining--;
                        break;
                    }
                }
                candY = headY + offY;
                if (listener == null || listener.checksWalls()) {
                    if (dx > 0) {
                        int probeY = addDelta(candY, upperLimit);
                        int probeX = addOffset(candX, halfSize);
                        int wallX = findWallRight(probeX, probeY);
                        if (wallX >= 0) {
                            int contactX = addOffset(wallX, -halfSize);
                            worldX = contactX;
                            candX = contactX;
                            startX = contactX;
                            remainingX = dx = 0;
                            impulseX = 0;
                            xDominant = false;
                            moved = true;
                            remaining--;
                        }
                    } else if (dx < 0) {
                        int probeY = addDelta(candY, lowerLimit);
                        int probeX = addOffset(candX, negHalfSize);
                        int wallX = findWallLeft(probeX, probeY);
                        if (wallX >= 0) {
                            int contactX = addOffset(wallX, -negHalfSize);
                            worldX = contactX;
                            candX = contactX;
                            startX = contactX;
                            remainingX = dx = 0;
                            impulseX = 0;
                            xDominant = false;
                            moved = true;
                            remaining--;
                        }
                    }
                }
                worldX = candX;
                worldY = candY;
                remainingX = dx - (worldX - startX);
                remainingY = dy - (worldY - startY);
                if (moved) {
                    moved = false;
                    break;
                }
            }
        } else if (sweepMove(dx, dy, true)) {
            remainingX = 0;
            impulseX = 0;
        }
    }

    /**
     * Handles only floor == true. Steps a probe point halfSize ahead and 512 units above the
     * tracked point one cell at a time, moving the sprite with it. On a wall hit it snaps and
     * returns true; otherwise it ends at the full displacement and returns false.
     */
    private boolean sweepMove(int dx, int dy, boolean floor) {
        if (floor) {
            int n = (Math.abs(dx) + 512 - 1) / 512;
            if (dx > 0) {
                int probeY = addDelta(worldY, upperLimit);
                int probeX = addOffset(worldX, halfSize);
                for (int i = 0; i <= n; i++) {
                    int cx = 512 * i;
                    cx = probeX + cx;
                    // The only caller passes dy 0, so cy stays at probeY.
                    int cy = (probeY * n + dy * i) / n;
                    if (cx > probeX + dx) {
                        cx = probeX + dx;
                        cy = probeY + dy;
                    }
                    int res = findWallRight(cx, cy);
                    if (res >= 0) {
                        worldX = addOffset(res, -halfSize);
                        remainingX = 0;
                        return true;
                    }
                    worldX = addOffset(cx, -halfSize);
                    worldY = addDelta(cy, -upperLimit);
                    remainingX = dx - (cx - probeX);
                    remainingY = dy - (cy - probeY);
                }
            } else if (dx < 0) {
                int probeY = addDelta(worldY, lowerLimit);
                int probeX = addOffset(worldX, negHalfSize);
                for (int i = 0; i <= n; i++) {
                    int cx = -512 * i;
                    cx = probeX + cx;
                    int cy = (probeY * n + dy * i) / n;
                    if (cx < probeX + dx) {
                        cx = probeX + dx;
                        cy = probeY + dy;
                    }
                    int res = findWallLeft(cx, cy);
                    if (res >= 0) {
                        worldX = addOffset(res, -negHalfSize);
                        remainingX = 0;
                        return true;
                    }
                    worldX = addOffset(cx, -negHalfSize);
                    worldY = addDelta(cy, -lowerLimit);
                    remainingX = dx - (cx - probeX);
                    remainingY = dy - (cy - probeY);
                }
            }
        }
        return false;
    }

    /**
     * Rounds toward negative infinity: -1 and -512 both give -1, where plain division would give 0
     * for -1.
     */
    public final int floorDiv(int a, int b) {
        if (a > 0) {
            return a / b;
        }
        return (a - (b - 1)) / b;
    }

    public final void onInteract(SonicPlayer player, int type) {
    }

    public final void draw(GraphicsContext gc) {
    }

    public final void updateBounds(int x, int y) {
    }

    /**
     * Makes |sign| probes starting at py + upper, each one 512 units further in sign's direction;
     * with sign -1 that is one probe.
     */
    private int scanWallRight(int px, int py, int half, int upper, int angle, int sign) {
        for (int i = 0; i < Math.abs(sign); i++) {
            int limitY = addDelta(py, upper + i * (8 * sign / Math.abs(sign) << 6));
            int res = findWallRight(addOffset(px, half), limitY);
            if (res >= 0) {
                return addOffset(res, -half);
            }
        }
        return -1;
    }

    private int scanWallLeft(int px, int py, int half, int upper, int angle, int sign) {
        for (int i = 0; i < Math.abs(sign); i++) {
            int limitY = addDelta(py, upper + i * (8 * sign / Math.abs(sign) << 6));
            int res = findWallLeft(addOffset(px, half), limitY);
            if (res >= 0) {
                return addOffset(res, -half);
            }
        }
        return -1;
    }

    private static int addOffset(int a, int b) {
        return a + b;
    }

    private static int addDelta(int a, int b) {
        return a + b;
    }

    /*
     * Wall to the right: returns the x position where movement stops, or -1.
     */
    private int findWallRight(int px, int py) {
        // Reads the row at py in two cells: probeAhead holds the cell left of px's cell, and
        // probeHere holds px's own cell.
        MapLoader.loadCell(floorDiv(px, 512) - 1, floorDiv(py, 512), layer, probeAhead);
        MapLoader.loadCell(floorDiv(px, 512), floorDiv(py, 512), layer, probeHere);
        int innerCol = probeAhead.rowWidth(py >> 6);
        int leftSolid = probeHere.rowWidth(py >> 6);
        // First case: the left cell's row is empty but px's row has solid. It counts as a wall if
        // the slope here differs from angle by 45 or more, or, on flat ground, if the left cell's
        // last column is empty or differs in height by 4 or more.
        if (innerCol < 0 && leftSolid >= 0) {
            int diff = Math.abs(angle - probeHere.getAngle(angle));
            if (diff > 180) {
                diff = 360 - diff;
            }
            int outerHeight = probeAhead.columnHeight(7);
            int heightDiff = Math.abs(outerHeight - probeHere.columnHeight(0));
            if (diff >= 45 || angle == 0 && (outerHeight < 0 || heightDiff >= 4)) {
                // The stop position is one 64-unit column before the solid run, and it is returned
                // only once px has reached it.
                int limit = blockLeft(floorDiv(px, 512)) + (leftSolid << 6) - 64;
                if (px >= limit) {
                    return limit;
                }
            }
        }
        // A full-width row in the left cell paired with a partial row here is never a wall.
        if (probeAhead.rowSpan(py >> 6) == 8 && probeHere.rowSpan(py >> 6) != 8) {
            return -1;
        }
        // Second case: the solid starts at this cell's left edge and the left cell also has solid.
        // A slope within 45 degrees of angle is walkable; a steeper one stops the sprite inside
        // the left cell.
        if (leftSolid == 0 && innerCol >= 0) {
            int diff = Math.abs(angle - probeAhead.getAngle(angle));
            if (diff > 180) {
                diff = 360 - diff;
            }
            if (diff < 45) {
                return -1;
            }
            int limit = blockLeft(floorDiv(px, 512) - 1) + (innerCol << 6) - 64;
            if (px >= limit) {
                return limit;
            }
        }
        return -1;
    }

    /*
     * Wall to the left: returns the x position where movement stops, or -1.
     */
    private int findWallLeft(int px, int py) {
        // Mirror of findWallRight, with probeAhead as the cell right of px. Widths of 0 are read
        // as 7, and the stop is one column past the solid run.
        MapLoader.loadCell(floorDiv(px, 512) + 1, floorDiv(py, 512), layer, probeAhead);
        MapLoader.loadCell(floorDiv(px, 512), floorDiv(py, 512), layer, probeHere);
        int innerCol = probeAhead.rowWidth(py >> 6);
        int rightSolid = probeHere.rowWidth(py >> 6);
        if (innerCol < 0 && rightSolid >= 0) {
            int diff = Math.abs(angle - probeHere.getAngle(angle));
            if (diff > 180) {
                diff = 360 - diff;
            }
            int outerHeight = probeAhead.columnHeight(0);
            int heightDiff = Math.abs(outerHeight - probeHere.columnHeight(7));
            if (diff >= 45 || angle == 0 && (outerHeight < 0 || heightDiff >= 4)) {
                if (rightSolid == 0) {
                    rightSolid = 7;
                }
                int limit = blockLeft(floorDiv(px, 512)) + (rightSolid << 6) + 64;
                if (px <= limit) {
                    return limit;
                }
            }
        }
        if (probeAhead.rowSpan(py >> 6) == 8 && probeHere.rowSpan(py >> 6) != 8) {
            return -1;
        }
        if (rightSolid == 0 && innerCol >= 0) {
            int diff = Math.abs(angle - probeAhead.getAngle(angle));
            if (diff > 180) {
                diff = 360 - diff;
            }
            if (diff < 45) {
                return -1;
            }
            if (innerCol == 0) {
                innerCol = 7;
            }
            int limit = blockLeft(floorDiv(px, 512) + 1) + (innerCol << 6) + 64;
            if (px <= limit) {
                return limit;
            }
        }
        return -1;
    }

    /**
     * Returns the top of the solid stack under (px, py), or -1 when the column is empty,
     * searchDown holds, or py is still above the surface. It walks upward while the column reads
     * non-negative; for example, h 3 at tile row 5 with empty space above gives blockTop(5) + 192.
     */
    private int climbTo(int px, int py) {
        MapLoader.loadCell(floorDiv(px, 512), floorDiv(py, 512), layer, probeHere);
        int h = probeHere.columnHeight(px >> 6);
        if (h < 0 || probeHere.searchDown(px >> 6, probeHere.getAngle(angle))) {
            return -1;
        }
        int limitY = blockTop(floorDiv(py, 512)) + (h << 6);
        int tileY = floorDiv(py, 512);
        if (py < limitY) {
            return -1;
        }
        while (h >= 0) {
            limitY = blockTop(tileY) + (h << 6);
            tileY--;
            MapLoader.loadCell(floorDiv(px, 512), tileY, layer, probeHere);
            h = probeHere.columnHeight(px >> 6);
        }
        // Leaves probeHere loaded with the cell that holds the result.
        MapLoader.loadCell(floorDiv(px, 512), floorDiv(limitY, 512), layer, probeHere);
        return limitY;
    }

    /**
     * Turns speed into impulse along deg; updateSpeed projects back the other way, so a round trip
     * drops any part across the slope.
     */
    private void applyAngle(int deg) {
        impulseX = speed * Draw.cos(deg) / 100;
        impulseY = speed * Draw.sin(deg) / 100;
    }

    private void applyCurrentAngle() {
        updateSpeed(angle);
    }

    private void updateSpeed(int deg) {
        speed = (impulseX * Draw.cos(deg) + impulseY * Draw.sin(deg)) / 100;
    }

    public final boolean isDone() {
        if (remaining <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Takes effect only on the ground; clearing the pending remainder lets the new impulse start
     * at the next advance.
     */
    public final void launch(int dx, int dy) {
        if (state == 0) {
            state = 1;
            impulseX = dx;
            impulseY = dy;
            remainingX = 0;
            remainingY = 0;
        }
    }

    public final void onTick() {
    }
}

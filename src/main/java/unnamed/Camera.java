/*
 * Keeps a scrolling camera on a player over a block-based tile map and draws the background and
 * visible tiles relative to it. loadMapStep builds the map in stages, one per call, and must be
 * called until it returns true before update or render can work with the map. Each frame, update
 * moves the shared position toward the target using a follow mode per axis. It then eases the
 * scroll limits toward the bounds given by setMinX, setMaxX and setMaxY, clamps the position to
 * them and applies any shake. render then reads that same position to place the zone background,
 * the clouds and the tiles.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * All state is static, so there is one camera and one loaded map at a time; unloadMap drops the
 * large arrays and cloud graphics but keeps the map sizes and limits.
 */
public final class Camera implements Drawable {

    /**
     * Top-left corner of the view in map pixels; getPosition returns this same object, so changes
     * made through it move the camera.
     */
    private static TilePos position = new TilePos();
    private static SonicPlayer target;
    /**
     * Follow mode per axis: 0 eases with Draw.approach every frame, 1 glides toward the goal until
     * it reaches or passes it, and 2 jumps to the goal once; modes 1 and 2 switch themselves back
     * to 0.
     */
    private static int modeX;
    private static int modeY;

    // Camera defines
    public static final int viewWidth = Constants.screenWidth;
    public static final int viewHeight = Constants.screenHeight - 0;

    // Camera margins
    public static final int marginX = Constants.screenWidth - viewWidth >> 1;
    /**
     * The subtraction happens before the shift; with the view the same size as the screen, both
     * margins come out as 0, so screen and view coordinates coincide.
     */
    public static final int marginY = Constants.screenHeight - viewHeight >> 1;

    /**
     * While set, update does nothing and isSettled reports true; setTarget clears it.
     */
    private static boolean paused;

    // map features
    private static int mapCols;
    private static int mapRows;
    /**
     * Tiles per row in tileSheet, used to turn a tile index into a sheet column and row; it is
     * recomputed from the sheet width on load.
     */
    private static int tilesPerRow;

    /**
     * minScrollX, maxScrollX, minScrollY and maxScrollY are the requested bounds; leftLimit,
     * rightLimit, topLimit and bottomLimit are the bounds in force, which update moves 5 pixels
     * per frame toward the requested ones.
     */
    private static int minScrollX;
    private static int maxScrollX;
    public static int leftLimit;
    public static int rightLimit;
    private static int maxScrollY;
    public static int bottomLimit;
    private static int minScrollY;
    public static int topLimit;
    public static Image tileSheet;
    public static short tileMeta[][][];  // 3x3 tile cells for each block type
    public static short tileIds[][];
    public static short tileLayer[][]; // block grid that gets drawn

    private static InputStream mapStream; // map file (pm2)
    private static DataInputStream mapReader;
    /**
     * Next stage loadMapStep will run, 0 to 6; it goes back to 0 once loading finishes.
     */
    private static int loadStep;
    /**
     * Each row holds an x offset within a 480-pixel strip, a y and an animation sequence;
     * renderClouds relies on the rows being in ascending x.
     */
    private static final int[][] cloudLayout;
    private static final int cloudRepeat;
    private static Image cloudImage;
    private static AnimPlayer cloudAnim;
    /**
     * Frames of shake left; update counts it down.
     */
    private static int shakeFrames;

    static {
        modeX = 2;
        modeY = 2;
        tilesPerRow = 16;
        loadStep = 0;
        cloudLayout = new int[][] {{0, 24, 0}, {60, 80, 1}, {100, 0, 1}, {120, 44, 0}, {216, 58, 1}, {296, 12, 0}, {352, 72, 0}, {386, 36, 1}};
        // Number of 480-pixel cloud strips needed to cover the screen plus one; for a 240-pixel
        // screen, (240 + 959) / 480 = 2, and renderClouds adds one more strip on the left.
        cloudRepeat = (Constants.screenWidth + 960 - 1) / 480;
    }

    /**
     * Does nothing without a target or while paused. Each axis is handled on its own: a map
     * narrower or shorter than the view is centred, at a negative position. Otherwise the camera
     * follows, the limits ease and the position is clamped, and any clamp puts that axis back in
     * mode 0.
     */
    public static void update() {
        if (target != null && !paused) {
            if (getWidth() < viewWidth) {
                position.x = -(viewWidth - getWidth()) / 2;
            } else {
                followX();
                // Moves leftLimit 5 pixels toward minScrollX without overshooting: 112 heading for
                // 100 goes 107, 102, then 100.
                if (leftLimit > minScrollX) {
                    leftLimit -= 5;
                    if (leftLimit < minScrollX) {
                        leftLimit = minScrollX;
                    }
                } else if (leftLimit < minScrollX) {
                    leftLimit += 5;
                    if (leftLimit > minScrollX) {
                        leftLimit = minScrollX;
                    }
                }
                if (rightLimit < maxScrollX) {
                    rightLimit += 5;
                    if (rightLimit > maxScrollX) {
                        rightLimit = maxScrollX;
                    }
                } else if (rightLimit > maxScrollX) {
                    rightLimit -= 5;
                    if (rightLimit < maxScrollX) {
                        rightLimit = maxScrollX;
                    }
                }

                // The left clamp runs first, so the right clamp below wins if the limits are
                // closer together than the view.
                if (position.x < leftLimit - marginX) {
                    position.x = leftLimit - marginX;
                    modeX = 0;
                }
                // The right clamp and the centring only apply once rightLimit differs from the
                // full map width.
                if (rightLimit != getWidth()) {
                    if (position.x > rightLimit - viewWidth - marginX) {
                        position.x = rightLimit - viewWidth - marginX;
                        modeX = 0;
                    }
                }

                if (rightLimit != getWidth()) {
                    // When the window between the limits is narrower than the view, the view is
                    // centred on it: left 100, right 300 and a 240-pixel view give (400 - 240) / 2
                    // = 80.
                    if (Math.abs(rightLimit - leftLimit) < viewWidth) {
                        position.x = rightLimit + leftLimit - viewWidth >> 1;
                        modeX = 0;
                    }
                }
            }

            if (getHeight() < viewHeight) {
                position.y = -(viewHeight - getHeight()) / 2;
            } else {
                followY();
                if (bottomLimit > maxScrollY) {
                    bottomLimit -= 5;
                    if (bottomLimit < maxScrollY) {
                        bottomLimit = maxScrollY;
                    }
                } else if (bottomLimit < maxScrollY) {
                    bottomLimit += 5;
                    if (bottomLimit > maxScrollY) {
                        bottomLimit = maxScrollY;
                    }
                }
                if (topLimit < minScrollY) {
                    topLimit += 5;
                    if (topLimit > minScrollY) {
                        topLimit = minScrollY;
                    }
                } else if (topLimit > minScrollY) {
                    topLimit -= 5;
                    if (topLimit < minScrollY) {
                        topLimit = minScrollY;
                    }
                }

                // The top clamp takes priority; the bottom clamp runs only when the top one did
                // not.
                if (position.y < topLimit - marginY) {
                    position.y = topLimit - marginY;
                    modeY = 0;
                } else if (position.y > bottomLimit - viewHeight - marginY) {
                    position.y = bottomLimit - viewHeight - marginY;
                    modeY = 0;
                }
            }

            // The shake offset shrinks as frames run out and alternates in sign: at 10 frames left
            // it adds 60 / 14 = 4, and at 9 it adds -(54 / 14) = -3.
            if (shakeFrames > 0) {
                shakeFrames--;
                int shakeY = shakeFrames * 6 / 14;
                if (shakeFrames % 2 != 0) {
                    shakeY = -shakeY;
                }

                position.y += shakeY;
                // While shaking, both axes are clamped to the map's pixel extent.
                if (position.x < 0) {
                    position.x = 0;
                }

                if (position.x + viewWidth > getWidth()) {
                    position.x = getWidth() - viewWidth;
                }

                if (position.y < 0) {
                    position.y = 0;
                }

                if (position.y + viewHeight > getHeight()) {
                    position.y = getHeight() - viewHeight;
                }
            }

        }
    }

    private static void followX() {
        int step = 0;
        // The goal puts the target's focus point at the centre of the view.
        int goal = target.getFocusX() - (viewWidth >> 1) - marginX;
        switch(modeX) {
            case 0:
                position.x = Draw.approach(position.x, goal, 3, 6, 4);
                break;
            case 1:
                // The goal is floored at 0 in this mode only.
                if (goal < 0) {
                    goal = 0;
                }
                // Mode 1 moves a fifth of the remaining distance plus 5 pixels, and switches to
                // mode 0 once a move reaches or crosses the goal. At 50 pixels away it moves 10 +
                // 5 = 15; at 3 pixels away it moves 0 + 5, overshooting by 2, which ends mode 1.
                step = (goal - position.x) * 100 / 5;
                position.x += step / 100 + (step == 0 ? 0 : (step > 0 ? 5 : -5));
                if (step * (goal * 100 - position.x * 100) <= 0) {
                    modeX = 0;
                }
                break;
            case 2:
                position.x = goal;
                modeX = 0;
        }

    }

    private static void followY() {
        int step = 0;
        int goal = target.getFocusY() - (viewHeight >> 1) - marginY;
        switch(modeY) {
            case 0:
                position.y = Draw.approach(position.y, goal, 3, 6, 4);
                break;
            case 1:
                if ((goal = target.getFocusY() - (viewHeight >> 1)) < 0) {
                    goal = 0;
                }
                // Same stepping as mode 1 in followX.
                step = (goal - position.y) * 100 / 5;
                position.y += step / 100 + (step == 0 ? 0 : (step > 0 ? 5 : -5));
                if (step * (goal * 100 - position.y * 100) <= 0) {
                    modeY = 0;
                }
                break;
            case 2:
                position.y = goal;
                modeY = 0;
        }

    }

    /**
     * Takes effect at once if the new bound is at or left of the view's left edge. Otherwise
     * leftLimit starts at that edge and update eases it to the new bound, pushing the camera over
     * 5 pixels per frame.
     */
    public static void setMinX(int targetMinX) {
        minScrollX = targetMinX;
        if (minScrollX <= position.x) {
            leftLimit = minScrollX;
        } else {
            leftLimit = position.x;
        }

    }

    /**
     * Takes effect at once if the view already fits left of the new bound; otherwise rightLimit
     * starts at the view's right edge and eases in.
     */
    public static void setMaxX(int targetMaxX) {
        maxScrollX = targetMaxX;
        if (maxScrollX >= position.x + viewWidth) {
            rightLimit = maxScrollX;
        } else {
            rightLimit = position.x + viewWidth;
        }
    }

    /**
     * Takes effect at once if the view already fits above the new bound; otherwise bottomLimit
     * starts at the view's bottom edge and eases up.
     */
    public static void setMaxY(int targetMaxY) {
        maxScrollY = targetMaxY;
        if (position.y + viewHeight > maxScrollY) {
            bottomLimit = position.y + viewHeight;
        } else {
            bottomLimit = maxScrollY;
        }
    }

    /**
     * True with no target, while paused, or once both axes are back in mode 0.
     */
    public static boolean isSettled() {
        return target == null || paused || modeX == 0 && modeY == 0;
    }

    public static TilePos getPosition() {
        return position;
    }

    /**
     * A different target switches both axes to the gliding mode 1, while setting the same target
     * keeps the current modes; the camera is unpaused in both cases.
     */
    public static void setTarget(SonicPlayer newTarget) {
        if (target != newTarget) {
            modeX = 1;
            modeY = 1;
        }
        target = newTarget;
        setPaused(false);
    }

    /**
     * Centres the target in the view, then runs one update so the limits, clamps and mode-0 easing
     * apply.
     */
    public static void snapToTarget() {
        modeX = 0;
        modeY = 0;
        if (target != null) {
            position.x = target.getFocusX() - (viewWidth >> 1);
            position.y = target.getFocusY() - (viewHeight >> 1);
        }

        update();
    }

    /**
     * Restarts the mode 1 glide on both axes and applies its first step at once.
     */
    public static void resetFollow() {
        modeX = 1;
        modeY = 1;
        update();
    }

    private static void setPaused(boolean b) {
        paused = b;
    }

    /**
     * Runs one loading stage per call and returns true only after the last one, so mapPath must
     * stay the same across calls. Exceptions are caught and loading still moves on to the next
     * stage.
     */
    public static boolean loadMapStep(String mapPath) {
        switch (loadStep) {
            case 0 :
                try {
                    // The sheet name drops the last two characters of mapPath.
                    tileSheet = Image.load("/map/stage" + mapPath.substring(0, mapPath.length() - 2) + ".png");
                    tilesPerRow = Draw.normalize(tileSheet.getWidth() / 32);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                mapStream = Game.openResource("/map/" + mapPath + ".pm2");
                mapReader = new DataInputStream(mapStream);
                break;
            case 2:
                try {
                    // Column and row counts are stored as single bytes and read as unsigned, so
                    // each is 0 to 255; both grids are indexed [column][row].
                    mapCols = mapReader.readByte();
                    mapRows = mapReader.readByte();
                    if (mapCols < 0)
                        mapCols += 256;
                    if (mapRows < 0)
                        mapRows += 256;
                    tileIds = new short[mapCols][mapRows];
                    tileLayer = new short[mapCols][mapRows];
                } catch (Exception e) {
                }
                break;
            case 3:
                try {
                    // A block count, then a short that is read and discarded, then nine shorts per
                    // block filling its 3 by 3 table.
                    int count = mapReader.readShort();
                    mapReader.readShort();
                    tileMeta = new short[count][3][3];
                    for (int index = 0; index < count; index++) {
                        for (int row = 0; row < 3; row++)
                            for (int col = 0; col < 3; col++)
                                tileMeta[index][row][col] = mapReader.readShort();

                    }
                } catch (Exception e) {
                }
                break;
            case 4:
                try {
                    // Both grids are stored column by column, mapRows shorts for each column.
                    for (int col = 0; col < mapCols; col++)
                        for (int row = 0; row < mapRows; row++)
                            tileIds[col][row] = mapReader.readShort();

                } catch (Exception e) {
                }
                break;
            case 5:
                try {
                    for (int col = 0; col < mapCols; col++)
                        for (int row = 0; row < mapRows; row++)
                            tileLayer[col][row] = mapReader.readShort();

                    if (mapReader != null)
                        mapReader.close();

                } catch (Exception e) {
                }
                break;
            case 6:
                // The final stage opens every limit to the whole map in pixels and rewinds the
                // stage counter for the next load.
                minScrollX = 0;
                leftLimit = 0;
                minScrollY = 0;
                topLimit = 0;
                maxScrollX = getWidth();
                rightLimit = getWidth();
                maxScrollY = getHeight();
                bottomLimit = getHeight();
                loadStep = 0;
                return true;
        }

        loadStep++;
        return false;
    }

    public static void unloadMap() {
        tileSheet = null;
        tileMeta = null;
        tileIds = null;
        tileLayer = null;
        cloudImage = null;
        cloudAnim = null;
    }

    /**
     * The background is chosen by zone and drawn before the tiles; zones other than 1, 2 and 5 get
     * no background.
     */
    public static void render(GraphicsContext g) {
        switch(Config.getZone()) {
            case 0:
            case 3:
            case 4:
            default:
                break;
            case 1:
                drawGradient(g, viewWidth, viewHeight, 6067452, 16777215, 20);
                renderClouds(g);
                break;
            case 2:
                // In act 2 of zone 2, while the view's left edge is at or left of pixel 1456, a
                // flat fill plus a gradient replaces the checkerboard.
                if (Config.getAct() == 2 && position.x + marginX <= 1456) {
                    g.setColor(1054752);
                    Draw.fillRect(g, marginX, marginY, viewWidth, viewHeight);
                    drawGradient(g, viewWidth, viewHeight, 1054752, 10528686, 20);
                } else {
                    // The checkerboard scrolls at half the camera speed with a 48-pixel period,
                    // and each 48-pixel cell gets two 24-pixel squares on its diagonal. Starting
                    // one period early, at -48 minus the offset, keeps the left and top edges
                    // covered.
                    int x = (position.x + marginX) / 2;
                    int y = (position.y + marginY) / 2;
                    int modX = x % 48;
                    int modY = y % 48;
                    g.setColor(14323274);
                    Draw.fillRect(g, 0, 0, Constants.screenWidth, Constants.screenHeight);
                    g.setColor(16761225);

                    for (int j = -48 - modX; j < viewWidth; j += 48) {
                        for (int k = -48 - modY; k < viewHeight; k += 48) {
                            Draw.fillRect(g, j + marginX, k + marginY, 24, 24);
                            Draw.fillRect(g, j + marginX + 24, k + 24 + marginY, 24, 24);
                        }
                    }
                }
                break;
            case 5:
                drawGradient(g, viewWidth, viewHeight, 15964672, 16777215, 20);
                renderClouds(g);
                break;
        }
        renderTiles(g, tileLayer);
    }

    private static void renderClouds(GraphicsContext g) {
        if (cloudImage == null) {
            cloudImage = Image.load("/animation/bg_cloud_" + Config.getZone() + ".png");
            cloudAnim = (new Animation(cloudImage, "/animation/bg_cloud")).createPlayer();
        }
        if (cloudImage != null && cloudAnim != null) {
            // Clouds scroll at an eighth of the camera speed and the layout repeats every 480
            // pixels: at position.x 4000, scroll = 500 % 480 = 20.
            int scroll = position.x / 8 % 480;

            for (int block = -1; block < cloudRepeat; block++) {
                for (int cloud = 0; cloud < cloudLayout.length; cloud++) {
                    int x = cloudLayout[cloud][0] - scroll + 480 * block;
                    // Clouds more than half a screen off the left edge are skipped, and the first
                    // one past the right edge ends that strip, which depends on cloudLayout being
                    // sorted by x.
                    if (x >= -(Constants.screenWidth >> 1)) {
                        if (x > Constants.screenWidth)
                            break;
                        cloudAnim.setSequence(cloudLayout[cloud][2]);
                        cloudAnim.draw(g, cloudLayout[cloud][0] - scroll + 480 * block, cloudLayout[cloud][1]);
                    }
                }
            }
        }
    }

    private static void drawGradient(GraphicsContext g, int width, int height, int colorFrom, int colorTo, int lines) {
        int bands = (height + lines - 1) / lines;
        for (int band = 0; band < bands; band++) {
            g.setColor(
                (((colorTo & 16711680) >> 16) * band + ((colorFrom & 16711680) >> 16) * (bands - band)) / bands << 16 & 16711680 |
                ((((colorTo & 65280) >> 8) * band + ((colorFrom & 65280) >> 8) * (bands - band)) / bands << 8 & 65280) |
                ((((colorTo & 255) >> 0) * band + ((colorFrom & 255) >> 0) * (bands - band)) / bands << 0 & 255));
            Draw.fillRect(g, 0, lines * band, width, lines);
        }
    }

    public static void renderLetterbox(GraphicsContext g) {
        // Paints the margin strips around the view, top and bottom first, then the sides between
        // them.
        if (marginX > 0 || marginY > 0) {
            if(marginY > 0) {
                g.setColor(255);
                Draw.fillRect(g, 0, 0, Constants.screenWidth, marginY);
                Draw.fillRect(g, 0, Constants.screenHeight - marginY, Constants.screenWidth, marginY);
            }
            if(marginX > 0) {
                g.setColor(255);
                Draw.fillRect(g, 0, 0 + marginY, marginX, Constants.screenHeight - (marginY << 1));
                Draw.fillRect(g, Constants.screenWidth - marginX, 0 + marginY, marginX, Constants.screenHeight - (marginY << 1));
            }
        }
    }

    /**
     * Tiles are 32 pixels and blocks are 3 by 3 tiles, so the tile range comes from the view and
     * block indexes come from dividing tile indexes by 3. The end indexes round up so that a
     * partly visible tile is still drawn.
     */
    private static void renderTiles(GraphicsContext g, short[][] layer) {
        // a map smaller than the view is centred in it: draw only the tiles inside the map
        int tileStartX = Math.max(0, (position.x + marginX) / 32);
        int tileStartY = Math.max(0, (position.y + marginY) / 32);
        int tileEndX = Math.min(mapCols * 3, (position.x + viewWidth + 32 - 1 + marginX) / 32);
        int tileEndY = Math.min(mapRows * 3, (position.y + viewHeight + 32 - 1 + marginY) / 32);
        int blockLast = -1;
        boolean columnEmpty = true;

        for (int tileX = tileStartX; tileX < tileEndX; tileX++) {
            int blockX = tileX / 3;
            // On entering a new block column, every visible block in it is scanned; if all are 0,
            // the whole column is skipped.
            if (blockX != blockLast) {
                columnEmpty = true;
                for (int blockY = tileStartY / 3; blockY < (tileEndY + 3 - 1) / 3; blockY++) {
                    if (chunkAt(layer, blockX, blockY) != 0) {
                        columnEmpty = false;
                        break;
                    }
                }

                blockLast = tileX / 3;
                if (columnEmpty) {
                    // Jumps to the block's last tile so the loop increment lands on the next
                    // block: tileX 4 is in block 1 and becomes 5, then 6.
                    tileX = (blockX + 1) * 3 - 1;
                    continue;
                }
            }

            for (int tileY = tileStartY; tileY < tileEndY; tileY++) {
                int type = blockAt(layer, tileX, tileY);
                // A block of type 0 has nothing to draw, so the rest of its tiles in this column
                // are skipped the same way as empty columns.
                if (type == 0) {
                    int blockY = tileY / 3;
                    tileY = (blockY + 1) * 3 - 1; // block is empty
                } else {
                    int encoded = cellAt(layer, tileX, tileY);
                    // Bit 15 of a cell flips horizontally, bit 14 flips vertically and the low 14
                    // bits are the tile index; flipMode adds vertical as 2 and horizontal as 1, so
                    // both together give 3.
                    boolean hFlip = (encoded & 32768) != 0;
                    boolean vFlip = (encoded & 16384) != 0;
                    int flipMode = 0;
                    if (vFlip) {
                        flipMode = 2;
                    }

                    if (hFlip) {
                        flipMode |= 1;
                    }

                    drawTile(g, encoded & 16383, tileX, tileY, flipMode);
                }
            }
        }
    }

    /**
     * Looks up the block type under the tile, then reads that block's table at the tile's position
     * within the block.
     */
    private static int cellAt(short[][] layer, int tileX, int tileY) {
        int localX = tileX % 3;
        int localY = tileY % 3;
        int blockType = blockAt(layer, tileX, tileY);
        short[][] meta = tileMeta[blockType];
        return meta[localX][localY];
    }

    private static int blockAt(short[][] layer, int tileX, int tileY) {
        return chunkAt(layer, tileX / 3, tileY / 3);
    }

    /**
     * Block columns past the last one wrap through the final four: with 10 columns, column 12
     * reads 10 - 4 + 2 % 4 = 8. Rows are not checked.
     */
    private static int chunkAt(short[][] layer, int blockX, int blockY) {
        if (blockX >= mapCols)
            blockX = mapCols - 4 + (blockX - mapCols) % 4;

        return layer[blockX][blockY];
    }

    /**
     * Tile indexes count row by row across the sheet: with 16 per row, index 35 is column 3, row
     * 2, read from (96, 64). The tile is drawn at its map pixel minus the camera position, and
     * index 0 is never drawn.
     */
    private static void drawTile(GraphicsContext g, int tileIndex, int tileX, int tileY, int flipMode) {
        if (tileSheet == null) {
            return; // tile sheet is missing
        }
        if (tileIndex == 0) {
            return; // no need to draw an empty tile
        }
        int tx = tileIndex % tilesPerRow;
        int ty = tileIndex / tilesPerRow;
        Draw.drawRegion(g, tileSheet, tx * 32, ty * 32, 32, 32, flipMode, tileX * 32 - position.x, tileY * 32 - position.y, 20);
    }

    /**
     * Map width in pixels: each block column is 3 tiles of 32 pixels, 96 pixels in all.
     */
    public static int getWidth() {
        return mapCols * 32 * 3;
    }

    public static int getHeight() {
        return mapRows * 32 * 3;
    }

    public static int getCols() {
        return mapCols;
    }

    public static int getRows() {
        return mapRows;
    }

    /**
     * Non-positive durations are ignored; a positive one replaces the remaining count rather than
     * adding to it.
     */
    public static void shake(int duration) {
        if (duration > 0)
            shakeFrames = duration;
    }
}

/*
 * Keeps at most one active menu screen in static state and passes the per-frame update and render
 * calls to it. It also supplies the drawing and input helpers that the menus share. setScreen
 * releases the old screen before building and entering the one for an id. startTransition tears
 * the menus down and queues a StageState for the game loop. Fade level, wrapped text, cursor
 * animations and soft-key images are shared statics, so loadResources must run before any screen
 * draws.
 */
package unnamed;

public abstract class MenuScreen
  implements Drawable
{
  private static MenuScreen currentScreen;
  /**
   * -1 means no screen. setScreen skips any id equal to this one, so asking again for the current
   * screen does not rebuild it.
   */
  private static int currentScreenId = -1;
  public static boolean paused;
  public static boolean needsRedraw;
  public static boolean keyRepeat;
  public static boolean soundOn;
  public static String[] strings;
  private static Image softKeyImage;
  public static Image volumeImage;
  public static Image skipImage;
  public static final int volumeCellWidth = Draw.scale(8);
  public static final int volumeCapWidth = Draw.scale(10);
  /**
   * Centres a strip of 10 cells that overlap by one pixel, so the strip is 10*(cell-1)+1 wide. The
   * shift applies to the whole difference: a 240-pixel screen with 8-pixel cells gives (240-71)>>1
   * = 84.
   */
  public static int volumeBarX = Constants.screenWidth - (10 * (volumeCellWidth - 1) + 1) >> 1;
  private static int softKeyWidth = 0;
  private static int softKeyHeight = 0;
  public static AnimPlayer arrowLeft;
  public static AnimPlayer arrowRight;
  public static AnimPlayer arrowLeftSmall;
  public static AnimPlayer arrowRightSmall;
  public static Animation cursorAnimation;
  private static int fadeMin;
  private static int fadeMax;
  private static int fadeLevel = 40;
  /**
   * RGB fills chosen by drawHighlight's colorIndex: 0 is pure blue, 1 is black and 2 is white.
   */
  private static final int[] colors = { 255, 0, 16777215 };
  public static final int barHeight;
  public int offsetX;
  public int offsetY;
  public static final int centerX;
  public static final int centerY;
  public int selectedIndex;
  private static final int boxHalfWidth;
  private static final int boxHalfHeight;
  private static final int cursorSize;
  private static final int scrollSpeed;
  public int scrollOffset = 0;
  public static final int itemWidth;
  public static final int itemWidthMax;
  public static final int itemSpacing;
  public static final int columnCount;
  public static final int rowWidth;
  public static final int visibleRows;
  public static final int rowPadding;
  private int currentLine;
  public static String[] lines;
  private static String titleText;
  public static String[] helpPages;
  public static String[] aboutPages;
  public static final int panelX;
  public static final int panelWidth;
  public static final int panelHeight;
  public int dialogWidth = panelWidth;
  public int dialogHeight = lineHeight * 4 + 20;
  public int dialogX = panelX;
  public int dialogY = Constants.screenHeight - dialogHeight >> 1;
  public int[] items;
  public boolean isFixedList = true;
  public int itemCount;
  public int defaultIndex = 0;
  public static final int buttonWidth;
  public static final int buttonTop;
  public static int buttonY;
  public static final int buttonAreaWidth;
  public static final int messageWidth;
  public static final String[] restartMessage;
  public static final int messageHeight;
  public static final int messageY;
  public static final String[] resetMessage;
  public static final int resetMessageHeight;
  public static final int resetMessageY;
  public static String[] optionsList;
  public static boolean confirmed;
  public static int menuTop;
  public static int menuBottom;
  /**
   * Takes menuBottom's value at construction time.
   */
  public int startIndex = menuBottom;
  public static final int buttonLeft;
  public static String[] labels;
  public static int fontSize;
  public static int fontStyle;
  public static Image iconA;
  public static Image iconB;
  public static int musicVolume;
  public static int sfxVolume;
  public static int frameCount;
  public static int lastTick;
  public static byte[] saveBuffer;
  
  public abstract void update();
  
  public abstract void render(GraphicsContext g);
  
  public abstract void release();
  
  public abstract void enter();
  
  public abstract void pause();
  
  public static void setScreen(int id)
  {
    if (currentScreenId != id)
    {
      if (currentScreen != null)
      {
        currentScreen.release();
        currentScreen = null;
        // Asks the VM to reclaim the released screen before the next one loads its resources.
        System.gc();
      }
      currentScreenId = id;
      // Callers must pass 0 to 5, because enter() is called on whatever this switch leaves in
      // currentScreen. Ids 2 to 5 all build TitleMenu with the id.
      switch (currentScreenId)
      {
      case 0: 
        currentScreen = new TitleMenu();
        break;
      case 1: 
        currentScreen = new OptionMenu();
        break;
      case 2: 
      case 3: 
      case 4: 
      case 5: 
        currentScreen = new TitleMenu(currentScreenId);
      }
      currentScreen.enter();
    }
  }
  
  // leaves the menus for a stage (kind 1)
  public static void startTransition(int kind)
  {
    SoundManager.getInstance().stop();
    if (currentScreen != null)
    {
      currentScreen.release();
      currentScreen = null;
    }
    // Clearing the id lets a later setScreen build a fresh screen, even for the id that was
    // showing.
    currentScreenId = -1;
    // Only queues the state; GameThread swaps it in and calls enter() on its next pass.
    Game.setNextState(new StageState());
  }
  
  public static void updateCurrent()
  {
    SoundManager.getInstance().update();
    if (currentScreen != null) {
      try
      {
        // The arrows animate before the screen's own update. Any exception is printed and dropped,
        // so the game loop keeps running.
        updateCursor();
        currentScreen.update();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public static void drawCurrent(GraphicsContext g)
  {
    if (currentScreen != null) {
      try
      {
        currentScreen.render(g);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public static void loadResources()
  {
    Input.init();
    // The string table must be loaded before drawItem or measureText index into it.
    strings = Draw.loadStringTable("/all_strings");
    softKeyImage = Image.load("/title/soft_key.png");
    // The image holds three key graphics side by side. The left, right and centre drawers read
    // them at offsets of 0, one width and two widths.
    softKeyWidth = Draw.scaleSize(softKeyImage.getWidth() / 3, true);
    softKeyHeight = Draw.scaleSize(softKeyImage.getHeight(), true);
    volumeImage = Image.load("/title/volume_pane.png");
    loadCursor();
    Config.load();

    Resources.load();
  }
  
  public static void releaseScreen()
  {
    if (currentScreen != null)
    {
      currentScreen.release();
      currentScreen = null;
    }

    // Game.quit makes GameThread leave its loop, run the exit task and destroy the MIDlet.
    Game.quit();
  }
  
  public static void pauseAll()
  {
    if (currentScreen != null) {
      currentScreen.pause();
    }

    SoundManager.getInstance().pause();
  }
  
  public static void pauseMusic()
  {
    // Unlike pauseAll, this leaves the screen alone and pauses only while sound is playing.
    if (SoundManager.isPlaying()) {
      SoundManager.getInstance().pause();
    }

  }
  
  private static void loadCursor()
  {
    // The animation is loaded once and kept. The four players are rebuilt on each call and all
    // start stopped.
    if (cursorAnimation == null) {
      cursorAnimation = new Animation("/animation/cursor_jia");
    }
    arrowLeft = cursorAnimation.createPlayer(0, true, 0);
    arrowRight = cursorAnimation.createPlayer(1, true, 0);
    arrowLeftSmall = cursorAnimation.createPlayer(2, true, 0);
    arrowRightSmall = cursorAnimation.createPlayer(2, true, 2);
    arrowLeft.stopped = true;
    arrowRight.stopped = true;
    arrowLeftSmall.stopped = true;
    arrowRightSmall.stopped = true;
  }
  
  public static void updateCursor()
  {
    arrowLeft.update();
    arrowRight.update();
    arrowLeftSmall.update();
    arrowRightSmall.update();
  }
  
  public static void setFadeRange(int min, int max)
  {
    fadeMin = min;
    fadeMax = max;
    // Restarts the fade at min; stepFade then moves it toward max.
    fadeLevel = fadeMin;
  }
  
  public static void stepFade(int step)
  {
    // isFadeDone turns true only when this lands exactly on fadeMax.
    fadeLevel = Draw.approach(fadeLevel, fadeMax, 1, step, 3);
  }
  
  public final void dimBackground(GraphicsContext g)
  {
    // Each call moves the fade one step of 3, so the fade only finishes if this is called every
    // frame.
    stepFade(3);
    // dims the screen under a dialog: a stipple that thickens as fadeLevel rises
    g.setColor(0);
    for (int y = 0; y < Constants.screenHeight; y += fadeLevel > 51 ? 2 : 4) {
      Draw.fillRect(g, 0, y, Constants.screenWidth, 1);
    }
  }
  
  public final void onForward(GraphicsContext g)
  {
    // Steps the fade twice as fast as dimBackground but draws nothing.
    stepFade(6);
  }
  
  public static boolean isFadeDone()
  {
    if (fadeLevel == fadeMax) {
      return true;
    }
    return false;
  }
  
  public static void drawSoftKeys(GraphicsContext g, boolean left, boolean right)
  {
    if (left) {
      drawLeftKey(g);
    }
    if (right) {
      drawRightKey(g);
    }
  }
  
  private static void drawLeftKey(GraphicsContext g)
  {
    // Anchor 36 matches MIDP's BOTTOM|LEFT, which pins the key two pixels inside the lower-left
    // corner. The right and centre keys use 40, which is BOTTOM|RIGHT.
    Draw.drawRegion(g, softKeyImage, 0, 0, softKeyWidth, softKeyHeight, 0, 2, Constants.screenHeight - 2, 36);
  }
  
  private static void drawRightKey(GraphicsContext g)
  {
    Draw.drawRegion(g, softKeyImage, 0 + softKeyWidth, 0, softKeyWidth, softKeyHeight, 0, Constants.screenWidth - 2, Constants.screenHeight - 2, 40);
  }
  
  public static void drawCenterKey(GraphicsContext g)
  {
    // Uses the same position and anchor as the right key, so it covers that spot.
    Draw.drawRegion(g, softKeyImage, 0 + softKeyWidth * 2, 0, softKeyWidth, softKeyHeight, 0, Constants.screenWidth - 2, Constants.screenHeight - 2, 40);
  }
  
  public static void drawSkip(GraphicsContext g)
  {
    if (skipImage == null) {
      skipImage = Image.load("/title/softkey_skip.png");
    }
    Draw.drawImage(g, skipImage, 2, Constants.screenHeight - 2, 36);
  }
  
  public static void drawOption(GraphicsContext g, int id, int x, int y)
  {
    drawItem(g, id, x, y);
  }
  
  public static void drawItem(GraphicsContext g, int id, int x, int y)
  {
    int color = 16777215;
    // Ids 146 and 3 are drawn green instead of white.
    if ((id == 146) || (id == 3)) {
      color = 65280;
    }
    switch (id)
    {
    case 95: 
      arrowLeft.draw(g, x, y);
      break;
    case 96: 
      arrowRight.draw(g, x, y);
      break;
    case 113: 
      arrowRightSmall.draw(g, x, y);
      break;
    default: 
      drawText(g, strings[id], x, y, 17, color, 0);
    }
  }
  
  public static void drawTextDefault(GraphicsContext g, String text, int x, int y, int anchor)
  {
    drawText(g, text, x, y, anchor, 16777215, 0);
  }
  
  public static void drawText(GraphicsContext g, String text, int x, int y, int anchor, int color, int outlineColor)
  {
    // Every text helper ends here, and y is raised by textOffsetY before drawing.
    Draw.drawString(g, text, x, y - Constants.textOffsetY, anchor, color, outlineColor);
  }
  
  public static int measureText(int id)
  {
    return GraphicsContext.stringWidth(0, strings[id]);
  }
  
  public static void drawHighlight(GraphicsContext g, int colorIndex, int x, int y)
  {
    g.setColor(colors[colorIndex]);
    // The bar is barHeight tall and centred on y. Its width is always the screen width, so a bar
    // started at x > 0 runs past the right edge.
    Draw.fillRect(g, x, y - (barHeight >> 1), Constants.screenWidth, barHeight);
  }
  
  public static void drawCursorAt(GraphicsContext g, int x, int y)
  {
    g.setColor(16763904);
    Draw.fillRect(g, x, y - (barHeight >> 1), Constants.screenWidth, barHeight);
  }
  
  public static void drawHighlightLeft(GraphicsContext g, int colorIndex, int y)
  {
    drawHighlight(g, colorIndex, 0, y);
  }
  
  public static void drawBar(GraphicsContext g, int x, int y, int width, int height)
  {
    g.setColor(16763904);
    Draw.fillRect(g, x, y, width, height);
    // Bars taller than 24 pixels get the 6-pixel stripe 16 pixels down; shorter bars get it 8
    // pixels down.
    int stripeOffset = height > 24 ? 16 : 8;
    g.setColor(16750916);
    Draw.fillRect(g, x, y + stripeOffset, width, 6);
  }
  
  /**
   * Drives a two-choice dialog. A or B returns the current choice and key 2 returns 400. Left or
   * right toggles the choice and returns -1.
   */
  public final int handleInput()
  {
    if (Input.isPressed(Input.KEY_A | Input.KEY_B)) {
      return selectedIndex;
    }
    if (Input.isPressed(2)) {
      return 400;
    }
    if (Input.isPressed(524288)) {}
    if (Input.isPressed(Input.KEY_LEFT))
    {
      // Adding 2 before the modulo keeps the index at 0 or 1: moving left from 0 gives -1, then 1,
      // then 1.
      selectedIndex -= 1;
      selectedIndex += 2;
      selectedIndex %= 2;
    }
    else if (Input.isPressed(Input.KEY_RIGHT))
    {
      // Moving right from 1 gives 2, then 4, then 0.
      selectedIndex += 1;
      selectedIndex += 2;
      selectedIndex %= 2;
    }
    return -1;
  }
  
  public final void drawMenu(GraphicsContext g, int id)
  {
    drawBar(g, centerX - boxHalfWidth, centerY - boxHalfHeight, boxHalfWidth << 1, boxHalfHeight << 1);
    drawOption(g, id, centerX, centerY - (lineHeight >> 1));
    g.setColor(16773039);
    // The square sits on the selected option. The two options are 44 pixels apart, at centerX-22
    // and centerX+22, so index 1 moves the square 44 to the right.
    Draw.fillRect(g, centerX - 22 + selectedIndex * 44 - (cursorSize >> 1), centerY + (lineHeight >> 1) - (cursorSize >> 1), cursorSize, cursorSize);
    drawOption(g, 148, centerX - 22, centerY + (lineHeight >> 1));
    drawOption(g, 149, centerX + 22, centerY + (lineHeight >> 1));
  }
  
  public final void drawTitledMenu(GraphicsContext g, String title)
  {
    drawBar(g, centerX - boxHalfWidth, centerY - boxHalfHeight, boxHalfWidth << 1, boxHalfHeight << 1);
    Draw.drawString(g, title, centerX, centerY - boxHalfHeight + 10 + Constants.lineSpacing, 17, 16777215, 4656650);
    g.setColor(16773039);
    // Here the options sit half a box-width to each side of centre, so the cursor moves
    // boxHalfWidth per index.
    Draw.fillRect(g, centerX - (boxHalfWidth >> 1) + selectedIndex * boxHalfWidth - (cursorSize >> 1), centerY + (lineHeight >> 1) - (cursorSize >> 1), cursorSize, cursorSize);
    drawOption(g, 148, centerX - (boxHalfWidth >> 1), centerY + (lineHeight >> 1));
    drawOption(g, 149, centerX + (boxHalfWidth >> 1), centerY + (lineHeight >> 1));
  }
  
  public final void drawBackground(GraphicsContext g)
  {
    drawTiles(g, 16777215, 15658734, 48);
  }
  
  public final void drawTiles(GraphicsContext g, int backgroundColor, int tileColor, int tileSize)
  {
    g.setColor(backgroundColor);
    Draw.fillRect(g, 0, 0, Constants.screenWidth, Constants.screenHeight);
    g.setColor(tileColor);
    // The offsets grow by scrollSpeed on each call and wrap at tileSize, so the pattern drifts
    // right and up. Both loops start one tile before the edge so no gap shows.
    offsetX += scrollSpeed;
    offsetY += scrollSpeed;
    offsetX %= tileSize;
    offsetY %= tileSize;
    for (int i = -tileSize + offsetX; i < Constants.screenWidth; i += tileSize) {
      for (int j = -tileSize - offsetY; j < Constants.screenHeight; j += tileSize)
      {
        // Each tile paints two opposite quarter squares, which forms a checkerboard.
        Draw.fillRect(g, i, j, tileSize >> 1, tileSize >> 1);
        Draw.fillRect(g, i + (tileSize >> 1), j + (tileSize >> 1), tileSize >> 1, tileSize >> 1);
      }
    }
  }
  
  public final void drawListPage(GraphicsContext g, int id)
  {
    drawRows(g, id, rowPadding, rowWidth);
  }
  
  public final void drawListPageSized(GraphicsContext g, int id, int spacing)
  {
    // A spacing of zero or less falls back to rowWidth, which keeps drawRows' modulo from dividing
    // by zero.
    drawRows(g, id, rowPadding, spacing > 0 ? spacing : rowWidth);
  }
  
  public final void drawRows(GraphicsContext g, int id, int y, int spacing)
  {
    drawHighlightLeft(g, 0, y);
    // The strip slides 3 pixels left per call and wraps after one spacing, so the copies seem to
    // scroll without end.
    scrollOffset += 3;
    scrollOffset %= spacing;
    int i;
    for (i = 0; i - scrollOffset > 0; i -= spacing) {}
    // With rowWidth spacing, visibleRows copies cover the screen width plus two spares.
    for (int j = 0; j < visibleRows; j++) {
      drawOption(g, id, i + j * spacing - scrollOffset, y);
    }
  }
  
  public final void openHelpPages()
  {
    currentLine = 0;
    Draw.resetScroll();
    // Text is wrapped 20 pixels narrower than the content width, and the title comes from the
    // first wrapped line.
    lines = Draw.wrapText(helpPages[currentLine], Constants.contentWidth - 20);
    titleText = Draw.extractTitle(lines[0]);
  }
  
  public final void updateHelpPages()
  {
    int previousLine = currentLine;
    boolean downHeld = false;
    boolean upHeld = false;
    // Up and down are read as held keys and passed to Draw.updateScroll on every call. Left and
    // right use single presses to turn pages.
    if (Input.isHeld(Input.KEY_DOWN)) {
      downHeld = true;
    }
    if (Input.isHeld(Input.KEY_UP)) {
      upHeld = true;
    }
    if (Input.isPressed(Input.KEY_LEFT)) {
      currentLine -= 1;
    } else if (Input.isPressed(Input.KEY_RIGHT)) {
      currentLine += 1;
    }
    Draw.updateScroll(downHeld, upHeld);
    // Adding the page count before the modulo wraps both ways: with 3 pages, left from page 0
    // gives -1, then 2. helpPages must not be empty.
    currentLine += helpPages.length;
    currentLine %= helpPages.length;
    // A page is rewrapped only when the index changed, and the shared scroll state is reset first.
    if (currentLine != previousLine)
    {
      Draw.resetScroll();
      lines = Draw.wrapText(helpPages[currentLine], Constants.contentWidth - 20);
      titleText = Draw.extractTitle(lines[0]);
    }
  }
  
  public final void drawHelpPages(GraphicsContext g)
  {
    drawBackground(g);
    drawListPage(g, 6);
    // The panel starts at y 54, and panelHeight leaves 30 pixels below it, where drawScrollArrows
    // places its arrows.
    drawBar(g, panelX, 54, panelWidth, panelHeight);
    Draw.drawString(g, titleText, Constants.screenWidth >> 1, 62, 17, 16777215, 4656650);
    arrowLeftSmall.draw(g, panelX + 17, 62 + Constants.textOffsetY);
    arrowRightSmall.draw(g, Constants.screenWidth - (panelX + 17), 62 + Constants.textOffsetY);
    g.setColor(0);
    Draw.drawTextBox(g, lines, panelX + 10, 62 + Constants.lineSpacing, Constants.contentWidth - 20, panelHeight - 16 - Constants.lineSpacing, 1, 16777215, 4656650, 0);
    drawScrollArrows(g);
  }
  
  // under the text box drawn last, where it can scroll
  public static void drawScrollArrows(GraphicsContext g)
  {
    if (Draw.canScrollUp) {
      arrowLeft.draw(g, (Constants.screenWidth >> 1) - 22, Constants.screenHeight - 30);
    }
    if (Draw.canScrollDown) {
      arrowRight.draw(g, (Constants.screenWidth >> 1) + 22, Constants.screenHeight - 30);
    }
  }
  
  public final void drawSettings(GraphicsContext g)
  {
    drawBackground(g);
    drawListPage(g, 3);
    drawBar(g, dialogX, dialogY, dialogWidth, dialogHeight);
    Draw.drawString(g, "Выйти", Constants.screenWidth >> 1, dialogY + 10, 17, 16777215, 0);
    Draw.drawString(g, "На сайт", Constants.screenWidth >> 1, dialogY + 10 + lineHeight, 17, 16777215, 0);
    g.setColor(16773039);
    // The choices sit on the dialog's fourth line, a quarter of the dialog width to each side of
    // centre, so the cursor moves half the width per index.
    Draw.fillRect(g, centerX - (dialogWidth >> 2) + selectedIndex * (dialogWidth >> 1) - (cursorSize >> 1), dialogY + 10 + lineHeight * 3 + Constants.textOffsetY - (cursorSize >> 1), cursorSize, cursorSize);
    drawOption(g, 148, centerX - (dialogWidth >> 2), dialogY + 10 + lineHeight * 3 + Constants.textOffsetY);
    drawOption(g, 149, centerX + (dialogWidth >> 2), dialogY + 10 + lineHeight * 3 + Constants.textOffsetY);
  }
  
  public final void setItems(int[] newItems)
  {
    items = newItems;
    selectedIndex = 0;
    // With isFixedList set, handleSelect returns -1 without reading input. The selection ends at
    // defaultIndex.
    isFixedList = true;
    itemCount = items.length;
    scrollOffset = 0;
    selectedIndex = defaultIndex;
  }
  
  public final void setItemCount(int count)
  {
    selectedIndex = 0;
    // Turns on navigation in handleSelect. count must be above zero, since handleSelect wraps by
    // it.
    isFixedList = false;
    itemCount = count;
    scrollOffset = 0;
    selectedIndex = defaultIndex;
  }
  
  public final void setItemAndIndex(int count, int index)
  {
    setItemCount(count);
    // Replaces the defaultIndex that setItemCount applied.
    selectedIndex = index;
  }
  
  public static int rowY(int row, int rows)
  {
    // Centres a block of rows; the shift applies to the whole difference. With height 320,
    // lineHeight 20 and 3 rows, row 0 lands at 140 and row 2 at 180.
    return (Constants.screenHeight - (rows - 1) * lineHeight >> 1) + row * lineHeight;
  }
  
  public final int handleSelect()
  {
    // Returns the chosen index on A or B, 400 on key 2, and -1 otherwise, including on every call
    // for a fixed list.
    if (isFixedList) {
      return -1;
    }
    if (Input.isPressed(Input.KEY_UP))
    {
      selectedIndex -= 1;
      // Adds the count before the modulo: with 4 items, up from 0 gives -1, then 3.
      selectedIndex = ((selectedIndex + itemCount) % itemCount);
      // Restarts drawRows' scrolling strip for the newly selected item.
      scrollOffset = 0;
      onPrevious();
    }
    else if (Input.isPressed(Input.KEY_DOWN))
    {
      selectedIndex += 1;
      selectedIndex = ((selectedIndex + itemCount) % itemCount);
      scrollOffset = 0;
      onNext();
    }
    else
    {
      if (Input.isPressed(Input.KEY_A | Input.KEY_B))
      {
        selectedIndex = ((selectedIndex + itemCount) % itemCount);
        return selectedIndex;
      }
      if (Input.isPressed(2)) {
        return 400;
      }
      if (Input.isPressed(524288)) {}
    }
    return -1;
  }
  
  // Hooks called after the selection has moved up or down.
  public void onPrevious() {}
  
  public void onNext() {}
  
  public static boolean isPaused()
  {
    return false;
  }
  
  public static void updateFrame()
  {
    updateSubScreens();
  }
  
  public static void updateSubScreens()
  {
    TitleMenu.selectMenuIds();
    OptionMenu.clearCache();
  }
  
  public final void loadOptionLines(int index, int page)
  {
    Draw.resetScroll();
    lines = Draw.wrapText(optionsList[index], Constants.contentWidth - 20);
  }
  
  static
  {
    // barHeight is the font height plus 2, but never less than 20.
    int i = Constants.fontHeight > 18 ? Constants.fontHeight : 18;
    barHeight = i + 2;
    centerX = Constants.screenWidth >> 1;
    centerY = Constants.screenHeight >> 1;
    boxHalfWidth = Math.max(6 * Constants.charWidth, 72);
    // Half the box height is lineHeight, at least 32, plus a 20-pixel margin.
    boxHalfHeight = (lineHeight > 32 ? lineHeight : 32) + 20;
    cursorSize = Constants.fontHeight + 4;
    scrollSpeed = Draw.scale(1);
    // Item width is the scaled width of a sample string plus 20. itemWidthMax raises it to at
    // least 120, and rowWidth to at least 80.
    itemWidth = Draw.scale(GraphicsContext.stringWidth(0, "Ай ай ай ай")) + 20;
    itemWidthMax = itemWidth > 120 ? itemWidth : 120;
    itemSpacing = itemWidthMax;
    columnCount = (Constants.screenWidth + itemWidthMax * 2) / itemWidthMax;
    rowWidth = itemWidth > 80 ? itemWidth : 80;
    // Enough copies to span the screen, rounded up, plus two.
    visibleRows = (Constants.screenWidth + rowWidth - 1) / rowWidth + 2;
    // Padding is 10 on compact layouts or on screens under 220 pixels tall, and 30 otherwise.
    rowPadding = Constants.compactLayout ? 10 : Constants.screenHeight < 220 ? 10 : 30;
    panelX = Constants.screenWidth - Constants.contentWidth >> 1;
    panelWidth = Constants.contentWidth;
    panelHeight = Constants.screenHeight - 54 - 30;
    buttonWidth = Constants.screenWidth > Constants.screenHeight ? 50 : 26;
    // buttonTop lies 40 pixels below the screen's bottom edge, and buttonY starts there.
    buttonTop = Constants.screenHeight + 40;
    buttonY = buttonTop;
    buttonAreaWidth = Constants.screenWidth - buttonWidth * 2;
    messageWidth = Constants.screenWidth - (buttonWidth + 5) * 2;
    // Both messages are wrapped once, at class load, to fit between the buttons. Each height is
    // its line count times lineSpacing plus 20, and each y places the message flush with the
    // bottom.
    restartMessage = Draw.wrapText("Игра перезапишется!", messageWidth);
    messageHeight = restartMessage.length * Constants.lineSpacing + 20;
    messageY = Constants.screenHeight - messageHeight;
    resetMessage = Draw.wrapText("Сброшено!", messageWidth);
    resetMessageHeight = resetMessage.length * Constants.lineSpacing + 20;
    resetMessageY = Constants.screenHeight - resetMessageHeight;
    confirmed = false;
    menuTop = buttonWidth;
    menuBottom = buttonTop;
    buttonLeft = buttonAreaWidth;
    saveBuffer = new byte[4];
  }
}

/*
 * Runs the title screen and every menu reached from it as one state machine: the int `state` picks
 * what render draws and what update does each frame. Those states cover the sound prompt, the
 * blinking title, the rotating main menu, level select, options, help, about text, confirm
 * dialogs, the exit screen, pause, and a scripted intro. The framework calls enter to load images
 * and text, then update and render once per frame. Menu choices in update change `state` and run
 * an init method (initOptions, initLevelSelect, prepareAboutText) that resets the fields the new
 * screen reads. pause stores the current state in savedState and updatePause restores it.
 * Screen-size-dependent layout constants are computed once in the static initializer.
 */
package unnamed;

import com.calvotor.mobile.framework.MFMain;

/**
 * Builds on MenuScreen and uses its selectedIndex, items, itemCount, isFixedList, defaultIndex and
 * scrollOffset as the shared selection state for every list drawn here.
 */
public final class TitleMenu extends MenuScreen
{
    /**
     * Tile drawn in a 96-pixel grid behind the intro by renderIntro; release drops it.
     */
    private Image backgroundTile;
    /**
     * Animation player created in enter and drawn behind the selected row of the main-menu wheel.
     * startScrollUp and startScrollDown switch its sequence.
     */
    private AnimPlayer scenePlayer;
    /**
     * Screen code read by render and update: 0 sound prompt, 1 title, 2 main-menu wheel, 3 intro,
     * 4 restart message dialog, 6 and 14 level select (modes 1 and 0), 7 and 12 confirm dialogs, 8
     * and 15 help, 9 options, 10 help pages, 11 about, 13 exit screen, 16 pause, 17 reset confirm
     * over options, 18 to 21 logo slide transitions.
     */
    private int state;
    /**
     * Usually set together with state. pause compares it with state when restoreState is set.
     */
    private int nextState;

    /**
     * Item ids paired index for index with defaultMenuActions (8 entries each).
     */
    private static final int[] defaultMenuIds = {
        1, 2, 3, 4, 5, 6, 7, 8
    };

    /**
     * Item ids paired index for index with altMenuActions (10 entries each); selectMenuIds picks
     * this pair when MenuScreen.soundOn is true.
     */
    private static final int[] altMenuIds = {
        1, 2, 152, 153, 5, 3, 4, 6, 7, 8
    };

    /**
     * Null until selectMenuIds runs; every return to the main menu passes it to setItems.
     */
    private static int[] activeMenuIds;
    /**
     * Action codes that update's state-2 switch dispatches on, indexed by the chosen row.
     */
    private static final int[] altMenuActions;
    private static final int[] defaultMenuActions;
    private static int[] activeMenuActions;
    /**
     * Two items shown by the state-4 dialog that startNewGame opens.
     */
    private static final int[] messageMenuIds;

    /**
     * Number of level rows. It sizes rowSlideY and rowSlideSpeed and is the item count during
     * level select.
     */
    private int levelRowCount = 8;
    /**
     * Set to 50 by enter and lowered by one per update until it reaches zero.
     */
    private int titleFadeTimer = 0;

    // x position of the menu item labels
    public static final int menuItemX;

    /**
     * Vertical step between rows in drawMenuList, equal to one text line.
     */
    private static int menuRowSpacing;
    private boolean stateChange = false;
    /**
     * Pixel shift of the wheel rows. The scroll starters set it to plus or minus 18, and
     * drawMenuWheel eases it back to 0 so the rows glide into place.
     */
    private int wheelOffset;
    /**
     * Extra gap added to the line height to give the wheel row pitch; with 0 the pitch is exactly
     * Drawable.lineHeight.
     */
    private static final int ROW_GAP;
    private static final int ARROW_OFFSET;
    private static int wheelX;
    /**
     * Top of the wheel window. Its second row, where the selected item sits, is one pitch below
     * this.
     */
    private static final int WHEEL_Y;
    /**
     * When true, pause first commits nextState into state before saving it.
     */
    private boolean restoreState;
    /**
     * Highlighted row, shared by the options screen and level select. initOptions and
     * initLevelSelect both reset it to 0.
     */
    private int selectedRow;

    /**
     * While positive, renderOptions slides the reset message bar toward resetMessageY.
     * updateOptions counts it down once per frame, so a confirmed reset keeps the message up for
     * stateDelayMax (30) updates.
     */
    private int stateDelay = 0;
    private int stateDelayMax = 30;

    /**
     * Label ids of the four option rows. A row's index also selects its optionValues slot and its
     * activeChoices list.
     */
    private static final int[] optionIds;
    private static final int[] optionIdsCopy;
    private static final int optionCount;
    /**
     * Current choice index for each option row. initOptions fills rows 0 to 2 from GameSettings.
     */
    private int[] optionValues = new int[TitleMenu.optionCount];
    /**
     * Value labels for the row with id 50: index 0 and 1 alternate when A cycles it.
     */
    private static final int[] onOffIds;
    /**
     * Value labels for the row with id 54. Eleven entries allow values 0 to 10, matching the ten
     * cells of the volume bar.
     */
    private static final int[] volumeIds;
    private static final int[] volumeIdsCopy;
    private static final int[] speedIds;
    private static final int[] controlIds;
    /**
     * One value list per option row. Only three lists exist, so row 3 (id 146) shows no value, and
     * both the render loop and the A handler check the index against activeChoices.length.
     */
    private static final int[][] choices;
    private static final int[][] activeChoices;
    /**
     * Downward shift applied to option rows below index 1. It eases to Drawable.lineHeight while
     * row id 54 is selected, opening a slot where the volume bar is drawn.
     */
    private int optionsScrollOffset = 0;
    /**
     * Key-repeat counter for held left/right. A step is applied at 5 and at 0. Holding the key
     * steps on frame 1, counts 4, 3, 2, 1, 0 over frames 2 to 6, steps on frame 6, then steps
     * every frame; releasing resets it to 5.
     */
    private byte optionsScrollTimer = 5;
    /**
     * Frame counter advanced by updateHelpScreen.
     */
    private int helpFrame = 0;

    /**
     * Extra vertical offset per level row during the slide-in, counted down to 0 at rowSlideSpeed
     * per frame.
     */
    private int[] rowSlideY;
    private int[] rowSlideSpeed;
    /**
     * Rows that fit in the level list window, from computeVisibleRows.
     */
    private int visibleLevelRows;
    /**
     * Index of the first row in the level list window, always recomputed to an even number.
     */
    private int scrollTop;
    /**
     * Y of level row 0, set as a side effect of computeVisibleRows.
     */
    private int firstRowY;
    /**
     * Bottom edge of the visible rows; the lower scroll arrow is placed half a row above it.
     */
    private int rowsBottomY;
    /**
     * Current list scroll in pixels, eased toward -scrollTop * levelRowHeight so the list glides
     * when scrollTop jumps.
     */
    private int listScrollY;
    /**
     * 0 while rows slide in and input is ignored, 1 once the list is interactive.
     */
    private int levelPhase;
    /**
     * Level row pitch, never less than 24 pixels.
     */
    private static final int levelRowHeight;
    private static final int halfLineHeight;
    private static final int bottomMargin;

    private int arrowX;
    private int arrowY;
    private int arrowX2;
    private int arrowY2;

    /**
     * Built once by enter and static, so later instances reuse the same names.
     */
    private static String[] levelNames;
    /**
     * Phase of the scrolling best-time band, kept in 0 to spacing-1.
     */
    private int tileOffset;
    /**
     * State to return to when the pause screen is left.
     */
    public int savedState;

    /**
     * Loaded in enter and cleared by release; render depends on these being loaded.
     */
    private Image titleLogo;
    private Image bigSonic;
    private Image titleFrame;
    private Image titleCopyright;

    private int logoX = TitleMenu.LOGO_X;
    private int logoY;
    private int logoSpeedX;
    /**
     * Vertical speed of the logo in the intro. Each frame adds gravity (12) in the falling phases.
     */
    private int velocityY;
    private int gravity = 12;
    /**
     * Y of the top frame strip, scaled from 44 on a 320-high screen (33 when the height is 240);
     * the bottom strip mirrors it at screenHeight - FRAME_Y.
     */
    private static final int FRAME_Y;
    private int bigSonicX;
    private AnimPlayer introSprite;
    private int actorX;
    private int actorY;
    private int actorSpeed;
    /**
     * Camera x of the intro. Actor and logo are drawn at their x minus this value.
     */
    private int sceneScrollX;
    /**
     * Frame countdown for intro phases, lowered once per updateIntro.
     */
    private int introTimer;
    private int copyrightOffset = 0;
    /**
     * Intro step, 0 to 8 in sequence. 9 means the intro was skipped with KEY_B.
     */
    private byte introPhase;

    /**
     * Logo anchor scaled from 152 on a 240-wide screen, e.g. 152 when the width is 240.
     */
    private static final int LOGO_BASE_X;
    private static final int LOGO_BASE_Y;
    private static final int LOGO_X;
    private static final int PROMPT_X;
    private static final int LOGO_Y;
    private static final int MENU_LOGO_Y;
    private static final int SONIC_Y;
    private static final int PROMPT_Y;

    /**
     * Shake countdown. Set to 10 when the logo drop starts and lowered once per renderIntro; phase
     * 7 waits for it to reach 0.
     */
    private int sceneProgress = 0;
    private int blinkIndex;
    /**
     * Six-frame vertical bob of the resting logo, in pixels.
     */
    private static final int[] blinkOffsets;

    static {
        altMenuActions = new int[] {
            4, 6, 23, 24, 9, 7, 8, 10, 11, 12
        };
        defaultMenuActions = new int[] {
            4, 6, 7, 8, 9, 10, 11, 12
        };
        messageMenuIds = new int[] {
            145, 151
        };
        // Row label x at five-sixths of the width, e.g. 200 on a 240-wide screen.
        menuItemX = Constants.screenWidth * 5 / 6;
        menuRowSpacing = Drawable.lineHeight;
        ROW_GAP = 0;
        ARROW_OFFSET = Drawable.lineHeight + ROW_GAP;
        // Half the height, plus 24 on 240-high screens: 144 there, 160 on a 320-high screen.
        WHEEL_Y = (Constants.screenHeight >> 1) + 0 + (Constants.screenHeight == 240 ? 24 : 0) + 0;
        optionIds = new int[] {
            50, 54, 59, 146
        };
        // Refers to the same array as optionIds, not a copy; optionCount is therefore 4.
        optionIdsCopy = optionIds;
        optionCount = optionIdsCopy.length;
        onOffIds = new int[] {
            51, 53
        };
        volumeIds = new int[] {
            55, 58, 58, 58, 57, 57, 57, 57, 56, 56, 56
        };
        volumeIdsCopy = volumeIds;
        speedIds = new int[] {
            55, 144
        };
        controlIds = new int[] {
            60, 61
        };
        choices = new int[][] {
            onOffIds, volumeIdsCopy, controlIds
        };
        activeChoices = choices;
        // Guarantees the level row pitch is at least 24 pixels even when lineSpacing is smaller.
        levelRowHeight = Math.max(Constants.lineSpacing, 24);
        halfLineHeight = Drawable.lineHeight >> 1;
        bottomMargin = Drawable.lineHeight;
        levelNames = null;
        FRAME_Y = 44 * Constants.screenHeight / 320;
        LOGO_BASE_X = 152 * Constants.screenWidth / 240;
        LOGO_BASE_Y = 61 * Constants.screenHeight / 320;
        LOGO_X = LOGO_BASE_X;
        PROMPT_X = LOGO_X + 0;
        // 61 * 240 / 320 truncates to 45, and 240-high screens add 24, giving 69; on a 320-high
        // screen it is 61.
        LOGO_Y = LOGO_BASE_Y + (Constants.screenHeight == 240 ? 24 : 0);
        MENU_LOGO_Y = LOGO_Y;
        SONIC_Y = 28 * Constants.screenHeight / 320;
        // Prompt baseline at 236/320 of the height, e.g. 177 on a 240-high screen.
        PROMPT_Y = 236 * Constants.screenHeight / 320;
        blinkOffsets = new int[] {
            0, -1, -1, 0, 1, 1
        };
    }

    /**
     * Must run before the main menu opens, since activeMenuIds and activeMenuActions stay null
     * until assigned here; the item list and its action table are switched together so indices
     * stay paired.
     */
    public static void selectMenuIds() {
	activeMenuIds = (MenuScreen.soundOn ? altMenuIds : defaultMenuIds);
	activeMenuActions = (MenuScreen.soundOn ? altMenuActions : defaultMenuActions);
    }

    /**
     * Leaves state at its default 0, so a screen built this way starts at the sound prompt.
     */
    public TitleMenu() {
        logoX = LOGO_X;
        logoY = LOGO_Y;
        bigSonicX = 0;
    }

    /**
     * arg 2 opens the title, 3 level select mode 1 (gameMode 1), 4 the state-15 help, 5 level
     * select mode 0 (gameMode 0); any other value keeps the sound prompt. Sound 4 is played in
     * every case.
     */
    public TitleMenu(int arg) {
        logoX = LOGO_X;
        logoY = MENU_LOGO_Y;
        bigSonicX = 0;
	switch (arg) {
	    case 2:
		state = 1;
		nextState = 1;
                logoY = LOGO_Y;
		break;

	    case 3:
		state = 6;
		nextState = 6;
		// Level select needs the item count and slide arrays set up before its first render.
		setItemCount(levelRowCount);
		initLevelSelect();
		StageObject.gameMode = 1;
		break;

	    case 4:
		startHelp();
		state = 15;
		nextState = 15;
		break;

	    case 5:
		state = 14;
		nextState = 14;
		setItemCount(levelRowCount);
		initLevelSelect();
		StageObject.gameMode = 0;
		break;

	    default:
		break;
	}
        SoundManager.getInstance().play(4);
    }

    public final void release() {
        backgroundTile = null;
        introSprite = null;
        titleLogo = null;
        bigSonic = null;
        titleFrame = null;
        titleCopyright = null;
    }

    /**
     * Each case draws one complete screen for the current state. Background helpers run first, so
     * dialogs and dimming layer on top of the title art.
     */
    public final void render(GraphicsContext g) {
        switch (state){
            case 0:
                Backdrop.drawSoundPrompt(g, Draw.scale(Constants.screenWidth), Draw.scale(Constants.screenHeight));
                return;

            case 1:
            case 18:
            case 19:
            case 20:
            case 21:
                drawTitleBackground(g);
                drawTitleFrame(g);
                // blinking "press key" prompt
                if (state == 1 && System.currentTimeMillis() / 500L % 2L == 0L) {
                    MenuScreen.drawOption(g, 0, PROMPT_X, PROMPT_Y);
                }
                drawLogo(g);
                return;

            case 2:
                drawTitleBackground(g);
                drawTitleFrame(g);
                drawMenuWheel(g);
                drawLogo(g);
                MenuScreen.drawSoftKeys(g, true, true);
                return;

            case 3:
		renderIntro(g);
                break;

            case 4: {
                drawTitleBackground(g);
                drawTitleFrame(g);
                drawLogo(g);
		dimBackground(g);
		drawMenuList(g);
		// Once the fade is done, the message bar moves toward messageY; for selectedIndex other
		// than 0 approachAlt is used instead, also given buttonTop.
		if (MenuScreen.isFadeDone()) {
		    if (selectedIndex == 0) {
			MenuScreen.buttonY = Draw.approach(MenuScreen.buttonY, MenuScreen.messageY, 1, 3);
		    }
		    else {
                        MenuScreen.buttonY = Draw.approachAlt(MenuScreen.buttonY, MenuScreen.messageY, MenuScreen.buttonTop, 1, 3);
		    }
		}
		MenuScreen.drawBar(g, MenuScreen.buttonWidth, MenuScreen.buttonY, MenuScreen.buttonAreaWidth, MenuScreen.messageHeight);

		for (int i = 0; i < MenuScreen.restartMessage.length; ++i) {
		    // Each message line goes 10 pixels below the bar top plus one lineSpacing per line.
		    Draw.drawString(g, MenuScreen.restartMessage[i], Constants.screenWidth >> 1, MenuScreen.buttonY + 10 + i * Constants.lineSpacing + 0, 17, 0xFFFFFF, 0x470E0A);
                }
	        MenuScreen.drawSoftKeys(g, true, true);
                return;
            }

            case 6:
		renderLevelSelect(g, 1);
                MenuScreen.drawSoftKeys(g, true, true);
                return;

            case 7:
		drawSettings(g);
                MenuScreen.drawSoftKeys(g, true, true);
                return;

            case 8:
		renderHelp(g);
                MenuScreen.drawSoftKeys(g, false, true);
                return;

            case 9:
		drawBackground(g);
		renderOptions(g);
                MenuScreen.drawSoftKeys(g, false, true);
                return;

            case 10:
                drawHelpPages(g);
                MenuScreen.drawSoftKeys(g, false, true);
                return;

            case 11:
                renderAboutText(g);
                MenuScreen.drawSoftKeys(g, false, true);
                return;

            case 12:
                drawTitleBackground(g);
                drawTitleFrame(g);
                drawLogo(g);
		dimBackground(g);
                // Dims the title art and draws the state-12 dialog with item 9.
                drawMenu(g, 9);
                MenuScreen.drawSoftKeys(g, true, true);
                return;

            case 13:
                Backdrop.drawExitScreen(g, Draw.scale(Constants.screenWidth), Draw.scale(Constants.screenHeight));
                return;

            case 14:
		renderLevelSelect(g, 0);
                MenuScreen.drawSoftKeys(g, true, true);
                return;

            case 15:
                renderHelp(g);
                MenuScreen.drawSoftKeys(g, false, true);
                return;

            case 16:
                renderPause(g);
                MenuScreen.drawSoftKeys(g, false, true);
                return;

            case 17:
		drawBackground(g);
		renderOptions(g);
		dimBackground(g);
                // State 17 draws the reset-confirm dialog (item 147) over the dimmed options
                // screen.
                drawMenu(g, 147);
                MenuScreen.drawSoftKeys(g, true, true);
                return;

            default:
                break;
        }
    }

    /**
     * Advances the current state by one frame. Most cases change state only on input and return
     * immediately after switching, so a new screen's first update happens next frame.
     */
    public final void update() {
        if (titleFadeTimer > 0) {
            titleFadeTimer--;
        }
        switch (state){
            case 0: {
                // Select and back are only forwarded to Backdrop; the result is read back through
                // pollChoice below.
                if (Input.isPressed(Input.KEY_B | Input.KEY_A)) {
                    Backdrop.pressSelect();
                }
                else if (Input.isPressed(2)) {
                    Backdrop.pressBack();
                }

                switch (Backdrop.pollChoice()) {
		    case 1: {
		        // Choosing sound on with a saved volume of 0 raises it to 5 so music is audible.
		        if (GameSettings.volume == 0) {
                            GameSettings.volume = 5;
                        }
			SoundManager.getInstance().setVolume(GameSettings.volume);
			break;
		    }

		    case 2: {
                        // Choosing sound off zeroes both volume and effectsLevel.
                        GameSettings.volume = 0;
			GameSettings.effectsLevel = 0;
			SoundManager.getInstance().setVolume(GameSettings.volume);
			break;
		    }

		    case 3: {
			state = 1;
			SoundManager.getInstance().play(4);
			MenuScreen.updateFrame();
			break;
                    }

		    default:
			break;
		}
                return;
            }

            case 1: {
                // Music 4 is restarted whenever it has stopped, so the title loop keeps playing.
                if (!SoundManager.isPlaying()) {
            	    SoundManager.getInstance().play(4);
		}
                if (Input.isPressed(Input.KEY_B | Input.KEY_A)) {
		    openMainMenu();
		    return;
                }
                if (Input.isPressed(Input.KEY_JUMP)) {
                    return;
                }
                break;
            }

            case 2: {
                if (!SoundManager.isPlaying()) {
		    SoundManager.getInstance().play(4);
		}
                // Pulls the logo back to its rest x if a transition left it elsewhere.
                logoX = Draw.approach(logoX, LOGO_X, 1, 2);
                int selection = -1;
		// Input is ignored while isFixedList is true. startScrollUp/Down set it, and drawMenuWheel
		// clears it once wheelOffset reaches 0, so one wheel step finishes before the next begins.
		if (!isFixedList) {
		    if (Input.isHeld(Input.KEY_UP)) {
			--selectedIndex;
                	// Wraps the index, e.g. with 8 items going up from 0 gives (-1 + 8) % 8 = 7.
                	selectedIndex = (selectedIndex + itemCount) % itemCount;
			scrollOffset = 0;
			startScrollUp();
		    }
		    else if (Input.isHeld(Input.KEY_DOWN)) {
			selectedIndex++;
                	selectedIndex = (selectedIndex + itemCount) % itemCount;
			scrollOffset = 0;
			startScrollDown();
		    }
		    else if (Input.isPressed(Input.KEY_A | Input.KEY_B)) {
                	selectedIndex = (selectedIndex + itemCount) % itemCount;
                	selection = selectedIndex;
		    }
		    else if (Input.isPressed(2)) {
		        // 400 is the back code shared with handleInput/handleSelect results elsewhere in
		        // this class.
		        selection = 400;
		    }
		    else if (Input.isPressed(524288)) {
		    }
		}

                switch (selection) {
                    case -1:
                        return;

                    case 400:
			selectedIndex = 0;
			state = 1;
			nextState = 1;
			return;

                    default:
                        // Remembers the chosen row in defaultIndex, then runs its action code;
                        // codes with no case here leave state unchanged.
                        defaultIndex = selection;
			switch (activeMenuActions[selection]) {
			    case 4:
				StageObject.gameMode = 0;
				// isLocked always returns false, so startNewGame always runs here.
				if (!isLocked()) {
				    startNewGame();
				}
				break;

			    case 6:
				state = 6;
				// Stores the current level so backing out of mode-1 level select can restore it
				// via Config.restoreLevel.
				Config.rememberLevel();
				setItemCount(levelRowCount);
				initLevelSelect();
				StageObject.gameMode = 1;
				break;

			    case 7:
				state = 7;
				setFadeRange(0, 1);
				selectedIndex = 1;
				break;

			    case 8:
				startHelp();
				state = 8;
				break;

			    case 9:
				initOptions();
				state = 9;
				break;

			    case 10:
				openHelpPages();
				state = 10;
				break;

			    case 11:
				prepareAboutText();
				state = 11;
				break;

                            case 12:
                                state = 12;
                                setFadeRange(0, 1);
                                selectedIndex = 1;
                                MenuScreen.setFadeRange(0, 102);
                                break;

                            default:
                                break;
                        }
                        return;
                }
            }

            case 3: {
                // updateIntro returns true only when phase 8 has settled; a skip sets state to 1
                // itself.
                if (updateIntro()) {
                    state = 1;
                }
                break;
            }

            case 4: {
                // 0 starts mode-0 level select, 1 starts a transition, 400 returns to the main
                // menu.
                switch (handleSelect()) {
                    case 0:
                        state = 14;
			setItemCount(levelRowCount);
			initLevelSelect();
			StageObject.gameMode = 0;
			break;

                    case 1:
			MenuScreen.startTransition(1);
			break;

                    case 400:
                        if (defaultIndex == 0) {
                            state = 2;
                        }
                        else {
                            state = 2;
                        }
                        setItems(activeMenuIds);
                        break;

                    default:
                        break;
                }
                return;
            }

            case 5:
		MenuScreen.startTransition(1);
                return;

            case 6:
		updateLevelSelect(1);
                return;

	    case 7: {
                switch (handleInput()) {
		    case 0:
			SoundManager.getInstance().stop();
			Backdrop.stop();
			// Reads the application property named MIDlet-Info-URL into Game.exitTask after
			// stopping sound and the backdrop, then releases the screen.
			Game.exitTask = MFMain.getInstance().getAppProperty("MIDlet-Info-URL");
			MenuScreen.releaseScreen();
			break;

                    case 1:
		    case 400:
			state = 2;
			setItems(activeMenuIds);
			break;

		    default:
			break;
		}
		return;
	    }

            case 8:
                updateHelp();
                return;

            case 9:
                updateOptions();
                return;

            case 10: {
                updateHelpPages();
                if (Input.isPressed(2)) {
		    state = 2;
		    setItems(activeMenuIds);
		    return;
		}
                if (Input.isPressed(524288)) {
                    return;
                }
                break;
            }

            case 11:
                updateAboutText();
                return;

            case 12: {
                switch (handleInput()) {
		    case 0:
                	// Images are dropped before the exit screen, which draws only through
                	// Backdrop.
                	release();
                	System.gc();
                	state = 13;
			SoundManager.getInstance().stop();
			break;

                    case 1:
                    case 400:
			state = 2;
			setItems(activeMenuIds);
			break;

		    default:
			break;
		}
                return;
            }

            case 13: {
                if (Input.isPressed(Input.KEY_B | Input.KEY_A)) {
                    Backdrop.pressSelect();
                } else if (Input.isPressed(2)) {
                    Backdrop.pressBack();
                }

		// The screen is released once Backdrop.step reports 0.
		switch (Backdrop.step(true)) {
		    case 0:
			MenuScreen.releaseScreen();
			break;

		    default:
			break;
		}
		return;
            }

            case 14:
                updateLevelSelect(0);
                return;

            case 15:
                updateHelpScreen();
                return;

            case 16:
                updatePause();
                return;

            case 17: {
                switch (handleInput()) {
		    case 0:
                	// After a reset, stateDelay is set and control falls through to state 9, so
                	// the options screen shows the reset message for stateDelayMax frames.
                	Config.resetProgress();
                	stateDelay = stateDelayMax;
			// fall through
		    case 1:
                    case 400:
			state = 9;
			break;

		    default:
			break;
		}
                return;
            }

            case 18: {
                // Logo slides out toward 1.5 screen widths, then reappears at minus half a width,
                // e.g. 360 then -120 on a 240-wide screen, before the main menu takes over.
                logoX = Draw.approachAlt(logoX, LOGO_X, Constants.screenWidth + (Constants.screenWidth >> 1), 1, 2);
                if (logoX == Constants.screenWidth + (Constants.screenWidth >> 1)) {
                    logoX = -(Constants.screenWidth >> 1);
                    state = 2;
                    nextState = 2;
                    logoY = MENU_LOGO_Y;
                    return;
                }
                break;
            }

            case 19: {
                logoX = Draw.approach(logoX, LOGO_X, 1, 2);
                if (logoX == LOGO_X) {
                    state = 2;
                    nextState = 2;
                    return;
                }
                break;
            }

            case 20: {
                // Same slide-out as state 18, but it continues to state 21, which slides the logo
                // back in and ends on the title (state 1).
                logoX = Draw.approachAlt(logoX, LOGO_X, Constants.screenWidth + (Constants.screenWidth >> 1), 1, 2);
                if (logoX == Constants.screenWidth + (Constants.screenWidth >> 1)) {
                    logoX = -(Constants.screenWidth >> 1);
                    state = 21;
                    nextState = 21;
                    logoY = LOGO_Y;
                }
                if (stateChange && !isFixedList) {
                    stateChange = false;
                    return;
                }
                break;
            }

            case 21: {
                logoX = Draw.approach(logoX, LOGO_X, 1, 2);
                if (logoX == LOGO_X) {
                    state = 1;
                    nextState = 1;
                }
                if (stateChange && !isFixedList) {
                    stateChange = false;
                    return;
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Loads title images and help/about text; any exception ends the remaining loads in the block
     * and is ignored, while the animation and level names below are still set up.
     */
    public final void enter() {
        try {
            titleLogo = Image.load("/title/title_logo.png");
            titleCopyright = Image.load("/title/title_copyright.png");
            bigSonic = Image.load("/title/title_sonic_big.png");
            titleFrame = Image.load("/title/title_frame.png");
            MenuScreen.helpPages = Draw.readLines("/help");
            MenuScreen.aboutPages = Draw.readLines("/about");
        }
        catch (Exception ex) {}

        scenePlayer = new Animation("/animation/menu_bg_act").createPlayer(0, false, 0);
        titleFadeTimer = 50;
        if (levelNames == null) {
            levelNames = new String[Config.levelCount];
            for (int i = 0; i < Config.levelCount; ++i) {
                // Each name is the zone name, string 14, then 1 or 2 by index parity: index 0
                // gives 1, 1 gives 2, 2 gives 1.
                levelNames[i] = "" + MenuScreen.strings[Config.zoneNameId(i)]
                        + " " + MenuScreen.strings[14]
                        + (i % 2 + 1);
            }
        }
    }

    private void drawMenuList(GraphicsContext g) {
        isFixedList = false;
        if (items != null) {
            // Centers the list: top = (height - (n - 1) * spacing) / 2, e.g. height 320, 2 items,
            // spacing 20 gives 150.
            int top = Constants.screenHeight - (items.length - 1) * menuRowSpacing >> 1;
            for (int i = 0; i < items.length; ++i) {
                if (selectedIndex == i) {
                    drawSelectedItem(g, items[i], menuItemX, top + i * menuRowSpacing);
                }
                else {
                    MenuScreen.drawOption(g, items[i], menuItemX, top + i * menuRowSpacing);
                }
            }
        }
    }

    // draws the rotating main menu: four rows around the selected item
    private void drawMenuWheel(GraphicsContext g) {
        TitleMenu.wheelX = PROMPT_X;
        wheelOffset = Draw.approach(wheelOffset, 0, 1, 3);
        if (wheelOffset == 0) {
            isFixedList = false;
        }
        // Starts two items before the selection, so rows are selected-2 through selected+1. With 8
        // items and selectedIndex 0, start is 6 and rows show items 6, 7, 0, 1.
        int start = (selectedIndex - 1 - 1 + items.length) % items.length;
        scenePlayer.draw(g, TitleMenu.wheelX, WHEEL_Y + Drawable.lineHeight + ROW_GAP);
        for (int row = 0; row < 4; ++row) {
            int item = (start + row) % items.length;
            int x = TitleMenu.wheelX;
            // Row 0 sits one pitch above WHEEL_Y and is hidden at rest, showing only while
            // wheelOffset is shifting rows. The selected item (row 2) rests at WHEEL_Y plus one
            // pitch, where scenePlayer is drawn.
            int y = wheelOffset + WHEEL_Y + (Drawable.lineHeight + ROW_GAP) * (row - 1);
            // Only rows within half a pitch of the three-row window are drawn, so items slide in
            // and out at its edges.
            if (y >= WHEEL_Y - (Drawable.lineHeight + ROW_GAP >> 1)
                    && y <= WHEEL_Y + (Drawable.lineHeight + ROW_GAP) * 2 + (Drawable.lineHeight + ROW_GAP >> 1)) {
                MenuScreen.drawOption(g, items[item], x, y);
            }
        }
        MenuScreen.arrowLeft.draw(g, TitleMenu.wheelX, WHEEL_Y - ARROW_OFFSET);
        MenuScreen.arrowRight.draw(g, TitleMenu.wheelX, WHEEL_Y + (Drawable.lineHeight + ROW_GAP) * 2 + ARROW_OFFSET);
    }

    public final void startScrollUp() {
        // The selection has already moved up, so the rows start 18 pixels higher and glide down to
        // rest.
        wheelOffset = -18;
        isFixedList = true;
        scenePlayer.setSequence(2);
        scenePlayer.reset();
    }

    public final void startScrollDown() {
        // Mirror of startScrollUp: rows start 18 pixels lower and glide up, with sequence 1
        // instead of 2.
        wheelOffset = 18;
        isFixedList = true;
        scenePlayer.setSequence(1);
        scenePlayer.reset();
    }

    private void drawTitleBackground(GraphicsContext g) {
        drawTiles(g, 0xECFAFE, 0x96DAFE, 0x30);
    }

    // highlighted item label that scrolls horizontally
    private void drawSelectedItem(GraphicsContext g, int itemId, int x, int y) {
	MenuScreen.drawHighlightLeft(g, 0, y);
	// Scrolls the label 3 pixels per frame, wrapping at itemWidthMax so the offset stays small.
	scrollOffset += 3;
	scrollOffset %= MenuScreen.itemWidthMax;
	// Moves x left by whole item widths until x - scrollOffset is at or left of 0, e.g. x 200,
	// width 80, offset 30 gives -40, so copies start at -70, 10, 90 and so on.
	for ( ; x - scrollOffset > 0; x -= MenuScreen.itemWidthMax) {}
	for (int i = 0; i < MenuScreen.columnCount + 0; ++i) {
	    MenuScreen.drawOption(g, itemId, x + i * MenuScreen.itemWidthMax - scrollOffset, y);
	}
    }

    /**
     * Copies current settings into the row values. The reset bar is put back at buttonTop and the
     * volume slot starts closed.
     */
    private void initOptions() {
        selectedRow = 0;
        setItemCount(optionCount);
        optionValues[0] = GameSettings.vibration;
        optionValues[1] = GameSettings.volume;
        optionValues[2] = GameSettings.controlScheme;
        stateDelay = 0;
        MenuScreen.buttonY = MenuScreen.buttonTop;
        optionsScrollOffset = 0;
    }

    private void updateOptions() {
        boolean up = false;
        boolean down = false;
        boolean left = false;
        boolean right = false;
        // Only one direction counts per frame. Up/down react to a press, left/right to a held key,
        // which drives the repeat timer.
        if (Input.isPressed(Input.KEY_UP)) {
            up = true;
        }
        else if (Input.isPressed(Input.KEY_DOWN)) {
            down = true;
        }
        else if (Input.isHeld(Input.KEY_LEFT)) {
            left = true;
        }
        else if (Input.isHeld(Input.KEY_RIGHT)) {
            right = true;
        }
        if (stateDelay > 0) {
            stateDelay--;
        }
        // Back saves settings and returns to the main menu; up and down are applied only when back
        // is not pressed.
        if (Input.isPressed(2)) {
            state = 2;
            setItems(activeMenuIds);
            GameSettings.save();
        }
        else {
            if (Input.isPressed(524288)) {
            }
            if (up) {
                selectedRow--;
                // Adding optionCount before the modulo keeps the row in range, e.g. row 0 up gives
                // (−1 + 4) % 4 = 3.
                selectedRow += optionCount;
                selectedRow %= optionCount;
            }
            else if (down) {
                selectedRow++;
                selectedRow += optionCount;
                selectedRow %= optionCount;
            }
        }
        // the volume bar is adjusted once it has fully slid in
        if (optionsScrollOffset == Drawable.lineHeight && (left || right)) {
            // Decreases are clamped at 0.
            if (left) {
                if (optionsScrollTimer == 5 || optionsScrollTimer == 0) {
                    optionValues[selectedRow]--;
                    if (optionValues[selectedRow] < 0) {
                        optionValues[selectedRow] = 0;
                    }
                }
            }
            else if (right && (optionsScrollTimer == 5 || optionsScrollTimer == 0)) {
                optionValues[selectedRow]++;
                // Increases are clamped at the last index of the row's choice list, 10 for volume.
                if (optionValues[selectedRow] >= activeChoices[selectedRow].length) {
                    optionValues[selectedRow] = activeChoices[selectedRow].length - 1;
                }
            }
            if (optionIdsCopy[selectedRow] == 54) {
                // Going from 0 to a nonzero volume sets the new volume and starts music 4 before
                // it is stored, so music resumes when sound is raised from silence.
                if (GameSettings.volume == 0 && optionValues[selectedRow] != 0) {
                    SoundManager.getInstance().setVolume(optionValues[selectedRow]);
                    SoundManager.getInstance().play(4);
                }
                GameSettings.volume = optionValues[selectedRow];
                SoundManager.getInstance().setVolume(GameSettings.volume);
            }
            if (optionsScrollTimer > 0) {
                optionsScrollTimer--;
            }
        }
        else {
            optionsScrollTimer = 5;
        }
        if (Input.isPressed(Input.KEY_A)) {
            // A cycles the value of rows other than id 54 modulo their choice count, e.g. 1 wraps
            // to 0 with two choices; rows without a choice list are not changed.
            if (optionIdsCopy[selectedRow] != 54 && selectedRow < activeChoices.length) {
                optionValues[selectedRow]++;
                optionValues[selectedRow] %= activeChoices[selectedRow].length;
            }
            switch (optionIdsCopy[selectedRow]) {
                case 50:
                    GameSettings.vibration = optionValues[selectedRow];
                    return;
                case 54:
                    return;
                case 59:
                    GameSettings.controlScheme = optionValues[selectedRow];
                    return;
                case 143:
                    if (GameSettings.volume == 0) {
                        optionValues[selectedRow] = 0;
                    }
                    GameSettings.effectsLevel = optionValues[selectedRow];
                    return;
                case 146:
                    // Row id 146 opens the reset confirm (state 17) with the second dialog item
                    // preselected.
                    state = 17;
                    stateDelay = 0;
                    selectedIndex = 1;
                    MenuScreen.setFadeRange(0, 102);
                    break;
                default:
                    break;
            }
        }
    }

    private void renderOptions(GraphicsContext g) {
        drawListPage(g, 5);

	for (int i = 0; i < optionCount; ++i) {
	    int labelX = (Constants.screenWidth >> 1) - 32;
	    if (optionIdsCopy[i] == 146) {
                labelX = Constants.screenWidth >> 1;
	    }
	    // Rows below index 1 move down by optionsScrollOffset, making space for the volume bar
	    // under row 1.
	    MenuScreen.drawOption(g, optionIdsCopy[i], labelX, MenuScreen.rowY(i, optionCount) + (i > 1 ? optionsScrollOffset : 0));
	    if (i < activeChoices.length) {
                MenuScreen.drawOption(g, activeChoices[i][optionValues[i]], (Constants.screenWidth >> 1) + 32, MenuScreen.rowY(i, optionCount) + (i > 1 ? optionsScrollOffset : 0));
	    }

            if (i == selectedRow) {
		// Arrow placed 20 pixels left of the label's left edge, found from its center minus half
		// its measured width.
		MenuScreen.arrowRightSmall.draw(g, labelX - (MenuScreen.measureText(optionIdsCopy[i]) >> 1) - 20, MenuScreen.rowY(i, optionCount) + (i > 1 ? optionsScrollOffset : 0));
	    }
        }

	// The volume slot eases open while row id 54 is selected and closes otherwise; updateOptions
	// accepts left/right only when it is fully open.
	if (optionIdsCopy[selectedRow] == 54) {
	    // slide in the volume bar
	    optionsScrollOffset = Draw.approach(optionsScrollOffset, Drawable.lineHeight, 1, 3, 2);
	}
	else {
	    // slide out the volume bar
	    optionsScrollOffset = Draw.approach(optionsScrollOffset, 0, 1, 3, 2);
	}

        if (optionsScrollOffset != 0) {
            g.setColor(0x000000);
            if (optionsScrollOffset == Drawable.lineHeight) {
                int volume = GameSettings.volume;

                for (int i = 0; i < 10; ++i) {
                    // Cell i uses the filled source frame when i < volume, so volume 3 fills cells
                    // 0 to 2; cells overlap by one scaled pixel.
                    Draw.drawRegion(g, MenuScreen.volumeImage, i < volume ? 0 : MenuScreen.volumeCellWidth, 0, MenuScreen.volumeCellWidth,
                            Draw.scaleSize(MenuScreen.volumeImage.getHeight(), true), 0, MenuScreen.volumeBarX + (MenuScreen.volumeCellWidth - Draw.scale(1)) * i, MenuScreen.rowY(2, optionCount), 0 | 4 | 2);
                }

                // End caps drawn 4 pixels beyond each end of the ten cells.
                Draw.drawRegion(g, MenuScreen.volumeImage, MenuScreen.volumeCellWidth * 2 + MenuScreen.volumeCapWidth, 0, MenuScreen.volumeCapWidth,
                        Draw.scaleSize(MenuScreen.volumeImage.getHeight(), true), 0, MenuScreen.volumeBarX - 4, MenuScreen.rowY(2, optionCount), 8 | 2);
                Draw.drawRegion(g, MenuScreen.volumeImage, MenuScreen.volumeCellWidth * 2, 0, MenuScreen.volumeCapWidth,
                        Draw.scaleSize(MenuScreen.volumeImage.getHeight(), true), 0, MenuScreen.volumeBarX + 10 * (MenuScreen.volumeCellWidth - Draw.scale(1)) + 1 + 4, MenuScreen.rowY(2, optionCount), 0 | 4 | 2);
            }
        }

	// The reset message bar moves toward resetMessageY while stateDelay counts down, then goes
	// back via approachAlt with buttonTop.
	if (stateDelay > 0) {
            MenuScreen.buttonY = Draw.approach(MenuScreen.buttonY, MenuScreen.resetMessageY, 1, 3);
	}
	else {
            MenuScreen.buttonY = Draw.approachAlt(MenuScreen.buttonY, MenuScreen.resetMessageY, MenuScreen.buttonTop, 1, 3);
        }
	MenuScreen.drawBar(g, MenuScreen.buttonWidth, MenuScreen.buttonY, MenuScreen.buttonAreaWidth, MenuScreen.resetMessageHeight);

	for (int i = 0; i < MenuScreen.resetMessage.length; ++i) {
            Draw.drawString(g, MenuScreen.resetMessage[i], Constants.screenWidth >> 1, MenuScreen.buttonY + 10 + i * Constants.lineSpacing, 17, 0xFFFFFF, 0x470E0A);
	}
    }

    private static void prepareAboutText() {
        Draw.resetScroll();
        // Needs enter to have loaded aboutPages; only the first page is shown, wrapped to the
        // content width minus 20.
        MenuScreen.lines = Draw.wrapText(MenuScreen.aboutPages[0], Constants.contentWidth - 20);
    }

    private void updateAboutText() {
	boolean down = Input.isHeld(Input.KEY_DOWN);
	boolean up = Input.isHeld(Input.KEY_UP);

        // Held keys scroll continuously; back returns to the main menu.
        Draw.updateScroll(down, up);

        if (Input.isPressed(2)) {
            state = 2;
            setItems(activeMenuIds);
        }
	else if (Input.isPressed(524288)) {
            return;
        }
    }

    private void renderAboutText(GraphicsContext g) {
        drawBackground(g);
        drawListPage(g, 7);

        MenuScreen.drawBar(g, MenuScreen.panelX, 54, MenuScreen.panelWidth, MenuScreen.panelHeight);
        g.setColor(0);
        // The text box sits 10 pixels inside the panel horizontally and 8 pixels below its top,
        // and is 16 pixels shorter than the panel.
        Draw.drawTextBox(g, MenuScreen.lines, MenuScreen.panelX + 10, 62, Constants.contentWidth - 20, MenuScreen.panelHeight - 16, 0, 0xFFFFFF, 0x470E0A, 0);

        MenuScreen.drawScrollArrows(g);
    }

    private static void startHelp() {
        // Paired with Config.endHelp when leaving either help state.
        Config.beginHelp();
    }

    private void updateHelp() {
        // Key repeat is off here and on in updateHelpScreen.
        MenuScreen.keyRepeat = false;
        Draw.updateScroll(Input.isHeld(Input.KEY_DOWN), Input.isHeld(Input.KEY_UP));
        switch (handleInput()) {
	    case 400:
                state = 2;
                setItems(activeMenuIds);
                Config.endHelp();
		break;

	    default:
		break;
        }
    }

    private void renderHelp(GraphicsContext g) {
        drawBackground(g);
        g.setColor(0xFF9C00);
        // Two 60-pixel bands at the top and bottom frame the help content.
        Draw.fillRect(g, 0, 0, Constants.screenWidth, 60);
        Draw.fillRect(g, 0, Constants.screenHeight - 60, Constants.screenWidth, 60);
        drawListPage(g, 4);
        Config.drawHelp(g);
    }

    private void updateHelpScreen() {
        helpFrame++;
        MenuScreen.keyRepeat = true;
        Draw.updateScroll(Input.isHeld(Input.KEY_DOWN), Input.isHeld(Input.KEY_UP));
        switch (handleInput()) {
            case 0:
                return;

            case 400:
                state = 2;
                setItems(activeMenuIds);
                // Leaving this help resets defaultIndex to 0.
                defaultIndex = 0;
                Config.endHelp();
                break;

            default:
                break;
        }
    }

    private void initLevelSelect() {
        // Must run first: computeVisibleRows sets firstRowY, which the next line reads.
        visibleLevelRows = computeVisibleRows();
        rowsBottomY = firstRowY + visibleLevelRows * levelRowHeight - (levelRowHeight >> 1);
        scrollTop = 0;
        listScrollY = 0;
        rowSlideY = new int[levelRowCount];
        rowSlideSpeed = new int[levelRowCount];
        // Offsets double per row while speeds double too, so every row needs the same number of
        // frames. On a 320-high screen row 0 starts at 88 at speed 4 and row 1 at 176 at speed 8,
        // both arriving after 22 frames.
        rowSlideY[0] = (Constants.screenHeight >> 1) - 72;
        rowSlideSpeed[0] = 4;
        for (int i = 1; i < levelRowCount; ++i) {
            rowSlideY[i] = rowSlideY[i - 1] * 2;
            rowSlideSpeed[i] = rowSlideSpeed[i - 1] * 2;
        }
        levelPhase = 0;
	selectedRow = 0;
    }

    private void updateLevelSelect(int mode) {
        if (levelPhase == 0) {
            // rows slide in; a key press skips the animation
            if (Input.isPressed(Input.KEY_B | Input.KEY_JUMP | Input.KEY_ACTION)) {
                for (int i = 0; i < levelRowCount; ++i) {
                    rowSlideY[i] = 0;
                }
            }
            // The last step snaps all rows to 0 instead of overshooting. With 88 and speed 4,
            // frame 22 sees 4 - 4 = 0 and switches to phase 1.
            if (rowSlideY[0] - rowSlideSpeed[0] <= 0) {
                for (int i = 0; i < levelRowCount; ++i) {
                    rowSlideY[i] = 0;
                }
                levelPhase = 1;
            }
            else {
                for (int i = 0; i < levelRowCount; ++i) {
                    rowSlideY[i] -= rowSlideSpeed[i];
                }
            }
        }
	else if (levelPhase == 1) {
	    boolean up = Input.isPressed(Input.KEY_UP);
	    boolean down = Input.isPressed(Input.KEY_DOWN);

	    if (up) {
		selectedRow--;
		// Selection wraps within unlocked rows 0 to unlockedLevel(), e.g. with unlockedLevel 3,
		// down from 3 gives 0.
		selectedRow += Config.unlockedLevel() + 1;
		selectedRow %= Config.unlockedLevel() + 1;
	    }
	    else if (down) {
		selectedRow++;
		selectedRow %= Config.unlockedLevel() + 1;
	    }

            if (selectedRow < scrollTop) {
                // Scrolling up puts the window's top at the even row at or below the selection,
                // e.g. row 1 gives 0.
                scrollTop = selectedRow / 2 * 2;
            }
            if (selectedRow > scrollTop + (visibleLevelRows - 1)) {
                // Scrolling down puts the selection at or near the window's last row and rounds
                // down to even, e.g. 4 visible rows and row 5 give (5 - 3 + 1) / 2 * 2 = 2,
                // showing rows 2 to 5.
                scrollTop = (selectedRow - (visibleLevelRows - 1) + 1) / 2 * 2;
            }

            if (Input.isPressed(Input.KEY_A | Input.KEY_B) && selectedRow <= Config.unlockedLevel()) {
		Config.selectLevel(selectedRow);
		MenuScreen.startTransition(1);
		// Mode 0 also resets the score and starts story play; mode 1 only selects the level.
		if (mode == 0) {
		    SonicPlayer.resetScore();
		    Config.startStory();
		}
            }
        }

        if (Input.isPressed(2)) {
	    // Backing out of mode 1 restores the level remembered when it was entered.
	    if (mode == 1) {
		Config.restoreLevel();
	    }
	    state = 2;
	    setItems(activeMenuIds);
        }
	else if (Input.isPressed(524288)) {
            return;
        }
    }

    // number of level rows that fit on screen, kept even
    private int computeVisibleRows() {
        // Rows that fit between the top padding and the bottom margin, made even below, e.g.
        // usable height 170 with row height 24 gives 7, lowered to 6; a single row is raised to 2.
        int r = (Constants.screenHeight - bottomMargin - MenuScreen.rowPadding - halfLineHeight) / levelRowHeight;
        if (r % 2 != 0) {
            if (r < 2) {
                ++r;
            }
            else {
                --r;
            }
        }
        // When every level fits, the list is centered for fewer than 8 levels or starts at y 72,
        // and the row count is capped at the level count.
        if (r > Config.levelCount) {
            if (Config.levelCount < 8) {
                firstRowY = MenuScreen.rowPadding + (Drawable.lineHeight >> 1) + (Constants.screenHeight - bottomMargin - MenuScreen.rowPadding - halfLineHeight - Config.levelCount * levelRowHeight >> 1);
            }
            else {
                firstRowY = 72;
            }
            r = Config.levelCount;
        }
        else {
            firstRowY = MenuScreen.rowPadding + (Drawable.lineHeight >> 1) + (levelRowHeight >> 1);
        }
        return r;
    }

    private void renderLevelSelect(GraphicsContext g, int mode) {
        drawBackground(g);

        // Eases toward the scrollTop position, e.g. scrollTop 2 with 24-pixel rows targets -48.
        listScrollY = Draw.approach(listScrollY, -scrollTop * levelRowHeight, 1, 2);

        if (visibleLevelRows != Config.levelCount) {
            // Clips to the row window only when some levels are off screen.
            Draw.setClip(g, 0, firstRowY - (levelRowHeight >> 1), Constants.screenWidth, visibleLevelRows * levelRowHeight);
        }

        // Draws rows up to the end of the current window; rows above the window are drawn too but
        // offset upward by listScrollY.
        for (int i = 0; i < 8 && scrollTop + visibleLevelRows > i; ++i) {
            // Style 19 marks the selection once interactive, 137 a locked level, 13 any other row.
            if (i == selectedRow && levelPhase == 1) {
                drawLevelEntry(g, i, 19, 0, listScrollY);
            }
            else if (i > Config.unlockedLevel()) {
                drawLevelEntry(g, i, 137, 0, listScrollY);
            }
            else {
                drawLevelEntry(g, i, 13, 0, listScrollY);
            }
        }

        // Clip is reset before the side strip and arrows so they are not cut off.
        Draw.setClip(g, 0, 0, Constants.screenWidth, Constants.screenHeight);
        if (mode == 0) {
            g.setColor(0xFF);
            Draw.fillRect(g, 0, 0, 60, Constants.screenHeight);
            drawListPageSized(g, 1, 0);
        }
        else if (mode == 1) {
            g.setColor(0xFF9C00);
            Draw.fillRect(g, 0, 0, 60, Constants.screenHeight);
            drawListPageSized(g, 2, 0);
            if (levelPhase == 1) {
                // In mode 1, once the list is interactive, a band scrolls the best time of the
                // selected level near the bottom.
                drawScrollingBand(g, 25, Constants.screenHeight - (Drawable.lineHeight >> 1) - (Constants.screenHeight == 240 ? 0 : bottomMargin), Config.getBestTime(selectedRow), 2, MenuScreen.centerX + 0 + 0);
            }
        }

        arrowX = 48;
        arrowY = firstRowY;
        arrowX2 = 48;
        arrowY2 = rowsBottomY - (levelRowHeight >> 1);
        MenuScreen.arrowLeft.draw(g, arrowX, arrowY);
        MenuScreen.arrowRight.draw(g, arrowX2, arrowY2);
    }

    private void drawLevelEntry(GraphicsContext g, int i, int style, int shiftX, int offsetY) {
	g.setColor(0xE8E8E8);
	// Bar at the row position, including its slide-in offset and the list scroll.
	Draw.fillRect(g, 0, firstRowY + levelRowHeight * i + rowSlideY[i] + offsetY - 0, Constants.screenWidth, Constants.BAR_HEIGHT);
	int fgColor = 0xFFFFFF;
	int bgColor = 0x000000;
	switch (style) {
	    case 19:
		fgColor = 0xF89800;
		break;
	    case 137:
		fgColor = 0xE8E8E8;
		bgColor = 0xD8D8D8;
		break;
	    default:
		break;
	}

        // Name drawn BAR_HEIGHT above the bar's y, colored by style.
        Draw.drawString(g, levelNames[i],
                30 + MenuScreen.centerX + shiftX, firstRowY + levelRowHeight * i + rowSlideY[i] + offsetY - Constants.BAR_HEIGHT,
			17, fgColor, bgColor);
    }

    private void drawScrollingBand(GraphicsContext g, int itemId, int y, int time, int speed, int spacing) {
	MenuScreen.drawHighlightLeft(g, 0, y);
	tileOffset += speed;
	// Advances the band by speed pixels per frame and wraps at spacing.
	tileOffset %= spacing;
	int start;
	for (start = 0; start - tileOffset > 0; start -= spacing) {}
	// Enough copies to cover the width plus two, e.g. width 240 and spacing 100 give 3 + 2 = 5.
	int times = (Constants.screenWidth + spacing - 1) / spacing + 2;
	for (int i = 0; i < times; ++i) {
	    int x = start + i * spacing;
            MenuScreen.drawOption(g, itemId, x - tileOffset, y);
            drawTime(g, time, x - tileOffset + Constants.TIME_VALUE_OFFSET, y);
        }
    }

    private static void drawTime(GraphicsContext g, int time, int offsetX, int offsetY) {
        SonicPlayer.drawTimeAt(g, time, offsetX, offsetY);
    }

    public final void pause() {
        // Pausing twice keeps the first savedState, so resuming still returns to the screen shown
        // before the first pause.
        if (state == 16) {
            state = 16;
            nextState = 16;
            return;
        }

        if (restoreState && nextState != state) {
            state = nextState;
            restoreState = false;
        }

        savedState = state;
        state = 16;
        nextState = 16;

        Backdrop.finish();
    }

    private void updatePause() {
        if (Input.isPressed(2)) {
            Backdrop.activate();
            // Both branches restore savedState.
            if (savedState != 0 && savedState != 1 && savedState != 4) {
                state = savedState;
            }
            else {
                state = savedState;
            }
            // Music resumes on return except to the sound prompt, the exit screen, or an intro
            // that has not reached phase 8.
            switch (savedState) {
                case 0:
                case 13:
                    break;
                case 3:
                    if (introPhase != 8) {
                        break;
                    }
                    // fall through
                default:
                    SoundManager.getInstance().play(4);
                    break;
            }
            // Clears input so the back press that resumed is not handled again by the restored
            // screen.
            Input.clearInput();
        }
	else if (Input.isPressed(524288)) {
            return;
        }
    }

    private void renderPause(GraphicsContext g) {
	drawBackground(g);
	// Panel two lines tall, centered vertically, behind label 80.
	MenuScreen.drawBar(g, MenuScreen.panelX, (Constants.screenHeight >> 1) - Drawable.lineHeight, MenuScreen.panelWidth, Drawable.lineHeight << 1);
	MenuScreen.drawOption(g, 80, Constants.screenWidth >> 1, Constants.screenHeight >> 1);
	MenuScreen.drawSoftKeys(g, false, true);
    }

    // intro animation; returns true once it has finished
    private boolean updateIntro() {
	if (introTimer > 0) {
	    --introTimer;
	}
        switch (introPhase) {
            case 0:
                // introTimer starts at 0, so the logo launch begins on the first intro frame
                // unless a timer was set.
                if (introTimer == 0) {
                    velocityY = -100;
                    introPhase = 1;
                }
                break;

            case 1:
                // The logo bounces on half screen height, keeping 4/5 of its speed, e.g. landing
                // at 100 rebounds at -80.
                velocityY += gravity;
                logoY += velocityY;
                if (velocityY > 0 && logoY >= Constants.screenHeight >> 1) {
                    logoY = Constants.screenHeight >> 1;
                    velocityY = -velocityY * 4 / 5;
                }
                // It settles once a rebound is slower than one gravity step, e.g. landing at 14
                // gives -11, which is more than -12.
                if (velocityY > -gravity && logoY == Constants.screenHeight >> 1) {
                    introPhase = 2;
                    velocityY = 0;
                }
                break;

            case 2:
                actorX += actorSpeed;
                // The unary minus applies before the shift, so the limit is -width/2, e.g. -120
                // for width 240.
                if (actorX < -Constants.screenWidth >> 1) {
                    introPhase = 3;
                    logoSpeedX = 70;
                }
                break;

            case 3:
		// Logo speed drops 70, 40, 10, -20, then 60 per frame with growing downward speed,
		// flinging it off to the left.
		if (logoSpeedX > 0) {
		    logoSpeedX -= 30;
		}
		else {
		    logoSpeedX -= 60;
		    velocityY += 3;
		}
		logoX += logoSpeedX;
		logoY += velocityY;
		// Limit is -2 * width, e.g. -480; then actor and logo are placed far left and run at -160
		// per frame.
		if (logoX < -Constants.screenWidth << 1) {
		    introPhase = 4;
		    actorX = -580;
		    logoX = -460;
		    logoY = Constants.screenHeight - 20 - 44 - 50 - 46 + (Constants.screenHeight == 240 ? 16 : 0);
		    actorSpeed = -160;
		    logoSpeedX = -160;
		}
                break;

            case 4:
                actorX += actorSpeed;
                logoX += logoSpeedX;
                // The camera moves at twice the actor's speed until it reaches the actor's x + 60
                // - width/2, then locks there for 20 frames.
                sceneScrollX += actorSpeed << 1;
                if (sceneScrollX < actorX + 60 - (Constants.screenWidth >> 1)) {
                    sceneScrollX = actorX + 60 - (Constants.screenWidth >> 1);
                    introPhase = 5;
                    introTimer = 20;
                }
                break;

            case 5:
                actorX += actorSpeed;
                logoX += logoSpeedX - 1;
                sceneScrollX += actorSpeed;
                if (introTimer == 0) {
                    int tmpSceneScrollX;
                    // Wraps the camera into a positive 960 cycle, then rounds it down to a
                    // multiple of 48 so background tiles line up. E.g. -1000 wraps to 920,
                    // remainder 8, result -1008.
                    for (tmpSceneScrollX = sceneScrollX; tmpSceneScrollX < 0; tmpSceneScrollX += 960) {}
                    sceneScrollX -= tmpSceneScrollX % 48;
                    introPhase = 6;
                }
                break;

            case 6:
                actorX += actorSpeed;
                logoX += logoSpeedX;
                // Once the logo leaves the camera view, the logo drop is set up from -120 and a
                // 10-frame shake starts.
                if (logoX < sceneScrollX - (Constants.screenWidth >> 1)) {
                    introPhase = 7;
                    sceneProgress = 10;
                    logoX = -120;
                    logoY = (Constants.screenHeight >> 1) - 240;
                    logoSpeedX = 13;
                    velocityY = 0;
                    sceneScrollX = 0;
                    bigSonicX = -Constants.screenWidth;
                }
                break;

            case 7:
                // Waits for renderIntro to count sceneProgress down to 0 before the logo moves.
                if (sceneProgress == 0) {
                    velocityY += gravity;
                    logoX += logoSpeedX;
                    logoY += velocityY;
                    // The logo bounces on LOGO_Y, keeping 3/5 of its speed, while moving right by
                    // 13 until it is clamped at the center.
                    if (logoY > LOGO_Y) {
                        logoY = LOGO_Y;
                        velocityY = -velocityY * 3 / 5;
                    }
                    if (logoX > Constants.screenWidth >> 1) {
                        logoX = Constants.screenWidth >> 1;
                    }
                    // Phase 8 starts only when the logo rests exactly at center and LOGO_Y, and
                    // music 4 starts then.
                    if (logoX == Constants.screenWidth >> 1 && logoY == LOGO_Y) {
                        introPhase = 8;
                        SoundManager.getInstance().play(4);
                    }
                }
                break;

            case 8:
                logoX = Draw.approach(logoX, LOGO_X, 1, 2);
                bigSonicX = Draw.approach(bigSonicX, 0, 1, 2);
                // Finished only when both logo and big image reach their rest positions.
                if (logoX == LOGO_X && bigSonicX == 0) {
                    return true;
                }
                break;

            default:
                break;
        }
	// skip the intro
        if (introPhase != 9 && introPhase != 8 && Input.isPressed(Input.KEY_B)) {
            introPhase = 9;
            state = 1;
            logoX = LOGO_X;
            logoY = LOGO_Y;
            bigSonicX = 0;
            sceneScrollX = 0;
            SoundManager.getInstance().play(4);
        }
        return false;
    }

    private void renderIntro(GraphicsContext g) {
        int tmpSceneScrollX = sceneScrollX;

        if (sceneProgress > 0) {
            sceneProgress--;
        }
        // During a shake, the vertical tile offset alternates sign by frame parity, using
        // RandomSource.next(10) for its size.
        int shakeOffsetScene = (sceneProgress == 0) ? 0 : ((sceneProgress % 2 == 1) ? 1 : -1) * RandomSource.next(10);

	// Wrapping keeps the modulo below non-negative, so the first tile column starts within 48
	// pixels left of the edge.
	for ( ; tmpSceneScrollX < 0; tmpSceneScrollX += 960) {}
	for (int i = tmpSceneScrollX % 48 - 48; i < Constants.screenWidth; i += 96) {
	    for (int j = -48 + shakeOffsetScene; j < Constants.screenHeight; j += 96) {
                Draw.drawImage(g, backgroundTile, i, j, 20);
	    }
	}
        // The top frame strip is drawn before the sprites and the bottom strip after them, so
        // sprites appear between them.
        for (int i = 0; i <= Constants.screenWidth; i += Draw.scaleSize(titleFrame.getWidth(), true)) {
            Draw.drawImage(g, titleFrame, i, FRAME_Y, 36);
        }
        if (introPhase != 9) {
            introSprite.draw(g, actorX - sceneScrollX, actorY);
	    if (introPhase != 8) {
		Draw.drawImage(g, titleLogo, logoX - sceneScrollX, logoY, 3);
	    }
        }

        for (int i = 0; i <= Constants.screenWidth; i += Draw.scaleSize(titleFrame.getWidth(), true)) {
            Draw.drawImage(g, titleFrame, i, Constants.screenHeight - FRAME_Y, 20);
        }
        // In phase 8 the logo is drawn in screen coordinates, not offset by the camera, on top of
        // both frame strips.
        if (introPhase == 8) {
            Draw.drawImage(g, bigSonic, bigSonicX - sceneScrollX, SONIC_Y, 20);
            Draw.drawImage(g, titleLogo, logoX, logoY, 3);
        }

        if (introPhase != 9 && introPhase != 8) {
            MenuScreen.drawSkip(g);
        }
    }

    private void drawTitleFrame(GraphicsContext g) {
        for (int i = 0; i <= Constants.screenWidth; i += Draw.scaleSize(titleFrame.getWidth(), true)) {
            Draw.drawImage(g, titleFrame, i, FRAME_Y, 36);
            Draw.drawImage(g, titleFrame, i, Constants.screenHeight - FRAME_Y, 20);
        }
        copyrightOffset = Draw.approach(copyrightOffset, 0, 1, 2);
        Draw.drawImage(g, titleCopyright, Constants.screenWidth - 2 + copyrightOffset, Constants.screenHeight - FRAME_Y + 4, 24);
        Draw.drawImage(g, bigSonic, bigSonicX - sceneScrollX, SONIC_Y, 20);
    }

    private void drawLogo(GraphicsContext g) {
        // The logo bobs only while resting at LOGO_X, one step per render, repeating every 6
        // frames.
        if (logoX == LOGO_X) {
            advanceBlink();
        }
        Draw.drawImage(g, titleLogo, logoX, logoY + getBlinkOffset(), 3);
    }

    private void advanceBlink() {
        ++blinkIndex;
        blinkIndex %= blinkOffsets.length;
    }

    private int getBlinkOffset() {
        return blinkOffsets[blinkIndex];
    }

    private void openMainMenu() {
        state = 2;
        nextState = 2;
        setItems(activeMenuIds);
        selectedIndex = 0;
        // Clears input so the key that opened the menu does not also pick an item.
        Input.clearInput();
    }

    private void startNewGame() {
        // With no saved level the player goes straight to mode-0 level select. Otherwise the
        // restart dialog opens with its second item preselected.
        if (Config.savedLevelNumber() == 0) {
            state = 14;
            setItemCount(levelRowCount);
            initLevelSelect();
            return;
        }
        state = 4;
	MenuScreen.buttonY = MenuScreen.buttonTop;
        setItems(messageMenuIds);
        selectedIndex = 1;
	MenuScreen.setFadeRange(0, 102);
	defaultIndex = 0;
    }

    // OptionMenu: shows the options screen, and tells while it (or its reset confirm) is shown
    final void openOptions() {
        initOptions();
        state = 9;
    }

    final boolean inOptions() {
        // State 17 counts as options because it is the reset confirm drawn over that screen.
        return state == 9 || state == 17;
    }

    /**
     * Always false, so new games are never blocked.
     */
    private static boolean isLocked() {
        return false;
    }
}

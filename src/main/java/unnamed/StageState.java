/*
 * Plays a level through phases: two loading phases repeat each frame until their loader reports
 * done, one frame builds the objects and player, then play runs. During play, Config.status picks
 * results, a retry or a return to the menu. Every exit goes through leave, which empties objects
 * and map before handing Game the next state.
 */
package unnamed;

// The game state that plays Config's current level: step-by-step loading, the frame loop, pause menu, death and results.
public final class StageState extends GameState {

    // 0..1 loading, 2 start, 3 playing, 4 results, 5 pause menu, 6 help, 7 options, 8 leaving
    private int phase;
    private int wait;
    private SonicPlayer player;

    public final void enter() {
        phase = 0;
        // 1 means playing; checkStatus reacts only to 2, 3 and 4.
        Config.status = 1;
    }

    public final long getFrameInterval() {
        return 60;
    }

    public final void pause() {
        // Only play opens the menu on an app pause; other phases keep their screen.
        if (phase == 3) {
            openMenu();
        }
    }

    private void openMenu() {
        SonicPlayer.resetMenu();
        phase = 5;
    }

    public final void update() {
        switch (phase) {
            case 0:
                // Returns true when finished, so loading is spread over frames.
                if (Camera.loadMapStep(Config.getMapName())) {
                    phase = 1;
                }
                break;
            case 1:
                if (MapLoader.loadStage(Config.getMapName())) {
                    phase = 2;
                }
                break;
            case 2:
                StageObject.loadObjects("/map/" + Config.getMapName() + ".ob");
                player = new SonicPlayer();
                // Must be set before phase 3, since updateObjects reads it.
                StageObject.player = player;
                SonicPlayer.resetStage();
                // Spawns at pixel (48, 160).
                player.spawnAt(48 << 6, 160 << 6);
                phase = 3;
                break;
            case 3:
                // The menu opens instead of stepping, so no world step runs that frame.
                if (Input.isPressed(Input.KEY_B | 2)) {
                    openMenu();
                    break;
                }
                step();
                // The timer only ticks in phase 3, so it stops once results show.
                SonicPlayer.tickTimer();
                checkStatus();
                break;
            case 4:
                // The world keeps running under the result screen.
                step();
                // Leaves on the frame wait reaches 21, after the result screen is done.
                if (SonicPlayer.resultDone && ++wait > 20) {
                    if (StageObject.gameMode == 1) {
                        leave(new MenuState(3));
                    } else {
                        leave(Config.nextLevel() ? (GameState) new StageState() : new MenuState(2));
                    }
                }
                break;
            case 5:
                updateMenu();
                break;
            case 6:
                Draw.updateScroll(Input.isHeld(Input.KEY_DOWN), Input.isHeld(Input.KEY_UP));
                if (Input.isPressed(Input.KEY_A | Input.KEY_B | 2)) {
                    Config.endHelp();
                    phase = 5;
                }
                break;
            case 7:
                MenuScreen.updateCurrent();
                if (Input.isPressed(2)) {
                    GameSettings.save();
                    phase = 5;
                }
                break;
        }
    }

    private void step() {
        player.update();
        StageObject.updateObjects();
        Camera.update();
    }

    private void checkStatus() {
        switch (Config.status) {
            case 2:
                SonicPlayer.resultDone = false;
                SonicPlayer.newRecord = false;
                SonicPlayer.initResultScreen();
                SonicPlayer.updateBonusTable();
                SonicPlayer.setReveal(0, 0, 0, Constants.screenWidth, 5);
                wait = 0;
                phase = 4;
                break;
            case 3:
                retry(false);
                break;
            case 4:
                SonicPlayer.resetScore();
                leave(new MenuState(2));
                break;
        }
    }

    // restart the level; a death keeps the life it cost
    private void retry(boolean restart) {
        // With restart false, the lives before restoreScore are written back, overriding whatever
        // it restored.
        int lives = SonicPlayer.lives;
        SonicPlayer.restoreScore();
        if (!restart) {
            SonicPlayer.lives = lives;
        }
        leave(new StageState());
    }

    private void updateMenu() {
        // Mode 0's menu has 4 rows, the others 6.
        int count = StageObject.gameMode == 0 ? 4 : 6;
        if (Input.isPressed(Input.KEY_UP)) {
            // Adding count - 1 wraps up from the top: with 4 rows, 0 goes to 3.
            SonicPlayer.menuIndex = (SonicPlayer.menuIndex + count - 1) % count;
        } else if (Input.isPressed(Input.KEY_DOWN)) {
            SonicPlayer.menuIndex = (SonicPlayer.menuIndex + 1) % count;
        } else if (Input.isPressed(2)) {
            phase = 3;
        } else if (Input.isPressed(Input.KEY_A | Input.KEY_B)) {
            // Maps the row to an action by mode: in mode 0 row 1 is 81, back to menu screen 2; in
            // other modes row 1 is 82, a full restart.
            switch (StageObject.gameMode == 0 ? new int[] {12, 81, 5, 6}[SonicPlayer.menuIndex] : new int[] {12, 82, 11, 81, 5, 6}[SonicPlayer.menuIndex]) {
                case 12:
                    phase = 3;
                    break;
                case 82:
                    retry(true);
                    break;
                case 11:
                    leave(new MenuState(3));
                    break;
                case 81:
                    if (StageObject.gameMode == 1) {
                        Config.restoreLevel();
                    }
                    leave(new MenuState(2));
                    break;
                case 5:
                    MenuScreen.setScreen(1);
                    phase = 7;
                    break;
                case 6:
                    Config.beginHelp();
                    phase = 6;
                    break;
            }
        }
    }

    private void leave(GameState next) {
        // Phase 8 matches no update case, and render draws black while Game switches state.
        phase = 8;
        StageObject.clearObjects();
        StageObject.player = null;
        Camera.unloadMap();
        MapLoader.unload();
        Game.setNextState(next);
    }

    public final void render(GraphicsContext g) {
        if (phase < 3 || phase == 8) {
            g.setColor(0);
            Draw.fillRect(g, 0, 0, Constants.screenWidth, Constants.screenHeight);
            return;
        }
        if (phase == 7) {
            // The options screen is drawn alone, with no stage behind it.
            MenuScreen.drawCurrent(g);
            return;
        }
        Camera.render(g);
        StageObject.drawObjects(g);
        player.render(g);
        SonicPlayer.drawHud(g);
        if (phase == 4) {
            SonicPlayer.drawResultScreen(g);
        } else if (phase == 5) {
            SonicPlayer.drawMenuList(g);
        } else if (phase == 6) {
            // Help covers the stage with black before its text is drawn.
            g.setColor(0);
            Draw.fillRect(g, 0, 0, Constants.screenWidth, Constants.screenHeight);
            Config.drawHelp(g);
        }
        Camera.renderLetterbox(g);
    }
}

/**
 * Maps key presses onto the static game state shared through MainCanvas, StageLayer, Assets and
 * Hud. handleKey reads MainCanvas.gameState and passes the key to the handler for that state (1,
 * 3, 4, 5, 6, 8, 11, 13 or 15). Each handler changes gameState, subState, cursors and flags, so
 * the next press lands in another handler. handleKeyRelease clears per-press movement and hint
 * state, and resetGame puts the stage, HUD counters, menu flags and grid back to a new-game state.
 * The option flags are mirrored in savedEffectsOn and savedVibrationOn so that mode 3, which
 * forces both off, can hand them back when a game or the options screen is left.
 */
public class KeyController {

    
    
    /**
     * Negative codes compared against raw key codes for the arrows, fire and the two soft keys. As
     * final fields with constant initializers they are constant expressions, which is what lets
     * the handlers use them as case labels even though they are instance fields.
     */
    public final int KEY_UP = -1;
    public final int KEY_DOWN = -2;
    public final int KEY_LEFT = -3;
    public final int KEY_RIGHT = -4;
    public final int KEY_FIRE = -5;
    public final int KEY_SOFT_LEFT = -6;
    public final int KEY_SOFT_RIGHT = -7;

    /**
     * 48 to 57 are the character codes of the digits 0 to 9, the values MIDP's Canvas.KEY_NUM0 to
     * KEY_NUM9 use. The handlers accept 2, 4, 5, 6 and 8 in place of up, left, fire, right and
     * down.
     */
    public final int KEY_NUM0 = 48;
    public final int KEY_NUM1 = 49;
    public final int KEY_NUM2 = 50;
    public final int KEY_NUM3 = 51;
    public final int KEY_NUM4 = 52;
    public final int KEY_NUM5 = 53;
    public final int KEY_NUM6 = 54;
    public final int KEY_NUM7 = 55;
    public final int KEY_NUM8 = 56;
    public final int KEY_NUM9 = 57;

    /**
     * hintShown lets showHint run once per game until resetGame clears it; hintLocked
     * blocks the hint after a down press until handleKeyRelease clears it.
     */
    public static boolean hintShown = false;
    public static boolean hintLocked = false;
    /**
     * Set whenever the hint branch runs outside subStates 6 and 8 with no lock: by an up press
     * while optionTwoOn is on, or by a fire press while it is off. While set, a down press in
     * subStates 1 and 2 no longer sets hintLocked or direction 1.
     */
    public static boolean hintPending = false;

    public KeyController() {
    }

    /**
     * Dispatch reads gameState at the moment of the press, so a handler that changes it only
     * redirects the next key. Values with no case, such as 9 and 12 that other handlers switch to,
     * drop the key.
     */
    public void handleKey(int key) {

        switch (MainCanvas.gameState) {

            case 1:

                splashKeyHandler(key);

                break;

            case 3:

                titleKeyHandler(key);

                break;

            case 4:

                optionsKeyHandler(key);

                break;

            case 5:

                helpKeyHandler(key);

                break;

            case 11:

                stageselectKeyHandler(key);

                break;

            case 6:

                gameKeyHandler(key);

                break;

            case 8:

                pauseKeyHandler(key);

                break;

            case 13:
                exitKeyHandler(key);

                break;

            case 15:

                endKeyHandler(key);

                break;
            default:
                break;

        }

    }

    /**
     * Keys count only in phase 1. The left soft key turns music on and plays the logo tune, the
     * right one mutes; both drop the digit images and move to phase 2, so the choice is made once.
     */
    void splashKeyHandler(int key) {
        switch (MainCanvas.phase) {
            case 1:
                switch (key) {
                    case KEY_SOFT_LEFT:
                        // Only the left soft key starts the logo tune; the right one mutes without
                        // playing anything. Both clear Assets.digitImages.
                        MainCanvas.logoMusic.play("/music/logo.mid");
                        MainCanvas.musicMuted = false;
                        Assets.digitImages = null;
                        MainCanvas.phase = 2;

                        break;
                    case KEY_SOFT_RIGHT:
                        MainCanvas.musicMuted = true;
                        Assets.digitImages = null;
                        MainCanvas.phase = 2;

                        break;
                }
                break;
        }
    }

    /**
     * Up and down move all four title offsets by one at once, each wrapping inside its own
     * seven-value range: B over 0..6, A over -6..0, C over -1..5 and D over -2..4. Only B is read
     * when fire picks an entry. Example: B 6, A 0, C 5, D 4 and a down press give B 0, A -6, C -1,
     * D -2.
     */
    void titleKeyHandler(int key) {
        switch (key) {
            case KEY_DOWN:
            case KEY_NUM8:
                MainCanvas.titleOffsetB++;
                if (MainCanvas.titleOffsetB > 6) {
                    MainCanvas.titleOffsetB = 0;
                }
                MainCanvas.titleOffsetA++;
                if (MainCanvas.titleOffsetA > 0) {
                    MainCanvas.titleOffsetA = -6;
                }
                MainCanvas.titleOffsetC++;
                if (MainCanvas.titleOffsetC > 5) {
                    MainCanvas.titleOffsetC = -1;
                }
                MainCanvas.titleOffsetD++;
                if (MainCanvas.titleOffsetD > 4) {
                    MainCanvas.titleOffsetD = -2;
                }
                break;
            case KEY_UP:
            case KEY_NUM2:
                // Up mirrors down: B 0 and an up press give B 6, and A, C and D wrap to their
                // upper ends once they pass their lower ones.
                MainCanvas.titleOffsetB--;
                if (MainCanvas.titleOffsetB < 0) {
                    MainCanvas.titleOffsetB = 6;
                }
                MainCanvas.titleOffsetA--;
                if (MainCanvas.titleOffsetA < -6) {
                    MainCanvas.titleOffsetA = 0;
                }
                MainCanvas.titleOffsetC--;
                if (MainCanvas.titleOffsetC < -1) {
                    MainCanvas.titleOffsetC = 5;
                }
                MainCanvas.titleOffsetD--;
                if (MainCanvas.titleOffsetD < -2) {
                    MainCanvas.titleOffsetD = 4;
                }
                break;
            case KEY_FIRE:
            case KEY_NUM5:
                // B picks the entry: 0-2 start as mode B+1, 3 options, 4 help, 5 opens a link
                // and exits, 6 goes to state 13.
                switch (MainCanvas.titleOffsetB) {

                    case 0:
                        // Modes 1 and 2 set sprites 4 to 9 to frame 0; mode 3 sets them to frame
                        // 1.
                        Assets.sprites[4].setFrame(0);

                        Assets.sprites[5].setFrame(0);

                        Assets.sprites[6].setFrame(0);

                        Assets.sprites[7].setFrame(0);

                        Assets.sprites[8].setFrame(0);

                        Assets.sprites[9].setFrame(0);
                        // pairIndex returns to 1, the value resetGame also sets, and both in-game
                        // menu flags are cleared; mode 3 skips these steps and the flag restore.
                        pairIndex = 1;
                        MainCanvas.gameMenuOpen = false;
                        MainCanvas.gameMenuShown = false;
                        // Modes 1 and 2 restore the saved option flags, undoing the forced-off
                        // values a mode 3 game leaves behind.
                        MainCanvas.optionOneOn = savedEffectsOn;
                        MainCanvas.optionTwoOn = savedVibrationOn;
                        // loadStep 0 with gameState 12 hands control to a state handleKey has no
                        // case for, so keys are dropped until something else changes gameState.
                        // subState and selectedMode both receive the mode number, and
                        // stageselectKeyHandler reads subState to pick its row rules.
                        Assets.loadStep = 0;
                        MainCanvas.subState = MainCanvas.selectedMode = 1;
                        MainCanvas.gameState = 12;
                        break;
                    case 1:
                        Assets.sprites[4].setFrame(0);

                        Assets.sprites[5].setFrame(0);

                        Assets.sprites[6].setFrame(0);

                        Assets.sprites[7].setFrame(0);

                        Assets.sprites[8].setFrame(0);

                        Assets.sprites[9].setFrame(0);
                        pairIndex = 1;
                        MainCanvas.gameMenuOpen = false;
                        MainCanvas.gameMenuShown = false;
                        MainCanvas.optionOneOn = savedEffectsOn;
                        MainCanvas.optionTwoOn = savedVibrationOn;
                        Assets.loadStep = 0;
                        MainCanvas.subState = MainCanvas.selectedMode = 2;
                        MainCanvas.gameState = 12;
                        break;

                    case 2:
                        Assets.sprites[4].setFrame(1);

                        Assets.sprites[5].setFrame(1);

                        Assets.sprites[6].setFrame(1);

                        Assets.sprites[7].setFrame(1);

                        Assets.sprites[8].setFrame(1);

                        Assets.sprites[9].setFrame(1);

                        // Mode 3 saves the current flags first, because they are forced off when
                        // its stage starts.
                        savedEffectsOn = MainCanvas.optionOneOn;
                        savedVibrationOn = MainCanvas.optionTwoOn;
                        Assets.loadStep = 0;
                        MainCanvas.subState = MainCanvas.selectedMode = 3;
                        MainCanvas.gameState = 12;
                        break;

                    case 3:
                        // Options and help load their assets here and release them on the way
                        // back, through closeOptionsAssets and closeHelpAssets. subState 4 is set
                        // for options only; help leaves subState as it is.
                        Assets.loadOptionsAssets();
                        MainCanvas.gameState = 4;
                        MainCanvas.subState = 4;

                        break;

                    case 4:
                        Assets.loadHelpAssets();
                        MainCanvas.gameState = 5;
                        // B goes to 0 while help is open; helpKeyHandler sets it back to 4 on
                        // return to the title.
                        MainCanvas.titleOffsetB = 0;

                        break;

                    case 5:
                        // The link is opened first, and then the application ends through the
                        // static MIDlet instance.
                        MainCanvas.openUrl("http://moregames.example/go");
                        MIDlet.instance.exitApp();

                        break;

                    case 6:
                        // State 13 belongs to exitKeyHandler, which either brings the title back
                        // with B on 6 or moves on to state 15.
                        MainCanvas.gameState = 13;
                        break;
                }
        }
    }

    /**
     * Set when options are opened from inside a game; decides whether the right soft key goes back
     * to the game or to the title.
     */
    static boolean optionsOpen;

    /**
     * Left and right both toggle the row under the cursor. For mode 3 the two option rows and
     * the cursor are locked.
     */
    void optionsKeyHandler(int key) {

        switch (key) {
            case KEY_LEFT:
            case KEY_NUM4:
                switch (MainCanvas.menuCursor) {
                    case 0:

                        // setMusicEnabled is handed the muted flag, so a muted game gets music
                        // back and a playing one goes silent: every left or right press on row 0
                        // flips it. Row 0 is the only row whose toggle still works in mode 3.
                        setMusicEnabled(MainCanvas.musicMuted);

                        break;
                    case 1:
                        if (MainCanvas.selectedMode == 3) {
                            break;
                        }
                        // setEffectsEnabled inverts the flag it is given, so passing optionOneOn
                        // flips it. The saved copy is written after the flip, so the value
                        // restored when options close is the new one. Row 2 does the same for
                        // optionTwoOn.
                        setEffectsEnabled(MainCanvas.optionOneOn);
                        savedEffectsOn = MainCanvas.optionOneOn;
                        break;
                    case 2:
                        if (MainCanvas.selectedMode == 3) {
                            break;
                        }
                        setVibrationEnabled(MainCanvas.optionTwoOn);
                        savedVibrationOn = MainCanvas.optionTwoOn;
                        break;
                }
                break;
            case KEY_RIGHT:
            case KEY_NUM6:
                switch (MainCanvas.menuCursor) {
                    case 0:

                        setMusicEnabled(MainCanvas.musicMuted);

                        break;
                    case 1:
                        if (MainCanvas.selectedMode == 3) {
                            break;
                        }
                        setEffectsEnabled(MainCanvas.optionOneOn);
                        savedEffectsOn = MainCanvas.optionOneOn;
                        break;
                    case 2:
                        if (MainCanvas.selectedMode == 3) {
                            break;
                        }
                        setVibrationEnabled(MainCanvas.optionTwoOn);
                        savedVibrationOn = MainCanvas.optionTwoOn;
                        break;
                }
                break;
            case KEY_UP:
            case KEY_NUM2:
                // animTick is zeroed before the mode 3 check, so it restarts even when the cursor
                // is locked and does not move.
                MainCanvas.animTick = 0;
                if (MainCanvas.selectedMode == 3) {
                    break;
                }
                // menuCursor wraps over the three rows 0..2: up from 0 gives 2, down from 2 gives
                // 0.
                MainCanvas.menuCursor--;
                if (MainCanvas.menuCursor < 0) {
                    MainCanvas.menuCursor = 2;
                }
                break;
            case KEY_DOWN:
            case KEY_NUM8:
                MainCanvas.animTick = 0;
                if (MainCanvas.selectedMode == 3) {
                    break;
                }
                MainCanvas.menuCursor++;
                if (MainCanvas.menuCursor > 2) {
                    MainCanvas.menuCursor = 0;
                }
                break;
            case KEY_SOFT_RIGHT:

                // optionsOpen stays set on the in-game path; in this class only resetGame and the
                // quit from subState 7 clear it. While it is set, setMusicEnabled switches to the
                // mode's track, and the next right soft press here returns to state 6 again.
                if (optionsOpen) {

                    MainCanvas.gameMenuOpen = true;
                    MainCanvas.gameState = 6;
                    MainCanvas.subState = 6;
                } else {
                    // Returning to the title restores both flags from the saved copies, so values
                    // forced off for a mode 3 game do not carry over, and B lands on 3, the entry
                    // that opened options.
                    MainCanvas.optionOneOn = savedEffectsOn;
                    MainCanvas.optionTwoOn = savedVibrationOn;
                    MainCanvas.gameState = 3;
                    MainCanvas.titleOffsetB = 3;
                }
                // Assets are closed on both paths, after the state has been switched.
                Assets.closeOptionsAssets();

                break;
            default:
                break;
        }
    }

    /**
     * Set when help is opened from the in-game menu, making the right soft key return to state 6
     * instead of the title. Only the quit from subState 7 clears it in this class; resetGame
     * leaves it set.
     */
    static boolean helpOpen;

    /**
     * helpPage is clamped to 1..4, not wrapped.
     */
    void helpKeyHandler(int key) {
        switch (key) {
            case KEY_LEFT:
            case KEY_NUM4:
                MainCanvas.helpPage--;
                if (MainCanvas.helpPage < 1) {
                    MainCanvas.helpPage = 1;
                }
                break;
            case KEY_RIGHT:
            case KEY_NUM6:
                MainCanvas.helpPage++;
                if (MainCanvas.helpPage > 4) {
                    MainCanvas.helpPage = 4;
                }
                break;
            case KEY_SOFT_RIGHT:
                // Help releases its assets before deciding where to return, the reverse of the
                // order options uses.
                Assets.closeHelpAssets();
                if (helpOpen) {

                    MainCanvas.gameMenuOpen = true;
                    MainCanvas.gameState = 6;
                    MainCanvas.subState = 6;
                } else {
                    MainCanvas.gameState = 3;
                    // B 4 is the title entry that opened help.
                    MainCanvas.titleOffsetB = 4;
                }

                break;
            default:
                break;
        }

    }

    /**
     * On this screen subState still holds the mode number set by the title. Modes 1 and 2 choose a
     * row from 1 to 15 with left and right, wrapping at both ends (15 and right gives 1). Mode 3
     * clamps at 1 and 15 instead and can also step by 5 with up and down; modes 1 and 2 ignore up
     * and down.
     */
    void stageselectKeyHandler(int key) {
        switch (key) {
            case KEY_LEFT:
            case KEY_NUM4:
                if (MainCanvas.subState == 1 || MainCanvas.subState == 2) {
                    StageLayer.row--;
                    if (StageLayer.row < 1) {
                        StageLayer.row = 15;
                    }
                }
                if (MainCanvas.subState == 3) {
                    StageLayer.row--;
                    if (StageLayer.row < 1) {
                        StageLayer.row = 1;
                    }
                }
                break;
            case KEY_RIGHT:
            case KEY_NUM6:
                if (MainCanvas.subState == 1 || MainCanvas.subState == 2) {
                    StageLayer.row++;
                    if (StageLayer.row > 15) {
                        StageLayer.row = 1;
                    }
                }
                if (MainCanvas.subState == 3) {
                    StageLayer.row++;

                    if (StageLayer.row > 15) {
                        StageLayer.row = 15;
                    }
                }
                break;
            case KEY_UP:
            case KEY_NUM2:
                if (MainCanvas.subState == 3) {
                    // A step that would leave 1..15 is undone, so the row stays put: row 3 and up
                    // gives -2, then back to 3.
                    StageLayer.row -= 5;
                    if (StageLayer.row < 1) {
                        StageLayer.row += 5;
                    }
                }
                break;
            case KEY_DOWN:
            case KEY_NUM8:
                if (MainCanvas.subState == 3) {
                    // Likewise row 12 and down gives 17, then back to 12.
                    StageLayer.row += 5;
                    if (StageLayer.row > 15) {
                        StageLayer.row -= 5;
                    }
                }
                break;
            case KEY_SOFT_RIGHT:

                // Backing out resets the game, frees assets and clears the mode choice before
                // the title.
                resetGame();
                Assets.releaseAll();
                Assets.unloadLevel();
                // selectedMode 0 matches none of the mode tracks in pauseKeyHandler or
                // setMusicEnabled.
                MainCanvas.selectedMode = 0;

                MainCanvas.gameState = 3;
                break;
            case KEY_FIRE:
            case KEY_NUM5:
            case KEY_SOFT_LEFT:

                // Level assets are loaded, then unloadLevel runs, then the chosen row becomes
                // startStage and gameState moves to 9, which handleKey has no case for. The left
                // soft key starts the stage just like fire; the right one backs out.
                Assets.loadLevelAssets();
                Assets.unloadLevel();
                StageLayer.startStage = StageLayer.row;
                MainCanvas.gameState = 9;

                // Menu music stops whatever the muted flag is; the mode track below starts only
                // when music is not muted.
                MainCanvas.menuMusic.stop();
                // Sprite 12 frame is the mode number minus one; each mode gets its own track
                // unless music is muted.
                if (MainCanvas.selectedMode == 1) {

                    Assets.sprites[12].setFrame(0);
                    if (MainCanvas.musicMuted == false) {
                        MainCanvas.modeMusicA.play("/music/1.mid");
                    }
                }

                if (MainCanvas.selectedMode == 2) {

                    Assets.sprites[12].setFrame(1);
                    if (MainCanvas.musicMuted == false) {
                        MainCanvas.modeMusicB.play("/music/2.mid");
                    }
                }

                if (MainCanvas.selectedMode == 3) {

                    // Mode 3 always starts with both options off; the saved copies bring them
                    // back later.
                    MainCanvas.optionOneOn = false;
                    MainCanvas.optionTwoOn = false;
                    Assets.sprites[12].setFrame(2);
                    if (MainCanvas.musicMuted == false) {
                        MainCanvas.modeMusicC.play("/music/3.mid");
                    }
                }
                break;
        }

    }

    public static boolean gameOverShown;
    /**
     * Starts at 1 and returns to 1 through resetGame and the mode 1 and 2 starts. Each step in the
     * handlers adds one and then takes one away if the result is odd: 1 becomes 2, and 2 becomes
     * 3, which is odd, so it falls back to 2.
     */
    public static int pairIndex = 1;

    /**
     * subStates 6 and 8 block movement. In 6, up/down move gameMenuCursor, or arrowMode while inSubMenu
     * is set, and fire or the left soft key picks the entry.
     */
    void gameKeyHandler(int key) {
        switch (key) {
            case KEY_LEFT:
            case KEY_NUM4:
                if (MainCanvas.subState == 6 || MainCanvas.subState == 8) {
                    break;
                }
                // direction records the last move key: 2 for left, 3 for right and 1 for down, and
                // handleKeyRelease sets -1. It is set even when canMoveLeft or canMoveRight
                // refuses the step.
                StageLayer.direction = 2;
                if (StageLayer.canMoveLeft) {
                    StageLayer.offsetX--;
                }

                break;
            case KEY_RIGHT:
            case KEY_NUM6:
                if (MainCanvas.subState == 6 || MainCanvas.subState == 8) {
                    break;
                }
                StageLayer.direction = 3;
                if (StageLayer.canMoveRight) {
                    StageLayer.offsetX++;
                }

                break;
            case KEY_DOWN:
            case KEY_NUM8:
                if (MainCanvas.subState != 6 && MainCanvas.subState != 8) {

                    // In subStates 1 and 2, down also sets hintLocked, which blocks the hint until
                    // release, but only while no hint is pending; once hintPending is set, down in
                    // those subStates changes nothing. subState 3 gets direction 1 on every down
                    // press.
                    if ((MainCanvas.subState == 1 || MainCanvas.subState == 2) && !hintPending) {
                        hintLocked = true;
                        StageLayer.direction = 1;
                    }
                    if (MainCanvas.subState == 3) {
                        StageLayer.direction = 1;
                    }
                }

                if (MainCanvas.subState == 6) {

                    if (inSubMenu == false) {
                        // gameMenuCursor wraps over 0..4; arrowMode is clamped to 0..1.
                        MainCanvas.gameMenuCursor++;
                        if (MainCanvas.gameMenuCursor > 4) {
                            MainCanvas.gameMenuCursor = 0;
                        }
                    } else {
                        MainCanvas.arrowMode++;
                        if (MainCanvas.arrowMode > 1) {
                            MainCanvas.arrowMode = 1;
                        }
                    }

                }
                break;

            case KEY_UP:
            case KEY_NUM2:
                // Up does one of three things. With optionTwoOn on, it asks for the hint unless a
                // held down key has locked it. With it off, it turns the piece outside the menus,
                // and on subState 8 it resets the game. The reset is reached only while
                // optionTwoOn is off, since the first branch catches every press when the flag is
                // on.
                if (MainCanvas.optionTwoOn) {
                    if (MainCanvas.subState != 6 && MainCanvas.subState != 8 && !hintLocked) {
                        hintPending = true;
                        if ((MainCanvas.subState == 1 || MainCanvas.subState == 2) && !hintShown) {
                            hintShown = true;
                            StageLayer.showHint();
                        }

                    }
                } else if (MainCanvas.subState != 6 && MainCanvas.subState != 8) {
                    // Only kinds 1 to 6 turn; any other kind, including 0 (the square), does nothing.
                    switch (StageLayer.pieceKind) {

                    case 1:

                    case 2:

                    case 3:

                    case 4:

                    case 5:

                    case 6:

                        StageLayer.rotatePiece();

                        break;
                    }

                } else if (MainCanvas.subState == 8) {
                    resetGame();
                }
                // This cursor block runs after that chain, which never acts in subState 6.
                // Example: gameMenuCursor 0 and up give 4, while arrowMode stops at 0 instead of
                // wrapping.
                if (MainCanvas.subState == 6) {

                    if (inSubMenu == false) {
                        MainCanvas.gameMenuCursor--;
                        if (MainCanvas.gameMenuCursor < 0) {
                            MainCanvas.gameMenuCursor = 4;
                        }
                    } else {
                        MainCanvas.arrowMode--;
                        if (MainCanvas.arrowMode < 0) {
                            MainCanvas.arrowMode = 0;
                        }
                    }

                }
                break;
            case KEY_FIRE:
            case KEY_NUM5:
                // Mode 3 always moves on fire. Since its optionTwoOn starts off, fire also
                // reaches the hint branch below.
                if (MainCanvas.selectedMode == 3 && MainCanvas.subState != 6 && MainCanvas.subState != 8) {
                    switch (StageLayer.pieceKind) {

                        case 1:

                        case 2:

                        case 3:

                        case 4:

                        case 5:

                        case 6:

                            StageLayer.rotatePiece();
                            break;

                    }
                }

                // With optionTwoOn on, fire turns the piece and up asks for the hint; with it off
                // the roles swap.
                if (MainCanvas.optionTwoOn) {

                    if (MainCanvas.subState != 6 && MainCanvas.subState != 8) {
                        switch (StageLayer.pieceKind) {

                            case 1:

                            case 2:

                            case 3:

                            case 4:

                            case 5:

                            case 6:

                                StageLayer.rotatePiece();

                                break;
                        }

                    }

                } else if (MainCanvas.subState != 6 && MainCanvas.subState != 8 && !hintLocked) {

                    hintPending = true;
                    if ((MainCanvas.subState == 1 || MainCanvas.subState == 2) && !hintShown) {
                        hintShown = true;
                        StageLayer.showHint();
                    }

                }

                if (MainCanvas.subState == 6) {

                    // gameMenuOpen is cleared first; entries 0 and 1 reopen it only once shown.
                    MainCanvas.gameMenuOpen = false;

                    if (inSubMenu == false) {
                        switch (MainCanvas.gameMenuCursor) {
                            case 0:
                                // Entries 0 and 1 act only once gameMenuShown is set, and both
                                // return at once, so subState stays 6 and the frame 2 step below
                                // is skipped.
                                if (MainCanvas.gameMenuShown) {
                                    pairIndex++;
                                    if (pairIndex % 2 == 1) {
                                        pairIndex--;
                                    }
                                    Assets.sprites[11].setFrame(1);
                                    MainCanvas.gameMenuOpen = true;
                                }
                                return;

                            case 1:

                                if (MainCanvas.gameMenuShown) {
                                    // restartAfterMenu receives the cursor, which is 1 on this
                                    // branch.
                                    MainCanvas.restartAfterMenu = MainCanvas.gameMenuCursor;
                                    pairIndex++;
                                    if (pairIndex % 2 == 1) {
                                        pairIndex--;
                                    }
                                    Assets.sprites[11].setFrame(1);
                                    MainCanvas.gameMenuOpen = true;
                                }
                                return;

                            case 2:
                                Assets.loadOptionsAssets();
                                // Options return at once, leaving subState at 6; the right soft
                                // key in optionsKeyHandler then sets gameState and subState back
                                // to 6 and sets gameMenuOpen.
                                optionsOpen = true;
                                MainCanvas.gameState = 4;
                                return;
                            case 3:
                                Assets.loadHelpAssets();
                                // Help does not return here: like entry 4, it falls through to
                                // sprite 11 frame 2 and subState 7.
                                helpOpen = true;
                                MainCanvas.gameState = 5;
                                break;
                            case 4:
                                break;
                            default:
                                return;

                        }
                        // Reached only by entries 3 and 4; every other entry returns first.
                        Assets.sprites[11].setFrame(2);

                        MainCanvas.subState = 7;
                    } else {

                        switch (MainCanvas.arrowMode) {
                            case 0:
                                // arrowMode 0 resets the game and goes to state 9, the state a
                                // stage start from stage select enters; arrowMode 1 only moves to
                                // subState 7.
                                resetGame();
                                MainCanvas.gameState = 9;
                                break;

                            case 1:
                                MainCanvas.subState = 7;

                                break;
                        }

                    }

                }

                break;
            case KEY_SOFT_RIGHT:
                // On subState 7 the right soft key goes back to subState 6 with gameMenuOpen set.
                if (MainCanvas.subState == 7) {
                    MainCanvas.gameMenuOpen = true;
                    MainCanvas.subState = 6;
                    break;
                }
                // Outside subState 8, a shown menu advances pairIndex; otherwise subState 6 is
                // entered.
                if (MainCanvas.subState != 8) {
                    if (MainCanvas.gameMenuShown) {
                        pairIndex++;
                        if (pairIndex % 2 == 1) {
                            pairIndex--;
                        }
                        Assets.sprites[11].setFrame(1);
                    } else {
                        // When the menu is not shown yet, sprite 11 goes to frame 0 and subState
                        // becomes 6, from any subState other than 7 and 8, including 6 itself.
                        Assets.sprites[11].setFrame(0);
                        MainCanvas.subState = 6;
                    }
                }
                break;
            case KEY_SOFT_LEFT:
                // From subState 7 this quits to the title: flags and stage reset, assets and music
                // released, the mode's track stopped, menu music started unless muted, and the
                // option flags restored from the saved copies.
                if (MainCanvas.subState == 7) {
                    optionsOpen = false;
                    helpOpen = false;

                    MainCanvas.gameMenuCursor = 0;

                    resetGame();

                    Assets.releaseAll();
                    Assets.releaseMusic();
                    // The stop calls read selectedMode, which is cleared only further down;
                    // clearing it before them would skip all three.
                    if (MainCanvas.selectedMode == 1) {
                        MainCanvas.modeMusicA.stop();
                    }
                    if (MainCanvas.selectedMode == 2) {
                        MainCanvas.modeMusicB.stop();
                    }
                    if (MainCanvas.selectedMode == 3) {
                        MainCanvas.modeMusicC.stop();
                    }
                    if (MainCanvas.musicMuted == false) {
                        MainCanvas.menuMusic.play("/music/menu.mid");
                    }

                    MainCanvas.optionTwoOn = savedVibrationOn;
                    MainCanvas.optionOneOn = savedEffectsOn;

                    MainCanvas.selectedMode = 0;

                    // subState stays 7 here, so the subState 6 block below does not run on the
                    // same press.
                    MainCanvas.gameState = 3;
                }
                if (MainCanvas.subState == 6) {

                    // This mirrors fire's menu branch, except that entries 3 and 4 leave sprite 11
                    // alone. It also has no inSubMenu branch, so the left soft key does nothing in
                    // subState 6 while inSubMenu is set.
                    MainCanvas.gameMenuOpen = false;

                    if (inSubMenu == false) {
                        switch (MainCanvas.gameMenuCursor) {
                            case 0:
                                if (MainCanvas.gameMenuShown) {
                                    pairIndex++;
                                    if (pairIndex % 2 == 1) {
                                        pairIndex--;
                                    }
                                    Assets.sprites[11].setFrame(1);
                                    MainCanvas.gameMenuOpen = true;
                                }
                                return;

                            case 1:
                                if (MainCanvas.gameMenuShown) {
                                    MainCanvas.restartAfterMenu = MainCanvas.gameMenuCursor;
                                    pairIndex++;
                                    if (pairIndex % 2 == 1) {
                                        pairIndex--;
                                    }
                                    Assets.sprites[11].setFrame(1);
                                    MainCanvas.gameMenuOpen = true;
                                }
                                return;

                            case 2:
                                Assets.loadOptionsAssets();
                                optionsOpen = true;
                                MainCanvas.gameState = 4;
                                return;
                            case 3:
                                Assets.loadHelpAssets();
                                helpOpen = true;
                                MainCanvas.gameState = 5;
                                break;
                            case 4:
                                break;
                            default:
                                return;

                        }
                        MainCanvas.subState = 7;
                    }

                }
                break;
            default:
                break;
        }

    }

    /**
     * The left soft key returns to previousState; coming back to state 6 restores subState too.
     */
    void pauseKeyHandler(int key) {

        switch (key) {
            case KEY_SOFT_LEFT:
                // Music restarts on each left soft press unless muted, whatever state is being
                // returned to; with selectedMode 0 only the menu track is left playing.
                if (!MainCanvas.musicMuted) {
                    // Menu music starts first and is stopped again when a mode is selected,
                    // leaving only that mode's track.
                    MainCanvas.menuMusic.play("/music/menu.mid");

                    if (MainCanvas.selectedMode == 1) {
                        MainCanvas.menuMusic.stop();
                        MainCanvas.modeMusicA.play("/music/1.mid");
                    }
                    if (MainCanvas.selectedMode == 2) {
                        MainCanvas.menuMusic.stop();
                        MainCanvas.modeMusicB.play("/music/2.mid");
                    }

                    if (MainCanvas.selectedMode == 3) {
                        MainCanvas.menuMusic.stop();
                        MainCanvas.modeMusicC.play("/music/3.mid");
                    }

                }
                if (MainCanvas.previousState == 6) {
                    MainCanvas.gameState = MainCanvas.previousState;
                    MainCanvas.subState = MainCanvas.previousSubState;

                    break;
                } else {
                    MainCanvas.gameState = MainCanvas.previousState;

                    break;
                }

            default:

                break;

        }

    }

    
    
    /**
     * The right soft key returns to the title with the cursor on entry 6; the left one moves to
     * state 15.
     */
    void exitKeyHandler(int key) {

        switch (key) {
            case KEY_SOFT_RIGHT:
                MainCanvas.gameState = 3;

                // B 6 is the title entry that opened this screen.
                MainCanvas.titleOffsetB = 6;

                break;
            case KEY_SOFT_LEFT:
                // State 15 is handled by endKeyHandler, where both soft keys exit.
                MainCanvas.gameState = 15;
                break;
            default:
                break;
        }

    }

    /**
     * Both soft keys exit; the left one first opens the link.
     */
    void endKeyHandler(int key) {

        switch (key) {
            case KEY_SOFT_RIGHT:
                MIDlet.instance.exitApp();
                break;

            case KEY_SOFT_LEFT:

                MainCanvas.openUrl("http://moregames.example/go");
                MIDlet.instance.exitApp();

                break;
            default:
                break;

        }
    }

    /**
     * Clears the move flags, the last key and the hint lock, so no input carries on once the key is
     * let go.
     */
    public void handleKeyRelease(int key) {

        // stageIndex is set to 6 and slot to 0 on every release, whatever key was let go.
        StageLayer.stageIndex = 6;

        hintLocked = false;

        MainCanvas.lastKey = 0;

        StageLayer.canMoveLeft = false;

        StageLayer.canMoveRight = false;

        StageLayer.updateMoveFlags();

        StageLayer.slot = 0;

        StageLayer.direction = -1;
    }

    /**
     * Called when backing out of stage select, on arrowMode 0 in the in-game menu, on up in
     * subState 8 while optionTwoOn is off, and on the quit from subState 7. The piece kind comes
     * from randomInRange(0, 6); only kinds 1 to 6 can turn.
     */
    public static void resetGame() {
        StageLayer.row = 1;
        StageLayer.updateMoveFlags();
        StageLayer.pieceKind = MainCanvas.randomInRange(0, 6);
        StageLayer.loadTiles();
        StageLayer.rows = 13;
        StageLayer.stageIndex = 1;
        StageLayer.variant = 1;
        StageLayer.ticks = 0;
        StageLayer.offsetX = -3;
        StageLayer.scroll = 0;
        StageLayer.cleared = false;
        StageLayer.paused = false;
        MainCanvas.gameMenuCursor = 0;
        MainCanvas.arrowMode = 0;
        MainCanvas.panelShown = false;

        MainCanvas.frameCounter = 0;

        MainCanvas.gameMenuShown = false;
        pairIndex = 1;
        Hud.timeLeft = 200;
        Hud.score = 0;
        Hud.coins = 0;
        Hud.bonus = 0;
        gameOverShown = false;
        // Clearing hintShown lets showHint run again in the new game; hintPending, hintLocked and
        // helpOpen keep their values.
        hintShown = false;
        inSubMenu = false;
        optionsOpen = false;
        int x = 0;
        int y = 0;
        // clear the grid, then fill the side walls and the floor
        for (x = 0; x < 18; x++) {
            for (y = 0; y < 25; y++) {
                Hud.cells[x][y] = 0;
            }
        }
        // Walls take first index 0-1 and 12-13 over second index 0 to 24, leaving ten open cells,
        // 2 to 11, between them; 14 to 17 stay 0.
        for (x = 0; x < 2; x++) {
            for (y = 0; y < 25; y++) {
                Hud.cells[0 + x][0 + y] = 1;
                Hud.cells[12 + x][0 + y] = 1;
            }
        }
        // The floor spans those same ten cells, 2 to 11, from second index 23 for three steps;
        // here y steps the first index and x the second, the reverse of the loops above.
        for (x = 0; x < 3; x++) {
            for (y = 0; y < 10; y++) {
                Hud.cells[2 + y][23 + x] = 1;
            }
        }
    }
    /**
     * Chooses what subState 6 works on. With it set, up and down move arrowMode and fire acts on
     * arrowMode; without it, they move gameMenuCursor. resetGame clears it.
     */
    public static boolean inSubMenu;
    
    /**
     * Callers pass the current muted flag, so true turns music on. Menu music starts first; if
     * options were opened from a game, it is swapped for the selected mode's track.
     */
    void setMusicEnabled(boolean enabled) {
        if (!enabled) {
            // Stopping all four players silences whichever track is on without checking the mode.
            MainCanvas.musicMuted = true;

            MainCanvas.menuMusic.stop();
            MainCanvas.modeMusicA.stop();
            MainCanvas.modeMusicB.stop();
            MainCanvas.modeMusicC.stop();
        } else {
            MainCanvas.musicMuted = false;
            MainCanvas.menuMusic.play("/music/menu.mid");
            if (optionsOpen) {

                // When options were opened from a game, the menu track is stopped right after
                // starting; with selectedMode 0 nothing is left playing.
                MainCanvas.menuMusic.stop();
                if (MainCanvas.selectedMode == 1) {
                    MainCanvas.modeMusicA.play("/music/1.mid");
                }
                if (MainCanvas.selectedMode == 2) {
                    MainCanvas.modeMusicB.play("/music/2.mid");
                }
                if (MainCanvas.selectedMode == 3) {
                    MainCanvas.modeMusicC.play("/music/3.mid");
                }

            }
        }
    }
    
    /**
     * Copies of the option flags, kept while mode 3 runs with both forced off; both start true.
     */
    public static boolean savedEffectsOn = true;
    public static boolean savedVibrationOn = true;

    /**
     * Sets optionOneOn to the opposite of its argument. optionsKeyHandler passes optionOneOn
     * itself, so each call flips it: on in, off out.
     */
    void setEffectsEnabled(boolean enabled) {
        if (!enabled) {
            MainCanvas.optionOneOn = true;
        } else {
            MainCanvas.optionOneOn = false;
        }
    }

    /**
     * The same inversion for optionTwoOn, the flag that decides whether up or fire asks for the
     * hint in gameKeyHandler.
     */
    void setVibrationEnabled(boolean enabled) {
        if (!enabled) {
            MainCanvas.optionTwoOn = true;
        } else {
            MainCanvas.optionTwoOn = false;
        }
    }

}

import javax.microedition.lcdui.Image;

public final class FightScreen extends GameScreen {
    public static int stageIndex;
    public static byte[] spriteData;
    public static byte[] spriteData2;
    public static byte[][] animFrames2 = new byte[12][15];
    public static int difficulty;
    public static int timer;
    public static int counter;
    public static byte[] buffer2;
    public static byte[] bufferB;
    public static int[][] keyMasks = {{8208, 16448, 4100, 33024, 65568, 640, 1, 1024, 8208, 16448, 4100, 33024,
    65568}};
    private static int[] highScores = new int[25];
    private static short[] enemyState = new short[19];
    private static short[] itemX = new short[13];
    private static short[] itemY = new short[13];
    private static short[] bulletSpeedX2 = new short[13];
    private static short[] bulletType = new short[13];
    private static short[] bulletDir = new short[13];
    private static short[] bulletState = new short[13];
    private static short[] bulletBaseY = new short[13];
    private short[] animSeqA;
    private short[] animSeqB;
    private byte animFrameA;
    private int heroX;
    private int heroY;
    private short playerX2;
    private short playerY;
    private short blinkCounter;
    private boolean jumping;
    private short heroSpriteX;
    private short energyLimit;
    private short playerScore;
    private short playerAction;
    private short actionTimer;
    private byte actionPhase;
    private short targetIndex;
    private static boolean paused;
    private boolean attackReady;
    private boolean gameOver;
    private short attackRange;
    private short activeChildCount;
    private short bossHealth;
    private short cameraX2;
    private int enemyTotal;
    private short enemySpawned;
    private int score;
    private int bonusScore;
    private short lives;
    private boolean gameStarted;
    private short[][] frameOffsetX = new short[2][15];
    private short[][] frameOffsetY = new short[2][15];
    private int cameraX3;
    private short facing;
    private short keyMask;
    private short currentX;
    private short level;
    private short characterType;
    private short attackIndex;
    private short attackFrame;
    private short attackTimer3;
    private short attackHold;
    private short actionCode;
    private short actionTimer2;
    private short exitTimer;
    private byte cooldown2;
    private int baseX;
    private Image backImage;
    private Image[] imageSprites = new Image[2];
    private Image[][] frameImages = new Image[2][12];
    private int frameHead;
    private int archerKind;
    private int bossTypeA;
    private int bossTypeB;
    private int zoneB;
    private int backgroundIndex2;
    private int frameDeath;
    private int bossKind;
    private byte charChoice;
    private short menuCount;
    private static int[] pointValues =
    {500, 800, 1000, 10000, 5000, 1000, 10000, 5000, 3000, 0};
    private short[] hitboxWidthTable = {14, 14, 16, 16, 16, 16, 16, 16};
    private short[] hitboxHeightTable = {14, 14, 16, 16, 18, 16, 16, 14};
    private short[] hitboxOffsetXTable = {0, 14, 28, 0, 16, 32, 0, 16};
    private short[] hitboxOffsetYTable = {0, 14, 28, 0, 16, 34, 0, 16};

    /**
     * This runs one frame of the current scene. The scene-specific work happens only when the
     * parent's tickFrame returns false, and menu input in applyToken is handled afterwards. It
     * always returns true.
     */
    public boolean tickFrame() {
        if (!super.tickFrame()) {
            switch (GameScreen.currentScene) {
                case 0:
                    if (exitTimer == 1) {
                        this.startStage();
                        break;
                    }
                    // The first frame in scene 0 only arms exitTimer, and the stage starts on the
                    // next frame, so one frame is drawn first.
                    exitTimer = 1;
                    break;
                case 1:
                    if (GameScreen.isHeld(keyMasks[difficulty][10])) {
                        this.scrollUp();
                        GameScreen.selectionChanged = true;
                    } else if (GameScreen.isHeld(keyMasks[difficulty][11])) {
                        this.scrollDown();
                        GameScreen.selectionChanged = true;
                    }
                    if (GameScreen.isJustReleased(keyMasks[difficulty][12])) {
                        GameScreen.popScene();
                    }
                    break;
                case 3:
                    int frameCount;
                    if (attackIndex > 0) {
                        if (attackFrame >= 4) {
                            attackIndex = 0;
                            attackFrame = 0;
                            animFrameA = 0;
                        } else {
                            ++attackFrame;
                        }
                    }
                    if (attackTimer3 > 0) {
                        if (attackHold >= 5) {
                            attackTimer3 = 0;
                            attackHold = 0;
                        } else {
                            ++attackHold;
                        }
                    }
                    if (jumping) {
                        // The jump advances 16 per frame. From 0 it passes 114 on the eighth frame
                        // (128), and the clamp then snaps it back to 114.
                        heroSpriteX = (short) (heroSpriteX + 16);
                        if (heroSpriteX > 114) {
                            jumping = false;
                            // Landing clamps the sprite at 114 and copies that value into playerY,
                            // so after a jump the ground line is always 114. Changing the limit
                            // moves the floor for both fields.
                            heroSpriteX = 114;
                            playerY = heroSpriteX;
                        }
                    } else if (GameScreen.isHeld(-1) || playerAction == 2 || actionPhase == 1) {
                        if (actionCode == 3
                            && playerAction == 17 && actionTimer == 1) {
                            cooldown2 = 5;
                        }
                        if (exitTimer < 2) {
                            this.updateState2();
                        }
                    }
                    if (exitTimer < 3) {
                        this.resetMusic();
                    }
                    this.updateEnemies();
                    this.updateCollisions();
                    attackReady = false;
                    this.updateState();
                    this.updateProjectiles();
                    // This gives one extra life per 200000 bonus points. Only one is given per
                    // frame, and the remainder carries over, so 450000 turns into two lives over
                    // two frames with 50000 left.
                    if (bonusScore >= 200000) {
                        ++lives;
                        bonusScore -= 200000;
                    }
                    if (enemySpawned < enemyTotal) {
                        updateEnemy2Stub();
                    } else {
                        // Stage end is checked only after every enemy has spawned (enemySpawned >=
                        // enemyTotal) and the camera has reached currentX. Both conditions must
                        // hold before gameOver is set.
                        if (cameraX2 >= currentX) {
                            gameOver = true;
                            paused = false;
                            blinkCounter = 0;
                            exitTimer = 1;
                        }
                        if (gameOver) {
                            if (exitTimer == 1) {
                                frameCount = 0;
                                int offset = 0;
                                // The stage counts as cleared only when all 19 enemyState slots
                                // hold -1. A single live slot keeps exitTimer at 1 and holds back
                                // the end-of-stage sequence.
                                while (offset < 19) {
                                    if (enemyState[offset] != -1) {
                                        frameCount = 1;
                                    }
                                    ++offset;
                                }
                                if (frameCount == 0) {
                                    exitTimer = 2;
                                }
                            }
                            // The move from step 2 to step 3 waits until playerAction is 7, so the
                            // clear sequence stalls until the player enters that action.
                            if (exitTimer == 2 && playerAction == 7) {
                                exitTimer = 3;
                            }
                            if (exitTimer == 3) {
                                // targetIndex is -1 when nothing is pending, and then the sequence
                                // jumps straight to step 5. When it is 0 or more it indexes the
                                // 13-slot bullet and item arrays, and it is reset to -1 once used
                                // so it is only awarded once.
                                if (targetIndex >= 0) {
                                    bulletState[targetIndex] = 1;
                                    // The first index into both boss tables is actionCode - 1 +
                                    // actionTimer2, so that sum must be at least 1. For example,
                                    // actionCode 1 with actionTimer2 0 gives row 0.
                                    itemX[targetIndex] = (short) (itemX[targetIndex]
                                        + this.bossAttackTable[actionCode - 1 + actionTimer2][bulletType[targetIndex]][facing][1]);
                                    itemY[targetIndex] = (short) (itemY[targetIndex]
                                        + this.bossDefenseTable[actionCode - 1 + actionTimer2][bulletType[targetIndex]][facing][1]);
                                    bulletSpeedX2[targetIndex] = 10;
                                    // The direction is taken from the player's position relative
                                    // to the camera: more than 60 pixels to the right of cameraX3
                                    // gives direction 1, otherwise 0.
                                    if (playerX2 - cameraX3 > 60) {
                                        bulletDir[targetIndex] = 1;
                                    } else {
                                        bulletDir[targetIndex] = 0;
                                    }
                                    itemY[targetIndex] = (short) (itemY[targetIndex] + 2);
                                    bulletBaseY[targetIndex] = (short) (playerY + 1);
                                    // The points are added to both score and bonusScore.
                                    // bonusScore alone is later cut down in 200000 steps to grant
                                    // extra lives.
                                    score += pointValues[bulletType[targetIndex]];
                                    bonusScore += pointValues[bulletType[targetIndex]];
                                    targetIndex = -1;
                                    exitTimer = 4;
                                } else {
                                    exitTimer = 5;
                                }
                            }
                            if (exitTimer == 5) {
                                // attackRange is used here as a countdown. It takes 13 frames from
                                // 12 (the test comes before the decrement) before the scene
                                // changes, and it is then reset to 12 for the next stage.
                                if (attackRange-- <= 0) {
                                    attackRange = 12;
                                    GameScreen.switchScene(10, true);
                                    // Moving to scene 10 advances characterType by one. Scene 18
                                    // uses the resulting (level, characterType) pair to decide
                                    // which frame banks to keep.
                                    characterType = (short) (characterType + 1);
                                    gameOver = false;
                                }
                            }
                        }
                    }
                    // The camera scrolls 3 pixels per frame only when heroY has reached cameraX3 +
                    // 123, no child or boss is active, and the player is more than 63 pixels to
                    // the right of the camera.
                    frameCount = cameraX3 + 120 + 3;
                    if (frameCount <= heroY
                        && activeChildCount <= 0 && bossHealth <= 0 && playerX2 > cameraX3 + 60 + 3) {
                        cameraX3 += 3;
                    }
                    break;
                case 6:
                    if (GameScreen.isHeld(keyMasks[difficulty][10])) {
                        this.scrollUp();
                    } else if (GameScreen.isHeld(keyMasks[difficulty][11])) {
                        this.scrollDown();
                    }
                    super.needsRedraw = super.needsRedraw || GameScreen.selectionChanged;
                    if (GameScreen.isJustReleased(keyMasks[difficulty][12])) {
                        GameScreen.popScene();
                    }
                    break;
                case 8:
                    this.advanceState();
                    break;
                case 9:
                    this.updatePhase();
                    if (enemySpawned < enemyTotal) {
                        updateEnemy2Stub();
                    }
                    break;
                case 11:
                    exitTimer = 0;
                    // Each pass through scene 11 unlocks one more choice. charChoice 0 becomes 1
                    // with actionCode 4, and charChoice 1 becomes 2 (actionCode 5) only when
                    // actionTimer2 is 3. The progress is then saved.
                    if (charChoice == 0) {
                        charChoice = 1;
                        actionCode = 4;
                    } else if (charChoice == 1 && actionTimer2 == 3) {
                        charChoice = 2;
                        actionCode = 5;
                    }
                    GameScreen.switchScene(16, true);
                    playerX2 = 60;
                    playerY = 0;
                    actionTimer = 0;
                    facing = 0;
                    saveSettings();
                    break;
                case 18:
                    // Each nested block frees frame bank 0 unless the current (level,
                    // characterType) pair matches a listed case. A matching pair keeps the bank,
                    // because the next part of the stage still needs it. Keep these lists in step
                    // with whatever loads the banks.
                    if (level != 1 || characterType != 2 && characterType != 3) {
                        if (level != 2 || characterType != 1 && characterType != 2) {
                            if (level != 3 || characterType != 2 && characterType != 3) {
                                if (level != 4 || characterType != 1 && characterType != 2) {
                                    if (level != 5 || characterType != 2 && characterType != 3) {
                                        if (level != 6 || characterType != 1 && characterType != 2) {
                                            this.frameImages[0][0] = null;
                                            this.frameImages[1][0] = null;
                                            animFrames2[0] = null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (level != 1 || characterType != 2 && characterType != 3) {
                        if (level != 2 || characterType != 1) {
                            if (level != 3 || characterType != 2 && characterType != 3) {
                                if (level != 4 || characterType != 1 && characterType != 2) {
                                    if (level != 5 || characterType != 2 && characterType != 3) {
                                        if (level != 6 || characterType != 2 && characterType != 3) {
                                            this.frameImages[0][1] = null;
                                            this.frameImages[1][1] = null;
                                            animFrames2[1] = null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Unlike the other levels, level 5 always keeps bank 2, whatever characterType
                    // is. For all other levels, characterType 6 also keeps it.
                    if (level != 1 || characterType != 3) {
                        if (level != 2 || characterType != 1 && characterType != 2) {
                            if (level != 3 || characterType != 2 && characterType != 3) {
                                if (level != 4 || characterType != 3) {
                                    if (level != 5) {
                                        if (characterType != 6) {
                                            this.frameImages[0][2] = null;
                                            this.frameImages[1][2] = null;
                                            animFrames2[2] = null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (level != 2 || characterType != 2) {
                        if (level != 3 || characterType != 2) {
                            if (level != 5 || characterType != 1) {
                                this.frameImages[0][3] = null;
                                this.frameImages[1][3] = null;
                                animFrames2[3] = null;
                            }
                        }
                    }
                    // Banks 4 to 7 and 9 to 11 are always freed here, so anything that draws them
                    // after scene 18 has to reload them first.
                    this.frameImages[0][4] = null;
                    this.frameImages[1][4] = null;
                    animFrames2[4] = null;
                    this.frameImages[0][5] = null;
                    this.frameImages[1][5] = null;
                    animFrames2[5] = null;
                    this.frameImages[0][6] = null;
                    this.frameImages[1][6] = null;
                    animFrames2[6] = null;
                    this.frameImages[0][7] = null;
                    this.frameImages[1][7] = null;
                    animFrames2[7] = null;
                    if (level != 4 || characterType != 2 && characterType != 3) {
                        if (level != 6 || characterType != 2) {
                            this.frameImages[0][8] = null;
                            this.frameImages[1][8] = null;
                            animFrames2[8] = null;
                        }
                    }
                    this.frameImages[0][9] = null;
                    this.frameImages[1][9] = null;
                    animFrames2[9] = null;
                    this.frameImages[0][10] = null;
                    this.frameImages[1][10] = null;
                    animFrames2[10] = null;
                    this.frameImages[0][11] = null;
                    this.frameImages[1][11] = null;
                    animFrames2[11] = null;
                    // The frames are released before System.gc() is asked to reclaim them. The
                    // background and sprite data are dropped separately afterwards, so memory is
                    // reclaimed in two steps.
                    System.gc();
                    if (level != 2 || characterType != 2) {
                        if (level != 4 || characterType != 2) {
                            if (level != 5 || characterType != 2 && characterType != 3) {
                                if (level != 6 || characterType != 2) {
                                    this.backImage = null;
                                    spriteData = null;
                                    System.gc();
                                }
                            }
                        }
                    }
                    // Scene 19 then reloads resources over several frames, with exitTimer acting
                    // as the step counter.
                    GameScreen.switchScene(19, true);
                    break;
                case 19:
                    // exitTimer is a loading script here. Step 5 picks the tables and indices, 10
                    // loads the sprite image, 15 resets the stage positions, 25 to 60 call
                    // loadResources once per frame (36 calls), and 65 clears arrays. Every value
                    // in between only counts up, so the loading screen can repaint between steps.
                    if (exitTimer == 5) {
                        baseX = 0;
                        // Levels below 4 use the width and offset-X tables, while levels 4 and
                        // above use the height and offset-Y tables. The indices below are chosen
                        // to match.
                        if (level < 4) {
                            animSeqA = hitboxWidthTable;
                            animSeqB = hitboxOffsetXTable;
                            frameHead = 4;
                            archerKind = 5;
                            bossTypeA = 6;
                            bossTypeB = 7;
                            zoneB = 18;
                            backgroundIndex2 = 19;
                            frameDeath = 110;
                            bossKind = 111;
                        } else {
                            animSeqA = hitboxHeightTable;
                            animSeqB = hitboxOffsetYTable;
                            frameHead = 14;
                            archerKind = 15;
                            bossTypeA = 16;
                            bossTypeB = 17;
                            zoneB = 4;
                            backgroundIndex2 = 5;
                            frameDeath = 6;
                            bossKind = 7;
                        }
                        // Choices 4 and 5 are folded back to actionCode 1 and 2 with actionTimer2
                        // set to 3, so the index actionCode + actionTimer2 stays within the 1 to 5
                        // range that findNextToken handles.
                        if (actionCode == 4) {
                            actionCode = 1;
                            actionTimer2 = 3;
                        } else if (actionCode == 5) {
                            actionCode = 2;
                            actionTimer2 = 3;
                        }
                        ++exitTimer;
                        GameScreen.repaintPending = true;
                    } else if (exitTimer == 10) {
                        this.findNextToken();
                        ++exitTimer;
                        GameScreen.repaintPending = true;
                    } else if (exitTimer == 15) {
                        this.pollKeys();
                        ++exitTimer;
                        GameScreen.repaintPending = true;
                        enemyTotal = 0;
                        currentX = 0;
                        keyMask = 0;
                        cameraX3 = 0;
                        heroX = 0;
                        heroY = 0;
                        cameraX2 = 0;
                    } else if (exitTimer <= 60 && exitTimer >= 25) {
                        this.loadResources();
                        ++exitTimer;
                        GameScreen.repaintPending = true;
                    } else if (exitTimer == 65) {
                        this.clearArrays();
                        ++exitTimer;
                        GameScreen.repaintPending = true;
                    } else if (exitTimer > 65) {
                        // Any value above 65 ends loading and moves to scene 9 with exitTimer back
                        // at 0.
                        GameScreen.switchScene(9, true);
                        exitTimer = 0;
                    } else {
                        ++exitTimer;
                        GameScreen.repaintPending = true;
                    }
                    // The loading bar advances 2 per frame and wraps to 0 once it passes 135.
                    this.baseX += 2;
                    if (baseX > 135) {
                        baseX = 0;
                    }
                    this.updatePhase();
                    break;
                case 20:
                    if (GameScreen.isHeld(keyMasks[difficulty][10])) {
                        this.scrollUp();
                        GameScreen.selectionChanged = true;
                    } else if (GameScreen.isHeld(keyMasks[difficulty][11])) {
                        this.scrollDown();
                        GameScreen.selectionChanged = true;
                    }
                    if (GameScreen.isJustReleased(keyMasks[difficulty][12])) {
                        GameScreen.popScene();
                    }
            }
            this.applyToken();
        }
        return true;
    }

    /**
     * This handles confirm and navigation input for the menu scenes. Every key mask is read from
     * the keyMasks row chosen by difficulty.
     */
    private void applyToken() {
        switch (GameScreen.currentScene) {
            case 2:
                this.moveSelection(keyMasks[difficulty][8], keyMasks[difficulty][9]);
                if (GameScreen.isJustReleased(keyMasks[difficulty][12])) {
                    this.handleLeftAction();
                }
                break;
            case 4:
                if (GameScreen.isJustReleased(keyMasks[difficulty][8])) {
                    if (level == 0) {
                        // highScores[20] holds the highest unlocked level. Going left from 0 wraps
                        // to that level plus one, and going right wraps back to 0 at level 6 or at
                        // that same limit.
                        level = (short) (highScores[20] + 1);
                    } else {
                        --level;
                    }
                    GameScreen.selectionChanged = true;
                }
                if (GameScreen.isJustReleased(keyMasks[difficulty][9])) {
                    if (level == 6 || level == highScores[20] + 1) {
                        level = 0;
                    } else {
                        ++level;
                        // Stepping right is capped at highScores[20] + 1, so levels that are not
                        // unlocked can never be chosen.
                        if (level > highScores[20] + 1 - 1) {
                            level = (short) (highScores[20] + 1);
                        }
                    }
                    GameScreen.selectionChanged = true;
                }
                if (GameScreen.isJustReleased(keyMasks[difficulty][12])) {
                    if (level == 0) {
                        GameScreen.popScene();
                    } else {
                        GameScreen.changeScene(7);
                    }
                }
                break;
            case 5:
                this.moveSelection(keyMasks[difficulty][10], keyMasks[difficulty][11]);
                if (GameScreen.isJustReleased(keyMasks[difficulty][12])) {
                    this.activateSelection();
                } else if (GameScreen.isJustReleased(keyMasks[difficulty][9])) {
                    // Right and left only act on entries other than the last one, so the last
                    // entry responds to confirm alone.
                    if (GameScreen.selectedIndex != GameScreen.selectionCount - 1) {
                        this.activateSelection();
                    }
                } else if (GameScreen.isJustReleased(keyMasks[difficulty][8]) && GameScreen.selectedIndex
                    != GameScreen.selectionCount - 1) {
                    this.changeOption(true);
                }
                break;
            case 7:
                // The number of menu entries grows with charChoice. actionCode cycles through 0 to
                // 3 + charChoice, wrapping at both ends.
                menuCount = (short) (3 + charChoice);
                if (GameScreen.isJustReleased(keyMasks[difficulty][8])) {
                    if (actionCode == 0) {
                        actionCode = menuCount;
                    } else {
                        --actionCode;
                    }
                    GameScreen.selectionChanged = true;
                }
                if (GameScreen.isJustReleased(keyMasks[difficulty][9])) {
                    if (actionCode == menuCount) {
                        actionCode = 0;
                    } else {
                        ++actionCode;
                    }
                    GameScreen.selectionChanged = true;
                }
                if (GameScreen.isJustReleased(keyMasks[difficulty][12])) {
                    this.confirmStage();
                }
                break;
            case 12:
                if (GameScreen.isJustReleased(keyMasks[difficulty][12])) {
                    this.startStage();
                }
                break;
            case 13:
                this.moveSelection(keyMasks[difficulty][8], keyMasks[difficulty][9]);
                if (GameScreen.isJustReleased(keyMasks[difficulty][12])) {
                    this.handleRightAction();
                }
                break;
            case 14:
                if (GameScreen.isJustReleased(keyMasks[difficulty][12])) {
                    if (GameScreen.previousScene == 16) {
                        GameScreen.switchScene(16, true);
                        exitTimer = 5;
                        GameScreen.repaintPending = true;
                    } else {
                        GameScreen.switchScene(17, true);
                        // A stored value of 0 in highScores[22] means no saved choice, so the
                        // selection defaults to 1.
                        if (highScores[22] == 0) {
                            actionCode = 1;
                        } else {
                            actionCode = (short) highScores[22];
                        }
                    }
                }
                break;
            case 16:
                if (GameScreen.isJustReleased(keyMasks[difficulty][12])) {
                    // Here confirm walks through the exitTimer steps. Step 3 moves to 4, step 4
                    // only clears the soft keys, and anything above 4 starts the stage.
                    if (exitTimer == 3) {
                        ++exitTimer;
                    } else if (exitTimer == 4) {
                        this.setSoftKeys(" ", " ");
                    } else if (exitTimer > 4) {
                        this.startStage();
                    }
                    if (exitTimer == 3 || exitTimer == 5) {
                        GameScreen.repaintPending = true;
                    }
                }
                break;
            case 17:
                if (GameScreen.isJustReleased(keyMasks[difficulty][10])) {
                    gameStarted = !gameStarted;
                    GameScreen.selectionChanged = true;
                } else if (GameScreen.isJustReleased(keyMasks[difficulty][11])) {
                    gameStarted = !gameStarted;
                    GameScreen.selectionChanged = true;
                } else if (GameScreen.isJustReleased(keyMasks[difficulty][12])) {
                    // A new game resets score, bonus, lives to 3 and the energy limit to 80. gc
                    // runs before pollKeys and the scene change.
                    if (gameStarted) {
                        System.gc();
                        this.pollKeys();
                        GameScreen.changeScene(7);
                        score = 0;
                        bonusScore = 0;
                        lives = 3;
                        energyLimit = 80;
                        playerScore = 0;
                    } else {
                        GameScreen.switchScene(12, true);
                    }
                }
        }
    }

    /**
     * This loads the shared sprite once, used for both facings, and fills the 15 offset pairs per
     * facing from the frame table chosen by actionCode + actionTimer2. Sums outside 1 to 5 leave
     * the offsets unchanged.
     */
    private void findNextToken() {
        int array;
        int offset;
        // The image is loaded only while slot 0 is empty. Slot 1 shares the same Image, so both
        // facings draw one bitmap.
        if (null == this.imageSprites[0]) {
            this.imageSprites[0] = loadPng(12 + (actionTimer2 + actionCode - 1));
            this.imageSprites[1] = this.imageSprites[0];
            spriteData2 = GameScreen.loadResource(dataFileNames[12 + (actionTimer2 + actionCode - 1)]);
        }
        array = 0;
        while (array < 2) {
            switch (actionCode + actionTimer2) {
                case 1:
                    offset = 0;
                    // Each table row holds 30 values as interleaved x,y pairs. offset / 2 turns
                    // them into the 15 entries of frameOffsetX and frameOffsetY.
                    while (offset < 30) {
                        this.frameOffsetX[array][offset / 2] = (short) this.frameTableA[array][offset];
                        this.frameOffsetY[array][offset / 2] = (short) this.frameTableA[array][offset + 1];
                        offset += 2;
                    }
                    break;
                case 2:
                    offset = 0;
                    while (offset < 30) {
                        this.frameOffsetX[array][offset / 2] = (short) this.frameTableB[array][offset];
                        this.frameOffsetY[array][offset / 2] = (short) this.frameTableB[array][offset + 1];
                        offset += 2;
                    }
                    break;
                case 3:
                    offset = 0;
                    while (offset < 30) {
                        this.frameOffsetX[array][offset / 2] = (short) this.frameTableC[array][offset];
                        this.frameOffsetY[array][offset / 2] = (short) this.frameTableC[array][offset + 1];
                        offset += 2;
                    }
                    break;
                case 4:
                    offset = 0;
                    while (offset < 30) {
                        this.frameOffsetX[array][offset / 2] = (short) this.frameTableD[array][offset];
                        this.frameOffsetY[array][offset / 2] = (short) this.frameTableD[array][offset + 1];
                        offset += 2;
                    }
                    break;
                case 5:
                    offset = 0;
                    while (offset < 30) {
                        this.frameOffsetX[array][offset / 2] = (short) this.frameTableE[array][offset];
                        this.frameOffsetY[array][offset / 2] = (short) this.frameTableE[array][offset + 1];
                        offset += 2;
                    }
                    break;
            }
            ++array;
        }
        System.gc();
    }
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FightScreen extends GameScreen {
    public static int stageIndex;
    public static byte[] backgroundData;
    public static byte[] heroData;
    public static byte[] bitmapData;
    public static byte[][] enemySpriteData = new byte[12][15];
    public static BitmapFont font;
    private static short[][][] enemyPartX = new short[5][2][9];
    private static short[][][] enemyPartY = new short[5][2][9];
    private static short[][] itemPartX = new short[6][2];
    private static short[][] itemPartY = new short[6][2];
    private static short[][] itemPartHeight = new short[6][2];
    private static short[] enemyFacing = new short[19];
    private static short[] enemyX = new short[19];
    private static short[] enemyY = new short[19];
    private static short[] enemyHeight = new short[19];
    private static boolean[] enemyDebris = new boolean[19];
    private static short[] enemyAction = new short[19];
    private static short[] enemyEffectState = new short[19];
    private static short[] enemyEffectCount = new short[19];
    private static short[] enemyHealth = new short[19];
    private static short[] enemyDamage = new short[19];
    private static short[] enemyKind = new short[19];
    private static short[] enemyBlink = new short[19];
    private static short[] enemyFrame = new short[19];
    private static short[] enemyHitTimer = new short[19];
    private static short[] enemyAltFrame = new short[19];
    private static short[] itemType = new short[6];
    private static short[] itemBlink = new short[6];
    private static short[] objectX = new short[13];
    private static short[] objectY = new short[13];
    private static short[] objectKind = new short[13];
    private static short[] objectBlink = new short[13];
    private static short[] objectVariant = new short[13];
    private static short[] objectState = new short[13];
    private static short[] objectFrame = new short[13];
    private static short[] drawType = new short[39];
    private static short[] drawIndex = new short[39];
    private static short[] backgroundTiles = new short[180];
    private short[] debrisX = new short[4];
    private short[] debrisY = new short[4];
    private short[] debrisHeight = new short[4];
    private int[] slotImageSet = new int[12];
    private short[] kindSlot = new short[8];
    private int levelLength;
    private short playerX;
    private short playerY;
    private short playerHitTimer;
    private short playerHeight;
    private short playerBlink;
    private boolean playerJumping;
    private int highlightedObject;
    private short jumpBaseY;
    private short playerHealth;
    private short playerDamage;
    private short playerAction;
    private short playerFrame;
    private short heldObject;
    private static boolean playerRespawning;
    private short scrollLock;
    private int score;
    private short lives;
    private short goArrowTimer;
    private short targetBarTimer;
    private short[][] playerPartX = new short[2][15];
    private short[][] playerPartY = new short[2][15];
    private int cameraX;
    private int lastCameraX;
    private byte debrisCount;
    private short facing;
    private short stage;
    private short stageSection;
    private short targetEnemy;
    private short character;
    private short characterVariant;
    private Image backgroundImage;
    private Image effectImage;
    private Image[] heroImages = new Image[2];
    private Image[][] enemyImages = new Image[2][12];
    private int ownAction11Kind;
    private int knifeKind;
    private int debrisKind;
    private int ownAction10Kind;
    private int bossKind;
    private short visibleColumns;
    // Sprite parts drawn for each player action, and how many of them are used
    private short[][] heroActionParts = {{3, 1}, {12, 1}, {8}, {10}, {9, 1}, {10}, {11, 2}, {0, 1}, {0, 2}, {4, 1}, {4, 1}, {5},
            {9, 2}, {6}, {7}, {4, 1}, {5}, {12}, {11, 2}, {0, 14}};
    private short[] heroActionPartCount = {2, 2, 1, 1, 2, 1, 2, 2, 2, 2, 2, 1, 2, 1, 1, 2, 1, 1, 2, 2};
    // Per enemy kind, frames that replace actions 10, 11 and 12 (early and late stages)
    private short[][] earlyReplacementFrames = {new short[0], new short[0], {8, 8, 10, 10, 8, 8, 10}, new short[0], new short[0],
            {10, 10, 10, 10, 10, 10, 10, 10, 10}, new short[0], new short[0]};
    private short[][] lateReplacementFrames = {new short[0], new short[0], {8, 8, 10, 10, 8, 8, 10}, new short[0],
            {11, 11, 11, 11, 11, 11, 11}, new short[0], new short[0], {13, 13, 13, 13, 13, 13}};
    private short[][] knifeOffsetX = {{19, 5, -49, -35}, {0, 12, -20, -32}};
    private short[][] knifeOffsetY = {{-30, -24, -30, -24}, {-63, -42, -63, -42}};

    // Stages 1 to 3 and the later stages each have two tracks; section 3 uses the second one
    private void playStageMusic() {
        // Stages 1 to 3 use tracks 0 and 1, and every other stage uses tracks 2 and 3. Each pair's
        // second track belongs to section 3. Both loop.
        if (stage >= 1 && stage <= 3) {
            if (stageSection == 3) {
                GameScreen.playMusic(1, true);
            } else {
                GameScreen.playMusic(0, true);
            }
        } else if (stageSection == 3) {
            GameScreen.playMusic(3, true);
        } else {
            GameScreen.playMusic(2, true);
        }
    }

    private void drawStage(Graphics graphics) {
        // Stages below 4 use the early frame and replacement tables; stage 4 and later use the
        // late ones. Both tables are indexed by enemy kind.
        short[][][] frames = stage < 4 ? enemyFramesEarly : enemyFramesLate;
        short[][] replacementFrames = stage < 4 ? earlyReplacementFrames : lateReplacementFrames;
        short savedAction = 0;
        // The clip covers the whole view, including any offset border, so the black fill clears
        // everything before the background is drawn.
        GameScreen.setClip(graphics, -GameScreen.viewOffsetX, -GameScreen.viewOffsetY, GameScreen.viewWidth, GameScreen.viewHeight);
        graphics.setColor(0);
        graphics.fillRect(-GameScreen.viewOffsetX, -GameScreen.viewOffsetY, getWidth(), getHeight());
        GameScreen.resetClip(graphics);
        // Background: three rows of 12-pixel wide tile columns
        for (int tile = 0; tile < Math.min(33, visibleColumns); tile++) {
            // Tiles are stored three per 12-pixel column, so the camera's column is cameraX / 12
            // and the sub-column scroll is cameraX % 12. For example, with cameraX = 30 and tile =
            // 4, the index is 4 + 2 * 3 = 10, x = 12 * 1 - 6 = 6 and y = 1 * 32 + 30 = 62.
            // backgroundTiles must hold entries up to the last visible column plus one.
            drawSprite(graphics, backgroundImage, backgroundData, backgroundTiles[tile + cameraX / 12 * 3], 12 * (tile / 3) - cameraX % 12, tile % 3 * 32 + 30, 0);
        }
        // When the camera crosses into a new 12-pixel column, the column entering at the right
        // edge (x = 120) is drawn and lastCameraX catches up. Scrolling also restarts the go
        // arrow's waiting count, but not while the arrow is flashing.
        if (cameraX / 12 > lastCameraX / 12) {
            for (int tile = 0; tile < 3; tile++) {
                drawSprite(graphics, backgroundImage, backgroundData, backgroundTiles[tile + (cameraX + 120) / 12 * 3], 120, tile % 3 * 32, 0);
            }
            lastCameraX = cameraX;
            if (goArrowTimer < 64) {
                goArrowTimer = 0;
            }
        }
        graphics.setColor(0);
        // Clears the top 30 rows, which belong to the status bar, after the background is drawn.
        graphics.fillRect(0, 0, 120, 30);
        // The draw list must be rebuilt every frame before the loop reads drawType and drawIndex.
        buildDrawList();
        // Draw list entries: 0 = player, 1 = enemy, -1 = item, -2 = object
        for (int entry = 0; entry < 39; entry++) {
            if (drawType[entry] == 0) {
                // Normally the player shows on even blink counts. While respawning, the player
                // shows for 2 of every 4 counts, phased from 18.
                if (!playerRespawning && playerBlink % 2 == 0 || playerRespawning && (playerBlink - 18) % 4 < 2) {
                    int shake = 0;
                    // Action 9 jitters the sprite one pixel sideways: frame 1 and frame 0 push in
                    // opposite directions, mirrored by facing.
                    if (playerAction == 9) {
                        if (playerFrame == 1) {
                            if (facing == 0) {
                                shake = -1;
                            } else {
                                shake = 1;
                            }
                        } else if (playerFrame == 0) {
                            if (facing == 0) {
                                shake = 1;
                            } else {
                                shake = -1;
                            }
                        } else if (playerFrame == -1) {
                            shake = 0;
                        }
                    }
                    for (int part = 0; part < heroActionPartCount[playerAction]; part++) {
                        short sprite = heroActionParts[playerAction][part];
                        // For characters 1, 3 and 4 facing 1, part 10 is drawn with sprite 13. Its
                        // position still uses part 10's offsets, because the offset lookup goes
                        // through heroActionParts and not through sprite.
                        if ((character == 1 || character == 3 || character == 4) && heroActionParts[playerAction][part] == 10 && facing == 1) {
                            sprite = 13;
                        }
                        // While jumping, the sprite is anchored to jumpBaseY rather than playerY,
                        // and playerHeight carries the vertical offset. The -6 shift applies to
                        // every sprite in this method.
                        drawSpriteFacing(graphics, heroImages[facing], heroData, sprite, playerX + playerPartX[facing][heroActionParts[playerAction][part]] - cameraX + shake,
                                (playerJumping ? jumpBaseY : playerY) + playerPartY[facing][heroActionParts[playerAction][part]] + playerHeight - 6, 0, facing);
                    }
                }
                // The hit spark's timer is counted down here, so it lasts as many frames as are
                // actually drawn.
                if ((playerAction == 9 || playerAction == 11 || playerAction == 10) && playerHitTimer > 0) {
                    drawSprite(graphics, effectImage, bitmapData, 21, playerX - cameraX - 10, playerY - 40 - 6, 0);
                    playerHitTimer--;
                }
            } else if (drawType[entry] == 1) {
                // Enemies in action -1 or 17 are not drawn at all, and neither are their effects
                // or hit sparks.
                if (enemyAction[drawIndex[entry]] != -1 && enemyAction[drawIndex[entry]] != 17) {
                    // Debris pieces are drawn before the enemy, so the enemy sprite covers them.
                    // Pieces are 3 pixels wide in early stages and 8 in later ones.
                    if ((enemyKind[drawIndex[entry]] == debrisKind || enemyKind[drawIndex[entry]] == bossKind) && enemyDebris[drawIndex[entry]]) {
                        graphics.setColor(0);
                        for (int piece = 0; piece < debrisCount; piece++) {
                            if (stage < 4) {
                                graphics.fillRect(debrisX[piece] - cameraX, debrisY[piece] + debrisHeight[piece], 3, 2);
                            } else {
                                graphics.fillRect(debrisX[piece] - cameraX, debrisY[piece] + debrisHeight[piece], 8, 2);
                            }
                        }
                    }
                    if (enemyBlink[drawIndex[entry]] % 2 == 0) {
                        int shake = 0;
                        if (enemyAction[drawIndex[entry]] == 4) {
                            if (enemyFrame[drawIndex[entry]] == 3) {
                                if (enemyFacing[drawIndex[entry]] == 0) {
                                    shake = -1;
                                } else {
                                    shake = 1;
                                }
                            } else if (enemyFrame[drawIndex[entry]] == 2) {
                                if (enemyFacing[drawIndex[entry]] == 0) {
                                    shake = 1;
                                } else {
                                    shake = -1;
                                }
                            } else if (enemyFrame[drawIndex[entry]] == 1) {
                                shake = 0;
                            }
                        }
                        // Some kinds show other frames for actions 10, 11 and 12; the action is restored after drawing
                        if (enemyAction[drawIndex[entry]] == 10 && enemyKind[drawIndex[entry]] != ownAction10Kind && enemyKind[drawIndex[entry]] != bossKind && replacementFrames[enemyKind[drawIndex[entry]]].length > 0) {
                            savedAction = enemyAction[drawIndex[entry]];
                            enemyAction[drawIndex[entry]] = replacementFrames[enemyKind[drawIndex[entry]]][enemyAltFrame[drawIndex[entry]]];
                        }
                        if (enemyAction[drawIndex[entry]] == 11 && enemyKind[drawIndex[entry]] != ownAction11Kind && replacementFrames[enemyKind[drawIndex[entry]]].length > 0) {
                            savedAction = enemyAction[drawIndex[entry]];
                            enemyAction[drawIndex[entry]] = replacementFrames[enemyKind[drawIndex[entry]]][enemyAltFrame[drawIndex[entry]]];
                        }
                        if (enemyAction[drawIndex[entry]] == 12 && enemyKind[drawIndex[entry]] == bossKind && replacementFrames[enemyKind[drawIndex[entry]]].length > 0) {
                            savedAction = enemyAction[drawIndex[entry]];
                            enemyAction[drawIndex[entry]] = replacementFrames[enemyKind[drawIndex[entry]]][enemyAltFrame[drawIndex[entry]]];
                        }
                        // The loop bound is read after any replacement, so it uses the replaced
                        // action's part list.
                        for (int part = 0; part < frames[enemyKind[drawIndex[entry]]][enemyAction[drawIndex[entry]]].length; part++) {
                            // This nudge changes the shared per-slot offset table. It must be
                            // undone after drawing (see the matching block below), or the offset
                            // would drift by one pixel every frame.
                            if (enemyKind[drawIndex[entry]] == 2 && enemyAction[drawIndex[entry]] == 2 && part == 0) {
                                enemyPartY[kindSlot[enemyKind[drawIndex[entry]]]][enemyFacing[drawIndex[entry]]][frames[enemyKind[drawIndex[entry]]][enemyAction[drawIndex[entry]]][part]]--;
                            }
                            // The boss's first part is raised 3 pixels for actions 15, 11 and 12.
                            // Like the nudge above, this is restored after the part is drawn.
                            if (enemyKind[drawIndex[entry]] == bossKind && part == 0
                                    && (enemyAction[drawIndex[entry]] == 15 || enemyAction[drawIndex[entry]] == 11 || enemyAction[drawIndex[entry]] == 12)) {
                                enemyPartY[kindSlot[enemyKind[drawIndex[entry]]]][enemyFacing[drawIndex[entry]]][frames[enemyKind[drawIndex[entry]]][enemyAction[drawIndex[entry]]][part]] -= 3;
                            }
                            // For the knife kind, action 13 reuses action 4's sprite parts, but
                            // the loop count comes from action 13's list. Action 4's list
                            // therefore needs at least as many entries as action 13's.
                            if (enemyKind[drawIndex[entry]] == knifeKind && enemyAction[drawIndex[entry]] == 13) {
                                drawSpriteFacing(graphics, enemyImages[enemyFacing[drawIndex[entry]]][slotImageSet[kindSlot[enemyKind[drawIndex[entry]]]]], enemySpriteData[slotImageSet[kindSlot[enemyKind[drawIndex[entry]]]]],
                                        frames[enemyKind[drawIndex[entry]]][4][part],
                                        enemyX[drawIndex[entry]] + enemyPartX[kindSlot[enemyKind[drawIndex[entry]]]][enemyFacing[drawIndex[entry]]][frames[enemyKind[drawIndex[entry]]][4][part]] - cameraX + shake,
                                        enemyY[drawIndex[entry]] + enemyPartY[kindSlot[enemyKind[drawIndex[entry]]]][enemyFacing[drawIndex[entry]]][frames[enemyKind[drawIndex[entry]]][4][part]] + enemyHeight[drawIndex[entry]]
                                        - 6, 0, enemyFacing[drawIndex[entry]]);
                            } else {
                                drawSpriteFacing(graphics, enemyImages[enemyFacing[drawIndex[entry]]][slotImageSet[kindSlot[enemyKind[drawIndex[entry]]]]], enemySpriteData[slotImageSet[kindSlot[enemyKind[drawIndex[entry]]]]],
                                        frames[enemyKind[drawIndex[entry]]][enemyAction[drawIndex[entry]]][part],
                                        enemyX[drawIndex[entry]] + enemyPartX[kindSlot[enemyKind[drawIndex[entry]]]][enemyFacing[drawIndex[entry]]][frames[enemyKind[drawIndex[entry]]][enemyAction[drawIndex[entry]]][part]] - cameraX
                                        + shake,
                                        enemyY[drawIndex[entry]] + enemyPartY[kindSlot[enemyKind[drawIndex[entry]]]][enemyFacing[drawIndex[entry]]][frames[enemyKind[drawIndex[entry]]][enemyAction[drawIndex[entry]]][part]]
                                        + enemyHeight[drawIndex[entry]] - 6, 0, enemyFacing[drawIndex[entry]]);
                            }
                            // Undoes the one-pixel nudge applied before drawing, leaving the
                            // shared table as it was.
                            if (enemyKind[drawIndex[entry]] == 2 && enemyAction[drawIndex[entry]] == 2 && part == 0) {
                                enemyPartY[kindSlot[enemyKind[drawIndex[entry]]]][enemyFacing[drawIndex[entry]]][frames[enemyKind[drawIndex[entry]]][enemyAction[drawIndex[entry]]][part]]++;
                            }
                            // Undoes the 3-pixel boss lift applied before drawing.
                            if (enemyKind[drawIndex[entry]] == bossKind && part == 0
                                    && (enemyAction[drawIndex[entry]] == 15 || enemyAction[drawIndex[entry]] == 11 || enemyAction[drawIndex[entry]] == 12)) {
                                enemyPartY[kindSlot[enemyKind[drawIndex[entry]]]][enemyFacing[drawIndex[entry]]][frames[enemyKind[drawIndex[entry]]][enemyAction[drawIndex[entry]]][part]] += 3;
                            }
                        }
                        // savedAction is shared by all entries, so it is reset to 0 once the real
                        // action is restored. Actions 10 to 12 are all above 0, so the test always
                        // catches a replacement.
                        if (savedAction > 0) {
                            enemyAction[drawIndex[entry]] = savedAction;
                            savedAction = 0;
                        }
                    }
                    if (enemyEffectState[drawIndex[entry]] >= 0) {
                        // Knife entries are read in pairs per facing, indexed as knife + facing *
                        // 2. enemyEffectCount must therefore stay at 2 or below.
                        for (int knife = 0; knife < enemyEffectCount[drawIndex[entry]]; knife++) {
                            if (enemyKind[drawIndex[entry]] == knifeKind && (enemyAction[drawIndex[entry]] == 1 || enemyAction[drawIndex[entry]] == 2 || enemyAction[drawIndex[entry]] == 0
                                    || enemyAction[drawIndex[entry]] == 3 || enemyAction[drawIndex[entry]] == 10 || enemyAction[drawIndex[entry]] == 11 || enemyAction[drawIndex[entry]] == 13)) {
                                short offsetX;
                                short offsetY;
                                short sprite;
                                if (enemyAction[drawIndex[entry]] != 3 && enemyAction[drawIndex[entry]] != 10 && enemyAction[drawIndex[entry]] != 11) {
                                    // In action 13, knife 0 is moved 14 pixels toward the facing
                                    // side and 3 pixels down, and knife 1 is moved 7 pixels up.
                                    // For example, with facing 1 and knife 0, offsetX = -49 + 14 =
                                    // -35, offsetY = -30 + 3 = -27 and sprite = 2, so effect
                                    // sprite 10 is drawn.
                                    if (enemyAction[drawIndex[entry]] == 13) {
                                        if (knife == 0) {
                                            offsetX = (short) (knifeOffsetX[0][knife + enemyFacing[drawIndex[entry]] * 2] + (enemyFacing[drawIndex[entry]] == 1 ? 14 : -14));
                                            offsetY = (short) (knifeOffsetY[0][knife + enemyFacing[drawIndex[entry]] * 2] + 3);
                                            sprite = (short) (enemyFacing[drawIndex[entry]] * 2);
                                        } else {
                                            offsetX = (short) (knifeOffsetX[0][knife + enemyFacing[drawIndex[entry]] * 2] + (enemyFacing[drawIndex[entry]] == 1 ? 0 : 0));
                                            offsetY = (short) (knifeOffsetY[0][knife + enemyFacing[drawIndex[entry]] * 2] - 7);
                                            sprite = (short) (enemyFacing[drawIndex[entry]] * 2);
                                        }
                                    } else {
                                        // For actions 0 to 2, the second offset row is used.
                                        // Facing 0 draws sprites 1 and 3 for knives 0 and 1;
                                        // facing 1 draws them in the reverse order, 3 and 1.
                                        offsetX = knifeOffsetX[1][2 * enemyFacing[drawIndex[entry]] + knife];
                                        offsetY = knifeOffsetY[1][2 * enemyFacing[drawIndex[entry]] + knife];
                                        if (enemyFacing[drawIndex[entry]] == 0) {
                                            sprite = (short) (1 + 2 * knife);
                                        } else {
                                            sprite = (short) (3 - 2 * knife);
                                        }
                                    }
                                } else {
                                    // Actions 3, 10 and 11 use the first row unchanged, with one
                                    // sprite per facing (0 or 2).
                                    offsetX = knifeOffsetX[0][knife + enemyFacing[drawIndex[entry]] * 2];
                                    offsetY = knifeOffsetY[0][knife + enemyFacing[drawIndex[entry]] * 2];
                                    sprite = (short) (enemyFacing[drawIndex[entry]] * 2);
                                }
                                drawSprite(graphics, effectImage, bitmapData, 8 + sprite, enemyX[drawIndex[entry]] + offsetX - cameraX, enemyY[drawIndex[entry]] + offsetY - 6, 0);
                            }
                        }
                    }
                    // Like the player's spark, the enemy spark timer counts down only on frames
                    // the enemy is drawn.
                    if (enemyHitTimer[drawIndex[entry]] > 0) {
                        drawSprite(graphics, effectImage, bitmapData, 21, enemyX[drawIndex[entry]] - cameraX, enemyY[drawIndex[entry]] - 30 + enemyHeight[drawIndex[entry]] - 6, 0);
                        enemyHitTimer[drawIndex[entry]]--;
                    }
                }
            } else if (drawType[entry] == -1) {
                if (itemType[drawIndex[entry]] != -1 && itemBlink[drawIndex[entry]] % 2 == 0) {
                    // Item types 0 and 1 are drawn as two parts, each with its own position and
                    // height. Every other type is drawn as a single sprite 22.
                    if (itemType[drawIndex[entry]] != 0 && itemType[drawIndex[entry]] != 1) {
                        drawSprite(graphics, effectImage, bitmapData, 22, itemPartX[drawIndex[entry]][0] - 10 - cameraX, itemPartY[drawIndex[entry]][0] - 28 - 6, 0);
                    } else {
                        drawSprite(graphics, effectImage, bitmapData, 24, itemPartX[drawIndex[entry]][0] - 10 - cameraX, itemPartY[drawIndex[entry]][0] - 20 + itemPartHeight[drawIndex[entry]][0] - 6, 0);
                        drawSprite(graphics, effectImage, bitmapData, 23, itemPartX[drawIndex[entry]][1] - 10 - cameraX, itemPartY[drawIndex[entry]][1] - 33 + itemPartHeight[drawIndex[entry]][1] - 6, 0);
                    }
                }
            } else if (drawType[entry] == -2 && objectState[drawIndex[entry]] != -1
                    && ((!playerRespawning || drawIndex[entry] != heldObject) && objectBlink[drawIndex[entry]] % 2 == 0 || playerRespawning && drawIndex[entry] == heldObject && (playerBlink - 18) % 4 < 2)) {
                // Character 3 holds objects mirrored, so the facing is flipped while it is drawn
                if (character == 3 && heldObject >= 0 && drawIndex[entry] == heldObject && playerAction != 6) {
                    facing = (short) -(facing - 1);
                }
                if (drawIndex[entry] == heldObject) {
                    // In actions 7, 8 and 19 the held object uses its second sprite and offset. In
                    // action 6 it uses its first. In every other action it is not drawn.
                    if (playerAction != 7 && playerAction != 8 && playerAction != 19) {
                        if (playerAction == 6) {
                            // Held offsets are indexed by character - 1 + characterVariant, so
                            // character must be at least 1 here.
                            short offsetX = heldOffsetX[character - 1 + characterVariant][objectKind[drawIndex[entry]]][facing][0];
                            short offsetY = heldOffsetY[character - 1 + characterVariant][objectKind[drawIndex[entry]]][facing][0];
                            drawSprite(graphics, effectImage, bitmapData, objectKind[drawIndex[entry]] * 4 + facing * 2, objectX[drawIndex[entry]] + offsetX - cameraX, objectY[drawIndex[entry]] + offsetY - 6, 0);
                        }
                    } else {
                        short offsetX = heldOffsetX[character - 1 + characterVariant][objectKind[drawIndex[entry]]][facing][1];
                        short offsetY = heldOffsetY[character - 1 + characterVariant][objectKind[drawIndex[entry]]][facing][1];
                        drawSprite(graphics, effectImage, bitmapData, objectKind[drawIndex[entry]] * 4 + (facing * 2 + 1), objectX[drawIndex[entry]] + offsetX - cameraX, objectY[drawIndex[entry]] + offsetY - 6, 0);
                    }
                } else if (objectState[drawIndex[entry]] != 1) {
                    if (objectState[drawIndex[entry]] == 3) {
                        int sprite = objectVariant[drawIndex[entry]] * 2;
                        // bitmapData keeps 8 bytes per sprite: byte 2 is the width and byte 3 is
                        // the height, each read unsigned. The object is centred on objectX, with
                        // its bottom edge at objectY - 6. For example, sprite 3 reads bytes 26 and
                        // 27.
                        drawSprite(graphics, effectImage, bitmapData, sprite, objectX[drawIndex[entry]] - (bitmapData[(sprite << 3) + 2] & 0xff) / 2 - cameraX,
                                objectY[drawIndex[entry]] - 6 - (bitmapData[(sprite << 3) + 3] & 0xff), 0);
                    } else {
                        // Kinds below 4 have four frames each, starting at kind * 4. Higher kinds
                        // have a single sprite at kind + 8, so kind 8 is sprite 16, which is
                        // replaced by sprite 26 while highlighted.
                        int sprite = objectKind[drawIndex[entry]] < 4 ? objectKind[drawIndex[entry]] * 4 + objectFrame[drawIndex[entry]] : objectKind[drawIndex[entry]] + 8;
                        if (highlightedObject == drawIndex[entry] && sprite == 16) {
                            sprite = 26;
                        }
                        drawSprite(graphics, effectImage, bitmapData, sprite, objectX[drawIndex[entry]] - (bitmapData[(sprite << 3) + 2] & 0xff) / 2 - cameraX,
                                objectY[drawIndex[entry]] - 6 - (bitmapData[(sprite << 3) + 3] & 0xff), 0);
                    }
                } else if (objectState[drawIndex[entry]] == 1) {
                    int sprite;
                    if (highlightedObject == drawIndex[entry] && objectKind[drawIndex[entry]] == 8) {
                        sprite = 26;
                    } else {
                        sprite = objectKind[drawIndex[entry]] * 4 + objectFrame[drawIndex[entry]];
                    }
                    drawSprite(graphics, effectImage, bitmapData, sprite, objectX[drawIndex[entry]] - (bitmapData[(sprite << 3) + 2] & 0xff) / 2 - cameraX,
                            objectY[drawIndex[entry]] - 6 - (bitmapData[(sprite << 3) + 3] & 0xff), 0);
                }
                if (character == 3 && heldObject >= 0 && drawIndex[entry] == heldObject && playerAction != 6) {
                    facing = (short) -(facing - 1);
                }
            }
        }
        // Status bar: score, lives and player health
        if (GameScreen.gameState == 3) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameScreen.screenWidth, 30);
            GameScreen.textBuffer.setLength(0);
            // The score is right-aligned against the screen edge.
            appendNumber(GameScreen.textBuffer, score, 8);
            font.setColor(16711680);
            font.drawString(graphics, GameScreen.textBuffer.toString(), GameScreen.screenWidth - font.stringWidth(GameScreen.textBuffer.toString()), 0);
            graphics.setColor(16777215);
            GameScreen.textBuffer.setLength(0);
            GameScreen.textBuffer.append(GameScreen.strings[81]);
            // Lives are always shown as two digits, and negative counts show as 00.
            if (lives < 0) {
                GameScreen.textBuffer.append("=00");
            } else if (lives < 10) {
                GameScreen.textBuffer.append("=0").append(lives);
            } else {
                GameScreen.textBuffer.append("=").append(lives);
            }
            font.drawString(graphics, GameScreen.textBuffer.toString(), 1, 0);
            // The white 82 by 6 frame holds an 80 by 4 fill starting at x = 37.
            graphics.fillRect(36, 13, 82, 6);
            graphics.setColor(16776960);
            graphics.fillRect(37, 14, playerHealth, 4);
            graphics.setColor(16711680);
            // The red damage segment sits at the right end of the yellow health fill. For example,
            // health 50 and damage 10 draw yellow from x = 37 to 86 and red from x = 77, 10 pixels
            // wide. If damage exceeds health, the whole fill is drawn red.
            if (playerHealth >= playerDamage) {
                graphics.fillRect(36 + playerHealth - playerDamage + 1, 14, playerDamage, 4);
            } else {
                graphics.fillRect(37, 14, playerHealth, 4);
            }
            font.drawStringAnchored(graphics, GameScreen.strings[108], 1, 9, 0);
        }
        // Health bar of the last enemy hit, shown for a short time
        if (targetEnemy >= 0) {
            // The bar stays up while the enemy has pending damage or is in one of the actions 6 to
            // 9. Otherwise the target is dropped at once.
            if (enemyAction[targetEnemy] != -1 && (enemyDamage[targetEnemy] != 0 || enemyAction[targetEnemy] == 7 || enemyAction[targetEnemy] == 8 || enemyAction[targetEnemy] == 6 || enemyAction[targetEnemy] == 9)) {
                if (enemyBlink[targetEnemy] % 2 == 0) {
                    graphics.setColor(16777215);
                    // Health above 80 is drawn as a full 80-pixel bar, with a frame of fixed
                    // width.
                    if (enemyHealth[targetEnemy] > 80) {
                        graphics.fillRect(36, 21, 82, 6);
                    } else {
                        graphics.fillRect(36, 21, enemyHealth[targetEnemy] + 2, 6);
                    }
                    graphics.setColor(16711680);
                    if (enemyHealth[targetEnemy] < enemyDamage[targetEnemy]) {
                        if (enemyHealth[targetEnemy] > 80) {
                            graphics.fillRect(37, 22, 80, 4);
                        } else {
                            graphics.fillRect(37, 22, enemyHealth[targetEnemy], 4);
                        }
                    } else if (enemyHealth[targetEnemy] - enemyDamage[targetEnemy] <= 80) {
                        graphics.setColor(16776960);
                        if (enemyHealth[targetEnemy] > 80) {
                            graphics.fillRect(37, 22, 80, 4);
                            graphics.setColor(16711680);
                            graphics.fillRect(36 + enemyHealth[targetEnemy] - enemyDamage[targetEnemy] + 1, 22, 80 - (enemyHealth[targetEnemy] - enemyDamage[targetEnemy]), 4);
                        } else {
                            graphics.fillRect(37, 22, enemyHealth[targetEnemy], 4);
                            graphics.setColor(16711680);
                            graphics.fillRect(36 + enemyHealth[targetEnemy] - enemyDamage[targetEnemy] + 1, 22, enemyDamage[targetEnemy], 4);
                        }
                    } else if (enemyHealth[targetEnemy] - enemyDamage[targetEnemy] <= 160) {
                        graphics.setColor(6332576);
                        graphics.fillRect(37, 22, 80, 4);
                    } else if (enemyHealth[targetEnemy] - enemyDamage[targetEnemy] <= 240) {
                        graphics.setColor(2105504);
                        graphics.fillRect(37, 22, 80, 4);
                    } else {
                        graphics.setColor(12632256);
                        graphics.fillRect(37, 22, 80, 4);
                    }
                    font.drawStringAnchored(graphics, GameScreen.strings[109], 1, 18, 0);
                }
                // The bar lasts 20 drawn frames after the last hit. The timer does not advance
                // while gameState is 13.
                if (targetBarTimer >= 20) {
                    targetEnemy = -1;
                    targetBarTimer = 0;
                } else if (GameScreen.gameState != 13) {
                    targetBarTimer++;
                }
            } else {
                targetEnemy = -1;
                targetBarTimer = 0;
            }
        }
        // Blinking "go on" arrow while the screen may scroll further
        if (scrollLock == 0 && cameraX + 120 < levelLength && GameScreen.gameState != 13) {
            if (goArrowTimer < 64) {
                goArrowTimer++;
            } else if (goArrowTimer - 64 < 13) {
                if ((goArrowTimer - 64) / 6 % 2 == 0) {
                    drawSprite(graphics, effectImage, bitmapData, 25, 90, 74, 0);
                    goArrowTimer++;
                } else if ((goArrowTimer - 64) / 6 % 2 == 1) {
                    goArrowTimer++;
                }
            } else {
                goArrowTimer = 0;
            }
        }
    }
}

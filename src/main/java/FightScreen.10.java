import java.util.Random;

public final class FightScreen extends GameScreen {

    public static int stageIndex;
    public static byte[] spriteData;
    // option toggles; index 1 enables vibration when the player is hit
    private static boolean[] altInputFlags = new boolean[14];
    public static Random random = new Random();
    // projectile spawn X offsets per sprite set, facing and frame
    private static short[][][] animFrames = new short[5][2][9];

    private static short[] enemyFacing = new short[19];
    private static byte[] animTimers = new byte[8];
    private static short[] enemyX = new short[19];
    private static short[] enemyY = new short[19];
    private static short[] enemyTimer = new short[19];
    private static boolean[] hitFlag = new boolean[19];
    private static short[] attackTimer2 = new short[19];
    private static byte[] attackKind = new byte[19];
    private static byte[] enemyKind = new byte[19];
    private static short[] enemyState = new short[19];
    private static short[] enemyAnimB = new short[19];
    private static short[] enemyKind2 = new short[19];
    private static boolean[] countedAsKill = new boolean[19];
    private static short[] enemyMaxHealth = new short[19];
    private static short[] damageTaken = new short[19];
    private static short[] targetX = new short[19];
    private static short[] targetY = new short[19];
    private static boolean[] enemyActive = new boolean[19];
    private static byte[] cooldown = new byte[19];
    private static short[] animTick = new short[19];
    private static short[] enemyType = new short[19];
    private static boolean[] active = new boolean[19];
    private static short[] blinkTimer = new short[19];
    private static short[] enemyAnimFrame = new short[19];
    private static boolean[] active2 = new boolean[19];
    private static short[] attackTimer = new short[19];
    private static short[] frameIndex2 = new short[19];
    private static boolean[] dashing = new boolean[19];

    private static short[] itemX = new short[13];
    private static short[] itemY = new short[13];
    private static short[] aimX = new short[13];
    private static short[] aimY = new short[13];
    private static short[] bulletSpeedX2 = new short[13];
    private static byte[] bulletRate = new byte[13];
    private static short[] bulletSpeed = new short[13];
    private static short[] bulletType = new short[13];
    private static short[] bulletBlink = new short[13];
    private static short[] bulletDir = new short[13];
    private static short[] bulletState = new short[13];
    private static short[] bulletOwner = new short[13];
    private static short[] bulletShots = new short[13];

    private short[] barX = new short[4];
    private short[] barY = new short[4];
    private short[] barWidth = new short[4];
    private short[] barHeight = new short[4];
    private short[] animIndices = new short[8];

    private short playerX2;
    private short playerY;
    private short cameraX;
    private short playerVelX;
    private short playerScore;
    private short playerAction;
    private byte spawnCount;
    private short heldItemIndex;
    private static boolean paused;
    private boolean gameOver;
    private boolean bossPhase;
    private short bossX;
    private short bossY;
    private short recoverTimer;
    private short activeChildCount;
    private short waveCount;
    private short bonus;
    private short bossTimer;
    private byte bossAttack;
    private boolean bossDefeated;
    private byte bossPhase2;
    private short activeCount;
    private int cameraX3;
    private byte activeEffects;
    private byte effectTimerThreshold;
    private short facing;
    private short level;
    private short attackFrame;
    private short attackTimer3;
    private short attackHold;
    private short weaponLevel;
    private short actionCode;
    private short actionTimer2;
    private int effectSource;
    private byte effectDuration;
    private byte menuPage;

    // enemy type ids
    private int frameHead;
    private int bossTypeB;
    private int bossTypeA;
    private int archerKind;
    private int zoneB;
    private int backgroundIndex2;
    private int frameDeath;
    private int bossKind;

    // multiplier per weapon level (numerator / denominator)
    private static short[] weaponNumer = {3, 1, 6};
    private static short[] weaponDenom = {4, 1, 4};
    // multiplier per combo step (numerator / denominator)
    private static short[] comboNumer = {1, 1, 1, 2, 1};
    private static short[] comboDenom = {1, 1, 1, 3, 2};
    // movement step per enemy type, below level 4
    private byte[] attackDelayTable = new byte[]{3, 5, 4, 3, 3, 3, 3, 3};
    // movement step per enemy type, from level 4 on
    private byte[] attackRecoveryTable = new byte[]{3, 5, 4, 3, 4, 5, 3, 5};

    // attack reach per enemy type and attack phase ({horizontal, vertical}), below level 4
    private byte[][][] enemySpawnTable = new byte[][][]{{{24, 4}}, {{24, 4}}, {{24, 4}, {24, 4}}, {{28, 4}, {16, 8}, {24, 2}}, {{16, 4}, {18, 8}}, {{28, 4}, {21, 4}}, {{32, 4}, {24, 8}},
            {{40, 4}}};
    // attack reach per enemy type and attack phase ({horizontal, vertical}), from level 4 on
    private byte[][][] enemyAttackTable = new byte[][][]{{{24, 4}}, {{24, 4}}, {{24, 4}, {24, 4}}, {{28, 4}, {16, 8}, {24, 2}}, {{24, 4}, {22, 4}, {21, 4}}, {{50, 4}, {45, 2}},
            {{45, 4}, {20, 8}, {50, 2}}, {{0, 0}}};

    // jump animation frames per enemy type, below level 4
    private short[][] idleFrames = new short[][]{new short[0], new short[0], new short[]{8, 8, 10, 10, 8, 8, 10}, new short[0], new short[0], new short[]{10, 10, 10, 10, 10, 10, 10, 10, 10},
            new short[0], new short[0]};
    // jump animation frames per enemy type, from level 4 on
    private short[][] altFrames = new short[][]{new short[0], new short[0], new short[]{8, 8, 10, 10, 8, 8, 10}, new short[0], new short[]{11, 11, 11, 11, 11, 11, 11}, new short[0], new short[0],
            new short[]{13, 13, 13, 13, 13, 13}};
    // vertical offset per jump frame and enemy type, below level 4
    private short[][] attackOffsetsLow = new short[][]{new short[0], new short[0], new short[]{-12, -18, -40, -40, -24, -16, -8}, new short[0], new short[0],
            new short[]{-5, -8, -10, -15, -30, -30, -20, -15, -8}, new short[0], new short[0]};
    // vertical offset per jump frame and enemy type, from level 4 on
    private short[][] attackOffsetsHigh = new short[][]{new short[0], new short[0], new short[]{-12, -18, -40, -40, -24, -16, -8}, new short[0], new short[]{-8, -28, -40, -32, -24, -16, -8},
            new short[0], new short[0], new short[]{-30, -25, -20, -15, -10, 0}};

    // bullet spawn X offset per facing
    private short[][] bossPatternTable = new short[][]{{20, -28}, {-5, 1}};
    // bullet spawn Y offset per facing
    private short[][] bossPatternAltTable = new short[][]{{-25, -25}, {-26, -26}};

    /**
     * Runs one tick of the state machine for the enemy in slot enemyIndex. First it checks whether
     * this enemy's attack lands on the player, then it advances enemyState, then it handles
     * chasing, cooldown, game over and the frameDeath timer. Every table picked at the top follows
     * the same rule: levels below 4 use the first set and level 4 and up use the alternate set.
     */
    private void updateEnemy2(short enemyIndex) {
        // These locals shadow the fields of the same name, so in the rest of the method idleFrames
        // and attackOffsetsLow already point to the table for the current level.
        short[][] idleFrames = level < 4 ? FightScreen.this.idleFrames : altFrames;
        short[][] attackOffsetsLow = level < 4 ? this.attackOffsetsLow : attackOffsetsHigh;
        short[][][] skillHitTable = level < 4 ? FightScreen.this.skillHitTable : FightScreen.this.skillComboTable;
        byte[][][] enemySpawnTable = level < 4 ? this.enemySpawnTable : enemyAttackTable;
        byte[] tempb = level < 4 ? attackDelayTable : attackRecoveryTable;
        // The attack lands in two cases. In the first, the enemy is in state 10 or 11 with its
        // active flag set, bossPhase is on, the game is not paused, and the player is inside the
        // reach for the current attack phase. The vertical check uses strict less-than and the
        // horizontal check uses less-or-equal. This case does not apply to backgroundIndex2. In
        // the second case, the enemy is type 3, frameDeath or backgroundIndex2, it is in state 14,
        // and its active flag is set; no range check is made. animTimers[enemyIndex] picks the
        // phase, so it must stay below the phase count for that type. For example, type 3 has
        // three phases, 0..2.
        if ((enemyState[enemyIndex] == 10 || enemyState[enemyIndex] == 11) && bossPhase &&
                active[enemyIndex] &&
                !paused &&
                Math.abs(enemyY[enemyIndex] - playerY) < enemySpawnTable[enemyType[enemyIndex]]
                        [animTimers[enemyIndex]][1] && Math.abs(enemyX[enemyIndex] - playerX2) <= enemySpawnTable
                [enemyType[enemyIndex]][animTimers[enemyIndex]][0] && enemyType[enemyIndex] != backgroundIndex2 || enemyState[enemyIndex] == 14 && enemyType[enemyIndex] == 3 && active[enemyIndex]
                || enemyState[enemyIndex] == 14 && enemyType[enemyIndex] == frameDeath && active[enemyIndex] || enemyState[enemyIndex] == 14 && enemyType[enemyIndex] == backgroundIndex2 &&
                active[enemyIndex]) {
            // Sets the player's facing to the opposite of the attacker's, computed as 1 -
            // enemyFacing: an enemy facing 0 gives 1, and an enemy facing 1 gives 0.
            facing = (short) (-(enemyFacing[enemyIndex] - 1));
            // Action 10 marks the player as hit. The approach code further down treats actions 10
            // and 11 as reasons for bossTypeA to keep its distance.
            playerAction = 10;
            if (enemyType[enemyIndex] == frameHead) {
                if (enemyState[enemyIndex] == 10 || enemyState[enemyIndex] == 11) {
                    // Damage is the base value from the level's animTable times the weapon ratio
                    // times the combo ratio, using integer division from left to right. Take a
                    // base of 40 with weaponLevel 0: 40*3/4 = 30. With combo index 3 that becomes
                    // 30*2/3 = 20. Dividing between the multiplications truncates early.
                    // weaponLevel must be 0..2, and actionCode + actionTimer2 - 1 must be 0..4.
                    playerScore += (level < 4 ? animTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][2] : animAltTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][2]) * weaponNumer[weaponLevel] /
                            weaponDenom[weaponLevel] * comboNumer[actionCode + actionTimer2 - 1] / comboDenom[actionCode + actionTimer2 - 1];
                    // effectSource is stored through a byte cast. Slot indices are 0..18, so no
                    // value is lost.
                    effectSource = (byte) enemyIndex;
                    effectDuration = 2;
                }
            } else if (enemyType[enemyIndex] != 2 && enemyType[enemyIndex] != 3) {
                // zoneB picks the damage column by state: state 10 uses column 5, state 11 uses
                // column 4, and state 12 uses column 3. effectDuration records which of these
                // applied.
                if (enemyType[enemyIndex] == zoneB) {
                    if (enemyState[enemyIndex] == 10) {
                        playerScore += (level < 4 ? animTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][5] : animAltTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][5]) * weaponNumer[weaponLevel] /
                                weaponDenom[weaponLevel] * comboNumer[actionCode + actionTimer2 - 1] / comboDenom[actionCode + actionTimer2 - 1];
                        effectDuration = 5;
                    } else if (enemyState[enemyIndex] == 11) {
                        playerScore += (level < 4 ? animTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][4] : animAltTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][4]) * weaponNumer[weaponLevel] /
                                weaponDenom[weaponLevel] * comboNumer[actionCode + actionTimer2 - 1] / comboDenom[actionCode + actionTimer2 - 1];
                        effectDuration = 4;
                    } else if (enemyState[enemyIndex] == 12) {
                        playerScore += (level < 4 ? animTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][3] : animAltTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][3]) * weaponNumer[weaponLevel] /
                                weaponDenom[weaponLevel] * comboNumer[actionCode + actionTimer2 - 1] / comboDenom[actionCode + actionTimer2 - 1];
                        effectDuration = 3;
                    }
                    effectSource = (byte) enemyIndex;
                } else if (enemyType[enemyIndex] == bossTypeB) {
                    if (enemyState[enemyIndex] == 10) {
                        playerScore += (level < 4 ? animTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][2] : animAltTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][2]) * weaponNumer[weaponLevel] /
                                weaponDenom[weaponLevel] * comboNumer[actionCode + actionTimer2 - 1] / comboDenom[actionCode + actionTimer2 - 1];
                        effectSource = (byte) enemyIndex;
                        effectDuration = 2;
                    }
                } else if (enemyType[enemyIndex] == bossTypeA) {
                    if (enemyState[enemyIndex] == 10 || enemyState[enemyIndex] == 11) {
                        playerScore += (level < 4 ? animTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][4] : animAltTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][4]) * weaponNumer[weaponLevel] /
                                weaponDenom[weaponLevel] * comboNumer[actionCode + actionTimer2 - 1] / comboDenom[actionCode + actionTimer2 - 1];
                        effectSource = (byte) enemyIndex;
                        effectDuration = 4;
                    }
                } else if (enemyType[enemyIndex] == backgroundIndex2) {
                    // Here backgroundIndex2 only matters in state 14. An effectDuration of -1
                    // marks this kind of hit, and the scaled amount goes into menuPage instead of
                    // playerScore.
                    if (enemyState[enemyIndex] == 14) {
                        effectSource = (byte) enemyIndex;
                        effectDuration = -1;
                        // The result is cast to byte, so a scaled amount above 127 wraps around to
                        // a negative value.
                        menuPage = (byte) ((level < 4 ? animTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][2] : animAltTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][2]) *
                                weaponNumer[weaponLevel] / weaponDenom[weaponLevel] * comboNumer[actionCode + actionTimer2 - 1] / comboDenom[actionCode + actionTimer2 - 1]);
                    }
                } else if (enemyType[enemyIndex] == frameDeath && enemyState[enemyIndex] == 14) {
                    effectSource = (byte) enemyIndex;
                    effectDuration = -1;
                    menuPage = (byte) ((level < 4 ? animTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][3] : animAltTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][3]) *
                            weaponNumer[weaponLevel] / weaponDenom[weaponLevel] * comboNumer[actionCode + actionTimer2 - 1] / comboDenom[actionCode + actionTimer2 - 1]);
                }
            } else {
                // Types 2 and 3 reach this branch. State 10 scores column 2 for both types, state
                // 11 scores only for type 3, and state 14 writes column 3 into menuPage.
                // effectSource is set in every case.
                if (enemyState[enemyIndex] == 10) {
                    playerScore += (level < 4 ? animTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][2] : animAltTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][2]) * weaponNumer[weaponLevel] /
                            weaponDenom[weaponLevel] * comboNumer[actionCode + actionTimer2 - 1] / comboDenom[actionCode + actionTimer2 - 1];
                    effectDuration = 2;
                }
                if (enemyType[enemyIndex] == 3 && enemyState[enemyIndex] == 11) {
                    playerScore += (level < 4 ? animTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][2] : animAltTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][2]) * weaponNumer[weaponLevel] /
                            weaponDenom[weaponLevel] * comboNumer[actionCode + actionTimer2 - 1] / comboDenom[actionCode + actionTimer2 - 1];
                    effectDuration = 2;
                }
                if (enemyState[enemyIndex] == 14) {
                    effectDuration = -1;
                    menuPage = (byte) ((level < 4 ? animTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][3] : animAltTable[enemyType[enemyIndex]][enemyKind2[enemyIndex]][3]) *
                            weaponNumer[weaponLevel] / weaponDenom[weaponLevel] * comboNumer[actionCode + actionTimer2 - 1] / comboDenom[actionCode + actionTimer2 - 1]);
                }
                effectSource = (byte) enemyIndex;
            }
            // Vibration only happens when option flag 1 is on.
            if (altInputFlags[1]) {
                GameScreen.startVibration();
            }
            // A cameraX of 0 goes with the hits that write menuPage: any hit from
            // backgroundIndex2, or a state-14 hit from type 3 or frameDeath. Every other hit sets
            // 2.
            if (enemyType[enemyIndex] == backgroundIndex2 || (enemyState[enemyIndex] == 14 && (enemyType[enemyIndex] == 3 || enemyType[enemyIndex] == frameDeath))) {
                cameraX = 0;
            } else {
                cameraX = 2;
            }
            // Clearing active makes each attack land once. Without it, the same enemy would score
            // again on the next tick while it is still in range.
            active[enemyIndex] = false;
            attackFrame = 0;
            attackTimer3 = 0;
            attackHold = 0;
            playerVelX = 0;
            enemyTimer[enemyIndex] = 0;
            // Resetting the player's attack counters and velocity here means a hit always
            // interrupts whatever attack the player was doing.
            endAttack();
        }
        switch (enemyState[enemyIndex]) {
            case 1:
            case 2:
                // States 1 and 2 swap on every tick. Both mean the same idle or chase mode, and
                // later checks always test for 1 or 2 together.
                enemyState[enemyIndex] = (short) (enemyState[enemyIndex] == 1 ? 2 : 1);
                break;
            case 3:
                // The post-decrement compares the old value. A counter of 4 therefore lasts five
                // ticks before the enemy returns to state 1.
                if ((enemyAnimFrame[enemyIndex]--) <= 0) {
                    enemyState[enemyIndex] = 1;
                    active2[enemyIndex] = true;
                    enemyActive[enemyIndex] = true;
                }
                break;
            case 10:
                // Dashing types move 8 px per tick toward targetX along their facing and step 2 px
                // vertically toward targetY. Types 3, frameHead, bossTypeA and frameDeath also
                // swap to state 11, so the 10/11 pair alternates each tick; zoneB stays in state
                // 10.
                if (enemyType[enemyIndex] == frameHead || enemyType[enemyIndex] == zoneB || enemyType[enemyIndex] == 3 || enemyType[enemyIndex] == bossTypeA ||
                        enemyType[enemyIndex] == frameDeath) {
                    if (enemyType[enemyIndex] == 3 || enemyType[enemyIndex] == frameHead || enemyType[enemyIndex] == bossTypeA || enemyType[enemyIndex] == frameDeath) {
                        enemyState[enemyIndex] = 11;
                        if (enemyY[enemyIndex] < targetY[enemyIndex]) {
                            enemyY[enemyIndex] += 2;
                        } else {
                            enemyY[enemyIndex] -= 2;
                        }
                    }
                    boolean flag = false;
                    if (enemyFacing[enemyIndex] == 0 && targetX[enemyIndex] > enemyX[enemyIndex]) {
                        enemyX[enemyIndex] += 8;
                    } else if (enemyFacing[enemyIndex] == 1 && targetX[enemyIndex] < enemyX[enemyIndex]) {
                        enemyX[enemyIndex] -= 8;
                    } else if (enemyType[enemyIndex] == frameHead && enemyFacing[enemyIndex] == 0 && cameraX3 + 120 - 8 > enemyX[enemyIndex]) {
                        enemyX[enemyIndex] += 8;
                    } else if (enemyType[enemyIndex] == frameHead && enemyFacing[enemyIndex] == 1 && cameraX3 + 8 < enemyX[enemyIndex]) {
                        enemyX[enemyIndex] -= 8;
                    } else {
                        // The dash ends and the enemy goes back to chasing. frameDeath goes to
                        // state 3 with a 2-tick bossTimer instead, and it keeps its active flag so
                        // that its state-14 attack can still land.
                        enemyState[enemyIndex] = 1;
                        enemyActive[enemyIndex] = true;
                        active[enemyIndex] = false;
                        flag = true;
                        if (enemyType[enemyIndex] == frameDeath) {
                            enemyState[enemyIndex] = 3;
                            active[enemyIndex] = true;
                            enemyActive[enemyIndex] = false;
                            animTimers[enemyIndex] = 0;
                            bossTimer = 2;
                        } else {
                            active2[enemyIndex] = true;
                        }
                    }
                    // When bossTypeA ends a dash outside bossPhase, it picks which item to go
                    // after. activeCount 0, 1 or 2 maps to enemyAnimB 2, 1 or 0.
                    if (flag && !bossPhase &&
                            enemyType[enemyIndex] == bossTypeA) {
                        if (activeCount == 0) {
                            enemyAnimB[enemyIndex] = 2;
                        } else if (activeCount == 1) {
                            enemyAnimB[enemyIndex] = 1;
                        } else if (activeCount == 2) {
                            enemyAnimB[enemyIndex] = 0;
                        }
                        if (enemyAnimB[enemyIndex] == 0) {
                            // Item 1 is preferred only when the player is not holding it and its
                            // bulletState is 0; otherwise item 0 is targeted. bonus remembers
                            // which one was chosen so that state 12 can take it.
                            if (heldItemIndex != 1 && bulletState[1] == 0) {
                                targetX[enemyIndex] = itemX[1];
                                targetY[enemyIndex] = itemY[1];
                                bonus = 1;
                            } else {
                                targetX[enemyIndex] = itemX[0];
                                targetY[enemyIndex] = itemY[0];
                                bonus = 0;
                            }
                            hitFlag[enemyIndex] = true;
                            enemyActive[enemyIndex] = false;
                        } else if (heldItemIndex != 0 && bulletState[0] == 0) {
                            targetX[enemyIndex] = itemX[0];
                            targetY[enemyIndex] = itemY[0];
                            hitFlag[enemyIndex] = true;
                            enemyActive[enemyIndex] = false;
                            bonus = 0;
                        }
                    }
                }
                // Jumps for types 2 and bossTypeB. Each tick the enemy advances one frame of
                // idleFrames and takes that frame's vertical offset from attackOffsetsLow into
                // enemyTimer. Both tables must have the same length for the type.
                if (enemyType[enemyIndex] == 2 || enemyType[enemyIndex] == bossTypeB) {
                    if (--enemyAnimFrame[enemyIndex] <= 0) {
                        frameIndex2[enemyIndex]++;
                        enemyAnimFrame[enemyIndex] = 1;
                    }
                    if (frameIndex2[enemyIndex] >= idleFrames[enemyType[enemyIndex]].length) {
                        // When attackTimer2 is 3, the jump chains into state 11 with attackTimer2
                        // set to 1 and the boss starts moving to its summon point. Otherwise the
                        // enemy returns to chasing.
                        if (attackTimer2[enemyIndex] == 3) {
                            enemyState[enemyIndex] = 11;
                            attackTimer2[enemyIndex] = 1;
                        } else {
                            attackTimer2[enemyIndex] = 0;
                            enemyState[enemyIndex] = 1;
                            enemyActive[enemyIndex] = true;
                        }
                        frameIndex2[enemyIndex] = 0;
                        enemyTimer[enemyIndex] = 0;
                        active[enemyIndex] = false;
                    } else {
                        // bossTypeB moves by bossX and bossY, which were computed when the jump
                        // started. It moves forward when attackTimer2 is 3 and backward otherwise,
                        // and it closes in vertically on the player.
                        if (enemyType[enemyIndex] == bossTypeB) {
                            if (attackTimer2[enemyIndex] == 3) {
                                enemyX[enemyIndex] += bossX;
                            } else {
                                enemyX[enemyIndex] -= bossX;
                                if (enemyY[enemyIndex] > playerY) {
                                    enemyY[enemyIndex] -= bossY;
                                } else {
                                    enemyY[enemyIndex] += bossY;
                                }
                            }
                        } else if (enemyFacing[enemyIndex] == 0) {
                            enemyX[enemyIndex] += 3;
                        } else {
                            enemyX[enemyIndex] -= 3;
                        }
                        enemyTimer[enemyIndex] = attackOffsetsLow[enemyType[enemyIndex]][frameIndex2[enemyIndex]];
                        // Type 2 only becomes able to hit from jump frame 4 onward, which is the
                        // descending part of the jump.
                        if (enemyType[enemyIndex] == 2 &&
                                frameIndex2[enemyIndex] >= 4) {
                            active[enemyIndex] = true;
                        }
                    }
                }
                // backgroundIndex2 fires one bullet per tick while bossDefeated is set and
                // bossAttack is above zero. bossDefeated is cleared right after, so every shot
                // needs a fresh set from elsewhere.
                if (enemyType[enemyIndex] == backgroundIndex2) {
                    if (bossDefeated) {
                        if (bossAttack > 0) {
                            hitFlag[enemyIndex] = true;
                            // The first slot with bulletState -1 is free and gets used. If all 13
                            // slots are busy, no bullet spawns, but activeCount and bossAttack
                            // still change.
                            for (int i = 0; i < 13; i++) {
                                if (bulletState[i] == -1) {
                                    bulletType[i] = 10;
                                    bulletState[i] = 4;
                                    bulletBlink[i] = 10;
                                    bulletSpeedX2[i] = 10;
                                    bulletOwner[i] = enemyIndex;
                                    bulletShots[i] = 0;
                                    // The spawn X comes from animFrames, indexed by sprite set,
                                    // facing and the frame given by skillHitTable for this type
                                    // and state. The bullet is aimed at where the player was at
                                    // spawn time.
                                    itemX[i] = (short) (enemyX[enemyIndex] + animFrames[animIndices[enemyType[enemyIndex]]][enemyFacing[enemyIndex]][skillHitTable[enemyType[enemyIndex]][enemyState[enemyIndex]][0]]);
                                    itemY[i] = (short) (enemyY[enemyIndex] - 20);
                                    aimX[i] = playerX2;
                                    aimY[i] = playerY;
                                    break;
                                }
                            }
                            activeCount++;
                            bossAttack--;
                        } else {
                            enemyState[enemyIndex] = 1;
                            active2[enemyIndex] = true;
                            enemyActive[enemyIndex] = true;
                            enemyAnimFrame[enemyIndex] = 0;
                            hitFlag[enemyIndex] = false;
                        }
                        bossDefeated = false;
                    }
                }
                // While archerKind or bossKind counts down enemyAnimFrame, it adds one beam
                // segment per tick. At most 4 exist at once, and it only adds them while the
                // counter is still above effectTimerThreshold.
                if (enemyType[enemyIndex] == archerKind || enemyType[enemyIndex] == bossKind) {
                    enemyAnimFrame[enemyIndex]--;
                    if (activeEffects < 4 &&
                            enemyAnimFrame[enemyIndex] > effectTimerThreshold) {
                        for (int i = 0; i < 4; i++) {
                            // A barY of 0 marks a free beam slot, so a beam spawned at Y 0 would
                            // look free.
                            if (barY[i] == 0) {
                                // The beam starts 21 px from the enemy below level 4 and 19 px
                                // from level 4 on. barWidth holds the starting width: -40 or -34.
                                if (level < 4) {
                                    if (enemyFacing[enemyIndex] == 1) {
                                        barX[i] = (short) (enemyX[enemyIndex] - 21);
                                    } else {
                                        barX[i] = (short) (enemyX[enemyIndex] + 21);
                                    }
                                    barY[i] = enemyY[enemyIndex];
                                    barWidth[i] = -40;
                                } else {
                                    if (enemyFacing[enemyIndex] == 1) {
                                        barX[i] = (short) (enemyX[enemyIndex] - 19);
                                    } else {
                                        barX[i] = (short) (enemyX[enemyIndex] + 19);
                                    }
                                    barY[i] = enemyY[enemyIndex];
                                    barWidth[i] = -34;
                                }
                                // barHeight stores the beam direction: 1 when the enemy is right
                                // of the player, 0 otherwise.
                                if (enemyX[enemyIndex] > playerX2) {
                                    barHeight[i] = 1;
                                } else {
                                    barHeight[i] = 0;
                                }
                                activeEffects++;
                                break;
                            }
                        }
                    }
                    if (enemyAnimFrame[enemyIndex] < 0) {
                        enemyState[enemyIndex] = 1;
                        enemyActive[enemyIndex] = true;
                    }
                }
                break;
            case 11:
                if (enemyType[enemyIndex] == frameHead || enemyType[enemyIndex] == bossTypeA || enemyType[enemyIndex] == 3 || enemyType[enemyIndex] == frameDeath) {
                    boolean flag1 = false;
                    // This is the 11 half of the 10/11 dash alternation. Unlike state 10, it
                    // checks frameHead's screen-edge overrun only below level 4, and it uses
                    // GameScreen.screenWidth instead of 120.
                    enemyState[enemyIndex] = 10;
                    if (enemyFacing[enemyIndex] == 0 && targetX[enemyIndex] > enemyX[enemyIndex]) {
                        enemyX[enemyIndex] += 8;
                    } else if (enemyFacing[enemyIndex] == 1 && targetX[enemyIndex] < enemyX[enemyIndex]) {
                        enemyX[enemyIndex] -= 8;
                    } else if (level < 4) {
                        if (enemyType[enemyIndex] == frameHead && enemyFacing[enemyIndex] == 0 && cameraX3 + GameScreen.screenWidth - 8 > enemyX[enemyIndex]) {
                            enemyX[enemyIndex] += 8;
                        } else if (enemyType[enemyIndex] == frameHead && enemyFacing[enemyIndex] == 1 && cameraX3 + 8 < enemyX[enemyIndex]) {
                            enemyX[enemyIndex] -= 8;
                        } else {
                            enemyState[enemyIndex] = 1;
                            enemyActive[enemyIndex] = true;
                            active[enemyIndex] = false;
                            flag1 = true;
                            active2[enemyIndex] = true;
                        }
                    } else {
                        enemyState[enemyIndex] = 1;
                        enemyActive[enemyIndex] = true;
                        active[enemyIndex] = false;
                        flag1 = true;
                        if (enemyType[enemyIndex] == frameDeath) {
                            enemyState[enemyIndex] = 3;
                            active[enemyIndex] = true;
                            enemyActive[enemyIndex] = false;
                            animTimers[enemyIndex] = 0;
                            bossTimer = 2;
                        } else {
                            active2[enemyIndex] = true;
                        }
                    }
                    if (enemyY[enemyIndex] < targetY[enemyIndex]) {
                        enemyY[enemyIndex] += 2;
                    } else {
                        enemyY[enemyIndex] -= 2;
                    }
                    // This repeats the item choice made at the end of the state-10 dash, but it
                    // uses the existing enemyAnimB without recomputing it from activeCount.
                    if (flag1 && !bossPhase &&
                            enemyType[enemyIndex] == bossTypeA) {
                        if (enemyAnimB[enemyIndex] == 0) {
                            if (heldItemIndex != 1 && bulletState[1] == 0) {
                                targetX[enemyIndex] = itemX[1];
                                targetY[enemyIndex] = itemY[1];
                                bonus = 1;
                            } else {
                                targetX[enemyIndex] = itemX[0];
                                targetY[enemyIndex] = itemY[0];
                                bonus = 0;
                            }
                            hitFlag[enemyIndex] = true;
                            enemyActive[enemyIndex] = false;
                        } else if (heldItemIndex != 0 && bulletState[0] == 0) {
                            targetX[enemyIndex] = itemX[0];
                            targetY[enemyIndex] = itemY[0];
                            hitFlag[enemyIndex] = true;
                            enemyActive[enemyIndex] = false;
                            bonus = 0;
                        }
                    }
                }
                // zoneB jumps in state 11 the same way type 2 does in state 10: 3 px forward per
                // tick, and able to hit from frame 4 onward.
                if (enemyType[enemyIndex] == zoneB) {
                    if (--enemyAnimFrame[enemyIndex] <= 0) {
                        frameIndex2[enemyIndex]++;
                        enemyAnimFrame[enemyIndex] = 1;
                    }
                    if (frameIndex2[enemyIndex] >= idleFrames[enemyType[enemyIndex]].length) {
                        enemyState[enemyIndex] = 1;
                        enemyActive[enemyIndex] = true;
                        frameIndex2[enemyIndex] = 0;
                        enemyTimer[enemyIndex] = 0;
                        active[enemyIndex] = false;
                    } else {
                        if (enemyFacing[enemyIndex] == 0) {
                            enemyX[enemyIndex] += 3;
                        } else {
                            enemyX[enemyIndex] -= 3;
                        }
                        enemyTimer[enemyIndex] = attackOffsetsLow[enemyType[enemyIndex]][frameIndex2[enemyIndex]];
                        if (frameIndex2[enemyIndex] >= 4) {
                            active[enemyIndex] = true;
                        }
                    }
                }
                if (enemyType[enemyIndex] == bossTypeB) {
                    // attackTimer2 values 1..2 mean bossTypeB is moving to its summon point. Once
                    // it is within 3 px of targetX, it summons minions and waits up to 90 ticks
                    // with attackTimer2 set to 4.
                    if (attackTimer2[enemyIndex] > 0 && attackTimer2[enemyIndex] < 3) {
                        if (Math.abs(targetX[enemyIndex] - enemyX[enemyIndex]) <= 3) {
                            attackTimer2[enemyIndex] = 4;
                            enemyAnimFrame[enemyIndex] = 90;
                            active2[enemyIndex] = false;
                            // summon two minions into free slots
                            for (int j = 0; j < 2; j++) {
                                // Each minion takes the first slot with enemyState -1. If no slot
                                // is free, that minion is skipped, but waveCount still increases.
                                for (int enemyIndex1 = 0; enemyIndex1 < 19; enemyIndex1++) {
                                    if (enemyState[enemyIndex1] == -1) {
                                        damageTaken[enemyIndex1] = 0;
                                        // Minions are placed at Y 114 and 124. The first wave is
                                        // two type-0 minions entering 20 px past the right edge of
                                        // the view. Later waves use types 0 and 1, one from each
                                        // side.
                                        enemyY[enemyIndex1] = (short) (104 + 10 * (j + 1));
                                        if (waveCount == 0) {
                                            enemyType[enemyIndex1] = 0;
                                            enemyX[enemyIndex1] = (short) (cameraX3 + 120 + 20);
                                            enemyFacing[enemyIndex1] = 1;
                                            enemyKind2[enemyIndex1] = (short) j;
                                        } else {
                                            enemyType[enemyIndex1] = (short) j;
                                            if (j == 0) {
                                                enemyX[enemyIndex1] = (short) (cameraX3 + 120 + 20);
                                                enemyFacing[enemyIndex1] = 1;
                                            } else {
                                                enemyX[enemyIndex1] = (short) (cameraX3 - 20);
                                                enemyFacing[enemyIndex1] = 0;
                                            }
                                            enemyKind2[enemyIndex1] = (short) j;
                                        }
                                        // Max health comes from the damage table for the level,
                                        // indexed by type and kind.
                                        enemyMaxHealth[enemyIndex1] = level < 4 ?
                                                enemyDamageNormal[enemyType[enemyIndex1]][enemyKind2[enemyIndex1]] :
                                                enemyDamageHard[enemyType[enemyIndex1]][enemyKind2[enemyIndex1]];
                                        targetX[enemyIndex1] = playerX2;
                                        targetY[enemyIndex1] = playerY;
                                        enemyAnimFrame[enemyIndex1] = -1;
                                        cooldown[enemyIndex1] = 0;
                                        enemyActive[enemyIndex1] = true;
                                        enemyTimer[enemyIndex1] = 0;
                                        attackTimer[enemyIndex1] = 0;
                                        frameIndex2[enemyIndex1] = 0;
                                        active[enemyIndex1] = false;
                                        attackTimer2[enemyIndex1] = 0;
                                        attackKind[enemyIndex1] = 0;
                                        animTick[enemyIndex1] = 0;
                                        enemyKind[enemyIndex1] = 0;
                                        active2[enemyIndex1] = true;
                                        dashing[enemyIndex1] = false;
                                        countedAsKill[enemyIndex1] = false;
                                        // Every field a minion reads is reset, because the slot
                                        // may still hold data from an enemy that died.
                                        active2[enemyIndex1] = true;
                                        enemyState[enemyIndex1] = 1;
                                        blinkTimer[enemyIndex1] = 10;
                                        // activeChildCount counts the minions that actually
                                        // spawned. The wait below ends early once it drops to 1 or
                                        // less.
                                        activeChildCount++;
                                        break;
                                    }
                                }
                            }
                            waveCount++;
                        }
                    } else if (attackTimer2[enemyIndex] == 4 && (
                            (enemyAnimFrame[enemyIndex]--) <= 0 || activeChildCount <= 1)) {
                        enemyFacing[enemyIndex] = 1;
                        enemyState[enemyIndex] = 10;
                        enemyTimer[enemyIndex] = attackOffsetsLow[enemyType[enemyIndex]][0];
                        enemyAnimFrame[enemyIndex] = 2;
                        animTimers[enemyIndex] = 1;
                        enemyActive[enemyIndex] = false;
                        active[enemyIndex] = true;
                        attackTimer2[enemyIndex] = 5;
                        targetX[enemyIndex] = playerX2;
                        targetY[enemyIndex] = playerY;
                        // The per-frame step is the distance divided by the jump length, plus 1,
                        // so that the boss always moves at least 1 px. For example, a boss 90 px
                        // away with a 9-frame jump gets 90/9 + 1 = 11 px. The offset table for
                        // bossTypeB must not be empty, or this division fails.
                        bossX = (short) ((enemyX[enemyIndex] - playerX2) / attackOffsetsLow[enemyType[enemyIndex]].length + 1);
                        // bossY is the absolute distance, so the jump code chooses the direction
                        // by comparing against playerY.
                        bossY = (short) (Math.abs(enemyY[enemyIndex] - playerY) / attackOffsetsLow[enemyType[enemyIndex]].length + 1);
                    }
                }
                // For backgroundIndex2, state 11 always lasts one tick before chasing resumes.
                if (enemyType[enemyIndex] == backgroundIndex2) {
                    enemyState[enemyIndex] = 1;
                    enemyActive[enemyIndex] = true;
                }
                break;
            case 12:
                // zoneB fires one shot and then rests in state 3 for 4 more ticks. The bullet
                // starts from the offsets in bossPatternTable and bossPatternAltTable for its
                // direction, and it has rate 20 and speed 3.
                if (enemyType[enemyIndex] == zoneB) {
                    enemyState[enemyIndex] = 3;
                    hitFlag[enemyIndex] = false;
                    enemyActive[enemyIndex] = true;
                    enemyAnimFrame[enemyIndex] = 4;
                    for (int k1 = 0; k1 < 13; k1++) {
                        if (bulletState[k1] == -1) {
                            if (enemyX[enemyIndex] > playerX2) {
                                bulletDir[k1] = 1;
                            } else {
                                bulletDir[k1] = 0;
                            }
                            bulletBlink[k1] = 10;
                            bulletType[k1] = 0;
                            bulletShots[k1] = 0;
                            bulletState[k1] = 3;
                            bulletOwner[k1] = enemyIndex;
                            itemX[k1] = (short) (enemyX[enemyIndex] + bossPatternTable[0][bulletDir[k1]]);
                            itemY[k1] = (short) (enemyY[enemyIndex] + bossPatternAltTable[0][bulletDir[k1]]);
                            bulletRate[k1] = 20;
                            bulletSpeed[k1] = 3;
                            break;
                        }
                    }
                    activeCount++;
                    spawnCount++;
                }
                // Types 3, frameDeath and backgroundIndex2 wind up in state 12 until
                // enemyAnimFrame runs out. Then they enter state 14, which deals damage for 6 more
                // ticks.
                if ((enemyType[enemyIndex] == 3 || enemyType[enemyIndex] == frameDeath || enemyType[enemyIndex] == backgroundIndex2) &&
                        enemyAnimFrame[enemyIndex]-- <= 0) {
                    enemyState[enemyIndex] = 14;
                    enemyAnimFrame[enemyIndex] = 6;
                    active[enemyIndex] = true;
                }
                // After its 2-tick bossTimer, bossTypeB... bossTypeA takes item bonus if it is
                // still free: it sets that item's bulletState to -1, lowers activeCount and
                // advances enemyAnimB. If the player grabbed the item first, the enemy just
                // resumes chasing.
                if (enemyType[enemyIndex] == bossTypeA &&
                        bossTimer-- <= 0) {
                    enemyState[enemyIndex] = 1;
                    hitFlag[enemyIndex] = false;
                    if (bulletState[bonus] == 0 && heldItemIndex != bonus) {
                        enemyAnimB[enemyIndex]++;
                        activeCount--;
                        bulletState[bonus] = -1;
                        enemyActive[enemyIndex] = true;
                        active2[enemyIndex] = true;
                    }
                }
                // bossKind moves one frame per tick along its offset table. When it reaches the
                // end, it picks a new target and switches to state 13.
                if (enemyType[enemyIndex] == bossKind &&
                        --enemyAnimFrame[enemyIndex] <= 0) {
                    frameIndex2[enemyIndex]++;
                    if (frameIndex2[enemyIndex] >= attackOffsetsLow[enemyType[enemyIndex]].length) {
                        enemyState[enemyIndex] = 13;
                        enemyTimer[enemyIndex] = 0;
                        frameIndex2[enemyIndex] = 0;
                        active2[enemyIndex] = true;
                        if (enemyX[enemyIndex] < cameraX3) {
                            // random.nextInt() % 10 lies in -9..9, so the absolute value plus 5
                            // lands 5..14 px inside the nearer edge of the 120 px view.
                            targetX[enemyIndex] = (short) (cameraX3 + Math.abs(random.nextInt() % 10) + 5);
                        } else if (enemyX[enemyIndex] > cameraX3 + 120) {
                            targetX[enemyIndex] = (short) (cameraX3 + 120 - Math.abs(random.nextInt() % 10) - 5);
                        } else {
                            // Inside the view, the new target is within 9 px of the enemy on
                            // either side.
                            targetX[enemyIndex] = (short) (enemyX[enemyIndex] + random.nextInt() % 10);
                        }
                        targetY[enemyIndex] = playerY;
                        break;
                    }
                    enemyAnimFrame[enemyIndex] = 1;
                    enemyTimer[enemyIndex] = attackOffsetsLow[enemyType[enemyIndex]][frameIndex2[enemyIndex]];
                    if (targetY[enemyIndex] - enemyY[enemyIndex] >= 3) {
                        enemyY[enemyIndex] += bossY;
                    } else if (enemyY[enemyIndex] - targetY[enemyIndex] >= 3) {
                        enemyY[enemyIndex] -= bossY;
                    }
                    // Since the test is >= 0, bossX is added even when the enemy is already on the
                    // target.
                    if (targetX[enemyIndex] - enemyX[enemyIndex] >= 0) {
                        enemyX[enemyIndex] += bossX;
                    } else if (enemyX[enemyIndex] - targetX[enemyIndex] >= 0) {
                        enemyX[enemyIndex] -= bossX;
                    }
                    if (enemyX[enemyIndex] > playerX2) {
                        enemyFacing[enemyIndex] = 1;
                    } else {
                        enemyFacing[enemyIndex] = 0;
                    }
                }
                break;
            case 13:
                // bossTypeA turns toward the player while counting down, then dashes at where the
                // player is at that moment.
                if (enemyType[enemyIndex] == bossTypeA) {
                    active2[enemyIndex] = false;
                    if (enemyX[enemyIndex] < playerX2) {
                        enemyFacing[enemyIndex] = 0;
                    } else {
                        enemyFacing[enemyIndex] = 1;
                    }
                    if (enemyAnimFrame[enemyIndex]-- <= 0) {
                        enemyState[enemyIndex] = 10;
                        enemyActive[enemyIndex] = false;
                        animTimers[enemyIndex] = 1;
                        targetX[enemyIndex] = playerX2;
                        targetY[enemyIndex] = playerY;
                        active[enemyIndex] = true;
                    }
                }
                // States 13 and 15 alternate for bossKind, moving 1 px per tick toward the target
                // on each axis.
                if (enemyType[enemyIndex] == bossKind) {
                    enemyState[enemyIndex] = 15;
                    if (targetX[enemyIndex] - enemyX[enemyIndex] > 0) {
                        enemyX[enemyIndex]++;
                    } else if (enemyX[enemyIndex] - targetX[enemyIndex] > 0) {
                        enemyX[enemyIndex]--;
                    }
                    if (targetY[enemyIndex] - enemyY[enemyIndex] > 0) {
                        enemyY[enemyIndex]++;
                    } else if (enemyY[enemyIndex] - targetY[enemyIndex] > 0) {
                        enemyY[enemyIndex]--;
                    }
                    setTokenLength(enemyIndex);
                }
                // Only types 3, frameHead, bossTypeA, frameDeath and zoneB go on past this point,
                // and only once their enemyAnimFrame countdown has expired. The post-decrement
                // means a counter of n waits n + 1 ticks.
                if (enemyType[enemyIndex] != 3 && enemyType[enemyIndex] != frameHead && enemyType[enemyIndex] != bossTypeA &&
                        enemyType[enemyIndex] != frameDeath && enemyType[enemyIndex] != zoneB ||
                        enemyAnimFrame[enemyIndex]-- > 0) {
                    break;
                }
                // attackKind 1 starts a dash. zoneB uses phase 2 and dashes 30 px straight ahead.
                // frameDeath stops 20 px short of the player and cannot hit during the dash. The
                // others aim straight at the player.
                if (attackKind[enemyIndex] == 1) {
                    enemyState[enemyIndex] = 10;
                    enemyActive[enemyIndex] = false;
                    active2[enemyIndex] = false;
                    active[enemyIndex] = true;
                    if (enemyType[enemyIndex] == zoneB) {
                        animTimers[enemyIndex] = 2;
                        if (enemyFacing[enemyIndex] == 0) {
                            targetX[enemyIndex] = (short) (enemyX[enemyIndex] + 30);
                        } else {
                            targetX[enemyIndex] = (short) (enemyX[enemyIndex] - 30);
                        }
                        targetY[enemyIndex] = enemyY[enemyIndex];
                    } else {
                        animTimers[enemyIndex] = 1;
                        if (enemyType[enemyIndex] == frameDeath) {
                            active[enemyIndex] = false;
                            if (enemyX[enemyIndex] > playerX2) {
                                targetX[enemyIndex] = (short) (playerX2 + 20);
                            } else {
                                targetX[enemyIndex] = (short) (playerX2 - 20);
                            }
                            targetY[enemyIndex] = playerY;
                        } else {
                            active[enemyIndex] = true;
                            targetX[enemyIndex] = playerX2;
                            targetY[enemyIndex] = playerY;
                        }
                    }
                } else if (attackKind[enemyIndex] == 2) {
                    enemyState[enemyIndex] = 11;
                    enemyTimer[enemyIndex] = attackOffsetsLow[enemyType[enemyIndex]][0];
                    enemyAnimFrame[enemyIndex] = 2;
                    enemyActive[enemyIndex] = false;
                    animTimers[enemyIndex] = 1;
                }
                break;
            case 14:
                // State 14 lasts until enemyAnimFrame expires, then the enemy resumes chasing.
                if ((enemyType[enemyIndex] == 3 || enemyType[enemyIndex] == frameDeath || enemyType[enemyIndex] == backgroundIndex2) &&
                        enemyAnimFrame[enemyIndex]-- <= 0) {
                    enemyState[enemyIndex] = 1;
                    active2[enemyIndex] = true;
                    enemyActive[enemyIndex] = true;
                }
                break;
            case 15:
                enemyState[enemyIndex] = 13;
                if (targetX[enemyIndex] - enemyX[enemyIndex] > 0) {
                    enemyX[enemyIndex]++;
                } else if (enemyX[enemyIndex] - targetX[enemyIndex] > 0) {
                    enemyX[enemyIndex]--;
                }
                if (targetY[enemyIndex] - enemyY[enemyIndex] > 0) {
                    enemyY[enemyIndex]++;
                } else if (enemyY[enemyIndex] - targetY[enemyIndex] > 0) {
                    enemyY[enemyIndex]--;
                }
                setTokenLength(enemyIndex);
                break;
            case 16:
                // A bar-firing attack adds a 36 px beam per tick while more than 3 ticks remain.
                // When it ends, the enemy switches to state 13 with a nearby random target.
                enemyAnimFrame[enemyIndex]--;
                if (activeEffects < 4 && enemyAnimFrame[enemyIndex] > 3) {
                    for (int k = 0; k < 4; k++) {
                        if (barY[k] == 0) {
                            if (enemyFacing[enemyIndex] == 0) {
                                barX[k] = (short) (enemyX[enemyIndex] + 13);
                            } else {
                                barX[k] = (short) (enemyX[enemyIndex] - 23);
                            }
                            barY[k] = enemyY[enemyIndex];
                            barWidth[k] = -36;
                            barHeight[k] = enemyFacing[enemyIndex];
                            activeEffects++;
                            break;
                        }
                    }
                }
                if (enemyAnimFrame[enemyIndex] <= 0) {
                    enemyState[enemyIndex] = 13;
                    targetX[enemyIndex] = (short) (enemyX[enemyIndex] + random.nextInt() % 10);
                    targetY[enemyIndex] = playerY;
                    // The target Y is retried until it falls within 104..124. Since each try is
                    // enemyY - 9 .. enemyY + 9, this loop only ends when enemyY is within 95..133.
                    do {
                        targetY[enemyIndex] = (short) (enemyY[enemyIndex] + random.nextInt() % 10);
                    }
                    while (targetY[enemyIndex] < 104 || targetY[enemyIndex] > 124);
                }
                break;
            default:
                break;
        }
        // In chase states, and for bossTypeB during its state-11 walk, the enemy faces the player.
        // If the player is inside phase-0 reach, the enemy starts the state-0 windup for 6 ticks.
        if (enemyState[enemyIndex] == 1 || enemyState[enemyIndex] == 2 || (enemyType[enemyIndex] == bossTypeB && enemyState[enemyIndex] == 11)) {
            if (enemyX[enemyIndex] > playerX2) {
                enemyFacing[enemyIndex] = 1;
            } else {
                enemyFacing[enemyIndex] = 0;
            }
            if (Math.abs(enemyY[enemyIndex] - playerY) < enemySpawnTable[enemyType[enemyIndex]][0][1] &&
                    Math.abs(enemyX[enemyIndex] - playerX2) < enemySpawnTable[enemyType[enemyIndex]][0][0] &&
                    enemyActive[enemyIndex] &&
                    bossPhase &&
                    !paused) {
                // Below level 4, an archerKind enemy with 80 health or less does not stop to
                // attack. From level 4 on, the same applies to backgroundIndex2, and bossKind
                // never starts the windup here.
                if (level < 4) {
                    if (enemyMaxHealth[enemyIndex] - damageTaken[enemyIndex] > 80 || enemyType[enemyIndex] != archerKind) {
                        enemyState[enemyIndex] = 0;
                        enemyActive[enemyIndex] = false;
                        active2[enemyIndex] = true;
                        enemyAnimFrame[enemyIndex] = 6;
                        return;
                    }
                } else if (enemyType[enemyIndex] != bossKind && (enemyMaxHealth[enemyIndex] - damageTaken[enemyIndex] > 80 || enemyType[enemyIndex] != backgroundIndex2)) {
                    enemyState[enemyIndex] = 0;
                    enemyActive[enemyIndex] = false;
                    active2[enemyIndex] = true;
                    enemyAnimFrame[enemyIndex] = 6;
                    return;
                }
            }
            byte tempb2;
            // The enemy steps tempb2 px per axis each tick. Low-health archerKind uses 4 and
            // low-health backgroundIndex2 uses 6; otherwise the step comes from the level's step
            // table.
            if ((enemyType[enemyIndex] == archerKind || enemyType[enemyIndex] == backgroundIndex2) && enemyMaxHealth[enemyIndex] - damageTaken[enemyIndex] <= 80) {
                if (enemyType[enemyIndex] == archerKind) {
                    tempb2 = 4;
                } else {
                    tempb2 = 6;
                }
            } else {
                tempb2 = tempb[enemyType[enemyIndex]];
            }
            // Because the step is fixed, the enemy can overshoot the target and then step back.
            // The closeness check below uses less-than-step, so that jitter still counts as
            // arriving.
            if (enemyX[enemyIndex] < targetX[enemyIndex]) {
                enemyX[enemyIndex] += tempb2;
            }
            if (enemyX[enemyIndex] > targetX[enemyIndex]) {
                enemyX[enemyIndex] -= tempb2;
            }
            if (enemyY[enemyIndex] > targetY[enemyIndex]) {
                enemyY[enemyIndex] -= tempb2;
            }
            if (enemyY[enemyIndex] < targetY[enemyIndex]) {
                enemyY[enemyIndex] += tempb2;
            }
            // A zoneB enemy with enemyAnimB above 0, on screen and level with the player, has a 4%
            // chance per tick (a random 96..99 out of 0..99) to go to its state-12 shot, and only
            // while bossPhase is on.
            if (enemyType[enemyIndex] == zoneB && enemyAnimB[enemyIndex] > 0 && enemyX[enemyIndex] > cameraX3 && enemyX[enemyIndex] < cameraX3 + 120 &&
                    Math.abs(random.nextInt() % 100) >= 96 && bossPhase && Math.abs(enemyY[enemyIndex] - playerY) < tempb2) {
                enemyState[enemyIndex] = 12;
            }
            if (Math.abs(enemyY[enemyIndex] - targetY[enemyIndex]) < tempb2 &&
                    Math.abs(enemyX[enemyIndex] - targetX[enemyIndex]) < tempb2) {
                if (hitFlag[enemyIndex] &&
                        enemyType[enemyIndex] == bossTypeA) {
                    // On reaching its item, bossTypeA waits in state 12 to take it only if the
                    // player is more than 40 px away or is hit (action 10 or 11). Otherwise it
                    // drops the item and resumes chasing.
                    if (Math.abs(enemyX[enemyIndex] - playerX2) > 40 || playerAction == 10 || playerAction == 11) {
                        enemyState[enemyIndex] = 12;
                        active2[enemyIndex] = true;
                        bossTimer = 2;
                        enemyActive[enemyIndex] = false;
                        return;
                    }
                    enemyState[enemyIndex] = 1;
                    enemyActive[enemyIndex] = true;
                    hitFlag[enemyIndex] = false;
                }
                if (!(enemyType[enemyIndex] == archerKind && enemyMaxHealth[enemyIndex] - damageTaken[enemyIndex] <= 80 &&
                        enemyType[enemyIndex] == bossKind && enemyMaxHealth[enemyIndex] - damageTaken[enemyIndex] >= 420)) {
                    if (enemyState[enemyIndex] == 1 || enemyState[enemyIndex] == 2) {
                        // A new chase target is picked in the view: X from cameraX3 + 10 to
                        // cameraX3 + 129, and Y from 104 to 123.
                        targetX[enemyIndex] = (short) (Math.abs(random.nextInt() % 120) + 10 + cameraX3);
                        targetY[enemyIndex] = (short) (Math.abs(random.nextInt() % 20) + 104);
                        // While the player's action is 11, the target is rerolled until it is at
                        // least 36 px from the player horizontally.
                        if (playerAction == 11) {
                            do {
                                targetX[enemyIndex] = (short) (Math.abs(random.nextInt() % 120) + 10 + cameraX3);
                            }
                            while (Math.abs(targetX[enemyIndex] - playerX2) < 36);
                        }
                    }
                }
                if (enemyType[enemyIndex] == archerKind &&
                        playerAction == 11) {
                    targetX[enemyIndex] = (short) (Math.abs(random.nextInt() % 120) + 10 + cameraX3);
                    targetY[enemyIndex] = (short) (Math.abs(random.nextInt() % 20) + 104);
                }
                // bossKind uses a narrower range: X from cameraX3 + 10 to cameraX3 + 109.
                if (enemyType[enemyIndex] == bossKind &&
                        playerAction == 11) {
                    targetX[enemyIndex] = (short) (Math.abs(random.nextInt() % 100) + 10 + cameraX3);
                    targetY[enemyIndex] = (short) (Math.abs(random.nextInt() % 20) + 104);
                }
            }
        }
        // When recoverTimer reaches 0 and bossPhase2 is 0, bossKind can be hit and attack again.
        // The pre-decrement means a timer of 1 expires on this same tick.
        if (enemyType[enemyIndex] == bossKind && recoverTimer > 0 &&
                --recoverTimer <= 0 && bossPhase2 == 0) {
            active2[enemyIndex] = true;
            recoverTimer = 0;
            enemyActive[enemyIndex] = true;
        }
        if (cooldown[enemyIndex] > 0) {
            cooldown[enemyIndex]--;
        }
        // On game over, any enemy that is idle, winding up or moving goes to state 5 with
        // damageTaken set one above its max health. Enemies in the middle of an attack finish it
        // first and are caught on a later tick.
        if (gameOver && (enemyState[enemyIndex] == 1 || enemyState[enemyIndex] == 2 || enemyState[enemyIndex] == 0 || enemyState[enemyIndex] == 13)) {
            enemyState[enemyIndex] = 5;
            enemyActive[enemyIndex] = false;
            active2[enemyIndex] = false;
            dashing[enemyIndex] = false;
            damageTaken[enemyIndex] = (short) (enemyMaxHealth[enemyIndex] + 1);
            enemyTimer[enemyIndex] = 0;
            animTick[enemyIndex] = 0;
        }
        // While bossTimer runs, frameDeath stays able to take hits. The timer is shared with
        // bossTypeA, so both types count down the same field.
        if (enemyType[enemyIndex] == frameDeath &&
                bossTimer > 0) {
            bossTimer--;
            active2[enemyIndex] = true;
        }
    }
}

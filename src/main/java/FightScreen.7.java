import java.util.Random;

public final class FightScreen extends GameScreen {
    public static int stageIndex;
    public static byte[] spriteData;
    public static int difficulty;
    public static int counter;
    public static int[][] keyMasks = {{8208, 16448, 4100, 33024, 65568, 640, 1, 1024, 8208, 16448, 4100, 33024, 65568}};
    private static boolean[] altInputFlags = new boolean[14];
    public static Random random = new Random();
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
    private static short[] enemyKind3 = new short[19];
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
    private static short[] bulletType = new short[13];
    private byte animFrameA;
    private boolean needsRedraw2;
    private short playerX;
    private short playerX2;
    private short playerY;
    private short cameraX;
    private short playerVelX;
    private boolean jumping;
    private short energyLimit;
    private short playerScore;
    private short playerAction;
    private short actionTimer;
    private short heroDashTime;
    private boolean grounded;
    private short targetIndex;
    private static boolean paused;
    private boolean attackReady;
    private boolean gameOver;
    private boolean airborne;
    private boolean bossPhase;
    private short bossX;
    private short bossY;
    private short bossVx;
    private short activeChildCount;
    private short bossHealth;
    private short bossHeight;
    private short bossDamageMark;
    private short bossTimer;
    private byte baseDepth;
    private byte bossAttack;
    private boolean bossDefeated;
    private byte bossPhase2;
    private short cameraX2;
    private int enemyTotal;
    private short enemySpawned;
    private int score;
    private int bonusScore;
    private short elapsedTicks;
    private short animStep;
    private short activeCount;
    private int cameraX3;
    private byte effectTimerThreshold;
    private short facing;
    private short currentX;
    private short level;
    private short comboMax;
    private short attackIndex;
    private short attackFrame;
    private short attackTimer3;
    private short attackHold;
    private short activeEnemy;
    private short targetEnemy;
    private short weaponLevel;
    private short actionCode;
    private short actionTimer2;
    private int effectSource;
    private byte effectDuration;
    private int frameHead;
    private int archerKind;
    private int bossTypeA;
    private int bossTypeB;
    private int zoneB;
    private int backgroundIndex2;
    private int frameDeath;
    private int bossKind;
    private static short[] weaponDamageA = {5, 1, 3};
    private static short[] hitRangeTable = {4, 1, 4};
    private static short[] hitKnockTable = {3, 1, 6};
    private static short[] guardRangeTable = {4, 1, 4};
    private static short[] comboNumer = {1, 1, 1, 2, 1};
    private static short[] comboDenom = {1, 1, 1, 3, 2};
    private byte[][][] enemySpawnTable = {{{24, 4}}, {{24, 4}}, {{24, 4}, {24, 4}}, {{28, 4}, {16, 8}, {24, 2}}, {{16, 4}, {18, 8}},
        {{28, 4}, {21, 4}}, {{32, 4}, {24, 8}}, {{40, 4}}};
    private byte[][][] enemyAttackTable = {{{24, 4}}, {{24, 4}}, {{24, 4}, {24, 4}}, {{28, 4}, {16, 8}, {24, 2}},
        {{24, 4}, {22, 4}, {21, 4}}, {{50, 4}, {45, 2}}, {{45, 4}, {20, 8}, {50, 2}}, {{0, 0}}};
    private short[] actionTable = {-1, 0, 0, 0, 16, 0, 1, 1, 0, 1, 0, 16, 0, 1, 2, 0, 18, 0, 0, 1};
    private short[][] attackOffsetsLow = {new short[0], new short[0], {-12, -18, -40, -40, -24, -16, -8}, new short[0], new short[0],
        {-5, -8, -10, -15, -30, -30, -20, -15, -8}, new short[0], new short[0]};
    private short[][] attackOffsetsHigh = {new short[0], new short[0], {-12, -18, -40, -40, -24, -16, -8}, new short[0],
        {-8, -28, -40, -32, -24, -16, -8}, new short[0], new short[0], {-30, -25, -20, -15, -10, 0}};
    private short[] maxComboPerStage = {4, 5, 3, 4, 5};
    private int[][] rewardTable = {{800, 1000, 1200, 1400, 1600}, {1500, 1500, 1500, 2000, 2000}, {2000, 2200, 2500, 2800, 3000},
        {3000, 3200, 3500, 3800, 4000}, {2000, 2200, 2500, 2800, 3000}, {10000}, {20000}, {30000}};
    private byte[][] attackBoxes = {{11, 5}, {9, 8}, {12, 9}, {9, 6}, {12, 5}, {12, 5}, {8, 5}, {11, 6}};

    private void updateEnemies() {
        // Levels below 4 read the first set of hit and height tables and later levels the second.
        // Every enemyType index used below must therefore exist in both sets, so any new enemy
        // type needs an entry in each.
        byte[][][] hitRanges = this.level < 4 ? this.enemySpawnTable : this.enemyAttackTable;
        short[][] heightCurves = this.level < 4 ? this.attackOffsetsLow : this.attackOffsetsHigh;
        // comboState ensures the player's attackIndex advances at most once per frame, however
        // many enemies one swing hits. A value of 255 asks for the combo to be reset after the
        // loop, once every slot has used the current attackIndex.
        int comboState = 0;
        // Each of the 19 slots is updated once per call. Slots whose state is -1 are empty or dead
        // and are skipped. State 17 marks an enemy still waiting to enter.
        for (short e = 0; e < 19; e++) {
            if (this.enemyState[e] != -1) {
                if (this.enemyState[e] == 17) {
                    // waiting enemy enters from the side once fewer than three are on screen
                    if (this.activeChildCount < 3 && this.enemyKind3[e] <= this.playerX) {
                        this.playerX--;
                        this.active2[e] = true;
                        this.enemyState[e] = 1;
                        this.blinkTimer[e] = 10;
                        // The enemy starts 20 pixels off the left edge of the view. The facing
                        // test below can move it to the right edge instead.
                        this.enemyX[e] = (short) (-20 + this.cameraX3);
                        if (this.enemyFacing[e] == 0) {
                            this.enemyX[e] = (short) (-20 + this.cameraX3);
                            // random.nextInt() % 120 lies between -119 and 119. Math.abs folds it
                            // into 0..119, so the walk-in target lands in the left 120 pixels of
                            // the view.
                            this.targetX[e] = (short) (Math.abs(random.nextInt() % 120) + this.cameraX3);
                        } else {
                            // An enemy facing 1 enters from 20 pixels past the right edge of the
                            // buffer. Its target is picked from the 120 pixels that start 120
                            // pixels into the view.
                            this.enemyX[e] = (short) (this.cameraX3 + GameScreen.bufferWidth + 20);
                            this.targetX[e] = (short) (Math.abs(random.nextInt() % 120) + this.cameraX3 + 120);
                        }
                        this.enemyActive[e] = true;
                        // The ground lane is 104..123: 104 plus 0..19.
                        this.targetY[e] = (short) (Math.abs(random.nextInt() % 20) + 104);
                        // activeChildCount is the count the three-enemy cap above checks. It is
                        // lowered again when a slot dies.
                        this.activeChildCount++;
                        this.bossHealth--;
                        this.elapsedTicks = 0;
                        this.needsRedraw2 = true;
                    }
                } else {
                    // The post-decrement counts down on every call, so a stagger set to 3 ends on
                    // the fourth frame. The value is left negative and is reset to -1 below.
                    if (this.enemyState[e] == 4 && this.enemyAnimFrame[e]-- <= 0) {
                        if (this.enemyType[e] == this.bossKind) {
                            this.enemyState[e] = 13;
                            if (this.enemyX[e] < this.cameraX3) {
                                // random.nextInt() % 10 without Math.abs lies between -9 and 9. A
                                // boss outside the view is sent back 5..14 pixels inside the
                                // nearer edge; one already inside drifts up to 9 pixels either
                                // way.
                                this.targetX[e] = (short) (this.cameraX3 + Math.abs(random.nextInt() % 10) + 5);
                            } else if (this.enemyX[e] > this.cameraX3 + 120) {
                                this.targetX[e] = (short) (this.cameraX3 + 120 - Math.abs(random.nextInt() % 10) - 5);
                            } else {
                                this.targetX[e] = (short) (this.enemyX[e] + random.nextInt() % 10);
                            }
                            // The vertical target is rerolled until it falls in 104..124. The
                            // enemy's current y must be within reach of that band for a roll to
                            // succeed.
                            do {
                                this.targetY[e] = (short) (this.enemyY[e] + random.nextInt() % 10);
                            } while (this.targetY[e] < 104 || this.targetY[e] > 124);
                        } else {
                            this.enemyState[e] = 1;
                        }
                        this.active2[e] = true;
                        this.enemyAnimFrame[e] = -1;
                        this.enemyActive[e] = true;
                    }
                    if (this.enemyState[e] == 0 && this.enemyAnimFrame[e]-- <= 0) {
                        this.enemyState[e] = 3;
                        this.active2[e] = true;
                        this.enemyAnimFrame[e] = 6;
                        this.enemyActive[e] = false;
                        this.active[e] = true;
                        this.animTimers[e] = 0;
                    }
                    // Player action 15 is the hold started in the branch below, so no enemy picks
                    // a new attack during it.
                    if (this.enemyActive[e] && this.playerAction != 15) {
                        if ((this.enemyType[e] == this.frameHead || this.enemyType[e] == this.zoneB || this.enemyType[e] == 3 || this.enemyType[e] == this.frameDeath || this.enemyType[e] == this.backgroundIndex2) && this.playerAction != 11) {
                            // Roughly 14% of frames (a roll of 86..99) let these types start a
                            // grab. The player must be 5..25 pixels in front of them and within 6
                            // pixels vertically. The bossPhase flag must be set and the game not
                            // paused.
                            if ((this.enemyType[e] == 3 || this.enemyType[e] == this.backgroundIndex2 || this.enemyType[e] == this.frameDeath) && Math.abs(random.nextInt() % 100) > 85
                                    && (this.enemyType[e] != this.backgroundIndex2 || this.enemyMaxHealth[e] - this.damageTaken[e] > 80) && (this.enemyState[e] == 1 || this.enemyState[e] == 2) && (this.enemyFacing[e]
                                    == 0 && this.playerX2 - this.enemyX[e] >= 5 && this.playerX2 - this.enemyX[e] <= 25
                                    || this.enemyFacing[e] == 1 && this.enemyX[e] - this.playerX2 >= 5 && this.enemyX[e] - this.playerX2 <= 25)
                                    && Math.abs(this.enemyY[e] - this.playerY) < 6 && this.bossPhase && !paused) {
                                this.enemyState[e] = 12;
                                this.enemyActive[e] = false;
                                this.enemyAnimFrame[e] = 13;
                                this.animTimers[e] = 2;
                                if (this.enemyType[e] == this.backgroundIndex2) {
                                    this.animTimers[e] = 1;
                                }
                                this.targetX[e] = this.enemyX[e];
                                this.targetY[e] = this.enemyY[e];
                                // Setting playerAction to 15 and clearing bossPhase makes sure
                                // only one enemy can start a grab on this frame.
                                this.playerAction = 15;
                                this.bossPhase = false;
                                this.targetEnemy = e;
                                this.active2[e] = false;
                                if (this.enemyType[e] != 3 && this.enemyType[e] != this.backgroundIndex2 && this.enemyType[e] != this.frameDeath) {
                                    this.active[e] = true;
                                } else {
                                    // For these types the player is pinned beside the grabber:
                                    // actionTimer 255 keeps the hold running, and playerVelX -15
                                    // adds a vertical offset.
                                    this.actionTimer = 255;
                                    if (this.enemyType[e] != this.backgroundIndex2) {
                                        this.playerVelX = -15;
                                    }
                                    if (this.enemyFacing[e] == 0) {
                                        this.facing = 1;
                                        this.playerX2 = (short) (this.enemyX[e] + 10);
                                        this.playerY = this.enemyY[e];
                                    } else {
                                        this.facing = 0;
                                        this.playerX2 = (short) (this.enemyX[e] - 10);
                                        this.playerY = this.enemyY[e];
                                    }
                                }
                                this.endAttack();
                                // continue skips all remaining handling of this slot, including
                                // updateEnemy2, for this frame.
                                continue;
                            }
                            if (this.enemyType[e] == this.backgroundIndex2) {
                                // This type summons only about 3% of frames (a roll of 97..99). It
                                // must be at or below 80 remaining health, and activeCount must be
                                // under baseDepth + 4. hitFlag stops the same slot from doing it
                                // twice.
                                if (Math.abs(random.nextInt() % 100) > 96 && this.activeCount < this.baseDepth + 4 && this.enemyMaxHealth[e] - this.damageTaken[e] <= 80 && !this.hitFlag[e]
                                        && this.bossPhase && !paused) {
                                    int roll = Math.abs(random.nextInt() % 100);
                                    this.enemyState[e] = 10;
                                    this.enemyActive[e] = false;
                                    this.enemyAnimFrame[e] = 255;
                                    // The roll splits 50/30/20 into bossAttack values 3, 2 and 1.
                                    if (roll < 50) {
                                        this.bossAttack = 3;
                                    } else if (roll < 80) {
                                        this.bossAttack = 2;
                                    } else {
                                        this.bossAttack = 1;
                                    }
                                    this.bossDefeated = true;
                                    this.hitFlag[e] = true;
                                }
                            } else if (Math.abs(random.nextInt() % 100) > 95 && (this.enemyState[e] == 1 || this.enemyState[e] == 2)) {
                                int minDistance;
                                // Types 3 and frameDeath need at least 30 pixels of gap before
                                // they lunge; other types need at least 10. All types lunge from
                                // at most 50 pixels.
                                if (this.enemyType[e] != 3 && this.enemyType[e] != this.frameDeath) {
                                    minDistance = 10;
                                } else {
                                    minDistance = 30;
                                }
                                if (this.enemyFacing[e] == 0 && this.playerX2 - this.enemyX[e] >= minDistance && this.playerX2 - this.enemyX[e] <= 50
                                        || this.enemyFacing[e] == 1 && this.enemyX[e] - this.playerX2 >= minDistance && this.enemyX[e] - this.playerX2 <= 50) {
                                    this.enemyState[e] = 13;
                                    this.enemyAnimFrame[e] = 24;
                                    this.attackKind[e] = 1;
                                }
                            }
                            if (this.enemyType[e] == this.zoneB && Math.abs(random.nextInt() % 100) > 95 && (this.enemyState[e] == 1 || this.enemyState[e] == 2)
                                    && (this.enemyFacing[e] == 0 && this.playerX2 - this.enemyX[e] >= 10 && this.playerX2 - this.enemyX[e] <= 40
                                    || this.enemyFacing[e] == 1 && this.enemyX[e] - this.playerX2 >= 10 && this.enemyX[e] - this.playerX2 <= 40)) {
                                this.enemyState[e] = 13;
                                this.enemyAnimFrame[e] = 12;
                                this.attackKind[e] = 2;
                            }
                        }
                        if ((this.enemyType[e] == 2 || this.enemyType[e] == this.archerKind) && this.playerAction != 11) {
                            int roll = Math.abs(random.nextInt() % 100);
                            if (this.enemyType[e] != this.archerKind && roll >= 96 && (this.enemyState[e] == 1 || this.enemyState[e] == 2) && (this.enemyFacing[e] == 0
                                    && this.playerX2 - this.enemyX[e] >= 10 && this.playerX2 - this.enemyX[e] <= 40
                                    || this.enemyFacing[e] == 1 && this.enemyX[e] - this.playerX2 >= 10 && this.enemyX[e] - this.playerX2 <= 40)) {
                                this.enemyState[e] = 10;
                                // The jump starts at the first height offset of this type's curve.
                                // A type with an empty curve in the current table set cannot reach
                                // this line without an index error.
                                this.enemyTimer[e] = heightCurves[this.enemyType[e]][0];
                                this.enemyAnimFrame[e] = 2;
                                this.enemyActive[e] = false;
                                this.active[e] = true;
                                this.animTimers[e] = 1;
                            }
                            // The archer runs off only when it is the last enemy on screen and
                            // bossHeight is under 2. It must also have taken damage since
                            // bossDamageMark, which is then updated so one hit triggers one
                            // retreat.
                            if (this.enemyType[e] == this.archerKind && (this.enemyState[e] == 1 || this.enemyState[e] == 2) && this.activeChildCount == 1 && this.bossHeight < 2 && this.damageTaken[e] > this.bossDamageMark) {
                                this.active2[e] = false;
                                this.enemyFacing[e] = 0;
                                this.enemyState[e] = 10;
                                this.enemyTimer[e] = heightCurves[this.enemyType[e]][0];
                                this.enemyAnimFrame[e] = 2;
                                this.active[e] = false;
                                this.enemyActive[e] = false;
                                // attackTimer2 of 3 differs from 255, so this slot still pays its
                                // kill reward when it dies.
                                this.attackTimer2[e] = 3;
                                this.targetX[e] = (short) (this.cameraX3 + 160);
                                this.targetY[e] = this.enemyY[e];
                                // The per-frame step is the distance divided by the curve length,
                                // plus one, so the target is reached within the curve's frames.
                                // Example: 70 pixels over a 7-entry curve gives 70/7+1 = 11 per
                                // frame.
                                this.bossX = (short) ((this.targetX[e] - this.enemyX[e]) / heightCurves[this.enemyType[e]].length + 1);
                                this.bossY = (short) (Math.abs(this.enemyY[e] - this.targetY[e]) / heightCurves[this.enemyType[e]].length + 1);
                                this.bossDamageMark = this.damageTaken[e];
                            }
                        }
                        if (this.enemyType[e] == this.bossTypeB || this.enemyType[e] == this.bossKind) {
                            if (this.bossTimer > 0) {
                                this.bossTimer--;
                            }
                            if (this.playerAction != 11 && this.playerAction != 16 && (this.enemyState[e] == 1 || this.enemyState[e] == 2)
                                    && (this.enemyType[e] == this.bossTypeB && this.enemyMaxHealth[e] - this.damageTaken[e] <= 80 || this.enemyType[e] == this.bossKind && this.bossPhase2 == 0)) {
                                if (this.enemyX[e] < this.cameraX3 + 10) {
                                    this.targetX[e] = (short) (this.cameraX3 + 10 + 3);
                                    this.targetY[e] = this.enemyY[e];
                                } else if (this.enemyX[e] > this.cameraX3 + 120 - 10) {
                                    this.targetX[e] = (short) (this.cameraX3 + 120 - 10 - 3);
                                    this.targetY[e] = this.enemyY[e];
                                } else if (this.enemyX[e] >= this.cameraX3 + 18 && this.enemyX[e] <= this.cameraX3 + 120 - 18) {
                                    if (this.playerX2 >= this.cameraX3 + 60) {
                                        this.targetX[e] = (short) (this.cameraX3 + 10);
                                        this.targetY[e] = this.enemyY[e];
                                    } else {
                                        this.targetX[e] = (short) (this.cameraX3 + 120 - 10);
                                        this.targetY[e] = this.enemyY[e];
                                    }
                                } else if (Math.abs(this.enemyX[e] - this.playerX2) > 30 && this.enemyX[e] > this.cameraX3 && this.enemyX[e] < this.cameraX3 + 120) {
                                    if (Math.abs(this.enemyY[e] - this.playerY) > 4) {
                                        this.targetX[e] = this.enemyX[e];
                                        this.targetY[e] = this.playerY;
                                    } else {
                                        this.enemyState[e] = 10;
                                        this.hitFlag[e] = true;
                                        this.enemyActive[e] = false;
                                        this.enemyAnimFrame[e] = 10;
                                        this.bossVx = this.enemyAnimFrame[e];
                                        if (this.level < 4) {
                                            this.effectTimerThreshold = 5;
                                        } else {
                                            this.effectTimerThreshold = 8;
                                        }
                                    }
                                } else if (this.playerX2 >= this.cameraX3 + 60) {
                                    this.targetX[e] = (short) (this.cameraX3 + 10);
                                    this.targetY[e] = this.enemyY[e];
                                } else {
                                    this.targetX[e] = (short) (this.cameraX3 + 120 - 10);
                                    this.targetY[e] = this.enemyY[e];
                                }
                            }
                            if (this.enemyType[e] == this.bossKind && (this.enemyState[e] == 13 || this.enemyState[e] == 15) && this.bossPhase2 == 1) {
                                int enemyOffset = this.enemyX[e] - this.cameraX3;
                                int playerOffset = this.playerX2 - this.cameraX3;
                                // In phase 1 the boss dashes to the far side only when it and the
                                // player are in the same half of the view. The player must also be
                                // standing still in action 11, or bossTimer must still be running.
                                if ((enemyOffset < 60 && playerOffset < 60 || enemyOffset >= 60 && playerOffset >= 60) && this.enemyState[e] != 12
                                        && (this.playerAction == 11 && this.playerVelX == 0 || this.bossTimer > 0)) {
                                    this.enemyState[e] = 12;
                                    if (this.playerX2 - this.cameraX3 > 60) {
                                        this.targetX[e] = (short) (5 + this.cameraX3);
                                    } else {
                                        this.targetX[e] = (short) (115 + this.cameraX3);
                                    }
                                    this.targetY[e] = this.playerY;
                                    // Unlike the retreat above there is no +1, so a distance
                                    // shorter than the curve length gives a step of 0.
                                    this.bossX = (short) (Math.abs(this.targetX[e] - this.enemyX[e]) / heightCurves[this.enemyType[e]].length);
                                    this.bossY = (short) (Math.abs(this.targetY[e] - this.enemyY[e]) / heightCurves[this.enemyType[e]].length);
                                    this.enemyAnimFrame[e] = 1;
                                    this.frameIndex2[e] = 0;
                                    this.enemyTimer[e] = heightCurves[this.enemyType[e]][this.frameIndex2[e]];
                                    this.active2[e] = false;
                                }
                            }
                        }
                        if (this.enemyType[e] == this.bossTypeA && this.playerAction != 11) {
                            // bossTypeA's timer counts down every frame, with no lower bound. It
                            // reads as positive only for a few frames after it is set to 5 when
                            // the enemy lands.
                            this.bossTimer--;
                            int roll = Math.abs(random.nextInt() % 100);
                            // The branch depends on enemyAnimB: at 0 it attacks on about half of
                            // frames while the timer lasts, and below 2 on about 30% of frames
                            // otherwise. The attack faces toward the player in the first case and
                            // toward targetX in the second.
                            if (this.enemyAnimB[e] == 0 && this.bossTimer > 0) {
                                if (roll >= 50) {
                                    this.enemyState[e] = 13;
                                    if (this.enemyX[e] < this.playerX2) {
                                        this.enemyFacing[e] = 0;
                                    } else {
                                        this.enemyFacing[e] = 1;
                                    }
                                    this.enemyAnimFrame[e] = 12;
                                    this.enemyActive[e] = false;
                                }
                            } else if (this.enemyAnimB[e] < 2 && roll >= 70) {
                                this.enemyState[e] = 13;
                                if (this.targetX[e] > this.enemyX[e]) {
                                    this.enemyFacing[e] = 0;
                                } else {
                                    this.enemyFacing[e] = 1;
                                }
                                this.enemyAnimFrame[e] = 2;
                                this.enemyActive[e] = false;
                            }
                        }
                    }
                    // After gameOver every enemy goes through the player-action checks, even ones
                    // not marked attackable.
                    if (this.active2[e] || this.gameOver) {
                        if (this.playerAction != 0 && this.playerAction != 6 && this.playerAction != 1 && this.playerAction != 5 || this.gameOver) {
                            if (this.playerAction != 7 && this.playerAction != 8 && this.playerAction != 19 || this.gameOver) {
                                if (this.playerAction == 14 && !this.jumping) {
                                    if (this.enemyState[e] == 7) {
                                        // keyMasks has a single row, so difficulty must be 0 here.
                                        // Entries 0 and 1 of the row are the two horizontal
                                        // directions.
                                        if (GameScreen.isHeld(this.keyMasks[this.difficulty][0]) && !GameScreen.isHeld(this.keyMasks[this.difficulty][1])) {
                                            // Action code 3 reverses the direction the held enemy
                                            // is thrown.
                                            if (this.actionCode != 3) {
                                                this.facing = 1;
                                            } else {
                                                this.facing = 0;
                                            }
                                        } else if (GameScreen.isHeld(this.keyMasks[this.difficulty][1]) && !GameScreen.isHeld(this.keyMasks[this.difficulty][0])) {
                                            if (this.actionCode != 3) {
                                                this.facing = 0;
                                            } else {
                                                this.facing = 1;
                                            }
                                        }
                                        if (this.actionCode != 3) {
                                            if (this.facing == 0) {
                                                this.enemyX[e] = (short) (this.playerX2 - 10);
                                                this.enemyFacing[e] = 0;
                                            } else {
                                                this.enemyX[e] = (short) (this.playerX2 + 10);
                                                this.enemyFacing[e] = 1;
                                            }
                                            this.animTick[e] = 0;
                                        } else {
                                            if (this.facing == 0) {
                                                this.enemyX[e] = (short) (this.playerX2 - 20);
                                                this.enemyFacing[e] = 0;
                                            } else {
                                                this.enemyX[e] = (short) (this.playerX2 + 20);
                                                this.enemyFacing[e] = 1;
                                            }
                                            this.enemyTimer[e] = 0;
                                            this.animTick[e] = -1;
                                            this.enemyKind[e] = 2;
                                            // Damage is the table value times weaponDamageA over
                                            // hitRangeTable, multiplied first and then divided in
                                            // integers. With weapon levels 0, 1 and 2 the factor
                                            // is 5/4, 1/1 and 3/4. Example: 10 * 5 / 4 = 12.
                                            this.damageTaken[e] += this.enemyDamageTable[this.actionCode - 1 + this.actionTimer2][5] * this.weaponDamageA[this.weaponLevel] / this.hitRangeTable[this.weaponLevel];
                                            this.score += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][5];
                                            this.bonusScore += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][5];
                                            this.comboMax = e;
                                        }
                                        this.activeEnemy = -1;
                                        this.dashing[e] = true;
                                        this.active2[e] = false;
                                        this.enemyState[e] = 8;
                                        this.updateEnemy(e);
                                    }
                                } else if (this.playerAction == 3 && !this.gameOver) {
                                    // The attack box for this action is
                                    // enemyHitboxTable[actionCode-1][playerAction], with the width
                                    // in [0] and the height in [1]. Both tests are strict, so an
                                    // enemy exactly on the edge is missed.
                                    if (Math.abs(this.enemyY[e] - this.playerY) < this.enemyHitboxTable[this.actionCode - 1][this.playerAction][1]
                                            && Math.abs(this.enemyX[e] - this.playerX2) < this.enemyHitboxTable[this.actionCode - 1][this.playerAction][0] && this.active2[e]) {
                                        this.damageTaken[e] += this.enemyDamageTable[this.actionCode - 1 + this.actionTimer2][8] * this.weaponDamageA[this.weaponLevel] / this.hitRangeTable[this.weaponLevel];
                                        this.score += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][8];
                                        this.bonusScore += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][8];
                                        this.attackTimer[e] = 2;
                                        if (!this.airborne) {
                                            // Each airborne hit adds 3 to playerScore, once per
                                            // landing thanks to the airborne flag. When this
                                            // pushes it above energyLimit, it is set to 80
                                            // instead.
                                            this.playerScore += 3;
                                            if (this.energyLimit - this.playerScore < 0) {
                                                this.playerScore = 80;
                                            }
                                            this.airborne = true;
                                            this.grounded = true;
                                        }
                                        this.active2[e] = false;
                                        if (this.enemyType[e] == this.bossKind && this.bossPhase2 == 0) {
                                            // Below 420 remaining health the boss leaves phase 0.
                                            // Until then hits only set the bossVx stagger and do
                                            // not knock it down.
                                            if (this.enemyMaxHealth[e] - this.damageTaken[e] < 420) {
                                                this.bossPhase2 = 1;
                                            }
                                            this.bossVx = 8;
                                        }
                                        // Only non-boss enemies, or the boss once in phase 1, are
                                        // knocked down here.
                                        if (this.enemyType[e] != this.bossKind || this.bossPhase2 == 1) {
                                            this.enemyState[e] = 5;
                                            this.dashing[e] = false;
                                            this.animTick[e] = 0;
                                            this.updateEnemy(e);
                                        }
                                    }
                                } else if (this.playerAction == 2 && !this.gameOver) {
                                    if ((this.facing == 0 && this.enemyX[e] > this.playerX2 && this.enemyX[e] - this.playerX2 < this.enemyHitboxTable[this.actionCode - 1][this.playerAction][0]
                                            || this.facing == 1 && this.enemyX[e] < this.playerX2 && this.playerX2 - this.enemyX[e] < this.enemyHitboxTable[this.actionCode - 1][this.playerAction][0])
                                            && Math.abs(this.enemyY[e] - this.playerY) < this.enemyHitboxTable[this.actionCode - 1][this.playerAction][1] && this.active2[e]) {
                                        this.attackTimer[e] = 2;
                                        this.damageTaken[e] += this.enemyDamageTable[this.actionCode - 1 + this.actionTimer2][7] * this.weaponDamageA[this.weaponLevel] / this.hitRangeTable[this.weaponLevel];
                                        this.score += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][7];
                                        this.bonusScore += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][7];
                                        this.active2[e] = false;
                                        if (this.enemyType[e] == this.bossKind && this.bossPhase2 == 0) {
                                            this.bossVx = 8;
                                            if (this.enemyMaxHealth[e] - this.damageTaken[e] < 420) {
                                                this.bossPhase2 = 1;
                                            }
                                        }
                                        if (this.enemyType[e] != this.bossKind || this.bossPhase2 == 1) {
                                            this.dashing[e] = false;
                                            this.enemyState[e] = 5;
                                            this.animTick[e] = 0;
                                            this.updateEnemy(e);
                                        }
                                    }
                                } else if (this.playerAction == 17) {
                                    if (this.enemyState[e] == 9) {
                                        // While held in state 9, the enemy is lifted by playerVelX
                                        // plus the box height, less 5. The box table depends on
                                        // the level, as above.
                                        this.enemyTimer[e] = (short) (this.playerVelX + (this.level < 4 ? this.attackBoxes[this.enemyType[e]][1] : this.bodyBoxes[this.enemyType[e]][1]) - 5);
                                        if (this.facing == 0) {
                                            this.enemyX[e] = (short) (this.playerX2 + (this.level < 4 ? this.attackBoxes[this.enemyType[e]][0] : this.bodyBoxes[this.enemyType[e]][0]));
                                        } else if (this.facing == 1) {
                                            this.enemyX[e] = (short) (this.playerX2 - (this.level < 4 ? this.attackBoxes[this.enemyType[e]][0] : this.bodyBoxes[this.enemyType[e]][0]));
                                        }
                                        // The slam lands when actionTimer goes negative. It then
                                        // deals damage from column 6 and throws the enemy 24
                                        // pixels ahead in state 8.
                                        if (this.actionTimer < 0) {
                                            this.damageTaken[e] += this.enemyDamageTable[this.actionCode - 1 + this.actionTimer2][6] * this.weaponDamageA[this.weaponLevel] / this.hitRangeTable[this.weaponLevel];
                                            this.score += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][6];
                                            this.bonusScore += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][6];
                                            this.activeEnemy = -1;
                                            this.playerAction = 7;
                                            if (this.enemyType[e] == this.bossKind && this.bossPhase2 == 0 && this.enemyMaxHealth[e] - this.damageTaken[e] < 420) {
                                                this.bossPhase2 = 1;
                                            }
                                            this.bossPhase = false;
                                            this.dashing[e] = true;
                                            if (this.facing == 0) {
                                                this.enemyX[e] = (short) (this.playerX2 + 24);
                                                this.enemyFacing[e] = 0;
                                            } else {
                                                this.enemyX[e] = (short) (this.playerX2 - 24);
                                                this.enemyFacing[e] = 1;
                                            }
                                            this.active2[e] = false;
                                            this.animTick[e] = 0;
                                            this.enemyState[e] = 8;
                                            this.comboMax = e;
                                            this.animStep = 0;
                                            this.updateEnemy(e);
                                        }
                                    } else if (this.active2[e] && this.heroDashTime <= -12 && Math.abs(this.playerX2 - this.enemyX[e]) < 20
                                            && Math.abs(this.enemyY[e] - this.playerY) < 8) {
                                        this.score += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][5];
                                        this.bonusScore += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][5];
                                        this.damageTaken[e] += 8;
                                        if (this.enemyType[e] == this.bossKind && this.bossPhase2 == 0 && this.enemyMaxHealth[e] - this.damageTaken[e] < 420) {
                                            this.bossPhase2 = 1;
                                        }
                                        this.enemyState[e] = 6;
                                        this.active2[e] = false;
                                        this.animTick[e] = 0;
                                        this.updateEnemy(e);
                                        this.comboMax = e;
                                        this.animStep = 0;
                                        this.attackTimer[e] = 2;
                                        this.dashing[e] = false;
                                    }
                                } else if ((this.playerAction == 4 || this.playerAction == 12) && this.actionCode == 3 && this.enemyState[e] == 7) {
                                    if (this.facing == 0) {
                                        this.enemyX[e] = (short) (this.playerX2 + (this.level < 4 ? this.collisionBoxes[this.actionCode - 1][this.enemyType[e]][0] : this.hurtBoxes[this.actionCode - 1][this.enemyType[e]][0]));
                                    } else if (this.facing == 1) {
                                        this.enemyX[e] = (short) (this.playerX2 - (this.level < 4 ? this.collisionBoxes[this.actionCode - 1][this.enemyType[e]][0] : this.hurtBoxes[this.actionCode - 1][this.enemyType[e]][0]));
                                    }
                                    this.enemyY[e] = (short) (this.playerY - 1);
                                }
                            } else if (Math.abs(this.enemyY[e] - this.playerY) < this.enemyHitboxTable[this.actionCode - 1][4][1] && (this.facing == 0 && this.enemyX[e] - this.playerX2 >= -2
                                    && this.enemyX[e] - this.playerX2 < this.enemyHitboxTable[this.actionCode - 1][4][0]
                                    || this.facing == 1 && this.playerX2 - this.enemyX[e] >= -2 && this.playerX2 - this.enemyX[e] < this.enemyHitboxTable[this.actionCode - 1][4][0]) && (this.enemyState[e] == 1
                                    || this.enemyState[e] == 2 || this.enemyState[e] == 0 || this.enemyState[e] == 13 || this.enemyState[e] == 3
                                    || this.enemyType[e] == this.bossTypeB && this.enemyState[e] == 10 || this.enemyType[e] == this.bossKind && (this.enemyState[e] == 13 || this.enemyState[e] == 15))
                                    && (GameScreen.isHeld(this.keyMasks[this.difficulty][0]) || GameScreen.isHeld(this.keyMasks[this.difficulty][1])) && this.cooldown[e] == 0 && !this.jumping) {
                                // grab the enemy standing right in front of the player
                                this.playerAction = 4;
                                this.bossPhase = true;
                                this.enemyState[e] = 7;
                                this.enemyActive[e] = false;
                                // -(facing - 1) maps 0 to 1 and 1 to 0, so the grabbed enemy faces
                                // the player.
                                this.enemyFacing[e] = (short) -(this.facing - 1);
                                if (this.enemyType[e] == this.bossKind) {
                                    this.bossPhase2 = 1;
                                }
                                // enemyTimer holds a height offset, negative for raised. The
                                // grabbed enemy is lifted by the box height.
                                this.enemyTimer[e] = (short) (this.level < 4 ? -this.collisionBoxes[this.actionCode - 1][this.enemyType[e]][1] : -this.hurtBoxes[this.actionCode - 1][this.enemyType[e]][1]);
                                if (this.facing == 0) {
                                    this.enemyX[e] = (short) (this.playerX2 + (this.level < 4 ? this.collisionBoxes[this.actionCode - 1][this.enemyType[e]][0] : this.hurtBoxes[this.actionCode - 1][this.enemyType[e]][0]));
                                } else if (this.facing == 1) {
                                    this.enemyX[e] = (short) (this.playerX2 - (this.level < 4 ? this.collisionBoxes[this.actionCode - 1][this.enemyType[e]][0] : this.hurtBoxes[this.actionCode - 1][this.enemyType[e]][0]));
                                }
                                // Action code 3 holds the enemy one pixel above the player's line;
                                // other codes hold it one pixel below.
                                if (this.actionCode == 3) {
                                    this.enemyY[e] = (short) (this.playerY - 1);
                                } else {
                                    this.enemyY[e] = (short) (this.playerY + 1);
                                }
                                this.activeEnemy = e;
                                this.actionTimer = this.actionTable[4];
                                this.comboMax = e;
                                this.animStep = 0;
                                // continue stops this slot here, so the grab is not undone by the
                                // knockdown code later in the same frame.
                                continue;
                            }
                        } else if ((this.facing != 0 || this.enemyX[e] - this.playerX2 >= 0) && (this.facing != 1 || this.enemyX[e] - this.playerX2 <= 0)) {
                            int rangeIndex;
                            if (this.targetIndex >= 0) {
                                // With a projectile or special selected, the hit box row is
                                // shifted past the plain actions by bulletType + 1.
                                rangeIndex = this.playerAction + this.bulletType[this.targetIndex] + 1;
                            } else {
                                rangeIndex = this.playerAction;
                            }
                            if (Math.abs(this.enemyY[e] - this.playerY) < this.enemyHitboxTable[this.actionCode - 1][rangeIndex][1] && Math.abs(this.enemyX[e] - this.playerX2) < this.enemyHitboxTable[this.actionCode - 1][rangeIndex][0]
                                    && this.attackReady) {
                                // An enemy in its charge or special state is knocked straight down
                                // by any hit.
                                if (this.enemyType[e] == 2 && this.enemyState[e] == 10 || this.enemyType[e] == this.zoneB && this.enemyState[e] == 11) {
                                    this.enemyState[e] = 6;
                                    this.enemyActive[e] = false;
                                    this.active2[e] = false;
                                    this.dashing[e] = false;
                                    if (comboState == 0) {
                                        this.attackIndex++;
                                        comboState = 1;
                                        this.attackFrame = 0;
                                    }
                                } else if (this.targetIndex < 0) {
                                    this.comboMax = e;
                                    this.animStep = 0;
                                    if (comboState == 0) {
                                        this.attackIndex++;
                                        comboState = 1;
                                        this.attackFrame = 0;
                                    }
                                    // A phase-0 boss hit while standing or charging only staggers
                                    // (bossVx 3). It does not take the normal hit reaction.
                                    if (this.enemyType[e] == this.bossKind && this.bossPhase2 == 0 && (this.enemyState[e] == 10 || this.enemyState[e] == 1 || this.enemyState[e] == 2)) {
                                        this.bossVx = 3;
                                    } else {
                                        this.enemyState[e] = 4;
                                        this.active2[e] = true;
                                        this.enemyAnimFrame[e] = 3;
                                        if (this.enemyX[e] > this.playerX2) {
                                            this.enemyFacing[e] = 1;
                                        } else {
                                            this.enemyFacing[e] = 0;
                                        }
                                    }
                                }
                                if (this.animFrameA <= 0) {
                                    if (this.targetIndex >= 0) {
                                        // Special hits use damage columns 10 and up, one per
                                        // bulletType. Plain combo hits use column attackIndex - 1,
                                        // so attackIndex must already be at least 1 here.
                                        this.damageTaken[e] += this.enemyDamageTable[this.actionCode - 1 + this.actionTimer2][10 + this.bulletType[this.targetIndex]] * this.weaponDamageA[this.weaponLevel] / this.hitRangeTable[this.weaponLevel];
                                        this.score += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][10 + this.bulletType[this.targetIndex]];
                                        this.bonusScore += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][10 + this.bulletType[this.targetIndex]];
                                    } else {
                                        this.damageTaken[e] += this.enemyDamageTable[this.actionCode - 1 + this.actionTimer2][this.attackIndex - 1] * this.weaponDamageA[this.weaponLevel] / this.hitRangeTable[this.weaponLevel];
                                        this.score += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][this.attackIndex - 1];
                                        this.bonusScore += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][this.attackIndex - 1];
                                    }
                                    this.attackTimer[e] = 2;
                                } else if (this.actionCode == 3) {
                                    this.damageTaken[e] += this.enemyDamageTable[this.actionCode - 1 + this.actionTimer2][5] * this.weaponDamageA[this.weaponLevel] / this.hitRangeTable[this.weaponLevel];
                                    this.score += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][5];
                                    this.bonusScore += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][5];
                                }
                                // Once the boss drops below 420, it is forced into a knockdown
                                // even mid-combo, and its motion and height are reset.
                                if (this.enemyType[e] == this.bossKind && this.bossPhase2 == 0 && (this.enemyState[e] == 10 || this.enemyState[e] == 1 || this.enemyState[e] == 2)
                                        && this.enemyMaxHealth[e] - this.damageTaken[e] < 420) {
                                    this.bossPhase2 = 1;
                                    this.bossVx = 0;
                                    this.enemyState[e] = 5;
                                    this.enemyActive[e] = false;
                                    this.active2[e] = false;
                                    this.dashing[e] = false;
                                    this.animTick[e] = 0;
                                    this.enemyTimer[e] = 0;
                                }
                                // A nonzero animFrameA turns this hit into a throw. A value of 1
                                // faces the player to 1 and any other value to 0.
                                if (this.animFrameA > 0) {
                                    if (this.animFrameA == 1) {
                                        this.facing = 1;
                                    } else {
                                        this.facing = 0;
                                    }
                                    this.playerAction = 14;
                                    this.bossPhase = false;
                                    this.actionTimer = 4;
                                    if (this.actionCode != 3) {
                                        if (this.facing == 0) {
                                            this.enemyX[e] = (short) (this.playerX2 - 10);
                                            this.enemyFacing[e] = 0;
                                        } else {
                                            this.enemyX[e] = (short) (this.playerX2 + 10);
                                            this.enemyFacing[e] = 1;
                                        }
                                    } else {
                                        if (this.facing == 0) {
                                            this.enemyX[e] = (short) (this.playerX2 - 20);
                                            this.enemyFacing[e] = 0;
                                        } else {
                                            this.enemyX[e] = (short) (this.playerX2 + 20);
                                            this.enemyFacing[e] = 1;
                                        }
                                        this.enemyKind[e] = 2;
                                    }
                                    this.enemyState[e] = 8;
                                    this.activeEnemy = -1;
                                    this.animTick[e] = 0;
                                    this.dashing[e] = true;
                                    this.active2[e] = false;
                                    this.animFrameA = 0;
                                    this.attackIndex = 0;
                                    this.attackFrame = 0;
                                } else if (this.attackIndex >= this.maxComboPerStage[this.actionCode - 1 + this.actionTimer2] || this.targetIndex >= 0) {
                                    if (this.enemyType[e] == this.bossKind && this.bossPhase2 != 1) {
                                        this.attackIndex = 0;
                                        this.attackFrame = 0;
                                    } else {
                                        this.enemyState[e] = 5;
                                        this.enemyActive[e] = false;
                                        this.active2[e] = false;
                                        this.dashing[e] = false;
                                        // comboState 255 defers the reset of attackIndex to after
                                        // the loop, so later slots this frame still see the
                                        // finishing index.
                                        comboState = 255;
                                        this.animTick[e] = 0;
                                    }
                                }
                                this.updateEnemy(e);
                                this.attackHold = 0;
                                // continue skips the knockdown and updateEnemy2 for this slot this
                                // frame. updateEnemy has already been called for it.
                                continue;
                            }
                        }
                    }
                    int unused = 0;
                    int knockFrames;
                    // enemyKind above 0 gives a short 2-tick flight phase; otherwise it lasts 5
                    // ticks. The states below run for knockFrames, then knockFrames again, plus
                    // one tick: 11 ticks for 5 and 5 ticks for 2.
                    if (this.enemyKind[e] > 0) {
                        knockFrames = 2;
                    } else {
                        knockFrames = 5;
                    }
                    if (this.enemyState[e] == 3) {
                        // Enemy attacks (state 3) use the level-dependent hit box of this type,
                        // chosen by the attack variant stored in animTimers.
                        if (this.bossPhase && !paused && Math.abs(this.enemyY[e] - this.playerY) < hitRanges[this.enemyType[e]][this.animTimers[e]][1]
                                && Math.abs(this.enemyX[e] - this.playerX2) < hitRanges[this.enemyType[e]][this.animTimers[e]][0] && this.active[e]) {
                            if (this.enemyX[e] > this.playerX2) {
                                this.facing = 0;
                            } else {
                                this.facing = 1;
                            }
                            this.playerAction = 9;
                            if (this.altInputFlags[1]) {
                                GameScreen.startVibration();
                            }
                            // attackTimer3 counts consecutive hits taken. The third hit, or any
                            // hit from bossTypeB or frameDeath, knocks the player down (action 10)
                            // and resets the count. So does a hit that pushes playerScore over
                            // energyLimit.
                            this.attackTimer3++;
                            this.attackHold = 0;
                            this.attackFrame = 0;
                            this.endAttack();
                            // frameDeath during bossTimer and bossTypeA read column 2, a stronger
                            // hit. Every other case reads column 1.
                            if (this.enemyType[e] == this.frameDeath && this.bossTimer > 0) {
                                // Damage to the player is the type's table column times
                                // hitKnockTable over guardRangeTable (3/4, 1/1, 6/4), then times
                                // the stage ratio comboNumer over comboDenom (1, 1, 1, 2/3, 1/2).
                                // Example at weapon level 2, stage 4: 8 * 6 / 4 * 2 / 3 = 8.
                                this.playerScore += (this.level < 4 ? this.animTable[this.enemyType[e]][this.enemyKind2[e]][2] : this.animAltTable[this.enemyType[e]][this.enemyKind2[e]][2]) * this.hitKnockTable[this.weaponLevel] / this.guardRangeTable[this.weaponLevel]
                                        * this.comboNumer[this.actionCode + this.actionTimer2 - 1] / this.comboDenom[this.actionCode + this.actionTimer2 - 1];
                            } else if (this.enemyType[e] == this.bossTypeA) {
                                this.playerScore += (this.level < 4 ? this.animTable[this.enemyType[e]][this.enemyKind2[e]][2] : this.animAltTable[this.enemyType[e]][this.enemyKind2[e]][2]) * this.hitKnockTable[this.weaponLevel] / this.guardRangeTable[this.weaponLevel]
                                        * this.comboNumer[this.actionCode + this.actionTimer2 - 1] / this.comboDenom[this.actionCode + this.actionTimer2 - 1];
                            } else {
                                this.playerScore += (this.level < 4 ? this.animTable[this.enemyType[e]][this.enemyKind2[e]][1] : this.animAltTable[this.enemyType[e]][this.enemyKind2[e]][1]) * this.hitKnockTable[this.weaponLevel] / this.guardRangeTable[this.weaponLevel]
                                        * this.comboNumer[this.actionCode + this.actionTimer2 - 1] / this.comboDenom[this.actionCode + this.actionTimer2 - 1];
                            }
                            this.effectSource = (byte) e;
                            this.effectDuration = 1;
                            this.grounded = true;
                            this.cameraX = 2;
                            if (this.attackTimer3 < 3 && this.enemyType[e] != this.bossTypeB && this.enemyType[e] != this.frameDeath && this.playerScore <= this.energyLimit) {
                                this.actionTimer = this.actionTable[9];
                            } else {
                                this.facing = (short) -(this.enemyFacing[e] - 1);
                                this.playerAction = 10;
                                this.attackTimer3 = 0;
                            }
                        }
                        // active is cleared on every pass, so one swing can hit the player at most
                        // once.
                        this.active[e] = false;
                    } else if (this.enemyState[e] == 6 || this.enemyState[e] == 8 || this.enemyState[e] == 5) {
                        // A downed enemy gets up after 2*knockFrames + 1 ticks and once
                        // enemyAnimFrame, set to 5 on landing, has counted below zero. It only
                        // gets up if it still has health.
                        if (this.animTick[e] >= knockFrames * 2 + 1) {
                            if (this.damageTaken[e] <= this.enemyMaxHealth[e] && this.enemyAnimFrame[e]-- < 0) {
                                this.enemyKind[e] = 0;
                                this.active2[e] = true;
                                this.enemyAnimFrame[e] = -1;
                                this.animTick[e] = 0;
                                this.enemyActive[e] = true;
                                this.enemyTimer[e] = 0;
                                if (this.enemyType[e] == this.bossTypeA) {
                                    this.enemyState[e] = 13;
                                    if (this.targetX[e] > this.enemyX[e]) {
                                        this.enemyFacing[e] = 0;
                                    } else {
                                        this.enemyFacing[e] = 1;
                                    }
                                    this.enemyAnimFrame[e] = 12;
                                    this.enemyActive[e] = false;
                                } else if (this.enemyType[e] == this.bossKind) {
                                    this.enemyState[e] = 13;
                                    this.active2[e] = true;
                                    this.enemyActive[e] = true;
                                    if (this.enemyX[e] < this.cameraX3) {
                                        this.targetX[e] = (short) (this.cameraX3 + Math.abs(random.nextInt() % 10) + 5);
                                    } else if (this.enemyX[e] > this.cameraX3 + 120) {
                                        this.targetX[e] = (short) (this.cameraX3 + 120 - Math.abs(random.nextInt() % 10) - 5);
                                    } else {
                                        this.targetX[e] = (short) (this.enemyX[e] + random.nextInt() % 10);
                                    }
                                    do {
                                        this.targetY[e] = (short) (this.enemyY[e] + random.nextInt() % 10);
                                    } while (this.targetY[e] <= 104 || this.targetY[e] >= 124);
                                } else {
                                    this.enemyState[e] = 1;
                                }
                            }
                        } else if (this.dashing[e]) {
                            // a thrown enemy knocks down the others it flies into
                            for (short other = 0; other < 19; other++) {
                                // A thrown enemy hits others within 6 pixels vertically and 0..30
                                // pixels ahead in its flight direction. The held enemy
                                // (activeEnemy) and enemies not marked attackable are skipped.
                                if (other != e && other != this.activeEnemy && this.active2[other] && Math.abs(this.enemyY[e] - this.enemyY[other]) < 6 && (this.enemyFacing[e] == 1
                                        && this.enemyX[e] - this.enemyX[other] >= 0 && this.enemyX[e] - this.enemyX[other] <= 30
                                        || this.enemyFacing[e] == 0 && this.enemyX[other] - this.enemyX[e] >= 0 && this.enemyX[other] - this.enemyX[e] <= 30)) {
                                    // Collision damage comes from column 0 of the thrown enemy's
                                    // table. It is scaled only by the weapon's hit-knock ratio.
                                    this.damageTaken[other] += (this.level < 4 ? this.animTable[this.enemyType[e]][this.enemyKind2[e]][0] : this.animAltTable[this.enemyType[e]][this.enemyKind2[e]][0]) * this.hitKnockTable[this.weaponLevel] / this.guardRangeTable[this.weaponLevel];
                                    this.score += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][5];
                                    this.bonusScore += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][5];
                                    if (this.enemyType[other] == this.bossKind && this.bossPhase2 == 0) {
                                        this.bossVx = 5;
                                        this.active2[other] = false;
                                        if (this.enemyMaxHealth[other] - this.damageTaken[other] < 420) {
                                            this.bossPhase2 = 1;
                                        }
                                    }
                                    if (this.enemyType[other] != this.bossKind || this.bossPhase2 == 1) {
                                        this.active2[other] = false;
                                        this.enemyState[other] = 5;
                                        this.dashing[other] = false;
                                        this.animTick[other] = 0;
                                        this.updateEnemy(other);
                                        // With action code 3, an enemy struck by a thrown enemy of
                                        // kind 1 faces the opposite way; otherwise it shares the
                                        // thrown one's facing. Other action codes always give it
                                        // the opposite facing.
                                        if (this.actionCode == 3) {
                                            if (this.enemyKind[e] == 1) {
                                                this.enemyFacing[other] = (short) -(this.enemyFacing[e] - 1);
                                            } else {
                                                this.enemyFacing[other] = this.enemyFacing[e];
                                            }
                                        } else {
                                            this.enemyFacing[other] = (short) -(this.enemyFacing[e] - 1);
                                        }
                                    }
                                    this.attackTimer[other] = 2;
                                }
                            }
                        }
                    }
                    // knockdown: fly back, land, then get up or die
                    if (this.enemyState[e] == 8 || ((this.enemyState[e] == 6 ? 1 : 0) | (this.enemyState[e] == 5 ? 1 : 0)) != 0) {
                        this.animTick[e]++;
                        if (this.animTick[e] >= knockFrames + 1) {
                            this.enemyState[e] = 6;
                            this.active2[e] = false;
                        }
                        if (this.animTick[e] >= knockFrames * 2 + 1) {
                            // The landing tick runs once: it arms the 5-frame get-up delay and
                            // restarts bossTimer for both boss types.
                            if (this.animTick[e] == knockFrames * 2 + 1) {
                                this.enemyAnimFrame[e] = 5;
                                if (this.enemyType[e] == this.bossTypeA) {
                                    this.bossTimer = 5;
                                }
                                if (this.enemyType[e] == this.bossKind) {
                                    this.bossTimer = 5;
                                }
                            }
                            if (this.damageTaken[e] > this.enemyMaxHealth[e]) {
                                // A dead enemy blinks until blinkTimer runs out. The continue
                                // skips updateEnemy2 meanwhile.
                                if (this.blinkTimer[e] > 0) {
                                    this.blinkTimer[e]--;
                                    continue;
                                }
                                this.enemyState[e] = -1;
                                this.activeChildCount--;
                                // cameraX2 counts kills only for slots flagged countedAsKill.
                                if (this.countedAsKill[e]) {
                                    this.cameraX2++;
                                }
                                // attackTimer2 of 255 marks a slot that pays no reward. After
                                // gameOver no kill pays either.
                                if (this.attackTimer2[e] != 255 && !this.gameOver) {
                                    this.score += this.level < 4 ? this.rewardTable[this.enemyType[e]][this.enemyKind2[e]] : this.rewardAltTable[this.enemyType[e]][this.enemyKind2[e]];
                                    this.bonusScore += this.level < 4 ? this.rewardTable[this.enemyType[e]][this.enemyKind2[e]] : this.rewardAltTable[this.enemyType[e]][this.enemyKind2[e]];
                                }
                                this.playerX++;
                                // Types above 4 end the wave when they die. Every enemy is made
                                // unattackable, and the spawn counters are set to their totals.
                                if (this.enemyType[e] <= 4) {
                                    continue;
                                }
                                this.bossPhase = false;
                                for (int i = 0; i < 19; i++) {
                                    this.active2[i] = false;
                                }
                                this.cameraX2 = this.currentX;
                                this.enemySpawned = (short) this.enemyTotal;
                            }
                        } else if (this.animTick[e] > 0) {
                            // The tick before landing, 2*knockFrames, applies the landing hit. A
                            // thrown enemy of kind 0 takes column 5 damage from hitting the
                            // ground.
                            if (this.animTick[e] == knockFrames * 2) {
                                if (this.dashing[e] && this.enemyKind[e] == 0) {
                                    this.damageTaken[e] += this.enemyDamageTable[this.actionCode - 1 + this.actionTimer2][5] * this.weaponDamageA[this.weaponLevel] / this.hitRangeTable[this.weaponLevel];
                                    this.score += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][5];
                                    this.bonusScore += this.enemyHpTable[this.actionCode - 1 + this.actionTimer2][5];
                                    this.comboMax = e;
                                    this.animStep = 0;
                                    if (this.enemyType[e] == this.bossKind && this.bossPhase2 == 0 && this.enemyMaxHealth[e] - this.damageTaken[e] < 420) {
                                        this.bossPhase2 = 1;
                                    }
                                }
                                this.dashing[e] = false;
                            } else if (this.enemyKind[e] == 1) {
                                if (this.enemyFacing[e] == 0) {
                                    if (knockFrames == 5) {
                                        this.enemyX[e] += 4;
                                    } else {
                                        this.enemyX[e]++;
                                    }
                                } else if (knockFrames == 5) {
                                    this.enemyX[e] -= 4;
                                } else {
                                    this.enemyX[e]--;
                                }
                            } else if (this.actionCode == 3) {
                                if (this.enemyFacing[e] == 0) {
                                    if (knockFrames == 5) {
                                        this.enemyX[e] -= 4;
                                    } else {
                                        this.enemyX[e] -= 2;
                                    }
                                } else if (knockFrames == 5) {
                                    this.enemyX[e] += 4;
                                } else {
                                    this.enemyX[e] += 2;
                                }
                            } else if (!this.dashing[e]) {
                                if (this.enemyFacing[e] == 0) {
                                    if (knockFrames == 5) {
                                        this.enemyX[e] -= 4;
                                    } else {
                                        this.enemyX[e]--;
                                    }
                                } else if (knockFrames == 5) {
                                    this.enemyX[e] += 4;
                                } else {
                                    this.enemyX[e]++;
                                }
                            } else if (this.enemyFacing[e] == 0) {
                                if (knockFrames == 5) {
                                    this.enemyX[e] += 4;
                                } else {
                                    this.enemyX[e]++;
                                }
                            } else if (knockFrames == 5) {
                                this.enemyX[e] -= 4;
                            } else {
                                this.enemyX[e]--;
                            }
                            // (t-k)^2 - (t-1-k)^2 = 2(t-k) - 1, so the height follows a parabola.
                            // With k = 5, tick 1 adds -9 and tick 5 adds -1: the enemy rises. Tick
                            // 6 adds 1, and later ticks add more as it falls.
                            this.enemyTimer[e] += (this.animTick[e] - knockFrames) * (this.animTick[e] - knockFrames) - (this.animTick[e] - 1 - knockFrames) * (this.animTick[e] - 1 - knockFrames);
                        }
                    }
                    this.updateEnemy2(e);
                }
            }
        }
        // This runs after every slot, so each one scored the current combo step before the reset.
        if (comboState == 255) {
            this.attackIndex = 0;
            this.attackFrame = 0;
        }
    }
}

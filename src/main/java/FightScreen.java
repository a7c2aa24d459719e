import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Holds the fight-stage state as parallel arrays and fixed tables instead of per-object records.
 * Each entity is identified by an index shared across several arrays, so any array added for a
 * group must be sized the same as the others in that group.
 */
public final class FightScreen extends GameScreen {
    public static int stageIndex;
    public static byte[] spriteData;
    public static byte[] spriteData2;
    public static byte[] bitmapData;
    public static byte[] mapData;
    public static byte[][] animFrames2 = new byte[12][15];
    public static BitmapFont font2;
    public static int difficulty;
    public static int timer;
    public static int counter;
    public static byte[] buffer2;
    public static byte[] bufferB;

    /**
     * Each row pairs a single-bit mask with a code. Masks run from 1 to 262144, one bit per row.
     * The codes count down from -1 to -10 and then up from 110 to 117. The last two rows share
     * code 117 while having different bits.
     */
    public static final int[][] bitFlagTable = {
            {1, -1},
            {2, -2},
            {4, -3},
            {8, -4},
            {16, -5},
            {32, -6},
            {64, -7},
            {128, -8},
            {256, -9},
            {512, -10},
            {1024, 110},
            {2048, 111},
            {4096, 112},
            {8192, 113},
            {16384, 114},
            {32768, 115},
            {65536, 116},
            {131072, 117},
            {262144, 117}
    };

    /**
     * One row of combined bit masks. Several entries set two bits, e.g. 8208 = 8192 | 16, so one
     * slot can match either of two inputs. The last five entries repeat the first five.
     */
    public static int[][] keyMasks = {{8208, 16448, 4100, 33024, 65568, 640, 1, 1024, 8208, 16448, 4100, 33024, 65568}};

    /**
     * The index into this array is shared with dataFileNames. Entry i here and entry i there name
     * the same pack, so both arrays must keep the same length and order.
     */
    public static String[] imageFileNames = {"pak_nml.png", "pak_spd.png", "pak_new.png", "pak_pow.png", "pak_att.png", "pak_dam.png", "pak_sod.png", "pak_edi.png", "pak_tri.png", "pak_rlt.png", "pak_abi.png", "pak_bel.png", "pak_cody.png", "pak_guy.png", "pak_hagger.png", "pak_zco.png", "pak_zgu.png", "pak_bg11.png", "pak_bg12.png", "pak_bg21.png", "pak_bg31.png", "pak_bg32.png", "pak_bg41.png", "pak_bg42.png", "pak_bg51.png", "pak_bg61.png", "pak_bg62.png", "pak_items.png", "pak_title.png", "f.png"};
    /**
     * This array is parallel to imageFileNames. Insert or remove entries in both arrays at the
     * same position.
     */
    public static String[] dataFileNames = {"pak_nml.dat", "pak_spd.dat", "pak_new.dat", "pak_pow.dat", "pak_att.dat", "pak_dam.dat", "pak_sod.dat", "pak_edi.dat", "pak_tri.dat", "pak_rlt.dat", "pak_abi.dat", "pak_bel.dat", "pak_cody.dat", "pak_guy.dat", "pak_hagger.dat", "pak_zco.dat", "pak_zgu.dat", "pak_bg11.dat", "pak_bg12.dat", "pak_bg21.dat", "pak_bg31.dat", "pak_bg32.dat", "pak_bg41.dat", "pak_bg42.dat", "pak_bg51.dat", "pak_bg61.dat", "pak_bg62.dat", "pak_items.dat", "pak_title.dat", "f.dat"};
    /**
     * Files alternate between stage and boss tracks, and the letter prefix pairs them. Index 2*k
     * gives the stage track and 2*k+1 gives the matching boss track.
     */
    public static String[] bgmFiles = {"A_stage_BGM00.mid", "A_boss_BGM00.mid", "B_stage_BGM00.mid", "B_boss_BGM00.mid"};
    public static String[] paletteFileNames = {"game.plt"};

    private static int highScoreIndex;
    private static int scoreByte1;
    private static int scoreByte2;
    private static boolean gameCleared;
    private static boolean[] altInputFlags = new boolean[14];
    /**
     * The 25 high-score slots are kept in memory. saveBuffer is fixed at 56 bytes, so its size
     * limits how much of this state can be written out at once.
     */
    private static int[] highScores = new int[25];
    private static byte[] saveBuffer = new byte[56];

    public static Random random = new Random();

    private static short[][][] animFrames = new short[5][2][9];
    private static short[][][] animFramesAlt = new short[5][2][9];
    private static short[][] attackTable = new short[6][2];
    private static short[][] enemyPosY = new short[6][2];
    private static short[][] enemyOffsets = new short[6][2];
    private static int[][] chunkRanges = new int[9][2];
    private static short[] reserveKinds = new short[6];
    private static short[] damageTable = new short[6];
    /**
     * The bulletX, bulletY, bulletSpeedX and bulletSpeedY arrays form one pool of 31 slots. They
     * share an index and must keep equal lengths.
     */
    private static short[] bulletX = new short[31];
    private static short[] bulletY = new short[31];
    private static short[] bulletSpeedX = new short[31];
    private static short[] bulletSpeedY = new short[31];
    /**
     * entryPos and entryKind are parallel arrays of 37 slots indexed together.
     */
    private static short[] entryPos = new short[37];
    private static short[] entryKind = new short[37];
    private static byte[] chunkBytes = new byte[1680];
    /**
     * All per-enemy arrays from here through dashing hold 19 slots and are indexed by the same
     * enemy number. Reading any of them with an index of 19 or more throws
     * ArrayIndexOutOfBoundsException.
     */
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
    private static short[] enemyAnimA = new short[19];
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
    /**
     * The comboIndex, comboTimer, comboLives and playerSlotsB arrays share a 6-slot index.
     */
    private static short[] comboIndex = new short[6];
    private static short[] comboTimer = new short[6];
    private static short[] comboLives = new short[6];
    private static short[] playerSlotsB = new short[6];
    /**
     * The arrays from itemX through bulletBaseY share a 13-slot index.
     */
    private static short[] itemX = new short[13];
    private static short[] itemY = new short[13];
    private static short[] aimX = new short[13];
    private static short[] aimY = new short[13];
    private static short[] bulletSpeedX2 = new short[13];
    private static short[] bulletSpeedY2 = new short[13];
    private static byte[] bulletRate = new byte[13];
    private static short[] bulletShots = new short[13];
    private static short[] bulletType = new short[13];
    private static short[] altBlinkTimer = new short[13];
    private static short[] bulletDir = new short[13];
    private static short[] bulletState = new short[13];
    private static short[] bulletOwner = new short[13];
    private static short[] bulletTimer = new short[13];
    private static short[] bulletBlink = new short[13];
    private static short[] bulletBaseY = new short[13];
    /**
     * entryType, entryIndex and orderRank all have 39 slots and are indexed together.
     */
    private static short[] entryType = new short[39];
    private static short[] entryIndex = new short[39];
    private static short[] backTiles = new short[180];
    /**
     * A fixed 3500-byte scratch area. Any read into it must stay within this length, because it is
     * never resized here.
     */
    private static byte[] fileBuffer = new byte[3500];
    private static short[] orderRank = new short[39];
    private static short[] choiceValues = new short[5];
    private short[] barX = new short[4];
    private short[] barY = new short[4];
    private short[] barWidth = new short[4];
    private short[] barHeight = new short[4];
    private int[] enemyIds = new int[12];
    private short[] animIndices = new short[8];
    private short[] digitsB = new short[8];
    private short[] animSeqA;
    private short[] animSeqB;
    private static long lastFrameTime2;
    private byte animFrameA;
    private byte animFrameB;
    private boolean needsRedraw2;
    private int heroX;
    private int heroY;
    private short playerX;
    private short playerX2;
    private short playerY;
    private short cameraX;
    private short playerVelX;
    private short heroMaxHp;
    private short blinkCounter;
    private boolean jumping;
    private int activeEffect;
    private short heroSpriteX;
    private short energyLimit;
    private short playerScore;
    private short playerAction;
    private short actionTimer;
    private short heroDashTime;
    private byte actionPhase;
    private boolean grounded;
    private byte spawnCount;
    private short targetIndex;
    private byte attackCharges;
    private static boolean paused;
    private boolean attackReady;
    private boolean gameOver;
    private short attackRange;
    private boolean airborne;
    private boolean bossActive;
    private short bossPhase;
    private short bossX;
    private short bossY;
    private short bossVx;
    private short bossHealth;
    private short bossHeight;
    private short bossDamageMark;
    private short bonus;
    private short bossTimer;
    private byte baseDepth;
    private byte bossAttack;
    private boolean bossDefeated;
    private byte bossPhase2;
    private short cameraX2;
    private short cameraY;
    private int enemyTotal;
    private short enemySpawned;
    private int score;
    private int bonusScore;
    private short lives;
    private boolean gameStarted;
    private short elapsedTicks;
    private int chunkCount;
    private short animStep;
    private short energy;
    private short[][] frameOffsetX = new short[2][15];
    private short[][] frameOffsetY = new short[2][15];
    private short fadeLevel;
    private short activeCount;
    private int cameraX3;
    private int ammoMax;
    private byte activeEffects;
    private byte effectTimerThreshold;
    private short facing;
    private short keyMask;
    private short currentX;
    private int coinCount;
    private short level;
    private short comboMax;
    private short attackIndex;
    private short attackFrame;
    private short attackTimer3;
    private short attackHold;
    private short activeEnemy;
    private short targetEnemy;
    private short weaponLevel;
    private short arrowCount;
    private short actionCode;
    private short actionTimer2;
    private short rewardY;
    private short exitTimer;
    private short pendingItem;
    private short cooldown2;
    private byte characterType;
    private int effectSource;
    private byte effectDuration;
    private byte menuPage;
    private short menuScroll;
    private int baseX;
    private Image backImage;
    private Image bgImage;
    private Image effectImage;
    private Image[] imageSprites = new Image[2];
    private Image[][] frameImages = new Image[2][12];
    private int frameHead;
    private int archerKind;
    private int bossTypeA;
    private int bossTypeB;
    private int zoneB;
    private int zoneA;
    private int backgroundIndex2;
    private int frameDeath;
    private boolean flipped;
    private short backTileCount;
    private byte charChoice;
    private short menuCount;
    /**
     * The weapon tables weaponDamageA, hitRangeTable, hitKnockTable and guardRangeTable each hold
     * 3 entries. They are indexed by the same weapon or character number, so all four must grow
     * together.
     */
    private static short[] weaponDamageA = {
            5,  1,  3
    };
    private static short[] hitRangeTable = {
            4,  1,  4
    };
    private static short[] hitKnockTable = {
            3,  1,  6
    };
    private static short[] guardRangeTable = {
            4,  1,  4
    };
    /**
     * Multiplier pairs for a fraction, read as comboNumer[i]/comboDenom[i]. Slot 3 gives 2/3 and
     * slot 4 gives 1/2, and the rest give 1. The denominators are never zero, so the division is
     * defined for every slot.
     */
    private static short[] comboNumer = {
            1,  1,  1,  2,  1
    };
    private static short[] comboDenom = {
            1,  1,  1,  3,  2
    };
    /**
     * pointValues and bonusTable are parallel arrays of 10 entries. The last slot of each is 0.
     */
    private static int[] pointValues = {
            500,   800,  1000, 10000,  5000,  1000, 10000,  5000,  3000,     0
    };
    private static short[] bonusTable = {
             0,    0,    0,    0,    0,    0,   80,   50,   20,    0
    };
    /**
     * Both per-kind delay tables have 8 entries, matching the 8 outer rows of the skill tables
     * below.
     */
    private byte[] attackDelayTable = new byte[]{3, 5, 4, 3, 3, 3, 3, 3};
    private byte[] attackRecoveryTable = new byte[]{3, 5, 4, 3, 4, 5, 3, 5};
    /**
     * actionFrames and frameCounts are parallel arrays of 20 entries. frameCounts[i] equals
     * actionFrames[i].length, e.g. {3, 1} has count 2 and {8} has count 1. Change both together.
     */
    private short[][] actionFrames = new short[][]{{3, 1}, {12, 1}, {8}, {10}, {9, 1}, {10}, {11, 2}, {0, 1}, {0, 2}, {4, 1}, {4, 1}, {5}, {9, 2}, {6}, {7}, {4, 1}, {5}, {12}, {11, 2}, {0, 14}};
    private short[] frameCounts = new short[]{2, 2, 1, 1, 2, 1, 2, 2, 2, 2, 2, 1, 2, 1, 1, 2, 1, 1, 2, 2};
    /**
     * Outer index: 3 variants. Inner: 10 entries, each a pair of numbers.
     */
    private byte[][][] enemyHitboxTable = new byte[][][]{{{36, 8}, {36, 8}, {36, 6}, {40, 16}, {21, 4}, {36, 8}, {36, 8}, {40, 12}, {58, 8}, {55, 8}}, {{35, 8}, {35, 8}, {35, 6}, {40, 16}, {21, 4}, {35, 8}, {35, 8}, {35, 6}, {60, 8}, {57, 8}}, {{37, 8}, {37, 8}, {35, 6}, {40, 16}, {21, 4}, {37, 8}, {37, 8}, {37, 6}, {58, 8}, {57, 8}}};
    private byte[][][] enemySpawnTable = new byte[][][]{{{24, 4}}, {{24, 4}}, {{24, 4}, {24, 4}}, {{28, 4}, {16, 8}, {24, 2}}, {{16, 4}, {18, 8}}, {{28, 4}, {21, 4}}, {{32, 4}, {24, 8}}, {{40, 4}}};
    private byte[][][] enemyAttackTable = new byte[][][]{{{24, 4}}, {{24, 4}}, {{24, 4}, {24, 4}}, {{28, 4}, {16, 8}, {24, 2}}, {{24, 4}, {22, 4}, {21, 4}}, {{50, 4}, {45, 2}}, {{45, 4}, {20, 8}, {50, 2}}, {{0, 0}}};
    private short[][][] skillHitTable = new short[][][]{{{0, 1}, {0, 1}, {0, 2}, {3, 1}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}}, {{0, 1}, {0, 1}, {0, 2}, {3, 1}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}}, {{0, 1}, {0, 1}, {0, 2}, {0, 3}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}, {7}, {7}}, {{0, 1}, {0, 1}, {0, 2}, {3, 1}, {1, 4}, {1, 4}, {5}, {1, 4}, {6}, {6}, {0, 1}, {0, 2}, {7, 2}, {0, 1}, {7, 2}}, {{1, 0}, {1, 0}, {2, 0}, {0, 3}, {1, 4}, {1, 4}, {5}, {1, 4}, {6}, {6}, {1, 7}, {2, 7}, {7, 2}, {1, 0}}, {{1, 0}, {1, 0}, {2, 0}, {1, 3}, {1, 4}, {1, 4}, {5}, {1, 4}, {6}, {6}, {7, 0}, {0, 1}}, {{0, 1}, {0, 1}, {0, 2}, {1, 3}, {1, 4}, {1, 4}, {5}, {1, 4}, {6}, {6}, {1, 3}, {2, 3}, {7}, {0, 1}}, {{0, 1}, {0, 1}, {0, 2}, {3, 1}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}, {7, 1}}};
    private short[][][] skillComboTable = new short[][][]{{{0, 1}, {0, 1}, {0, 2}, {3, 1}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}}, {{0, 1}, {0, 1}, {0, 2}, {3, 1}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}}, {{0, 1}, {0, 1}, {0, 2}, {0, 3}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}, {7}, {7}}, {{0, 1}, {0, 1}, {0, 2}, {3, 1}, {1, 4}, {1, 4}, {5}, {1, 4}, {6}, {6}, {0, 1}, {0, 2}, {7, 2}, {0, 1}, {7, 2}}, {{0, 1}, {0, 1}, {0, 2}, {3, 1}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}, {7}, {8}, {3, 1}, {0, 1}}, {{0, 1}, {0, 1}, {0, 2}, {3, 1}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}, {0, 1}, {0, 1}, {7}, {7, 2}, {7}}, {{0, 1}, {0, 1}, {0, 2}, {1, 3}, {1, 4}, {1, 4}, {5}, {1, 4}, {6}, {6}, {0, 1}, {0, 2}, {7, 2}, {0, 1}, {7, 2}}, {{0, 1}, {3}, {3}, {3, 1}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}, {3}, {0, 2}, {0, 2}, {0, 1}, {0, 1}, {0, 2}, {0, 1}}};
    /**
     * actionTable has 20 entries, matching actionFrames. Entry 0 is -1 where the others are 0 or
     * positive.
     */
    private short[] actionTable = new short[]{-1, 0, 0, 0, 16, 0, 1, 1, 0, 1, 0, 16, 0, 1, 2, 0, 18, 0, 0, 1};
    /**
     * Rows with no frames are empty arrays rather than null, so length checks give 0 and need no
     * null test. idleFrames and attackOffsetsLow have matching lengths per row: 7 for row 2 and 9
     * for row 5.
     */
    private short[][] idleFrames = new short[][]{new short[0], new short[0], new short[]{8, 8, 10, 10, 8, 8, 10}, new short[0], new short[0], new short[]{10, 10, 10, 10, 10, 10, 10, 10, 10}, new short[0], new short[0]};
    /**
     * altFrames and attackOffsetsHigh likewise match per row: 7, 7 and 6 entries for rows 2, 4 and
     * 7.
     */
    private short[][] altFrames = new short[][]{new short[0], new short[0], new short[]{8, 8, 10, 10, 8, 8, 10}, new short[0], new short[]{11, 11, 11, 11, 11, 11, 11}, new short[0], new short[0], new short[]{13, 13, 13, 13, 13, 13}};
    private short[][] attackOffsetsLow = new short[][]{new short[0], new short[0], new short[]{-12, -18, -40, -40, -24, -16, -8}, new short[0], new short[0], new short[]{-5, -8, -10, -15, -30, -30, -20, -15, -8}, new short[0], new short[0]};
    private short[][] attackOffsetsHigh = new short[][]{new short[0], new short[0], new short[]{-12, -18, -40, -40, -24, -16, -8}, new short[0], new short[]{-8, -28, -40, -32, -24, -16, -8}, new short[0], new short[0], new short[]{-30, -25, -20, -15, -10, 0}};
    /**
     * The four hitbox tables have 8 entries each and are indexed by the same kind number.
     */
    private short[] hitboxWidthTable = new short[]{14, 14, 16, 16, 16, 16, 16, 16};
    private short[] hitboxHeightTable = new short[]{14, 14, 16, 16, 18, 16, 16, 14};
    private short[] hitboxOffsetXTable = new short[]{0, 14, 28, 0, 16, 32, 0, 16};
    private short[] hitboxOffsetYTable = new short[]{0, 14, 28, 0, 16, 34, 0, 16};
    /**
     * nextStateTable and maxComboPerStage both have 5 rows. The row lengths 4, 5, 3, 4, 5 equal
     * maxComboPerStage, so each row lists one next state per allowed combo step.
     */
    private short[][] nextStateTable = new short[][]{{0, 0, 6, 1}, {0, 0, 1, 6, 5}, {0, 0, 6}, {0, 0, 6, 1}, {0, 0, 1, 6, 5}};
    private short[] maxComboPerStage = new short[]{4, 5, 3, 4, 5};
    private short[][] bossPatternTable = new short[][]{{20, -28}, {-5, 1}};
    private short[][] bossPatternAltTable = new short[][]{{-25, -25}, {-26, -26}};
    private short[][] bossMoveTable = new short[][]{{19, 5, -49, -35}, {0, 12, -20, -32}};
    private short[][] bossJumpTable = new short[][]{{-30, -24, -30, -24}, {-63, -42, -63, -42}};
    /**
     * The indexing is [5][3][2][2], which matches the shape of bossDefenseTable.
     */
    private short[][][][] bossAttackTable = new short[][][][]{{{{20, -5}, {-28, -1}}, {{13, -15}, {-43, -3}}, {{15, -17}, {-45, -3}}}, {{{27, -3}, {-35, -3}}, {{18, -14}, {-48, -4}}, {{22, -15}, {-52, -5}}}, {{{27, 3}, {-35, -9}}, {{21, -8}, {-51, -10}}, {{22, -11}, {-52, -9}}}, {{{20, -1}, {-28, -5}}, {{14, -14}, {-44, -6}}, {{14, -14}, {-44, -6}}}, {{{22, -4}, {-30, -2}}, {{15, -14}, {-45, -4}}, {{17, -17}, {-47, -3}}}};
    private short[][][][] bossDefenseTable = new short[][][][]{{{{-30, -39}, {-30, -39}}, {{-30, -50}, {-30, -50}}, {{-29, -51}, {-29, -51}}}, {{{-32, -40}, {-32, -40}}, {{-34, -51}, {-34, -51}}, {{-34, -54}, {-34, -54}}}, {{{-27, -31}, {-27, -31}}, {{-29, -44}, {-29, -44}}, {{-29, -46}, {-29, -46}}}, {{{-29, -38}, {-29, -38}}, {{-29, -50}, {-29, -50}}, {{-28, -51}, {-28, -51}}}, {{{-29, -38}, {-29, -38}}, {{-30, -49}, {-30, -49}}, {{-29, -50}, {-29, -50}}}};
    /**
     * enemyHpTable and enemyDamageTable are both [5][13] and indexed the same way. A 0 in the HP
     * table lines up with a 0 in the damage table in most slots, e.g. [0][4] and [0][6].
     */
    private short[][] enemyHpTable = new short[][]{{100, 100, 300, 500, 0, 300, 0, 100, 400, 600, 200, 200, 200}, {100, 100, 200, 250, 350, 300, 0, 100, 300, 600, 0, 200, 200}, {100, 100, 800, 0, 0, 1000, 1200, 100, 400, 600, 0, 200, 200}, {100, 100, 300, 500, 0, 300, 0, 100, 400, 600, 200, 200, 200}, {100, 100, 200, 250, 350, 300, 0, 100, 300, 600, 0, 200, 200}};
    private short[][] enemyDamageTable = new short[][]{{8, 8, 8, 13, 0, 40, 0, 11, 16, 30, 30, 20, 30}, {5, 5, 5, 6, 11, 40, 0, 11, 16, 30, 0, 20, 30}, {15, 15, 15, 0, 0, 50, 70, 16, 16, 30, 0, 30, 30}, {12, 12, 12, 19, 0, 60, 0, 16, 24, 45, 45, 30, 45}, {5, 5, 5, 7, 13, 47, 0, 13, 19, 35, 0, 23, 35}};
    /**
     * Rows 0 to 4 have 5 entries and rows 5 to 7 have a single entry. Indexing a short row with an
     * index above 0 throws. rewardAltTable, enemyDamageNormal and enemyDamageHard have the same
     * shape.
     */
    private int[][] rewardTable = new int[][]{{800, 1000, 1200, 1400, 1600}, {1500, 1500, 1500, 2000, 2000}, {2000, 2200, 2500, 2800, 3000}, {3000, 3200, 3500, 3800, 4000}, {2000, 2200, 2500, 2800, 3000}, {10000}, {20000}, {30000}};
    private int[][] rewardAltTable = new int[][]{{800, 1000, 1200, 1400, 1600}, {1500, 1500, 1500, 2000, 2000}, {2000, 2200, 2500, 2800, 3000}, {3000, 3200, 3500, 3800, 4000}, {3000, 3200, 3500, 3800, 4000}, {40000}, {50000}, {100000}};
    private short[][] enemyDamageNormal = new short[][]{{22, 39, 56, 70, 89}, {22, 33, 46, 57, 70}, {47, 54, 60, 95, 108}, {79, 111, 159, 191, 199}, {39, 55, 86, 119, 135}, {240}, {240}, {240}};
    private short[][] enemyDamageHard = new short[][]{{22, 39, 56, 70, 89}, {22, 33, 46, 57, 70}, {47, 54, 60, 95, 108}, {79, 111, 159, 191, 199}, {47, 73, 105, 130, 153}, {240}, {400}, {480}};
    /**
     * Every inner array starts with 8. animAltTable differs only in rows 4 to 7.
     */
    private short[][][] animTable = new short[][][]{{{8, 6}, {8, 9}, {8, 11}, {8, 13}, {8, 16}}, {{8, 3}, {8, 6}, {8, 9}, {8, 11}, {8, 14}}, {{8, 8, 14}, {8, 11, 18}, {8, 14, 21}, {8, 18, 26}, {8, 22, 30}}, {{8, 6, 12, 20}, {8, 9, 14, 24}, {8, 8, 18, 28}, {8, 10, 23, 32}, {8, 10, 14, 24}}, {{8, 6, 6, 6}, {8, 7, 7, 7}, {8, 9, 9, 9}, {8, 11, 11, 11}, {8, 13, 13, 13}}, {{8, 13, 28}}, {{8, 12, 15, 19, 19}}, {{8, 29, 33}}};
    private short[][][] animAltTable = new short[][][]{{{8, 6}, {8, 9}, {8, 11}, {8, 13}, {8, 16}}, {{8, 3}, {8, 6}, {8, 9}, {8, 11}, {8, 14}}, {{8, 8, 14}, {8, 11, 18}, {8, 14, 21}, {8, 18, 26}, {8, 22, 30}}, {{8, 6, 12, 20}, {8, 9, 14, 24}, {8, 8, 18, 28}, {8, 10, 23, 32}, {8, 10, 14, 24}}, {{8, 6, 6, 6, 6, 6}, {8, 8, 8, 8, 8, 8}, {8, 10, 10, 10, 10, 10}, {8, 12, 12, 12, 12, 12}, {8, 14, 14, 14, 14, 14}}, {{8, 19, 41, 33}}, {{8, 10, 19, 41}}, {{8, 33}}};
    private short[] attackDeltas = new short[]{16, 16, 0};
    /**
     * stageMapTable, dropWeights and stageTimeTable all have 20 rows. Each row of stageTimeTable
     * has the same length as the matching row of stageMapTable, e.g. {-1, 3, 4, 5} pairs with {0,
     * 20, 40, 70}. Every time row starts at 0 and rises.
     */
    private byte[][] stageMapTable = new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {3, 4, 5}, {-1, 3, 4, 5}, {6, 7, 8}, {-1, 6, 7, 8}, {0, 2, 1}, {-1, 0, 2, 1}, {-1, 5}, {-1, 6}, {-1, 8}, {-1, 0}, {-1, 2}, {-1, 1}, {-1, 4}, {-1, 9}, {-1, 3, 8, 9}, {3, 6, 2}, {-1, 3, 9}, {-1, 5, 8, 0, 9}, {-1, 6, 7}};
    private byte[] dropWeights = new byte[]{10, 3, 4, 3, 4, 3, 4, 2, 2, 2, 2, 2, 2, 2, 2, 4, 3, 3, 5, 3};
    private byte[][] stageTimeTable = new byte[][]{{0, 10, 20, 30, 40, 50, 60, 70, 80, 90}, {0, 20, 60}, {0, 20, 40, 70}, {0, 20, 60}, {0, 20, 40, 70}, {0, 40, 70}, {0, 10, 40, 70}, {0, 30}, {0, 30}, {0, 20}, {0, 20}, {0, 30}, {0, 30}, {0, 50}, {0, 50}, {0, 10, 40, 70}, {0, 30, 60}, {0, 30, 70}, {0, 20, 40, 60, 80}, {0, 30, 60}};
}

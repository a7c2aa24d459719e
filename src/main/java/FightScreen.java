import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds the fight-stage state as parallel arrays and fixed tables instead of per-object records.
 * Each entity is identified by an index shared across several arrays, so any array added for a
 * group must be sized the same as the others in that group.
 */
public final class FightScreen extends GameScreen {
    public static int stageIndex;
    public static byte[] backData;
    public static byte[] playerSpriteData;
    public static byte[] itemsData;
    public static byte[] titleData;
    public static byte[][] enemySpriteData = new byte[12][15];
    public static BitmapFont gameFont;
    public static int keyLayout;
    public static int timer;
    public static int counter;
    public static byte[] buffer2;
    public static byte[] bufferB;

    /**
     * Each row pairs a single-bit mask with a code. Masks run from 1 to 262144, one bit per row.
     * The codes count down from -1 to -10 and then up from 110 to 117. The last two rows share
     * code 117 while having different bits.
     */
    public static final int[][] keyNameTable = {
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
     * One row of combined key bits. Several entries set two bits, e.g. KEY_LEFT | KEY_4, so one
     * slot can match either of two inputs. The last five entries repeat the first five.
     */
    public static int[][] keyMasks = {{KEY_LEFT | KEY_4, KEY_RIGHT | KEY_6, KEY_UP | KEY_2, KEY_DOWN | KEY_8, KEY_FIRE | KEY_5,
            KEY_7 | KEY_9, KEY_0, KEY_ASTERISK, KEY_LEFT | KEY_4, KEY_RIGHT | KEY_6, KEY_UP | KEY_2, KEY_DOWN | KEY_8, KEY_FIRE | KEY_5}};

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
    private static boolean gamePaused;
    private static boolean[] optionFlags = new boolean[14];
    /**
     * The 25 high-score slots are kept in memory. saveBuffer is fixed at 56 bytes, so its size
     * limits how much of this state can be written out at once.
     */
    private static int[] highScores = new int[25];
    private static byte[] saveBuffer = new byte[56];

    public static Random random = new Random();

    private static short[][][] enemyPartX = new short[5][2][9];
    private static short[][][] enemyPartY = new short[5][2][9];
    private static short[][] containerPartX = new short[6][2];
    private static short[][] containerPartY = new short[6][2];
    private static short[][] containerPartHeight = new short[6][2];
    private static int[][] chunkRanges = new int[9][2];
    private static short[] spawnItemKind = new short[6];
    private static short[] spawnItemY = new short[6];
    /**
     * The spawnVariant, spawnLockX, spawnWaitKills and spawnSide arrays form one pool of 31 slots. They
     * share an index and must keep equal lengths.
     */
    private static short[] spawnVariant = new short[31];
    private static short[] spawnLockX = new short[31];
    private static short[] spawnWaitKills = new short[31];
    private static short[] spawnSide = new short[31];
    /**
     * spawnTriggerX and spawnEntryKind are parallel arrays of 37 slots indexed together.
     */
    private static short[] spawnTriggerX = new short[37];
    private static short[] spawnEntryKind = new short[37];
    private static byte[] chunkBytes = new byte[1680];
    /**
     * All per-enemy arrays from here through enemyThrown hold 19 slots and are indexed by the same
     * enemy number. Reading any of them with an index of 19 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private static short[] enemyFacing = new short[19];
    private static byte[] attackVariant = new byte[19];
    private static short[] enemyX = new short[19];
    private static short[] enemyY = new short[19];
    private static short[] enemyHeight = new short[19];
    private static boolean[] inSpecialMove = new boolean[19];
    private static short[] summonStep = new short[19];
    private static byte[] attackKind = new byte[19];
    private static byte[] knockdownKind = new byte[19];
    private static short[] enemyState = new short[19];
    private static short[] enemyAnimA = new short[19];
    private static short[] enemyAmmo = new short[19];
    private static short[] enemyVariant = new short[19];
    private static short[] enterAfterKills = new short[19];
    private static boolean[] countedAsKill = new boolean[19];
    private static short[] enemyMaxHealth = new short[19];
    private static short[] damageTaken = new short[19];
    private static short[] targetX = new short[19];
    private static short[] targetY = new short[19];
    private static boolean[] canStartAttack = new boolean[19];
    private static byte[] grabCooldown = new byte[19];
    private static short[] knockTick = new short[19];
    private static short[] enemyType = new short[19];
    private static boolean[] canHitPlayer = new boolean[19];
    private static short[] blinkTimer = new short[19];
    private static short[] enemyStateTimer = new short[19];
    private static boolean[] enemyHittable = new boolean[19];
    private static short[] enemySparkTimer = new short[19];
    private static short[] enemyJumpStep = new short[19];
    private static boolean[] enemyThrown = new boolean[19];
    /**
     * The containerState, containerBreakTimer, containerBlinkTimer and containerItem arrays share a 6-slot index.
     */
    private static short[] containerState = new short[6];
    private static short[] containerBreakTimer = new short[6];
    private static short[] containerBlinkTimer = new short[6];
    private static short[] containerItem = new short[6];
    /**
     * The arrays from itemX through itemFloorY share a 13-slot index.
     */
    private static short[] itemX = new short[13];
    private static short[] itemY = new short[13];
    private static short[] aimX = new short[13];
    private static short[] aimY = new short[13];
    private static short[] itemSpeedX = new short[13];
    private static short[] itemSpeedY = new short[13];
    private static byte[] itemVanishChance = new byte[13];
    private static short[] itemDropsLeft = new short[13];
    private static short[] itemType = new short[13];
    private static short[] itemBlinkTimer = new short[13];
    private static short[] itemFacing = new short[13];
    private static short[] itemState = new short[13];
    private static short[] itemOwner = new short[13];
    private static short[] itemTimer = new short[13];
    private static short[] itemFrame = new short[13];
    private static short[] itemFloorY = new short[13];
    /**
     * drawType, drawIndex and orderRank all have 39 slots and are indexed together.
     */
    private static short[] drawType = new short[39];
    private static short[] drawIndex = new short[39];
    private static short[] backTiles = new short[180];
    /**
     * A fixed 3500-byte scratch area. Any read into it must stay within this length, because it is
     * never resized here.
     */
    private static byte[] fileBuffer = new byte[3500];
    private static short[] orderRank = new short[39];
    private static short[] slotKinds = new short[5];
    private short[] bossShotX = new short[4];
    private short[] bossShotY = new short[4];
    private short[] bossShotHeight = new short[4];
    private short[] bossShotDir = new short[4];
    private int[] loadedKinds = new int[12];
    private short[] kindLoadSlot = new short[8];
    private short[] partFileOffsets = new short[8];
    private short[] enemyOffsetLengths;
    private short[] animSeqB;
    private static long introFrameTime;
    private byte throwDir;
    private byte jumpDir;
    private boolean spawnGateOpen;
    private int scrollLockX;
    private int sectionLength;
    private short killCredit;
    private short playerX;
    private short playerY;
    private short hitSparkTimer;
    private short playerHeight;
    private short knockDownStep;
    private short blinkCounter;
    private boolean droppingIn;
    private int bossDropSlot = -1;
    private short dropY;
    private short energyLimit;
    private short playerDamage;
    private short playerAction;
    private short actionTimer;
    private short jumpSpeed;
    private byte leapPhase;
    private boolean grounded;
    private byte spawnCount;
    private short heldItem = -1;
    private byte attackCharges;
    private static boolean invincible;
    private boolean attackReady;
    private boolean sectionCleared;
    private short clearDelay = 12;
    private boolean specialCostPaid;
    private boolean bossActive;
    private boolean playerInControl;
    private short bossJumpStepX;
    private short bossJumpStepY;
    private short bossRecoverTimer;
    private short waitingEnemyCount;
    private short summonWaveCount;
    private short bossDamageMark;
    private short bossItemSlot;
    private short bossTimer;
    private byte bossBombBase;
    private byte bossBombsLeft;
    private boolean bossBombReady;
    private byte finalBossPhase;
    private short killCount;
    private short nextEnemyEntry;
    private int spawnEntryCount;
    private short nextSpawnEntry;
    private int score;
    private int extraLifePoints;
    private short lives;
    private boolean continueSelected;
    private short elapsedTicks;
    private int chunkCount;
    private short healthBarTimer;
    private short energy;
    private short[][] frameOffsetX = new short[2][15];
    private short[][] frameOffsetY = new short[2][15];
    private short fadeLevel;
    private short itemCount;
    private int cameraX;
    private int ammoMax;
    private byte bossShotCount;
    private byte bossShotThreshold;
    private short facing;
    private short nextItemEntry;
    private short killsNeeded;
    private int enemyKindCount;
    private short level;
    private short healthBarEnemy;
    private short attackIndex;
    private short comboResetTimer;
    private short hitsTaken;
    private short hitsTakenTimer;
    private short heldEnemy = -1;
    private short grabbingEnemy = -1;
    private short difficulty;
    private short arrowCount;
    private short fighter;
    private short fighterVariant;
    private short wipeWidth;
    private short sceneStep;
    private short autoFireToggle;
    private short slamRecovery = -1;
    private short stageSection;
    private int playerHitSource;
    private byte playerHitKind;
    private byte pendingDamage;
    private short poseTimer;
    private int loadingPlayerX;
    private Image backImage;
    private Image titleImage;
    private Image itemsImage;
    private Image[] playerImages = new Image[2];
    private Image[][] enemyImages = new Image[2][12];
    private int chargerKind;
    private int summonerBossKind;
    private int knifeBossKind;
    private int shooterBossKind;
    private int throwerKind;
    private int zoneA;
    private int bomberBossKind;
    private int strikerBossKind;
    private boolean walkReturning;
    private short backTileCount;
    private byte unlockedFighters;
    private short fighterCount;
    /**
     * The difficulty tables attackNumer, attackDenom, hurtNumer and hurtDenom each hold
     * 3 entries. They are indexed by the same difficulty level, so all four must grow
     * together.
     */
    private static short[] attackNumer = {
            5,  1,  3
    };
    private static short[] attackDenom = {
            4,  1,  4
    };
    private static short[] hurtNumer = {
            3,  1,  6
    };
    private static short[] hurtDenom = {
            4,  1,  4
    };
    /**
     * Multiplier pairs for a fraction, read as fighterHurtNumer[i]/fighterHurtDenom[i]. Slot 3 gives 2/3 and
     * slot 4 gives 1/2, and the rest give 1. The denominators are never zero, so the division is
     * defined for every slot.
     */
    private static short[] fighterHurtNumer = {
            1,  1,  1,  2,  1
    };
    private static short[] fighterHurtDenom = {
            1,  1,  1,  3,  2
    };
    /**
     * pointValues and foodHealTable are parallel arrays of 10 entries. The last slot of each is 0.
     */
    private static int[] pointValues = {
            500,   800,  1000, 10000,  5000,  1000, 10000,  5000,  3000,     0
    };
    private static short[] foodHealTable = {
             0,    0,    0,    0,    0,    0,   80,   50,   20,    0
    };
    /**
     * Both per-kind move step tables have 8 entries, matching the 8 outer rows of the pose tables
     * below.
     */
    private byte[] moveStepTable = new byte[]{3, 5, 4, 3, 3, 3, 3, 3};
    private byte[] moveStepAltTable = new byte[]{3, 5, 4, 3, 4, 5, 3, 5};
    /**
     * actionFrames and frameCounts are parallel arrays of 20 entries. frameCounts[i] equals
     * actionFrames[i].length, e.g. {3, 1} has count 2 and {8} has count 1. Change both together.
     */
    private short[][] actionFrames = new short[][]{{3, 1}, {12, 1}, {8}, {10}, {9, 1}, {10}, {11, 2}, {0, 1}, {0, 2}, {4, 1}, {4, 1}, {5}, {9, 2}, {6}, {7}, {4, 1}, {5}, {12}, {11, 2}, {0, 14}};
    private short[] frameCounts = new short[]{2, 2, 1, 1, 2, 1, 2, 2, 2, 2, 2, 1, 2, 1, 1, 2, 1, 1, 2, 2};
    /**
     * Outer index: 3 fighters. Inner: 10 entries, each a pair of numbers.
     */
    private byte[][][] playerReachTable = new byte[][][]{{{36, 8}, {36, 8}, {36, 6}, {40, 16}, {21, 4}, {36, 8}, {36, 8}, {40, 12}, {58, 8}, {55, 8}}, {{35, 8}, {35, 8}, {35, 6}, {40, 16}, {21, 4}, {35, 8}, {35, 8}, {35, 6}, {60, 8}, {57, 8}}, {{37, 8}, {37, 8}, {35, 6}, {40, 16}, {21, 4}, {37, 8}, {37, 8}, {37, 6}, {58, 8}, {57, 8}}};
    private byte[][][] enemyReachTable = new byte[][][]{{{24, 4}}, {{24, 4}}, {{24, 4}, {24, 4}}, {{28, 4}, {16, 8}, {24, 2}}, {{16, 4}, {18, 8}}, {{28, 4}, {21, 4}}, {{32, 4}, {24, 8}}, {{40, 4}}};
    private byte[][][] enemyReachAltTable = new byte[][][]{{{24, 4}}, {{24, 4}}, {{24, 4}, {24, 4}}, {{28, 4}, {16, 8}, {24, 2}}, {{24, 4}, {22, 4}, {21, 4}}, {{50, 4}, {45, 2}}, {{45, 4}, {20, 8}, {50, 2}}, {{0, 0}}};
    private short[][][] enemyPoseTable = new short[][][]{{{0, 1}, {0, 1}, {0, 2}, {3, 1}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}}, {{0, 1}, {0, 1}, {0, 2}, {3, 1}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}}, {{0, 1}, {0, 1}, {0, 2}, {0, 3}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}, {7}, {7}}, {{0, 1}, {0, 1}, {0, 2}, {3, 1}, {1, 4}, {1, 4}, {5}, {1, 4}, {6}, {6}, {0, 1}, {0, 2}, {7, 2}, {0, 1}, {7, 2}}, {{1, 0}, {1, 0}, {2, 0}, {0, 3}, {1, 4}, {1, 4}, {5}, {1, 4}, {6}, {6}, {1, 7}, {2, 7}, {7, 2}, {1, 0}}, {{1, 0}, {1, 0}, {2, 0}, {1, 3}, {1, 4}, {1, 4}, {5}, {1, 4}, {6}, {6}, {7, 0}, {0, 1}}, {{0, 1}, {0, 1}, {0, 2}, {1, 3}, {1, 4}, {1, 4}, {5}, {1, 4}, {6}, {6}, {1, 3}, {2, 3}, {7}, {0, 1}}, {{0, 1}, {0, 1}, {0, 2}, {3, 1}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}, {7, 1}}};
    private short[][][] enemyPoseAltTable = new short[][][]{{{0, 1}, {0, 1}, {0, 2}, {3, 1}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}}, {{0, 1}, {0, 1}, {0, 2}, {3, 1}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}}, {{0, 1}, {0, 1}, {0, 2}, {0, 3}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}, {7}, {7}}, {{0, 1}, {0, 1}, {0, 2}, {3, 1}, {1, 4}, {1, 4}, {5}, {1, 4}, {6}, {6}, {0, 1}, {0, 2}, {7, 2}, {0, 1}, {7, 2}}, {{0, 1}, {0, 1}, {0, 2}, {3, 1}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}, {7}, {8}, {3, 1}, {0, 1}}, {{0, 1}, {0, 1}, {0, 2}, {3, 1}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}, {0, 1}, {0, 1}, {7}, {7, 2}, {7}}, {{0, 1}, {0, 1}, {0, 2}, {1, 3}, {1, 4}, {1, 4}, {5}, {1, 4}, {6}, {6}, {0, 1}, {0, 2}, {7, 2}, {0, 1}, {7, 2}}, {{0, 1}, {3}, {3}, {3, 1}, {4, 1}, {4, 1}, {5}, {4, 1}, {6}, {6}, {3}, {0, 2}, {0, 2}, {0, 1}, {0, 1}, {0, 2}, {0, 1}}};
    /**
     * actionDurationTable has 20 entries, matching actionFrames. Entry 0 is -1 where the others are 0 or
     * positive.
     */
    private short[] actionDurationTable = new short[]{-1, 0, 0, 0, 16, 0, 1, 1, 0, 1, 0, 16, 0, 1, 2, 0, 18, 0, 0, 1};
    /**
     * Rows with no frames are empty arrays rather than null, so length checks give 0 and need no
     * null test. jumpPoseTable and jumpHeightTable have matching lengths per row: 7 for row 2 and 9
     * for row 5.
     */
    private short[][] jumpPoseTable = new short[][]{new short[0], new short[0], new short[]{8, 8, 10, 10, 8, 8, 10}, new short[0], new short[0], new short[]{10, 10, 10, 10, 10, 10, 10, 10, 10}, new short[0], new short[0]};
    /**
     * jumpPoseAltTable and jumpHeightAltTable likewise match per row: 7, 7 and 6 entries for rows 2, 4 and
     * 7.
     */
    private short[][] jumpPoseAltTable = new short[][]{new short[0], new short[0], new short[]{8, 8, 10, 10, 8, 8, 10}, new short[0], new short[]{11, 11, 11, 11, 11, 11, 11}, new short[0], new short[0], new short[]{13, 13, 13, 13, 13, 13}};
    private short[][] jumpHeightTable = new short[][]{new short[0], new short[0], new short[]{-12, -18, -40, -40, -24, -16, -8}, new short[0], new short[0], new short[]{-5, -8, -10, -15, -30, -30, -20, -15, -8}, new short[0], new short[0]};
    private short[][] jumpHeightAltTable = new short[][]{new short[0], new short[0], new short[]{-12, -18, -40, -40, -24, -16, -8}, new short[0], new short[]{-8, -28, -40, -32, -24, -16, -8}, new short[0], new short[0], new short[]{-30, -25, -20, -15, -10, 0}};
    /**
     * The four enemy offset tables have 8 entries each and are indexed by the same kind number.
     */
    private short[] enemyOffsetLengthTable = new short[]{14, 14, 16, 16, 16, 16, 16, 16};
    private short[] enemyOffsetLengthAltTable = new short[]{14, 14, 16, 16, 18, 16, 16, 14};
    private short[] enemyOffsetStartTable = new short[]{0, 14, 28, 0, 16, 32, 0, 16};
    private short[] enemyOffsetStartAltTable = new short[]{0, 14, 28, 0, 16, 34, 0, 16};
    /**
     * nextStateTable and maxComboPerFighter both have 5 rows. The row lengths 4, 5, 3, 4, 5 equal
     * maxComboPerFighter, so each row lists one next state per allowed combo step.
     */
    private short[][] nextStateTable = new short[][]{{0, 0, 6, 1}, {0, 0, 1, 6, 5}, {0, 0, 6}, {0, 0, 6, 1}, {0, 0, 1, 6, 5}};
    private short[] maxComboPerFighter = new short[]{4, 5, 3, 4, 5};
    private short[][] throwOffsetXTable = new short[][]{{20, -28}, {-5, 1}};
    private short[][] throwOffsetYTable = new short[][]{{-25, -25}, {-26, -26}};
    private short[][] knifeOffsetXTable = new short[][]{{19, 5, -49, -35}, {0, 12, -20, -32}};
    private short[][] knifeOffsetYTable = new short[][]{{-30, -24, -30, -24}, {-63, -42, -63, -42}};
    /**
     * The indexing is [5][3][2][2], which matches the shape of heldItemOffsetYTable.
     */
    private short[][][][] heldItemOffsetXTable = new short[][][][]{{{{20, -5}, {-28, -1}}, {{13, -15}, {-43, -3}}, {{15, -17}, {-45, -3}}}, {{{27, -3}, {-35, -3}}, {{18, -14}, {-48, -4}}, {{22, -15}, {-52, -5}}}, {{{27, 3}, {-35, -9}}, {{21, -8}, {-51, -10}}, {{22, -11}, {-52, -9}}}, {{{20, -1}, {-28, -5}}, {{14, -14}, {-44, -6}}, {{14, -14}, {-44, -6}}}, {{{22, -4}, {-30, -2}}, {{15, -14}, {-45, -4}}, {{17, -17}, {-47, -3}}}};
    private short[][][][] heldItemOffsetYTable = new short[][][][]{{{{-30, -39}, {-30, -39}}, {{-30, -50}, {-30, -50}}, {{-29, -51}, {-29, -51}}}, {{{-32, -40}, {-32, -40}}, {{-34, -51}, {-34, -51}}, {{-34, -54}, {-34, -54}}}, {{{-27, -31}, {-27, -31}}, {{-29, -44}, {-29, -44}}, {{-29, -46}, {-29, -46}}}, {{{-29, -38}, {-29, -38}}, {{-29, -50}, {-29, -50}}, {{-28, -51}, {-28, -51}}}, {{{-29, -38}, {-29, -38}}, {{-30, -49}, {-30, -49}}, {{-29, -50}, {-29, -50}}}};
    /**
     * attackScoreTable and attackDamageTable are both [5][13] and indexed the same way. A 0 in the
     * score table lines up with a 0 in the damage table in most slots, e.g. [0][4] and [0][6].
     */
    private short[][] attackScoreTable = new short[][]{{100, 100, 300, 500, 0, 300, 0, 100, 400, 600, 200, 200, 200}, {100, 100, 200, 250, 350, 300, 0, 100, 300, 600, 0, 200, 200}, {100, 100, 800, 0, 0, 1000, 1200, 100, 400, 600, 0, 200, 200}, {100, 100, 300, 500, 0, 300, 0, 100, 400, 600, 200, 200, 200}, {100, 100, 200, 250, 350, 300, 0, 100, 300, 600, 0, 200, 200}};
    private short[][] attackDamageTable = new short[][]{{8, 8, 8, 13, 0, 40, 0, 11, 16, 30, 30, 20, 30}, {5, 5, 5, 6, 11, 40, 0, 11, 16, 30, 0, 20, 30}, {15, 15, 15, 0, 0, 50, 70, 16, 16, 30, 0, 30, 30}, {12, 12, 12, 19, 0, 60, 0, 16, 24, 45, 45, 30, 45}, {5, 5, 5, 7, 13, 47, 0, 13, 19, 35, 0, 23, 35}};
    /**
     * Rows 0 to 4 have 5 entries and rows 5 to 7 have a single entry. Indexing a short row with an
     * index above 0 throws. rewardAltTable, enemyHealthTable and enemyHealthAltTable have the same
     * shape.
     */
    private int[][] rewardTable = new int[][]{{800, 1000, 1200, 1400, 1600}, {1500, 1500, 1500, 2000, 2000}, {2000, 2200, 2500, 2800, 3000}, {3000, 3200, 3500, 3800, 4000}, {2000, 2200, 2500, 2800, 3000}, {10000}, {20000}, {30000}};
    private int[][] rewardAltTable = new int[][]{{800, 1000, 1200, 1400, 1600}, {1500, 1500, 1500, 2000, 2000}, {2000, 2200, 2500, 2800, 3000}, {3000, 3200, 3500, 3800, 4000}, {3000, 3200, 3500, 3800, 4000}, {40000}, {50000}, {100000}};
    private short[][] enemyHealthTable = new short[][]{{22, 39, 56, 70, 89}, {22, 33, 46, 57, 70}, {47, 54, 60, 95, 108}, {79, 111, 159, 191, 199}, {39, 55, 86, 119, 135}, {240}, {240}, {240}};
    private short[][] enemyHealthAltTable = new short[][]{{22, 39, 56, 70, 89}, {22, 33, 46, 57, 70}, {47, 54, 60, 95, 108}, {79, 111, 159, 191, 199}, {47, 73, 105, 130, 153}, {240}, {400}, {480}};
    /**
     * Every inner array starts with 8. enemyHitDamageAltTable differs only in rows 4 to 7.
     */
    private short[][][] enemyHitDamageTable = new short[][][]{{{8, 6}, {8, 9}, {8, 11}, {8, 13}, {8, 16}}, {{8, 3}, {8, 6}, {8, 9}, {8, 11}, {8, 14}}, {{8, 8, 14}, {8, 11, 18}, {8, 14, 21}, {8, 18, 26}, {8, 22, 30}}, {{8, 6, 12, 20}, {8, 9, 14, 24}, {8, 8, 18, 28}, {8, 10, 23, 32}, {8, 10, 14, 24}}, {{8, 6, 6, 6}, {8, 7, 7, 7}, {8, 9, 9, 9}, {8, 11, 11, 11}, {8, 13, 13, 13}}, {{8, 13, 28}}, {{8, 12, 15, 19, 19}}, {{8, 29, 33}}};
    private short[][][] enemyHitDamageAltTable = new short[][][]{{{8, 6}, {8, 9}, {8, 11}, {8, 13}, {8, 16}}, {{8, 3}, {8, 6}, {8, 9}, {8, 11}, {8, 14}}, {{8, 8, 14}, {8, 11, 18}, {8, 14, 21}, {8, 18, 26}, {8, 22, 30}}, {{8, 6, 12, 20}, {8, 9, 14, 24}, {8, 8, 18, 28}, {8, 10, 23, 32}, {8, 10, 14, 24}}, {{8, 6, 6, 6, 6, 6}, {8, 8, 8, 8, 8, 8}, {8, 10, 10, 10, 10, 10}, {8, 12, 12, 12, 12, 12}, {8, 14, 14, 14, 14, 14}}, {{8, 19, 41, 33}}, {{8, 10, 19, 41}}, {{8, 33}}};
    private short[] attackDeltas = new short[]{16, 16, 0};
    /**
     * dropKindTable, dropChoiceCounts and dropChanceTable all have 20 rows. Each row of dropChanceTable
     * has the same length as the matching row of dropKindTable, e.g. {-1, 3, 4, 5} pairs with {0,
     * 20, 40, 70}. Every chance row starts at 0 and rises.
     */
    private byte[][] dropKindTable = new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {3, 4, 5}, {-1, 3, 4, 5}, {6, 7, 8}, {-1, 6, 7, 8}, {0, 2, 1}, {-1, 0, 2, 1}, {-1, 5}, {-1, 6}, {-1, 8}, {-1, 0}, {-1, 2}, {-1, 1}, {-1, 4}, {-1, 9}, {-1, 3, 8, 9}, {3, 6, 2}, {-1, 3, 9}, {-1, 5, 8, 0, 9}, {-1, 6, 7}};
    private byte[] dropChoiceCounts = new byte[]{10, 3, 4, 3, 4, 3, 4, 2, 2, 2, 2, 2, 2, 2, 2, 4, 3, 3, 5, 3};
    private byte[][] dropChanceTable = new byte[][]{{0, 10, 20, 30, 40, 50, 60, 70, 80, 90}, {0, 20, 60}, {0, 20, 40, 70}, {0, 20, 60}, {0, 20, 40, 70}, {0, 40, 70}, {0, 10, 40, 70}, {0, 30}, {0, 30}, {0, 20}, {0, 20}, {0, 30}, {0, 30}, {0, 50}, {0, 50}, {0, 10, 40, 70}, {0, 30, 60}, {0, 30, 70}, {0, 20, 40, 60, 80}, {0, 30, 60}};

    /**
     * Offsets of the 15 player parts, x,y pairs for facing 0 and facing 1, one table a fighter
     * (loadFighterSprite picks it by fighter + fighterVariant). Every part is drawn with its
     * top-left corner 8 pixels left of and 40 pixels above the fighter's position.
     */
    private byte[][] frameTableA = {
            {-8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40},
            {-8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40, -8, -40}};
    private byte[][] frameTableB = frameTableA;
    private byte[][] frameTableC = frameTableA;
    private byte[][] frameTableD = frameTableA;
    private byte[][] frameTableE = frameTableA;
    /**
     * Where a slammed enemy is held, per enemy kind: x ahead of the player and height. slamHoldOffsetsAlt
     * serves stages 4 to 6 as slamHoldOffsets serves stages 1 to 3.
     */
    private byte[][] slamHoldOffsetsAlt = {{12, 6}, {12, 6}, {12, 6}, {12, 6}, {12, 6}, {12, 6}, {12, 6}, {12, 6}};
    /**
     * Where a grabbed enemy is held, [fighter - 1][enemy kind][x ahead, height]; grabHoldOffsets
     * for stages 1 to 3, grabHoldOffsetsAlt for 4 to 6.
     */
    private byte[][][] grabHoldOffsets = {slamHoldOffsetsAlt, slamHoldOffsetsAlt, slamHoldOffsetsAlt};
    private byte[][][] grabHoldOffsetsAlt = grabHoldOffsets;
    /**
     * The string indices of the current menu's entries.
     */
    private int[] menuItems;

    /**
     * Loads what every scene needs: the font, the item sheet, the title, the music table, and the
     * saved record, decoded as the inverse of saveSettings.
     */
    public FightScreen(FinalFightMidlet midlet) {
        super(midlet);
        gameFont = new BitmapFont(loadPng(29));
        gameFont.loadResource(dataFileNames[29]);
        itemsImage = loadPng(27);
        itemsData = GameScreen.loadResource(dataFileNames[27]);
        titleImage = loadPng(28);
        titleData = GameScreen.loadResource(dataFileNames[28]);
        GameScreen.loadMusicTable(bgmFiles, new byte[bgmFiles.length]);
        GameScreen.loadRecord(saveBuffer, 56);
        for (int i = 0; i < 10; i++) {
            highScores[i] = (saveBuffer[i * 4] & 255) << 24 | (saveBuffer[i * 4 + 1] & 255) << 16 | (saveBuffer[i * 4 + 2] & 255) << 8 | saveBuffer[i * 4 + 3] & 255;
            highScores[i + 10] = saveBuffer[i + 40] & 255;
        }
        optionFlags[0] = (saveBuffer[50] & 64) == 0;
        optionFlags[1] = (saveBuffer[50] & 32) == 0;
        optionFlags[3] = (saveBuffer[50] & 8) != 0;
        highScores[21] = saveBuffer[51] & 255;
        highScores[20] = saveBuffer[52] & 255;
        highScores[22] = saveBuffer[53] & 255;
        highScores[23] = saveBuffer[54] & 255;
        difficulty = (short) highScores[23];
        unlockedFighters = saveBuffer[55];
        GameScreen.requestMute(!optionFlags[0]);
    }

    /**
     * Sets a scene up as it is entered: the menus their entries, the text pages their layout, and
     * each scene its soft keys.
     */
    public boolean updateScene() {
        super.updateScene();
        int pageHeight = GameScreen.bufferHeight - gameFont.getHeight() - (gameFont.getHeight() >> 2);
        this.setSoftKeys(" ", " ");
        switch (GameScreen.currentScene) {
            case 1:
                this.layoutSingleFont(GameScreen.strings[107], gameFont, GameScreen.bufferWidth - 2, pageHeight);
                this.setSoftKeys(" ", GameScreen.strings[99]);
                break;
            case 20:
                this.layoutSingleFont(GameScreen.strings[106], gameFont, GameScreen.bufferWidth - 2, pageHeight);
                this.setSoftKeys(" ", GameScreen.strings[99]);
                break;
            case 6:
                this.showControls(keyLayout);
                GameScreen.selectedIndex = 0;
                this.setSoftKeys(" ", GameScreen.strings[99]);
                break;
            case 2:
                GameScreen.requestStop();
                this.setMenu(new int[]{82, 83, 84, 85, 86, 87});
                this.setSoftKeys(GameScreen.strings[98], " ");
                break;
            case 5:
                this.setMenu(new int[]{93, 94, 95, 96, 97});
                this.setSoftKeys(GameScreen.strings[98], GameScreen.strings[99]);
                break;
            case 13:
                this.setMenu(new int[]{88, 89, 90, 91, 92});
                this.setSoftKeys(GameScreen.strings[98], GameScreen.strings[99]);
                break;
            case 4:
            case 7:
                this.setSoftKeys(GameScreen.strings[98], GameScreen.strings[99]);
                break;
            case 9:
                this.playStageMusic();
                break;
            case 3:
                this.setSoftKeys(" ", GameScreen.strings[100]);
                break;
        }
        return true;
    }

    private void setMenu(int[] items) {
        menuItems = items;
        GameScreen.selectionCount = items.length;
        GameScreen.selectedIndex = 0;
    }

    /**
     * The soft keys: in play the right one opens the pause menu; in menus the left one selects
     * and the right one goes back; in the ending the left one goes on.
     */
    public boolean consumeCommand() {
        Command command = GameScreen.pendingCommand;
        if (command == null) {
            return true;
        }
        GameScreen.pendingCommand = null;
        GameScreen.pendingDisplayable = null;
        boolean left = command == this.menuCommands[0];
        switch (GameScreen.currentScene) {
            case 3:
                if (!left) {
                    gamePaused = true;
                    GameScreen.changeScene(13);
                }
                break;
            case 2:
                if (left) {
                    this.selectMainMenuEntry();
                }
                break;
            case 13:
                if (left) {
                    this.selectPauseMenuEntry();
                } else {
                    gamePaused = false;
                    GameScreen.popScene();
                }
                break;
            case 5:
                if (left) {
                    this.activateSelection();
                } else {
                    GameScreen.popScene();
                }
                break;
            case 4:
                if (left && level != 0) {
                    GameScreen.changeScene(7);
                } else {
                    GameScreen.popScene();
                }
                break;
            case 7:
                if (left) {
                    this.confirmFighter();
                } else {
                    GameScreen.popScene();
                }
                break;
            case 1:
            case 6:
            case 20:
                if (!left) {
                    GameScreen.popScene();
                }
                break;
            case 16:
                if (left && sceneStep == 3) {
                    ++sceneStep;
                } else if (left && sceneStep > 4) {
                    this.resetToMainMenu();
                }
                break;
        }
        return true;
    }

    /**
     * Sets a section up to start again, as a new game, a continue and the loader do: nothing
     * spawned yet, the spawn gate open, no enemy waiting to enter, the player standing at the left
     * edge of the stage in the middle of the walkable band, nothing held or grabbing, no boss drop.
     */
    private void resetSection() {
        nextSpawnEntry = 0;
        spawnGateOpen = true;
        waitingEnemyCount = 0;
        playerAction = 7;
        actionTimer = 0;
        playerInControl = true;
        droppingIn = false;
        dropY = 0;
        invincible = false;
        blinkCounter = 0;
        sectionCleared = false;
        facing = 0;
        playerX = 0;
        playerY = 114;
        heldItem = -1;
        heldEnemy = -1;
        grabbingEnemy = -1;
        bossDropSlot = -1;
    }

    /**
     * Image i of imageFileNames, or null when it cannot be loaded.
     */
    private Image loadPng(int index) {
        try {
            return Image.createImage("/" + imageFileNames[index]);
        } catch (Exception e) {
            return null;
        }
    }

    private void drawSprite(Graphics g, Image image, byte[] data, int index, int x, int y, int flags) {
        drawSpriteFacing(g, image, data, index, x, y, flags, 0);
    }

    /**
     * Draws record index of a .dat table (8 bytes a record: source x, source y, width, height)
     * with its top-left corner at x, y. Facing 1 draws it mirrored.
     */
    private void drawSpriteFacing(Graphics g, Image image, byte[] data, int index, int x, int y, int flags, int facing) {
        int record = index << 3;
        g.drawRegion(image, data[record] & 0xFF, data[record + 1] & 0xFF, data[record + 2] & 0xFF, data[record + 3] & 0xFF,
                facing == 1 ? Sprite.TRANS_MIRROR : flags, x, y, Graphics.TOP | Graphics.LEFT);
    }

  public static byte[] spriteData3;
  private int finalBossKind;
  
  public boolean renderScene(Graphics screen, Graphics offscreen)
  {
    // levels below 4 take their pose table from the first set, later ones from the second
    short[][][] poseTable = this.level < 4 ? enemyPoseTable : enemyPoseAltTable;
    // When a full repaint is pending the whole visible area is cleared to black first, so no
    // earlier scene shows through.
    if (wasRepaintPending)
    {
      setClip(screen, -offsetX, -offsetY, getWidth(), getHeight());
      screen.setColor(0);
      screen.fillRect(-offsetX, -offsetY, getWidth(), getHeight());
      popClip(screen);
    }
    // The base class may draw the whole frame itself; in that case nothing scene-specific is
    // drawn.
    if (super.renderScene(screen, offscreen)) {
      return true;
    }
    int lineY;
    int bodyY;
    switch (currentScene)
    {
    case 9: 
      // This scene advances at most once every 60 ms, so the intro animation runs at a fixed pace
      // whatever the repaint rate.
      if (System.currentTimeMillis() - introFrameTime >= 60L)
      {
        introFrameTime = System.currentTimeMillis();
        drawStage(offscreen);
        flushBuffer();
        screen.setColor(0);
        screen.fillRect(0, 0, bufferWidth, 30);
        // A positive wipeWidth is the width of a black band closing from the right; it shrinks by 6
        // per tick before the intro text shows.
        if (this.wipeWidth > 0)
        {
          screen.fillRect(bufferWidth - this.wipeWidth, 30, this.wipeWidth, 94);
          this.wipeWidth = ((short)(this.wipeWidth - 6));
        }
        else if (this.playerX <= 57)
        {
          if (this.stageSection == 1)
          {
            gameFont.setColor(16711680);
            if (this.level == 1) {
              drawCentered(screen, strings[21], 16);
            } else if (this.level == 2) {
              drawCentered(screen, strings[22], 16);
            } else if (this.level == 3) {
              drawCentered(screen, strings[23], 16);
            }
            if (this.level == 4) {
              drawCentered(screen, strings[24], 16);
            } else if (this.level == 5) {
              drawCentered(screen, strings[25], 16);
            } else if (this.level == 6) {
              drawCentered(screen, strings[26], 16);
            }
            stringBuilder.setLength(0);
            drawCenteredBuffer(screen, stringBuilder.append(strings[20]).append(" ").append(this.level), 3);
          }
          this.playerX = ((short)(this.playerX + 3));
        }
        else if (this.sceneStep < 16)
        {
          if (this.stageSection == 1)
          {
            gameFont.setColor(16711680);
            drawCentered(screen, strings[27], 16);
            // Over ticks 0..7 the player turns round every second tick and is raised then
            // lowered by the same delta, so playerHeight returns to where it started.
            if (this.sceneStep < 8)
            {
              if (this.sceneStep % 2 == 0) {
                this.facing = ((short)-(this.facing - 1));
              }
              this.playerAction = 3;
              if ((this.sceneStep == 0) || (this.sceneStep == 2)) {
                // fighter must be 1..3 here, since attackDeltas has three entries; a value of 0
                // would index -1.
                this.playerHeight = ((short)(this.playerHeight - this.attackDeltas[(this.fighter - 1)]));
              } else if ((this.sceneStep == 4) || (this.sceneStep == 6)) {
                this.playerHeight = ((short)(this.playerHeight + this.attackDeltas[(this.fighter - 1)]));
              }
            }
            else
            {
              this.playerAction = 7;
              // Setting sceneStep to 16 stops the hop sequence; the next tick goes to scene 3.
              this.sceneStep = 16;
            }
            this.sceneStep = ((short)(this.sceneStep + 1));
          }
          else
          {
            this.playerAction = 7;
            this.sceneStep = 16;
          }
        }
        else
        {
          this.playerAction = 7;
          switchScene(3, true);
          this.sceneStep = 0;
          // Starting wipeWidth at -24 gives scene 10 its 16-tick banner phase before the wipe when
          // this round later ends.
          this.wipeWidth = -24;
        }
      }
      break;
    case 16: 
      // sceneStep steps through phases here: 0 drops the sprite to y 90, 1 holds for about 50
      // ticks, 2 drops it off screen past 180, 3 and 5 show text screens, 4 checks the score
      // table.
      if (this.sceneStep == 0)
      {
        if (this.playerY <= 90)
        {
          this.playerY = ((short)(this.playerY + 10));
          if (this.playerY > 90)
          {
            this.sceneStep = 1;
            this.wipeWidth = 0;
          }
        }
      }
      else if (this.sceneStep == 1)
      {
        if (this.wipeWidth <= 50) {
          this.wipeWidth = ((short)(this.wipeWidth + 1));
        } else {
          this.sceneStep = 2;
        }
      }
      else if (this.sceneStep == 2)
      {
        if (this.playerY <= 180) {
          this.playerY = ((short)(this.playerY + 10));
        } else {
          this.sceneStep = 3;
          repaintPending = true;
          setSoftKeys(strings[18], " ");
        }
      }
      else if (this.sceneStep == 3)
      {
        if (wasRepaintPending)
        {
          screen.setColor(0);
          screen.fillRect(-offsetX, -offsetY, getWidth(), getHeight());
          gameFont.setColor(16777215);
          // Five text lines are centred vertically as a block; each following line is one font
          // height lower.
          lineY = (bufferHeight - gameFont.getHeight() * 5) / 2;
          drawCentered(screen, strings[71], lineY);
          lineY += gameFont.getHeight();
          drawCentered(screen, strings[72], lineY);
          lineY += gameFont.getHeight();
          drawCentered(screen, strings[73], lineY);
          lineY += gameFont.getHeight();
          drawCentered(screen, strings[74], lineY);
          lineY += gameFont.getHeight();
          drawCentered(screen, strings[75], lineY);
        }
      }
      else if (this.sceneStep == 4)
      {
        // -1 means the score made no table; scene 14 prints this index plus one as the rank.
        highScoreIndex = -1;
        // Scan only the ten score slots for the first one this score beats strictly; a tie with a
        // stored score does not displace it.
        for (int i = 0; i < 10; i++) {
          if (this.score > highScores[i])
          {
            highScoreIndex = i;
            break;
          }
        }
        if (highScoreIndex > -1)
        {
          // shift lower scores (0..9) and their levels (10..19) down one place
          for (int i = 9; i > highScoreIndex; i--)
          {
            highScores[i] = highScores[(i - 1)];
            highScores[(i + 10)] = highScores[(i + 10 - 1)];
          }
          // Insert the new score at the found slot and store the level ten entries later, so slots
          // 0..9 and 10..19 stay paired by rank.
          highScores[highScoreIndex] = this.score;
          highScores[(highScoreIndex + 10)] = this.level;
          switchScene(14, true);
        }
        else
        {
          this.sceneStep = 5;
          repaintPending = true;
          setSoftKeys(strings[18], " ");
        }
      }
      else if ((this.sceneStep == 5) && 
        (wasRepaintPending))
      {
        screen.setColor(0);
        screen.fillRect(-offsetX, -offsetY, getWidth(), getHeight());
        gameFont.setColor(16777215);
        lineY = (bufferHeight - gameFont.getHeight() * 5) / 2;
        drawCentered(screen, strings[60], lineY);
        lineY += gameFont.getHeight();
        drawCentered(screen, strings[58], lineY);
        lineY += gameFont.getHeight() * 2;
        drawCentered(screen, strings[67], lineY);
        lineY += gameFont.getHeight();
        drawCentered(screen, strings[68], lineY);
      }
      // During the falling phases the screen is cleared each frame and three random streaks 20..39
      // pixels long are drawn behind the sprite.
      if (this.sceneStep < 3)
      {
        screen.setColor(0);
        screen.fillRect(-offsetX, -offsetY, getWidth(), getHeight());
        screen.setColor(16777215);
        for (int i = 0; i < 3; i++)
        {
          // Math.abs on the remainder keeps coordinates inside 0..bufferWidth-1, since nextInt may
          // be negative.
          int streakX = Math.abs(random.nextInt() % bufferWidth);
          int streakY = Math.abs(random.nextInt() % bufferHeight);
          screen.drawLine(streakX, streakY, streakX, streakY + (Math.abs(random.nextInt() % 20) + 20));
        }
        // Row 8 of the pose table for finalBossKind lists the sprite parts to draw; each part gets its
        // offsets from enemyPartX/enemyPartY, with x based at 60 and y following playerY.
        for (int i = 0; i < poseTable[this.finalBossKind][8].length; i++) {
          drawSpriteFacing(screen, this.enemyImages[0][this.loadedKinds[this.kindLoadSlot[this.finalBossKind]]], enemySpriteData[this.loadedKinds[this.kindLoadSlot[this.finalBossKind]]], poseTable[this.finalBossKind][8][i], 60 + enemyPartX[this.kindLoadSlot[this.finalBossKind]][0][poseTable[this.finalBossKind][8][i]], this.playerY + enemyPartY[this.kindLoadSlot[this.finalBossKind]][0][poseTable[this.finalBossKind][8][i]], 0, 0);
        }
      }
      break;
    case 19: 
      if (wasRepaintPending)
      {
        offscreen.setColor(0);
        offscreen.fillRect(0, 0, bufferWidth, bufferHeight);
        this.bossDropSlot = -1;
        // The player sprite is drawn only once sceneStep is past 10; before that only the black
        // fill and the text show.
        if (this.sceneStep > 10) {
          for (int m = 0; m < this.frameCounts[this.playerAction]; m++)
          {
            drawSpriteFacing(offscreen, this.playerImages[0], playerSpriteData, this.actionFrames[this.playerAction][m], this.loadingPlayerX + this.frameOffsetX[0][this.actionFrames[this.playerAction][m]], 85 + this.frameOffsetY[0][this.actionFrames[this.playerAction][m]], 0, 0);
          }
        }
        setClip(offscreen, -offsetX, -offsetY, getWidth(), getHeight());
        drawCentered(offscreen, strings[78], bufferHeight - (bufferHeight >> 2));
        popClip(offscreen);
        flushBuffer();
      }
      break;
    case 1: 
      lineY = gameFont.getHeight() >> 2;
      if (wasRepaintPending)
      {
        gameFont.drawCentered(screen, bufferWidth, lineY, strings[4], 0);
      }
      else if (wasSelectionChanged)
      {
        screen.setColor(0);
        screen.fillRect(1, lineY + gameFont.getHeight(), super.boxWidth, super.boxHeight);
      }
      if ((wasRepaintPending) || (wasSelectionChanged)) {
        drawText(screen, 1, lineY + gameFont.getHeight());
      }
      break;
    case 11: 
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        gameFont.setColor(16777215);
        drawCentered(screen, strings[58], (bufferHeight - gameFont.getHeight()) / 2);
      }
      break;
    case 12: 
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        gameFont.setColor(16777215);
        drawCentered(screen, strings[77], (bufferHeight - gameFont.getHeight()) / 2);
      }
      break;
    case 13: 
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        stringBuilder.setLength(0);
        gameFont.setColor(16711680);
        // The shift binds after the addition, so this is the midpoint of offsetY's negative plus
        // the height less a quarter of a font line.
        lineY = -offsetY + (bufferHeight - (gameFont.getHeight() >> 2)) >> 1;
        drawCentered(screen, strings[29], lineY);
        gameFont.setColor(16777215);
        lineY += (gameFont.getHeight() << 1);
        screen.setColor(0);
        screen.fillRect(0, lineY, bufferWidth, gameFont.getHeight());
        drawCenteredBuffer(screen, stringBuilder.append("< ").append(strings[menuItems[selectedIndex]]).append(" >"), lineY);
      }
      break;
    case 14: 
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        gameFont.setColor(16777215);
        lineY = (bufferHeight - gameFont.getHeight() * 5) / 2;
        drawCentered(screen, strings[59], lineY);
        lineY += gameFont.getHeight() * 2;
        stringBuilder.setLength(0);
        stringBuilder.append(strings[6]).append(": ").append(highScoreIndex + 1);
        drawCenteredBuffer(screen, stringBuilder, lineY);
        lineY += gameFont.getHeight();
        stringBuilder.setLength(0);
        stringBuilder.append(strings[20]).append(": ").append(this.level);
        drawCenteredBuffer(screen, stringBuilder, lineY);
        lineY += gameFont.getHeight();
        stringBuilder.setLength(0);
        stringBuilder.append(strings[7]).append(": ").append(this.score);
        drawCenteredBuffer(screen, stringBuilder, lineY);
      }
      break;
    case 17: 
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        screen.setColor(0);
        gameFont.setColor(16777215);
        lineY = (bufferHeight - gameFont.getHeight() * 4) / 2;
        drawCentered(screen, strings[76], lineY);
        lineY += gameFont.getHeight() * 2;
        screen.fillRect(0, lineY, bufferWidth, gameFont.getHeight() * 2);
        stringBuilder.setLength(0);
        stringBuilder.append(this.continueSelected ? "> " : "  ").append(strings[8]);
        drawCentered(screen, stringBuilder.toString(), lineY);
        lineY += gameFont.getHeight();
        stringBuilder.setLength(0);
        stringBuilder.append(this.continueSelected ? "  " : "> ").append(strings[9]);
        drawCentered(screen, stringBuilder.toString(), lineY);
      }
      break;
    case 5: 
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        setClip(screen, 0, 0, bufferWidth, bufferHeight);
        screen.setColor(0);
        screen.fillRect(0, 0, bufferWidth, bufferHeight);
        // The title and its gap take two line heights, so the block is selectionCount + 2 lines
        // tall when centred.
        lineY = (bufferHeight - gameFont.getHeight() * (selectionCount + 2)) / 2;
        gameFont.setColor(16711680);
        drawCentered(screen, strings[46], lineY);
        lineY += gameFont.getHeight() * 2;
        for (int i = 0; i < selectionCount; i++)
        {
          if (i == selectedIndex)
          {
            gameFont.setColor(16777215);
            gameFont.drawString(screen, ">", 0, lineY);
          }
          else
          {
            gameFont.setColor(12632256);
          }
          gameFont.drawString(screen, strings[menuItems[i]], gameFont.getStringWidth("> "), lineY);
          switch (i)
          {
          // Row 3 shows the difficulty only while the game is not paused; rows 0..2 show on/off
          // labels from optionFlags slots 3, 0 and 1.
          case 3: 
            if (!gamePaused)
            {
              stringBuilder.setLength(0);
              stringBuilder.append(this.difficulty == 0 ? strings[55] : this.difficulty == 1 ? strings[56] : strings[57]);
              gameFont.drawString(screen, stringBuilder.toString(), bufferWidth - gameFont.getStringWidth(stringBuilder.toString()), lineY);
            }
            break;
          case 0: 
            stringBuilder.setLength(0);
            stringBuilder.append(optionFlags[3] ? strings[48] : strings[49]);
            gameFont.drawString(screen, stringBuilder.toString(), bufferWidth - gameFont.getStringWidth(stringBuilder.toString()), lineY);
            break;
          case 1: 
            stringBuilder.setLength(0);
            stringBuilder.append(optionFlags[0] ? strings[51] : strings[52]);
            gameFont.drawString(screen, stringBuilder.toString(), bufferWidth - gameFont.getStringWidth(stringBuilder.toString()), lineY);
            break;
          case 2: 
            stringBuilder.setLength(0);
            stringBuilder.append(optionFlags[1] ? strings[51] : strings[52]);
            gameFont.drawString(screen, stringBuilder.toString(), bufferWidth - gameFont.getStringWidth(stringBuilder.toString()), lineY);
            break;
          }
          lineY += gameFont.getHeight();
        }
        popClip(screen);
      }
      break;
    case 10: 
      requestStop();
      // wipeWidth counts up from -24 (set when scene 9 ends); while it is -8 or less the scene is
      // redrawn with the level banner, then from above -8 it grows by 6 per frame as a black wipe
      // from the left, up to 126.
      if (this.wipeWidth <= -8)
      {
        drawStage(offscreen);
        flushBuffer();
        screen.setColor(0);
        screen.fillRect(0, 0, bufferWidth, 30);
        if (this.stageSection > 3)
        {
          gameFont.setColor(16711680);
          stringBuilder.setLength(0);
          drawCenteredBuffer(screen, stringBuilder.append(strings[20]).append(" ").append(this.level), 3);
          drawCentered(screen, strings[28], 16);
        }
        this.wipeWidth = ((short)(this.wipeWidth + 1));
      }
      else if (this.wipeWidth < 126)
      {
        drawStage(offscreen);
        flushBuffer();
        screen.setColor(0);
        screen.fillRect(0, 0, bufferWidth, 30);
        screen.fillRect(0, 30, this.wipeWidth, 94);
        this.wipeWidth = ((short)(this.wipeWidth + 6));
      }
      else if (this.stageSection > 3)
      {
        this.sceneStep = 0;
        // Levels run 1..6; clearing level 6 frees the player sprite sheet and its data and ends on
        // scene 11 instead of advancing.
        if (this.level < 6)
        {
          // Slot 20 of the score table holds a separate counter, raised by one per cleared level
          // and capped at 6 before it is saved.
          if (highScores[20] < 6)
          {
            highScores[20] += 1;
            saveSettings();
          }
          this.level = ((short)(this.level + 1));
          this.stageSection = 1;
          switchScene(18, true);
          repaint();
          this.playerDamage = 0;
          System.gc();
          this.sceneStep = 0;
        }
        else
        {
          this.playerImages[0] = null;
          playerSpriteData = null;
          System.gc();
          switchScene(11, true);
          saveSettings();
        }
      }
      else
      {
        switchScene(18, true);
        repaint();
        System.gc();
        this.sceneStep = 0;
      }
      break;
    case 4: 
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        // The level choice is capped at 6 before drawing, since only levels 1..6 have titles; 0
        // shows its own label.
        if (this.level > 6) {
          this.level = 6;
        }
        lineY = (bufferHeight - (gameFont.getHeight() * 7 + gameFont.getHeight() / 2)) / 2;
        gameFont.setColor(16711680);
        drawCentered(screen, strings[11], lineY);
        lineY += gameFont.getHeight() * 2;
        screen.setColor(0);
        screen.fillRect(0, lineY, bufferWidth, gameFont.getHeight());
        gameFont.setColor(16777215);
        stringBuilder.setLength(0);
        stringBuilder.append("< ");
        if (this.level == 0) {
          stringBuilder.append(strings[80]);
        } else {
          stringBuilder.append(strings[20]).append(" ").append(this.level);
        }
        stringBuilder.append(" >");
        drawCenteredBuffer(screen, stringBuilder, lineY);
        lineY += gameFont.getHeight() * 2;
        if (this.level == 0) {
          screen.setColor(0);
        } else {
          // The description band is tinted (colour 119) only when a real level is chosen; level 0
          // leaves it black.
          screen.setColor(119);
        }
        screen.fillRect(0, lineY - gameFont.getHeight() / 2, bufferWidth, gameFont.getHeight() * 2);
        screen.setColor(0);
        if (this.level > 0)
        {
          gameFont.setColor(16777215);
          stringBuilder.setLength(0);
          if (this.level == 1) {
            drawCentered(screen, strings[21], lineY);
          } else if (this.level == 2) {
            drawCentered(screen, strings[22], lineY);
          } else if (this.level == 3) {
            drawCentered(screen, strings[23], lineY);
          } else if (this.level == 4) {
            drawCentered(screen, strings[24], lineY);
          } else if (this.level == 5) {
            drawCentered(screen, strings[25], lineY);
          } else if (this.level == 6) {
            drawCentered(screen, strings[26], lineY);
          }
        }
      }
      break;
    case 0: 
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        gameFont.setColor(16777215);
        drawCentered(screen, strings[78], (bufferHeight - gameFont.getHeight()) / 2);
      }
      break;
    case 7: 
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        lineY = (bufferHeight - (gameFont.getHeight() * 7 + gameFont.getHeight() / 2)) / 2;
        gameFont.setColor(16711680);
        drawCentered(screen, strings[30], lineY);
        lineY += gameFont.getHeight() * 2;
        screen.setColor(0);
        screen.fillRect(0, lineY, bufferWidth, gameFont.getHeight());
        // fighter 0 shows a plain label and a black band; fighters 1..5 each show a name plus two
        // description lines.
        if (this.fighter == 0) {
          screen.setColor(0);
        } else {
          screen.setColor(119);
        }
        screen.fillRect(0, lineY + gameFont.getHeight() * 2, bufferWidth, gameFont.getHeight() * 2);
        gameFont.setColor(16777215);
        stringBuilder.setLength(0);
        if (this.fighter == 0)
        {
          drawCenteredBuffer(screen, stringBuilder.append("< ").append(strings[80]).append(" >"), lineY);
        }
        else if (this.fighter == 1)
        {
          drawCenteredBuffer(screen, stringBuilder.append("< ").append(strings[31]).append(" >"), lineY);
          lineY += gameFont.getHeight() * 2;
          drawCentered(screen, strings[32], lineY);
          lineY += gameFont.getHeight();
          drawCentered(screen, strings[33], lineY);
        }
        else if (this.fighter == 2)
        {
          drawCenteredBuffer(screen, stringBuilder.append("< ").append(strings[34]).append(" >"), lineY);
          lineY += gameFont.getHeight() * 2;
          drawCentered(screen, strings[35], lineY);
          lineY += gameFont.getHeight();
          drawCentered(screen, strings[36], lineY);
        }
        else if (this.fighter == 3)
        {
          drawCenteredBuffer(screen, stringBuilder.append("< ").append(strings[37]).append(" >"), lineY);
          lineY += gameFont.getHeight() * 2;
          drawCentered(screen, strings[38], lineY);
          lineY += gameFont.getHeight();
          drawCentered(screen, strings[39], lineY);
        }
        else if (this.fighter == 4)
        {
          drawCenteredBuffer(screen, stringBuilder.append("< ").append(strings[40]).append(" >"), lineY);
          lineY += gameFont.getHeight() * 2;
          drawCentered(screen, strings[41], lineY);
          lineY += gameFont.getHeight();
          drawCentered(screen, strings[42], lineY);
        }
        else if (this.fighter == 5)
        {
          drawCenteredBuffer(screen, stringBuilder.append("< ").append(strings[43]).append(" >"), lineY);
          lineY += gameFont.getHeight() * 2;
          drawCentered(screen, strings[44], lineY);
          lineY += gameFont.getHeight();
          drawCentered(screen, strings[45], lineY);
        }
      }
      break;
    case 8: 
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        gameFont.setColor(16777215);
        drawCentered(screen, strings[78], bufferHeight - (bufferHeight >> 2));
      }
      break;
    case 2: 
      // titleData bytes 2 and 3 are read unsigned as the logo width and height; the logo and four
      // text lines are centred as one block.
      lineY = (bufferHeight - ((titleData[3] & 0xFF) + 4 * gameFont.getHeight())) / 2;
      if ((wasRepaintPending) || (wasSelectionChanged)) {
        drawSprite(screen, this.titleImage, titleData, 0, bufferWidth - (titleData[2] & 0xFF) >> 1, lineY, 0);
      }
      lineY += ((titleData[3] & 0xFF) + gameFont.getHeight());
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        screen.setColor(0);
        screen.fillRect(0, lineY, bufferWidth, gameFont.getHeight());
        stringBuilder.setLength(0);
        gameFont.setColor(16777215);
        drawCenteredBuffer(screen, stringBuilder.append("< ").append(strings[menuItems[selectedIndex]]).append(" >"), lineY);
        lineY += gameFont.getHeight() * 2;
        // The footer line is pulled up so it never runs past the bottom edge on short screens.
        if (lineY > bufferHeight - gameFont.getHeight()) {
          lineY = bufferHeight - gameFont.getHeight();
        }
        stringBuilder.setLength(0);
        drawCenteredBuffer(screen, stringBuilder.append("©BRIGHTFORGE 2006"), lineY);
      }
      break;
    case 3: 
      drawStage(offscreen);
      flushBuffer();
      break;
    case 6: 
      if ((wasRepaintPending) || (wasSelectionChanged) || (super.needsRedraw)) {
        resetClip(screen);
      }
      lineY = gameFont.getHeight() >> 2;
      bodyY = lineY + gameFont.getHeight();
      if (wasRepaintPending)
      {
        stringBuilder.setLength(0);
        stringBuilder.append("= ").append(strings[102]).append(" =");
        gameFont.drawCentered(screen, bufferWidth, lineY, stringBuilder.toString(), 0);
      }
      else if (wasSelectionChanged)
      {
        screen.setColor(0);
        screen.fillRect(0, bodyY, bufferWidth, gameFont.getHeight());
      }
      if (super.needsRedraw)
      {
        screen.setColor(0);
        screen.fillRect(1, bodyY, super.boxWidth, super.boxHeight);
      }
      if ((wasRepaintPending) || (super.needsRedraw))
      {
        // The text body is drawn only when the first entry is selected; needsRedraw is cleared
        // either way so the box is not redrawn again.
        if (selectedIndex < 1) {
          drawText(screen, 1, bodyY);
        }
        super.needsRedraw = false;
      }
      break;
    case 20: 
      lineY = gameFont.getHeight() >> 2;
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        resetClip(screen);
        gameFont.drawCentered(screen, bufferWidth, lineY, strings[5], 0);
        screen.setColor(0);
        screen.fillRect(1, lineY + gameFont.getHeight(), super.boxWidth, super.boxHeight);
        drawText(screen, 1, lineY + gameFont.getHeight());
      }
      break;
    }
    return true;
  }
    private short goArrowTimer;
    private int lastCameraX;

    // Stages 1 to 3 and the later stages each have two tracks; section 3 uses the second one
    private void playStageMusic() {
        // Stages 1 to 3 use tracks 0 and 1, and every other stage uses tracks 2 and 3. Each pair's
        // second track belongs to section 3. Both loop.
        if (level >= 1 && level <= 3) {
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
        short[][][] frames = level < 4 ? enemyPoseTable : enemyPoseAltTable;
        short[][] replacementFrames = level < 4 ? jumpPoseTable : jumpPoseAltTable;
        short savedAction = 0;
        // The clip covers the whole view, including any offset border, so the black fill clears
        // everything before the background is drawn.
        GameScreen.setClip(graphics, -GameScreen.offsetX, -GameScreen.offsetY, getWidth(), getHeight());
        graphics.setColor(0);
        graphics.fillRect(-GameScreen.offsetX, -GameScreen.offsetY, getWidth(), getHeight());
        GameScreen.resetClip(graphics);
        // Background: three rows of 12-pixel wide tile columns
        for (int tile = 0; tile < Math.min(33, backTileCount); tile++) {
            // Tiles are stored three per 12-pixel column, so the camera's column is cameraX / 12
            // and the sub-column scroll is cameraX % 12. For example, with cameraX = 30 and
            // tile = 4, the index is 4 + 2 * 3 = 10, x = 12 * 1 - 6 = 6 and y = 1 * 32 + 30 = 62.
            // backTiles must hold entries up to the last visible column plus one.
            drawSprite(graphics, backImage, backData, backTiles[tile + cameraX / 12 * 3], 12 * (tile / 3) - cameraX % 12, tile % 3 * 32 + 30, 0);
        }
        // When the camera crosses into a new 12-pixel column, the column entering at the right
        // edge (x = 120) is drawn and lastCameraX catches up. Scrolling also restarts the go
        // arrow's waiting count, but not while the arrow is flashing.
        if (cameraX / 12 > lastCameraX / 12) {
            for (int tile = 0; tile < 3; tile++) {
                drawSprite(graphics, backImage, backData, backTiles[tile + (cameraX + 120) / 12 * 3], 120, tile % 3 * 32, 0);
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
        buildSortOrder();
        // Draw list entries: 0 = player, 1 = enemy, -1 = container, -2 = item
        for (int entry = 0; entry < 39; entry++) {
            if (drawType[entry] == 0) {
                // Normally the player shows on even blink counts. While invincible, the player
                // shows for 2 of every 4 counts, phased from 18.
                if (!invincible && blinkCounter % 2 == 0 || invincible && (blinkCounter - 18) % 4 < 2) {
                    int shake = 0;
                    // Action 9 jitters the sprite one pixel sideways: frame 1 and frame 0 push in
                    // opposite directions, mirrored by facing.
                    if (playerAction == 9) {
                        if (actionTimer == 1) {
                            if (facing == 0) {
                                shake = -1;
                            } else {
                                shake = 1;
                            }
                        } else if (actionTimer == 0) {
                            if (facing == 0) {
                                shake = 1;
                            } else {
                                shake = -1;
                            }
                        } else if (actionTimer == -1) {
                            shake = 0;
                        }
                    }
                    for (int part = 0; part < frameCounts[playerAction]; part++) {
                        short sprite = actionFrames[playerAction][part];
                        // For characters 1, 3 and 4 facing 1, part 10 is drawn with sprite 13. Its
                        // position still uses part 10's offsets, because the offset lookup goes
                        // through actionFrames and not through sprite.
                        if ((fighter == 1 || fighter == 3 || fighter == 4) && actionFrames[playerAction][part] == 10 && facing == 1) {
                            sprite = 13;
                        }
                        // While dropping in, the sprite is anchored to dropY rather than playerY,
                        // and playerHeight carries the vertical offset. The -6 shift applies to
                        // every sprite in this method.
                        drawSpriteFacing(graphics, playerImages[facing], playerSpriteData, sprite, playerX + frameOffsetX[facing][actionFrames[playerAction][part]] - cameraX + shake,
                                (droppingIn ? dropY : playerY) + frameOffsetY[facing][actionFrames[playerAction][part]] + playerHeight - 6, 0, facing);
                    }
                }
                // The hit spark's timer is counted down here, so it lasts as many frames as are
                // actually drawn.
                if ((playerAction == 9 || playerAction == 11 || playerAction == 10) && hitSparkTimer > 0) {
                    drawSprite(graphics, itemsImage, itemsData, 21, playerX - cameraX - 10, playerY - 40 - 6, 0);
                    hitSparkTimer--;
                }
            } else if (drawType[entry] == 1) {
                // Enemies in action -1 or 17 are not drawn at all, and neither are their effects
                // or hit sparks.
                if (enemyState[drawIndex[entry]] != -1 && enemyState[drawIndex[entry]] != 17) {
                    // Boss shots are drawn before the enemy, so the enemy sprite covers them.
                    // Shots are 3 pixels wide in early stages and 8 in later ones.
                    if ((enemyType[drawIndex[entry]] == shooterBossKind || enemyType[drawIndex[entry]] == finalBossKind) && inSpecialMove[drawIndex[entry]]) {
                        graphics.setColor(0);
                        for (int piece = 0; piece < bossShotCount; piece++) {
                            if (level < 4) {
                                graphics.fillRect(bossShotX[piece] - cameraX, bossShotY[piece] + bossShotHeight[piece], 3, 2);
                            } else {
                                graphics.fillRect(bossShotX[piece] - cameraX, bossShotY[piece] + bossShotHeight[piece], 8, 2);
                            }
                        }
                    }
                    if (blinkTimer[drawIndex[entry]] % 2 == 0) {
                        int shake = 0;
                        if (enemyState[drawIndex[entry]] == 4) {
                            if (enemyStateTimer[drawIndex[entry]] == 3) {
                                if (enemyFacing[drawIndex[entry]] == 0) {
                                    shake = -1;
                                } else {
                                    shake = 1;
                                }
                            } else if (enemyStateTimer[drawIndex[entry]] == 2) {
                                if (enemyFacing[drawIndex[entry]] == 0) {
                                    shake = 1;
                                } else {
                                    shake = -1;
                                }
                            } else if (enemyStateTimer[drawIndex[entry]] == 1) {
                                shake = 0;
                            }
                        }
                        // Some kinds show other frames for actions 10, 11 and 12; the action is restored after drawing
                        if (enemyState[drawIndex[entry]] == 10 && enemyType[drawIndex[entry]] != throwerKind && enemyType[drawIndex[entry]] != finalBossKind && replacementFrames[enemyType[drawIndex[entry]]].length > 0) {
                            savedAction = enemyState[drawIndex[entry]];
                            enemyState[drawIndex[entry]] = replacementFrames[enemyType[drawIndex[entry]]][enemyJumpStep[drawIndex[entry]]];
                        }
                        if (enemyState[drawIndex[entry]] == 11 && enemyType[drawIndex[entry]] != summonerBossKind && replacementFrames[enemyType[drawIndex[entry]]].length > 0) {
                            savedAction = enemyState[drawIndex[entry]];
                            enemyState[drawIndex[entry]] = replacementFrames[enemyType[drawIndex[entry]]][enemyJumpStep[drawIndex[entry]]];
                        }
                        if (enemyState[drawIndex[entry]] == 12 && enemyType[drawIndex[entry]] == finalBossKind && replacementFrames[enemyType[drawIndex[entry]]].length > 0) {
                            savedAction = enemyState[drawIndex[entry]];
                            enemyState[drawIndex[entry]] = replacementFrames[enemyType[drawIndex[entry]]][enemyJumpStep[drawIndex[entry]]];
                        }
                        // The loop bound is read after any replacement, so it uses the replaced
                        // action's part list.
                        for (int part = 0; part < frames[enemyType[drawIndex[entry]]][enemyState[drawIndex[entry]]].length; part++) {
                            // This nudge changes the shared per-slot offset table. It must be
                            // undone after drawing (see the matching block below), or the offset
                            // would drift by one pixel every frame.
                            if (enemyType[drawIndex[entry]] == 2 && enemyState[drawIndex[entry]] == 2 && part == 0) {
                                enemyPartY[kindLoadSlot[enemyType[drawIndex[entry]]]][enemyFacing[drawIndex[entry]]][frames[enemyType[drawIndex[entry]]][enemyState[drawIndex[entry]]][part]]--;
                            }
                            // The boss's first part is raised 3 pixels for actions 15, 11 and 12.
                            // Like the nudge above, this is restored after the part is drawn.
                            if (enemyType[drawIndex[entry]] == finalBossKind && part == 0
                                    && (enemyState[drawIndex[entry]] == 15 || enemyState[drawIndex[entry]] == 11 || enemyState[drawIndex[entry]] == 12)) {
                                enemyPartY[kindLoadSlot[enemyType[drawIndex[entry]]]][enemyFacing[drawIndex[entry]]][frames[enemyType[drawIndex[entry]]][enemyState[drawIndex[entry]]][part]] -= 3;
                            }
                            // For the knife kind, action 13 reuses action 4's sprite parts, but
                            // the loop count comes from action 13's list. Action 4's list
                            // therefore needs at least as many entries as action 13's.
                            if (enemyType[drawIndex[entry]] == knifeBossKind && enemyState[drawIndex[entry]] == 13) {
                                drawSpriteFacing(graphics, enemyImages[enemyFacing[drawIndex[entry]]][loadedKinds[kindLoadSlot[enemyType[drawIndex[entry]]]]], enemySpriteData[loadedKinds[kindLoadSlot[enemyType[drawIndex[entry]]]]],
                                        frames[enemyType[drawIndex[entry]]][4][part],
                                        enemyX[drawIndex[entry]] + enemyPartX[kindLoadSlot[enemyType[drawIndex[entry]]]][enemyFacing[drawIndex[entry]]][frames[enemyType[drawIndex[entry]]][4][part]] - cameraX + shake,
                                        enemyY[drawIndex[entry]] + enemyPartY[kindLoadSlot[enemyType[drawIndex[entry]]]][enemyFacing[drawIndex[entry]]][frames[enemyType[drawIndex[entry]]][4][part]] + enemyHeight[drawIndex[entry]]
                                        - 6, 0, enemyFacing[drawIndex[entry]]);
                            } else {
                                drawSpriteFacing(graphics, enemyImages[enemyFacing[drawIndex[entry]]][loadedKinds[kindLoadSlot[enemyType[drawIndex[entry]]]]], enemySpriteData[loadedKinds[kindLoadSlot[enemyType[drawIndex[entry]]]]],
                                        frames[enemyType[drawIndex[entry]]][enemyState[drawIndex[entry]]][part],
                                        enemyX[drawIndex[entry]] + enemyPartX[kindLoadSlot[enemyType[drawIndex[entry]]]][enemyFacing[drawIndex[entry]]][frames[enemyType[drawIndex[entry]]][enemyState[drawIndex[entry]]][part]] - cameraX
                                        + shake,
                                        enemyY[drawIndex[entry]] + enemyPartY[kindLoadSlot[enemyType[drawIndex[entry]]]][enemyFacing[drawIndex[entry]]][frames[enemyType[drawIndex[entry]]][enemyState[drawIndex[entry]]][part]]
                                        + enemyHeight[drawIndex[entry]] - 6, 0, enemyFacing[drawIndex[entry]]);
                            }
                            // Undoes the one-pixel nudge applied before drawing, leaving the
                            // shared table as it was.
                            if (enemyType[drawIndex[entry]] == 2 && enemyState[drawIndex[entry]] == 2 && part == 0) {
                                enemyPartY[kindLoadSlot[enemyType[drawIndex[entry]]]][enemyFacing[drawIndex[entry]]][frames[enemyType[drawIndex[entry]]][enemyState[drawIndex[entry]]][part]]++;
                            }
                            // Undoes the 3-pixel boss lift applied before drawing.
                            if (enemyType[drawIndex[entry]] == finalBossKind && part == 0
                                    && (enemyState[drawIndex[entry]] == 15 || enemyState[drawIndex[entry]] == 11 || enemyState[drawIndex[entry]] == 12)) {
                                enemyPartY[kindLoadSlot[enemyType[drawIndex[entry]]]][enemyFacing[drawIndex[entry]]][frames[enemyType[drawIndex[entry]]][enemyState[drawIndex[entry]]][part]] += 3;
                            }
                        }
                        // savedAction is shared by all entries, so it is reset to 0 once the real
                        // action is restored. Actions 10 to 12 are all above 0, so the test always
                        // catches a replacement.
                        if (savedAction > 0) {
                            enemyState[drawIndex[entry]] = savedAction;
                            savedAction = 0;
                        }
                    }
                    if (enemyAnimA[drawIndex[entry]] >= 0) {
                        // Knife entries are read in pairs per facing, indexed as knife + facing *
                        // 2. enemyAmmo must therefore stay at 2 or below.
                        for (int knife = 0; knife < enemyAmmo[drawIndex[entry]]; knife++) {
                            if (enemyType[drawIndex[entry]] == knifeBossKind && (enemyState[drawIndex[entry]] == 1 || enemyState[drawIndex[entry]] == 2 || enemyState[drawIndex[entry]] == 0
                                    || enemyState[drawIndex[entry]] == 3 || enemyState[drawIndex[entry]] == 10 || enemyState[drawIndex[entry]] == 11 || enemyState[drawIndex[entry]] == 13)) {
                                short offsetX;
                                short offsetY;
                                short sprite;
                                if (enemyState[drawIndex[entry]] != 3 && enemyState[drawIndex[entry]] != 10 && enemyState[drawIndex[entry]] != 11) {
                                    // In action 13, knife 0 is moved 14 pixels toward the facing
                                    // side and 3 pixels down, and knife 1 is moved 7 pixels up.
                                    // For example, with facing 1 and knife 0, offsetX = -49 + 14 =
                                    // -35, offsetY = -30 + 3 = -27 and sprite = 2, so effect
                                    // sprite 10 is drawn.
                                    if (enemyState[drawIndex[entry]] == 13) {
                                        if (knife == 0) {
                                            offsetX = (short) (knifeOffsetXTable[0][knife + enemyFacing[drawIndex[entry]] * 2] + (enemyFacing[drawIndex[entry]] == 1 ? 14 : -14));
                                            offsetY = (short) (knifeOffsetYTable[0][knife + enemyFacing[drawIndex[entry]] * 2] + 3);
                                            sprite = (short) (enemyFacing[drawIndex[entry]] * 2);
                                        } else {
                                            offsetX = (short) (knifeOffsetXTable[0][knife + enemyFacing[drawIndex[entry]] * 2] + (enemyFacing[drawIndex[entry]] == 1 ? 0 : 0));
                                            offsetY = (short) (knifeOffsetYTable[0][knife + enemyFacing[drawIndex[entry]] * 2] - 7);
                                            sprite = (short) (enemyFacing[drawIndex[entry]] * 2);
                                        }
                                    } else {
                                        // For actions 0 to 2, the second offset row is used.
                                        // Facing 0 draws sprites 1 and 3 for knives 0 and 1;
                                        // facing 1 draws them in the reverse order, 3 and 1.
                                        offsetX = knifeOffsetXTable[1][2 * enemyFacing[drawIndex[entry]] + knife];
                                        offsetY = knifeOffsetYTable[1][2 * enemyFacing[drawIndex[entry]] + knife];
                                        if (enemyFacing[drawIndex[entry]] == 0) {
                                            sprite = (short) (1 + 2 * knife);
                                        } else {
                                            sprite = (short) (3 - 2 * knife);
                                        }
                                    }
                                } else {
                                    // Actions 3, 10 and 11 use the first row unchanged, with one
                                    // sprite per facing (0 or 2).
                                    offsetX = knifeOffsetXTable[0][knife + enemyFacing[drawIndex[entry]] * 2];
                                    offsetY = knifeOffsetYTable[0][knife + enemyFacing[drawIndex[entry]] * 2];
                                    sprite = (short) (enemyFacing[drawIndex[entry]] * 2);
                                }
                                drawSprite(graphics, itemsImage, itemsData, 8 + sprite, enemyX[drawIndex[entry]] + offsetX - cameraX, enemyY[drawIndex[entry]] + offsetY - 6, 0);
                            }
                        }
                    }
                    // Like the player's spark, the enemy spark timer counts down only on frames
                    // the enemy is drawn.
                    if (enemySparkTimer[drawIndex[entry]] > 0) {
                        drawSprite(graphics, itemsImage, itemsData, 21, enemyX[drawIndex[entry]] - cameraX, enemyY[drawIndex[entry]] - 30 + enemyHeight[drawIndex[entry]] - 6, 0);
                        enemySparkTimer[drawIndex[entry]]--;
                    }
                }
            } else if (drawType[entry] == -1) {
                if (containerState[drawIndex[entry]] != -1 && containerBlinkTimer[drawIndex[entry]] % 2 == 0) {
                    // Container states 0 and 1 are drawn as two parts, each with its own position
                    // and height. Every other state is drawn as a single sprite 22.
                    if (containerState[drawIndex[entry]] != 0 && containerState[drawIndex[entry]] != 1) {
                        drawSprite(graphics, itemsImage, itemsData, 22, containerPartX[drawIndex[entry]][0] - 10 - cameraX, containerPartY[drawIndex[entry]][0] - 28 - 6, 0);
                    } else {
                        drawSprite(graphics, itemsImage, itemsData, 24, containerPartX[drawIndex[entry]][0] - 10 - cameraX, containerPartY[drawIndex[entry]][0] - 20 + containerPartHeight[drawIndex[entry]][0] - 6, 0);
                        drawSprite(graphics, itemsImage, itemsData, 23, containerPartX[drawIndex[entry]][1] - 10 - cameraX, containerPartY[drawIndex[entry]][1] - 33 + containerPartHeight[drawIndex[entry]][1] - 6, 0);
                    }
                }
            } else if (drawType[entry] == -2 && itemState[drawIndex[entry]] != -1
                    && ((!invincible || drawIndex[entry] != heldItem) && itemBlinkTimer[drawIndex[entry]] % 2 == 0 || invincible && drawIndex[entry] == heldItem && (blinkCounter - 18) % 4 < 2)) {
                // Character 3 holds objects mirrored, so the facing is flipped while it is drawn
                if (fighter == 3 && heldItem >= 0 && drawIndex[entry] == heldItem && playerAction != 6) {
                    facing = (short) -(facing - 1);
                }
                if (drawIndex[entry] == heldItem) {
                    // In actions 7, 8 and 19 the held object uses its second sprite and offset. In
                    // action 6 it uses its first. In every other action it is not drawn.
                    if (playerAction != 7 && playerAction != 8 && playerAction != 19) {
                        if (playerAction == 6) {
                            // Held offsets are indexed by fighter - 1 + fighterVariant, so
                            // fighter must be at least 1 here.
                            short offsetX = heldItemOffsetXTable[fighter - 1 + fighterVariant][itemType[drawIndex[entry]]][facing][0];
                            short offsetY = heldItemOffsetYTable[fighter - 1 + fighterVariant][itemType[drawIndex[entry]]][facing][0];
                            drawSprite(graphics, itemsImage, itemsData, itemType[drawIndex[entry]] * 4 + facing * 2, itemX[drawIndex[entry]] + offsetX - cameraX, itemY[drawIndex[entry]] + offsetY - 6, 0);
                        }
                    } else {
                        short offsetX = heldItemOffsetXTable[fighter - 1 + fighterVariant][itemType[drawIndex[entry]]][facing][1];
                        short offsetY = heldItemOffsetYTable[fighter - 1 + fighterVariant][itemType[drawIndex[entry]]][facing][1];
                        drawSprite(graphics, itemsImage, itemsData, itemType[drawIndex[entry]] * 4 + (facing * 2 + 1), itemX[drawIndex[entry]] + offsetX - cameraX, itemY[drawIndex[entry]] + offsetY - 6, 0);
                    }
                } else if (itemState[drawIndex[entry]] != 1) {
                    if (itemState[drawIndex[entry]] == 3) {
                        int sprite = itemFacing[drawIndex[entry]] * 2;
                        // itemsData keeps 8 bytes per sprite: byte 2 is the width and byte 3 is
                        // the height, each read unsigned. The object is centred on itemX, with
                        // its bottom edge at itemY - 6. For example, sprite 3 reads bytes 26 and
                        // 27.
                        drawSprite(graphics, itemsImage, itemsData, sprite, itemX[drawIndex[entry]] - (itemsData[(sprite << 3) + 2] & 0xff) / 2 - cameraX,
                                itemY[drawIndex[entry]] - 6 - (itemsData[(sprite << 3) + 3] & 0xff), 0);
                    } else {
                        // Kinds below 4 have four frames each, starting at kind * 4. Higher kinds
                        // have a single sprite at kind + 8, so kind 8 is sprite 16, which is
                        // replaced by sprite 26 in bossDropSlot.
                        int sprite = itemType[drawIndex[entry]] < 4 ? itemType[drawIndex[entry]] * 4 + itemFrame[drawIndex[entry]] : itemType[drawIndex[entry]] + 8;
                        if (bossDropSlot == drawIndex[entry] && sprite == 16) {
                            sprite = 26;
                        }
                        drawSprite(graphics, itemsImage, itemsData, sprite, itemX[drawIndex[entry]] - (itemsData[(sprite << 3) + 2] & 0xff) / 2 - cameraX,
                                itemY[drawIndex[entry]] - 6 - (itemsData[(sprite << 3) + 3] & 0xff), 0);
                    }
                } else if (itemState[drawIndex[entry]] == 1) {
                    int sprite;
                    if (bossDropSlot == drawIndex[entry] && itemType[drawIndex[entry]] == 8) {
                        sprite = 26;
                    } else {
                        sprite = itemType[drawIndex[entry]] * 4 + itemFrame[drawIndex[entry]];
                    }
                    drawSprite(graphics, itemsImage, itemsData, sprite, itemX[drawIndex[entry]] - (itemsData[(sprite << 3) + 2] & 0xff) / 2 - cameraX,
                            itemY[drawIndex[entry]] - 6 - (itemsData[(sprite << 3) + 3] & 0xff), 0);
                }
                if (fighter == 3 && heldItem >= 0 && drawIndex[entry] == heldItem && playerAction != 6) {
                    facing = (short) -(facing - 1);
                }
            }
        }
        // Status bar: score, lives and player health
        if (GameScreen.currentScene == 3) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameScreen.screenWidth, 30);
            GameScreen.stringBuilder.setLength(0);
            // The score is right-aligned against the screen edge.
            appendPadded(GameScreen.stringBuilder, score, 8);
            gameFont.setColor(16711680);
            gameFont.drawString(graphics, GameScreen.stringBuilder.toString(), GameScreen.screenWidth - gameFont.getStringWidth(GameScreen.stringBuilder.toString()), 0);
            graphics.setColor(16777215);
            GameScreen.stringBuilder.setLength(0);
            GameScreen.stringBuilder.append(GameScreen.strings[81]);
            // Lives are always shown as two digits, and negative counts show as 00.
            if (lives < 0) {
                GameScreen.stringBuilder.append("=00");
            } else if (lives < 10) {
                GameScreen.stringBuilder.append("=0").append(lives);
            } else {
                GameScreen.stringBuilder.append("=").append(lives);
            }
            gameFont.drawString(graphics, GameScreen.stringBuilder.toString(), 1, 0);
            // The white 82 by 6 frame holds an 80 by 4 fill starting at x = 37.
            graphics.fillRect(36, 13, 82, 6);
            graphics.setColor(16776960);
            graphics.fillRect(37, 14, energyLimit, 4);
            graphics.setColor(16711680);
            // The red damage segment sits at the right end of the yellow health fill. For example,
            // health 50 and damage 10 draw yellow from x = 37 to 86 and red from x = 77, 10 pixels
            // wide. If damage exceeds health, the whole fill is drawn red.
            if (energyLimit >= playerDamage) {
                graphics.fillRect(36 + energyLimit - playerDamage + 1, 14, playerDamage, 4);
            } else {
                graphics.fillRect(37, 14, energyLimit, 4);
            }
            gameFont.drawAligned(graphics, GameScreen.strings[108], 1, 9, 0);
        }
        // Health bar of the last enemy hit, shown for a short time
        if (healthBarEnemy >= 0) {
            // The bar stays up while the enemy has pending damage or is in one of the actions 6 to
            // 9. Otherwise the target is dropped at once.
            if (enemyState[healthBarEnemy] != -1 && (damageTaken[healthBarEnemy] != 0 || enemyState[healthBarEnemy] == 7 || enemyState[healthBarEnemy] == 8 || enemyState[healthBarEnemy] == 6 || enemyState[healthBarEnemy] == 9)) {
                if (blinkTimer[healthBarEnemy] % 2 == 0) {
                    graphics.setColor(16777215);
                    // Health above 80 is drawn as a full 80-pixel bar, with a frame of fixed
                    // width.
                    if (enemyMaxHealth[healthBarEnemy] > 80) {
                        graphics.fillRect(36, 21, 82, 6);
                    } else {
                        graphics.fillRect(36, 21, enemyMaxHealth[healthBarEnemy] + 2, 6);
                    }
                    graphics.setColor(16711680);
                    if (enemyMaxHealth[healthBarEnemy] < damageTaken[healthBarEnemy]) {
                        if (enemyMaxHealth[healthBarEnemy] > 80) {
                            graphics.fillRect(37, 22, 80, 4);
                        } else {
                            graphics.fillRect(37, 22, enemyMaxHealth[healthBarEnemy], 4);
                        }
                    } else if (enemyMaxHealth[healthBarEnemy] - damageTaken[healthBarEnemy] <= 80) {
                        graphics.setColor(16776960);
                        if (enemyMaxHealth[healthBarEnemy] > 80) {
                            graphics.fillRect(37, 22, 80, 4);
                            graphics.setColor(16711680);
                            graphics.fillRect(36 + enemyMaxHealth[healthBarEnemy] - damageTaken[healthBarEnemy] + 1, 22, 80 - (enemyMaxHealth[healthBarEnemy] - damageTaken[healthBarEnemy]), 4);
                        } else {
                            graphics.fillRect(37, 22, enemyMaxHealth[healthBarEnemy], 4);
                            graphics.setColor(16711680);
                            graphics.fillRect(36 + enemyMaxHealth[healthBarEnemy] - damageTaken[healthBarEnemy] + 1, 22, damageTaken[healthBarEnemy], 4);
                        }
                    } else if (enemyMaxHealth[healthBarEnemy] - damageTaken[healthBarEnemy] <= 160) {
                        graphics.setColor(6332576);
                        graphics.fillRect(37, 22, 80, 4);
                    } else if (enemyMaxHealth[healthBarEnemy] - damageTaken[healthBarEnemy] <= 240) {
                        graphics.setColor(2105504);
                        graphics.fillRect(37, 22, 80, 4);
                    } else {
                        graphics.setColor(12632256);
                        graphics.fillRect(37, 22, 80, 4);
                    }
                    gameFont.drawAligned(graphics, GameScreen.strings[109], 1, 18, 0);
                }
                // The bar lasts 20 drawn frames after the last hit. The timer does not advance
                // while currentScene is 13.
                if (healthBarTimer >= 20) {
                    healthBarEnemy = -1;
                    healthBarTimer = 0;
                } else if (GameScreen.currentScene != 13) {
                    healthBarTimer++;
                }
            } else {
                healthBarEnemy = -1;
                healthBarTimer = 0;
            }
        }
        // Blinking "go on" arrow while the screen may scroll further
        if (enemiesOnScreen == 0 && cameraX + 120 < sectionLength && GameScreen.currentScene != 13) {
            if (goArrowTimer < 64) {
                goArrowTimer++;
            } else if (goArrowTimer - 64 < 13) {
                if ((goArrowTimer - 64) / 6 % 2 == 0) {
                    drawSprite(graphics, itemsImage, itemsData, 25, 90, 74, 0);
                    goArrowTimer++;
                } else if ((goArrowTimer - 64) / 6 % 2 == 1) {
                    goArrowTimer++;
                }
            } else {
                goArrowTimer = 0;
            }
        }
    }
    private short enemiesOnScreen;

    /**
     * This runs one frame of the current scene. The scene-specific work happens only when the
     * parent's tickFrame returns false, and menu input in handleMenuInput is handled afterwards. It
     * always returns true.
     */
    public boolean tickFrame() {
        if (!super.tickFrame()) {
            switch (GameScreen.currentScene) {
                case 0:
                    if (sceneStep == 1) {
                        this.resetToMainMenu();
                        break;
                    }
                    // The first frame in scene 0 only arms sceneStep, and the main menu is set up
                    // on the next frame, so one frame is drawn first.
                    sceneStep = 1;
                    break;
                case 1:
                    if (GameScreen.isHeld(keyMasks[keyLayout][10])) {
                        this.scrollUp();
                        GameScreen.selectionChanged = true;
                    } else if (GameScreen.isHeld(keyMasks[keyLayout][11])) {
                        this.scrollDown();
                        GameScreen.selectionChanged = true;
                    }
                    if (GameScreen.isJustReleased(keyMasks[keyLayout][12])) {
                        GameScreen.popScene();
                    }
                    break;
                case 3:
                    int liveEnemyFound;
                    if (attackIndex > 0) {
                        if (comboResetTimer >= 4) {
                            attackIndex = 0;
                            comboResetTimer = 0;
                            throwDir = 0;
                        } else {
                            ++comboResetTimer;
                        }
                    }
                    if (hitsTaken > 0) {
                        if (hitsTakenTimer >= 5) {
                            hitsTaken = 0;
                            hitsTakenTimer = 0;
                        } else {
                            ++hitsTakenTimer;
                        }
                    }
                    if (droppingIn) {
                        // The drop advances 16 per frame. From 0 it passes 114 on the eighth frame
                        // (128), and the clamp then snaps it back to 114.
                        dropY = (short) (dropY + 16);
                        if (dropY > 114) {
                            droppingIn = false;
                            // Landing clamps the sprite at 114 and copies that value into playerY,
                            // so after a drop-in the ground line is always 114. Changing the limit
                            // moves the floor for both fields.
                            dropY = 114;
                            playerY = dropY;
                        }
                    } else if (GameScreen.isHeld(-1) || playerAction == 2 || leapPhase == 1) {
                        if (fighter == 3
                            && playerAction == 17 && actionTimer == 1) {
                            slamRecovery = 5;
                        }
                        if (sceneStep < 2) {
                            this.handlePlayerInput();
                        }
                    }
                    if (sceneStep < 3) {
                        this.updatePlayer();
                    }
                    this.updateEnemies();
                    this.updateItems();
                    attackReady = false;
                    this.updatePlayerHit();
                    this.updateContainers();
                    // This gives one extra life per 200000 bonus points. Only one is given per
                    // frame, and the remainder carries over, so 450000 turns into two lives over
                    // two frames with 50000 left.
                    if (extraLifePoints >= 200000) {
                        ++lives;
                        extraLifePoints -= 200000;
                    }
                    if (nextSpawnEntry < spawnEntryCount) {
                        spawnNextEntry();
                    } else {
                        // Section end is checked only after every spawn entry has run
                        // (nextSpawnEntry >= spawnEntryCount) and killCount has reached killsNeeded.
                        // Both conditions must hold before sectionCleared is set.
                        if (killCount >= killsNeeded) {
                            sectionCleared = true;
                            invincible = false;
                            blinkCounter = 0;
                            sceneStep = 1;
                        }
                        if (sectionCleared) {
                            if (sceneStep == 1) {
                                liveEnemyFound = 0;
                                int enemySlot = 0;
                                // The stage counts as cleared only when all 19 enemyState slots
                                // hold -1. A single live slot keeps sceneStep at 1 and holds back
                                // the end-of-stage sequence.
                                while (enemySlot < 19) {
                                    if (enemyState[enemySlot] != -1) {
                                        liveEnemyFound = 1;
                                    }
                                    ++enemySlot;
                                }
                                if (liveEnemyFound == 0) {
                                    sceneStep = 2;
                                }
                            }
                            // The move from step 2 to step 3 waits until playerAction is 7, so the
                            // clear sequence stalls until the player enters that action.
                            if (sceneStep == 2 && playerAction == 7) {
                                sceneStep = 3;
                            }
                            if (sceneStep == 3) {
                                // heldItem is -1 when nothing is held, and then the sequence
                                // jumps straight to step 5. When it is 0 or more it indexes the
                                // 13-slot item arrays, and it is reset to -1 once used
                                // so it is only awarded once.
                                if (heldItem >= 0) {
                                    itemState[heldItem] = 1;
                                    // The first index into both held-item tables is fighter - 1 +
                                    // fighterVariant, so that sum must be at least 1. For example,
                                    // fighter 1 with fighterVariant 0 gives row 0.
                                    itemX[heldItem] = (short) (itemX[heldItem]
                                        + this.heldItemOffsetXTable[fighter - 1 + fighterVariant][itemType[heldItem]][facing][1]);
                                    itemY[heldItem] = (short) (itemY[heldItem]
                                        + this.heldItemOffsetYTable[fighter - 1 + fighterVariant][itemType[heldItem]][facing][1]);
                                    itemSpeedX[heldItem] = 10;
                                    // The direction is taken from the player's position relative
                                    // to the camera: more than 60 pixels to the right of cameraX
                                    // gives direction 1, otherwise 0.
                                    if (playerX - cameraX > 60) {
                                        itemFacing[heldItem] = 1;
                                    } else {
                                        itemFacing[heldItem] = 0;
                                    }
                                    itemY[heldItem] = (short) (itemY[heldItem] + 2);
                                    itemFloorY[heldItem] = (short) (playerY + 1);
                                    // The points are added to both score and extraLifePoints.
                                    // extraLifePoints alone is later cut down in 200000 steps to grant
                                    // extra lives.
                                    score += pointValues[itemType[heldItem]];
                                    extraLifePoints += pointValues[itemType[heldItem]];
                                    heldItem = -1;
                                    sceneStep = 4;
                                } else {
                                    sceneStep = 5;
                                }
                            }
                            if (sceneStep == 5) {
                                // clearDelay is used here as a countdown. It takes 13 frames from
                                // 12 (the test comes before the decrement) before the scene
                                // changes, and it is then reset to 12 for the next stage.
                                if (clearDelay-- <= 0) {
                                    clearDelay = 12;
                                    GameScreen.switchScene(10, true);
                                    // Moving to scene 10 advances stageSection by one. Scene 18
                                    // uses the resulting (level, stageSection) pair to decide
                                    // which enemy banks to keep.
                                    stageSection = (short) (stageSection + 1);
                                    sectionCleared = false;
                                }
                            }
                        }
                    }
                    // The camera scrolls 3 pixels per frame only when sectionLength has reached cameraX +
                    // 123, no enemy is on screen or waiting, and the player is more than 63 pixels to
                    // the right of the camera.
                    if (cameraX + 120 + 3 <= sectionLength
                        && enemiesOnScreen <= 0 && waitingEnemyCount <= 0 && playerX > cameraX + 60 + 3) {
                        cameraX += 3;
                    }
                    break;
                case 6:
                    if (GameScreen.isHeld(keyMasks[keyLayout][10])) {
                        this.scrollUp();
                    } else if (GameScreen.isHeld(keyMasks[keyLayout][11])) {
                        this.scrollDown();
                    }
                    super.needsRedraw = super.needsRedraw || GameScreen.selectionChanged;
                    if (GameScreen.isJustReleased(keyMasks[keyLayout][12])) {
                        GameScreen.popScene();
                    }
                    break;
                case 8:
                    this.saveFighterChoice();
                    break;
                case 9:
                    this.advanceWalkCycle();
                    if (nextSpawnEntry < spawnEntryCount) {
                        spawnNextEntry();
                    }
                    break;
                case 11:
                    sceneStep = 0;
                    // Each pass through scene 11 unlocks one more choice. unlockedFighters 0 becomes 1
                    // with fighter 4, and unlockedFighters 1 becomes 2 (fighter 5) only when
                    // fighterVariant is 3. The progress is then saved.
                    if (unlockedFighters == 0) {
                        unlockedFighters = 1;
                        fighter = 4;
                    } else if (unlockedFighters == 1 && fighterVariant == 3) {
                        unlockedFighters = 2;
                        fighter = 5;
                    }
                    GameScreen.switchScene(16, true);
                    playerX = 60;
                    playerY = 0;
                    actionTimer = 0;
                    facing = 0;
                    saveSettings();
                    break;
                case 18:
                    // Each nested block frees enemy bank 0 unless the current (level,
                    // stageSection) pair matches a listed case. A matching pair keeps the bank,
                    // because the next part of the stage still needs it. Keep these lists in step
                    // with whatever loads the banks.
                    if (level != 1 || stageSection != 2 && stageSection != 3) {
                        if (level != 2 || stageSection != 1 && stageSection != 2) {
                            if (level != 3 || stageSection != 2 && stageSection != 3) {
                                if (level != 4 || stageSection != 1 && stageSection != 2) {
                                    if (level != 5 || stageSection != 2 && stageSection != 3) {
                                        if (level != 6 || stageSection != 1 && stageSection != 2) {
                                            this.enemyImages[0][0] = null;
                                            this.enemyImages[1][0] = null;
                                            enemySpriteData[0] = null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (level != 1 || stageSection != 2 && stageSection != 3) {
                        if (level != 2 || stageSection != 1) {
                            if (level != 3 || stageSection != 2 && stageSection != 3) {
                                if (level != 4 || stageSection != 1 && stageSection != 2) {
                                    if (level != 5 || stageSection != 2 && stageSection != 3) {
                                        if (level != 6 || stageSection != 2 && stageSection != 3) {
                                            this.enemyImages[0][1] = null;
                                            this.enemyImages[1][1] = null;
                                            enemySpriteData[1] = null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Unlike the other levels, level 5 always keeps bank 2, whatever stageSection
                    // is. For all other levels, stageSection 6 also keeps it.
                    if (level != 1 || stageSection != 3) {
                        if (level != 2 || stageSection != 1 && stageSection != 2) {
                            if (level != 3 || stageSection != 2 && stageSection != 3) {
                                if (level != 4 || stageSection != 3) {
                                    if (level != 5) {
                                        if (stageSection != 6) {
                                            this.enemyImages[0][2] = null;
                                            this.enemyImages[1][2] = null;
                                            enemySpriteData[2] = null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (level != 2 || stageSection != 2) {
                        if (level != 3 || stageSection != 2) {
                            if (level != 5 || stageSection != 1) {
                                this.enemyImages[0][3] = null;
                                this.enemyImages[1][3] = null;
                                enemySpriteData[3] = null;
                            }
                        }
                    }
                    // Banks 4 to 7 and 9 to 11 are always freed here, so anything that draws them
                    // after scene 18 has to reload them first.
                    this.enemyImages[0][4] = null;
                    this.enemyImages[1][4] = null;
                    enemySpriteData[4] = null;
                    this.enemyImages[0][5] = null;
                    this.enemyImages[1][5] = null;
                    enemySpriteData[5] = null;
                    this.enemyImages[0][6] = null;
                    this.enemyImages[1][6] = null;
                    enemySpriteData[6] = null;
                    this.enemyImages[0][7] = null;
                    this.enemyImages[1][7] = null;
                    enemySpriteData[7] = null;
                    if (level != 4 || stageSection != 2 && stageSection != 3) {
                        if (level != 6 || stageSection != 2) {
                            this.enemyImages[0][8] = null;
                            this.enemyImages[1][8] = null;
                            enemySpriteData[8] = null;
                        }
                    }
                    this.enemyImages[0][9] = null;
                    this.enemyImages[1][9] = null;
                    enemySpriteData[9] = null;
                    this.enemyImages[0][10] = null;
                    this.enemyImages[1][10] = null;
                    enemySpriteData[10] = null;
                    this.enemyImages[0][11] = null;
                    this.enemyImages[1][11] = null;
                    enemySpriteData[11] = null;
                    // The enemy banks are released before System.gc() is asked to reclaim them.
                    // The background image and data are dropped separately afterwards, so memory is
                    // reclaimed in two steps.
                    System.gc();
                    if (level != 2 || stageSection != 2) {
                        if (level != 4 || stageSection != 2) {
                            if (level != 5 || stageSection != 2 && stageSection != 3) {
                                if (level != 6 || stageSection != 2) {
                                    this.backImage = null;
                                    backData = null;
                                    System.gc();
                                }
                            }
                        }
                    }
                    // Scene 19 then reloads resources over several frames, with sceneStep acting
                    // as the step counter.
                    GameScreen.switchScene(19, true);
                    break;
                case 19:
                    // sceneStep is a loading script here. Step 5 picks the tables and indices, 10
                    // loads the sprite image, 15 resets the stage positions, 25 to 60 call
                    // loadResources once per frame (36 calls), and 65 clears arrays. Every value
                    // in between only counts up, so the loading screen can repaint between steps.
                    if (sceneStep == 5) {
                        loadingPlayerX = 0;
                        // Levels below 4 use the offset length and start tables, while levels 4 and
                        // above use their Alt tables. The indices below are chosen
                        // to match.
                        if (level < 4) {
                            enemyOffsetLengths = enemyOffsetLengthTable;
                            animSeqB = enemyOffsetStartTable;
                            chargerKind = 4;
                            summonerBossKind = 5;
                            knifeBossKind = 6;
                            shooterBossKind = 7;
                            throwerKind = 18;
                            bomberBossKind = 19;
                            strikerBossKind = 110;
                            finalBossKind = 111;
                        } else {
                            enemyOffsetLengths = enemyOffsetLengthAltTable;
                            animSeqB = enemyOffsetStartAltTable;
                            chargerKind = 14;
                            summonerBossKind = 15;
                            knifeBossKind = 16;
                            shooterBossKind = 17;
                            throwerKind = 4;
                            bomberBossKind = 5;
                            strikerBossKind = 6;
                            finalBossKind = 7;
                        }
                        // Choices 4 and 5 are folded back to fighter 1 and 2 with fighterVariant
                        // set to 3, so the index fighter + fighterVariant stays within the 1 to 5
                        // range that loadFighterSprite handles.
                        if (fighter == 4) {
                            fighter = 1;
                            fighterVariant = 3;
                        } else if (fighter == 5) {
                            fighter = 2;
                            fighterVariant = 3;
                        }
                        ++sceneStep;
                        GameScreen.repaintPending = true;
                    } else if (sceneStep == 10) {
                        this.loadFighterSprite();
                        ++sceneStep;
                        GameScreen.repaintPending = true;
                    } else if (sceneStep == 15) {
                        this.resetSection();
                        ++sceneStep;
                        GameScreen.repaintPending = true;
                        spawnEntryCount = 0;
                        killsNeeded = 0;
                        nextItemEntry = 0;
                        cameraX = 0;
                        scrollLockX = 0;
                        sectionLength = 0;
                        killCount = 0;
                    } else if (sceneStep <= 60 && sceneStep >= 25) {
                        this.loadResources();
                        ++sceneStep;
                        GameScreen.repaintPending = true;
                    } else if (sceneStep == 65) {
                        this.clearArrays();
                        ++sceneStep;
                        GameScreen.repaintPending = true;
                    } else if (sceneStep > 65) {
                        // Any value above 65 ends loading and moves to scene 9 with sceneStep back
                        // at 0.
                        GameScreen.switchScene(9, true);
                        sceneStep = 0;
                    } else {
                        ++sceneStep;
                        GameScreen.repaintPending = true;
                    }
                    // The loading-screen player walks 2 per frame and wraps to 0 once it passes 135.
                    this.loadingPlayerX += 2;
                    if (loadingPlayerX > 135) {
                        loadingPlayerX = 0;
                    }
                    this.advanceWalkCycle();
                    break;
                case 20:
                    if (GameScreen.isHeld(keyMasks[keyLayout][10])) {
                        this.scrollUp();
                        GameScreen.selectionChanged = true;
                    } else if (GameScreen.isHeld(keyMasks[keyLayout][11])) {
                        this.scrollDown();
                        GameScreen.selectionChanged = true;
                    }
                    if (GameScreen.isJustReleased(keyMasks[keyLayout][12])) {
                        GameScreen.popScene();
                    }
            }
            this.handleMenuInput();
        }
        return true;
    }

    /**
     * This handles confirm and navigation input for the menu scenes. Every key mask is read from
     * the keyMasks row chosen by keyLayout.
     */
    private void handleMenuInput() {
        switch (GameScreen.currentScene) {
            case 2:
                this.moveSelection(keyMasks[keyLayout][8], keyMasks[keyLayout][9]);
                if (GameScreen.isJustReleased(keyMasks[keyLayout][12])) {
                    this.selectMainMenuEntry();
                }
                break;
            case 4:
                if (GameScreen.isJustReleased(keyMasks[keyLayout][8])) {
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
                if (GameScreen.isJustReleased(keyMasks[keyLayout][9])) {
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
                if (GameScreen.isJustReleased(keyMasks[keyLayout][12])) {
                    if (level == 0) {
                        GameScreen.popScene();
                    } else {
                        GameScreen.changeScene(7);
                    }
                }
                break;
            case 5:
                this.moveSelection(keyMasks[keyLayout][10], keyMasks[keyLayout][11]);
                if (GameScreen.isJustReleased(keyMasks[keyLayout][12])) {
                    this.activateSelection();
                } else if (GameScreen.isJustReleased(keyMasks[keyLayout][9])) {
                    // Right and left only act on entries other than the last one, so the last
                    // entry responds to confirm alone.
                    if (GameScreen.selectedIndex != GameScreen.selectionCount - 1) {
                        this.activateSelection();
                    }
                } else if (GameScreen.isJustReleased(keyMasks[keyLayout][8]) && GameScreen.selectedIndex
                    != GameScreen.selectionCount - 1) {
                    this.changeOption(true);
                }
                break;
            case 7:
                // The number of menu entries grows with unlockedFighters. fighter cycles through 0 to
                // 3 + unlockedFighters, wrapping at both ends.
                fighterCount = (short) (3 + unlockedFighters);
                if (GameScreen.isJustReleased(keyMasks[keyLayout][8])) {
                    if (fighter == 0) {
                        fighter = fighterCount;
                    } else {
                        --fighter;
                    }
                    GameScreen.selectionChanged = true;
                }
                if (GameScreen.isJustReleased(keyMasks[keyLayout][9])) {
                    if (fighter == fighterCount) {
                        fighter = 0;
                    } else {
                        ++fighter;
                    }
                    GameScreen.selectionChanged = true;
                }
                if (GameScreen.isJustReleased(keyMasks[keyLayout][12])) {
                    this.confirmFighter();
                }
                break;
            case 12:
                if (GameScreen.isJustReleased(keyMasks[keyLayout][12])) {
                    this.resetToMainMenu();
                }
                break;
            case 13:
                this.moveSelection(keyMasks[keyLayout][8], keyMasks[keyLayout][9]);
                if (GameScreen.isJustReleased(keyMasks[keyLayout][12])) {
                    this.selectPauseMenuEntry();
                }
                break;
            case 14:
                if (GameScreen.isJustReleased(keyMasks[keyLayout][12])) {
                    if (GameScreen.previousScene == 16) {
                        GameScreen.switchScene(16, true);
                        sceneStep = 5;
                        GameScreen.repaintPending = true;
                    } else {
                        GameScreen.switchScene(17, true);
                        // A stored value of 0 in highScores[22] means no saved choice, so the
                        // selection defaults to 1.
                        if (highScores[22] == 0) {
                            fighter = 1;
                        } else {
                            fighter = (short) highScores[22];
                        }
                    }
                }
                break;
            case 16:
                if (GameScreen.isJustReleased(keyMasks[keyLayout][12])) {
                    // Here confirm walks through the sceneStep steps. Step 3 moves to 4, step 4
                    // only clears the soft keys, and anything above 4 returns to the main menu.
                    if (sceneStep == 3) {
                        ++sceneStep;
                    } else if (sceneStep == 4) {
                        this.setSoftKeys(" ", " ");
                    } else if (sceneStep > 4) {
                        this.resetToMainMenu();
                    }
                    if (sceneStep == 3 || sceneStep == 5) {
                        GameScreen.repaintPending = true;
                    }
                }
                break;
            case 17:
                if (GameScreen.isJustReleased(keyMasks[keyLayout][10])) {
                    continueSelected = !continueSelected;
                    GameScreen.selectionChanged = true;
                } else if (GameScreen.isJustReleased(keyMasks[keyLayout][11])) {
                    continueSelected = !continueSelected;
                    GameScreen.selectionChanged = true;
                } else if (GameScreen.isJustReleased(keyMasks[keyLayout][12])) {
                    // Continuing resets score, extra-life points, lives to 3 and the energy limit to 80. gc
                    // runs before resetSection and the scene change.
                    if (continueSelected) {
                        System.gc();
                        this.resetSection();
                        GameScreen.changeScene(7);
                        score = 0;
                        extraLifePoints = 0;
                        lives = 3;
                        energyLimit = 80;
                        playerDamage = 0;
                    } else {
                        GameScreen.switchScene(12, true);
                    }
                }
        }
    }

    /**
     * This loads the shared sprite once, used for both facings, and fills the 15 offset pairs per
     * facing from the frame table chosen by fighter + fighterVariant. Sums outside 1 to 5 leave
     * the offsets unchanged.
     */
    private void loadFighterSprite() {
        int facingRow;
        int valueIndex;
        // The image is loaded only while slot 0 is empty. Slot 1 shares the same Image, so both
        // facings draw one bitmap.
        if (null == this.playerImages[0]) {
            this.playerImages[0] = loadPng(12 + (fighterVariant + fighter - 1));
            this.playerImages[1] = this.playerImages[0];
            playerSpriteData = GameScreen.loadResource(dataFileNames[12 + (fighterVariant + fighter - 1)]);
        }
        facingRow = 0;
        while (facingRow < 2) {
            switch (fighter + fighterVariant) {
                case 1:
                    valueIndex = 0;
                    // Each table row holds 30 values as interleaved x,y pairs. valueIndex / 2 turns
                    // them into the 15 entries of frameOffsetX and frameOffsetY.
                    while (valueIndex < 30) {
                        this.frameOffsetX[facingRow][valueIndex / 2] = this.frameTableA[facingRow][valueIndex];
                        this.frameOffsetY[facingRow][valueIndex / 2] = this.frameTableA[facingRow][valueIndex + 1];
                        valueIndex += 2;
                    }
                    break;
                case 2:
                    valueIndex = 0;
                    while (valueIndex < 30) {
                        this.frameOffsetX[facingRow][valueIndex / 2] = this.frameTableB[facingRow][valueIndex];
                        this.frameOffsetY[facingRow][valueIndex / 2] = this.frameTableB[facingRow][valueIndex + 1];
                        valueIndex += 2;
                    }
                    break;
                case 3:
                    valueIndex = 0;
                    while (valueIndex < 30) {
                        this.frameOffsetX[facingRow][valueIndex / 2] = this.frameTableC[facingRow][valueIndex];
                        this.frameOffsetY[facingRow][valueIndex / 2] = this.frameTableC[facingRow][valueIndex + 1];
                        valueIndex += 2;
                    }
                    break;
                case 4:
                    valueIndex = 0;
                    while (valueIndex < 30) {
                        this.frameOffsetX[facingRow][valueIndex / 2] = this.frameTableD[facingRow][valueIndex];
                        this.frameOffsetY[facingRow][valueIndex / 2] = this.frameTableD[facingRow][valueIndex + 1];
                        valueIndex += 2;
                    }
                    break;
                case 5:
                    valueIndex = 0;
                    while (valueIndex < 30) {
                        this.frameOffsetX[facingRow][valueIndex / 2] = this.frameTableE[facingRow][valueIndex];
                        this.frameOffsetY[facingRow][valueIndex / 2] = this.frameTableE[facingRow][valueIndex + 1];
                        valueIndex += 2;
                    }
                    break;
            }
            ++facingRow;
        }
        System.gc();
    }
	
		
 

		

	/**
	 * Per-frame player step: counts down the invincibility blink, ends or advances the current
	 * action, handles the slam recovery and moves the four boss shots against the player and
	 * enemies.
	 */
	private void updatePlayer() {
		if (invincible)
		{
			blinkCounter--;

			// The invincibility lasts until the counter falls to 18, not to zero.
			if (blinkCounter <= 18) {
				invincible = false;

				if (heldItem >= 0)
					itemBlinkTimer[heldItem] = 10;
			}
		}

		if (actionTimer < 0) {
			// Actions 4 and 12 hold an enemy; that enemy is released back to its active state
			// before the action changes.
			if ((playerAction == 4 || playerAction == 12) && heldEnemy >= 0) {
				if (enemyType[heldEnemy] == finalBossKind)
					enemyState[heldEnemy] = 13;
				else
					enemyState[heldEnemy] = 1;

				enemyHittable[heldEnemy] = true;
				enemyHeight[heldEnemy] = 0;
				canStartAttack[heldEnemy] = true;
				grabCooldown[heldEnemy] = 2;
				heldEnemy = -1;
			}

			actionTimer = actionDurationTable[0];
			stopVibration();

			// If the flag is off the player always falls back to action 7 and the held-key logic
			// is skipped.
			if (optionFlags[3] == false) {
				playerAction = 7;
				playerInControl = true;
				actionTimer = 0;
			}
			else if (isHeld(keyMasks[keyLayout][4]) && droppingIn == false) {
				// autoFireToggle toggles between frames of a held key, so holding it alternates
				// between starting the action and returning to 7.
				if (autoFireToggle == 0) {
					if (heldItem >= 0) {
						attackCharges--;

						// With a held item, three charges must be used before action 6 starts; the
						// counter is refilled to 3 when the key cycle resets.
						if (attackCharges <= 0) {
							playerAction = 6;
							autoFireToggle = 1;
						}
					}
					else {
						if (attackIndex < 1)
							playerAction = 0;

						autoFireToggle = 1;
					}

					playerInControl = true;
				}
				else {
					playerAction = 7;
					actionTimer = 0;
					autoFireToggle = 0;
					playerInControl = true;

					if (heldItem >= 0) attackCharges = 3;
				}
			}
			else {
				playerAction = 7;
				playerInControl = true;
				actionTimer = 0;
			}
		}
		else {
			actionTimer--;

			if (playerAction == 3) {
				// Every second tick mirrors facing between 0 and 1 (facing becomes 1 minus
				// facing).
				if (actionTimer % 2 == 0) facing = (short) -(facing - 1);

				switch (actionTimer) {
					case 0:
					case 2:
					{
						// Ticks 6 and 4 take the delta off the height and ticks 2 and 0 add it
						// back again, so the net change over the action is zero; tick 0 then
						// ends it.
						playerHeight += attackDeltas[fighter - 1];

						if (actionTimer == 0)
							actionTimer = -1;
					}
					break;

					case 4:
					case 6:
					{
						playerHeight -= attackDeltas[fighter - 1];
					}
					break;
				}
			}

			if (playerAction == 2) {
				int range;

				// Jump range 21 for fighter 3, 24 otherwise; each tick takes range / 3 (7 or 8)
				// off jumpSpeed, and the jump ends once it passes -range.
				if (fighter == 3) range = 21;
				else range = 24;

				if (jumpSpeed > 0) {
					playerHeight -= jumpSpeed;
					jumpSpeed -= range / 3;
				}
				else {
					playerHeight -= jumpSpeed;
					jumpSpeed -= range / 3;

					if (Math.abs(jumpSpeed) > range)
						actionTimer = -1;
				}
			}

			if (leapPhase == 1) {
				playerHeight -= jumpSpeed;
				// heldEnemy must be valid while leapPhase is 1, because it is indexed here
				// without a check.
				enemyHeight[heldEnemy] -= jumpSpeed;
				jumpSpeed -= 4;

				// The leap ends once jumpSpeed has fallen below -20, that is after it drops 4
				// per tick from its start value.
				if ((jumpSpeed <= 0) && Math.abs(jumpSpeed) > 20) {
					if (playerAction == 17) {
						actionTimer = 1;
					}
					else {
						actionTimer = -1;
						playerAction = 7;
						playerInControl = true;
						actionTimer = 0;

						if (heldEnemy >= 0) {
							if (enemyType[heldEnemy] == finalBossKind)
								enemyState[heldEnemy] = 13;
							else
								enemyState[heldEnemy] = 1;

							enemyHittable[heldEnemy] = true;
							enemyHeight[heldEnemy] = 0;
							canStartAttack[heldEnemy] = true;
							grabCooldown[heldEnemy] = 2;
							heldEnemy = -1;
						}
					}

					leapPhase = 0;
				}
			}
		}

		// slamRecovery of -1 means idle; while it counts down playerInControl stays false, and reaching
		// zero re-enables it once.
		if (fighter == 3 && slamRecovery != -1) {
			if (slamRecovery-- <= 0) {
				playerInControl = true;
				slamRecovery = -1;
			}
			else playerInControl = false;
		}

		for (int i = 0; i < 4; i++) {
			// A bossShotY of 0 marks a free shot; freed shots are parked at x -20.
			if (bossShotY[i] > 0) {
				// A shot hits the player within 4 rows vertically and under 30 units horizontally.
				if (Math.abs(bossShotY[i] - playerY) <= 4 && Math.abs(bossShotX[i] - playerX) < 30) {
					if (level == 6 && (playerAction == 0 || (playerAction == 2 && facing + bossShotDir[i] == 1) || playerAction == 3)) {
						bossShotX[i] = -20;
						bossShotY[i] = 0;
						bossShotCount--;
					}
					else {
						if (playerHeight >= 0 && invincible == false && 
							playerInControl == true && playerAction != 11) {
							if (bossShotDir[i] == 1) {
								facing = 0;
							}
							else {
								facing = 1;
							}

							playerAction = 11;
							releaseHeld();

							if (level == 3) {
								// Damage = table base * hurtNumer / hurtDenom * fighterHurtNumer /
								// fighterHurtDenom, in integer steps left to right; for example base 10
								// with difficulty 0 and fighter slot 3 gives 10*3/4*2/3
								// = 30/4=7, 7*2/3 = 4.
								playerDamage += ((level < 4) ? enemyHitDamageTable[shooterBossKind][0][2] : enemyHitDamageAltTable[shooterBossKind][0][2]) * hurtNumer[difficulty] / hurtDenom[difficulty] * fighterHurtNumer[fighter + fighterVariant - 1] / fighterHurtDenom[fighter + fighterVariant - 1];
								playerHitSource = shooterBossKind;
								playerHitKind = 2;
							}

							if (level == 6) {
								playerDamage += ((level < 4) ? enemyHitDamageTable[finalBossKind][0][1] : enemyHitDamageAltTable[finalBossKind][0][1]) * hurtNumer[difficulty] / hurtDenom[difficulty] * fighterHurtNumer[fighter + fighterVariant - 1] / fighterHurtDenom[fighter + fighterVariant - 1];
								playerHitSource = finalBossKind;
								playerHitKind = 1;
							}

							if (optionFlags[1]) {
								startVibration();
							}

							comboResetTimer = 0;
							hitsTaken = 0;
							hitsTakenTimer = 0;
							bossShotX[i] = -20;
							bossShotY[i] = 0;
							bossShotCount--;					
						}
						else {
							if (bossShotDir[i] == 0)
								bossShotX[i] += 20;
							else
								bossShotX[i] -= 20;
						}
					}
				}
				else {
					int j;
					boolean shotHitEnemy = false;

					// The shot strikes only the first enemy in range; the break below keeps one shot
					// from hitting several enemies.
					for (j = 0; j < 19; j++) {
						if (enemyState[j] == -1 
							|| enemyHittable[j] == false
							|| enemyType[j] == shooterBossKind 
							|| enemyType[j] == finalBossKind 
							|| enemyHeight[j] < 0 
							|| enemyState[j] == 7 
							|| enemyState[j] == 9
							|| heldEnemy == j 
							|| Math.abs(bossShotY[i] - enemyY[j]) > 4 
							|| Math.abs(bossShotX[i] - enemyX[j]) >= 20)
							continue;

						if (bossShotDir[i] == 1) {
							enemyFacing[j] = 0;
						}
						else {
							enemyFacing[j] = 1;
						}

						enemyState[j] = 6;
						enemyHittable[j] = false;
						knockTick[j] = 0;
						handleEnemyHit((short) j);
						enemyThrown[j] = false;

						if (grabbingEnemy == j) {
							playerHeight = 0;
							playerAction = 7;
							playerInControl = true;
							grabbingEnemy = -1;
						}

						summonStep[j] = 255;

						if (level == 3) {
							damageTaken[j] += ((level < 4) ? enemyHitDamageTable[shooterBossKind][0][2] : enemyHitDamageAltTable[shooterBossKind][0][2]) * attackNumer[difficulty] / hurtDenom[difficulty];
						}

						if (level == 6) {
							damageTaken[j] += ((level < 4) ? enemyHitDamageTable[finalBossKind][0][1] : enemyHitDamageAltTable[finalBossKind][0][1]) * attackNumer[difficulty] / hurtDenom[difficulty];
						}

						bossShotX[i] = -20;
						bossShotY[i] = 0;
						shotHitEnemy = true;
						bossShotCount--;

						if (heldEnemy == j) {
							playerAction = 7;
							heldEnemy = -1;
							actionTimer = 0;
						}

						break;
					}

					if (!shotHitEnemy) {
						if (bossShotDir[i] == 0) {
							bossShotX[i] += 20;
						}
						else {
							bossShotX[i] -= 20;
						}

						// Drop the shot once it leaves the visible area
						if (bossShotX[i] - cameraX < -30 && bossShotDir[i] == 1) {
							bossShotX[i] = -20;
							bossShotY[i] = 0;
							bossShotCount--;
						}
						else if (bossShotX[i] - cameraX > 120 + 30 && bossShotDir[i] == 0) {
							bossShotX[i] = -20;
							bossShotY[i] = 0;
							bossShotCount--;
						}
					}
				}
			}
		}
	}

	private void spawnNextEntry() {
		// An entry fires once the right edge of the view (cameraX + 120) reaches its position;
		// entries must be sorted by position since only one is checked per call.
		if (cameraX + 120 >= spawnTriggerX[nextSpawnEntry]) {
			switch (spawnEntryKind[nextSpawnEntry]) {
				case -1:
				case -2:
				case -3:
				{
					// The first free slot (containerState -1) takes the entry; if all six are busy the
					// entry is still consumed by nextSpawnEntry++ below and is lost.
					for (int i = 0; i < 6; i++) {
						if (containerState[i] == -1) {
							short posY;

							// A positive spawnItemY value fixes the row; zero or less picks a
							// random row from 104 to 123.
							if (spawnItemY[nextItemEntry] > 0) {
								posY = spawnItemY[nextItemEntry];
							}
							else {
								posY = (short) (Math.abs(random.nextInt() % 20) + 104);
							}

							if (spawnEntryKind[nextSpawnEntry] == -1) {
								containerPartX[i][0] = (short) (spawnTriggerX[nextSpawnEntry] + 10);
								containerPartX[i][1] = (short) (spawnTriggerX[nextSpawnEntry] + 10);
								containerState[i] = 0;
							}
							else if (spawnEntryKind[nextSpawnEntry] == -2) {
								containerState[i] = 2;
								containerPartX[i][0] = (short) (120 + cameraX);
								containerPartX[i][1] = containerPartX[i][0];
							}
							else {
								containerState[i] = 3;
								containerPartX[i][0] = (short) cameraX;
								containerPartX[i][1] = containerPartX[i][0];
							}

							containerPartY[i][0] = posY;
							containerPartY[i][1] = posY;
							containerPartHeight[i][0] = 0;
							containerPartHeight[i][1] = 0;
							containerBlinkTimer[i] = 10;
							containerBreakTimer[i] = 0;

							for (int j = 0; j < 13; j++) {
								if (itemState[j] == -1) {
									itemBlinkTimer[j] = 1;
									// nextItemEntry advances once per scheduled slot pick, so
									// spawnItemKind and spawnItemY are read in step with the spawn
									// script; the read of spawnItemY above must happen before
									// this increment.
									itemType[j] = spawnItemKind[nextItemEntry++];							
									containerItem[i] = (short) j;

									if (itemType[j] > -1) {
										// Kind 10 means a random kind from 0 to 8; Math.abs of a
										// remainder of 9 keeps it non-negative.
										if (itemType[j] == 10) {
											itemType[j] = (short) Math.abs(random.nextInt() % 9);
										}
										// Pick the item from the weighted drop table
										else if (itemType[j] >= 11) {
											int k;
											int dropRoll = Math.abs(random.nextInt() % 100);

											itemType[j] -= 11;

											for (k = dropChoiceCounts[itemType[j]] - 1; k >= 0; k--) {
												if (dropRoll >= dropChanceTable[itemType[j]][k]) {
													itemType[j] = dropKindTable[itemType[j]][k];
													break;
												}
											}
										}

										// The weighted pick can still leave a negative kind, which
										// means no item is attached.
										if (itemType[j] > -1) {
											itemOwner[j] = -1;

											if (itemType[j] < 3) {
												if (itemType[j] == 0)
													spawnCount++;

												itemVanishChance[j] = 5;
												itemDropsLeft[j] = 5;
											}
											else {
												itemVanishChance[j] = 0;
											}
										}
									}

									// Without an item the slot is released and the container keeps -1
									// in containerItem, which the hit code checks before touching
									// the item arrays.
									if (itemType[j] < 0) {
										containerItem[i] = -1;
									}
									else {
										itemState[j] = 7;
										itemCount++;
									}

									break;
								}
							}

							break;
						}
					}

					nextSpawnEntry++;
				}
				break;
				case -4: 
				{
					// Unlike the container path, nextItemEntry and itemCount advance even when no free
					// item slot is found.
					for (int i = 0; i < 13; i++) {
						if (itemState[i] == -1) {
							itemType[i] = spawnItemKind[nextItemEntry];

							if (itemType[i] == 10)
								itemType[i] = (short) Math.abs(random.nextInt() % 9);

							itemOwner[i] = -1;
							itemBlinkTimer[i] = 10;
							itemX[i] = spawnTriggerX[nextSpawnEntry];

							int spawnY;
							if (spawnItemY[nextItemEntry] > 0) {
								spawnY = spawnItemY[nextItemEntry];
							} else {
								spawnY = (Math.abs(random.nextInt() % 20)) + 104;
							}
							itemY[i] = (short) spawnY;

							itemState[i] = 0;
							itemFrame[i] = 0;

							if (itemType[i] < 3) {
								if (itemType[i] == 0) spawnCount++;

								itemVanishChance[i] = 5;
								itemDropsLeft[i] = 5;
							} else {
								itemVanishChance[i] = 0;
								itemDropsLeft[i] = 0;
							}

							break;
						}
					}
					itemCount++;
					nextItemEntry++;
					nextSpawnEntry++;
				}
				break;

				default: 
				{
					// At most three live enemies of this path at once; spawnGateOpen is cleared
					// when an enemy with a nonzero enterAfterKills spawns, pausing further spawns until
					// it is set again.
					if (enemiesOnScreen < 3 && spawnGateOpen) {
						for (int i = 0; i < 19; i++) {
							if (enemyState[i] == -1) {
								enemyType[i] = spawnEntryKind[nextSpawnEntry];

								// Types past chargerKind or throwerKind always use column 0 of the health
								// table, so those rows need only one entry.
								if (enemyType[i] > chargerKind || enemyType[i] > throwerKind) {
									enemyVariant[i] = 0;
								}
								else {
									enemyVariant[i] = spawnVariant[nextEnemyEntry];
								}

								// scrollLockX only grows, keeping the largest spawnLockX seen in the spawn
								// script.
								if (scrollLockX < spawnLockX[nextEnemyEntry])
									scrollLockX = spawnLockX[nextEnemyEntry];

								enterAfterKills[i] = spawnWaitKills[nextEnemyEntry];
								enemyFacing[i] = spawnSide[nextEnemyEntry];  // Facing

								inSpecialMove[i] = false;

								summonStep[i] = 0;
								attackKind[i] = 0;

								// enemyVariant indexes the health row, so it must stay below the row
								// length; rows 5 to 7 hold a single entry.
								if (level < 4) enemyMaxHealth[i] = enemyHealthTable[enemyType[i]][enemyVariant[i]];
								else enemyMaxHealth[i] = enemyHealthAltTable[enemyType[i]][enemyVariant[i]];

								damageTaken[i] = 0;

								enemyHeight[i] = 0;

								// Spawn just outside the left or right edge of the view
								if (enemyFacing[i] == 0) {
									enemyX[i] = (short) (cameraX - 24);
								}
								else {
									// 120 is the view width; 3 * 12 = 36 places the enemy 36 units
									// past the right edge, against 24 units before the left edge.
									enemyX[i] = (short) ((cameraX + 120) + 3 * 12);
								}

								enemyY[i] = (short) ((Math.abs(random.nextInt() % 20)) + 104);

								targetX[i] = (short) (Math.abs(random.nextInt() % 120) + cameraX);
								targetY[i] = (short) ((Math.abs(random.nextInt() % 20)) + 104);

								enemyStateTimer[i] = -1;
								attackVariant[i] = 0;

								canStartAttack[i] = true;
								enemyHeight[i] = 0;
								enemySparkTimer[i] = 0;
								enemyJumpStep[i] = 0;
								canHitPlayer[i] = false;
								knockdownKind[i] = 0;
								knockTick[i] = 0;
								grabCooldown[i] = 0;
								enemyThrown[i] = false;
								countedAsKill[i] = true;
								enemyAnimA[i] = 0;
								enemyAmmo[i] = 0;

								if (enterAfterKills[i] == 0) {
									enemyHittable[i] = true;
									enemyState[i] = 1;
									blinkTimer[i] = 10;
									canStartAttack[i] = true;
									enemiesOnScreen++;
									elapsedTicks = 0;
									killCredit = 0;
								}
								else {
									enemyHittable[i] = false;
									enemyState[i] = 17;
									canStartAttack[i] = false;
									blinkTimer[i] = 1;
									spawnGateOpen = false;
									waitingEnemyCount++;
								}

								if (enemyType[i] == knifeBossKind) {
									enemyAnimA[i] = 0;
									enemyAmmo[i] = 2;
								}

								if (enemyType[i] == shooterBossKind) {
									enemyAnimA[i] = 0;
									enemyAmmo[i] = 1;
								}

								if (enemyType[i] == throwerKind) {
									enemyAnimA[i] = 0;
									enemyAmmo[i] = 1;
								}

								if (enemyType[i] == bomberBossKind) {
									bossBombBase = (byte) itemCount;
								}

								// nextEnemyEntry steps through the per-spawn script arrays (spawnVariant,
								// spawnLockX, spawnWaitKills, spawnSide), one entry per spawned
								// enemy.
								nextEnemyEntry++;

								break;
							}
						}					

						// The entry is consumed only when the spawn gate is open; otherwise the
						// same entry is retried next frame.
						nextSpawnEntry++;					
					}
				}
				break;
			}
		}
	}

	/**
	 * Moves the six containers, resolves their contact with the player and enemies, and
	 * then runs updateBrokenContainer on each still-live one.
	 */
	private void updateContainers() {
		for (short i = 0; i < 6; i++) {
			// containerState -1 is a free slot and 1 a broken one; broken slots skip movement but still
			// reach updateBrokenContainer.
			if (containerState[i] != -1 && containerState[i] != 1) {
				if (containerState[i] == 2) {            
					containerPartX[i][0] -= 5;
					containerPartX[i][1] -= 5;

					if (containerPartX[i][0] - cameraX < 0)
						containerState[i] = -1;
				}
				else if (containerState[i] == 3) {
					containerPartX[i][0] += 5;  
					containerPartX[i][1] += 5;

					if (containerPartX[i][0] - cameraX > 120)
						containerState[i] = -1;
				}

				// Only containers on the side the player faces are tested; the others skip
				// updateBrokenContainer this frame via continue.
				if (!(facing == 0 && containerPartX[i][0] - playerX < 0) && !(facing == 1 && containerPartX[i][0] - playerX > 0)) {
					int moveIndex;

					if (heldItem >= 0)
						moveIndex = playerAction + itemType[heldItem];
					else
						moveIndex = playerAction;

					// moveIndex offsets the reach row by the held item's type, so
					// playerReachTable rows must cover playerAction plus that type.
					if ((playerAction != 0 && playerAction != 6) 
						|| Math.abs(containerPartY[i][0] - playerY) >= playerReachTable[fighter - 1][moveIndex][1] 
						|| Math.abs(containerPartX[i][0] - playerX) >= playerReachTable[fighter - 1][moveIndex][0]) {
						if (!(playerAction == 2 
							&& (Math.abs(containerPartY[i][0] - playerY) < playerReachTable[fighter - 1][2][1] 
							&& Math.abs(containerPartX[i][0] - playerX) < playerReachTable[fighter - 1][2][0]))) {
							if (!(playerAction == 3 
								&& Math.abs(containerPartY[i][0] - playerY) < playerReachTable[fighter - 1][3][1] 
								&& Math.abs(containerPartX[i][0] - playerX) < playerReachTable[fighter - 1][3][0])) {
								// Moving containers (2 and 3) can hurt a player in actions 7, 8
								// or 19 within 6 rows and 12 units, and hit any hittable enemy in
								// the same box.
								if ((playerAction == 7 || playerAction == 8 || playerAction == 19) && (containerState[i] == 2 || containerState[i] == 3)) {
									if (invincible == false && playerInControl == true && Math.abs(containerPartY[i][0] - playerY) < 6 && Math.abs(containerPartX[i][0] - playerX) < 12) {
										if (containerPartX[i][0] > playerX) {
											facing = 0;
										}
										else {
											facing = 1;
										}

										playerAction = 10;
										releaseHeld();

										if (optionFlags[1]) {
											startVibration();
										}

										playerDamage += 30;
										playerHitSource = -1;
										playerHitKind = 30;
										comboResetTimer = 0;
										hitsTaken = 0;
										hitsTakenTimer = 0;
										hitSparkTimer = 2;
									}

									for (int j = 0; j < 19; j++) {
										if (enemyHittable[j] == true) {
											if (Math.abs(containerPartY[i][0] - enemyY[j]) < 6 && Math.abs(containerPartX[i][0] - enemyX[j]) < 12) {
												enemyState[j] = 5;
												summonStep[j] = 255;
												damageTaken[j] += 30;
												enemyHittable[j] = false;
												summonStep[j] = 255;

												if (containerState[i] == 2) {
													enemyFacing[j] = 0;
												}
												else {
													enemyFacing[j] = 1;
												}

												knockTick[j] = 0;
												handleEnemyHit((short) j);
												enemySparkTimer[j] = 2;
											}	
										}
									}
								}
							}
							else {
								containerState[i] = 1;
								if (playerAction == 3 && specialCostPaid == false) {
									playerDamage += 3;

									// The damage is capped: once it would pass energyLimit it
									// is set to 80.
									if (energyLimit - playerDamage < 0)
										playerDamage = 80;

									specialCostPaid = true;
									grounded = true;
								}

								// A broken container drops its attached item at its position.
								if (containerItem[i] >= 0) {
									if (itemType[containerItem[i]] >= 0) {
										itemBlinkTimer[containerItem[i]] = 10;
										itemX[containerItem[i]] = containerPartX[i][0];
										itemY[containerItem[i]] = containerPartY[i][0];
										itemState[containerItem[i]] = 0;
										itemFrame[containerItem[i]] = 0;
										itemFloorY[containerItem[i]] = 0;
									}
								}
							}
						}
						else {
							containerState[i] = 1;

							if (containerItem[i] >= 0) {
								if (itemType[containerItem[i]] >= 0) {
									itemBlinkTimer[containerItem[i]] = 10;
									itemX[containerItem[i]] = containerPartX[i][0];
									itemY[containerItem[i]] = containerPartY[i][0];
									itemState[containerItem[i]] = 0;
									itemFrame[containerItem[i]] = 0;
									itemFloorY[containerItem[i]] = 0;
								}
							}
						}
					}
					else {
						containerState[i] = 1;
						if (playerAction == 3 && specialCostPaid == false) {
							playerDamage += 3;

							if (energyLimit - playerDamage < 0)
								playerDamage = 80;

							specialCostPaid = true;
							grounded = true;
						}

						if (containerItem[i] >= 0) {
							if (itemType[containerItem[i]] >= 0) {
								itemBlinkTimer[containerItem[i]] = 10;
								itemX[containerItem[i]] = containerPartX[i][0];
								itemY[containerItem[i]] = containerPartY[i][0];
								itemState[containerItem[i]] = 0;
								itemFrame[containerItem[i]] = 0;
								itemFloorY[containerItem[i]] = 0;
							}
						}
					}
				}
				else {
					continue;
				}
			}

			if (containerState[i] != -1)
				updateBrokenContainer(i);
		}
	}

   // scores in slots 0..9, matching levels in slots 10..19

   private void updateItems() {
      for(short i = 0; i < 13; ++i) {
         if(itemState[i] != -1) {
            if(itemState[i] != 0) {
               this.updateItem(i);
            }

            // An item is picked up only when the player is idle (action 0), or in action 6 while
            // already holding something, and the item lies within 6 units vertically and 12
            // horizontally. The item must also be resting (state 0), be of a type below 10, and
            // not be the held item.
            if((this.playerAction == 0 || this.playerAction == 6 && this.heldItem >= 0) && this.heldItem != i && itemState[i] == 0 && itemType[i] < 10 && Math.abs(itemY[i] - this.playerY) < 6 && Math.abs(itemX[i] - this.playerX) < 12) {
               this.playerAction = 13;
               this.playerInControl = false;
               this.actionTimer = this.actionDurationTable[13];
               // Types 0 to 2 are carried and follow the player. Types 3 to 9 are consumed at once
               // and their slot is freed.
               if(itemType[i] < 3) {
                  this.heldItem = i;
               } else {
                  itemState[i] = -1;
                  itemBlinkTimer[i] = 1;
                  --this.itemCount;
                  if(itemType[i] < 6) {
                     this.score += pointValues[itemType[i]];
                     this.extraLifePoints += pointValues[itemType[i]];
                  } else if(this.playerDamage == 0) {
                     this.score += pointValues[itemType[i]];
                     this.extraLifePoints += pointValues[itemType[i]];
                  } else {
                     this.playerDamage = (short)(this.playerDamage - foodHealTable[itemType[i]]);
                     if(this.playerDamage < 0) {
                        this.playerDamage = 0;
                     }
                  }
               }

               if(itemType[i] == 9) {
                  invincible = true;
                  this.blinkCounter = 184;
               }
            }

            // Items moving in direction 1 are dropped once more than 60 units left of the camera.
            // All others are dropped once more than 200 units right of it. spawnCount counts only
            // live type 0 items, so it must drop with them.
            if(itemFacing[i] == 1) {
               if(itemX[i] - this.cameraX < -60 && itemState[i] == 0) {
                  itemState[i] = -1;
                  --this.itemCount;
                  if(itemType[i] == 0) {
                     --this.spawnCount;
                  }
               }
            } else if(itemX[i] - this.cameraX > 200 && itemState[i] == 0) {
               itemState[i] = -1;
               --this.itemCount;
               if(itemType[i] == 0) {
                  --this.spawnCount;
               }
            }
         }
      }

      // The held item is pinned to the player each frame, one unit higher during action 6.
      if(this.heldItem >= 0) {
         itemX[this.heldItem] = this.playerX;
         if(this.playerAction == 6) {
            itemY[this.heldItem] = (short)(this.playerY - 1);
         } else {
            itemY[this.heldItem] = this.playerY;
         }
      }

   }

   private void updatePlayerHit() {
      int damageColumn;
      if(this.playerAction == 11 || this.playerAction == 10) {
         ++this.knockDownStep;
         if(this.knockDownStep >= 6) {
            this.playerAction = 11;
            // This check runs only on the first frame at step 6. Vibration stops there if the
            // pending total still fits within energyLimit.
            if(this.knockDownStep == 6 && this.playerDamage + this.pendingDamage <= this.energyLimit) {
               GameScreen.stopVibration();
               this.pendingDamage = 0;
            }
         }

         if(this.knockDownStep >= 11) {
            if(this.playerHitKind == -1) {
               if(enemyType[this.playerHitSource] != 3 && enemyType[this.playerHitSource] != this.strikerBossKind) {
                  damageColumn = 2;
               } else {
                  damageColumn = 3;
               }

               if(this.level < 4) {
                  // Integer division runs left to right, so each step truncates. With base 10 at
                  // difficulty 0, 10*3/4 gives 7. With fighter slot 3, 7*2/3 then gives 4.
                  // fighter+fighterVariant-1 must stay within 0..4.
                  this.playerDamage += enemyHitDamageTable[enemyType[this.playerHitSource]][enemyVariant[this.playerHitSource]][damageColumn] * hurtNumer[this.difficulty] / hurtDenom[this.difficulty] * fighterHurtNumer[this.fighter + this.fighterVariant - 1] / fighterHurtDenom[this.fighter + this.fighterVariant - 1];
               } else {
                  this.playerDamage += enemyHitDamageAltTable[enemyType[this.playerHitSource]][enemyVariant[this.playerHitSource]][damageColumn] * hurtNumer[this.difficulty] / hurtDenom[this.difficulty] * fighterHurtNumer[this.fighter + this.fighterVariant - 1] / fighterHurtDenom[this.fighter + this.fighterVariant - 1];
               }

               this.pendingDamage = 0;
               this.playerHitKind = 0;
            }

            if(this.knockDownStep == 11) {
               this.attackIndex = 0;
            }

            // Going over energyLimit costs a life unless the cheat is on, and it always enters
            // state 16.
            if(this.playerDamage > this.energyLimit) {
               if(!GameScreen.cheatEnabled) {
                  --this.lives;
               }

               this.playerAction = 16;
               this.blinkCounter = this.actionDurationTable[16];
               this.actionTimer = 256;
               GameScreen.stopVibration();
               this.pendingDamage = 0;
               return;
            }
         } else {
            // This adds (h-5)^2-(h-6)^2 = 2h-11 to the height each step. For h=1..10 that gives
            // -9, -7, ... -1, then +1 ... +9, a rise-and-fall curve.
            this.playerHeight = (short)(this.playerHeight + (this.knockDownStep - 5) * (this.knockDownStep - 5) - (this.knockDownStep - 1 - 5) * (this.knockDownStep - 1 - 5));
            if(this.facing == 0) {
               this.playerX -= 4;
               // Once the player comes within 10 units of either screen edge, it is pushed back to
               // 7 units from that edge. The edges are cameraX and cameraX+120.
               if(this.playerX <= this.cameraX + 10) {
                  this.playerX = (short)(this.cameraX + 7);
               }
            } else {
               this.playerX += 4;
               if(this.playerX >= this.cameraX + 120 - 10) {
                  this.playerX = (short)(this.cameraX + 120 - 7);
               }
            }
         }
      }

      if(this.playerAction == 16) {
         if(this.lives < 0) {
            if(this.blinkCounter <= 0) {
               GameScreen.requestStop();
               int rank = 0;

               // The search finds the first slot whose score is strictly beaten, so an equal score
               // ranks below the existing one. A result of -1 means no entry.
               for(highScoreIndex = -1; rank < 10; ++rank) {
                  if(this.score > highScores[rank]) {
                     highScoreIndex = rank;
                     break;
                  }
               }

               if(highScoreIndex > -1) {
                  // Entries shift down from the insertion point and slot 9 is dropped. Levels in
                  // slots 10..19 shift in step with their scores.
                  for(int slot = 9; slot > highScoreIndex; --slot) {
                     highScores[slot] = highScores[slot - 1];
                     highScores[slot + 10] = highScores[slot + 10 - 1];
                  }

                  highScores[highScoreIndex] = this.score;
                  highScores[highScoreIndex + 10] = this.level;
                  GameScreen.switchScene(14, true);
               } else {
                  GameScreen.switchScene(17, true);
                  // Slot 22 holds a stored fighter. A value of 0 there falls back to 1.
                  if(highScores[22] == 0) {
                     this.fighter = 1;
                  } else {
                     this.fighter = (short)highScores[22];
                  }
               }

               this.saveSettings();
               return;
            }

            --this.blinkCounter;
         } else {
            // When lives remain, the countdown runs first. Then the player respawns at cameraX+20
            // with energyLimit 80 and playerDamage 0.
            if(this.blinkCounter > 0) {
               --this.blinkCounter;
               return;
            }

            this.playerAction = 7;
            invincible = true;
            this.blinkCounter = 68;
            this.playerInControl = true;
            this.energyLimit = 80;
            this.playerDamage = 0;
            this.grounded = true;
            this.actionTimer = 1;
            this.droppingIn = true;
            this.facing = 0;
            this.playerX = (short)(this.cameraX + 20);
            this.dropY = 0;
         }
      }

   }

    private byte[][] slamHoldOffsets = {{11, 5}, {9, 8}, {12, 9}, {9, 6}, {12, 5}, {12, 5}, {8, 5}, {11, 6}};

    private void updateEnemies() {
        // Levels below 4 read the first set of hit and height tables and later levels the second.
        // Every enemyType index used below must therefore exist in both sets, so any new enemy
        // type needs an entry in each.
        byte[][][] hitRanges = this.level < 4 ? this.enemyReachTable : this.enemyReachAltTable;
        short[][] heightCurves = this.level < 4 ? this.jumpHeightTable : this.jumpHeightAltTable;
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
                    if (this.enemiesOnScreen < 3 && this.enterAfterKills[e] <= this.killCredit) {
                        this.killCredit--;
                        this.enemyHittable[e] = true;
                        this.enemyState[e] = 1;
                        this.blinkTimer[e] = 10;
                        // The enemy starts 20 pixels off the left edge of the view. The facing
                        // test below can move it to the right edge instead.
                        this.enemyX[e] = (short) (-20 + this.cameraX);
                        if (this.enemyFacing[e] == 0) {
                            this.enemyX[e] = (short) (-20 + this.cameraX);
                            // random.nextInt() % 120 lies between -119 and 119. Math.abs folds it
                            // into 0..119, so the walk-in target lands in the left 120 pixels of
                            // the view.
                            this.targetX[e] = (short) (Math.abs(random.nextInt() % 120) + this.cameraX);
                        } else {
                            // An enemy facing 1 enters from 20 pixels past the right edge of the
                            // buffer. Its target is picked from the 120 pixels that start 120
                            // pixels into the view.
                            this.enemyX[e] = (short) (this.cameraX + GameScreen.bufferWidth + 20);
                            this.targetX[e] = (short) (Math.abs(random.nextInt() % 120) + this.cameraX + 120);
                        }
                        this.canStartAttack[e] = true;
                        // The ground lane is 104..123: 104 plus 0..19.
                        this.targetY[e] = (short) (Math.abs(random.nextInt() % 20) + 104);
                        // enemiesOnScreen is the count the three-enemy cap above checks. It is
                        // lowered again when a slot dies.
                        this.enemiesOnScreen++;
                        this.waitingEnemyCount--;
                        this.elapsedTicks = 0;
                        this.spawnGateOpen = true;
                    }
                } else {
                    // The post-decrement counts down on every call, so a stagger set to 3 ends on
                    // the fourth frame. The value is left negative and is reset to -1 below.
                    if (this.enemyState[e] == 4 && this.enemyStateTimer[e]-- <= 0) {
                        if (this.enemyType[e] == this.finalBossKind) {
                            this.enemyState[e] = 13;
                            if (this.enemyX[e] < this.cameraX) {
                                // random.nextInt() % 10 without Math.abs lies between -9 and 9. A
                                // boss outside the view is sent back 5..14 pixels inside the
                                // nearer edge; one already inside drifts up to 9 pixels either
                                // way.
                                this.targetX[e] = (short) (this.cameraX + Math.abs(random.nextInt() % 10) + 5);
                            } else if (this.enemyX[e] > this.cameraX + 120) {
                                this.targetX[e] = (short) (this.cameraX + 120 - Math.abs(random.nextInt() % 10) - 5);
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
                        this.enemyHittable[e] = true;
                        this.enemyStateTimer[e] = -1;
                        this.canStartAttack[e] = true;
                    }
                    if (this.enemyState[e] == 0 && this.enemyStateTimer[e]-- <= 0) {
                        this.enemyState[e] = 3;
                        this.enemyHittable[e] = true;
                        this.enemyStateTimer[e] = 6;
                        this.canStartAttack[e] = false;
                        this.canHitPlayer[e] = true;
                        this.attackVariant[e] = 0;
                    }
                    // Player action 15 is the hold started in the branch below, so no enemy picks
                    // a new attack during it.
                    if (this.canStartAttack[e] && this.playerAction != 15) {
                        if ((this.enemyType[e] == this.chargerKind || this.enemyType[e] == this.throwerKind || this.enemyType[e] == 3 || this.enemyType[e] == this.strikerBossKind || this.enemyType[e] == this.bomberBossKind) && this.playerAction != 11) {
                            // Roughly 14% of frames (a roll of 86..99) let these types start a
                            // grab. The player must be 5..25 pixels in front of them and within 6
                            // pixels vertically. The playerInControl flag must be set and the
                            // player not invincible.
                            if ((this.enemyType[e] == 3 || this.enemyType[e] == this.bomberBossKind || this.enemyType[e] == this.strikerBossKind) && Math.abs(random.nextInt() % 100) > 85
                                    && (this.enemyType[e] != this.bomberBossKind || this.enemyMaxHealth[e] - this.damageTaken[e] > 80) && (this.enemyState[e] == 1 || this.enemyState[e] == 2) && (this.enemyFacing[e]
                                    == 0 && this.playerX - this.enemyX[e] >= 5 && this.playerX - this.enemyX[e] <= 25
                                    || this.enemyFacing[e] == 1 && this.enemyX[e] - this.playerX >= 5 && this.enemyX[e] - this.playerX <= 25)
                                    && Math.abs(this.enemyY[e] - this.playerY) < 6 && this.playerInControl && !invincible) {
                                this.enemyState[e] = 12;
                                this.canStartAttack[e] = false;
                                this.enemyStateTimer[e] = 13;
                                this.attackVariant[e] = 2;
                                if (this.enemyType[e] == this.bomberBossKind) {
                                    this.attackVariant[e] = 1;
                                }
                                this.targetX[e] = this.enemyX[e];
                                this.targetY[e] = this.enemyY[e];
                                // Setting playerAction to 15 and clearing playerInControl makes sure
                                // only one enemy can start a grab on this frame.
                                this.playerAction = 15;
                                this.playerInControl = false;
                                this.grabbingEnemy = e;
                                this.enemyHittable[e] = false;
                                if (this.enemyType[e] != 3 && this.enemyType[e] != this.bomberBossKind && this.enemyType[e] != this.strikerBossKind) {
                                    this.canHitPlayer[e] = true;
                                } else {
                                    // For these types the player is pinned beside the grabber:
                                    // actionTimer 255 keeps the hold running, and playerHeight -15
                                    // adds a vertical offset.
                                    this.actionTimer = 255;
                                    if (this.enemyType[e] != this.bomberBossKind) {
                                        this.playerHeight = -15;
                                    }
                                    if (this.enemyFacing[e] == 0) {
                                        this.facing = 1;
                                        this.playerX = (short) (this.enemyX[e] + 10);
                                        this.playerY = this.enemyY[e];
                                    } else {
                                        this.facing = 0;
                                        this.playerX = (short) (this.enemyX[e] - 10);
                                        this.playerY = this.enemyY[e];
                                    }
                                }
                                this.releaseHeld();
                                // continue skips all remaining handling of this slot, including
                                // updateEnemy, for this frame.
                                continue;
                            }
                            if (this.enemyType[e] == this.bomberBossKind) {
                                // This type throws bombs only about 3% of frames (a roll of
                                // 97..99). It must be at or below 80 remaining health, and
                                // itemCount must be under bossBombBase + 4. inSpecialMove stops the
                                // same slot from doing it twice.
                                if (Math.abs(random.nextInt() % 100) > 96 && this.itemCount < this.bossBombBase + 4 && this.enemyMaxHealth[e] - this.damageTaken[e] <= 80 && !this.inSpecialMove[e]
                                        && this.playerInControl && !invincible) {
                                    int roll = Math.abs(random.nextInt() % 100);
                                    this.enemyState[e] = 10;
                                    this.canStartAttack[e] = false;
                                    this.enemyStateTimer[e] = 255;
                                    // The roll splits 50/30/20 into bossBombsLeft values 3, 2 and 1.
                                    if (roll < 50) {
                                        this.bossBombsLeft = 3;
                                    } else if (roll < 80) {
                                        this.bossBombsLeft = 2;
                                    } else {
                                        this.bossBombsLeft = 1;
                                    }
                                    this.bossBombReady = true;
                                    this.inSpecialMove[e] = true;
                                }
                            } else if (Math.abs(random.nextInt() % 100) > 95 && (this.enemyState[e] == 1 || this.enemyState[e] == 2)) {
                                int minDistance;
                                // Types 3 and strikerBossKind need at least 30 pixels of gap before
                                // they lunge; other types need at least 10. All types lunge from
                                // at most 50 pixels.
                                if (this.enemyType[e] != 3 && this.enemyType[e] != this.strikerBossKind) {
                                    minDistance = 10;
                                } else {
                                    minDistance = 30;
                                }
                                if (this.enemyFacing[e] == 0 && this.playerX - this.enemyX[e] >= minDistance && this.playerX - this.enemyX[e] <= 50
                                        || this.enemyFacing[e] == 1 && this.enemyX[e] - this.playerX >= minDistance && this.enemyX[e] - this.playerX <= 50) {
                                    this.enemyState[e] = 13;
                                    this.enemyStateTimer[e] = 24;
                                    this.attackKind[e] = 1;
                                }
                            }
                            if (this.enemyType[e] == this.throwerKind && Math.abs(random.nextInt() % 100) > 95 && (this.enemyState[e] == 1 || this.enemyState[e] == 2)
                                    && (this.enemyFacing[e] == 0 && this.playerX - this.enemyX[e] >= 10 && this.playerX - this.enemyX[e] <= 40
                                    || this.enemyFacing[e] == 1 && this.enemyX[e] - this.playerX >= 10 && this.enemyX[e] - this.playerX <= 40)) {
                                this.enemyState[e] = 13;
                                this.enemyStateTimer[e] = 12;
                                this.attackKind[e] = 2;
                            }
                        }
                        if ((this.enemyType[e] == 2 || this.enemyType[e] == this.summonerBossKind) && this.playerAction != 11) {
                            int roll = Math.abs(random.nextInt() % 100);
                            if (this.enemyType[e] != this.summonerBossKind && roll >= 96 && (this.enemyState[e] == 1 || this.enemyState[e] == 2) && (this.enemyFacing[e] == 0
                                    && this.playerX - this.enemyX[e] >= 10 && this.playerX - this.enemyX[e] <= 40
                                    || this.enemyFacing[e] == 1 && this.enemyX[e] - this.playerX >= 10 && this.enemyX[e] - this.playerX <= 40)) {
                                this.enemyState[e] = 10;
                                // The jump starts at the first height offset of this type's curve.
                                // A type with an empty curve in the current table set cannot reach
                                // this line without an index error.
                                this.enemyHeight[e] = heightCurves[this.enemyType[e]][0];
                                this.enemyStateTimer[e] = 2;
                                this.canStartAttack[e] = false;
                                this.canHitPlayer[e] = true;
                                this.attackVariant[e] = 1;
                            }
                            // The summoner boss runs off only when it is the last enemy on screen
                            // and summonWaveCount is under 2. It must also have taken damage since
                            // bossDamageMark, which is then updated so one hit triggers one
                            // retreat.
                            if (this.enemyType[e] == this.summonerBossKind && (this.enemyState[e] == 1 || this.enemyState[e] == 2) && this.enemiesOnScreen == 1 && this.summonWaveCount < 2 && this.damageTaken[e] > this.bossDamageMark) {
                                this.enemyHittable[e] = false;
                                this.enemyFacing[e] = 0;
                                this.enemyState[e] = 10;
                                this.enemyHeight[e] = heightCurves[this.enemyType[e]][0];
                                this.enemyStateTimer[e] = 2;
                                this.canHitPlayer[e] = false;
                                this.canStartAttack[e] = false;
                                // summonStep of 3 differs from 255, so this slot still pays its
                                // kill reward when it dies.
                                this.summonStep[e] = 3;
                                this.targetX[e] = (short) (this.cameraX + 160);
                                this.targetY[e] = this.enemyY[e];
                                // The per-frame step is the distance divided by the curve length,
                                // plus one, so the target is reached within the curve's frames.
                                // Example: 70 pixels over a 7-entry curve gives 70/7+1 = 11 per
                                // frame.
                                this.bossJumpStepX = (short) ((this.targetX[e] - this.enemyX[e]) / heightCurves[this.enemyType[e]].length + 1);
                                this.bossJumpStepY = (short) (Math.abs(this.enemyY[e] - this.targetY[e]) / heightCurves[this.enemyType[e]].length + 1);
                                this.bossDamageMark = this.damageTaken[e];
                            }
                        }
                        if (this.enemyType[e] == this.shooterBossKind || this.enemyType[e] == this.finalBossKind) {
                            if (this.bossTimer > 0) {
                                this.bossTimer--;
                            }
                            if (this.playerAction != 11 && this.playerAction != 16 && (this.enemyState[e] == 1 || this.enemyState[e] == 2)
                                    && (this.enemyType[e] == this.shooterBossKind && this.enemyMaxHealth[e] - this.damageTaken[e] <= 80 || this.enemyType[e] == this.finalBossKind && this.finalBossPhase == 0)) {
                                if (this.enemyX[e] < this.cameraX + 10) {
                                    this.targetX[e] = (short) (this.cameraX + 10 + 3);
                                    this.targetY[e] = this.enemyY[e];
                                } else if (this.enemyX[e] > this.cameraX + 120 - 10) {
                                    this.targetX[e] = (short) (this.cameraX + 120 - 10 - 3);
                                    this.targetY[e] = this.enemyY[e];
                                } else if (this.enemyX[e] >= this.cameraX + 18 && this.enemyX[e] <= this.cameraX + 120 - 18) {
                                    if (this.playerX >= this.cameraX + 60) {
                                        this.targetX[e] = (short) (this.cameraX + 10);
                                        this.targetY[e] = this.enemyY[e];
                                    } else {
                                        this.targetX[e] = (short) (this.cameraX + 120 - 10);
                                        this.targetY[e] = this.enemyY[e];
                                    }
                                } else if (Math.abs(this.enemyX[e] - this.playerX) > 30 && this.enemyX[e] > this.cameraX && this.enemyX[e] < this.cameraX + 120) {
                                    if (Math.abs(this.enemyY[e] - this.playerY) > 4) {
                                        this.targetX[e] = this.enemyX[e];
                                        this.targetY[e] = this.playerY;
                                    } else {
                                        this.enemyState[e] = 10;
                                        this.inSpecialMove[e] = true;
                                        this.canStartAttack[e] = false;
                                        this.enemyStateTimer[e] = 10;
                                        this.bossRecoverTimer = this.enemyStateTimer[e];
                                        if (this.level < 4) {
                                            this.bossShotThreshold = 5;
                                        } else {
                                            this.bossShotThreshold = 8;
                                        }
                                    }
                                } else if (this.playerX >= this.cameraX + 60) {
                                    this.targetX[e] = (short) (this.cameraX + 10);
                                    this.targetY[e] = this.enemyY[e];
                                } else {
                                    this.targetX[e] = (short) (this.cameraX + 120 - 10);
                                    this.targetY[e] = this.enemyY[e];
                                }
                            }
                            if (this.enemyType[e] == this.finalBossKind && (this.enemyState[e] == 13 || this.enemyState[e] == 15) && this.finalBossPhase == 1) {
                                int enemyOffset = this.enemyX[e] - this.cameraX;
                                int playerOffset = this.playerX - this.cameraX;
                                // In phase 1 the boss dashes to the far side only when it and the
                                // player are in the same half of the view. The player must also be
                                // standing still in action 11, or bossTimer must still be running.
                                if ((enemyOffset < 60 && playerOffset < 60 || enemyOffset >= 60 && playerOffset >= 60) && this.enemyState[e] != 12
                                        && (this.playerAction == 11 && this.playerHeight == 0 || this.bossTimer > 0)) {
                                    this.enemyState[e] = 12;
                                    if (this.playerX - this.cameraX > 60) {
                                        this.targetX[e] = (short) (5 + this.cameraX);
                                    } else {
                                        this.targetX[e] = (short) (115 + this.cameraX);
                                    }
                                    this.targetY[e] = this.playerY;
                                    // Unlike the retreat above there is no +1, so a distance
                                    // shorter than the curve length gives a step of 0.
                                    this.bossJumpStepX = (short) (Math.abs(this.targetX[e] - this.enemyX[e]) / heightCurves[this.enemyType[e]].length);
                                    this.bossJumpStepY = (short) (Math.abs(this.targetY[e] - this.enemyY[e]) / heightCurves[this.enemyType[e]].length);
                                    this.enemyStateTimer[e] = 1;
                                    this.enemyJumpStep[e] = 0;
                                    this.enemyHeight[e] = heightCurves[this.enemyType[e]][this.enemyJumpStep[e]];
                                    this.enemyHittable[e] = false;
                                }
                            }
                        }
                        if (this.enemyType[e] == this.knifeBossKind && this.playerAction != 11) {
                            // knifeBossKind's timer counts down every frame, with no lower bound. It
                            // reads as positive only for a few frames after it is set to 5 when
                            // the enemy lands.
                            this.bossTimer--;
                            int roll = Math.abs(random.nextInt() % 100);
                            // The branch depends on enemyAmmo: at 0 it attacks on about half of
                            // frames while the timer lasts, and below 2 on about 30% of frames
                            // otherwise. The attack faces toward the player in the first case and
                            // toward targetX in the second.
                            if (this.enemyAmmo[e] == 0 && this.bossTimer > 0) {
                                if (roll >= 50) {
                                    this.enemyState[e] = 13;
                                    if (this.enemyX[e] < this.playerX) {
                                        this.enemyFacing[e] = 0;
                                    } else {
                                        this.enemyFacing[e] = 1;
                                    }
                                    this.enemyStateTimer[e] = 12;
                                    this.canStartAttack[e] = false;
                                }
                            } else if (this.enemyAmmo[e] < 2 && roll >= 70) {
                                this.enemyState[e] = 13;
                                if (this.targetX[e] > this.enemyX[e]) {
                                    this.enemyFacing[e] = 0;
                                } else {
                                    this.enemyFacing[e] = 1;
                                }
                                this.enemyStateTimer[e] = 2;
                                this.canStartAttack[e] = false;
                            }
                        }
                    }
                    // After sectionCleared every enemy goes through the player-action checks, even ones
                    // not marked attackable.
                    if (this.enemyHittable[e] || this.sectionCleared) {
                        if (this.playerAction != 0 && this.playerAction != 6 && this.playerAction != 1 && this.playerAction != 5 || this.sectionCleared) {
                            if (this.playerAction != 7 && this.playerAction != 8 && this.playerAction != 19 || this.sectionCleared) {
                                if (this.playerAction == 14 && !this.droppingIn) {
                                    if (this.enemyState[e] == 7) {
                                        // keyMasks has a single row, so keyLayout must be 0 here.
                                        // Entries 0 and 1 of the row are the two horizontal
                                        // directions.
                                        if (GameScreen.isHeld(this.keyMasks[this.keyLayout][0]) && !GameScreen.isHeld(this.keyMasks[this.keyLayout][1])) {
                                            // Fighter 3 reverses the direction the held enemy
                                            // is thrown.
                                            if (this.fighter != 3) {
                                                this.facing = 1;
                                            } else {
                                                this.facing = 0;
                                            }
                                        } else if (GameScreen.isHeld(this.keyMasks[this.keyLayout][1]) && !GameScreen.isHeld(this.keyMasks[this.keyLayout][0])) {
                                            if (this.fighter != 3) {
                                                this.facing = 0;
                                            } else {
                                                this.facing = 1;
                                            }
                                        }
                                        if (this.fighter != 3) {
                                            if (this.facing == 0) {
                                                this.enemyX[e] = (short) (this.playerX - 10);
                                                this.enemyFacing[e] = 0;
                                            } else {
                                                this.enemyX[e] = (short) (this.playerX + 10);
                                                this.enemyFacing[e] = 1;
                                            }
                                            this.knockTick[e] = 0;
                                        } else {
                                            if (this.facing == 0) {
                                                this.enemyX[e] = (short) (this.playerX - 20);
                                                this.enemyFacing[e] = 0;
                                            } else {
                                                this.enemyX[e] = (short) (this.playerX + 20);
                                                this.enemyFacing[e] = 1;
                                            }
                                            this.enemyHeight[e] = 0;
                                            this.knockTick[e] = -1;
                                            this.knockdownKind[e] = 2;
                                            // Damage is the table value times attackNumer over
                                            // attackDenom, multiplied first and then divided in
                                            // integers. With difficulty 0, 1 and 2 the factor
                                            // is 5/4, 1/1 and 3/4. Example: 10 * 5 / 4 = 12.
                                            this.damageTaken[e] += this.attackDamageTable[this.fighter - 1 + this.fighterVariant][5] * this.attackNumer[this.difficulty] / this.attackDenom[this.difficulty];
                                            this.score += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][5];
                                            this.extraLifePoints += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][5];
                                            this.healthBarEnemy = e;
                                        }
                                        this.heldEnemy = -1;
                                        this.enemyThrown[e] = true;
                                        this.enemyHittable[e] = false;
                                        this.enemyState[e] = 8;
                                        this.handleEnemyHit(e);
                                    }
                                } else if (this.playerAction == 3 && !this.sectionCleared) {
                                    // The attack box for this action is
                                    // playerReachTable[fighter-1][playerAction], with the width
                                    // in [0] and the height in [1]. Both tests are strict, so an
                                    // enemy exactly on the edge is missed.
                                    if (Math.abs(this.enemyY[e] - this.playerY) < this.playerReachTable[this.fighter - 1][this.playerAction][1]
                                            && Math.abs(this.enemyX[e] - this.playerX) < this.playerReachTable[this.fighter - 1][this.playerAction][0] && this.enemyHittable[e]) {
                                        this.damageTaken[e] += this.attackDamageTable[this.fighter - 1 + this.fighterVariant][8] * this.attackNumer[this.difficulty] / this.attackDenom[this.difficulty];
                                        this.score += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][8];
                                        this.extraLifePoints += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][8];
                                        this.enemySparkTimer[e] = 2;
                                        if (!this.specialCostPaid) {
                                            // A special-move hit adds 3 to playerDamage, once per
                                            // move thanks to specialCostPaid. When this
                                            // pushes it above energyLimit, it is set to 80
                                            // instead.
                                            this.playerDamage += 3;
                                            if (this.energyLimit - this.playerDamage < 0) {
                                                this.playerDamage = 80;
                                            }
                                            this.specialCostPaid = true;
                                            this.grounded = true;
                                        }
                                        this.enemyHittable[e] = false;
                                        if (this.enemyType[e] == this.finalBossKind && this.finalBossPhase == 0) {
                                            // Below 420 remaining health the boss leaves phase 0.
                                            // Until then hits only set the bossRecoverTimer stagger and do
                                            // not knock it down.
                                            if (this.enemyMaxHealth[e] - this.damageTaken[e] < 420) {
                                                this.finalBossPhase = 1;
                                            }
                                            this.bossRecoverTimer = 8;
                                        }
                                        // Only non-boss enemies, or the boss once in phase 1, are
                                        // knocked down here.
                                        if (this.enemyType[e] != this.finalBossKind || this.finalBossPhase == 1) {
                                            this.enemyState[e] = 5;
                                            this.enemyThrown[e] = false;
                                            this.knockTick[e] = 0;
                                            this.handleEnemyHit(e);
                                        }
                                    }
                                } else if (this.playerAction == 2 && !this.sectionCleared) {
                                    if ((this.facing == 0 && this.enemyX[e] > this.playerX && this.enemyX[e] - this.playerX < this.playerReachTable[this.fighter - 1][this.playerAction][0]
                                            || this.facing == 1 && this.enemyX[e] < this.playerX && this.playerX - this.enemyX[e] < this.playerReachTable[this.fighter - 1][this.playerAction][0])
                                            && Math.abs(this.enemyY[e] - this.playerY) < this.playerReachTable[this.fighter - 1][this.playerAction][1] && this.enemyHittable[e]) {
                                        this.enemySparkTimer[e] = 2;
                                        this.damageTaken[e] += this.attackDamageTable[this.fighter - 1 + this.fighterVariant][7] * this.attackNumer[this.difficulty] / this.attackDenom[this.difficulty];
                                        this.score += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][7];
                                        this.extraLifePoints += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][7];
                                        this.enemyHittable[e] = false;
                                        if (this.enemyType[e] == this.finalBossKind && this.finalBossPhase == 0) {
                                            this.bossRecoverTimer = 8;
                                            if (this.enemyMaxHealth[e] - this.damageTaken[e] < 420) {
                                                this.finalBossPhase = 1;
                                            }
                                        }
                                        if (this.enemyType[e] != this.finalBossKind || this.finalBossPhase == 1) {
                                            this.enemyThrown[e] = false;
                                            this.enemyState[e] = 5;
                                            this.knockTick[e] = 0;
                                            this.handleEnemyHit(e);
                                        }
                                    }
                                } else if (this.playerAction == 17) {
                                    if (this.enemyState[e] == 9) {
                                        // While held in state 9, the enemy is lifted by
                                        // playerHeight plus the hold offset height, less 5. The
                                        // offset table depends on the level, as above.
                                        this.enemyHeight[e] = (short) (this.playerHeight + (this.level < 4 ? this.slamHoldOffsets[this.enemyType[e]][1] : this.slamHoldOffsetsAlt[this.enemyType[e]][1]) - 5);
                                        if (this.facing == 0) {
                                            this.enemyX[e] = (short) (this.playerX + (this.level < 4 ? this.slamHoldOffsets[this.enemyType[e]][0] : this.slamHoldOffsetsAlt[this.enemyType[e]][0]));
                                        } else if (this.facing == 1) {
                                            this.enemyX[e] = (short) (this.playerX - (this.level < 4 ? this.slamHoldOffsets[this.enemyType[e]][0] : this.slamHoldOffsetsAlt[this.enemyType[e]][0]));
                                        }
                                        // The slam lands when actionTimer goes negative. It then
                                        // deals damage from column 6 and throws the enemy 24
                                        // pixels ahead in state 8.
                                        if (this.actionTimer < 0) {
                                            this.damageTaken[e] += this.attackDamageTable[this.fighter - 1 + this.fighterVariant][6] * this.attackNumer[this.difficulty] / this.attackDenom[this.difficulty];
                                            this.score += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][6];
                                            this.extraLifePoints += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][6];
                                            this.heldEnemy = -1;
                                            this.playerAction = 7;
                                            if (this.enemyType[e] == this.finalBossKind && this.finalBossPhase == 0 && this.enemyMaxHealth[e] - this.damageTaken[e] < 420) {
                                                this.finalBossPhase = 1;
                                            }
                                            this.playerInControl = false;
                                            this.enemyThrown[e] = true;
                                            if (this.facing == 0) {
                                                this.enemyX[e] = (short) (this.playerX + 24);
                                                this.enemyFacing[e] = 0;
                                            } else {
                                                this.enemyX[e] = (short) (this.playerX - 24);
                                                this.enemyFacing[e] = 1;
                                            }
                                            this.enemyHittable[e] = false;
                                            this.knockTick[e] = 0;
                                            this.enemyState[e] = 8;
                                            this.healthBarEnemy = e;
                                            this.healthBarTimer = 0;
                                            this.handleEnemyHit(e);
                                        }
                                    } else if (this.enemyHittable[e] && this.jumpSpeed <= -12 && Math.abs(this.playerX - this.enemyX[e]) < 20
                                            && Math.abs(this.enemyY[e] - this.playerY) < 8) {
                                        this.score += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][5];
                                        this.extraLifePoints += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][5];
                                        this.damageTaken[e] += 8;
                                        if (this.enemyType[e] == this.finalBossKind && this.finalBossPhase == 0 && this.enemyMaxHealth[e] - this.damageTaken[e] < 420) {
                                            this.finalBossPhase = 1;
                                        }
                                        this.enemyState[e] = 6;
                                        this.enemyHittable[e] = false;
                                        this.knockTick[e] = 0;
                                        this.handleEnemyHit(e);
                                        this.healthBarEnemy = e;
                                        this.healthBarTimer = 0;
                                        this.enemySparkTimer[e] = 2;
                                        this.enemyThrown[e] = false;
                                    }
                                } else if ((this.playerAction == 4 || this.playerAction == 12) && this.fighter == 3 && this.enemyState[e] == 7) {
                                    if (this.facing == 0) {
                                        this.enemyX[e] = (short) (this.playerX + (this.level < 4 ? this.grabHoldOffsets[this.fighter - 1][this.enemyType[e]][0] : this.grabHoldOffsetsAlt[this.fighter - 1][this.enemyType[e]][0]));
                                    } else if (this.facing == 1) {
                                        this.enemyX[e] = (short) (this.playerX - (this.level < 4 ? this.grabHoldOffsets[this.fighter - 1][this.enemyType[e]][0] : this.grabHoldOffsetsAlt[this.fighter - 1][this.enemyType[e]][0]));
                                    }
                                    this.enemyY[e] = (short) (this.playerY - 1);
                                }
                            } else if (Math.abs(this.enemyY[e] - this.playerY) < this.playerReachTable[this.fighter - 1][4][1] && (this.facing == 0 && this.enemyX[e] - this.playerX >= -2
                                    && this.enemyX[e] - this.playerX < this.playerReachTable[this.fighter - 1][4][0]
                                    || this.facing == 1 && this.playerX - this.enemyX[e] >= -2 && this.playerX - this.enemyX[e] < this.playerReachTable[this.fighter - 1][4][0]) && (this.enemyState[e] == 1
                                    || this.enemyState[e] == 2 || this.enemyState[e] == 0 || this.enemyState[e] == 13 || this.enemyState[e] == 3
                                    || this.enemyType[e] == this.shooterBossKind && this.enemyState[e] == 10 || this.enemyType[e] == this.finalBossKind && (this.enemyState[e] == 13 || this.enemyState[e] == 15))
                                    && (GameScreen.isHeld(this.keyMasks[this.keyLayout][0]) || GameScreen.isHeld(this.keyMasks[this.keyLayout][1])) && this.grabCooldown[e] == 0 && !this.droppingIn) {
                                // grab the enemy standing right in front of the player
                                this.playerAction = 4;
                                this.playerInControl = true;
                                this.enemyState[e] = 7;
                                this.canStartAttack[e] = false;
                                // -(facing - 1) maps 0 to 1 and 1 to 0, so the grabbed enemy faces
                                // the player.
                                this.enemyFacing[e] = (short) -(this.facing - 1);
                                if (this.enemyType[e] == this.finalBossKind) {
                                    this.finalBossPhase = 1;
                                }
                                // enemyHeight holds a height offset, negative for raised. The
                                // grabbed enemy is lifted by the hold offset height.
                                this.enemyHeight[e] = (short) (this.level < 4 ? -this.grabHoldOffsets[this.fighter - 1][this.enemyType[e]][1] : -this.grabHoldOffsetsAlt[this.fighter - 1][this.enemyType[e]][1]);
                                if (this.facing == 0) {
                                    this.enemyX[e] = (short) (this.playerX + (this.level < 4 ? this.grabHoldOffsets[this.fighter - 1][this.enemyType[e]][0] : this.grabHoldOffsetsAlt[this.fighter - 1][this.enemyType[e]][0]));
                                } else if (this.facing == 1) {
                                    this.enemyX[e] = (short) (this.playerX - (this.level < 4 ? this.grabHoldOffsets[this.fighter - 1][this.enemyType[e]][0] : this.grabHoldOffsetsAlt[this.fighter - 1][this.enemyType[e]][0]));
                                }
                                // Fighter 3 holds the enemy one pixel above the player's line;
                                // other fighters hold it one pixel below.
                                if (this.fighter == 3) {
                                    this.enemyY[e] = (short) (this.playerY - 1);
                                } else {
                                    this.enemyY[e] = (short) (this.playerY + 1);
                                }
                                this.heldEnemy = e;
                                this.actionTimer = this.actionDurationTable[4];
                                this.healthBarEnemy = e;
                                this.healthBarTimer = 0;
                                // continue stops this slot here, so the grab is not undone by the
                                // knockdown code later in the same frame.
                                continue;
                            }
                        } else if ((this.facing != 0 || this.enemyX[e] - this.playerX >= 0) && (this.facing != 1 || this.enemyX[e] - this.playerX <= 0)) {
                            int rangeIndex;
                            if (this.heldItem >= 0) {
                                // With an item held, the hit box row is
                                // shifted past the plain actions by itemType + 1.
                                rangeIndex = this.playerAction + this.itemType[this.heldItem] + 1;
                            } else {
                                rangeIndex = this.playerAction;
                            }
                            if (Math.abs(this.enemyY[e] - this.playerY) < this.playerReachTable[this.fighter - 1][rangeIndex][1] && Math.abs(this.enemyX[e] - this.playerX) < this.playerReachTable[this.fighter - 1][rangeIndex][0]
                                    && this.attackReady) {
                                // An enemy in its charge or special state is knocked straight down
                                // by any hit.
                                if (this.enemyType[e] == 2 && this.enemyState[e] == 10 || this.enemyType[e] == this.throwerKind && this.enemyState[e] == 11) {
                                    this.enemyState[e] = 6;
                                    this.canStartAttack[e] = false;
                                    this.enemyHittable[e] = false;
                                    this.enemyThrown[e] = false;
                                    if (comboState == 0) {
                                        this.attackIndex++;
                                        comboState = 1;
                                        this.comboResetTimer = 0;
                                    }
                                } else if (this.heldItem < 0) {
                                    this.healthBarEnemy = e;
                                    this.healthBarTimer = 0;
                                    if (comboState == 0) {
                                        this.attackIndex++;
                                        comboState = 1;
                                        this.comboResetTimer = 0;
                                    }
                                    // A phase-0 boss hit while standing or charging only staggers
                                    // (bossRecoverTimer 3). It does not take the normal hit reaction.
                                    if (this.enemyType[e] == this.finalBossKind && this.finalBossPhase == 0 && (this.enemyState[e] == 10 || this.enemyState[e] == 1 || this.enemyState[e] == 2)) {
                                        this.bossRecoverTimer = 3;
                                    } else {
                                        this.enemyState[e] = 4;
                                        this.enemyHittable[e] = true;
                                        this.enemyStateTimer[e] = 3;
                                        if (this.enemyX[e] > this.playerX) {
                                            this.enemyFacing[e] = 1;
                                        } else {
                                            this.enemyFacing[e] = 0;
                                        }
                                    }
                                }
                                if (this.throwDir <= 0) {
                                    if (this.heldItem >= 0) {
                                        // Held-item hits use damage columns 10 and up, one per
                                        // itemType. Plain combo hits use column attackIndex - 1,
                                        // so attackIndex must already be at least 1 here.
                                        this.damageTaken[e] += this.attackDamageTable[this.fighter - 1 + this.fighterVariant][10 + this.itemType[this.heldItem]] * this.attackNumer[this.difficulty] / this.attackDenom[this.difficulty];
                                        this.score += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][10 + this.itemType[this.heldItem]];
                                        this.extraLifePoints += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][10 + this.itemType[this.heldItem]];
                                    } else {
                                        this.damageTaken[e] += this.attackDamageTable[this.fighter - 1 + this.fighterVariant][this.attackIndex - 1] * this.attackNumer[this.difficulty] / this.attackDenom[this.difficulty];
                                        this.score += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][this.attackIndex - 1];
                                        this.extraLifePoints += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][this.attackIndex - 1];
                                    }
                                    this.enemySparkTimer[e] = 2;
                                } else if (this.fighter == 3) {
                                    this.damageTaken[e] += this.attackDamageTable[this.fighter - 1 + this.fighterVariant][5] * this.attackNumer[this.difficulty] / this.attackDenom[this.difficulty];
                                    this.score += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][5];
                                    this.extraLifePoints += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][5];
                                }
                                // Once the boss drops below 420, it is forced into a knockdown
                                // even mid-combo, and its motion and height are reset.
                                if (this.enemyType[e] == this.finalBossKind && this.finalBossPhase == 0 && (this.enemyState[e] == 10 || this.enemyState[e] == 1 || this.enemyState[e] == 2)
                                        && this.enemyMaxHealth[e] - this.damageTaken[e] < 420) {
                                    this.finalBossPhase = 1;
                                    this.bossRecoverTimer = 0;
                                    this.enemyState[e] = 5;
                                    this.canStartAttack[e] = false;
                                    this.enemyHittable[e] = false;
                                    this.enemyThrown[e] = false;
                                    this.knockTick[e] = 0;
                                    this.enemyHeight[e] = 0;
                                }
                                // A nonzero throwDir turns this hit into a throw. A value of 1
                                // faces the player to 1 and any other value to 0.
                                if (this.throwDir > 0) {
                                    if (this.throwDir == 1) {
                                        this.facing = 1;
                                    } else {
                                        this.facing = 0;
                                    }
                                    this.playerAction = 14;
                                    this.playerInControl = false;
                                    this.actionTimer = 4;
                                    if (this.fighter != 3) {
                                        if (this.facing == 0) {
                                            this.enemyX[e] = (short) (this.playerX - 10);
                                            this.enemyFacing[e] = 0;
                                        } else {
                                            this.enemyX[e] = (short) (this.playerX + 10);
                                            this.enemyFacing[e] = 1;
                                        }
                                    } else {
                                        if (this.facing == 0) {
                                            this.enemyX[e] = (short) (this.playerX - 20);
                                            this.enemyFacing[e] = 0;
                                        } else {
                                            this.enemyX[e] = (short) (this.playerX + 20);
                                            this.enemyFacing[e] = 1;
                                        }
                                        this.knockdownKind[e] = 2;
                                    }
                                    this.enemyState[e] = 8;
                                    this.heldEnemy = -1;
                                    this.knockTick[e] = 0;
                                    this.enemyThrown[e] = true;
                                    this.enemyHittable[e] = false;
                                    this.throwDir = 0;
                                    this.attackIndex = 0;
                                    this.comboResetTimer = 0;
                                } else if (this.attackIndex >= this.maxComboPerFighter[this.fighter - 1 + this.fighterVariant] || this.heldItem >= 0) {
                                    if (this.enemyType[e] == this.finalBossKind && this.finalBossPhase != 1) {
                                        this.attackIndex = 0;
                                        this.comboResetTimer = 0;
                                    } else {
                                        this.enemyState[e] = 5;
                                        this.canStartAttack[e] = false;
                                        this.enemyHittable[e] = false;
                                        this.enemyThrown[e] = false;
                                        // comboState 255 defers the reset of attackIndex to after
                                        // the loop, so later slots this frame still see the
                                        // finishing index.
                                        comboState = 255;
                                        this.knockTick[e] = 0;
                                    }
                                }
                                this.handleEnemyHit(e);
                                this.hitsTakenTimer = 0;
                                // continue skips the knockdown and updateEnemy for this slot this
                                // frame. handleEnemyHit has already been called for it.
                                continue;
                            }
                        }
                    }
                    int knockFrames;
                    // knockdownKind above 0 gives a short 2-tick flight phase; otherwise it lasts 5
                    // ticks. The states below run for knockFrames, then knockFrames again, plus
                    // one tick: 11 ticks for 5 and 5 ticks for 2.
                    if (this.knockdownKind[e] > 0) {
                        knockFrames = 2;
                    } else {
                        knockFrames = 5;
                    }
                    if (this.enemyState[e] == 3) {
                        // Enemy attacks (state 3) use the level-dependent hit box of this type,
                        // chosen by the attack variant stored in attackVariant.
                        if (this.playerInControl && !invincible && Math.abs(this.enemyY[e] - this.playerY) < hitRanges[this.enemyType[e]][this.attackVariant[e]][1]
                                && Math.abs(this.enemyX[e] - this.playerX) < hitRanges[this.enemyType[e]][this.attackVariant[e]][0] && this.canHitPlayer[e]) {
                            if (this.enemyX[e] > this.playerX) {
                                this.facing = 0;
                            } else {
                                this.facing = 1;
                            }
                            this.playerAction = 9;
                            if (this.optionFlags[1]) {
                                GameScreen.startVibration();
                            }
                            // hitsTaken counts consecutive hits taken. The third hit, or any
                            // hit from shooterBossKind or strikerBossKind, knocks the player down (action 10)
                            // and resets the count. So does a hit that pushes playerDamage over
                            // energyLimit.
                            this.hitsTaken++;
                            this.hitsTakenTimer = 0;
                            this.comboResetTimer = 0;
                            this.releaseHeld();
                            // strikerBossKind during bossTimer and knifeBossKind read column 2, a stronger
                            // hit. Every other case reads column 1.
                            if (this.enemyType[e] == this.strikerBossKind && this.bossTimer > 0) {
                                // Damage to the player is the type's table column times hurtNumer
                                // over hurtDenom (3/4, 1/1, 6/4), then times the fighter factor
                                // fighterHurtNumer over fighterHurtDenom (1, 1, 1, 2/3, 1/2).
                                // Example at difficulty 2, fighter slot 3: 8 * 6 / 4 * 2 / 3 = 8.
                                this.playerDamage += (this.level < 4 ? this.enemyHitDamageTable[this.enemyType[e]][this.enemyVariant[e]][2] : this.enemyHitDamageAltTable[this.enemyType[e]][this.enemyVariant[e]][2]) * this.hurtNumer[this.difficulty] / this.hurtDenom[this.difficulty]
                                        * this.fighterHurtNumer[this.fighter + this.fighterVariant - 1] / this.fighterHurtDenom[this.fighter + this.fighterVariant - 1];
                            } else if (this.enemyType[e] == this.knifeBossKind) {
                                this.playerDamage += (this.level < 4 ? this.enemyHitDamageTable[this.enemyType[e]][this.enemyVariant[e]][2] : this.enemyHitDamageAltTable[this.enemyType[e]][this.enemyVariant[e]][2]) * this.hurtNumer[this.difficulty] / this.hurtDenom[this.difficulty]
                                        * this.fighterHurtNumer[this.fighter + this.fighterVariant - 1] / this.fighterHurtDenom[this.fighter + this.fighterVariant - 1];
                            } else {
                                this.playerDamage += (this.level < 4 ? this.enemyHitDamageTable[this.enemyType[e]][this.enemyVariant[e]][1] : this.enemyHitDamageAltTable[this.enemyType[e]][this.enemyVariant[e]][1]) * this.hurtNumer[this.difficulty] / this.hurtDenom[this.difficulty]
                                        * this.fighterHurtNumer[this.fighter + this.fighterVariant - 1] / this.fighterHurtDenom[this.fighter + this.fighterVariant - 1];
                            }
                            this.playerHitSource = (byte) e;
                            this.playerHitKind = 1;
                            this.grounded = true;
                            this.hitSparkTimer = 2;
                            if (this.hitsTaken < 3 && this.enemyType[e] != this.shooterBossKind && this.enemyType[e] != this.strikerBossKind && this.playerDamage <= this.energyLimit) {
                                this.actionTimer = this.actionDurationTable[9];
                            } else {
                                this.facing = (short) -(this.enemyFacing[e] - 1);
                                this.playerAction = 10;
                                this.hitsTaken = 0;
                            }
                        }
                        // canHitPlayer is cleared on every pass, so one swing can hit the player at
                        // most once.
                        this.canHitPlayer[e] = false;
                    } else if (this.enemyState[e] == 6 || this.enemyState[e] == 8 || this.enemyState[e] == 5) {
                        // A downed enemy gets up after 2*knockFrames + 1 ticks and once
                        // enemyStateTimer, set to 5 on landing, has counted below zero. It only
                        // gets up if it still has health.
                        if (this.knockTick[e] >= knockFrames * 2 + 1) {
                            if (this.damageTaken[e] <= this.enemyMaxHealth[e] && this.enemyStateTimer[e]-- < 0) {
                                this.knockdownKind[e] = 0;
                                this.enemyHittable[e] = true;
                                this.enemyStateTimer[e] = -1;
                                this.knockTick[e] = 0;
                                this.canStartAttack[e] = true;
                                this.enemyHeight[e] = 0;
                                if (this.enemyType[e] == this.knifeBossKind) {
                                    this.enemyState[e] = 13;
                                    if (this.targetX[e] > this.enemyX[e]) {
                                        this.enemyFacing[e] = 0;
                                    } else {
                                        this.enemyFacing[e] = 1;
                                    }
                                    this.enemyStateTimer[e] = 12;
                                    this.canStartAttack[e] = false;
                                } else if (this.enemyType[e] == this.finalBossKind) {
                                    this.enemyState[e] = 13;
                                    this.enemyHittable[e] = true;
                                    this.canStartAttack[e] = true;
                                    if (this.enemyX[e] < this.cameraX) {
                                        this.targetX[e] = (short) (this.cameraX + Math.abs(random.nextInt() % 10) + 5);
                                    } else if (this.enemyX[e] > this.cameraX + 120) {
                                        this.targetX[e] = (short) (this.cameraX + 120 - Math.abs(random.nextInt() % 10) - 5);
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
                        } else if (this.enemyThrown[e]) {
                            // a thrown enemy knocks down the others it flies into
                            for (short other = 0; other < 19; other++) {
                                // A thrown enemy hits others within 6 pixels vertically and 0..30
                                // pixels ahead in its flight direction. The held enemy
                                // (heldEnemy) and enemies not marked attackable are skipped.
                                if (other != e && other != this.heldEnemy && this.enemyHittable[other] && Math.abs(this.enemyY[e] - this.enemyY[other]) < 6 && (this.enemyFacing[e] == 1
                                        && this.enemyX[e] - this.enemyX[other] >= 0 && this.enemyX[e] - this.enemyX[other] <= 30
                                        || this.enemyFacing[e] == 0 && this.enemyX[other] - this.enemyX[e] >= 0 && this.enemyX[other] - this.enemyX[e] <= 30)) {
                                    // Collision damage comes from column 0 of the thrown enemy's
                                    // table. It is scaled only by hurtNumer over hurtDenom.
                                    this.damageTaken[other] += (this.level < 4 ? this.enemyHitDamageTable[this.enemyType[e]][this.enemyVariant[e]][0] : this.enemyHitDamageAltTable[this.enemyType[e]][this.enemyVariant[e]][0]) * this.hurtNumer[this.difficulty] / this.hurtDenom[this.difficulty];
                                    this.score += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][5];
                                    this.extraLifePoints += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][5];
                                    if (this.enemyType[other] == this.finalBossKind && this.finalBossPhase == 0) {
                                        this.bossRecoverTimer = 5;
                                        this.enemyHittable[other] = false;
                                        if (this.enemyMaxHealth[other] - this.damageTaken[other] < 420) {
                                            this.finalBossPhase = 1;
                                        }
                                    }
                                    if (this.enemyType[other] != this.finalBossKind || this.finalBossPhase == 1) {
                                        this.enemyHittable[other] = false;
                                        this.enemyState[other] = 5;
                                        this.enemyThrown[other] = false;
                                        this.knockTick[other] = 0;
                                        this.handleEnemyHit(other);
                                        // With fighter 3, an enemy struck by a thrown enemy with
                                        // knockdownKind 1 faces the opposite way; otherwise it
                                        // shares the thrown one's facing. Other fighters always
                                        // give it the opposite facing.
                                        if (this.fighter == 3) {
                                            if (this.knockdownKind[e] == 1) {
                                                this.enemyFacing[other] = (short) -(this.enemyFacing[e] - 1);
                                            } else {
                                                this.enemyFacing[other] = this.enemyFacing[e];
                                            }
                                        } else {
                                            this.enemyFacing[other] = (short) -(this.enemyFacing[e] - 1);
                                        }
                                    }
                                    this.enemySparkTimer[other] = 2;
                                }
                            }
                        }
                    }
                    // knockdown: fly back, land, then get up or die
                    if (this.enemyState[e] == 8 || ((this.enemyState[e] == 6 ? 1 : 0) | (this.enemyState[e] == 5 ? 1 : 0)) != 0) {
                        this.knockTick[e]++;
                        if (this.knockTick[e] >= knockFrames + 1) {
                            this.enemyState[e] = 6;
                            this.enemyHittable[e] = false;
                        }
                        if (this.knockTick[e] >= knockFrames * 2 + 1) {
                            // The landing tick runs once: it arms the 5-frame get-up delay and
                            // restarts bossTimer for both boss types.
                            if (this.knockTick[e] == knockFrames * 2 + 1) {
                                this.enemyStateTimer[e] = 5;
                                if (this.enemyType[e] == this.knifeBossKind) {
                                    this.bossTimer = 5;
                                }
                                if (this.enemyType[e] == this.finalBossKind) {
                                    this.bossTimer = 5;
                                }
                            }
                            if (this.damageTaken[e] > this.enemyMaxHealth[e]) {
                                // A dead enemy blinks until blinkTimer runs out. The continue
                                // skips updateEnemy meanwhile.
                                if (this.blinkTimer[e] > 0) {
                                    this.blinkTimer[e]--;
                                    continue;
                                }
                                this.enemyState[e] = -1;
                                this.enemiesOnScreen--;
                                // killCount counts kills only for slots flagged countedAsKill.
                                if (this.countedAsKill[e]) {
                                    this.killCount++;
                                }
                                // summonStep of 255 marks a slot that pays no reward. After
                                // sectionCleared no kill pays either.
                                if (this.summonStep[e] != 255 && !this.sectionCleared) {
                                    this.score += this.level < 4 ? this.rewardTable[this.enemyType[e]][this.enemyVariant[e]] : this.rewardAltTable[this.enemyType[e]][this.enemyVariant[e]];
                                    this.extraLifePoints += this.level < 4 ? this.rewardTable[this.enemyType[e]][this.enemyVariant[e]] : this.rewardAltTable[this.enemyType[e]][this.enemyVariant[e]];
                                }
                                this.killCredit++;
                                // Types above 4 end the wave when they die. Every enemy is made
                                // unattackable, and the spawn counters are set to their totals.
                                if (this.enemyType[e] <= 4) {
                                    continue;
                                }
                                this.playerInControl = false;
                                for (int i = 0; i < 19; i++) {
                                    this.enemyHittable[i] = false;
                                }
                                this.killCount = this.killsNeeded;
                                this.nextSpawnEntry = (short) this.spawnEntryCount;
                            }
                        } else if (this.knockTick[e] > 0) {
                            // The tick before landing, 2*knockFrames, applies the landing hit. A
                            // thrown enemy with knockdownKind 0 takes column 5 damage from hitting
                            // the ground.
                            if (this.knockTick[e] == knockFrames * 2) {
                                if (this.enemyThrown[e] && this.knockdownKind[e] == 0) {
                                    this.damageTaken[e] += this.attackDamageTable[this.fighter - 1 + this.fighterVariant][5] * this.attackNumer[this.difficulty] / this.attackDenom[this.difficulty];
                                    this.score += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][5];
                                    this.extraLifePoints += this.attackScoreTable[this.fighter - 1 + this.fighterVariant][5];
                                    this.healthBarEnemy = e;
                                    this.healthBarTimer = 0;
                                    if (this.enemyType[e] == this.finalBossKind && this.finalBossPhase == 0 && this.enemyMaxHealth[e] - this.damageTaken[e] < 420) {
                                        this.finalBossPhase = 1;
                                    }
                                }
                                this.enemyThrown[e] = false;
                            } else if (this.knockdownKind[e] == 1) {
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
                            } else if (this.fighter == 3) {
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
                            } else if (!this.enemyThrown[e]) {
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
                            this.enemyHeight[e] += (this.knockTick[e] - knockFrames) * (this.knockTick[e] - knockFrames) - (this.knockTick[e] - 1 - knockFrames) * (this.knockTick[e] - 1 - knockFrames);
                        }
                    }
                    this.updateEnemy(e);
                }
            }
        }
        // This runs after every slot, so each one scored the current combo step before the reset.
        if (comboState == 255) {
            this.attackIndex = 0;
            this.comboResetTimer = 0;
        }
    }


    public static byte[] sharedBytes;




    private void handleEnemyHit(short hitEnemy) {

        // Levels below 4 use one pose table and the later levels the other; the same split picks
        // the A or B resource files in loadResources.
        short[][][] enemyPoses = level < 4 ? enemyPoseTable : enemyPoseAltTable;
        if (!enemyThrown[hitEnemy]) {

            healthBarEnemy = hitEnemy;
            healthBarTimer = 0;
        }
        if (enemyState[hitEnemy] == 9) {

            healthBarEnemy = hitEnemy;
            healthBarTimer = 0;
        }
        canStartAttack[hitEnemy] = false;
        inSpecialMove[hitEnemy] = false;
        summonStep[hitEnemy] = 0;
        // Damage strictly above the maximum moves the enemy to state 5 and ends its throw,
        // unless it is already in state 8.
        if (damageTaken[hitEnemy] > enemyMaxHealth[hitEnemy] && enemyState[hitEnemy] != 8) {

            enemyState[hitEnemy] = 5;
            enemyHittable[hitEnemy] = false;
            enemyThrown[hitEnemy] = false;


            knockTick[hitEnemy] = 0;
        }

        // A negative (raised) height is turned into a short knockback, except in states 8 and 9;
        // any other case just resets the height to zero.
        if (enemyHeight[hitEnemy] < 0 && enemyState[hitEnemy] != 8 && enemyState[hitEnemy] != 9) {


            enemyHeight[hitEnemy] = 0;
            knockTick[hitEnemy] = 0;
            // Runs exactly three steps from zero and shifts the enemy 4 units per step, 12 in
            // total, away from or toward the left depending on facing.
            while (knockTick[hitEnemy] < 3) {

                knockTick[hitEnemy]++;
                // Adds (t-5)^2 - (t-6)^2 = 2t - 11 for t = 1..3, that is -9 - 7 - 5, so the
                // height ends at -21 (raised) after three steps.
                enemyHeight[hitEnemy] += (knockTick[hitEnemy] - 5) * (knockTick[hitEnemy] - 5) - (knockTick[hitEnemy] - 1 - 5) * (knockTick[hitEnemy] - 1 - 5);
                if (enemyFacing[hitEnemy] == 0) {

                    enemyX[hitEnemy] -= 4;
                } else {
                    enemyX[hitEnemy] += 4;
                }
            }
        } else {

            enemyHeight[hitEnemy] = 0;
        }
        // Only one such boss drop exists at a time: bossDropSlot must be -1, and it records
        // the item slot it takes, which blocks further drops while set.
        if ((enemyState[hitEnemy] == 6 || enemyState[hitEnemy] == 8 || enemyState[hitEnemy] == 5 || enemyState[hitEnemy] == 4) && enemyAmmo[hitEnemy] > 0 && enemyType[hitEnemy] == shooterBossKind && bossDropSlot == -1) {

            for (int slot = 0; slot < 13; slot++) {

                if (itemState[slot] == -1) {

                    itemBlinkTimer[slot] = 10;
                    itemState[slot] = 1;
                    itemSpeedX[slot] = 6;
                    // Items head one way when the enemy is more than 60 units right of the
                    // view's left edge and the other way otherwise.
                    if (enemyX[hitEnemy] - cameraX > 60) {


                        itemFacing[slot] = 1;
                    } else {
                        itemFacing[slot] = 0;
                    }
                    itemFrame[slot] = 0;
                    itemFloorY[slot] = enemyY[hitEnemy];
                    itemType[slot] = 8;
                    itemX[slot] = enemyX[hitEnemy];
                    itemY[slot] = (short) (enemyY[hitEnemy] - 45);
                    itemVanishChance[slot] = 0;
                    itemDropsLeft[slot] = 3;
                    bossDropSlot = slot;
                    break;
                }
            }
        }

        if ((enemyState[hitEnemy] == 6 || enemyState[hitEnemy] == 8 || enemyState[hitEnemy] == 5) && enemyAmmo[hitEnemy] > 0) {

            if (enemyType[hitEnemy] == knifeBossKind) {

                // This boss only uses slots 0 and 1, so at most two of its shots are live at once;
                // each shot uses up one unit of enemyAmmo.
                for (int slot = 0; slot < 2; slot++) {

                    if (itemState[slot] == -1) {

                        itemBlinkTimer[slot] = 10;
                        itemState[slot] = 1;
                        itemSpeedX[slot] = 10;


                        if (enemyX[hitEnemy] - cameraX > 60) {

                            itemFacing[slot] = 1;
                        } else {
                            itemFacing[slot] = 0;
                        }
                        itemFrame[slot] = 0;
                        itemFloorY[slot] = enemyY[hitEnemy];
                        itemType[slot] = 2;
                        // Starts the shot at a per-frame x offset taken from the loaded frame
                        // data, indexed by enemy type, facing and the pose table entry for the
                        // current state.
                        itemX[slot] = (short) (enemyX[hitEnemy] + enemyPartX[kindLoadSlot[enemyType[hitEnemy]]][enemyFacing[hitEnemy]][enemyPoses[enemyType[hitEnemy]][enemyState[hitEnemy]][0]]);
                        itemY[slot] = (short) (enemyY[hitEnemy] - 40);
                        itemVanishChance[slot] = 0;
                        // 255 is the largest itemDropsLeft used here, far above the 3 given to
                        // other items.
                        itemDropsLeft[slot] = 255;
                        enemyAmmo[hitEnemy]--;
                        itemCount++;
                        break;
                    }
                }
            }

            // About half the time (random magnitude above 50 out of 0..99), up to three spawns per
            // reset of spawnCount; the method returns right after.
            if (enemyType[hitEnemy] == throwerKind && spawnCount < 3 && Math.abs(random.nextInt() % 100) > 50) {

                for (int slot = 0; slot < 13; slot++) {

                    if (itemState[slot] == -1) {

                        itemBlinkTimer[slot] = 10;
                        itemState[slot] = 1;
                        itemSpeedX[slot] = 10;


                        if (enemyX[hitEnemy] - cameraX > 60) {

                            itemFacing[slot] = 1;
                        } else {
                            itemFacing[slot] = 0;
                        }
                        itemFrame[slot] = 0;
                        itemFloorY[slot] = enemyY[hitEnemy];
                        itemType[slot] = 0;
                        itemX[slot] = enemyX[hitEnemy];
                        itemY[slot] = enemyY[hitEnemy];
                        itemVanishChance[slot] = 0;
                        itemDropsLeft[slot] = 3;
                        break;
                    }
                }

                // The counters rise even when no free slot was found, so a full table still uses
                // up one of the three spawns.
                spawnCount++;
                itemCount++;
                return;
            }
        }
    }

    private void saveFighterChoice() {

        try {

            if (fighter != highScores[22]) {

                // Only the low byte of fighter is stored, and settings are saved only when the
                // value has changed, which avoids a write on every call.
                highScores[22] = (byte) fighter;
                saveSettings();
            }
            // Fighters 4 and 5 map back to 1 and 2 with fighterVariant 3 before the scene switch.
            if (fighter == 4) {

                fighter = 1;
                fighterVariant = 3;
            } else if (fighter == 5) {

                fighter = 2;
                fighterVariant = 3;
            }
            GameScreen.switchScene(18, true);
            System.gc();
            sceneStep = 0;
            repaint();
            return;
        } catch (Throwable throwable) {

            return;
        }
    }

    /**
     * Resets all slot tables to their empty markers: -1 for enemy, container and item state, and 255
     * for entries, which the rest of the code treats as free.
     */
    private void clearArrays() {

        enemiesOnScreen = 0;
        summonWaveCount = 0;
        bossDamageMark = 0;
        bossItemSlot = 0;
        bossBombBase = 0;
        bossBombsLeft = 0;
        bossBombReady = false;
        finalBossPhase = 0;
        bossTimer = 0;
        nextEnemyEntry = 0;

        for (int slot = 0; slot < 19; slot++) {

            enemyState[slot] = -1;
            enemyAnimA[slot] = -1;
            enemyAmmo[slot] = 0;
        }
        for (int slot = 0; slot < 6; slot++) {

            containerState[slot] = -1;
            containerItem[slot] = -1;
        }
        for (int slot = 0; slot < 13; slot++) {

            itemState[slot] = -1;
            itemOwner[slot] = 0;
        }
        itemCount = 0;
        for (int slot = 0; slot < 39; slot++) {

            drawType[slot] = 255;
            drawIndex[slot] = 255;
        }
    }

    /**
     * Loads one step of the stage data for each sceneStep value (25, 28, 32, 40, 50, 55, 60), so
     * resources come in over several frames. Each step swallows its own errors.
     */
    private void loadResources() {

        int pos = 0;
        if (sceneStep == 25) {

            try {

                DataInputStream stream;
                if (level < 4) {


                    stream = new DataInputStream(GameScreen.instance.getClass().getResourceAsStream("/routineA.out"));
                } else {
                    stream = new DataInputStream(GameScreen.instance.getClass().getResourceAsStream("/routineB.out"));
                }

                readSegmentTable(stream);
                stream.close();

                int idx;


                if (level < 4) {


                    // Three chunks per level, one for each stageSection 1..3; for example level 2
                    // with section 3 gives (2-1)*3 + 2 = 5.
                    idx = (level - 1) * 3 + (stageSection - 1);
                } else {
                    idx = (level - 4) * 3 + (stageSection - 1);
                }
                copyChunk(fileBuffer, idx);
                // Big-endian 16-bit count; the low byte is masked so its sign does not spread into
                // the high bits.
                spawnEntryCount = (short) (fileBuffer[pos] << 8 | fileBuffer[pos + 1] & 255);
                pos += 2;
                killsNeeded = fileBuffer[pos];
                pos++;
                nextItemEntry = fileBuffer[pos];
                pos++;
                enemyKindCount = 0;


                int itemEntry = 0;
                int enemyEntry = 0;
                // spawnEntryCount comes from the file and is not checked against the 37 entry slots, 31
                // enemy-entry slots, 6 item-entry slots or 12 loaded-kind slots.
                for (int entry = 0; entry < spawnEntryCount; entry++) {

                    spawnTriggerX[entry] = (short) (fileBuffer[pos] << 8 | fileBuffer[pos + 1] & 255);
                    pos += 2;
                    spawnEntryKind[entry] = fileBuffer[pos];
                    pos++;
                    // Turns the byte back into a signed kind. Java bytes already arrive as
                    // -128..127, so this only matters for values above 128.
                    if (spawnEntryKind[entry] > 128) {

                        spawnEntryKind[entry] -= 256;
                    }
                    // Kinds zero and up are enemies with variant, lock-x, kill-wait and side
                    // fields. Negative kinds carry an item kind and a 16-bit y value.
                    if (spawnEntryKind[entry] >= 0) {

                        spawnVariant[enemyEntry] = fileBuffer[pos];
                        pos++;
                        spawnLockX[enemyEntry] = (short) (fileBuffer[pos] << 8 | fileBuffer[pos + 1] & 255);
                        pos += 2;
                        if (spawnLockX[enemyEntry] > sectionLength) {

                            sectionLength = spawnLockX[enemyEntry];
                        }
                        spawnWaitKills[enemyEntry] = fileBuffer[pos];
                        pos++;
                        spawnSide[enemyEntry] = fileBuffer[pos];
                        pos++;


                        enemyEntry++;
                        // Collects each distinct enemy kind once; enemyKindCount ends as the number of
                        // distinct kinds.
                        int found = 0;
                        for (int j = 0; j < enemyKindCount; j++) {

                            if (loadedKinds[j] == spawnEntryKind[entry]) {

                                found = 1;
                                break;
                            }
                        }
                        if (found == 0) {

                            loadedKinds[enemyKindCount] = spawnEntryKind[entry];
                            kindLoadSlot[enemyKindCount] = (short) loadedKinds[enemyKindCount];
                            enemyKindCount++;
                        }
                    } else {
                        spawnItemKind[itemEntry] = fileBuffer[pos];
                        pos++;
                        spawnItemY[itemEntry] = (short) (fileBuffer[pos] << 8 | fileBuffer[pos + 1] & 255);
                        pos += 2;
                        itemEntry++;
                    }
                }
                // nextItemEntry is read from the file above but then always cleared here.
                nextItemEntry = 0;
                System.gc();
            } catch (Throwable throwable) {
            }
        }
        if (sceneStep == 28) {
            try {
                DataInputStream stream;
                if (level < 4) {
                    stream = new DataInputStream(GameScreen.instance.getClass().getResourceAsStream("/enemyoffsetA.out"));
                } else {
                    stream = new DataInputStream(GameScreen.instance.getClass().getResourceAsStream("/enemyoffsetB.out"));
                }
                for (int idx = 0; idx < 8; idx++) {
                    partFileOffsets[idx] = stream.readShort();
                }

                stream.close();

                System.gc();
            } catch (Throwable throwable) {
            }
        }
        if (sceneStep == 32) {
            DataInputStream stream = null;
            try {

                String fileName;
                if (level < 4) {
                    fileName = "enemyoffsetA.out";
                } else {
                    fileName = "enemyoffsetB.out";
                }

                for (int enemy = 0; enemy < enemyKindCount; enemy++) {


                    GameScreen.stringBuilder.setLength(0);
                    GameScreen.stringBuilder.append("/").append(fileName);

                    stream = new DataInputStream(GameScreen.instance.
                            getClass().getResourceAsStream(level < 4 ? "enemyoffsetA.out" : "enemyoffsetB.out"));

                    // Jumps to the start of this kind's frame data using the offsets loaded in the
                    // sceneStep 28 step, so that step must run first.
                    stream.skip(partFileOffsets[loadedKinds[enemy]]);

                    short count = enemyOffsetLengths[loadedKinds[enemy]];

                    for (int side = 0; side < 2; side++) {
                        // Reads count/2 pairs for each side. Arrays hold 9 frames, so count must
                        // stay at most 18.
                        for (int frame = 0; frame < count / 2; frame++) {
                            enemyPartX[enemy][side][frame] = stream.readByte();
                            enemyPartY[enemy][side][frame] = stream.readByte();
                        }
                    }


                    stream.close();
                    stream = null;

                    System.gc();
                }
            } catch (Throwable throwable) {
                try {
                    stream.close();
                } catch (Throwable closeFailure) {
                }
            }
        }

        if (sceneStep == 40) {
            try {

                for (int idx = 0; idx < enemyKindCount; idx++) {

                    // Images are loaded only once per kind; both sides share the same image.
                    if (null == enemyImages[0][loadedKinds[idx]]) {

                        if (level < 4) {
                            enemyImages[0][loadedKinds[idx]] = loadPng(0 + loadedKinds[idx]);

                            enemyImages[1][loadedKinds[idx]] = enemyImages[0][loadedKinds[idx]];
                            enemySpriteData[loadedKinds[idx]] = GameScreen.loadResource(dataFileNames[0 + loadedKinds[idx]]);
                        } else {
                            // In the later levels kinds above 3 are shifted by 4 in the image and
                            // data tables, so kind 4 uses entry 8.
                            enemyImages[0][loadedKinds[idx]] = loadPng(0 + loadedKinds[idx] > 3 ? 4 + (0 + loadedKinds[idx]) : 0 + loadedKinds[idx]);

                            enemyImages[1][loadedKinds[idx]] = enemyImages[0][loadedKinds[idx]];
                            enemySpriteData[loadedKinds[idx]] = GameScreen.loadResource(dataFileNames[0 + loadedKinds[idx] > 3 ? 4 + (0 + loadedKinds[idx]) : 0 + loadedKinds[idx]]);
                        }
                    }
                }
                System.gc();
            } catch (Throwable throwable) {
            }
        }

        if (sceneStep == 50) {

            try {

                DataInputStream stream = new DataInputStream(GameScreen.instance.getClass().getResourceAsStream(new StringBuffer().append("/").append(level < 4 ? "backCFGA.out" : "backCFGB.out").toString()));

                readSegmentTable(stream);


                int offset = 0;
                int chunkIndex;
                if (level < 4) {
                    chunkIndex = (level - 1) * 3 + (stageSection - 1);
                } else {
                    chunkIndex = (level - 4) * 3 + (stageSection - 1);
                }
                copyChunk(fileBuffer, chunkIndex);
                backTileCount = (short) (fileBuffer[offset] << 8 | fileBuffer[offset + 1] & 255);
                offset += 2;
                for (int tile = 0; tile < backTileCount; tile++) {
                    backTiles[tile] = fileBuffer[offset];
                    offset++;
                }
                stream.close();

                System.gc();
            } catch (Throwable throwable) {
            }
        }

        if (sceneStep == 55) {

            try {

                int idx = 0;
                // Picks one of ten backgrounds (0..9) from level and stage section; any other
                // pair falls back to 0.
                if (level == 1) {

                    if (stageSection == 1 || stageSection == 3) {


                        idx = 0;
                    } else if (stageSection == 2) {


                        idx = 1;
                    }
                } else if (level == 2) {


                    if (stageSection == 1 || stageSection == 2) {


                        idx = 2;
                    } else if (stageSection == 3) {


                        idx = 3;
                    }
                } else if (level == 3) {


                    if (stageSection == 1 || stageSection == 3) {


                        idx = 4;
                    } else if (stageSection == 2) {


                        idx = 3;
                    }
                }
                if (level == 4) {


                    if (stageSection == 1 || stageSection == 2) {


                        idx = 5;
                    } else if (stageSection == 3) {


                        idx = 6;
                    }
                } else if (level == 5) {


                    idx = 7;
                } else if (level == 6) {


                    if (stageSection == 1 || stageSection == 2) {


                        idx = 8;
                    } else if (stageSection == 3) {


                        idx = 9;
                    }
                }

                // The background is loaded only when it is not yet set, so a new stage keeps the
                // old one unless backImage is cleared.
                if (null == backImage) {

                    backImage = loadPng(17 + idx);
                    backData = GameScreen.loadResource(dataFileNames[17 + idx]);
                }
            } catch (Throwable throwable) {
            }
        }

        if (sceneStep == 60) {

            // Inverts the kind list: afterwards kindLoadSlot maps a kind to its load order. This
            // needs every kind below 5, the size of slotKinds.
            for (int idx = 0; idx < enemyKindCount; idx++) {

                slotKinds[idx] = kindLoadSlot[idx];
            }

            for (int idx = 0; idx < enemyKindCount; idx++) {

                kindLoadSlot[slotKinds[idx]] = (short) idx;
            }
        }
    }

    /**
     * Reads a discarded int, a chunk count, then one length per chunk. The running sum gives each
     * chunk's start in chunkBytes. At most 9 chunks and 1680 bytes are held.
     */
    private void readSegmentTable(DataInputStream stream) {
        try {
            stream.readInt();  // header value, discarded
            chunkCount = stream.readChar();
            int pos = 0;
            for (int chunk = 0; chunk < chunkCount; chunk++) {
                chunkRanges[chunk][0] = pos;
                chunkRanges[chunk][1] = stream.readChar();
                pos += chunkRanges[chunk][1];
            }
            GameScreen.readFully(stream, chunkBytes, 1680);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Cycles 7 to 19 to 8 to 19 to 7. walkReturning tells the two passes through 19 apart. Each
     * phase lasts until poseTimer counts down past zero.
     */
    private void advanceWalkCycle() {
        if (playerAction == 7) {

            if (poseTimer-- <= 0) {

                playerAction = 19;
                poseTimer = actionDurationTable[8];
                actionTimer = (short) (actionDurationTable[8] + 1);
                walkReturning = false;
            }
        } else if (playerAction == 19 && !walkReturning) {

            if (poseTimer-- <= 0) {

                playerAction = 8;
                poseTimer = actionDurationTable[8];
                actionTimer = (short) (actionDurationTable[8] + 1);
            }
        } else if (playerAction == 8) {

            if (poseTimer-- <= 0) {

                playerAction = 19;
                poseTimer = actionDurationTable[8];
                actionTimer = (short) (actionDurationTable[8] + 1);
                walkReturning = true;
            }
        } else if (playerAction == 19 && walkReturning) {

            if (poseTimer-- <= 0) {

                playerAction = 7;
                poseTimer = actionDurationTable[7];
                actionTimer = (short) (actionDurationTable[7] + 1);
                walkReturning = false;
            }
        }
    }

  /**
   * Per-frame input handling; only scene 3 is handled, so every other scene leaves the fight state
   * untouched. Keys are read through keyMasks[keyLayout], and since keyMasks has a single row,
   * keyLayout must stay 0 or the lookup throws.
   */
  private void handlePlayerInput() {
      switch (currentScene) {
          case 3:
              // Movement runs only when neither key 6 nor key 5 was just pressed this frame,
              // slamRecovery is below 2 and playerInControl is set; action 17 blocks it, and action 4
              // blocks it unless fighter is 3.
              if (!isJustPressed(keyMasks[keyLayout][6]) && (this.playerAction != 4 || this.fighter == 3) && this.playerAction != 17 && this.slamRecovery < 2 && this.playerInControl && !isJustPressed(keyMasks[keyLayout][5])) {
                  if (isHeld(keyMasks[keyLayout][0]) && !isHeld(keyMasks[keyLayout][1])) {
                      if (this.playerAction != 4 && this.playerAction != 12 && this.playerAction != 17)
                          this.facing = 1;
                      // Key 4 held, or actions 0, 6 and 18, freeze horizontal movement but still
                      // let facing change above.
                      if (!isHeld(keyMasks[keyLayout][4]) && this.playerAction != 0 && this.playerAction != 6 && this.playerAction != 18) {
                          // Steps left 3 while more than 10 from the view's left edge; otherwise
                          // snaps to 7 from the edge, keeping the player inside the 120-wide view.
                          if (this.playerX > this.cameraX + 10)
                              this.playerX = (short) (this.playerX - 3);
                          else
                              this.playerX = (short) (this.cameraX + 7);
                      }
                  }
                  if (isHeld(keyMasks[keyLayout][1]) && !isHeld(keyMasks[keyLayout][0])) {
                      if (this.playerAction != 4 && this.playerAction != 12 && this.playerAction != 17)
                          this.facing = 0;
                      if (!isHeld(keyMasks[keyLayout][4]) && this.playerAction != 0 && this.playerAction != 6 && this.playerAction != 18) {
                          // Mirror of the left move: stay at least 7 inside the right edge, e.g.
                          // cameraX 0 keeps playerX at or below 113.
                          if (this.playerX < this.cameraX + 120 - 10)
                              this.playerX = (short) (this.playerX + 3);
                          else
                              this.playerX = (short) (this.cameraX + 120 - 7);
                          // scroll the camera once the player passes the middle of the view
                          if (this.playerX - this.cameraX >= 60 && !this.sectionCleared && (this.enemiesOnScreen <= 0 && this.waitingEnemyCount <= 0 || this.cameraX + 120 < this.scrollLockX) && this.cameraX + 120 < this.sectionLength) {
                              // Scrolls 4 when the player is more than 3 past the midpoint
                              // (cameraX + 63), so a fast player is caught up; otherwise 3,
                              // matching the walk speed.
                              if (this.playerX > this.cameraX + 60 + 3) {
                                  this.cameraX = (this.cameraX + 4);
                              } else {
                                  this.cameraX = (this.cameraX + 3);
                              }
                              // Clamps the 120-wide view so its right edge never passes sectionLength;
                              // e.g. sectionLength 500 caps cameraX at 380.
                              if (this.cameraX + 120 > this.sectionLength)
                                  this.cameraX = (this.sectionLength - 120);
                          }
                      }
                  }
                  // Vertical movement has its own gate and does not need playerInControl beyond the
                  // outer check; actions 0 and 6 freeze it.
                  if ((isHeld(keyMasks[keyLayout][0])
                          || isHeld(keyMasks[keyLayout][1])
                          || isHeld(keyMasks[keyLayout][2])
                          || isHeld(keyMasks[keyLayout][3]))
                          && !isHeld(keyMasks[keyLayout][4])
                          && this.playerAction != 0
                          && this.playerAction != 6) {
                      if (isHeld(keyMasks[keyLayout][2]) && !isHeld(keyMasks[keyLayout][3])) {
                          // The walkable band is 104 to 124; a step that would overshoot lands
                          // exactly on the bound, e.g. 106 moving up becomes 104.
                          if (this.playerY - 3 >= 104)
                              this.playerY = (short) (this.playerY - 3);
                          else if (this.playerY > 104)
                              this.playerY = 104;
                      }
                      if (isHeld(keyMasks[keyLayout][3]) && !isHeld(keyMasks[keyLayout][2])) {
                          if (this.playerY + 3 <= 124)
                              this.playerY = (short) (this.playerY + 3);
                          else if (this.playerY < 124)
                              this.playerY = 124;
                      }
                      // advanceWalkCycle runs only when exactly one key of some opposing pair is held,
                      // so pressing left and right together does not animate.
                      if ((isHeld(keyMasks[keyLayout][0]) && !isHeld(keyMasks[keyLayout][1]))
                              || (isHeld(keyMasks[keyLayout][1]) && !isHeld(keyMasks[keyLayout][0]))
                              || (isHeld(keyMasks[keyLayout][2]) && !isHeld(keyMasks[keyLayout][3]))
                              || (isHeld(keyMasks[keyLayout][3]) && !isHeld(keyMasks[keyLayout][2])))
                          this.advanceWalkCycle();
                  }
              }
              // With fighter 3, actions 4 and 12 alternate, each lasting actionDurationTable[8] frames.
              // The switch from 4 to 12 waits for leapPhase 0, while the countdown keeps
              // running.
              if (this.fighter == 3) {
                  if (this.playerAction == 4) {
                      if (this.poseTimer-- <= 0 && this.leapPhase == 0) {
                          this.playerAction = 12;
                          this.poseTimer = this.actionDurationTable[8];
                      }
                  } else if (this.playerAction == 12 && this.poseTimer-- <= 0) {
                      this.playerAction = 4;
                      this.poseTimer = this.actionDurationTable[8];
                  }
              }

              // Carries the player 3 per frame in the direction chosen when the jump started
              // (jumpDir -1, 0 or 1). Moving right can scroll the camera under the same rule as
              // walking.
              if (this.playerAction == 2 || this.leapPhase == 1 || this.playerAction == 17 && this.slamRecovery == -1)
                  if (this.jumpDir == -1) {
                      if (this.playerX > this.cameraX + 10)
                          this.playerX = (short) (this.playerX - 3);
                  } else if (this.jumpDir == 1) {
                      if (this.playerX < this.cameraX + 120 - 10) {
                          this.playerX = (short) (this.playerX + 3);
                          if (this.playerX - this.cameraX >= 60 && !this.sectionCleared && (this.enemiesOnScreen <= 0 && this.waitingEnemyCount <= 0 || this.cameraX + 120 < this.scrollLockX) && this.cameraX + 120 < this.sectionLength) {
                              if (this.playerX > this.cameraX + 60 + 3) {
                                  this.cameraX = (this.cameraX + 4);
                              } else {
                                  this.cameraX = (this.cameraX + 3);
                              }
                              if (this.cameraX + 120 > this.sectionLength)
                                  this.cameraX = (this.sectionLength - 120);
                          }
                      }
                  }
              // Sets the counters to their totals; it only works with cheatEnabled.
              if (cheatEnabled && isJustPressed(keyMasks[keyLayout][7])) {
                  this.killCount = this.killsNeeded;
                  this.nextSpawnEntry = (short) this.spawnEntryCount;
              }
              // With optionFlags[3] set, holding the key repeats the action each frame;
              // otherwise only a fresh press counts. The same rule applies to keys 4 and 6 below.
              if (optionFlags[3] ? isHeld(keyMasks[keyLayout][5]) : isJustPressed(keyMasks[keyLayout][5])) {
                  // With fighter 3 the key starts the leapPhase 1 leap instead of action 2, with
                  // jumpSpeed 20; the grab below works while it is still positive.
                  if (this.fighter == 3 && this.leapPhase == 0 && (this.playerAction == 4 || this.playerAction == 12)) {
                      this.leapPhase = 1;
                      this.playerInControl = false;
                      this.jumpSpeed = 20;
                      this.actionTimer = 255;
                      if (!isHeld(keyMasks[keyLayout][1]) && isHeld(keyMasks[keyLayout][0])) {
                          this.jumpDir = -1;
                      } else if (!isHeld(keyMasks[keyLayout][0]) && isHeld(keyMasks[keyLayout][1])) {
                          this.jumpDir = 1;
                      } else {
                          this.jumpDir = 0;
                      }
                  } else if ((this.playerAction == 7 || this.playerAction == 8 || this.playerAction == 19 || this.playerAction == 4) && this.leapPhase == 0) {
                      if (!isHeld(keyMasks[keyLayout][1]) && isHeld(keyMasks[keyLayout][0])) {
                          this.jumpDir = -1;
                          this.facing = 1;
                      } else if (!isHeld(keyMasks[keyLayout][0]) && isHeld(keyMasks[keyLayout][1])) {
                          this.jumpDir = 1;
                          this.facing = 0;
                      } else {
                          this.jumpDir = 0;
                      }
                      this.playerAction = 2;
                      this.playerInControl = false;
                      this.actionTimer = 255;
                      if (this.fighter == 3) {
                          // Action 2 starts at jumpSpeed 21 for fighter 3 and 24 otherwise;
                          // releaseHeld runs after the state is set.
                          this.jumpSpeed = 21;
                      } else {
                          this.jumpSpeed = 24;
                      }
                      this.releaseHeld();
                  }
              }
              // Attack input is accepted only in settled states; action 8 qualifies only when not
              // fighter 1, holding an item whose itemType is 0.
              if (this.playerAction == 7 || this.playerAction == 9 && this.actionTimer < 0 || this.playerAction == 8 && this.fighter != 1 && this.heldItem >= 0 && this.itemType[this.heldItem] == 0 || this.playerAction == 2 && this.actionTimer < 0) {
                  if (optionFlags[3] ? isHeld(keyMasks[keyLayout][4]) : isJustPressed(keyMasks[keyLayout][4])) {
                      this.attackReady = true;
                      if (this.heldItem < 0) {
                          // With empty hands, the next combo step comes from nextStateTable. The
                          // last step gets timer 1, the second-to-last 0, and earlier steps 0, or
                          // -1 when held-repeat is on. attackIndex must be below that row's
                          // length.
                          this.playerAction = nextStateTable[this.fighter - 1][this.attackIndex];
                          this.playerInControl = true;
                          if (this.attackIndex == this.maxComboPerFighter[this.fighter - 1] - 1) {
                              this.actionTimer = 1;
                          } else if (this.attackIndex == this.maxComboPerFighter[this.fighter - 1] - 2) {
                              this.actionTimer = 0;
                          } else if (!optionFlags[3]) {
                              this.actionTimer = 0;
                          } else {
                              this.actionTimer = -1;
                          }
                      } else {
                          this.playerAction = 6;
                          this.actionTimer = 1;
                          this.playerInControl = true;
                          // 0: free to throw, 1: blocked, 2: throw the held item
                          int hitState = 0;
                          if (this.itemType[this.heldItem] == 0) {
                              for (int idx = 0; idx < 13; ++idx) {
                                  if (this.itemState[idx] == 0 && this.heldItem != idx && this.itemType[idx] < 10 && Math.abs(this.itemY[idx] - this.playerY) < 6 && Math.abs(this.itemX[idx] - this.playerX) < 12) {
                                      hitState = 1;
                                      break;
                                  }
                              }
                              if (hitState == 0) {
                                  if (this.fighter == 1) {
                                      for (int idx = 0; idx < 6; ++idx) {
                                          // Fighter 1 also blocks the throw when a container with
                                          // containerState 0 lies in front within 36 horizontally and
                                          // 6 vertically.
                                          if (this.containerState[idx] == 0 && (this.facing != 0 || this.containerPartX[idx][1] - this.playerX >= 0) && (this.facing != 1 || this.containerPartX[idx][1] - this.playerX <= 0) && Math.abs(this.containerPartY[idx][1] - this.playerY) < 6 && Math.abs(this.containerPartX[idx][1] - this.playerX) < 36) {
                                              hitState = 1;
                                              break;
                                          }
                                      }
                                      if (hitState == 0) {
                                          for (int idx = 0; idx < 19; ++idx) {
                                              // An enemy in front in state 1 or 2 and within 36
                                              // blocks the throw; a farther one in the same lane
                                              // allows it. A later close enemy can still override
                                              // an earlier allow with a block.
                                              if ((this.enemyState[idx] == 1 || this.enemyState[idx] == 2) && (this.facing == 0 && this.enemyX[idx] - this.playerX >= 0 || this.facing == 1 && this.enemyX[idx] - this.playerX <= 0) && Math.abs(this.enemyY[idx] - this.playerY) < 6) {
                                                  if (Math.abs(this.enemyX[idx] - this.playerX) < 36) {
                                                      hitState = 1;
                                                      break;
                                                  }

                                                  hitState = 2;
                                              }
                                          }
                                      }
                                  } else {
                                      // For fighters other than 1, only the item check applies.
                                      hitState = 2;
                                  }
                              }
                              if (hitState == 2) {
                                  this.itemBlinkTimer[this.heldItem] = 10;
                                  this.itemFrame[this.heldItem] = 0;
                                  this.itemState[this.heldItem] = 3;
                                  this.itemX[this.heldItem] = this.playerX;
                                  this.itemY[this.heldItem] = this.playerY;
                                  // The throw starts at the player's position plus a per-fighter,
                                  // per-type, per-facing offset. Setting heldItem to -1
                                  // releases the item.
                                  this.itemX[this.heldItem] = (short) (this.itemX[this.heldItem] + this.heldItemOffsetXTable[this.fighter - 1 + this.fighterVariant][this.itemType[this.heldItem]][this.facing][0]);
                                  this.itemY[this.heldItem] = (short) (this.itemY[this.heldItem] + this.heldItemOffsetYTable[this.fighter - 1 + this.fighterVariant][this.itemType[this.heldItem]][this.facing][0]);
                                  this.itemFacing[this.heldItem] = this.facing;
                                  // Owner 255 marks the item as thrown by the player.
                                  this.itemOwner[this.heldItem] = 255;
                                  this.playerAction = 18;
                                  this.actionTimer = 2;
                                  this.heldItem = -1;
                              }
                          }
                      }
                  }
              }

              if ((this.playerAction == 4 || this.playerAction == 12) && isHeld(keyMasks[keyLayout][4]))
                  if (this.fighter == 3 && this.leapPhase != 0) {
                      if (this.leapPhase == 1 && this.jumpSpeed > 0) {
                          this.playerAction = 17;
                          this.actionTimer = 255;
                          this.playerInControl = false;
                          this.enemyState[this.heldEnemy] = 9;
                          this.knockdownKind[this.heldEnemy] = 1;
                          if (this.facing == 0) {
                              this.enemyX[this.heldEnemy] = (short) (this.playerX + 16);
                              this.enemyFacing[this.heldEnemy] = 0;
                          } else {
                              this.enemyX[this.heldEnemy] = (short) (this.playerX - 16);
                              this.enemyFacing[this.heldEnemy] = 1;
                          }
                      }
                  } else {
                      // Outside the leap, key 4 switches to action 14 for actionDurationTable[14] frames.
                      this.playerAction = 14;
                      this.playerInControl = false;
                      this.actionTimer = this.actionDurationTable[14];
                  }
              // Key 6 works only while playerDamage is below 80 and no leap is running. It releases
              // any held enemy: state 13 if it is finalBossKind, else state 1, then heldEnemy
              // becomes -1.
              if ((optionFlags[3] ? isHeld(keyMasks[keyLayout][6]) : isJustPressed(keyMasks[keyLayout][6])) && this.playerDamage < 80 && this.leapPhase == 0 && (this.playerAction == 7 || this.playerAction == 8 || this.playerAction == 19 || this.playerAction == 4)) {
                  this.playerAction = 3;
                  this.playerInControl = false;
                  this.actionTimer = 8;
                  this.specialCostPaid = false;
                  this.playerHeight = 0;
                  if (this.heldEnemy >= 0) {
                      if (this.enemyType[this.heldEnemy] == this.finalBossKind) {
                          this.enemyState[this.heldEnemy] = 13;
                      } else {
                          this.enemyState[this.heldEnemy] = 1;
                      }
                      this.enemyHittable[this.heldEnemy] = true;
                      this.enemyHeight[this.heldEnemy] = 0;
                      this.canStartAttack[this.heldEnemy] = true;
                      this.heldEnemy = -1;
                  }
              }
              // During the leap, every action except the grab is forced back to 4, overriding the
              // transitions above.
              if (this.leapPhase == 1 && this.playerAction != 17)
                  this.playerAction = 4;
              break;
      }

  }


    // option toggles; index 1 enables vibration when the player is hit
    // projectile spawn X offsets per sprite set, facing and frame


    private static short[] bulletSpeed = new short[13];



    // enemy type ids

    // multiplier per difficulty (numerator / denominator)
    private static short[] meleeHurtNumer = {3, 1, 6};
    private static short[] meleeHurtDenom = {4, 1, 4};
    // multiplier per fighter (numerator / denominator)
    // movement step per enemy type, below level 4
    // movement step per enemy type, from level 4 on

    // attack reach per enemy type and attack phase ({horizontal, vertical}), below level 4
    // attack reach per enemy type and attack phase ({horizontal, vertical}), from level 4 on

    // jump animation frames per enemy type, below level 4
    // jump animation frames per enemy type, from level 4 on
    // vertical offset per jump frame and enemy type, below level 4
    // vertical offset per jump frame and enemy type, from level 4 on

    // thrown item spawn X offset per facing
    // thrown item spawn Y offset per facing

    /**
     * Runs one tick of the state machine for the enemy in slot enemyIndex. First it checks whether
     * this enemy's attack lands on the player, then it advances enemyState, then it handles
     * chasing, cooldown, section clear and the strikerBossKind timer. Every table picked at the top follows
     * the same rule: levels below 4 use the first set and level 4 and up use the alternate set.
     */
    private void updateEnemy(short enemyIndex) {
        // These locals shadow the fields of the same name, so in the rest of the method jumpPoseTable
        // and jumpHeightTable already point to the table for the current level.
        short[][] jumpPoseTable = level < 4 ? FightScreen.this.jumpPoseTable : jumpPoseAltTable;
        short[][] jumpHeightTable = level < 4 ? this.jumpHeightTable : jumpHeightAltTable;
        short[][][] enemyPoseTable = level < 4 ? FightScreen.this.enemyPoseTable : FightScreen.this.enemyPoseAltTable;
        byte[][][] enemyReachTable = level < 4 ? this.enemyReachTable : enemyReachAltTable;
        byte[] moveSteps = level < 4 ? moveStepTable : moveStepAltTable;
        // The attack lands in two cases. In the first, the enemy is in state 10 or 11 with its
        // canHitPlayer set, playerInControl on, the player not invincible, and the player inside the
        // reach for the current attack phase. The vertical check uses strict less-than and the
        // horizontal check uses less-or-equal. This case does not apply to bomberBossKind. In
        // the second case, the enemy is type 3, strikerBossKind or bomberBossKind, it is in state 14,
        // and canHitPlayer is set; no range check is made. attackVariant[enemyIndex] picks the
        // phase, so it must stay below the phase count for that type. For example, type 3 has
        // three phases, 0..2.
        if ((enemyState[enemyIndex] == 10 || enemyState[enemyIndex] == 11) && playerInControl &&
                canHitPlayer[enemyIndex] &&
                !invincible &&
                Math.abs(enemyY[enemyIndex] - playerY) < enemyReachTable[enemyType[enemyIndex]]
                        [attackVariant[enemyIndex]][1] && Math.abs(enemyX[enemyIndex] - playerX) <= enemyReachTable
                [enemyType[enemyIndex]][attackVariant[enemyIndex]][0] && enemyType[enemyIndex] != bomberBossKind || enemyState[enemyIndex] == 14 && enemyType[enemyIndex] == 3 && canHitPlayer[enemyIndex]
                || enemyState[enemyIndex] == 14 && enemyType[enemyIndex] == strikerBossKind && canHitPlayer[enemyIndex] || enemyState[enemyIndex] == 14 && enemyType[enemyIndex] == bomberBossKind &&
                canHitPlayer[enemyIndex]) {
            // Sets the player's facing to the opposite of the attacker's, computed as 1 -
            // enemyFacing: an enemy facing 0 gives 1, and an enemy facing 1 gives 0.
            facing = (short) (-(enemyFacing[enemyIndex] - 1));
            // Action 10 marks the player as hit. The approach code further down treats actions 10
            // and 11 as reasons for knifeBossKind to keep its distance.
            playerAction = 10;
            if (enemyType[enemyIndex] == chargerKind) {
                if (enemyState[enemyIndex] == 10 || enemyState[enemyIndex] == 11) {
                    // Damage is the base value from the level's enemyHitDamageTable times the difficulty
                    // ratio times the fighter ratio, using integer division from left to right. Take a
                    // base of 40 with difficulty 0: 40*3/4 = 30. With fighter slot 3 that becomes
                    // 30*2/3 = 20. Dividing between the multiplications truncates early.
                    // difficulty must be 0..2, and fighter + fighterVariant - 1 must be 0..4.
                    playerDamage += (level < 4 ? enemyHitDamageTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][2] : enemyHitDamageAltTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][2]) * meleeHurtNumer[difficulty] /
                            meleeHurtDenom[difficulty] * fighterHurtNumer[fighter + fighterVariant - 1] / fighterHurtDenom[fighter + fighterVariant - 1];
                    // playerHitSource is stored through a byte cast. Slot indices are 0..18, so no
                    // value is lost.
                    playerHitSource = (byte) enemyIndex;
                    playerHitKind = 2;
                }
            } else if (enemyType[enemyIndex] != 2 && enemyType[enemyIndex] != 3) {
                // throwerKind picks the damage column by state: state 10 uses column 5, state 11 uses
                // column 4, and state 12 uses column 3. playerHitKind records which of these
                // applied.
                if (enemyType[enemyIndex] == throwerKind) {
                    if (enemyState[enemyIndex] == 10) {
                        playerDamage += (level < 4 ? enemyHitDamageTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][5] : enemyHitDamageAltTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][5]) * meleeHurtNumer[difficulty] /
                                meleeHurtDenom[difficulty] * fighterHurtNumer[fighter + fighterVariant - 1] / fighterHurtDenom[fighter + fighterVariant - 1];
                        playerHitKind = 5;
                    } else if (enemyState[enemyIndex] == 11) {
                        playerDamage += (level < 4 ? enemyHitDamageTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][4] : enemyHitDamageAltTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][4]) * meleeHurtNumer[difficulty] /
                                meleeHurtDenom[difficulty] * fighterHurtNumer[fighter + fighterVariant - 1] / fighterHurtDenom[fighter + fighterVariant - 1];
                        playerHitKind = 4;
                    } else if (enemyState[enemyIndex] == 12) {
                        playerDamage += (level < 4 ? enemyHitDamageTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][3] : enemyHitDamageAltTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][3]) * meleeHurtNumer[difficulty] /
                                meleeHurtDenom[difficulty] * fighterHurtNumer[fighter + fighterVariant - 1] / fighterHurtDenom[fighter + fighterVariant - 1];
                        playerHitKind = 3;
                    }
                    playerHitSource = (byte) enemyIndex;
                } else if (enemyType[enemyIndex] == summonerBossKind) {
                    if (enemyState[enemyIndex] == 10) {
                        playerDamage += (level < 4 ? enemyHitDamageTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][2] : enemyHitDamageAltTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][2]) * meleeHurtNumer[difficulty] /
                                meleeHurtDenom[difficulty] * fighterHurtNumer[fighter + fighterVariant - 1] / fighterHurtDenom[fighter + fighterVariant - 1];
                        playerHitSource = (byte) enemyIndex;
                        playerHitKind = 2;
                    }
                } else if (enemyType[enemyIndex] == knifeBossKind) {
                    if (enemyState[enemyIndex] == 10 || enemyState[enemyIndex] == 11) {
                        playerDamage += (level < 4 ? enemyHitDamageTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][4] : enemyHitDamageAltTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][4]) * meleeHurtNumer[difficulty] /
                                meleeHurtDenom[difficulty] * fighterHurtNumer[fighter + fighterVariant - 1] / fighterHurtDenom[fighter + fighterVariant - 1];
                        playerHitSource = (byte) enemyIndex;
                        playerHitKind = 4;
                    }
                } else if (enemyType[enemyIndex] == bomberBossKind) {
                    // Here bomberBossKind only matters in state 14. An playerHitKind of -1
                    // marks this kind of hit, and the scaled amount goes into pendingDamage instead of
                    // playerDamage.
                    if (enemyState[enemyIndex] == 14) {
                        playerHitSource = (byte) enemyIndex;
                        playerHitKind = -1;
                        // The result is cast to byte, so a scaled amount above 127 wraps around to
                        // a negative value.
                        pendingDamage = (byte) ((level < 4 ? enemyHitDamageTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][2] : enemyHitDamageAltTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][2]) *
                                meleeHurtNumer[difficulty] / meleeHurtDenom[difficulty] * fighterHurtNumer[fighter + fighterVariant - 1] / fighterHurtDenom[fighter + fighterVariant - 1]);
                    }
                } else if (enemyType[enemyIndex] == strikerBossKind && enemyState[enemyIndex] == 14) {
                    playerHitSource = (byte) enemyIndex;
                    playerHitKind = -1;
                    pendingDamage = (byte) ((level < 4 ? enemyHitDamageTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][3] : enemyHitDamageAltTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][3]) *
                            meleeHurtNumer[difficulty] / meleeHurtDenom[difficulty] * fighterHurtNumer[fighter + fighterVariant - 1] / fighterHurtDenom[fighter + fighterVariant - 1]);
                }
            } else {
                // Types 2 and 3 reach this branch. State 10 scores column 2 for both types, state
                // 11 scores only for type 3, and state 14 writes column 3 into pendingDamage.
                // playerHitSource is set in every case.
                if (enemyState[enemyIndex] == 10) {
                    playerDamage += (level < 4 ? enemyHitDamageTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][2] : enemyHitDamageAltTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][2]) * meleeHurtNumer[difficulty] /
                            meleeHurtDenom[difficulty] * fighterHurtNumer[fighter + fighterVariant - 1] / fighterHurtDenom[fighter + fighterVariant - 1];
                    playerHitKind = 2;
                }
                if (enemyType[enemyIndex] == 3 && enemyState[enemyIndex] == 11) {
                    playerDamage += (level < 4 ? enemyHitDamageTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][2] : enemyHitDamageAltTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][2]) * meleeHurtNumer[difficulty] /
                            meleeHurtDenom[difficulty] * fighterHurtNumer[fighter + fighterVariant - 1] / fighterHurtDenom[fighter + fighterVariant - 1];
                    playerHitKind = 2;
                }
                if (enemyState[enemyIndex] == 14) {
                    playerHitKind = -1;
                    pendingDamage = (byte) ((level < 4 ? enemyHitDamageTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][3] : enemyHitDamageAltTable[enemyType[enemyIndex]][enemyVariant[enemyIndex]][3]) *
                            meleeHurtNumer[difficulty] / meleeHurtDenom[difficulty] * fighterHurtNumer[fighter + fighterVariant - 1] / fighterHurtDenom[fighter + fighterVariant - 1]);
                }
                playerHitSource = (byte) enemyIndex;
            }
            // Vibration only happens when option flag 1 is on.
            if (optionFlags[1]) {
                GameScreen.startVibration();
            }
            // A hitSparkTimer of 0 goes with the hits that write pendingDamage: any hit from
            // bomberBossKind, or a state-14 hit from type 3 or strikerBossKind. Every other hit sets
            // 2.
            if (enemyType[enemyIndex] == bomberBossKind || (enemyState[enemyIndex] == 14 && (enemyType[enemyIndex] == 3 || enemyType[enemyIndex] == strikerBossKind))) {
                hitSparkTimer = 0;
            } else {
                hitSparkTimer = 2;
            }
            // Clearing canHitPlayer makes each attack land once. Without it, the same enemy would
            // score again on the next tick while it is still in range.
            canHitPlayer[enemyIndex] = false;
            comboResetTimer = 0;
            hitsTaken = 0;
            hitsTakenTimer = 0;
            playerHeight = 0;
            enemyHeight[enemyIndex] = 0;
            // Resetting the player's combo and hits-taken counters and height here means a hit always
            // interrupts whatever attack the player was doing.
            releaseHeld();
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
                if ((enemyStateTimer[enemyIndex]--) <= 0) {
                    enemyState[enemyIndex] = 1;
                    enemyHittable[enemyIndex] = true;
                    canStartAttack[enemyIndex] = true;
                }
                break;
            case 10:
                // Dashing types move 8 px per tick toward targetX along their facing and step 2 px
                // vertically toward targetY. Types 3, chargerKind, knifeBossKind and strikerBossKind also
                // swap to state 11, so the 10/11 pair alternates each tick; throwerKind stays in state
                // 10.
                if (enemyType[enemyIndex] == chargerKind || enemyType[enemyIndex] == throwerKind || enemyType[enemyIndex] == 3 || enemyType[enemyIndex] == knifeBossKind ||
                        enemyType[enemyIndex] == strikerBossKind) {
                    if (enemyType[enemyIndex] == 3 || enemyType[enemyIndex] == chargerKind || enemyType[enemyIndex] == knifeBossKind || enemyType[enemyIndex] == strikerBossKind) {
                        enemyState[enemyIndex] = 11;
                        if (enemyY[enemyIndex] < targetY[enemyIndex]) {
                            enemyY[enemyIndex] += 2;
                        } else {
                            enemyY[enemyIndex] -= 2;
                        }
                    }
                    boolean dashEnded = false;
                    if (enemyFacing[enemyIndex] == 0 && targetX[enemyIndex] > enemyX[enemyIndex]) {
                        enemyX[enemyIndex] += 8;
                    } else if (enemyFacing[enemyIndex] == 1 && targetX[enemyIndex] < enemyX[enemyIndex]) {
                        enemyX[enemyIndex] -= 8;
                    } else if (enemyType[enemyIndex] == chargerKind && enemyFacing[enemyIndex] == 0 && cameraX + 120 - 8 > enemyX[enemyIndex]) {
                        enemyX[enemyIndex] += 8;
                    } else if (enemyType[enemyIndex] == chargerKind && enemyFacing[enemyIndex] == 1 && cameraX + 8 < enemyX[enemyIndex]) {
                        enemyX[enemyIndex] -= 8;
                    } else {
                        // The dash ends and the enemy goes back to chasing. strikerBossKind goes to
                        // state 3 with a 2-tick bossTimer instead, and it keeps canHitPlayer set so
                        // that its state-14 attack can still land.
                        enemyState[enemyIndex] = 1;
                        canStartAttack[enemyIndex] = true;
                        canHitPlayer[enemyIndex] = false;
                        dashEnded = true;
                        if (enemyType[enemyIndex] == strikerBossKind) {
                            enemyState[enemyIndex] = 3;
                            canHitPlayer[enemyIndex] = true;
                            canStartAttack[enemyIndex] = false;
                            attackVariant[enemyIndex] = 0;
                            bossTimer = 2;
                        } else {
                            enemyHittable[enemyIndex] = true;
                        }
                    }
                    // When knifeBossKind ends a dash outside playerInControl, it picks which item to go
                    // after. itemCount 0, 1 or 2 maps to enemyAmmo 2, 1 or 0.
                    if (dashEnded && !playerInControl &&
                            enemyType[enemyIndex] == knifeBossKind) {
                        if (itemCount == 0) {
                            enemyAmmo[enemyIndex] = 2;
                        } else if (itemCount == 1) {
                            enemyAmmo[enemyIndex] = 1;
                        } else if (itemCount == 2) {
                            enemyAmmo[enemyIndex] = 0;
                        }
                        if (enemyAmmo[enemyIndex] == 0) {
                            // Item 1 is preferred only when the player is not holding it and its
                            // itemState is 0; otherwise item 0 is targeted. bossItemSlot remembers
                            // which one was chosen so that state 12 can take it.
                            if (heldItem != 1 && itemState[1] == 0) {
                                targetX[enemyIndex] = itemX[1];
                                targetY[enemyIndex] = itemY[1];
                                bossItemSlot = 1;
                            } else {
                                targetX[enemyIndex] = itemX[0];
                                targetY[enemyIndex] = itemY[0];
                                bossItemSlot = 0;
                            }
                            inSpecialMove[enemyIndex] = true;
                            canStartAttack[enemyIndex] = false;
                        } else if (heldItem != 0 && itemState[0] == 0) {
                            targetX[enemyIndex] = itemX[0];
                            targetY[enemyIndex] = itemY[0];
                            inSpecialMove[enemyIndex] = true;
                            canStartAttack[enemyIndex] = false;
                            bossItemSlot = 0;
                        }
                    }
                }
                // Jumps for types 2 and summonerBossKind. Each tick the enemy advances one frame of
                // jumpPoseTable and takes that frame's vertical offset from jumpHeightTable into
                // enemyHeight. Both tables must have the same length for the type.
                if (enemyType[enemyIndex] == 2 || enemyType[enemyIndex] == summonerBossKind) {
                    if (--enemyStateTimer[enemyIndex] <= 0) {
                        enemyJumpStep[enemyIndex]++;
                        enemyStateTimer[enemyIndex] = 1;
                    }
                    if (enemyJumpStep[enemyIndex] >= jumpPoseTable[enemyType[enemyIndex]].length) {
                        // When summonStep is 3, the jump chains into state 11 with summonStep
                        // set to 1 and the boss starts moving to its summon point. Otherwise the
                        // enemy returns to chasing.
                        if (summonStep[enemyIndex] == 3) {
                            enemyState[enemyIndex] = 11;
                            summonStep[enemyIndex] = 1;
                        } else {
                            summonStep[enemyIndex] = 0;
                            enemyState[enemyIndex] = 1;
                            canStartAttack[enemyIndex] = true;
                        }
                        enemyJumpStep[enemyIndex] = 0;
                        enemyHeight[enemyIndex] = 0;
                        canHitPlayer[enemyIndex] = false;
                    } else {
                        // summonerBossKind moves by bossJumpStepX and bossJumpStepY, which were computed when the jump
                        // started. It moves forward when summonStep is 3 and backward otherwise,
                        // and it closes in vertically on the player.
                        if (enemyType[enemyIndex] == summonerBossKind) {
                            if (summonStep[enemyIndex] == 3) {
                                enemyX[enemyIndex] += bossJumpStepX;
                            } else {
                                enemyX[enemyIndex] -= bossJumpStepX;
                                if (enemyY[enemyIndex] > playerY) {
                                    enemyY[enemyIndex] -= bossJumpStepY;
                                } else {
                                    enemyY[enemyIndex] += bossJumpStepY;
                                }
                            }
                        } else if (enemyFacing[enemyIndex] == 0) {
                            enemyX[enemyIndex] += 3;
                        } else {
                            enemyX[enemyIndex] -= 3;
                        }
                        enemyHeight[enemyIndex] = jumpHeightTable[enemyType[enemyIndex]][enemyJumpStep[enemyIndex]];
                        // Type 2 only becomes able to hit from jump frame 4 onward, which is the
                        // descending part of the jump.
                        if (enemyType[enemyIndex] == 2 &&
                                enemyJumpStep[enemyIndex] >= 4) {
                            canHitPlayer[enemyIndex] = true;
                        }
                    }
                }
                // bomberBossKind fires one bomb per tick while bossBombReady is set and
                // bossBombsLeft is above zero. bossBombReady is cleared right after, so every shot
                // needs a fresh set from elsewhere.
                if (enemyType[enemyIndex] == bomberBossKind) {
                    if (bossBombReady) {
                        if (bossBombsLeft > 0) {
                            inSpecialMove[enemyIndex] = true;
                            // The first slot with itemState -1 is free and gets used. If all 13
                            // slots are busy, no bomb spawns, but itemCount and bossBombsLeft
                            // still change.
                            for (int i = 0; i < 13; i++) {
                                if (itemState[i] == -1) {
                                    itemType[i] = 10;
                                    itemState[i] = 4;
                                    itemFrame[i] = 10;
                                    itemSpeedX[i] = 10;
                                    itemOwner[i] = enemyIndex;
                                    itemDropsLeft[i] = 0;
                                    // The spawn X comes from enemyPartX, indexed by sprite set,
                                    // facing and the frame given by enemyPoseTable for this type
                                    // and state. The bomb is aimed at where the player was at
                                    // spawn time.
                                    itemX[i] = (short) (enemyX[enemyIndex] + enemyPartX[kindLoadSlot[enemyType[enemyIndex]]][enemyFacing[enemyIndex]][enemyPoseTable[enemyType[enemyIndex]][enemyState[enemyIndex]][0]]);
                                    itemY[i] = (short) (enemyY[enemyIndex] - 20);
                                    aimX[i] = playerX;
                                    aimY[i] = playerY;
                                    break;
                                }
                            }
                            itemCount++;
                            bossBombsLeft--;
                        } else {
                            enemyState[enemyIndex] = 1;
                            enemyHittable[enemyIndex] = true;
                            canStartAttack[enemyIndex] = true;
                            enemyStateTimer[enemyIndex] = 0;
                            inSpecialMove[enemyIndex] = false;
                        }
                        bossBombReady = false;
                    }
                }
                // While shooterBossKind or finalBossKind counts down enemyStateTimer, it adds one beam
                // segment per tick. At most 4 exist at once, and it only adds them while the
                // counter is still above bossShotThreshold.
                if (enemyType[enemyIndex] == shooterBossKind || enemyType[enemyIndex] == finalBossKind) {
                    enemyStateTimer[enemyIndex]--;
                    if (bossShotCount < 4 &&
                            enemyStateTimer[enemyIndex] > bossShotThreshold) {
                        for (int i = 0; i < 4; i++) {
                            // A bossShotY of 0 marks a free beam slot, so a beam spawned at Y 0 would
                            // look free.
                            if (bossShotY[i] == 0) {
                                // The beam starts 21 px from the enemy below level 4 and 19 px
                                // from level 4 on. bossShotHeight holds the starting height: -40 or -34.
                                if (level < 4) {
                                    if (enemyFacing[enemyIndex] == 1) {
                                        bossShotX[i] = (short) (enemyX[enemyIndex] - 21);
                                    } else {
                                        bossShotX[i] = (short) (enemyX[enemyIndex] + 21);
                                    }
                                    bossShotY[i] = enemyY[enemyIndex];
                                    bossShotHeight[i] = -40;
                                } else {
                                    if (enemyFacing[enemyIndex] == 1) {
                                        bossShotX[i] = (short) (enemyX[enemyIndex] - 19);
                                    } else {
                                        bossShotX[i] = (short) (enemyX[enemyIndex] + 19);
                                    }
                                    bossShotY[i] = enemyY[enemyIndex];
                                    bossShotHeight[i] = -34;
                                }
                                // bossShotDir stores the beam direction: 1 when the enemy is right
                                // of the player, 0 otherwise.
                                if (enemyX[enemyIndex] > playerX) {
                                    bossShotDir[i] = 1;
                                } else {
                                    bossShotDir[i] = 0;
                                }
                                bossShotCount++;
                                break;
                            }
                        }
                    }
                    if (enemyStateTimer[enemyIndex] < 0) {
                        enemyState[enemyIndex] = 1;
                        canStartAttack[enemyIndex] = true;
                    }
                }
                break;
            case 11:
                if (enemyType[enemyIndex] == chargerKind || enemyType[enemyIndex] == knifeBossKind || enemyType[enemyIndex] == 3 || enemyType[enemyIndex] == strikerBossKind) {
                    boolean dashStopped = false;
                    // This is the 11 half of the 10/11 dash alternation. Unlike state 10, it
                    // checks chargerKind's screen-edge overrun only below level 4, and it uses
                    // GameScreen.screenWidth instead of 120.
                    enemyState[enemyIndex] = 10;
                    if (enemyFacing[enemyIndex] == 0 && targetX[enemyIndex] > enemyX[enemyIndex]) {
                        enemyX[enemyIndex] += 8;
                    } else if (enemyFacing[enemyIndex] == 1 && targetX[enemyIndex] < enemyX[enemyIndex]) {
                        enemyX[enemyIndex] -= 8;
                    } else if (level < 4) {
                        if (enemyType[enemyIndex] == chargerKind && enemyFacing[enemyIndex] == 0 && cameraX + GameScreen.screenWidth - 8 > enemyX[enemyIndex]) {
                            enemyX[enemyIndex] += 8;
                        } else if (enemyType[enemyIndex] == chargerKind && enemyFacing[enemyIndex] == 1 && cameraX + 8 < enemyX[enemyIndex]) {
                            enemyX[enemyIndex] -= 8;
                        } else {
                            enemyState[enemyIndex] = 1;
                            canStartAttack[enemyIndex] = true;
                            canHitPlayer[enemyIndex] = false;
                            dashStopped = true;
                            enemyHittable[enemyIndex] = true;
                        }
                    } else {
                        enemyState[enemyIndex] = 1;
                        canStartAttack[enemyIndex] = true;
                        canHitPlayer[enemyIndex] = false;
                        dashStopped = true;
                        if (enemyType[enemyIndex] == strikerBossKind) {
                            enemyState[enemyIndex] = 3;
                            canHitPlayer[enemyIndex] = true;
                            canStartAttack[enemyIndex] = false;
                            attackVariant[enemyIndex] = 0;
                            bossTimer = 2;
                        } else {
                            enemyHittable[enemyIndex] = true;
                        }
                    }
                    if (enemyY[enemyIndex] < targetY[enemyIndex]) {
                        enemyY[enemyIndex] += 2;
                    } else {
                        enemyY[enemyIndex] -= 2;
                    }
                    // This repeats the item choice made at the end of the state-10 dash, but it
                    // uses the existing enemyAmmo without recomputing it from itemCount.
                    if (dashStopped && !playerInControl &&
                            enemyType[enemyIndex] == knifeBossKind) {
                        if (enemyAmmo[enemyIndex] == 0) {
                            if (heldItem != 1 && itemState[1] == 0) {
                                targetX[enemyIndex] = itemX[1];
                                targetY[enemyIndex] = itemY[1];
                                bossItemSlot = 1;
                            } else {
                                targetX[enemyIndex] = itemX[0];
                                targetY[enemyIndex] = itemY[0];
                                bossItemSlot = 0;
                            }
                            inSpecialMove[enemyIndex] = true;
                            canStartAttack[enemyIndex] = false;
                        } else if (heldItem != 0 && itemState[0] == 0) {
                            targetX[enemyIndex] = itemX[0];
                            targetY[enemyIndex] = itemY[0];
                            inSpecialMove[enemyIndex] = true;
                            canStartAttack[enemyIndex] = false;
                            bossItemSlot = 0;
                        }
                    }
                }
                // throwerKind jumps in state 11 the same way type 2 does in state 10: 3 px forward per
                // tick, and able to hit from frame 4 onward.
                if (enemyType[enemyIndex] == throwerKind) {
                    if (--enemyStateTimer[enemyIndex] <= 0) {
                        enemyJumpStep[enemyIndex]++;
                        enemyStateTimer[enemyIndex] = 1;
                    }
                    if (enemyJumpStep[enemyIndex] >= jumpPoseTable[enemyType[enemyIndex]].length) {
                        enemyState[enemyIndex] = 1;
                        canStartAttack[enemyIndex] = true;
                        enemyJumpStep[enemyIndex] = 0;
                        enemyHeight[enemyIndex] = 0;
                        canHitPlayer[enemyIndex] = false;
                    } else {
                        if (enemyFacing[enemyIndex] == 0) {
                            enemyX[enemyIndex] += 3;
                        } else {
                            enemyX[enemyIndex] -= 3;
                        }
                        enemyHeight[enemyIndex] = jumpHeightTable[enemyType[enemyIndex]][enemyJumpStep[enemyIndex]];
                        if (enemyJumpStep[enemyIndex] >= 4) {
                            canHitPlayer[enemyIndex] = true;
                        }
                    }
                }
                if (enemyType[enemyIndex] == summonerBossKind) {
                    // summonStep values 1..2 mean summonerBossKind is moving to its summon point. Once
                    // it is within 3 px of targetX, it summons minions and waits up to 90 ticks
                    // with summonStep set to 4.
                    if (summonStep[enemyIndex] > 0 && summonStep[enemyIndex] < 3) {
                        if (Math.abs(targetX[enemyIndex] - enemyX[enemyIndex]) <= 3) {
                            summonStep[enemyIndex] = 4;
                            enemyStateTimer[enemyIndex] = 90;
                            enemyHittable[enemyIndex] = false;
                            // summon two minions into free slots
                            for (int j = 0; j < 2; j++) {
                                // Each minion takes the first slot with enemyState -1. If no slot
                                // is free, that minion is skipped, but summonWaveCount still increases.
                                for (int minion = 0; minion < 19; minion++) {
                                    if (enemyState[minion] == -1) {
                                        damageTaken[minion] = 0;
                                        // Minions are placed at Y 114 and 124. The first wave is
                                        // two type-0 minions entering 20 px past the right edge of
                                        // the view. Later waves use types 0 and 1, one from each
                                        // side.
                                        enemyY[minion] = (short) (104 + 10 * (j + 1));
                                        if (summonWaveCount == 0) {
                                            enemyType[minion] = 0;
                                            enemyX[minion] = (short) (cameraX + 120 + 20);
                                            enemyFacing[minion] = 1;
                                            enemyVariant[minion] = (short) j;
                                        } else {
                                            enemyType[minion] = (short) j;
                                            if (j == 0) {
                                                enemyX[minion] = (short) (cameraX + 120 + 20);
                                                enemyFacing[minion] = 1;
                                            } else {
                                                enemyX[minion] = (short) (cameraX - 20);
                                                enemyFacing[minion] = 0;
                                            }
                                            enemyVariant[minion] = (short) j;
                                        }
                                        // Max health comes from the health table for the level,
                                        // indexed by type and variant.
                                        enemyMaxHealth[minion] = level < 4 ?
                                                enemyHealthTable[enemyType[minion]][enemyVariant[minion]] :
                                                enemyHealthAltTable[enemyType[minion]][enemyVariant[minion]];
                                        targetX[minion] = playerX;
                                        targetY[minion] = playerY;
                                        enemyStateTimer[minion] = -1;
                                        grabCooldown[minion] = 0;
                                        canStartAttack[minion] = true;
                                        enemyHeight[minion] = 0;
                                        enemySparkTimer[minion] = 0;
                                        enemyJumpStep[minion] = 0;
                                        canHitPlayer[minion] = false;
                                        summonStep[minion] = 0;
                                        attackKind[minion] = 0;
                                        knockTick[minion] = 0;
                                        knockdownKind[minion] = 0;
                                        enemyHittable[minion] = true;
                                        enemyThrown[minion] = false;
                                        countedAsKill[minion] = false;
                                        // Every field a minion reads is reset, because the slot
                                        // may still hold data from an enemy that died.
                                        enemyHittable[minion] = true;
                                        enemyState[minion] = 1;
                                        blinkTimer[minion] = 10;
                                        // enemiesOnScreen counts the minions that actually
                                        // spawned. The wait below ends early once it drops to 1 or
                                        // less.
                                        enemiesOnScreen++;
                                        break;
                                    }
                                }
                            }
                            summonWaveCount++;
                        }
                    } else if (summonStep[enemyIndex] == 4 && (
                            (enemyStateTimer[enemyIndex]--) <= 0 || enemiesOnScreen <= 1)) {
                        enemyFacing[enemyIndex] = 1;
                        enemyState[enemyIndex] = 10;
                        enemyHeight[enemyIndex] = jumpHeightTable[enemyType[enemyIndex]][0];
                        enemyStateTimer[enemyIndex] = 2;
                        attackVariant[enemyIndex] = 1;
                        canStartAttack[enemyIndex] = false;
                        canHitPlayer[enemyIndex] = true;
                        summonStep[enemyIndex] = 5;
                        targetX[enemyIndex] = playerX;
                        targetY[enemyIndex] = playerY;
                        // The per-frame step is the distance divided by the jump length, plus 1,
                        // so that the boss always moves at least 1 px. For example, a boss 90 px
                        // away with a 9-frame jump gets 90/9 + 1 = 11 px. The jump
                        // height table for summonerBossKind must not be empty, or this division fails.
                        bossJumpStepX = (short) ((enemyX[enemyIndex] - playerX) / jumpHeightTable[enemyType[enemyIndex]].length + 1);
                        // bossJumpStepY is the absolute distance, so the jump code chooses the direction
                        // by comparing against playerY.
                        bossJumpStepY = (short) (Math.abs(enemyY[enemyIndex] - playerY) / jumpHeightTable[enemyType[enemyIndex]].length + 1);
                    }
                }
                // For bomberBossKind, state 11 always lasts one tick before chasing resumes.
                if (enemyType[enemyIndex] == bomberBossKind) {
                    enemyState[enemyIndex] = 1;
                    canStartAttack[enemyIndex] = true;
                }
                break;
            case 12:
                // throwerKind fires one shot and then rests in state 3 for 4 more ticks. The item
                // starts from the offsets in throwOffsetXTable and throwOffsetYTable for its
                // direction, and it has vanish chance 20 and speed 3.
                if (enemyType[enemyIndex] == throwerKind) {
                    enemyState[enemyIndex] = 3;
                    inSpecialMove[enemyIndex] = false;
                    canStartAttack[enemyIndex] = true;
                    enemyStateTimer[enemyIndex] = 4;
                    for (int shotSlot = 0; shotSlot < 13; shotSlot++) {
                        if (itemState[shotSlot] == -1) {
                            if (enemyX[enemyIndex] > playerX) {
                                itemFacing[shotSlot] = 1;
                            } else {
                                itemFacing[shotSlot] = 0;
                            }
                            itemFrame[shotSlot] = 10;
                            itemType[shotSlot] = 0;
                            itemDropsLeft[shotSlot] = 0;
                            itemState[shotSlot] = 3;
                            itemOwner[shotSlot] = enemyIndex;
                            itemX[shotSlot] = (short) (enemyX[enemyIndex] + throwOffsetXTable[0][itemFacing[shotSlot]]);
                            itemY[shotSlot] = (short) (enemyY[enemyIndex] + throwOffsetYTable[0][itemFacing[shotSlot]]);
                            itemVanishChance[shotSlot] = 20;
                            bulletSpeed[shotSlot] = 3;
                            break;
                        }
                    }
                    itemCount++;
                    spawnCount++;
                }
                // Types 3, strikerBossKind and bomberBossKind wind up in state 12 until
                // enemyStateTimer runs out. Then they enter state 14, which deals damage for 6 more
                // ticks.
                if ((enemyType[enemyIndex] == 3 || enemyType[enemyIndex] == strikerBossKind || enemyType[enemyIndex] == bomberBossKind) &&
                        enemyStateTimer[enemyIndex]-- <= 0) {
                    enemyState[enemyIndex] = 14;
                    enemyStateTimer[enemyIndex] = 6;
                    canHitPlayer[enemyIndex] = true;
                }
                // After its 2-tick bossTimer, knifeBossKind takes item bossItemSlot if it is
                // still free: it sets that item's itemState to -1, lowers itemCount and
                // advances enemyAmmo. If the player grabbed the item first, the enemy just
                // resumes chasing.
                if (enemyType[enemyIndex] == knifeBossKind &&
                        bossTimer-- <= 0) {
                    enemyState[enemyIndex] = 1;
                    inSpecialMove[enemyIndex] = false;
                    canStartAttack[enemyIndex] = true;
                    if (itemState[bossItemSlot] == 0 && heldItem != bossItemSlot) {
                        enemyAmmo[enemyIndex]++;
                        itemCount--;
                        itemState[bossItemSlot] = -1;
                        enemyHittable[enemyIndex] = true;
                    }
                }
                // finalBossKind moves one frame per tick along its jump height table. When it reaches
                // the end, it picks a new target and switches to state 13.
                if (enemyType[enemyIndex] == finalBossKind &&
                        --enemyStateTimer[enemyIndex] <= 0) {
                    enemyJumpStep[enemyIndex]++;
                    if (enemyJumpStep[enemyIndex] >= jumpHeightTable[enemyType[enemyIndex]].length) {
                        enemyState[enemyIndex] = 13;
                        enemyHeight[enemyIndex] = 0;
                        enemyJumpStep[enemyIndex] = 0;
                        enemyHittable[enemyIndex] = true;
                        if (enemyX[enemyIndex] < cameraX) {
                            // random.nextInt() % 10 lies in -9..9, so the absolute value plus 5
                            // lands 5..14 px inside the nearer edge of the 120 px view.
                            targetX[enemyIndex] = (short) (cameraX + Math.abs(random.nextInt() % 10) + 5);
                        } else if (enemyX[enemyIndex] > cameraX + 120) {
                            targetX[enemyIndex] = (short) (cameraX + 120 - Math.abs(random.nextInt() % 10) - 5);
                        } else {
                            // Inside the view, the new target is within 9 px of the enemy on
                            // either side.
                            targetX[enemyIndex] = (short) (enemyX[enemyIndex] + random.nextInt() % 10);
                        }
                        targetY[enemyIndex] = playerY;
                        break;
                    }
                    enemyStateTimer[enemyIndex] = 1;
                    enemyHeight[enemyIndex] = jumpHeightTable[enemyType[enemyIndex]][enemyJumpStep[enemyIndex]];
                    if (targetY[enemyIndex] - enemyY[enemyIndex] >= 3) {
                        enemyY[enemyIndex] += bossJumpStepY;
                    } else if (enemyY[enemyIndex] - targetY[enemyIndex] >= 3) {
                        enemyY[enemyIndex] -= bossJumpStepY;
                    }
                    // Since the test is >= 0, bossJumpStepX is added even when the enemy is already on the
                    // target.
                    if (targetX[enemyIndex] - enemyX[enemyIndex] >= 0) {
                        enemyX[enemyIndex] += bossJumpStepX;
                    } else if (enemyX[enemyIndex] - targetX[enemyIndex] >= 0) {
                        enemyX[enemyIndex] -= bossJumpStepX;
                    }
                    if (enemyX[enemyIndex] > playerX) {
                        enemyFacing[enemyIndex] = 1;
                    } else {
                        enemyFacing[enemyIndex] = 0;
                    }
                }
                break;
            case 13:
                // knifeBossKind turns toward the player while counting down, then dashes at where the
                // player is at that moment.
                if (enemyType[enemyIndex] == knifeBossKind) {
                    enemyHittable[enemyIndex] = false;
                    if (enemyX[enemyIndex] < playerX) {
                        enemyFacing[enemyIndex] = 0;
                    } else {
                        enemyFacing[enemyIndex] = 1;
                    }
                    if (enemyStateTimer[enemyIndex]-- <= 0) {
                        enemyState[enemyIndex] = 10;
                        canStartAttack[enemyIndex] = false;
                        attackVariant[enemyIndex] = 1;
                        targetX[enemyIndex] = playerX;
                        targetY[enemyIndex] = playerY;
                        canHitPlayer[enemyIndex] = true;
                    }
                }
                // States 13 and 15 alternate for finalBossKind, moving 1 px per tick toward the target
                // on each axis.
                if (enemyType[enemyIndex] == finalBossKind) {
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
                    updateBossMove(enemyIndex);
                }
                // Only types 3, chargerKind, knifeBossKind, strikerBossKind and throwerKind go on past this point,
                // and only once their enemyStateTimer countdown has expired. The post-decrement
                // means a counter of n waits n + 1 ticks.
                if (enemyType[enemyIndex] != 3 && enemyType[enemyIndex] != chargerKind && enemyType[enemyIndex] != knifeBossKind &&
                        enemyType[enemyIndex] != strikerBossKind && enemyType[enemyIndex] != throwerKind ||
                        enemyStateTimer[enemyIndex]-- > 0) {
                    break;
                }
                // attackKind 1 starts a dash. throwerKind uses phase 2 and dashes 30 px straight ahead.
                // strikerBossKind stops 20 px short of the player and cannot hit during the dash. The
                // others aim straight at the player.
                if (attackKind[enemyIndex] == 1) {
                    enemyState[enemyIndex] = 10;
                    canStartAttack[enemyIndex] = false;
                    enemyHittable[enemyIndex] = false;
                    canHitPlayer[enemyIndex] = true;
                    if (enemyType[enemyIndex] == throwerKind) {
                        attackVariant[enemyIndex] = 2;
                        if (enemyFacing[enemyIndex] == 0) {
                            targetX[enemyIndex] = (short) (enemyX[enemyIndex] + 30);
                        } else {
                            targetX[enemyIndex] = (short) (enemyX[enemyIndex] - 30);
                        }
                        targetY[enemyIndex] = enemyY[enemyIndex];
                    } else {
                        attackVariant[enemyIndex] = 1;
                        if (enemyType[enemyIndex] == strikerBossKind) {
                            canHitPlayer[enemyIndex] = false;
                            if (enemyX[enemyIndex] > playerX) {
                                targetX[enemyIndex] = (short) (playerX + 20);
                            } else {
                                targetX[enemyIndex] = (short) (playerX - 20);
                            }
                            targetY[enemyIndex] = playerY;
                        } else {
                            canHitPlayer[enemyIndex] = true;
                            targetX[enemyIndex] = playerX;
                            targetY[enemyIndex] = playerY;
                        }
                    }
                } else if (attackKind[enemyIndex] == 2) {
                    enemyState[enemyIndex] = 11;
                    enemyHeight[enemyIndex] = jumpHeightTable[enemyType[enemyIndex]][0];
                    enemyStateTimer[enemyIndex] = 2;
                    canStartAttack[enemyIndex] = false;
                    attackVariant[enemyIndex] = 1;
                }
                break;
            case 14:
                // State 14 lasts until enemyStateTimer expires, then the enemy resumes chasing.
                if ((enemyType[enemyIndex] == 3 || enemyType[enemyIndex] == strikerBossKind || enemyType[enemyIndex] == bomberBossKind) &&
                        enemyStateTimer[enemyIndex]-- <= 0) {
                    enemyState[enemyIndex] = 1;
                    enemyHittable[enemyIndex] = true;
                    canStartAttack[enemyIndex] = true;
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
                updateBossMove(enemyIndex);
                break;
            case 16:
                // A beam-firing attack adds a beam 36 px up per tick while more than 3 ticks remain.
                // When it ends, the enemy switches to state 13 with a nearby random target.
                enemyStateTimer[enemyIndex]--;
                if (bossShotCount < 4 && enemyStateTimer[enemyIndex] > 3) {
                    for (int k = 0; k < 4; k++) {
                        if (bossShotY[k] == 0) {
                            if (enemyFacing[enemyIndex] == 0) {
                                bossShotX[k] = (short) (enemyX[enemyIndex] + 13);
                            } else {
                                bossShotX[k] = (short) (enemyX[enemyIndex] - 23);
                            }
                            bossShotY[k] = enemyY[enemyIndex];
                            bossShotHeight[k] = -36;
                            bossShotDir[k] = enemyFacing[enemyIndex];
                            bossShotCount++;
                            break;
                        }
                    }
                }
                if (enemyStateTimer[enemyIndex] <= 0) {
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
        // In chase states, and for summonerBossKind during its state-11 walk, the enemy faces the player.
        // If the player is inside phase-0 reach, the enemy starts the state-0 windup for 6 ticks.
        if (enemyState[enemyIndex] == 1 || enemyState[enemyIndex] == 2 || (enemyType[enemyIndex] == summonerBossKind && enemyState[enemyIndex] == 11)) {
            if (enemyX[enemyIndex] > playerX) {
                enemyFacing[enemyIndex] = 1;
            } else {
                enemyFacing[enemyIndex] = 0;
            }
            if (Math.abs(enemyY[enemyIndex] - playerY) < enemyReachTable[enemyType[enemyIndex]][0][1] &&
                    Math.abs(enemyX[enemyIndex] - playerX) < enemyReachTable[enemyType[enemyIndex]][0][0] &&
                    canStartAttack[enemyIndex] &&
                    playerInControl &&
                    !invincible) {
                // Below level 4, a shooterBossKind enemy with 80 health or less does not stop to
                // attack. From level 4 on, the same applies to bomberBossKind, and finalBossKind
                // never starts the windup here.
                if (level < 4) {
                    if (enemyMaxHealth[enemyIndex] - damageTaken[enemyIndex] > 80 || enemyType[enemyIndex] != shooterBossKind) {
                        enemyState[enemyIndex] = 0;
                        canStartAttack[enemyIndex] = false;
                        enemyHittable[enemyIndex] = true;
                        enemyStateTimer[enemyIndex] = 6;
                        return;
                    }
                } else if (enemyType[enemyIndex] != finalBossKind && (enemyMaxHealth[enemyIndex] - damageTaken[enemyIndex] > 80 || enemyType[enemyIndex] != bomberBossKind)) {
                    enemyState[enemyIndex] = 0;
                    canStartAttack[enemyIndex] = false;
                    enemyHittable[enemyIndex] = true;
                    enemyStateTimer[enemyIndex] = 6;
                    return;
                }
            }
            byte moveStep;
            // The enemy steps moveStep px per axis each tick. Low-health shooterBossKind uses 4 and
            // low-health bomberBossKind uses 6; otherwise the step comes from the level's step
            // table.
            if ((enemyType[enemyIndex] == shooterBossKind || enemyType[enemyIndex] == bomberBossKind) && enemyMaxHealth[enemyIndex] - damageTaken[enemyIndex] <= 80) {
                if (enemyType[enemyIndex] == shooterBossKind) {
                    moveStep = 4;
                } else {
                    moveStep = 6;
                }
            } else {
                moveStep = moveSteps[enemyType[enemyIndex]];
            }
            // Because the step is fixed, the enemy can overshoot the target and then step back.
            // The closeness check below uses less-than-step, so that jitter still counts as
            // arriving.
            if (enemyX[enemyIndex] < targetX[enemyIndex]) {
                enemyX[enemyIndex] += moveStep;
            }
            if (enemyX[enemyIndex] > targetX[enemyIndex]) {
                enemyX[enemyIndex] -= moveStep;
            }
            if (enemyY[enemyIndex] > targetY[enemyIndex]) {
                enemyY[enemyIndex] -= moveStep;
            }
            if (enemyY[enemyIndex] < targetY[enemyIndex]) {
                enemyY[enemyIndex] += moveStep;
            }
            // A throwerKind enemy with enemyAmmo above 0, on screen and level with the player, has a 4%
            // chance per tick (a random 96..99 out of 0..99) to go to its state-12 shot, and only
            // while playerInControl is on.
            if (enemyType[enemyIndex] == throwerKind && enemyAmmo[enemyIndex] > 0 && enemyX[enemyIndex] > cameraX && enemyX[enemyIndex] < cameraX + 120 &&
                    Math.abs(random.nextInt() % 100) >= 96 && playerInControl && Math.abs(enemyY[enemyIndex] - playerY) < moveStep) {
                enemyState[enemyIndex] = 12;
            }
            if (Math.abs(enemyY[enemyIndex] - targetY[enemyIndex]) < moveStep &&
                    Math.abs(enemyX[enemyIndex] - targetX[enemyIndex]) < moveStep) {
                if (inSpecialMove[enemyIndex] &&
                        enemyType[enemyIndex] == knifeBossKind) {
                    // On reaching its item, knifeBossKind waits in state 12 to take it only if the
                    // player is more than 40 px away or is hit (action 10 or 11). Otherwise it
                    // drops the item and resumes chasing.
                    if (Math.abs(enemyX[enemyIndex] - playerX) > 40 || playerAction == 10 || playerAction == 11) {
                        enemyState[enemyIndex] = 12;
                        enemyHittable[enemyIndex] = true;
                        bossTimer = 2;
                        canStartAttack[enemyIndex] = false;
                        return;
                    }
                    enemyState[enemyIndex] = 1;
                    canStartAttack[enemyIndex] = true;
                    inSpecialMove[enemyIndex] = false;
                }
                if (!(enemyType[enemyIndex] == summonerBossKind && enemyMaxHealth[enemyIndex] - damageTaken[enemyIndex] <= 80 ||
                        enemyType[enemyIndex] == finalBossKind && enemyMaxHealth[enemyIndex] - damageTaken[enemyIndex] >= 420)) {
                    if (enemyState[enemyIndex] == 1 || enemyState[enemyIndex] == 2) {
                        // A new chase target is picked in the view: X from cameraX + 10 to
                        // cameraX + 129, and Y from 104 to 123.
                        targetX[enemyIndex] = (short) (Math.abs(random.nextInt() % 120) + 10 + cameraX);
                        targetY[enemyIndex] = (short) (Math.abs(random.nextInt() % 20) + 104);
                        // While the player's action is 11, the target is rerolled until it is at
                        // least 36 px from the player horizontally.
                        if (playerAction == 11) {
                            do {
                                targetX[enemyIndex] = (short) (Math.abs(random.nextInt() % 120) + 10 + cameraX);
                            }
                            while (Math.abs(targetX[enemyIndex] - playerX) < 36);
                        }
                    }
                }
                if (enemyType[enemyIndex] == shooterBossKind &&
                        playerAction == 11) {
                    targetX[enemyIndex] = (short) (Math.abs(random.nextInt() % 120) + 10 + cameraX);
                    targetY[enemyIndex] = (short) (Math.abs(random.nextInt() % 20) + 104);
                }
                // finalBossKind uses a narrower range: X from cameraX + 10 to cameraX + 109.
                if (enemyType[enemyIndex] == finalBossKind &&
                        playerAction == 11) {
                    targetX[enemyIndex] = (short) (Math.abs(random.nextInt() % 100) + 10 + cameraX);
                    targetY[enemyIndex] = (short) (Math.abs(random.nextInt() % 20) + 104);
                }
            }
        }
        // When bossRecoverTimer reaches 0 and finalBossPhase is 0, finalBossKind can be hit and attack again.
        // The pre-decrement means a timer of 1 expires on this same tick.
        if (enemyType[enemyIndex] == finalBossKind && bossRecoverTimer > 0 &&
                --bossRecoverTimer <= 0 && finalBossPhase == 0) {
            enemyHittable[enemyIndex] = true;
            bossRecoverTimer = 0;
            canStartAttack[enemyIndex] = true;
        }
        if (grabCooldown[enemyIndex] > 0) {
            grabCooldown[enemyIndex]--;
        }
        // On section clear, any enemy that is idle, winding up or moving goes to state 5 with
        // damageTaken set one above its max health. Enemies in the middle of an attack finish it
        // first and are caught on a later tick.
        if (sectionCleared && (enemyState[enemyIndex] == 1 || enemyState[enemyIndex] == 2 || enemyState[enemyIndex] == 0 || enemyState[enemyIndex] == 13)) {
            enemyState[enemyIndex] = 5;
            canStartAttack[enemyIndex] = false;
            enemyHittable[enemyIndex] = false;
            enemyThrown[enemyIndex] = false;
            damageTaken[enemyIndex] = (short) (enemyMaxHealth[enemyIndex] + 1);
            enemyHeight[enemyIndex] = 0;
            knockTick[enemyIndex] = 0;
        }
        // While bossTimer runs, strikerBossKind stays able to take hits. The timer is shared with
        // knifeBossKind, so both types count down the same field.
        if (enemyType[enemyIndex] == strikerBossKind &&
                bossTimer > 0) {
            bossTimer--;
            enemyHittable[enemyIndex] = true;
        }
    }
	private static int frameIndex;
	private static int frameCount;

	private void updateBossMove(int bossIndex) {
		// A new wander target is picked only once the enemy is within 3 px of the old one on both
		// axes. Off the left or right edge of the 120 px view, the target is pulled 5..14 px
		// inside it; otherwise it moves by -9..9 px from where the enemy is.
		if (Math.abs(targetX[bossIndex] - enemyX[bossIndex]) <= 3 && Math.abs(targetY[bossIndex] - enemyY[bossIndex]) <= 3) {
			if (enemyX[bossIndex] < cameraX) {
				targetX[bossIndex] = (short) (cameraX + Math.abs(random.nextInt() % 10) + 5);
			} else if (enemyX[bossIndex] > cameraX + 120) {
				targetX[bossIndex] = (short) (cameraX + 120 - Math.abs(random.nextInt() % 10) - 5);
			} else {
				targetX[bossIndex] = (short) (enemyX[bossIndex] + (random.nextInt() % 10));
			}
			targetY[bossIndex] = playerY;
		}
		if (enemyX[bossIndex] > playerX) {
			enemyFacing[bossIndex] = 1;
		} else {
			enemyFacing[bossIndex] = 0;
		}
		// An enemy on screen and within 3 px of the player's row attacks only while playerInControl is
		// set.
		if (enemyX[bossIndex] > cameraX && enemyX[bossIndex] < cameraX + 120 && Math.abs(enemyY[bossIndex] - playerY) <= 3 && playerInControl) {
			enemyState[bossIndex] = 16;
			enemyStateTimer[bossIndex] = 7;
			inSpecialMove[bossIndex] = true;
			bossShotThreshold = 6;
		}
	}

	private void updateBrokenContainer(short slot) {
		switch (containerState[slot]) {
			case 1:
				containerBreakTimer[slot]++;
				if (containerBreakTimer[slot] >= 11) {
					// Post-decrement: the slot is freed only when the count was already 0 before
					// this check, so containerBlinkTimer = 2 gives three more passes.
					if (containerBlinkTimer[slot]-- <= 0) {
						containerState[slot] = -1;
						return;
					}
					return;
				}
				// The offset grows by t^2 - (t-1)^2 around t = 5, which draws a parabola. For
				// example, t = 3 adds 4 - 9 = -5 (rising) and t = 8 adds 9 - 4 = +5 (falling). The
				// path ends when the timer reaches 11.
				containerPartHeight[slot][0] += ((containerBreakTimer[slot] - 5) * (containerBreakTimer[slot] - 5)) - (((containerBreakTimer[slot] - 1) - 5) * ((containerBreakTimer[slot] - 1) - 5));
				containerPartHeight[slot][1] += ((containerBreakTimer[slot] - 5) * (containerBreakTimer[slot] - 5)) - (((containerBreakTimer[slot] - 1) - 5) * ((containerBreakTimer[slot] - 1) - 5));
				containerPartHeight[slot][1] += 2;
				if (containerPartX[slot][0] > playerX) {
					containerPartX[slot][0] += 2;
					containerPartX[slot][1] += 4;
				} else {
					containerPartX[slot][0] -= 2;
					containerPartX[slot][1] -= 4;
				}
				return;
			default:
				return;
		}
	}

	private void updateItem(short slot) {
		// Item states: -1 free, 1 thrown and falling, 2 resting and blinking, 3 flying level, 4
		// homing on aimX/aimY, 5 short blast, 6 bouncing before the blast.
		switch (itemState[slot]) {
			case 1:
				if (itemFacing[slot] == 0) {
					itemX[slot] += itemSpeedX[slot];
				} else {
					itemX[slot] -= itemSpeedX[slot];
				}
				if (itemSpeedX[slot] > 0) {
					itemSpeedX[slot] -= 2;
				}
				itemY[slot] += 4;
				// On landing, a lower-type item either bounces again or comes to rest. The chance
				// to bounce is (100 - itemVanishChance)%, and itemVanishChance doubles on every bounce, so
				// further bounces get rarer. itemDropsLeft caps how many bounces happen.
				if (itemY[slot] >= itemFloorY[slot]) {
					if (itemType[slot] < 3) {
						if (Math.abs(random.nextInt() % 100) >= itemVanishChance[slot] && itemDropsLeft[slot] > 0) {
							itemVanishChance[slot] *= 2;
							itemState[slot] = 0;
							itemDropsLeft[slot]--;
						} else {
							itemState[slot] = 2;
						}
					} else {
						itemState[slot] = 0;
						if (itemType[slot] == 0 && itemOwner[slot] != 255) {
							spawnCount++;
						}
					}
					itemFrame[slot] = 0;
					if (sectionCleared) {
						sceneStep = 5;
						return;
					}
					return;
				} else if (itemFrame[slot] < 3) {
					itemFrame[slot]++;
					return;
				} else {
					itemFrame[slot] = 0;
					return;
				}
			case 2:
				// The rest timer is post-decremented, so the item stays for itemBlinkTimer + 1
				// passes before the slot is released.
				if (itemBlinkTimer[slot]-- <= 0) {
					itemState[slot] = -1;
					itemCount--;
					if (itemType[slot] == 0) {
						spawnCount--;
						return;
					}
					return;
				}
				return;
			case 3:
				if (itemFacing[slot] == 1) {
					itemX[slot] -= 8;
					// A flying item is released once it is 20 px past either edge of the 120 px
					// view (-20 on the left, 140 on the right).
					if (itemX[slot] - cameraX < -20) {
						itemState[slot] = -1;
						itemCount--;
						if (itemType[slot] == 0) {
							spawnCount--;
						}
					}
				} else {
					itemX[slot] += 8;
					if (itemX[slot] - cameraX > 140) {
						itemState[slot] = -1;
						itemCount--;
						if (itemType[slot] == 0) {
							spawnCount--;
						}
					}
				}
				if (itemState[slot] != -1) {
					// throwOffsetYTable gives the vertical offset of the flying sprite for each
					// direction, so the row test compares the player's feet and not the sprite's
					// top.
					if (Math.abs(itemX[slot] - playerX) < 10 && Math.abs(itemY[slot] - throwOffsetYTable[0][itemFacing[slot]] - playerY) <= 3) {
						// In player actions 0, 2 and 3 the item is absorbed with no damage. A hit
						// happens only while playerInControl is set and the player is not invincible, and
						// itemOwner 255 marks the player's own throw, which never hurts the
						// player.
						if (playerAction == 0 || playerAction == 2 || playerAction == 3) {
							itemState[slot] = -1;
							itemCount--;
							if (itemType[slot] == 0) {
								spawnCount--;
							}
						} else if (playerInControl && !invincible && itemOwner[slot] != 255) {
							facing = (short) (-(itemFacing[slot] - 1));
							playerAction = 11;
							playerHitSource = (byte) slot;
							playerHitKind = 0;
							if (optionFlags[1]) {
								GameScreen.startVibration();
							}
							itemState[slot] = -1;
							// Damage is the base value from throwerKind's enemyHitDamageTable, scaled by
							// difficulty (hurtNumer / hurtDenom) and then by the fighter ratio
							// fighterHurtNumer/fighterHurtDenom. For example, with base 6, difficulty 2 (6/4)
							// and ratio 2/3, the damage is 6*6/4 = 9, then 9*2/3 = 6, using
							// integer division at each step.
							playerDamage = (short) ((playerDamage + ((level < 4 ? enemyHitDamageTable[throwerKind][enemyVariant[itemOwner[slot]]][3] : enemyHitDamageAltTable[throwerKind][enemyVariant[itemOwner[slot]]][3]) * hurtNumer[difficulty] / hurtDenom[difficulty]) * fighterHurtNumer[fighter + fighterVariant - 1] / fighterHurtDenom[fighter + fighterVariant - 1]));
							itemCount--;
							spawnCount--;
							comboResetTimer = 0;
							hitsTaken = 0;
							hitsTakenTimer = 0;
							releaseHeld();
							return;
						} else {
							return;
						}
					} else {
						for (short target = 0; target < 19; target++) {
							// Only the player's own throws (owner 255) hit enemies. The horizontal
							// window is asymmetric, -24..10 px, measured along the travel
							// direction.
							if (enemyState[target] != -1 && enemyHittable[target] && itemOwner[slot] == 255 && Math.abs(itemY[slot] - heldItemOffsetYTable[(fighter - 1) + fighterVariant][0][facing][0] - enemyY[target]) <= 3 && ((itemFacing[slot] == 1 && itemX[slot] - enemyX[target] >= -24 && itemX[slot] - enemyX[target] <= 10) || (itemFacing[slot] == 0 && enemyX[target] - itemX[slot] >= -24 && enemyX[target] - itemX[slot] <= 10))) {
								enemyState[target] = 6;
								canStartAttack[target] = false;
								damageTaken[target] = (short) (damageTaken[target] + ((attackDamageTable[fighter - 1 + fighterVariant][9] * attackNumer[difficulty]) / attackDenom[difficulty]));
								score += attackScoreTable[fighter - 1 + fighterVariant][9];
								extraLifePoints += attackScoreTable[fighter - 1 + fighterVariant][9];
								// The boss switches to its second phase once, the first time its
								// remaining HP falls below 420.
								if (enemyType[target] == finalBossKind && finalBossPhase == 0 && enemyMaxHealth[target] - damageTaken[target] < 420) {
									finalBossPhase = 1;
								}
								// If the struck enemy was the player's grab target, the grab is
								// released and the player goes to action 7.
								if (grabbingEnemy == target) {
									playerHeight = 0;
									playerAction = 7;
									playerInControl = true;
									grabbingEnemy = -1;
								}
								enemyHittable[target] = false;
								if (enemyX[target] < playerX) {
									enemyFacing[target] = 0;
								} else {
									enemyFacing[target] = 1;
								}
								knockTick[target] = 0;
								handleEnemyHit(target);
								enemyThrown[target] = false;
								itemState[slot] = -1;
								itemCount--;
								spawnCount--;
								return;
							}
						}
						return;
					}
				} else {
					return;
				}
			case 4:
				if (itemX[slot] < aimX[slot]) {
					itemX[slot] += 2 + itemSpeedX[slot];
				} else {
					itemX[slot] -= 2 + itemSpeedX[slot];
				}
				if (itemSpeedX[slot] > 0) {
					itemSpeedX[slot] -= 2;
				}
				if (itemY[slot] - aimY[slot] > 5) {
					itemY[slot] -= 4;
					return;
				} else if (aimY[slot] - itemY[slot] > 5) {
					itemY[slot] += 4;
					return;
				} else {
					itemTimer[slot] = 16;
					itemState[slot] = 6;
					bossBombReady = true;
					// Once the homing item reaches its aim height, it bounces for 16 passes with a
					// random speed of 2..4 on each axis, aimed away from the player.
					itemSpeedX[slot] = (short) (Math.abs(random.nextInt() % 3) + 2);
					itemSpeedY[slot] = (short) (Math.abs(random.nextInt() % 3) + 2);
					if (itemX[slot] > playerX) {
						itemSpeedX[slot] = (short) (-itemSpeedX[slot]);
					}
					if (itemY[slot] > playerY) {
						itemSpeedY[slot] = (short) (-itemSpeedY[slot]);
						return;
					}
					return;
				}
			case 5:
				if (Math.abs(itemX[slot] - playerX) < 20 && Math.abs(itemY[slot] - playerY) <= 10 && playerInControl && !invincible) {
					facing = (short) (-(itemFacing[slot] - 1));
					playerAction = 11;
					playerHitSource = (byte) slot;
					playerHitKind = 0;
					playerDamage = (short) ((playerDamage + ((level < 4 ? enemyHitDamageTable[bomberBossKind][0][3] : enemyHitDamageAltTable[bomberBossKind][0][3]) * hurtNumer[difficulty] / hurtDenom[difficulty]) * fighterHurtNumer[fighter + fighterVariant - 1] / fighterHurtDenom[fighter + fighterVariant - 1]));
					if (optionFlags[1]) {
						GameScreen.startVibration();
					}
					comboResetTimer = 0;
					hitsTaken = 0;
					hitsTakenTimer = 0;
					releaseHeld();
				}
				if (itemTimer[slot]-- <= 0) {
					itemCount--;
					itemState[slot] = -1;
					return;
				}
				return;
			case 6:
				if (itemTimer[slot]-- <= 0) {
					itemType[slot] = 11;
					itemState[slot] = 5;
					itemTimer[slot] = 3;
					return;
				}
				itemX[slot] += itemSpeedX[slot];
				itemY[slot] += itemSpeedY[slot];
				// The bounce is held inside the floor band y 104..124 by clamping and reversing
				// the vertical speed.
				if (itemY[slot] <= 104) {
					itemY[slot] = 104;
					itemSpeedY[slot] = (short) (-itemSpeedY[slot]);
				}
				if (itemY[slot] >= 124) {
					itemY[slot] = 124;
					itemSpeedY[slot] = (short) (-itemSpeedY[slot]);
					return;
				}
				return;
			default:
				return;
		}
	}

	// Ranks the player and all sprites by their y position to get the draw order.
	private void buildSortOrder() {
		int i;
		int j;
		// All 39 rank slots are cleared and marked 255 first, because the counting below only adds
		// to ranks.
		for (i = 0; i < 39; i++) {
			orderRank[i] = 0;
			drawType[i] = 255;
			drawIndex[i] = 255;
		}
		for (i = 0; i < 19; i++) {
			if (playerY > enemyY[i]) {
				orderRank[0] = (short) (orderRank[0] + 1);
			} else {
				orderRank[i + 1] = (short) (orderRank[i + 1] + 1);
			}
		}
		for (i = 0; i < 6; i++) {
			if (playerY > containerPartY[i][0]) {
				orderRank[0] = (short) (orderRank[0] + 1);
			} else {
				orderRank[i + 20] = (short) (orderRank[i + 20] + 1);
			}
		}
		for (i = 0; i < 13; i++) {
			if (playerY > itemY[i]) {
				orderRank[0] = (short) (orderRank[0] + 1);
			} else {
				orderRank[i + 26] = (short) (orderRank[i + 26] + 1);
			}
		}
		// The player's rank is final here because it has already been compared against every other
		// entry above.
		drawType[orderRank[0]] = 0;
		drawIndex[orderRank[0]] = 0;
		// Each enemy is placed once its comparisons with all later entries are done; earlier
		// entries have already compared against it.
		for (i = 0; i < 19; i++) {
			for (j = i + 1; j < 19; j++) {
				if (enemyY[i] > enemyY[j]) {
					orderRank[i + 1] = (short) (orderRank[i + 1] + 1);
				} else {
					orderRank[j + 1] = (short) (orderRank[j + 1] + 1);
				}
			}
			for (j = 0; j < 6; j++) {
				if (enemyY[i] > containerPartY[j][0]) {
					orderRank[i + 1] = (short) (orderRank[i + 1] + 1);
				} else {
					orderRank[j + 20] = (short) (orderRank[j + 20] + 1);
				}
			}
			for (j = 0; j < 13; j++) {
				if (enemyY[i] > itemY[j]) {
					orderRank[i + 1] = (short) (orderRank[i + 1] + 1);
				} else {
					orderRank[j + 26] = (short) (orderRank[j + 26] + 1);
				}
			}
			drawType[orderRank[i + 1]] = 1;
			drawIndex[orderRank[i + 1]] = (short) i;
		}
		for (i = 0; i < 6; i++) {
			for (j = i + 1; j < 6; j++) {
				if (containerPartY[i][0] > containerPartY[j][0]) {
					orderRank[i + 20] = (short) (orderRank[i + 20] + 1);
				} else {
					orderRank[j + 20] = (short) (orderRank[j + 20] + 1);
				}
			}
			for (j = 0; j < 13; j++) {
				if (containerPartY[i][0] > itemY[j]) {
					orderRank[i + 20] = (short) (orderRank[i + 20] + 1);
				} else {
					orderRank[j + 26] = (short) (orderRank[j + 26] + 1);
				}
			}
			// Container sprites are tagged -1 and items -2, so the draw loop can tell them from the
			// player (0) and enemies (1).
			drawType[orderRank[i + 20]] = -1;
			drawIndex[orderRank[i + 20]] = (short) i;
		}
		for (i = 0; i < 13; i++) {
			for (j = i + 1; j < 13; j++) {
				if (itemY[i] > itemY[j]) {
					orderRank[i + 26] = (short) (orderRank[i + 26] + 1);
				} else {
					orderRank[j + 26] = (short) (orderRank[j + 26] + 1);
				}
			}
			drawType[orderRank[i + 26]] = -2;
			drawIndex[orderRank[i + 26]] = (short) i;
		}
	}

	public final void copyChunk(byte[] dest, int index) {
		// An index outside 0..chunkCount-1 copies nothing. The caller must make dest at least
		// chunkRanges[index][1] bytes long.
		if (0 <= index && index < chunkCount) {
			System.arraycopy(chunkBytes, chunkRanges[index][0], dest, 0, chunkRanges[index][1]);
		}
	}

	private void resetToMainMenu() {
		GameScreen.switchScene(2, true);
		fadeLevel = 0;
		score = 0;
		extraLifePoints = 0;
		energyLimit = 80;
		playerDamage = 0;
		// highScores[22] holds the saved fighter; 0 means none has been stored yet, so play starts
		// with fighter 1.
		if (highScores[22] == 0) {
			fighter = 1;
		} else {
			fighter = (short) highScores[22];
		}
		fighterVariant = 0;
		level = 1;
		stageSection = 1;
		lives = 3;
		frameCount = 0;
		frameIndex = 0;
		System.gc();
		resetSection();
	}

	private void releaseHeld() {
		// A carried item (heldItem) is thrown only outside actions 15 and 2. It flies 10 px per
		// pass toward the wider side of the view, and its landing line is the player's current y.
		if (playerAction != 15 && playerAction != 2) {
			if (heldItem >= 0) {
				itemState[heldItem] = 1;
				itemX[heldItem] = (short) (itemX[heldItem] + heldItemOffsetXTable[(fighter - 1) + fighterVariant][itemType[heldItem]][facing][1]);
				itemY[heldItem] = (short) (itemY[heldItem] + heldItemOffsetYTable[(fighter - 1) + fighterVariant][itemType[heldItem]][facing][1]);
				itemSpeedX[heldItem] = 10;
				if (playerX - cameraX > 60) {
					itemFacing[heldItem] = 1;
				} else {
					itemFacing[heldItem] = 0;
				}
				itemFloorY[heldItem] = playerY;
				heldItem = -1;
			}
			playerInControl = false;
			knockDownStep = 0;
			actionTimer = actionDurationTable[11];
		}
		// A held enemy is released back to its idle state, 13 for the final boss and 1 otherwise, and
		// can be hit again; a leap with it (leapPhase 1) ends with the hold.
		if (heldEnemy >= 0) {
			if (enemyType[heldEnemy] == finalBossKind) {
				enemyState[heldEnemy] = 13;
			} else {
				enemyState[heldEnemy] = 1;
			}
			enemyHittable[heldEnemy] = true;
			enemyHeight[heldEnemy] = 0;
			canStartAttack[heldEnemy] = true;
			heldEnemy = -1;
			leapPhase = 0;
		}
	}

	public final void saveSettings() {
		try {
			int i = 0;
			int bytePos = 0;
			// Save layout: bytes 0..39 hold highScores[0..9] big-endian, bytes 40..49 hold the low
			// byte of highScores[10..19], byte 50 holds the option flags (64 sound off, 32
			// vibration off, 8 optionFlags[3]), and bytes 51..55 hold single-byte values.
			// Anything above 255 in those one-byte fields is truncated.
			while (i < 10) {
				saveBuffer[bytePos] = (byte) ((highScores[i] >> 24) & 255);
				saveBuffer[bytePos + 1] = (byte) ((highScores[i] >> 16) & 255);
				saveBuffer[bytePos + 2] = (byte) ((highScores[i] >> 8) & 255);
				saveBuffer[bytePos + 3] = (byte) (highScores[i] & 255);
				i++;
				bytePos += 4;
			}
			for (int k = 0; k < 10; k++) {
				saveBuffer[k + 40] = (byte) (highScores[k + 10] & 255);
			}
			int flags = 0;
			if (!optionFlags[0]) {
				flags += 64;
			}
			if (!optionFlags[1]) {
				flags += 32;
			}
			if (optionFlags[3]) {
				flags += 8;
			}
			saveBuffer[50] = (byte) (flags & 255);
			saveBuffer[51] = (byte) (highScores[21] & 255);
			saveBuffer[52] = (byte) (highScores[20] & 255);
			saveBuffer[53] = (byte) (highScores[22] & 255);
			// The current difficulty is mirrored into highScores[23] so the saved copy and the
			// in-memory table agree.
			highScores[23] = difficulty;
			saveBuffer[54] = (byte) (highScores[23] & 255);
			saveBuffer[55] = (byte) (unlockedFighters & 255);
			GameScreen.storeRecord(saveBuffer, 56);
		} catch (Throwable th) {
		}
	}

	/**
	 * The number is appended first and zeros are then added at the front until the whole buffer is
	 * width long. This pads correctly only when the buffer starts empty. For example, 7 with width
	 * 3 gives "007".
	 */
	public final void appendPadded(StringBuffer buffer, int value, int width) {
		buffer.append(value);
		int length = buffer.toString().length();
		for (int i = 0; i < width - length; i++) {
			buffer.insert(0, "0");
		}
	}

	public final void drawCentered(Graphics graphics, String text, int y) {
		// Shifting by 1 halves the leftover width, which centres the text in the buffer.
		gameFont.drawString(graphics, text, (GameScreen.bufferWidth - gameFont.getStringWidth(text)) >> 1, y);
	}

	public final void drawCenteredBuffer(Graphics graphics, StringBuffer buffer, int y) {
		gameFont.drawString(graphics, buffer.toString(), (GameScreen.bufferWidth - gameFont.getStringWidth(buffer.toString())) >> 1, y);
	}

	public void selectMainMenuEntry() {
		switch (GameScreen.selectedIndex) {
			case 0:
				if (GameScreen.cheatEnabled) {
					highScores[20] = 6;
				}
				// The chosen level opens only if it is no higher than the unlocked stage stored in
				// highScores[20]. The cheat flag sets that value to 6 first.
				if (highScores[20] >= level) {
					GameScreen.changeScene(4);
					return;
				}
				GameScreen.changeScene(7);
				return;
			case 1:
				GameScreen.changeScene(5);
				return;
			case 2:
				GameScreen.changeScene(6);
				return;
			case 3:
				GameScreen.changeScene(20);
				return;
			case 4:
				GameScreen.changeScene(1);
				return;
			case 5:
				GameScreen.changeScene(-9);
				return;
			default:
				return;
		}
	}

	public void selectPauseMenuEntry() {
		switch (GameScreen.selectedIndex) {
			case 0:
				gamePaused = false;
				GameScreen.popScene();
				return;
			case 1:
				GameScreen.changeScene(5);
				return;
			case 2:
				GameScreen.changeScene(6);
				return;
			case 3:
				GameScreen.changeScene(20);
				return;
			case 4:
				playerImages[0] = null;
				playerSpriteData = null;
				System.gc();
				gamePaused = false;
				resetToMainMenu();
				return;
			default:
				return;
		}
	}

	public void confirmFighter() {
		if (fighter == 0) {
			GameScreen.popScene();
			return;
		} else if (fighter != highScores[22]) {
			GameScreen.switchScene(8, true);
			return;
		} else {
			GameScreen.switchScene(18, true);
			System.gc();
			sceneStep = 0;
			return;
		}
	}

	public void activateSelection() {
		changeOption(false);
	}

	public void changeOption(boolean backwards) {
		if (GameScreen.selectedIndex == 0) {
			optionFlags[3] = !optionFlags[3];
			GameScreen.selectionChanged = true;
		} else if (GameScreen.selectedIndex == 1) {
			optionFlags[0] = !optionFlags[0];
			GameScreen.requestMute(!optionFlags[0]);
			GameScreen.selectionChanged = true;
		} else if (GameScreen.selectedIndex == 2) {
			optionFlags[1] = !optionFlags[1];
			GameScreen.selectionChanged = true;
		} else if (GameScreen.selectedIndex == 3 && !gamePaused) {
			if (backwards) {
				// difficulty cycles through 0..2 in both directions, wrapping from 0 back to 2
				// and from 2 to 0.
				difficulty--;
				if (difficulty < 0) {
					difficulty = 2;
				}
			} else {
				difficulty = (short) ((difficulty + 1) % 3);
			}
			GameScreen.selectionChanged = true;
		} else if (GameScreen.selectedIndex == GameScreen.selectionCount - 1) {
			GameScreen.popScene();
		}
		// Every option change, including leaving the menu, is written to the record store right
		// away.
		saveSettings();
	}

	public void showControls(int layout) {
		int[] masks = keyMasks[layout];
		GameScreen.stringBuilder.setLength(0);
		GameScreen.stringBuilder.append("<al>").append(GameScreen.strings[0]).append(" :\n<ar>");
		appendFlags(GameScreen.stringBuilder, masks[2]);
		GameScreen.stringBuilder.append("\n\n<al>").append(GameScreen.strings[1]).append(" :\n<ar>");
		appendFlags(GameScreen.stringBuilder, masks[3]);
		GameScreen.stringBuilder.append("\n\n<al>").append(GameScreen.strings[2]).append(" :\n<ar>");
		appendFlags(GameScreen.stringBuilder, masks[0]);
		GameScreen.stringBuilder.append("\n\n<al>").append(GameScreen.strings[3]).append(" :\n<ar>");
		appendFlags(GameScreen.stringBuilder, masks[1]);
		GameScreen.stringBuilder.append("\n\n<al>").append(GameScreen.strings[47]).append(" :\n<ar>");
		appendFlags(GameScreen.stringBuilder, masks[4]);
		GameScreen.stringBuilder.append("\n\n<al>").append(GameScreen.strings[105]).append(" :\n<ar>");
		appendFlags(GameScreen.stringBuilder, masks[5]);
		GameScreen.stringBuilder.append("\n\n<al>").append(GameScreen.strings[104]).append(" :\n<ar>");
		appendFlags(GameScreen.stringBuilder, masks[6]);
		int availableHeight = (GameScreen.bufferHeight - gameFont.getHeight()) - (gameFont.getHeight() / 4);
		layoutSingleFont(GameScreen.stringBuilder.toString(), gameFont, GameScreen.bufferWidth - 2, availableHeight);
	}

	public void appendFlags(StringBuffer buffer, int flags) {
		int count = 19;
		boolean first = true;
		for (int i = 0; i < count; i++) {
			if ((flags & keyNameTable[i][0]) != 0) {
				if (first == false) {
					buffer.append(", ");
				}
				if (keyNameTable[i][1] < 0) {
					// A negative entry in the table stands for a number, not a string index: -1
					// prints 0, -2 prints 1 and so on.
					buffer.append(-(keyNameTable[i][1] + 1));
				} else {
					buffer.append(GameScreen.strings[keyNameTable[i][1]]);
				}
				first = false;
			}
		}
	}

}

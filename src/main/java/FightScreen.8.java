import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class FightScreen extends GameScreen {

    public static int stageIndex;
    public static byte[] spriteData;

    public static byte[][] animFrames2 = new byte[12][15];
    public static byte[] sharedBytes;

    private static int[] highScores = new int[25];
    public static Random random = new Random();

    private static short[][][] animFrames = new short[5][2][9];
    private static short[][][] animFramesAlt = new short[5][2][9];
    private static int[][] chunkRanges = new int[9][2];
    private static short[] reserveKinds = new short[6];
    private static short[] damageTable = new short[6];
    private static short[] bulletX = new short[31];
    private static short[] bulletY = new short[31];
    private static short[] bulletSpeedX = new short[31];
    private static short[] bulletSpeedY = new short[31];
    private static short[] entryPos = new short[37];
    private static short[] entryKind = new short[37];
    private static byte[] chunkBytes = new byte[1680];
    private static short[] enemyFacing = new short[19];
    private static short[] enemyX = new short[19];
    private static short[] enemyY = new short[19];
    private static short[] enemyTimer = new short[19];
    private static boolean[] hitFlag = new boolean[19];
    private static short[] attackTimer2 = new short[19];
    private static short[] enemyState = new short[19];
    private static short[] enemyAnimA = new short[19];
    private static short[] enemyAnimB = new short[19];
    private static short[] enemyMaxHealth = new short[19];
    private static short[] damageTaken = new short[19];
    private static boolean[] enemyActive = new boolean[19];
    private static short[] animTick = new short[19];
    private static short[] enemyType = new short[19];
    private static boolean[] active2 = new boolean[19];
    private static boolean[] dashing = new boolean[19];
    private static short[] comboIndex = new short[6];
    private static short[] playerSlotsB = new short[6];
    private static short[] itemX = new short[13];
    private static short[] itemY = new short[13];
    private static short[] bulletSpeedX2 = new short[13];
    private static byte[] bulletRate = new byte[13];
    private static short[] bulletShots = new short[13];
    private static short[] bulletType = new short[13];
    private static short[] altBlinkTimer = new short[13];
    private static short[] bulletDir = new short[13];
    private static short[] bulletState = new short[13];
    private static short[] bulletOwner = new short[13];
    private static short[] bulletBlink = new short[13];
    private static short[] bulletBaseY = new short[13];
    private static short[] entryType = new short[39];
    private static short[] entryIndex = new short[39];
    private static short[] backTiles = new short[180];
    private static byte[] fileBuffer = new byte[3500];
    private static short[] choiceValues = new short[5];
    private int[] enemyIds = new int[12];
    private short[] animIndices = new short[8];
    private short[] digitsB = new short[8];
    private short[] animSeqA;
    private int heroY;
    private int activeEffect;
    private short playerAction;
    private short actionTimer;
    private byte spawnCount;
    private short activeChildCount;
    private short bossHeight;
    private short bossDamageMark;
    private short bonus;
    private short bossTimer;
    private byte baseDepth;
    private byte bossAttack;
    private boolean bossDefeated;
    private byte bossPhase2;
    private short cameraY;
    private int enemyTotal;
    private int chunkCount;
    private short animStep;
    private short activeCount;
    private int cameraX3;
    private short keyMask;
    private short currentX;
    private int coinCount;
    private short level;
    private short characterType;
    private short comboMax;
    private short actionCode;
    private short actionTimer2;
    private short exitTimer;
    private short menuScroll;
    private Image backImage;
    private Image[][] frameImages = new Image[2][12];
    private int bossTypeA;
    private int bossTypeB;
    private int zoneB;
    private boolean flipped;
    private short backTileCount;

    private short[] actionTable = {-1, 0, 0, 0, '\020', 0, 1, 1, 0, 1, 0, 16, 0, 1, 2, 0, 18, 0, 0, 1};

    private void updateEnemy(short idx) {

        // Levels below 4 use one skill table and the later levels the other; the same split picks
        // the A or B resource files in loadResources.
        short[][][] skillTable = level < 4 ? skillHitTable : skillComboTable;
        if (!dashing[idx]) {

            comboMax = idx;
            animStep = 0;
        }
        if (enemyState[idx] == 9) {

            comboMax = idx;
            animStep = 0;
        }
        enemyActive[idx] = false;
        hitFlag[idx] = false;
        attackTimer2[idx] = 0;
        // Damage strictly above the maximum moves the enemy to state 5 and stops it dashing,
        // unless it is already in state 8.
        if (damageTaken[idx] > enemyMaxHealth[idx] && enemyState[idx] != 8) {

            enemyState[idx] = 5;
            active2[idx] = false;
            dashing[idx] = false;


            animTick[idx] = 0;
        }

        // A negative timer is turned into a short knockback, except in states 8 and 9; any other
        // case just resets the timer to zero.
        if (enemyTimer[idx] < 0 && enemyState[idx] != 8 && enemyState[idx] != 9) {


            enemyTimer[idx] = 0;
            animTick[idx] = 0;
            // Runs exactly three steps from zero and shifts the enemy 4 units per step, 12 in
            // total, away from or toward the left depending on facing.
            while (animTick[idx] < 3) {

                animTick[idx]++;
                // Adds (t-5)^2 - (t-6)^2 = 11 - 2t for t = 1..3, that is 9 + 7 + 5, so the timer
                // ends at 21 after three steps.
                enemyTimer[idx] += (animTick[idx] - 5) * (animTick[idx] - 5) - (animTick[idx] - 1 - 5) * (animTick[idx] - 1 - 5);
                if (enemyFacing[idx] == 0) {

                    enemyX[idx] -= 4;
                } else {
                    enemyX[idx] += (short) 4;
                }
            }
        } else {

            enemyTimer[idx] = 0;
        }
        // Only one effect of this kind exists at a time: activeEffect must be -1, and it records
        // the slot it takes, which blocks further spawns while set.
        if ((enemyState[idx] == 6 || enemyState[idx] == 8 || enemyState[idx] == 5 || enemyState[idx] == 4) && enemyAnimB[idx] > 0 && enemyType[idx] == bossTypeB && activeEffect == -1) {

            for (int slot = 0; slot < 13; slot++) {

                if (bulletState[slot] == -1) {

                    altBlinkTimer[slot] = 10;
                    bulletState[slot] = 1;
                    bulletSpeedX2[slot] = 6;
                    // Bullets head one way when the enemy is more than 60 units right of the
                    // camera and the other way otherwise.
                    if (enemyX[idx] - cameraX3 > 60) {


                        bulletDir[slot] = 1;
                    } else {
                        bulletDir[slot] = 0;
                    }
                    bulletBlink[slot] = 0;
                    bulletBaseY[slot] = enemyY[idx];
                    bulletType[slot] = 8;
                    itemX[slot] = enemyX[idx];
                    itemY[slot] = (short) (enemyY[idx] - 45);
                    bulletRate[slot] = 0;
                    bulletShots[slot] = 3;
                    activeEffect = slot;
                    break;
                }
            }
        }

        if ((enemyState[idx] == 6 || enemyState[idx] == 8 || enemyState[idx] == 5) && enemyAnimB[idx] > 0) {

            if (enemyType[idx] == bossTypeA) {

                // This boss only uses slots 0 and 1, so at most two of its shots are live at once;
                // each shot uses up one unit of enemyAnimB.
                for (int slot = 0; slot < 2; slot++) {

                    if (bulletState[slot] == -1) {

                        altBlinkTimer[slot] = 10;
                        bulletState[slot] = 1;
                        bulletSpeedX2[slot] = 10;


                        if (enemyX[idx] - cameraX3 > 60) {

                            bulletDir[slot] = 1;
                        } else {
                            bulletDir[slot] = 0;
                        }
                        bulletBlink[slot] = 0;
                        bulletBaseY[slot] = enemyY[idx];
                        bulletType[slot] = 2;
                        // Starts the shot at a per-frame x offset taken from the loaded frame
                        // data, indexed by enemy type, facing and the skill table entry for the
                        // current state.
                        itemX[slot] = (short) (enemyX[idx] + (int) animFrames[animIndices[enemyType[idx]]][enemyFacing[idx]][skillTable[enemyType[idx]][enemyState[idx]][0]]);
                        itemY[slot] = (short) (enemyY[idx] - 40);
                        bulletRate[slot] = 0;
                        // 255 is the largest shot count used here, far above the 3 given to other
                        // shots.
                        bulletShots[slot] = 255;
                        enemyAnimB[idx]--;
                        activeCount++;
                        break;
                    }
                }
            }

            // About half the time (random magnitude above 50 out of 0..99), up to three spawns per
            // reset of spawnCount; the method returns right after.
            if (enemyType[idx] == zoneB && spawnCount < 3 && Math.abs(random.nextInt() % 100) > 50) {

                for (int slot = 0; slot < 13; slot++) {

                    if (bulletState[slot] == -1) {

                        altBlinkTimer[slot] = 10;
                        bulletState[slot] = 1;
                        bulletSpeedX2[slot] = 10;


                        if (enemyX[idx] - cameraX3 > 60) {

                            bulletDir[slot] = 1;
                        } else {
                            bulletDir[slot] = 0;
                        }
                        bulletBlink[slot] = 0;
                        bulletBaseY[slot] = enemyY[idx];
                        bulletType[slot] = 0;
                        itemX[slot] = enemyX[idx];
                        itemY[slot] = enemyY[idx];
                        bulletRate[slot] = 0;
                        bulletShots[slot] = 3;
                        break;
                    }
                }

                // The counters rise even when no free slot was found, so a full table still uses
                // up one of the three spawns.
                spawnCount++;
                activeCount++;
                return;
            }
        }
    }

    private void advanceState() {

        try {

            if (actionCode != highScores[22]) {

                // Only the low byte of actionCode is stored, and settings are saved only when the
                // value has changed, which avoids a write on every call.
                highScores[22] = (byte) actionCode;
                saveSettings();
            }
            // Codes 4 and 5 map back to 1 and 2 with a timer of 3 before the scene switch.
            if (actionCode == 4) {

                actionCode = 1;
                actionTimer2 = 3;
            } else if (actionCode == 5) {

                actionCode = 2;
                actionTimer2 = 3;
            }
            GameScreen.switchScene(18, true);
            System.gc();
            exitTimer = 0;
            repaint();
            return;
        } catch (Throwable throwable) {

            return;
        }
    }

    /**
     * Resets all slot tables to their empty markers: -1 for enemy, combo and bullet state, and 255
     * for entries, which the rest of the code treats as free.
     */
    private void clearArrays() {

        activeChildCount = 0;
        bossHeight = 0;
        bossDamageMark = 0;
        bonus = 0;
        baseDepth = 0;
        bossAttack = 0;
        bossDefeated = false;
        bossPhase2 = 0;
        bossTimer = 0;
        cameraY = 0;

        for (int slot = 0; slot < 19; slot++) {

            enemyState[slot] = -1;
            enemyAnimA[slot] = -1;
            enemyAnimB[slot] = 0;
        }
        for (int slot = 0; slot < 6; slot++) {

            comboIndex[slot] = -1;
            playerSlotsB[slot] = -1;
        }
        for (int slot = 0; slot < 13; slot++) {

            bulletState[slot] = -1;
            bulletOwner[slot] = 0;
        }
        activeCount = 0;
        for (int slot = 0; slot < 39; slot++) {

            entryType[slot] = 255;
            entryIndex[slot] = 255;
        }
    }

    /**
     * Loads one step of the stage data for each exitTimer value (25, 28, 32, 40, 50, 55, 60), so
     * resources come in over several frames. Each step swallows its own errors.
     */
    private void loadResources() {

        int pos = 0;
        int spare = 0;
        int spare2 = 0;
        int spare3 = 0;
        String label = "";
        if (exitTimer == 25) {

            try {

                DataInputStream stream;
                if (level < 4) {


                    stream = new DataInputStream(((Object) GameScreen.instance).getClass().getResourceAsStream("/routineA.out"));
                } else {
                    stream = new DataInputStream(((Object) GameScreen.instance).getClass().getResourceAsStream("/routineB.out"));
                }

                readSegmentTable(stream);
                stream.close();
                Object placeholder = null;

                int idx;


                if (level < 4) {


                    // Three chunks per level, one for each characterType 1..3; for example level 2
                    // with type 3 gives (2-1)*3 + 2 = 5.
                    idx = (level - 1) * 3 + (characterType - 1);
                } else {
                    idx = (level - 4) * 3 + (characterType - 1);
                }
                copyChunk(fileBuffer, idx);
                // Big-endian 16-bit count; the low byte is masked so its sign does not spread into
                // the high bits.
                enemyTotal = (short) (fileBuffer[pos] << 8 | fileBuffer[pos + 1] & 255);
                pos += 2;
                currentX = (short) fileBuffer[pos];
                pos++;
                keyMask = (short) fileBuffer[pos];
                pos++;
                coinCount = 0;
                int entryBase = 0;
                int count = 0;


                int kindSlot = 0;
                int aSlot = 0;
                // enemyTotal comes from the file and is not checked against the 37 entry slots, 31
                // bullet slots, 6 reserve slots or 12 id slots.
                for (int entry = 0; entry < enemyTotal; entry++) {

                    entryPos[entry] = (short) (fileBuffer[pos] << 8 | fileBuffer[pos + 1] & 255);
                    pos += 2;
                    entryKind[entry] = (short) fileBuffer[pos];
                    pos++;
                    // Turns the byte back into a signed kind. Java bytes already arrive as
                    // -128..127, so this only matters for values above 128.
                    if (entryKind[entry] > 128) {

                        entryKind[entry] -= 256;
                    }
                    // Kinds zero and up are enemies with position and speed fields. Negative kinds
                    // carry a reserve kind and a 16-bit damage value.
                    if (entryKind[entry] >= 0) {

                        bulletX[aSlot] = (short) fileBuffer[pos];
                        pos++;
                        bulletY[aSlot] = (short) (fileBuffer[pos] << 8 | fileBuffer[pos + 1] & 255);
                        pos += 2;
                        if (bulletY[aSlot] > heroY) {

                            heroY = bulletY[aSlot];
                        }
                        bulletSpeedX[aSlot] = (short) fileBuffer[pos];
                        pos++;
                        bulletSpeedY[aSlot] = (short) fileBuffer[pos];
                        pos++;


                        aSlot++;
                        // Collects each distinct enemy kind once; coinCount ends as the number of
                        // distinct kinds.
                        int found = 0;
                        for (int j = 0; j < coinCount; j++) {

                            if (enemyIds[j] == entryKind[entry]) {

                                found = 1;
                                break;
                            }
                        }
                        if (found == 0) {

                            enemyIds[coinCount] = entryKind[entry];
                            animIndices[coinCount] = (short) enemyIds[coinCount];
                            coinCount++;
                        }
                    } else {
                        reserveKinds[kindSlot] = (short) fileBuffer[pos];
                        pos++;
                        damageTable[kindSlot] = (short) (fileBuffer[pos] << 8 | fileBuffer[pos + 1] & 255);
                        pos += 2;
                        kindSlot++;
                    }
                }
                // keyMask is read from the file above but then always cleared here.
                keyMask = 0;
                System.gc();
            } catch (Throwable throwable) {
            }
        }
        if (exitTimer == 28) {
            try {
                DataInputStream stream;
                if (level < 4) {
                    stream = new DataInputStream(((Object) GameScreen.instance).getClass().getResourceAsStream("/enemyoffsetA.out"));
                } else {
                    stream = new DataInputStream(((Object) GameScreen.instance).getClass().getResourceAsStream("/enemyoffsetB.out"));
                }
                for (int idx = 0; idx < 8; idx++) {
                    digitsB[idx] = stream.readShort();
                }

                stream.close();
                Object placeholder = null;

                System.gc();
            } catch (Throwable throwable) {
            }
        }
        if (exitTimer == 32) {
            try {

                String fileName;
                if (level < 4) {
                    fileName = "enemyoffsetA.out";
                } else {
                    fileName = "enemyoffsetB.out";
                }

                int counter = 0;
                for (int enemy = 0; enemy < coinCount; enemy++) {


                    GameScreen.stringBuilder.setLength(0);
                    GameScreen.stringBuilder.append("/").append(fileName);

                    DataInputStream stream = new DataInputStream(((Object) GameScreen.instance).
                            getClass().getResourceAsStream(level < 4 ? "enemyoffsetA.out" : "enemyoffsetB.out"));

                    // Jumps to the start of this kind's frame data using the offsets loaded in the
                    // exitTimer 28 step, so that step must run first.
                    stream.skip(digitsB[enemyIds[enemy]]);

                    short count = animSeqA[enemyIds[enemy]];

                    for (int side = 0; side < 2; side++) {
                        // Reads count/2 pairs for each side. Arrays hold 9 frames, so count must
                        // stay at most 18.
                        for (int frame = 0; frame < count / 2; frame++) {
                            animFrames[enemy][side][frame] = (short) stream.readByte();
                            animFramesAlt[enemy][side][frame] = (short) stream.readByte();
                        }
                    }


                    stream.close();
                    stream = null;

                    System.gc();
                }
            } catch (Throwable throwable) {
            }
        }

        if (exitTimer == 40) {
            try {

                for (int idx = 0; idx < coinCount; idx++) {

                    // Images are loaded only once per kind; both sides share the same image.
                    if (null == frameImages[0][enemyIds[idx]]) {

                        if (level < 4) {
                            frameImages[0][enemyIds[idx]] = loadPng(0 + enemyIds[idx]);

                            frameImages[1][enemyIds[idx]] = frameImages[0][enemyIds[idx]];
                            animFrames2[enemyIds[idx]] = GameScreen.loadResource(dataFileNames[0 + enemyIds[idx]]);
                        } else {
                            // In the later levels kinds above 3 are shifted by 4 in the image and
                            // data tables, so kind 4 uses entry 8.
                            frameImages[0][enemyIds[idx]] = loadPng(0 + enemyIds[idx] > 3 ? 4 + (0 + enemyIds[idx]) : 0 + enemyIds[idx]);

                            frameImages[1][enemyIds[idx]] = frameImages[0][enemyIds[idx]];
                            animFrames2[enemyIds[idx]] = GameScreen.loadResource(dataFileNames[0 + enemyIds[idx] > 3 ? 4 + (0 + enemyIds[idx]) : 0 + enemyIds[idx]]);
                        }
                    }
                }
                System.gc();
            } catch (Throwable throwable) {
            }
        }

        if (exitTimer == 50) {

            try {

                DataInputStream stream = new DataInputStream(((Object) GameScreen.instance).getClass().getResourceAsStream(new StringBuffer().append("/").append(level < 4 ? "backCFGA.out" : "backCFGB.out").toString()));

                readSegmentTable(stream);


                int offset = 0;
                int idx2;
                if (level < 4) {
                    idx2 = (level - 1) * 3 + (characterType - 1);
                } else {
                    idx2 = (level - 4) * 3 + (characterType - 1);
                }
                copyChunk(fileBuffer, idx2);
                offset = 0;
                backTileCount = (short) (fileBuffer[offset] << 8 | fileBuffer[offset + 1] & 255);
                offset += 2;
                for (int tile = 0; tile < backTileCount; tile++) {
                    backTiles[tile] = (short) fileBuffer[offset];
                    offset++;
                }
                stream.close();
                Object placeholder = null;

                System.gc();
            } catch (Throwable throwable) {
            }
        }

        if (exitTimer == 55) {

            try {

                int idx = 0;
                // Picks one of ten backgrounds (0..9) from level and character type; any other
                // pair falls back to 0.
                if (level == 1) {

                    if (characterType == 1 || characterType == 3) {


                        idx = 0;
                    } else if (characterType == 2) {


                        idx = 1;
                    }
                } else if (level == 2) {


                    if (characterType == 1 || characterType == 2) {


                        idx = 2;
                    } else if (characterType == 3) {


                        idx = 3;
                    }
                } else if (level == 3) {


                    if (characterType == 1 || characterType == 3) {


                        idx = 4;
                    } else if (characterType == 2) {


                        idx = 3;
                    }
                }
                if (level == 4) {


                    if (characterType == 1 || characterType == 2) {


                        idx = 5;
                    } else if (characterType == 3) {


                        idx = 6;
                    }
                } else if (level == 5) {


                    idx = 7;
                } else if (level == 6) {


                    if (characterType == 1 || characterType == 2) {


                        idx = 8;
                    } else if (characterType == 3) {


                        idx = 9;
                    }
                }

                // The background is loaded only when it is not yet set, so a new stage keeps the
                // old one unless backImage is cleared.
                if (null == backImage) {

                    backImage = loadPng(17 + idx);
                    spriteData = GameScreen.loadResource(dataFileNames[17 + idx]);
                }
            } catch (Throwable throwable) {
            }
        }

        if (exitTimer == 60) {

            // Inverts the kind list: afterwards animIndices maps a kind to its load order. This
            // needs every kind below 5, the size of choiceValues.
            for (int idx = 0; idx < coinCount; idx++) {

                choiceValues[idx] = animIndices[idx];
            }

            for (int idx = 0; idx < coinCount; idx++) {

                animIndices[choiceValues[idx]] = (short) idx;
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
            stream.read(chunkBytes, 0, 1680);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Cycles 7 to 19 to 8 to 19 to 7. The flipped flag tells the two passes through 19 apart. Each
     * phase lasts until menuScroll counts down past zero.
     */
    private void updatePhase() {
        if (playerAction == 7) {

            if (menuScroll-- <= 0) {

                playerAction = 19;
                menuScroll = actionTable[8];
                actionTimer = (short) (actionTable[8] + 1);
                flipped = false;
            }
        } else if (playerAction == 19 && !flipped) {

            if (menuScroll-- <= 0) {

                playerAction = 8;
                menuScroll = actionTable[8];
                actionTimer = (short) (actionTable[8] + 1);
            }
        } else if (playerAction == 8) {

            if (menuScroll-- <= 0) {

                playerAction = 19;
                menuScroll = actionTable[8];
                actionTimer = (short) (actionTable[8] + 1);
                flipped = true;
            }
        } else if (playerAction == 19 && flipped) {

            if (menuScroll-- <= 0) {

                playerAction = 7;
                menuScroll = actionTable[7];
                actionTimer = (short) (actionTable[7] + 1);
                flipped = false;
            }
        }
    }
}

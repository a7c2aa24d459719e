import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FightScreen extends GameScreen {
	public static byte[] spriteData;
	public static byte[] spriteData2;
	public static byte[] bitmapData;
	public static BitmapFont font2;
	public static byte[] buffer2;
	public static byte[] bufferB;
	public static int[][] keyMasks = {{
			0x00002010, 0x00004040, 0x00001004, 0x00008100, 0x00010020, 0x00000280,
			0x00000001, 0x00000400, 0x00002010, 0x00004040, 0x00001004, 0x00008100,
			0x00010020
	}};
	private static boolean gameCleared;
	private static boolean[] altInputFlags = new boolean[14];
	private static int[] highScores = new int[25];
	private static byte[] saveBuffer = new byte[56];
	private static int frameIndex;
	private static int frameCount;
	public static Random random = new Random();
	private static short[][] attackTable = new short[6][2];
	private static short[][] enemyPosY = new short[6][2];
	private static short[][] enemyOffsets = new short[6][2];
	private static int[][] chunkRanges = new int[9][2];
	private static byte[] chunkBytes = new byte[1680];
	private static short[] enemyFacing = new short[19];
	private static short[] enemyX = new short[19];
	private static short[] enemyY = new short[19];
	private static short[] enemyTimer = new short[19];
	private static boolean[] hitFlag = new boolean[19];
	private static short[] enemyState = new short[19];
	private static short[] enemyKind2 = new short[19];
	private static short[] enemyMaxHealth = new short[19];
	private static short[] damageTaken = new short[19];
	private static short[] targetX = new short[19];
	private static short[] targetY = new short[19];
	private static boolean[] enemyActive = new boolean[19];
	private static short[] animTick = new short[19];
	private static short[] enemyType = new short[19];
	private static short[] enemyAnimFrame = new short[19];
	private static boolean[] active2 = new boolean[19];
	private static boolean[] dashing = new boolean[19];
	private static short[] comboIndex = new short[6];
	private static short[] comboTimer = new short[6];
	private static short[] comboLives = new short[6];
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
	private static short[] entryType = new short[39];
	private static short[] entryIndex = new short[39];
	private static short[] orderRank = new short[39];
	public static int stageIndex;
	private short playerX2;
	private short playerY;
	private short playerVelX;
	private short heroMaxHp;
	private short energyLimit;
	private short playerScore;
	private short playerAction;
	private short actionTimer;
	private byte spawnCount;
	private short targetIndex;
	private static boolean paused;
	private boolean gameOver;
	private boolean bossPhase;
	private boolean bossDefeated;
	private byte bossPhase2;
	private int score;
	private int bonusScore;
	private short lives;
	private int chunkCount;
	private short fadeLevel;
	private short activeCount;
	private int cameraX3;
	private byte effectTimerThreshold;
	private short facing;
	private short level;
	private short characterType;
	private short attackFrame;
	private short attackTimer3;
	private short attackHold;
	private short activeEnemy;
	private short targetEnemy;
	private short weaponLevel;
	private short actionCode;
	private short actionTimer2;
	private short exitTimer;
	private int effectSource;
	private byte effectDuration;
	private Image[] imageSprites = new Image[2];
	private int zoneB;
	private int backgroundIndex2;
	private int bossKind;
	private byte charChoice;
	private static short[] weaponDamageA = {5, 1, 3};
	private static short[] hitRangeTable = {4, 1, 4};
	private static short[] hitKnockTable = {3, 1, 6};
	private static short[] guardRangeTable = {4, 1, 4};
	private static short[] comboNumer = {1, 1, 1, 2, 1};
	private static short[] comboDenom = {1, 1, 1, 3, 2};
	private short[] actionTable = {-1, 0, 0, 0, 16, 0, 1, 1, 0, 1, 0, 16, 0, 1, 2, 0, 18, 0, 0, 1};
	private short[][] bossPatternAltTable = {{-25, -25}, {-26, -26}};

	private void setTokenLength(int index) {
		// A new wander target is picked only once the enemy is within 3 px of the old one on both
		// axes. Off the left or right edge of the 120 px view, the target is pulled 5..14 px
		// inside it; otherwise it moves by -9..9 px from where the enemy is.
		if (Math.abs(targetX[index] - enemyX[index]) <= 3 && Math.abs(targetY[index] - enemyY[index]) <= 3) {
			if (enemyX[index] < cameraX3) {
				targetX[index] = (short) (cameraX3 + Math.abs(random.nextInt() % 10) + 5);
			} else if (enemyX[index] > cameraX3 + 120) {
				targetX[index] = (short) (cameraX3 + 120 - Math.abs(random.nextInt() % 10) - 5);
			} else {
				targetX[index] = (short) (enemyX[index] + (random.nextInt() % 10));
			}
			targetY[index] = playerY;
		}
		if (enemyX[index] > playerX2) {
			enemyFacing[index] = 1;
		} else {
			enemyFacing[index] = 0;
		}
		// An enemy on screen and within 3 px of the player's row attacks only while bossPhase is
		// set.
		if (enemyX[index] > cameraX3 && enemyX[index] < cameraX3 + 120 && Math.abs(enemyY[index] - playerY) <= 3 && bossPhase) {
			enemyState[index] = 16;
			enemyAnimFrame[index] = 7;
			hitFlag[index] = true;
			effectTimerThreshold = 6;
		}
	}

	private void updateCombo(short slot) {
		switch (comboIndex[slot]) {
			case 1:
				comboTimer[slot]++;
				if (comboTimer[slot] >= 11) {
					// Post-decrement: the slot is freed only when the count was already 0 before
					// this check, so comboLives = 2 gives three more passes.
					if (comboLives[slot]-- <= 0) {
						comboIndex[slot] = -1;
						return;
					}
					return;
				}
				// The offset grows by t^2 - (t-1)^2 around t = 5, which draws a parabola. For
				// example, t = 3 adds 4 - 9 = -5 (rising) and t = 8 adds 9 - 4 = +5 (falling). The
				// path ends when the timer reaches 11.
				enemyOffsets[slot][0] += ((comboTimer[slot] - 5) * (comboTimer[slot] - 5)) - (((comboTimer[slot] - 1) - 5) * ((comboTimer[slot] - 1) - 5));
				enemyOffsets[slot][1] += ((comboTimer[slot] - 5) * (comboTimer[slot] - 5)) - (((comboTimer[slot] - 1) - 5) * ((comboTimer[slot] - 1) - 5));
				enemyOffsets[slot][1] += 2;
				if (attackTable[slot][0] > playerX2) {
					attackTable[slot][0] += 2;
					attackTable[slot][1] += 4;
				} else {
					attackTable[slot][0] -= 2;
					attackTable[slot][1] -= 4;
				}
				return;
			default:
				return;
		}
	}

	private void updateBullet(short slot) {
		// Bullet states: -1 free, 1 thrown and falling, 2 resting and blinking, 3 flying level, 4
		// homing on aimX/aimY, 5 short blast, 6 bouncing before the blast.
		switch (bulletState[slot]) {
			case 1:
				if (bulletDir[slot] == 0) {
					itemX[slot] += bulletSpeedX2[slot];
				} else {
					itemX[slot] -= bulletSpeedX2[slot];
				}
				if (bulletSpeedX2[slot] > 0) {
					bulletSpeedX2[slot] -= 2;
				}
				itemY[slot] += 4;
				// On landing, a lower-type item either bounces again or comes to rest. The chance
				// to bounce is (100 - bulletRate)%, and bulletRate doubles on every bounce, so
				// further bounces get rarer. bulletShots caps how many bounces happen.
				if (itemY[slot] >= bulletBaseY[slot]) {
					if (bulletType[slot] < 3) {
						if (Math.abs(random.nextInt() % 100) >= bulletRate[slot] && bulletShots[slot] > 0) {
							bulletRate[slot] *= 2;
							bulletState[slot] = 0;
							bulletShots[slot]--;
						} else {
							bulletState[slot] = 2;
						}
					} else {
						bulletState[slot] = 0;
						if (bulletType[slot] == 0 && bulletOwner[slot] != 255) {
							spawnCount++;
						}
					}
					bulletBlink[slot] = 0;
					if (gameOver) {
						exitTimer = 5;
						return;
					}
					return;
				} else if (bulletBlink[slot] < 3) {
					bulletBlink[slot]++;
					return;
				} else {
					bulletBlink[slot] = 0;
					return;
				}
			case 2:
				// The rest timer is post-decremented, so the item stays for altBlinkTimer + 1
				// passes before the slot is released.
				if (altBlinkTimer[slot]-- <= 0) {
					bulletState[slot] = -1;
					activeCount--;
					if (bulletType[slot] == 0) {
						spawnCount--;
						return;
					}
					return;
				}
				return;
			case 3:
				if (bulletDir[slot] == 1) {
					itemX[slot] -= 8;
					// A flying item is released once it is 20 px past either edge of the 120 px
					// view (-20 on the left, 140 on the right).
					if (itemX[slot] - cameraX3 < -20) {
						bulletState[slot] = -1;
						activeCount--;
						if (bulletType[slot] == 0) {
							spawnCount--;
						}
					}
				} else {
					itemX[slot] += 8;
					if (itemX[slot] - cameraX3 > 140) {
						bulletState[slot] = -1;
						activeCount--;
						if (bulletType[slot] == 0) {
							spawnCount--;
						}
					}
				}
				if (bulletState[slot] != -1) {
					// bossPatternAltTable gives the vertical offset of the flying sprite for each
					// direction, so the row test compares the player's feet and not the sprite's
					// top.
					if (Math.abs(itemX[slot] - playerX2) < 10 && Math.abs(itemY[slot] - bossPatternAltTable[0][bulletDir[slot]] - playerY) <= 3) {
						// In player actions 0, 2 and 3 the item is absorbed with no damage. A hit
						// happens only while bossPhase is set and the game is not paused, and
						// bulletOwner 255 marks the player's own throw, which never hurts the
						// player.
						if (playerAction == 0 || playerAction == 2 || playerAction == 3) {
							bulletState[slot] = -1;
							activeCount--;
							if (bulletType[slot] == 0) {
								spawnCount--;
							}
						} else if (bossPhase && !paused && bulletOwner[slot] != 255) {
							facing = (short) (-(bulletDir[slot] - 1));
							playerAction = 11;
							effectSource = (byte) slot;
							effectDuration = 0;
							if (altInputFlags[1]) {
								GameScreen.startVibration();
							}
							bulletState[slot] = -1;
							// Damage is the base value from the owner's animation table, scaled by
							// weaponLevel (knock / guard) and then by the stage ratio
							// comboNumer/comboDenom. For example, with base 6, weaponLevel 2 (6/4)
							// and ratio 2/3, the damage is 6*6/4 = 9, then 9*2/3 = 6, using
							// integer division at each step.
							playerScore = (short) ((playerScore + ((level < 4 ? animTable[zoneB][enemyKind2[(int) bulletOwner[slot]]][3] : animAltTable[zoneB][enemyKind2[(int) bulletOwner[slot]]][3]) * hitKnockTable[(int) weaponLevel] / guardRangeTable[(int) weaponLevel]) * (int) comboNumer[(int) ((actionCode + actionTimer2) - 1)] / comboDenom[(int) ((actionCode + actionTimer2) - 1)]));
							activeCount--;
							spawnCount--;
							attackFrame = 0;
							attackTimer3 = 0;
							attackHold = 0;
							endAttack();
							return;
						} else {
							return;
						}
					} else {
						for (short target = 0; target < 19; target++) {
							// Only the player's own throws (owner 255) hit enemies. The horizontal
							// window is asymmetric, -24..10 px, measured along the travel
							// direction.
							if (enemyState[target] != -1 && active2[target] && bulletOwner[slot] == 255 && Math.abs(itemY[slot] - itemOffsetY[(actionCode - 1) + actionTimer2][0][facing][0] - enemyY[target]) <= 3 && ((bulletDir[slot] == 1 && itemX[slot] - enemyX[target] >= -24 && itemX[slot] - enemyX[target] <= 10) || (bulletDir[slot] == 0 && enemyX[target] - itemX[slot] >= -24 && enemyX[target] - itemX[slot] <= 10))) {
								enemyState[target] = 6;
								enemyActive[target] = false;
								damageTaken[target] = (short) (damageTaken[target] + ((enemyDamageTable[(int) ((actionCode - 1) + actionTimer2)][9] * weaponDamageA[(int) weaponLevel]) / hitRangeTable[(int) weaponLevel]));
								score += enemyHpTable[(int) ((actionCode - 1) + actionTimer2)][9];
								bonusScore += enemyHpTable[(int) ((actionCode - 1) + actionTimer2)][9];
								// The boss switches to its second phase once, the first time its
								// remaining HP falls below 420.
								if (enemyType[target] == bossKind && bossPhase2 == 0 && enemyMaxHealth[target] - damageTaken[target] < 420) {
									bossPhase2 = 1;
								}
								// If the struck enemy was the player's grab target, the grab is
								// released and the player goes to action 7.
								if (targetEnemy == target) {
									playerVelX = 0;
									playerAction = 7;
									bossPhase = true;
									targetEnemy = -1;
								}
								active2[target] = false;
								if (enemyX[target] < playerX2) {
									enemyFacing[target] = 0;
								} else {
									enemyFacing[target] = 1;
								}
								animTick[target] = 0;
								updateEnemy(target);
								dashing[target] = false;
								bulletState[slot] = -1;
								activeCount--;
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
					itemX[slot] += 2 + bulletSpeedX2[slot];
				} else {
					itemX[slot] -= 2 + bulletSpeedX2[slot];
				}
				if (bulletSpeedX2[slot] > 0) {
					bulletSpeedX2[slot] -= 2;
				}
				if (itemY[slot] - aimY[slot] > 5) {
					itemY[slot] -= 4;
					return;
				} else if (aimY[slot] - itemY[slot] > 5) {
					itemY[slot] += 4;
					return;
				} else {
					bulletTimer[slot] = 16;
					bulletState[slot] = 6;
					bossDefeated = true;
					// Once the homing item reaches its aim height, it bounces for 16 passes with a
					// random speed of 2..4 on each axis, aimed away from the player.
					bulletSpeedX2[slot] = (short) Math.abs((random.nextInt() % 3) + 2);
					bulletSpeedY2[slot] = (short) Math.abs((random.nextInt() % 3) + 2);
					if (itemX[slot] > playerX2) {
						bulletSpeedX2[slot] = (short) (-bulletSpeedX2[slot]);
					}
					if (itemY[slot] > playerY) {
						bulletSpeedY2[slot] = (short) (-bulletSpeedY2[slot]);
						return;
					}
					return;
				}
			case 5:
				if (Math.abs(itemX[slot] - playerX2) < 20 && Math.abs(itemY[slot] - playerY) <= 10 && bossPhase && !paused) {
					facing = (short) (-(bulletDir[slot] - 1));
					playerAction = 11;
					effectSource = (byte) slot;
					effectDuration = 0;
					playerScore = (short) ((playerScore + ((level < 4 ? animTable[backgroundIndex2][0][3] : animAltTable[backgroundIndex2][0][3]) * hitKnockTable[(int) weaponLevel] / guardRangeTable[(int) weaponLevel]) * (int) comboNumer[(int) ((actionCode + actionTimer2) - 1)] / comboDenom[(int) ((actionCode + actionTimer2) - 1)]));
					if (altInputFlags[1]) {
						GameScreen.startVibration();
					}
					attackFrame = 0;
					attackTimer3 = 0;
					attackHold = 0;
					endAttack();
				}
				if (bulletTimer[slot]-- <= 0) {
					activeCount--;
					bulletState[slot] = -1;
					return;
				}
				return;
			case 6:
				if (bulletTimer[slot]-- <= 0) {
					bulletType[slot] = 11;
					bulletState[slot] = 5;
					bulletTimer[slot] = 3;
					return;
				}
				itemX[slot] += bulletSpeedX2[slot];
				itemY[slot] += bulletSpeedY2[slot];
				// The bounce is held inside the floor band y 104..124 by clamping and reversing
				// the vertical speed.
				if (itemY[slot] <= 104) {
					itemY[slot] = 104;
					bulletSpeedY2[slot] = (short) (-bulletSpeedY2[slot]);
				}
				if (itemY[slot] >= 124) {
					itemY[slot] = 124;
					bulletSpeedY2[slot] = (short) (-bulletSpeedY2[slot]);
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
			entryType[i] = 255;
			entryIndex[i] = 255;
		}
		for (i = 0; i < 19; i++) {
			if (playerY > enemyY[i]) {
				orderRank[0] = (short) (orderRank[0] + 1);
			} else {
				j = i + 1;
				orderRank[j] = (short) (orderRank[j] + 1);
			}
		}
		for (i = 0; i < 6; i++) {
			if (playerY > enemyPosY[i][0]) {
				orderRank[0] = (short) (orderRank[0] + 1);
			} else {
				j = i + 20;
				orderRank[j] = (short) (orderRank[j] + 1);
			}
		}
		for (i = 0; i < 13; i++) {
			if (playerY > itemY[i]) {
				orderRank[0] = (short) (orderRank[0] + 1);
			} else {
				j = i + 26;
				orderRank[j] = (short) (orderRank[j] + 1);
			}
		}
		// The player's rank is final here because it has already been compared against every other
		// entry above.
		entryType[orderRank[0]] = 0;
		entryIndex[orderRank[0]] = 0;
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
				if (enemyY[i] > enemyPosY[j][0]) {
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
			entryType[orderRank[i + 1]] = 1;
			entryIndex[orderRank[i + 1]] = (short) i;
		}
		for (i = 0; i < 6; i++) {
			for (j = i + 1; j < 6; j++) {
				if (enemyPosY[i][0] > enemyPosY[j][0]) {
					orderRank[i + 20] = (short) (orderRank[i + 20] + 1);
				} else {
					orderRank[j + 20] = (short) (orderRank[j + 20] + 1);
				}
			}
			for (j = 0; j < 13; j++) {
				if (enemyPosY[i][0] > itemY[j]) {
					orderRank[i + 20] = (short) (orderRank[i + 20] + 1);
				} else {
					orderRank[j + 26] = (short) (orderRank[j + 26] + 1);
				}
			}
			// Combo sprites are tagged -1 and items -2, so the draw loop can tell them from the
			// player (0) and enemies (1).
			entryType[orderRank[i + 20]] = (byte) -1;
			entryIndex[orderRank[i + 20]] = (short) i;
		}
		for (i = 0; i < 13; i++) {
			for (j = i + 1; j < 13; j++) {
				if (itemY[i] > itemY[j]) {
					orderRank[i + 26] = (short) (orderRank[i + 26] + 1);
				} else {
					orderRank[j + 26] = (short) (orderRank[j + 26] + 1);
				}
			}
			entryType[orderRank[i + 26]] = (byte) -2;
			entryIndex[orderRank[i + 26]] = (short) i;
		}
	}

	public final void copyChunk(byte[] dest, int index) {
		// An index outside 0..chunkCount-1 copies nothing. The caller must make dest at least
		// chunkRanges[index][1] bytes long.
		if (0 <= index && index < chunkCount) {
			System.arraycopy(chunkBytes, chunkRanges[index][0], dest, 0, chunkRanges[index][1]);
		}
	}

	private void startStage() {
		GameScreen.switchScene(2, true);
		fadeLevel = 0;
		score = 0;
		bonusScore = 0;
		energyLimit = 80;
		playerScore = 0;
		// highScores[22] holds the saved stage; 0 means none has been stored yet, so play starts
		// at stage 1.
		if (highScores[22] == 0) {
			actionCode = 1;
		} else {
			actionCode = (short) highScores[22];
		}
		actionTimer2 = 0;
		level = 1;
		characterType = 1;
		lives = 3;
		frameCount = 0;
		frameIndex = 0;
		System.gc();
		pollKeys();
	}

	private void endAttack() {
		// A carried item (targetIndex) is thrown only outside actions 15 and 2. It flies 10 px per
		// pass toward the wider side of the view, and its landing line is the player's current y.
		if (playerAction != 15 && playerAction != 2) {
			if (targetIndex >= 0) {
				bulletState[targetIndex] = 1;
				itemX[targetIndex] = (short) (itemX[targetIndex] + itemOffsetX[(actionCode - 1) + actionTimer2][bulletType[targetIndex]][facing][1]);
				itemY[targetIndex] = (short) (itemY[targetIndex] + itemOffsetY[(actionCode - 1) + actionTimer2][bulletType[targetIndex]][facing][1]);
				bulletSpeedX2[targetIndex] = 10;
				if (playerX2 - cameraX3 > 60) {
					bulletDir[targetIndex] = 1;
				} else {
					bulletDir[targetIndex] = 0;
				}
				bulletBaseY[targetIndex] = playerY;
				targetIndex = -1;
			}
			bossPhase = false;
			heroMaxHp = 0;
			actionTimer = actionTable[11];
		}
		// A held enemy is released back to its idle state, 13 for the boss and 1 otherwise, and
		// can be hit again.
		if (activeEnemy >= 0) {
			if (enemyType[activeEnemy] == bossKind) {
				enemyState[activeEnemy] = 13;
			} else {
				enemyState[activeEnemy] = 1;
			}
			active2[activeEnemy] = true;
			enemyTimer[activeEnemy] = 0;
			enemyActive[activeEnemy] = true;
			activeEnemy = -1;
		}
	}

	public final void saveSettings() {
		try {
			int i = 0;
			int j = 0;
			// Save layout: bytes 0..39 hold highScores[0..9] big-endian, bytes 40..49 hold the low
			// byte of highScores[10..19], byte 50 holds the option flags (64 sound off, 32
			// vibration off, 8 altInputFlags[3]), and bytes 51..55 hold single-byte values.
			// Anything above 255 in those one-byte fields is truncated.
			while (i < 10) {
				saveBuffer[j] = (byte) ((highScores[i] >> 24) & 255);
				saveBuffer[j + 1] = (byte) ((highScores[i] >> 16) & 255);
				saveBuffer[j + 2] = (byte) ((highScores[i] >> 8) & 255);
				saveBuffer[j + 3] = (byte) (highScores[i] & 255);
				i++;
				j += 4;
			}
			for (int k = 0; k < 10; k++) {
				saveBuffer[k + 40] = (byte) (highScores[k + 10] & 255);
			}
			int flags = 0;
			if (!altInputFlags[0]) {
				flags += 64;
			}
			if (!altInputFlags[1]) {
				flags += 32;
			}
			if (altInputFlags[3]) {
				flags += 8;
			}
			saveBuffer[50] = (byte) (flags & 255);
			saveBuffer[51] = (byte) (highScores[21] & 255);
			saveBuffer[52] = (byte) (highScores[20] & 255);
			saveBuffer[53] = (byte) (highScores[22] & 255);
			// The current weaponLevel is mirrored into highScores[23] so the saved copy and the
			// in-memory table agree.
			highScores[23] = weaponLevel;
			saveBuffer[54] = (byte) (highScores[23] & 255);
			saveBuffer[55] = (byte) (charChoice & 255);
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
		font2.drawString(graphics, text, (GameScreen.bufferWidth - font2.getStringWidth(text)) >> 1, y);
	}

	public final void drawCenteredBuffer(Graphics graphics, StringBuffer buffer, int y) {
		font2.drawString(graphics, buffer.toString(), (GameScreen.bufferWidth - font2.getStringWidth(buffer.toString())) >> 1, y);
	}

	public void handleLeftAction() {
		switch (GameScreen.selectedIndex) {
			case 0:
				if (GameScreen.cheatEnabled) {
					highScores[20] = 6;
				}
				// The chosen level opens only if it is no higher than the unlocked stage stored in
				// highScores[22]. The cheat flag sets that value to 6 first.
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

	public void handleRightAction() {
		switch (GameScreen.selectedIndex) {
			case 0:
				gameCleared = false;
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
				imageSprites[0] = null;
				spriteData2 = null;
				System.gc();
				gameCleared = false;
				startStage();
				return;
			default:
				return;
		}
	}

	public void confirmStage() {
		if (actionCode == 0) {
			GameScreen.popScene();
			return;
		} else if (actionCode != highScores[22]) {
			GameScreen.switchScene(8, true);
			return;
		} else {
			GameScreen.switchScene(18, true);
			System.gc();
			exitTimer = 0;
			return;
		}
	}

	public void activateSelection() {
		changeOption(false);
	}

	public void changeOption(boolean backwards) {
		if (GameScreen.selectedIndex == 0) {
			altInputFlags[3] = !altInputFlags[3];
			GameScreen.selectionChanged = true;
		} else if (GameScreen.selectedIndex == 1) {
			altInputFlags[0] = !altInputFlags[0];
			GameScreen.requestMute(!altInputFlags[0]);
			GameScreen.selectionChanged = true;
		} else if (GameScreen.selectedIndex == 2) {
			altInputFlags[1] = !altInputFlags[1];
			GameScreen.selectionChanged = true;
		} else if (GameScreen.selectedIndex == 3 && !gameCleared) {
			if (backwards) {
				// weaponLevel cycles through 0..2 in both directions, wrapping from 0 back to 2
				// and from 2 to 0.
				weaponLevel--;
				if (weaponLevel < 0) {
					weaponLevel = 2;
				}
			} else {
				weaponLevel = (short) ((weaponLevel + 1) % 3);
			}
			GameScreen.selectionChanged = true;
		} else if (GameScreen.selectedIndex == GameScreen.selectionCount - 1) {
			GameScreen.popScene();
		}
		// Every option change, including leaving the menu, is written to the record store right
		// away.
		saveSettings();
	}

	public void showStats(int index) {
		int[] values = keyMasks[index];
		GameScreen.stringBuilder.setLength(0);
		GameScreen.stringBuilder.append("<al>").append(GameScreen.strings[0]).append(" :\n<ar>");
		appendFlags(GameScreen.stringBuilder, values[2]);
		GameScreen.stringBuilder.append("\n\n<al>").append(GameScreen.strings[1]).append(" :\n<ar>");
		appendFlags(GameScreen.stringBuilder, values[3]);
		GameScreen.stringBuilder.append("\n\n<al>").append(GameScreen.strings[2]).append(" :\n<ar>");
		appendFlags(GameScreen.stringBuilder, values[0]);
		GameScreen.stringBuilder.append("\n\n<al>").append(GameScreen.strings[3]).append(" :\n<ar>");
		appendFlags(GameScreen.stringBuilder, values[1]);
		GameScreen.stringBuilder.append("\n\n<al>").append(GameScreen.strings[47]).append(" :\n<ar>");
		appendFlags(GameScreen.stringBuilder, values[4]);
		GameScreen.stringBuilder.append("\n\n<al>").append(GameScreen.strings[105]).append(" :\n<ar>");
		appendFlags(GameScreen.stringBuilder, values[5]);
		GameScreen.stringBuilder.append("\n\n<al>").append(GameScreen.strings[104]).append(" :\n<ar>");
		appendFlags(GameScreen.stringBuilder, values[6]);
		int y = (GameScreen.bufferHeight - font2.getHeight()) - (font2.getHeight() / 4);
		layoutSingleFont(GameScreen.stringBuilder.toString(), font2, GameScreen.bufferWidth - 2, y);
	}

	public void appendFlags(StringBuffer buffer, int flags) {
		int count = 19;
		boolean first = true;
		for (int i = 0; i < count; i++) {
			if ((flags & bitFlagTable[i][0]) != 0) {
				if (first == false) {
					buffer.append(", ");
				}
				if (bitFlagTable[i][1] < 0) {
					// A negative entry in the table stands for a number, not a string index: -1
					// prints 0, -2 prints 1 and so on.
					buffer.append(-(bitFlagTable[i][1] + 1));
				} else {
					buffer.append(GameScreen.strings[bitFlagTable[i][1]]);
				}
				first = false;
			}
		}
	}

}

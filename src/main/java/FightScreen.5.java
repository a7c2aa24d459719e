import java.util.Random;

public final class FightScreen extends GameScreen {
	public static int stageIndex;
	public static int difficulty;
	public static int counter;
	
	public static int[][] keyMasks = 	{	{0x2010, 0x4040, 0x1004, 0x8100, 0x10020, 0x0280, 0x0001, 0x0400, 0x2010, 0x4040, 0x1004, 0x8100, 0x10020} };
	private static boolean[] altInputFlags = new boolean[14];
	public static Random random = new Random();
	private static short[][] attackTable = new short[6][2];
	private static short[][] enemyPosY = new short[6][2];
	private static short[][] enemyOffsets= new short[6][2];
	private static short[] reserveKinds = new short[6];
	private static short[] damageTable = new short[6];
	private static short[] bulletX = new short[31];
	private static short[] bulletY = new short[31];
	private static short[] bulletSpeedX = new short[31];
	private static short[] bulletSpeedY = new short[31];
	private static short[] entryPos = new short[37];
	private static short[] entryKind = new short[37];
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
 
	private static short[] comboIndex = new short[6];
	private static short[] comboTimer = new short[6];
	private static short[] comboLives = new short[6];
	private static short[] playerSlotsB = new short[6];
	private static short[] itemX = new short[13];
	private static short[] itemY = new short[13];
	private static byte[] bulletRate = new byte[13];
	private static short[] bulletShots = new short[13];
	private static short[] bulletType = new short[13];
	private static short[] altBlinkTimer = new short[13];
	private static short[] bulletState = new short[13];
	private static short[] bulletOwner = new short[13];
	private static short[] bulletBlink = new short[13];
	private static short[] bulletBaseY = new short[13];
	private short[] barX = new short [4];
	private short[] barY = new short[4];
	private short[] barHeight = new short[4];
	private boolean needsRedraw2;
	private int heroX;
	private short playerX;
	private short playerX2;
	private short playerY;
	private short cameraX;
	private short playerVelX;
	private short blinkCounter;
	private boolean jumping;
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
	private boolean airborne;
	private boolean bossPhase;
	private short activeChildCount;
	private short bossHealth;
	private byte baseDepth;
	private short cameraY;
	private short enemySpawned;
	private short elapsedTicks;
	private short activeCount;
	private int cameraX3;
	private byte activeEffects;
	private short facing;
	private short keyMask;
	private short level;
	private short attackIndex;
	private short attackFrame;
	private short attackTimer3;
	private short attackHold;
	private short activeEnemy;
	private short targetEnemy;
	private short weaponLevel;
	private short actionCode;
	private short actionTimer2;
	private short pendingItem;
	private byte cooldown2;
	private int effectSource;
	private byte effectDuration;
	private int frameHead;
	private int bossTypeA;
	private int bossTypeB;
	private int zoneB;
	private int backgroundIndex2;
	private int bossKind;
	private static short[] weaponDamageA = {5, 1, 3};
	private static short[] hitKnockTable = {3, 1, 6};
	private static short[] guardRangeTable = {4, 1, 4};
	private static short[] comboNumer = {1, 1, 1, 2, 1};
	private static short[] comboDenom = {1, 1, 1, 3, 2};
	private short[] actionTable = { 
		-1, 0, 0, 0,
		16, 0, 1, 1,
		0, 1, 0, 16,
		0, 1, 2, 0,
		18, 0, 0, 1 
	};
	private short[][] enemyDamageNormal = {
		{22, 39, 56, 70, 89},
		{22, 33, 46, 57, 70},
		{47, 54, 60, 95, 108},
		{79, 111, 159, 191, 199},

		{39, 55, 86, 119, 135},
		{240},
		{240},
		{240}
	};

	private short[][] enemyDamageHard = {
		{22, 39, 56, 70, 89},
		{22, 33, 46, 57, 70},
		{47, 54, 60, 95, 108},
		{79, 111, 159, 191, 199},
		{47, 73, 105, 130, 153},
		{240},
		{400},
		{480}
	};
		
	private short[] attackDeltas = {16, 16, 0};
	private byte[] dropWeights = {10, 3, 4, 3, 4, 3, 4, 2, 2, 2, 2, 2, 2, 2, 2, 4, 3, 3, 5, 3};

	/**
	 * Per-frame player step: counts down the pause blink, ends or advances the current action,
	 * handles the special-move cooldown and moves the four bar projectiles against the player and
	 * enemies.
	 */
	private void resetMusic() {
		if (paused)
		{
			blinkCounter--;

			// The pause lasts until the counter falls to 18, not to zero.
			if (blinkCounter <= 18) {
				paused = false;

				if (targetIndex >= 0)
					altBlinkTimer[targetIndex] = 10;
			}
		}

		if (actionTimer < 0) {
			// Actions 4 and 12 hold an enemy; that enemy is released back to its active state
			// before the action changes.
			if ((playerAction == 4 || playerAction == 12) && activeEnemy >= 0) {
				if (enemyType[activeEnemy] == bossKind)
					enemyState[activeEnemy] = 13;
				else
					enemyState[activeEnemy] = 1;

				active2[activeEnemy] = true;
				enemyTimer[activeEnemy] = 0;
				enemyActive[activeEnemy] = true;
				cooldown[activeEnemy] = 2;
				activeEnemy = -1;
			}

			actionTimer = actionTable[0];
			stopVibration();

			// If the flag is off the player always falls back to action 7 and the held-key logic
			// is skipped.
			if (altInputFlags[3] == false) {
				playerAction = 7;
				bossPhase = true;
				actionTimer = 0;
			}
			else if (isHeld(keyMasks[difficulty][4]) && jumping == false) {
				// pendingItem toggles between frames of a held key, so holding it alternates
				// between starting the action and returning to 7.
				if (pendingItem == 0) {
					if (targetIndex >= 0) {
						attackCharges--;

						// With a target, three charges must be used before action 6 starts; the
						// counter is refilled to 3 when the key cycle resets.
						if (attackCharges <= 0) {
							playerAction = 6;
							pendingItem = 1;
						}
					}
					else {
						if (attackIndex < 1)
							playerAction = 0;

						pendingItem = 1;
					}

					bossPhase = true;
				}
				else {
					playerAction = 7;
					actionTimer = 0;
					pendingItem = 0;
					bossPhase = true;

					if (targetIndex >= 0) attackCharges = 3;
				}
			}
			else {
				playerAction = 7;
				bossPhase = true;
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
						// Ticks 6 and 4 pull velocity back by the delta and ticks 2 and 0 push it
						// forward again, so the net change over the action is zero; tick 0 then
						// ends it.
						playerVelX += attackDeltas[actionCode - 1];

						if (actionTimer == 0)
							actionTimer = -1;
					}
					break;

					case 4:
					case 6:
					{
						playerVelX -= attackDeltas[actionCode - 1];
					}
					break;
				}
			}

			if (playerAction == 2) {
				int range;

				// Dash range 21 for actionCode 3, 24 otherwise; each tick takes range / 3 (7 or 8)
				// off heroDashTime, and the dash ends once it passes -range.
				if (actionCode == 3) range = 21;
				else range = 24;

				if (heroDashTime > 0) {
					playerVelX -= heroDashTime;
					heroDashTime -= range / 3;
				}
				else {
					playerVelX -= heroDashTime;
					heroDashTime -= range / 3;

					if (Math.abs(heroDashTime) > range)
						actionTimer = -1;
				}
			}

			if (actionPhase == 1) {
				playerVelX -= heroDashTime;
				// activeEnemy must be valid while actionPhase is 1, because it is indexed here
				// without a check.
				enemyTimer[activeEnemy] -= heroDashTime;
				heroDashTime -= 4;

				// The pull ends once heroDashTime has fallen below -20, that is after it drops 4
				// per tick from its start value.
				if ((heroDashTime <= 0) && Math.abs(heroDashTime) > 20) {
					if (playerAction == 17) {
						actionTimer = 1;
					}
					else {
						actionTimer = -1;
						playerAction = 7;
						bossPhase = true;
						actionTimer = 0;

						if (activeEnemy >= 0) {
							if (enemyType[activeEnemy] == bossKind)
								enemyState[activeEnemy] = 13;
							else
								enemyState[activeEnemy] = 1;

							active2[activeEnemy] = true;
							enemyTimer[activeEnemy] = 0;
							enemyActive[activeEnemy] = true;
							cooldown[activeEnemy] = 2;
							activeEnemy = -1;
						}
					}

					actionPhase = 0;
				}
			}
		}

		// cooldown2 of -1 means idle; while it counts down bossPhase stays false, and reaching
		// zero re-enables it once.
		if (actionCode == 3 && cooldown2 != -1) {
			if (cooldown2-- <= 0) {
				bossPhase = true;
				cooldown2 = -1;
			}
			else bossPhase = false;
		}

		for (int i = 0; i < 4; i++) {
			// A barY of 0 marks a free bar; freed bars are parked at x -20.
			if (barY[i] > 0) {
				// A bar hits the player within 4 rows vertically and under 30 units horizontally.
				if (Math.abs(barY[i] - playerY) <= 4 && Math.abs(barX[i] - playerX2) < 30) {
					if (level == 6 && (playerAction == 0 || (playerAction == 2 && facing + barHeight[i] == 1) || playerAction == 3)) {
						barX[i] = -20;
						barY[i] = 0;
						activeEffects--;
					}
					else {
						if (playerVelX >= 0 && paused == false && 
							bossPhase == true && playerAction != 11) {
							if (barHeight[i] == 1) {
								facing = 0;
							}
							else {
								facing = 1;
							}

							playerAction = 11;
							endAttack();

							if (level == 3) {
								// Score gain = table base * hitKnockTable / guardRangeTable *
								// comboNumer / comboDenom, in integer steps left to right; for
								// example base 10 with weapon 0 and combo index 3 gives 10*3/4*2/3
								// = 30/4=7, 7*2/3 = 4.
								playerScore += ((level < 4) ? animTable[bossTypeB][0][2] : animAltTable[bossTypeB][0][2]) * hitKnockTable[weaponLevel] / guardRangeTable[weaponLevel] * comboNumer[actionCode + actionTimer2 - 1] / comboDenom[actionCode + actionTimer2 - 1];
							}

							effectSource = bossTypeB;
							effectDuration = 2;

							if (level == 6) {
								playerScore += ((level < 4) ? animTable[bossKind][0][1] : animAltTable[bossKind][0][1]) * hitKnockTable[weaponLevel] / guardRangeTable[weaponLevel] * comboNumer[actionCode + actionTimer2 - 1] / comboDenom[actionCode + actionTimer2 - 1];
							}

							effectSource = bossKind;
							effectDuration = 1;

							if (altInputFlags[1]) {
								startVibration();
							}

							attackFrame = 0;
							attackTimer3 = 0;
							attackHold = 0;
							barX[i] = -20;
							barY[i] = 0;
							activeEffects--;					
						}
						else {
							if (barHeight[i] == 0)
								barX[i] += 20;
							else
								barX[i] -= 20;
						}
					}
				}
				else {
					int j;
					boolean flag = false;

					// The bar strikes only the first enemy in range; the break below keeps one bar
					// from hitting several enemies.
					for (j = 0; j < 19; j++) {
						if (enemyState[j] == -1 
							|| active2[j] == false
							|| enemyType[j] == bossTypeB 
							|| enemyType[j] == bossKind 
							|| enemyTimer[j] < 0 
							|| enemyState[j] == 7 
							|| enemyState[j] == 9
							|| activeEnemy == j 
							|| Math.abs(barY[i] - enemyY[j]) > 4 
							|| Math.abs(barX[i] - enemyX[j]) >= 20)
							continue;

						if (barHeight[i] == 1) {
							enemyFacing[j] = 0;
						}
						else {
							enemyFacing[j] = 1;
						}

						enemyState[j] = 6;
						active2[j] = false;
						animTick[j] = 0;
						updateEnemy((short) j);
						dashing[j] = false;

						if (targetEnemy == j) {
							playerVelX = 0;
							playerAction = 7;
							bossPhase = true;
							targetEnemy = -1;
						}

						attackTimer2[j] = 255;

						if (level == 3) {
							damageTaken[j] += ((level < 4) ? animTable[bossTypeB][0][2] : animAltTable[bossTypeB][0][2]) * weaponDamageA[weaponLevel] / guardRangeTable[weaponLevel];
						}

						if (level == 6) {
							damageTaken[j] += ((level < 4) ? animTable[bossKind][0][1] : animAltTable[bossKind][0][1]) * weaponDamageA[weaponLevel] / guardRangeTable[weaponLevel];
						}

						barX[i] = -20;
						barY[i] = 0;
						flag = true;
						activeEffects--;

						if (activeEnemy == j) {
							playerAction = 7;
							activeEnemy = -1;
							actionTimer = 0;
						}

						break;
					}

					if (!flag) {
						if (barHeight[i] == 0) {
							barX[i] += 20;
						}
						else {
							barX[i] -= 20;
						}

						// Drop the bar once it leaves the visible area
						if (barX[i] - cameraX3 < -30 && barHeight[i] == 1) {
							barX[i] = -20;
							barY[i] = 0;
							activeEffects--;
						}
						else if (barX[i] - cameraX3 > 120 + 30 && barHeight[i] == 0) {
							barX[i] = -20;
							barY[i] = 0;
							activeEffects--;
						}
					}
				}
			}
		}
	}

	private void waitForFrame() {
		// An entry fires once the right edge of the view (cameraX3 + 120) reaches its position;
		// entries must be sorted by position since only one is checked per call.
		if (cameraX3 + 120 >= entryPos[enemySpawned]) {
			switch (entryKind[enemySpawned]) {
				case -1:
				case -2:
				case -3:
				{
					// The first free slot (comboIndex -1) takes the entry; if all six are busy the
					// entry is still consumed by enemySpawned++ below and is lost.
					for (int i = 0; i < 6; i++) {
						if (comboIndex[i] == -1) {
							short posY;

							// A positive damageTable value fixes the row; zero or less picks a
							// random row from 104 to 123.
							if (damageTable[keyMask] > 0) {
								posY = damageTable[keyMask];
							}
							else {
								posY = (short) (Math.abs(random.nextInt() % 20) + 104);
							}

							if (entryKind[enemySpawned] == -1) {
								attackTable[i][0] = (short) (entryPos[enemySpawned] + 10);
								attackTable[i][1] = (short) (entryPos[enemySpawned] + 10);
								comboIndex[i] = 0;
							}
							else if (entryKind[enemySpawned] == -2) {
								comboIndex[i] = 2;
								attackTable[i][0] = (short) (120 + cameraX3);
								attackTable[i][1] = attackTable[i][0];
							}
							else {
								comboIndex[i] = 3;
								attackTable[i][0] = (short) cameraX3;
								attackTable[i][1] = attackTable[i][0];
							}

							enemyPosY[i][0] = posY;
							enemyPosY[i][1] = posY;
							enemyOffsets[i][0] = 0;
							enemyOffsets[i][1] = 0;
							comboLives[i] = 10;
							comboTimer[i] = 0;

							for (int j = 0; j < 13; j++) {
								if (bulletState[j] == -1) {
									altBlinkTimer[j] = 1;
									// keyMask advances once per scheduled slot pick, so
									// reserveKinds and damageTable are read in step with the spawn
									// script; the read of damageTable above must happen before
									// this increment.
									bulletType[j] = reserveKinds[keyMask++];							
									playerSlotsB[i] = (short) j;

									if (bulletType[j] > -1) {
										// Kind 10 means a random kind from 0 to 8; Math.abs of a
										// remainder of 9 keeps it non-negative.
										if (bulletType[j] == 10) {
											bulletType[j] = (short) Math.abs(random.nextInt() % 9);
										}
										// Pick the item from the weighted drop table
										else if (bulletType[j] >= 11) {
											int k;
											int n = Math.abs(random.nextInt() % 100);

											bulletType[j] -= 11;

											for (k = dropWeights[bulletType[j]] - 1; k >= 0; k--) {
												if (n >= stageTimeTable[bulletType[j]][k]) {
													bulletType[j] = (short) stageMapTable[bulletType[j]][k];
													break;
												}
											}
										}

										// The weighted pick can still leave a negative kind, which
										// means no item is attached.
										if (bulletType[j] > -1) {
											bulletOwner[j] = -1;

											if (bulletType[j] < 3) {
												if (bulletType[j] == 0)
													spawnCount++;

												bulletRate[j] = 5;
												bulletShots[j] = 5;
											}
											else {
												bulletRate[j] = 0;
											}
										}
									}

									// Without an item the slot is released and the combo keeps -1
									// in playerSlotsB, which the hit code checks before touching
									// the item arrays.
									if (bulletType[j] < 0) {
										playerSlotsB[i] = -1;
									}
									else {
										bulletState[j] = 7;
										activeCount++;
									}

									break;
								}
							}

							break;
						}
					}

					enemySpawned++;
				}
				break;
				case -4: 
				{
					// Unlike the combo path, keyMask and activeCount advance even when no free
					// item slot is found.
					for (int i = 0; i < 13; i++) {
						if (bulletState[i] == -1) {
							bulletType[i] = reserveKinds[keyMask];

							if (bulletType[i] == 10)
								bulletType[i] = (short) Math.abs(random.nextInt() % 9);

							bulletOwner[i] = -1;
							altBlinkTimer[i] = 10;
							itemX[i] = entryPos[enemySpawned];

							int value;
							if (damageTable[keyMask] > 0) {
								value = damageTable[keyMask];
							} else {
								value = (Math.abs(random.nextInt() % 20)) + 104;
							}
							itemY[i] = (short) value;

							bulletState[i] = 0;
							bulletBlink[i] = 0;

							if (bulletType[i] < 3) {
								if (bulletType[i] == 0) spawnCount++;

								bulletRate[i] = 5;
								bulletShots[i] = 5;
							} else {
								bulletRate[i] = 0;
								bulletShots[i] = 0;
							}

							break;
						}
					}
					activeCount++;
					keyMask++;
					enemySpawned++;
				}
				break;

				default: 
				{
					// At most three live enemies of this path at once; needsRedraw2 is cleared
					// when an enemy with a nonzero enemyKind3 spawns, pausing further spawns until
					// it is set again.
					if (activeChildCount < 3 && needsRedraw2) {
						for (int i = 0; i < 19; i++) {
							if (enemyState[i] == -1) {
								enemyType[i] = entryKind[enemySpawned];

								// Types past frameHead or zoneB always use column 0 of the health
								// table, so those rows need only one entry.
								if (enemyType[i] > frameHead || enemyType[i] > zoneB) {
									enemyKind2[i] = 0;
								}
								else {
									enemyKind2[i] = bulletX[cameraY];
								}

								// heroX only grows, keeping the largest bulletY seen in the spawn
								// script.
								if (heroX < bulletY[cameraY])
									heroX = bulletY[cameraY];

								enemyKind3[i] = bulletSpeedX[cameraY];
								enemyFacing[i] = bulletSpeedY[cameraY];  // Facing

								hitFlag[i] = false;

								attackTimer2[i] = 0;
								attackKind[i] = 0;

								// enemyKind2 indexes the health row, so it must stay below the row
								// length; rows 5 to 7 hold a single entry.
								if (level < 4) enemyMaxHealth[i] = enemyDamageNormal[enemyType[i]][enemyKind2[i]];
								else enemyMaxHealth[i] = enemyDamageHard[enemyType[i]][enemyKind2[i]];

								damageTaken[i] = 0;

								enemyTimer[i] = 0;

								// Spawn just outside the left or right edge of the view
								if (enemyFacing[i] == 0) {
									enemyX[i] = (short) (cameraX3 - 24);
								}
								else {
									// 120 is the view width; 3 * 12 = 36 places the enemy 36 units
									// past the right edge, against 24 units before the left edge.
									enemyX[i] = (short) ((cameraX3 + 120) + 3 * 12);
								}

								enemyY[i] = (short) ((Math.abs(random.nextInt() % 20)) + 104);

								targetX[i] = (short) (Math.abs(random.nextInt() % 120) + cameraX3);
								targetY[i] = (short) ((Math.abs(random.nextInt() % 20)) + 104);

								enemyAnimFrame[i] = -1;
								animTimers[i] = 0;

								enemyActive[i] = true;
								enemyTimer[i] = 0;
								attackTimer[i] = 0;
								frameIndex2[i] = 0;
								active[i] = false;
								enemyKind[i] = 0;
								animTick[i] = 0;
								cooldown[i] = 0;
								dashing[i] = false;
								countedAsKill[i] = true;
								enemyAnimA[i] = 0;
								enemyAnimB[i] = 0;

								if (enemyKind3[i] == 0) {
									active2[i] = true;
									enemyState[i] = 1;
									blinkTimer[i] = 10;
									enemyActive[i] = true;
									activeChildCount++;
									elapsedTicks = 0;
									playerX = 0;
								}
								else {
									active2[i] = false;
									enemyState[i] = 17;
									enemyActive[i] = false;
									blinkTimer[i] = 1;
									needsRedraw2 = false;
									bossHealth++;
								}

								if (enemyType[i] == bossTypeA) {
									enemyAnimA[i] = 0;
									enemyAnimB[i] = 2;
								}

								if (enemyType[i] == bossTypeB) {
									enemyAnimA[i] = 0;
									enemyAnimB[i] = 1;
								}

								if (enemyType[i] == zoneB) {
									enemyAnimA[i] = 0;
									enemyAnimB[i] = 1;
								}

								if (enemyType[i] == backgroundIndex2) {
									baseDepth = (byte) activeCount;
								}

								// cameraY steps through the per-spawn script arrays (bulletX,
								// bulletY, bulletSpeedX, bulletSpeedY), one entry per spawned
								// enemy.
								cameraY++;

								break;
							}
						}					

						// The entry is consumed only when the spawn gate is open; otherwise the
						// same entry is retried next frame.
						enemySpawned++;					
					}
				}
				break;
			}
		}
	}

	/**
	 * Moves the six combo projectiles, resolves their contact with the player and enemies, and
	 * then runs updateCombo on each still-live one.
	 */
	private void updateProjectiles() {
		for (short i = 0; i < 6; i++) {
			// comboIndex -1 is a free slot and 1 a spent one; spent slots skip movement but still
			// reach updateCombo.
			if (comboIndex[i] != -1 && comboIndex[i] != 1) {
				if (comboIndex[i] == 2) {            
					attackTable[i][0] -= 5;
					attackTable[i][1] -= 5;

					if (attackTable[i][0] - cameraX3 < 0)
						comboIndex[i] = -1;
				}
				else if (comboIndex[i] == 3) {
					attackTable[i][0] += 5;  
					attackTable[i][1] += 5;

					if (attackTable[i][0] - cameraX3 > 120)
						comboIndex[i] = -1;
				}

				// Only projectiles on the side the player faces are tested; the others skip
				// updateCombo this frame via continue.
				if (!(facing == 0 && attackTable[i][0] - playerX2 < 0) && !(facing == 1 && attackTable[i][0] - playerX2 > 0)) {
					int moveIndex;

					if (targetIndex >= 0)
						moveIndex = playerAction + bulletType[targetIndex];
					else
						moveIndex = playerAction;

					// moveIndex offsets the hitbox row by the target's bullet type, so
					// enemyHitboxTable rows must cover playerAction plus that type.
					if ((playerAction != 0 && playerAction != 6) 
						|| Math.abs(enemyPosY[i][0] - playerY) >= enemyHitboxTable[actionCode - 1][moveIndex][1] 
						|| Math.abs(attackTable[i][0] - playerX2) >= enemyHitboxTable[actionCode - 1][moveIndex][0]) {
						if (!(playerAction == 2 
							&& (Math.abs(enemyPosY[i][0] - playerY) < enemyHitboxTable[actionCode - 1][2][1] 
							&& Math.abs(attackTable[i][0] - playerX2) < enemyHitboxTable[actionCode - 1][2][0]))) {
							if (!(playerAction == 3 
								&& Math.abs(enemyPosY[i][0] - playerY) < enemyHitboxTable[actionCode - 1][3][1] 
								&& Math.abs(attackTable[i][0] - playerX2) < enemyHitboxTable[actionCode - 1][3][0])) {
								// Moving projectiles (2 and 3) can hurt a player in actions 7, 8
								// or 19 within 6 rows and 12 units, and hit any active enemy in
								// the same box.
								if ((playerAction == 7 || playerAction == 8 || playerAction == 19) && (comboIndex[i] == 2 || comboIndex[i] == 3)) {
									if (paused == false && bossPhase == true && Math.abs(enemyPosY[i][0] - playerY) < 6 && Math.abs(attackTable[i][0] - playerX2) < 12) {
										if (attackTable[i][0] > playerX2) {
											facing = 0;
										}
										else {
											facing = 1;
										}

										playerAction = 10;
										endAttack();

										if (altInputFlags[1]) {
											startVibration();
										}

										playerScore += 30;
										effectSource = -1;
										effectDuration = 30;
										attackFrame = 0;
										attackTimer3 = 0;
										attackHold = 0;
										cameraX = 2;
									}

									for (int j = 0; j < 19; j++) {
										if (active2[j] == true) {
											if (Math.abs(enemyPosY[i][0] - enemyY[j]) < 6 && Math.abs(attackTable[i][0] - enemyX[j]) < 12) {
												enemyState[j] = 5;
												attackTimer2[j] = 255;
												damageTaken[j] += 30;
												active2[j] = false;
												attackTimer2[j] = 255;

												if (comboIndex[i] == 2) {
													enemyFacing[j] = 0;
												}
												else {
													enemyFacing[j] = 1;
												}

												animTick[j] = 0;
												updateEnemy((short) j);
												attackTimer[j] = 2;
											}	
										}
									}
								}
							}
							else {
								comboIndex[i] = 1;
								if (playerAction == 3 && airborne == false) {
									playerScore += 3;

									// The score gain is capped: once it would pass energyLimit it
									// is set to 80.
									if (energyLimit - playerScore < 0)
										playerScore = 80;

									airborne = true;
									grounded = true;
								}

								// A spent combo drops its attached item at the combo's position.
								if (playerSlotsB[i] >= 0) {
									if (bulletType[playerSlotsB[i]] >= 0) {
										altBlinkTimer[playerSlotsB[i]] = 10;
										itemX[playerSlotsB[i]] = attackTable[i][0];
										itemY[playerSlotsB[i]] = enemyPosY[i][0];
										bulletState[playerSlotsB[i]] = 0;
										bulletBlink[playerSlotsB[i]] = 0;
										bulletBaseY[playerSlotsB[i]] = 0;
									}
								}
							}
						}
						else {
							comboIndex[i] = 1;

							if (playerSlotsB[i] >= 0) {
								if (bulletType[playerSlotsB[i]] >= 0) {
									altBlinkTimer[playerSlotsB[i]] = 10;
									itemX[playerSlotsB[i]] = attackTable[i][0];
									itemY[playerSlotsB[i]] = enemyPosY[i][0];
									bulletState[playerSlotsB[i]] = 0;
									bulletBlink[playerSlotsB[i]] = 0;
									bulletBaseY[playerSlotsB[i]] = 0;
								}
							}
						}
					}
					else {
						comboIndex[i] = 1;
						if (playerAction == 3 && airborne == false) {
							playerScore += 3;

							if (energyLimit - playerScore < 0)
								playerScore = 80;

							airborne = true;
							grounded = true;
						}

						if (playerSlotsB[i] >= 0) {
							if (bulletType[playerSlotsB[i]] >= 0) {
								altBlinkTimer[playerSlotsB[i]] = 10;
								itemX[playerSlotsB[i]] = attackTable[i][0];
								itemY[playerSlotsB[i]] = enemyPosY[i][0];
								bulletState[playerSlotsB[i]] = 0;
								bulletBlink[playerSlotsB[i]] = 0;
								bulletBaseY[playerSlotsB[i]] = 0;
							}
						}
					}
				}
				else {
					continue;
				}
			}

			if (comboIndex[i] != -1)
				updateCombo(i);
		}
	}
}

public final class FightScreen extends GameScreen {
  public static int stageIndex;
  public static int difficulty;
  public static int[][] keyMasks = {{8208, 16448, 4100, 33024, 65568, 640, 1, 1024, 8208, 16448, 4100, 33024, 65568}};
  static private boolean[] altInputFlags = new boolean[14];
  private static short[][] attackTable = new short[6][2];
  private static short[][] enemyPosY = new short[6][2];
  private static short[] enemyFacing = new short[19];
  private static short[] enemyX = new short[19];
  private static short[] enemyY = new short[19];
  private static short[] enemyTimer = new short[19];
  private static byte[] enemyKind = new byte[19];
  private static short[] enemyState = new short[19];
  private static boolean[] enemyActive = new boolean[19];
  private static short[] enemyType = new short[19];
  private static boolean[] active2 = new boolean[19];
  private static short[] comboIndex = new short[6];
  private static short[] itemX = new short[13];
  private static short[] itemY = new short[13];
  private static short[] bulletType = new short[13];
  private static short[] altBlinkTimer = new short[13];
  private static short[] bulletDir = new short[13];
  private static short[] bulletState = new short[13];
  private static short[] bulletOwner = new short[13];
  private static short[] bulletBlink = new short[13];
  private byte animFrameB;
  private int heroX;
  private int heroY;
  private short playerX2;
  private short playerY;
  private short playerVelX;
  private short playerScore;
  private short playerAction;
  private short actionTimer;
  private short heroDashTime;
  private byte actionPhase;
  private short targetIndex;
  private boolean attackReady;
  private boolean gameOver;
  private boolean airborne;
  private boolean bossPhase;
  private short activeChildCount;
  private short bossHealth;
  private short cameraX2;
  private int enemyTotal;
  private short enemySpawned;
  private int cameraX3;
  private short facing;
  private short currentX;
  private short attackIndex;
  private short activeEnemy;
  private short actionCode;
  private short actionTimer2;
  private byte cooldown2;
  private short menuScroll;
  private int bossKind;
  private short[] actionTable = {-1, 0, 0, 0, 16, 0, 1, 1, 0, 1, 0, 16, 0, 1, 2, 0, 18, 0, 0, 1};
  private short[][] nextStateTable = {{0, 0, 6, 1}, {0, 0, 1, 6, 5}, {0, 0, 6}, {0, 0, 6, 1}, {0, 0, 1, 6, 5}};
  private short[] maxComboPerStage = {4, 5, 3, 4, 5};

  /**
   * Per-frame input handling; only scene 3 is handled, so every other scene leaves the fight state
   * untouched. Keys are read through keyMasks[difficulty], and since keyMasks has a single row,
   * difficulty must stay 0 or the lookup throws.
   */
  private void updateState2() {
      switch (currentScene) {
          case 3:
              // Movement runs only when neither key 6 nor key 5 was just pressed this frame,
              // cooldown2 is below 2 and bossPhase is set; action 17 blocks it, and action 4
              // blocks it unless actionCode is 3.
              if (!isJustPressed(keyMasks[difficulty][6]) && (this.playerAction != 4 || this.actionCode == 3) && this.playerAction != 17 && this.cooldown2 < 2 && this.bossPhase && !isJustPressed(keyMasks[difficulty][5])) {
                  if (isHeld(keyMasks[difficulty][0]) && !isHeld(keyMasks[difficulty][1])) {
                      if (this.playerAction != 4 && this.playerAction != 12 && this.playerAction != 17)
                          this.facing = (short) 1;
                      // Key 4 held, or actions 0, 6 and 18, freeze horizontal movement but still
                      // let facing change above.
                      if (!isHeld(keyMasks[difficulty][4]) && this.playerAction != 0 && this.playerAction != 6 && this.playerAction != 18) {
                          // Steps left 3 while more than 10 from the view's left edge; otherwise
                          // snaps to 7 from the edge, keeping the player inside the 120-wide view.
                          if (this.playerX2 > this.cameraX3 + 10)
                              this.playerX2 = (short) (this.playerX2 - 3);
                          else
                              this.playerX2 = (short) (this.cameraX3 + 7);
                      }
                  }
                  if (isHeld(keyMasks[difficulty][1]) && !isHeld(keyMasks[difficulty][0])) {
                      if (this.playerAction != 4 && this.playerAction != 12 && this.playerAction != 17)
                          this.facing = (short) 0;
                      if (!isHeld(keyMasks[difficulty][4]) && this.playerAction != 0 && this.playerAction != 6 && this.playerAction != 18) {
                          // Mirror of the left move: stay at least 7 inside the right edge, e.g.
                          // cameraX3 0 keeps playerX2 at or below 113.
                          if (this.playerX2 < this.cameraX3 + 120 - 10)
                              this.playerX2 = (short) (this.playerX2 + 3);
                          else
                              this.playerX2 = (short) (this.cameraX3 + 120 - 7);
                          // scroll the camera once the player passes the middle of the view
                          if (this.playerX2 - this.cameraX3 >= 60 && !this.gameOver && (this.activeChildCount <= 0 && this.bossHealth <= 0 || this.cameraX3 + 120 < this.heroX) && this.cameraX3 + 120 < this.heroY) {
                              // Scrolls 4 when the player is more than 3 past the midpoint
                              // (cameraX3 + 63), so a fast player is caught up; otherwise 3,
                              // matching the walk speed.
                              if (this.playerX2 > this.cameraX3 + 60 + 3) {
                                  this.cameraX3 = (this.cameraX3 + 4);
                              } else {
                                  this.cameraX3 = (this.cameraX3 + 3);
                              }
                              // Clamps the 120-wide view so its right edge never passes heroY;
                              // e.g. heroY 500 caps cameraX3 at 380.
                              if (this.cameraX3 + 120 > this.heroY)
                                  this.cameraX3 = (this.heroY - 120);
                          }
                      }
                  }
                  // Vertical movement has its own gate and does not need bossPhase beyond the
                  // outer check; actions 0 and 6 freeze it.
                  if ((isHeld(keyMasks[difficulty][0])
                          || isHeld(keyMasks[difficulty][1])
                          || isHeld(keyMasks[difficulty][2])
                          || isHeld(keyMasks[difficulty][3]))
                          && !isHeld(keyMasks[difficulty][4])
                          && this.playerAction != 0
                          && this.playerAction != 6) {
                      if (isHeld(keyMasks[difficulty][2]) && !isHeld(keyMasks[difficulty][3])) {
                          // The walkable band is 104 to 124; a step that would overshoot lands
                          // exactly on the bound, e.g. 106 moving up becomes 104.
                          if (this.playerY - 3 >= 104)
                              this.playerY = (short) (this.playerY - 3);
                          else if (this.playerY > 104)
                              this.playerY = (short) 104;
                      }
                      if (isHeld(keyMasks[difficulty][3]) && !isHeld(keyMasks[difficulty][2])) {
                          if (this.playerY + 3 <= 124)
                              this.playerY = (short) (this.playerY + 3);
                          else if (this.playerY < 124)
                              this.playerY = (short) 124;
                      }
                      // updatePhase runs only when exactly one key of some opposing pair is held,
                      // so pressing left and right together does not animate.
                      if ((isHeld(keyMasks[difficulty][0]) && !isHeld(keyMasks[difficulty][1]))
                              || (isHeld(keyMasks[difficulty][1]) && !isHeld(keyMasks[difficulty][0]))
                              || (isHeld(keyMasks[difficulty][2]) && !isHeld(keyMasks[difficulty][3]))
                              || (isHeld(keyMasks[difficulty][3]) && !isHeld(keyMasks[difficulty][2])))
                          this.updatePhase();
                  }
              }
              // With actionCode 3, actions 4 and 12 alternate, each lasting actionTable[8] frames.
              // The switch from 4 to 12 waits for actionPhase 0, while the countdown keeps
              // running.
              if (this.actionCode == 3) {
                  if (this.playerAction == 4) {
                      if (this.menuScroll-- <= 0 && this.actionPhase == 0) {
                          this.playerAction = (short) 12;
                          this.menuScroll = this.actionTable[8];
                      }
                  } else if (this.playerAction == 12 && this.menuScroll-- <= 0) {
                      this.playerAction = (short) 4;
                      this.menuScroll = this.actionTable[8];
                  }
              }

              // Carries the player 3 per frame in the direction chosen when the dash started
              // (animFrameB -1, 0 or 1). Moving right can scroll the camera under the same rule as
              // walking.
              if (this.playerAction == 2 || this.actionPhase == 1 || this.playerAction == 17 && this.cooldown2 == (short) -1)
                  if (this.animFrameB == (byte) -1) {
                      if (this.playerX2 > this.cameraX3 + 10)
                          this.playerX2 = (short) (this.playerX2 - 3);
                  } else if (this.animFrameB == (byte) 1) {
                      if (this.playerX2 < this.cameraX3 + 120 - 10) {
                          this.playerX2 = (short) (this.playerX2 + 3);
                          if (this.playerX2 - this.cameraX3 >= 60 && !this.gameOver && (this.activeChildCount <= 0 && this.bossHealth <= 0 || this.cameraX3 + 120 < this.heroX) && this.cameraX3 + 120 < this.heroY) {
                              if (this.playerX2 > this.cameraX3 + 60 + 3) {
                                  this.cameraX3 = (this.cameraX3 + 4);
                              } else {
                                  this.cameraX3 = (this.cameraX3 + 3);
                              }
                              if (this.cameraX3 + 120 > this.heroY)
                                  this.cameraX3 = (this.heroY - 120);
                          }
                      }
                  }
              // Sets the counters to their totals; it only works with cheatEnabled.
              if (cheatEnabled && isJustPressed(keyMasks[difficulty][7])) {
                  this.cameraX2 = this.currentX;
                  this.enemySpawned = (short) this.enemyTotal;
              }
              // With altInputFlags[3] set, holding the key repeats the action each frame;
              // otherwise only a fresh press counts. The same rule applies to keys 4 and 6 below.
              if (altInputFlags[3] ? isHeld(keyMasks[difficulty][5]) : isJustPressed(keyMasks[difficulty][5])) {
                  // In mode 3 the key starts the actionPhase 1 dash instead of action 2, with a
                  // 20-frame window for the grab below.
                  if (this.actionCode == 3 && this.actionPhase == 0 && (this.playerAction == 4 || this.playerAction == 12)) {
                      this.actionPhase = 1;
                      this.bossPhase = false;
                      this.heroDashTime = 20;
                      this.actionTimer = 255;
                      if (!isHeld(keyMasks[difficulty][1]) && isHeld(keyMasks[difficulty][0])) {
                          this.animFrameB = (byte) -1;
                      } else if (!isHeld(keyMasks[difficulty][0]) && isHeld(keyMasks[difficulty][1])) {
                          this.animFrameB = (byte) 1;
                      } else {
                          this.animFrameB = (byte) 0;
                      }
                  } else if ((this.playerAction == 7 || this.playerAction == 8 || this.playerAction == 19 || this.playerAction == 4) && this.actionPhase == 0) {
                      if (!isHeld(keyMasks[difficulty][1]) && isHeld(keyMasks[difficulty][0])) {
                          this.animFrameB = (byte) -1;
                          this.facing = (short) 1;
                      } else if (!isHeld(keyMasks[difficulty][0]) && isHeld(keyMasks[difficulty][1])) {
                          this.animFrameB = (byte) 1;
                          this.facing = (short) 0;
                      } else {
                          this.animFrameB = (byte) 0;
                      }
                      this.playerAction = (short) 2;
                      this.bossPhase = false;
                      this.actionTimer = 255;
                      if (this.actionCode == 3) {
                          // Action 2 lasts 21 frames in mode 3 and 24 otherwise; endAttack runs
                          // after the state is set.
                          this.heroDashTime = 21;
                      } else {
                          this.heroDashTime = 24;
                      }
                      this.endAttack();
                  }
              }
              // Attack input is accepted only in settled states; action 8 qualifies only when not
              // in mode 1, holding an item whose bulletType is 0.
              if (this.playerAction == 7 || this.playerAction == 9 && this.actionTimer < 0 || this.playerAction == 8 && this.actionCode != 1 && this.targetIndex >= 0 && this.bulletType[this.targetIndex] == 0 || this.playerAction == 2 && this.actionTimer < 0) {
                  if (altInputFlags[3] ? isHeld(keyMasks[difficulty][4]) : isJustPressed(keyMasks[difficulty][4])) {
                      this.attackReady = true;
                      if (this.targetIndex < 0) {
                          // With empty hands, the next combo step comes from nextStateTable. The
                          // last step gets timer 1, the second-to-last 0, and earlier steps 0, or
                          // -1 when held-repeat is on. attackIndex must be below that row's
                          // length.
                          this.playerAction = nextStateTable[this.actionCode - 1][this.attackIndex];
                          this.bossPhase = true;
                          if (this.attackIndex == this.maxComboPerStage[this.actionCode - 1] - 1) {
                              this.actionTimer = 1;
                          } else if (this.attackIndex == this.maxComboPerStage[this.actionCode - 1] - 2) {
                              this.actionTimer = 0;
                          } else if (!altInputFlags[3]) {
                              this.actionTimer = 0;
                          } else {
                              this.actionTimer = -1;
                          }
                      } else {
                          this.playerAction = 6;
                          this.actionTimer = 1;
                          this.bossPhase = true;
                          // 0: free to throw, 1: blocked, 2: throw the held item
                          int hitState = 0;
                          if (this.bulletType[this.targetIndex] == 0) {
                              for (int idx = 0; idx < 13; ++idx) {
                                  if (this.bulletState[idx] == 0 && this.targetIndex != idx && this.bulletType[idx] < 10 && Math.abs(this.itemY[idx] - this.playerY) < 6 && Math.abs(this.itemX[idx] - this.playerX2) < 12) {
                                      hitState = 1;
                                      break;
                                  }
                              }
                              if (hitState == 0) {
                                  if (this.actionCode == 1) {
                                      for (int idx = 0; idx < 6; ++idx) {
                                          // Mode 1 also blocks the throw when an entry with
                                          // comboIndex 0 lies in front within 36 horizontally and
                                          // 6 vertically.
                                          if (this.comboIndex[idx] == 0 && (this.facing != 0 || this.attackTable[idx][1] - this.playerX2 >= 0) && (this.facing != 1 || this.attackTable[idx][1] - this.playerX2 <= 0) && Math.abs(this.enemyPosY[idx][1] - this.playerY) < 6 && Math.abs(this.attackTable[idx][1] - this.playerX2) < 36) {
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
                                              if ((this.enemyState[idx] == 1 || this.enemyState[idx] == 2) && (this.facing == 0 && this.enemyX[idx] - this.playerX2 >= 0 || this.facing == 1 && this.enemyX[idx] - this.playerX2 <= 0) && Math.abs(this.enemyY[idx] - this.playerY) < 6) {
                                                  if (Math.abs(this.enemyX[idx] - this.playerX2) < 36) {
                                                      hitState = 1;
                                                      break;
                                                  }

                                                  hitState = 2;
                                              }
                                          }
                                      }
                                  } else {
                                      // Outside mode 1, only the item check applies.
                                      hitState = 2;
                                  }
                              }
                              if (hitState == 2) {
                                  this.altBlinkTimer[this.targetIndex] = 10;
                                  this.bulletBlink[this.targetIndex] = 0;
                                  this.bulletState[this.targetIndex] = 3;
                                  this.itemX[this.targetIndex] = this.playerX2;
                                  this.itemY[this.targetIndex] = this.playerY;
                                  // The throw starts at the player's position plus a per-mode,
                                  // per-type, per-facing offset. Setting targetIndex to -1
                                  // releases the item.
                                  this.itemX[this.targetIndex] = (short) (this.itemX[this.targetIndex] + this.bossAttackTable[this.actionCode - 1 + this.actionTimer2][this.bulletType[this.targetIndex]][this.facing][0]);
                                  this.itemY[this.targetIndex] = (short) (this.itemY[this.targetIndex] + this.bossDefenseTable[this.actionCode - 1 + this.actionTimer2][this.bulletType[this.targetIndex]][this.facing][0]);
                                  this.bulletDir[this.targetIndex] = this.facing;
                                  // Owner 255 marks the item as thrown by the player.
                                  this.bulletOwner[this.targetIndex] = (short) 255;
                                  this.playerAction = 18;
                                  this.actionTimer = 2;
                                  this.targetIndex = -1;
                              }
                          }
                      }
                  }
              }

              if ((this.playerAction == 4 || this.playerAction == 12) && isHeld(keyMasks[difficulty][4]))
                  if (this.actionCode == 3 && this.actionPhase != 0) {
                      if (this.actionPhase == 1 && this.heroDashTime > 0) {
                          this.playerAction = 17;
                          this.actionTimer = 255;
                          this.bossPhase = false;
                          this.enemyState[this.activeEnemy] = (short) 9;
                          this.enemyKind[this.activeEnemy] = (byte) 1;
                          if (this.facing == 0) {
                              this.enemyX[this.activeEnemy] = (short) (this.playerX2 + 16);
                              this.enemyFacing[this.activeEnemy] = 0;
                          } else {
                              this.enemyX[this.activeEnemy] = (short) (this.playerX2 - 16);
                              this.enemyFacing[this.activeEnemy] = (short) 1;
                          }
                      }
                  } else {
                      // Outside the dash, key 4 switches to action 14 for actionTable[14] frames.
                      this.playerAction = 14;
                      this.bossPhase = false;
                      this.actionTimer = this.actionTable[14];
                  }
              // Key 6 works only while playerScore is below 80 and no dash is running. It releases
              // any held enemy: state 13 if it is the boss kind, else state 1, then activeEnemy
              // becomes -1.
              if ((altInputFlags[3] ? isHeld(keyMasks[difficulty][6]) : isJustPressed(keyMasks[difficulty][6])) && this.playerScore < 80 && this.actionPhase == 0 && (this.playerAction == 7 || this.playerAction == 8 || this.playerAction == 19 || this.playerAction == 4)) {
                  this.playerAction = (short) 3;
                  this.bossPhase = false;
                  this.actionTimer = (short) 8;
                  this.airborne = false;
                  this.playerVelX = 0;
                  if (this.activeEnemy >= 0) {
                      if (this.enemyType[this.activeEnemy] == this.bossKind) {
                          this.enemyState[this.activeEnemy] = (short) 13;
                      } else {
                          this.enemyState[this.activeEnemy] = (short) 1;
                      }
                      this.active2[this.activeEnemy] = true;
                      this.enemyTimer[this.activeEnemy] = 0;
                      this.enemyActive[this.activeEnemy] = true;
                      this.activeEnemy = -1;
                  }
              }
              // During the dash, every action except the grab is forced back to 4, overriding the
              // transitions above.
              if (this.actionPhase == 1 && this.playerAction != 17)
                  this.playerAction = (short) 4;
              break;
      }

  }

}

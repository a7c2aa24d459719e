public final class FightScreen extends GameScreen {

   private static short[] enemyKind2 = new short[19];
   private static short[] enemyType = new short[19];
   private static short[] itemX = new short[13];
   private static short[] itemY = new short[13];
   private static short[] bulletType = new short[13];
   private static short[] altBlinkTimer = new short[13];
   private static short[] bulletDir = new short[13];
   private static short[] bulletState = new short[13];
   private short playerX2;
   private short playerY;
   private short playerVelX;
   private short heroMaxHp;
   private short blinkCounter;
   private boolean jumping;
   private short heroSpriteX;
   private short energyLimit;
   private short playerScore;
   private short playerAction;
   private short actionTimer;
   private boolean grounded;
   private byte spawnCount;
   private short targetIndex;
   private static boolean paused;
   private boolean bossPhase;
   private int score;
   private int bonusScore;
   private short lives;
   private short activeCount;
   private int cameraX3;
   private short facing;
   private short level;
   private short attackIndex;
   private short weaponLevel;
   private short actionCode;
   private short actionTimer2;
   private int effectSource;
   private byte effectDuration;
   private byte menuPage;
   private int frameDeath;
   private static short[] hitKnockTable = {3, 1, 6};
   private static short[] guardRangeTable = {4, 1, 4};
   private static short[] comboNumer = {1, 1, 1, 2, 1};
   private static short[] comboDenom = {1, 1, 1, 3, 2};
   private static int[] pointValues = {500, 800, 1000, 10000, 5000, 1000, 10000, 5000, 3000, 0};
   public static int stageIndex;
   private short[] actionTable = {-1, 0, 0, 0, 16, 0, 1, 1, 0, 1, 0, 16, 0, 1, 2, 0, 18, 0, 0, 1};
   public static byte[] bitmapData;
   public static byte[] buffer2;
   private static int highScoreIndex;
   // scores in slots 0..9, matching levels in slots 10..19
   private static int[] highScores = new int[25];
   private static short[] bonusTable = {0, 0, 0, 0, 0, 0, 80, 50, 20, 0};

   private void updateEnemies() {
      for(short i = 0; i < 13; ++i) {
         if(bulletState[i] != -1) {
            if(bulletState[i] != 0) {
               this.updateBullet(i);
            }

            // An item is picked up only when the player is idle (action 0), or in action 6 while
            // already holding something, and the item lies within 6 units vertically and 12
            // horizontally. The item must also be resting (state 0), be of a type below 10, and
            // not be the held item.
            if((this.playerAction == 0 || this.playerAction == 6 && this.targetIndex >= 0) && this.targetIndex != i && bulletState[i] == 0 && bulletType[i] < 10 && Math.abs(itemY[i] - this.playerY) < 6 && Math.abs(itemX[i] - this.playerX2) < 12) {
               this.playerAction = 13;
               this.bossPhase = false;
               this.actionTimer = this.actionTable[13];
               // Types 0 to 2 are carried and follow the player. Types 3 to 9 are consumed at once
               // and their slot is freed.
               if(bulletType[i] < 3) {
                  this.targetIndex = i;
               } else {
                  bulletState[i] = -1;
                  altBlinkTimer[i] = 1;
                  --this.activeCount;
                  if(bulletType[i] < 6) {
                     this.score += pointValues[bulletType[i]];
                     this.bonusScore += pointValues[bulletType[i]];
                  } else if(this.playerScore == 0) {
                     this.score += pointValues[bulletType[i]];
                     this.bonusScore += pointValues[bulletType[i]];
                  } else {
                     this.playerScore = (short)(this.playerScore - bonusTable[bulletType[i]]);
                     if(this.playerScore < 0) {
                        this.playerScore = 0;
                     }
                  }
               }

               if(bulletType[i] == 9) {
                  paused = true;
                  this.blinkCounter = 184;
               }
            }

            // Items moving in direction 1 are dropped once more than 60 units left of the camera.
            // All others are dropped once more than 200 units right of it. spawnCount counts only
            // live type 0 items, so it must drop with them.
            if(bulletDir[i] == 1) {
               if(itemX[i] - this.cameraX3 < -60 && bulletState[i] == 0) {
                  bulletState[i] = -1;
                  --this.activeCount;
                  if(bulletType[i] == 0) {
                     --this.spawnCount;
                  }
               }
            } else if(itemX[i] - this.cameraX3 > 200 && bulletState[i] == 0) {
               bulletState[i] = -1;
               --this.activeCount;
               if(bulletType[i] == 0) {
                  --this.spawnCount;
               }
            }
         }
      }

      // The held item is pinned to the player each frame, one unit higher during action 6.
      if(this.targetIndex >= 0) {
         itemX[this.targetIndex] = this.playerX2;
         if(this.playerAction == 6) {
            itemY[this.targetIndex] = (short)(this.playerY - 1);
         } else {
            itemY[this.targetIndex] = this.playerY;
         }
      }

   }

   private void updateState() {
      int dmg;
      if(this.playerAction == 11 || this.playerAction == 10) {
         ++this.heroMaxHp;
         if(this.heroMaxHp >= 6) {
            this.playerAction = 11;
            // This check runs only on the first frame at step 6. Vibration stops there if the
            // pending total still fits within energyLimit.
            if(this.heroMaxHp == 6 && this.playerScore + this.menuPage <= this.energyLimit) {
               GameScreen.stopVibration();
               this.menuPage = 0;
            }
         }

         if(this.heroMaxHp >= 11) {
            if(this.effectDuration == -1) {
               if(enemyType[this.effectSource] != 3 && enemyType[this.effectSource] != this.frameDeath) {
                  dmg = 2;
               } else {
                  dmg = 3;
               }

               if(this.level < 4) {
                  // Integer division runs left to right, so each step truncates. With base 10 at
                  // weaponLevel 0, 10*3/4 gives 7. With combo index 3, 7*2/3 then gives 4.
                  // actionCode+actionTimer2-1 must stay within 0..4.
                  this.playerScore += animTable[enemyType[this.effectSource]][enemyKind2[this.effectSource]][dmg] * hitKnockTable[this.weaponLevel] / guardRangeTable[this.weaponLevel] * comboNumer[this.actionCode + this.actionTimer2 - 1] / comboDenom[this.actionCode + this.actionTimer2 - 1];
               } else {
                  this.playerScore += animAltTable[enemyType[this.effectSource]][enemyKind2[this.effectSource]][dmg] * hitKnockTable[this.weaponLevel] / guardRangeTable[this.weaponLevel] * comboNumer[this.actionCode + this.actionTimer2 - 1] / comboDenom[this.actionCode + this.actionTimer2 - 1];
               }

               this.menuPage = 0;
               this.effectDuration = 0;
            }

            if(this.heroMaxHp == 11) {
               this.attackIndex = 0;
            }

            // Going over energyLimit costs a life unless the cheat is on, and it always enters
            // state 16.
            if(this.playerScore > this.energyLimit) {
               if(!GameScreen.cheatEnabled) {
                  --this.lives;
               }

               this.playerAction = 16;
               this.blinkCounter = this.actionTable[16];
               this.actionTimer = 256;
               GameScreen.stopVibration();
               this.menuPage = 0;
               return;
            }
         } else {
            // This adds (h-5)^2-(h-6)^2 = 2h-11 to the velocity each step. For h=1..10 that gives
            // -9, -7, ... -1, then +1 ... +9, a rise-and-fall curve.
            this.playerVelX = (short)(this.playerVelX + (this.heroMaxHp - 5) * (this.heroMaxHp - 5) - (this.heroMaxHp - 1 - 5) * (this.heroMaxHp - 1 - 5));
            if(this.facing == 0) {
               this.playerX2 -= 4;
               // Once the player comes within 10 units of either screen edge, it is pushed back to
               // 7 units from that edge. The edges are cameraX3 and cameraX3+120.
               if(this.playerX2 <= this.cameraX3 + 10) {
                  this.playerX2 = (short)(this.cameraX3 + 7);
               }
            } else {
               this.playerX2 += 4;
               if(this.playerX2 >= this.cameraX3 + 120 - 10) {
                  this.playerX2 = (short)(this.cameraX3 + 120 - 7);
               }
            }
         }
      }

      if(this.playerAction == 16) {
         if(this.lives < 0) {
            if(this.blinkCounter <= 0) {
               GameScreen.requestStop();
               dmg = 0;

               // The search finds the first slot whose score is strictly beaten, so an equal score
               // ranks below the existing one. A result of -1 means no entry.
               for(highScoreIndex = -1; dmg < 10; ++dmg) {
                  if(this.score > highScores[dmg]) {
                     highScoreIndex = dmg;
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
                  // Slot 22 holds a stored actionCode. A value of 0 there falls back to 1.
                  if(highScores[22] == 0) {
                     this.actionCode = 1;
                  } else {
                     this.actionCode = (short)highScores[22];
                  }
               }

               this.saveSettings();
               return;
            }

            --this.blinkCounter;
         } else {
            // When lives remain, the countdown runs first. Then the player respawns at cameraX3+20
            // with energyLimit 80 and playerScore 0.
            if(this.blinkCounter > 0) {
               --this.blinkCounter;
               return;
            }

            this.playerAction = 7;
            paused = true;
            this.blinkCounter = 68;
            this.bossPhase = true;
            this.energyLimit = 80;
            this.playerScore = 0;
            this.grounded = true;
            this.actionTimer = 1;
            this.jumping = true;
            this.facing = 0;
            this.playerX2 = (short)(this.cameraX3 + 20);
            this.heroSpriteX = 0;
         }
      }

   }

}

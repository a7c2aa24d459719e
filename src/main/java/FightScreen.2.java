import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FightScreen
  extends GameScreen
{
  private static int highScoreIndex;
  private static boolean gameCleared;
  private static boolean[] altInputFlags = new boolean[14];
  public static int stageIndex;
  public static byte[] spriteData;
  public static byte[] spriteData2;
  public static byte[] mapData;
  public static byte[][] animFrames2 = new byte[12][15];
  public static BitmapFont font2;
  private static int[] highScores = new int[25];
  public static Random random = new Random();
  private static short[][][] animFrames = new short[5][2][9];
  private static short[][][] animFramesAlt = new short[5][2][9];
  private int[] enemyIds = new int[12];
  private short[] animIndices = new short[8];
  private static long lastFrameTime2;
  private short playerX2;
  private short playerY;
  private short playerVelX;
  private int activeEffect;
  private short playerScore;
  private short playerAction;
  private int score;
  private boolean gameStarted;
  private short[][] frameOffsetX = new short[2][15];
  private short[][] frameOffsetY = new short[2][15];
  private short facing;
  private short level;
  private short characterType;
  private short weaponLevel;
  private short actionCode;
  private short rewardY;
  private short exitTimer;
  private int baseX;
  public static byte[] spriteData3;
  private Image bgImage;
  private Image[] imageSprites = new Image[2];
  private Image[][] frameImages = new Image[2][12];
  private int bossKind;
  private short[][] actionFrames2 = { { 3, 1 }, { 12, 1 }, { 8 }, { 10 }, { 9, 1 }, { 10 }, { 11, 2 }, { 0, 1 }, { 0, 2 }, { 4, 1 }, { 4, 1 }, { 5 }, { 9, 2 }, { 6 }, { 7 }, { 4, 1 }, { 5 }, { 12 }, { 11, 2 }, { 0, 14 } };
  private short[] frameCounts3 = { 2, 2, 1, 1, 2, 1, 2, 2, 2, 2, 2, 1, 2, 1, 1, 2, 1, 1, 2, 2 };
  private short[] attackDeltas = { 16, 16, 0 };
  
  public boolean renderScene(Graphics paramGraphics1, Graphics paramGraphics2)
  {
    // levels below 4 take their pose table from the first set, later ones from the second
    short[][][] arrayOfShort = this.level < 4 ? skillHitTable : skillComboTable;
    // When a full repaint is pending the whole visible area is cleared to black first, so no
    // earlier scene shows through.
    if (wasRepaintPending)
    {
      setClip(paramGraphics1, -offsetX, -offsetY, getWidth(), getHeight());
      paramGraphics1.setColor(0);
      paramGraphics1.fillRect(-offsetX, -offsetY, getWidth(), getHeight());
      popClip(paramGraphics1);
    }
    // The base class may draw the whole frame itself; in that case nothing scene-specific is
    // drawn.
    if (super.renderScene(paramGraphics1, paramGraphics2)) {
      return true;
    }
    int j;
    int k;
    switch (currentScene)
    {
    case 9: 
      // This scene advances at most once every 60 ms, so the intro animation runs at a fixed pace
      // whatever the repaint rate.
      if (System.currentTimeMillis() - lastFrameTime2 >= 60L)
      {
        lastFrameTime2 = System.currentTimeMillis();
        drawScene(paramGraphics2);
        flushBuffer();
        paramGraphics1.setColor(0);
        paramGraphics1.fillRect(0, 0, bufferWidth, 30);
        // A positive rewardY is the width of a black band closing from the right; it shrinks by 6
        // per tick before the intro text shows.
        if (this.rewardY > 0)
        {
          paramGraphics1.fillRect(bufferWidth - this.rewardY, 30, this.rewardY, 94);
          this.rewardY = ((short)(this.rewardY - 6));
        }
        else if (this.playerX2 <= 57)
        {
          if (this.characterType == 1)
          {
            font2.setColor(16711680);
            if (this.level == 1) {
              drawCentered(paramGraphics1, strings[21], 16);
            } else if (this.level == 2) {
              drawCentered(paramGraphics1, strings[22], 16);
            } else if (this.level == 3) {
              drawCentered(paramGraphics1, strings[23], 16);
            }
            if (this.level == 4) {
              drawCentered(paramGraphics1, strings[24], 16);
            } else if (this.level == 5) {
              drawCentered(paramGraphics1, strings[25], 16);
            } else if (this.level == 6) {
              drawCentered(paramGraphics1, strings[26], 16);
            }
            stringBuilder.setLength(0);
            drawCenteredBuffer(paramGraphics1, stringBuilder.append(strings[20]).append(" ").append(this.level), 3);
          }
          this.playerX2 = ((short)(this.playerX2 + 3));
        }
        else if (this.exitTimer < 16)
        {
          if (this.characterType == 1)
          {
            font2.setColor(16711680);
            drawCentered(paramGraphics1, strings[27], 16);
            // Over ticks 0..7 the player turns round every second tick and is shoved back then
            // forward by the same delta, so playerVelX returns to where it started.
            if (this.exitTimer < 8)
            {
              if (this.exitTimer % 2 == 0) {
                this.facing = ((short)-(this.facing - 1));
              }
              this.playerAction = 3;
              if ((this.exitTimer == 0) || (this.exitTimer == 2)) {
                // actionCode must be 1..3 here, since attackDeltas has three entries; a value of 0
                // would index -1.
                this.playerVelX = ((short)(this.playerVelX - this.attackDeltas[(this.actionCode - 1)]));
              } else if ((this.exitTimer == 4) || (this.exitTimer == 6)) {
                this.playerVelX = ((short)(this.playerVelX + this.attackDeltas[(this.actionCode - 1)]));
              }
            }
            else
            {
              this.playerAction = 7;
              // Setting exitTimer to 16 stops the shake sequence; the next tick goes to scene 3.
              this.exitTimer = 16;
            }
            this.exitTimer = ((short)(this.exitTimer + 1));
          }
          else
          {
            this.playerAction = 7;
            this.exitTimer = 16;
          }
        }
        else
        {
          this.playerAction = 7;
          switchScene(3, true);
          this.exitTimer = 0;
          // Starting rewardY at -24 gives scene 10 its 16-tick banner phase before the wipe when
          // this round later ends.
          this.rewardY = -24;
        }
      }
      break;
    case 16: 
      // exitTimer steps through phases here: 0 drops the sprite to y 90, 1 holds for about 50
      // ticks, 2 drops it off screen past 180, 3 and 5 show text screens, 4 checks the score
      // table.
      if (this.exitTimer == 0)
      {
        if (this.playerY <= 90)
        {
          this.playerY = ((short)(this.playerY + 10));
          if (this.playerY > 90)
          {
            this.exitTimer = 1;
            this.rewardY = 0;
          }
        }
      }
      else if (this.exitTimer == 1)
      {
        if (this.rewardY <= 50) {
          this.rewardY = ((short)(this.rewardY + 1));
        } else {
          this.exitTimer = 2;
        }
      }
      else if (this.exitTimer == 2)
      {
        if (this.playerY <= 180) {
          this.playerY = ((short)(this.playerY + 10));
        } else {
          this.exitTimer = 3;
          repaintPending = true;
          setSoftKeys(strings[18], " ");
        }
      }
      else if (this.exitTimer == 3)
      {
        if (wasRepaintPending)
        {
          paramGraphics1.setColor(0);
          paramGraphics1.fillRect(-offsetX, -offsetY, getWidth(), getHeight());
          font2.setColor(16777215);
          // Five text lines are centred vertically as a block; each following line is one font
          // height lower.
          j = (bufferHeight - font2.getHeight() * 5) / 2;
          drawCentered(paramGraphics1, strings[71], j);
          j += font2.getHeight();
          drawCentered(paramGraphics1, strings[72], j);
          j += font2.getHeight();
          drawCentered(paramGraphics1, strings[73], j);
          j += font2.getHeight();
          drawCentered(paramGraphics1, strings[74], j);
          j += font2.getHeight();
          drawCentered(paramGraphics1, strings[75], j);
        }
      }
      else if (this.exitTimer == 4)
      {
        // -1 means the score made no table; scene 14 prints this index plus one as the rank.
        highScoreIndex = -1;
        // Scan only the ten score slots for the first one this score beats strictly; a tie with a
        // stored score does not displace it.
        for (j = 0; j < 10; j++) {
          if (this.score > highScores[j])
          {
            highScoreIndex = j;
            break;
          }
        }
        if (highScoreIndex > -1)
        {
          // shift lower scores (0..9) and their levels (10..19) down one place
          for (j = 9; j > highScoreIndex; j--)
          {
            highScores[j] = highScores[(j - 1)];
            highScores[(j + 10)] = highScores[(j + 10 - 1)];
          }
          // Insert the new score at the found slot and store the level ten entries later, so slots
          // 0..9 and 10..19 stay paired by rank.
          highScores[highScoreIndex] = this.score;
          highScores[(highScoreIndex + 10)] = this.level;
          switchScene(14, true);
        }
        else
        {
          this.exitTimer = 5;
          repaintPending = true;
          setSoftKeys(strings[18], " ");
        }
      }
      else if ((this.exitTimer == 5) && 
        (wasRepaintPending))
      {
        paramGraphics1.setColor(0);
        paramGraphics1.fillRect(-offsetX, -offsetY, getWidth(), getHeight());
        font2.setColor(16777215);
        j = (bufferHeight - font2.getHeight() * 5) / 2;
        drawCentered(paramGraphics1, strings[60], j);
        j += font2.getHeight();
        drawCentered(paramGraphics1, strings[58], j);
        j += font2.getHeight() * 2;
        drawCentered(paramGraphics1, strings[67], j);
        j += font2.getHeight();
        drawCentered(paramGraphics1, strings[68], j);
      }
      // During the falling phases the screen is cleared each frame and three random streaks 20..39
      // pixels long are drawn behind the sprite.
      if (this.exitTimer < 3)
      {
        paramGraphics1.setColor(0);
        paramGraphics1.fillRect(-offsetX, -offsetY, getWidth(), getHeight());
        paramGraphics1.setColor(16777215);
        for (j = 0; j < 3; j++)
        {
          // Math.abs on the remainder keeps coordinates inside 0..bufferWidth-1, since nextInt may
          // be negative.
          k = Math.abs(random.nextInt() % bufferWidth);
          int m = Math.abs(random.nextInt() % bufferHeight);
          paramGraphics1.drawLine(k, m, k, m + (Math.abs(random.nextInt() % 20) + 20));
        }
        // Row 8 of the pose table for bossKind lists the sprite parts to draw; each part gets its
        // offsets from the animation tables, with x based at 60 and y following playerY.
        for (j = 0; j < arrayOfShort[this.bossKind][8].length; j++) {
          drawSpriteFlipped(paramGraphics1, this.frameImages[0][this.enemyIds[this.animIndices[this.bossKind]]], animFrames2[this.enemyIds[this.animIndices[this.bossKind]]], arrayOfShort[this.bossKind][8][j], 60 + animFrames[this.animIndices[this.bossKind]][0][arrayOfShort[this.bossKind][8][j]], this.playerY + animFramesAlt[this.animIndices[this.bossKind]][0][arrayOfShort[this.bossKind][8][j]], 0, 0);
        }
      }
      break;
    case 19: 
      if (wasRepaintPending)
      {
        paramGraphics2.setColor(0);
        paramGraphics2.fillRect(0, 0, bufferWidth, bufferHeight);
        j = 0;
        k = 0;
        this.activeEffect = -1;
        // The player sprite is drawn only once exitTimer is past 10; before that only the black
        // fill and the text show.
        if (this.exitTimer > 10) {
          for (int m = 0; m < this.frameCounts3[this.playerAction]; m++)
          {
            drawSpriteFlipped(paramGraphics2, this.imageSprites[0], spriteData2, this.actionFrames2[this.playerAction][m], this.baseX + this.frameOffsetX[0][this.actionFrames2[this.playerAction][m]], 85 + this.frameOffsetY[0][this.actionFrames2[this.playerAction][m]], 0, 0);
          }
        }
        setClip(paramGraphics2, -offsetX, -offsetY, getWidth(), getHeight());
        drawCentered(paramGraphics2, strings[78], bufferHeight - (bufferHeight >> 2));
        popClip(paramGraphics2);
        flushBuffer();
      }
      break;
    case 1: 
      j = font2.getHeight() >> 2;
      if (wasRepaintPending)
      {
        font2.drawCentered(paramGraphics1, bufferWidth, j, strings[4], 0);
      }
      else if (wasSelectionChanged)
      {
        paramGraphics1.setColor(0);
        paramGraphics1.fillRect(1, j + font2.getHeight(), super.boxWidth, super.boxHeight);
      }
      if ((wasRepaintPending) || (wasSelectionChanged)) {
        drawText(paramGraphics1, 1, j + font2.getHeight());
      }
      break;
    case 11: 
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        font2.setColor(16777215);
        drawCentered(paramGraphics1, strings[58], (bufferHeight - font2.getHeight()) / 2);
      }
      break;
    case 12: 
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        font2.setColor(16777215);
        drawCentered(paramGraphics1, strings[77], (bufferHeight - font2.getHeight()) / 2);
      }
      break;
    case 13: 
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        stringBuilder.setLength(0);
        font2.setColor(16711680);
        // The shift binds after the addition, so this is the midpoint of offsetY's negative plus
        // the height less a quarter of a font line.
        j = -offsetY + (bufferHeight - (font2.getHeight() >> 2)) >> 1;
        drawCentered(paramGraphics1, strings[29], j);
        font2.setColor(16777215);
        j += (font2.getHeight() << 1);
        paramGraphics1.setColor(0);
        paramGraphics1.fillRect(0, j, bufferWidth, font2.getHeight());
        drawCenteredBuffer(paramGraphics1, stringBuilder.append("< ").append(strings[menuItems[selectedIndex]]).append(" >"), j);
      }
      break;
    case 14: 
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        font2.setColor(16777215);
        j = (bufferHeight - font2.getHeight() * 5) / 2;
        drawCentered(paramGraphics1, strings[59], j);
        j += font2.getHeight() * 2;
        stringBuilder.setLength(0);
        stringBuilder.append(strings[6]).append(": ").append(highScoreIndex + 1);
        drawCenteredBuffer(paramGraphics1, stringBuilder, j);
        j += font2.getHeight();
        stringBuilder.setLength(0);
        stringBuilder.append(strings[20]).append(": ").append(this.level);
        drawCenteredBuffer(paramGraphics1, stringBuilder, j);
        j += font2.getHeight();
        stringBuilder.setLength(0);
        stringBuilder.append(strings[7]).append(": ").append(this.score);
        drawCenteredBuffer(paramGraphics1, stringBuilder, j);
      }
      break;
    case 17: 
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        paramGraphics1.setColor(0);
        font2.setColor(16777215);
        j = (bufferHeight - font2.getHeight() * 4) / 2;
        drawCentered(paramGraphics1, strings[76], j);
        j += font2.getHeight() * 2;
        paramGraphics1.fillRect(0, j, bufferWidth, font2.getHeight() * 2);
        stringBuilder.setLength(0);
        stringBuilder.append(this.gameStarted ? "> " : "  ").append(strings[8]);
        drawCentered(paramGraphics1, stringBuilder.toString(), j);
        j += font2.getHeight();
        stringBuilder.setLength(0);
        stringBuilder.append(this.gameStarted ? "  " : "> ").append(strings[9]);
        drawCentered(paramGraphics1, stringBuilder.toString(), j);
      }
      break;
    case 5: 
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        setClip(paramGraphics1, 0, 0, bufferWidth, bufferHeight);
        paramGraphics1.setColor(0);
        paramGraphics1.fillRect(0, 0, bufferWidth, bufferHeight);
        // The title and its gap take two line heights, so the block is selectionCount + 2 lines
        // tall when centred.
        j = (bufferHeight - font2.getHeight() * (selectionCount + 2)) / 2;
        font2.setColor(16711680);
        drawCentered(paramGraphics1, strings[46], j);
        j += font2.getHeight() * 2;
        for (k = 0; k < selectionCount; k++)
        {
          if (k == selectedIndex)
          {
            font2.setColor(16777215);
            font2.drawString(paramGraphics1, ">", 0, j);
          }
          else
          {
            font2.setColor(12632256);
          }
          font2.drawString(paramGraphics1, strings[menuItems[k]], font2.getStringWidth("> "), j);
          switch (k)
          {
          // Row 3 shows the weapon level only before the game is cleared; rows 0..2 show on/off
          // labels from altInputFlags slots 3, 0 and 1.
          case 3: 
            if (!gameCleared)
            {
              stringBuilder.setLength(0);
              stringBuilder.append(this.weaponLevel == 0 ? strings[55] : this.weaponLevel == 1 ? strings[56] : strings[57]);
              font2.drawString(paramGraphics1, stringBuilder.toString(), bufferWidth - font2.getStringWidth(stringBuilder.toString()), j);
            }
            break;
          case 0: 
            stringBuilder.setLength(0);
            stringBuilder.append(altInputFlags[3] ? strings[48] : strings[49]);
            font2.drawString(paramGraphics1, stringBuilder.toString(), bufferWidth - font2.getStringWidth(stringBuilder.toString()), j);
            break;
          case 1: 
            stringBuilder.setLength(0);
            stringBuilder.append(altInputFlags[0] ? strings[51] : strings[52]);
            font2.drawString(paramGraphics1, stringBuilder.toString(), bufferWidth - font2.getStringWidth(stringBuilder.toString()), j);
            break;
          case 2: 
            stringBuilder.setLength(0);
            stringBuilder.append(altInputFlags[1] ? strings[51] : strings[52]);
            font2.drawString(paramGraphics1, stringBuilder.toString(), bufferWidth - font2.getStringWidth(stringBuilder.toString()), j);
            break;
          }
          j += font2.getHeight();
        }
        popClip(paramGraphics1);
      }
      break;
    case 10: 
      requestStop();
      // rewardY counts up from -24 (set when scene 9 ends); while it is -8 or less the scene is
      // redrawn with the level banner, then from above -8 it grows by 6 per frame as a black wipe
      // from the left, up to 126.
      if (this.rewardY <= -8)
      {
        drawScene(paramGraphics2);
        flushBuffer();
        paramGraphics1.setColor(0);
        paramGraphics1.fillRect(0, 0, bufferWidth, 30);
        if (this.characterType > 3)
        {
          font2.setColor(16711680);
          stringBuilder.setLength(0);
          drawCenteredBuffer(paramGraphics1, stringBuilder.append(strings[20]).append(" ").append(this.level), 3);
          drawCentered(paramGraphics1, strings[28], 16);
        }
        this.rewardY = ((short)(this.rewardY + 1));
      }
      else if (this.rewardY < 126)
      {
        drawScene(paramGraphics2);
        flushBuffer();
        paramGraphics1.setColor(0);
        paramGraphics1.fillRect(0, 0, bufferWidth, 30);
        paramGraphics1.fillRect(0, 30, this.rewardY, 94);
        this.rewardY = ((short)(this.rewardY + 6));
      }
      else if (this.characterType > 3)
      {
        this.exitTimer = 0;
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
          this.characterType = 1;
          switchScene(18, true);
          repaint();
          this.playerScore = 0;
          System.gc();
          this.exitTimer = 0;
        }
        else
        {
          this.imageSprites[0] = null;
          spriteData2 = null;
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
        this.exitTimer = 0;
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
        j = (bufferHeight - (font2.getHeight() * 7 + font2.getHeight() / 2)) / 2;
        font2.setColor(16711680);
        drawCentered(paramGraphics1, strings[11], j);
        j += font2.getHeight() * 2;
        paramGraphics1.setColor(0);
        paramGraphics1.fillRect(0, j, bufferWidth, font2.getHeight());
        font2.setColor(16777215);
        stringBuilder.setLength(0);
        stringBuilder.append("< ");
        if (this.level == 0) {
          stringBuilder.append(strings[80]);
        } else {
          stringBuilder.append(strings[20]).append(" ").append(this.level);
        }
        stringBuilder.append(" >");
        drawCenteredBuffer(paramGraphics1, stringBuilder, j);
        j += font2.getHeight() * 2;
        if (this.level == 0) {
          paramGraphics1.setColor(0);
        } else {
          // The description band is tinted (colour 119) only when a real level is chosen; level 0
          // leaves it black.
          paramGraphics1.setColor(119);
        }
        paramGraphics1.fillRect(0, j - font2.getHeight() / 2, bufferWidth, font2.getHeight() * 2);
        paramGraphics1.setColor(0);
        if (this.level > 0)
        {
          font2.setColor(16777215);
          stringBuilder.setLength(0);
          if (this.level == 1) {
            drawCentered(paramGraphics1, strings[21], j);
          } else if (this.level == 2) {
            drawCentered(paramGraphics1, strings[22], j);
          } else if (this.level == 3) {
            drawCentered(paramGraphics1, strings[23], j);
          } else if (this.level == 4) {
            drawCentered(paramGraphics1, strings[24], j);
          } else if (this.level == 5) {
            drawCentered(paramGraphics1, strings[25], j);
          } else if (this.level == 6) {
            drawCentered(paramGraphics1, strings[26], j);
          }
        }
      }
      break;
    case 0: 
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        font2.setColor(16777215);
        drawCentered(paramGraphics1, strings[78], (bufferHeight - font2.getHeight()) / 2);
      }
      break;
    case 7: 
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        j = (bufferHeight - (font2.getHeight() * 7 + font2.getHeight() / 2)) / 2;
        font2.setColor(16711680);
        drawCentered(paramGraphics1, strings[30], j);
        j += font2.getHeight() * 2;
        paramGraphics1.setColor(0);
        paramGraphics1.fillRect(0, j, bufferWidth, font2.getHeight());
        // actionCode 0 shows a plain label and a black band; codes 1..5 each show a name plus two
        // description lines.
        if (this.actionCode == 0) {
          paramGraphics1.setColor(0);
        } else {
          paramGraphics1.setColor(119);
        }
        paramGraphics1.fillRect(0, j + font2.getHeight() * 2, bufferWidth, font2.getHeight() * 2);
        font2.setColor(16777215);
        stringBuilder.setLength(0);
        if (this.actionCode == 0)
        {
          drawCenteredBuffer(paramGraphics1, stringBuilder.append("< ").append(strings[80]).append(" >"), j);
        }
        else if (this.actionCode == 1)
        {
          drawCenteredBuffer(paramGraphics1, stringBuilder.append("< ").append(strings[31]).append(" >"), j);
          j += font2.getHeight() * 2;
          drawCentered(paramGraphics1, strings[32], j);
          j += font2.getHeight();
          drawCentered(paramGraphics1, strings[33], j);
        }
        else if (this.actionCode == 2)
        {
          drawCenteredBuffer(paramGraphics1, stringBuilder.append("< ").append(strings[34]).append(" >"), j);
          j += font2.getHeight() * 2;
          drawCentered(paramGraphics1, strings[35], j);
          j += font2.getHeight();
          drawCentered(paramGraphics1, strings[36], j);
        }
        else if (this.actionCode == 3)
        {
          drawCenteredBuffer(paramGraphics1, stringBuilder.append("< ").append(strings[37]).append(" >"), j);
          j += font2.getHeight() * 2;
          drawCentered(paramGraphics1, strings[38], j);
          j += font2.getHeight();
          drawCentered(paramGraphics1, strings[39], j);
        }
        else if (this.actionCode == 4)
        {
          drawCenteredBuffer(paramGraphics1, stringBuilder.append("< ").append(strings[40]).append(" >"), j);
          j += font2.getHeight() * 2;
          drawCentered(paramGraphics1, strings[41], j);
          j += font2.getHeight();
          drawCentered(paramGraphics1, strings[42], j);
        }
        else if (this.actionCode == 5)
        {
          drawCenteredBuffer(paramGraphics1, stringBuilder.append("< ").append(strings[43]).append(" >"), j);
          j += font2.getHeight() * 2;
          drawCentered(paramGraphics1, strings[44], j);
          j += font2.getHeight();
          drawCentered(paramGraphics1, strings[45], j);
        }
      }
      break;
    case 8: 
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        font2.setColor(16777215);
        drawCentered(paramGraphics1, strings[78], bufferHeight - (bufferHeight >> 2));
      }
      break;
    case 2: 
      // mapData bytes 2 and 3 are read unsigned as the logo width and height; the logo and four
      // text lines are centred as one block.
      j = (bufferHeight - ((mapData[3] & 0xFF) + 4 * font2.getHeight())) / 2;
      if ((wasRepaintPending) || (wasSelectionChanged)) {
        drawSprite(paramGraphics1, this.bgImage, mapData, 0, bufferWidth - (mapData[2] & 0xFF) >> 1, j, 0);
      }
      j += ((mapData[3] & 0xFF) + font2.getHeight());
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        paramGraphics1.setColor(0);
        paramGraphics1.fillRect(0, j, bufferWidth, font2.getHeight());
        stringBuilder.setLength(0);
        font2.setColor(16777215);
        drawCenteredBuffer(paramGraphics1, stringBuilder.append("< ").append(strings[menuItems[selectedIndex]]).append(" >"), j);
        j += font2.getHeight() * 2;
        // The footer line is pulled up so it never runs past the bottom edge on short screens.
        if (j > bufferHeight - font2.getHeight()) {
          j = bufferHeight - font2.getHeight();
        }
        stringBuilder.setLength(0);
        drawCenteredBuffer(paramGraphics1, stringBuilder.append("©BRIGHTFORGE 2006"), j);
      }
      break;
    case 3: 
      drawScene(paramGraphics2);
      flushBuffer();
      break;
    case 6: 
      if ((wasRepaintPending) || (wasSelectionChanged) || (super.needsRedraw)) {
        resetClip(paramGraphics1);
      }
      j = font2.getHeight() >> 2;
      k = j + font2.getHeight();
      int m = k;
      if (wasRepaintPending)
      {
        stringBuilder.setLength(0);
        stringBuilder.append("= ").append(strings[102]).append(" =");
        font2.drawCentered(paramGraphics1, bufferWidth, j, stringBuilder.toString(), 0);
      }
      else if (wasSelectionChanged)
      {
        paramGraphics1.setColor(0);
        paramGraphics1.fillRect(0, k, bufferWidth, font2.getHeight());
      }
      if (super.needsRedraw)
      {
        paramGraphics1.setColor(0);
        paramGraphics1.fillRect(1, m, super.boxWidth, super.boxHeight);
      }
      if ((!wasRepaintPending) && (wasSelectionChanged)) {}
      if ((wasRepaintPending) || (super.needsRedraw))
      {
        // The text body is drawn only when the first entry is selected; needsRedraw is cleared
        // either way so the box is not redrawn again.
        if (selectedIndex < 1) {
          drawText(paramGraphics1, 1, m);
        }
        super.needsRedraw = false;
      }
      break;
    case 20: 
      j = font2.getHeight() >> 2;
      if ((wasRepaintPending) || (wasSelectionChanged))
      {
        resetClip(paramGraphics1);
        font2.drawCentered(paramGraphics1, bufferWidth, j, strings[5], 0);
        paramGraphics1.setColor(0);
        paramGraphics1.fillRect(1, j + font2.getHeight(), super.boxWidth, super.boxHeight);
        drawText(paramGraphics1, 1, j + font2.getHeight());
      }
      break;
    }
    return true;
  }
}

/*
 * Runs a fixed-rate game loop on a canvas and supplies the shared services its scenes use: key
 * state, scene switching, clipping, a centred off-screen buffer, soft-key labels, music, saved
 * records, packed resources and a tagged, scrolling text box. Key events and the polled
 * game-action state write bits into pendingKeys, and once per frame updateKeys copies them into
 * keyState while keeping the previous frame's bits, so isJustPressed and isJustReleased can detect
 * edges. The run method drives each frame in a fixed order: read keys, check for a soft-key
 * command, swap in a queued scene, tick, handle being hidden, repaint synchronously, service music
 * requests and sleep out the frame. Most state is static and shared between the game thread and
 * the platform's event callbacks, and the scene, render, exit and command methods do little here,
 * acting as hooks. Text goes through layoutText, which tokenizes and wraps it into lines, before
 * drawText and the scroll methods can use it.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Serves as both the canvas and the Runnable of its own game thread, and listens to its music
 * player so that the end of a non-looping track can be noted.
 */
public class GameScreen
extends GameCanvas
implements Runnable, PlayerListener
{
    /**
     * Each key is one bit, so a mask of several keys can be tested in one call, for example
     * isHeld(KEY_UP | KEY_2).
     */
    public static final int KEY_0 = 0x000001;
    public static final int KEY_1 = 0x000002;
    public static final int KEY_2 = 0x000004;
    public static final int KEY_3 = 0x000008;
    public static final int KEY_4 = 0x000010;
    public static final int KEY_5 = 0x000020;
    public static final int KEY_6 = 0x000040;
    public static final int KEY_7 = 0x000080;
    public static final int KEY_8 = 0x000100;
    public static final int KEY_9 = 0x000200;
    public static final int KEY_ASTERISK = 0x000400;
    public static final int KEY_HASH = 0x000800;
    public static final int KEY_UP = 0x001000;
    public static final int KEY_LEFT = 0x002000;
    public static final int KEY_RIGHT = 0x004000;
    public static final int KEY_DOWN = 0x008000;
    public static final int KEY_FIRE = 0x010000;
    /**
     * Written at any time by the event callbacks and by pollKeys; apart from resetKeys, only the
     * synchronized pressBit and releaseBit change it.
     */
    public static int pendingKeys = 0;
    /**
     * Snapshot of pendingKeys taken once per frame by updateKeys; prevKeyState holds the snapshot
     * before it, and the pair drives edge detection.
     */
    public static int keyState = 0;
    public static int prevKeyState = 0;
    private boolean textLaidOut;
    /**
     * Token rows hold start index in text, kind (0 line break, 1 word, 2 tag), length in
     * characters, then style type and style value, which are set only for tags.
     */
    private int[][] tokens;
    /**
     * Line rows hold start index, end index, height in pixels, a blank flag, then up to four
     * segment widths in columns 4 to 7, one for each alignment run on the line.
     */
    private int[][] lines;
    private String text;
    private BitmapFont[] fonts;
    private int tokenCapacity;
    private int lineCapacity;
    private int tokenCount;
    private int lineCount;
    private int textIndex;
    private int scrollLine;
    private boolean hasMoreLines;
    private int halfLineHeight;
    private int alignment;
    private int textColor;
    private int fontIndex;
    private int tokenIndex;
    private int nextTokenSearch;
    /**
     * frameTime value before which scrollUp and scrollDown ignore calls; -1 lets the first call
     * through.
     */
    private long scrollDeadline;
    private int styleType;
    private int styleValue;
    private int iconIndex;
    /**
     * Alignment segments seen so far on the current line; layout uses it to pick the column for
     * the next width, and drawText uses it to pick which width positions x.
     */
    private int segmentCount;
    /**
     * Set by an onIconTag override: the horizontal space an icon takes and, in maxAdvance, a
     * minimum line height; both stay 0 unless onIconTag is overridden.
     */
    public int advance;
    public int maxAdvance;
    /**
     * Colour of the scroll arrows; layoutText resets it on every call, so a caller must change it
     * after layout.
     */
    public int highlightColor;
    public boolean needsRedraw;
    /**
     * Box size in pixels; text wraps to boxWidth - 2, and only lines that fit in boxHeight are
     * drawn.
     */
    public int boxWidth;
    public int boxHeight;
    /**
     * Sum of all line heights, compared with boxHeight to decide whether scroll arrows need space.
     */
    public int totalHeight;
    public static long musicStartTime;
    /**
     * One pending command for processMusic: 8 mute, 9 unmute, 10 stop, 0 none; a newer request
     * overwrites one not yet processed.
     */
    public static int musicRequest;
    /**
     * 2 after playMusic until processMusic deals with the request; processMusic also treats 6 as a
     * stop.
     */
    public static int musicState;
    /**
     * Track index and loop flag requested by playMusic; startMusic copies them to musicTrack and
     * musicLoop.
     */
    public static int musicTrackPending;
    public static boolean musicLoopPending;
    public static int musicTrack;
    public static boolean musicLoop;
    public static boolean musicMuted;
    public static boolean musicPlaying;
    public static boolean musicStopped;
    private static boolean musicPaused;
    public static int musicVolume;
    public static String[] musicNames;
    public static byte[] musicTypes;
    public static Player musicPlayer;
    private static VolumeControl volumeControl;
    /**
     * Indexed by the musicTypes entries: 0 MIDI, 1 WAV, 2 MPEG audio.
     */
    private static final String[] mimeTypes = {"audio/midi", "audio/x-wav", "audio/mpeg"};
    /**
     * Command chosen by a soft key, left for the game thread's consumeCommand to act on.
     */
    public static Command pendingCommand;
    public static Displayable pendingDisplayable;
    public static FinalFightMidlet midlet;
    public static GameScreen instance;
    public static int[] buffer = new int[16];
    public static int selectionCount;
    public static int selectedIndex;
    public static int previousIndex;
    public static StringBuffer stringBuilder = new StringBuffer();
    public static boolean softKeysDirty;
    public static boolean wasRepaintPending;
    public static boolean wasSelectionChanged;
    public static boolean repaintPending;
    public static boolean selectionChanged;
    public static boolean recordAdded = false;
    /**
     * screenGraphics is the Graphics last passed to paint; bufferGraphics draws into bufferImage.
     */
    public static Graphics screenGraphics;
    public static Graphics bufferGraphics;
    /**
     * Key codes that must arrive in this order through keyPressed to toggle cheatEnabled.
     */
    private static final int[] cheatSequence = {42, 42, 54, 52, 50, 54, 51, 42, 42};
    /**
     * Lines read from one table of l.wad by loadStrings.
     */
    public static String[] strings;
    public static int screenWidth;
    /**
     * Height of the play area: the screen height minus one font line kept for soft-key labels.
     */
    public static int gameHeight;
    public static int bufferWidth;
    public static int bufferHeight;
    /**
     * Offsets that centre the buffer in the play area; paint translates by them before
     * renderScene.
     */
    public static int offsetX;
    public static int offsetY;
    public static Image bufferImage;
    /**
     * Stack of clip rectangles as x, y, width, height; entry 0 is the full play area set by
     * resetClip, and clipDepth indexes the current top.
     */
    private static int[][] clipStack;
    private static int clipDepth;
    public static boolean hidden;
    public boolean resumePending;
    public boolean running;
    /**
     * Stamped at the start of each tickFrame; waitForFrame measures elapsed time from frameTime,
     * and scrolling is rate-limited against it.
     */
    public static long frameStartTime;
    private static long frameTime;
    private static long lastFrameTime;
    /**
     * Target frames per second; 10 gives 100 ms frames.
     */
    private static long frameRate;
    private static boolean initialized;
    /**
     * Scene to switch to at the start of the next frame, or -1 when none is queued.
     */
    public static int nextScene;
    public static int currentScene;
    public static int previousScene;
    public static int transitionCount;
    /**
     * Grows by 100 each frame, the nominal frame length in ms, and restarts from 0 on changeScene.
     */
    public static int sceneTimer;
    /**
     * Scene history; pushScene never writes slot 0, so entries live in slots 1 to 15 and
     * sceneDepth points at the current one.
     */
    public static int[] sceneStack;
    public static int sceneDepth;
    public Command[] menuCommands;
    public static BitmapFont font;
    /**
     * softKeys[0] holds the left label and command, softKeys[1] the right.
     */
    public static Command[] softKeys = new Command[3];
    /**
     * Offset and length of the entry openResourceAt last located in its packed file.
     */
    public static int resourceOffset;
    public static int resourceLength;
    /**
     * Index into cheatSequence of the next expected key code.
     */
    private int cheatPosition;
    /**
     * Set once at start-up from the clock; while true, key presses are not checked against
     * cheatSequence.
     */
    private boolean demoExpired;
    /**
     * Makes the next paint flash one full-screen fill.
     */
    private boolean cheatActivated;
    public static boolean cheatEnabled;

    /**
     * Clears current, previous and pending bits so that no press or release edge carries over, as
     * after the game returns from being hidden.
     */
    public static void resetKeys() {
        pendingKeys = 0;
        keyState = 0;
        prevKeyState = 0;
    }

    /**
     * Rebuilds the directional and fire bits from getKeyStates each frame. Each game action also
     * sets its matching number bit (up 2, down 8, left 4, right 6), so code that checks either
     * form sees the same input. These nine bits are cleared first, so for them the snapshot in
     * updateKeys reflects only the polled state.
     */
    private void pollKeys() {
        int keyStates = getKeyStates();
        releaseBit(KEY_UP);
        releaseBit(KEY_DOWN);
        releaseBit(KEY_LEFT);
        releaseBit(KEY_RIGHT);
        releaseBit(KEY_2);
        releaseBit(KEY_8);
        releaseBit(KEY_4);
        releaseBit(KEY_6);
        releaseBit(KEY_FIRE);
        if ((keyStates & UP_PRESSED) != 0) {
            pressBit(KEY_UP);
            pressBit(KEY_2);
        }
        if ((keyStates & DOWN_PRESSED) != 0) {
            pressBit(KEY_DOWN);
            pressBit(KEY_8);
        }
        if ((keyStates & LEFT_PRESSED) != 0) {
            pressBit(KEY_LEFT);
            pressBit(KEY_4);
        }
        if ((keyStates & RIGHT_PRESSED) != 0) {
            pressBit(KEY_RIGHT);
            pressBit(KEY_6);
        }
        if ((keyStates & FIRE_PRESSED) != 0) {
            pressBit(KEY_FIRE);
        }
    }

    /**
     * Maps a raw key code to a bit. Codes 6, -6, 7 and -7 set no bit and queue the left or right
     * soft-key command instead; codes not listed are ignored.
     */
    public void pressKey(final int key) {
        switch (key) {
            // right soft key
            case -7:
            case 7: {
                triggerRightCommand();
                break;
            }
            // left soft key
            case -6:
            case 6: {
                triggerLeftCommand();
                break;
            }
            case KEY_STAR: {
                pressBit(KEY_ASTERISK);
                break;
            }
            case KEY_POUND: {
                pressBit(KEY_HASH);
                break;
            }
            case KEY_NUM0: {
                pressBit(KEY_0);
                break;
            }
            case KEY_NUM1: {
                pressBit(KEY_1);
                break;
            }
            case KEY_NUM2: {
                pressBit(KEY_2);
                break;
            }
            case KEY_NUM3: {
                pressBit(KEY_3);
                break;
            }
            case KEY_NUM4: {
                pressBit(KEY_4);
                break;
            }
            case KEY_NUM5: {
                pressBit(KEY_5);
                break;
            }
            case KEY_NUM6: {
                pressBit(KEY_6);
                break;
            }
            case KEY_NUM7: {
                pressBit(KEY_7);
                break;
            }
            case KEY_NUM8: {
                pressBit(KEY_8);
                break;
            }
            case KEY_NUM9: {
                pressBit(KEY_9);
                break;
            }
        }
    }

    /**
     * Clears the bit of a released number, star or hash key. Directional and fire bits are left to
     * pollKeys, and soft keys have no bit to clear.
     */
    public void releaseKey(final int key) {
        switch (key) {
            case KEY_STAR: {
                releaseBit(KEY_ASTERISK);
                break;
            }
            case KEY_POUND: {
                releaseBit(KEY_HASH);
                break;
            }
            case KEY_NUM0: {
                releaseBit(KEY_0);
                break;
            }
            case KEY_NUM1: {
                releaseBit(KEY_1);
                break;
            }
            case KEY_NUM2: {
                releaseBit(KEY_2);
                break;
            }
            case KEY_NUM3: {
                releaseBit(KEY_3);
                break;
            }
            case KEY_NUM4: {
                releaseBit(KEY_4);
                break;
            }
            case KEY_NUM5: {
                releaseBit(KEY_5);
                break;
            }
            case KEY_NUM6: {
                releaseBit(KEY_6);
                break;
            }
            case KEY_NUM7: {
                releaseBit(KEY_7);
                break;
            }
            case KEY_NUM8: {
                releaseBit(KEY_8);
                break;
            }
            case KEY_NUM9: {
                releaseBit(KEY_9);
                break;
            }
        }
    }

    /**
     * Synchronized together with releaseBit because the event thread and the game thread both
     * read-modify-write pendingKeys, and without the lock one update could overwrite the other.
     */
    public static synchronized void pressBit(final int bit) {
        pendingKeys |= bit;
    }

    public static synchronized void releaseBit(final int bit) {
        pendingKeys &= ~bit;
    }

    /**
     * Must run once per frame before any key query: it polls, moves the current snapshot into
     * prevKeyState and takes a new one, so a press or release edge is visible for exactly one
     * frame.
     */
    public void updateKeys() {
        pollKeys();
        prevKeyState = keyState;
        keyState = pendingKeys;
        // Clears bit 0x800000 after each snapshot, so a press of it is seen in one snapshot only.
        releaseBit(0x800000);
    }

    /**
     * True only in the first frame a key is down: set now and clear in the previous snapshot. With
     * keyState 0x3000 and prevKeyState 0x1000, KEY_LEFT is just pressed and KEY_UP is not.
     */
    public static boolean isJustPressed(final int bit) {
        if ((keyState & (~prevKeyState) & bit) != 0x0) {
            return true;
        }
        return false;
    }

    /**
     * True only in the frame after a key was let go: clear now and set in the previous snapshot.
     */
    public static boolean isJustReleased(final int bit) {
        if (((~keyState) & prevKeyState & bit) != 0x0) {
            return true;
        }
        return false;
    }

    public static boolean isHeld(final int bit) {
        if ((keyState & bit) != 0x0) {
            return true;
        }
        return false;
    }

    /**
     * Zero capacities make the next layoutText use its starting sizes, and a deadline of -1 lets
     * the first scroll call act at once.
     */
    private void resetText() {
        this.textLaidOut = false;
        this.tokenCapacity = 0;
        this.lineCapacity = 0;
        this.scrollDeadline = -1L;
    }

    /**
     * Convenience form of layoutText for text drawn in a single font.
     */
    public void layoutSingleFont(final String text, final BitmapFont bitmapFont, final int width, final int height) {
        final BitmapFont[] fonts = new BitmapFont[1];
        fonts[0] = bitmapFont;
        this.layoutText(text, fonts, width, height);
    }
    
    /**
     * Lays text out in two passes. The first splits it into tokens: words with one trailing space,
     * line breaks from a newline character or the two characters backslash n, and tags in angle
     * brackets. The second measures words in the current font, packs them into lines no wider than
     * width - 2, and records each line's extent, height and alignment segment widths. drawText
     * needs the result, and textLaidOut is set only once both passes finish.
     */
    public void layoutText(final String text, final BitmapFont[] array, final int width, final int height) {
        this.clearLayout();
        // Capacities grown by an earlier layout are kept, so only the first layout after resetText
        // starts at 200 tokens and 50 lines.
        if (this.tokenCapacity == 0 && this.lineCapacity == 0) {
            this.tokenCapacity = 200;
            this.lineCapacity = 50;
        }
        this.boxHeight = height;
        this.boxWidth = width;
        this.fonts = array;
        this.needsRedraw = true;
        this.tokens = new int[this.tokenCapacity][5];
        this.lines = new int[this.lineCapacity][8];
        this.tokenCount = 0;
        this.lineCount = 0;
        this.tokenIndex = 0;
        this.totalHeight = 0;
        this.advance = 0;
        this.maxAdvance = 0;
        this.fontIndex = 0;
        this.iconIndex = 0;
        this.styleType = 0;
        this.styleValue = 0;
        this.segmentCount = 0;
        this.textIndex = 0;
        this.scrollLine = 0;
        this.hasMoreLines = false;
        this.highlightColor = 16711680;
        // Half the height of font 0 sizes the scroll arrows and the band reserved for them.
        this.halfLineHeight = this.fonts[0].getHeight() / 2;
        this.text = text;
        final int length = this.text.length();
        int wordLength = 0;
        boolean inWord = false;
        this.textIndex = 0;
        // First pass. textIndex is a field so that the tag branch can move it past a tag's
        // characters; the one increment at the end of the loop then moves to the next unread
        // character.
        while (this.textIndex < length) {
            final char ch = this.text.charAt(this.textIndex);
            // A newline closes any open word and then becomes a one-character break token.
            if (ch == '\n') {
                if (inWord) {
                    inWord = false;
                    this.setTokenLength(wordLength);
                    wordLength = 0;
                }
                if (!this.addToken(this.textIndex, 0)) {
                    return;
                }
                this.setTokenLength(1);
            }
            else if (ch == '<') {
                // A tag closes any open word and opens a kind 2 token whose style and length the
                // branches below fill in.
                if (inWord) {
                    inWord = false;
                    this.setTokenLength(wordLength);
                    // The pending word length is reset after the tag, at the end of this branch.
                }
                if (!this.addToken(this.textIndex, 2)) {
                    return;
                }
                int tagLength = 1;
                final char tagLetter = this.text.charAt(++this.textIndex);
                parseTag: {
                    // <al>, <ar> and <ac> set alignment to the Graphics LEFT, RIGHT and HCENTER
                    // anchors. The tag is always 4 characters long.
                    if (tagLetter == 'a') {
                        final char alignLetter = this.text.charAt(++this.textIndex);
                        this.styleType = 2;
                        if (alignLetter == 'l') {
                            this.styleValue = Graphics.LEFT;
                        }
                        else if (alignLetter == 'r') {
                            this.styleValue = Graphics.RIGHT;
                        }
                        else if (alignLetter == 'c') {
                            this.styleValue = Graphics.HCENTER;
                        }
                        this.setTokenStyle(this.styleType, this.styleValue);
                        tagLength = 4;
                    }
                    else if (tagLetter == 'w') {
                        final char wrapLetter = this.text.charAt(++this.textIndex);
                        this.styleType = 5;
                        if (wrapLetter == 'l') {
                            this.styleValue = 0;
                        }
                        else {
                            this.styleValue = 1;
                        }
                        this.setTokenStyle(this.styleType, this.styleValue);
                        tagLength = 4;
                    }
                    else {
                        // <cHEX>, <fN> and <dN> carry a number up to the '>': a colour in hex, a
                        // font index or an icon index in decimal. tagLength ends as digits + 3, so
                        // <f1> is 4 characters long.
                        if (tagLetter == 'c' || tagLetter == 'f' || tagLetter == 'd') {
                            if (tagLetter == 'c') {
                                this.styleType = 1;
                            }
                            else if (tagLetter == 'd') {
                                this.styleType = 4;
                            }
                            else {
                                this.styleType = 3;
                            }
                            ++this.textIndex;
                            int digits = 0;
                            while (this.text.charAt(this.textIndex + digits) != '>') {
                                ++digits;
                            }
                            this.styleValue = Integer.parseInt(this.text.substring(this.textIndex, this.textIndex + digits), (tagLetter == 'c') ? 16 : 10);
                            // digits - 1 leaves textIndex on the last digit. The shared increment
                            // below and the loop increment then move past the '>'.
                            this.textIndex += digits - 1;
                            this.setTokenStyle(this.styleType, this.styleValue);
                            tagLength += digits + 2;
                            break parseTag;
                        }
                        // A tag with any other letter is skipped up to its '>' and stored as style
                        // type 6, which neither pass acts on. With textIndex on the letter and
                        // tagLength starting at 2, <xy> ends with tagLength 4.
                        for (tagLength = 2; this.text.charAt(this.textIndex) != '>'; ++this.textIndex, ++tagLength) {}
                        // Steps back to the character before the '>' so that the two increments
                        // below land just after it.
                        --this.textIndex;
                        this.setTokenStyle(6, 0);
                    }
                }
                ++this.textIndex;
                this.setTokenLength(tagLength);
                wordLength = 0;
            }
            else if (ch <= ' ' && (ch != ' ' || this.textIndex == 0 || this.text.charAt(this.textIndex - 1) != ' ')) {
                // Control characters and the first of a run of spaces end a word, and a space is
                // counted into the word before it, so "go on" gives the tokens "go " and "on". A
                // leading space or a control character outside a word is simply skipped.
                if (wordLength > 0) {
                    if (ch == ' ') {
                        ++wordLength;
                    }
                    inWord = false;
                    this.setTokenLength(wordLength);
                    wordLength = 0;
                }
            }
            else if (ch != '\\' || this.textIndex + 1 >= length || this.text.charAt(this.textIndex + 1) != 'n') {
                // Reached by any other character, including a space that follows another space, so
                // in "a  b" the second space starts the word " b".
                if (inWord) {
                    ++wordLength;
                }
                else {
                    inWord = true;
                    wordLength = 1;
                    if (!this.addToken(this.textIndex, 1)) {
                        return;
                    }
                }
            }
            else {
                // The two characters backslash n act like a newline; the extra increment skips the
                // n.
                if (inWord) {
                    inWord = false;
                    this.setTokenLength(wordLength);
                    wordLength = 0;
                }
                if (!this.addToken(this.textIndex, 0)) {
                    return;
                }
                this.setTokenLength(2);
                ++this.textIndex;
            }
            ++this.textIndex;
        }
        // Closes a word that runs to the end of the text.
        if (inWord) {
            this.setTokenLength(wordLength);
        }
        // Second pass. wrapMode 1, the default, moves a word that does not fit to the next line;
        // 0, set by <wl>, fills the line and breaks the word between characters. lineWidth and
        // lineHeight describe the open line, and lineHasTags keeps a line holding only tags from
        // being treated as blank.
        int wrapMode = 1;
        int wordWidth = 0;
        this.lines[this.lineCount][0] = 0;
        this.lines[this.lineCount][3] = 0;
        int lineWidth = 0;
        int lineHeight = this.fonts[0].getHeight();
        boolean lineHasTags = false;
        for (int i = 0; i < this.tokenCount; ++i) {
            final int kind = this.tokens[i][1];
            final int start = this.tokens[i][0];
            final int tokenLength = this.tokens[i][2];
            // Tags take no width except icons, and a font or icon tag can only raise the open
            // line's height, never lower it.
            if (kind == 2) {
                final int type = this.tokens[i][3];
                final int value = this.tokens[i][4];
                if (type == 5) {
                    wrapMode = ((value == 1) ? 1 : 0);
                }
                else if (type == 4) {
                    this.onIconTag(value);
                    lineWidth += this.advance;
                    lineHeight = ((this.maxAdvance > lineHeight) ? this.maxAdvance : lineHeight);
                }
                else if (type == 2) {
                    // An alignment tag closes the current segment, whose width is the line width
                    // so far minus the widths of earlier segments. For "AB<ac>CD", column 4 gets
                    // the width of "AB", and addLine later stores the width of "CD" in column 5.
                    int segmentWidth = lineWidth;
                    for (int j = 0; j < this.segmentCount; ++j) {
                        segmentWidth -= this.lines[this.lineCount][4 + j];
                    }
                    this.lines[this.lineCount][4 + this.segmentCount] = segmentWidth;
                    ++this.segmentCount;
                }
                else if (type == 3) {
                    this.fontIndex = value;
                    lineHeight = ((this.fonts[this.fontIndex].getHeight() > lineHeight) ? this.fonts[this.fontIndex].getHeight() : lineHeight);
                }
                lineHasTags = true;
            }
            else {
                if (kind == 1) {
                    wordWidth = this.fonts[this.fontIndex].getSubstringWidth(this.text, start, tokenLength);
                }
                // A break on an empty, tag-free line makes a blank line of font 0's height
                // covering just the break, which drawText skips. Otherwise the line ends where the
                // previous token ends, and the next line starts after the break.
                if (kind == 0) {
                    if (lineWidth <= 0 && !lineHasTags) {
                        this.lines[this.lineCount][0] = start;
                        if (!this.addLine(1, 0, this.fonts[0].getHeight(), start + tokenLength, start + tokenLength)) {
                            return;
                        }
                    }
                    else if (!this.addLine(0, lineWidth, lineHeight, this.tokens[i - 1][0] + this.tokens[i - 1][2], start + tokenLength)) {
                        return;
                    }
                    lineHasTags = false;
                    lineWidth = 0;
                    lineHeight = this.fonts[this.fontIndex].getHeight();
                }
                else if ((wrapMode != 0 || lineWidth + wordWidth < this.boxWidth - 2) && wordWidth < this.boxWidth - 2) {
                    // Here the word is narrower than the usable width and either wrapMode is 1 or
                    // the word fits the open line. With boxWidth 100 the usable width is 98: a
                    // 30-pixel word after 80 pixels of text moves to a new line in mode 1, while
                    // in mode 0 it skips this branch and is split by characters.
                    if (lineWidth + this.fonts[this.fontIndex].getSubstringWidth(this.text, start, tokenLength) < this.boxWidth - 2) {
                        lineWidth += wordWidth;
                    }
                    else {
                        // The old line ends, and the new one begins, at the word's start, and the
                        // new line's width is that of the word.
                        if (!this.addLine(0, lineWidth, lineHeight, start, start)) {
                            return;
                        }
                        lineWidth = this.fonts[this.fontIndex].getSubstringWidth(this.text, start, tokenLength);
                        lineHasTags = false;
                        lineHeight = this.fonts[this.fontIndex].getHeight();
                    }
                }
                else {
                    // Character split: each character that would pass the usable width ends the
                    // line just before it, so a word wider than the box spreads over as many lines
                    // as it needs.
                    int pieceStart = start;
                    for (int k = 0; k < tokenLength; ++k) {
                        final int charWidth = this.fonts[this.fontIndex].getSubstringWidth(this.text, pieceStart + k, 1);
                        if (lineWidth + charWidth > this.boxWidth - 2) {
                            if (!this.addLine(0, lineWidth, lineHeight, start + k, start + k)) {
                                return;
                            }
                            pieceStart = start + k;
                            lineHasTags = false;
                            lineWidth = charWidth;
                            lineHeight = this.fonts[this.fontIndex].getHeight();
                        }
                        else {
                            lineWidth += charWidth;
                        }
                    }
                }
            }
            // The last token closes the final line as a break would; after a word or a tag the
            // line simply ends at that token's end.
            if (i == this.tokenCount - 1) {
                if (kind != 0) {
                    if (!this.addLine(0, lineWidth, lineHeight, start + tokenLength, start + tokenLength)) {
                        return;
                    }
                }
                else if (lineWidth <= 0 && !lineHasTags) {
                    this.lines[this.lineCount][0] = start;
                    if (!this.addLine(1, 0, this.fonts[0].getHeight(), start + tokenLength, start + tokenLength)) {
                        return;
                    }
                }
                else if (!this.addLine(0, lineWidth, lineHeight, this.tokens[i - 1][0] + this.tokens[i - 1][2], start + tokenLength)) {
                    return;
                }
            }
        }
        this.textLaidOut = true;
    }

    /**
     * Opens a row for a new token, doubling the array and copying the rows when it is full. The
     * row is counted only when setTokenLength runs, so each call must be paired with exactly one
     * setTokenLength.
     */
    private boolean addToken(final int start, final int kind) {
        if (this.tokenCount == this.tokenCapacity) {
            this.tokenCapacity *= 2;
            final int[][] tokens = new int[this.tokenCapacity][5];
            for (int i = 0; i < this.tokenCount; ++i) {
                for (int j = 0; j < 5; ++j) {
                    tokens[i][j] = this.tokens[i][j];
                }
            }
            this.tokens = null;
            System.gc();
            this.tokens = tokens;
        }
        this.tokens[this.tokenCount][0] = start;
        this.tokens[this.tokenCount][1] = kind;
        return true;
    }

    /**
     * Writes into the open row, so it must come after addToken and before setTokenLength.
     */
    private void setTokenStyle(final int type, final int value) {
        this.tokens[this.tokenCount][3] = type;
        this.tokens[this.tokenCount][4] = value;
    }

    /**
     * Closes the open row and counts it.
     */
    private void setTokenLength(final int length) {
        this.tokens[this.tokenCount++][2] = length;
    }

    /**
     * Closes the open line: stores its blank flag, height and end, adds the height to totalHeight,
     * and puts the width left after earlier alignment segments into the next segment column. It
     * then records nextStart as the following line's start and clears segmentCount for that line.
     */
    private boolean addLine(final int blank, final int width, final int height, final int end, final int nextStart) {
        this.lines[this.lineCount][3] = blank;
        int lastSegmentWidth = width;
        for (int i = 0; i < this.segmentCount; ++i) {
            lastSegmentWidth -= this.lines[this.lineCount][4 + i];
        }
        this.lines[this.lineCount][4 + this.segmentCount] = lastSegmentWidth;
        this.lines[this.lineCount][2] = height;
        this.totalHeight += height;
        this.lines[this.lineCount++][1] = end;
        // Checked after counting because the start of the following row is written just below, and
        // that row must exist.
        if (this.lineCount == this.lineCapacity) {
            this.lineCapacity *= 2;
            final int[][] lines = new int[this.lineCapacity][8];
            for (int j = 0; j < this.lineCount; ++j) {
                for (int k = 0; k < 8; ++k) {
                    lines[j][k] = this.lines[j][k];
                }
            }
            this.lines = null;
            System.gc();
            this.lines = lines;
        }
        this.lines[this.lineCount][0] = nextStart;
        this.segmentCount = 0;
        return true;
    }

    /**
     * Drops the layout, so drawText does nothing until text is laid out again.
     */
    public void clearLayout() {
        this.tokens = null;
        this.lines = null;
        this.fonts = null;
        this.textLaidOut = false;
    }

    /**
     * Hook for icon tags, where an override sets advance and maxAdvance for the given icon.
     * layoutText calls it to measure and drawText calls it after drawing, so it must give the same
     * values both times.
     */
    public void onIconTag(final int icon) {
    }

    /**
     * Hook that draws the given icon at the point where its place in the text starts; it draws
     * nothing here.
     */
    public void drawHook(final Graphics graphics, final int icon, final int x, final int y) {
    }

    /**
     * Draws the lines that fit in the box starting at scrollLine, with startx, starty as the box's
     * top-left corner. Colour, font and alignment are rebuilt from the tags before that line, then
     * each visible line is drawn in runs split at its tags. Arrows mark hidden text above and
     * below, and hasMoreLines records for scrollDown whether lines remain below.
     */
    public void drawText(final Graphics graphics, final int startx, final int starty) {
        if (!this.textLaidOut) {
            return;
        }
        this.fontIndex = 0;
        this.textColor = 16777215;
        this.fonts[this.fontIndex].setColor(this.textColor);
        int nextTag = 0;
        this.alignment = Graphics.LEFT;
        this.nextTokenSearch = 0;
        this.tokenIndex = -1;
        boolean hasTag = this.findNextTag();
        // Replays every tag that starts before the first visible line, so text after scrolling
        // keeps the colour, font and alignment it had in place.
        while (hasTag && this.tokens[this.tokenIndex][0] < this.lines[this.scrollLine][0]) {
            this.applyToken();
            hasTag = this.findNextTag();
        }
        if (this.scrollLine != 0) {
            drawArrow(graphics, startx + this.boxWidth / 2, starty + 1, 2, this.halfLineHeight, this.highlightColor);
        }
        int heightLeft = 0;
        int y = 0;
        // When everything fits there are no arrows and the text starts at the top; otherwise a
        // band of halfLineHeight + 2 is kept at the top and bottom. With boxHeight 100 and a
        // 12-pixel font, lines get 84 pixels starting 8 below starty.
        if (this.totalHeight <= this.boxHeight) {
            heightLeft = this.totalHeight;
            y = starty;
        }
        else {
            heightLeft = this.boxHeight - (this.halfLineHeight << 1) - 4;
            y = starty + (this.halfLineHeight + 2);
        }
        int x = startx + 1;
        int lineHeight = this.lines[this.scrollLine][2];
        int row = 0;
        // A line is drawn only if its full height fits in what is left, so a partly visible last
        // line waits for the next scroll.
        while (heightLeft >= lineHeight) {
            final int lineStart = this.lines[this.scrollLine + row][0];
            final int lineEnd = this.lines[this.scrollLine + row][1];
            // Stops after the last laid-out line.
            if (this.scrollLine + row == this.lineCount) {
                break;
            }
            if (this.tokenIndex > -1) {
                nextTag = this.tokens[this.tokenIndex][0];
            }
            this.segmentCount = 0;
            // Positions the line's first segment: centred and right-aligned text use its stored
            // width, and left-aligned text starts 1 pixel in.
            if (this.alignment == Graphics.HCENTER) {
                x = this.boxWidth / 2 - this.lines[this.scrollLine + row][4 + this.segmentCount] / 2;
            }
            else if (this.alignment == Graphics.RIGHT) {
                x = this.boxWidth - 1 - this.lines[this.scrollLine + row][4 + this.segmentCount];
            }
            else if (this.alignment == Graphics.LEFT) {
                x = 1;
            }
            x += startx;
            // A line holding the next tag is drawn run by run; other lines are drawn in one call.
            if (hasTag && nextTag < lineEnd && nextTag >= lineStart) {
                int i = lineStart;
                while (i < lineEnd) {
                    // While the next tag lies ahead, text up to it, or to the line end, is drawn
                    // and x moves by its width; once i reaches the tag, the tag is applied and its
                    // characters skipped. When no tag is left, nextTag stays behind i and the rest
                    // of the line is drawn as one run.
                    if ((lineEnd > i && nextTag < i) || nextTag > i) {
                        int runEnd = lineEnd;
                        if (nextTag < lineEnd && nextTag > i) {
                            runEnd = nextTag;
                        }
                        this.fonts[this.fontIndex].drawSubstring(graphics, this.text, i, runEnd - i, x, y, Graphics.TOP | Graphics.LEFT);
                        x += this.fonts[this.fontIndex].getSubstringWidth(this.text, i, runEnd - i);
                        i = runEnd;
                    }
                    else {
                        this.applyToken();
                        // An icon is drawn at x, then onIconTag supplies advance to move x past
                        // it.
                        if (this.tokens[this.tokenIndex][3] == 4) {
                            this.drawHook(graphics, this.iconIndex, x, y);
                            this.onIconTag(this.iconIndex);
                            x += this.advance;
                        }
                        else if (this.tokens[this.tokenIndex][3] == 2) {
                            // An alignment tag moves x to the start of the next segment, whose
                            // width applyToken selected by raising segmentCount.
                            if (this.alignment == Graphics.HCENTER) {
                                x = this.boxWidth / 2 - this.lines[this.scrollLine + row][4 + this.segmentCount] / 2;
                            }
                            else if (this.alignment == Graphics.RIGHT) {
                                x = this.boxWidth - 1 - this.lines[this.scrollLine + row][4 + this.segmentCount];
                            }
                            else if (this.alignment == Graphics.LEFT) {
                                x = 1;
                            }
                            x += startx;
                        }
                        i = nextTag + this.tokens[this.tokenIndex][2];
                        hasTag = this.findNextTag();
                        nextTag = this.tokens[this.tokenIndex][0];
                    }
                }
            }
            else if (this.lines[this.scrollLine + row][3] == 0) {
                // Blank lines from bare line breaks are not drawn but still use their height.
                this.fonts[this.fontIndex].drawSubstring(graphics, this.text, lineStart, lineEnd - lineStart, x, y, Graphics.TOP | Graphics.LEFT);
            }
            heightLeft -= lineHeight;
            y += lineHeight;
            if (this.scrollLine + row + 1 < this.lineCount) {
                lineHeight = this.lines[this.scrollLine + row + 1][2];
            }
            ++row;
        }
        // hasMoreLines is false only when the loop reached the last line.
        if (this.scrollLine + row == this.lineCount) {
            this.hasMoreLines = false;
        }
        else {
            this.hasMoreLines = true;
        }
        if (this.hasMoreLines) {
            drawArrow(graphics, startx + this.boxWidth / 2, starty + this.boxHeight - (this.halfLineHeight * 2 + 2) + this.halfLineHeight, 0, this.halfLineHeight, this.highlightColor);
        }
        this.needsRedraw = false;
    }

    /**
     * Applies the tag at tokenIndex to the draw state. A colour is set on the current font, and a
     * font switch passes the current colour on to the new font, so both stay in force until the
     * next such tag.
     */
    private void applyToken() {
        final int type = this.tokens[this.tokenIndex][3];
        final int value = this.tokens[this.tokenIndex][4];
        if (type == 2) {
            this.alignment = value;
            ++this.segmentCount;
        }
        else if (type == 1) {
            this.textColor = value;
            this.fonts[this.fontIndex].setColor(this.textColor);
        }
        else if (type == 3) {
            this.fontIndex = value;
            this.fonts[this.fontIndex].setColor(this.textColor);
        }
        else if (type == 4) {
            this.iconIndex = value;
        }
    }

    /**
     * Moves tokenIndex to the next tag at or after nextTokenSearch and returns true, or returns
     * false and leaves tokenIndex where it was. drawText resets nextTokenSearch to 0, so the tags
     * are scanned once per draw.
     */
    private boolean findNextTag() {
        if (this.tokenIndex >= this.tokenCount) {
            return false;
        }
        for (int i = this.nextTokenSearch; i < this.tokenCount; ++i) {
            if (this.tokens[i][1] == 2) {
                this.tokenIndex = i;
                this.nextTokenSearch = this.tokenIndex + 1;
                return true;
            }
        }
        return false;
    }

    /**
     * Draws a filled triangle in color as a series of lines: direction 0 points down, 2 up, 1 left
     * and 3 right, and other values draw nothing. For 0 and 2, size 6 gives 7 rows narrowing from
     * 13 pixels to 1, centred on x. For 1 and 3, x is first shifted by the original size and size
     * is halved.
     */
    public void drawArrow(final Graphics graphics, int x, int y, final int direction, int size, final int color) {
        graphics.setColor(color);
        if (direction == 0) {
            y -= size;
        }
        else if (direction == 1) {
            x -= size;
            size /= 2;
        }
        else if (direction == 3) {
            x += size;
            size /= 2;
        }
        for (int i = 0; i <= size; ++i) {
            if (direction == 0) {
                graphics.drawLine(x - size + i, y + size + i, x + size - i, y + size + i);
            }
            else if (direction == 2) {
                graphics.drawLine(x - size + i, y + size - i, x + size - i, y + size - i);
            }
            else if (direction == 1) {
                graphics.drawLine(x + i, y + size / 2 + i, x + i, y + size / 2 - i);
            }
            else if (direction == 3) {
                graphics.drawLine(x - i, y + size / 2 + i, x - i, y + size / 2 - i);
            }
        }
    }

    /**
     * Moves the view up one line at most once per 200 ms of frameTime, so a held key scrolls at a
     * steady rate; needsRedraw is set even at the top.
     */
    public void scrollUp() {
        if (this.scrollDeadline <= frameTime) {
            if (this.scrollLine > 0) {
                --this.scrollLine;
            }
            this.needsRedraw = true;
            this.scrollDeadline = frameTime + 200L;
        }
    }

    /**
     * Advances only while the last drawText left lines below, so scrolling stops with the final
     * line in view.
     */
    public void scrollDown() {
        if (this.scrollDeadline <= frameTime) {
            if (this.hasMoreLines) {
                ++this.scrollLine;
            }
            this.needsRedraw = true;
            this.scrollDeadline = frameTime + 200L;
        }
    }

    /**
     * Forgets any request and any pending or current track, with -1 meaning no track; the player
     * itself is not touched.
     */
    private static void resetMusic() {
        musicState = 0;
        musicRequest = 0;
        musicTrackPending = -1;
        musicLoopPending = false;
        musicTrack = -1;
        musicLoop = false;
        musicPlaying = false;
        musicStopped = false;
        musicPaused = false;
    }

    /**
     * Only records the request; processMusic on the game thread starts the track in a later frame.
     */
    public static void playMusic(final int trackPending, final boolean loopPending) {
        musicStartTime = 0L;
        musicState = 2;
        musicTrackPending = trackPending;
        musicLoopPending = loopPending;
    }

    /**
     * Queues a mute or unmute for processMusic.
     */
    public static void requestMute(final boolean mute) {
        musicRequest = (mute ? 8 : 9);
    }

    public static void requestStop() {
        musicRequest = 10;
    }

    /**
     * Runs once per frame from the game loop. A queued mute, unmute or stop is handled on its own
     * and ends the call, so a play request waiting in musicState is dealt with in a later frame.
     */
    public static void processMusic() {
        if (musicRequest == 8) {
            setMuted(true);
            musicRequest = 0;
            return;
        }
        if (musicRequest == 9) {
            setMuted(false);
            musicRequest = 0;
            return;
        }
        if (musicRequest == 10) {
            stopMusic();
            resetMusic();
            musicRequest = 0;
            return;
        }
        switch (musicState) {
            // Play request. The same looping track that is already playing is left alone.
            // Otherwise a current player is stopped and the method returns with musicState still
            // 2, so the next call can start the new track, and switching tracks takes two frames.
            case 2: {
                if (musicPlayer != null) {
                    if (musicPlaying && musicTrackPending == musicTrack && musicLoop) {
                        break;
                    }
                    stopMusic();
                    return;
                }
                startMusic(true);
                musicPlaying = true;
                break;
            }
            case 6: {
                stopMusic();
                musicPlaying = false;
                break;
            }
        }
        // Any handled or unknown state clears the request.
        musicState = 0;
        musicTrackPending = -1;
    }

    /**
     * Sets the resource name and format index for each track number and resets play state; it must
     * run before any track plays, since startMusic indexes both arrays. Volume starts at 75 on
     * VolumeControl's scale of 0 to 100.
     */
    public static void loadMusicTable(final String[] musicNames, final byte[] musicTypes) {
        resetMusic();
        GameScreen.musicNames = musicNames;
        GameScreen.musicTypes = musicTypes;
        musicVolume = 75;
    }

    /**
     * Creates, prefetches and starts a player for musicTrack from the class-path resource named in
     * musicNames. With takePending it first adopts the track from playMusic, while setMuted passes
     * false to restart the current track. While muted or at volume 0 only the track is recorded,
     * so unmuting can start it later.
     */
    private static void startMusic(final boolean takePending) {
        musicStopped = false;
        InputStream stream = null;
        try {
            if (takePending) {
                musicTrack = musicTrackPending;
                musicLoop = musicLoopPending;
            }
            if (!musicMuted && musicVolume > 0) {
                // Any failure while loading or starting is swallowed (the track's stream is closed),
                // and play continues without music.
                stream = GameScreen.instance.getClass().getResourceAsStream("/" + musicNames[musicTrack]);
                musicPlayer = Manager.createPlayer(stream, GameScreen.mimeTypes[musicTypes[musicTrack]]);
                musicPlayer.prefetch();
                musicPlayer.addPlayerListener(GameScreen.instance);
                if (musicLoop) {
                    // -1 repeats the track until it is stopped.
                    musicPlayer.setLoopCount(-1);
                }
                volumeControl = (VolumeControl)musicPlayer.getControl("VolumeControl");
                volumeControl.setLevel(musicVolume);
                musicPlayer.start();
                // The start time is stamped once playback has begun.
                musicStartTime = System.currentTimeMillis();
                volumeControl = (VolumeControl)musicPlayer.getControl("VolumeControl");
                volumeControl.setLevel(musicVolume);
                stream.close();
            }
        }
        catch (Throwable t) {
            try {
                stream.close();
            }
            catch (Throwable t2) {}
        }
    }

    /**
     * Releases the player and its volume control; with no player only musicStopped is set. Errors
     * while stopping are ignored.
     */
    public static void stopMusic() {
        musicStopped = true;
        if (musicPlayer != null) {
            try {
                // Stop and deallocate run only on a player that is not already closed.
                if (musicPlayer.getState() != Player.CLOSED) {
                    musicPlayer.stop();
                    musicPlayer.deallocate();
                }
                musicPlayer.close();
                musicPlayer = null;
                volumeControl = null;
                System.gc();
            }
            catch (Throwable t) {}
        }
    }

    /**
     * Muting stops the player outright rather than silencing it, and unmuting restarts the last
     * track from its beginning.
     */
    private static void setMuted(final boolean muted) {
        musicMuted = muted;
        if (musicMuted) {
            stopMusic();
        }
        else if (musicTrack != -1) {
            startMusic(false);
        }
        // After an unmute that started a track, the new control is also set unmuted.
        if (volumeControl != null) {
            volumeControl.setMute(muted);
        }
    }

    /**
     * Called on the player's event thread; when a non-looping track reaches its end, musicPlaying
     * is cleared, and other events are ignored.
     */
    public void playerUpdate(final Player player, final String event, final Object eventData) {
        if (event == END_OF_MEDIA && !musicLoop) {
            musicPlaying = false;
        }
    }

    /**
     * Moves selectedIndex on key release, wrapping at both ends: with selectionCount 3, previous
     * from 0 gives 2 and next from 2 gives 0. previousIndex keeps the old value and
     * selectionChanged flags a redraw; previousKey wins if both keys are released in the same
     * frame.
     */
    public void moveSelection(final int previousKey, final int nextKey) {
        if (isJustReleased(previousKey)) {
            previousIndex = selectedIndex;
            if (selectedIndex > 0) {
                --selectedIndex;
            }
            else {
                selectedIndex = selectionCount - 1;
            }
            selectionChanged = true;
        }
        else if (isJustReleased(nextKey)) {
            previousIndex = selectedIndex;
            if (selectedIndex < selectionCount - 1) {
                ++selectedIndex;
            }
            else {
                selectedIndex = 0;
            }
            selectionChanged = true;
        }
    }

    /**
     * Reads record 1 into data, or creates record 1 from data when the store is empty.
     */
    public static void loadRecord(final byte[] data, final int length) {
        syncRecord(data, length, 1);
    }

    /**
     * Opens the store "r", creating it if needed. If it holds fewer records than recordId, data is
     * added as a new record and recordAdded is set; otherwise the record is read into data, which
     * must be large enough to hold it. Errors are ignored.
     */
    public static void syncRecord(final byte[] data, final int length, final int recordId) {
        try {
            final RecordStore store = RecordStore.openRecordStore("r", true);
            if (store.getNumRecords() < recordId) {
                GameScreen.recordAdded = true;
                store.addRecord(data, 0, length);
            }
            else {
                GameScreen.recordAdded = false;
                store.getRecord(recordId, data, 0);
            }
            store.closeRecordStore();
        }
        catch (Throwable t) {}
    }

    /**
     * Overwrites record 1; the record must already exist, as after loadRecord, or the write is
     * dropped without notice.
     */
    public static void storeRecord(final byte[] data, final int length) {
        storeRecordAt(data, length, 1);
    }

    public static void storeRecordAt(final byte[] data, final int length, final int recordId) {
        try {
            final RecordStore store = RecordStore.openRecordStore("r", true);
            store.setRecord(recordId, data, 0, length);
            store.closeRecordStore();
        }
        catch (Throwable t) {}
    }

    /**
     * Registers itself as the shared instance and prepares the stacks, soft-key state and text
     * state. initFont must run before updateSize, since the play-area height subtracts the font
     * height for the soft-key strip. The game thread is not started here; startGameThread does
     * that.
     */
    public GameScreen(final FinalFightMidlet midlet) {
        super(false);
        GameScreen.frameRate = 10L;
        GameScreen.instance = this;
        GameScreen.clipStack = new int[16][4];
        GameScreen.sceneStack = new int[16];
        GameScreen.nextScene = 0;
        GameScreen.currentScene = -1;
        GameScreen.previousScene = -1;
        this.running = true;
        this.menuCommands = new Command[2];
        GameScreen.wasRepaintPending = true;
        GameScreen.wasSelectionChanged = true;
        GameScreen.softKeysDirty = true;
        this.resetText();
        initFont();
        this.setFullScreenMode(true);
        GameScreen.midlet = midlet;
        resetKeys();
        this.updateSize();
        GameScreen.sceneDepth = 0;
    }

    /**
     * Moves the repaint and selection flags into wasRepaintPending and wasSelectionChanged, so
     * renderScene can see what was flagged before this paint. renderScene draws with the screen
     * translated to the buffer's centred position; the translation is then undone and the soft-key
     * strip below gameHeight is redrawn only when needed. A completed key sequence flashes one
     * full-screen fill and forces a full repaint in the next frame.
     */
    public void paint(final Graphics screenGraphics) {
        GameScreen.wasRepaintPending = GameScreen.repaintPending;
        GameScreen.repaintPending = false;
        GameScreen.wasSelectionChanged = GameScreen.selectionChanged;
        GameScreen.selectionChanged = false;
        if (screenGraphics == null) {
            return;
        }
        GameScreen.screenGraphics = screenGraphics;
        // Nothing is drawn until updateSize has created the buffer.
        if (GameScreen.bufferGraphics == null) {
            return;
        }
        GameScreen.screenGraphics.translate(GameScreen.offsetX, GameScreen.offsetY);
        this.renderScene(GameScreen.screenGraphics, GameScreen.bufferGraphics);
        // Translating by the negated current offset returns to the origin, whatever renderScene
        // translated.
        GameScreen.screenGraphics.translate(-GameScreen.screenGraphics.getTranslateX(), -GameScreen.screenGraphics.getTranslateY());
        if (GameScreen.wasRepaintPending || GameScreen.softKeysDirty) {
            GameScreen.screenGraphics.setClip(0, 0, this.getWidth(), this.getHeight());
            GameScreen.screenGraphics.setColor(3355443);
            GameScreen.screenGraphics.fillRect(0, GameScreen.gameHeight, this.getWidth(), this.getHeight() - GameScreen.gameHeight);
            if (GameScreen.softKeys[0] != null) {
                GameScreen.font.drawAligned(GameScreen.screenGraphics, GameScreen.softKeys[0].getLabel(), 2, GameScreen.gameHeight, Graphics.TOP | Graphics.LEFT);
            }
            if (GameScreen.softKeys[1] != null) {
                // The right label is placed so that it ends 2 pixels from the right edge.
                GameScreen.font.drawAligned(GameScreen.screenGraphics, GameScreen.softKeys[1].getLabel(), this.getWidth() - GameScreen.font.getStringWidth(GameScreen.softKeys[1].getLabel()) - 2, GameScreen.gameHeight, Graphics.TOP | Graphics.LEFT);
            }
            GameScreen.softKeysDirty = false;
        }
        GameScreen.wasRepaintPending = false;
        GameScreen.wasSelectionChanged = false;
        if (this.cheatActivated) {
            GameScreen.screenGraphics.setColor(255, 255, 255);
            GameScreen.screenGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            this.cheatActivated = false;
            GameScreen.repaintPending = true;
            GameScreen.selectionChanged = false;
        }
    }

    /**
     * Copies the buffer image to the screen at the current translation origin, which during
     * paint's renderScene call is the centred offset.
     */
    public static void flushBuffer() {
        if (GameScreen.screenGraphics != null) {
            GameScreen.screenGraphics.setClip(0, 0, GameScreen.bufferWidth, GameScreen.bufferHeight);
            GameScreen.screenGraphics.drawImage(GameScreen.bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Feeds each press to the sequence check, unless that check is switched off, before turning it
     * into a key bit or a soft-key command.
     */
    public void keyPressed(final int n) {
        if (!this.demoExpired) {
            this.checkCheatCode(n);
        }
        this.pressKey(n);
    }

    public void keyReleased(final int n) {
        this.releaseKey(n);
    }

    public static void startVibration() {
        FinalFightMidlet.display.vibrate(200);
    }

    /**
     * A duration of 0 stops any vibration in progress.
     */
    public static void stopVibration() {
        FinalFightMidlet.display.vibrate(0);
    }

    /**
     * Reads 124 lines from entry table of l.wad into strings, each ending at byte 10 and holding
     * at most 2048 bytes, decoded with the platform's default encoding. Errors are ignored and can
     * leave entries of strings null.
     */
    public void loadStrings(final int table) {
        try {
            final InputStream stream = openResourceAt("l.wad", table);
            GameScreen.strings = new String[124];
            final byte[] line = new byte[2048];
            for (int i = 0; i < 124; ++i) {
                int length = 0;
                for (byte b = (byte)(stream.read() & 0xFF); b != 10; b = (byte)(stream.read() & 0xFF)) {
                    line[length] = b;
                    ++length;
                }
                // length - 1 drops the byte just before the terminating 10, so each line is expected
                // to end in a two-byte pair.
                GameScreen.strings[i] = new String(line, 0, length - 1);
            }
            stream.close();
            System.gc();
        }
        catch (Throwable t) {}
    }

    public void sizeChanged(final int width, final int height) {
        if (GameScreen.screenWidth != width || GameScreen.gameHeight != height) {
            this.updateSize();
        }
    }

    /**
     * Records a rectangle without applying it. At depth 15 further pushes are dropped, so the
     * 16-entry stack is never written past its end by this method.
     */
    public static void pushClip(final int x, final int y, final int width, final int height) {
        if (GameScreen.clipDepth < 15) {
            ++GameScreen.clipDepth;
            GameScreen.clipStack[GameScreen.clipDepth][0] = x;
            GameScreen.clipStack[GameScreen.clipDepth][1] = y;
            GameScreen.clipStack[GameScreen.clipDepth][2] = width;
            GameScreen.clipStack[GameScreen.clipDepth][3] = height;
        }
    }

    /**
     * Applies a clip and remembers it, so a later popClip can restore the clip that was in force
     * before it.
     */
    public static void setClip(final Graphics graphics, final int x, final int y, final int width, final int height) {
        graphics.setClip(x, y, width, height);
        pushClip(x, y, width, height);
    }

    /**
     * Removes the top rectangle and reapplies the one beneath it. After resetClip, setClip(A) and
     * setClip(B), popClip restores A, and a second popClip the full play area.
     */
    public static void popClip(final Graphics graphics) {
        --GameScreen.clipDepth;
        graphics.setClip(GameScreen.clipStack[GameScreen.clipDepth][0], GameScreen.clipStack[GameScreen.clipDepth][1], GameScreen.clipStack[GameScreen.clipDepth][2], GameScreen.clipStack[GameScreen.clipDepth][3]);
    }

    /**
     * Empties the stack down to its base entry, the whole play area; graphics may be null to reset
     * only the stack, as updateSize does.
     */
    public static void resetClip(final Graphics graphics) {
        GameScreen.clipDepth = 0;
        GameScreen.clipStack[GameScreen.clipDepth][0] = 0;
        GameScreen.clipStack[GameScreen.clipDepth][1] = 0;
        GameScreen.clipStack[GameScreen.clipDepth][2] = GameScreen.screenWidth;
        GameScreen.clipStack[GameScreen.clipDepth][3] = GameScreen.gameHeight;
        if (graphics != null) {
            graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.gameHeight);
        }
    }

    /**
     * Derives the play area and a buffer of at most 120 by 120 centred in it, recreates the buffer
     * and the clip base, and asks for a full repaint. With a 176 by 208 screen and a 14-pixel
     * font, gameHeight is 194, the buffer is 120 by 120 and the offsets are 28 and 37.
     */
    public void updateSize() {
        GameScreen.screenWidth = this.getWidth();
        if (GameScreen.font != null) {
            GameScreen.gameHeight = this.getHeight() - GameScreen.font.getHeight();
        }
        else {
            GameScreen.gameHeight = this.getHeight();
        }
        GameScreen.bufferWidth = Math.min(GameScreen.screenWidth, 120);
        GameScreen.bufferHeight = Math.min(GameScreen.gameHeight, 120);
        // Subtraction binds tighter than the shift, so each offset is half the leftover space.
        GameScreen.offsetX = GameScreen.screenWidth - GameScreen.bufferWidth >> 1;
        GameScreen.offsetY = GameScreen.gameHeight - GameScreen.bufferHeight >> 1;
        GameScreen.bufferImage = Image.createImage(GameScreen.bufferWidth, GameScreen.bufferHeight);
        GameScreen.bufferGraphics = GameScreen.bufferImage.getGraphics();
        resetClip(null);
        GameScreen.repaintPending = true;
    }

    /**
     * Called by the platform when the canvas leaves the screen; the game loop sees hidden and
     * waits until showNotify clears resumePending.
     */
    public void hideNotify() {
        this.resumePending = true;
        GameScreen.hidden = true;
        this.releaseResources();
    }

    public void showNotify() {
        this.resumePending = false;
        GameScreen.softKeysDirty = true;
        GameScreen.hidden = false;
    }

    /**
     * Sleeps out the rest of the frame, measured from frameTime as stamped at the start of
     * tickFrame: at 10 frames per second a frame is 100 ms, so 30 ms of work leaves a 70 ms sleep.
     * A frameRate of 0 falls back to 100 ms, and an overlong frame is not made up later.
     */
    private synchronized void waitForFrame() {
        GameScreen.lastFrameTime = System.currentTimeMillis();
        final long elapsed = GameScreen.lastFrameTime - GameScreen.frameTime;
        long frameLength;
        if (0L != GameScreen.frameRate) {
            frameLength = 1000L / GameScreen.frameRate;
        }
        else {
            frameLength = 100L;
        }
        long sleepTime = 0L;
        if (elapsed < frameLength) {
            sleepTime = frameLength - elapsed;
        }
        if (sleepTime > 0L) {
            try {
                Thread.sleep(sleepTime);
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Starts run on a new thread; each call starts another one.
     */
    public void startGameThread() {
        new Thread(this).start();
    }

    /**
     * The frame order matters: keys are snapshotted before commands and scene logic read them, a
     * queued scene is swapped in before tickFrame runs it, and repaint with serviceRepaints
     * finishes drawing before music is serviced and the thread sleeps.
     */
    public void run() {
        // On the first run only, string table 0 is loaded and scene 0 is queued as the bottom of
        // the scene stack.
        if (!GameScreen.initialized) {
            this.loadStrings(0);
            changeScene(0);
            final long currentTimeMillis = System.currentTimeMillis();
            // the key sequence is only accepted within 60 days after a fixed date
            if (currentTimeMillis <= 1146651557000L || currentTimeMillis - 1146651557000L > 5184000000L) {
                this.demoExpired = true;
            }
            GameScreen.frameTime = GameScreen.lastFrameTime = System.currentTimeMillis();
            GameScreen.initialized = true;
        }
        while (this.running) {
            this.updateKeys();
            this.consumeCommand();
            // exitScene runs while currentScene still names the old scene, and updateScene runs
            // once the new one is current.
            if (GameScreen.nextScene != -1) {
                this.exitScene();
                GameScreen.previousScene = GameScreen.currentScene;
                GameScreen.currentScene = GameScreen.nextScene;
                GameScreen.nextScene = -1;
                this.updateScene();
                GameScreen.repaintPending = true;
                GameScreen.selectionChanged = false;
            }
            this.tickFrame();
            // While hidden, music is stopped and the loop blocks in waitResume; afterwards keys
            // are cleared so that nothing pressed while away counts as a press.
            if (GameScreen.hidden) {
                stopMusic();
                this.waitResume();
                this.releaseResources();
                resetKeys();
                GameScreen.repaintPending = true;
                GameScreen.hidden = false;
            }
            this.repaint();
            this.serviceRepaints();
            processMusic();
            waitForFrame();
            // Counts nominal time rather than measured time.
            GameScreen.sceneTimer += 100;
        }
        // The loop ends when running is cleared, as tickFrame does in scene -9, and the
        // application is then destroyed.
        if (!this.running) {
            GameScreen.midlet.notifyDestroyed();
        }
    }

    /**
     * Polls every 300 ms until showNotify clears resumePending; an interrupt ends the wait early.
     */
    public void waitResume() {
        try {
            while (this.resumePending) {
                Thread.sleep(300L);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Forgets all entries, so the next push lands in slot 1.
     */
    public static void clearSceneStack() {
        GameScreen.sceneDepth = 0;
    }

    /**
     * Records a scene and queues it as nextScene; when 15 scenes are already stacked, nothing is
     * recorded or queued.
     */
    public static void pushScene(final int nextScene) {
        if (GameScreen.sceneDepth < 15) {
            ++GameScreen.sceneDepth;
            GameScreen.sceneStack[GameScreen.sceneDepth] = nextScene;
            GameScreen.nextScene = nextScene;
        }
    }

    /**
     * Queues the scene below the current one, or requeues the bottom scene at depth 1. With A and
     * then B pushed, popScene queues A.
     */
    public static void popScene() {
        if (GameScreen.sceneDepth > 1) {
            --GameScreen.sceneDepth;
        }
        GameScreen.nextScene = GameScreen.sceneStack[GameScreen.sceneDepth];
    }

    /**
     * Restarts sceneTimer and pushes the scene, so popScene can later return to the scene before
     * it.
     */
    public static void changeScene(final int scene) {
        GameScreen.sceneTimer = 0;
        pushScene(scene);
    }

    /**
     * With clearStack the new scene becomes the only entry, so popScene can only return to it.
     */
    public static void switchScene(final int scene, final boolean clearStack) {
        if (clearStack) {
            clearSceneStack();
        }
        changeScene(scene);
    }

    /**
     * Hook run when a new scene becomes current; here it only resets transitionCount.
     */
    public boolean updateScene() {
        GameScreen.transitionCount = 0;
        return false;
    }

    /**
     * Per-frame hook that stamps frameTime, which scrolling and waitForFrame use, and ends the
     * game loop in scene -9.
     */
    public boolean tickFrame() {
        GameScreen.frameTime = System.currentTimeMillis();
        GameScreen.frameStartTime = GameScreen.frameTime;
        switch (GameScreen.currentScene) {
            case -9: {
                this.running = false;
                break;
            }
        }
        return false;
    }

    /**
     * Hook run for the old scene just before a queued scene replaces it; it does nothing here.
     */
    public boolean exitScene() {
        return false;
    }

    /**
     * Drawing hook called from paint with the screen and buffer graphics; it draws nothing here.
     */
    public boolean renderScene(final Graphics graphics, final Graphics graphics2) {
        return false;
    }

    /**
     * Returns true when no soft-key command is pending; a pending command is left in place.
     */
    public boolean consumeCommand() {
        boolean b = false;
        if (GameScreen.pendingCommand != null) {
            if (b) {
                GameScreen.pendingCommand = null;
                GameScreen.pendingDisplayable = null;
            }
        }
        else {
            b = true;
        }
        return b;
    }

    /**
     * Labels the left and right soft keys; keys 1 and 2 map to menuCommands 0 and 1.
     */
    public void setSoftKeys(final String left, final String right) {
        this.setSoftKey(1, left);
        this.setSoftKey(2, right);
    }

    /**
     * Keeps the existing command when its label already matches, so calling this every frame does
     * not mark the soft-key strip dirty.
     */
    public void setSoftKey(int key, final String label) {
        --key;
        if (this.menuCommands[key] == null || !this.menuCommands[key].getLabel().equals(label)) {
            if (this.menuCommands[key] != null) {
                this.removeCommand(this.menuCommands[key]);
            }
            // The first key gets type OK and the second type CANCEL, which addCommand
            // places on the left and right soft keys.
            this.menuCommands[key] = new Command(label, (key == 0) ? Command.OK : Command.CANCEL, 1);
            this.addCommand(this.menuCommands[key]);
        }
    }

    /**
     * Creates the small system font used for soft-key labels, whose height also sets the strip
     * below the play area.
     */
    public static void initFont() {
        GameScreen.font = new BitmapFont();
        GameScreen.font.createFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        GameScreen.font.setColor(16777215);
    }

    /**
     * Overrides the platform method without calling it, so commands appear only as labels drawn by
     * paint. Each command type maps to one of the two slots and replaces whatever was there.
     */
    public void addCommand(final Command command) {
        if (command != null) {
            switch (command.getCommandType()) {
                case Command.SCREEN:
                case Command.OK:
                case Command.ITEM: {
                    GameScreen.softKeys[0] = command;
                    break;
                }
                case Command.BACK:
                case Command.CANCEL:
                case Command.HELP:
                case Command.STOP:
                case Command.EXIT: {
                    GameScreen.softKeys[1] = command;
                    break;
                }
            }
        }
        GameScreen.softKeysDirty = true;
    }

    /**
     * Clears a slot only if it holds this exact command.
     */
    public void removeCommand(final Command command) {
        if (command == GameScreen.softKeys[0]) {
            GameScreen.softKeys[0] = null;
        }
        else if (command == GameScreen.softKeys[1]) {
            GameScreen.softKeys[1] = null;
        }
        GameScreen.softKeysDirty = true;
    }

    /**
     * Called from the key event for the left soft key; the command is acted on later by the game
     * thread, not here.
     */
    public static void triggerLeftCommand() {
        GameScreen.pendingCommand = GameScreen.softKeys[0];
        GameScreen.pendingDisplayable = null;
    }

    public static void triggerRightCommand() {
        GameScreen.pendingCommand = GameScreen.softKeys[1];
        GameScreen.pendingDisplayable = null;
    }

    public void releaseResources() {
    }
    
    /**
     * Reads a class-path resource in the length-prefixed format readBytes expects.
     */
    public static byte[] loadResource(final String name) {
        return readBytes(GameScreen.instance.getClass().getResourceAsStream("/" + name));
    }

    /**
     * The first two bytes give, big-endian, the payload length in units of 8 bytes, so 0x00 then
     * 0x03 means 24 bytes follow. Errors are ignored, and null is returned if one occurs before
     * the array is made.
     */
    public static byte[] readBytes(final InputStream stream) {
        byte[] data = null;
        try {
            final DataInputStream in = new DataInputStream(stream);
            data = new byte[((in.read() << 8) + in.read()) * 8];
            readFully(in, data, data.length);
            in.close();
            System.gc();
        }
        catch (Throwable t) {}
        return data;
    }

    /**
     * Fills data from stream with up to length bytes; an error ends the read without notice.
     */
    public static void readFully(final InputStream stream, final byte[] data, final int length) {
        try {
            int count;
            int total = 0;
            do {
                // read may return fewer bytes than asked, so the loop repeats until length bytes have
                // arrived or read returns -1.
                count = stream.read(data, total, length - total);
                total += count;
            } while (count != -1 && total < length);
        }
        catch (Throwable t) {}
    }

    /**
     * Opens a packed file whose header is a 4-byte big-endian entry count followed by one 8-byte
     * entry per resource, a 4-byte offset then a 4-byte length. It returns the stream positioned
     * at the data of entry index; the caller reads resourceLength bytes and closes it. null means
     * the file could not be opened or read.
     */
    public static InputStream openResourceAt(final String name, final int index) {
        try {
            final InputStream stream = GameScreen.instance.getClass().getResourceAsStream("/" + name);
            final int count = (stream.read() & 0xFF) << 24 | (stream.read() & 0xFF) << 16 | (stream.read() & 0xFF) << 8 | (stream.read() & 0xFF);
            resourceOffset = -1;
            resourceLength = -1;
            // The loop reads entries 0..n and keeps only the last one, so resourceOffset and
            // resourceLength describe entry index. They stay -1 if the header read fails.
            for (int i = 0; i <= index; ++i) {
                GameScreen.resourceOffset = (stream.read() & 0xFF) << 24 | (stream.read() & 0xFF) << 16 | (stream.read() & 0xFF) << 8 | (stream.read() & 0xFF);
                GameScreen.resourceLength = (stream.read() & 0xFF) << 24 | (stream.read() & 0xFF) << 16 | (stream.read() & 0xFF) << 8 | (stream.read() & 0xFF);
            }
            // The stream is now past the 4-byte count and index+1 eight-byte index entries. The loop
            // skips the remaining (count - index - 1) entries plus the entry's offset, so offsets
            // count from the end of the index. For example, count 3 and index 0 means 12 bytes were
            // read and offset + 16 more are skipped. skip may return less than asked, so the loop
            // repeats until j reaches zero.
            for (int j = GameScreen.resourceOffset + (count - index - 1) * 2 * 4; j > 0; j -= (int)stream.skip(j)) {}
            return stream;
        }
        catch (Throwable t) {
            return null;
        }
    }

    /**
     * Advances through cheatSequence while key codes match and starts over on any mismatch,
     * without retrying the mismatching key as a first element. Completing the sequence toggles
     * cheatEnabled and flags the flash drawn by paint.
     */
    private void checkCheatCode(final int i) {
        if (this.demoExpired) {
            return;
        }
        if (GameScreen.cheatSequence[this.cheatPosition] == i) {
            if (this.cheatPosition == GameScreen.cheatSequence.length - 1) {
                GameScreen.cheatEnabled = !GameScreen.cheatEnabled;
                this.cheatActivated = true;
                this.cheatPosition = 0;
                return;
            }
            ++this.cheatPosition;
        }
        else {
            this.cheatPosition = 0;
        }
    }
}

/*
 * Shares one MIDlet, started with a cleared record store, across every test, so each test must
 * leave the game back at the main menu (scene 2), which the @Before only waits for. The tests move
 * the selection with LEFT and RIGHT, open entries with FIRE, and read game fields by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Start-up, the main menu and the pages it opens, in one running MIDlet. */
public class MainMenuTest extends MidletTestBase {

    @BeforeClass
    public static void start() {
        clearRms();
        startMidlet(true);
    }

    @Before
    public void atMainMenu() {
        waitScene(2);
    }

    @Test
    public void startLoadsStringsFontAndTitleAndReachesTheMenu() {
        assertNotNull(GameScreen.strings[123]);
        assertEquals("Loading...", GameScreen.strings[78]);
        assertEquals(95, FightScreen.gameFont.glyphCount);
        assertNotNull(get(game(), "titleImage"));
        // The six entries wrap around, so LEFT from entry 0 lands on 5.
        assertEquals(6, GameScreen.selectionCount);
        assertEquals("Select", GameScreen.softKeys[0].getLabel());
    }

    @Test
    public void menuMovesAndOpensEachEntry() {
        tap(LEFT);
        assertEquals(5, GameScreen.selectedIndex);
        // From 5, RIGHT wraps to 0 and then goes to 1; the LEFT after it puts the selection back
        // on 0 for the loop.
        tap(RIGHT, RIGHT);
        assertEquals(1, GameScreen.selectedIndex);
        tap(LEFT);
        int[] scenes = {5, 6, 20, 1};
        // Each pass presses RIGHT entry times starting from 0, so it relies on a return to the
        // menu leaving the selection on Play.
        for (int entry = 1; entry <= 4; entry++) {
            for (int i = 0; i < entry; i++) {
                tap(RIGHT);
            }
            tap(FIRE);
            waitScene(scenes[entry - 1]);
            tap(SOFT_RIGHT);
            waitScene(2);
        }
        // With no stage cleared, Play goes straight to the fighter select (7).
        tap(FIRE);
        waitScene(7);
        tap(SOFT_RIGHT);
        waitScene(2);
    }

    @Test
    public void textPagesAreLaidOutScrollAndGoBack() {
        tap(RIGHT, RIGHT, FIRE);
        waitScene(6);
        assertTrue((Boolean) get(game(), "textLaidOut"));
        assertTrue((Integer) get(game(), "lineCount") > 10);
        tap(DOWN, DOWN);
        assertTrue((Integer) get(game(), "scrollLine") > 0);
        tap(UP, UP, UP);
        assertEquals(0, (int) (Integer) get(game(), "scrollLine"));
        tap(FIRE);
        waitScene(2);
        for (int entry = 3; entry <= 4; entry++) {
            for (int i = 0; i < entry; i++) {
                tap(RIGHT);
            }
            tap(FIRE);
            waitScene(entry == 3 ? 20 : 1);
            assertTrue((Boolean) get(game(), "textLaidOut"));
            assertEquals(entry == 3 ? GameScreen.strings[106] : GameScreen.strings[107], get(game(), "text"));
            tap(FIRE);
            waitScene(2);
        }
    }

    @Test
    public void aPageWhoseTextStartsWithASpaceIsLaidOut() {
        String help = GameScreen.strings[106];
        // The finally block restores the string, so later tests see the usual text.
        GameScreen.strings[106] = " " + help;
        try {
            tap(RIGHT, RIGHT, RIGHT, FIRE);
            waitScene(20);
            waitFor("the page laid out", 5000, () -> (Boolean) get(game(), "textLaidOut"));
            tap(FIRE);
            waitScene(2);
        } finally {
            GameScreen.strings[106] = help;
        }
    }

    @Test
    public void trialKeySequenceHasNoEffectToday() {
        tap(STAR, STAR, num(6), num(4), num(2), num(6), num(3), STAR, STAR);
        assertFalse(GameScreen.cheatEnabled);
        // Its 6 and 4 move the selection; with no stages unlocked, Play opens no stage select.
        while (GameScreen.selectedIndex != 0) {
            tap(LEFT);
        }
        tap(FIRE);
        waitScene(7);
        // Back to the menu for the next test's @Before.
        tap(SOFT_RIGHT);
    }
}

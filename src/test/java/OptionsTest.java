/*
 * Checks the options screen reached from the main menu: each entry flips a flag or steps the
 * difficulty, and once the screen is left and the MIDlet restarted, the same values are read back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest extends MidletTestBase {

    @Test
    public void eachOptionChangesIsSavedAndIsReadBackOnTheNextStart() {
        clearRms();
        startMidlet(true);
        waitScene(2);
        tap(RIGHT, FIRE);
        waitScene(5);
        // The checks after each tap read this one array, so they see each change as soon as the
        // tap returns.
        boolean[] flags = get(FightScreen.class, "optionFlags");
        assertTrue(flags[0]);
        assertTrue(flags[1]);
        tap(FIRE);
        assertTrue(flags[3]);
        tap(DOWN, FIRE);
        assertFalse(flags[0]);
        assertTrue(GameScreen.musicMuted);
        tap(DOWN, FIRE);
        assertFalse(flags[1]);
        tap(DOWN, RIGHT);
        assertEquals(1, (short) get(game(), "difficulty"));
        tap(LEFT, LEFT);
        assertEquals(2, (short) get(game(), "difficulty"));
        tap(DOWN, FIRE);
        waitScene(2);

        // After the restart the fields are looked up again by class name.
        restartMidlet();
        waitFor("the menu after the restart", 30000, () -> (int) get("GameScreen", "currentScene") == 2);
        boolean[] read = get("FightScreen", "optionFlags");
        assertTrue(read[3]);
        assertFalse(read[0]);
        assertFalse(read[1]);
        assertEquals(2, (short) get(get("GameScreen", "instance"), "difficulty"));
        assertTrue((boolean) get("GameScreen", "musicMuted"));
    }
}

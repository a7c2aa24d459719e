import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest extends MidletTestBase {

    @Test
    public void newGameRunsThroughFighterSelectLoadingAndIntroToPlay() {
        // Empty storage means no stage is unlocked, so Play goes straight to the fighter select.
        clearRms();
        startMidlet(true);
        waitScene(2);
        // Nothing is unlocked yet, so Play skips the stage select.
        tap(FIRE);
        waitScene(7);
        assertEquals(1, (short) get(game(), "fighter"));
        // Three fighters and Back: left of Back wraps to the third fighter.
        tap(LEFT, LEFT);
        assertEquals(3, (short) get(game(), "fighter"));
        // From the third fighter, right reaches Back and then wraps to the first, which FIRE
        // picks.
        tap(RIGHT, RIGHT, FIRE);
        // These scenes must be awaited in this order: 19, then 9, then play (3).
        waitScene(19);
        waitScene(9);
        waitScene(3);
        assertEquals(1, (short) get(game(), "level"));
        assertEquals(1, (short) get(game(), "stageSection"));
        assertNotNull(((Object[]) get(game(), "playerImages"))[0]);
        assertTrue((int) get(game(), "spawnEntryCount") > 0);
        assertEquals("Pause", GameScreen.softKeys[1].getLabel());
    }
}

/*
 * Puts a fresh game into play, opens the pause menu with the right soft key, and tries its
 * entries: resume, options, a scene-6 entry, and the way back to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class PauseTest extends MidletTestBase {

    @Test
    public void softKeyInPlayOpensThePauseMenuWhoseEntriesWork() {
        clearRms();
        startMidlet(true);
        waitScene(2);
        // With no stage unlocked, two fires pass the menu and the fighter select straight into
        // play.
        tap(FIRE, FIRE);
        waitScene(3);
        tap(SOFT_RIGHT);
        waitScene(13);
        assertEquals(5, GameScreen.selectionCount);
        tap(FIRE);
        waitScene(3);
        tap(SOFT_RIGHT);
        waitScene(13);
        // Options from the pause menu: sound mutes the music, and the difficulty is locked.
        tap(RIGHT, FIRE);
        waitScene(5);
        assertNotNull(GameScreen.musicPlayer);
        tap(DOWN, FIRE);
        // Polls for up to 5 s rather than asserting at once, since the player must also be
        // dropped.
        waitFor("the music to be muted", 5000, () -> GameScreen.musicMuted && GameScreen.musicPlayer == null);
        tap(FIRE);
        waitFor("the music to play again", 5000, () -> !GameScreen.musicMuted && GameScreen.musicPlayer != null);
        tap(DOWN, DOWN, RIGHT);
        assertEquals(0, (short) get(game(), "difficulty"));
        tap(SOFT_RIGHT);
        waitScene(13);
        tap(RIGHT, RIGHT, FIRE);
        waitScene(6);
        tap(SOFT_RIGHT);
        waitScene(13);
        tap(LEFT, FIRE);
        waitScene(2);
    }
}

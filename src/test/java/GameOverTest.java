import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverTest extends MidletTestBase {

    /** Starts the last life with one hit left and waits for the enemies to deal it. */
    private static void loseLastLife(int score) {
        waitScene(3);
        set(game(), "lives", (short) 0);
        set(game(), "score", score);
        set(game(), "playerDamage", (short) 79);
        // With lives 0 and playerDamage 79, the next hit the enemies deal ends the last life; that
        // can take up to 120 s.
        waitFor("the last life to be lost", 120000, () -> GameScreen.currentScene != 3);
    }

    @Test
    public void losingAllLivesLeadsToContinueOrGameOver() {
        clearRms();
        startMidlet(true);
        waitScene(2);
        // No stage cleared: Play goes straight to the fighter select, and FIRE starts play.
        tap(FIRE, FIRE);
        // No score: no high score, straight to continue; yes gives fresh lives.
        loseLastLife(0);
        waitScene(17);
        // UP selects yes on the continue screen.
        tap(UP, FIRE);
        waitScene(7);
        assertEquals(3, (short) get(game(), "lives"));
        tap(FIRE);
        // A score: the high score first, then continue; no ends the game.
        loseLastLife(500);
        waitScene(14);
        // With an empty record, the one score lands in slot 0.
        assertEquals(500, ((int[]) get(FightScreen.class, "highScores"))[0]);
        tap(FIRE);
        waitScene(17);
        // DOWN selects no.
        tap(DOWN, FIRE);
        waitScene(12);
        tap(FIRE);
        waitScene(2);
    }
}

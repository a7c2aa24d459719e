import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndingTest extends MidletTestBase {

    @Test
    public void clearingStageSixUnlocksAFighterShowsTheEndingAndReturnsToTheMenu() {
        Bot.install();
        clearRms();
        startMidlet(true);
        waitScene(2);
        // A record with five stages cleared, as the game saves it.
        ((int[]) get(FightScreen.class, "highScores"))[20] = 5;
        tap(FIRE);
        waitScene(4);
        // From the preselected stage, two LEFTs reach stage 6 once five stages are cleared.
        tap(LEFT, LEFT);
        assertEquals(6, (short) get(game(), "level"));
        tap(FIRE);
        waitScene(7);
        // Start at stage 6's boss section, where a game that lost its last life there goes on.
        set(game(), "stageSection", (short) 3);
        tap(FIRE);
        waitScene(3);
        // The bot is no match for the last boss on three lives.
        Bot.topUpLives = true;
        Bot.playUntil("the ending", 400000, () -> GameScreen.currentScene == 16);
        // Clearing stage 6 sets the unlocked fighter count to 1.
        assertEquals(1, (byte) get(game(), "unlockedFighters"));
        // The left soft key goes on through the ending's pages, by way of the high score.
        waitFor("the ending's first page", 30000, () -> (short) get(game(), "sceneStep") == 3);
        tap(SOFT_LEFT);
        waitScene(14);
        tap(FIRE);
        waitFor("the ending's last page", 10000, () -> GameScreen.currentScene == 16 && (short) get(game(), "sceneStep") == 5);
        tap(SOFT_LEFT);
        waitScene(2);
        tap(FIRE);
        waitScene(4);
        tap(FIRE);
        waitScene(7);
        // The unlocked fourth fighter can be chosen.
        tap(LEFT, LEFT);
        assertEquals(4, (short) get(game(), "fighter"));
    }
}

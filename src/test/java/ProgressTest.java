/*
 * Lets the bot play stage 1 from its second section through the boss. It checks that the third
 * section loads its own spawn script and that the boss's death leads to stage 2, then restarts and
 * checks that the stage select offers stage 2 but not 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProgressTest extends MidletTestBase {

    /**
     * Scans every enemy slot; a slot is free when its state is -1, so any other state with a
     * matching type counts as alive.
     */
    private static boolean bossAlive(int kind) {
        short[] state = get(game(), "enemyState");
        short[] type = get(game(), "enemyType");
        for (int e = 0; e < state.length; e++) {
            if (state[e] != -1 && type[e] == kind) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void clearedSectionsLeadToTheBossWhoseDeathUnlocksTheNextStage() {
        Bot.install();
        clearRms();
        startMidlet(true);
        waitScene(2);
        tap(FIRE);
        waitScene(7);
        // Start at stage 1's second section, where a game that lost its last life there goes on.
        set(game(), "stageSection", (short) 2);
        tap(FIRE);
        waitScene(3);
        Bot.playUntil("the next section", 300000, () -> GameScreen.currentScene == 9);
        assertEquals(3, (short) get(game(), "stageSection"));
        // The section spawns its own enemies from its own script.
        assertEquals(7, (int) get(game(), "spawnEntryCount"));
        // An index below the count shows that entries of this script are still to spawn.
        assertTrue((short) get(game(), "nextSpawnEntry") < 7);
        Bot.playUntil("the boss to come in", 180000, () -> bossAlive(5));
        Bot.playUntil("the boss to die", 300000, () -> !bossAlive(5));
        Bot.playUntil("the next stage", 120000, () -> GameScreen.currentScene == 9);
        assertEquals(2, (short) get(game(), "level"));
        assertEquals(1, (short) get(game(), "stageSection"));
        assertEquals(1, ((int[]) get(FightScreen.class, "highScores"))[20]);

        restartMidlet();
        waitFor("the menu after the restart", 30000, () -> (int) get("GameScreen", "currentScene") == 2);
        tap(FIRE);
        // With stage 2 unlocked, Play now opens the stage select (scene 4) instead of skipping it
        // as in a fresh game.
        waitFor("the stage select", 5000, () -> (int) get("GameScreen", "currentScene") == 4);
        Object game = get("GameScreen", "instance");
        tap(RIGHT);
        assertEquals(2, (short) get(game, "level"));
        // Stage 3 is still locked: right of stage 2 is Back.
        tap(RIGHT);
        // Back shows as level 0, and one more right comes round to stage 1.
        assertEquals(0, (short) get(game, "level"));
        tap(RIGHT);
        assertEquals(1, (short) get(game, "level"));
    }
}

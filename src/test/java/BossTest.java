import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import org.junit.Test;

/** Rules of the bosses that a fight through the stages does not reach every time. */
public class BossTest extends MidletTestBase {

    /** The slot of a live enemy of this kind that has come in, or -1. */
    private static int boss(int kind) {
        // The slot is found by kind among the enemies the game counts as live and entered, so a
        // boss that has not come in yet gives -1.
        return PlayTest.enemyWhere(e -> Bot.sa("enemyType")[e] == kind);
    }

    @Test
    public void stageTwosBossThatFindsItsItemTakenGoesBackToAttacking() throws Exception {
        Bot.install();
        clearRms();
        startMidlet(true);
        waitScene(2);
        ((int[]) get(FightScreen.class, "highScores"))[20] = 1;
        // With one stage cleared in the record, Play opens the stage select (scene 4), and RIGHT
        // moves it to stage 2.
        tap(FIRE);
        waitScene(4);
        tap(RIGHT);
        assertEquals(2, (short) get(game(), "level"));
        tap(FIRE);
        waitScene(7);
        // Start at stage 2's boss section, as a game that lost its last life there goes on.
        set(game(), "stageSection", (short) 3);
        tap(FIRE);
        waitScene(3);
        Bot.playUntil("the boss to come in", 180000, () -> boss(6) >= 0);
        // playUntil let go of every key, and a late release would undo the soft key pressed next.
        Bot.settle();
        tap(SOFT_RIGHT);
        waitScene(13);
        // The boss (kind 6) went for item 0 while the player was far off, and waits beside it (state 12) until its
        // timer runs out; meanwhile the player has picked the weapon up. The game is paused, so its next update is
        // the one run here.
        FightScreen game = game();
        int e = boss(6);
        short[] state = get(game, "enemyState"), item = get(game, "itemState"), itemKind = get(game, "itemType");
        boolean[] mayAttack = get(game, "canStartAttack"), goesForItem = get(game, "inSpecialMove");
        // Slot 0 lies as a kind 0 weapon while heldItem says the player carries that same slot.
        item[0] = 0;
        itemKind[0] = 0;
        set(game, "heldItem", (short) 0);
        set(game, "bossItemSlot", (short) 0);
        set(game, "bossTimer", (short) 0);
        state[e] = 12;
        mayAttack[e] = false;
        goesForItem[e] = true;
        Method update = FightScreen.class.getDeclaredMethod("updateEnemy", short.class);
        update.setAccessible(true);
        // updateEnemy takes a short, so the slot is passed as one.
        update.invoke(game, (short) e);
        assertEquals(1, state[e]);
        assertTrue("the boss may attack again", mayAttack[e]);
        // The item stays lying: the boss neither took it nor moved it.
        assertEquals(0, item[0]);
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;
import java.util.function.IntSupplier;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The job "play", in stage 1 section 1 with the first fighter: walking, the lane band, attacks and combos,
 * the jump, the special, grab and throw, enemies that hit back and die, and the camera. Each test starts a new
 * game. Player actions: 7 stand, 8/19 walk, 0 punch, 6 and 1 the third and fourth combo steps (nextStateTable),
 * 2 jump, 3 special, 4 grab, 14 throw. playerDamage is the damage the player has taken.
 */
public class PlayTest extends MidletTestBase {
    /**
     * Digit keys: 5 attacks, 7 jumps and 0 starts the special.
     */
    static final int ATTACK = num(5), JUMP = num(7), SPECIAL = num(0);

    @BeforeClass
    public static void startTheMidlet() {
        Bot.install();
        Bot.throwGrabbed = true;
        clearRms();
        // The midlet starts once for the class; each test only quits to the menu and starts stage
        // 1 with the first fighter.
        startMidlet(true);
    }

    @Before
    public void newGame() {
        Bot.quitToMainMenu();
        Bot.startGame(1, 1);
    }

    static int i(String field) { return Bot.i(field); }
    static short[] shorts(String field) { return Bot.sa(field); }

    /** Holds key until cond holds (at most timeoutMs), then lets go and waits for the release to land. */
    static void holdUntil(int key, String what, long timeoutMs, BooleanSupplier cond) {
        press(key);
        // The key is released even when the wait times out, so a failed test never leaves it held
        // for the next one.
        try { waitFor(what, timeoutMs, cond); } finally { release(key); Bot.settle(); }
    }

    /** The first enemy that is in play and for which cond holds, or -1. */
    static int enemyWhere(IntPredicate cond) {
        short[] st = shorts("enemyState");
        // Nineteen slots; states -1 and 17 count as not in play.
        for (int e = 0; e < 19; e++) if (st[e] != -1 && st[e] != 17 && cond.test(e)) return e;
        return -1;
    }

    @Test
    public void arrowsWalkAndMoveBetweenLanesThatEndAt104And124() {
        int x = i("playerX");
        // A 9 px walk in either direction also sets facing: 0 right, 1 left.
        holdUntil(RIGHT, "a walk to the right", 3000, () -> i("playerX") >= x + 9);
        assertEquals(0, i("facing"));
        int x2 = i("playerX");
        holdUntil(LEFT, "a walk to the left", 3000, () -> i("playerX") <= x2 - 9);
        assertEquals(1, i("facing"));
        // 114 -> 111, 108, 105 and then 104 exactly: a step past the bound stops on it; the same at 124, where holding on
        // keeps the player.
        holdUntil(UP, "the top lane", 3000, () -> i("playerY") == 104);
        List<Integer> ys = new ArrayList<>();
        // ArrayList.add always returns true, so the condition records every sampled y without
        // changing the outcome.
        holdUntil(DOWN, "the bottom lane", 5000, () -> ys.add(i("playerY")) && i("playerY") == 124);
        assertTrue("y in 104..124: " + ys, ys.stream().allMatch(y -> y >= 104 && y <= 124));
        // Holding down at the bound for 400 ms must leave the player on 124.
        press(DOWN);
        sleep(400);
        release(DOWN);
        assertEquals(124, i("playerY"));
    }

    @Test
    public void fiveAttacksAndHitsInARowMakeACombo() {
        // A punch into the air: action 0, and no hit to count.
        tap(ATTACK);
        // Action 7 is standing; a punch that hits nothing must leave attackIndex at 0.
        waitFor("the punch to end", 2000, () -> i("playerAction") == 7);
        assertEquals(0, i("attackIndex"));
        // The bot punches enemies: each hit advances attackIndex, and the press after two hits is step 3 (action
        // 6), after three hits the finisher (action 1), which knocks the enemy down (state 5).
        List<Integer> actions = new ArrayList<>();
        int[] maxIndex = {0};
        Bot.playUntil("a combo finisher", 60000, () -> {
            int a = i("playerAction");
            // Only changes are recorded, so the list is the sequence of distinct actions.
            if (actions.isEmpty() || actions.get(actions.size() - 1) != a) actions.add(a);
            maxIndex[0] = Math.max(maxIndex[0], i("attackIndex"));
            return a == 1;
        });
        // Step 3 (action 6) must come before the last finisher (action 1).
        assertTrue("combo actions " + actions, actions.indexOf(6) >= 0 && actions.indexOf(6) < actions.lastIndexOf(1));
        assertTrue("attackIndex reached " + maxIndex[0], maxIndex[0] >= 3);
        waitFor("the finisher to knock an enemy down", 2000, () -> enemyWhere(e -> shorts("enemyState")[e] == 5) >= 0);
    }

    @Test
    public void sevenJumpsAndTheJumpKicksAnEnemyInFront() {
        List<Integer> heights = new ArrayList<>();
        press(JUMP);
        sleep(150);
        release(JUMP);
        waitFor("the jump", 1000, () -> i("playerAction") == 2);
        // Heights are sampled until landing; the peak must reach -40 or above.
        waitFor("the landing", 3000, () -> heights.add(i("playerHeight")) && i("playerAction") == 7);
        assertTrue("jump heights " + heights, heights.stream().anyMatch(h -> h <= -40));
        assertEquals(0, i("playerHeight"));
        // Jump at an enemy standing in front in the lane: the jump itself is the kick and knocks it down.
        int e = hitWith(JUMP, () -> enemyAhead(10, 30, 5))[0];
        assertEquals(5, shorts("enemyState")[e]);
    }

    /** An enemy that can be hit, dx in dxMin..dxMax ahead of the player (negative: behind) and |dy| <= dyMax, or -1. */
    static int enemyAhead(int dxMin, int dxMax, int dyMax) {
        // dir turns "ahead" into a positive dx for either facing: facing left with an enemy at
        // playerX - 20 gives (-20) * -1 = 20.
        int px = i("playerX"), py = i("playerY"), dir = i("facing") == 0 ? 1 : -1;
        short[] ex = shorts("enemyX"), ey = shorts("enemyY"), st = shorts("enemyState");
        // Only states 1 and 2 can be hit.
        return enemyWhere(e -> (st[e] == 1 || st[e] == 2) && (ex[e] - px) * dir >= dxMin && (ex[e] - px) * dir <= dxMax
                && Math.abs(ey[e] - py) <= dyMax);
    }

    /**
     * Lets the bot fight until enemy() finds one, then presses key and waits 1.5 s for that enemy to be hurt; tries
     * five times, since the enemy may step away. Returns {the enemy, the player's damage taken before the press}.
     */
    static int[] hitWith(int key, IntSupplier enemy) {
        for (int attempt = 1; ; attempt++) {
            Bot.playUntil("an enemy in reach", 30000, () -> enemy.getAsInt() >= 0);
            Bot.settle();
            // Damage is read before the press so the special's cost can be measured against it.
            int e = enemy.getAsInt(), taken = i("playerDamage");
            // The enemy may leave reach while settling; then the bot fights on and looks again.
            if (e < 0) continue;
            int damage = shorts("damageTaken")[e];
            press(key);
            try {
                // A rise in that enemy's damageTaken is what counts as a hit.
                waitFor("a hit", 1500, () -> shorts("damageTaken")[e] > damage);
                return new int[] {e, taken};
            } catch (AssertionError missed) {
                if (attempt == 5) throw new AssertionError("5 misses; " + Bot.status(), missed);
            } finally {
                // Released whether the hit landed or not, before the next attempt or return.
                release(key);
            }
        }
    }

    @Test
    public void zeroSpinsASpecialThatCostsThreeOnlyWhenItHits() {
        // Nobody near: the spin (action 3, turning about) is free.
        int facing = i("facing");
        List<Integer> facings = new ArrayList<>();
        tap(SPECIAL);
        waitFor("the special", 1000, () -> i("playerAction") == 3);
        waitFor("the special to end", 3000, () -> facings.add(i("facing")) && i("playerAction") == 7);
        // Facing is sampled through the special; the spin must show the opposite side at some
        // point.
        assertTrue("turned " + facings, facings.contains(1 - facing));
        // A spin that hits nobody costs no health.
        assertEquals(0, i("playerDamage"));
        // Enemies within reach are knocked down, and then the special costs 3 health (once, however many it hits).
        int[] hit = hitWith(SPECIAL, () -> enemyAhead(-25, 25, 10));
        assertEquals(5, shorts("enemyState")[hit[0]]);
        // Exactly 3 more than just before the press, however many enemies fell.
        assertEquals(hit[1] + 3, i("playerDamage"));
    }

    /** Walks into the nearest enemy in its own lane (within 2 px), holding the direction towards it, until it is held. */
    static void grab() {
        // One 60 s limit for the whole approach, not per step.
        long end = System.currentTimeMillis() + 60000;
        while (i("playerAction") != 4) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no grab; " + Bot.status());
            int px = i("playerX"), py = i("playerY");
            short[] ex = shorts("enemyX"), ey = shorts("enemyY");
            int e = enemyWhere(k -> true);
            if (e < 0) { Bot.holdOnly(); sleep(50); continue; }
            // Lanes within 2 px count as the same, so only the horizontal key is held then.
            Bot.holdOnly(ex[e] > px ? RIGHT : LEFT, ey[e] > py + 2 ? DOWN : ey[e] < py - 2 ? UP : 0);
            sleep(20);
        }
        // Let go of every key once the grab holds, so the player stops walking.
        Bot.holdOnly();
        Bot.settle();
    }

    @Test
    public void walkingIntoAnEnemyGrabsItAndFiveThrowsIt() {
        grab();
        int grabbed = i("heldEnemy");
        // A held enemy is in state 7.
        assertEquals(7, shorts("enemyState")[grabbed]);
        int damage = shorts("damageTaken")[grabbed];
        tap(ATTACK);
        // A thrown enemy goes to state 8, and the player no longer holds it.
        waitFor("the throw", 2000, () -> shorts("enemyState")[grabbed] == 8);
        assertEquals(-1, i("heldEnemy"));
        waitFor("the thrown enemy to land hurt", 3000, () -> shorts("damageTaken")[grabbed] > damage);
    }

    @Test
    public void enemiesHitBackAndDieAndThenTheCameraScrollsOn() {
        // Waiting here lets the first enemies come close enough to attack.
        waitFor("an enemy to hit the player", 30000, () -> i("playerDamage") > 0);
        // While the first wave lives the camera stays put, however far right the player walks. An enemy in the way
        // is grabbed, and the grab ignores the arrow: 5 frees the way.
        holdUntil(RIGHT, "the middle of the view", 10000, () -> {
            // Walking into an enemy grabs it and stops the walk; throwing it frees the way.
            if (i("playerAction") == 4) tap(ATTACK);
            return i("playerX") >= 66;
        });
        // The camera must still be at 0 while the first wave lives.
        assertEquals(0, i("cameraX"));
        // Both first-wave kills and no enemy left in play before the camera may move.
        Bot.playUntil("the first wave dead", 90000, () -> i("killCount") >= 2 && enemyWhere(e -> true) < 0);
        Bot.settle();
        holdUntil(RIGHT, "the camera to scroll", 5000, () -> i("cameraX") >= 12);
    }

    @Test
    public void aHitThatFreesTheEnemyHeldInTheThirdFightersLeapEndsTheLeap() throws Exception {
        Bot.quitToMainMenu();
        Bot.startGame(1, 3);
        grab();
        // The third fighter leaps with the enemy it holds (7), and 5 in the air slams it.
        press(JUMP);
        // leapPhase 1 is the leap in the air.
        try { waitFor("the leap", 2000, () -> i("leapPhase") == 1); } finally { release(JUMP); }
        // Pausing stops the frame loop, so the direct update below runs alone.
        tap(SOFT_RIGHT);
        waitScene(13);
        assertEquals("paused in the leap", 1, i("leapPhase"));
        // In the air the player is hit by the one attack that needs no reach: a kind 3 enemy in state 14. The game
        // is paused, so this update is the only one.
        FightScreen game = game();
        short[] state = shorts("enemyState"), type = shorts("enemyType"), row = shorts("enemyVariant");
        boolean[] mayHit = get(game, "canHitPlayer");
        int e = 0;
        while (state[e] != -1) e++;
        state[e] = 14;
        type[e] = 3;
        row[e] = 0;
        mayHit[e] = true;
        // updateEnemy is private, so it is called through reflection with the slot as a short.
        Method update = FightScreen.class.getDeclaredMethod("updateEnemy", short.class);
        update.setAccessible(true);
        update.invoke(game, (short) e);
        // The slot is freed again so the set-up enemy is not in play after resuming.
        state[e] = -1;
        // Action 10 is the player being hit; the hold and the leap must end with it.
        assertEquals(10, i("playerAction"));
        assertEquals(-1, i("heldEnemy"));
        assertEquals("the leap ends with the hold", 0, i("leapPhase"));
        // FIRE on the first pause entry resumes play.
        tap(FIRE);
        waitScene(3);
        // Bot.check runs on every poll while waiting.
        waitFor("the player to get up", 5000, () -> { Bot.check(); return i("playerAction") == 7; });
    }
}

import static org.junit.Assert.assertEquals;

import java.util.function.IntPredicate;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The job "items": containers, and the items of kinds 0-2 (weapons, carried: heldItem), 3-5 (points) and
 * 6-8 (food: takes foodHealTable off the damage taken, playerDamage), all through keys. Every item comes from the
 * spawn script of a section 1 (/tmp/resgen/gen.py): a container at x 150 whose item is 3 + stage - 1, and a
 * lying item at x 300 of kind (stage + 1) % 3. Item slots: itemState 7 in a container, 0 lying, 3 flying
 * level, -1 free. Container slots: containerState 0 standing, 1 broken.
 */
public class ItemsTest extends MidletTestBase {
    static final int ATTACK = num(5);

    @BeforeClass
    public static void startTheMidlet() {
        Bot.install();
        // Without throwing, a grabbed enemy would stall the bot.
        Bot.throwGrabbed = true;
        Bot.topUpLives = true;   // the enemies of stages 2 and 5 hit hard; a lost life is no failure here
        clearRms();
        startMidlet(true);
    }

    static void newGame(int stage, int fighter) {
        // Does nothing outside play, so the first test starts from the main menu.
        Bot.quitToMainMenu();
        Bot.startGame(stage, fighter);
    }

    static int i(String field) { return Bot.i(field); }
    static short[] shorts(String field) { return Bot.sa(field); }
    static short[][] table(String field) { return get(game(), field); }

    /** The first container slot that is standing, or -1. */
    static int container() {
        short[] c = shorts("containerState");
        // Six container slots.
        for (int k = 0; k < 6; k++) if (c[k] == 0) return k;
        return -1;
    }

    /** The first item slot lying on the ground with a kind for which kind holds, or -1. */
    static int lyingItem(IntPredicate kind) {
        short[] state = shorts("itemState"), type = shorts("itemType");
        // Thirteen item slots.
        for (int k = 0; k < 13; k++) if (state[k] == 0 && kind.test(type[k])) return k;
        return -1;
    }

    /** The bot clears the way until a container stands, walks to 24 px left of it and breaks it; returns its item's slot. */
    static int breakTheContainer() {
        Bot.playUntil("a container", 120000, () -> container() >= 0);
        int c = container(), x = table("containerPartX")[c][0], y = table("containerPartY")[c][0], item = shorts("containerItem")[c];
        assertEquals(7, shorts("itemState")[item]);
        // Coming from 40 px left means the last leg walks right, so the player ends up facing the
        // container.
        Bot.walkTo(x - 40, y, 10000);
        Bot.walkTo(x - 24, y, 10000);   // from the left: facing it
        tap(ATTACK);
        assertEquals(1, shorts("containerState")[c]);
        // Breaking it drops its item to lying (state 0) at the container's x.
        assertEquals(0, shorts("itemState")[item]);
        assertEquals(x, shorts("itemX")[item]);
        return item;
    }

    @Test
    public void aContainerBreaksWhenHitAndItsPointsItemIsPickedUpWithFive() {
        newGame(1, 0);
        int item = breakTheContainer(), kind = shorts("itemType")[item], score = i("score");
        // Stage 1: 3 + 1 - 1 = 3, a points item.
        assertEquals(3, kind);
        // Walking onto an item leaves it lying; 5 on it takes it and scores its points.
        Bot.walkTo(shorts("itemX")[item] - 4, shorts("itemY")[item], 5000);
        assertEquals(0, shorts("itemState")[item]);
        tap(ATTACK);
        assertEquals(-1, shorts("itemState")[item]);
        assertEquals(score + ((int[]) get(FightScreen.class, "pointValues"))[kind], i("score"));
    }

    @Test
    public void foodTakesItsValueOffTheDamageTaken() {
        newGame(5, 0);
        int item = breakTheContainer(), kind = shorts("itemType")[item], score = i("score");
        // Stage 5: 3 + 5 - 1 = 7, food.
        assertEquals(7, kind);
        Bot.walkTo(shorts("itemX")[item] - 4, shorts("itemY")[item], 5000);
        // Set up: damage taken 70 of 80, so that food has something to restore.
        set(game(), "playerDamage", (short) 70);
        tap(ATTACK);
        assertEquals(-1, shorts("itemState")[item]);
        // Example: with a heal of 30 for kind 7, playerDamage goes from 70 to 40.
        assertEquals(70 - ((short[]) get(FightScreen.class, "foodHealTable"))[kind], i("playerDamage"));
        assertEquals(score, i("score"));
    }

    /** The bot clears the way to the lying weapon; the player walks onto it and takes it with 5. Returns its slot. */
    static int takeTheWeapon() {
        Bot.playUntil("the weapon at 300", 180000, () -> lyingItem(k -> k < 3) >= 0);
        int item = lyingItem(k -> k < 3);
        Bot.walkTo(shorts("itemX")[item] - 4, shorts("itemY")[item], 10000);
        tap(ATTACK);
        assertEquals(item, i("heldItem"));
        return item;
    }

    @Test
    public void aWeaponIsCarriedAndSwungAtEnemies() {
        newGame(1, 0);
        int item = takeTheWeapon();
        // Stage 1: (1 + 1) % 3 = 2.
        assertEquals(2, shorts("itemType")[item]);
        Bot.walkTo(i("playerX") - 12, i("playerY"), 5000);
        // A carried item follows the player's x.
        assertEquals(i("playerX"), shorts("itemX")[item]);
        // The bot attacks with it: the swing (action 6) keeps it in hand and deals the weapon's damage
        // (attackDamageTable column 10 + kind), not a punch's.
        short[] last = shorts("damageTaken").clone();
        int[] damage = {0};
        Bot.playUntil("a hit with the weapon", 60000, () -> {
            short[] now = shorts("damageTaken");
            boolean swinging = i("heldItem") == item && i("playerAction") == 6;
            // Counts only damage dealt while this weapon is held and the swing (action 6) is on,
            // so a punch never counts.
            for (int e = 0; e < 19; e++) if (swinging && now[e] > last[e]) damage[0] = now[e] - last[e];
            System.arraycopy(now, 0, last, 0, 19);
            return damage[0] > 0;
        });
        int level = i("difficulty");
        // Integer math: e.g. 12 * 3 / 2 = 18, with any remainder dropped.
        assertEquals(table("attackDamageTable")[i("fighter") - 1][10 + 2]
                * ((short[]) get(FightScreen.class, "attackNumer"))[level] / ((short[]) get(FightScreen.class, "attackDenom"))[level],
                damage[0]);
    }

    @Test
    public void fiveThrowsAKnife() {
        // Stage 2 section 1 has the knife (kind 0). The second fighter throws it with 5 whenever no other item is
        // in reach (the first throws only at an enemy in the lane 36 px or more away).
        newGame(2, 2);
        int item = takeTheWeapon();
        // Stage 2: (2 + 1) % 3 = 0, the knife.
        assertEquals(0, shorts("itemType")[item]);
        tap(ATTACK);
        assertEquals(-1, i("heldItem"));
        assertEquals(3, shorts("itemState")[item]);
        assertEquals(255, shorts("itemOwner")[item]);
        int x = shorts("itemX")[item];
        // Either it flew 16 px within a second, or it stopped flying by then.
        waitFor("the knife to fly on", 1000, () -> shorts("itemX")[item] >= x + 16 || shorts("itemState")[item] != 3);
    }
}

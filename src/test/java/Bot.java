import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Test-side auto-player for FinalFightMidlet (started with startMidlet(true)). It presses emulated keys
 * only and reads the game's state by reflection every TICK ms. In play (scene 3) it walks to the lane of
 * the nearest live enemy, stands beside it facing it and taps 5 (attack); with no enemy alive it walks right.
 * In the other scenes it waits, or taps 5 where the game waits for a key (stage clear, ending, high score).
 * An exception on any thread that nobody catches fails the run, and so do a game loop that stops (no frame
 * for 5 s), a stall (no progress for STALL_MS) and a game over (scene 12 or 17).
 */
public final class Bot {
    /**
     * 50 ms is half a 100 ms game frame, so each phase of fireCycle (3 and 4 ticks) spans at least
     * one frame.
     */
    static final int TICK = 50, STALL_MS = 60000;
    /** Where the bot stands beside its target (see fight()). */
    static final int DX = 26, DX_MIN = 18, DX_MAX = 33, DY = 5, DY_MIN = 4, DY_MAX = 7;
    /**
     * Set by whichever thread dies and read by the test thread, hence volatile.
     */
    static volatile Throwable uncaught;
    /** Tops lives up to 3 whenever they drop below 2, so a lost life never ends the game (off by default). */
    public static boolean topUpLives = false;
    /** Lives the player lost while the bot played (counted when topUpLives is on, and otherwise too). */
    public static int livesLost;
    public static boolean verbose = false;
    /**
     * Throws an enemy the player holds (action 4) with 5 (off by default). Without it the bot keeps holding the
     * arrow that walked into the enemy, which the grab ignores, so it never attacks and only a lost life or the
     * grab running out ends the hold, and walking on grabs the enemy again.
     */
    public static boolean throwGrabbed = false;
    /**
     * The keys the bot has pressed; hold and letGo act only on a change, so every press gets
     * exactly one release.
     */
    private static final Set<Integer> held = new HashSet<>();
    /**
     * Static, so these carry over from one playUntil to the next within a JVM.
     */
    private static int fireTicks, lastLives = 3;

    static FightScreen fs() { return (FightScreen) GameScreen.instance; }
    static int i(String f) { return ((Number) MidletTestBase.get(fs(), f)).intValue(); }
    static short[] sa(String f) { return MidletTestBase.get(fs(), f); }
    static void log(String s) { System.out.println("[bot " + String.format("%6.1f", (System.nanoTime() - T0) / 1e9) + "] " + s); }
    static final long T0 = System.nanoTime();

    /** Records any uncaught exception (e.g. one that ends the game loop); check() rethrows it. */
    public static void install() {
        // Applies to every thread without a handler of its own; only the first exception is kept
        // for check().
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (uncaught == null) uncaught = e;
            System.err.println("[bot] uncaught on " + t.getName() + ": " + e);
            e.printStackTrace();
        });
    }

    static void check() {
        if (uncaught != null) throw new AssertionError("uncaught exception in the game: " + uncaught, uncaught);
        long frame = ((Number) MidletTestBase.get(GameScreen.class, "frameTime")).longValue();
        // A frame time of 0 means the loop has not started, which is not a stop.
        if (frame != 0 && System.currentTimeMillis() - frame > 5000)
            throw new AssertionError("game loop stopped in scene " + GameScreen.currentScene);
    }

    // ---- keys -----------------------------------------------------------------------------------
    static void hold(int k) { if (held.add(k)) MidletTestBase.press(k); }
    static void letGo(int k) { if (held.remove(k)) MidletTestBase.release(k); }
    /** Holds exactly these keys, releasing all others. */
    static void holdOnly(int... keys) {
        Set<Integer> want = new HashSet<>();
        // 0 means no key, so callers can pass computed keys such as fireCycle() ? HIT : 0.
        for (int k : keys) if (k != 0) want.add(k);
        // Iterates a copy because letGo removes from held.
        for (Integer k : new HashSet<>(held)) if (!want.contains(k)) letGo(k);
        for (int k : keys) if (k != 0) hold(k);
    }
    /**
     * Attack (key 5) is pressed for 3 ticks and released for 4, so a 100 ms game frame sees each phase. FIRE
     * is not used in play: it reaches the game through the latched GameCanvas.getKeyStates(), which reports a
     * release a frame late, so quick taps of FIRE look held and attack once. Moves use the arrows (keys 2/4/6/8
     * set bits that pollKeys clears again each frame, and the emulator maps them to no game action).
     */
    static boolean fireCycle() { return fireTicks++ % 7 < 3; }
    static final int L = MidletTestBase.LEFT, R = MidletTestBase.RIGHT, U = MidletTestBase.UP, D = MidletTestBase.DOWN,
            HIT = MidletTestBase.num(5);

    /** Taps a key (pressed and released long enough for a 100 ms frame to see both). */
    public static void tap(int k) { holdOnly(); MidletTestBase.press(k); MidletTestBase.sleep(150); MidletTestBase.release(k); MidletTestBase.sleep(200); }

    // ---- menus ----------------------------------------------------------------------------------
    /** From the main menu (scene 2): Play, choose stage (unlocking stage select if needed) and the default fighter. */
    public static void startGame(int stage) { startGame(stage, 0); }

    /** As startGame(stage), choosing fighter (fighter 1..3) at the fighter select; 0 keeps the one preselected. */
    public static void startGame(int stage, int fighter) {
        MidletTestBase.waitFor("main menu", 15000, () -> GameScreen.currentScene == 2);
        // highScores[20] holds the number of stages cleared; it must be set before Play so that
        // Play opens the stage select.
        if (stage > 1) MidletTestBase.set(FightScreen.class, "highScores", withCleared(stage - 1));
        // LEFT steps back through the menu entries, wrapping, until Play (entry 0) is selected.
        while (GameScreen.selectedIndex != 0) { tap(MidletTestBase.LEFT); check(); }
        tap(MidletTestBase.FIRE);
        MidletTestBase.waitFor("stage or fighter select", 5000, () -> GameScreen.currentScene == 4 || GameScreen.currentScene == 7);
        if (GameScreen.currentScene == 4) {
            for (int n = 0; i("level") != stage; n++) {
                if (n > 10) throw new AssertionError("cannot select stage " + stage + ", level=" + i("level"));
                // Below the stage it steps RIGHT; otherwise, and from level 0, it steps LEFT.
                // Eleven tries, then it fails.
                tap(i("level") < stage && i("level") != 0 ? MidletTestBase.RIGHT : MidletTestBase.LEFT);
            }
            tap(MidletTestBase.FIRE);
            MidletTestBase.waitFor("fighter select", 5000, () -> GameScreen.currentScene == 7);
        }
        // Fighter 0 skips this loop and keeps the preselected fighter.
        for (int n = 0; fighter > 0 && i("fighter") != fighter; n++) {
            if (n > 5) throw new AssertionError("cannot select fighter " + fighter + ", fighter=" + i("fighter"));
            tap(MidletTestBase.RIGHT);
        }
        tap(MidletTestBase.FIRE);
        MidletTestBase.waitFor("play", 30000, () -> { check(); return GameScreen.currentScene == 3; });
        // Guards against a stage select that ended on the wrong level.
        if (i("level") != stage) throw new AssertionError("started level " + i("level") + ", wanted " + stage);
    }

    /** In play, quits through the pause menu's Quit and waits for the main menu; elsewhere does nothing. */
    public static void quitToMainMenu() {
        if (GameScreen.currentScene != 3) return;
        for (int n = 0; GameScreen.currentScene != 13; n++) {   // a soft key can be lost in a frame; retry
            if (n == 3) throw new AssertionError("no pause menu; " + status());
            tap(MidletTestBase.SOFT_RIGHT);
        }
        while (GameScreen.selectedIndex != 4) tap(MidletTestBase.LEFT);   // Quit
        tap(MidletTestBase.FIRE);
        MidletTestBase.waitFor("main menu", 5000, () -> GameScreen.currentScene == 2);
    }

    private static int[] withCleared(int n) {
        int[] hs = MidletTestBase.get(FightScreen.class, "highScores");
        // The record is changed on a copy and written back through set(); Math.max keeps a higher
        // count already there.
        hs = hs.clone();
        hs[20] = Math.max(hs[20], n);
        return hs;
    }

    // ---- play -----------------------------------------------------------------------------------
    /** Plays (and clicks through non-play scenes) until done holds; fails on an exception, a stopped loop or a stall. */
    public static void playUntil(String what, long timeoutMs, BooleanSupplier done) {
        long end = System.currentTimeMillis() + timeoutMs, lastProgress = System.currentTimeMillis();
        String lastKey = "";
        int lastScene = -99;
        long lastLog = 0;
        try {
            while (!done.getAsBoolean()) {
                check();
                long now = System.currentTimeMillis();
                if (now > end) throw new AssertionError("timed out playing until " + what + "; " + status());
                String key = progressKey();
                // Any change in the progress key resets the stall clock; an unchanged key fails
                // after STALL_MS.
                if (!key.equals(lastKey)) { lastKey = key; lastProgress = now; }
                else if (now - lastProgress > STALL_MS) throw new AssertionError("stalled for " + STALL_MS + " ms: " + status());
                int scene = GameScreen.currentScene;
                // Reaching scene 12 or 17 means the last life was lost.
                if (scene == 12 || scene == 17) throw new AssertionError("game over; " + status());
                if (scene != lastScene) {
                    if (verbose || scene == 3) log("scene " + lastScene + " -> " + scene + "  " + status());
                    lastScene = scene;
                }
                if (verbose && now - lastLog > 3000) { lastLog = now; log(status()); }
                step(scene);
                MidletTestBase.sleep(TICK);
            }
        } finally {
            // Released even on failure, so no key stays held into the next test.
            holdOnly();
        }
    }

    private static void step(int scene) {
        switch (scene) {
            case 3: fight(); break;
            // stage clear, ending, high score: 5 goes on
            case 10: case 11: case 16: case 14:
                holdOnly(fireCycle() ? HIT : 0);
                break;
            default: holdOnly();
        }
    }

    /**
     * One decision in play. The player's punch hits |dx| < 36, |dy| < 8 (playerReachTable), while most enemy
     * attacks reach only |dy| < 4 (enemyReachTable / enemyReachAltTable; a few reach |dy| < 8 but only within
     * |dx| <= 24). So the bot stands DX_MIN..DX_MAX beside its target and DY_MIN..DY_MAX off its lane.
     */
    private static void fight() {
        FightScreen f = fs();
        int lives = i("lives");
        if (lives < lastLives) livesLost += lastLives - lives;
        // Lives are a short in the game, hence the cast.
        if (topUpLives && lives < 2) MidletTestBase.set(f, "lives", (short) (lives = 3));
        lastLives = lives;
        // While holding an enemy, attacking is the only thing that ends the hold.
        if (throwGrabbed && i("playerAction") == 4) { holdOnly(fireCycle() ? HIT : 0); return; }
        int px = i("playerX"), py = i("playerY"), facing = i("facing"), cam = i("cameraX");
        short[] ex = sa("enemyX"), ey = sa("enemyY"), st = sa("enemyState");
        int best = -1, bestD = Integer.MAX_VALUE;
        // 19 enemy slots; state -1 marks a free slot, and state 17 is skipped too.
        for (int e = 0; e < 19; e++) {
            if (st[e] == -1 || st[e] == 17) continue;
            // prefer enemies in the view and in the lane band; the others come in by themselves
            int d = Math.abs(ex[e] - px) + 2 * Math.abs(ey[e] - py) + (ex[e] < cam || ex[e] > cam + 120 || ey[e] < 100 ? 300 : 0);
            if (d < bestD) { bestD = d; best = e; }
        }
        // With no target the bot walks right and steers into lanes 111..117; fireTicks 0 makes the
        // next attack start with a press.
        if (best < 0) { fireTicks = 0; holdOnly(R, py < 111 ? D : py > 117 ? U : 0); return; }
        int dx = ex[best] - px, dy = ey[best] - py, adx = Math.abs(dx), ady = Math.abs(dy);
        // the side to stand on: the player's side, unless the view's edge leaves no room there
        int side = dx >= 0 ? -1 : 1;
        // Example: cam 0, enemy at x 30: 30 - 26 = 4 < 10, so the bot stands on the right at x 56.
        if (side < 0 && ex[best] - DX < cam + 10) side = 1;
        else if (side > 0 && ex[best] + DX > cam + 110) side = -1;
        int wantX = ex[best] + side * DX;
        // the lane to stand in: DY above or below the enemy, whichever is in the band and nearer
        int wantY = ey[best] + (dy >= 0 ? -DY : DY);
        // Lanes outside 104..124 are refused, so the bot takes the enemy's other side.
        if (wantY < 104 || wantY > 124) wantY = ey[best] + (dy >= 0 ? DY : -DY);
        // Closer than DX_MIN is still in reach when the bot stands off the enemy's lane by at
        // least DY_MIN.
        boolean inLane = ady >= DY_MIN && ady <= DY_MAX, inReach = adx <= DX_MAX && (adx >= DX_MIN || ady >= DY_MIN);
        int vert = inLane ? 0 : wantY > py ? D : U;
        // Stays put when in reach on the chosen side; otherwise walks, with a 2 px dead band so it
        // does not wobble around wantX.
        int horiz = inReach && (dx > 0) == (side < 0) ? 0 : wantX > px + 2 ? R : wantX < px - 2 ? L : 0;
        // facing 0 is taken as facing right, toward a positive dx.
        boolean facingIt = dx == 0 || (dx > 0) == (facing == 0);
        // Attacks when in place, or when in reach within the punch's |dy| < 8 even if not yet in
        // place.
        if (horiz == 0 && vert == 0 || inReach && ady < 8) {
            // A short press toward the enemy turns the player before it attacks.
            if (!facingIt) { fireTicks = 0; holdOnly(dx > 0 ? R : L); return; }
            // When it could still move, it only finishes an attack cycle already begun (fireTicks
            // not on a multiple of 7).
            if (horiz == 0 && vert == 0 || fireTicks % 7 != 0) { holdOnly(fireCycle() ? HIT : 0); return; }
        }
        // Walking resets the cycle, so the next attack begins with the press phase.
        fireTicks = 0;
        holdOnly(horiz, vert);
    }

    /**
     * Walks with the arrow keys (3 px a frame) until the player stands within 5 px of (x, y) on each axis, then
     * waits until the player stands (action 7). The game sees a key a frame or two late, so the bot lets go of an
     * axis once within 5 px, and the player then stops at most 6 px further on: never past the target by more
     * than 5, so it ends up facing the way it walked last. Fails after timeoutMs.
     */
    public static void walkTo(int x, int y, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        settle();
        try {
            while (true) {
                check();
                if (System.currentTimeMillis() > end) throw new AssertionError("cannot walk to " + x + "," + y + "; " + status());
                int dx = x - i("playerX"), dy = y - i("playerY");
                // 5 px dead band per axis, as in the method comment.
                int h = dx > 5 ? R : dx < -5 ? L : 0, v = dy > 5 ? D : dy < -5 ? U : 0;
                if (h == 0 && v == 0) {
                    // Within 5 px with nothing held: the player stopped in range after the last
                    // release.
                    if (held.isEmpty()) break;
                    holdOnly();
                    MidletTestBase.sleep(300);   // let the player stop, then look again
                } else {
                    holdOnly(h, v);
                    MidletTestBase.sleep(20);
                }
            }
        } finally {
            holdOnly();
        }
        settle();
        // At least 1 s, even when the walk used up most of the timeout.
        MidletTestBase.waitFor("the player to stand", Math.max(1000, end - System.currentTimeMillis()), () -> i("playerAction") == 7);
    }

    /**
     * Waits until keys the bot let go have been released in the game. MicroEmulator delivers a release 50 ms late,
     * so a press of the same key within that time is undone by it: call this after playUntil (whose last act is to
     * let go of every key) before pressing a key yourself.
     */
    public static void settle() { MidletTestBase.sleep(150); }

    static String progressKey() {
        // Outside play only the scene counts as progress, so sitting in one scene for STALL_MS
        // fails.
        if (GameScreen.currentScene != 3) return "" + GameScreen.currentScene;
        short[] dmg = MidletTestBase.get(FightScreen.class, "damageTaken");
        int sum = 0;
        for (short d : dmg) sum += d;
        // Scroll, spawns, kills, damage dealt and lives: a change in any of them counts as
        // progress.
        return "3/" + i("level") + "/" + i("stageSection") + "/" + i("cameraX") + "/" + i("nextSpawnEntry") + "/" + i("killCount") + "/" + sum + "/" + i("lives");
    }

    public static String status() {
        if (GameScreen.instance == null) return "no game";
        StringBuilder b = new StringBuilder("scene=" + GameScreen.currentScene + " level=" + i("level") + " section=" + i("stageSection")
                + " x=" + i("playerX") + " y=" + i("playerY") + " act=" + i("playerAction") + " cam=" + i("cameraX")
                + " hp=" + i("energyLimit") + "/" + i("playerDamage") + " lives=" + i("lives") + " spawned=" + i("nextSpawnEntry") + "/" + i("spawnEntryCount")
                + " kills=" + i("killCount") + "/" + i("killsNeeded") + " lock=" + i("scrollLockX") + "/" + i("sectionLength") + " enemies:");
        short[] ex = sa("enemyX"), ey = sa("enemyY"), st = sa("enemyState"), ty = sa("enemyType");
        for (int e = 0; e < 19; e++)
            if (st[e] != -1) b.append(" [").append(e).append(" k").append(ty[e]).append(" s").append(st[e]).append(" ").append(ex[e]).append(",").append(ey[e]).append("]");
        return b.toString();
    }
}

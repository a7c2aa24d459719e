import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs FinalFightMidlet in MicroEmulator's display-less Headless emulator, in this JVM, and drives it
 * through the emulated phone keypad. Record stores are files under ${user.home}/.microemulator/suite-null/
 * (surefire points user.home at target/test-home). Runs one MIDlet at a time: start it in @BeforeClass or @Before.
 */
public abstract class MidletTestBase {
    public static final String MIDLET = "FinalFightMidlet";
    /** Key codes of MicroEmulator's default device (arrows/FIRE also set GameCanvas.getKeyStates()). */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
            STAR = 42, POUND = 35;
    /**
     * 48 is the character code of '0'.
     */
    public static int num(int digit) { return 48 + digit; }   // Canvas.KEY_NUM0..KEY_NUM9

    /**
     * Starts the MIDlet; returns once it has put a Displayable on the screen. systemClassLoader=true: the
     * MIDlet's classes are this test's classes (read GameScreen.currentScene directly), but a second start
     * keeps all static state.
     * false: every start loads the classes afresh, like a phone restarting the game; read its state with get().
     */
    protected static void startMidlet(boolean systemClassLoader) {
        if (midletRunning()) throw new IllegalStateException("MIDlet already running; use restartMidlet()");
        // "--rms file" keeps record stores as files across restarts, where clearRms can delete
        // them.
        String[] args = systemClassLoader ? new String[] {"--rms", "file", "--usesystemclassloader", MIDLET}
                                          : new String[] {"--rms", "file", MIDLET};
        // Headless.main returns once startApp has returned; a thread keeps a startApp that never returns from
        // hanging the test. Without --quit the emulator never calls System.exit.
        Thread t = new Thread(() -> Headless.main(args), "headless-start");
        // A daemon thread cannot keep the JVM alive if startApp never returns.
        t.setDaemon(true);
        t.start();
        // Display.setCurrent takes effect on the emulator's event thread; keys sent before it miss getKeyStates().
        waitFor("MIDlet shown", 10000, () -> midletRunning() && currentDisplayable() != null);
    }

    /** The Displayable on the phone's screen (the game's GameCanvas once shown), or null. */
    protected static Displayable currentDisplayable() {
        MIDletAccess a = MIDletBridge.getMIDletAccess();
        // Null until a MIDlet and its display are in place.
        return a == null || a.getDisplayAccess() == null ? null : a.getDisplayAccess().getCurrent();
    }

    /** Ends the running MIDlet as the phone would (destroyApp(true)); the JVM keeps running. */
    protected static void exitMidlet() {
        // Skipped when no MIDlet runs; the wait then ends at once.
        if (midletRunning()) MIDletBridge.getMicroEmulator().notifyDestroyed(MIDletBridge.getMIDletContext());
        waitFor("MIDlet exited", 10000, () -> !midletRunning());
    }

    /** Exit and start again with freshly loaded classes; record stores are kept. */
    protected static void restartMidlet() { exitMidlet(); startMidlet(false); }

    /** True while the game's MIDlet is current; false after notifyDestroyed (the emulator's Launcher is then current). */
    protected static boolean midletRunning() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        // After notifyDestroyed the Launcher becomes current, so it counts as no MIDlet.
        return m != null && !(m instanceof Launcher);
    }

    /** Deletes all saved record stores; call while no MIDlet runs. */
    protected static void clearRms() { delete(new File(System.getProperty("user.home"), ".microemulator")); }

    private static void delete(File f) {
        // listFiles gives null for a plain or missing file; children go first, so every directory
        // is empty when deleted.
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) delete(k);
        f.delete();
    }

    /** Polls cond every 10 ms until it holds; fails after timeoutMs. */
    protected static void waitFor(String what, long timeoutMs, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            // The condition is checked before the deadline, so one that holds at the last poll
            // still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for: " + what);
            sleep(10);
        }
    }

    /** Waits until the game has entered scene n. */
    protected static void waitScene(int n) {
        waitFor("scene " + n, 30000, () -> GameScreen.currentScene == n);
    }

    /** The running game. */
    protected static FightScreen game() {
        return (FightScreen) GameScreen.instance;
    }

    protected static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    /** Presses a keypad button as the emulator's keyboard/mouse does (key state, keyPressed, soft-key commands). */
    protected static void press(int keyCode) { inputMethod().buttonPressed(button(keyCode), '\0'); }

    /** Releases a button; the emulator delivers keyReleased about 50 ms later. */
    protected static void release(int keyCode) { inputMethod().buttonReleased(button(keyCode), '\0'); }

    /**
     * Press, hold for two game frames (the game samples keys once a frame), release, and wait three more (the
     * emulator's getKeyStates reports a release one sample late).
     */
    protected static void tap(int... keyCodes) {
        // Each key gets its own press and release, two frames held and three let go.
        for (int k : keyCodes) { press(k); waitFrames(2); release(k); waitFrames(3); }
    }

    /** Waits until the game loop has started n more frames, or has ended. */
    protected static void waitFrames(int n) {
        for (int i = 0; i < n; i++) {
            // Read by class name through the MIDlet's loader, so it works after a fresh class load
            // too.
            long frame = (long) get("GameScreen", "frameStartTime");
            // An ended MIDlet also ends the wait, so a tap that ends it does not hang.
            waitFor("a frame", 10000, () -> (long) get("GameScreen", "frameStartTime") != frame || !midletRunning());
        }
    }

    private static J2SEInputMethod inputMethod() { return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod(); }

    private static J2SEButton button(int keyCode) {
        for (Object b : DeviceFactory.getDevice().getButtons())
            if (((J2SEButton) b).getKeyCode() == keyCode) return (J2SEButton) b;
        throw new IllegalArgumentException("no button with key code " + keyCode);
    }

    /** The MIDlet's own copy of a class (differs from the test's after startMidlet(false)). */
    protected static Class<?> midletClass(String name) {
        // Resolves the name in the MIDlet's loader, which differs from the test's after
        // startMidlet(false).
        try { return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader()); }
        catch (ClassNotFoundException e) { throw new RuntimeException(e); }
    }

    /** Reads a field, private or not: get(obj, "f"); a static: get("GameScreen", "f") or get(someClass, "f"). */
    @SuppressWarnings("unchecked")
    protected static <T> T get(Object target, String field) {
        try { return (T) field(target, field).get(target); }
        catch (IllegalAccessException e) { throw new RuntimeException(e); }
    }

    /** Writes a field, private or not: set(obj, "f", v); a static: set("GameScreen", "f", v). */
    protected static void set(Object target, String field, Object value) {
        try { field(target, field).set(target, value); }
        catch (IllegalAccessException e) { throw new RuntimeException(e); }
    }

    private static Field field(Object target, String name) {
        // A String names a class in the MIDlet's loader, a Class is used as is, and any other
        // object gives its runtime class.
        Class<?> c = target instanceof String ? midletClass((String) target)
                : target instanceof Class ? (Class<?>) target : target.getClass();
        // Walks up the superclasses, so private fields declared higher up are found too.
        for (; c != null; c = c.getSuperclass()) {
            try { Field f = c.getDeclaredField(name); f.setAccessible(true); return f; }
            catch (NoSuchFieldException e) { /* try the superclass */ }
        }
        throw new IllegalArgumentException("no field " + name + " in " + target);
    }
}

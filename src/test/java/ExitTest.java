/*
 * Moves the menu selection left once, from Play to the last entry, and checks that FIRE there ends
 * the MIDlet.
 */
import org.junit.Test;

public class ExitTest extends MidletTestBase {

    @Test
    public void exitEntryEndsTheMidlet() {
        clearRms();
        startMidlet(true);
        waitScene(2);
        tap(LEFT, FIRE);
        waitFor("the MIDlet to end", 5000, () -> !midletRunning());
    }
}

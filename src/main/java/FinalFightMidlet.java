/*
 * Starts the game by creating the screen and its thread on the first startApp, and only shows that
 * same screen again on later calls.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class FinalFightMidlet extends MIDlet
{
	
	public static GameScreen screen;
	public static Display display;
	
	public FinalFightMidlet()
	{
		display = Display.getDisplay(this);
	}
	
	public void startApp() 
	{
		if(screen == null)
		{
			screen = new FightScreen(this);
			display.setCurrent(screen);
			screen.startGameThread();
		}
		else
		{
			display.setCurrent(screen);
		}
	}

	public void pauseApp() 
	{
	}

	public void destroyApp(boolean unconditional) 
	{
	}	
}

package com.ea.monopoly;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet that the phone starts: it creates the canvas once and hands it the display, and
 * passes the phone's pause and end requests on to the canvas.
 */
public class MonopolyMIDlet extends MIDlet
{
    /** The last status or the class name of the exception that ended the game. */
    public String statusText = "";
    private GameCanvas canvas;
    private boolean finished;

    protected void startApp()
    {
        Display display = Display.getDisplay(this);
        if(canvas == null)
        {
            canvas = new GameCanvas(this, display);
            display.setCurrent(canvas);
            canvas.startGame();
            return;
        }
        display.setCurrent(canvas);
        GameCanvas.markVisible();
    }

    protected void pauseApp()
    {
        GameCanvas.markHidden();
    }

    protected void destroyApp(boolean unconditional)
    {
        GameCanvas.shutdown();
    }

    /**
     * Ends the game loop through GameCanvas.shutdown, once, then tells the phone the MIDlet is
     * done. The code is 0 for a normal exit, 2 for an exception and 1 for any other throwable.
     */
    public void finish(int code)
    {
        if(finished)
            return;
        finished = true;
        GameCanvas.shutdown();
        notifyDestroyed();
    }
}

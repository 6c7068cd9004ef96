package com.ea.sdk;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the maker's SDK base MIDlet, which cannot be had: it keeps only what the game
 * calls. It remembers the running MIDlet, reads its application properties and ends it.
 */
public abstract class SDKMIDlet extends MIDlet
{
    private static SDKMIDlet running;

    protected SDKMIDlet()
    {
        running = this;
    }

    /** The running MIDlet's application property (jad or manifest attribute). */
    public static String a(String key)
    {
        return running.getAppProperty(key);
    }

    /** Ends the running MIDlet. */
    public static void c()
    {
        try
        {
            running.destroyApp(true);
        }
        catch (javax.microedition.midlet.MIDletStateChangeException e)
        {
        }
        running.notifyDestroyed();
    }
}

/*
 * Stand-in for libVLC's VLCEvent, whose native code cannot run on the JVM under Robolectric.
 */
package org.videolan.libvlc;

public class VLCEvent
{
    public final int type;

    protected VLCEvent(int type)
    {
        this.type = type;
    }
}

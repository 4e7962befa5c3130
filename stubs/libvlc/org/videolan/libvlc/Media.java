/*
 * Stand-in for libVLC's Media, whose native code cannot run on the JVM under Robolectric: the
 * address that MediaPlayer opens.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media
{
    final Uri uri;

    public Media(LibVLC libVlc, Uri uri)
    {
        this.uri = uri;
    }

    public void release()
    {
    }
}

/*
 * Stand-in for libVLC's LibVLC, whose native code cannot run on the JVM under Robolectric. It
 * keeps only the HTTP user agent that MediaPlayer opens streams with.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC
{
    String httpUserAgent = "";

    /**
     * The options are ignored, unlike libVLC, which passes them to its native instance.
     */
    public LibVLC(Context context, List<String> options)
    {
    }

    public void setUserAgent(String name, String http)
    {
        httpUserAgent = http;
    }

    public void release()
    {
    }
}

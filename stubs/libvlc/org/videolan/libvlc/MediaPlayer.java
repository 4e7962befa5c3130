/*
 * Stand-in for libVLC's MediaPlayer, whose native code cannot run on the JVM under Robolectric.
 * It decodes and draws nothing: play() opens the media's address over HTTP with the LibVLC's user
 * agent, as a player would, and reports Buffering, then Playing when the stream answers or
 * EncounteredError when it doesn't, on the main thread. Once playing, it tells the attached
 * layout listener a video the size of the window.
 */
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MediaPlayer
{
    public static class Event extends VLCEvent
    {
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;

        Event(int type)
        {
            super(type);
        }
    }

    public interface EventListener
    {
        void onEvent(VLCEvent event);
    }

    private final LibVLC libVlc;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VideoOutput videoOutput = new VideoOutput();
    private EventListener eventListener;
    private Uri uri;
    private boolean playing;
    // A stream's answer counts only while no later play, pause or stop has come.
    private int attempts;

    public MediaPlayer(LibVLC libVlc)
    {
        this.libVlc = libVlc;
    }

    public void setMedia(Media media)
    {
        uri = media.uri;
    }

    public void setEventListener(EventListener eventListener)
    {
        this.eventListener = eventListener;
    }

    public IVLCVout getVLCVout()
    {
        return videoOutput;
    }

    public boolean isPlaying()
    {
        return playing;
    }

    public void play()
    {
        final int attempt = ++attempts;
        final String address = uri.toString();
        final String userAgent = libVlc.httpUserAgent;

        report(Event.Buffering);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final boolean answered = opens(address, userAgent);

                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (attempt != attempts)
                        {
                            return;
                        }
                        if (answered)
                        {
                            playing = true;
                            videoOutput.reportLayout();
                            report(Event.Playing);
                        }
                        else
                        {
                            report(Event.EncounteredError);
                        }
                    }
                });
            }
        }).start();
    }

    public void pause()
    {
        attempts++;
        // Unlike libVLC, whose pause reports a Paused event, this stub reports nothing on pause;
        // it only voids any answer still pending from play.
        playing = false;
    }

    public void stop()
    {
        attempts++;
        playing = false;
        report(Event.Stopped);
    }

    public void release()
    {
        attempts++;
        playing = false;
        eventListener = null;
    }

    // Nothing is drawn, so there is no picture to fit.
    public void setAspectRatio(String aspect)
    {
    }

    public void setScale(float scale)
    {
    }

    private void report(final int type)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (eventListener != null)
                {
                    eventListener.onEvent(new Event(type));
                }
            }
        });
    }

    private static boolean opens(String address, String userAgent)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", userAgent);

            try
            {
                InputStream stream = connection.getInputStream();
                // The stream counts as playing once one byte arrives, where libVLC demuxes and
                // decodes the media; an error status such as 404 makes getInputStream throw, which
                // gives false.
                return stream.read() != -1;
            }
            finally
            {
                connection.disconnect();
            }
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    private static class VideoOutput implements IVLCVout
    {
        private OnNewVideoLayoutListener layoutListener;
        private int width;
        private int height;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView)
        {
        }

        @Override
        public void setVideoView(TextureView videoTextureView)
        {
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView)
        {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener)
        {
            layoutListener = onNewVideoLayoutListener;
        }

        @Override
        public void detachViews()
        {
            layoutListener = null;
        }

        @Override
        public void setWindowSize(int width, int height)
        {
            this.width = width;
            this.height = height;
        }

        void reportLayout()
        {
            if (layoutListener != null)
            {
                // The window size is reported as the video size with a 1:1 sample aspect ratio,
                // where libVLC reports the decoded video's own dimensions and aspect.
                layoutListener.onNewVideoLayout(this, width, height, width, height, 1, 1);
            }
        }
    }
}

package ps.intro.speed_iptv;

import android.app.Application;

import ps.intro.speed_iptv.data.ChannelRepository;

/**
 * Runs before any activity starts, so the repository has its context before the first screen
 * loads.
 */
public class IptvApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        // The repository reads the portal address and the favorites store through this context.
        ChannelRepository.getInstance().init(this);
    }
}

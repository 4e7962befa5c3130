package ps.intro.speed_iptv.data.model;

import ps.intro.speed_iptv.data.ChannelRepository;

/**
 * Holds what a list row shows. The stream address is not stored and is built from id each time.
 */
public class ChannelItem
{
    public int id;
    public String name;
    public String logo;
    public int categoryId;

    /**
     * The number, order and favorite arguments are taken as callers pass them; the player reads
     * none of them.
     */
    public ChannelItem(int id, String name, String logo, int number, int categoryId, int order, boolean favorite)
    {
        this.id = id;
        this.name = name;
        this.logo = logo;
        // categoryId is the channel's own category, even when the list was loaded for all
        // channels.
        this.categoryId = categoryId;
    }

    /**
     * The stream comes from the id alone, so a channel rebuilt from a favorite plays too.
     */
    public String getStreamUrl()
    {
        return ChannelRepository.getInstance().getStreamUrl(id);
    }
}

package ps.intro.speed_iptv.data.model;

import java.util.List;

/**
 * Only id, name and image are kept. An empty image means the portal gave none.
 */
public class CategoryItem
{
    public int id;
    public String name;
    public String image;

    /**
     * The parent, count, order and channel list arguments are taken as callers pass them; the
     * player reads none of them.
     */
    public CategoryItem(int id, String name, String image, int parentId, int channelCount, int order, List<ChannelItem> channels)
    {
        this.id = id;
        this.name = name;
        this.image = image;
    }
}

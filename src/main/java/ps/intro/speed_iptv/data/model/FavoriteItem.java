/*
 * Holds one favorites row as FavoriteStore writes and reads it.
 */
package ps.intro.speed_iptv.data.model;

public class FavoriteItem
{
    public int id;
    public String name;
    public String logo;
    public int type;
    public int categoryId;
}

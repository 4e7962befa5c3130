/*
 * Declares an empty class, with no fields, constructors or methods.
 */
package ps.intro.speed_iptv.data.model;

public class ListEntry
{
}

package ps.intro.speed_iptv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings, such as SP_USER_AGENT and SP_VAR_LOCKED_PACKAGES_SET.
 */
public class AppPrefs
{
    /**
     * Every caller shares this one private file, so keys must stay distinct across the app.
     */
    public static SharedPreferences get(Context context)
    {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }
}

/*
 * Loads categories and channels as JSON arrays over HTTP from portalUrl, and favorites from
 * FavoriteStore, by wrapping each load in a Callable that load runs on one background thread
 * before posting the list or the exception to the main looper. init must have run before any load
 * or getStreamUrl, since it sets the context, the main-thread handler and portalUrl that they
 * read; IptvApplication calls it from onCreate. Stream and image addresses are both built from
 * portalUrl. getInstance hands every caller the same object, so all loads share the one worker
 * thread.
 */
package ps.intro.speed_iptv.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ps.intro.speed_iptv.R;
import ps.intro.speed_iptv.data.model.CategoryItem;
import ps.intro.speed_iptv.data.model.ChannelItem;
import ps.intro.speed_iptv.data.model.FavoriteItem;

/**
 * Reads categories and channels from the IPTV portal named by R.string.portal_url, and favorites
 * from FavoriteStore. Each load runs off the main thread and answers on it.
 */
public class ChannelRepository
{
    /**
     * Created lazily in getInstance and kept for the life of the process.
     */
    private static ChannelRepository instance;

    /**
     * A single worker runs loads one at a time in the order they were queued, so a slow portal
     * request delays every load queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The application context from init, so keeping it here does not hold on to an activity.
     */
    private Context context;
    /**
     * Bound to the main looper, so each callback runs on the UI thread even though the loading did
     * not.
     */
    private Handler mainHandler;
    /**
     * Paths are joined to this by plain concatenation, so it has to end with a slash for
     * "categories.json" or "live/8.ts" to land under it.
     */
    private String portalUrl;

    /**
     * Each load ends in exactly one of these two calls, always on the main thread.
     */
    public interface Callback<T>
    {
        void onSuccess(List<T> list);

        void onError(Exception ex);
    }

    public interface CategoryCallback extends Callback<CategoryItem>
    {
    }

    public interface ChannelCallback extends Callback<ChannelItem>
    {
    }

    /**
     * Carries the FavoriteItem lists that loadFavorites produces.
     */
    public interface ChannelListCallback extends Callback<FavoriteItem>
    {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance; the
     * instance is not usable for loading until init has run.
     */
    public static synchronized ChannelRepository getInstance()
    {
        if (instance == null)
        {
            instance = new ChannelRepository();
        }
        return instance;
    }

    /**
     * Called once by the Application when the app starts.
     */
    public void init(Context context)
    {
        this.context = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        // Read once at startup; every later address is built from this copy.
        portalUrl = context.getString(R.string.portal_url);
    }

    public String getStreamUrl(int channelId)
    {
        // For example, channel 8 gives portalUrl followed by "live/8.ts".
        return portalUrl + "live/" + channelId + ".ts";
    }

    public void loadCategories(CategoryCallback callback, boolean refresh)
    {
        load(new Callable<List<CategoryItem>>()
        {
            @Override
            public List<CategoryItem> call() throws Exception
            {
                JSONArray array = fetch("categories.json");
                List<CategoryItem> categories = new ArrayList<>();

                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject category = array.getJSONObject(i);
                    // A missing id or name throws a JSONException and fails the whole load. A
                    // missing image gives an empty string, which resolve passes through unchanged.
                    // The order argument is the index in the portal's array, and parent and count
                    // are passed as 0.
                    categories.add(new CategoryItem(category.getInt("id"), category.getString("name"), resolve(category.optString("image")), 0, 0, i, null));
                }
                return categories;
            }
        }, callback);
    }

    /**
     * A categoryId of -1 gives every channel.
     */
    public void loadChannels(final int categoryId, ChannelCallback callback)
    {
        load(new Callable<List<ChannelItem>>()
        {
            @Override
            public List<ChannelItem> call() throws Exception
            {
                // The whole channel list is downloaded for every call and filtered here, so each
                // category switch costs one full request.
                JSONArray array = fetch("channels.json");
                List<ChannelItem> channels = new ArrayList<>();

                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject channel = array.getJSONObject(i);

                    if (categoryId == -1 || channel.getInt("category_id") == categoryId)
                    {
                        // The number is the 1-based index in the portal's full list, not within
                        // the category; the third entry overall gets 3 even if it is the first of
                        // its category.
                        channels.add(new ChannelItem(channel.getInt("id"), channel.getString("name"), resolve(channel.optString("logo")), i + 1, channel.getInt("category_id"), i, false));
                    }
                }
                return channels;
            }
        }, callback);
    }

    public void loadFavorites(final int type, ChannelListCallback callback)
    {
        load(new Callable<List<FavoriteItem>>()
        {
            @Override
            public List<FavoriteItem> call()
            {
                // A new store each time; getFavorites closes the database before returning, and
                // here it runs on the worker thread, off the UI.
                return new FavoriteStore(context).getFavorites(type);
            }
        }, callback);
    }

    private <T> void load(final Callable<List<T>> loader, final Callback<T> callback)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Network, HTTP status, JSON and SQLite errors all reach the catch below as
                    // exceptions.
                    final List<T> list = loader.call();

                    // Posting hands the list to the main thread, where the callback may touch
                    // views.
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onSuccess(list);
                        }
                    });
                }
                catch (final Exception ex)
                {
                    Log.e("ChannelRepository", "Loading failed", ex);

                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onError(ex);
                        }
                    });
                }
            }
        });
    }

    private JSONArray fetch(String path) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(portalUrl + path).openConnection();
        // A connect that takes over 5 s or a read stalled for over 10 s throws
        // SocketTimeoutException, an IOException, which becomes onError.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);

        try
        {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                // For example, "The portal answered 404 for channels.json".
                throw new IOException("The portal answered " + connection.getResponseCode() + " for " + path);
            }

            StringBuilder text = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;

            while ((line = reader.readLine()) != null)
            {
                // The newline keeps tokens on adjacent lines apart; the JSON parser skips it as
                // whitespace.
                text.append(line).append('\n');
            }
            // The body has to be a top-level JSON array; an object or malformed text throws
            // JSONException.
            return new JSONArray(text.toString());
        }
        finally
        {
            // In finally so the connection is released on a bad status or parse failure too.
            connection.disconnect();
        }
    }

    /**
     * Image addresses may be given relative to the portal.
     */
    private String resolve(String address) throws IOException
    {
        // An absolute address comes back as it is, and a relative one such as "img/a.png" is
        // joined to the portal's base. Empty stays empty rather than turning into the portal
        // address itself. A malformed address throws MalformedURLException, an IOException.
        return address.length() == 0 ? address : new URL(new URL(portalUrl), address).toString();
    }
}

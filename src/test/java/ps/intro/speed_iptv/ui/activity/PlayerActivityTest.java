/*
 * Drives PlayerActivity through Robolectric against PortalServer and asserts what it shows and
 * which streams it asks for. Before each test the portal is started and its access log cleared, so
 * request counts are per test. Each test opens the activity through launch, and the controller is
 * torn down after the test. The portal and player answer on other threads, so the tests wait with
 * await, which sleeps briefly and runs the main looper until a value matches. Delayed behaviour
 * such as the info bar timeout, typed numbers and stream retries is reached by advancing the
 * looper's clock with idleFor.
 */
package ps.intro.speed_iptv.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import portal.PortalServer;
import ps.intro.speed_iptv.AppPrefs;
import ps.intro.speed_iptv.R;
import ps.intro.speed_iptv.data.FavoriteStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What PlayerActivity does, launched as Android would against the stand-in portal, played
 * through the libVLC stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest
{
    /**
     * The six News channels in list order; the zapping test indexes into this and caps the index
     * at 5.
     */
    private static final List<String> NEWS = Arrays.asList("World News", "City News", "Business Daily", "Weather Now", "News 24", "Morning Report");
    /**
     * The expected background colour of the selected category row.
     */
    private static final int TINT = Color.parseColor("#E6F44336");

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Set by launch; closeActivity uses it after every test, so every test has to launch the
     * activity.
     */
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;

    @Before
    public void startPortal() throws Exception
    {
        PortalServer.start(application.getString(R.string.portal_url));
        // Cleared so that awaitRequests counts only this test's requests.
        PortalServer.accessLog.clear();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void closeActivity()
    {
        // Pausing, stopping and destroying the activity lets it release the player and drop
        // delayed work before the next test starts.
        controller.pause().stop().destroy();
    }

    @Test
    public void opensOnTheFirstUnlockedCategoryAndPlaysTheChannelAtChannelPos()
    {
        // Locking "1" drops News from the categories, so the activity opens on Sports, the first
        // category left. The user agent set here shows up in the stream request below.
        AppPrefs.get(application).edit().putStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<>(Arrays.asList("1"))).putString("SP_USER_AGENT", "TestAgent/1").commit();

        // CHANNEL_POS 1 picks the second channel of the opening category.
        launch(new Intent().putExtra("CHANNEL_POS", 1));
        awaitTitle("TV / Sports / Football TV");

        assertEquals(Arrays.asList("Favorites", "All channels", "Sports", "Movies", "Kids"), rowTexts(R.id.rv_categories, R.id.txt_title));
        assertEquals(Arrays.asList("Sport One", "Football TV", "Tennis Channel", "Motor Racing", "Golf Live", "Extreme Sports"), rowTexts(R.id.rv_channels, R.id.txt_channel_title));
        // Counts one request for stream 8 carrying the configured agent, which shows that
        // SP_USER_AGENT is sent.
        awaitRequests("/live/8.ts TestAgent/1", 1);
        // The number shown is the position in the category, 2, not the stream id 8.
        assertEquals("2", text(R.id.txt_channel_num));
        assertEquals("Football TV", text(R.id.txt_channel));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_bar).getVisibility());
        // Ten seconds of looper time are enough for the info bar to hide again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, activity.findViewById(R.id.info_bar).getVisibility());
    }

    @Test
    public void clickingACategoryListsItsChannelsTintsItAndScrollsToTheTop()
    {
        launch(new Intent());
        awaitTitle("TV / News / World News");
        openMenu();

        // Category row 1 is "All channels"; with no locks, rows are Favorites, All channels, News,
        // Sports, Movies, Kids.
        clickRow(R.id.rv_categories, 1);
        awaitRows(24);
        RecyclerView channelList = activity.findViewById(R.id.rv_channels);
        // Scrolls away from the top so that clicking the same category again can show that it
        // resets the list to row 0.
        channelList.scrollToPosition(23);
        shadowOf(Looper.getMainLooper()).idle();
        clickRow(R.id.rv_categories, 1);
        awaitRows(24);
        assertEquals(0, ((LinearLayoutManager) channelList.getLayoutManager()).findFirstVisibleItemPosition());

        // Row 4 is Movies, which has six channels.
        clickRow(R.id.rv_categories, 4);
        awaitRows(6);
        assertEquals(Arrays.asList("Cinema Classics", "Action Movies", "Drama Hits", "Comedy Club", "Family Films", "Late Night Movies"), rowTexts(R.id.rv_channels, R.id.txt_channel_title));
        assertEquals(TINT, ((ColorDrawable) row(R.id.rv_categories, 4).getBackground()).getColor());
        // The category that was selected before loses its tint and goes back to transparent.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) row(R.id.rv_categories, 1).getBackground()).getColor());
    }

    @Test
    public void clickingAChannelPlaysItAndClickingItAgainShowsTheFullVideo()
    {
        launch(new Intent());
        awaitTitle("TV / News / World News");
        openMenu();

        // Channel row 2 is Business Daily.
        clickRow(R.id.rv_channels, 2);
        awaitTitle("TV / News / Business Daily");
        // The playing row's title is yellow and the others stay white.
        assertEquals(Color.YELLOW, channelTitle(2).getCurrentTextColor());
        assertEquals(Color.WHITE, channelTitle(0).getCurrentTextColor());
        assertEquals("Business Daily", text(R.id.txt_channel));

        // Clicking the channel that is already playing closes the menu.
        clickRow(R.id.rv_channels, 2);
        assertEquals(View.GONE, activity.findViewById(R.id.menu_holder).getVisibility());
    }

    @Test
    public void theVideoSwitchesBetweenFullVideoAndTheMenuWithAPreview()
    {
        // CHANNEL_POS 3 opens on Weather Now.
        launch(new Intent().putExtra("CHANNEL_POS", 3));
        awaitTitle("TV / News / Weather Now");
        View videoFrame = activity.findViewById(R.id.video_surface_frame);

        videoFrame.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_holder).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_holder).getVisibility());
        // With the menu open, the video shrinks to a preview 35 % of the screen width, truncated
        // to whole pixels.
        assertEquals((int) (application.getResources().getDisplayMetrics().widthPixels * 0.35), videoFrame.getLayoutParams().width);
        // The open menu tints News (row 2) and marks the playing channel (row 3).
        assertEquals(TINT, ((ColorDrawable) row(R.id.rv_categories, 2).getBackground()).getColor());
        assertEquals(Color.YELLOW, channelTitle(3).getCurrentTextColor());

        // Back closes the menu and returns the video frame to full width; the DPAD center key
        // opens it again.
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.findViewById(R.id.menu_holder).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, videoFrame.getLayoutParams().width);

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_holder).getVisibility());
    }

    @Test
    public void aPortalThatIsDownLeavesTheListsEmptyAndTheVideoAsksToWait() throws Exception
    {
        // Stopped before launch, so every portal request fails.
        PortalServer.stop();
        try
        {
            launch(new Intent());
            // Gives the failed loads time to report back to the activity.
            settle();

            activity.findViewById(R.id.video_surface_frame).performClick();
            // With nothing loaded, clicking the video shows this toast instead of opening the
            // menu.
            assertEquals("Please wait...", ShadowToast.getTextOfLatestToast());
            // Not even the Favorites and All channels rows appear when the categories fail to
            // load.
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_categories)).getAdapter().getItemCount());
            assertEquals(View.GONE, activity.findViewById(R.id.menu_holder).getVisibility());
        }
        finally
        {
            // Brings the portal back even when an assertion above fails.
            PortalServer.start(application.getString(R.string.portal_url));
        }
    }

    @Test
    public void upAndDownZapThroughTheListAndStopAtItsEnds()
    {
        launch(new Intent());
        awaitTitle("TV / News / World News");

        // Down on the first channel leaves it playing.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("TV / News / World News", text(R.id.txt_current_channel));
        // Each Up moves one channel further down the list: City News at i = 1 up to Morning Report
        // at i = 5. At i = 6 and 7 it stays on Morning Report, the last channel.
        for (int i = 1; i < 8; i++)
        {
            press(KeyEvent.KEYCODE_DPAD_UP);
            assertEquals("TV / News / " + NEWS.get(Math.min(i, 5)), text(R.id.txt_current_channel));
        }
        // Down steps back one, from Morning Report to News 24.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        awaitTitle("TV / News / News 24");
    }

    @Test
    public void typedDigitsPlayThatChannelNumberTwoSecondsLater()
    {
        launch(new Intent());
        awaitTitle("TV / News / World News");
        openMenu();
        // Selecting All channels makes typed numbers count over all 24 channels.
        clickRow(R.id.rv_categories, 1);
        awaitRows(24);
        // Back closes the menu before digits are typed.
        press(KeyEvent.KEYCODE_BACK);

        press(KeyEvent.KEYCODE_1);
        press(KeyEvent.KEYCODE_2);
        assertEquals("12", text(R.id.txt_press_holder));
        // At 1.9 s the old channel still plays; by 2.0 s number 12 has played. That is Extreme
        // Sports, the twelfth of All channels after six News and six Sports, and the entry box is
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals("TV / News / World News", text(R.id.txt_current_channel));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("TV / News / Extreme Sports", text(R.id.txt_current_channel));
        assertEquals(View.GONE, activity.findViewById(R.id.press_holder).getVisibility());

        // 99 is beyond the 24 channels, so nothing changes after two seconds, and the entry box
        // still closes.
        press(KeyEvent.KEYCODE_9);
        press(KeyEvent.KEYCODE_9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("TV / News / Extreme Sports", text(R.id.txt_current_channel));
        assertEquals(View.GONE, activity.findViewById(R.id.press_holder).getVisibility());

        // Six digits are typed but only five are kept, "12345".
        for (int digit = KeyEvent.KEYCODE_1; digit <= KeyEvent.KEYCODE_6; digit++)
        {
            press(digit);
        }
        assertEquals("12345", text(R.id.txt_press_holder));
    }

    @Test
    public void searchFiltersAllChannelsByNameAndAnEmptyQueryListsThemAll()
    {
        launch(new Intent());
        awaitTitle("TV / News / World News");
        openMenu();
        SearchView searchView = activity.findViewById(R.id.search_view);

        // The match ignores case: "NEWS" finds the three names that contain "News", searched over
        // all channels.
        searchView.setQuery("NEWS", false);
        awaitRows(3);
        assertEquals(Arrays.asList("World News", "City News", "News 24"), rowTexts(R.id.rv_channels, R.id.txt_channel_title));

        // An empty query brings back all 24 channels.
        searchView.setQuery("", false);
        awaitRows(24);
    }

    @Test
    public void longPressAndTheRedKeyToggleFavoritesThatTheFavoritesCategoryPlays()
    {
        launch(new Intent());
        awaitTitle("TV / News / World News");
        openMenu();

        // A long press on City News, id 2, stores it as a favorite of type 1 and shows its star.
        row(R.id.rv_channels, 1).performLongClick();
        assertEquals(View.VISIBLE, row(R.id.rv_channels, 1).findViewById(R.id.img_favorite).getVisibility());
        assertTrue(new FavoriteStore(application).isFavorite(2, 1));

        clickRow(R.id.rv_categories, 0);
        awaitRows(1);
        assertEquals(Collections.singletonList("City News"), rowTexts(R.id.rv_channels, R.id.txt_channel_title));
        clickRow(R.id.rv_channels, 0);
        // Playing from Favorites puts "Favorites" in the title and requests stream 2. The entry
        // ends in a space because no user agent is set in this test.
        awaitTitle("TV / Favorites / City News");
        awaitRequests("/live/2.ts ", 1);

        // A second long press removes the favorite and hides the star.
        row(R.id.rv_channels, 0).performLongClick();
        assertEquals(View.GONE, row(R.id.rv_channels, 0).findViewById(R.id.img_favorite).getVisibility());
        assertFalse(new FavoriteStore(application).isFavorite(2, 1));

        // News (row 2) again; its channel row 3 is Weather Now, id 4.
        clickRow(R.id.rv_categories, 2);
        awaitRows(6);
        clickRow(R.id.rv_channels, 3);
        // The red key adds the playing channel as a favorite and F1 removes it again.
        press(KeyEvent.KEYCODE_PROG_RED);
        assertTrue(new FavoriteStore(application).isFavorite(4, 1));
        press(KeyEvent.KEYCODE_F1);
        assertFalse(new FavoriteStore(application).isFavorite(4, 1));
    }

    @Test
    public void aFailingStreamIsRetriedEveryFiveSecondsUntilTheRetriesAreSpent()
    {
        // Category 3 is Movies and position 5 is Late Night Movies, stream 18, which fails to play
        // here.
        launch(new Intent().putExtra("CATEGORY_ID", 3).putExtra("CHANNEL_POS", 5));
        awaitTitle("TV / Movies / Late Night Movies");
        awaitToast("Failed to play the channel, trying again...");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoProgressBar).getVisibility());

        // Each five seconds of looper time brings one more request and the same toast, up to ten
        // attempts in all.
        for (int attempt = 2; attempt <= 10; attempt++)
        {
            ShadowToast.reset();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            awaitRequests("/live/18.ts ", attempt);
            awaitToast("Failed to play the channel, trying again...");
        }
        // Five more seconds after the tenth attempt leave the count at 10: the retries are spent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        awaitRequests("/live/18.ts ", 10);

        // Play/pause after the retries are spent shows the final message, and one more request
        // follows five seconds later.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        awaitToast("Unable to play the channel");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        awaitRequests("/live/18.ts ", 11);

        // Zapping to stream 17, which plays, hides the progress bar; going back to 18 starts a
        // fresh round of retries.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        awaitRequests("/live/17.ts ", 1);
        awaitVisibility(R.id.videoProgressBar, View.GONE);
        press(KeyEvent.KEYCODE_DPAD_UP);
        awaitToast("Failed to play the channel, trying again...");
    }

    @Test
    public void stoppingTheActivityCancelsTheRetryAndStartingItAgainRetriesAgain()
    {
        launch(new Intent().putExtra("CATEGORY_ID", 3).putExtra("CHANNEL_POS", 5));
        awaitToast("Failed to play the channel, trying again...");

        // While the activity is stopped, five seconds pass with no new request, so the pending
        // retry was cancelled.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        awaitRequests("/live/18.ts ", 1);
        controller.start().resume();

        // Zapping away and back replays 18, and retries run again every five seconds.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_UP);
        awaitRequests("/live/18.ts ", 2);
        awaitToast("Failed to play the channel, trying again...");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitRequests("/live/18.ts ", 3);
    }

    @Test
    public void openingOnAnEmptyFavoritesCategoryPlaysNothing()
    {
        // -5 opens on the empty Favorites category; all six categories load, but no stream is
        // requested.
        launch(new Intent().putExtra("CATEGORY_ID", -5));
        settle();

        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.rv_categories)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_channels)).getAdapter().getItemCount());
        assertFalse(String.valueOf(PortalServer.accessLog).contains("/live/"));
    }

    @Test
    public void mediaKeysPauseAndResumeAndInfoTogglesTheInfoBar()
    {
        launch(new Intent());
        awaitRequests("/live/1.ts ", 1);
        awaitVisibility(R.id.videoProgressBar, View.GONE);

        // Pause followed by play requests stream 1 a second time.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        awaitRequests("/live/1.ts ", 2);

        // Info hides the visible info bar and a second press shows it again.
        press(KeyEvent.KEYCODE_INFO);
        assertEquals(View.GONE, activity.findViewById(R.id.info_bar).getVisibility());
        press(KeyEvent.KEYCODE_INFO);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_bar).getVisibility());
    }

    @Test
    public void pageKeysPageTheChannelListAndStopAtTheFirstRow()
    {
        launch(new Intent());
        awaitTitle("TV / News / World News");
        openMenu();
        clickRow(R.id.rv_categories, 1);
        awaitRows(24);
        LinearLayoutManager layoutManager = (LinearLayoutManager) ((RecyclerView) activity.findViewById(R.id.rv_channels)).getLayoutManager();
        // The last visible row before paging; Page Up should make it the first fully visible row.
        int pageEnd = layoutManager.findLastVisibleItemPosition();

        press(KeyEvent.KEYCODE_PAGE_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(pageEnd, layoutManager.findFirstCompletelyVisibleItemPosition());

        // Two Page Down presses from the second page end at row 0 and go no further.
        press(KeyEvent.KEYCODE_PAGE_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        press(KeyEvent.KEYCODE_PAGE_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, layoutManager.findFirstVisibleItemPosition());
    }

    @Test
    public void aNewVideoLayoutOrNewFrameBoundsResizeTheVideo()
    {
        launch(new Intent());
        awaitVisibility(R.id.videoProgressBar, View.GONE);
        awaitRequests("/live/1.ts ", 1);
        View surfaceView = activity.findViewById(R.id.surface_view);
        View videoFrame = activity.findViewById(R.id.video_surface_frame);

        // Shrinks the surface to 10 by 10; replaying, which brings a new video layout, has to
        // restore MATCH_PARENT.
        surfaceView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(10, 10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, surfaceView.getLayoutParams().width);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        awaitRequests("/live/1.ts ", 2);
        awaitVisibility(R.id.videoProgressBar, View.GONE);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surfaceView.getLayoutParams().width);

        // New frame bounds also bring the width back to MATCH_PARENT within 100 ms.
        videoFrame.setLayoutParams(new android.widget.LinearLayout.LayoutParams(10, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, videoFrame.getLayoutParams().width);
    }

    private void launch(Intent intent)
    {
        // setup runs the activity through create, start, resume and on to being visible.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        activity = controller.get();
    }

    private void openMenu()
    {
        activity.findViewById(R.id.video_surface_frame).performClick();
        // 200 ms of looper time lets the delayed work from opening the menu run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private void press(int keyCode)
    {
        // Sends a key down and a key up, as a remote would, then runs what they posted.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int listId, int position)
    {
        // The 100 ms let the list lay out new rows; a row that is not laid out has no holder, and
        // itemView then throws a NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void clickRow(int listId, int position)
    {
        row(listId, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView channelTitle(int position)
    {
        return row(R.id.rv_channels, position).findViewById(R.id.txt_channel_title);
    }

    private String text(int viewId)
    {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /**
     * Binds every row of a list, as the RecyclerView would, and reads one text of each.
     */
    private List<String> rowTexts(int listId, int textId)
    {
        RecyclerView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();

        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
        {
            // Builds a fresh, unattached holder of view type 0 for each row, so rows that are off
            // screen are read as well.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private void awaitTitle(final String title)
    {
        await(title, new Callable<Object>()
        {
            @Override
            public Object call()
            {
                return text(R.id.txt_current_channel);
            }
        });
    }

    private void awaitRows(int count)
    {
        await(count, new Callable<Object>()
        {
            @Override
            public Object call()
            {
                return ((RecyclerView) activity.findViewById(R.id.rv_channels)).getAdapter().getItemCount();
            }
        });
    }

    private void awaitRequests(final String request, int count)
    {
        await(count, new Callable<Object>()
        {
            @Override
            public Object call()
            {
                // Counts exact matches of entries made of a path, a space and the user agent, for
                // example "/live/18.ts " when no agent is set. The copy is counted, not the live
                // log.
                return Collections.frequency(new ArrayList<>(PortalServer.accessLog), request);
            }
        });
    }

    private void awaitToast(String text)
    {
        await(text, new Callable<Object>()
        {
            @Override
            public Object call()
            {
                return ShadowToast.getTextOfLatestToast();
            }
        });
    }

    private void awaitVisibility(final int viewId, int visibility)
    {
        await(visibility, new Callable<Object>()
        {
            @Override
            public Object call()
            {
                return activity.findViewById(viewId).getVisibility();
            }
        });
    }

    /**
     * Lets the portal and the player answer, running what they post to the main thread, until
     * the value is the one expected or five seconds have passed.
     */
    private static void await(Object expected, Callable<Object> actual)
    {
        try
        {
            // 500 steps of at least 10 ms of sleep give about five seconds, and the loop stops as
            // soon as the value matches.
            for (int i = 0; i < 500 && !expected.equals(actual.call()); i++)
            {
                step();
            }
            // Checked once more so that a timeout fails with a clear expected-and-actual message.
            // That AssertionError is an Error and passes through the catch, which wraps only
            // exceptions thrown by the callable.
            assertEquals(expected, actual.call());
        }
        catch (Exception ex)
        {
            throw new AssertionError(ex);
        }
    }

    /**
     * Gives the portal and the player time to answer what they were asked, before checking that
     * nothing more happened.
     */
    private static void settle()
    {
        // About 300 ms of real time with the looper run after each step, used where the test then
        // checks that something did not happen.
        for (int i = 0; i < 30; i++)
        {
            step();
        }
    }

    private static void step()
    {
        try
        {
            // The real sleep lets other threads work; idle then runs everything already due on the
            // main looper without moving its clock.
            Thread.sleep(10);
        }
        catch (InterruptedException ex)
        {
            throw new AssertionError(ex);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

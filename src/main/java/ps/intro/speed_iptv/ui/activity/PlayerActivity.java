/*
 * Plays live channel streams through libVLC in full video, and on demand shrinks the video to a
 * top-right corner beside a category list and a channel list. onCreate builds the player and
 * views, reads the starting category and channel from intent extras, then loads categories from
 * ChannelRepository; that callback loads the chosen category's channels, and the first successful
 * channel load autoplays the requested row once. Row clicks, remote keys and typed digit sequences
 * all end in playChannel, which swaps the media and refreshes the labels. Shared fields such as
 * channels, channelIndex, categoryId and menuVisible tie the row holders, the key handler and the
 * sizing code together. onStart attaches the video surface and the playback event listener, and
 * onStop detaches them and cancels pending retries.
 */
package ps.intro.speed_iptv.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

import ps.intro.speed_iptv.AppPrefs;
import ps.intro.speed_iptv.R;
import ps.intro.speed_iptv.data.ChannelRepository;
import ps.intro.speed_iptv.data.FavoriteStore;
import ps.intro.speed_iptv.data.model.CategoryItem;
import ps.intro.speed_iptv.data.model.ChannelItem;
import ps.intro.speed_iptv.data.model.FavoriteItem;
import ps.intro.speed_iptv.data.model.ListEntry;
import ps.intro.speed_iptv.ui.SpeedyLinearLayoutManager;

/**
 * Acts as the click listener for the video frame and as the libVLC video layout listener, which
 * attachViews(this) in onStart registers.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, IVLCVout.OnNewVideoLayoutListener
{
    /**
     * Static, so every instance of this activity shares the choice; applyAspectRatio reads it, and
     * the starting value 2 takes the branch that sets the ratio from the width and height passed
     * in.
     */
    private static int aspectMode = 2;
    private FrameLayout videoFrame = null;
    private SurfaceView surfaceView = null;
    private SurfaceView subtitlesView = null;
    private TextureView textureView = null;
    private View videoView = null;
    /**
     * Created with the activity, so it posts to the main thread; the layout listener queues its
     * relayout runnable here, which lets several layout changes collapse into one pass.
     */
    private final Handler mainHandler = new Handler();
    private View.OnLayoutChangeListener layoutListener = null;
    private LibVLC libVlc = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * These six fields hold the last geometry libVLC reported through onNewVideoLayout; the sizing
     * itself is driven by surfaceWidth and surfaceHeight.
     */
    private int videoHeight = 0;
    private int videoWidth = 0;
    private int visibleHeight = 0;
    private int visibleWidth = 0;
    private int sarNumerator = 0;
    private int sarDenominator = 0;
    /**
     * True while the menu and info panes sit beside the shrunk video; it picks the sizing path in
     * updateVideoSize, what the D-pad keys do and whether the info bar may appear.
     */
    private boolean menuVisible = false;
    /**
     * Target size of the video area: the display metrics in full video, 35% of each dimension
     * while the menu is open. A zero in either makes updateVideoSize return without changes.
     */
    private int surfaceWidth, surfaceHeight;
    private RecyclerView categoryList, channelList;
    private TextView categoryTitleText, channelTitleText, currentChannelText;
    private List<CategoryItem> categories;
    private FrameLayout packagesItem;
    private List<ListEntry> playlistEntries;
    private CategoryItem selectedCategory;
    private List<ChannelItem> channels;
    private List<ChannelItem> allChannels;
    /**
     * Category whose channels are listed. A category click changes it, while playingCategoryId
     * changes only on a channel click, so the two differ while the user browses another category.
     */
    private int categoryId;
    private int playingCategoryId;
    /**
     * Index into categories of the listed category, used for the row highlight and for scrolling;
     * favorites and all channels occupy indexes 0 and 1.
     */
    private int categoryPosition;
    private int categoryScrollIndex;
    /**
     * channelIndex follows the playing row in channels; initialChannelIndex keeps the CHANNEL_POS
     * extra for the one-time autoplay and the holder constructor's color check.
     */
    private int channelIndex;
    private int initialChannelIndex;
    private boolean restorePosition = false;
    private LinearLayoutManager channelLayoutManager;
    private LinearLayoutManager categoryLayoutManager;
    private ChannelAdapter channelAdapter;
    private CategoryAdapter categoryAdapter;
    private LinearLayout infoBar;
    private ImageView channelImage;
    private TextView categoryNameText, channelNameText, channelNumberText;
    private LinearLayout pressHolder;
    private TextView pressText;
    private Handler numberInputHandler;
    private Runnable numberInputRunnable;
    /**
     * Digits typed so far, at most five; numberInputRunnable clears it when the 2-second timer
     * fires.
     */
    private String numberInput = "";
    /**
     * Last clicked channel row; the favorite keys in onKeyUp act on it and do nothing until some
     * row has been clicked.
     */
    private ChannelHolder channelHolder;
    private SearchView searchView;
    private Handler retryHandler;
    /**
     * Delayed retries made since playback last reached Playing or a channel row was clicked.
     */
    private int retryCount;
    private boolean buffering;
    private ProgressBar progressBar;
    /**
     * Checked by each queued retry task; onStop clears it and onStart sets it again.
     */
    private boolean shouldRetry = true;
    /**
     * Rows drawn as selected, kept so the next selection can reset the previous row's colors.
     */
    private View focusedCategoryView;
    private View focusedChannelView;
    /**
     * Set by a channel click and cleared by every category bind; channel rows paint the playing
     * title yellow only while it is true.
     */
    private boolean channelSelected;

    /**
     * Maps aspectMode to libVLC scale and aspect settings. Scale 0 lets libVLC fit the video to
     * its window; modes 1 and 2 force the ratio of the passed size, so 1920 and 1080 give
     * "1920:1080", modes 3 and 4 force fixed ratios and mode 5 draws at scale 1. Any other mode
     * changes nothing, and mediaPlayer must already exist.
     */
    private void applyAspectRatio(int videoWidth, int videoHeight)
    {
        switch (aspectMode)
        {
            case 0:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
                break;
            case 1:
            case 2:
                mediaPlayer.setScale(0);
                mediaPlayer.setAspectRatio(videoWidth + ":" + videoHeight);
                break;
            case 3:
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0);
                break;
            case 4:
                mediaPlayer.setAspectRatio("4:3");
                mediaPlayer.setScale(0);
                break;
            case 5:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(1.0f);
                break;
        }
    }

    /**
     * Rebuilds channels in place from allChannels by a case-insensitive substring match on trimmed
     * text; the query " news " keeps "Sports News" but drops "Sport". A blank query instead
     * reloads the all-channels list.
     */
    private void filterChannels(String query)
    {
        if (query.trim().length() == 0)
        { //No query
            // Index 1 holds the all-channels entry (-1) that the category callback inserts, so
            // categories must have loaded before a blank query arrives.
            loadChannels(categories.get(1).id);
        }
        else
        {
            channels.clear();

            for (ChannelItem channel : allChannels)
            {
                if (channel.name.trim().toLowerCase().contains(query.trim().toLowerCase()))
                {
                    channels.add(channel);
                }
            }

        }

        // Notified at once; in the blank-query case loadChannels has just cleared the list, so the
        // adapter shows it empty until the reload callback fills it.
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a channel number digit by digit. Pressing 1 then 2 within two seconds queues "12",
     * and when the timer fires the twelfth channel plays. A sixth digit is dropped, which keeps
     * the text within int range for Integer.parseInt.
     */
    private void appendDigit(int digit)
    {
        if (numberInput.length() == 5)
        {//At most 5 digits
            return;
        }

        pressHolder.setVisibility(View.VISIBLE);
        numberInput = numberInput + digit;
        pressText.setText(numberInput);

        // Removing the pending runnable before posting restarts the 2-second wait on each digit,
        // so only a pause ends the input.
        numberInputHandler.removeCallbacks(numberInputRunnable);
        numberInputHandler.postDelayed(numberInputRunnable, 2000);
    }

    /**
     * Resizes the video frame, the video view and libVLC's window from surfaceWidth, surfaceHeight
     * and menuVisible; the width and height arguments are only logged. In full video libVLC gets
     * the real display size and both views fill their parents; with the menu open all three take
     * the computed surface size. It ends by reapplying the aspect setting with the size libVLC
     * received.
     */
    private void updateVideoSize(int width, int height)
    {
        Log.i("DIMES", width + " : " + height);
        // A zero dimension means no size has been computed yet, so nothing is touched.
        if (surfaceWidth * surfaceHeight == 0)
        {
            Log.e("JavaActivity", "Invalid surface size");
            return;
        }
        int displayWidth = surfaceWidth;
        int displayHeight = surfaceHeight;

        // In full video, VLC receives the real full display size including system bars, and the
        // frame and view are stretched to MATCH_PARENT. Only the menu's preview uses the computed
        // surface size.
        if (!menuVisible)
        {
            //Screen size
            DisplayMetrics dm = new DisplayMetrics();

            // getMetrics can leave out system bars; here it is only logged to compare with the
            // real size below.
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int sw = dm.widthPixels;
            int sh = dm.heightPixels;

            Display display = getWindowManager().getDefaultDisplay();

            DisplayMetrics realMetrics = new DisplayMetrics();

            display.getRealMetrics(realMetrics);

            displayWidth = realMetrics.widthPixels;
            displayHeight = realMetrics.heightPixels;

            Log.e("SDIM", "sw: " + sw + " - sh: " + sh);
            Log.e("SDIM", "rsw: " + displayWidth + " - rsh: " + displayHeight);
        }

        // The size libVLC renders into; it has to match the view sizes set below.
        mediaPlayer.getVLCVout().setWindowSize(displayWidth, displayHeight);

        // The cast requires videoFrame to sit in a LinearLayout; toggleFullscreen also gives it
        // LinearLayout parameters.
        LinearLayout.LayoutParams videoFrameParams = (LinearLayout.LayoutParams) videoFrame.getLayoutParams();

        videoFrameParams.width = surfaceWidth;
        videoFrameParams.height = surfaceHeight;

        if (!menuVisible)
        {

            videoFrameParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            videoFrameParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // Clears any margins so the frame sits flush in both modes.
        videoFrameParams.topMargin = 0;
        videoFrameParams.rightMargin = 0;

        videoFrame.setLayoutParams(videoFrameParams);

        videoFrame.setPadding(0, 0, 0, 0);

        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        lp.width = surfaceWidth;
        lp.height = surfaceHeight;

        if (!menuVisible)
        {

            lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        }

        videoView.setLayoutParams(lp);

        Log.e("SDIM", "vvw: " + videoView.getMeasuredWidth() + " - vvh: " + videoView.getMeasuredHeight());

        // Passes the size libVLC got, so in mode 2 a 1920 by 1080 display gives "1920:1080" in
        // full video and the 35% preview of that display gives "672:378".
        applyAspectRatio(displayWidth, displayHeight);

        videoView.invalidate();
    }

    /**
     * Shows the info bar for a newly played channel, only in full video, and posts a task that
     * hides it after 10 seconds. Picasso loads the logo asynchronously into channelImage; a
     * missing or blank logo clears the image with resource 0.
     */
    private void showChannelInfo(ChannelItem channel)
    {
        if (menuVisible)
        {
            return;
        }

        infoBar.setVisibility(View.VISIBLE);

        if (channel.logo != null && channel.logo.trim().length() > 0)
        {
            Picasso.get().load(channel.logo).into(channelImage);
        }
        else
        {
            channelImage.setImageResource(0);
        }

        channelNameText.setText(channel.name);
        // Evaluated left to right, so the index and 1 are added before joining the empty string:
        // index 4 shows "5", not "41". A channel absent from channels shows "0".
        channelNumberText.setText(channels.indexOf(channel) + 1 + "");

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                infoBar.setVisibility(View.GONE);
            }
        }, 10000);
    }

    /**
     * Reports whether a category id is in the locked set stored in preferences, comparing text
     * forms, so id 42 matches "42". A missing key yields the empty default set, so no category is
     * locked.
     */
    private boolean isLocked(int categoryId)
    {
        Set<String> lockedPackages = AppPrefs.get(this).getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<String>());

        for (String lockedId : lockedPackages)
        {
            if (lockedId.equals(categoryId + ""))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces channels with a category's list. Id -5 reads favorites of type 1, the type
     * toggleFavorite saves; any other id, including -1 for all channels, goes to
     * ChannelRepository.loadChannels. The list is cleared right away and filled only when the
     * callback succeeds, so an error leaves it empty.
     */
    private void loadChannels(int categoryId)
    {
        if (categoryId == -5)
        {
            channels.clear();

            ChannelRepository.getInstance().loadFavorites(1, new ChannelRepository.ChannelListCallback()
            {
                @Override
                public void onSuccess(List<FavoriteItem> favorites)
                {
                    for (FavoriteItem favorite : favorites)
                    {
                        // Each favorite becomes a ChannelItem so the adapter, the key handler and
                        // playChannel treat it like any channel.
                        channels.add(new ChannelItem(favorite.id, favorite.name, favorite.logo, -1, favorite.categoryId, 0, true));
                    }

                    channelAdapter.notifyDataSetChanged();

                    // As in the regular branch, autoplay waits for a list that holds
                    // initialChannelIndex, so an empty favorites list plays nothing.
                    if (firstLoad && channels.size() > initialChannelIndex)
                    {
                        playChannel(channels.get(initialChannelIndex));
                        firstLoad = false;
                    }
                }

                @Override
                public void onError(Exception ex)
                {
                }
            });
        }
        else
        {
            channels.clear();

            ChannelRepository.getInstance().loadChannels(categoryId, new ChannelRepository.ChannelCallback()
            {
                @Override
                public void onSuccess(List<ChannelItem> list)
                {
                    channels.addAll(list);

                    channelAdapter.notifyDataSetChanged();

                    // Autoplay happens once, for the first successful load. initialChannelIndex
                    // comes from the intent extra CHANNEL_POS; a list too short for it plays nothing.
                    if (firstLoad && channels.size() > initialChannelIndex)
                    {
                        playChannel(channels.get(initialChannelIndex));
                        firstLoad = false;
                    }
                }

                @Override
                public void onError(Exception e)
                {
                }
            });
        }
    }

    /**
     * Cleared after the one autoplay in loadChannels, so later loads for other categories only
     * refresh the list.
     */
    boolean firstLoad = true;

    /**
     * Schedules one replay of the channel at channelIndex after five seconds, and schedules
     * nothing while buffering is true. The task raises retryCount first and replays only while the
     * count stays below 10 and shouldRetry holds, so from zero the first nine tasks replay and the
     * one raising the count to 10 does not.
     */
    private void retryPlayback()
    {
        if (buffering)
        {
            return;
        }

        Log.e("Player", "Stopped");

        retryHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                retryCount++;
                if (retryCount < 10 && shouldRetry)
                {
                    // Skips the replay when channelIndex no longer fits the current channels list.
                    if(channels.size() > channelIndex)
                    {
                        playChannel(channels.get(channelIndex));
                    }
                }
            }
        }, 5000);
    }

    /**
     * Switches between full video and the menu layout, then resizes through updateVideoSize.
     * Opening the menu shrinks the surface, pins the player holder top right and posts short
     * delayed scrolls and highlights that need the lists laid out first. Both branches flip
     * menuVisible before updateVideoSize reads it, and the info bar is hidden either way.
     */
    private void toggleFullscreen()
    {
        final LinearLayout menuHolder = findViewById(R.id.menu_holder);
        final LinearLayout playerHolder = findViewById(R.id.player_holder);
        final LinearLayout infoHolder = findViewById(R.id.info_holder);

        infoBar.setVisibility(View.GONE);

        // This branch hides the menu and info panes for the full-size video. The other shows them
        // beside a video shrunk to 35%.
        if (menuVisible)
        {
            DisplayMetrics dm = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // The metrics size may exclude system bars; in this mode updateVideoSize swaps in the
            // real size for libVLC.
            surfaceHeight = dm.heightPixels;
            surfaceWidth = dm.widthPixels;

            menuHolder.setVisibility(View.GONE);

            infoHolder.setVisibility(View.GONE);

            // playerHolder gets FrameLayout parameters, so its parent has to be a FrameLayout.
            FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            pp.setMargins(0, 0, 0, 0);

            playerHolder.setPadding(0, 0, 0, 0);
            playerHolder.setLayoutParams(pp);

            menuVisible = false;
        }
        else
        {
            Resources r = getResources();

            final DisplayMetrics dm = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // A 1920 by 1080 display gives a 672 by 378 preview; the int cast truncates any
            // fraction.
            surfaceWidth = (int) (dm.widthPixels * 0.35);
            surfaceHeight = (int) (dm.heightPixels * 0.35);

            menuHolder.setVisibility(View.VISIBLE);
            infoHolder.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams videoFrameParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            videoFrameParams.gravity = Gravity.TOP | Gravity.RIGHT;

            videoFrame.setLayoutParams(videoFrameParams);

            FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            pp.setMargins(0, 0, 0, 0);
            pp.gravity = Gravity.TOP | Gravity.RIGHT;

            // applyDimension converts dp to pixels, so at density 2 this is 100 px of top padding
            // and 40 px on the right.
            playerHolder.setPadding(0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics()), 0);
            playerHolder.setGravity(Gravity.TOP | Gravity.RIGHT);
            playerHolder.setLayoutParams(pp);

            menuVisible = true;

            //Category and channel scroll
            final LinearLayoutManager catlm = (LinearLayoutManager) categoryList.getLayoutManager();
            final LinearLayoutManager chlm = (LinearLayoutManager) channelList.getLayoutManager();

            // The 50 ms delay lets the lists lay out so the visible positions are known. With
            // categoryPosition 5 and rows 0 to 7 visible the target is 5 + 7 - 1 = 11; bringing a
            // row about one screen below the selection into view, scrolling down, leaves the
            // selection near the top.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    int fv = catlm.findFirstVisibleItemPosition();
                    int lv = catlm.findLastVisibleItemPosition();

                    categoryList.scrollToPosition(categoryPosition +  (lv - fv) - 1);

                    int chfv = chlm.findFirstVisibleItemPosition();
                    int chlv = chlm.findLastVisibleItemPosition();

                    channelList.scrollToPosition(channelIndex +  (chlv - chfv) - 1);
                }
            }, 50);

            // After 100 ms the selected category gets the translucent red background and the
            // playing title turns yellow. findViewByPosition returns null for rows not laid out,
            // and those are skipped; the found rows are stored so the next selection can reset
            // them.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    focusedCategoryView = catlm.findViewByPosition(categoryPosition);

                    if (focusedCategoryView != null)
                    {
                        focusedCategoryView.setBackgroundColor(Color.parseColor("#E6F44336"));
                    }

                    focusedChannelView = chlm.findViewByPosition(channelIndex);

                    if (focusedChannelView != null)
                    {
                        ((TextView) focusedChannelView.findViewById(R.id.txt_channel_title)).setTextColor(Color.YELLOW);
                    }
                }
            }, 100);

        }

        // Runs after menuVisible has changed, so the sizes of the new mode apply.
        updateVideoSize(surfaceWidth, surfaceHeight);

        if (menuVisible)
        {
            // restorePosition is never set to true, so this category scroll does not run.
            if (restorePosition)
            {
                Log.i("POSITIONS", this.categoryScrollIndex + " - " + channelIndex);

                //Category Scroll
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        int fv = categoryLayoutManager.findFirstVisibleItemPosition();
                        int lv = categoryLayoutManager.findLastVisibleItemPosition();

                        categoryList.scrollToPosition(categoryScrollIndex + (lv - fv));
                    }
                }, 100);
            }

            //Channel Scroll
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // At 10 ms this runs before the 50 ms scroll above and uses the full visible
                    // span without subtracting one.
                    int fv = channelLayoutManager.findFirstVisibleItemPosition();
                    int lv = channelLayoutManager.findLastVisibleItemPosition();

                    channelList.scrollToPosition(channelIndex + (lv - fv));
                }
            }, 10);
        }
    }

    /**
     * Swaps libVLC's media to the channel's stream URL and starts it, then shows the info bar and
     * rewrites the header, info and menu labels. It does not touch channelIndex; callers set that
     * themselves, before or after the call.
     */
    public void playChannel(ChannelItem channelItem)
    {
        if (mediaPlayer.isPlaying())
        {
            mediaPlayer.stop();
        }

        Log.e("URL", channelItem.getStreamUrl());

        final Media media = new Media(libVlc, Uri.parse(channelItem.getStreamUrl()));
        mediaPlayer.setMedia(media);
        // setMedia keeps its own reference to the media, so the local one is released straight
        // away.
        media.release();
        mediaPlayer.play();

        showChannelInfo(channelItem);

        // The category label always follows playingCategoryId, which ChannelHolder.onClick
        // updates. If no category matches, selectedCategory may still be null, and setting the
        // labels below would then throw.
        for (CategoryItem cat : categories)
        {
            if (cat.id == playingCategoryId)
            {
                selectedCategory = cat;
                // Records where the playing category sits in categories.
                categoryScrollIndex = categories.indexOf(cat);
                break;
            }
        }

        currentChannelText.setText("TV / " + selectedCategory.name + " / " + channelItem.name);
        categoryNameText.setText(selectedCategory.name + "");
        channelNameText.setText(channelItem.name + "");

        categoryTitleText.setText(selectedCategory.name + "");
        channelTitleText.setText(channelItem.name + "");
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.video_surface_frame)
        {
            if (this.channels.size() == 0)
            {
                Toast.makeText(PlayerActivity.this, "Please wait...", Toast.LENGTH_SHORT).show();
                return;
            }
            toggleFullscreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        retryHandler = new Handler();

        // Code for creating the VLC library instance and the media player instance

        final ArrayList<String> args = new ArrayList<>();
        // -vvv turns on libVLC's most verbose logging.
        args.add("-vvv");
        libVlc = new LibVLC(this, args);
        // The same stored user-agent string is passed as both arguments of setUserAgent.
        libVlc.setUserAgent(AppPrefs.get(this).getString("SP_USER_AGENT", ""), AppPrefs.get(this).getString("SP_USER_AGENT", ""));
        mediaPlayer = new MediaPlayer(libVlc);

        // Code to initialize GUI elements

        videoFrame = findViewById(R.id.video_surface_frame);

        videoFrame.setOnClickListener(this);

        surfaceView = findViewById(R.id.surface_view);

        // The SurfaceView is the video view; textureView and subtitlesView stay null in this
        // class, so onStart takes the SurfaceView branch without subtitles.
        videoView = surfaceView;

        currentChannelText = findViewById(R.id.txt_current_channel);
        channelTitleText = findViewById(R.id.txt_channel_title);
        categoryTitleText = findViewById(R.id.txt_category_title);
        channelList = findViewById(R.id.rv_channels);
        categoryList = findViewById(R.id.rv_categories);
        packagesItem = findViewById(R.id.item_packages);

        packagesItem.setOnClickListener(this);

        channelAdapter = new ChannelAdapter();
        categoryAdapter = new CategoryAdapter();

        channelLayoutManager = new SpeedyLinearLayoutManager(this);
        categoryLayoutManager = new LinearLayoutManager(this);

        channelList.setLayoutManager(channelLayoutManager);
        channelList.setAdapter(channelAdapter);

        categoryList.setLayoutManager(categoryLayoutManager);
        categoryList.setAdapter(categoryAdapter);

        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Starts from the full display size, matching the full-video layout the screen opens in.
        surfaceHeight = dm.heightPixels;
        surfaceWidth = dm.widthPixels;

        progressBar = findViewById(R.id.videoProgressBar);
        searchView = findViewById(R.id.search_view);
        infoBar = findViewById(R.id.info_bar);
        channelImage = findViewById(R.id.img_channel);
        categoryNameText = findViewById(R.id.txt_category);
        channelNameText = findViewById(R.id.txt_channel);
        channelNumberText = findViewById(R.id.txt_channel_num);
        pressHolder = findViewById(R.id.press_holder);
        pressText = findViewById(R.id.txt_press_holder);
        numberInputHandler = new Handler();

        // Runs two seconds after the last digit. A number from 1 to channels.size() plays that
        // row, so "3" plays index 2; zero or a number past the end is dropped. The input and
        // overlay are then cleared, unless something in the block throws, which leaves both as
        // they are.
        numberInputRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    int number = Integer.parseInt(numberInput);

                    if (number > 0 && number <= channels.size())
                    {
                        playChannel(channels.get(number - 1));
                        // Set after playChannel so the up and down keys continue from the typed
                        // channel.
                        channelIndex = number - 1;
                    }

                    numberInput = "";

                    pressHolder.setVisibility(View.GONE);
                }
                catch (Exception ex)
                {
                    Log.i("Press Exception", ex.getMessage());
                }
            }
        };

        //Load extras
        categoryId = getIntent().getIntExtra("CATEGORY_ID", -1);
        // Both read CATEGORY_ID: categoryId defaults to -1, which makes the category callback pick
        // the first regular category, while playingCategoryId defaults to 0.
        playingCategoryId = getIntent().getIntExtra("CATEGORY_ID", 0);
        // Defaults to 2, the index of the first regular category once the two fixed entries are
        // inserted in front.
        categoryPosition = getIntent().getIntExtra("CATEGORY_POS", 2);
        channelIndex = getIntent().getIntExtra("CHANNEL_POS", 0);
        // CHANNEL_POS seeds both the current row and the autoplay row.
        initialChannelIndex = getIntent().getIntExtra("CHANNEL_POS", 0);

        Log.e("INFO", "CA: " + categoryId);
        Log.e("INFO", "CH: " + channelIndex);

        playlistEntries = new ArrayList<>();
        categories = new ArrayList<>();
        channels = new ArrayList<>();
        allChannels = new ArrayList<>();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(final String query)
            {
                // The full channel list is fetched lazily on the first search. Typing quickly can
                // issue several fetches before the first one returns, and each success replaces
                // allChannels.
                if (allChannels.size() == 0)
                {
                    ChannelRepository.getInstance().loadChannels(-1, new ChannelRepository.ChannelCallback()
                    {
                        @Override
                        public void onSuccess(List<ChannelItem> list)
                        {
                            allChannels.clear();
                            allChannels.addAll(list);
                            filterChannels(query);
                        }

                        @Override
                        public void onError(Exception e)
                        {
                        }
                    });
                }
                else
                {
                    filterChannels(query);

                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(final String query)
            {
                if (allChannels.size() == 0)
                {
                    ChannelRepository.getInstance().loadChannels(-1, new ChannelRepository.ChannelCallback()
                    {
                        @Override
                        public void onSuccess(List<ChannelItem> list)
                        {
                            allChannels.clear();
                            allChannels.addAll(list);
                            filterChannels(query);
                        }

                        @Override
                        public void onError(Exception e)
                        {
                        }
                    });
                }
                else
                {
                    filterChannels(query);
                }

                return true;
            }
        });

        ChannelRepository.getInstance().loadCategories(new ChannelRepository.CategoryCallback()
        {
            @Override
            public void onSuccess(List<CategoryItem> list)
            {
                Log.i("CATEGORIES SIZE", list.size() + "");

                for (CategoryItem category : list)
                {
                    if (!isLocked(category.id))
                    {
                        categories.add(category);
                    }
                }

                categories.add(0, new CategoryItem(-5, getResources().getString(R.string.txt_favorites), "", 0, 0, 0, null));
                categories.add(1, new CategoryItem(-1, getResources().getString(R.string.txt_all_channels), "", 0, 0, 0, null));

                categoryAdapter.notifyDataSetChanged();

                //Default to the first regular category
                if (categoryId == -1 && categories.size() > 2)
                {
                    // With no category given and at least one regular category, index 2 is chosen;
                    // categoryPosition keeps the CATEGORY_POS extra, 2 by default.
                    selectedCategory = categories.get(2);
                    categoryId = selectedCategory.id;
                }
                else
                {
                    // Otherwise the given id's index becomes categoryPosition; if no entry
                    // matches, categoryPosition stays as it was and loadChannels still runs with
                    // that id.
                    for (int j = 0; j < categories.size(); j++)
                    {
                        if (categories.get(j).id == categoryId)
                        {
                            categoryPosition = j;
                            break;
                        }
                    }
                }

                loadChannels(categoryId);
            }

            @Override
            public void onError(Exception e)
            {
            }
        }, false);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        mediaPlayer.release();
        libVlc.release();
    }

    /**
     * Handles remote keys on release and then passes each event to super.onKeyUp, except BACK with
     * the menu open, which closes the menu and consumes the event.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // In full video, UP moves to the next channel and DOWN to the previous one, both clamped
        // to the list bounds. While the menu is visible these keys are left to the list's own
        // focus handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)
        {
            if (menuVisible)
            {

            }
            else
            {
                // With 10 channels, index 8 moves to 9 and index 9 stays.
                if (channelIndex < channels.size() - 1)
                {
                    ++channelIndex;

                    playChannel(channels.get(channelIndex));
                }
            }
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
        {
            if (menuVisible)
            {

            }
            else
            {
                if (channelIndex != 0)
                {
                    --channelIndex;

                    playChannel(channels.get(channelIndex));
                }
            }
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE)
        {
            // The play and pause media keys all toggle: a playing stream pauses, anything else
            // resumes or starts.
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
            }
            else
            {
                mediaPlayer.play();
            }
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
        {
            // CENTER opens the menu from full video; with the menu open this method does nothing
            // with it.
            if (menuVisible)
            {

            }
            else
            {
                toggleFullscreen();
            }
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // BACK in full video falls through to super.onKeyUp, which treats it as an ordinary
            // back press.
            if (menuVisible)
            {
                toggleFullscreen();
                return true;
            }
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_INFO)
        {
            // INFO shows or hides the info bar, and only in full video.
            if (!menuVisible)
            {
                if (infoBar.getVisibility() == View.GONE)
                {
                    infoBar.setVisibility(View.VISIBLE);
                }
                else
                {
                    infoBar.setVisibility(View.GONE);
                }
            }
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP)
        {
            // Pages the channel list forward by the count of fully visible rows. With rows 4 to 11
            // fully visible the page is 7; if row 12 is the last visible and the list holds 15,
            // fewer than 7 rows remain, so it scrolls to the end, while with 40 channels it
            // scrolls to 19 and, half a second later, focuses row 18.
            int rowsPerPage = channelLayoutManager.findLastCompletelyVisibleItemPosition() - channelLayoutManager.findFirstCompletelyVisibleItemPosition();
            int finalRowToScrollTo = channelLayoutManager.findLastVisibleItemPosition();

            if (channels.size() - finalRowToScrollTo < rowsPerPage)
            {
                channelList.smoothScrollToPosition(channels.size());
            }
            else
            {
                channelList.smoothScrollToPosition(finalRowToScrollTo + rowsPerPage);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        View currentView = channelList.findViewHolderForAdapterPosition(finalRowToScrollTo + rowsPerPage - 1).itemView;
                        currentView.requestFocus();
                    }
                }, 500);

            }
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN)
        {
            // Pages back by the same count: first visible row 20 with a page of 7 scrolls to 13,
            // and any result at or below 0 scrolls to the top.
            int rowsPerPage = channelLayoutManager.findLastCompletelyVisibleItemPosition() - channelLayoutManager.findFirstCompletelyVisibleItemPosition();
            int finalRowToScrollTo = channelLayoutManager.findFirstVisibleItemPosition() - rowsPerPage;

            if (finalRowToScrollTo <= 0)
            {
                channelList.smoothScrollToPosition(0);
            }
            else
            {
                channelList.smoothScrollToPosition(finalRowToScrollTo);
            }
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_0)
        {
            // Each digit key adds its digit to the typed channel number.
            appendDigit(0);
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_1)
        {
            appendDigit(1);
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_2)
        {
            appendDigit(2);
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_3)
        {
            appendDigit(3);
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_4)
        {
            appendDigit(4);
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_5)
        {
            appendDigit(5);
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_6)
        {
            appendDigit(6);
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_7)
        {
            appendDigit(7);
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_8)
        {
            appendDigit(8);
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_9)
        {
            appendDigit(9);
        }
        else if (event.getKeyCode() != KeyEvent.KEYCODE_DEL && event.getKeyCode() != 238
                && event.getKeyCode() != KeyEvent.KEYCODE_F5 && event.getKeyCode() != 246
                && event.getKeyCode() != KeyEvent.KEYCODE_PROG_BLUE && event.getKeyCode() != 5090
                && event.getKeyCode() != KeyEvent.KEYCODE_F4 && event.getKeyCode() != 244
                && event.getKeyCode() != KeyEvent.KEYCODE_PROG_GREEN && event.getKeyCode() != 5088
                && event.getKeyCode() != KeyEvent.KEYCODE_F2
                && (event.getKeyCode() == 243 || event.getKeyCode() == KeyEvent.KEYCODE_PROG_RED
                || event.getKeyCode() == 5087 || event.getKeyCode() == KeyEvent.KEYCODE_F1))
        {
            // None of the accepted codes is among the excluded ones, so the test reduces to 243,
            // 5087, PROG_RED or F1; these toggle the favorite of the last clicked row.
            if (channelHolder != null)
            {
                channelHolder.toggleFavorite();
            }
        }

        return super.onKeyUp(keyCode, event);
    }

//Handle the changes in the video layout
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen)
    {
        // libVLC calls this when the decoded video geometry changes; the values are stored and the
        // layout redone, with sizing still taken from the surface fields.
        this.videoWidth = width;
        this.videoHeight = height;
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        this.sarNumerator = sarNum;
        this.sarDenominator = sarDen;
        updateVideoSize(videoWidth, videoHeight);
    }

    @Override
    protected void onStart()
    {
        // Attaches the video surface, installs the frame's layout listener and the playback event
        // listener, and resets the surface to the full display size before sizing.
        super.onStart();

        // onStop clears both, so retries resume after a restart.
        retryHandler = new Handler();
        shouldRetry = true;

        final IVLCVout vlcVout = mediaPlayer.getVLCVout();

        if (surfaceView != null)
        {
            vlcVout.setVideoView(surfaceView);
            if (subtitlesView != null)
                vlcVout.setSubtitlesView(subtitlesView);
        }
        else
        {
            vlcVout.setVideoView(textureView);
        }
        // Views have to be set before attachViews; passing this registers onNewVideoLayout.
        vlcVout.attachViews(this);

        // The listener is built and added to videoFrame here. onStop removes it from videoFrame
        // and sets it to null, so it is rebuilt on the next start.
        if (layoutListener == null)
        {
            layoutListener = new View.OnLayoutChangeListener()
            {
                // One shared runnable, so removeCallbacks can drop a pending relayout before
                // posting the next.
                private final Runnable relayoutRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateVideoSize(surfaceWidth, surfaceHeight);
                    }
                };

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    // Only a real change of bounds relayouts, which stops the relayout's own
                    // setLayoutParams from looping when the size comes out the same.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom)
                    {
                        mainHandler.removeCallbacks(relayoutRunnable);
                        mainHandler.post(relayoutRunnable);
                    }
                }
            };
            videoFrame.addOnLayoutChangeListener(layoutListener);
        }

//Show buffering progress and retry playback on errors
        mediaPlayer.setEventListener(new MediaPlayer.EventListener()
        {
            // Buffering shows the spinner only while nothing plays, so short rebuffers during
            // playback stay hidden. End and error events show a toast and start the retry cycle
            // unless retryCount has reached 10. Playing hides the spinner and resets retryCount,
            // so a stream that recovers starts a fresh count.
            public void handleEvent(MediaPlayer.Event event)
            {

                switch (event.type)
                {
                    case MediaPlayer.Event.Buffering:
                        buffering = true;
                        if (!mediaPlayer.isPlaying())
                            progressBar.setVisibility(View.VISIBLE);
                        Log.e("Player", "Buffering");
                        break;
                    case MediaPlayer.Event.EndReached:
                    case MediaPlayer.Event.EncounteredError:
                        buffering = false;

                        if (retryCount == 10)
                        {
                            Toast.makeText(PlayerActivity.this, "Unable to play the channel", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(PlayerActivity.this, "Failed to play the channel, trying again...", Toast.LENGTH_SHORT).show();
                            retryPlayback();
                        }

                        Log.e("Player", "Error");
                        break;
                    case MediaPlayer.Event.Stopped:
                        progressBar.setVisibility(View.GONE);
                        break;
                    case MediaPlayer.Event.Playing:
                        buffering = false;
                        progressBar.setVisibility(View.GONE);
                        Log.e("Player", "Playing");
                        retryCount = 0;
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onEvent(VLCEvent event)
            {
                // The cast holds because this listener is set on a MediaPlayer.
                handleEvent((MediaPlayer.Event) event);
            }
        });

        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        surfaceHeight = dm.heightPixels;
        surfaceWidth = dm.widthPixels;

        // Applies the full-display size just computed to the frame, the view and libVLC's window.
        updateVideoSize(0, 0);
    }

    @Override
    protected void onStop()
    {
        // Undoes onStart: the layout listener comes off the frame, playback stops and the views
        // are detached.
        super.onStop();

// Remove video listeners
        if (layoutListener != null)
        {
            videoFrame.removeOnLayoutChangeListener(layoutListener);
            layoutListener = null;
        }

// Clear the media player
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.getVLCVout().detachViews();

            // shouldRetry is cleared first so that a task already queued still sees it false.
            // The queued tasks are then dropped, and onStart builds a new retryHandler.
            shouldRetry = false;
            retryHandler.removeCallbacksAndMessages(null);
            retryHandler = null;
        }
    }

    /**
     * Row for one channel: it binds by position into channels, plays or toggles the menu on click,
     * and toggles the favorite on a long press or, once it is the last clicked row, through the
     * remote keys.
     */
    class ChannelHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public LinearLayout holderLayout;
        public TextView channelNumberView;
        public TextView channelTitleView;
        public ImageView channelIconView;
        public ImageView favoriteIconView;
        public int channelPosition;

        public ChannelHolder(View view)
        {
            super(view);
            holderLayout = view.findViewById(R.id.holder);
            channelNumberView = view.findViewById(R.id.txt_channel_number);
            channelTitleView = view.findViewById(R.id.txt_channel_title);
            channelIconView = view.findViewById(R.id.img_channel);
            favoriteIconView = view.findViewById(R.id.img_favorite);

            holderLayout.setOnClickListener(this);

            holderLayout.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    toggleFavorite();
                    return true;
                }
            });

            // This runs at construction, while channelPosition is still 0, so the red title
            // appears only when initialChannelIndex is 0; bindChannel then sets the color again.
            if (channelSelected && initialChannelIndex == channelPosition)
            {
                channelTitleView.setTextColor(Color.RED);
            }
            else
            {
                channelTitleView.setTextColor(Color.WHITE);
            }
        }

        /**
         * Flips the channel's favorite state in FavoriteStore under type 1, the type loadChannels
         * reads for the -5 list, and shows or hides the favorite icon to match. It reads channels
         * at channelPosition from the last bind, so the list must still hold that index.
         */
        public void toggleFavorite()
        {
            FavoriteStore store = new FavoriteStore(PlayerActivity.this);

            ChannelItem channel = channels.get(channelPosition);

            if (!store.isFavorite(channel.id, 1))
            {
                FavoriteItem item = new FavoriteItem();
                item.id = channel.id;
                item.name = channel.name;
                item.logo = channel.logo;
                item.type = 1;
                item.categoryId = channel.categoryId;

                store.add(item);

                favoriteIconView.setVisibility(View.VISIBLE);
            }
            else
            {
                store.remove(channel.id, 1);

                favoriteIconView.setVisibility(View.GONE);
            }
        }

        /**
         * Numbers rows from 1, sets the logo through Picasso or clears it, marks favorites from
         * FavoriteStore, and paints the title yellow only for the playing row while
         * channelSelected is true.
         */
        public void bindChannel(int position)
        {
            channelPosition = position;

            ChannelItem channelItem = channels.get(position);

            channelNumberView.setText(position + 1 + "");
            channelTitleView.setText(channelItem.name + "");

            channelIconView.setImageResource(R.mipmap.ic_launcher);

            if (channelItem.logo == null || channelItem.logo.length() == 0)
            {
                channelIconView.setImageResource(0);
            }
            else
            {
                Picasso.get().load(channelItem.logo).into(channelIconView);
            }

            FavoriteStore store = new FavoriteStore(PlayerActivity.this);

            if (store.isFavorite(channelItem.id, 1))
            {
                favoriteIconView.setVisibility(View.VISIBLE);
            }
            else
            {
                favoriteIconView.setVisibility(View.GONE);
            }

            if (channelSelected && channelIndex == position)
            {
                channelTitleView.setTextColor(Color.YELLOW);
            }
            else
            {
                channelTitleView.setTextColor(Color.WHITE);
            }
        }

        @Override
        public void onClick(View view)
        {
            channelSelected = true;
            // Remembered so the remote favorite keys act on this row.
            channelHolder = this;

            if (channelIndex == channelPosition && playingCategoryId == categoryId)
            {
                toggleFullscreen();
            }
            else
            {
                channelIndex = channelPosition;
                playingCategoryId = categoryId;
                categoryScrollIndex = categoryPosition;

                playChannel(channels.get(channelPosition));

                retryCount = 0;

                if (focusedChannelView != null)
                {
                    ((TextView) focusedChannelView.findViewById(R.id.txt_channel_title)).setTextColor(Color.WHITE);
                }

                focusedChannelView = itemView;

                channelTitleView.setTextColor(Color.YELLOW);
            }
        }
    }

    /**
     * Row for one category; a click lists its channels without changing the playing stream.
     */
    class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public ImageView categoryIconView;
        public TextView categoryTitleView;
        public LinearLayout holderLayout;
        public int categoryPosition;

        public CategoryHolder(View view)
        {
            super(view);
            holderLayout = view.findViewById(R.id.holder);
            categoryIconView = view.findViewById(R.id.image);
            categoryTitleView = view.findViewById(R.id.txt_title);

            holderLayout.setOnClickListener(this);
        }

        /**
         * Picks the icon by id: built-in drawables for favorites (-5) and all channels (-1),
         * otherwise the category image through Picasso, or none. The row matching the activity's
         * categoryPosition gets the translucent red background. Each bind clears channelSelected,
         * which turns off the yellow title on later channel binds.
         */
        public void bindCategory(int position)
        {
            channelSelected = false;

            categoryPosition = position;

            CategoryItem category = categories.get(position);

            if (category.id == -5)
            {
                categoryIconView.setImageResource(R.drawable.ic_favorites_list);
            }
            else if (category.id == -1)
            {
                categoryIconView.setImageResource(R.drawable.ic_planet);
            }
            else
            {
                if (category.image == null || category.image.length() <= 0)
                {
                    categoryIconView.setImageResource(0);
                }
                else
                {
                    Picasso.get().load(category.image).into(categoryIconView);
                }
            }

            if (category.name == null || category.name.length() <= 0)
            {
                categoryTitleView.setText("");
            }
            else
            {
                categoryTitleView.setText(category.name);
            }

            // PlayerActivity.this is needed because the holder has its own field with the same
            // name.
            if (PlayerActivity.this.categoryPosition == position)
            {
                itemView.setBackgroundColor(Color.parseColor("#E6F44336"));
            }
            else
            {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        /**
         * Switching category reloads channels asynchronously but does not change what is playing.
         * playingCategoryId is updated only when a channel is clicked.
         */
        @Override
        public void onClick(View view)
        {
            // categoryPosition here is the holder's bound position, copied into the activity's
            // field on the next line.
            categoryId = categories.get(categoryPosition).id;
            PlayerActivity.this.categoryPosition = this.categoryPosition;
            loadChannels(categoryId);

            if (focusedCategoryView != null)
            {
                focusedCategoryView.setBackgroundColor(Color.TRANSPARENT);
            }

            focusedCategoryView = itemView;
            focusedCategoryView.setBackgroundColor(Color.parseColor("#E6F44336"));

            // The new list starts from its top row.
            channelList.scrollToPosition(0);
        }
    }

    /**
     * Sizes itself from the shared channels list, so every change to that list has to be followed
     * by a notify call.
     */
    class ChannelAdapter extends RecyclerView.Adapter
    {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createChannelHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindChannelHolder((ChannelHolder) holder, position);
        }

        @Override
        public int getItemCount()
        {
            return channels.size();
        }

        public ChannelHolder createChannelHolder(ViewGroup parent, int viewType)
        {
            View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_channels_player_activity, parent, false);
            return new ChannelHolder(view);
        }

        public void bindChannelHolder(ChannelHolder holder, int position)
        {
            holder.bindChannel(position);
        }
    }

    /**
     * Sizes itself from the shared categories list, which the category callback fills before
     * notifying.
     */
    class CategoryAdapter extends RecyclerView.Adapter
    {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createCategoryHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindCategoryHolder((CategoryHolder) holder, position);
        }

        @Override
        public int getItemCount()
        {
            return categories.size();
        }

        public CategoryHolder createCategoryHolder(ViewGroup parent, int viewType)
        {
            View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_categories_player_activity, parent, false);
            return new CategoryHolder(view);

        }

        public void bindCategoryHolder(CategoryHolder holder, int position)
        {
            holder.bindCategory(position);
        }
    }
}

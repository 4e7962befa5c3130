package ps.intro.speed_iptv.ui;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose smooth scroll runs five times faster than the default, so that the
 * page keys move the channel list at once.
 */
public class SpeedyLinearLayoutManager extends LinearLayoutManager
{
    /**
     * The time to scroll one inch. LinearSmoothScroller's default is 25, so 5 is five times
     * faster.
     */
    private static final float MILLISECONDS_PER_INCH = 5f;

    public SpeedyLinearLayoutManager(Context context)
    {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
    {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext())
        {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
            {
                // At 320 dpi this gives 5 / 320 ≈ 0.0156 ms per pixel, so a 1000-pixel scroll
                // takes about 16 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}

/*
 * Runs the app once under Robolectric for a look at its screens. main drives the single start
 * method through JUnitCore so that RobolectricTestRunner builds the Android environment, then
 * prints every failure trace and exits with 0 or 1. start needs PortalServer running before the
 * activity is built, because the activity loads its lists as it starts. Between checks it calls
 * settle, which sleeps in real time so other threads can answer, then advances the main looper's
 * clock so that what they posted runs.
 */
package ps.intro.speed_iptv;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: `mvn test-compile exec:exec` runs main(), which starts the stand-in
 * portal and launches the manifest's launcher activity under Robolectric, the Android host here.
 * Once the first channel plays, it prints the texts that show, opens the menu as the OK key
 * would, prints them again and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    public static void main(String[] args)
    {
        // Going through JUnitCore, not calling start directly, is what brings up the Robolectric
        // runtime and the app's resources.
        Result result = new JUnitCore().run(StartApp.class);

        for (Failure failure : result.getFailures())
        {
            System.out.println(failure.getTrace());
        }
        // The exit code tells a script whether the run failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception
    {
        Application application = RuntimeEnvironment.getApplication();
        // The server listens on the address the app reads from R.string.portal_url, so the app's
        // requests reach it.
        PortalServer.start(application.getString(R.string.portal_url));
        // Picasso gets its context from this provider, so it must be registered before the
        // activity loads any images.
        Robolectric.setupContentProvider(PicassoProvider.class);

        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The activity is taken from the launcher intent, so the manifest decides what opens.
        Class<? extends Activity> activityClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();

        View progressBar = activity.findViewById(R.id.videoProgressBar);
        // Polls at most 500 times, about 10 s of sleep plus idle time, until a "/live/" request
        // appears in the log and the progress bar is no longer visible; after 500 rounds it
        // carries on regardless.
        for (int i = 0; i < 500 && (PortalServer.accessLog.toString().indexOf("/live/") < 0 || progressBar.getVisibility() == View.VISIBLE); i++)
        {
            settle();
        }
        System.out.println("Portal requests: " + PortalServer.accessLog);
        System.out.println("Full video:");
        printTexts(activity.getWindow().getDecorView());

        // A click on the video frame is what opens the menu.
        activity.findViewById(R.id.video_surface_frame).performClick();
        for (int i = 0; i < 50; i++)
        {
            settle();
        }
        // One more second of looper time runs the delayed posts the menu leaves pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Menu:");
        printTexts(activity.getWindow().getDecorView());

        View decor = activity.getWindow().getDecorView();
        // The decor view must already have a size; a zero width or height makes createBitmap
        // throw.
        Bitmap screenshot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screenshot));
        // A relative path, so the file lands under target in the working directory, which has to
        // exist.
        FileOutputStream out = new FileOutputStream("target/screenshot.png");
        screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/screenshot.png");

        PortalServer.stop();
    }

    /**
     * Lets the portal, the player and Picasso answer, then runs what they posted to the main thread.
     */
    private static void settle() throws InterruptedException
    {
        // The real sleep lets the portal, player and Picasso threads work; idleFor then advances
        // the main looper's clock by 20 ms and runs whatever came due.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void printTexts(View view)
    {
        // Prints only text that is visible on screen and not empty, walking the view tree depth
        // first.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
        {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

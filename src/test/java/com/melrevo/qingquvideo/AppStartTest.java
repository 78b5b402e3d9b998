/*
 * Drives the app from its launcher entry to the main screen under Robolectric. The launcher intent
 * is resolved through the package manager and the matching activity is started. Its delay is run
 * off on the main looper, and the intent it fires is used to build MainActivity. One test waits
 * for the home feed, checks a visible text and writes the drawn decor view to a PNG. The other
 * checks that a splash left by back starts nothing, while a paused and resumed splash starts
 * MainActivity exactly once.
 */
package com.melrevo.qingquvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melrevo.qingquvideo.ui.MainActivity;
import com.melrevo.qingquvideo.ui.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The start: the launcher's activity, its splash running out, and the screen the user then sees. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherShowsMainWithTheHomeFeed() throws Exception {
        // The server has to be up before MainActivity is built, so that the home feed request it
        // makes gets an answer.
        TestSupport.startServer();
        // Resolving the launcher intent, instead of naming SplashActivity, checks the manifest's
        // launcher entry. setPackage limits the query to this app, and the first match is taken as
        // the entry activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> splashClass = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        // setup runs create, start, resume and visible, so the splash's delayed start is already
        // queued on the main looper.
        Activity splash = Robolectric.buildActivity(splashClass, launcher).setup().get();
        // Advances the main looper clock by 1500 ms, which has to cover the splash delay; with a
        // shorter idle, getNextStartedActivity returns null and the next assertion throws.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash also has to have called finish.
        assertTrue(splash.isFinishing());

        // Building MainActivity from the recorded intent keeps whatever extras the splash put on
        // it.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView feed = main.findViewById(R.id.home_video_list);
        // The feed arrives asynchronously from the server, so this polls while await drains the
        // looper between checks.
        TestSupport.await(() -> feed.getAdapter() != null && feed.getChildCount() > 0);
        View screen = main.getWindow().getDecorView();
        System.out.println("Screen " + main.getClass().getSimpleName() + ": " + TestSupport.visibleTexts(screen));
        assertTrue(TestSupport.visibleTexts(screen).contains("首页"));

        // The bitmap takes the decor view's laid-out size, which follows from the
        // w360dp-h640dp-xhdpi qualifiers: at xhdpi's factor of 2 that is 720 by 1280 px. NATIVE
        // graphics mode makes draw render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The screenshot.dir system property picks the output folder, with target relative to the
        // working directory as the default. The folder has to exist, or FileOutputStream throws.
        File png = new File(System.getProperty("screenshot.dir", "target"), "screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    @Test
    public void splashStartsMainOnceAfterPauseAndNotAfterBack() {
        // The first splash is left by back after 400 ms, before its delay runs out, then torn
        // down; it must start nothing.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // The second splash is paused and resumed partway through; its pending start must still
        // fire, and only once.
        ActivityController<SplashActivity> paused = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        paused.pause().resume();
        // These 1500 ms cover what remains of both splashes' delays, so a start still queued by
        // the first one would also be recorded here.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // Started activities are recorded app-wide: one start in all, from the splash still on screen.
        assertEquals(MainActivity.class.getName(), shadowOf(paused.get()).getNextStartedActivity().getComponent().getClassName());
        // A second recorded start, for example a duplicate post on resume or a post from the
        // destroyed splash, would fail here.
        assertNull(shadowOf(paused.get()).getNextStartedActivity());
    }
}

package com.braranor.baba.activity.walkietalk;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.service.WalkieTalkieService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Hiding a walkie-talkie room: the user in a room taps hide; the room screen goes away and a bar
 * floats on top of the screen while the user stays in the room; tapping the bar brings the room
 * screen back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class, shadows = {ShadowBibiCodec.class, ShadowTalkieWalkieNs.class})
public class HideWalkieTalkieRoomTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void userHidesTheRoomIntoTheTopBarAndComesBack() throws Exception {
        WalkieSteps s = new WalkieSteps(d);
        WalkieTalkieActivity screen = s.inRoom();
        screen.findViewById(R.id.btn_hide).performClick();
        assertTrue("the room screen goes away", screen.isFinishing());
        s.roomLife.pause().stop();
        AppDriver.idle(0);

        Intent show = await(() -> {
            Intent next = shadowOf(d.app).getNextStartedService();
            // (the room screen asked to hide the bar when it showed)
            while (next != null && !"SERVICE_ACTION_DISPLAY_TOP_BAR".equals(next.getAction())) {
                next = shadowOf(d.app).getNextStartedService();
            }
            return next;
        }, "the app asks for the top bar");
        Robolectric.buildService(WalkieTalkieService.class, show).create().startCommand(0, 1);
        AppDriver.idle(0);
        View bar = await(() -> {
            List<View> roots = windowRoots();
            for (View root : roots) {
                // the bar is the service's own view; screens and dialogs sit in decor views
                if (root.getClass().getName().indexOf("DecorView") < 0) {
                    return root;
                }
            }
            return null;
        }, "the top bar floats on the screen");
        assertTrue("the user is still in the room", s.inRoomOnServer(s.ada));
        TextView words = AppDriver.find(bar, TextView.class, "In walkie-talkie");
        assertTrue("the bar shows its words whole", words.isShown() && words.getBottom() <= bar.getHeight());

        bar.performClick();
        AppDriver.idle(0);
        d.awaitStarted(WalkieTalkieActivity.class);
    }

    private static List<View> windowRoots() {
        Object global = org.robolectric.util.ReflectionHelpers.callStaticMethod(
                org.robolectric.util.ReflectionHelpers.loadClass(HideWalkieTalkieRoomTest.class.getClassLoader(),
                        "android.view.WindowManagerGlobal"), "getInstance");
        return org.robolectric.util.ReflectionHelpers.getField(global, "mViews");
    }
}

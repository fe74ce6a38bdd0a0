package com.braranor.cocovoice.activity.social.groupnearby;

import static com.braranor.baba.AppDriver.await;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.AppDriver;
import com.braranor.baba.MainDrawer;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.groupchat.proto.ApplyCreateSocialGroupRequest;
import com.selvevik.javaserver.groupchat.proto.ApplyCreateSocialGroupResponse;
import com.selvevik.javaserver.groupchat.proto.SocialGroupTag;

import static org.junit.Assert.assertEquals;

/**
 * What the social-group tests share: groups other users run (applied for on their phones and let
 * in by the server's audit), and the menu of the page on top.
 */
public final class SocialGroupSteps {

    private SocialGroupSteps() {
    }

    /** The owner applies for a social group on its phone and the server's audit lets it in. */
    static long listedGroup(AppDriver d, StandinClient owner, long ownerUid, String name, SocialGroupTag tag) throws Exception {
        ApplyCreateSocialGroupResponse r = owner.call("grpproxy.applyCreateSocialGroup",
                new ApplyCreateSocialGroupRequest.Builder().uid(ownerUid).name(name).tag(tag).languagecode("en")
                        .description(name + " for everybody").build(), ApplyCreateSocialGroupResponse.class);
        assertEquals(Integer.valueOf(0), r.ret);
        d.server.auditSocialGroup(r.gid, false, null);
        return r.gid;
    }

    /**
     * The social groups page, as a user without personal tags reaches it: the drawer's row opens the
     * personalization page, which the user leaves (back, confirmed) for the groups.
     */
    static void openSocialGroups(AppDriver d, MainTabActivity main) throws Exception {
        MainDrawer.open(main, "Social groups");
        await(() -> AppDriver.shownWithId(main.getWindow().getDecorView(), com.braranor.baba.R.id.next), "the personalization page opens");
        back(main);
        AppDriver.tapPositive(d.awaitDialog("the personalization page asks to confirm leaving"));
    }

    /** Taps the group with the name in the social groups list on screen. */
    static void tapGroup(View screen, String name) throws Exception {
        View slot = await(() -> AppDriver.find(screen, android.widget.TextView.class, name), "the list shows " + name);
        while (slot.getId() != com.braranor.baba.R.id.group1 && slot.getId() != com.braranor.baba.R.id.group2) {
            slot = (View) slot.getParent();
        }
        slot.performClick();
        AppDriver.idle(0);
    }

    /** Taps the menu item of the page on top (its toolbar is the one on screen). */
    public static void tapMenu(View screen, int itemId) throws Exception {
        Toolbar bar = await(() -> shownToolbarWith(screen, itemId), "the page's menu has item " + itemId);
        bar.getMenu().performIdentifierAction(itemId, 0);
        AppDriver.idle(0);
    }

    /** The back key: the page on top closes. */
    public static void back(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.idle(1000);
    }

    private static Toolbar shownToolbarWith(View v, int itemId) {
        if (v instanceof Toolbar && v.isShown() && ((Toolbar) v).getMenu().findItem(itemId) != null) {
            return (Toolbar) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Toolbar t = shownToolbarWith(((ViewGroup) v).getChildAt(i), itemId);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}

/*
 * Helpers the tests share for driving the app under Robolectric. server starts a fresh server that
 * the app reaches as its proxy. waitFor alternates idling the main looper with short sleeps until
 * a condition holds, and login, next and openFromMe rely on it to move between screens. next and
 * login read the intent the previous activity started and build the target activity from it, so
 * they must run after the click that starts it. withText searches a view tree depth first for
 * exact text.
 */
package cn.albeza.superrepay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.albeza.superrepay.model.ShopInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.stub.StubServer;
import cn.albeza.superrepay.ui.HomeSecondActivity;
import cn.albeza.superrepay.ui.LoginAct;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared by the tests: the stand-in server behind the proxy settings, and waiting for replies. */
public final class TestSupport {
    private TestSupport() {
    }

    /** A fresh stand-in server the app reaches through the proxy settings. */
    public static StubServer server() {
        return StubServer.start().useAsProxy();
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds away; the condition is checked before each pass, so one
        // already true returns after only the final idle.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Idling runs main-thread work posted by reply threads, and the 20 ms sleep gives
            // those threads time to post more before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever the work that made the condition true queued, before the
        // caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on LoginAct as this registered user and returns the home screen it opens. */
    public static ActivityController<HomeSecondActivity> login(String phone) {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((TextView) login.findViewById(R.id.et_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.et_pwd)).setText("abc12345");
        login.findViewById(R.id.btn_login).performClick();
        // peek leaves the intent queued, so the get below still returns it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(HomeSecondActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    /** The home screen's 我的 tab, then its grid entry with this name. */
    public static void openFromMe(HomeSecondActivity home, int name) {
        ((RadioButton) home.findViewById(R.id.rb_me)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup runs after the idle above has applied the tab change; if no fragment is
        // tagged me, getView is called on null and throws.
        AdapterView<?> grid = home.getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(R.id.gv_my_shop);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // name is a string resource id compared with each ShopInfo's name; the first match is
            // clicked, passing its index as both position and id.
            if (home.getString(name).equals(((ShopInfo) grid.getAdapter().getItem(i)).getName())) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + home.getString(name));
    }

    /** Waits until the activity has started another one, and returns that one, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started intent must name the expected class; otherwise the test fails, reporting the
        // class that was started instead.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The view under root that shows exactly this text (a dialog button, a title), or null. */
    public static android.view.View withText(android.view.View root, String text) {
        // The whole text must match, a view is tested before its children, and the first hit in
        // child order is returned.
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Walks the app's first screens in order (welcome, login, home) against a server with one
 * registered phone, printing each screen's visible texts and saving a PNG of it. start drives the
 * flow and hands each activity to show. show idles the main looper, gathers texts through the
 * recursive collect and draws the decor view into a bitmap. Each later screen is reached by
 * TestSupport.next, which waits for the previous activity to start it, so the steps only work in
 * this order.
 */
package cn.albeza.superrepay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.albeza.superrepay.stub.StubServer;
import cn.albeza.superrepay.ui.HomeSecondActivity;
import cn.albeza.superrepay.ui.LoginAct;
import cn.albeza.superrepay.ui.WelcomeAct;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app in Robolectric as a user meets it, against the
 * stand-in server with one registered user, and records each screen (its texts, and a PNG under
 * target/screens/). Not part of the test suite: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    static final String PHONE = "13800000001";

    @Test
    public void start() throws Exception {
        StubServer server = TestSupport.server();
        server.addUser(PHONE, "张三", "110101199001011234");
        // Both storage permissions are granted before any screen is built, so permission checks
        // made during setup find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class).setup().get();
        show(welcome);
        // Advancing the main looper's clock by one second runs messages the welcome screen posted
        // for that span, before the wait for the next activity begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        LoginAct login = TestSupport.next(welcome, LoginAct.class);
        ((TextView) login.findViewById(cn.albeza.superrepay.oem.daydayrepay.R.id.et_phone)).setText(PHONE);
        ((TextView) login.findViewById(cn.albeza.superrepay.oem.daydayrepay.R.id.et_pwd)).setText("abc12345");
        show(login);
        // The click only sends the login request; the home screen is started once the reply
        // arrives, which next waits for.
        login.findViewById(cn.albeza.superrepay.oem.daydayrepay.R.id.btn_login).performClick();

        show(TestSupport.next(login, HomeSecondActivity.class));
        // The server is stopped only on this path, after the last screen has been shown.
        server.stop();
    }

    static void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + ":" + texts);
        // The bitmap takes the decor view's laid-out size, and Bitmap.createBitmap throws when
        // either side is zero, so show needs an activity that has been set up and laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the directory already exists, and that result is ignored; a
        // directory that truly could not be made surfaces as an exception from FileOutputStream.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden or gone view ends the walk for its whole subtree, so the printed texts match
        // what is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so a blank input still reports what it asks
            // for; a view with neither text nor hint adds nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.append(" [").append(shown).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}

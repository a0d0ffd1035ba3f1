/*
 * Starts a stub server and stores a user's merchant number so screens reading the stored user find
 * one. It then builds XqfTestAct and the Test activity, and checks that tapping tvTest opens
 * HomeSecondActivity. The server is stopped in finally, even on failure.
 */
package cn.albeza.superrepay.ui;

import static org.junit.Assert.assertNotNull;

import cn.albeza.superrepay.TestSupport;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two developer screens that nothing in the app opens still inflate and bind. */
@RunWith(RobolectricTestRunner.class)
public class DevScreensTest {

    @Test
    public void testScreenOpensHome() {
        StubServer server = TestSupport.server();
        try {
            UserInfo.getInstance().setMerchantNo(server.addUser("13800000001", "张三", "110101199001011234").merchantNo);
            UserInfo.getInstance().saveToStorage();
            assertNotNull(Robolectric.buildActivity(XqfTestAct.class).setup().get());
            // Fully qualified because the simple name Test collides with JUnit's imported Test
            // annotation.
            cn.albeza.superrepay.ui.Test test = Robolectric.buildActivity(cn.albeza.superrepay.ui.Test.class).setup().get();
            test.tvTest.performClick();
            TestSupport.next(test, HomeSecondActivity.class);
        } finally {
            server.stop();
        }
    }
}

package com.galriro.maitexi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** BaseApplicationTest, the tree's other Application, run as the application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplicationTest.class)
public class MessagesImApplicationTest {

    /** Its connect uses a placeholder token, which the IM cloud does not know: no chat list opens. */
    @Test
    public void thePlaceholderTokenIsRefusedAndNoConversationListOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSteps.until(() -> !ShadowLog.getLogsForTag("======STATUS====").isEmpty());
        assertEquals("Token incorrect.", ShadowLog.getLogsForTag("======STATUS====").get(0).msg);
        AppSteps.idle(300);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

/*
 * Drives the PageManager singleton through app launches answered by a local HTTP stub, and checks
 * its version, update status and stored pages. A launch sends the update request, and once the
 * status reaches 2, page reads reflect the served answer. The same instance serves every test, so
 * each test asserts versions that come from its own launch.
 */
package com.jalvedex.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PageTest extends GameTest {
    private final PageManager pages = PageManager.getInstance();

    /** The update ends (status 2) and the controllers are started. */
    private void awaitUpdateEnd() throws Exception {
        // getNextStartedActivity pops the started intent, so each wait needs a fresh activity
        // start as well as status 2.
        await(() -> pages.getUpdateStatus() == 2
                && shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
    }

    @Test
    public void firstRunInstallsTheDatabaseAndAppliesTheUpdate() throws Exception {
        serve("/misc/json_update", "{\"version\": 5, \"updates\": [\"static_welcome\", 0, \"shop\", 1]}");
        startServer();
        launch();
        // The trailing space ends the match at db_version=1, so a longer value such as
        // db_version=10 would not match.
        assertTrue(requests.contains("GET /misc/json_update?version=170"
                + "&identifier=com.jalvedex.gameengine.new.lite.treasure&db_version=1 "));
        assertEquals(5, pages.getVersion());
        assertNull(pages.newPageContent("static_welcome", true));
        assertNull(pages.newPageContent("shop", true));
        assertNotNull(pages.newPageContent("static_gameengine", true));
        // Clearing sets the in-memory version to -1, so reading 5 after initialize shows the
        // version was persisted.
        pages.clear();
        pages.initialize(RuntimeEnvironment.getApplication());
        assertEquals(5, pages.getVersion());
    }

    @Test
    public void sameVersionBrokenAnswerAndFailureEndTheUpdateAsIs() throws Exception {
        serve("/misc/json_update", "{\"version\": 1, \"updates\": [\"static_welcome\", 0]}");
        startServer();
        launch();
        // A non-JSON answer, and then no answer at all after answers.clear(), must each end the
        // update and keep version 1.
        serve("/misc/json_update", "no json");
        pages.sendUpdateRequest();
        awaitUpdateEnd();
        answers.clear();
        pages.sendUpdateRequest();
        awaitUpdateEnd();
        assertEquals(1, pages.getVersion());
        assertNotNull(pages.newPageContent("static_welcome", true));
        pages.checkUpdateRequest(new Vector<Object>(Arrays.asList("update", 1)));
        assertEquals(2, pages.getUpdateStatus());
        // A version given as a string moves the status to 1, so the test waits again for status 2.
        pages.checkUpdateRequest(new Vector<Object>(Arrays.asList("update", "4")));
        assertEquals(1, pages.getUpdateStatus());
        awaitUpdateEnd();
    }

    @Test
    public void pagesAreKeptInTheDatabaseAndSessionPagesInMemory() throws Exception {
        launch();
        pages.savePage("shop", "<p>sale</p>");
        assertEquals("<p>sale</p>", pages.newPageContent("shop", true));
        pages.savePage("__bag", "<p>bag</p>");
        assertEquals("<p>bag</p>", pages.newPageContent("__bag", false));
        // The __bag page reads back through the manager but not from its page database, so it is
        // kept only in memory.
        assertNull(pages.getPageDB().newPageContent("__bag", false));
        pages.saveSessionPage("__empty", "");
        assertNull(pages.newPageContent("__empty", false));
        pages.clear();
        assertNull(pages.newPageContent("__bag", false));
        assertEquals(-1, pages.getVersion());
    }
}

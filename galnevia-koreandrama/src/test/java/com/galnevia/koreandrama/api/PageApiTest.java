/*
 * Loads one episode page through PageApi from DramaServer, and checks the parsed title and the
 * three description lines.
 */
package com.galnevia.koreandrama.api;

import static org.junit.Assert.assertEquals;

import com.galnevia.koreandrama.TestSupport;
import com.galnevia.koreandrama.bean.Page;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.DramaServer;

@RunWith(RobolectricTestRunner.class)
public class PageApiTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own server, which
     * stopServer stops afterwards.
     */
    private final DramaServer server = TestSupport.startServer();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loadUrlFillsPage() {
        // toBlocking().single() waits for the Observable and fails unless it emits exactly one
        // Page.
        Page page = PageApi.getInstance(RuntimeEnvironment.getApplication())
                .loadUrl("http://irss.se/play/1004/2").toBlocking().single();

        assertEquals("Second Love Letter - 두 번째 편지 - Episode 2", page.title);
        assertEquals(Arrays.asList("Episode 2 of 4", "Source: Direct", "Genre(s): Romance"), page.descList);
    }
}

/*
 * Loads an episode page from the test server through PageApi and checks the title and the
 * description lines parsed into the Page.
 */
package com.belvedex.chinesehkdrama.api;

import static org.junit.Assert.assertEquals;

import com.belvedex.chinesehkdrama.TestSupport;
import com.belvedex.chinesehkdrama.bean.Page;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PageApi fills a Page from an episode page. */
@RunWith(RobolectricTestRunner.class)
public class PageApiTest {

    @Test
    public void loadUrlFillsAPage() {
        TestSupport.useServer();
        // toBlocking().first() waits for the first Page that the Observable emits.
        Page page = PageApi.getInstance(RuntimeEnvironment.getApplication()).loadUrl("http://irss.se/play/2004/2").toBlocking().first();
        assertEquals("Tai Po Detective - 大埔神探 - Episode 2", page.title);
        // The description lines keep the order in which they appear on the page.
        assertEquals(Arrays.asList("Episode 2 of 8", "Source: Direct", "Genre(s): Crime, Mystery"), page.descList);
    }
}

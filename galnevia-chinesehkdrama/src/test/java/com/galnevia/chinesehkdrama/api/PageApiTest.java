/*
 * Checks that PageApi.loadUrl turns an episode page into a Page with its title and description
 * lines.
 */
package com.galnevia.chinesehkdrama.api;

import static org.junit.Assert.assertEquals;

import com.galnevia.chinesehkdrama.TestSupport;
import com.galnevia.chinesehkdrama.bean.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageApiTest {

    @Test
    public void loadUrlFillsAPageFromAnEpisodePage() {
        TestSupport.online();
        // toBlocking().single() waits for the observable's only item and fails if it emits none or
        // more than one.
        Page page = PageApi.getInstance(RuntimeEnvironment.getApplication())
                .loadUrl("http://irss.se/play/2004/3").toBlocking().single();
        assertEquals("Tai Po Detective - 大埔神探 - Episode 3", page.title);
        assertEquals(3, page.descList.size());
        assertEquals("Episode 3 of 8", page.descList.get(0));
    }
}

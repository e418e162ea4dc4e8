/*
 * Builds a CustomButtonView in code, with no attributes, and checks that setText reaches its inner
 * text view and that a click reaches a listener set after the button is enabled again.
 */
package com.galnevia.koreandrama.view;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomButtonViewTest {

    @Test
    public void buttonMadeInCodeTakesTextStateAndClicks() {
        CustomButtonView button = new CustomButtonView(RuntimeEnvironment.getApplication());
        button.setText("Retry");
        button.setEnabled(false);
        // The text set while the button is disabled still reaches the inner text view.
        assertEquals("Retry", ((TextView) button.findViewById(R.id.text_view)).getText().toString());

        int[] clicks = new int[1];
        button.setEnabled(true);
        // The cast picks the view's own OnClickListener overload; with no cast, the lambda could
        // match View.OnClickListener as well.
        button.setOnClickListener((CustomButtonView.OnClickListener) view -> clicks[0]++);
        TestSupport.click(button);
        // After it is enabled again, one click reaches the listener once.
        assertEquals(1, clicks[0]);
    }
}

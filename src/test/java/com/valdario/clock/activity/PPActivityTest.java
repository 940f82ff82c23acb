/*
 * Opens PPActivity and checks that the policy body and link texts each carry exactly one URLSpan
 * and a LinkMovementMethod, which together make the link respond to taps; a span without the
 * movement method would be drawn but would not open.
 */
package com.valdario.clock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.valdario.clock.AppTest;
import com.valdario.clock.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PPActivityTest extends AppTest {

    @Test
    public void privacyPolicyLinksAreTappable() {
        PPActivity policy = Robolectric.buildActivity(PPActivity.class).setup().get();
        for (int id : new int[]{R.id.txtPrivacyPolicyBody, R.id.txtPrivacyPolicyLink}) {
            TextView text = policy.findViewById(id);
            assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
            Spanned spanned = (Spanned) text.getText();
            assertEquals(1, spanned.getSpans(0, spanned.length(), URLSpan.class).length);
        }
    }
}

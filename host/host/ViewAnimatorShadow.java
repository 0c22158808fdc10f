/*
 * The host's part: Robolectric's ViewAnimator shadow flips with (current + 1) % children, which divides by
 * zero when a ViewFlipper that starts by itself (the home's message flipper) has no children yet. On a device
 * ViewAnimator.showNext with no children does nothing harmful; so does this shadow. Registered for every run in
 * src/test/resources/robolectric.properties.
 */
package host;

import android.view.ViewGroup;
import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewAnimator;

@Implements(ViewAnimator.class)
public class ViewAnimatorShadow extends ShadowViewAnimator {
    @Implementation
    @Override
    protected void showNext() {
        if (((ViewGroup) realView).getChildCount() > 0)
            super.showNext();
    }

    @Implementation
    @Override
    protected void showPrevious() {
        if (((ViewGroup) realView).getChildCount() > 0)
            super.showPrevious();
    }
}

/*
 * Animator listener that, once an animation ends, applies one visibility value to seven fixed
 * views, but only when that value is GONE.
 */
package app.background;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class VisibilityEndListener extends AnimatorListenerAdapter {
    /**
     * Raw visibility constant: 8 is View.GONE, and any other value, such as View.VISIBLE (0),
     * makes onAnimationEnd change nothing, so this listener never shows views.
     */
    public final int visibility;

    /**
     * All seven views must be non-null, because onAnimationEnd calls setVisibility on each of them
     * without a check.
     */
    public final View firstView;

    public final View secondView;

    public final View thirdView;

    public final View fourthView;

    public final View fifthView;

    public final View sixthView;

    public final View seventhView;

    public VisibilityEndListener(
            int visibility,
            View firstView,
            View secondView,
            View thirdView,
            View fourthView,
            View fifthView,
            View sixthView,
            View seventhView
    ) {
        super();
        this.visibility = visibility;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
        this.fifthView = fifthView;
        this.sixthView = sixthView;
        this.seventhView = seventhView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // AnimatorListenerAdapter's onAnimationEnd is empty, so calling it first does not affect
        // the views.
        super.onAnimationEnd(animator);
        // Only hiding (View.GONE) is applied once the animation finishes
        if (this.visibility == 8) {
            this.firstView.setVisibility(this.visibility);
            this.secondView.setVisibility(this.visibility);
            this.thirdView.setVisibility(this.visibility);
            this.fourthView.setVisibility(this.visibility);
            this.fifthView.setVisibility(this.visibility);
            this.sixthView.setVisibility(this.visibility);
            this.seventhView.setVisibility(this.visibility);
        }
    }
}

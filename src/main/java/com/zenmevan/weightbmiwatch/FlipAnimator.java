/*
 * Flips a two-sided card by running paired animator sets loaded from resources, one on each side.
 * applyIconAnimation hides the outgoing side, resets the incoming side's Y rotation and makes it
 * fully opaque, then calls flipView with the two views passed in swapped order.
 */
package com.zenmevan.weightbmiwatch;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class FlipAnimator {

    /**
     * Builds both possible animator pairs on every call and starts only one of them. Each pair
     * animates the front and back views at the same time.
     */
    public static void flipView(Context context, View front, View back, boolean showFront) {
        final AnimatorSet leftIn = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.card_flip_left_in);
        final AnimatorSet rightOut = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.card_flip_right_out);
        final AnimatorSet leftOut = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.card_flip_left_out);
        final AnimatorSet rightIn = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.card_flip_right_in);
        final AnimatorSet showBackSet = new AnimatorSet();
        final AnimatorSet showFrontSet = new AnimatorSet();

        leftIn.setTarget(front);
        rightOut.setTarget(back);
        showFrontSet.playTogether(leftIn, rightOut); //Current set

        leftOut.setTarget(front);
        rightIn.setTarget(back);
        showBackSet.playTogether(rightIn, leftOut); //Reverse Set
        // If showFront is true, showBackSet runs, which is rightIn on back and leftOut on front.
        // If it is false, showFrontSet runs, which is leftIn on front and rightOut on back.
        if (showFront) {
            showBackSet.start();
        } else {
            showFrontSet.start();
        }
    }

    public static void applyIconAnimation(Context ctx, RelativeLayout front, RelativeLayout back, boolean showBack) {
        if (showBack) {
            front.setVisibility(View.GONE);
            resetIconYAxis(back);
            back.setVisibility(View.VISIBLE);
            back.setAlpha(1.0f);
            // The arguments are swapped here, so inside flipView the "front" parameter is the back
            // layout. With false, leftIn therefore targets the back layout and rightOut targets
            // the front layout.
            flipView(ctx, back, front, false);
        } else {
            back.setVisibility(View.GONE);
            resetIconYAxis(front);
            front.setVisibility(View.VISIBLE);
            front.setAlpha(1.0f);
            flipView(ctx, back, front, true);
        }
    }

    /**
     * Clears any Y rotation left over from an earlier flip, so the incoming side does not start
     * from a partly turned angle.
     */
    public static void resetIconYAxis(View view) {
        if (view.getRotationY() != 0) {
            view.setRotationY(0);
        }
    }
}

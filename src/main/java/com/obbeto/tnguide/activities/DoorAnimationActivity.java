/*
 * Plays an opening animation in which two door views swing outward about their outer edges, then
 * shows the action bar. openDoors picks image doors for the MESSEGUIDE_APP type and layout doors
 * otherwise, and defers applyRotation until the first global layout pass so the door sizes are
 * known. The animationDone flag is set when the left door's animation ends. It is saved in
 * onSaveInstanceState and restored in onCreate, so a recreated activity hides the doors instead of
 * replaying them.
 */
package com.obbeto.tnguide.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.animations.Flip3dAnimation;
import com.obbeto.tnguide.helpers.Constants;

public abstract class DoorAnimationActivity extends PoiDetailActivity {

    /**
     * Layout doors serve every app type except MESSEGUIDE_APP, which uses the image doors; each
     * call looks up only one pair.
     */
    protected LinearLayout doorLeft;
    protected ImageView imageDoorLeft;
    protected LinearLayout doorRight;
    protected ImageView imageDoorRight;

    /**
     * Becomes true only when the left door's animation ends; it survives recreation through the
     * saved instance state.
     */
    private boolean animationDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            animationDone = savedInstanceState.getBoolean("KEY_ANIMATION_DONE", false);
        }
    }

    /**
     * Must run after the content view is set, since the doors are found by id; if either door is
     * missing it logs and returns, leaving the action bar as it was.
     */
    protected void openDoors() {
        if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
            imageDoorLeft = (ImageView) findViewById(R.id.image_door_left);
            imageDoorRight = (ImageView) findViewById(R.id.image_door_right);

            if (imageDoorLeft == null || imageDoorRight == null) {
                Log.e(TAG, "Doors can't be found. Aborting");
                return;
            }

            // Already opened before recreation: the doors are removed from the layout rather than
            // animated, and the action bar is shown here because no animation end will show it.
            if (animationDone) {
                Log.d(TAG, "DoorAnimation done before. Won't repeat it.");
                imageDoorLeft.setVisibility(View.GONE);
                imageDoorRight.setVisibility(View.GONE);
                getSupportActionBar().show();
                return;
            }

            // wait for the layout pass so the door sizes are known
            imageDoorRight.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                // Runs once the doors have real sizes; the listener removes itself so later layout
                // passes do not restart the animation.
                public void onGlobalLayout() {
                    ViewTreeObserver vto = imageDoorRight.getViewTreeObserver();
                    applyRotation();
                    vto.removeGlobalOnLayoutListener(this);
                }
            });


        } else {
            doorLeft = (LinearLayout) findViewById(R.id.door_left);
            doorRight = (LinearLayout) findViewById(R.id.door_right);

            if (doorLeft == null || doorRight == null) {
                Log.e(TAG, "Doors can't be found. Aborting");
                return;
            }

            if (animationDone) {
                Log.d(TAG, "DoorAnimation done before. Won't repeat it.");
                doorLeft.setVisibility(View.GONE);
                doorRight.setVisibility(View.GONE);
                getSupportActionBar().show();
                return;
            }

            doorRight.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                public void onGlobalLayout() {
                    ViewTreeObserver vto = doorRight.getViewTreeObserver();
                    applyRotation();
                    vto.removeGlobalOnLayoutListener(this);
                }
            });
        }
    }


    /**
     * Turns each door 90 degrees over 2000 ms with acceleration, and setFillAfter holds the end
     * pose so the doors stay open instead of snapping back.
     */
    private void applyRotation() {
        if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
            float rotatePivotX = 0;
            // Pivot on the left edge at half height; for a 400 px tall door that is (0, 200).
            float rotatePivotY = imageDoorLeft.getHeight() / 2.0f;
            Flip3dAnimation rotation = new Flip3dAnimation(0, 90, rotatePivotX, rotatePivotY);
            rotation.setDuration(2000);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            imageDoorLeft.startAnimation(rotation);
            rotation.setAnimationListener(
                    new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Only the left door reports its end; both doors share the same
                            // duration, so this marks the whole opening done.
                            getSupportActionBar().show();
                            animationDone = true;
                        }
                    });

            // The right door hinges on its right edge, e.g. (300, 200) for a 300 by 400 px door,
            // and turns -90 so it swings the opposite way from the left one.
            rotatePivotX = imageDoorRight.getWidth();
            rotatePivotY = imageDoorRight.getHeight() / 2.0f;
            rotation = new Flip3dAnimation(0, -90, rotatePivotX, rotatePivotY);
            rotation.setDuration(2000);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            imageDoorRight.startAnimation(rotation);
        } else {
            float rotatePivotX = 0;
            float rotatePivotY = doorLeft.getHeight() / 2.0f;
            Flip3dAnimation rotation = new Flip3dAnimation(0, 90, rotatePivotX, rotatePivotY);
            rotation.setDuration(2000);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            doorLeft.startAnimation(rotation);
            rotation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getSupportActionBar().show();
                    animationDone = true;
                }
            });

            rotatePivotX = doorRight.getWidth();
            rotatePivotY = doorRight.getHeight() / 2.0f;
            rotation = new Flip3dAnimation(0, -90, rotatePivotX, rotatePivotY);
            rotation.setDuration(2000);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            doorRight.startAnimation(rotation);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back.
        outState.putBoolean("KEY_ANIMATION_DONE", animationDone);
    }

    public boolean isAnimationDone() {
        return animationDone;
    }
}

/*
 * An abstract step-by-step guide screen whose subclasses supply an array of image resources, one
 * per step, and a label prefix used to find each step's text by resource name. onCreate marks the
 * guide as shown, builds one progress bubble per step, routes horizontal flings to forward and
 * back, and draws step 0. The buttons and flings both call forward and back, which move the shared
 * step index and either redraw through showStep or leave through showNextActivity once the index
 * passes either end.
 */
package ee.fenrenix.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ee.fenrenix.R;

public abstract class Guide extends BaseActivity {

    /**
     * Current step index, from 0 to getStepCount()-1 while a step is on screen; it only becomes -1
     * or getStepCount() just before showNextActivity runs.
     */
    int step = 0;
    AlphaAnimation guideImageAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        rememberGuideShown();
        setContentView(R.layout.guide);
        // The bubbles must exist before showStep, because markCurrentBubbleRed reads the progress
        // layout's children by index.
        initProgressBar();
        setGestureDetector();
        // The animation must be created before showStep, whose posted runnable starts it.
        createImageLoadingAnimation();
        showStep();
    }

    void initProgressBar() {
        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.guideProgress);
        for(int i = 0; i<getStepCount(); i++) {
            progressLayout.addView(createProgressBubble());
        }
    }

    /**
     * The padding is in pixels, 8 on each side, so bubble spacing does not scale with screen
     * density.
     */
    ImageView createProgressBubble() {
        ImageView result = new ImageView(getApplication());
        result.setImageResource(R.drawable.bubble_guide_default);
        result.setPadding(8,8,8,8);
        return result;
    }

    private void rememberGuideShown() {
        getPreferences().setGuideShown();
    }

    private void setGestureDetector() {
        final GestureDetector gesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The differences are start minus end, so a swipe from x=300 to x=100 gives
                // xDiff=200 and moves forward, while a swipe to the right goes back.
                float xDiff = e1.getX() - e2.getX();
                float yDiff = e1.getY() - e2.getY();

                // Flings that are more vertical than horizontal are not consumed and change
                // nothing.
                if (Math.abs(xDiff) < Math.abs(yDiff)) {
                    return false;
                }
                if (xDiff > 0) {
                    forward(null);
                } else {
                    back(null);
                }

                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        findViewById(R.id.guideLayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });
    }

    private void createImageLoadingAnimation() {
        guideImageAnimation = new AlphaAnimation(0f, 1f);
        guideImageAnimation.setDuration(300);
    }

    private void hideActionBar() {
        if (getActionBar() != null) getActionBar().hide();
    }

    /**
     * For example, prefix "tv" and step 2 give "tv_guide_2_text", which showStep looks up as a
     * string resource in the ee.fenrenix package.
     */
    String getStepTextIdentifier(int step) {
        return labelPrefix() + "_guide_" + step + "_text";
    }

    private void showStep() {
        final ImageView guideImage = (ImageView) findViewById(R.id.guideImage);
        String text = getText(getResources().getIdentifier(getStepTextIdentifier(step), "string", "ee.fenrenix")).toString();
        ((TextView) findViewById(R.id.guideText)).setText(Html.fromHtml(text));
        markCurrentBubbleRed((LinearLayout) findViewById(R.id.guideProgress));
        ((Button)findViewById(R.id.back_button)).setText(step == 0 ? R.string.guide_close : R.string.guide_back);
        Drawable backIcon = (step == 0 ? getResources().getDrawable(R.drawable.navigation_cancel) : getResources().getDrawable(R.drawable.navigation_back));
        ((Button)findViewById(R.id.back_button)).setCompoundDrawablesWithIntrinsicBounds(backIcon, null, null, null);
        ((Button)findViewById(R.id.forward_button)).setText(step == getStepCount()-1 ? R.string.guide_finish : R.string.guide_forward);
        ((Button)findViewById(R.id.forward_button)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.navigation_forward), null);
        guideImage.setImageResource(android.R.color.transparent);
        // The image is set on a later pass of the message loop, after the clear to transparent
        // above, so the fade-in starts from an empty view. The runnable shows the step it was
        // posted for, even if a quick tap has moved step on, or past either end, since.
        final int shownStep = step;
        new Handler().post(new Runnable() {
            public void run() {
                guideImage.setImageResource(getImageResource()[shownStep]);
                guideImage.startAnimation(guideImageAnimation);
            }
        });
    }

    /**
     * Assumes the layout holds exactly getStepCount() bubbles in step order, as initProgressBar
     * adds them.
     */
    void markCurrentBubbleRed(LinearLayout progressLayout) {
        for(int i = 0; i<getStepCount(); i++) {
            ((ImageView)progressLayout.getChildAt(i)).setImageResource(step == i ? R.drawable.bubble_guide_selected : R.drawable.bubble_guide_default);
        }
    }

    int getStepCount() {
        return getImageResource().length;
    }

    /**
     * Called with null from a fling and with the button from a click; the argument is not used.
     */
    public void forward(View sender) {
        step++;
        // On the last step the increment reaches getStepCount(), so the guide is left instead of
        // drawn.
        if (step == getStepCount()) showNextActivity();
        else showStep();
    }

    public void back(View sender) {
        step--;
        // Going back from step 0 gives -1 and leaves the guide the same way finishing does.
        if (step<0) showNextActivity();
        else showStep();
    }

    /**
     * If the guide is the root of its task, nothing lies beneath it, so CurrentEvents is started
     * in a new, cleared task before finishing; otherwise finishing just returns to the activity
     * underneath.
     */
    void showNextActivity() {
        if(isTaskRoot()) {
            Intent intent = new Intent(this, CurrentEvents.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * The array's order sets the step order and its length sets the step count.
     */
    abstract int[] getImageResource();

    abstract String labelPrefix();
}

/*
 * Shows a title-less dialog that reports work either as a row of pulsing dots (indeterminate) or
 * as a progress bar with a percentage and a count text. show starts a self-restarting animation
 * chain. Each dot in the dot holder scales up and back, then the end listener moves to the next of
 * five dots and starts again until dismissed is set. dismiss sets that flag before cancelling the
 * running set, which stops the chain, and both calls report the dialog's visibility to
 * ApiReceiver. The platform animator path runs on API 11 and above, the NineOldAndroids path below
 * it, and the determinate path is driven by setMax and setProgress.
 */
package mm.android.views;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimedor.mapamap.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import mm.android.helper.ApiReceiver;

public class MapaMapProgressDialog extends Dialog {
    /**
     * One half-cycle in milliseconds; with one reversed repeat, each dot takes 1000 ms to grow and
     * shrink before the next dot starts.
     */
    private static final long ANIMATION_DURATION = 500;
    /**
     * Target scale for both axes, so a pulsing dot grows to 150% of its size before reversing.
     */
    private static final float ANIMATION_SCALE = 1.5f;

    private final LinearLayout mDotHolder;
    private final LinearLayout mProgressHolder;
    private final TextView mContentMsg;


    private AnimatorSet animSet;
    private com.nineoldandroids.animation.AnimatorSet animSetCompat;
    /**
     * Chooses between the dot row and the progress bar; it starts true, so a new dialog shows
     * dots.
     */
    private boolean indeterminate = true;
    /**
     * Index of the dot being animated, kept in 0..4; show and dismiss do not reset it, so a
     * reopened dialog resumes at the dot where the last chain stopped.
     */
    private int dotIndex = 0;
    private final ProgressBar mProgressBar;

    /**
     * Divisor for the percentage in setProgress, so it must not be 0.
     */
    private int max = 100;
    /**
     * Filled with (progress, max); for example, progress 30 and max 120 give "30/120".
     */
    private String mProgresFormat = "%1d/%2d";
    private final TextView mProgressInfo;
    private final TextView mProgressIndicator;
    /**
     * Guards show against re-entry, while dismissed is read by the animation end listeners to
     * decide whether to start the next dot.
     */
    private boolean isShowing = false;
    private boolean dismissed = false;

    public MapaMapProgressDialog(Context context) {
        super(context);

        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mapamap_progres_dialog);

        mContentMsg = findViewById(R.id.dialog_message);
        mDotHolder = findViewById(R.id.dot_holder);

        mProgressHolder = findViewById(R.id.progress_holder);

        mProgressBar = findViewById(R.id.progress_bar);
        // Tints the bar's progress drawable orange; SRC_IN keeps the drawable's shape and replaces
        // its colour.
        ColorFilter colorFilter = new PorterDuffColorFilter(getContext().getResources()
                .getColor(R.color.mapamap_orange), PorterDuff.Mode.SRC_IN);
        mProgressBar.getProgressDrawable().setColorFilter(colorFilter);
        // Keeps the bar's range in step with the max field used for the percentage.
        mProgressBar.setMax(max);

        mProgressInfo = findViewById(R.id.progress_info);

        mProgressIndicator = findViewById(R.id.progress_indicator);

        init();
    }

    /**
     * Only switches which holder is visible; show and dismiss start and stop the dot animation.
     */
    private void init() {
        if (indeterminate) {
            mProgressHolder.setVisibility(View.GONE);
            mDotHolder.setVisibility(View.VISIBLE);
        } else {
            mProgressHolder.setVisibility(View.VISIBLE);
            mDotHolder.setVisibility(View.GONE);
        }
    }

    public void show() {
        // Repeated show calls are ignored so the animation chain is not started twice; dismiss
        // resets the flag, so the dialog can be shown again after dismiss.
        if (isShowing) {
            return;
        }
        super.show();
        isShowing = true;
        // Cleared before the chain starts so the end listeners keep advancing to the next dot.
        dismissed = false;
        ApiReceiver.setDialogShowing(true);
        if (indeterminate) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                animateIndeterminate(dotIndex);
            } else {
                animateIndeterminateCompat(dotIndex);
            }
        }
    }

    public void dismiss() {
        super.dismiss();
        // The flag must be set before cancelling, because cancelling an animator set also calls
        // onAnimationEnd, and with dismissed still false that listener would start the next dot.
        dismissed = true;
        isShowing = false;
        // Only the indeterminate mode runs an animation, so only then is there a set to cancel.
        if (indeterminate) {
            cancelAnimation();
        }
        ApiReceiver.setDialogShowing(false);
    }

    private void cancelAnimation() {
        // API 11 is Honeycomb, the same split show uses, so the set cancelled here is the one show
        // started.
        if (Build.VERSION.SDK_INT >= 11) {
            if (animSet != null) {
                animSet.cancel();
            }
        } else {
            if (animSetCompat != null) {
                animSetCompat.cancel();
            }
        }
    }

    /**
     * getChildAt(i) expects the dot holder to have at least five children, since i runs 0..4.
     */
    private void animateIndeterminateCompat(int i) {
        View v = ((View) mDotHolder.getChildAt(i));

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", ANIMATION_SCALE);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", ANIMATION_SCALE);

        scaleX.setDuration(ANIMATION_DURATION);
        scaleX.setRepeatCount(1);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);

        scaleY.setDuration(ANIMATION_DURATION);
        scaleY.setRepeatCount(1);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);

        animSetCompat = new com.nineoldandroids.animation.AnimatorSet();
        animSetCompat.playTogether(scaleX, scaleY);
        animSetCompat.setInterpolator(new OvershootInterpolator());
        // Redraws the holder on each frame so the dot's new scale is shown.
        scaleY.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mDotHolder.invalidate();
            }
        });
        animSetCompat.addListener(getAnimatorListenerCompat());
        animSetCompat.start();
    }

    private Animator.AnimatorListener getAnimatorListenerCompat() {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!dismissed) {
                    // Advances and wraps: from dot 4, ++dotIndex gives 5 and 5 % 5 is 0, so the
                    // chain returns to the first dot.
                    dotIndex = ++dotIndex % 5;
                    animateIndeterminateCompat(dotIndex);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
    }

    /**
     * A single animator moves scaleX and scaleY together to 1.5 and, through the one reversed
     * repeat, back to the start value.
     */
    private void animateIndeterminate(int i) {
        View v = ((View) mDotHolder.getChildAt(i));
        android.animation.ObjectAnimator set =
                android.animation.ObjectAnimator.ofPropertyValuesHolder(v,
                        android.animation.PropertyValuesHolder.ofFloat("scaleX", ANIMATION_SCALE),
                        android.animation.PropertyValuesHolder.ofFloat("scaleY", ANIMATION_SCALE));
        set.setDuration(ANIMATION_DURATION);
        set.setRepeatCount(1);
        set.setRepeatMode(android.animation.ValueAnimator.REVERSE);
        set.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator valueAnimator) {
                mDotHolder.invalidate();
            }
        });

        animSet = new AnimatorSet();
        animSet.play(set);
        // The overshoot interpolator lets the scale run slightly past its target before settling.
        animSet.setInterpolator(new OvershootInterpolator());
        animSet.addListener(getAnimatorListener());
        animSet.start();
    }

    private android.animation.Animator.AnimatorListener getAnimatorListener() {
        return new android.animation.Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(android.animation.Animator animator) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animator) {
                if (!dismissed) {
                    // Same wrap as the compat listener, keeping dotIndex in 0..4 on either path.
                    dotIndex = ++dotIndex % 5;
                    animateIndeterminate(dotIndex);
                }
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animator) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animator) {

            }
        };
    }

    public void setMessage(int msgId) {
        mContentMsg.setText(getContext().getResources().getString(msgId));
    }

    public void setIndeterminate(boolean indeterminate) {
        // Re-applies visibility only on a real change; it does not start or stop the dot
        // animation.
        if (this.indeterminate != indeterminate) {
            this.indeterminate = indeterminate;
            this.init();
        }
    }

    /**
     * The format receives two integer arguments, in the order progress, max.
     */
    public void setProgressNumberFormat(String format) {
        mProgresFormat = format;
    }

    public void setProgress(Integer integer) {
        mProgressBar.setProgress(integer);
        // Integer percentage, truncated: progress 30 of max 120 gives 3000 / 120 = 25. The
        // argument is unboxed, so it must not be null.
        mProgressIndicator.setText(String.valueOf((integer * 100) / max));
        mProgressInfo.setText(String.format(mProgresFormat, integer, max));
    }

    public void setMax(int i) {
        // Updates both the divisor used by setProgress and the bar's own range; a max of 0 makes
        // the next setProgress throw ArithmeticException.
        max = i;
        mProgressBar.setMax(max);
    }
}

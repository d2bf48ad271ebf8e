package com.norlerio.henterimusic.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The album image of the player page, which turns while a song plays.
 */
public class ShadowImageView extends AppCompatImageView {
    private static final long ROTATE_DURATION = 20000;

    private ObjectAnimator rotateAnimator;
    /**
     * Degrees of one turn: positive is clockwise.
     */
    private float turn = 360f;

    public ShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts turning from the current angle, or resumes a paused turn.
     */
    public void resumeRotateAnimation() {
        if (rotateAnimator == null) {
            float from = getRotation() % 360f;
            rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", from, from + turn);
            rotateAnimator.setDuration(ROTATE_DURATION);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.start();
        } else if (rotateAnimator.isPaused()) {
            rotateAnimator.resume();
        }
    }

    /**
     * Holds the image at its current angle.
     */
    public void pauseRotateAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.pause();
        }
    }

    public void rotateRight() {
        setTurn(360f);
    }

    public void rotateLeft() {
        setTurn(-360f);
    }

    /**
     * The next resume starts a new turn in this direction from the angle where the image stands.
     */
    private void setTurn(float turn) {
        this.turn = turn;
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }
}

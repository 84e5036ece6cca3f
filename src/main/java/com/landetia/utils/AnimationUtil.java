/*
 * Runs short rotation and alpha animations on a View through ObjectAnimator; each call builds and
 * starts a fresh animator and keeps no state between calls.
 */
package com.landetia.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 动画集合
 **/
public class AnimationUtil {

    /**
     * 旋转动画
     *
     * @param view     view
     * @param rotation 旋转至角度
     * @param time     动画时长
     */
    public static void rotation(View view, float rotation, float finRotation, long time) {
        // Both angles come from the caller, so the view jumps to rotation before turning to
        // finRotation.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation",rotation,finRotation);
        animator.setDuration(time);
        animator.start();
    }

    /**
     * 旋转动画
     *
     * @param view     view
     * @param rotation 旋转至角度
     * @param time     动画时长
     */
    public static void rotation(View view, float rotation, long time) {
        ObjectAnimator animator;
        // Acts as a toggle: at angle 0 the view turns from 0 to rotation, otherwise from rotation
        // back to 0, so calling twice with 90 turns out and then back.
        if (view.getRotation() != 0) {
            //还原动画
            animator = ObjectAnimator.ofFloat(view, "rotation", rotation, 0);
        } else {
            //执行动画
            animator = ObjectAnimator.ofFloat(view, "rotation", 0, rotation);
        }
        animator.setDuration(time);
        animator.start();


    }

    /**
     * @param view
     * @param alpha 0-1 0 隐藏   1 显示
     */
    public static void alphaAnimation(final View view, final float alpha) {
        ObjectAnimator animator;
        // A negative alpha or one above 1 falls to the last branch, a full 0 to 1 fade-in; for
        // example, 1.5 gives 0 to 1.
        if (alpha > 0 && alpha <= 1) {
            view.setVisibility(View.VISIBLE);
            animator = ObjectAnimator.ofFloat(view, "alpha", 0, alpha);
        } else if (alpha == 0) {
            animator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        } else {
            view.setVisibility(View.VISIBLE);
            animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        }
        animator.setDuration(500);
        animator.start();

        // Hiding only at the end keeps the fade-out visible, and GONE also gives up the view's
        // layout space.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(alpha == 0) view.setVisibility(View.GONE);
            }
        });
    }
}

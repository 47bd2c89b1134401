// Stand-in for the springylib library (com.zach.salman.springylib), which no registry serves:
// moves one view from a start value to an end value on a spring, written from its one caller
// (DisplayImportFile). The spring is androidx.dynamicanimation's: tension is the stiffness and
// friction the damping, as the damping ratio friction / (2 * sqrt(tension)) of a unit mass.
package com.zach.salman.springylib;

import android.view.View;

import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

public class SpringyAnimator {
    private final SpringAnimationType type;
    private final float stiffness;
    private final float dampingRatio;
    private final float startValue;
    private final float endValue;

    public SpringyAnimator(SpringAnimationType type, double tension, double friction,
                           float startValue, float endValue) {
        this.type = type;
        this.stiffness = (float) tension;
        this.dampingRatio = (float) (friction / (2 * Math.sqrt(tension)));
        this.startValue = startValue;
        this.endValue = endValue;
    }

    public void startSpring(View view) {
        SpringForce force = new SpringForce(endValue);
        force.setStiffness(stiffness);
        force.setDampingRatio(dampingRatio);
        new SpringAnimation(view, type.property).setSpring(force).setStartValue(startValue).start();
    }
}

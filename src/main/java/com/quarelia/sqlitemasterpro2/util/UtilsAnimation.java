package com.quarelia.sqlitemasterpro2.util;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

public class UtilsAnimation {

	/**
	 * Springs the view's property from startValue to finalPosition with the given stiffness and
	 * damping ratio. The values are offsets from where the layout puts the view, so Y runs as
	 * TRANSLATION_Y: with (0, 100) the view slides up from 100 below into its place.
	 */
	public static void startSpringAnimation(View v, DynamicAnimation.ViewProperty property, float finalPosition, float startValue, float stiffness, float dampingRatio) {
		if (property == DynamicAnimation.Y)
			property = DynamicAnimation.TRANSLATION_Y;
		SpringAnimation anim = new SpringAnimation(v, property);
		SpringForce force = new SpringForce(finalPosition);
		force.setStiffness(stiffness);
		force.setDampingRatio(dampingRatio);
		anim.setSpring(force);
		anim.setStartValue(startValue);
		anim.start();
	}
}

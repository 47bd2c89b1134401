// Stand-in for the springylib library (com.zach.salman.springylib), which no registry serves:
// the kind of move a SpringyAnimator makes, written from its one caller (DisplayImportFile).
package com.zach.salman.springylib;

import androidx.dynamicanimation.animation.DynamicAnimation;

public enum SpringAnimationType {
    TRANSLATEX(DynamicAnimation.TRANSLATION_X);

    final DynamicAnimation.ViewProperty property;

    SpringAnimationType(DynamicAnimation.ViewProperty property) {
        this.property = property;
    }
}

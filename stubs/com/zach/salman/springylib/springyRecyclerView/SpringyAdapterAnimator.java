// Stand-in for the springylib library (com.zach.salman.springylib), which no registry serves:
// written from its callers (FileExplorerAdapter, HistoryExplorerAdapter, HotAppExplorerAdapter),
// which only make it for a RecyclerView and set its timings and spring. The items the list lays
// out first slide in from the list's bottom edge on an androidx.dynamicanimation spring, after
// the initial delay plus one per-item gap for each item before them. Tension is the stiffness
// and friction the damping, as the damping ratio friction / (2 * sqrt(tension)) of a unit mass.
package com.zach.salman.springylib.springyRecyclerView;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.RecyclerView;

public class SpringyAdapterAnimator implements RecyclerView.OnChildAttachStateChangeListener {
    private final RecyclerView recyclerView;
    private SpringyAdapterAnimationType type;
    private int initDelay = 0;
    private int perItemGap = 0;
    private float stiffness = SpringForce.STIFFNESS_LOW;
    private float dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY;
    private int itemCount = 0;

    public SpringyAdapterAnimator(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(this);
    }

    public void setSpringAnimationType(SpringyAdapterAnimationType type) {
        this.type = type;
    }

    public void setInitDelay(int initDelay) {
        this.initDelay = initDelay;
    }

    public void setPerItemGap(int perItemGap) {
        this.perItemGap = perItemGap;
    }

    public void addConfig(int tension, int friction) {
        stiffness = tension;
        dampingRatio = (float) (friction / (2 * Math.sqrt(tension)));
    }

    @Override
    public void onChildViewAttachedToWindow(final View view) {
        if (type != SpringyAdapterAnimationType.SLIDE_FROM_BOTTOM) {
            return;
        }
        if (itemCount == 0) {
            // Items attached after the first layout (scrolling) come in as they are.
            recyclerView.post(new Runnable() {
                public void run() {
                    recyclerView.removeOnChildAttachStateChangeListener(SpringyAdapterAnimator.this);
                }
            });
        }
        final float start = recyclerView.getHeight();
        view.setTranslationY(start);
        recyclerView.postDelayed(new Runnable() {
            public void run() {
                SpringForce force = new SpringForce(0);
                force.setStiffness(stiffness);
                force.setDampingRatio(dampingRatio);
                new SpringAnimation(view, DynamicAnimation.TRANSLATION_Y).setSpring(force)
                        .setStartValue(start).start();
            }
        }, initDelay + (long) perItemGap * itemCount++);
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
    }
}

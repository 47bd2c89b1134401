// Stand-in for the springylib library (com.zach.salman.springylib), which no registry serves:
// how a SpringyAdapterAnimator brings a list's items in, written from its callers (the explorer
// adapters), which use only SLIDE_FROM_BOTTOM.
package com.zach.salman.springylib.springyRecyclerView;

public enum SpringyAdapterAnimationType {
    SLIDE_FROM_BOTTOM
}

/*
 * Stand-in for net.cachapa.expandablelayout.ExpandableLayout, which no registry here serves:
 * a vertical layout whose expand() and collapse() show and hide its content (no animation).
 */
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ExpandableLayout extends LinearLayout {

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        collapse();
    }

    public boolean isExpanded() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Shows the content at once, where the library animates the height.
     */
    public void expand() {
        setVisibility(VISIBLE);
    }

    public void collapse() {
        setVisibility(GONE);
    }
}

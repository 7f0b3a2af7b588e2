package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for SwipeRevealLayout's ViewBinderHelper: remembers which row (by id) each layout shows. */
public class ViewBinderHelper {

    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    /** A recycled layout drops the id it showed before. */
    public void bind(SwipeRevealLayout layout, String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
    }

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }
}

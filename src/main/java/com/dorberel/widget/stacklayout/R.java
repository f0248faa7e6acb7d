package com.dorberel.widget.stacklayout;

public final class R {

    public static final class attr {
        public static final int anchor_index_for_open = 2130771986;
        public static final int anchorsList = 2130771985;
        public static final int best_width_from_parent = 2130771982;
        public static final int fixed = 2130771983;
        public static final int need_shadow = 2130771984;
    }

    public static final class id {
        public static final int bottom = 2130968582;
        public static final int left = 2130968576;
        public static final int right = 2130968577;
        public static final int top = 2130968581;
        public static final int stackLayout = 2130968583;
    }

    public static final class styleable {
        public static final int[] StackLayoutParams = {R.attr.best_width_from_parent, R.attr.fixed, R.attr.need_shadow, R.attr.anchorsList, R.attr.anchor_index_for_open};
        public static final int StackLayoutParams_anchorsList = 3;
        public static final int StackLayoutParams_anchor_index_for_open = 4;
        public static final int StackLayoutParams_best_width_from_parent = 0;
        public static final int StackLayoutParams_fixed = 1;
        public static final int StackLayoutParams_need_shadow = 2;
    }

    public static final class drawable {
        public static final int photo_shadow = 2130837547;
    }
}

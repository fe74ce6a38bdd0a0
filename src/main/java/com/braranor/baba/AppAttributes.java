package com.braranor.baba;

/**
 * The attribute sets (styleables) of the app's own views, read by index with
 * obtainStyledAttributes.
 */
public class AppAttributes {

    public static class ListViewWithIndexStyleable {
        /** 0 inset, 1 color, 2 stroke width, 3 draw background, 4 filled, 5 max. */
        public static final int[] RoundProgressBar = R.styleable.RoundProgressBar;
        /** 0 size. */
        public static final int[] ContactAvatarWidgetSize = R.styleable.ContactAvatarWidgetSize;
        /** 0 letter index enabled. */
        public static final int[] ListViewWithIndex = R.styleable.ListViewWithIndex;
        /** 0 alpha at animation start, 1 animation duration, 2 collapse drawable, 3 expand drawable, 4 lines when collapsed. */
        public static final int[] ExpandableTextView = R.styleable.ExpandableTextView;
        /** 0 start margin, 1 end margin. */
        public static final int[] RoundCornerLayout = R.styleable.RoundCornerLayout;
    }
}

/*
 * Holds the enter, exit and back-stack animation resources for screen changes: NONE, with every
 * slot zero, and FADE_IN, which fades in and out both going forward and going back.
 */
package com.nordeno.android.sdk.helpers;

import com.nordeno.android.sdk.R;

/**
 * The animations for moving between the SDK's screens.
 */
public class FragmentAnimations {

    public static final FragmentAnimation NONE = new FragmentAnimation(0, 0, 0, 0);

    /**
     * The same pair is used for popping, so going back looks the same as moving forward.
     */
    public static final FragmentAnimation FADE_IN = new FragmentAnimation(R.anim.nordeno_activity_fade_in, R.anim.nordeno_activity_fade_out,
            R.anim.nordeno_activity_fade_in, R.anim.nordeno_activity_fade_out);

    /**
     * Animation resources for entering and leaving, and for both when going back (0 for none).
     */
    public static class FragmentAnimation {
        /**
         * The resource ids are final, so the shared constants can be handed to any screen without
         * being changed.
         */
        private final int enter;
        private final int exit;
        private final int popEnter;
        private final int popExit;

        public FragmentAnimation(int enter, int exit, int popEnter, int popExit) {
            this.enter = enter;
            this.exit = exit;
            this.popEnter = popEnter;
            this.popExit = popExit;
        }

        public int getEnter() {
            return enter;
        }

        public int getExit() {
            return exit;
        }

        public int getPopEnter() {
            return popEnter;
        }

        public int getPopExit() {
            return popExit;
        }
    }
}

/*
 * Stand-in for android.support.v4.view.KeyEventCompat, which support library 28 no longer has; the
 * served verticalviewpager 19.0.1 calls it when it handles key events. It hands on to KeyEvent.
 */
package android.support.v4.view;

import android.view.KeyEvent;

public final class KeyEventCompat {

    private KeyEventCompat() {
    }

    public static boolean hasNoModifiers(KeyEvent event) {
        return event.hasNoModifiers();
    }

    public static boolean hasModifiers(KeyEvent event, int modifiers) {
        return event.hasModifiers(modifiers);
    }
}

/*
 * Stand-in for com.crashlytics.android.core.CrashlyticsCore (Crashlytics crash reporting), which
 * the registry does not serve: a plain stand-in with what BabaApplication calls.
 */
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    private final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public static class Builder {

        private boolean disabled;

        /**
         * A disabled core reports nothing.
         */
        public Builder disabled(boolean isDisabled) {
            this.disabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}

/*
 * Returns the UI style held in shared SDK state, bracketing the read with Compose trace start and
 * end events whenever a trace is in progress.
 */
package app.style;

import androidx.compose.runtime.ComposerKt;

import eu.quarivia.pay.sdk.ui.style.AutopayUIStyle;
import app.config.GooglePayConfig;

public abstract class StyleProvider {
    /** Returns the UI style currently held in the SDK state. */
    public static final AutopayUIStyle currentStyle() {
        int changed = 0;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-2034016540, changed, -1, "eu.quarivia.pay.sdk.ui.utils.UIStyle (UIStyle.kt:6)");
        }
        AutopayUIStyle value = GooglePayConfig.uiStyle.getValue();
        // Rechecked so the end event is emitted only while a trace is running.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return value;
    }
}

package app.resources;

import com.solnotor.lorlalia.fninefitnesstraining.R;

/** The layout of the progress row. */
public final class ProgressStyles {
    public static final int LAYOUT_RES = R.layout.item_progress;

    private ProgressStyles() {
    }
}

package app.resources;

import com.solnotor.lorlalia.fninefitnesstraining.R;

/** Ids of the progress row: its bar and its item type. */
public final class ProgressIds {
    public static final int PROGRESS_BAR = R.id.progress_bar;
    public static final int TYPE = R.id.progress_item_type;

    private ProgressIds() {
    }
}

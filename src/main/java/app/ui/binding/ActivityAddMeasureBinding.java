/*
 * Wraps an inflated add-measure layout so callers reach its twelve required child views through
 * typed final fields instead of repeated lookups. Either inflate method builds the view tree and
 * hands its root to bind, which looks up each required child by resource id in a fixed order. If
 * any lookup returns null, bind stops at that id and throws with the id's resource name. Otherwise
 * it builds one instance holding the root and every child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R;
import com.solnotor.lorlalia.sdk.android.core.widget.LorlaLiaTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityAddMeasureBinding implements ViewBinding {
  /**
   * Root of the inflated tree; bind casts the view it is given to LinearLayout, so a root of
   * another type fails with ClassCastException before construction.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageDate;

  @NonNull
  public final ImageView imageTime;

  @NonNull
  public final LinearLayout layoutDate;

  @NonNull
  public final SwipeRefreshLayout layoutSwipeRefresh;

  @NonNull
  public final LinearLayout layoutTime;

  @NonNull
  public final RecyclerView recyclerBiometrics;

  @NonNull
  public final LorlaLiaTextView textDateLabel;

  @NonNull
  public final LorlaLiaTextView textDateValue;

  @NonNull
  public final LorlaLiaTextView textDescription;

  @NonNull
  public final LorlaLiaTextView textTimeLabel;

  @NonNull
  public final LorlaLiaTextView textTimeValue;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private so instances come only from bind, which has already checked that every argument was
   * found and is non-null.
   */
  private ActivityAddMeasureBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageDate,
      @NonNull ImageView imageTime, @NonNull LinearLayout layoutDate,
      @NonNull SwipeRefreshLayout layoutSwipeRefresh, @NonNull LinearLayout layoutTime,
      @NonNull RecyclerView recyclerBiometrics, @NonNull LorlaLiaTextView textDateLabel,
      @NonNull LorlaLiaTextView textDateValue, @NonNull LorlaLiaTextView textDescription,
      @NonNull LorlaLiaTextView textTimeLabel, @NonNull LorlaLiaTextView textTimeValue,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.imageDate = imageDate;
    this.imageTime = imageTime;
    this.layoutDate = layoutDate;
    this.layoutSwipeRefresh = layoutSwipeRefresh;
    this.layoutTime = layoutTime;
    this.recyclerBiometrics = recyclerBiometrics;
    this.textDateLabel = textDateLabel;
    this.textDateValue = textDateValue;
    this.textDescription = textDescription;
    this.textTimeLabel = textTimeLabel;
    this.textTimeValue = textTimeValue;
    this.toolbar = toolbar;
  }

  /**
   * Returns the same root passed to bind, typed as LinearLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddMeasureBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so the returned root belongs to no view tree and the caller
    // must add it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddMeasureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, and parent is passed only so the inflater can build layout
    // params for the root; attaching happens below so bind gets the inflated root rather than the
    // parent.
    View root = inflater.inflate(R.layout.activity_add_measure, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddMeasureBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Example: if imageDate and imageTime are found but layoutDate is missing, the break leaves id
    // equal to R.id.layoutDate and the remaining lookups are skipped.
    missingId: {
      id = R.id.imageDate;
      ImageView imageDate = ViewBindings.findChildViewById(rootView, id);
      if (imageDate == null) {
        break missingId;
      }

      id = R.id.imageTime;
      ImageView imageTime = ViewBindings.findChildViewById(rootView, id);
      if (imageTime == null) {
        break missingId;
      }

      id = R.id.layoutDate;
      LinearLayout layoutDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutDate == null) {
        break missingId;
      }

      id = R.id.layoutSwipeRefresh;
      SwipeRefreshLayout layoutSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.layoutTime;
      LinearLayout layoutTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutTime == null) {
        break missingId;
      }

      id = R.id.recyclerBiometrics;
      RecyclerView recyclerBiometrics = ViewBindings.findChildViewById(rootView, id);
      if (recyclerBiometrics == null) {
        break missingId;
      }

      id = R.id.textDateLabel;
      LorlaLiaTextView textDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (textDateLabel == null) {
        break missingId;
      }

      id = R.id.textDateValue;
      LorlaLiaTextView textDateValue = ViewBindings.findChildViewById(rootView, id);
      if (textDateValue == null) {
        break missingId;
      }

      id = R.id.textDescription;
      LorlaLiaTextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.textTimeLabel;
      LorlaLiaTextView textTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (textTimeLabel == null) {
        break missingId;
      }

      id = R.id.textTimeValue;
      LorlaLiaTextView textTimeValue = ViewBindings.findChildViewById(rootView, id);
      if (textTimeValue == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast assumes the layout's root is a
      // LinearLayout.
      return new ActivityAddMeasureBinding((LinearLayout) rootView, imageDate, imageTime, layoutDate,
          layoutSwipeRefresh, layoutTime, recyclerBiometrics, textDateLabel, textDateValue,
          textDescription, textTimeLabel, textTimeValue, toolbar);
    }
    // Turns the numeric id into its resource name for a readable message; this runs only after a
    // break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the total-results screen's layout to typed fields: a toolbar, a progress bar, a content
 * container and four TotalValueView children. inflate creates the tree from activity_total_results
 * and hands it to bind. bind resolves each child by id in a fixed order and returns a binding only
 * when all seven are found. Otherwise it throws a NullPointerException naming the resource of the
 * first id that is missing.
 */
package md;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.solnotor.lorlalia.fninefitnesstraining.R;
import com.solnotor.lorlalia.v2.features.user.results.TotalValueView;

/** View binding of activity_total_results. */
public final class TotalResultsBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final Toolbar toolbar;

  public final ProgressBar loadingView;

  public final LinearLayout content;

  public final TotalValueView firstCountView;

  public final TotalValueView secondCountView;

  public final TotalValueView firstAmountView;

  public final TotalValueView secondAmountView;

  /**
   * Private. Only bind calls it, and only after all seven lookups have returned non-null views.
   */
  private TotalResultsBinding(LinearLayout rootView, Toolbar toolbar, ProgressBar loadingView, LinearLayout content, TotalValueView firstCountView, TotalValueView secondCountView, TotalValueView firstAmountView, TotalValueView secondAmountView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.loadingView = loadingView;
    this.content = content;
    this.firstCountView = firstCountView;
    this.secondCountView = secondCountView;
    this.firstAmountView = firstAmountView;
    this.secondAmountView = secondAmountView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TotalResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TotalResultsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to resolve layout params. Attaching is done by hand below, so the
    // value handed to bind is always the layout's root.
    View root = inflater.inflate(R.layout.activity_total_results, parent, false);
    // A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TotalResultsBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order and stop at the first miss. For example, if loading_view is
    // absent, id still equals R.id.loading_view when the block is left, and the later views are
    // never looked up.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.loading_view;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }
      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      id = R.id.first_count_view;
      TotalValueView firstCountView = ViewBindings.findChildViewById(rootView, id);
      if (firstCountView == null) {
        break missingId;
      }
      id = R.id.second_count_view;
      TotalValueView secondCountView = ViewBindings.findChildViewById(rootView, id);
      if (secondCountView == null) {
        break missingId;
      }
      id = R.id.first_amount_view;
      TotalValueView firstAmountView = ViewBindings.findChildViewById(rootView, id);
      if (firstAmountView == null) {
        break missingId;
      }
      id = R.id.second_amount_view;
      TotalValueView secondAmountView = ViewBindings.findChildViewById(rootView, id);
      if (secondAmountView == null) {
        break missingId;
      }
      // The root is cast to LinearLayout, so the layout's root element must be one.
      return new TotalResultsBinding((LinearLayout) rootView, toolbar, loadingView, content, firstCountView, secondCountView, firstAmountView, secondAmountView);
    }
    // The resource name comes from the root's resources, so the message shows the id's name rather
    // than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

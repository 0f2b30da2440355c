/*
 * Holds four rating views and a continue action button of one inflated screen, each found by id
 * once. Callers build it through inflate, which creates the tree and passes on its root, or
 * through bind with a root they already have. Either way, bind must find all five views before any
 * binding exists. The four rating fields map one to one to the ids rating_view1 through
 * rating_view4.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.solnotor.lorlalia.fninefitnesstraining.R;
import com.solnotor.lorlalia.v2.features.user.feedback.shared.view.ActionButton;
import com.solnotor.lorlalia.v2.features.user.feedback.shared.view.UserRatingView;

/** View binding of fragment_user_rating. */
public final class FragmentUserRatingBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final UserRatingView ratingView1;

  public final UserRatingView ratingView2;

  public final UserRatingView ratingView3;

  public final UserRatingView ratingView4;

  public final ActionButton buttonContinue;

  private FragmentUserRatingBinding(LinearLayout rootView, UserRatingView ratingView1, UserRatingView ratingView2, UserRatingView ratingView3, UserRatingView ratingView4, ActionButton buttonContinue) {
    this.rootView = rootView;
    this.ratingView1 = ratingView1;
    this.ratingView2 = ratingView2;
    this.ratingView3 = ratingView3;
    this.ratingView4 = ratingView4;
    this.buttonContinue = buttonContinue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserRatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserRatingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false whatever the caller asks. Attaching happens below, so bind
    // always receives the layout's root and never the parent.
    View root = inflater.inflate(R.layout.fragment_user_rating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserRatingBinding bind(@NonNull View rootView) {
    int id;
    // A missing view ends the block with break and leaves its id behind. For example, if
    // rating_view3 is absent, ratingView1 and ratingView2 were found, the exception names
    // rating_view3, and ratingView4 is never looked up.
    missingId: {
      id = R.id.rating_view1;
      UserRatingView ratingView1 = ViewBindings.findChildViewById(rootView, id);
      if (ratingView1 == null) {
        break missingId;
      }
      id = R.id.rating_view2;
      UserRatingView ratingView2 = ViewBindings.findChildViewById(rootView, id);
      if (ratingView2 == null) {
        break missingId;
      }
      id = R.id.rating_view3;
      UserRatingView ratingView3 = ViewBindings.findChildViewById(rootView, id);
      if (ratingView3 == null) {
        break missingId;
      }
      id = R.id.rating_view4;
      UserRatingView ratingView4 = ViewBindings.findChildViewById(rootView, id);
      if (ratingView4 == null) {
        break missingId;
      }
      id = R.id.button_continue;
      ActionButton buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }
      return new FragmentUserRatingBinding((LinearLayout) rootView, ratingView1, ratingView2, ratingView3, ratingView4, buttonContinue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name from getResourceName, in package:type/entry form,
    // so a crash report shows which view was missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

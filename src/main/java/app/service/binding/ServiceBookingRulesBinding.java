/*
 * Wraps the booking-rules layout, a LinearLayout root holding a RecyclerView and a Toolbar, and
 * exposes them as two typed fields. inflate produces the layout and passes its root to bind, which
 * looks up the two IDs in order and either builds the binding or throws naming the first absent
 * one.
 */
package app.service.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.solnotor.lorlalia.fninefitnesstraining.services.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ServiceBookingRulesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerRules;

  @NonNull
  public final Toolbar toolbar;

  private ServiceBookingRulesBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerRules, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.recyclerRules = recyclerRules;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceBookingRulesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServiceBookingRulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters. Attaching, when requested, goes through
    // addView, so the returned root is the inflated view itself.
    View root = inflater.inflate(R.layout.activity_service_booking_rules, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceBookingRulesBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    // If recyclerRules is missing, the block exits with id at R.id.recyclerRules and the toolbar
    // is never looked up. Only when both views are found is the root cast and the binding
    // returned.
    missingId: {
      id = R.id.recyclerRules;
      RecyclerView recyclerRules = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerRules == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ServiceBookingRulesBinding((LinearLayout) rootView, recyclerRules, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

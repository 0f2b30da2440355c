/*
 * Wraps one inflated screen tree and keeps direct references to its download-app button, scanner
 * button and toolbar, so callers reach them without searching. Both inflate overloads end in bind,
 * and bind can also take a root that was inflated elsewhere. bind looks up each view by id once
 * and throws with the missing resource name if any view is absent. The fields are final and set
 * only in the private constructor, so a binding keeps pointing at the same views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.solnotor.lorlalia.fninefitnesstraining.R;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;

/** View binding of layout/fragment_facility_code_input_bridge.xml, as the view-binding compiler generates it. */
public final class FragmentFacilityCodeInputBridgeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button downloadAppButton;

  @NonNull
  public final Button scannerButton;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so every instance comes from bind, which has already checked each argument for null.
   */
  private FragmentFacilityCodeInputBridgeBinding(@NonNull LinearLayout rootView, @NonNull Button downloadAppButton, @NonNull Button scannerButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.downloadAppButton = downloadAppButton;
    this.scannerButton = scannerButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFacilityCodeInputBridgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFacilityCodeInputBridgeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, because it would then return the parent instead of the
    // layout's root. The parent is still passed so the root gets layout params that fit it.
    View root = inflater.inflate(R.layout.fragment_facility_code_input_bridge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFacilityCodeInputBridgeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.download_app_button;
      Button downloadAppButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadAppButton == null) {
        break missingId;
      }

      id = R.id.scanner_button;
      Button scannerButton = ViewBindings.findChildViewById(rootView, id);
      if (scannerButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentFacilityCodeInputBridgeBinding((LinearLayout) rootView, downloadAppButton, scannerButton, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

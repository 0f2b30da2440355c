/*
 * Gives typed access to the views of the activity_outdoor_permissions layout. Inflation goes
 * through either inflate overload, and both hand the resulting tree to bind; a tree inflated
 * elsewhere can go to bind directly. bind resolves twelve required children by id, in a fixed
 * order, and throws with the resource name of the first missing one. Otherwise it passes every
 * view to the private constructor, so callers read views from the public final fields and the root
 * from getRoot.
 */
package outdoor.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solnotor.lorlalia.fninefitnesstraining.outdoor.R;
import com.solnotor.lorlalia.sdk.android.core.widget.LorlaLiaTextView;
import com.solnotor.lorlalia.sdk.android.core.widget.RoundButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityOutdoorPermissionsBinding implements ViewBinding {
  /**
   * Set by bind from a cast of its argument to RelativeLayout, so a layout with a different root
   * type fails there with ClassCastException.
   */
  private final RelativeLayout rootView;

  public final LinearLayout batteryOptimizations;

  public final RoundButton buttonEnable;

  public final LinearLayout containerFields;

  public final ImageView iconBatteryOptimizations;

  public final ImageView imageBackground;

  public final ImageView imageToolbarBack;

  public final RelativeLayout layoutToolbar;

  public final LinearLayout localizationPermission;

  public final LinearLayout storagePermission;

  public final LorlaLiaTextView textBatteryOptimizations;

  public final LorlaLiaTextView textToolbarTitle;

  public final LorlaLiaTextView titleBatteryOptimizations;

  /**
   * Only bind calls this, and only after all twelve lookups found a view, so no field of a
   * constructed binding is null.
   */
  private ActivityOutdoorPermissionsBinding(RelativeLayout rootView,
      LinearLayout batteryOptimizations, RoundButton buttonEnable,
      LinearLayout containerFields, ImageView iconBatteryOptimizations,
      ImageView imageBackground, ImageView imageToolbarBack,
      RelativeLayout layoutToolbar, LinearLayout localizationPermission,
      LinearLayout storagePermission, LorlaLiaTextView textBatteryOptimizations,
      LorlaLiaTextView textToolbarTitle,
      LorlaLiaTextView titleBatteryOptimizations) {
    this.rootView = rootView;
    this.batteryOptimizations = batteryOptimizations;
    this.buttonEnable = buttonEnable;
    this.containerFields = containerFields;
    this.iconBatteryOptimizations = iconBatteryOptimizations;
    this.imageBackground = imageBackground;
    this.imageToolbarBack = imageToolbarBack;
    this.layoutToolbar = layoutToolbar;
    this.localizationPermission = localizationPermission;
    this.storagePermission = storagePermission;
    this.textBatteryOptimizations = textBatteryOptimizations;
    this.textToolbarTitle = textToolbarTitle;
    this.titleBatteryOptimizations = titleBatteryOptimizations;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: the root is inflated detached, and placing it on screen is up
   * to the caller.
   */
  public static ActivityOutdoorPermissionsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityOutdoorPermissionsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from it while
    // leaving the view detached. The view is added below only when attachToParent is true, and in
    // that case parent must be non-null, since addView is invoked on it without a check.
    View root = inflater.inflate(R.layout.activity_outdoor_permissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityOutdoorPermissionsBinding bind(View rootView) {
    // leaves the block with the id of the first missing view
    int id;
    // id is assigned before every lookup, so a break leaves in id the one view not found. Checks
    // run top to bottom and stop at the first gap: with both image_background and
    // storage_permission absent, only image_background is named.
    missingId: {
      id = R.id.battery_optimizations;
      // findChildViewById looks only among the children of rootView, so if rootView is not a
      // ViewGroup nothing is found and the error names battery_optimizations.
      LinearLayout batteryOptimizations = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.battery_optimizations);
      if (batteryOptimizations == null) {
        break missingId;
      }

      id = R.id.button_enable;
      RoundButton buttonEnable = (RoundButton) ViewBindings.findChildViewById(rootView, R.id.button_enable);
      if (buttonEnable == null) {
        break missingId;
      }

      id = R.id.container_fields;
      LinearLayout containerFields = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.container_fields);
      if (containerFields == null) {
        break missingId;
      }

      id = R.id.icon_battery_optimizations;
      ImageView iconBatteryOptimizations = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon_battery_optimizations);
      if (iconBatteryOptimizations == null) {
        break missingId;
      }

      id = R.id.image_background;
      ImageView imageBackground = (ImageView) ViewBindings.findChildViewById(rootView, R.id.image_background);
      if (imageBackground == null) {
        break missingId;
      }

      id = R.id.image_toolbar_back;
      ImageView imageToolbarBack = (ImageView) ViewBindings.findChildViewById(rootView, R.id.image_toolbar_back);
      if (imageToolbarBack == null) {
        break missingId;
      }

      id = R.id.layout_toolbar;
      // The cast assumes the layout declares this id as a RelativeLayout; a different view type
      // there throws ClassCastException rather than the missing-view error.
      RelativeLayout layoutToolbar = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.layout_toolbar);
      if (layoutToolbar == null) {
        break missingId;
      }

      id = R.id.localization_permission;
      LinearLayout localizationPermission = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.localization_permission);
      if (localizationPermission == null) {
        break missingId;
      }

      id = R.id.storage_permission;
      LinearLayout storagePermission = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.storage_permission);
      if (storagePermission == null) {
        break missingId;
      }

      id = R.id.text_battery_optimizations;
      LorlaLiaTextView textBatteryOptimizations = (LorlaLiaTextView) ViewBindings.findChildViewById(rootView, R.id.text_battery_optimizations);
      if (textBatteryOptimizations == null) {
        break missingId;
      }

      id = R.id.text_toolbar_title;
      LorlaLiaTextView textToolbarTitle = (LorlaLiaTextView) ViewBindings.findChildViewById(rootView, R.id.text_toolbar_title);
      if (textToolbarTitle == null) {
        break missingId;
      }

      id = R.id.title_battery_optimizations;
      LorlaLiaTextView titleBatteryOptimizations = (LorlaLiaTextView) ViewBindings.findChildViewById(rootView, R.id.title_battery_optimizations);
      if (titleBatteryOptimizations == null) {
        break missingId;
      }

      return new ActivityOutdoorPermissionsBinding((RelativeLayout) rootView, batteryOptimizations,
          buttonEnable, containerFields, iconBatteryOptimizations, imageBackground, imageToolbarBack,
          layoutToolbar, localizationPermission, storagePermission, textBatteryOptimizations,
          textToolbarTitle, titleBatteryOptimizations);
    }
    // Reached only through a break; getResourceName turns id into the package:type/name string
    // used in the message, so the failure names the layout entry rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

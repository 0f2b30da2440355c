/*
 * Holds the toolbar, workout info box, recycler view and round add button of one inflated screen,
 * each looked up by id once. Both inflate overloads end in bind, which checks that all four views
 * exist before building the binding. The fields are final and never null, so later code can use
 * them without null checks.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.solnotor.lorlalia.fninefitnesstraining.R;
import com.solnotor.lorlalia.sdk.android.core.widget.RoundButton;
import com.solnotor.lorlalia.v2.features.shared.widget.WorkoutInfoBox;

/** View binding of fragment_training_program_workout. */
public final class FragmentTrainingProgramWorkoutBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final Toolbar toolbar;

  public final WorkoutInfoBox boxInfo;

  public final RecyclerView recyclerView;

  public final RoundButton buttonAddProgram;

  private FragmentTrainingProgramWorkoutBinding(LinearLayout rootView, Toolbar toolbar, WorkoutInfoBox boxInfo, RecyclerView recyclerView, RoundButton buttonAddProgram) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.boxInfo = boxInfo;
    this.recyclerView = recyclerView;
    this.buttonAddProgram = buttonAddProgram;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrainingProgramWorkoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent drops the root's layout_ attributes from the XML, because the
    // inflater has no container to build layout params for.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrainingProgramWorkoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_training_program_workout, parent, false);
    // Attaching is done here by hand after an unattached inflate, so root is the layout's own
    // root. Passing true for attachToParent with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrainingProgramWorkoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first view not found. Each lookup searches the
    // views below rootView, so every id must sit inside this tree.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.box_info;
      WorkoutInfoBox boxInfo = ViewBindings.findChildViewById(rootView, id);
      if (boxInfo == null) {
        break missingId;
      }
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.button_add_program;
      RoundButton buttonAddProgram = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddProgram == null) {
        break missingId;
      }
      return new FragmentTrainingProgramWorkoutBinding((LinearLayout) rootView, toolbar, boxInfo, recyclerView, buttonAddProgram);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

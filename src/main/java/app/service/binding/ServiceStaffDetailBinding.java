/*
 * Maps the activity_service_staff_detail layout, rooted in a CoordinatorLayout, onto typed fields
 * for its app bar, toolbar, scrolling content, image, text, list and button views. Both inflate
 * overloads end in bind, which resolves eighteen children by id in a fixed order. One of them, the
 * info note container, is first found as a plain view and then wrapped in its own
 * InfoNoteContainerBinding. An instance exists only when every lookup succeeds; otherwise bind
 * throws with the name of the first id not found.
 */
package app.service.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.solnotor.lorlalia.fninefitnesstraining.services.R;
import com.solnotor.sdk.theme.widget.SolnotorButton;
import com.solnotor.sdk.theme.widget.SolnotorTextView;

public final class ServiceStaffDetailBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the passed view to CoordinatorLayout to obtain it.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Found under R.id.appbar, whose spelling differs from the field name.
     */
    @NonNull
    public final AppBarLayout appBar;

    /**
     * Found under R.id.btnTrainerDetailSubmitView, so searching the layout for this field's name
     * will not find it.
     */
    @NonNull
    public final SolnotorButton submitButton;

    @NonNull
    public final CollapsingToolbarLayout collapsingToolbar;

    @NonNull
    public final LinearLayout staffDetailContainer;

    @NonNull
    public final ImageView staffDetailImage;

    /**
     * Typed as plain View, so any view class with this id binds here without a cast failure.
     */
    @NonNull
    public final View staffDetailImageOverlay;

    @NonNull
    public final NestedScrollView staffDetailNestedScroll;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Each text field named trainerDetail… is found under its name plus a View suffix, e.g.
     * trainerDetailName under R.id.trainerDetailNameView; the list fields use ids identical to
     * their names.
     */
    @NonNull
    public final SolnotorTextView trainerDetailAboutMeLabel;

    @NonNull
    public final SolnotorTextView trainerDetailAboutMeTitle;

    @NonNull
    public final SolnotorTextView trainerDetailDescription;

    @NonNull
    public final RecyclerView trainerDetailExpertiseRecyclerView;

    @NonNull
    public final SolnotorTextView trainerDetailExpertiseTitle;

    @NonNull
    public final RecyclerView trainerDetailImageCarouselRecyclerView;

    /**
     * A nested binding rather than a view; the underlying LinearLayout is reached through
     * trainerDetailInfoNoteContainer.getRoot().
     */
    @NonNull
    public final InfoNoteContainerBinding trainerDetailInfoNoteContainer;

    @NonNull
    public final SolnotorTextView trainerDetailName;

    @NonNull
    public final RecyclerView trainerDetailSkillRecyclerView;

    @NonNull
    public final SolnotorTextView trainerDetailSkillTitle;

    /**
     * Receives every view already resolved by bind, its only caller, so no field can be null after
     * construction.
     */
    private ServiceStaffDetailBinding(@NonNull CoordinatorLayout rootView,
            @NonNull AppBarLayout appBar, @NonNull SolnotorButton submitButton,
            @NonNull CollapsingToolbarLayout collapsingToolbar,
            @NonNull LinearLayout staffDetailContainer, @NonNull ImageView staffDetailImage,
            @NonNull View staffDetailImageOverlay,
            @NonNull NestedScrollView staffDetailNestedScroll, @NonNull Toolbar toolbar,
            @NonNull SolnotorTextView trainerDetailAboutMeLabel,
            @NonNull SolnotorTextView trainerDetailAboutMeTitle,
            @NonNull SolnotorTextView trainerDetailDescription,
            @NonNull RecyclerView trainerDetailExpertiseRecyclerView,
            @NonNull SolnotorTextView trainerDetailExpertiseTitle,
            @NonNull RecyclerView trainerDetailImageCarouselRecyclerView,
            @NonNull InfoNoteContainerBinding trainerDetailInfoNoteContainer,
            @NonNull SolnotorTextView trainerDetailName,
            @NonNull RecyclerView trainerDetailSkillRecyclerView,
            @NonNull SolnotorTextView trainerDetailSkillTitle) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.submitButton = submitButton;
        this.collapsingToolbar = collapsingToolbar;
        this.staffDetailContainer = staffDetailContainer;
        this.staffDetailImage = staffDetailImage;
        this.staffDetailImageOverlay = staffDetailImageOverlay;
        this.staffDetailNestedScroll = staffDetailNestedScroll;
        this.toolbar = toolbar;
        this.trainerDetailAboutMeLabel = trainerDetailAboutMeLabel;
        this.trainerDetailAboutMeTitle = trainerDetailAboutMeTitle;
        this.trainerDetailDescription = trainerDetailDescription;
        this.trainerDetailExpertiseRecyclerView = trainerDetailExpertiseRecyclerView;
        this.trainerDetailExpertiseTitle = trainerDetailExpertiseTitle;
        this.trainerDetailImageCarouselRecyclerView = trainerDetailImageCarouselRecyclerView;
        this.trainerDetailInfoNoteContainer = trainerDetailInfoNoteContainer;
        this.trainerDetailName = trainerDetailName;
        this.trainerDetailSkillRecyclerView = trainerDetailSkillRecyclerView;
        this.trainerDetailSkillTitle = trainerDetailSkillTitle;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with a null parent and no attaching, so the root gets no layout parameters from a
     * container and the caller must place getRoot() itself.
     */
    @NonNull
    public static ServiceStaffDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is never told to attach; when attachToParent is true, the root is added with
     * addView after inflation, which requires a non-null parent, and only then bound.
     */
    @NonNull
    public static ServiceStaffDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_service_staff_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ServiceStaffDetailBinding bind(@NonNull View rootView) {
        int id;
        // The label gives every failed lookup one exit. If appbar and btnTrainerDetailSubmitView
        // exist but collapsing_toolbar does not, the block exits with id equal to
        // R.id.collapsing_toolbar, and the fifteen lookups after it never run.
        missingId: {
            id = R.id.appbar;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            id = R.id.btnTrainerDetailSubmitView;
            SolnotorButton submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            id = R.id.collapsing_toolbar;
            CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
            if (collapsingToolbar == null) {
                break missingId;
            }

            id = R.id.staff_detail_container;
            LinearLayout staffDetailContainer = ViewBindings.findChildViewById(rootView, id);
            if (staffDetailContainer == null) {
                break missingId;
            }

            id = R.id.staff_detail_image;
            ImageView staffDetailImage = ViewBindings.findChildViewById(rootView, id);
            if (staffDetailImage == null) {
                break missingId;
            }

            id = R.id.staff_detail_image_overlay;
            // Assigned to plain View, so unlike the other lookups this one cannot fail on the
            // view's class, only on its absence.
            View staffDetailImageOverlay = ViewBindings.findChildViewById(rootView, id);
            if (staffDetailImageOverlay == null) {
                break missingId;
            }

            id = R.id.staff_detail_nested_scroll;
            NestedScrollView staffDetailNestedScroll = ViewBindings.findChildViewById(rootView, id);
            if (staffDetailNestedScroll == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.trainerDetailAboutMeLabelView;
            SolnotorTextView trainerDetailAboutMeLabel = ViewBindings.findChildViewById(rootView, id);
            if (trainerDetailAboutMeLabel == null) {
                break missingId;
            }

            id = R.id.trainerDetailAboutMeTitleView;
            SolnotorTextView trainerDetailAboutMeTitle = ViewBindings.findChildViewById(rootView, id);
            if (trainerDetailAboutMeTitle == null) {
                break missingId;
            }

            id = R.id.trainerDetailDescriptionView;
            SolnotorTextView trainerDetailDescription = ViewBindings.findChildViewById(rootView, id);
            if (trainerDetailDescription == null) {
                break missingId;
            }

            id = R.id.trainerDetailExpertiseRecyclerView;
            RecyclerView trainerDetailExpertiseRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (trainerDetailExpertiseRecyclerView == null) {
                break missingId;
            }

            id = R.id.trainerDetailExpertiseTitleView;
            SolnotorTextView trainerDetailExpertiseTitle = ViewBindings.findChildViewById(rootView, id);
            if (trainerDetailExpertiseTitle == null) {
                break missingId;
            }

            id = R.id.trainerDetailImageCarouselRecyclerView;
            RecyclerView trainerDetailImageCarouselRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (trainerDetailImageCarouselRecyclerView == null) {
                break missingId;
            }

            id = R.id.trainerDetailInfoNoteContainerView;
            // Fetched as a plain View so that absence goes through the same missingId exit as the
            // other lookups; only a found view reaches InfoNoteContainerBinding.bind.
            View trainerDetailInfoNoteContainerView = ViewBindings.findChildViewById(rootView, id);
            if (trainerDetailInfoNoteContainerView == null) {
                break missingId;
            }
            // The nested bind's own null check cannot fire here, but a view that is not a
            // LinearLayout throws ClassCastException from it instead of the missing-view message.
            InfoNoteContainerBinding trainerDetailInfoNoteContainer = InfoNoteContainerBinding.bind(trainerDetailInfoNoteContainerView);

            id = R.id.trainerDetailNameView;
            SolnotorTextView trainerDetailName = ViewBindings.findChildViewById(rootView, id);
            if (trainerDetailName == null) {
                break missingId;
            }

            id = R.id.trainerDetailSkillRecyclerView;
            RecyclerView trainerDetailSkillRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (trainerDetailSkillRecyclerView == null) {
                break missingId;
            }

            id = R.id.trainerDetailSkillTitleView;
            SolnotorTextView trainerDetailSkillTitle = ViewBindings.findChildViewById(rootView, id);
            if (trainerDetailSkillTitle == null) {
                break missingId;
            }

            // The root cast happens only after all eighteen lookups succeed, so a missing child is
            // always reported ahead of a wrong root type.
            return new ServiceStaffDetailBinding((CoordinatorLayout) rootView, appBar, submitButton,
                    collapsingToolbar, staffDetailContainer, staffDetailImage,
                    staffDetailImageOverlay, staffDetailNestedScroll, toolbar,
                    trainerDetailAboutMeLabel, trainerDetailAboutMeTitle, trainerDetailDescription,
                    trainerDetailExpertiseRecyclerView, trainerDetailExpertiseTitle,
                    trainerDetailImageCarouselRecyclerView, trainerDetailInfoNoteContainer,
                    trainerDetailName, trainerDetailSkillRecyclerView, trainerDetailSkillTitle);
        }
        // id still holds the failing lookup's id; getResourceName expands it to the
        // package-qualified name, e.g. one ending in id/toolbar when the toolbar lookup fails.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

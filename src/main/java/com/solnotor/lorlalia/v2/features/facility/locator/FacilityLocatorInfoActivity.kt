/*
 * Shows one facility, named by the id extra, by observing several view-model loaders: profile,
 * features, access, membership and favourite state, each filling its own view when it arrives. The
 * profile is kept in a field because joining needs its chain id and onJoined passes it on. Joining
 * tries the chain route first; no chain id or a false answer falls back to the consent dialog and
 * a direct join. Either successful join goes through the facility interface and ends the screen
 * with RESULT_OK, while leaving only reloads the membership, which swaps the join and leave
 * buttons.
 */
package com.solnotor.lorlalia.v2.features.facility.locator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.data.facility.local.model.FacilityPublicProfile
import base.BaseActivity
import dialogs.showMessageDialog
import resource.Resource
import resource.ResultCallback
import result.FacilityResult

/**
 * A facility's page: its profile, features, the user's access and membership there, the favourite mark, and
 * joining (with the privacy consent) or leaving it. Joining makes it the selected facility and ends with RESULT_OK.
 */
class FacilityLocatorInfoActivity : BaseActivity() {

    /**
     * The viewModels delegate scopes the view model to this activity, so it outlives configuration
     * changes.
     */
    private val viewModel by viewModels<FacilityLocatorViewModel>()
    private lateinit var facilityId: String
    /**
     * Null until the profile loader succeeds; join and onJoined both handle the null case.
     */
    private var profile: FacilityPublicProfile? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facility_locator_info)
        // Without the extra the screen closes at once, and the return skips every observer below,
        // because facilityId would stay uninitialised.
        facilityId = intent.getStringExtra(EXTRA_FACILITY_ID) ?: run { finish(); return }

        viewModel.getFacility(this, facilityId).observe(this, object : ResultCallback<FacilityPublicProfile>() {
            override fun onSuccess(data: FacilityPublicProfile) = showProfile(data)
            override fun onError(data: FacilityPublicProfile?, message: String) = showError(message)
        })
        viewModel.getFacilityFeatures(this, facilityId).observe(this, object : ResultCallback<Set<String>>() {
            override fun onSuccess(data: Set<String>) {
                // Sorting makes the text independent of the set's order, e.g. {pool, gym} shows as
                // "gym, pool".
                text(R.id.facility_features).text = getString(R.string.facility_features, data.sorted().joinToString())
            }
        })
        viewModel.getFacilityPermissions(this, facilityId).observe(this, object : ResultCallback<Set<String>>() {
            override fun onSuccess(data: Set<String>) {
                // An empty set shows the no-access text instead of an empty list.
                val access = if (data.isEmpty()) getString(R.string.facility_no_access) else data.sorted().joinToString()
                text(R.id.facility_permissions).text = getString(R.string.facility_permissions, access)
            }
        })
        loadMembership()

        // The listener is set only after the stored state is applied, so assigning isChecked here
        // does not write the favourite back. Each success replaces the previous listener, and the
        // empty observer is there only so the request runs; its result is ignored.
        val favorite = findViewById<CheckBox>(R.id.facility_favorite)
        viewModel.isFavoriteFacility(this, facilityId).observe(this, object : ResultCallback<Boolean>() {
            override fun onSuccess(data: Boolean) {
                favorite.isChecked = data
                favorite.setOnCheckedChangeListener { _, checked -> viewModel.setFavoriteFacility(this@FacilityLocatorInfoActivity, facilityId, checked).observe(this@FacilityLocatorInfoActivity) {} }
            }
        })
        findViewById<Button>(R.id.facility_join).setOnClickListener { join() }
        findViewById<Button>(R.id.facility_leave).setOnClickListener { leave() }
    }

    private fun text(id: Int) = findViewById<TextView>(id)

    private fun showProfile(data: FacilityPublicProfile) {
        profile = data
        text(R.id.facility_name).text = data.name
        text(R.id.facility_address).text = data.address
    }

    private fun showError(message: String) {
        showMessageDialog(message.ifEmpty { getString(R.string.common_error) }, getString(R.string.common_ok))
    }

    /**
     * Called from onCreate and after each successful leave; each call observes a fresh loader.
     */
    private fun loadMembership() {
        viewModel.getFacilityMembership(this, facilityId).observe(this, object : ResultCallback<facilitymodel.FacilityMembership>() {
            override fun onSuccess(data: facilitymodel.FacilityMembership) {
                text(R.id.facility_membership).text = getString(if (data.isMember) R.string.facility_member else R.string.facility_not_member)
                // Once membership is known, exactly one of the join and leave buttons is visible.
                findViewById<Button>(R.id.facility_join).visibility = if (data.isMember) View.GONE else View.VISIBLE
                findViewById<Button>(R.id.facility_leave).visibility = if (data.isMember) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * The user's consents at another facility of the same chain are carried over; with none there, the user is
     * asked for the facility's privacy consent first.
     */
    private fun join() {
        // If the profile has not loaded yet, the chain id is null and the user goes straight to
        // the consent dialog.
        val chainId = profile?.chainId
        if (chainId.isNullOrBlank()) {
            askConsent()
            return
        }
        viewModel.joinChainFacility(this, chainId, facilityId).observe(this, object : ResultCallback<Boolean>() {
            override fun onSuccess(data: Boolean) = if (data) onJoined() else askConsent()
            override fun onError(data: Boolean?, message: String) = showError(message)
        })
    }

    private fun askConsent() {
        // The consent map holds only this facility's id set to true; the decline button just
        // closes the dialog and joins nothing.
        AlertDialog.Builder(this)
            .setMessage(R.string.facility_privacy_consent)
            .setPositiveButton(R.string.facility_privacy_accept) { _, _ ->
                viewModel.joinFacility(this, facilityId, mapOf(facilityId to true)).observe(this, object : ResultCallback<Boolean>() {
                    // Any success counts as joined, whatever the Boolean holds.
                    override fun onSuccess(data: Boolean) = onJoined()
                    override fun onError(data: Boolean?, message: String) = showError(message)
                })
            }
            .setNegativeButton(R.string.facility_privacy_decline, null)
            .show()
    }

    private fun onJoined() {
        // With no profile loaded, a profile built from the id alone is passed on.
        val joined = profile ?: FacilityPublicProfile(facilityId)
        // The screen closes only when the returned LiveData emits; a null return leaves the screen
        // open.
        viewModel.getFacilityInterface(this)
            .onSuccessJoinFacility(this, false, joined, FacilityResult(facilityId, joined.name, true))
            ?.observe(this) {
                setResult(Activity.RESULT_OK)
                finish()
            }
    }

    private fun leave() {
        viewModel.leaveFacility(this, facilityId).observe(this, object : ResultCallback<Boolean>() {
            // A successful leave reloads the membership so the buttons swap; deleteData keeps its
            // default.
            override fun onSuccess(data: Boolean) = loadMembership()
            override fun onError(data: Boolean?, message: String) = showError(message)
        })
    }

    companion object {
        const val EXTRA_FACILITY_ID = "facilityId"

        /**
         * A null id is stored as a null extra, which onCreate treats as missing and finishes.
         */
        fun createIntent(context: Context, facilityId: String?): Intent =
            Intent(context, FacilityLocatorInfoActivity::class.java).putExtra(EXTRA_FACILITY_ID, facilityId)
    }
}

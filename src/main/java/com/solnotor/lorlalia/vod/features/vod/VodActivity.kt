/*
 * Shows one on-demand video and lets the user bookmark, download, share or start it. The video
 * arrives as JSON in the intent and is drawn at once, then fetched again together with the
 * categories and bookmarks. Those results fill `vod`, `categories`, `bookmarked` and
 * `initialBookmarked`. `setBookmarked` turns the difference from the first loaded state into the
 * activity result, which `VodResultContract` reads back. Start runs the permission check, then may
 * show the upselling sheet, use the product and open the player; a 403 at any step offers products
 * to buy instead.
 */
package com.solnotor.lorlalia.vod.features.vod

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.ViewModelProvider
import app.api.getDataOrNull
import app.api.getErrorMessage
import app.api.getHttpException
import app.api.getOrThrow
import app.api.isSuccess
import app.api.observeOnce
import app.api.zipResources3
import app.events.model.Category
import app.events.model.Trainer
import app.events.model.Vod
import app.events.model.VodBookmark
import app.events.model.VodCompleted
import app.localchanges.LocalChangesManager
import app.vod.VodViewModel
import app.vod.binding.VodBinding
import base.BaseActivity
import com.google.gson.Gson
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.EntityType
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.ExecutionMode
import com.solnotor.lorlalia.v2.features.upselling.ProductPurchasableDialogFragment
import com.solnotor.lorlalia.v2.features.upselling.UpsellingCheckBottomSheetDialogFragment
import com.solnotor.lorlalia.vod.features.player.VodPlayerActivity
import com.solnotor.sdk.theme.widget.SolnotorButton
import icon.IconModule
import image.ImageLoader
import permissions.isUpsellingRequired
import resource.ResultCallback
import utils.DateUtils2
import utils.hide
import utils.show
import utils.showDialog
import yt.orFalse

/**
 * One on-demand video: its picture, categories, trainer and description, with bookmark, download and share
 * actions and Start, which passes the permission check before the player opens. The screen's result tells
 * whether the bookmark changed ([ResultData]).
 */
class VodActivity : BaseActivity() {

    /** The new bookmark state when the user changed it here; null when unchanged. */
    class ResultData(val bookmarkStateChanged: Boolean?) {
        /**
         * Plain accessor for `bookmarkStateChanged`; it adds no logic of its own.
         */
        val valueBookmarkStateChanged: Boolean? get() = bookmarkStateChanged
    }

    /** Opens the screen for the intent given and reads its [ResultData] back. */
    class VodResultContract : ActivityResultContract<Intent, ResultData?>() {
        /**
         * The caller builds the intent, normally with the companion's `createIntent`, so it is
         * passed through unchanged.
         */
        override fun createIntent(context: Context, input: Intent): Intent = input

        override fun parseResult(resultCode: Int, intent: Intent?): ResultData? {
            // The `false` default below is never reached, because a missing extra already returns
            // null here. A null result therefore means "unchanged", whatever the result code was.
            if (resultCode != Activity.RESULT_OK || intent == null || !intent.hasExtra(EXTRA_BOOKMARKED)) return null
            return ResultData(intent.getBooleanExtra(EXTRA_BOOKMARKED, false))
        }
    }

    companion object {
        /**
         * Key shared by the writer (`setBookmarked`) and the reader (`parseResult`); both must use
         * the same string.
         */
        private const val EXTRA_BOOKMARKED = "bookmarkStateChanged"

        /**
         * `vod` and `trainer` travel as Gson JSON and are parsed back in `onCreate`. A null
         * trainer puts a null string, which reads back as null. `vodId` goes separately because
         * `onCreate` needs the id before anything else is parsed.
         */
        fun createIntent(context: Context, vod: Vod, trainer: Trainer?, categories: List<Category>): Intent =
            Intent(context, VodActivity::class.java)
                .putExtra("vod", Gson().toJson(vod))
                .putExtra("vodId", vod.id)
                .putExtra("trainer", trainer?.let { Gson().toJson(it) })
    }

    private lateinit var binding: VodBinding
    private val viewModel: VodViewModel by lazy { ViewModelProvider(this).get(VodViewModel::class.java) }
    /**
     * Null until a video has been bound, either from the intent JSON or from a successful fetch;
     * Start, download and share do nothing while it is null.
     */
    private var vod: Vod? = null
    private var trainer: Trainer? = null
    /**
     * Empty until the first successful fetch, so a bind from the intent alone shows no category
     * rows.
     */
    private var categories: List<Category> = emptyList()
    private var bookmarked = false
    /**
     * The bookmark state seen on the first successful load, then never changed. While it is null,
     * toggling is blocked and the result stays cancelled.
     */
    private var initialBookmarked: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VodBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding.toolbar, true)
        supportActionBar?.title = ""

        // Opened by the return link after paying (lorlalia://app/vod/{id}), the video's id is the link's last segment.
        val vodId = (intent.getStringExtra("vodId") ?: intent.data?.lastPathSegment).orEmpty()
        // Without an id nothing can be fetched, so the screen closes before any observer is
        // registered.
        if (vodId.isBlank()) {
            closeScreen()
            return
        }
        // The trainer is read before `bindVod`, because `bindVod` writes the trainer's name.
        trainer = intent.getStringExtra("trainer")?.let { Gson().fromJson(it, Trainer::class.java) }
        // The screen draws from the passed copy right away, so only an error with no copy at all
        // has to close it.
        intent.getStringExtra("vod")?.let { bindVod(Gson().fromJson(it, Vod::class.java)) }

        binding.loadingView.show()
        // The video is fetched again so the screen shows what the service holds now; the categories and the
        // bookmarks come from the stored copies when the service is down.
        zipResources3(
            viewModel.getVod(this, vodId),
            viewModel.getCategories(this),
            viewModel.getBookmarks(this)
        ).observe(this, object : ResultCallback<Triple<Vod, List<Category>, List<VodBookmark>>>() {
            override fun onSuccess(data: Triple<Vod, List<Category>, List<VodBookmark>>) {
                binding.loadingView.hide()
                // `categories` must be set before `bindVod`, which filters them by the video's
                // category ids.
                categories = data.second
                bindVod(data.first)
                // Bookmarked when any bookmark carries this video's id. At this first call
                // `initialBookmarked` is still null, so `setBookmarked` sets a cancelled result.
                setBookmarked(data.third.any { it.vodId == vodId })
                // Only the first success fixes the baseline; later emissions leave it as it is.
                if (initialBookmarked == null) initialBookmarked = bookmarked
            }

            override fun onError(data: Triple<Vod, List<Category>, List<VodBookmark>>?, message: String) {
                binding.loadingView.hide()
                // An error after a video has been drawn (from the intent or an earlier success)
                // keeps the screen open with what it shows.
                if (vod == null) showErrorAndClose()
            }
        })
        viewModel.getVodsCompleted(this).observe(this, object : ResultCallback<List<VodCompleted>>() {
            override fun onSuccess(data: List<VodCompleted>) {
                // The done marker follows each emission, so it can disappear again if the list no
                // longer contains this id.
                if (data.any { it.vodId == vodId }) binding.vodDoneIconContainerView.show() else binding.vodDoneIconContainerView.hide()
            }
        })

        // A video downloaded before shows so when its page opens again.
        viewModel.getDownloadedVod(this, vodId).observe(this, object : ResultCallback<app.events.model.VodDownloaded>() {
            // Only success changes the icon; a missing download leaves the default one.
            override fun onSuccess(data: app.events.model.VodDownloaded) =
                binding.vodDownload.setImageResource(com.solnotor.lorlalia.fninefitnesstraining.vod.R.drawable.ic_revo_downloaded)
        })
        binding.vodBookmarkWrapper.setOnClickListener { toggleBookmark() }
        binding.vodDownloadWrapper.setOnClickListener { download() }
        binding.vodShare.setOnClickListener { share() }
        // A tap on the word under an icon does what the icon does.
        listOf(binding.vodBookmarkWrapper, binding.vodDownloadWrapper, binding.vodShare).forEach { icon ->
            (icon.parent as ViewGroup).getChildAt(1).setOnClickListener { icon.performClick() }
        }
        binding.eventAction.text = getString(R.string.common_start)
        // Taps before any video is known are ignored.
        binding.eventAction.setOnClickListener { vod?.let { checkPermissionThenPlay(it) } }

        // The upselling sheet reports "next step" through this key; that continues with
        // `useProductAndPlay`, the same step taken when no upselling is needed.
        supportFragmentManager.setFragmentResultListener(
            "UpsellingCheckBottomSheetDialogFragment::result_action_key_next_step", this
        ) { _, _ -> vod?.let { useProductAndPlay(it) } }
    }

    private fun bindVod(vod: Vod) {
        this.vod = vod
        // Keeps only the loaded categories whose id the video lists. This is empty before the
        // fetch completes.
        val vodCategories = categories.filter { vod.categoriesId.contains(it.id) }
        binding.eventName.text = vod.title
        // When no category has the type "ProgramType", the label is cleared.
        binding.categoryType.text = vodCategories.firstOrNull { it.type == "ProgramType" }?.name ?: ""
        binding.eventTrainer.text = trainer?.name ?: ""
        binding.vodDate.text = vod.startTimestamp?.let { DateUtils2.format(it, "dd/MM/yyyy") } ?: ""
        binding.vodDescription.text = vod.description
        binding.supportedLanguage.setSupportedLanguage(vod.supportedLanguages)
        // The logo shows when any tag contains "solnotor".
        if (vod.tag.contains("solnotor")) binding.solnotorLogo.show() else binding.solnotorLogo.hide()
        // These rows are hidden first so that a rebind with fewer categories leaves no row from
        // the earlier bind. Equipment is only filled, never shown or hidden here.
        binding.categoryMusicLayout.hide()
        binding.categoryLevelLayout.hide()
        binding.vodDurationLayout.hide()
        vodCategories.forEach { category ->
            when (category.type) {
                "Music" -> {
                    binding.categoryMusic.setCategory(category)
                    binding.categoryMusicLayout.show()
                }
                "Expertise", "Level" -> {
                    binding.categoryLevel.setCategory(category)
                    binding.categoryLevelLayout.show()
                }
                "Equipment" -> binding.categoryEquipment.setCategory(category)
                "Duration" -> {
                    // The duration category's name is put into the `format_min` string.
                    binding.vodDuration.text = getString(R.string.format_min, category.name)
                    binding.vodDurationLayout.show()
                }
            }
        }
        // With a blank thumbnail no load runs, and the image view keeps its current content.
        if (vod.firstImageThumbnailUrl.isNotBlank()) ImageLoader.load(binding.eventImage, vod.getFirstImageUrl())
    }

    private fun setBookmarked(value: Boolean) {
        bookmarked = value
        binding.vodBookmarkWrapper.setModule(
            IconModule(if (value) com.solnotor.lorlalia.fninefitnesstraining.vod.R.drawable.ic_revo_bookmarked
            else com.solnotor.lorlalia.fninefitnesstraining.vod.R.drawable.ic_revo_bookmark)
        )
        // Resets any loading or error look left by a previous toggle.
        binding.vodBookmarkWrapper.setState("state_idle")
        // The result carries the new state only when it differs from the one the screen opened with.
        val changed = initialBookmarked?.takeIf { it != value }?.let { value }
        if (changed != null) setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_BOOKMARKED, changed))
        else setResult(Activity.RESULT_CANCELED)
    }

    private fun toggleBookmark() {
        // Until the bookmarks have loaded the current state is unknown.
        if (initialBookmarked == null) return
        // Uses the bound video's id, which after a fetch is the service's copy.
        val vodId = vod?.id ?: return
        // The current state picks the request: bookmarked means remove, otherwise add.
        val request = if (bookmarked) viewModel.removeBookmark(this, vodId) else viewModel.addBookmark(this, vodId)
        request.observe(this, object : ResultCallback<Boolean>() {
            override fun onLoading() {
                binding.vodBookmarkWrapper.setState("state_loading")
            }

            override fun onError(data: Boolean?, message: String) {
                binding.vodBookmarkWrapper.setState("state_error")
                showToast(R.string.common_error)
            }

            override fun onSuccess(data: Boolean) {
                // Announces the change to other screens before the icon flips.
                LocalChangesManager.sendChanges("bookmarkVod")
                // Flips from the state at the time of success and records the new result.
                setBookmarked(!bookmarked)
            }
        })
    }

    private fun download() {
        val vod = vod ?: return
        // The trainer goes as a list, empty when there is none, together with the loaded
        // categories.
        viewModel.downloadVod(this, vod, categories, listOfNotNull(trainer)).observe(this, object : ResultCallback<app.events.model.VodDownloaded>() {
            override fun onLoading() {
                binding.vodDownloadWrapper.setState("state_loading")
            }

            override fun onError(data: app.events.model.VodDownloaded?, message: String) {
                binding.vodDownloadWrapper.setState("state_error")
            }

            override fun onSuccess(data: app.events.model.VodDownloaded) {
                // Clears the loading state and switches to the downloaded icon, the same one shown
                // at open for an earlier download.
                binding.vodDownloadWrapper.setState("state_idle")
                binding.vodDownload.setImageResource(com.solnotor.lorlalia.fninefitnesstraining.vod.R.drawable.ic_revo_downloaded)
                LocalChangesManager.sendChanges("downloadedVod")
            }
        })
    }

    private fun share() {
        val vod = vod ?: return
        // Blank parts are dropped. With no trainer, for example, the text is just the title line
        // and the image URL line.
        val text = listOf(vod.title, trainer?.name.orEmpty(), vod.getFirstImageUrl()).filter { it.isNotBlank() }.joinToString("\n")
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null))
    }

    /** The permission check of the video's activity: upselling asks first, then the product is used. */
    private fun checkPermissionThenPlay(vod: Vod) {
        // The label is emptied so the loading indicator shows alone; every path that stops loading
        // puts the Start text back.
        binding.eventAction.setCustomizations(SolnotorButton.customizations().text(""))
        binding.eventAction.showLoading()
        observeOnce(viewModel.getPermissionInfo(this, vod.physicalActivityId), this) {
            if (!it.isSuccess()) {
                binding.eventAction.hideLoading()
                binding.eventAction.text = getString(R.string.common_start)
                // A 403 means access is missing, so products are offered; any other failure shows
                // its message.
                if (it.getHttpException()?.code() == 403) offerProducts(vod) else showDialog(this, it.getErrorMessage())
                return@observeOnce
            }
            if (it.getDataOrNull()?.isUpsellingRequired().orFalse()) {
                binding.eventAction.hideLoading()
                binding.eventAction.text = getString(R.string.common_start)
                // Success was checked above, so this returns the permission data. Missing credits
                // are shown as 0.
                val permissionInfo = it.getOrThrow()
                UpsellingCheckBottomSheetDialogFragment.newInstance(
                    UpsellingCheckBottomSheetDialogFragment.BundleInfo(
                        permissionInfo.productName.orEmpty(), permissionInfo.credits ?: 0, getString(R.string.confirm_starting)
                    )
                ).show(supportFragmentManager, "UpsellingCheckBottomSheetDialogFragment")
            } else {
                // Loading stays on here; `useProductAndPlay` turns it off when its own request
                // answers.
                useProductAndPlay(vod)
            }
        }
    }

    private fun useProductAndPlay(vod: Vod) {
        // Both the direct path and the upselling confirmation arrive here.
        observeOnce(viewModel.useProduct(this, vod.physicalActivityId, vod.id, vod.title), this) {
            binding.eventAction.hideLoading()
            binding.eventAction.text = getString(R.string.common_start)
            if (it.isSuccess()) {
                // The boolean from the response, false when absent, goes to the player.
                startActivity(VodPlayerActivity.createVodIntent(this, vod, it.getDataOrNull().orFalse(), null))
            } else if (it.getHttpException()?.code() == 403) {
                offerProducts(vod)
            } else {
                showDialog(this, it.getErrorMessage())
            }
        }
    }

    /** Nothing the user holds gives access (HTTP 403): the products that do are offered; paying returns to this video. */
    private fun offerProducts(vod: Vod) = ProductPurchasableDialogFragment.newInstance(
        "filter_none",
        ProductPurchasableDialogFragment.InfoBundle(ExecutionMode.Vod, vod.physicalActivityId, EntityType.Class, "lorlalia://app/vod/${vod.id}")
    ).show(supportFragmentManager, "ProductPurchasableDialogFragment")
}

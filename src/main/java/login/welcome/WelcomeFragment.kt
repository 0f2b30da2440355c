/*
 * Runs the first sign-in page according to the activity's mode. Signed out, it checks an e-mail or
 * starts Google sign-in. In the policy mode it fetches the user, then either finishes or opens the
 * policy form. In the merge mode it lists profiles to choose from. All calls go through the
 * activity-scoped WelcomeViewModel and answer as Resource streams. The companion's signOut and
 * onLoginResult are also called by WelcomeFormFragment, so password, sign-up, Google and
 * profile-choice sign-ins all end in the same policy check.
 */
package login.welcome

import android.accounts.Account
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import app.account.AccountHelper
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.solnotor.lorlalia.sdk.android.core.model.AccountItem
import com.solnotor.lorlalia.sdk.android.login.core.LoginRepository
import com.solnotor.lorlalia.sdk.android.login.ui.features.AuthBaseFragment
import com.solnotor.lorlalia.sdk.android.login.ui.features.welcome.WelcomeActivity
import loginsdk.R
import resource.Resource
import utils.ViewUtils

/**
 * The first page of the sign-in screen. Signed out: the e-mail (then the password or the sign-up form, as the
 * service knows the e-mail) or Google. Signed in (policy or profile choice pending): the pending step, or sign out.
 */
class WelcomeFragment : AuthBaseFragment() {

    /**
     * Shared with the form pages through the activity scope.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity()).get(WelcomeViewModel::class.java) }
    /**
     * A missing mode means the signed-out login.
     */
    private val mode get() = requireArguments().getString(WelcomeActivity.EXTRA_MODE) ?: WelcomeActivity.MODE_LOGIN
    private val welcome get() = requireActivity() as WelcomeActivity
    /**
     * The e-mail of the check in flight. It is cleared when its answer or an error arrives, so
     * later emissions are dropped.
     */
    private var checkedEmail: String? = null
    /**
     * Reset in onViewCreated, because observers tied to the old view's lifecycle are gone.
     */
    private var emailObserved = false

    override fun hasBackAction() = false

    override fun getTitleRes() = when (mode) {
        WelcomeActivity.MODE_ACCEPT_POLICY -> R.string.welcome_accept_policy
        WelcomeActivity.MODE_MERGE_USERS -> R.string.welcome_merge_users
        else -> R.string.welcome_login
    }

    /**
     * Outside the signed-out login there is no subtitle, shown by returning 0.
     */
    override fun getSubtitleRes() = if (mode == WelcomeActivity.MODE_LOGIN) R.string.welcome_login_subtitle else 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_welcome, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        emailObserved = false
        val signedOut = mode == WelcomeActivity.MODE_LOGIN
        val email = view.findViewById<EditText>(R.id.edit_email)
        ViewUtils.setVisible(email, signedOut)
        ViewUtils.setVisible(view.findViewById(R.id.button_continue), signedOut)
        ViewUtils.setVisible(view.findViewById(R.id.button_google), signedOut)
        ViewUtils.setVisible(view.findViewById(R.id.button_sign_out), !signedOut)
        view.findViewById<Button>(R.id.button_continue).setOnClickListener { checkEmail(email) }
        view.findViewById<Button>(R.id.button_google).setOnClickListener { startGoogleSignIn() }
        view.findViewById<Button>(R.id.button_sign_out).setOnClickListener { signOut(this) }
        // Runs only on first creation, so a restored page does not fetch the user again.
        if (mode == WelcomeActivity.MODE_ACCEPT_POLICY && savedInstanceState == null) checkPolicy()
        if (mode == WelcomeActivity.MODE_MERGE_USERS) listProfiles(view.findViewById(R.id.layout_profiles))
    }

    /** Lists the account's profiles; the chosen one's session is kept, as a sign-in is, and the start screen goes on. */
    private fun listProfiles(list: LinearLayout) {
        // Without an account on the device, the list stays empty.
        val account = AccountHelper.getAccount(requireContext()) ?: return
        val userId = AccountHelper.getAccountId(requireContext(), account).orEmpty()
        viewModel.fetchAccountItems(requireContext(), account, userId).observe(viewLifecycleOwner) { resource ->
            if (resource.status == Resource.Status.LOADING) return@observe
            list.removeAllViews()
            resource.data.orEmpty().forEach { item ->
                list.addView(Button(list.context).apply {
                    // The button shows the profile's name, or its e-mail when there is no name.
                    text = item.name ?: item.email
                    setOnClickListener { chooseProfile(account, item) }
                })
            }
        }
    }

    private fun chooseProfile(account: Account, item: AccountItem) {
        // The choice's outcome goes through the same policy check as any other sign-in.
        viewModel.chooseProfile(requireContext(), account, item.userId).observe(viewLifecycleOwner) { onLoginResult(this, it) }
    }

    /** Asks the service whether the e-mail is known, then shows the password page or the sign-up form. */
    private fun checkEmail(field: EditText) {
        // The text is trimmed, so spaces alone count as empty.
        val email = field.text.toString().trim()
        if (email.isEmpty()) {
            field.error = getString(R.string.welcome_field_required)
            return
        }
        // Set before the request, so the observer below knows which answer it is waiting for.
        checkedEmail = email
        val result = viewModel.checkEmailStatus(requireContext(), email)
        // The view model answers on one stream for every check: observe it once per view.
        if (emailObserved) return
        emailObserved = true
        result.observe(viewLifecycleOwner) { resource ->
            val expected = checkedEmail ?: return@observe
            when (resource.status) {
                Resource.Status.SUCCESS -> if (resource.data?.email == expected) {
                    checkedEmail = null
                    // A registered e-mail opens the password form; an unknown one opens the
                    // sign-up form. Both carry the checked e-mail.
                    val page = if (resource.data!!.registered) WelcomeFormFragment.MODE_LOGIN else WelcomeFormFragment.MODE_REGISTER
                    welcome.showPage(WelcomeFormFragment.newInstance(page, expected))
                }
                // Any error ends the pending check, whichever e-mail it was for.
                Resource.Status.ERROR -> {
                    checkedEmail = null
                    welcome.showError(resource.message.orEmpty())
                }
                Resource.Status.LOADING -> Unit
            }
        }
    }

    /** A signed-in user whose privacy or marketing answer the service still waits for gets the policy page. */
    private fun checkPolicy() {
        viewModel.fetchUserModel(requireContext()).observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    val user = resource.data!!
                    // Both answers are needed: privacy accepted and a marketing answer given, true
                    // or false. For example, privacy true with marketing null still opens the
                    // policy page.
                    if (user.privacyPolicyAccepted && user.marketingPolicyAccepted != null) {
                        WelcomeFormFragment.policyAnswered(requireContext())
                        welcome.finishWithSession()
                    } else {
                        welcome.showPage(WelcomeFormFragment.newInstance(WelcomeFormFragment.MODE_POLICY, user.email))
                    }
                }
                Resource.Status.ERROR -> welcome.showError(resource.message.orEmpty())
                Resource.Status.LOADING -> Unit
            }
        }
    }

    private fun startGoogleSignIn() {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
        // Started from the screen, which hands the result to its welcome pages.
        requireActivity().startActivityForResult(GoogleSignIn.getClient(requireActivity(), options).signInIntent, REQUEST_GOOGLE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are left to super, which has already received them.
        if (requestCode != REQUEST_GOOGLE) return
        // getResult throws ApiException when sign-in failed, and that case is treated as no
        // account.
        val account: GoogleSignInAccount? = try {
            GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
        } catch (e: ApiException) {
            null
        }
        if (account == null) {
            welcome.showError(getString(R.string.welcome_google_not_signed_in))
            return
        }
        // Observed with the fragment itself as owner, so the observer lives with the fragment, not
        // with its current view.
        viewModel.signInWithGoogle(requireContext(), account).observe(this) { onLoginResult(this, it) }
    }

    companion object {
        private const val REQUEST_GOOGLE = 9001

        fun newInstance(mode: String) = WelcomeFragment().apply {
            arguments = Bundle().apply { putString(WelcomeActivity.EXTRA_MODE, mode) }
        }

        /** Signs out on the service and this device; the start screen then asks for a login again. */
        fun signOut(page: AuthBaseFragment) {
            // The page must be attached to a WelcomeActivity, or this cast throws.
            val activity = page.requireActivity() as WelcomeActivity
            ViewModelProvider(activity).get(WelcomeViewModel::class.java).signOut(activity).observe(page.viewLifecycleOwner) {
                // Success and error both finish the screen, so a failed sign-out on the service
                // still returns to the start screen.
                if (it.status != Resource.Status.LOADING) activity.finishWithSession()
            }
        }

        /** A finished sign-in: the policy page when the service waits for an answer, else back to the start screen. */
        fun onLoginResult(page: AuthBaseFragment, resource: Resource<LoginRepository.LoginResult>) {
            // A page that is detached, or in another activity, drops the result without a word.
            val activity = page.activity as? WelcomeActivity ?: return
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    val result = resource.data!!
                    // Either pending answer opens the policy form for the result's e-mail. For
                    // example, needPrivacyPolicy false with needMarketingPolicy true still opens
                    // it.
                    if (result.needPrivacyPolicy || result.needMarketingPolicy) {
                        activity.showPage(WelcomeFormFragment.newInstance(WelcomeFormFragment.MODE_POLICY, result.email))
                    } else {
                        // The answer is recorded on the device only when the service needs neither
                        // answer.
                        WelcomeFormFragment.policyAnswered(activity)
                        activity.finishWithSession()
                    }
                }
                Resource.Status.ERROR -> activity.showError(resource.message.orEmpty())
                Resource.Status.LOADING -> Unit
            }
        }
    }
}

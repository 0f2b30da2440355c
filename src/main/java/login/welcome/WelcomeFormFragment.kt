/*
 * Shows one of three forms, chosen by the mode argument: password login, sign-up, or the policy
 * answer. onViewCreated shows or hides fields for the mode, and the submit button dispatches to
 * login, register or acceptPolicy. Each of these validates its fields, then calls the
 * activity-scoped WelcomeViewModel. Login and sign-up outcomes come back on the view model's
 * loginResult and go to WelcomeFragment.onLoginResult. The policy form observes its own update
 * result and finishes the screen on success. The submitted flag gates every outcome.
 */
package login.welcome

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.solnotor.lorlalia.sdk.android.login.core.model.UserModel
import com.solnotor.lorlalia.sdk.android.login.ui.features.AuthBaseFragment
import com.solnotor.lorlalia.sdk.android.login.ui.features.welcome.WelcomeActivity
import loginsdk.R
import preferences.AppPreferences
import resource.Resource
import utils.ViewUtils
import java.util.Locale

/**
 * A form page of the sign-in screen: the password of a known e-mail, the sign-up form of a new one, or the
 * privacy policy and marketing choice the service waits for.
 */
class WelcomeFormFragment : AuthBaseFragment() {

    /**
     * The view model is scoped to the activity, so all welcome pages share one view model and its
     * result streams.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity()).get(WelcomeViewModel::class.java) }
    /**
     * A missing mode argument falls back to the password form.
     */
    private val mode get() = requireArguments().getString(ARG_MODE) ?: MODE_LOGIN
    private val email get() = requireArguments().getString(ARG_EMAIL).orEmpty()
    private val welcome get() = requireActivity() as WelcomeActivity

    override fun getTitleRes() = when (mode) {
        MODE_REGISTER -> R.string.welcome_register_title
        MODE_POLICY -> R.string.welcome_accept_policy
        else -> R.string.welcome_password_title
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_welcome_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reset for each new view, so a recreated view ignores results until the user submits
        // again.
        submitted = false
        val register = mode == MODE_REGISTER
        val policy = mode == MODE_POLICY
        view.findViewById<TextView>(R.id.text_email).text = email
        ViewUtils.setVisible(view.findViewById(R.id.edit_password), !policy)
        ViewUtils.setVisible(view.findViewById(R.id.edit_first_name), register)
        ViewUtils.setVisible(view.findViewById(R.id.edit_last_name), register)
        // The privacy and marketing boxes appear in both the sign-up and policy forms; only the
        // policy form offers sign-out.
        ViewUtils.setVisible(view.findViewById(R.id.checkbox_privacy), register || policy)
        ViewUtils.setVisible(view.findViewById(R.id.checkbox_marketing), register || policy)
        ViewUtils.setVisible(view.findViewById(R.id.button_sign_out), policy)
        view.findViewById<Button>(R.id.button_submit).setOnClickListener {
            when (mode) {
                MODE_REGISTER -> register(view)
                MODE_POLICY -> acceptPolicy(view)
                else -> login(view)
            }
        }
        view.findViewById<Button>(R.id.button_sign_out).setOnClickListener { WelcomeFragment.signOut(this) }
        // The policy form skips this stream and reports through its own update result instead.
        if (!policy) {
            // A sign-up ends with a login too, so both forms follow the login's outcome.
            viewModel.loginResult.observe(viewLifecycleOwner) { if (submitted) WelcomeFragment.onLoginResult(this, it) }
        }
        if (register) {
            // Only sign-up errors are shown here, with the text read from the result's data. A
            // successful sign-up is reported through loginResult above.
            viewModel.registerResult.observe(viewLifecycleOwner) {
                if (submitted && it.status == Resource.Status.ERROR) welcome.showError(it.data?.message.orEmpty())
            }
        }
    }

    /** Set once the user sends the form shown, so that answers to earlier forms are not taken for this one's. */
    private var submitted = false

    /** Reads a field that must not be empty; an empty one is marked and refused. */
    private fun required(view: View, id: Int): String? {
        val field = view.findViewById<EditText>(id)
        val text = field.text.toString()
        // Whitespace alone counts as blank, so "  " is refused. Any other text is returned as
        // typed, surrounding spaces included.
        if (text.isBlank()) {
            field.error = getString(R.string.welcome_field_required)
            return null
        }
        return text
    }

    private fun login(view: View) {
        // An empty password stops here with the field marked, and submitted stays unchanged.
        val password = required(view, R.id.edit_password) ?: return
        submitted = true
        viewModel.login(requireContext(), email, password)
    }

    private fun register(view: View) {
        // All three fields are read before any return, so every empty field is marked at once
        // rather than only the first.
        val firstName = required(view, R.id.edit_first_name)
        val lastName = required(view, R.id.edit_last_name)
        val password = required(view, R.id.edit_password)
        val privacy = view.findViewById<CheckBox>(R.id.checkbox_privacy)
        if (!privacy.isChecked) privacy.error = getString(R.string.welcome_privacy_required)
        // Example: a blank last name with the box checked marks the last-name field and sends
        // nothing.
        if (firstName == null || lastName == null || password == null || !privacy.isChecked) return
        submitted = true
        // Privacy acceptance is true because the check above passed. The country comes from the
        // device locale, e.g. "DE" for de_DE.
        val user = UserModel(
            email, password, firstName, lastName,
            privacyPolicyAccepted = true,
            marketingPolicyAccepted = view.findViewById<CheckBox>(R.id.checkbox_marketing).isChecked,
            country = Locale.getDefault().country
        )
        viewModel.register(requireContext(), user)
    }

    private fun acceptPolicy(view: View) {
        val privacy = view.findViewById<CheckBox>(R.id.checkbox_privacy)
        if (!privacy.isChecked) {
            privacy.error = getString(R.string.welcome_privacy_required)
            return
        }
        val marketing = view.findViewById<CheckBox>(R.id.checkbox_marketing).isChecked
        val result = viewModel.updateMarketingPolicy(requireContext(), marketing, true)
        // The update is sent on every tap, but from the second tap on, its returned LiveData is
        // not observed.
        if (submitted) return
        submitted = true
        result.observe(viewLifecycleOwner) {
            when (it.status) {
                // Success records the answer on the device before finishing, so the start screen
                // does not ask for it again.
                Resource.Status.SUCCESS -> {
                    policyAnswered(requireContext())
                    welcome.finishWithSession()
                }
                Resource.Status.ERROR -> welcome.showError(it.message.orEmpty())
                Resource.Status.LOADING -> Unit
            }
        }
    }

    companion object {
        const val MODE_LOGIN = "login"
        const val MODE_REGISTER = "register"
        const val MODE_POLICY = "policy"
        private const val ARG_MODE = "form_mode"
        private const val ARG_EMAIL = "email"

        /**
         * Mode and e-mail travel in the fragment arguments, so they survive the fragment being
         * recreated.
         */
        fun newInstance(mode: String, email: String) = WelcomeFormFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_MODE, mode)
                putString(ARG_EMAIL, email)
            }
        }

        /** The user answered the privacy policy on the service: the start screen no longer asks for it on this device. */
        fun policyAnswered(context: Context) {
            AppPreferences.getInstance(context).isPolicyAccepted = true
        }
    }
}

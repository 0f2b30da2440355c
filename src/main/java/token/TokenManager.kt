package token

import app.settings.ListPreferenceStore

/**
 * The lifestyle tracker the user chose to sync with (the value kept in [ListPreferenceStore]): read it, refresh it,
 * or drop it when the user signs out of the tracker or revokes its access.
 */
class TokenManager(private val preferenceStore: ListPreferenceStore) {
    private var token: String = preferenceStore.getListPreference() ?: NONE

    /** The chosen tracker ("Google Fit", "S Healtht"), or "none". */
    fun getToken(): String = token

    /** Reads the choice again, after another screen changed it. */
    fun refresh() {
        token = preferenceStore.getListPreference() ?: NONE
    }

    /** Google Fit becomes the chosen tracker. */
    fun enableGoogleFit() {
        preferenceStore.setGoogleFitPreference()
        refresh()
    }

    /** Signs out of the tracker: no tracker is chosen any more. */
    fun logout() {
        preferenceStore.resetListPreference()
        refresh()
    }

    /** Revokes the tracker's access: the choice is dropped as on [logout]. */
    fun revoke() = logout()

    companion object {
        const val NONE = "none"
    }
}

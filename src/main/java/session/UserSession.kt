package session

/** The signed-in user's session in this run of the app: what they completed so far. */
class UserSession private constructor() {

    /** Activities the user completed in this session. */
    var completedActivities: Int = 0
        private set

    fun onActivityCompleted() {
        completedActivities++
    }

    companion object {
        private var instance: UserSession? = UserSession()

        fun getInstance(): UserSession? = instance

        /** Starts a new session (sign-in). */
        fun reset() {
            instance = UserSession()
        }
    }
}

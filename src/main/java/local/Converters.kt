package local

import android.content.Context
import com.google.gson.Gson
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import remote.UserDataSource

/** Turns the service's sign-in answers into what the device keeps, and keeps them. */
class Converters(context: Context) {
    private val gson = Gson()
    val userStorage = UserStorage(context)

    /** The signed-in user's profile, as [UserStorage] holds it. */
    fun profileJson(email: String, answer: UserDataSource.LoginAnswer): String =
        gson.toJson(mapOf("userId" to answer.userId, "email" to email, "name" to answer.name))
}

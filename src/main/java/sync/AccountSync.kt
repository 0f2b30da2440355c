package sync

import android.accounts.Account
import android.content.Context
import app.challenges.ChallengesRemoteSource
import database.ChallengeDatabase
import resource.ApiResponse

/** The data kept on the phone for the signed-in account. */
class AccountSync private constructor() {

    /**
     * Drops what the phone keeps of the account's challenges and takes them again from the service, so that a
     * lookup afterwards sees the service's current state. Nothing happens without an account.
     */
    fun removeAccount(context: Context, account: Account?) {
        account ?: return
        val database = ChallengeDatabase.getInstance(context)
        val remote = ChallengesRemoteSource(context)
        val closed = remote.getClosedChallenges(null)
        if (closed is ApiResponse.ApiSuccess) database.setClosedChallenges(closed.data)
        val open = remote.getChallenges()
        if (open is ApiResponse.ApiSuccess) database.setChallenges(open.data)
    }

    companion object {
        @JvmStatic
        val instance: AccountSync = AccountSync()
    }
}

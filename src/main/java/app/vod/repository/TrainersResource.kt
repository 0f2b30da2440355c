/*
 * Keeps the channel's trainer list cached locally and adds the mapped trainers to storage. The
 * list is fetched from the remote service when the stored list is null, empty or flagged stale.
 */
package app.vod.repository

import app.cms.mapping.toTrainers
import app.events.model.Trainer
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.TrainerModel
import resource.ApiResponse
import resource.NetworkBoundResource

class TrainersResource(
    fetchFirst: Boolean,
    private val repository: VodRepository
) : NetworkBoundResource<List<Trainer>, List<TrainerModel>>(fetchFirst) {

    override suspend fun fetchFromRemote(): ApiResponse<List<TrainerModel>> {
        // The two numeric arguments are fixed at 0 and 100 for every call made here.
        return this.repository.service.getTrainers(this.repository.channelId, 0, 100)
    }

    override suspend fun shouldFetch(data: List<Trainer>?): Boolean {
        return (data == null || data.isEmpty()) || this.repository.storage.mustUpdateTrainers()
    }

    override suspend fun loadFromDatabase(): List<Trainer> {
        return this.repository.storage.getTrainers()
    }

    override suspend fun saveCallResult(trainers: List<TrainerModel>) {
        // This uses addTrainers rather than a set call like the other list resources, so storage
        // decides what happens to trainers already stored.
        this.repository.storage.addTrainers(trainers.toTrainers())
    }
}

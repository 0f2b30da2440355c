/*
 * Declares suspend storage for trainers: bulk insert, lookup by user id and a full listing.
 */
package app.dao

import app.events.model.Trainer

abstract class TrainerDataSource {
    abstract suspend fun insertTrainers(trainers: List<Trainer>)

    abstract suspend fun getTrainerById(userId: String): Trainer

    abstract suspend fun getAllTrainers(): List<Trainer>
}

package trainingremote

/** The training service's remote calls, under the name the program screens use. */
typealias TrainingRemoteSource = app.remote.TrainingRemoteDataSource

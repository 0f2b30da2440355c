/*
 * Keeps the channel's category list in local storage in step with the remote service. It supplies
 * the steps NetworkBoundResource works with: reading stored categories, deciding when they are
 * stale, fetching them for the repository's channel id and saving the mapped result.
 */
package app.vod.repository

import app.cms.mapping.toCategories
import app.events.model.Category
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.CategoryModel
import resource.ApiResponse
import resource.NetworkBoundResource

class CategoriesResource(
    fetchFirst: Boolean,
    private val repository: VodRepository
) : NetworkBoundResource<List<Category>, List<CategoryModel>>(fetchFirst) {

    override suspend fun fetchFromRemote(): ApiResponse<List<CategoryModel>> {
        return this.repository.service.getCategories(this.repository.channelId)
    }

    /**
     * A null or empty stored list always triggers a fetch; otherwise storage's
     * mustUpdateCategories decides.
     */
    override suspend fun shouldFetch(category: List<Category>?): Boolean {
        return (category == null || category.isEmpty()) || this.repository.storage.mustUpdateCategories()
    }

    override suspend fun loadFromDatabase(): List<Category> {
        return this.repository.storage.getCategories()
    }

    /**
     * The SDK models are converted with toCategories before they are handed to setCategories.
     */
    override suspend fun saveCallResult(categories: List<CategoryModel>) {
        this.repository.storage.setCategories(categories.toCategories())
    }
}

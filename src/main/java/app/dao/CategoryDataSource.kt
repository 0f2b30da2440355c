/*
 * Declares suspend storage for categories, with a default full replace built from delete and
 * insert.
 */
package app.dao

import app.events.model.Category

abstract class CategoryDataSource {

    /**
     * Deletes before inserting, so an empty list leaves the store empty.
     */
    open suspend fun replaceCategories(categories: List<Category>) {
        deleteAllCategories()
        insertCategories(categories)
    }

    abstract suspend fun insertCategories(categories: List<Category>)

    abstract suspend fun deleteAllCategories()

    abstract suspend fun getCategoriesByIds(ids: List<String>): List<Category>

    abstract suspend fun getAllCategories(): List<Category>
}

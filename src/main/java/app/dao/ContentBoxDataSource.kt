/*
 * Declares suspend storage for content boxes, with a default replace that deletes everything
 * first.
 */
package app.dao

import app.events.model.ContentBox

abstract class ContentBoxDataSource {

    /**
     * Passing an empty list leaves no content boxes.
     */
    open suspend fun replaceContentBox(contentBox: List<ContentBox>) {
        deleteAllContentBox()
        insertContentBox(contentBox)
    }

    abstract suspend fun insertContentBox(contentBox: List<ContentBox>)

    abstract suspend fun deleteAllContentBox()

    abstract suspend fun getContentBox(): List<ContentBox>
}

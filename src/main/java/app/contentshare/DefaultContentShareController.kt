/*
 * Content share controller that holds a logger and a video client controller, with a fixed name
 * string.
 */
package app.contentshare

import logger.Logger
import videoclient.ContentShareVideoClientController

internal class DefaultContentShareController(
    private val logger: Logger,
    private val contentShareVideoClientController: ContentShareVideoClientController,
) : ContentShareController {

    private val controllerName = "DefaultContentShareController"
}

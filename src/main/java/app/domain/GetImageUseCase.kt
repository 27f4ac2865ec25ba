/*
 * Downloads an image (a gateway icon) through the registered ImageDownloader.
 */
package app.domain

import app.config.ServiceRegistry
import app.error.ErrorMapper
import app.image.ImageDownloader

class GetImageUseCase {

    /**
     * Looked up on first read; a missing entry fails the cast, which becomes the
     * missing-dependency GatewayError, and a later read tries the lookup again.
     */
    val downloader: ImageDownloader by lazy {
        try {
            ServiceRegistry.services["ImageDownloader"] as ImageDownloader
        } catch (e: Exception) {
            throw ErrorMapper.map(ImageDownloader::class.java)
        }
    }

    suspend operator fun invoke(url: String): ByteArray = downloader.download(url)
}

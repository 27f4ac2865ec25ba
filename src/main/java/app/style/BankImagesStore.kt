/*
 * The bank section's icon store (BankImagesViewModel): downloads an icon, keeps its load state in
 * images by URL and writes the bytes into ImageCache under the names the bank section reads.
 */
package app.style

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.GooglePayConfig
import app.domain.GetImageUseCase
import app.usecase.UrlHasher
import java.io.File
import kotlinx.coroutines.launch
import state.ItemState

class BankImagesStore : ViewModel() {

    val images: SnapshotStateMap<String, ItemState<ByteArray>> = mutableStateMapOf()

    private val getImage = GetImageUseCase()

    fun fetchImage(url: String) {
        images[url] = ItemState.ImageLoading()
        viewModelScope.launch {
            images[url] = try {
                val bytes = getImage(url)
                val key = "${GooglePayConfig.cacheKeyPrefix}-${UrlHasher.hash(url)}-${System.currentTimeMillis()}"
                ImageCache.memoryCache[key] = bytes
                ImageCache.cacheDir?.let { File(it, key).writeBytes(bytes) }
                ItemState.Collected(bytes)
            } catch (e: Exception) {
                ItemState.Failed(e)
            }
        }
    }
}

/*
 * Runs a view model's requests and counts those running, which LoadingIndicator shows.
 */
package app.style

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

object RequestRunner {

    var running by mutableIntStateOf(0)
        private set

    /** Runs block in the owner's scope with loadingState true meanwhile; a failure goes to onError. */
    fun launch(
        owner: ViewModel,
        loadingState: MutableStateFlow<Boolean>,
        onError: (Throwable) -> Unit,
        block: suspend () -> Unit,
    ) {
        owner.viewModelScope.launch {
            running++
            loadingState.value = true
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                onError(e)
            } finally {
                running--
                loadingState.value = false
            }
        }
    }
}

/*
 * Base view model that acts as its own coroutine scope, running launched coroutines on the main
 * dispatcher under one shared job.
 */
package app.base

import android.app.Application
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import androidx.lifecycle.AndroidViewModel

abstract class ScopedAppComponent : AndroidViewModel(Application()), CoroutineScope {
    private val job: CompletableJob = Job()
    private val scopeContext = job + Dispatchers.Main

    override fun onCleared() {
        // Cancelling the parent job stops the coroutines launched in this scope.
        job.cancel()
    }

    override val coroutineContext: CoroutineContext
        get() = scopeContext
}

/*
 * Downloads a URL into an output stream as a cold Flow of states: Started, then Progress
 * percentages while bytes arrive, then Result. The catch operator turns any failure thrown along
 * the way into a final Error. Nothing is requested until the flow is collected.
 */
package app.base.watch.dialog.download

import io.ktor.client.HttpClient
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.contentLength
import io.ktor.http.isSuccess
import io.ktor.utils.io.readAvailable
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

sealed class DownloadState {
    object Started : DownloadState()
    class Progress(val progressPercentage: Int) : DownloadState()
    object Result : DownloadState()
    class Error(val cause: Throwable) : DownloadState()
}

/**
 * Streams the body of [url] into [outputStream], closes it, and reports the progress from the
 * content length; ends in Result, or in Error when the request or the write fails.
 */
fun HttpClient.downloadFlow(url: String, outputStream: OutputStream): Flow<DownloadState> = flow {
    emit(DownloadState.Started)
    outputStream.use { output ->
        prepareGet(url).execute { response ->
            if (!response.status.isSuccess()) throw IOException("HTTP ${response.status}")
            val total = response.contentLength() ?: -1L
            val channel = response.bodyAsChannel()
            val buffer = ByteArray(8192)
            var written = 0L
            while (true) {
                val count = channel.readAvailable(buffer, 0, buffer.size)
                // readAvailable returns -1 once the channel is closed and drained, which ends the
                // loop.
                if (count < 0) break
                output.write(buffer, 0, count)
                written += count
                // This runs only when the length is known. Multiplying as Long avoids overflow;
                // for example, 4096 of 8192 bytes gives 50.
                if (total > 0) emit(DownloadState.Progress((written * 100 / total).toInt()))
            }
        }
    }
    emit(DownloadState.Result)
}.catch { emit(DownloadState.Error(it)) }

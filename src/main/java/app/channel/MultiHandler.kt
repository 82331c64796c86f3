/*
 * Routes many unrelated callbacks through one class. Each instance holds a target object and an
 * integer kind, both fixed at construction. Every interface method casts target to the type it
 * needs, and where several behaviours share one method it switches on kind. The methods cover
 * codec matching, a gzip JSON POST over HttpURLConnection, delivery of deferred values, building
 * the renderer list, key-event replies, player and session event dispatch, platform method-channel
 * calls and task continuations. Calls share no state beyond those two fields, so a target of the
 * wrong type for the chosen method or kind fails with ClassCastException at the cast.
 */
package app.channel

import analytics.EventMoment
import analytics.SessionStats

import android.os.Build
import android.os.Environment
import android.os.Handler
import android.util.Log

import callbacks.ValueSupplier

import calls.MethodInvocation

import captions.CaptionGroup

import channels.MethodHandler
import channels.ReplyHandler

import codecs.CodecFilter
import codecs.CodecInfo
import codecs.CodecSupport

import com.GalmeRex.Mixtapes.MainActivity
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import components.ComponentHolder

import deferred.DeferredCallback
import deferred.DeferredValue

import encoders.EncoderException

import factories.BaseRendererFactory

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.Arrays
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import json.EncoderConfig
import json.JsonEncoderContext

import keys.KeyEventResponder

import listeners.ListenerEvent

import loading.LoadData
import loading.LoadInfo
import loading.TransportResponse

import logging.TransportLog

import org.json.JSONException
import org.json.JSONObject

import playback.MediaInfo
import playback.PlayerObserver
import playback.PlayerSettings
import playback.PlayerStatus
import playback.SessionInfo
import playback.TrackFormat

import plugin.AudioPlugin
import plugin.PluginRenderer

import providers.ExternalService

import renderers.ComponentListener
import renderers.DecoderCounts
import renderers.MediaRenderer
import renderers.OutputSettings
import renderers.RendererFactory

import reporting.LogResponse

import requests.HttpRequest
import requests.TransportBackend

import results.CallResult

import scheduling.ScheduleOptions

import strings.Texts

import work.PendingCall

/**
 * Shared callback implementation; [kind] selects which behaviour applies to [target].
 */
class MultiHandler(@JvmField val target: Any?, @JvmField val kind: Int) : Continuation<Any?, Any?>, RendererFactory, MethodHandler, ValueSupplier, ListenerEvent, DeferredCallback, ReplyHandler, CodecFilter {

    /**
     * Stores the executor as target under kind 19.
     */
    constructor(executor: ScheduledThreadPoolExecutor, options: ScheduleOptions) : this(executor, 19)

    /**
     * Keeps only loadData, under kind 15. That kind falls to the default branch of invoke, which
     * copies its type into SessionStats.loadType.
     */
    constructor(eventTime: EventMoment, loadInfo: LoadInfo, loadData: LoadData, error: IOException, canceled: Boolean) : this(loadData, 15)

    /**
     * Delegates to the primary constructor and does not store eventTime.
     */
    constructor(eventTime: EventMoment, target: Any?, kind: Int) : this(target, kind)

    /**
     * Returns 1 when the codec can take the format and 0 otherwise. The codec MIME type must equal
     * either the format's sample MIME type or the alternative that CodecSupport gives for it, and
     * supportsFormat must accept the format with false as its second argument. For example,
     * matching MIME types with a supportsFormat result of false still yield 0.
     */
    override fun matches(obj: Any?): Int {
        val info = obj as CodecInfo
        val format = target as TrackFormat
        val formatMimeType = format.sampleMimeType
        val codecMimeType = info.mimeType
        val mimeTypeMatches = codecMimeType == formatMimeType || codecMimeType == CodecSupport.alternativeMimeType(format)
        return if (!mimeTypeMatches || !info.supportsFormat(format, false)) 0 else 1
    }

    /**
     * Posts the request body as gzip-compressed JSON and turns the outcome into a
     * TransportResponse of status code, optional redirect URL and next-request delay in
     * milliseconds. Failures while connecting or writing become 500 or 400 responses instead of
     * exceptions. An IOException from reading the status or the response body still propagates to
     * the caller.
     */
    @Throws(IOException::class)
    fun sendRequest(request: Any?): TransportResponse {
        request as HttpRequest
        val backend = this.target as TransportBackend
        val url = request.url
        val logTag = TransportLog.tagFor("CctTransportBackend")
        // The message is formatted only when Log.INFO is enabled for the tag.
        if (Log.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, String.format("Making request to: %s", url))
        }
        val httpURLConnection = request.url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend.
        httpURLConnection.setConnectTimeout(30000)
        httpURLConnection.setReadTimeout(backend.readTimeout)
        httpURLConnection.setDoOutput(true)
        // Redirects are not followed here, so the Location can be handed back to the caller in the
        // response.
        httpURLConnection.setInstanceFollowRedirects(false)
        httpURLConnection.setRequestMethod("POST")
        httpURLConnection.setRequestProperty("User-Agent", "datatransport/3.3.0 android/")
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip")
        httpURLConnection.setRequestProperty("Content-Type", "application/json")
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = request.apiKey
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // The nested use blocks close the gzip stream before the connection stream, so the
            // gzip trailer is written before the status is read. The explicit flush first pushes
            // buffered writer output into the gzip stream.
            httpURLConnection.getOutputStream().use { outputStream ->
                GZIPOutputStream(outputStream).use { gZIPOutputStream ->
                    val encoder = backend.encoder
                    val body = request.body
                    val bufferedWriter = BufferedWriter(OutputStreamWriter(gZIPOutputStream))
                    val config = encoder.configuration as EncoderConfig
                    // The encoder configuration supplies per-type object and value encoders, a
                    // fallback encoder and whether null fields are omitted.
                    val encoderContext = JsonEncoderContext(bufferedWriter, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNullValues)
                    encoderContext.add(body)
                    encoderContext.finish()
                    encoderContext.jsonWriter.flush()
                }
            }
        } catch (e: ConnectException) {
            TransportLog.logError(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return TransportResponse(500, null, 0)
        } catch (e: UnknownHostException) {
            TransportLog.logError(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return TransportResponse(500, null, 0)
        } catch (e: EncoderException) {
            TransportLog.logError(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return TransportResponse(400, null, 0)
        } catch (e: IOException) {
            TransportLog.logError(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return TransportResponse(400, null, 0)
        }
        val responseCode = httpURLConnection.getResponseCode()
        val statusTag = TransportLog.tagFor("CctTransportBackend")
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        TransportLog.logFormatted(httpURLConnection.getHeaderField("Content-Type"), "CctTransportBackend", "Content-Type: %s")
        TransportLog.logFormatted(httpURLConnection.getHeaderField("Content-Encoding"), "CctTransportBackend", "Content-Encoding: %s")
        // Codes 301, 302 and 307 return the Location header as a URL and no body is parsed. Any
        // other non-200 code returns just the code with a zero delay.
        return if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                TransportResponse(responseCode, null, 0)
            } else {
                httpURLConnection.getInputStream().use { inputStream ->
                    val responseStream = if ("gzip" == httpURLConnection.getHeaderField("Content-Encoding"))
                        GZIPInputStream(inputStream)
                    else
                        inputStream
                    responseStream.use {
                        // Only nextRequestMillis is kept from the parsed log response.
                        val nextRequestMillis = LogResponse.parse(BufferedReader(InputStreamReader(responseStream))).nextRequestMillis
                        TransportResponse(responseCode, null, nextRequestMillis)
                    }
                }
            }
        } else {
            val headerField = httpURLConnection.getHeaderField("Location")
            TransportResponse(responseCode, URL(headerField), 0)
        }
    }

    /**
     * For kinds other than 18 and 19, the deferred value is stored in the holder's current
     * reference as an ExternalService, replacing any earlier one. Kind 18 clears that reference
     * when the deferred value is null.
     */
    override fun onResult(deferred: DeferredValue) {
        when (kind) {
            18 -> {
                val holder = target as ComponentHolder
                if (deferred.get() != null) {
                    throw ClassCastException()
                }
                holder.current.set(null)
                return
            }
            19 -> {
                deferred.get()!!
                throw ClassCastException()
            }
            else -> {
                val holder = target as ComponentHolder
                holder.current.set(deferred.get() as ExternalService?)
                return
            }
        }
    }

    /**
     * Builds the standard renderers from the plugin's context and appends one PluginRenderer at
     * the end. For example, four base renderers give an array of five, with the plugin renderer at
     * index 4.
     */
    override fun createRenderers(handler: Handler, videoListener: ComponentListener, audioListener: ComponentListener, textOutput: ComponentListener, metadataOutput: ComponentListener): Array<MediaRenderer> {
        val audioPlugin = target as AudioPlugin
        val renderers = BaseRendererFactory(audioPlugin.context).createRenderers(handler, videoListener, audioListener, textOutput, metadataOutput)
        val allRenderers = Arrays.copyOf(renderers, renderers.size + 1)
        allRenderers[renderers.size] = PluginRenderer(audioPlugin)
        return allRenderers
    }

    /**
     * Returns target itself. Kind 6 checks that it is an OutputSettings and every other kind that
     * it is a MultiHandler, so a mismatched target throws instead of being returned.
     */
    override fun get(): Any? {
        return when (kind) {
            6 -> target as OutputSettings?
            else -> target as MultiHandler?
        }
    }

    /**
     * Reads the boolean handled field from the reply; a null reply or a JSON error leaves it
     * false. The result goes to the responder reached through target's own target, so target must
     * be a MultiHandler wrapping a KeyEventResponder.
     */
    override fun onKeyEventHandled(obj: Any?) {
        var handled = false
        if (obj != null) {
            try {
                handled = (obj as JSONObject).getBoolean("handled")
            } catch (e: JSONException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e)
            }
        }
        ((target as MultiHandler).target as KeyEventResponder).respond(handled)
    }

    /**
     * Delivers one stored value to a listener. Kinds 8 to 12 call the matching PlayerObserver
     * callback with target, with kind 11 using the last status of the owner of a ComponentListener
     * target. Kinds 13 and 14 and the default branch update SessionStats.
     */
    override fun invoke(obj: Any?) {
        when (kind) {
            8 -> (obj as PlayerObserver).onStatusChanged(this.target as PlayerStatus)
            9 -> (obj as PlayerObserver).onSettingsChanged(this.target as PlayerSettings)
            10 -> (obj as PlayerObserver).onCaptionsChanged(this.target as CaptionGroup)
            11 -> (obj as PlayerObserver).onStatusChanged((this.target as ComponentListener).owner.lastStatus)
            12 -> (obj as PlayerObserver).onMediaInfoChanged(this.target as MediaInfo)
            13 -> {
                val stats = obj as SessionStats
                val counts = this.target as DecoderCounts
                // Counts accumulate across events: a total of 3 dropped buffers followed by an
                // event with 2 leaves 5.
                stats.totalDroppedBuffers += counts.droppedBuffers
                stats.totalSkippedBuffers += counts.skippedBuffers
            }
            14 -> (obj as SessionStats).sessionInfo = this.target as SessionInfo
            else -> (obj as SessionStats).loadType = (target as LoadData).type
        }
    }

    /**
     * Handles platform channel calls by method name. Each handled branch returns right after
     * replying, so a call is answered once. A null or unknown name falls through to
     * notImplemented.
     */
    override fun onMethodCall(call: MethodInvocation, result: CallResult) {
        val methodName = call.method as String?
        if (methodName != null) {
            val mainActivity = target as MainActivity
            val defaultPath = ""
            when (methodName) {
                "saveAudioToPublicMusic" -> {
                    // Missing arguments become defaults: empty audio data and placeholder artist,
                    // title and album strings.
                    val fileName = call.argument("fileName") as String? ?: ""
                    val audioData = call.argument("audioData") as ByteArray? ?: ByteArray(0)
                    val artist = call.argument("artist") as String? ?: "Unknown Artist"
                    val title = call.argument("title") as String? ?: "Unknown Title"
                    val album = call.argument("album") as String? ?: "Unknown Album"
                    try {
                        result.success(mainActivity.saveAudio(fileName, audioData, artist, title, album))
                        return
                    } catch (e: Exception) {
                        // Any exception from saving is reported as SAVE_ERROR with its message
                        // rather than thrown across the channel.
                        result.error(null, "SAVE_ERROR", "Failed to save audio: ${e.message}")
                        return
                    }
                }
                "getPublicMusicDirectory" -> {
                    try {
                        // From Android Q the reply is a path relative to shared storage, made of
                        // the music directory name plus a subfolder. Older versions return an
                        // absolute File path under the public music directory.
                        val musicPath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Texts.concat(Environment.DIRECTORY_MUSIC, "/DamixHub")
                        } else {
                            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "DamixHub").absolutePath
                        }
                        result.success(musicPath)
                        return
                    } catch (e: Exception) {
                        result.error(null, "DIR_ERROR", "Failed to get music directory: ${e.message}")
                        return
                    }
                }
                "openFolder" -> {
                    val path = call.argument("path") as String? ?: defaultPath
                    try {
                        result.success(mainActivity.openFolder(path))
                        return
                    } catch (e: Exception) {
                        result.error(null, "OPEN_ERROR", "Failed to open folder: ${e.message}")
                        return
                    }
                }
                "getAndroidSdkVersion" -> {
                    // Replies with the device API level as an integer.
                    result.success(android.os.Build.VERSION.SDK_INT)
                    return
                }
            }
        }
        result.notImplemented()
    }

    /**
     * The result depends on target alone. Kind 1 returns the Task produced by PendingCall.call.
     * Other kinds run the Runnable and return an already completed task holding null, so the chain
     * continues only after the run finishes.
     */
    override fun then(task: Task<Any?>): Any? {
        return when (kind) {
            1 -> (target as PendingCall).call() as Task<*>?
            else -> { (target as Runnable).run(); Tasks.forResult<Any?>(null) }
        }
    }
}

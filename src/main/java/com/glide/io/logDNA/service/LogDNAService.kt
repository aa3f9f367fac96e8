/*
 * saveLog writes one LocalLog record per call. send1000Logs reads a batch, posts it through
 * Retrofit with Gson, and reports back through the ApiService.ApiResult it is given. Records are
 * deleted only after a successful response and stay in place when the upload fails.
 */
package com.glide.io.logDNA.service

import com.glide.io.R
import com.glide.io.logDNA.model.Line
import com.glide.io.logDNA.model.LocalLog
import com.glide.io.logDNA.model.LogResponse
import com.glide.io.network.ApiService
import com.glide.io.utils.ErrorHelper
import com.glide.io.utils.PreferenceHelper
import okhttp3.Credentials
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Keeps the app's logs in the local_log table (LocalLog) and uploads them to the log ingestion server, whose URL
 * is R.string.logdna_ingest_url or the system property glide.logdna.url; uploaded lines leave the table.
 */
class LogDNAService {

    /**
     * Retrofit contract: a POST to logs/ingest under the base URL, with the key in the
     * Authorization header, hostname and now as query parameters, and a JSON body shaped as
     * {"lines": [...]}.
     */
    interface Ingestion {
        @POST("logs/ingest")
        fun ingest(@Header("Authorization") authorization: String, @Query("hostname") hostname: String,
                   @Query("now") now: Long, @Body body: Map<String, @JvmSuppressWildcards List<Line>>): Call<LogResponse>
    }

    companion object {
        const val URL_PROPERTY = "glide.logdna.url"

        fun saveLog(level: String?, tag: String?, message: String?, throwable: Throwable?, type: String?) {
            val log = LocalLog()
            log.level = level
            // A null tag or message prints as the text null. With tag Net, message timeout and no
            // throwable, the line is "Net: timeout"; a throwable appends a newline and its stack
            // trace.
            log.line = "$tag: $message" + (throwable?.let { "\n" + android.util.Log.getStackTraceString(it) } ?: "")
            log.type = type
            log.save()
        }

        /** Uploads the 1000 oldest local logs; nothing is sent when there are none. */
        fun send1000Logs(result: ApiService.ApiResult<LogResponse>) {
            // Returns without calling result when no context is available, and the empty check on
            // the next lines does the same.
            val context = PreferenceHelper.staticContext?.get() ?: return
            val logs = LocalLog.get1000()
            if (logs.isEmpty()) return
            val ingestion = Retrofit.Builder()
                .baseUrl(System.getProperty(URL_PROPERTY, context.getString(R.string.logdna_ingest_url)))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Ingestion::class.java)
            val key = Credentials.basic(context.getString(R.string.logdna_ingestion_key), "")
            // now is in whole seconds: 12,345 ms gives 12.
            ingestion.ingest(key, LocalLog.getDeviceName(), System.currentTimeMillis() / 1000,
                mapOf("lines" to logs.map { it.toLogDnaLine() })).enqueue(object : Callback<LogResponse> {
                override fun onResponse(call: Call<LogResponse>, response: Response<LogResponse>) {
                    if (response.isSuccessful) {
                        // Deletion waits for a 2xx status; any other status, or a transport
                        // failure, leaves the records in the table.
                        logs.forEach { it.delete() }
                        result.success(response.body())
                    } else {
                        result.error(ErrorHelper.createError(response.code(), response.message()))
                    }
                }

                override fun onFailure(call: Call<LogResponse>, t: Throwable) {
                    result.error(ErrorHelper.createError(-1, t.message))
                }
            })
        }
    }
}

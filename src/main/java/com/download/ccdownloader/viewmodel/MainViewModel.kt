/*
 * Fetches a Base64-encoded text config for a fixed channel with Retrofit, retrying once on
 * failure, and publishes the decoded UTF-8 text through remoteConfig. connectServer starts a cycle
 * by resetting the attempt counter before the first fetch. requestTimesLiveData reports each
 * attempt number. Click and install events are also sent through SensorsDataAPI.
 */
package com.download.ccdownloader.viewmodel

import android.util.Base64
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.download.ccdownloader.network.Api
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

class MainViewModel: ViewModel() {


    var remoteConfig = MutableLiveData<String>()

    /**
     * Starts at -1 so the first pre-increment yields 0; attempts 0 and 1 send a request, and 2
     * stops.
     */
    private var requestTimes = -1
    var requestTimesLiveData = MutableLiveData<Int>()

    /**
     * Names the fetched file (caifu1.txt) and is sent with click events.
     */
    private val channel = "caifu1"



    private fun fetchConfig() {
        requestTimesLiveData.postValue(++requestTimes)
        Log.e("111111111111111111", "请求了"+requestTimes+"次")
        // Give up after the initial request and one retry
        if (requestTimes > 1){
            return
        }
        // A new client is built on every attempt, and the base URL is read from the config.url
        // property with a fallback. The scalars converter keeps the body as a raw String for
        // Base64 decoding.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("config.url", "https://api.config.example/"))
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()

        val api = retrofit.create(Api::class.java)

        api.getTextFile(channel + ".txt").enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    // A decode exception is treated like a failed request and uses up an attempt.
                    val textFileContent = try { Base64.decode(response.body(), Base64.DEFAULT) } catch (e: Exception) { return fetchConfig() }
                    remoteConfig.postValue(String(textFileContent, Charsets.UTF_8))
                } else {
                    fetchConfig()
                    Log.e("111111111", "Failed to get text file: ${response.code()}")
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                fetchConfig()
                Log.e("TextFileContent", "Failed to get text file", t)
            }
        })

    }

    fun connectServer() {
        // Resetting the counter lets a repeated call start a fresh two-attempt cycle.
        requestTimes = -1
        requestTimesLiveData.postValue(-1)
        fetchConfig()
    }


    /////////////////////////数据埋点///////////////////////////////

    fun trackClickPip(index: Int,isDownloadApk: Boolean, gotoBrowser: Boolean, url: String) {
        // APK download takes precedence over gotoBrowser; otherwise the label distinguishes in-app
        // WebView from external browser.
        val urlType = if (isDownloadApk){
            "下载APK"
        }else {
            if (!gotoBrowser){
                "本地WebView打开"
            }else {
                "前往浏览器"
            }
        }
        val properties = JSONObject()
        properties.put("pip","通道$index")
        properties.put("urlType",urlType)
        properties.put("url",url)
        properties.put("channel",channel)
        SensorsDataAPI.sharedInstance().track("clickPip", properties)
    }

    fun trackInstallAPK() {
        SensorsDataAPI.sharedInstance().track("installAPK")
    }


}

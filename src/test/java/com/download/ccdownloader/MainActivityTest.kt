/*
 * Robolectric tests that run MainActivity against a local HTTP server serving /caifu1.txt with a
 * chosen status and body, then poll the main looper until the view model reaches an expected
 * state. One test checks that a Base64 body is decoded into the text view and that tracking calls
 * reach the analytics callback with the expected properties. The other checks that a 500 status, a
 * stopped server and an undecodable body each end with a request count of two.
 */
package com.download.ccdownloader

import android.view.ViewGroup
import android.widget.TextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress
import java.util.Base64
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var server: HttpServer
    private val requests = AtomicInteger()

    private fun start(status: Int, body: String): MainActivity {
        // Port 0 lets the OS choose a free port, read back later through server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/caifu1.txt") { exchange ->
            requests.incrementAndGet()
            // A length of 0 makes the server send the body chunked, so any body size works.
            exchange.sendResponseHeaders(status, 0)
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        System.setProperty("config.url", "http://127.0.0.1:${server.address.port}/")
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), running queued main-looper tasks so
     * posted LiveData values land before done is checked; fails the test if it never becomes true.
     */
    private fun until(done: () -> Boolean) {
        repeat(100) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(50)
        }
        fail()
    }

    @Test
    fun showsDecodedConfigAndTracksEvents() {
        val config = "通道配置 ✓"
        val activity = start(200, Base64.getEncoder().encodeToString(config.toByteArray()))
        // The activity's only view is the TextView given to setContentView, the first child of the
        // content frame.
        val textView = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
        until { textView.text.toString() == config }
        server.stop(0)

        val events = Collections.synchronizedList(mutableListOf<String>())
        SensorsDataAPI.sharedInstance().setTrackEventCallBack { name, p ->
            events.add("$name ${p.optString("pip")} ${p.optString("urlType")} ${p.optString("url")}")
        }
        activity.viewModel.trackClickPip(1, true, true, "a")
        activity.viewModel.trackClickPip(2, false, false, "b")
        activity.viewModel.trackClickPip(3, false, true, "c")
        activity.viewModel.trackInstallAPK()
        until { events.size >= 4 }
        // Sorted because callbacks need not arrive in call order; installAPK has no pip, urlType
        // or url, so optString gives empty strings.
        assertEquals(listOf("clickPip 通道1 下载APK a", "clickPip 通道2 本地WebView打开 b",
            "clickPip 通道3 前往浏览器 c", "installAPK   "), events.sorted())
    }

    @Test
    fun retriesOnceOnErrorStatusTransportFailureAndBadBody() {
        val viewModel = start(500, "").viewModel
        until { viewModel.requestTimesLiveData.value == 2 }
        // Leaves time for any extra retry to reach the server before the count is asserted.
        Thread.sleep(200)
        assertEquals(2, requests.get())
        server.stop(0)
        viewModel.connectServer()
        until { viewModel.requestTimesLiveData.value == 2 }
        assertNull(viewModel.remoteConfig.value)
        val badBody = start(200, "Error").viewModel
        until { badBody.requestTimesLiveData.value == 2 }
        server.stop(0)
    }
}

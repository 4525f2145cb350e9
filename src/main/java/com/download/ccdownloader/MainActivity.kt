/*
 * Starts the analytics SDK with a server URL from the sa.url system property, shows one TextView
 * as the whole screen, mirrors the view model's remoteConfig into it, then asks the view model to
 * connect.
 */
package com.download.ccdownloader

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.download.ccdownloader.viewmodel.MainViewModel
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

class MainActivity : Activity() {

    val viewModel = MainViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An unset property gives an empty URL rather than null.
        SensorsDataAPI.startWithConfigOptions(this, SAConfigOptions(System.getProperty("sa.url", "")))
        val textView = TextView(this)
        setContentView(textView)
        viewModel.remoteConfig.observeForever { textView.text = it }
        viewModel.connectServer()
    }
}

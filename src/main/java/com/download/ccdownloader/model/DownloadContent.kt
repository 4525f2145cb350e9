/*
 * One download entry: message, web or APK URL, and open-mode flags.
 */
package com.download.ccdownloader.model

data class DownloadContent (
	var message : String,
	var isDownloadAPK : Boolean,
	var webUrl : String,
	var apkUrl : String,
	var gotoBrowser : Boolean
)

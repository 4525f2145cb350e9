/*
 * Page-level download config: texts, background image, channel and DownloadContent entries.
 */
package com.download.ccdownloader.model

data class DownloadModel (
	var title : String,
	var message : String,
	var bottomMessage : String,
	var bgImage : String,
	var channel : String,
	var pips : List<DownloadContent>
)

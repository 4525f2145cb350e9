/*
 * Retrofit call that GETs a named file relative to the base URL as a String.
 */
package com.download.ccdownloader.network

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface Api {
    @GET("{name}")
    fun getTextFile(@Path("name") name: String): Call<String>
}

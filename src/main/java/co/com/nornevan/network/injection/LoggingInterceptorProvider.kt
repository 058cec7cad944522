/*
 * Supplies an OkHttp logging interceptor set to NONE, so nothing is logged.
 */
package co.com.nornevan.network.injection

import okhttp3.logging.HttpLoggingInterceptor

fun provideHttpLoggingInterceptor(): HttpLoggingInterceptor = HttpLoggingInterceptor().apply {
    level = HttpLoggingInterceptor.Level.NONE
}

/*
 * Background job run by WorkManager that stores true under the "show_verify_by_call" key through
 * SharedPreference; the only result it returns is success, and it reads no input data.
 */
package com.ralvimex.drive.belnonor

import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.ralvimex.drive.utilities.SharedPreference

class BelnonorFeatureEnableWorker(
    private val appContext: Context, workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    override fun doWork(): ListenableWorker.Result {
        val sharedPreference = SharedPreference(appContext)
        sharedPreference.putBoolean("show_verify_by_call", true)
        return ListenableWorker.Result.success()
    }
}

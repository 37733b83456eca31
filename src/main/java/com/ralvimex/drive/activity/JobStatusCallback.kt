package com.ralvimex.drive.activity

import android.location.Location
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.ralvimex.drive.jobstatus.JobStatusApiService
import com.ralvimex.drive.jobstatus.UpdateJobStatusViewModel
import com.ralvimex.drive.model.GpsdataElements
import com.ralvimex.drive.utilities.Util

/**
 * Success half of Util.getCurrentLocation for a trip event: puts the fix (or, with none cached,
 * the last GpsdataElements position) into the request and sends the event through the
 * activity's UpdateJobStatusViewModel, whose jobStatusResponse the activity observes.
 */
class JobStatusCallback(
    private val request: HashMap<String, Any>,
    private val activity: FragmentActivity,
    private val tripStatus: String
) : (Location?) -> Unit {

    override fun invoke(location: Location?) {
        Util.hideDialog(activity)
        request["lat"] = location?.latitude ?: GpsdataElements.latitude
        request["lng"] = location?.longitude ?: GpsdataElements.longitude
        ViewModelProvider(activity)[UpdateJobStatusViewModel::class.java]
            .getJobStatusResponse(JobStatusApiService.updateJobStatus(activity, request, tripStatus))
    }
}

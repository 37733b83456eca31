/*
 * Shows the driver's training modules in a list. The list is fetched through the view model when
 * the view is created and again on every resume, and the adapter is rebuilt each time the observed
 * response succeeds. Tapping an item opens a player activity through the result launcher. On
 * return, the result code picks one of two paths: the video path patches the cached row and posts
 * watch progress, and the document path marks the module viewed. Every path indexes
 * trainingDocList with a position echoed back by the player, so that list must keep the order the
 * adapter was built with.
 */
package com.ralvimex.drive.trainingmodule.ui

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.databinding.FragmentAllTrainingBinding
import com.ralvimex.drive.driveraudit.ApiResponse
import com.ralvimex.drive.kotlinextensions.gone
import com.ralvimex.drive.kotlinextensions.second
import com.ralvimex.drive.kotlinextensions.visible
import com.ralvimex.drive.trainingmodule.repository.TrainingApiService
import com.ralvimex.drive.trainingmodule.repository.TrainingRepositoryImpl
import com.ralvimex.drive.trainingmodule.repository.model.AllTrainingListModel
import com.ralvimex.drive.trainingmodule.repository.viewmodel.AllTrainingViewModel
import com.ralvimex.drive.utilities.SharedPreference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AllTrainingFragment : Fragment() {
    lateinit var binding: FragmentAllTrainingBinding

    /**
     * Cached copy of the latest successful module list. It is replaced wholesale on each success,
     * and the activity-result callback reads it using positions the adapter handed out.
     */
    private var trainingDocList: ArrayList<AllTrainingListModel.TrainingModuleResponse> =
        ArrayList()

    private val trainingViewModel by lazy {
        ViewModelProvider(this)[AllTrainingViewModel::class.java]
    }

    /**
     * Lazy because requireContext() throws before the fragment is attached, and a plain field
     * initializer would run at construction.
     */
    private val preferences by lazy {
        SharedPreference(requireContext())
    }
    private val trainingRepository = TrainingRepositoryImpl()

    /**
     * Registered as a field initializer so registration happens before the fragment starts, which
     * the Activity Result API requires.
     */
    private val resultLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            when (result.resultCode) {
                101 -> { // returned from video playback

                    // A missing extra, or missing result data, falls back to 0 or false, so a
                    // result without data updates position 0.
                    val videoCurrentPlaytime =
                        result.data?.getIntExtra("video_current_playtime", 0) ?: 0
                    val documentPosition =
                        result.data?.getIntExtra("document_position", 0) ?: 0
                    val videoWatchPercent =
                        result.data?.getIntExtra("video_current_playtime_percent", 0) ?: 0
                    val isVideoCompleted =
                        result.data?.getBooleanExtra("is_video_completed", false) ?: false

                    // The playback state is written into the cached model before
                    // notifyItemChanged, so the redrawn row shows the new watch time, percent and
                    // viewed flag.
                    trainingDocList[documentPosition].doc.second().watchtime =
                        videoCurrentPlaytime

                    trainingDocList[documentPosition].doc[1].videoWatchPercent =
                        videoWatchPercent
                    trainingDocList[documentPosition].doc[1].isViewed =
                        isVideoCompleted

                    binding.rvTraining.adapter?.notifyItemChanged(documentPosition)


                    val response = trainingDocList[documentPosition]
                    // This flag was derived from the list at load time, not from this playback.
                    val isaccepted = trainingDocList[documentPosition].isaccepted
                    // Once accepted, a module is always reported as viewed and accepted. With
                    // isaccepted true and an unfinished video, it sends isViewed true and
                    // isaccepted 1. With isaccepted false and an unfinished video, it sends false
                    // and 0. Completing the video sends true and 1.
                    val updateTrainingMap: HashMap<String, Any> = hashMapOf(
                        "userId" to preferences.getString("DRIVERID", "0"),
                        "userType" to "Driver",
                        "trainingId" to response.trainingId.toString(),
                        "isViewed" to (if (isaccepted != true) isVideoCompleted else true),
                        "isaccepted" to (if (isVideoCompleted || isaccepted == true) 1 else 0),
                        "watchTime" to videoCurrentPlaytime,
                        "docType" to "video",
                        "videoWatchPercent" to videoWatchPercent
                    )

                    trainingViewModel.updateTrainingData(
                        TrainingApiService.getUpdateTrainingApiRequest(
                            requireContext(),
                            updateTrainingMap
                        )
                    )
                }
                102 -> { // returned from viewing a document

                    // Document views carry no progress data; only the position is read, defaulting
                    // to 0.
                    val documentPosition =
                        result.data?.getIntExtra("document_position", 0) ?: 0

                    val response = trainingDocList[documentPosition]
                    this.updateTrainingViaPdf(response)
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAllTrainingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The observer is bound to viewLifecycleOwner, so it is removed with the view and a
        // recreated view does not add a duplicate observer.
        trainingViewModel.allTrainingListModel.observe(viewLifecycleOwner) {
            observeAllTrainingResponse(it)
        }

        // onResume repeats this request, so on first display the list is requested from both
        // places.
        trainingViewModel.getAllTrainingListModel(
            TrainingApiService.getAllTrainingApiRequest(
                requireContext(), preferences.getString("DRIVERID", "0")
            )
        )

        binding.toolbar.apply {
            this.tvToolbarTitle.text = "All Training"
            this.tvToolbarTitle.typeface =
                ResourcesCompat.getFont(requireContext(), R.font.montserrat_bold)
            this.tvCallSupport.gone()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetches whenever the fragment resumes, including after returning from the player, so
        // the rows reflect the update calls sent meanwhile.
        trainingViewModel.getAllTrainingListModel(
            TrainingApiService.getAllTrainingApiRequest(
                requireContext(), preferences.getString("DRIVERID", "0")
            )
        )
    }

    private fun observeAllTrainingResponse(response: ApiResponse<AllTrainingListModel>) {

        // The "loading" status does nothing, and status strings not listed here are ignored.
        when (response.status) {
            "loading" -> {

            }
            "success" -> {
                val allTraniningListModel = response.data

                // A null at any level of the response yields an empty list, which takes the
                // empty-state branch below.
                trainingDocList =
                    allTraniningListModel?.response?.data?.trainingModule ?: ArrayList()

                if (trainingDocList.isEmpty()) {
                    binding.noTrainingText.visible()
                    binding.rvTraining.gone()
                } else {
                    binding.noTrainingText.gone()
                    binding.rvTraining.visible()
                    for (response in trainingDocList) {
                        // Acceptance mirrors isViewed of the first doc with a non-empty url.
                        // A module with no such doc is treated as not accepted.
                        response.isaccepted =
                            response.doc.filter { it.url.isNotEmpty() }.firstOrNull()?.isViewed
                                ?: false
                    }

                    // A new adapter is created on every success and is given the same list
                    // instance that the result callback indexes.
                    binding.rvTraining.adapter =
                        AllTrainingRecyclerAdapter(
                            requireContext(),
                            trainingDocList,
                            { trainingDocLink,
                              trainingDocType,
                              videoPlayTime,
                              documentPosition,
                              trainingTitle,
                              isCompletedTraining ->
                                openRydeAssesmentActivity(
                                    trainingDocLink,
                                    trainingDocType,
                                    videoPlayTime,
                                    documentPosition,
                                    trainingTitle,
                                    isCompletedTraining
                                )
                            },
                            { response ->
                                binding.progressBar.visible()
                                // The progress bar shown just above is hidden only inside the
                                // download callback.
                                CoroutineScope(Dispatchers.Main).launch {
                                    // Uses the module's first doc url whatever its type; first()
                                    // throws on an empty doc list.
                                    val downloadLink = response.doc.first().url
                                    trainingRepository.downloadInvoiceAsCSV(downloadLink) {
                                        // If the fragment is no longer added when the download
                                        // finishes, the body is closed and nothing is written,
                                        // because requireActivity() would throw.
                                        if (!isAdded) { it.close(); return@downloadInvoiceAsCSV }
                                        PlayerConfig
                                            .writeResponseBodyToDisk(it, requireActivity())
                                        binding.progressBar.gone()
                                    }
                                }
                                // This runs right after the coroutine is launched, without waiting
                                // for the download, so the module is reported viewed as soon as
                                // the download starts.
                                this.updateTrainingViaPdf(response)

                            }
                        )
                    binding.rvTraining.layoutManager =
                        LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                }
            }
            "failure" -> {
                // Shows the dialog plus the empty state; the list view is hidden but
                // trainingDocList is not cleared.
                showFailureDialog()
                binding.noTrainingText.visible()
                binding.rvTraining.gone()
            }
        }

    }

    private fun showFailureDialog() {

        // ContextThemeWrapper gives the dialog the light device-default dialog theme, independent
        // of the activity's own theme.
        val dialog = AlertDialog.Builder(
            ContextThemeWrapper(
                activity,
                android.R.style.Theme_DeviceDefault_Light_Dialog
            )
        ).create()
        dialog.setTitle("Error!")
        dialog.setMessage(getString(R.string.no_trainings_available))
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok") { dialog, which ->
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Reports a module as document type, fully viewed and accepted, with zero watch time and
     * percent. It is used both after returning from a document view and when a download starts.
     */
    private fun updateTrainingViaPdf(response: AllTrainingListModel.TrainingModuleResponse) {
        val updateTrainingMap: HashMap<String, Any> = hashMapOf(
            "userId" to preferences.getString("DRIVERID", "0"),
            "userType" to "Driver",
            "trainingId" to response.trainingId.toString(),
            "isViewed" to true,
            "isaccepted" to 1,
            "watchTime" to 0,
            "docType" to "document",
            "videoWatchPercent" to 0
        )

        trainingViewModel.updateTrainingData(
            TrainingApiService.getUpdateTrainingApiRequest(
                requireContext(),
                updateTrainingMap
            )
        )
    }

    /**
     * Launches the player through resultLauncher so its result comes back to the callback above.
     * The player has to return document_position for the update to reach the right row.
     */
    private fun openRydeAssesmentActivity(
        trainingDocLink: String,
        trainingDocType: String,
        videoPlayTime: Int,
        documentPosition: Int,
        trainingTitle: String,
        isCompletedTraining: Boolean
    ) {
        val intent = Intent(requireContext(), YouTubePlayerActivity::class.java).apply {
            this.putExtra("training_document_link", trainingDocLink)
            this.putExtra("document_type", trainingDocType)
            this.putExtra("video_current_playtime", videoPlayTime)
            this.putExtra("document_position", documentPosition)
            this.putExtra("document_title", trainingTitle)
            this.putExtra("from_training_list", true)
            this.putExtra("is_training_viewed", isCompletedTraining)
        }
        resultLauncher.launch(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

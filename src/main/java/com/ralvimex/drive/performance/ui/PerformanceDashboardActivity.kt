/*
 * Shows a driver's performance scorecard, split into time-period tabs. Loading starts with a
 * request for the time periods; when they arrive, periods with a positive value become tabs and
 * the first one's performance data is requested, while choosing a tab later requests that tab's
 * period. A data response fills the driver header, score meter, rank, rating and progress rows,
 * and a failure either logs out on status 401 or closes the screen. Tab positions index into
 * timePeriodData, so the tabs and that list must be built from the same filtered periods.
 */
package com.ralvimex.drive.performance.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.databinding.ActivityScorecardBinding
import com.ralvimex.drive.kotlinextensions.divideToPercent
import com.ralvimex.drive.kotlinextensions.gone
import com.ralvimex.drive.kotlinextensions.showToast
import com.ralvimex.drive.kotlinextensions.toPx
import com.ralvimex.drive.performance.repository.PerformLogoutService
import com.ralvimex.drive.performance.repository.PerformanceApiService
import com.ralvimex.drive.performance.repository.PerformanceData
import com.ralvimex.drive.performance.repository.PerformanceTimePeriodResponse
import com.ralvimex.drive.performance.repository.TimePeriod
import com.ralvimex.drive.utilities.SharedPreference
import com.ralvimex.drive.utilities.Util

class PerformanceDashboardActivity : AppCompatActivity() {

    /**
     * Created lazily on first use, which happens in getPerformanceTimeResponse during onCreate;
     * ViewModelProvider scopes it to this activity.
     */
    private val performanceViewModel by lazy {
        ViewModelProvider(this).get(PerformanceViewModel::class.java)
    }

    private lateinit var binding: ActivityScorecardBinding
    private lateinit var preference: SharedPreference
    /**
     * Holds only the periods kept for tabs, in tab order, so tab position i maps to
     * timePeriodData[i].
     */
    private var timePeriodData = arrayListOf<TimePeriod>()

    /**
     * Last angle the meter marker was rotated to; it stays null until the first animation, which
     * then starts from -150 degrees.
     */
    private var meterPreviousState: Float? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScorecardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        preference = SharedPreference(this)
        initializeView()
        getPerformanceTimeResponse()
        performanceViewModel.performanceTimeResponse.observe(this) {
            updateTimeDataAndCallPerformanceApi(it)
        }

        performanceViewModel.performanceResponse.observe(this) { performanceDataContainer ->
            setPerformanceDataOnUi(performanceDataContainer.data)
        }

        // A loading dialog may still be open from either request, so it is hidden before the
        // screen logs out on 401 or finishes on any other failure.
        performanceViewModel.performanceFailureResponse.observe(this) {
            showToast(this, "Performance data is not available right now!!")
            Util.hideDialog(this)
            if (it.statusErrorCode == 401) {
                PerformLogoutService.getLogoutPacket(this)
            } else {
                finish()
            }
        }
    }

    private fun updateTimeDataAndCallPerformanceApi(response: PerformanceTimePeriodResponse) {
        // The list is rebuilt from scratch on each time-period response.
        timePeriodData.clear()
        response.data.forEach {
            // Only periods with a positive value are kept; for values [3, 0, 5] the first and
            // third become tabs 0 and 1.
            if (it.value> 0) {
                timePeriodData.add(it)
            }
        }
        createTabs(timePeriodData)
        setupTabs()
        // The selection listener is attached in setupTabs only after the tabs exist, so it never
        // sees the first tab's initial selection; that tab's data is therefore requested here
        // directly.
        if (timePeriodData.isNotEmpty()) {
            performanceViewModel.getPerformanceDataResponse(
                PerformanceApiService.getPerformanceDataRequest(
                    this,
                    timePeriodData[0].key,
                    preference.getString("DRIVERID","0")
                ),
                timePeriodData[0].key
            )
        } else {
            // With no usable period there is nothing to show, so the dialog is closed and the
            // screen finishes.
            showToast(this,"No Performance Data Available")
            Util.hideDialog(this)
            finish()
        }
    }

    private fun getPerformanceTimeResponse() {
        // The dialog stays up until setPerformanceDataOnUi or the failure observer hides it.
        Util.showDialog(this,"Loading Details.. Please wait!!")
        performanceViewModel.getPerformanceTimePeriodResponse(
            this, PerformanceApiService.getPerformanceTimeRequest(
                this,
                preference.getString("DRIVERID", "0")
            )
        )
    }

    /**
     * Hides the loading dialog, then writes every scorecard widget from one response; percentages
     * come from toInt, which truncates, so 87.9 shows as 87%.
     */
    private fun setPerformanceDataOnUi(data: PerformanceData) {
        Util.hideDialog(this)
        binding.tvDriverName.text = preference.getDriverDetails("DriverName")
        binding.tvDriverMob.text = preference.getDriverDetails("DRIVERMOBILE")
        val driverImage = preference.getDriverDetails("DriverImage")
        // A blank or "NA" image value leaves the placeholder set in initializeView in place.
        if (!driverImage.isNullOrBlank() && !driverImage.equals("NA", ignoreCase = true)) {
            Glide.with(this)
                .load(preference.getDriverDetails("DriverImage"))
                .into(binding.dpCard)
        }


        binding.overallPerformance.ratingPercent.text = "${data.overallScore.toInt()}%"
        binding.overallPerformance.tvOverallGrowth.setGrowthTextAndColor(data.overallGrowth.toInt(),true)
        // The meter uses the same truncated score as the label, so the label and the marker band
        // always agree.
        startMarkerAnimation(data.overallScore.toInt())
        binding.ratingRankLayout.tvRankValue.text = data.rank.toString()

        binding.ratingRankLayout.tvRankPercent.setGrowthTextAndColor(data.growthInRank.toInt())
        // The rating is nullable and falls back to the text NA.
        binding.ratingRankLayout.tvRatingValue.text = data.driverRating?.toInt()?.toString() ?: "NA"
        binding.ratingRankLayout.tvRatingPercent.setGrowthTextAndColor(data.growthInRating.toInt())

        binding.tripsCount.text = data.totalTrips.toString()
        binding.tvTripsOutOf.text = "(${data.fiveStarTrips}/${data.totalTrips})"
        // The same value drives both the label and the bar, so its color band matches the shown
        // percent.
        val tripsPercent = divideToPercent(data.fiveStarTrips, data.totalTrips)
        binding.tvTripsPercent.text = "$tripsPercent%"
        binding.progressTrips.setProgressBar(tripsPercent)
        binding.tvGrowth5star.setGrowthTextAndColor(data.growthInFiveStarTrips.toInt())
        binding.progressPerformance.setProgressBar(data.punctuality.toInt())
        binding.progressPercent.text ="${data.punctuality.toInt()}%"
        binding.tvGrowthPerformance.setGrowthTextAndColor(data.growthInPunctuality.toInt())

        binding.progressAppCoverage.setProgressBar(data.appCoverage.toInt())
        binding.appCoveragePercent.text = "${data.appCoverage.toInt()}%"
        binding.tvAppCoverageGrowth.setGrowthTextAndColor(data.growthInAppCoverage.toInt())

        binding.auditLayout.progressAuditCoverage.setProgressBar(data.auditCoverage.toInt())
        binding.auditLayout.progressPercentAuditCoverage.text = "${data.auditCoverage.toInt()}%"
        binding.auditLayout.tvGrowthAuditCoverage.setGrowthTextAndColor(data.growthInAuditCoverage.toInt())

        binding.auditLayout.progressAuditCompliance.setProgressBar(data.auditCompliance.toInt())
        binding.auditLayout.progressPercentAuditCompliance.text = "${data.auditCompliance.toInt()}%"
        binding.auditLayout.tvGrowthAuditCompliance.setGrowthTextAndColor(data.growthInCompliance.toInt())

    }

    /**
     * Sets the progress and tints it by band: 0 to 40 red, 41 to 70 yellow, 71 to 100 green; for
     * example 55 is yellow, and a value outside 0 to 100 keeps whatever tint the bar already had.
     */
    private fun ProgressBar.setProgressBar(progress: Int) {
        this.progress = progress
        if (progress in 0..40) {
            this.progressTintList =
                ColorStateList.valueOf(ContextCompat.getColor(this@PerformanceDashboardActivity, R.color.brand_color_red))
        } else if (progress in 41..70) {
            this.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(this@PerformanceDashboardActivity, R.color.yellow))
        } else if (progress in 71..100) {
            this.progressTintList =
                ColorStateList.valueOf(ContextCompat.getColor(this@PerformanceDashboardActivity, R.color.green_progress))
        }
    }

    /**
     * Zero or positive growth shows green with the growth icon; negative growth shows its
     * magnitude in red with the degrowth icon, so -12 becomes "12%", or "12% growth" when
     * overallFlag is set.
     */
    private fun TextView.setGrowthTextAndColor(growth: Int, overallFlag : Boolean = false) {
        if (growth >= 0) {
            this.text = if(overallFlag) "$growth% growth" else "$growth%"
            this.setTextColor(ContextCompat.getColor(this@PerformanceDashboardActivity, R.color.green_progress))
            this.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_growth_green,
                0
            )
        } else {
            this.text = if(overallFlag) "${-growth}% growth" else "${-growth}%"
            this.setTextColor(
                ContextCompat.getColor(
                    this@PerformanceDashboardActivity,
                    R.color.brand_color_red
                )
            )
            this.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_degrowth_red,
                0
            )
        }
    }

    private fun initializeView() {
        // The support action is hidden and the back button behaves like the system back press.
        binding.toolbarCard.tvToolbarTitle.text = getString(R.string.scoreboard_title)
        binding.toolbarCard.tvCallSupport.gone()
        binding.toolbarCard.backBtn.setOnClickListener {
            onBackPressed()
        }
        binding.dpCard.setImageResource(R.drawable.ic_driver_pic)
    }

    private fun createTabs(response: List<TimePeriod>) {
        if (response.isNotEmpty()) {
            response.forEach {
                if (it != null && it.value>0) {
                    binding.tabsLayout.addTab(
                        binding.tabsLayout.newTab()
                            .setText(it.title)
                    )
                }
            }
        }
    }

    private fun setupTabs() {
        // Relies on the TabLayout's first child being the ViewGroup that holds the tab views and
        // on their params being LinearLayout.LayoutParams; otherwise the casts throw.
        val tabs = binding.tabsLayout.getChildAt(0) as ViewGroup
        for (i in 0 until tabs.childCount) {
            val tab = tabs.getChildAt(i)
            val layoutParams = tab.layoutParams as LinearLayout.LayoutParams
            // Each tab gets toPx(6) margins on both sides and a height of toPx(36); this runs once
            // per response, over whatever tabs exist at that moment.
            layoutParams.marginEnd = toPx(6)
            layoutParams.marginStart = toPx(6)
            layoutParams.height = toPx(36)
            tab.layoutParams = layoutParams
            binding.tabsLayout.requestLayout()
        }
        binding.tabsLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // tab.position indexes timePeriodData, which works only while tabs and list stay
                // in the same order and count.
                val requestType = timePeriodData[tab.position].key
                val accessToken = preference.getString(getString(R.string.x_access_token), "")
                // Request data only for a token login or an Belnonor login
                if (!accessToken.isNullOrEmpty() || preference.getBoolean("login_via_belnonor", false)) {
                    Util.showDialog(this@PerformanceDashboardActivity, "Loading Data..Please wait!!")
                    performanceViewModel.getPerformanceDataResponse(
                        PerformanceApiService.getPerformanceDataRequest(this@PerformanceDashboardActivity, requestType, preference.getString("DRIVERID","0")),
                        requestType
                    )
                }
            }
        })
    }


    private fun startMarkerAnimation(score: Int) {
        // Maps the score band to a marker angle: 0 to 40 gives -123, 41 to 70 gives -65, and
        // anything else, including negatives and scores above 70, gives -5; for example 65 gives
        // -65.
        val rotationAngle = when (score) {
            in 0..40 -> -123f
            in 41..70 -> -65f
            else -> -5f
        }
        // The pivot is the marker's bottom-left corner, at 0 of its width and 1 of its height.
        val rotateAnimation = RotateAnimation(
            meterPreviousState ?: -150f,
            rotationAngle,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            1f
        )
        rotateAnimation.duration = 500
        rotateAnimation.interpolator = LinearInterpolator()
        // fillAfter keeps the marker at the end angle after the 500 ms sweep, and storing that
        // angle makes the next sweep start from where the marker now rests.
        rotateAnimation.fillAfter = true
        binding.overallPerformance.ivRatingMerker.startAnimation(rotateAnimation)
        meterPreviousState = rotationAngle
    }
}

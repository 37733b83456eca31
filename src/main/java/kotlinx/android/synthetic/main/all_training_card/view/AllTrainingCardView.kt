// What the kotlin-android-extensions plugin generated for R.layout.all_training_card (View receivers):
// each property finds its view by id under the view it is called on.
package kotlinx.android.synthetic.main.all_training_card.view

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.lorralin.rydecaptain.R

val View.card_view: CardView get() = findViewById(R.id.card_view)
val View.tv_driver_assignment: TextView get() = findViewById(R.id.tv_driver_assignment)
val View.tv_active: TextView get() = findViewById(R.id.tv_active)
val View.tv_assigmnment_details: TextView get() = findViewById(R.id.tv_assigmnment_details)
val View.progress_video: ProgressBar get() = findViewById(R.id.progress_video)
val View.tv_video_progress: TextView get() = findViewById(R.id.tv_video_progress)
val View.tv_successfully_completed: TextView get() = findViewById(R.id.tv_successfully_completed)
val View.btn_view_pdf: TextView get() = findViewById(R.id.btn_view_pdf)
val View.btn_view_video: TextView get() = findViewById(R.id.btn_view_video)

// What the kotlin-android-extensions plugin generated for R.layout.activity_ryde_login_new (Activity
// receivers): each property finds its view by id in the activity's content view.
package kotlinx.android.synthetic.main.activity_ryde_login_new

import android.app.Activity
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorralin.rydecaptain.R

val Activity.main_lyt: RelativeLayout get() = findViewById(R.id.main_lyt)
val Activity.edt_mobileno: EditText get() = findViewById(R.id.edt_mobileno)
val Activity.edt_vehicleno: EditText get() = findViewById(R.id.edt_vehicleno)
val Activity.tv_generate_otp: TextView get() = findViewById(R.id.tv_generate_otp)
val Activity.or_text: TextView get() = findViewById(R.id.or_text)
val Activity.tv_verify_belnonor: TextView get() = findViewById(R.id.tv_verify_belnonor)
val Activity.tv_call_support: TextView get() = findViewById(R.id.tv_call_support)
val Activity.progress_layout: RelativeLayout get() = findViewById(R.id.progress_layout)

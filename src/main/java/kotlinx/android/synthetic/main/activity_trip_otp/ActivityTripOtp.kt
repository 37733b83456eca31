// What the kotlin-android-extensions plugin generated for R.layout.activity_trip_otp (Activity
// receivers): each property finds its view by id in the activity's content view.
package kotlinx.android.synthetic.main.activity_trip_otp

import android.app.Activity
import android.widget.EditText
import com.lorralin.rydecaptain.R

val Activity.otp1: EditText get() = findViewById(R.id.otp1)
val Activity.otp2: EditText get() = findViewById(R.id.otp2)
val Activity.otp3: EditText get() = findViewById(R.id.otp3)
val Activity.otp4: EditText get() = findViewById(R.id.otp4)
val Activity.otp51: EditText get() = findViewById(R.id.otp51)
val Activity.otp61: EditText get() = findViewById(R.id.otp61)

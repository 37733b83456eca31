package com.ralvimex.drive.camera

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.kotlinextensions.showToast
import java.io.File
import java.io.FileOutputStream

/**
 * Takes one audit photo for a row of AuditActivity: shows the row's title and sample picture,
 * opens the phone's camera, saves the picture it returns as "<image_type>.jpg" and hands its Uri
 * back in "camera_uri" with the row's "number" (position + 1) as the result code. Leaving without
 * a photo returns 0, which AuditActivity ignores.
 */
class CameraMainActivity : AppCompatActivity() {

    private val cameraLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // Without an output Uri the camera app returns a thumbnail in the "data" extra.
            val photo = result.data?.extras?.get("data") as? Bitmap
            if (result.resultCode == Activity.RESULT_OK && photo != null) {
                val file = File(cacheDir, intent.getStringExtra("image_type") + ".jpg")
                FileOutputStream(file).use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                setResult(intent.getIntExtra("number", 0), Intent().putExtra("camera_uri", Uri.fromFile(file)))
                finish()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_main)
        findViewById<TextView>(R.id.tv_toolbar_title).text = intent.getStringExtra("title")
        Glide.with(this).load(intent.getStringExtra("sample_image")).into(findViewById<ImageView>(R.id.iv_sample_image))
        findViewById<TextView>(R.id.camera_capture_button).setOnClickListener {
            try {
                cameraLauncher.launch(Intent(MediaStore.ACTION_IMAGE_CAPTURE))
            } catch (e: ActivityNotFoundException) {
                showToast("Unable to Open Camera")
            }
        }
    }
}

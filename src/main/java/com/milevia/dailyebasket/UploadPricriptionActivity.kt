package com.milevia.dailyebasket

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.view.MenuItem
import android.widget.Toast

import com.milevia.other.Controller

import java.io.ByteArrayOutputStream

import kotlinx.android.synthetic.main.activity_upload_pricription.*

/**
 * Takes or picks the prescription photo, hands it to PrescriptionBillActivity through the
 * Controller and finishes; Back from that screen starts this one anew.
 */
class UploadPricriptionActivity : AppCompatActivity() {

    lateinit var aController: Controller
    private var img: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_pricription)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.backbutton)

        aController = applicationContext as Controller

        upload_camera.setOnClickListener {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA)
        }
        upload_gallaery.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY)
        }

        // The image goes to the Controller twice: as the Bitmap shown on the bill and as the
        // Base64 JPEG text that the order request sends.
        upload_check.setOnClickListener {
            if (img == null) {
                Toast.makeText(this, "Please select prescription image", Toast.LENGTH_SHORT).show()
            } else {
                val stream = ByteArrayOutputStream()
                img!!.compress(Bitmap.CompressFormat.JPEG, 80, stream)
                aController.prescip_image = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
                aController.image = img
                startActivity(Intent(this, PrescriptionBillActivity::class.java))
                finish()
            }
        }
    }

    /**
     * The camera returns its photo as the "data" Bitmap extra; the gallery returns a Uri, decoded
     * here. A cancelled pick keeps the image shown before.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == CAMERA) {
                img = data.extras!!.get("data") as Bitmap
            } else if (requestCode == GALLERY) {
                img = BitmapFactory.decodeStream(contentResolver.openInputStream(data.data!!))
            }
            uplpad_image.setImageBitmap(img)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        private const val CAMERA = 1
        private const val GALLERY = 2
    }
}

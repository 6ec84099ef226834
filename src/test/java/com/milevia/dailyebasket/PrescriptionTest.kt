/*
 * Robolectric tests walk a prescription order from the home screen through the upload screen to
 * the bill and back home, and check the bill's side trips to the profile, the upload screen and
 * the address screen. Each screen is reached by taking the intent the current activity started and
 * launching the expected class with it, so every step depends on the previous click having started
 * exactly that activity. The chosen bitmap and its encoded string sit on the shared controller()
 * object: the upload fills them, the bill shows them, and a placed order clears them.
 */
package com.milevia.dailyebasket

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.milevia.controller
import com.milevia.fragment.ProfileFragment
import com.milevia.home
import com.milevia.httpErrors
import com.milevia.idleUntil
import com.milevia.launch
import com.milevia.serverAt
import com.milevia.signIn
import com.milevia.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class PrescriptionTest {
    /**
     * Short view lookup, so clicks can be written without naming a widget type.
     */
    private fun Activity.view(id: Int) = findViewById<View>(id)
    /**
     * Returns the bitmap an ImageView shows; a drawable that is not a BitmapDrawable throws a
     * ClassCastException, so an unset image fails the test here.
     */
    private fun shown(a: Activity, id: Int) = (a.findViewById<ImageView>(id).drawable as BitmapDrawable).bitmap
    /**
     * Pops the next started intent and asserts its target class, so the call also consumes that
     * intent and a second call sees the one after it.
     */
    private fun Activity.next(cls: Class<*>) = shadowOf(this).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }

    // Job 19: Home's upload -> no image refused -> camera photo, then a gallery pick -> bill -> refused by HTTP, then placed,
    // image cleared.
    @Test fun prescriptionIsUploadedAndOrdered() {
        val main = home("9400000200")
        idleUntil("home") { main.view(R.id.upload_pres) != null }
        // Drains every intent started while home was loading, so that main.next below reads the
        // one produced by the upload click.
        while (shadowOf(main).nextStartedActivity != null) Unit
        main.view(R.id.upload_pres).performClick()
        val up = launch(UploadPricriptionActivity::class.java, main.next(UploadPricriptionActivity::class.java)).get()
        // Checking with no image chosen must only toast: the activity neither finishes nor starts
        // anything.
        up.view(R.id.upload_check).performClick()
        assertEquals("Please select prescription image", ShadowToast.getTextOfLatestToast())
        assertFalse(up.isFinishing)
        assertNull(shadowOf(up).nextStartedActivity)
        up.view(R.id.upload_camera).performClick()
        val camera = shadowOf(up).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // A 40x30 bitmap handed back in the "data" extra, the way ACTION_IMAGE_CAPTURE returns a
        // thumbnail when no output uri is given.
        val photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        shadowOf(up).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", photo))
        // assertSame proves the preview shows the very bitmap from the camera result, not a
        // decoded copy.
        assertSame(photo, shown(up, R.id.uplpad_image))
        up.view(R.id.upload_gallaery).performClick()
        val pick = shadowOf(up).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", pick.action to pick.type)
        // A real 20x10 PNG is encoded so the gallery path can decode it from the content stream
        // registered for the uri; the decoded bitmap is a new object, which the assertNotSame
        // below depends on.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val uri = Uri.parse("content://test.gallery/rx.png")
        shadowOf(up.contentResolver).registerInputStream(uri, ByteArrayInputStream(png.toByteArray()))
        shadowOf(up).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        val picked = shown(up, R.id.uplpad_image)
        assertNotSame(photo, picked)
        up.view(R.id.upload_check).performClick()
        // The check passes the same picked bitmap to the controller, sets a non-empty encoded
        // string and finishes the upload screen.
        assertSame(picked, controller().image)
        assertTrue(controller().prescip_image.isNotEmpty() && up.isFinishing)
        val bill = launch(PrescriptionBillActivity::class.java, up.next(PrescriptionBillActivity::class.java)).get()
        // The bill fills name, contact and address from the customer that home() signed in.
        assertEquals(listOf("Test Buyer", "9400000200", "1 Test Street"), listOf(R.id.edit_name, R.id.edit_contact, R.id.txt_address).map { bill.text(it) })
        assertSame(picked, shown(bill, R.id.bill_image))
        // Inside serverAt(httpErrors()) the order is confirmed through the dialog's positive
        // button, and the only outcome awaited is the "Order not Place" toast.
        serverAt(httpErrors()) {
            bill.view(R.id.btn_place).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idleUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Order not Place" }
        }
        // Outside the error block the same two clicks place the order; success is detected by
        // prescip_image becoming empty.
        bill.view(R.id.btn_place).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("the order answer") { controller().prescip_image.isEmpty() }
        val thanks = ShadowDialog.getLatestDialog()
        assertEquals("Thank u for your order.", thanks.findViewById<TextView>(R.id.txt).text.toString())
        // The bitmap is cleared along with the string, so a later upload starts with no image.
        assertNull(controller().image)
        thanks.findViewById<View>(R.id.btn_ok).performClick()
        // OK on the thanks dialog returns to MainActivity with op "add".
        assertEquals("add", bill.next(MainActivity::class.java).getStringExtra("op"))
    }

    // Job 19, edits on the bill: profile over the form and Back to it; Back to the upload; address screen for a prescription.
    @Test fun billOpensProfileAndAddressEdits() {
        // The upload screen is skipped: the controller gets an 8x8 bitmap and a non-empty string
        // directly, so the bill opens as if a picture had been picked.
        signIn("9400000201")
        controller().image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        controller().prescip_image = "cGhvdG8="
        val bill = launch(PrescriptionBillActivity::class.java).get()
        bill.view(R.id.edit_info).performClick()
        // Idling the main looper lets the fragment transaction commit before the container is
        // queried.
        shadowOf(Looper.getMainLooper()).idle()
        val profile = bill.supportFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(profile is ProfileFragment)
        // The profile is opened with type "upload_payment"; while it shows, the title reads
        // Profile and the place button is hidden.
        assertEquals("upload_payment", profile!!.arguments!!.getString("type"))
        assertEquals("Profile" to View.GONE, bill.supportActionBar!!.title to bill.view(R.id.btn_place).visibility)
        // The first Back pops only the profile: the container empties, the title and button come
        // back, and the bill keeps running.
        bill.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(bill.supportFragmentManager.findFragmentById(R.id.fragment_container))
        assertEquals("Address Detail" to View.VISIBLE, bill.supportActionBar!!.title to bill.view(R.id.btn_place).visibility)
        assertFalse(bill.isFinishing)
        // The second Back leaves the bill for the upload screen.
        bill.onBackPressed()
        bill.next(UploadPricriptionActivity::class.java)
        bill.view(R.id.edit_addre).performClick()
        // The address edit opens LocationActivity with "prescription" passed in the coupan_code
        // extra.
        assertEquals("prescription", bill.next(LocationActivity::class.java).getStringExtra("coupan_code"))
    }
}

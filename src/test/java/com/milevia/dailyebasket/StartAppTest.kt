package com.milevia.dailyebasket

import com.milevia.prefs
import com.milevia.signIn
import com.milevia.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 1, and the README's start command: the launcher loads the shop settings, then opens home or sign-in. */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {
    private fun start(): Any = startApp().get().also { println("The app reached: ${it.javaClass.simpleName}") }

    @Test fun newInstallOpensSignInWithTheSettingsStored() {
        assertTrue(start() is LoginActivity)
        assertEquals("ACTIVE", prefs().getString("Status"))
        prefs().getString("Point_Value")!!.toDouble()
    }

    @Test fun signedInOpensHome() {
        signIn("9000000001")
        assertTrue(start() is MainActivity)
    }
}

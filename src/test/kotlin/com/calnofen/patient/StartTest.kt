/*
 * Starts the splash screen under Robolectric and reads the class name of the Intent that
 * StartApp.nextScreen builds from it. This checks which screen follows the splash, with and
 * without a stored status.
 */
package com.calnofen.patient

import com.calnofen.patient.ui.MainActivity
import com.calnofen.patient.ui.SplashActivity
import com.calnofen.patient.ui.login.WXLoginActivity
import com.calnofen.patient.util.PreferenceManager
import launcher.StartApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class StartTest : AppTest() {

    private fun screenAfterSplash(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // component!! fails the test when the Intent names no explicit component.
        return StartApp.nextScreen(splash).component!!.className
    }

    @Test
    fun freshInstallReachesLogin() {
        assertEquals(WXLoginActivity::class.java.name, screenAfterSplash())
    }

    @Test
    fun keptLoginWithStatus10ReachesMain() {
        // Only the stored status is set here, on top of the empty preferences that freshState
        // left.
        PreferenceManager.commitString("user status", "10")
        assertEquals(MainActivity::class.java.name, screenAfterSplash())
    }
}

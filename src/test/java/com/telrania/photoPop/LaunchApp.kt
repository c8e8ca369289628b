package com.telrania.photoPop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import com.telrania.photoPop.start.views.LauncherActivity
import com.telrania.photoPop.start.views.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The start: runs LauncherActivity as the launcher starts it, lets the splash time pass, follows each screen it
 * starts and writes a PNG of each to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {

    @Test
    fun homeFollowsTheSplash() {
        TestHost.installPlayStore()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, launch).setup().get()
        saveScreen(launcher, "launcher")

        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS)

        val next = shadowOf(launcher).nextStartedActivity
        assertNotNull("the splash starts the next screen", next)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(true, launcher.isFinishing)
        val home = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        saveScreen(home, "home")
    }

    companion object {
        /** Draws the activity's window into target/screens/[name].png. */
        fun saveScreen(activity: Activity, name: String) {
            shadowOf(Looper.getMainLooper()).idle()
            val bitmap = TestHost.shot(activity.window.decorView)
            val dir = File("target/screens").apply { mkdirs() }
            FileOutputStream(File(dir, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}

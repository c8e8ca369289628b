package com.telrania.photoPop.spiral

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.telrania.photoPop.LaunchApp
import com.telrania.photoPop.R
import com.telrania.photoPop.TestHost
import com.telrania.photoPop.cutdemo.view.FaruckAdjustMaskActivity
import com.telrania.photoPop.spiral.views.SpiralActivity
import com.telrania.photoPop.start.views.MainActivity
import com.telrania.photoPop.start.views.SelectImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SpiralTest {
    @get:Rule val tmp = TemporaryFolder()

    @Before fun host() { TestHost.installProviders(); TestHost.installMediaStore() }

    @Test
    fun spiralFromHome() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btn_spiral).performClick()
        val select = Robolectric.buildActivity(SelectImageActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        select.findViewById<View>(R.id.gal).performClick()
        TestHost.pick(select, TestHost.photo(tmp.root, "p.png"))
        var next: Intent? = null
        TestHost.idleUntil { next = shadowOf(select).nextStartedActivityForResult?.intent; next != null }
        assertEquals(SpiralActivity::class.java.name, next!!.component!!.className)
        val spiral = Robolectric.buildActivity(SpiralActivity::class.java, next).setup().get()
        var adjust: Intent? = null
        TestHost.idleUntil { adjust = shadowOf(spiral).nextStartedActivityForResult?.intent; adjust != null }
        println("ADJUST " + adjust + " " + FaruckAdjustMaskActivity.mMask)
        TestHost.idleUntil { SpiralActivity.mAlSpiral.size > 3 && SpiralActivity.mAlStroke.size > 3 && SpiralActivity.mAlWing.size > 3 && SpiralActivity.mAlBorder.size > 3 }
        println("LISTS " + SpiralActivity.mAlSpiral.size + " " + SpiralActivity.mAlBorder.size+ " " + SpiralActivity.mAlWing.size+ " " + SpiralActivity.mAlStroke.size)
        LaunchApp.saveScreen(spiral, "spiral")
    }
}

/*
 * Checks the first-launch onboarding path under Robolectric. Starting MainActivity must start
 * WelcomeActivity, whose pager holds four pages, and pressing start must finish it. A second
 * MainActivity start must then start nothing, so the steps have to run in this order within one
 * test.
 */
package ua.ralsalia.oratory.jobs

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ua.ralsalia.oratory.AppTest
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.flow.main.MainActivity
import ua.ralsalia.oratory.flow.onboarding.WelcomeActivity

@RunWith(RobolectricTestRunner::class)
class WelcomeTest : AppTest() {
    @Test
    fun welcomeOpensOnFirstLaunchOnlyShowsFourPagesAndStartCloses() {
        // setup() runs create, start and resume, so any activity MainActivity starts during
        // startup is already recorded on its shadow.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, started.component!!.className)

        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, started).setup().get()
        val pager = welcome.findViewById<RecyclerView>(R.id.welcome_pager)
        assertEquals(4, pager.adapter!!.itemCount)
        // An exact 1000 by 1500 measure and layout makes the RecyclerView attach its first page,
        // so getChildAt(0) has a view to read.
        pager.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1500, MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1000, 1500)
        assertEquals(app.getString(R.string.welcome_feature_1), pager.getChildAt(0).findViewById<TextView>(R.id.feature_name).text.toString())
        welcome.findViewById<View>(R.id.btn_start).performClick()
        assertTrue(welcome.isFinishing)

        // No next started activity on the second launch shows the first run left onboarding marked
        // as seen.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(shadowOf(again).nextStartedActivity)
    }
}

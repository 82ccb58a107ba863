/*
 * Collects edge rules of the floating widget. Drags and resizes are clamped to the window and to a
 * minimal size. The bubble snaps to the nearer wall, and releasing it over the trash stops the
 * service. The remaining tests cover the size bar's range, the empty-clipboard toast,
 * resubscribing a text page presenter, the last-side preference stream, and fallbacks for unknown
 * theme and font values. Each test starts from its own state.
 */
package ua.ralsalia.oratory.jobs

import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.lang.reflect.Proxy
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowTypeface
import ua.ralsalia.oratory.Font
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.TextSizeChangedEvent
import ua.ralsalia.oratory.Theme
import ua.ralsalia.oratory.core.repositories.EventsRepo
import ua.ralsalia.oratory.core.repositories.PreferencesRepo
import ua.ralsalia.oratory.flow.widget.view.page.TextPageContract
import ua.ralsalia.oratory.flow.widget.view.page.TextPagePresenter
import ua.ralsalia.oratory.util.getFontByPrefValue
import ua.ralsalia.oratory.util.getThemeByPrefValue
import ua.ralsalia.oratory.util.getTypefaceByPrefValue

@RunWith(RobolectricTestRunner::class)
class WidgetRulesTest : WidgetTestBase() {
    @Test
    fun dragByTheBarKeepsTheWidgetInsideTheWindow() {
        startWidget("Text")
        val bar = widget.findViewById<View>(R.id.widget_bar)
        touch(bar, ACTION_DOWN, 100, 100)
        // A move far past the corner must clamp x and y so the widget's far edges meet the
        // window's edges.
        touch(bar, ACTION_MOVE, 2000, 2000)
        assertEquals(listOf(windowWidth - widget.width, windowHeight - widget.height), widgetBounds.take(2))
        touch(bar, ACTION_MOVE, -2000, -2000)
        assertEquals(listOf(0, 0), widgetBounds.take(2))
        touch(bar, ACTION_UP, -2000, -2000)
    }

    @Test
    fun resizeStaysBetweenTheMinimalAndTheParentSize() {
        startWidget("Text")
        val (x, y) = widgetBounds
        val handle = widget.findViewById<View>(R.id.btn_resize_right)
        touch(handle, ACTION_DOWN, 300, 300)
        touch(handle, ACTION_MOVE, 2000, 2000)
        // Growth is capped at the space right of and below the widget's own origin.
        assertEquals(listOf(windowWidth - x, windowHeight - y), listOf(widget.width, widget.height))
        touch(handle, ACTION_MOVE, -2000, -2000)
        touch(handle, ACTION_UP, -2000, -2000)
        val minimal = listOf(px(R.dimen.minimal_widget_width), px(R.dimen.minimal_widget_height))
        // Shrinking far below zero stops at the minimal dimensions, both on the view and in the
        // window params.
        assertEquals(minimal, listOf(widget.width, widget.height))
        assertEquals(minimal, widgetBounds.drop(2))
    }

    @Test
    fun bubbleSnapsToTheNearerWallAndStopsTheServiceOverTheTrash() {
        startWidget()
        val bubble = bubbleWindow.view!!
        val rightWall = windowWidth - bubble.width
        // Turns wanted screen positions into deltas from the bubble's current position, since the
        // press is sent at 0,0. The sleep makes the release count as a drag, and frames lets the
        // snap finish.
        fun drag(vararg to: Pair<Int, Int>) {
            val (x0, y0) = bubblePosition
            touch(bubble, ACTION_DOWN, 0, 0)
            to.forEach { (x, y) -> touch(bubble, ACTION_MOVE, x - x0, y - y0) }
            Thread.sleep(200) // longer than a tap
            touch(bubble, ACTION_UP, to.last().first - x0, to.last().second - y0)
            frames(500)
        }
        // Just left of the midpoint snaps to x 0 and just right snaps to the right wall, with y
        // kept at 100. For example, with rightWall 900, x 440 goes left and 460 goes right.
        drag(rightWall / 2 - 10 to 100)
        assertEquals(listOf(0, 100), bubblePosition)
        drag(rightWall / 2 + 10 to 100)
        assertEquals(listOf(rightWall, 100), bubblePosition)
        assertFalse(shadowOf(service).isStoppedBySelf)

        val icon = trash.findViewById<View>(R.id.image_trash)
        // The last step ends four pixels inside the trash icon's top-left corner, which is enough
        // to count as over the trash.
        drag(100 to 100, icon.left + 4 to icon.top + 4)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun theSizeBarSpansFifteenToOneHundredFifty() {
        PreferencesRepo.setTextSize(30f)
        startWidget("Text")
        click(R.id.btn_text_size)
        val seek = widget.findViewById<SeekBar>(R.id.seek_config)
        // With size 30, progress 15 and max 135 show the bar covers sizes 15 to 150. So progress 0
        // saves and shows 15.
        assertEquals(listOf(15, 135), listOf(seek.progress, seek.max))
        seek.progress = 0
        click(R.id.btn_done)
        assertEquals(listOf(15f, 15f), listOf(PreferencesRepo.getTextSize(), marquee.textSize))
    }

    @Test
    fun pasteFromAnEmptyClipboardSaysThereIsNothingToPaste() {
        startWidget("Text")
        // Calls the presenter directly while the test clipboard holds nothing.
        widget.presenter!!.pasteBtnClicked()
        assertEquals(app.getString(R.string.nothing_to_paste), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aTextPageListensAgainAfterUnsubscribeAndSubscribe() {
        val sizes = mutableListOf<Float>()
        // A java.lang.reflect.Proxy implements TextPageContract.View. It records each setSize
        // float and answers every call with null.
        val page = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TextPageContract.View::class.java)) { _, method, args ->
            if (method.name == "setSize") sizes += args[0] as Float
            null
        } as TextPageContract.View
        val presenter = TextPagePresenter(page)
        // Subscribe, unsubscribe, subscribe must leave the presenter listening, so a posted size
        // of 40 reaches setSize as 40f.
        presenter.subscribe()
        presenter.unsubscribe()
        presenter.subscribe()
        EventsRepo.post(TextSizeChangedEvent(40))
        assertEquals(40f, sizes.last())
        // Stops the presenter listening to EventsRepo once the check is done.
        presenter.unsubscribe()
    }

    @Test
    fun theLastWidgetSideStreamEmitsEachChange() {
        // test() subscribes at once. The stream first gives the current value, here the resource
        // default, then one value per set.
        val sides = PreferencesRepo.getIsLastWidgetSideLeft().test()
        PreferencesRepo.setIsLastWidgetSideLeft(true)
        PreferencesRepo.setIsLastWidgetSideLeft(false)
        sides.assertValues(app.resources.getBoolean(R.bool.is_standard_widget_side_left), true, false)
    }

    @Test
    fun everyThemeAndFontIsFoundByItsPrefValueAndUnknownOnesFallBack() {
        // Each enum value must round-trip through its pref string. Unknown strings fall back to
        // White and Roboto, and an unknown font's typeface uses Roboto's font path.
        Theme.values().forEach { assertEquals(it, getThemeByPrefValue(app, app.getString(it.prefValueStringId))) }
        Font.values().forEach { assertEquals(it, getFontByPrefValue(app, app.getString(it.prefValueStringId))) }
        assertEquals(Theme.White, getThemeByPrefValue(app, "NO_SUCH_THEME"))
        assertEquals(Font.Roboto, getFontByPrefValue(app, "NO_SUCH_FONT"))
        val typeface = getTypefaceByPrefValue(app, "NO_SUCH_FONT")
        assertEquals(app.getString(Font.Roboto.fontId), Shadow.extract<ShadowTypeface>(typeface).fontDescription.familyName)
    }
}

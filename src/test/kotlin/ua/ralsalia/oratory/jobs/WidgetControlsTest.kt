/*
 * Runs every bar control in one widget session, so each step starts from the state the previous
 * one left. Play toggles scrolling. The speed and size panels preview a seek value, then save it
 * on done or restore it on cancel. Maximize toggles between the full window and the earlier
 * bounds. The bar moves the window and the right handle resizes it. Minimize swaps to the bubble
 * and close stops the service.
 */
package ua.ralsalia.oratory.jobs

import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.widget.SeekBar
import android.widget.ViewSwitcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.core.repositories.PreferencesRepo

@RunWith(RobolectricTestRunner::class)
class WidgetControlsTest : WidgetTestBase() {
    @Test
    fun barButtonsPanelsDragResizeMinimizeAndClose() {
        startWidget("Ladies and gentlemen")
        val seek = widget.findViewById<SeekBar>(R.id.seek_config)
        val panels = widget.findViewById<ViewSwitcher>(R.id.panel_switcher)

        click(R.id.btn_play)
        assertTrue(marquee.isScrollingStarted())
        click(R.id.btn_play)
        assertFalse(marquee.isScrollingStarted())

        click(R.id.btn_text_speed)
        assertEquals(1, panels.displayedChild)
        seek.progress = 70
        // Progress 70 previews as marquee speed 7, while PreferencesRepo holds 70 once done is
        // pressed.
        assertEquals(7f, marquee.getSpeed())
        click(R.id.btn_done)
        assertEquals(0, panels.displayedChild)
        assertEquals(70f, PreferencesRepo.getTextSpeed())

        val savedSize = PreferencesRepo.getTextSize()
        click(R.id.btn_text_size)
        seek.progress = 60
        // The size bar is offset by 15 (see WidgetRulesTest), so progress 60 previews as size 75.
        assertEquals(75f, marquee.textSize)
        click(R.id.btn_cancel)
        assertEquals(savedSize, marquee.textSize)
        assertEquals(savedSize, PreferencesRepo.getTextSize())

        // The bounds before maximize are kept so the second press can be checked to restore them
        // exactly.
        val (x, y, width, height) = widgetBounds
        click(R.id.btn_maximize)
        frames(50)
        assertEquals(listOf(0, 0, windowWidth, windowHeight), widgetBounds)
        assertEquals(View.INVISIBLE, widget.findViewById<View>(R.id.btn_resize_right).visibility)
        click(R.id.btn_maximize)
        frames(50)
        assertEquals(listOf(x, y, width, height), widgetBounds)

        val bar = widget.findViewById<View>(R.id.widget_bar)
        touch(bar, ACTION_DOWN, 100, 100)
        // The window follows the finger's delta from the press at 100,100: -5 in x and +30 in y.
        touch(bar, ACTION_MOVE, 95, 130)
        touch(bar, ACTION_UP, 95, 130)
        assertEquals(listOf(x - 5, y + 30, width, height), widgetBounds)

        val handle = widget.findViewById<View>(R.id.btn_resize_right)
        touch(handle, ACTION_DOWN, 300, 300)
        // Dragging the handle by -50, -40 shrinks width and height by the same amounts, and x and
        // y stay where the bar drag left them.
        touch(handle, ACTION_MOVE, 250, 260)
        touch(handle, ACTION_UP, 250, 260)
        assertEquals(listOf(width - 50, height - 40), listOf(widget.width, widget.height))
        assertEquals(listOf(x - 5, y + 30, width - 50, height - 40), widgetBounds)

        click(R.id.btn_minimize)
        assertEquals(View.GONE, widgetWindow.visibility)
        assertEquals(View.VISIBLE, bubbleWindow.visibility)

        click(R.id.btn_close)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}

/*
 * Drives the floating bubble with WidgetTestBase's touch and frames helpers. A quick tap opens the
 * widget and hides the bubble. After minimize, a longer press dragged across the window shows the
 * trash, and on release the bubble snaps to the left wall.
 */
package ua.ralsalia.oratory.jobs

import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ua.ralsalia.oratory.R

@RunWith(RobolectricTestRunner::class)
class WidgetBubbleTest : WidgetTestBase() {
    @Test
    fun tapTogglesTheWidgetDragShowsTheTrashReleaseSnapsToTheWall() {
        startWidget()
        val bubble = bubbleWindow.view!!
        // The bubble starts on the right wall, its x being the window width less the bubble size.
        val rightWall = windowWidth - px(R.dimen.bubble_view_size)
        assertEquals(View.VISIBLE, bubbleWindow.visibility)
        assertEquals(rightWall, bubblePosition[0])

        touch(bubble, ACTION_DOWN, 10, 10)
        touch(bubble, ACTION_UP, 10, 10)
        assertEquals(View.VISIBLE, widgetWindow.visibility)
        assertEquals(View.GONE, bubbleWindow.visibility)

        click(R.id.btn_minimize)
        assertEquals(View.GONE, widgetWindow.visibility)
        val y = bubblePosition[1]
        touch(bubble, ACTION_DOWN, 10, 10)
        // The move is a delta of 40 - rightWall in x and -10 in y from the press at 10,10. So x
        // lands on 40 and y drops by 10.
        touch(bubble, ACTION_MOVE, 10 - rightWall + 40, 0)
        assertEquals(View.VISIBLE, trash.visibility)
        assertEquals(listOf(40, y - 10), bubblePosition)
        Thread.sleep(200) // a press longer than a tap
        touch(bubble, ACTION_UP, 10 - rightWall + 40, 0)
        // 500 ms of frames lets the snap finish. x 40 is nearer the left wall, so the bubble ends
        // at 0.
        frames(500)
        assertEquals(View.GONE, trash.visibility)
        assertEquals(listOf(0, y - 10), bubblePosition)
    }
}

package ua.ralsalia.oratory.jobs

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.core.repositories.PreferencesRepo

@RunWith(RobolectricTestRunner::class)
class WidgetMarqueeTest : WidgetTestBase() {
    @Test
    fun textScrollsUpStopsAtTheEndAndLoopsWhileTheSpeedIsSet() {
        ShadowChoreographer.setPaused(true) // else each frame moves the clock on and idling never ends
        PreferencesRepo.setTextSpeed(100f) // 100 dp a second
        startWidget("Friends, Romans, countrymen")

        click(R.id.btn_play)
        frames(200)
        assertTrue(marquee.scrollY in 15..20)
        frames(3000)
        assertFalse(marquee.isScrollingStarted())
        assertEquals(marquee.totalPaddingTop + marquee.layout.height, marquee.scrollY)

        // The widget was told the text ended: play starts it again, from below.
        click(R.id.btn_play)
        assertTrue(marquee.isScrollingStarted())
        assertEquals(-marquee.height, marquee.scrollY)
        click(R.id.btn_play)

        // The speed panel previews the speed in an endless loop.
        click(R.id.btn_text_speed)
        var last = marquee.scrollY
        var wrapped = false
        repeat(40) {
            frames(100)
            if (marquee.scrollY < last) wrapped = true
            last = marquee.scrollY
        }
        assertTrue(wrapped)
        assertTrue(marquee.isScrollingStarted())

        // Turned off, the loop ends with the text.
        widget.setInfiniteScroll(false)
        frames(4000)
        assertFalse(marquee.isScrollingStarted())
    }
}

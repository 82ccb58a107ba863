package ua.ralsalia.oratory.jobs

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import ua.ralsalia.oratory.AppTest
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.flow.service.WidgetServiceKt
import ua.ralsalia.oratory.flow.widget.view.WidgetView
import ua.ralsalia.oratory.view.marquee.VerticalMarqueeTextView
import ua.ralsalia.oratory.view.wrapper.WindowViewWrapper
import java.time.Duration

/** Runs WidgetServiceKt as the app starts it and reaches its four overlay windows. */
abstract class WidgetTestBase : AppTest() {
    lateinit var controller: ServiceController<WidgetServiceKt>
    val service: WidgetServiceKt get() = controller.get()

    /** As the system would: the widget's presenters stop listening to the app's events. */
    @After
    fun destroyService() {
        if (::controller.isInitialized) controller.destroy()
    }

    fun startWidget(text: String? = null) {
        val intent = Intent(app, WidgetServiceKt::class.java).apply { text?.let { putExtra("text", it) } }
        controller = Robolectric.buildService(WidgetServiceKt::class.java, intent).create().startCommand(0, 1)
        frames(100)
    }

    /** In the order the service adds them: widget, resize wrapper, trash, bubble. */
    val windows: List<View>
        get() = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views
    val widgetWindow get() = windows[0] as WindowViewWrapper
    val widgetBounds get() = widgetWindow.params!!.run { listOf(x, y, width, height) }
    val trash get() = windows[2]
    val bubbleWindow get() = windows[3] as WindowViewWrapper
    val bubblePosition get() = bubbleWindow.params!!.run { listOf(x, y) }
    val widget: WidgetView get() = windows.firstNotNullOf { (it as? WindowViewWrapper)?.view as? WidgetView }
    val marquee: VerticalMarqueeTextView get() = widget.findViewById(R.id.marquee)
    fun click(id: Int) = widget.findViewById<View>(id).performClick()

    val windowWidth get() = app.resources.displayMetrics.widthPixels
    val windowHeight get() = app.resources.displayMetrics.heightPixels
    fun px(dimen: Int) = app.resources.getDimensionPixelSize(dimen)
    /** The widget's standard size in the middle of the window. */
    val centredBounds: List<Int>
        get() {
            val (w, h) = listOf(px(R.dimen.widget_standard_width), px(R.dimen.widget_standard_height))
            return listOf((windowWidth - w) / 2, (windowHeight - h) / 2, w, h)
        }

    /** One finger event at screen coordinates; rawX/rawY equal x/y for an event not yet offset. */
    fun touch(view: View, action: Int, x: Int, y: Int) {
        val event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x.toFloat(), y.toFloat(), 0)
        view.dispatchTouchEvent(event)
        event.recycle()
        frames(20)
    }

    /** Lets [ms] of frames, layouts and posted work run. */
    fun frames(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}

// Stands in for the synthetic view accessors of layout oratory_widget (no compiler plugin here).
package kotlinx.android.synthetic.main.oratory_widget.view

import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.widget.TextView
import android.widget.ViewSwitcher
import ua.ralsalia.oratory.R

/**
 * Each property looks its view up by id again on every read, searching the receiver and its
 * descendants; nothing is cached, so the receiver must be the inflated widget view or a view that
 * contains it.
 */
val View.btn_close: TextView get() = findViewById(R.id.btn_close)
val View.btn_minimize: TextView get() = findViewById(R.id.btn_minimize)
val View.btn_maximize: AppCompatImageView get() = findViewById(R.id.btn_maximize)
/**
 * Read as a plain View, so only View members are reachable on it without a cast.
 */
val View.btn_resize_right: View get() = findViewById(R.id.btn_resize_right)
val View.btn_play: AppCompatImageView get() = findViewById(R.id.btn_play)
val View.btn_text_speed: TextView get() = findViewById(R.id.btn_text_speed)
val View.btn_text_size: TextView get() = findViewById(R.id.btn_text_size)
val View.btn_done: TextView get() = findViewById(R.id.btn_done)
val View.btn_cancel: TextView get() = findViewById(R.id.btn_cancel)
/**
 * A ViewSwitcher shows one of its two children at a time.
 */
val View.panel_switcher: ViewSwitcher get() = findViewById(R.id.panel_switcher)
val View.panel_icon: AppCompatImageView get() = findViewById(R.id.panel_icon)

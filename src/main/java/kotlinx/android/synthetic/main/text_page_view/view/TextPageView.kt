// Stands in for the synthetic view accessors of layout text_page_view (no compiler plugin here).
package kotlinx.android.synthetic.main.text_page_view.view

import android.view.View
import android.widget.LinearLayout
import android.widget.ViewSwitcher
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.view.marquee.VerticalMarqueeTextView

val View.btn_paste: LinearLayout get() = findViewById(R.id.btn_paste)
val View.scroll_text: VerticalMarqueeTextView get() = findViewById(R.id.scroll_text)
val View.text_switcher: ViewSwitcher get() = findViewById(R.id.text_switcher)

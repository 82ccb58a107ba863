// Stands in for the synthetic view accessors of layout activity_premium (no compiler plugin here).
package kotlinx.android.synthetic.main.activity_premium

import android.app.Activity
import com.yarolegovich.discretescrollview.DiscreteScrollView
import ua.ralsalia.oratory.R

val Activity.premium_pager: DiscreteScrollView get() = findViewById(R.id.premium_pager)

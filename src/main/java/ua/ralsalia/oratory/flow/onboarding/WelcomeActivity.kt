/*
 * Shows the first-run onboarding screen: a horizontal DiscreteScrollView of four feature cards,
 * each with an image, a title and a description, and a start button that closes the screen.
 * Opening the screen marks first use as done in PreferencesRepo, so MainActivity does not launch
 * it again. The adapter owns the fixed Feature list, and ViewHolder fills each inflated card from
 * it.
 */
package ua.ralsalia.oratory.flow.onboarding

import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.Pivot
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.core.repositories.PreferencesRepo

class WelcomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        // The flag is cleared as soon as the screen opens rather than when start is pressed, so
        // leaving with back also counts as having seen it.
        PreferencesRepo.setIsFirstUse(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.elevation = 0f
        // Finishing returns to the MainActivity underneath.
        findViewById<AppCompatButton>(R.id.btn_start).setOnClickListener { finish() }

        findViewById<DiscreteScrollView>(R.id.welcome_pager).adapter = HorizontalPagerAdapter()

        // The centred card is scaled to 1.05 and cards moving away shrink toward 0.8, with both
        // pivots at the view's centre.
        findViewById<DiscreteScrollView>(R.id.welcome_pager).setItemTransformer(
                ScaleTransformer.Builder()
                        .setMaxScale(1.05f)
                        .setMinScale(0.8f)
                        .setPivotX(Pivot.X.CENTER)
                        .setPivotY(Pivot.Y.CENTER)
                        .build())
    }

    inner class HorizontalPagerAdapter : RecyclerView.Adapter<ViewHolder>() {

        /**
         * List order is display order, so positions 0 to 3 map to features 1 to 4.
         */
        val list: List<Feature> = listOf(
                Feature(R.string.welcome_feature_1, R.string.welcome_description_1, R.drawable.img_quality),
                Feature(R.string.welcome_feature_2, R.string.welcome_description_2, R.drawable.pattern),
                Feature(R.string.welcome_feature_3, R.string.welcome_description_3, R.drawable.img_shrink),
                Feature(R.string.welcome_feature_4, R.string.welcome_description_4, R.drawable.img_eye_tracking))

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
            // A null holder is skipped without binding.
            holder?.bind(list[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
            // The parent is passed so layout params resolve, with attachToRoot false because
            // RecyclerView attaches the view itself.
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_welcome_feature, parent, false)
            return ViewHolder(view)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Views are looked up by id on every bind, and resource ids are set directly.
         */
        fun bind(feature: Feature) {
            itemView.findViewById<AppCompatImageView>(R.id.feature_image).setImageResource(feature.picId)
            itemView.findViewById<TextView>(R.id.feature_name).setText(feature.nameId)
            itemView.findViewById<TextView>(R.id.feature_description).setText(feature.descriptionId)
        }
    }

    /**
     * Holds resource ids only; the annotations let lint check that string and drawable ids are
     * passed in the right slots.
     */
    data class Feature(@StringRes val nameId: Int, @StringRes val descriptionId: Int, @DrawableRes val picId: Int)
}

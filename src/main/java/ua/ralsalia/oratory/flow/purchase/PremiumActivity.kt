/*
 * Shows the premium upgrade screen: a horizontal carousel of feature cards and a button that
 * starts the premium purchase through the shared PurchaseController. In onCreate the activity
 * starts the controller only if none is running, and records this in a flag. onDestroy reads that
 * flag, so the activity shuts down only a controller it started itself. HorizontalPagerAdapter
 * serves a fixed list of Feature resource ids, and ViewHolder puts each one's picture, name and
 * description into the item layout.
 */
package ua.ralsalia.oratory.flow.purchase

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.yarolegovich.discretescrollview.transform.Pivot
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import kotlinx.android.synthetic.main.activity_premium.*
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.api.billing.PurchaseController

class PremiumActivity : AppCompatActivity() {

    /**
     * Set to true only in onCreate, when this activity had to start the controller, so a
     * controller that was already running is reused and left alive on exit.
     */
    private var initializePurchaseController: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium)

        if (!PurchaseController.isAlive()) {
            PurchaseController.initialize()
            initializePurchaseController = true
        }

        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.elevation = 0f
        // The up arrow this shows is handled in onOptionsItemSelected as a back press.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<AppCompatButton>(R.id.btn_premium).setOnClickListener {
            PurchaseController.buyPremium(this)
        }

        premium_pager.adapter = HorizontalPagerAdapter()
        // The centered card is drawn at 1.05 scale, and cards shrink toward 0.8 as they move off
        // center; the bottom-center pivot keeps their bottom edges aligned while they scale.
        premium_pager.setItemTransformer(ScaleTransformer.Builder()
                .setMaxScale(1.05f)
                .setMinScale(0.8f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.BOTTOM)
                .build())
    }

    /**
     * Home (the up arrow) is consumed by returning true; any other item, or a null item, falls
     * through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?) = when (item?.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        
        if (initializePurchaseController) {
            PurchaseController.kill()
        }
    }

    /**
     * Holds only resource ids: a string for the name, a string for the description and a drawable
     * for the picture.
     */
    data class Feature(val nameId: Int, val descriptionId: Int, val picId: Int)

    inner class HorizontalPagerAdapter : RecyclerView.Adapter<ViewHolder>() {

        /**
         * Fixed at four features, so getItemCount always returns 4.
         */
        val list: List<Feature> = listOf(
                Feature(R.string.premium_feature_themes, R.string.premium_description_color_styles, R.drawable.img_color_styles)
                , Feature(R.string.premium_feature_fonts, R.string.premium_description_fonts, R.drawable.img_fonts)
                , Feature(R.string.premium_feature_opacity, R.string.premium_description_opacity, R.drawable.img_opacity)
                , Feature(R.string.premium_feature_no_ads, R.string.premium_description_no_ads, R.drawable.img_adblock)
        )

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
            // The parent supplies layout params, and attachToRoot is false because the
            // RecyclerView attaches item views itself.
            val view: View = LayoutInflater.from(parent?.context).inflate(R.layout.item_premium_feature, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
            // The holder is nullable in this adapter signature; a null holder is simply skipped.
            holder?.bind(list[position])
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The three child views are looked up again on every bind rather than cached in the
         * holder.
         */
        fun bind(feature: Feature) {
            itemView.findViewById<AppCompatImageView>(R.id.feature_image).setImageResource(feature.picId)
            itemView.findViewById<TextView>(R.id.feature_name).setText(feature.nameId)
            itemView.findViewById<TextView>(R.id.feature_description).setText(feature.descriptionId)
        }
    }
}

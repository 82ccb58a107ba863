/*
 * Reads default values and sizes from the app's Android resources through one application context,
 * so callers get plain strings, ints and Size objects instead of resource ids. Dimensions are
 * turned into pixel ints in different ways: some are rounded to the nearest pixel and others
 * truncated.
 */
package ua.ralsalia.oratory.core.repositories

import ua.ralsalia.oratory.MyApplication
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.Theme
import ua.ralsalia.oratory.core.interfaces.RepoContract
import ua.ralsalia.oratory.core.model.Size
import ua.ralsalia.oratory.util.AndroidUtils

object ResourcesRepo : RepoContract.ResourcesValues {

    /**
     * This context is read once, when the object is first used, so it has to be available by then.
     */
    private val context = MyApplication.instance

    override fun getStandardTheme(): String = context.resources.getString(Theme.White.prefValueStringId)

    override fun getStandardOpacity() = context.resources.getInteger(R.integer.default_opacity)

    override fun getStandardWidgetSize(): Size {
        val widthDimen = context.resources.getDimension(R.dimen.widget_standard_width)
        val heightDimen = context.resources.getDimension(R.dimen.widget_standard_height)
        // Math.round rounds to the nearest pixel. For example, 120.6 px becomes 121 here, while
        // getBubbleSize would truncate the same value to 120.
        return Size(Math.round(widthDimen), Math.round(heightDimen))
    }

    override fun getBubbleSize(): Size {
        // toInt truncates, and the bubble is always square.
        val bubbleSizePixels = context.resources.getDimension(R.dimen.bubble_view_size).toInt()
        return Size(bubbleSizePixels, bubbleSizePixels)
    }

    override fun getBubbleStartYPosition(): Int {
        return context.resources.getDimension(R.dimen.bubble_start_y_position).toInt()
    }

    override fun getStatusBarHeight(): Int {
        return AndroidUtils.getStatusBarHeightPixels(context)
    }

    override fun getMinimalWidgetSize(): Size {
        val width = context.resources.getDimension(R.dimen.minimal_widget_width)
        val height = context.resources.getDimension(R.dimen.minimal_widget_height)
        return Size(Math.round(width), Math.round(height))
    }

    /**
     * Both text sizes are truncated pixel values.
     */
    override fun getMinTextSize() = context.resources.getDimension(R.dimen.min_text_size).toInt()
    override fun getMaxTextSize() = context.resources.getDimension(R.dimen.max_text_size).toInt()
    /**
     * getDimensionPixelSize rounds, and it keeps any non-zero size at least one pixel.
     */
    override fun getMinifiedBubbleSizePixels() = context.resources.getDimensionPixelSize(R.dimen.minified_bubble_size)
    override fun getWidgetBtnMargin() = context.resources.getDimensionPixelSize(R.dimen.widget_btn_margin)
    override fun getLoremText(): String = context.getString(R.string.lorem)

    /**
     * The result depends on which resource variant the system picks for the current configuration.
     */
    fun isTablet() = context.resources.getBoolean(R.bool.isTablet)
}

/*
 * Shows a trash image that animates in and out as its visibility changes, and plays pull-in or
 * release animations when magnetism is applied or released. The attachment flag limits the
 * visibility animations to a view that is on screen, and the magnetism flag stops each magnetism
 * animation from repeating. Every animation is inflated fresh and aimed at the image_trash child.
 */
package ua.ralsalia.oratory.flow.widget.trash

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.os.Vibrator
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import ua.ralsalia.oratory.R

class TrashView(context: Context) : FrameLayout(context) {

    private val VIBRATION_DURATION_IN_MS = 70

    private var attachedToWindow = false
    private var magnetismApplied = false

    init {
        init()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachedToWindow = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachedToWindow = false
    }

    override fun setVisibility(visibility: Int) {

        // Animates only while attached and only on a real change; for example, GONE to INVISIBLE
        // still plays the hide animator because neither value is VISIBLE.
        if (attachedToWindow && visibility != this.visibility) {
            if (visibility == View.VISIBLE) {
                playAnimation(R.animator.trash_shown_animator)
            } else {
                playAnimation(R.animator.trash_hide_animator)
            }
        }

        super.setVisibility(visibility)
    }

    fun init() {
        LayoutInflater.from(context).inflate(R.layout.trash_layout, this, true)
    }

    fun applyMagnetism() {
        // Repeated calls play the animation once until releaseMagnetism clears the flag.
        if (!magnetismApplied) {
            magnetismApplied = true
            playAnimation(R.animator.trash_shown_magnetism_animator)
        }
    }

    internal fun vibrate() {
        // Casts the service straight to Vibrator and vibrates for 70 ms with the single-duration
        // call.
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(VIBRATION_DURATION_IN_MS.toLong())
    }

    fun releaseMagnetism() {
        if (magnetismApplied) {
            magnetismApplied = false
            playAnimation(R.animator.trash_hide_magnetism_animator)
        }
    }

    private fun playAnimation(animationResourceId: Int) {

        // Skip animations in the layout editor
        if (!isInEditMode) {
            val set = AnimatorInflater.loadAnimator(context, animationResourceId) as AnimatorSet
            set.setTarget(findViewById<AppCompatImageView>(R.id.image_trash))
            set.start()
        }
    }
}

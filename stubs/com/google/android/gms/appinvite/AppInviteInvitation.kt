// Stand-in for Google's app invite service (not rebuilt): the invite becomes a plain text share
// intent carrying the title, message and call-to-action text it is given.
package com.google.android.gms.appinvite

import android.content.Intent

object AppInviteInvitation {
    class IntentBuilder(private val title: CharSequence) {
        private var message: CharSequence? = null
        private var callToActionText: CharSequence? = null

        fun setMessage(message: CharSequence) = apply { this.message = message }
        fun setCallToActionText(text: CharSequence) = apply { callToActionText = text }

        fun build(): Intent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, message)
                .putExtra(Intent.EXTRA_TITLE, callToActionText)
    }
}

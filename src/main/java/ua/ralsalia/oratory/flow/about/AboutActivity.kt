package ua.ralsalia.oratory.flow.about

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import mehdi.sakout.aboutpage.AboutPage
import mehdi.sakout.aboutpage.Element
import ua.ralsalia.oratory.R

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Enabling vector drawables from resources before super.onCreate lets vector icons be
        // inflated on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState)
        val aboutPage = AboutPage(this)
                .isRTL(false)
                .setDescription(getString(R.string.about_description))
                .addItem(Element().setTitle("2.0.1"))
                .addFacebook(getString(R.string.about_facebook))
                .addPlayStore("ua.ralsalia.oratory")
                .addItem(Element().setTitle("Copyright © 2018 JD"))
                .create()
        setContentView(aboutPage)
        // The safe call leaves the up arrow off when the theme provides no action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}

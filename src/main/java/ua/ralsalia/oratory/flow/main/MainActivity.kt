/*
 * Hosts the main screen: a navigation drawer around a container that holds ScriptsFragment.
 * onCreate starts PurchaseController, which onDestroy later kills. It launches the welcome flow on
 * first use, then builds the toolbar, the drawer and its menu actions. It also keeps the premium
 * menu entry in step with PreferencesRepo. The toolbar's home button opens and closes the drawer
 * through onOptionsItemSelected.
 */
package ua.ralsalia.oratory.flow.main

import android.arch.lifecycle.Observer
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.google.android.gms.appinvite.AppInviteInvitation
import io.reactivex.disposables.Disposable
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.api.billing.PurchaseController
import ua.ralsalia.oratory.core.repositories.PreferencesRepo
import ua.ralsalia.oratory.flow.about.AboutActivity
import ua.ralsalia.oratory.flow.onboarding.WelcomeActivity
import ua.ralsalia.oratory.flow.purchase.PremiumActivity
import ua.ralsalia.oratory.flow.scripts.ScriptsFragment
import ua.ralsalia.oratory.util.ActivityUtils

class MainActivity : AppCompatActivity() {
    /**
     * Disposed in onDestroy if it has been set.
     */
    var purchaseEventSubscription: Disposable? = null

    /**
     * Request code passed with the invite intent to startActivityForResult.
     */
    private val REQUEST_INVITE = 11

    override fun onCreate(savedInstanceState: Bundle?) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState)
        PurchaseController.initialize()
        // WelcomeActivity opens on top while this activity keeps creating itself underneath, so
        // finishing the welcome screen lands back here; WelcomeActivity clears the first-use flag
        // itself.
        if (isFirstUse()) {
            startActivity(Intent(this, WelcomeActivity::class.java))
        }

        setContentView(R.layout.activity_main)

        setSupportActionBar(findViewById(R.id.tool_bar))

        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.rate -> {
                        try {
                            // The market scheme opens the store app; when nothing handles it, the
                            // ActivityNotFoundException branch opens the same listing in a
                            // browser.
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationContext.packageName)))
                        } catch (anfe: ActivityNotFoundException) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + applicationContext.packageName)))
                        }
                    }
                    R.id.premium -> startActivity(Intent(this@MainActivity,PremiumActivity::class.java))
                    R.id.invite -> {
                        val title = getString(R.string.invite_friends)
                        val intent = AppInviteInvitation.IntentBuilder(title)
                                .setMessage(getString(R.string.try_app))
                                .setCallToActionText(getString(R.string.invite_friends))
                                .build()
                        startActivityForResult(intent, REQUEST_INVITE)
                    }
                    // A chooser lets the user pick the mail app for the mailto intent.
                    R.id.contact -> startActivity(Intent.createChooser(getEmailIntent(), getString(R.string.preference_title_contact)))
                    R.id.about -> startActivity(Intent(this@MainActivity, AboutActivity::class.java))
                }
                // Every selected entry, including those that only launch another screen, is marked
                // checked and the drawer is closed.
                item.isChecked = true
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                return true
            }
        })

        // The toggle links the drawer to the toolbar's navigation icon; syncState below runs after
        // it is registered as a listener so the icon matches the drawer's current open or closed
        // state.
        val actionBarDrawerToggle = ActionBarDrawerToggle(this,
                findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.tool_bar),
                R.string.access_drawer_open, R.string.access_drawer_close)
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(actionBarDrawerToggle)
        // The !! relies on setSupportActionBar above having installed the toolbar as the action
        // bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true);

        actionBarDrawerToggle.syncState()

        // After recreation the fragment manager has already restored the fragment in the
        // container, so a new ScriptsFragment is created and added only when none is found, which
        // avoids stacking duplicates.
        val mainFragment = supportFragmentManager.findFragmentById(R.id.container) as ScriptsFragment?
                ?: ScriptsFragment().also {
                    ActivityUtils.addFragmentToActivity(
                            supportFragmentManager, it, R.id.container)
                }

        // The premium menu entry is hidden once the user has bought premium
        PreferencesRepo.isPremiumUser().observe(this, Observer<Boolean> { isPremium ->
            findViewById<NavigationView>(R.id.nav_view).let {
                val premiumItem = it.menu.findItem(R.id.premium)
                // A null value counts as not premium, so the entry stays visible until the
                // repository reports true.
                premiumItem.isVisible = !(isPremium ?: false)
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The home button toggles the drawer from the left edge and consumes the event; other
        // items go to the default handling.
        if (item?.itemId == android.R.id.home) {
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START);
            } else {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds a SENDTO intent whose mailto URI and EXTRA_EMAIL both carry the bug report address
     * from resources.
     */
    fun getEmailIntent(): Intent {
        return Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", getString(R.string.bug_email_uri), null)).let {
            it.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.bug_email_uri)))
            it
        }
    }

    /**
     * Releases the subscription and then kills the purchase controller, pairing the initialize
     * call in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        purchaseEventSubscription?.dispose()
        PurchaseController.kill()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Reads the flag that WelcomeActivity sets to false when it opens.
     */
    private fun isFirstUse(): Boolean {
        return PreferencesRepo.isFirstUse()
    }
}

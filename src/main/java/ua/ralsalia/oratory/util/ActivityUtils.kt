package ua.ralsalia.oratory.util

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

object ActivityUtils {
    /**
     * Adds the fragment into the container view with the given id and commits at once.
     */
    fun addFragmentToActivity(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int) {
        fragmentManager.beginTransaction().add(containerId, fragment).commit()
    }
}

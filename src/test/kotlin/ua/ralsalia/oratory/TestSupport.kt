package ua.ralsalia.oratory

import android.os.Looper
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.bytecode.RobolectricInternals
import ua.ralsalia.oratory.core.repositories.PreferencesRepo
import ua.ralsalia.oratory.core.repositories.ResourcesRepo
import ua.ralsalia.oratory.core.repositories.SystemRepo

/**
 * Robolectric makes a new MyApplication for every test but keeps the classes, so the repository
 * objects would still hold the first test's context and preferences. Each test re-runs their
 * initialisers against the current application, as a new process would.
 */
abstract class AppTest {
    val app: MyApplication get() = MyApplication.instance

    @Before
    fun freshSingletons() {
        // An object's properties are static fields, set by its static initializer; robolectric.properties
        // instruments the package so that the initializer can run again.
        listOf(PreferencesRepo::class.java, ResourcesRepo::class.java, SystemRepo::class.java)
                .forEach { RobolectricInternals.performStaticInitialization(it) }
    }

    /** Runs what the main looper has queued. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs [block] off the main thread (Room refuses the main thread) and gives its result. */
    fun <T> background(block: () -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching(block) }.apply { start(); join() }
        return result!!.getOrThrow()
    }

    /** Lets background work (doAsync, Room's LiveData) and the main looper run until [done] holds. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}

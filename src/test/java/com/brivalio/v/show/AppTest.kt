/*
 * Base for Robolectric tests that drive the main looper by hand. launch builds and resumes an
 * activity, records its controller and idles. answer checks the latest alert dialog and clicks one
 * of its buttons. The @After hook tears down the recorded activities.
 */
package com.brivalio.v.show

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** Launches the app as its host does; destroys what it launched, so no page stays on the shared EventBus. */
abstract class AppTest {
    protected val launched = mutableListOf<ActivityController<out Activity>>()

    /**
     * Advances the paused main looper in 100 ms steps; the default of 40 steps covers 4 seconds.
     */
    fun idle(tenths: Int = 40) = repeat(tenths) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null, settle: Int = 40): T =
        Robolectric.buildActivity(type, intent).setup().also { launched += it }.get().also { idle(settle) }

    fun launch() = launch(MainActivity::class.java)

    fun answer(text: String, button: Int = DialogInterface.BUTTON_POSITIVE) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Compares the title, or the message when the title is empty.
        assertEquals(text, shadowOf(dialog).run { title.takeUnless { it.isNullOrEmpty() } ?: message }.toString())
        dialog.getButton(button).performClick()
        idle(10)
    }

    @After
    fun destroyLaunched() = launched.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
}

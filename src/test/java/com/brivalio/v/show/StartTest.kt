/*
 * Smoke tests of the first screen. The first test prints every visible text, renders the window
 * into target/start.png, and checks the home page and the switch to the coin tab. The second test
 * checks the exit dialog shown on back.
 */
package com.brivalio.v.show

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Also the README's start command: prints the texts on screen and writes target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTest() {
    /**
     * Lazy, so each test instance launches the activity when it first uses it.
     */
    private val activity by lazy { launch() }

    /**
     * Walks the view tree depth first and skips any view that is not shown, along with its
     * subtree.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun startsOnDramaHomeAndSwitchesToWithdrawal() {
        val root = activity.window.decorView
        println(texts(root))
        // NATIVE graphics mode is what makes draw produce real pixels here.
        Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also {
            root.draw(Canvas(it))
            File("target/start.png").outputStream().use { out -> it.compress(Bitmap.CompressFormat.PNG, 100, out) }
        }
        assertTrue(texts(root).containsAll(listOf("3000.00金币", "闪婚后豪门老公藏不住了")))
        activity.findViewById<View>(R.id.tabCoin).performClick()
        idle()
        assertEquals("6000", activity.findViewById<TextView>(R.id.tvYbNum).text)
        assertFalse(activity.findViewById<View>(R.id.rvDrama).isShown)
    }

    @Test
    fun backAsksBeforeExiting() {
        fun exitButton(id: Int) = activity.findViewById<View>(id)
        activity.onBackPressedDispatcher.onBackPressed()
        exitButton(R.id.tv_cancel).performClick()
        // Cancel closes the dialog and the activity keeps running; confirm closes the dialog and
        // finishes the activity.
        assertTrue(exitButton(R.id.tv_confirm) == null && !activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        exitButton(R.id.tv_confirm).performClick()
        assertTrue(exitButton(R.id.tv_confirm) == null && activity.isFinishing)
    }
}

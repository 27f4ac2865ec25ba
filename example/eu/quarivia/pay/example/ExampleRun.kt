/*
 * Runs ExampleActivity under Robolectric, lets it load from the backend stand-in, prints the texts
 * it shows and saves a screenshot to target/example-screen.png. It asserts nothing; the README
 * gives the command.
 */
package eu.quarivia.pay.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics make view.draw produce real pixels for the screenshot, and the tall qualifier
 * lays out more of the scrolling column at once.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp")
class ExampleRun {

    /**
     * An empty rule, since Robolectric starts the activity below and the rule only reads its
     * compose hierarchy.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun run() {
        // setup() takes the activity through create, start and resume, so onCreate's init and
        // setContent run before the wait begins.
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        // Polls for up to 30 seconds, idling before each try, until both the activation text and
        // the BLIK entry exist; otherwise waitUntil throws and the run fails.
        rule.waitUntil(30_000) {
            rule.waitForIdle()
            rule.onAllNodesWithText("To activate the card", substring = true).fetchSemanticsNodes().isNotEmpty() &&
                rule.onAllNodesWithText("BLIK").fetchSemanticsNodes().isNotEmpty()
        }
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }
            .forEach { println("screen: $it") }

        val view = activity.window.decorView
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Relative to the working directory, and the target directory must already exist.
        val file = File("target/example-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}

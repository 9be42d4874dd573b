/*
 * Checks that MessageBundle ties keys to the @ActionBinding methods of an owner object.
 * BundleOwner supplies the actions: a counter, a method enabled by a flag, a toggle shown as a
 * check item and a method returning a Task that waits on a latch. Each test gets a new owner and
 * bundle whose flags read the owner's fields and which is refreshed once on construction; cards,
 * buttons and menu items built from keys then run the matching method, and flag changes show on
 * refresh.
 */
package unnamed

import javafx.concurrent.Task
import javafx.scene.control.CheckMenuItem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class BundleOwner {
    var saved = 0
    var canExport = false
    var wrap = false
    /**
     * Stays closed until a test counts it down; slowTask's call waits on it for at most ten
     * seconds, keeping the task running meanwhile.
     */
    val release = CountDownLatch(1)

    @ActionBinding
    fun save() { saved++ }

    /**
     * Enabled only while the flag registered as flagCanExport answers true.
     */
    @ActionBinding(enabledFlag = "flagCanExport")
    fun export() {}

    /**
     * The selectedFlag gives a check item; wrapLines flips wrap, which flagWrap reports back as
     * the checked state.
     */
    @ActionBinding(selectedFlag = "flagWrap")
    fun wrapLines() { wrap = !wrap }

    @ActionBinding
    fun slowTask(): Task<*> = object : Task<Unit>() {
        override fun call() {
            updateMessage("working")
            release.await(10, TimeUnit.SECONDS)
        }
    }
}

/** The texts and actions of a MessageBundle: @ActionBinding methods joined to the controls built from keys. */
class MessageBundleTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun startToolkit() = startFx()
    }

    private val owner = BundleOwner()
    private val bundle = MessageBundle(MessageBundleTest::class, owner).apply {
        // Flags are registered before refresh, so the first refresh already sets the controls from
        // the owner's fields.
        registerFlag("flagCanExport") { owner.canExport }
        registerFlag("flagWrap") { owner.wrap }
        refresh()
    }

    @Test
    fun cardsAndButtonsRunTheActionOfTheirKey() {
        // The key save$ gives the card its own text, while the plain save key gives the button
        // "Save".
        val card = fx { bundle.createTaskCard("save$") }
        assertEquals("Save the Project", card.title)
        fx { card.fire(); bundle.createButton("save").fire(); bundle.createMenuItem("save").fire() }
        // Three: one each from the card, the button and the menu item.
        assertEquals(3, owner.saved)
        assertEquals("Save", fx { bundle.createButton("save").text })
    }

    @Test
    fun textsFallBackFromDotTextToTheKeyAndFillPlaceholders() {
        assertEquals("Export", bundle.text("export"))
        // An unknown key comes back as the key itself.
        assertEquals("missing", bundle.text("missing"))
        assertEquals("Hello Ann, you have 3 messages", bundle.getString("greeting", "Ann", "3"))
    }

    @Test
    fun flagsEnableAndCheckTheControlsOnRefresh() {
        val button = fx { bundle.createButton("export") }
        val item = fx { bundle.createMenuItem("wrapLines") } as CheckMenuItem
        // canExport starts false, so the export button is disabled after the initial refresh.
        assertTrue(button.isDisable)
        assertFalse(item.isSelected)
        owner.canExport = true
        // Changing the field alone does nothing; controls change only when refresh reads the flags
        // again.
        fx { bundle.refresh() }
        assertFalse(button.isDisable)
        fx { item.fire() }
        assertTrue(item.isSelected)
        fx { item.fire() }
        assertFalse(item.isSelected)
    }

    @Test
    fun aTaskReturnedByAnActionRunsInTheBackgroundShownByTheProgressRow() {
        val row = fx { ProgressRow().also { bundle.bindProgress(it) } }
        fx { bundle.createButton("slowTask").fire() }
        assertTrue(fx { row.isVisible })
        owner.release.countDown()
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 50 ms for up to ten seconds for the row to hide once the released task ends.
        while (fx { row.isVisible } && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertFalse(fx { row.isVisible })
    }
}

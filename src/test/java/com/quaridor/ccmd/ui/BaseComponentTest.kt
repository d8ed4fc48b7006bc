/*
 * Checks that BaseComponent.createComponent turns the "type" field of a JSON content node into the
 * matching widget class. Each type in the table gets its own node named "A" plus the type, built
 * under one vertical container page. The returned component's class is compared with the expected
 * class, and the type string is the assertion message, so a failure names the type that went
 * wrong.
 */
package com.quaridor.ccmd.ui

import android.app.Application
import app.data.DataStore
import app.data.JsonData
import app.ui.InputPanel
import app.ui.NodeBinder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseComponentTest {

    // The component type names of the content reach their widget classes (any case); an unknown
    // type gives no component.
    @Test
    fun typeNamesReachTheirWidgets() {
        // The shared DataStore is set up on the test application first, before any component is
        // built.
        DataStore.getInstance().init(RuntimeEnvironment.getApplication())
        // The lower-case "containervertical" key is the case check: it must reach its class just
        // as the mixed-case names reach theirs.
        val expected = mapOf(
            "Label" to LinkedTextPage::class.java,
            "Image" to ImageField::class.java,
            "InputText" to TextEntryField::class.java,
            "DatePicker" to DatePickerField::class.java,
            "Button" to ButtonWidget::class.java,
            "Toggle" to SwitchWidget::class.java,
            "Web" to WebPage::class.java,
            "ContainerTab" to TabWidget::class.java,
            "SplitView" to DragResizeLayout::class.java,
            "ContainerProgress" to ProgressScreen::class.java,
            "DynamicReference" to DynamicReferenceElement::class.java,
            "ContainerHorizontal" to InputPanel::class.java,
            "containervertical" to NodeBinder::class.java,
            "ContainerOverlay" to OverlayContainer::class.java,
            "ContainerPunches" to PunchesContainer::class.java,
            "Map" to MapElement::class.java
        )
        // The page is created with a null parent and serves as the parent of every widget built
        // below.
        val page = BaseComponent.createComponent(JsonData("{\"type\":\"ContainerVertical\",\"name\":\"Page\"}"), null)
        for ((type, cls) in expected) {
            val component = BaseComponent.createComponent(JsonData("{\"type\":\"$type\",\"name\":\"A$type\"}"), page)
            assertEquals(type, cls, component?.javaClass)
        }
        // An unlisted type returns null instead of throwing, so any caller has to handle a missing
        // component.
        assertNull(BaseComponent.createComponent(JsonData("{\"type\":\"Carousel\",\"name\":\"C\"}"), page))
    }
}

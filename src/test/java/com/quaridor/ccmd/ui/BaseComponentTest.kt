/*
 * Builds UI components from JSON descriptions through BaseComponent.createComponent and checks the
 * results under Robolectric with a plain Application. Every test first initialises the DataStore
 * singleton with the application context, because the tests share no setup method. A root
 * container is made with a null parent, and the components under test are then created with it, or
 * another container, as their parent. The tests check three things: which widget class each type
 * name yields, how rows of a data-bound list keep their top padding, and how percent sizes resolve
 * against a parent of fixed size.
 */
package com.quaridor.ccmd.ui

import android.app.Application
import android.graphics.drawable.BitmapDrawable
import androidx.recyclerview.widget.RecyclerView
import app.data.DataStore
import app.data.JsonData
import app.forms.PageView
import app.ui.InputPanel
import app.ui.NodeBinder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
        DataStore.getInstance().init(RuntimeEnvironment.getApplication())
        // Each type name maps to the class its component must have. The lower-case
        // "containervertical" is there to exercise case-insensitive lookup.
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
        // This root container, with no parent, is the parent of every component created in the
        // loop below.
        val page = BaseComponent.createComponent(JsonData("{\"type\":\"ContainerVertical\",\"name\":\"Page\"}"), null)
        for ((type, cls) in expected) {
            // Prefixing "A" gives each component a distinct name, for example "ALabel".
            val component = BaseComponent.createComponent(JsonData("{\"type\":\"$type\",\"name\":\"A$type\"}"), page)
            // The type name is the assertion message, so a failure names the type. A null
            // component also fails, since its javaClass is null.
            assertEquals(type, cls, component?.javaClass)
        }
        assertNull(BaseComponent.createComponent(JsonData("{\"type\":\"Carousel\",\"name\":\"C\"}"), page))
    }

    // A bound container's rows: only the row at the top carries the container's top padding, however
    // often its holder is bound again or recycled.
    @Test
    fun onlyTheTopRowCarriesTheTopPadding() {
        DataStore.getInstance().init(RuntimeEnvironment.getApplication())
        // The container's binding "Cart.count" points at this entry, whose count is "3".
        DataStore.getInstance().put("Cart", JsonData("{\"count\":\"3\"}"), "session")
        val activity = Robolectric.buildActivity(CcmdActivity::class.java).get()
        val rows = BaseComponent.createComponent(JsonData(
            "{\"type\":\"ContainerVertical\",\"name\":\"Rows\",\"binding\":\"Cart.count\",\"paddingT\":\"10%\"," +
                "\"children\":[{\"type\":\"Label\",\"name\":\"Row\",\"value\":\"x\"}]}"), null) as PageView
        // A container with a binding produces a RecyclerView, and its adapter supplies the rows.
        val list = rows.createView(activity, JsonData()) as RecyclerView
        val adapter = list.adapter!!
        val holder = adapter.onCreateViewHolder(list, 0)
        val row = holder.itemView as android.view.ViewGroup
        // The child count after this first bind at position 0 includes the top padding. Binding
        // position 0 again must leave that count unchanged, so the padding is not added twice.
        adapter.onBindViewHolder(holder, 0)
        val rowViews = row.childCount
        adapter.onBindViewHolder(holder, 0)
        assertEquals(rowViews, row.childCount)
        // Rebinding the same holder at position 1 must drop exactly one child, so the padding is
        // removed when a top-row holder is reused lower down.
        adapter.onBindViewHolder(holder, 1)
        assertEquals(rowViews - 1, row.childCount)
    }

    // A barcode image sized in percent of a container of fixed size is drawn at its share of that
    // container: 50% of 300 x 200 gives a 100 pixel square.
    @Test
    fun barcodeInAFixedSizeContainerTakesItsShare() {
        DataStore.getInstance().init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(CcmdActivity::class.java).get()
        val page = BaseComponent.createComponent(JsonData("{\"type\":\"ContainerVertical\",\"name\":\"Card\"}"), null)
        // The root page gets its view before the box and the barcode are created under it.
        page!!.createView(activity, JsonData())
        val box = BaseComponent.createComponent(JsonData("{\"type\":\"ContainerVertical\",\"name\":\"Box\",\"sizeH\":\"300\",\"sizeV\":\"200\"}"), page)
        val code = BaseComponent.createComponent(JsonData("{\"type\":\"Image\",\"name\":\"Code\",\"imageSource\":\"barcode|qrcode\"," +
            "\"value\":\"7001\",\"sizeH\":\"50%\",\"sizeV\":\"50%\"}"), box)
        // Half of 300 by 200 is 150 by 100. The asserted width of 100 is the smaller of the two
        // sides.
        val image = code!!.createView(activity, JsonData()) as ImageSourceView
        assertEquals(100, (image.drawable as BitmapDrawable).bitmap.width)
    }
}

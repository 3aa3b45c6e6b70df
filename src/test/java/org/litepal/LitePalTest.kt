package org.litepal

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.crud.LitePalSupport
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LitePalTest {

    class Point(var fenceId: String? = null, var lat: Double? = null, var type: Int = 0, var shown: Boolean = false) :
        LitePalSupport()

    @Test
    fun savedRowsRoundTripThroughWhereUpdateAllAndDeleteAll() {
        LitePal.initialize(RuntimeEnvironment.getApplication())
        LitePal.saveAll(listOf(Point("a", 1.5, 1, true), Point("b", 2.0, 2), Point("a", 3.0, 3)))

        val a = LitePal.where("fenceId = ?", "a").find(Point::class.java)
        assertEquals(listOf(1.5, 3.0), a.map { it.lat })
        assertEquals(listOf(true, false), a.map { it.shown })
        // the value is bound as a parameter, never spliced into the SQL
        assertNull(LitePal.where("fenceId = ?", "a' OR '1'='1").findFirst(Point::class.java))

        // only the fields set away from a new instance's values are written
        assertEquals(2, Point(type = 7).updateAll("fenceId = ?", "a"))
        val first = LitePal.where("fenceId = ? AND lat > ?", "a", "1").findFirst(Point::class.java)!!
        assertEquals(listOf(7, 1.5, true), listOf(first.type, first.lat, first.shown))
        assertEquals(2, LitePal.where("fenceId = ?", "b").findFirst(Point::class.java)!!.type)

        assertEquals(2, LitePal.deleteAll(Point::class.java, "fenceId = ?", "a"))
        assertEquals(listOf("b"), LitePal.where("lat > ?", "0").find(Point::class.java).map { it.fenceId })
        assertEquals(1, LitePal.deleteAll(Point::class.java))
    }
}

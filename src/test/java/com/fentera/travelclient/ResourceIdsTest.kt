package com.fentera.travelclient

import com.fentera.travelclient.lemon.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** Every id the code reads through ResourceIds.Id is pinned in public.xml to the same number as R.id. */
class ResourceIdsTest {
    @Test
    fun pinnedIdsMatchR() {
        val names = Regex("name=\"(\\w+)\"").findAll(File("src/main/res/values/public.xml").readText())
            .map { it.groupValues[1] }.toList()
        assertTrue(names.size >= 90)
        for (name in names) {
            val pinned = ResourceIds.Id::class.java.getField(name).getInt(null)
            assertEquals(name, pinned, R.id::class.java.getField(name).getInt(null))
        }
    }
}

// Stand-in for LitePal's FluentQuery (what LitePal.where returns): a small working replacement
// written from this app's callers. Rows come back in the order they were saved.
package org.litepal

import org.litepal.crud.Model

class FluentQuery internal constructor(private val conditions: Array<out String?>) {

    fun <T> find(modelClass: Class<T>): List<T> = query(modelClass, null)

    fun <T> findFirst(modelClass: Class<T>): T? = query(modelClass, "1").firstOrNull()

    private fun <T> query(modelClass: Class<T>, limit: String?): List<T> {
        val model = Model.of(modelClass)
        LitePal.getDatabase().query(model.table(), null, conditions.firstOrNull(), Model.args(conditions),
            null, null, "id", limit).use { cursor ->
            val rows = ArrayList<T>()
            while (cursor.moveToNext()) rows.add(modelClass.cast(model.read(cursor)))
            return rows
        }
    }
}

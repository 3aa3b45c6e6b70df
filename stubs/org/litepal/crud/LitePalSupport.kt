// Stand-in for LitePal's model base class (org.litepal.crud.LitePalSupport): a small working
// replacement written from this app's callers. A model extends it; its rows live in the class's
// table (see Model).
package org.litepal.crud

import org.litepal.LitePal

open class LitePalSupport {
    /** The row id once saved or found, else 0. */
    internal var baseObjId = 0L

    /** Inserts this object, or updates its row when it was saved or found before. */
    internal fun saveRow() {
        val model = Model.of(javaClass)
        val db = LitePal.getDatabase()
        val values = model.values(this, null)
        if (baseObjId > 0) {
            db.update(model.table(), values, "id = ?", arrayOf(baseObjId.toString()))
        } else {
            model.setId(this, db.insertOrThrow(model.table(), null, values))
        }
    }

    /**
     * Writes this object's fields to every row that matches the conditions, and returns how many
     * rows changed. As in LitePal, a field still holding the value a new instance holds is left out.
     */
    fun updateAll(vararg conditions: String?): Int {
        val model = Model.of(javaClass)
        val values = model.values(this, model.newInstance())
        if (values.size() == 0) return 0
        return LitePal.getDatabase().update(model.table(), values, conditions.firstOrNull(), Model.args(conditions))
    }
}

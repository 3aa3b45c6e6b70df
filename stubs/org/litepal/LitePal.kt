// Stand-in for LitePal (org.litepal.LitePal): a small working replacement written from this app's
// callers, over Android's SQLiteDatabase. Each model class gets a table named after the class, made
// on first use, with an `id` key and one column per declared field; values are always bound as
// parameters. Conditions are LitePal's: a clause with `?` marks first, then the values.
package org.litepal

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.litepal.crud.LitePalSupport
import org.litepal.crud.Model

@SuppressLint("StaticFieldLeak")
object LitePal {
    private const val DB_NAME = "litepal.db"
    private var helper: SQLiteOpenHelper? = null

    @JvmStatic
    fun initialize(context: Context) = synchronized(this) {
        helper?.close()
        Model.tablesMade.clear()
        helper = object : SQLiteOpenHelper(context.applicationContext, DB_NAME, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {}
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }

    @JvmStatic
    fun getDatabase(): SQLiteDatabase = synchronized(this) {
        (helper ?: throw IllegalStateException("LitePal.initialize was not called")).writableDatabase
    }

    @JvmStatic
    fun where(vararg conditions: String?) = FluentQuery(conditions)

    @JvmStatic
    fun <T : LitePalSupport> saveAll(collection: Collection<T>) {
        val db = getDatabase()
        db.beginTransaction()
        try {
            collection.forEach { it.saveRow() }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Rows deleted; all rows of the class's table when no conditions are given. */
    @JvmStatic
    fun deleteAll(modelClass: Class<*>, vararg conditions: String?): Int =
        getDatabase().delete(Model.of(modelClass).table(), conditions.firstOrNull(), Model.args(conditions))
}

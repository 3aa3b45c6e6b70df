// Part of the LitePal stand-in (see LitePal.kt): maps a model class to its table. The table is
// named after the class; columns come from the declared fields of type String, Int, Long, Short,
// Byte, Boolean, Double or Float (nullable or not); a field named `id` takes the row id.
package org.litepal.crud

import android.content.ContentValues
import android.database.Cursor
import org.litepal.LitePal
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap

internal class Model private constructor(private val cls: Class<*>) {
    private val idField: Field?
    private val fields: List<Field>

    init {
        val all = ArrayList<Field>()
        var c: Class<*>? = cls
        while (c != null && c != LitePalSupport::class.java && c != Any::class.java) {
            all += c.declaredFields.filter {
                !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic &&
                    sqlType(it.type) != null
            }
            c = c.superclass
        }
        all.forEach { it.isAccessible = true }
        idField = all.firstOrNull { it.name.equals("id", true) && it.type.kotlinObjectType() in INTEGERS }
        fields = all.filter { it != idField }
    }

    /** The table's name; the table is made the first time it is asked for. */
    fun table(): String {
        val name = cls.simpleName
        synchronized(tablesMade) {
            if (tablesMade.add(name)) {
                val columns = fields.joinToString("") { ", ${it.name} ${sqlType(it.type)}" }
                LitePal.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS $name (id INTEGER PRIMARY KEY AUTOINCREMENT$columns)")
            }
        }
        return name
    }

    fun newInstance(): Any = cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()

    /** The object's column values; with [skipLike], those equal to skipLike's are left out. */
    fun values(obj: Any, skipLike: Any?): ContentValues {
        val values = ContentValues()
        for (f in fields) {
            val v = f.get(obj)
            if (skipLike != null && v == f.get(skipLike)) continue
            when (v) {
                null -> values.putNull(f.name)
                is String -> values.put(f.name, v)
                is Int -> values.put(f.name, v)
                is Long -> values.put(f.name, v)
                is Short -> values.put(f.name, v)
                is Byte -> values.put(f.name, v)
                is Boolean -> values.put(f.name, v)
                is Double -> values.put(f.name, v)
                is Float -> values.put(f.name, v)
            }
        }
        return values
    }

    fun setId(obj: LitePalSupport, id: Long) {
        obj.baseObjId = id
        idField?.set(obj, if (idField.type.kotlinObjectType() == Long::class.javaObjectType) id else id.toInt())
    }

    /** A new object from the cursor's current row. */
    fun read(cursor: Cursor): Any {
        val obj = newInstance()
        for (f in fields) {
            val i = cursor.getColumnIndex(f.name)
            if (i < 0 || cursor.isNull(i)) {
                if (i >= 0 && !f.type.isPrimitive) f.set(obj, null)
                continue
            }
            f.set(obj, when (f.type.kotlinObjectType()) {
                String::class.java -> cursor.getString(i)
                Int::class.javaObjectType -> cursor.getInt(i)
                Long::class.javaObjectType -> cursor.getLong(i)
                Short::class.javaObjectType -> cursor.getShort(i)
                Byte::class.javaObjectType -> cursor.getInt(i).toByte()
                Boolean::class.javaObjectType -> cursor.getInt(i) != 0
                Double::class.javaObjectType -> cursor.getDouble(i)
                else -> cursor.getFloat(i)
            })
        }
        if (obj is LitePalSupport) setId(obj, cursor.getLong(cursor.getColumnIndexOrThrow("id")))
        return obj
    }

    companion object {
        private val INTEGERS = setOf(Int::class.javaObjectType, Long::class.javaObjectType)
        private val models = ConcurrentHashMap<Class<*>, Model>()
        /** Tables made in the open database (LitePal.initialize empties it). */
        val tablesMade = HashSet<String>()

        fun of(cls: Class<*>): Model = models.getOrPut(cls) { Model(cls) }

        /** The values after the clause in LitePal's conditions. */
        fun args(conditions: Array<out String?>): Array<out String?>? =
            if (conditions.size > 1) conditions.copyOfRange(1, conditions.size) else null

        private fun Class<*>.kotlinObjectType(): Class<*> = kotlin.javaObjectType

        private fun sqlType(type: Class<*>): String? = when (type.kotlinObjectType()) {
            String::class.java -> "TEXT"
            Int::class.javaObjectType, Long::class.javaObjectType, Short::class.javaObjectType,
            Byte::class.javaObjectType, Boolean::class.javaObjectType -> "INTEGER"
            Double::class.javaObjectType, Float::class.javaObjectType -> "REAL"
            else -> null
        }
    }
}

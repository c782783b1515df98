/*
 * Cuts a name at its last dot and keeps what comes before it.
 */
package com.quaviro.sled.io

object FileUtil {
    /** "x.amr" gives "x"; a name with no extension comes back whole. */
    fun getNameWithoutExt(name: String): String = name.substringBeforeLast('.')
}

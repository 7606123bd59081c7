/*
 * A thin wrapper over a HashMap with null allowed as key and value. addObjectForKey takes the
 * value before the key, and a missing key gives null.
 */
package com.synotor.wmads.utils

class WMDictionary {

    private val _objects = HashMap<Any?, Any?>()

    fun addObjectForKey(value: Any?, key: Any?) {
        _objects[key] = value
    }

    fun getObjectforKey(key: Any?): Any? {
        return _objects[key]
    }

    fun removeKey(key: Any?) {
        _objects.remove(key)
    }
}

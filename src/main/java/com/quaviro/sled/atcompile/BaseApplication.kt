/*
 * Stores the running Application in a static field during onCreate, so code with no Context can
 * reach it. Because Instance is lateinit, reading it before onCreate throws.
 */
package com.quaviro.sled.atcompile

import android.app.Application

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Instance = this
    }

    companion object {
        /** The running application, set when it starts. */
        lateinit var Instance: BaseApplication
    }
}

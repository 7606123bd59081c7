// Android's part: Robolectric builds ExampleActivity, whose onCreate runs the example.
package com.synotor.wmads.example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric gives the activity an Android environment on the JVM; setup takes it through create,
 * start and resume, so onCreate runs.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleLauncher {
    @Test
    fun run() {
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
    }
}

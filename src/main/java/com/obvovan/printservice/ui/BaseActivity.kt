/*
 * Base screen that tints the status bar, and on newer API levels the navigation bar, then notes
 * its creation time and logs a view entry. On destroy it logs a view exit with the whole seconds
 * since creation. Subclasses override getPageName to name themselves in both log calls.
 */
package com.obvovan.printservice.ui

import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.obvovan.printservice.GlobalApp
import com.obvovan.printservice.R

abstract class BaseActivity : AppCompatActivity() {

    @JvmField
    val pageName = "BasePage"
    @JvmField
    var startTime = 0L
    /**
     * Truncates a millisecond span to whole seconds, so 2500 ms gives 2.
     */
    fun elapsedSeconds(end: Long, start: Long): Int =
        ((end - start).toInt() / 1000)

    open fun getPageName() =  pageName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.bar_title_color)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.navigationBarColor = ContextCompat.getColor(this, R.color.base_black)
        }

        startTime = System.currentTimeMillis()
        GlobalApp.bfLogger.logViewEntry("${getPageName()}")
    }

    override fun onDestroy() {
        super.onDestroy()
        val endTime = System.currentTimeMillis()
        val lingerTime = elapsedSeconds(endTime,startTime)
        GlobalApp.bfLogger.logViewExit("${getPageName()}",lingerTime)
    }
}

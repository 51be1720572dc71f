/*
 * Holds one log entry with its severity and formats it as a single line. The companion picks the
 * most severe entry from a list, so a batch of logs can be reported as one line.
 */
package com.obvovan.sdk.lmprinter

import android.annotation.SuppressLint

class Log(
        val timeStamp: String,
        val level: Level,
        val errorDescription: String,
        val errorCode: Int,
        val whereCause: String,
        val identificationCode: String) {

    enum class Level(var iD: Int) {
        Notice(1),
        Warning(2),
        Error(3);

        companion object {
            @JvmStatic
            fun valueOf(iD: Int) = values().firstOrNull { it.iD == iD }
        }
    }

    @SuppressLint("DefaultLocale")
    override fun toString():String {
        return String.format("%s %s %s %d : %s (%s)",
                timeStamp, whereCause, level.name,
                errorCode, errorDescription, identificationCode);
    }

    companion object {
        fun pickMainLog(allLogs: List<Log>): Log? {
            var log: Log? = null

            for (l in allLogs) {
                // Because the test is >=, the last entry wins among entries of equal top level;
                // for Warning, Error, Error it picks the second Error.
                if (log == null || l.level.iD >= log.level.iD) {
                    log = l
                }
            }

            return log
        }

        fun pickMainLogString(allLogs: List<Log>): String {
            pickMainLog(allLogs)?.let {
                return it.toString()
            }

            // An empty list yields an empty string.
            return ""
        }
    }
}

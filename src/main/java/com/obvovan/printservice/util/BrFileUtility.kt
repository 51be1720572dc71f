package com.obvovan.printservice.util

import android.content.Context
import android.print.PrintAttributes
import java.io.File
import java.io.IOException
import kotlin.math.roundToInt

/**
 * The app's own folders and its custom label sizes. A custom size is a paper file "<name>.bin" in
 * the external Documents folder, where the TD print jobs read it by the size's name. The name
 * gives the size as the preset paper files do, "<width>mm_<length>mm", or "<width>mm_1m" for a
 * roll.
 */
object BrFileUtility {
    private val SIZE_IN_NAME = Regex("""(\d+(?:\.\d+)?)mm_(?:(\d+(?:\.\d+)?)mm|(\d+)m)""")

    /**
     * Makes the custom paper folder and the SDK work folder that ESPrintUtil.getWorkPath names.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createInternalDirectories(context: Context) {
        for (folder in listOf(customPaperFolder(context), File(context.cacheDir, "sdk"))) {
            if (folder == null || !(folder.isDirectory || folder.mkdirs())) {
                throw IOException("Cannot create folder $folder")
            }
        }
    }

    /**
     * One size per custom paper file whose name gives its size, sorted by name. The name is both
     * the id and the label.
     */
    @JvmStatic
    fun loadMediaSizes(context: Context): Collection<PrintAttributes.MediaSize> {
        val names = customPaperFolder(context)?.list()?.filter { it.endsWith(".bin") }.orEmpty()
        return names.map { it.removeSuffix(".bin") }.sorted().mapNotNull { name ->
            getCustomMediaSize(context, name)?.let { PrintAttributes.MediaSize(name, name, it.first, it.second) }
        }
    }

    /**
     * Width and length in mils of the custom size with this id, or null when there is no such
     * paper file or its name gives no size.
     */
    @JvmStatic
    fun getCustomMediaSize(context: Context, id: String): Pair<Int, Int>? {
        if (customPaperFolder(context)?.let { File(it, "$id.bin").isFile } != true) {
            return null
        }
        val size = SIZE_IN_NAME.find(id) ?: return null
        val widthMm = size.groupValues[1].toDouble()
        val lengthMm = size.groupValues[2].toDoubleOrNull() ?: (size.groupValues[3].toDouble() * 1000)
        // 25.4 mm is 1000 mils.
        return Pair((widthMm * 1000 / 25.4).roundToInt(), (lengthMm * 1000 / 25.4).roundToInt())
    }

    private fun customPaperFolder(context: Context): File? = context.getExternalFilesDir("Documents")
}

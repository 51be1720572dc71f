/*
 * Loads a static spec for one printer model as JSON when constructed and answers typed reads from
 * it. The init block turns the model into a legacy code, gets the JSON text from
 * PrinterModelSpecImpl and parses it once. Every getter then reads that one parsed object. The
 * label getters check the series code first, then map the stored paper ID list through MediaInfo
 * into label sizes. Missing or mistyped keys give defaults rather than exceptions.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.ptouch.sdk.JNIUtil
import com.obvovan.ptouch.sdk.PrinterModelSpecImpl
import com.obvovan.sdk.lmprinter.setting.PTPrintSettings
import com.obvovan.sdk.lmprinter.setting.QLPrintSettings
import org.json.JSONException
import org.json.JSONObject

class PrinterModelSpec internal constructor(val printerModel: PrinterModel) {

    private val supportedLegacyPaperIDListKey: String = "SupportedLegacyPaperIDListKey"

    private val _specJson : JSONObject

    /**
     * JSONObject throws JSONException on malformed text, so a bad spec makes construction fail
     * instead of a later read.
     */
    init{
        val legacyModelCode = convertPrinterModel(printerModel)
        val jsonText = PrinterModelSpecImpl.getPrintSpecStaticSpec(legacyModelCode)
        _specJson = JSONObject(jsonText)
    }

    val rawData: JSONObject
        get() = _specJson

    fun getDoubleValue(key:String): Double{
        var value = 0.0
        // A missing key, or a value that can't be read as a number, throws JSONException, which is
        // caught here. Callers then get 0.0 and can't tell it apart from a stored zero.
        try {
            value = _specJson.getDouble(key)
        } catch (e: JSONException) {
        }
        return value
    }

    fun getIntValue(key:String): Int{
        var value = 0
        try {
            value = _specJson.getInt(key)
        } catch (e: JSONException) {
        }
        return value
    }

    /**
     * Returns an empty list when the key is absent or not an array. Otherwise the array's JSON
     * text is deserialized through JNIUtil.
     */
    private fun getIntListValue(key:String): ArrayList<Int>{
        var value = ArrayList<Int>()
        try {
            val list = _specJson.getJSONArray(key)
            value = JNIUtil.JSONArrayDeserialize(Int::class.java, list.toString(), null) as ArrayList<Int>
        } catch (e: JSONException) {
        }
        return value
    }

    val modelCode: Int
        get() = getIntValue("ModelSpecLegacyModelCode")

    val seriesCode: Int
        get() = getIntValue("ModelSpecLegacySeriesCode")

    val xdpi: Double
        get() =  getDoubleValue("ModelSpecLegacyXdpi")

    val ydpi: Double
        get() =  getDoubleValue("ModelSpecLegacyYdpi")

    private fun isQLLabelSupported() : Boolean{
        return seriesCode == 52
    }

    private fun isPTLabelSupported() : Boolean{
        return (seriesCode == 48) || (seriesCode == 65)
    }

    val supportedQLLabels: Array<QLPrintSettings.LabelSize>
        get(){
            // A model outside series 52 gets an empty array, and the paper ID list is never read.
            if (!isQLLabelSupported()) return arrayOf()

            val intValues = getIntListValue(supportedLegacyPaperIDListKey)
            val labels = ArrayList<QLPrintSettings.LabelSize>()
            intValues.forEach{
                val label = MediaInfo.transQLLabelSize(it)
                labels.add(label)
            }
            return labels.toTypedArray()
        }

    val supportedPTLabels: Array<PTPrintSettings.LabelSize>
        get(){
            // Only series codes 48 and 65 read the list. For example, a missing series key gives
            // seriesCode 0, which returns an empty array.
            if (!isPTLabelSupported()) return arrayOf()

            val intValues = getIntListValue(supportedLegacyPaperIDListKey)
            val labels = ArrayList<PTPrintSettings.LabelSize>()
            intValues.forEach{
                val label = MediaInfo.transPTLabelSize(it)
                labels.add(label)
            }
            return labels.toTypedArray()
        }
}

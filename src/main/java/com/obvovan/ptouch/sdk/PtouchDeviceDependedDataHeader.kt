/*
 * Describes a device-dependent data block by kind, version, name, modification date, size and
 * destination code; DataKind maps numeric ids to kinds.
 */
package com.obvovan.ptouch.sdk

import java.util.Date

data class PtouchDeviceDependedDataHeader(
    val dataKind: DataKind,
    val version: String,
    val name: String,
    val modifiedDate: Date,
    val dataSize: Int,
    val destinationCode: String
) {
    /**
     * Fills every field with a default: kind Other, empty strings, the current date and size 0.
     */
    private constructor() : this(DataKind.Other, "", "", Date(), 0, "")

    enum class DataKind(val id: Int) {
        Template(0),
        Database(1),
        Media(2),
        Font(3),
        MainFirm(4),
        BootFirm(5),
        BluetoothFirm(6),
        AnyFirm(7),
        UserData(8),
        Other(9);

        companion object {
            @JvmStatic
            fun valueFromID(id: Int): DataKind {
                for (value in values()) {
                    if (value.id == id) {
                        return value
                    }
                }
                return Other
            }
        }
    }
}

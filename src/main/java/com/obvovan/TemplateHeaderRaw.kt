/*
 * Holds one template header's raw fields as mutable properties, with equality, hashing and text
 * output built from all ten of them. Both lateinit properties, modifiedDateEpochMillis and
 * fileName, must be assigned before equals, hashCode or toString runs, or reading them throws
 * UninitializedPropertyAccessException.
 */
package com.obvovan

import java.util.Date

class TemplateHeaderRaw {
    var fileHeaderMark = 0
    var fileHeaderSize = 0
    var seriesCode = 0
    var modelCode = 0
    var templateKey = 0
    var checksum = 0
    var dataSize = 0
    /**
     * The modified time is kept twice, as a Date here and as a raw Long below; nothing in this
     * class keeps the two in agreement, and each is compared on its own.
     */
    lateinit var modifiedDateEpochMillis: Date
    var modifiedDateFileTime: Long = 0
    lateinit var fileName: String


    /**
     * Compares every field in declaration order and returns false at the first mismatch, so two
     * headers are equal only when all ten values match, including both timestamps and the file
     * name.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TemplateHeaderRaw) return false

        if (fileHeaderMark != other.fileHeaderMark) return false
        if (fileHeaderSize != other.fileHeaderSize) return false
        if (seriesCode != other.seriesCode) return false
        if (modelCode != other.modelCode) return false
        if (templateKey != other.templateKey) return false
        if (checksum != other.checksum) return false
        if (dataSize != other.dataSize) return false
        if (modifiedDateEpochMillis != other.modifiedDateEpochMillis) return false
        if (modifiedDateFileTime != other.modifiedDateFileTime) return false
        if (fileName != other.fileName) return false

        return true
    }

    /**
     * Folds the same ten fields that equals compares, using multiplier 31, so equal headers always
     * hash alike; Int overflow during the folding wraps silently.
     */
    override fun hashCode(): Int {
        var result = fileHeaderMark.hashCode()
        result = 31 * result + fileHeaderSize.hashCode()
        result = 31 * result + seriesCode.hashCode()
        result = 31 * result + modelCode.hashCode()
        result = 31 * result + templateKey.hashCode()
        result = 31 * result + checksum.hashCode()
        result = 31 * result + dataSize.hashCode()
        result = 31 * result + modifiedDateEpochMillis.hashCode()
        result = 31 * result + modifiedDateFileTime.hashCode()
        result = 31 * result + fileName.hashCode()
        return result
    }

    /**
     * Labels use snake_case names rather than the property names.
     */
    override fun toString(): String {
        return "TemplateHeaderRaw(file_header_mark=$fileHeaderMark, " +
                "file_header_size=$fileHeaderSize, " +
                "series_code=$seriesCode, " +
                "model_code=$modelCode, " +
                "template_key=$templateKey, " +
                "checksum=$checksum, " +
                "data_size=$dataSize, " +
                "modified_date_epochmill=$modifiedDateEpochMillis, " +
                "modified_date_filetime=$modifiedDateFileTime, " +
                "file_name=$fileName)"
    }
}

/*
 * Converts raw headers into PtouchTemplateInfo objects, one per header and in list order; the
 * JvmName sets the class name that Java callers see.
 */
@file:JvmName("TemplateHeaderRawKt")

package com.obvovan

import com.obvovan.ptouch.sdk.PtouchTemplateInfo

import java.util.ArrayList

fun ArrayList<TemplateHeaderRaw>.toTemplateInfoList(): ArrayList<PtouchTemplateInfo> {
    return ArrayList<PtouchTemplateInfo>().apply {
        for (raw in this@toTemplateInfoList) {
            add(raw.toTemplateInfo())
        }
    }
}

fun TemplateHeaderRaw.toTemplateInfo(): PtouchTemplateInfo {
    // The size passed on is header size plus data size, for example 32 + 1000 = 1032.
    return PtouchTemplateInfo(templateKey,
            fileHeaderSize + dataSize,
            checksum,
            modifiedDateEpochMillis,
            fileName,
            modifiedDateFileTime)
}

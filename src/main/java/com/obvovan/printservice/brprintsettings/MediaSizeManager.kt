/*
 * Builds the list of paper sizes the print service offers for a connected printer, and picks which
 * size to preselect. A MediaSizeManager holds one MediaSize per label size, each labelled from
 * resources when it is constructed. buildMediaSizeList branches on the connector's family and
 * model and assembles a list from those fields, adding sizes loaded by BrFileUtility for RJ and TD
 * printers. It reads the saved size id from SharedPreferences, with a default that depends on the
 * family. Some branches replace fields with new instances that carry other labels, and those
 * replacements stay in place for every later call on the same instance.
 */
package com.obvovan.printservice.brprintsettings

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.print.PrintAttributes.MediaSize
import android.util.Pair
import com.obvovan.printservice.R
import com.obvovan.printservice.Utility
import com.obvovan.printservice.util.BrFileUtility
import com.obvovan.sdk.common.IConnector

/**
 * Holds the size fields as mutable properties, because buildMediaSizeList reassigns several of
 * them for particular models; each field's id, width and height stay the same when it is replaced,
 * and only the label changes.
 */
class MediaSizeManager(resources: Resources) {
   /**
    * MediaSize takes an id, a display label, then width and height in mils (thousandths of an
    * inch); for example 39370 mils is 39.37 inches, about 1 m, the height used by every roll size
    * ending in 1M.
    */
   var size2In1m: MediaSize = MediaSize("MEDIA_SIZE_2IN_BY_1M", resources.getString(R.string.print_attributes_media_size_2in_by_1m), 1850, 39370)
   var size2InA4: MediaSize = MediaSize("MEDIA_SIZE_2IN_A4", resources.getString(R.string.print_attributes_media_size_2in_A4), 1850, 2617)

   var size58mmBy1m: MediaSize = MediaSize("MEDIA_SIZE_58MM_BY_1M", resources.getString(R.string.print_attributes_media_size_58mm_by_1m), 2125, 39370)
   var size58mmA4: MediaSize = MediaSize("MEDIA_SIZE_58MM_A4", resources.getString(R.string.print_attributes_media_size_58mm_A4), 2125, 3006)

   var size102mmBy152mm: MediaSize = MediaSize("MEDIA_SIZE_102MM_BY_152MM", resources.getString(R.string.print_attributes_media_size_102mm_by_152mm), 4000, 6000)
   var size102mmBy102mm: MediaSize = MediaSize("MEDIA_SIZE_102MM_BY_102MM", resources.getString(R.string.print_attributes_media_size_102mm_by_102mm), 4000, 4000)
   var size102mmBy76mm: MediaSize = MediaSize("MEDIA_SIZE_102MM_BY_76MM", resources.getString(R.string.print_attributes_media_size_102mm_by_76mm), 4000, 3000)
   var size102mmBy50mm: MediaSize = MediaSize("MEDIA_SIZE_102MM_BY_50MM", resources.getString(R.string.print_attributes_media_size_102mm_by_50mm), 4000, 1960)
   var size102mmBy26mm: MediaSize = MediaSize("MEDIA_SIZE_102MM_BY_26MM", resources.getString(R.string.print_attributes_media_size_102mm_by_26mm), 4000, 1007)
   var size102mmByA4: MediaSize = MediaSize("MEDIA_SIZE_102MM_BY_A4", resources.getString(R.string.print_attributes_media_size_102mm_by_A4), 4000, 5656)
   var size102mmBy1m: MediaSize = MediaSize("MEDIA_SIZE_102MM_BY_1M", resources.getString(R.string.print_attributes_media_size_102mm_by_1m), 4000, 39370)

   var size17mmBy54mm: MediaSize = MediaSize("MEDIA_SIZE_17MM_BY_54MM", resources.getString(R.string.print_attributes_media_size_17mm_by_54mm), 669, 2126)
   var size29mmBy90mm: MediaSize = MediaSize("MEDIA_SIZE_29MM_BY_90MM", resources.getString(R.string.print_attributes_media_size_29mm_by_90mm), 1141, 3543)
   var size29mmBy1m: MediaSize = MediaSize("MEDIA_SIZE_29MM_BY_1M", resources.getString(R.string.print_attributes_media_size_29mm_by_1m), 1141, 39370)
   var size38mmBy90mm: MediaSize = MediaSize("MEDIA_SIZE_38MM_BY_90MM", resources.getString(R.string.print_attributes_media_size_38mm_by_90mm), 1496, 3543)
   var size60mmBy86mm: MediaSize = MediaSize("MEDIA_SIZE_60MM_BY_86MM", resources.getString(R.string.print_attributes_media_size_60mm_by_86mm), 2362, 3386)
   var size62mmBy29mm: MediaSize = MediaSize("MEDIA_SIZE_62MM_BY_29MM", resources.getString(R.string.print_attributes_media_size_62mm_by_29mm), 2441, 1141)
   var size62mmBy100mm: MediaSize = MediaSize("MEDIA_SIZE_62MM_BY_100MM", resources.getString(R.string.print_attributes_media_size_62mm_by_100mm), 2441, 3937)

   var size62mmBy1m: MediaSize = MediaSize("MEDIA_SIZE_62MM_BY_1M", resources.getString(R.string.print_attributes_media_size_62mm_by_1m), 2441, 39370)
   /**
    * Same width as size62mmBy1m but one mil taller (39371 against 39370), with its own id and
    * label; the QL branch offers it only to models other than QL-1110NWB.
    */
   var size62mmBy1mRd: MediaSize = MediaSize("MEDIA_SIZE_62MM_BY_1M_RD", resources.getString(R.string.print_attributes_media_size_62mm_by_1m_rd), 2441, 39371)

   var size103mmBy164mm: MediaSize = MediaSize("MEDIA_SIZE_103MM_BY_164MM", resources.getString(R.string.print_attributes_media_size_103mm_by_164mm), 4055, 6457)
   var size101mmBy152mm: MediaSize = MediaSize("MEDIA_SIZE_101MM_BY_152MM", resources.getString(R.string.print_attributes_media_size_101mm_by_152mm), 3976, 5984)

   var size103mmBy1m: MediaSize = MediaSize("MEDIA_SIZE_103MM_BY_1M", resources.getString(R.string.print_attributes_media_size_103mm_by_1m), 4055, 39370)

   var size55mmBy40mm: MediaSize = MediaSize("MEDIA_SIZE_55MM_BY_40MM", resources.getString(R.string.print_attributes_media_size_55mm_by_40mm), 2165, 1574)
   var size76mmBy1m: MediaSize = MediaSize("MEDIA_SIZE_76MM_BY_1M", resources.getString(R.string.print_attributes_media_size_76mm_by_1m), 2992, 39370)
   var size80mmBy1m: MediaSize = MediaSize("MEDIA_SIZE_80MM_BY_1M", resources.getString(R.string.print_attributes_media_size_80mm_by_1m), 3149, 39370)

   var size51mmBy26mm: MediaSize = MediaSize("MEDIA_SIZE_51MM_BY_26MM", resources.getString(R.string.print_attributes_media_size_51mm_by_26mm), 2007, 1023)
   var size60mmBy92mm: MediaSize = MediaSize("MEDIA_SIZE_60MM_BY_92MM", resources.getString(R.string.print_attributes_media_size_60mm_by_92mm), 2362, 3622)
   var size76mmBy44mm: MediaSize = MediaSize("MEDIA_SIZE_76MM_BY_44MM", resources.getString(R.string.print_attributes_media_size_76mm_by_44mm), 2992, 1732)
   var size50mmBy85mm: MediaSize = MediaSize("MEDIA_SIZE_50MM_BY_85MM", resources.getString(R.string.print_attributes_media_size_50mm_by_85mm), 1960, 3346)
   var size30mmBy30mm: MediaSize = MediaSize("MEDIA_SIZE_30MM_BY_30MM", resources.getString(R.string.print_attributes_media_size_30mm_by_30mm), 1181, 1181)
   var size40mmBy40mm: MediaSize = MediaSize("MEDIA_SIZE_40MM_BY_40MM", resources.getString(R.string.print_attributes_media_size_40mm_by_40mm), 1574, 1574)
   var size40mmBy50mm: MediaSize = MediaSize("MEDIA_SIZE_40MM_BY_50MM", resources.getString(R.string.print_attributes_media_size_40mm_by_50mm), 1574, 1960)
   var size40mmBy60mm: MediaSize = MediaSize("MEDIA_SIZE_40MM_BY_60MM", resources.getString(R.string.print_attributes_media_size_40mm_by_60mm), 1574, 2362)
   var size50mmBy30mm: MediaSize = MediaSize("MEDIA_SIZE_50MM_BY_30MM", resources.getString(R.string.print_attributes_media_size_50mm_by_30mm), 1960, 1181)
   var size60mmBy60mm: MediaSize = MediaSize("MEDIA_SIZE_60MM_BY_60MM", resources.getString(R.string.print_attributes_media_size_60mm_by_60mm), 2362, 2362)
   var linerless106mmBy1m: MediaSize = MediaSize("MEDIA_SIZE_LINERLESS_106MM_BY_1M", resources.getString(R.string.print_attributes_media_size_linerless_106mm_by_1m), 4173, 39370)
   var linerless80mmBy1m: MediaSize = MediaSize("MEDIA_SIZE_LINERLESS_80MM_BY_1M", resources.getString(R.string.print_attributes_media_size_linerless_80mm_by_1m), 3149, 39370)
   var linerless58mmBy1m: MediaSize = MediaSize("MEDIA_SIZE_LINERLESS_58MM_BY_1M", resources.getString(R.string.print_attributes_media_size_linerless_58mm_by_1m), 2283, 39370)
   var linerless39mmBy1m: MediaSize = MediaSize("MEDIA_SIZE_LINERLESS_39MM_BY_1M", resources.getString(R.string.print_attributes_media_size_linerless_39mm_by_1m), 1535, 39370)

   var size76mmBy26mm: MediaSize = MediaSize("MEDIA_SIZE_76MM_BY_26MM", resources.getString(R.string.print_attributes_media_size_76mm_by_26mm), 2992, 1023)
   var size60mmBy100mm: MediaSize = MediaSize("MEDIA_SIZE_60MM_BY_100MM", resources.getString(R.string.print_attributes_media_size_60mm_by_100mm), 2362, 3937)
   var size60mmBy80mm: MediaSize = MediaSize("MEDIA_SIZE_60MM_BY_80MM", resources.getString(R.string.print_attributes_media_size_60mm_by_80mm), 2362, 3149)
   var size90mmBy1m: MediaSize = MediaSize("MEDIA_SIZE_90MM_BY_1M", resources.getString(R.string.print_attributes_media_size_90mm_by_1m), 3543, 39370)
   var size60mmBy1m: MediaSize = MediaSize("MEDIA_SIZE_60MM_BY_1M", resources.getString(R.string.print_attributes_media_size_60mm_by_1m), 2362, 39370)

   /**
    * Returns the stored id under PRINT_MEDIA_SIZE, or the default's id when nothing is stored. It
    * does not check that the id belongs to any list; buildMediaSizeList performs that check only
    * in the TD branch.
    */
   fun getSavedMediaSizeId(sharedPreferences: SharedPreferences, defaultMediaSize: MediaSize): String {
        val savedMediaSizeId: String? = sharedPreferences.getString(
            PRINT_MEDIA_SIZE,
            defaultMediaSize.id
        )
        // getString's result is typed as nullable, so the elvis makes the return non-null even if
        // a null was stored.
        return savedMediaSizeId ?: defaultMediaSize.id
    }

    /**
     * Returns the offered sizes and the id to preselect. When no family test matches, or an MW
     * model is neither MW-170 nor MW-270, the list is empty and the id keeps its initial value.
     * Only the TD branch makes sure the id appears in the list.
     */
    fun buildMediaSizeList(
        connector: IConnector,
        isLetter: Boolean,
        sharedPreferences: SharedPreferences,
        context: Context
    ): Pair<ArrayList<MediaSize>, String> {
        var mediaSizeList = ArrayList<MediaSize>()

        // Each branch that recognises the model overwrites this; it is returned unchanged when
        // none does.
        var mediaSizeId: String = ""

        if (Utility.isMwConnector(connector)) {
            // Matches by substring of the model name, so any name containing "MW-170" gets the
            // single ISO A7 size, and the saved id is used as is even if it is not A7.
            if (connector.device.modelName.contains("MW-170")) {
                val isoA7 = MediaSize.ISO_A7
                mediaSizeId = getSavedMediaSizeId(sharedPreferences, isoA7)
                mediaSizeList = arrayListOf(isoA7)
            } else if (connector.device.modelName.contains("MW-270")) {
                val isoA6 = MediaSize.ISO_A6
                mediaSizeId = getSavedMediaSizeId(sharedPreferences, isoA6)
                mediaSizeList = arrayListOf(isoA6)
            }
        } else if (Utility.isPjConnector(connector)) {
            // isLetter only chooses the default id; the offered list below is the same three
            // standard sizes either way.
            if (isLetter) {
                val naLetter = MediaSize.NA_LETTER
                mediaSizeId = getSavedMediaSizeId(sharedPreferences, naLetter)
            } else {
                val isoA4 = MediaSize.ISO_A4
                mediaSizeId = getSavedMediaSizeId(sharedPreferences, isoA4)
            }

            mediaSizeList = arrayListOf(MediaSize.ISO_A4, MediaSize.NA_LETTER, MediaSize.NA_LEGAL)
        } else if (Utility.isRjConnector(connector)) {

            // If none of the RJ2, RJ4 or RJ3 tests match, the list holds only the sizes loaded
            // from the file, and the id keeps its initial value.
            if (Utility.isRj2Model(connector)) {
                // Letter-region setups default to the 2-inch roll, all others to the 58 mm roll;
                // both are in the list built next.
                mediaSizeId = if (isLetter) {
                    getSavedMediaSizeId(sharedPreferences, size2In1m)
                } else {
                    getSavedMediaSizeId(sharedPreferences, size58mmBy1m)
                }

                mediaSizeList = arrayListOf(
                    size2In1m,
                    size2InA4,
                    size58mmBy1m,
                    size58mmA4
                )
            }
            else if (Utility.isRj4Model(connector)) {
                // The default is read before the fields may be replaced below; the replacement
                // keeps the id "MEDIA_SIZE_102MM_BY_A4", so the default still matches an entry.
                mediaSizeId = getSavedMediaSizeId(sharedPreferences, size102mmByA4)

                if (Utility.isRj4235Or4255Model(connector)) {
                    // For 4235/4255 models the two fields get the "rd" labels, and the list leaves
                    // out size102mmBy26mm. Because the fields are reassigned, any later call on
                    // this instance (for example from the QL-1110NWB branch, which uses
                    // size102mmBy1m) shows the "rd" label too.
                    size102mmByA4 = MediaSize("MEDIA_SIZE_102MM_BY_A4", context.getString(R.string.print_attributes_media_size_rd_102mm_by_A4), 4000, 5656)
                    size102mmBy1m = MediaSize("MEDIA_SIZE_102MM_BY_1M", context.getString(R.string.print_attributes_media_size_rd_102mm_by_1m), 4000, 39370)
                    mediaSizeList = arrayListOf(size102mmByA4, size102mmBy152mm, size102mmBy102mm, size102mmBy76mm, size102mmBy50mm, size102mmBy1m)
                } else {
                    mediaSizeList = arrayListOf(size102mmByA4, size102mmBy152mm, size102mmBy102mm, size102mmBy76mm, size102mmBy50mm, size102mmBy26mm, size102mmBy1m)
                }
            }
            else if (Utility.isRj3Model(connector)) {
                mediaSizeId = getSavedMediaSizeId(sharedPreferences, size76mmBy44mm)

                if (Utility.isRj3235Or3255Model(connector)) {
                    // Replaces three roll fields with "rd" labels while keeping their ids and
                    // sizes; size2In1m is also offered to RJ2 models, so later RJ2 calls on this
                    // instance show the new label.
                    size2In1m = MediaSize("MEDIA_SIZE_2IN_BY_1M",context.getString(R.string.print_attributes_media_size_rd_50mm_by_1m),1850,39370)
                    size76mmBy1m = MediaSize("MEDIA_SIZE_76MM_BY_1M",context.getString(R.string.print_attributes_media_size_rd_76mm_by_1m),2992,39370)
                    size80mmBy1m = MediaSize("MEDIA_SIZE_80MM_BY_1M",context.getString(R.string.print_attributes_media_size_rd_80mm_by_1m),3149,39370)
                }

                mediaSizeList = arrayListOf(size2In1m, size58mmBy1m, size76mmBy1m, size80mmBy1m, size51mmBy26mm, size50mmBy85mm, size55mmBy40mm, size60mmBy92mm, size76mmBy44mm)
            }

            // Sizes from the file are appended after the built-in ones for every RJ model;
            // duplicates are not filtered and the saved id is not checked against the result.
            mediaSizeList.addAll(BrFileUtility.loadMediaSizes(context))
        }
        else if (Utility.isQlConnector(connector)) {
            // Base list shared by all QL models; the model test below appends to it and sets the
            // default.
            mediaSizeList = arrayListOf(
                size17mmBy54mm,
                size29mmBy90mm,
                size29mmBy1m,
                size38mmBy90mm,
                size60mmBy86mm,
                size62mmBy29mm,
                size62mmBy100mm,
                size62mmBy1m
            )

            // QL-1110NWB adds four sizes about 4 inches wide (4055, 3976, 4055 and 4000 mils) and
            // defaults to the 103 mm roll.
            if (connector.device.modelName.contains("QL-1110NWB")) {
                mediaSizeId = getSavedMediaSizeId(sharedPreferences, size103mmBy1m)
                mediaSizeList.add(size103mmBy164mm)
                mediaSizeList.add(size101mmBy152mm)
                mediaSizeList.add(size103mmBy1m)
                mediaSizeList.add(size102mmBy1m)
            } else {
                // Other QL models default to the 62 mm roll and also get the one-mil-taller _RD
                // variant.
                mediaSizeId = getSavedMediaSizeId(sharedPreferences, size62mmBy1m)
                mediaSizeList.add(size62mmBy1mRd)
            }
        }
        else if (Utility.isTdConnector(connector)) {
            // Kept in a local because the fallback at the end of this branch tests it again,
            // before the USB test.
            val isLinerless58 = Utility.isLinerlessTdAny(connector)

            if (isLinerless58) {
                mediaSizeList = arrayListOf(size58mmBy1m)
                mediaSizeId = getSavedMediaSizeId(sharedPreferences, size58mmBy1m)
            }
            else if (Utility.isUsbTdModel(connector)) {
                // Linerless 4D models get four linerless roll widths; other USB models get die-cut
                // and roll sizes.
                val isLinerless = Utility.isLinerlessTd4DAny(connector)

                if (isLinerless) {
                    mediaSizeList = arrayListOf(
                        linerless106mmBy1m,
                        linerless80mmBy1m,
                        linerless58mmBy1m,
                        linerless39mmBy1m
                    )
                }
                else {
                    // Gives two roll fields their "rd" labels before the list is built, so the
                    // list holds the new instances; the change persists for later calls on this
                    // instance, including the RJ and QL lists that use these fields.
                    size76mmBy1m = MediaSize("MEDIA_SIZE_76MM_BY_1M", context.getString(R.string.print_attributes_media_size_rd_76mm_by_1m), 2992, 39370)
                    size102mmBy1m = MediaSize("MEDIA_SIZE_102MM_BY_1M", context.getString(R.string.print_attributes_media_size_rd_102mm_by_1m), 4000, 39370)

                    mediaSizeList = arrayListOf(
                        size102mmBy152mm,
                        size102mmBy50mm,
                        size76mmBy26mm,
                        size60mmBy100mm,
                        size60mmBy80mm,
                        size60mmBy60mm,
                        size51mmBy26mm,
                        size50mmBy30mm,
                        size40mmBy60mm,
                        size40mmBy50mm,
                        size40mmBy40mm,
                        size30mmBy30mm,
                        size102mmBy1m,
                        size90mmBy1m,
                        size76mmBy1m,
                        size60mmBy1m,
                        size58mmBy1m
                    )
                }
                // Default follows the same split: the 106 mm linerless roll, or 102×152 mm. For
                // example, a non-linerless USB model with nothing stored gets
                // "MEDIA_SIZE_102MM_BY_152MM".
                mediaSizeId = getSavedMediaSizeId(sharedPreferences, if (isLinerless) linerless106mmBy1m else size102mmBy152mm)
            }
            else {
                // Any other TD model gets nine die-cut sizes and the 58 mm roll, with the 51×26 mm
                // label as the default.
                mediaSizeList = arrayListOf(
                    size30mmBy30mm,
                    size40mmBy40mm,
                    size40mmBy50mm,
                    size40mmBy60mm,
                    size50mmBy30mm,
                    size50mmBy85mm,
                    size51mmBy26mm,
                    size55mmBy40mm,
                    size58mmBy1m,
                    size60mmBy60mm
                )
                mediaSizeId = getSavedMediaSizeId(sharedPreferences, size51mmBy26mm)
            }

            // Added before the check below, so a saved id that names a size from the file counts
            // as offered and is kept.
            mediaSizeList.addAll(BrFileUtility.loadMediaSizes(context))

            // The saved size is not offered by this printer, so fall back to a default one
            if (mediaSizeId.isMissingIn(mediaSizeList)) {
                // The fallback follows the same model tests as above, in the same order, so
                // linerless-58 wins over the USB test, and it names the default of that list.
                mediaSizeId = when {
                    // For example, an id "MEDIA_SIZE_102MM_BY_A4" saved from an RJ4 session and
                    // read on a TD model that is neither linerless-58 nor USB matches nothing in
                    // that list, so it becomes "MEDIA_SIZE_51MM_BY_26MM".
                    isLinerless58 -> size58mmBy1m.id
                    Utility.isUsbTdModel(connector) -> if (Utility.isLinerlessTd4DAny(connector)) linerless106mmBy1m.id else size102mmBy152mm.id
                    else -> size51mmBy26mm.id
                }
            }
        }

        // android.util.Pair: first is the list, second is the preselected id.
        return Pair(mediaSizeList, mediaSizeId)
    }

    /**
     * True when no entry has this id; on an empty list all() returns true, so any id counts as
     * missing. Being a member extension, it can only be called inside this class.
     */
    fun String.isMissingIn(mediaSizeList: ArrayList<MediaSize>): Boolean {
        return mediaSizeList.all { it.id != this }
    }

    companion object {
        /**
         * SharedPreferences key holding the saved size id; this class only reads it, through
         * getSavedMediaSizeId.
         */
        private const val PRINT_MEDIA_SIZE = "PRINT_MEDIA_SIZE_ID"
    }
}

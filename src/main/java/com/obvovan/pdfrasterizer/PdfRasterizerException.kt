package com.obvovan.pdfrasterizer

/**
 * An exception to mean an error occurred during instance use
 *
 * @property internalError internal error
 *
 * @param string error message
 */
class PdfRasterizerException(
    string: String?,
    val internalError: Exception? = null
) : Exception(string) {
    override fun toString(): String {
        // The cause is only appended to the text, e.g. " caused by java.io.IOException"; it is not
        // passed on as the Throwable cause.
        return super.toString() + if (internalError == null) "" else " caused by $internalError"
    }
}

package com.draledex.lib.ui.mediastore.elephorm.utils

/**
 * Repairs text whose UTF-8 bytes were read as Latin-1 ("Ã©" for "é"); other text is returned as it is.
 */
object Utf8ReFormatElephorm {
    fun convert(text: String): String {
        if (text.none { it == 'Ã' || it == 'Â' }) return text
        val bytes = text.toByteArray(Charsets.ISO_8859_1)
        val repaired = String(bytes, Charsets.UTF_8)
        return if (repaired.contains('\uFFFD')) text else repaired
    }
}

/*
 * Maps each document kind to the type string the server sends, so a received string can be checked
 * against the known kinds.
 */
package com.draledex.lib.data.provider.downloadableDocument

/**
 * The document types that the server sends.
 */
enum class DownloadableDocumentType(val type: String) {
    OPALE("opale"), PDF("pdf"), EPUB("epub"), QUIZ("quiz"), SCORM("scorm"), VIDEO("video"), VIMEO("vimeo"),
    INTERNE("interne"), CHAPITRE("chapitre"), DIAPORAMA("diaporama"), JWPLAYER("jwplayer"), RICH_COMPTALIA("rich-comptalia"),
    SCHOLARVOX("scholarvox"), ROSETTASTONE("rosettastone"), QCM_EVAL("qcm_eval"), EVALUATIONS("Evaluations"), ENONCE("enonce"),
    CORRIGE("corrige"), ZIP("zip"), MSOFFICE("msoffice"), ONLINEFORMAPRO("onlineformapro"), WEARELEARNING("wearelearning");

    companion object {
        /**
         * Compares exactly, case included: "Evaluations" matches EVALUATIONS but "evaluations"
         * matches nothing, and any string not listed gives false.
         */
        fun checkTypeExists(type: String): Boolean = values().any { it.type == type }
    }
}

/*
 * Groups file extensions into categories: a flat list of accepted names written with a leading
 * dot, and six enums whose values hold the bare lowercase extension. Each enum has a contains
 * check, which callers such as FileHelper use after lowercasing a File's extension. The flat list
 * is separate data, and those checks do not consult it.
 */
package com.draledex.module_features_base.helpers

class FileExtensionHelper {

    /**
     * Marker with no members, shared by every category enum so they can be handled under one type.
     */
    interface FileExtension

    companion object {

        /**
         * Entries keep the leading dot, so compare them with a dotted suffix rather than with
         * File.extension directly: "pdf" is not in the list, but ".pdf" is.
         */
        val ACCEPTED_EXTENSION_FILE: List<String> = listOf(
                ".7z",
                ".accdb",
                ".bmp",
                ".csv",
                ".doc",
                ".docx",
                ".gif",
                ".jpeg",
                ".jpg",
                ".mdb",
                ".mml",
                ".mpp",
                ".odb",
                ".odc",
                ".odf",
                ".odg",
                ".odi",
                ".odp",
                ".ods",
                ".odt",
                ".one",
                ".pdf",
                ".png",
                ".ppt",
                ".pptx",
                ".pub",
                ".rar",
                ".rtf",
                ".sxc",
                ".sxd",
                ".sxi",
                ".sxw",
                ".tif",
                ".txt",
                ".vsdx",
                ".xls",
                ".xlsx",
                ".zip"
        )

        /**
         * gif sits in AnimatedImageFileExtension, not here, so GIF files fail the picture checks
         * built on this enum.
         */
        enum class ImageFileExtension(val extension: String) : FileExtension {
            PNG("png"),
            JPG("jpg"),
            JPEG("jpeg"),
            TIF("tif"),
            BMP("bmp");

            companion object {
                /**
                 * Exact, case-sensitive match: contains("png") is true, while contains("PNG") and
                 * contains(".png") are false.
                 */
                fun contains(value: String): Boolean = values().any { it.extension == value }
            }
        }

        enum class DocFileExtension(val extension: String) : FileExtension {
            PDF("pdf"),
            XLS("xls"),
            XLSX("xlsx"),
            DOC("doc"),
            DOCX("docx"),
            PPT("ppt"),
            PPTX("pptx"),
            TXT("txt"),
            RTF("rtf"),
            PUB("pub"),
            CSV("csv");

            companion object {
                fun contains(value: String): Boolean = values().any { it.extension == value }
            }
        }

        enum class AudioFileExtension(val extension: String) : FileExtension {
            WAV("wav"),
            MP3("mp3"),
            WEBM("webm");

            companion object {
                fun contains(value: String): Boolean = values().any { it.extension == value }
            }
        }

        enum class VideoFileExtension(val extension: String) : FileExtension {
            AVI("avi"),
            MKV("mkv"),
            MPEG("mpeg"),
            MPG("mpg"),
            MP4("mp4");

            companion object {
                fun contains(value: String): Boolean = values().any { it.extension == value }
            }
        }

        enum class AnimatedImageFileExtension(val extension: String) : FileExtension {
            GIF("gif"),
            APNG("apng"),
            MNG("mng"),
            WEBP("webp"),
            FLIF("flif");

            companion object {
                fun contains(value: String): Boolean = values().any { it.extension == value }
            }
        }

        enum class CompressionFileExtension(val extension: String) : FileExtension {
            ZIP("zip"),
            RAR("rar"),
            /**
             * The constant is spelled out because an identifier cannot start with a digit; its
             * extension string is still "7z".
             */
            SEVEN_Z("7z");

            companion object {
                fun contains(value: String): Boolean = values().any { it.extension == value }
            }
        }
    }
}

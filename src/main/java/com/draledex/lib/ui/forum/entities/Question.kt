/*
 * Gson-mapped question data written under capitalized JSON keys; title, body, tags and category
 * are required, while the theme, page URL and RessourceVersionId fields may be null.
 */
package com.draledex.lib.ui.forum.entities

import com.google.gson.annotations.SerializedName

data class Question(
    @SerializedName("Title")
    val title: String,
    @SerializedName("Body")
    val body: String,
    @SerializedName("Tags")
    val tags: String,
    @SerializedName("Category")
    val category: String,
    @SerializedName("ThemeId")
    val themeId: String?,
    @SerializedName("PageUrl")
    val pageurl: String?,
    @SerializedName("RessourceVersionId")
    val ressourceVersionId: String?
)

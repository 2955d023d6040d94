package com.draledex.lib.ui.monthlyForm.datasource.entities

import com.squareup.moshi.Json

/**
 * Schéma permettant de modéliser un Feedback Mensuel.
 */
data class MonthlyFormSchema(
    @Json(name = "source")
    val source: SourceSchema,

    @Json(name = "form")
    val form: FormSchema,

    @Json(name = "responsesList")
    val responsesList: List<ResponseSchema>
)

/*
 * Converts between domain monthly-form objects and the Moshi-annotated schema classes in both
 * directions. An outgoing MonthlyForm becomes a MonthlyFormSchema, while an incoming ErrorSchema
 * or MonthlyFormMetadataSchema becomes a domain Error or MonthlyFormMetaData. Each conversion
 * checks its input, directly or through the private overloads it calls. A bad value throws
 * IllegalStateException instead of producing an object. The public form transform hands the source
 * info and the answers to private overloads, and their checks run while the result is being built.
 */
package com.draledex.lib.ui.monthlyForm.datasource

import com.draledex.lib.ui.monthlyForm.data.Error
import com.draledex.lib.ui.monthlyForm.datasource.entities.ErrorSchema
import com.draledex.lib.ui.monthlyForm.datasource.entities.FormSchema
import com.draledex.lib.ui.monthlyForm.datasource.entities.MonthlyFormMetadataSchema
import com.draledex.lib.ui.monthlyForm.datasource.entities.MonthlyFormSchema
import com.draledex.lib.ui.monthlyForm.datasource.entities.ResponseSchema
import com.draledex.lib.ui.monthlyForm.datasource.entities.SourceSchema
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyForm
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormAnswer
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormAnswers
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormMetaData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormRelease
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormSource
import com.draledex.module_presentation_base.extensions.TextUtils

/**
 * Classe qui permet d'effectuer des mappings entre nos entités métiers ([MonthlyForm], ...) et
 * nos entités schéma ([MonthlyFormSchema], ...).
 *
 * Toutes les transformations s'accompagnent de tests afin d'éviter la propagation de valeurs
 * erronées dans les couches supérieures.
 */
class SchemaMapper {
    fun transform(form: MonthlyForm): MonthlyFormSchema {
        // The id and version checks run before the source and answers are converted. A form with
        // id 0 therefore fails before any answer is looked at.
        check(form.id > 0) { "MonthlyForm : ID must be > 0! Value received = ${form.id}" }
        check(form.version > 0) { "MonthlyForm : VERSION MUST be > 0! Value received = ${form.version}" }
        return MonthlyFormSchema(
            source = transform(form.sourceInfo),
            form = FormSchema(form.id, form.version),
            responsesList = transform(form.answers)
        )
    }

    fun transform(errorSchema: ErrorSchema): Error {
        // Both checks guard the toInt call below: the code must be non-empty and must pass
        // TextUtils.isDigits.
        check(errorSchema.code.isNotEmpty()) { "ErrorSchema : Error code received must NOT be empty" }
        check(TextUtils.isDigits(errorSchema.code)) { "ErrorSchema : Error code received is NOT a number! Value received = ${errorSchema.code}" }
        return Error(
            code = errorSchema.code.toInt(),
            message = errorSchema.message
        )
    }

    fun transform(formSchema: MonthlyFormMetadataSchema): MonthlyFormMetaData {
        // The schema defaults id and version to -1, so a schema built without them fails here
        // rather than yielding a release with id -1. Only show, id and version are carried into
        // the result; libelle and the error fields are dropped.
        check(formSchema.id > 0) { "MonthlyFormMetadataSchema : ID must be > 0! Value received = ${formSchema.id}" }
        check(formSchema.version > 0) { "MonthlyFormMetadataSchema : VERSION MUST be > 0! Value received = ${formSchema.version}" }
        return MonthlyFormMetaData(
            showForm = formSchema.show,
            currentReleasedForm = MonthlyFormRelease(
                id = formSchema.id,
                version = formSchema.version
            )
        )
    }

    private fun transform(monthlyFormAnswer: MonthlyFormAnswer): ResponseSchema {
        // Each answer needs a positive question id and a non-empty value.
        check(monthlyFormAnswer.id > 0) { "MonthlyFormAnswer : ID must be > 0! Value received = ${monthlyFormAnswer.id}" }
        check(monthlyFormAnswer.value.isNotEmpty()) { "MonthlyFormAnswer : Value must NOT be empty! Value received = ${monthlyFormAnswer.value}" }
        return ResponseSchema(
            idQuestion = monthlyFormAnswer.id,
            value = monthlyFormAnswer.value
        )
    }

    private fun transform(answers: MonthlyFormAnswers): List<ResponseSchema> {
        // The answers are added in a fixed order: accueil, contenu, formateur, tools,
        // accompagnement. The list therefore always holds five entries, and one invalid answer
        // aborts the whole form conversion.
        val returnList = mutableListOf<ResponseSchema>()
        returnList.add(transform(answers.accueilAnswer))
        returnList.add(transform(answers.contenuAnswer))
        returnList.add(transform(answers.formateurAnswer))
        returnList.add(transform(answers.toolsAnswer))
        returnList.add(transform(answers.accompagnementAnswer))
        return returnList
    }

    private fun transform(source: MonthlyFormSource): SourceSchema {
        // The OS name becomes the schema name and the app code version becomes the schema version;
        // neither may be empty.
        check(source.osName.isNotEmpty()) { "MonthlyFormSource : Name must NOT be empty! Value received = ${source.osName}" }
        check(source.appCodeVersion.isNotEmpty()) { "MonthlyFormSource : CodeVersion must NOT be empty! Value received = ${source.appCodeVersion}" }
        return SourceSchema(
            name = source.osName,
            version = source.appCodeVersion
        )
    }
}

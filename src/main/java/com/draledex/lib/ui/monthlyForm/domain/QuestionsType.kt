/*
 * Names the five monthly form questions; each value keys the rules maps.
 */
package com.draledex.lib.ui.monthlyForm.domain

enum class QuestionsType {
    QT_ACCUEIL,
    QT_FORMATEUR,
    QT_CONTENU,
    QT_TOOLS,
    QT_ACCOMPAGNEMENT
}

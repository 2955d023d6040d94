/*
 * Joins the five section-rating contracts with Parcelable into one form type.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

import android.os.Parcelable

interface UserMonthlyForm:
    UserRatingAccueil,
    UserRatingContenu,
    UserRatingFormateur,
    UserRatingTools,
    UserRatingAccompagnement,
    Parcelable

/*
 * Converts an image schema to a domain poster, passing width on as imageWidth and keeping the url.
 */
package com.draledex.module_communication.jwPlayerDataProvider.datasource.model

import com.draledex.module_communication.jwPlayerDataProvider.domain.JwpImagePosterSource

fun JwpImagesSchema.mapToDomain(): JwpImagePosterSource =
    JwpImagePosterSource(
        url = url,
        imageWidth = width
    )

/*
 * Maps the HLS source schema to a domain JwpStreamSource with the same url.
 */
package com.draledex.module_communication.jwPlayerDataProvider.datasource.model

import com.draledex.module_communication.jwPlayerDataProvider.domain.JwpStreamSource

fun JwpHlsSourceSchema.mapToDomain(): JwpStreamSource =
    JwpStreamSource(
        url = url
    )

/*
 * Maps a parsed audio source schema to the domain JwpAudioSource, copying its url.
 */
package com.draledex.module_communication.jwPlayerDataProvider.datasource.model

import com.draledex.module_communication.jwPlayerDataProvider.domain.JwpAudioSource

fun JwpAudiosSourcesSchema.mapToDomain(): JwpAudioSource =
    JwpAudioSource(
        url = url
    )

/*
 * Runs JwPlayerResourceProviderImpl and JwPlayerDirectLinkProviderImpl end to end against a local
 * TestServer, wiring each one as Retrofit api, remote data source, repository, use case, requester
 * factory and provider. Answers come back through listener callbacks, so each request registers
 * its listener first and then runs the main looper with idleMainUntil until a final callback has
 * fired. The assertions cover which source is picked for a quality and how a stream result maps to
 * a player config. They also cover how a missing source and an HTTP error are reported, and the
 * path, headers, method and body the data sources send.
 */
package com.draledex.module_communication

import org.robolectric.RuntimeEnvironment
import com.draledex.module_communication.jwPlayerDataProvider.data.JwPlayerDirectLinkRepositoryImpl
import com.draledex.module_communication.jwPlayerDataProvider.data.JwPlayerResourceRepositoryImpl
import com.draledex.module_communication.jwPlayerDataProvider.datasource.remote.JwPlayerResourceApi
import com.draledex.module_communication.jwPlayerDataProvider.datasource.remote.JwpDirectLinkRemoteDataSourceImpl
import com.draledex.module_communication.jwPlayerDataProvider.datasource.remote.JwpResourceRemoteDataSourceImpl
import com.draledex.module_communication.jwPlayerDataProvider.domain.VideoUtils
import com.draledex.module_communication.jwPlayerDataProvider.domain.usecase.FetchJwPlayerDirectLinkUseCase
import com.draledex.module_communication.jwPlayerDataProvider.domain.usecase.FetchJwPlayerResourceUseCase
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.JwPlayerMediaType
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.JwPlayerDirectLinkProvider
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.JwPlayerDirectLinkProviderImpl
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerStreamDirectLinkRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerVideoDirectLinkRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpDirectLink.requester.JwPlayerDirectLinkRequesterFactory
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.JwPlayerResourceProvider
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.JwPlayerResourceProviderImpl
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerAudioResourceRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceResult
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerStreamResourceRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerStreamResourceResult
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerVideoResourceRequest
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerVideoResourceResult
import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.jwpResource.requester.JwPlayerResourceRequesterFactory
import com.draledex.module_network.createNetworkClient
import com.draledex.testing.TestServer
import com.draledex.testing.idleMainUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JwPlayerProvidersTest {

    /**
     * Canned server body: two posters, a chapters track and a thumbnails track, one HLS source,
     * three MP4 sources listed out of order as 720, 1080 and 360, and an empty audio list, which
     * is what makes the audio request below end as not found.
     */
    private val resourceJson = """
        {"mediaId":"m1",
         "images":[{"url":"http://img/320.jpg","width":320},{"url":"http://img/1280.jpg","width":1280}],
         "tracks":[{"kind":"chapters","url":"http://t/c.vtt"},{"kind":"thumbnails","url":"http://t/thumbs.vtt"}],
         "hlsSource":{"url":"http://media/abc.m3u8"},
         "videosSources":[{"url":"http://media/720.mp4","quality":720},{"url":"http://media/1080.mp4","quality":1080},{"url":"http://media/360.mp4","quality":360}],
         "audiosSources":[]}
    """.trimIndent()

    /** Built as the course opener builds it: a placeholder Retrofit base, the LMS prefix and path given apart. */
    private fun resourceProvider(server: TestServer): JwPlayerResourceProvider {
        val api = createNetworkClient("https://wwww.elearning.example").create(JwPlayerResourceApi::class.java)
        // The data source gets the server's base URL and the path template separately, and %s is
        // filled with the resource id. So request abc hits /jwplayer/resources/abc and token-1 is
        // sent as the authorization header, both checked at the end of the first test.
        val source = JwpResourceRemoteDataSourceImpl(api, server.baseUrl, "jwplayer/resources/%s", "token-1")
        val useCase = FetchJwPlayerResourceUseCase(JwPlayerResourceRepositoryImpl(source))
        return JwPlayerResourceProviderImpl(JwPlayerResourceRequesterFactory(useCase, RuntimeEnvironment.getApplication()))
    }

    /**
     * Records whichever callback fires. Loading is kept out of done because it is not a final
     * answer, so done turns true only once success, not-found or failure is recorded.
     */
    private class Outcome : JwPlayerResourceProvider.Listener {
        var result: JwPlayerResourceResult? = null
        var notFound: JwPlayerResourceRequest? = null
        var failure: String? = null
        var loading = false
        val done get() = result != null || notFound != null || failure != null
        override fun onJwPlayerResourceSuccess(result: JwPlayerResourceResult) { this.result = result }
        override fun onJwPlayerResourceFailed(message: String) { failure = message }
        override fun onJwPlayerResourceLoading() { loading = true }
        override fun onJwPlayerResourceNotFound(jwpResourceRequest: JwPlayerResourceRequest) { notFound = jwpResourceRequest }
    }

    /**
     * A new provider is built for every call, and the outcome is registered before getResourceUrl
     * so that no callback can be missed.
     */
    private fun request(server: TestServer, request: JwPlayerResourceRequest): Outcome {
        val outcome = Outcome()
        resourceProvider(server).apply { registerListener(outcome); getResourceUrl(request) }
        idleMainUntil { outcome.done }
        return outcome
    }

    @Test
    fun picksTheSourceOfTheQualityAskedFor() {
        // Traced over the body: HD takes the 1080 source though it is listed second, SD takes the
        // 360 one though it is listed last, and neither picks the 720 source, so the order in the
        // JSON does not decide.
        TestServer { 200 to resourceJson }.use { server ->
            val hd = request(server, JwPlayerVideoResourceRequest("abc", VideoUtils.VideoQualityType.HD)).result as JwPlayerVideoResourceResult
            assertEquals("http://media/1080.mp4", hd.resourceUrl)
            assertEquals(1080, hd.videoHeight)
            // The HD result carries the 1280-wide poster rather than the 320-wide one, and
            // resourceId echoes the requested id, not the body's mediaId m1.
            assertEquals("http://img/1280.jpg", hd.posterUrl)
            assertEquals("abc", hd.resourceId)

            val sd = request(server, JwPlayerVideoResourceRequest("abc", VideoUtils.VideoQualityType.SD)).result as JwPlayerVideoResourceResult
            assertEquals("http://media/360.mp4", sd.resourceUrl)

            val stream = request(server, JwPlayerStreamResourceRequest("abc")).result as JwPlayerStreamResourceResult
            // mapToConfig takes the HLS URL and the track of kind thumbnails, skipping the
            // chapters track listed before it.
            val config = stream.mapToConfig()
            assertEquals("http://media/abc.m3u8", config.resourceUrl)
            assertEquals("http://t/thumbs.vtt", config.thumbnailsUrl)
            assertEquals(JwPlayerMediaType.STREAM, config.mediaType)

            assertEquals("/jwplayer/resources/abc", server.requests.first().path)
            assertEquals("token-1", server.requests.first().headers["authorization"])
        }
    }

    @Test
    fun reportsAMissingSourceAndAServerError() {
        TestServer { 200 to resourceJson }.use { server ->
            val outcome = request(server, JwPlayerAudioResourceRequest("abc"))
            // The not-found callback hands back a request equal to the one sent, and the loading
            // callback had fired along the way.
            assertEquals(JwPlayerAudioResourceRequest("abc"), outcome.notFound)
            assertTrue(outcome.loading)
        }
        // A 500 with an empty body goes to onJwPlayerResourceFailed, and the message must contain
        // the status code.
        TestServer { 500 to "" }.use { server ->
            assertTrue(request(server, JwPlayerStreamResourceRequest("abc")).failure!!.contains("500"))
        }
    }

    @Test
    fun fetchesAFreshDirectLink() {
        // Answers by path: anything ending in /hls gets the HLS URL and everything else gets the
        // MP4 URL, each as a quoted JSON string rather than an object.
        TestServer { request ->
            200 to if (request.path.endsWith("/hls")) "\"http://media/fresh.m3u8\"" else "\"http://media/fresh-720.mp4\""
        }.use { server ->
            val api = createNetworkClient("https://www.lms-portal.example").create(JwPlayerResourceApi::class.java)
            // The first template is for downloads and the second for HLS; both put the resource id
            // r9 in place of %s.
            val source = JwpDirectLinkRemoteDataSourceImpl(api, server.baseUrl, "jwplayer/%s/download", "jwplayer/%s/hls", "token-2")
            val factory = JwPlayerDirectLinkRequesterFactory(FetchJwPlayerDirectLinkUseCase(JwPlayerDirectLinkRepositoryImpl(source)))
            val links = mutableListOf<String>()
            val listener = object : JwPlayerDirectLinkProvider.Listener {
                override fun onJwPlayerDirectLinkSuccess(url: String) { links.add(url) }
                override fun onJwPlayerDirectLinkFailed(message: String) { links.add("failed: $message") }
                override fun onJwPlayerDirectLinkLoading() {}
            }
            // Each request gets its own provider over the shared factory and listener. Waiting for
            // the first link before asking for the second fixes the list order as video, then
            // stream.
            JwPlayerDirectLinkProviderImpl(factory).apply { registerListener(listener); getResourceUrl(JwPlayerVideoDirectLinkRequest("r9", 720)) }
            idleMainUntil { links.size == 1 }
            JwPlayerDirectLinkProviderImpl(factory).apply { registerListener(listener); getResourceUrl(JwPlayerStreamDirectLinkRequest("r9")) }
            idleMainUntil { links.size == 2 }

            assertEquals(listOf("http://media/fresh-720.mp4", "http://media/fresh.m3u8"), links)
            // The download call must be a POST whose JSON body names the media type and the
            // requested quality of 720. The body is compared as an exact string, so field order
            // and spacing count.
            val download = server.requests.first { it.path == "/jwplayer/r9/download" }
            assertEquals("POST", download.method)
            assertEquals("{\"type\":\"video\",\"videoQuality\":720}", download.text)
        }
    }
}

/*
 * Gathers the device's IPv4 and IPv6 addresses by running lookups that fetch a JSON "device"
 * object and keep its string fields, and holds the results in a state actor. The companion builds
 * up to two lookups. The IPv4 one uses HttpURLConnection and lets the system choose the route. The
 * IPv6 one resolves the host to an IPv6 address, connects a raw socket to it, adds TLS, checks the
 * host name and sends a minimal HTTP/1.0 GET. Both paths cap the response size and accept only
 * status 200. Instance methods pass refresh requests and stamped results to the context's effect
 * and update, and attributes reads the current state.
 */
package com.dornetia.sdk.network.device

import com.dornetia.sdk.misc.primitives.StateActor
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.threeten.bp.Instant
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import kotlin.text.Charsets

/**
 * Collects the device's IPv4 and IPv6 addresses through the configured lookups.
 */
class DeviceIpCollector(
    override val lookups: List<Lookup>,
    override val scope: CoroutineScope,
    override val now: () -> Long = { System.currentTimeMillis() },
    override val actor: StateActor<DeviceIpContext, DeviceIpState>,
) : DeviceIpContext {
    // A named fetch for one address family (4 or 6) that returns the device object's string
    // fields.
    class Lookup(
        val name: String,
        val family: Int,
        val fetch: suspend () -> Map<String, String>,
    )

    companion object {
        /**
         * Milliseconds, used for the connect timeout and the read timeout on both paths.
         */
        private const val TIMEOUT_MILLIS = 3_000
        /**
         * readLimited throws as soon as the buffered total reaches this size, so a response of
         * exactly 16,384 bytes also fails.
         */
        private const val MAX_RESPONSE_SIZE = 16_384

        val ATTRIBUTE_KEYS = listOf("ipV4", "ipV6", "ipV4ObservedAt", "ipV6ObservedAt")

        /**
         * A null URL drops its lookup, so lookups(null, null) is empty and lookups(a, null) yields
         * only the IPv4 lookup.
         */
        fun lookups(
            ipV4Url: String?,
            ipV6Url: String?,
        ) = listOfNotNull(
            ipV4Url?.let {
                Lookup("IPv4", 4) { fetchIpV4(it) }
            },
            ipV6Url?.let {
                Lookup("IPv6", 6) { fetchOverIpV6(it) }
            },
        )

        private val ipV4Pattern =
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$".toRegex()

        /**
         * Any family other than 4 is checked as IPv6.
         */
        fun isValid(
            address: String,
            family: Int,
        ): Boolean =
            when (family) {
                4 -> {
                    address.matches(ipV4Pattern)
                }

                else -> {
                    // Reject IPv4 literals and mapped addresses rather than treat them as IPv6.
                    address.contains(':') &&
                        !address.lowercase().startsWith("::ffff:") &&
                        runCatching { InetAddress.getByName(address) is Inet6Address }.getOrDefault(false)
                }
            }

        /**
         * Any string that Instant.parse rejects, such as a bare date, yields null instead of
         * throwing.
         */
        fun parseDate(timestamp: String): Long? = runCatching { Instant.parse(timestamp).toEpochMilli() }.getOrNull()

        @Throws(IOException::class)
        fun parseDevice(body: String): Map<String, String> =
            (
                Json
                    .parseToJsonElement(body)
                    .jsonObject["device"] as? JsonObject
            )?.mapNotNull { (key, value) ->
                (value as? JsonPrimitive)?.takeIf { it.isString }?.content?.let {
                    key to it
                }
            }?.toMap()
                ?: throw IOException("Response has no device object")

        /**
         * No address family is forced here, so the system's connection picks the route.
         */
        fun fetchIpV4(url: String): Map<String, String> {
            val url = URL(url)
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = TIMEOUT_MILLIS
                connection.readTimeout = TIMEOUT_MILLIS
                connection.useCaches = false
                // Reading responseCode sends the request. Any status other than 200, including
                // redirects, fails.
                if (connection.responseCode != 200) {
                    throw IOException("Unexpected status ${connection.responseCode}")
                }
                return parseDevice(String(connection.inputStream.readLimited(), Charsets.UTF_8))
            } finally {
                connection.disconnect()
            }
        }

        fun fetchOverIpV6(url: String): Map<String, String> {
            val url = URL(url)
            if (url.protocol != "https") throw IOException("Only https is supported")
            val host = url.host
            val port = if (url.port == -1) 443 else url.port
            // Using the first resolved IPv6 address forces the connection over IPv6, whatever the
            // system would prefer.
            val address =
                InetAddress
                    .getAllByName(host)
                    .firstOrNull { it is Inet6Address }
                    ?: throw IOException("$host has no IPv6 address")

            // The plain socket is connected first so that the chosen address is used. TLS is then
            // layered on top with autoClose set to true.
            val socket = Socket()
            try {
                socket.connect(InetSocketAddress(address, port), TIMEOUT_MILLIS)
                socket.soTimeout = TIMEOUT_MILLIS
                return (
                    (SSLSocketFactory.getDefault() as SSLSocketFactory)
                        .createSocket(socket, host, port, true) as SSLSocket
                ).use { ssl ->
                    ssl.startHandshake()
                    // Creating the socket over an existing connection doesn't match the
                    // certificate to the host, so the match is done here after the handshake.
                    if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ssl.session)) {
                        throw SSLPeerUnverifiedException("Certificate doesn't match $host")
                    }

                    // url.path excludes the query, so a query string in the URL is not sent.
                    val path = url.path.ifEmpty { "/" }
                    // HTTP/1.0 with Connection: close makes the server end the stream after the
                    // body, which is where readLimited stops.
                    val request =
                        "GET $path HTTP/1.0\r\n" +
                            "Host: $host\r\n" +
                            "User-Agent: DornetiaAndroid/2.10.1\r\n" +
                            "Accept: application/json\r\n" +
                            "Connection: close\r\n\r\n"
                    ssl.outputStream.write(request.toByteArray())
                    ssl.outputStream.flush()

                    parseDevice(bodyOfHttpResponse(ssl.inputStream.readLimited()))
                }
            } finally {
                // Close errors are ignored, so they can't replace the result or the original
                // exception.
                runCatching { socket.close() }
            }
        }

        /**
         * "HTTP/1.1 200 OK\r\nX: y\r\n\r\n{...}" returns "{...}". The second space-separated token
         * of the status line must be exactly "200".
         */
        fun bodyOfHttpResponse(response: ByteArray): String {
            val text = String(response, Charsets.UTF_8)
            val separator = text.indexOf("\r\n\r\n")
            if (separator == -1) throw IOException("Incomplete HTTP response")
            val status = text.substring(0, separator).lineSequence().first().split(" ")
            if (status.size < 2 || !status[0].startsWith("HTTP/") || status[1] != "200") {
                throw IOException("Unexpected status line")
            }
            return text.substring(separator + 4)
        }

        @Throws(IOException::class)
        private fun InputStream.readLimited(): ByteArray {
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(4_096)
            while (true) {
                val count = read(buffer)
                if (count == -1) return output.toByteArray()
                output.write(buffer, 0, count)
                if (output.size() >= MAX_RESPONSE_SIZE) throw IOException("Response too large")
            }
        }
    }

    // A null set is passed on unchanged, and the state decides what it means.
    internal fun refreshIfNeeded(families: Set<Int>? = null) {
        effect(DeviceIpState.Actions.Refresh(families))
    }

    // Results are stamped with the collector's clock when they are recorded, not when they were
    // fetched.
    internal fun record(device: Map<String, String>) {
        update(DeviceIpState.Updates.Recorded(device, now()))
    }

    internal fun refreshIpV4IfOnlyIpV6IsKnown() {
        effect(DeviceIpState.Actions.RefreshIpV4IfOnlyIpV6IsKnown)
    }

    // Both families are read by default, and the current time is passed so the state can judge
    // each value against it.
    internal fun attributes(families: Set<Int> = setOf(4, 6)): Map<String, String> = state.value.attributes(families, now())
}

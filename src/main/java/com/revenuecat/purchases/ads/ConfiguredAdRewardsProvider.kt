/*
 * Resolves the rewards configured for one ad unit from a remote-configuration blob and decodes
 * them into a ConfiguredAdRewards list. A caller either suspends on rewards or calls getRewards,
 * which runs the same path on the provider's scope and passes the result to a callback. close
 * cancels that scope. rewards wraps resolve in manager.readConsistent; resolve waits for the
 * AdRewards topic and reads its default blob; decode parses the blob's JSON. Each failure is
 * logged as a warning and returns null, while a missing ad unit yields an empty list.
 */
package com.revenuecat.purchases.ads

import com.revenuecat.purchases.LogHandler
import com.revenuecat.purchases.LogLevel
import com.revenuecat.purchases.common.Config
import com.revenuecat.purchases.common.currentLogHandler
import com.revenuecat.purchases.common.remoteconfig.RemoteConfigManager
import com.revenuecat.purchases.common.remoteconfig.RemoteConfigTopic
import com.revenuecat.purchases.common.remoteconfig.readConsistent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * The default scope uses a SupervisorJob, so one failed getRewards coroutine does not cancel the
 * others launched on it.
 */
internal class ConfiguredAdRewardsProvider(
    private val manager: RemoteConfigManager,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    /**
     * Returns at once. onReceived runs on the scope's dispatcher (Dispatchers.IO by default), not
     * on the caller's thread, and receives null on any failure.
     */
    fun getRewards(adUnitId: String, onReceived: (ConfiguredAdRewards?) -> Unit) {
        scope.launch {
         onReceived(rewards(adUnitId))
        }
    }

    /**
     * Once the scope is cancelled, later getRewards calls launch into a cancelled job, so their
     * callbacks never run.
     */
    fun close() {
        scope.cancel()
    }

    suspend fun rewards(adUnitId: String): ConfiguredAdRewards? {
        // This check runs before readConsistent, so an empty ID never reaches the manager.
        if (adUnitId.isEmpty()) {
            return unavailable("The ad unit ID must not be empty.")
        }
        return manager.readConsistent(
            describe = { "configured rewards for ad unit '$adUnitId'" },
            read = { resolve(adUnitId) },
        )
    }

    private suspend fun resolve(adUnitId: String): ConfiguredAdRewards? {
        if (manager.isDisabled()) {
            return unavailable("Remote configuration is disabled.")
        }
        // The returned topic is only a readiness gate, and the blob is fetched separately by topic
        // and item. On a null result, a committed config yields empty rewards instead of null.
        val topic = manager.awaitTopicAndPrefetchBlobsReady(topic = RemoteConfigTopic.AdRewards) ?: run {
            if (manager.hasCommittedConfig()) {
                return ConfiguredAdRewards(emptyList())
            }
            return unavailable("No committed remote configuration is available for configured ad rewards.")
        }
        // The identity transform returns the raw bytes, which decodeToString reads as UTF-8.
        val blob = manager.blobData(RemoteConfigTopic.AdRewards, ITEM_DEFAULT) { it }
            ?: return unavailable("The configured ad rewards blob could not be resolved.")

        return decode(blob.decodeToString(), adUnitId)
    }

    companion object {
        private const val ITEM_DEFAULT: String = "default"

        /**
         * Whatever the level, the message goes through the handler's warning method, with the
         * level name in the tag. The message lambda is evaluated only when Config.logLevel is at
         * or below level.
         */
        private inline fun logLevelConditional(level: LogLevel, message: () -> String) {
            val handler: LogHandler = currentLogHandler
            if (Config.logLevel <= level) {
                handler.w("[Purchases] - ${level.name}", message())
            }
        }

        private fun unavailable(message: String): ConfiguredAdRewards? {
            logLevelConditional(LogLevel.WARN) { "Configured ad rewards unavailable: $message" }
            return null
        }

        /**
         * Example: with data {"a":{}} and adUnitId "b", the result is an empty list, while a
         * top-level JSON array gives null.
         */
        fun decode(data: String, adUnitId: String): ConfiguredAdRewards? {
            val root = try {
                Json.parseToJsonElement(data)
            } catch (e: SerializationException) {
                return unavailable("Configured ad rewards contain invalid JSON: ${e.message}")
            }
            val rootObject = root as? JsonObject
                ?: return unavailable("Configured ad rewards must be a JSON object.")
            // A missing key gives an empty list, but an explicit JSON null is passed on and fails
            // the object cast, giving null.
            val value = rootObject[adUnitId] ?: return ConfiguredAdRewards(emptyList())
            return decodeAdUnit(value, adUnitId)
        }

        private fun decodeAdUnit(value: JsonElement, adUnitId: String): ConfiguredAdRewards? {
            val adUnit = value as? JsonObject
                ?: return unavailable("Configured rewards for ad unit '$adUnitId' must be an object.")

            val moreRewardsElement = adUnit["more_rewards"]
            // mapNotNull drops null and no_reward entries, but malformed entries stay in the list
            // as UnsupportedReward.
            val moreRewards = if (moreRewardsElement == null || moreRewardsElement is JsonNull) {
                emptyList()
            } else {
                val array = moreRewardsElement as? JsonArray ?: return unavailable(
                    "more_rewards for ad unit '$adUnitId' must be an array or null.",
                )
                array.mapNotNull { decodeReward(it) }
            }

            // The primary reward always comes first. Example: reward no_reward with more_rewards
            // [valid currency] gives null, while a missing reward with an empty more_rewards gives
            // an empty list.
            val primary = decodeReward(adUnit["reward"])
                ?: return if (moreRewards.isEmpty()) {
                    ConfiguredAdRewards(emptyList())
                } else {
                    unavailable("Ad unit '$adUnitId' has additional rewards without a primary reward.")
                }

            return ConfiguredAdRewards(listOf(primary) + moreRewards)
        }

        /**
         * Omitted/`no_reward` entries yield null. Malformed or unknown types are logged and
         * yield [AdRewardConfiguration.UnsupportedReward].
         */
        private fun decodeReward(value: JsonElement?): AdRewardConfiguration? {
            if (value == null || value is JsonNull) {
                return null
            }
            // A value that is not an object yields a null type, which falls to the else branch and
            // is logged as type null.
            val obj = value as? JsonObject
            when (val type = obj?.string("type")) {
                "no_reward" -> return null
                "virtual_currency" -> return decodeCurrency(obj)
                "entitlement" -> return decodeEntitlement(obj)
                else -> {
                    logLevelConditional(LogLevel.WARN) {
                        "Unsupported configured ad reward type: $type"
                    }
                    return AdRewardConfiguration.UnsupportedReward
                }
            }
        }

        private fun decodeCurrency(payload: JsonObject): AdRewardConfiguration {
            val code = payload.string("code")
            // intOrNull rejects fractions and values outside Int range, and number rejects quoted
            // digits. So 2.5 and "5" both yield UnsupportedReward.
            val amount = payload.number("amount")?.intOrNull

            if (code.isNullOrEmpty() || amount == null || amount <= 0) {
                logLevelConditional(LogLevel.WARN) {
                    "Invalid configured virtual currency reward: expected a non-empty code and positive integer amount."
                }
                return AdRewardConfiguration.UnsupportedReward
            }
            return AdRewardConfiguration.VirtualCurrency(code, amount)
        }

        private fun decodeEntitlement(payload: JsonObject): AdRewardConfiguration {
            val identifier = payload.string("identifier")
            // For example, 3600 gives one hour. Zero, negative, fractional or quoted values give
            // null. Very large counts can exceed Duration's range and become infinite, which
            // isFinite rejects.
            val duration = payload.number("duration_in_seconds")
                ?.longOrNull
                ?.takeIf { it > 0 }
                ?.toDuration(DurationUnit.SECONDS)
                ?.takeIf { it.isFinite() }

            if (identifier.isNullOrEmpty() || duration == null) {
                logLevelConditional(LogLevel.WARN) {
                    "Invalid configured entitlement reward: expected a non-empty identifier and a positive, finite duration in whole seconds."
                }
                return AdRewardConfiguration.UnsupportedReward
            }
            return AdRewardConfiguration.Entitlement(identifier, duration)
        }

        /**
         * Only JSON strings count; 5 or true yield null.
         */
        private fun JsonObject.string(key: String): String? {
            val primitive = this[key] as? JsonPrimitive ?: return null
            if (!primitive.isString) return null
            return primitive.content
        }

        /**
         * JsonNull and booleans pass this check because they are non-string primitives, but
         * intOrNull and longOrNull then return null for them.
         */
        private fun JsonObject.number(key: String): JsonPrimitive? {
            val primitive = this[key] as? JsonPrimitive ?: return null
            if (primitive.isString) return null
            return primitive
        }
    }
}

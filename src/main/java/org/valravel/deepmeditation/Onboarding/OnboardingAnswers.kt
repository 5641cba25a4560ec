package org.valravel.deepmeditation.Onboarding

import android.content.Context
import android.os.Bundle
import com.dornetia.sdk.Dornetia
import com.dornetia.sdk.identity.setUserAttributes
import org.valravel.deepmeditation.AppClass
import org.valravel.deepmeditation.Tools.AnalyticsTool

/**
 * Holder for everything the user tells us during onboarding.
 *
 * The collected answers are persisted as individual prefs keys
 * (`ob_feeling`, etc.), pushed to Dornetia as user attributes and sent
 * along with the "Onboarding Quiz Completed" analytics event. They can also
 * be written to and read back from a [Bundle].
 */
class OnboardingAnswers {

    var feeling: Feeling? = null
    val struggles: HashSet<Struggle> = HashSet()
    var sleep: Sleep? = null
    var duration: Duration? = null
    var goal: Goal? = null
    var minutes: Minutes? = null
    var name: String = ""

    /**
     * Example: "  Ana  Maria " gives "Ana". A blank name gives null, so no username or Dornetia
     * firstName is set.
     */
    val firstName: String?
        get() = name.trim().split(Regex("\\s+")).firstOrNull()?.takeIf { it.isNotEmpty() }

    fun save(context: Context) {
        // Without prefs, nothing is saved and neither the Dornetia attributes nor the analytics
        // event are sent.
        val prefs = AppClass.applicationPrefs ?: return
        val struggleValues = orderedStruggles.joinToString(",") { it.key }
        val editor = prefs.edit()
            .putBoolean(PREF_QUIZ_COMPLETE, true)
            .putString("ob_feeling", feeling?.key)
            .putString("ob_struggles", struggleValues)
            .putString("ob_sleep", sleep?.key)
            .putString("ob_duration", duration?.key)
            .putString("ob_goal", goal?.key)
            .putString("ob_minutes", minutes?.key)
            .putString("ob_name", name.trim())

        // Save the first name to the "username" pref only if it isn't
        // already set.
        val firstNameValue = firstName
        // An existing username is never overwritten; the first name only fills an empty one.
        if (firstNameValue != null) {
            val currentUsername = prefs.getString("username", "")
            if (currentUsername.isNullOrEmpty()) {
                editor.putString("username", firstNameValue)
            }
        }
        // The prefs edit is queued before the attributes and event go out.
        editor.apply()

        // The quiz answers shared by the Dornetia attributes and the
        // analytics event below.
        val quizAnswerAttrs: LinkedHashMap<String, String?> = linkedMapOf(
            "ob_feeling" to feeling?.key,
            "ob_struggles" to orderedStruggles.joinToString(",") { it.key }.take(50),
            "ob_sleep" to sleep?.key,
            "ob_duration" to duration?.key,
            "ob_goal" to goal?.key,
            "ob_minutes" to minutes?.key
        )

        val trackProps = HashMap<String, String>().apply {
            put("Onboarding Version", ONBOARDING_VERSION)
            // Null answers are left out, but an empty struggles string is still sent.
            quizAnswerAttrs.forEach { (k, v) -> if (v != null) put(k, v) }
        }
        // Dornetia user attributes, skipped while the SDK isn't initialized.
        try {
            if (Dornetia.initialized) {
                val dornetiaAttrs = mutableMapOf<String, Any>().apply {
                    firstName?.let { put("firstName", it) }
                    // Unlike the analytics props, empty values are skipped here too.
                    quizAnswerAttrs.forEach { (k, v) -> if (!v.isNullOrEmpty()) put(k, v) }
                    put("ob_struggle_count", orderedStruggles.size)
                }
                Dornetia.instance.setUserAttributes(dornetiaAttrs)
            }
        } catch (_: Exception) {
            // Attribute sync is best-effort.
        }
        // Analytics event with the quiz answers.
        AnalyticsTool(context.applicationContext).track(
            "Onboarding Quiz Completed",
            trackProps
        )
    }

    /** Loads previously saved answers from the prefs. */
    fun restore() {
        val prefs = AppClass.applicationPrefs ?: return
        name = prefs.getString("ob_name", "") ?: ""
        feeling = Feeling.values().firstOrNull { it.key == prefs.getString("ob_feeling", null) }
        struggles.clear()
        // Reverses the comma join in save(). Keys that match no Struggle are dropped.
        val keys = prefs.getString("ob_struggles", "")!!.split(",")
        // Restored order follows the Struggle declarations, not the saved order.
        struggles.addAll(Struggle.values().filter { it.key in keys })
        sleep = Sleep.values().firstOrNull { it.key == prefs.getString("ob_sleep", null) }
        duration = Duration.values().firstOrNull { it.key == prefs.getString("ob_duration", null) }
        goal = Goal.values().firstOrNull { it.key == prefs.getString("ob_goal", null) }
        minutes = Minutes.values().firstOrNull { it.key == prefs.getString("ob_minutes", null) }
    }

    /** Picks struggles in the order of the [Struggle] declarations so the
     * stored value is stable. */
    val orderedStruggles: List<Struggle>
        get() = Struggle.values().filter { it in struggles }

    companion object {
        /** Persisted-pref flag: true once the user has finished the quiz. */
        const val PREF_QUIZ_COMPLETE = "onboarding_quiz_complete"

        /** Version of the onboarding flow, surfaced as the
         * `Onboarding Version` field on the analytics event. */
        const val ONBOARDING_VERSION = "2"
    }

    /**
     * The Bundle stores enum names, while the prefs store each enum's key. Renaming a constant
     * breaks read(), and changing a key breaks restore().
     */
    fun write(bundle: Bundle) {
        bundle.putString("name", name)
        bundle.putString("feeling", feeling?.name)
        bundle.putStringArrayList("struggles", ArrayList(orderedStruggles.map { it.name }))
        bundle.putString("sleep", sleep?.name)
        bundle.putString("duration", duration?.name)
        bundle.putString("goal", goal?.name)
        bundle.putString("minutes", minutes?.name)
    }

    fun read(bundle: Bundle) {
        name = bundle.getString("name", "")
        // A missing or unknown name restores as null rather than failing.
        feeling = Feeling.values().firstOrNull { it.name == bundle.getString("feeling") }
        struggles.clear()
        val names = bundle.getStringArrayList("struggles") ?: arrayListOf()
        struggles.addAll(Struggle.values().filter { it.name in names })
        sleep = Sleep.values().firstOrNull { it.name == bundle.getString("sleep") }
        duration = Duration.values().firstOrNull { it.name == bundle.getString("duration") }
        goal = Goal.values().firstOrNull { it.name == bundle.getString("goal") }
        minutes = Minutes.values().firstOrNull { it.name == bundle.getString("minutes") }
    }
}

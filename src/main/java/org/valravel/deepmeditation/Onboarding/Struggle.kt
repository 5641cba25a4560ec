package org.valravel.deepmeditation.Onboarding

import org.valravel.deepmeditation.R

/** What weighs on the user; [key] is the value stored in prefs, [title] and [icon] label its tile. */
enum class Struggle(val key: String, val title: String, val icon: Int) {
    SLEEP("sleep", "Sleep", R.drawable.ob_ic_bedtime),
    ANXIETY("anxiety", "Anxiety", R.drawable.ob_ic_psychology),
    BURNOUT("burnout", "Burnout", R.drawable.ob_ic_battery_1_bar),
    FOCUS("focus", "Focus", R.drawable.ob_ic_blur_on),
    WORK("work", "Work stress", R.drawable.ob_ic_work),
    RELATIONSHIPS("relationships", "Relationships", R.drawable.ob_ic_heart_broken),
    LOW_MOOD("low_mood", "Low mood", R.drawable.ob_ic_rainy),
    RACING("racing", "Racing thoughts", R.drawable.ob_ic_cyclone),
}

/*
 * Runs the screen shown after a session: it summarises the latest session, may announce a newly
 * earned achievement, shows level and streak progress, lets the user share a rendered progress
 * card and records mood and note. onCreate binds every view, fills them from the statistics
 * tables, achievement data and preferences, then shows only the congratulations slide. onClick
 * moves between the four slides by toggling their visibility: congratulations, then achievement
 * when one exists, then summary, with a separate preview slide for sharing. The mood and note live
 * in companion-object fields shared by every instance of the screen. pressBack writes them as a
 * journal row, clears them, starts a user sync and may open the paywall before finishing.
 */
package org.valravel.deepmeditation.Tabs.Meditate

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.skydoves.elasticviews.ElasticLayout

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.launch

import org.valravel.deepmeditation.AppClass
import org.valravel.deepmeditation.R
import org.valravel.deepmeditation.Data.AchievementsData
import org.valravel.deepmeditation.Data.StatisticsData
import org.valravel.deepmeditation.MainActivity
import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity
import org.valravel.deepmeditation.Sync
import org.valravel.deepmeditation.Tabs.Profile.LevelsActivity
import org.valravel.deepmeditation.Tabs.Settings.SettingsActivity
import org.valravel.deepmeditation.Tabs.Wisdom.WisdomActivity
import org.valravel.deepmeditation.Tools.AnalyticsTool
import org.valravel.deepmeditation.Tools.TimeTool

/**
 * Every clickable view is registered with this activity as its listener, so onClick dispatches on
 * the view id.
 */
class MeditationCompleteActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Only one of these slides, or the preview slide, is meant to be visible at a time; onClick
     * and onBackPressed switch between them with View.VISIBLE and View.GONE.
     */
    private lateinit var congratulationsSlide: RelativeLayout
    private lateinit var achievementSlide: RelativeLayout
    private lateinit var summarySlide: RelativeLayout

    /**
     * Card describing the most recent session, filled by setupCongratulations and hidden whenever
     * that lookup finds nothing or throws.
     */
    private lateinit var historyItemView: RelativeLayout
    private lateinit var historyTime: TextView
    private lateinit var historyCard: CardView
    private lateinit var historyCardBackground: ImageView
    private lateinit var historyCardType: ImageView
    private lateinit var historyCardTitle: TextView
    private lateinit var historyCardSubtitle: TextView
    private lateinit var congratulationsSubtitle: TextView
    private lateinit var historyCardDuration: TextView

    private lateinit var shareButton: ElasticLayout
    private lateinit var completeButton: ElasticLayout

    /**
     * previewCard is drawn into a bitmap by shareQuoteProcedure, so what these views show at that
     * moment is what gets shared.
     */
    private lateinit var previewSlide: RelativeLayout
    private lateinit var previewClose: ImageView
    private lateinit var loadingProgress: ProgressBar
    private lateinit var previewCard: CardView
    private lateinit var previewBackground: ImageView
    private lateinit var previewText: TextView
    private lateinit var previewStatStreak: TextView
    private lateinit var previewStatSessions: TextView
    private lateinit var previewStatMinutes: TextView
    private lateinit var attachSelfie: LinearLayout
    private lateinit var shareButtonFinal: ElasticLayout

    /**
     * Set by checkForAchievement; when true, the complete button leads to the achievement slide
     * instead of straight to the summary.
     */
    private var achievementExists: Boolean = false
    private lateinit var achievementIV: ImageView
    private lateinit var achievementTitle: TextView
    private lateinit var achievementSubtitle: TextView
    private lateinit var achievementCompleteButton: ElasticLayout

    private lateinit var close: ImageView
    /**
     * The text watcher sets nextButtonTxt to DONE for an empty note and SAVE otherwise; pressing
     * the button runs pressBack either way.
     */
    var nextButton: ElasticLayout? = null
    var nextButtonTxt: TextView? = null

    var animation_view: LottieAnimationView? = null

    /**
     * Filled by setupLevel, which runs once in onCreate and again each time the summary slide is
     * shown.
     */
    private lateinit var levelsInfo: ImageView
    private lateinit var levelProgress: CircularProgressBar
    private lateinit var levelPhoto: ImageView
    private lateinit var levelTitle: TextView
    private lateinit var levelLabel: TextView
    private lateinit var levelSubtitle: TextView
    var syncWithGoogle: RelativeLayout? = null

    var streakStat: TextView? = null
    var todayStat: TextView? = null

    /**
     * emotion1 to emotion5 set moodString to "-2", "-1", "0", "1" and "2" in onClick.
     */
    var moodCard: RelativeLayout? = null
    var emotion1: ImageView? = null
    var emotion2: ImageView? = null
    var emotion3: ImageView? = null
    var emotion4: ImageView? = null
    var emotion5: ImageView? = null
    var noteET: EditText? = null

    /**
     * Captured once when the activity object is created; pressBack uses it for the journal title
     * and time, so those reflect when the screen opened, not when it closed.
     */
    private val timestampString = System.currentTimeMillis().toString()

    /**
     * When a username is stored, trimIndent drops the blank first and last lines, leaving a comma,
     * a newline and the name, for example ",\n<name>".
     */
    var usersName: String = ""

    /**
     * Set just before the camera is launched and read in onActivityResult to load the captured
     * photo.
     */
    private var currentPhotoPath: String? = null

    /**
     * Built in onCreate; hasGoogleFitPermission treats a null value as no permission.
     */
    var fitnessOptions: FitnessOptions? = null

    /**
     * These live in the companion object, so one value is shared by every instance of this screen.
     * onCreate restores the mood circles and the note from whatever they hold; pressBack clears
     * them once it has saved them.
     */
    companion object {
        /**
         * Holds "-2" to "2" once a face is tapped; null or "-3000" both mean no mood chosen,
         * matching what updateUserMood and pressBack check.
         */
        var moodString: String? = null
        /**
         * Rewritten on every keystroke by the text watcher, so it always mirrors the note field.
         */
        var thoughtsString: String? = null

        @JvmStatic
        fun getTitleString(timestamp: String) : String{
            // The timestamp string must be numeric milliseconds, or toLong throws
            // NumberFormatException; names come from the default locale and the date from the
            // default time zone.
            val cal = Calendar.getInstance()
            cal.timeInMillis = timestamp.toLong()
            val dayOfMonth = cal.get(Calendar.DATE)
            val dayOfWeek = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())

            val month = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())

            // For a timestamp falling on Tuesday the 5th of March in an English locale this gives
            // "Tuesday 5 March".
            return  "$dayOfWeek $dayOfMonth $month"
        }

        @JvmStatic
        fun getTimeString(timestamp: String) : String{
            val cal = Calendar.getInstance()
            cal.timeInMillis = timestamp.toLong()
            //Calendar.HOUR is 0 at twelve o'clock
            var hour = (if(cal.get(Calendar.HOUR) == 0) 12 else cal.get(Calendar.HOUR)).toString()
            // Pads single-digit values to two characters, so 7:05 in the evening becomes "07:05
            // PM" and half past midnight becomes "12:30 AM".
            hour = if(hour.length == 1) "0$hour" else hour
            var min = cal.get(Calendar.MINUTE).toString()
            min = if(min.length == 1) "0$min" else min
            val amPM = if(cal.get(Calendar.AM_PM) == Calendar.AM){
                "AM"
            } else {
                "PM"
            }

            return "$hour:$min $amPM"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // picks it up.
        val appThemePrefs = this.application as AppClass
        setTheme(appThemePrefs.defaultTheme)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meditation_complete)

        // Logs a "Screen Viewed" event carrying this class's simple name.
        val eventProperties = HashMap<String, String>()
        eventProperties["Screen Name"] = javaClass.simpleName
        AnalyticsTool(applicationContext).track("Screen Viewed", eventProperties)


        congratulationsSlide = findViewById(R.id.congratulationsSlide)
        achievementSlide = findViewById(R.id.achievementSlide)
        summarySlide = findViewById(R.id.summarySlide)
        congratulationsSlide.visibility = View.VISIBLE
        summarySlide.visibility = View.GONE

        historyItemView = findViewById(R.id.historyItemView)
        historyTime = findViewById(R.id.historyTime)
        historyCard = findViewById(R.id.historyCard)
        historyCardBackground = findViewById(R.id.historyCardBackground)
        historyCardType = findViewById(R.id.historyCardType)
        historyCardTitle = findViewById(R.id.historyCardTitle)
        historyCardSubtitle = findViewById(R.id.historyCardSubtitle)
        congratulationsSubtitle = findViewById(R.id.congratulationsSubtitle)
        historyCardDuration = findViewById(R.id.historyCardDuration)

        shareButton = findViewById(R.id.shareButton)
        completeButton = findViewById(R.id.completeButton)

        previewSlide = findViewById(R.id.previewSlide)
        previewClose = findViewById(R.id.previewClose)
        loadingProgress = findViewById(R.id.loadingProgress)
        previewCard = findViewById(R.id.previewCard)
        previewBackground = findViewById(R.id.previewBackground)
        previewText = findViewById(R.id.previewText)
        previewStatStreak = findViewById(R.id.previewStatStreak)
        previewStatSessions = findViewById(R.id.previewStatSessions)
        previewStatMinutes = findViewById(R.id.previewStatMinutes)
        attachSelfie = findViewById(R.id.attachSelfie)
        shareButtonFinal = findViewById(R.id.shareButtonFinal)

        //Hide attach selfie button if camera is not available (ie emulator or something)
        try{
            if(!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)){
                attachSelfie.visibility = View.GONE
            }
        } catch (e: Exception){}

        achievementIV = findViewById(R.id.achievementIV)
        achievementTitle = findViewById(R.id.achievementTitle)
        achievementSubtitle = findViewById(R.id.achievementSubtitle)
        achievementCompleteButton = findViewById(R.id.achievementCompleteButton)

        close = findViewById(R.id.close)
        nextButton = findViewById(R.id.nextButton)
        nextButtonTxt = findViewById(R.id.nextButtonTxt)

        animation_view = findViewById(R.id.animation_view)
        levelsInfo = findViewById(R.id.levelsInfo)
        levelProgress = findViewById(R.id.levelProgress)
        levelPhoto = findViewById(R.id.levelPhoto)
        levelTitle = findViewById(R.id.levelTitle)
        levelLabel = findViewById(R.id.levelLabel)
        levelSubtitle = findViewById(R.id.levelSubtitle)
        syncWithGoogle = findViewById(R.id.syncWithGoogle)

        // Requests write access to the aggregate activity summary type; hasGoogleFitPermission
        // checks the signed-in account against exactly this set.
        fitnessOptions = FitnessOptions.builder()
            .addDataType(
                DataType.AGGREGATE_ACTIVITY_SUMMARY,
                FitnessOptions.ACCESS_WRITE
            )
            .build()

        streakStat = findViewById(R.id.streakStat)
        todayStat = findViewById(R.id.todayStat)

        moodCard = findViewById(R.id.moodCard)
        emotion1 = findViewById(R.id.emotion1)
        emotion2 = findViewById(R.id.emotion2)
        emotion3 = findViewById(R.id.emotion3)
        emotion4 = findViewById(R.id.emotion4)
        emotion5 = findViewById(R.id.emotion5)

        // getString returns the "" default when no username is stored, so usersName then keeps its
        // empty initial value.
        if(AppClass.applicationPrefs!!.getString("username", "") != ""){
            val name = AppClass.applicationPrefs!!.getString("username", "")

            usersName = """
                ,
                $name
                """.trimIndent()
        }

        noteET = findViewById(R.id.noteET)
        // Registered before updateUserThoughts runs, so restoring a saved note through setText
        // also fires this watcher and sets the button to SAVE.
        noteET!!.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int,count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                nextButtonTxt!!.text = "SAVE"
                thoughtsString = s.toString()
                if(thoughtsString == "") {
                    nextButtonTxt!!.text = "DONE"
                }else{
                    nextButtonTxt!!.text = "SAVE"
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })


        // Fill every slide before any is shown; setupLevel and setupProgressValues launch
        // coroutines in lifecycleScope, which are cancelled if the activity is destroyed.
        setupCongratulations()
        checkForAchievement()
        setupLevel()
        setupProgressValues()
        setupDailyProgressValues()

        // Restore any mood or note left in the companion fields, for example by an earlier
        // instance that closed without saving.
        updateUserMood()
        updateUserThoughts()

        // Whatever the setup steps did, the screen always opens on the congratulations slide
        // alone.
        congratulationsSlide.visibility = View.VISIBLE
        previewSlide.visibility = View.GONE
        achievementSlide.visibility = View.GONE
        summarySlide.visibility = View.GONE

        shareButton.setOnClickListener(this)

        completeButton.setOnClickListener(this)
        previewClose.setOnClickListener(this)
        attachSelfie.setOnClickListener(this)
        shareButtonFinal.setOnClickListener(this)

        achievementCompleteButton.setOnClickListener(this)

        levelsInfo.setOnClickListener(this)

        emotion1!!.setOnClickListener(this)
        emotion2!!.setOnClickListener(this)
        emotion3!!.setOnClickListener(this)
        emotion4!!.setOnClickListener(this)
        emotion5!!.setOnClickListener(this)

        close.setOnClickListener(this)
        nextButton!!.setOnClickListener(this)

        syncWithGoogle!!.setOnClickListener(this)
    }

    /**
     * Reads the highest-id statistics row and picks one of three presentations from its extratwo
     * column: timer session, breathing session, or a content title looked up in content4. Each
     * branch fills the history card and the share preview text and background together. Any
     * exception in the lookup hides the history card, but the session-count subtitle below is
     * still set because it sits outside the try.
     */
    private fun setupCongratulations() {
        try{
            var query = "SELECT * FROM statistics ORDER BY id DESC LIMIT 1"
            val cursor = AppClass.applicationDatabase!!.rawQuery(query, null)
            if(cursor.moveToFirst()){
                historyItemView.visibility = View.VISIBLE
                val timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timeInMS"))
                // A null or non-numeric timeInMS value throws here, which the catch handles by
                // hiding the card.
                val timeInMS = timestamp.toLong()
                val durationInS = cursor.getInt(cursor.getColumnIndexOrThrow("durationInS")).toLong()

                historyTime.text = TimeTool.timestampToTime(timeInMS)
                val extratwo = cursor.getString(cursor.getColumnIndexOrThrow("extratwo"))

                if(extratwo != null && extratwo == "Timer Session"){
                    historyCardTitle.text = "${TimeTool.secondsToTime(durationInS)} Session"
                    previewText.text = "I just completed a ${TimeTool.secondsToTime(durationInS)} meditation"
                    historyCardSubtitle.text = "Timed Meditation"
                    historyCardDuration.text = TimeTool.secondsToTime(durationInS)
                    historyCardType.setImageResource(R.drawable.ic_timer_black_48dp)
                    // Image URLs are the "fileserver" preference followed by a file name, with the
                    // literal default used when the preference is absent.
                    Glide.with(applicationContext)
                        .load(AppClass.applicationPrefs!!.getString("fileserver", "https://assets.example/") + "timer_thumbnail.png")
                        .into(historyCardBackground)
                    Glide.with(applicationContext)
                        .load(AppClass.applicationPrefs!!.getString("fileserver", "https://assets.example/") + "timer_thumbnail.png")
                        .into(previewBackground)

                } else if(extratwo != null && extratwo == "Breathing Session"){
                    historyCardTitle.text = "${TimeTool.secondsToTime(durationInS)} Session"
                    previewText.text = "I just completed a ${TimeTool.secondsToTime(durationInS)} breathing session"
                    historyCardSubtitle.text = "Breathing Session"
                    historyCardDuration.text = TimeTool.secondsToTime(durationInS)
                    historyCardType.setImageResource(R.drawable.icon_breathe)
                    Glide.with(applicationContext)
                        .load(AppClass.applicationPrefs!!.getString("fileserver", "https://assets.example/") + "breathing_bubble_template.png")
                        .into(historyCardBackground)
                    Glide.with(applicationContext)
                        .load(AppClass.applicationPrefs!!.getString("fileserver", "https://assets.example/") + "breathing_bubble_template.png")
                        .into(previewBackground)

                } else {
                    // Any other extratwo value is treated as a content title; when no content4 row
                    // matches, the history card is hidden.
                    val contentQuery = "SELECT * FROM content4 WHERE title = ? LIMIT 1"
                    val contentItem = AppClass.applicationDatabase!!.rawQuery(contentQuery, arrayOf(extratwo))
                    if(contentItem.moveToFirst()){
                        val type = contentItem.getString(contentItem.getColumnIndexOrThrow("type"))
                        historyCardTitle.text = contentItem.getString(contentItem.getColumnIndexOrThrow("title"))
                        previewText.text = "I just completed meditating on ${contentItem.getString(contentItem.getColumnIndexOrThrow("title"))}"
                        historyCardSubtitle.text = type
                        historyCardDuration.text = TimeTool.secondsToTime(durationInS)
                        // An unrecognised type passes 0 to setImageResource, which clears the
                        // icon.
                        when(type){
                            "meditation" -> historyCardType.setImageResource(R.drawable.ic_meditate_empty)
                            "music" -> historyCardType.setImageResource(R.drawable.ic_music_empty)
                            "story" -> historyCardType.setImageResource(R.drawable.ic_sleep_empty)
                            "breathe" -> historyCardType.setImageResource(R.drawable.ic_breathe)
                            "timer" -> historyCardType.setImageResource(R.drawable.ic_timer_black_48dp)
                            "youtube" -> historyCardType.setImageResource(R.drawable.play_black)
                            "journal" -> historyCardType.setImageResource(R.drawable.ic_journal_empty)
                            else -> historyCardType.setImageResource(0)
                        }

                        Glide.with(applicationContext)
                            .load(AppClass.applicationPrefs!!.getString("fileserver", "https://assets.example/") + contentItem.getString(contentItem.getColumnIndexOrThrow("image")))
                            .into(historyCardBackground)
                        Glide.with(applicationContext)
                            .load(AppClass.applicationPrefs!!.getString("fileserver", "https://assets.example/") + contentItem.getString(contentItem.getColumnIndexOrThrow("image")))
                            .into(previewBackground)

                    } else {
                        historyItemView.visibility = View.GONE
                    }
                    contentItem.close()
                }

            } else {
                historyItemView.visibility = View.GONE
            }
            cursor.close()
        }catch (e: Exception){
            historyItemView.visibility = View.GONE
        }

        //Set subtitle with session count
        val sessionCount = StatisticsData().getTotalStatisticsCount()
        // Picks the English ordinal suffix, checking 11 to 13 first: 1 gives "1st", 22 gives
        // "22nd", 112 gives "112th" and 103 gives "103rd".
        val suffix = if (sessionCount % 100 in 11..13) "th" else when (sessionCount % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
        congratulationsSubtitle.setText("You just completed a session. This was your $sessionCount$suffix meditation!")
    }

    //Check if an achievement should be shown and show it if needed
    private fun checkForAchievement() {
        AchievementsData(applicationContext).calculateAchievements(true)

        //Make sure there is a new achievement badge to show
        if(AppClass.applicationPrefs!!.getString("newAchievement", "") != ""){
            //Only show the badge if it is a known achievement
            if(AchievementsData.doesBadgeIntNameExist(AppClass.applicationPrefs!!.getString("newAchievement", "")!!)){
                val achievement = AchievementsData(applicationContext).getAchievement(AppClass.applicationPrefs!!.getString("newAchievement", "")!!)

                val originalDescription = achievement.title
                val addedEncouragement = achievement.subtitle

                Glide.with(applicationContext)
                    .load(AppClass.applicationPrefs!!.getString("fileserver", "https://assets.example/") + achievement.image)
                    .apply(RequestOptions.circleCropTransform())
                    .into(achievementIV)
                achievementTitle.text = "Congratulations"
                // With a title "First Step" and subtitle "Keep going" this reads "you earned the
                // First Step achievement. Keep going."
                achievementSubtitle.text = "By completing this session, you earned the $originalDescription achievement. $addedEncouragement."
                achievementExists = true
            }
            AppClass.applicationPrefs!!.edit().putString("newAchievement", "").apply()
        }

    }

    /**
     * Shows the achievement currently being tracked as the user's level, with its image, progress
     * ring and a label saying how far away the goal is.
     */
    private fun setupLevel() {
        lifecycleScope.launch {
            //Update level logo
            val achievement = AchievementsData(applicationContext).getCurrentlyTrackingAchievement()

            //Set frame logo and remember which achievement it shows
            Glide.with(applicationContext)
                .load(AppClass.applicationPrefs!!.getString("fileserver", "https://assets.example/") + achievement.image)
                .into(levelPhoto)
            levelPhoto.tag = achievement.ID

            //Update progress bar
            levelProgress.setProgressWithAnimation(AchievementsData(applicationContext).getCurrentlyTrackingProgress().toFloat())

            // Achievements whose ID contains "streak" are measured in consecutive days; all others
            // are measured in total sessions.
            val isStreak = achievement.ID.contains("streak")
            if(isStreak){
                //If the level is based on streak:
                levelLabel.text = "MAINTAIN ${achievement.count} DAY STREAK"
                val streak = StatisticsData().getStreakCount().toInt()
                // For example, a goal of 10 days with a current streak of 3 gives "Meditate for 7
                // more days".
                val streakAwayFromGoal = achievement.count - streak
                levelSubtitle.text = "Meditate for $streakAwayFromGoal more days in a row to earn this level"
            } else {
                //If the level is based on total session count:
                levelLabel.text = "MEDITATE ${achievement.count} TIMES"
                val sessionCount = StatisticsData().getTotalStatisticsCount()
                // For example, a goal of 50 sessions with 42 completed gives "Complete 8 more
                // meditations".
                val sessionsAwayFromGoal = achievement.count - sessionCount
                levelSubtitle.text = "Complete $sessionsAwayFromGoal more meditations to earn this level"
            }
            levelTitle.text = achievement.title

        }
    }

    /**
     * Gives exactly one face the selected background for "-2" through "2" and none for null or
     * "-3000"; any other value leaves the backgrounds unchanged.
     */
    private fun updateUserMood() {

        if(moodString == null || moodString == "-3000"){
            emotion1!!.setBackgroundResource(R.drawable.circle_light)
            emotion2!!.setBackgroundResource(R.drawable.circle_light)
            emotion3!!.setBackgroundResource(R.drawable.circle_light)
            emotion4!!.setBackgroundResource(R.drawable.circle_light)
            emotion5!!.setBackgroundResource(R.drawable.circle_light)
        }else if(moodString == "-2"){
            emotion1!!.setBackgroundResource(R.drawable.circle_light_selected)
            emotion2!!.setBackgroundResource(R.drawable.circle_light)
            emotion3!!.setBackgroundResource(R.drawable.circle_light)
            emotion4!!.setBackgroundResource(R.drawable.circle_light)
            emotion5!!.setBackgroundResource(R.drawable.circle_light)
        }else if(moodString == "-1"){
            emotion1!!.setBackgroundResource(R.drawable.circle_light)
            emotion2!!.setBackgroundResource(R.drawable.circle_light_selected)
            emotion3!!.setBackgroundResource(R.drawable.circle_light)
            emotion4!!.setBackgroundResource(R.drawable.circle_light)
            emotion5!!.setBackgroundResource(R.drawable.circle_light)
        }else if(moodString == "0"){
            emotion1!!.setBackgroundResource(R.drawable.circle_light)
            emotion2!!.setBackgroundResource(R.drawable.circle_light)
            emotion3!!.setBackgroundResource(R.drawable.circle_light_selected)
            emotion4!!.setBackgroundResource(R.drawable.circle_light)
            emotion5!!.setBackgroundResource(R.drawable.circle_light)
        }else if(moodString == "1"){
            emotion1!!.setBackgroundResource(R.drawable.circle_light)
            emotion2!!.setBackgroundResource(R.drawable.circle_light)
            emotion3!!.setBackgroundResource(R.drawable.circle_light)
            emotion4!!.setBackgroundResource(R.drawable.circle_light_selected)
            emotion5!!.setBackgroundResource(R.drawable.circle_light)
        }else if(moodString == "2"){
            emotion1!!.setBackgroundResource(R.drawable.circle_light)
            emotion2!!.setBackgroundResource(R.drawable.circle_light)
            emotion3!!.setBackgroundResource(R.drawable.circle_light)
            emotion4!!.setBackgroundResource(R.drawable.circle_light)
            emotion5!!.setBackgroundResource(R.drawable.circle_light_selected)
        }

    }

    /**
     * Only a non-null note is restored, and setText then triggers the text watcher, which writes
     * the same value back.
     */
    private fun updateUserThoughts() {
        if(thoughtsString != null){
            noteET!!.setText(thoughtsString)
        }
    }

    /**
     * Returns false when fitnessOptions was never built; otherwise asks GoogleSignIn whether the
     * last signed-in account holds the requested scopes.
     */
    private fun hasGoogleFitPermission() : Boolean {
        if(fitnessOptions == null){
            return false
        } else {
            return GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(applicationContext),
                fitnessOptions!!
            )
        }
    }

    //Fills in the streak and session statistics
    private fun setupProgressValues() {
        // A streak of 5 shows "5" on the summary slide and "5 day" on the share preview; session
        // and minute totals go only to the preview.
        lifecycleScope.launch{
            val statisticsData = StatisticsData()
            val streakCount = statisticsData.getStreakCount().toInt()

            streakStat!!.setText("$streakCount")
            previewStatStreak.setText("$streakCount day")

            val todayMinutes = statisticsData.getTodayMinutes()
            todayStat!!.setText("$todayMinutes")

            previewStatSessions.setText("${statisticsData.getTotalStatisticsCount()}")
            previewStatMinutes.setText("${statisticsData.getTotalMinutes()}")
        }
    }

    //Shows the Google Fit sync option when needed and plays the animation
    private fun setupDailyProgressValues() {
        //Only offer Google Fit sync if the user is not logged into the app
        if(AppClass.applicationPrefs!!.getString("userid", "") == "") {
            if (!hasGoogleFitPermission()) {
                syncWithGoogle!!.visibility = View.VISIBLE
            } else {
                if(AppClass.applicationPrefs!!.getBoolean("sync_google_fit", false)){
                    //Already syncing with Google Fit
                    syncWithGoogle!!.visibility = View.GONE
                } else {
                    //Google Fit permission is granted but syncing is turned off
                    syncWithGoogle!!.visibility = View.VISIBLE
                }
            }
        } else {
            //User is logged in so hide google sync
            syncWithGoogle!!.visibility = View.GONE
        }

        // Plays the Lottie animation once all values have been set up.
        animation_view!!.playAnimation()
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.completeButton -> {
                //Progress to next page
                if(achievementExists){
                    congratulationsSlide.visibility = View.GONE
                    achievementSlide.visibility = View.VISIBLE
                } else {
                    //Progress to next page
                    congratulationsSlide.visibility = View.GONE
                    summarySlide.visibility = View.VISIBLE
                    // Level values are recomputed each time the summary slide is revealed.
                    setupLevel()
                }
            }
            R.id.shareButton -> {
                //Show image preview
                congratulationsSlide.visibility = View.GONE
                previewSlide.visibility = View.VISIBLE
            }
            R.id.previewClose -> {
                congratulationsSlide.visibility = View.VISIBLE
                previewSlide.visibility = View.GONE
            }
            // The toast appears immediately, before openPhotoPicker checks for a camera app.
            R.id.attachSelfie -> {
                Toast.makeText(applicationContext, "Personalize your progress with a photo", Toast.LENGTH_SHORT).show()
                openPhotoPicker()
            }
            R.id.shareButtonFinal -> {
                shareQuoteProcedure()
                // This event is logged as soon as the share starts; the image itself is produced
                // two seconds later.
                AnalyticsTool(applicationContext).track("Achievement Share", HashMap<String, String>())
            }
            R.id.achievementCompleteButton -> {
                //Progress to next page
                congratulationsSlide.visibility = View.GONE
                achievementSlide.visibility = View.GONE
                summarySlide.visibility = View.VISIBLE
                setupLevel()
            }
            R.id.levelsInfo -> {
                startActivity(Intent(applicationContext, LevelsActivity::class.java))
            }
            // Both buttons save any mood or note and leave the screen through pressBack.
            R.id.close, R.id.nextButton -> {
                pressBack()
            }
            // Google Fit syncing is set up from the settings screen rather than here.
            R.id.syncWithGoogle -> {
                startActivity(Intent(applicationContext, SettingsActivity::class.java))
            }
            R.id.emotion1 -> {
                moodString = "-2"
                updateUserMood()
            }
            R.id.emotion2 -> {
                moodString = "-1"
                updateUserMood()
            }
            R.id.emotion3 -> {
                moodString = "0"
                updateUserMood()
            }
            R.id.emotion4 -> {
                moodString = "1"
                updateUserMood()
            }
            R.id.emotion5 -> {
                moodString = "2"
                updateUserMood()
            }
        }
    }

    /**
     * Creates an empty JPEG in the app's external Pictures directory, wraps it in a FileProvider
     * URI the camera app can write to, and launches the camera with request code 114. Each failure
     * path shows a toast and launches nothing.
     */
    private fun openPhotoPicker(){
        try{
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(packageManager) == null) {
                Toast.makeText(applicationContext, "There was an error, camera not found", Toast.LENGTH_LONG).show()
                return
            }

            // Create the File where the photo should go
            val photoFile: File? = try {
                // createTempFile adds its own random digits between the "JPEG_<yyyyMMdd_HHmmss>_"
                // prefix and ".jpg", so two photos taken in the same second still get different
                // files.
                val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                File.createTempFile(
                    "JPEG_${timeStamp}_", /* prefix */
                    ".jpg", /* suffix */
                    getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* directory */
                ).apply {
                    // Remember the path so the preview can load the photo
                    currentPhotoPath = absolutePath
                }
            } catch (ex: IOException) {
                Toast.makeText(applicationContext, "There was an error, please wait a moment and try again", Toast.LENGTH_LONG).show()
                null
            }
            // Continue only if the File was successfully created
            if(photoFile != null){
                // getUriForFile throws when the authority or directory has no matching
                // FileProvider configuration; the outer catch then shows the error toast.
                val photoURI: Uri = FileProvider.getUriForFile(
                    this,
                    "com.example.android.fileprovider",
                    photoFile
                )
                // With EXTRA_OUTPUT set, the camera writes the photo into the file behind
                // photoURI, which is why onActivityResult loads from currentPhotoPath.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, 114)
            } else {
                Toast.makeText(applicationContext, "There was an error, please wait a moment and try again", Toast.LENGTH_LONG).show()
            }


        }catch ( e: Exception){
            Toast.makeText(applicationContext, "There was an error, please wait a moment and try again", Toast.LENGTH_LONG).show()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful capture is loaded. The preview loads whatever file currentPhotoPath points to.
        if (requestCode == 114 && resultCode == Activity.RESULT_OK) {
            try{
                //Show the taken photo in the preview
                Glide.with(applicationContext).load(currentPhotoPath).into(previewBackground)
            }catch (e: Exception){
                Toast.makeText(applicationContext, "There was an error, please wait a moment and try again", Toast.LENGTH_LONG).show()
            }

        }
        // super is called for every request, including those this screen does not handle.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Shows the spinner, hides the share button, and after a 2000 ms delay on this thread's looper
     * renders previewCard to a bitmap. It then inserts the bitmap into the media store, titled
     * with the preview text, and offers it through a share chooser. Both the success path and the
     * catch restore the button, hide the spinner and return to the congratulations slide, so the
     * screen never stays stuck on the preview.
     */
    private fun shareQuoteProcedure() {
        loadingProgress.visibility = View.VISIBLE
        shareButtonFinal.visibility = View.GONE

        Handler().postDelayed(
            {
            try{
                val cr: ContentResolver = applicationContext.contentResolver
                val inImage = WisdomActivity.loadBitmapFromView(previewCard)
                val insertImage =
                    android.provider.MediaStore.Images.Media.insertImage(cr, inImage, previewText.text.toString(), "Share progress")
                // A failure anywhere in this block, including the insert or the parse, lands in
                // the catch below.
                val uri = Uri.parse(insertImage)
                //share here

                loadingProgress.visibility = View.GONE
                shareButtonFinal.visibility = View.VISIBLE

                //Hide preview
                previewSlide.visibility = View.GONE
                congratulationsSlide.visibility = View.VISIBLE

                val i = Intent(Intent.ACTION_SEND)
                i.type = "image/png"
                i.putExtra(Intent.EXTRA_STREAM, uri)

                startActivity(Intent.createChooser(i, "Share"))

            }catch (e: Exception){
                loadingProgress.visibility = View.GONE
                shareButtonFinal.visibility = View.VISIBLE

                //Hide preview
                previewSlide.visibility = View.GONE
                congratulationsSlide.visibility = View.VISIBLE

                Toast.makeText(applicationContext, "There was an error, please wait a moment or screenshot the your progress", Toast.LENGTH_LONG).show()
            }

        }, 2000)
    }

    /**
     * Back first closes the share preview; only from the other slides does it save and leave.
     */
    override fun onBackPressed() {
        if(previewSlide.visibility == View.VISIBLE){
            congratulationsSlide.visibility = View.VISIBLE
            previewSlide.visibility = View.GONE
        } else {
            pressBack()
            super.onBackPressed()
        }
    }

    //When this activity closes, add values and proceed app
    private fun pressBack() {
        // && binds tighter than ||, so a row is written when the note is non-empty or a mood is
        // chosen, and either alone is enough.
        if(MeditationCompleteActivity.thoughtsString != null && MeditationCompleteActivity.thoughtsString != "" || (MeditationCompleteActivity.moodString != null && MeditationCompleteActivity.moodString != "-3000")){
            val values = ContentValues()

            // The timestamp column records the moment of saving, while title and time come from
            // timestampString.
            values.put("timestamp", System.currentTimeMillis())
            values.put("title", MeditationCompleteActivity.getTitleString(timestampString))
            values.put("subtitle", "reflection")

            if(MeditationCompleteActivity.thoughtsString != null && MeditationCompleteActivity.thoughtsString != ""){
                values.put("thoughts", MeditationCompleteActivity.thoughtsString)
            } else {
                values.put("thoughts", "")
            }

            if(MeditationCompleteActivity.moodString != null && MeditationCompleteActivity.moodString != "-3000"){
                // Mood values come only from onClick as "-2" to "2", so toInt always gets a
                // parseable string here; "-3000" marks an entry with a note but no mood.
                values.put("mood", MeditationCompleteActivity.moodString!!.toInt())
            } else {
                values.put("mood", -3000)
            }

            values.put("time", MeditationCompleteActivity.getTimeString(timestampString))
            values.put("deleted", "0")
            AppClass.applicationDatabase!!.insert("journal3", null, values)
            // Clearing the shared fields after the insert means the next completion screen starts
            // with no mood and an empty note.
            MeditationCompleteActivity.moodString = null
            MeditationCompleteActivity.thoughtsString = null
        }

        // A user sync starts every time the screen closes, whether or not a journal row was
        // written.
        Sync(applicationContext).syncUser()

        // Users without the "active_premium_subscription" flag are sent to the paywall, with
        // MainActivity.goingForward set before it starts.
        if(!AppClass.applicationPrefs!!.getBoolean("active_premium_subscription", false)){
            //Only show premium paywall if they do not already have a premium subscription
            val intent = Intent(applicationContext, PaywallDefaultActivity::class.java)
            MainActivity.goingForward = true
            startActivity(intent)
        }
        // Finishes after any paywall has been started, so the paywall opens on top of the screen
        // beneath this one.
        finish()
    }


}

/*
 * Drives a breathing-exercise module that moves through four full-screen layouts (onboarding,
 * setup, a preparation countdown and the breathing session), shown one at a time by toggling their
 * visibility. In setup the user picks a technique from a selector that slides up from the bottom
 * and toggles vibration, and both choices are kept in ApplicationClass.prefs. Starting a session
 * passes this activity to helper listeners and a countdown timer. The public fields and the static
 * methods that take the activity let such code update the views. Ending a session of at least a
 * minute writes a statistics row and opens the post-meditation screen.
 */
package org.valravel.deepmeditation;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.skydoves.elasticviews.ElasticLayout;

import shared.util.common.helpers.CursorHelper;

import shared.ui.components.BreathingPagerAdapter;
import shared.ui.components.TechniquePageListener;
import shared.ui.components.CountDownFadeOutListener;
import shared.ui.components.CountDownFadeInListener;
import shared.ui.components.PreparationCountDownTimer;
import shared.ui.components.AnalyticsTracker;

public class ModuleBreathingBubble extends AppCompatActivity implements View.OnClickListener{
	//Views
	public RelativeLayout onboardingScreen, setupScreen;
	public ElasticLayout endOnboardingButton;

	public ImageView backButton;
	public LinearLayout vibrationSwitchHolder;

	public ImageView selectBreathingPopupCancel;
	public LinearLayout selectBreathingSlideBox;
	public ViewPager techniqueViewPager;
	/**
	 * Seven indicator circles; setCircleAlphaForPhase makes exactly one of them fully opaque.
	 */
	public ImageView viewPagerCircle1, viewPagerCircle2, viewPagerCircle3, viewPagerCircle4, viewPagerCircle5, viewPagerCircle6, viewPagerCircle7;

	public ElasticLayout selectTechniqueButton;
	public TextView techniqueTitle, techniqueDescription;
	public LinearLayout selectTechnique;
	public ElasticLayout startBreathingButton;

	public Switch vibrationSwitch;

	public RelativeLayout preparationScreen, breathingScreen;
	public TextView countDownText;

	public LineChart breathePlanChart;
	public TextView step1, step2, step3, step4;
	public ProgressBar inhaleProgressBar, inhaleHoldProgressBar, exhaleProgressBar, exhaleHoldProgressBar;
	public TextView command, commandSub, clocking;

	public ElasticLayout endSessionButton;

	//Data
	public static int selectedTechnique;
	/**
	 * The three arrays are parallel and indexed by selectedTechnique, so slot i of each belongs to
	 * the same technique; the last two of the seven slots hold empty strings.
	 */
	public String[] techniqueNames = {"Awake","Deep Calm","Pranayama","Square","Ujjayi","",""};
	/**
	 * Each timing is four counts joined by " - ", and it is shown after the name in the setup
	 * title, e.g. "Deep Calm 4 - 7 - 8 - 0".
	 */
	public String[] techniqueTimings = {"6 - 0 - 2 - 0","4 - 7 - 8 - 0","7 - 4 - 8 - 4","4 - 4 - 4 - 4","7 - 0 - 7 - 0","",""};
	public String[] techniqueDescriptions = {
		"Use this technique first thing in the morning for quick bursts of energy and alertness.",
		"This breathing exercise is a natural tranquilizer for the nervous system. We recommend doing it twice a day.",
		"Pranayama, the yogic term for controlled breathing, is understood as the source of our vital life force, or prana.",
		"Four-square breathing, sometimes referred to as the box breathing technique, is a simple technique for stress relief.",
		"Ujjayi has a blancing influence on the cardiorespiratory system, releasing feelings of irritation or frustration.",
		"",""
	};

	public Vibrator vibrator;
	/**
	 * Integer-divided by 60 when the session ends, both to decide whether it is stored and to
	 * build the summary title.
	 */
	public int sessionSeconds;
	/**
	 * Set to true once the ending session has been written to the statistics table.
	 */
	public boolean sessionSaved;

	@Override
	public void onCreate(Bundle savedInstanceState){

		// The theme has to be applied before super.onCreate and setContentView, otherwise the
		// inflated views keep the default theme.
		if(ApplicationClass.prefs.getBoolean("NIGHT_MODE",false)) setTheme(R.style.DarkAppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_breathing_bubble);

		// Static, so the chosen index lives on the class rather than on one instance; it must be
		// 0–6 to index the arrays, and it defaults to 0, the first technique.
		selectedTechnique = ApplicationClass.prefs.getInt("breathing_bubble_technique_selected",0);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		onboardingScreen = (RelativeLayout) findViewById(R.id.onboardingScreen);
		endOnboardingButton = (ElasticLayout) findViewById(R.id.endOnboarding);
		setupScreen = (RelativeLayout) findViewById(R.id.setupScreen);
		backButton = (ImageView) findViewById(R.id.back);
		vibrationSwitchHolder = (LinearLayout) findViewById(R.id.vibrationSwitchHolder);
		vibrationSwitch = (Switch) findViewById(R.id.vibrationSwitch);

		selectBreathingPopupCancel = (ImageView) findViewById(R.id.selectBreathingPopupCancel);
		selectBreathingSlideBox = (LinearLayout) findViewById(R.id.selectBreathingSlideBox);
		techniqueViewPager = (ViewPager) findViewById(R.id.selectTechniqueViewPager);
		viewPagerCircle1 = (ImageView) findViewById(R.id.viewPagerCircle1);
		viewPagerCircle2 = (ImageView) findViewById(R.id.viewPagerCircle2);
		viewPagerCircle3 = (ImageView) findViewById(R.id.viewPagerCircle3);
		viewPagerCircle4 = (ImageView) findViewById(R.id.viewPagerCircle4);
		viewPagerCircle5 = (ImageView) findViewById(R.id.viewPagerCircle5);
		viewPagerCircle6 = (ImageView) findViewById(R.id.viewPagerCircle6);
		viewPagerCircle7 = (ImageView) findViewById(R.id.viewPagerCircle7);

		selectTechniqueButton = (ElasticLayout) findViewById(R.id.selectTechniqueButton);
		techniqueTitle = (TextView) findViewById(R.id.techniqueTitle);
		techniqueDescription = (TextView) findViewById(R.id.techniqueDescription);
		selectTechnique = (LinearLayout) findViewById(R.id.selectTechnique);
		startBreathingButton = (ElasticLayout) findViewById(R.id.startBreathing);

		// The pager is moved to the saved technique, and the title and description are filled from
		// the same index, so the setup card matches the pager before any swipe.
		techniqueViewPager.setAdapter(new BreathingPagerAdapter(this));
		techniqueViewPager.b(new TechniquePageListener(this));
		techniqueViewPager.setCurrentItem(selectedTechnique);
		techniqueTitle.setText(techniqueNames[selectedTechnique]+" "+techniqueTimings[selectedTechnique]);
		techniqueDescription.setText(techniqueDescriptions[selectedTechnique]);

		// Vibration defaults to on. The listener rewrites the preference on every change,
		// including changes made from code by the holder click, so the stored value follows the
		// switch.
		vibrationSwitch.setChecked(ApplicationClass.prefs.getBoolean("breathing_bubble_vibrate",true));
		vibrationSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
			(isChecked? ApplicationClass.prefs.edit().putBoolean("breathing_bubble_vibrate",true) :
			ApplicationClass.prefs.edit().putBoolean("breathing_bubble_vibrate",false)).apply();
		});

		preparationScreen = (RelativeLayout) findViewById(R.id.preparationScreen);
		countDownText = (TextView) findViewById(R.id.countDownText);

		breathingScreen = (RelativeLayout) findViewById(R.id.breathingScreen);
		breathePlanChart = (LineChart) findViewById(R.id.breathePlanChart);
		step1 = (TextView) findViewById(R.id.step_1);
		step2 = (TextView) findViewById(R.id.step_2);
		step3 = (TextView) findViewById(R.id.step_3);
		step4 = (TextView) findViewById(R.id.step_4);
		inhaleProgressBar = (ProgressBar) findViewById(R.id.progressBar_inhale);
		inhaleHoldProgressBar = (ProgressBar) findViewById(R.id.progressBar_inhale_hold);
		exhaleProgressBar = (ProgressBar) findViewById(R.id.progressBar_exhale);
		exhaleHoldProgressBar = (ProgressBar) findViewById(R.id.progressBar_exhale_hold);
		ImageView ambientCircle = (ImageView) findViewById(R.id.ambientCircle);
		ImageView ambientCircleMin = (ImageView) findViewById(R.id.ambientCircleMin);
		ImageView ambientCircleMax = (ImageView) findViewById(R.id.ambientCircleMax);
		command = (TextView) findViewById(R.id.command);
		commandSub = (TextView) findViewById(R.id.command_sub);
		clocking = (TextView) findViewById(R.id.clocking);
		endSessionButton = (ElasticLayout) findViewById(R.id.endSessionBut);

		// Onboarding is shown until its completion flag is stored; after that the activity opens
		// straight on setup.
		if(ApplicationClass.prefs.getBoolean("breathing_bubble_onboarding_completed",false)){
			onboardingScreen.setVisibility(View.GONE);
			setupScreen.setVisibility(View.VISIBLE);
		}
		else{
			onboardingScreen.setVisibility(View.VISIBLE);
			setupScreen.setVisibility(View.GONE);
		}
		// Preparation, breathing and the selector start hidden, so isBreathingInProgress returns
		// false until a session is started.
		preparationScreen.setVisibility(View.GONE);
		breathingScreen.setVisibility(View.GONE);

		selectBreathingPopupCancel.setVisibility(View.GONE);
		selectBreathingSlideBox.setVisibility(View.GONE);

		// Every clickable view routes to the single onClick below, which dispatches by view id.
		endOnboardingButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		vibrationSwitchHolder.setOnClickListener(this);
		selectBreathingPopupCancel.setOnClickListener(this);
		selectTechniqueButton.setOnClickListener(this);
		selectTechnique.setOnClickListener(this);
		startBreathingButton.setOnClickListener(this);
		endSessionButton.setOnClickListener(this);
	}

	/**
	 * Visibility of the two session screens is the only in-progress state, so every path that ends
	 * a session has to hide both.
	 */
	public final boolean isBreathingInProgress(){
		return preparationScreen.getVisibility()==View.VISIBLE || breathingScreen.getVisibility()==View.VISIBLE;
	}

	// Static access to isBreathingInProgress() for the helper classes
	public static boolean checkBreathingInProgress(ModuleBreathingBubble activity){
		return activity.isBreathingInProgress();
	}

	@Override
	public void onBackPressed(){
		boolean techniqueSelectorVisible;
		// Back first closes an open technique selector, then asks for confirmation during a
		// session, and only otherwise leaves the module. The null check treats an unbound selector
		// as closed.
		if(selectBreathingSlideBox==null){
			techniqueSelectorVisible = false;
		}
		else{
			techniqueSelectorVisible = (selectBreathingSlideBox.getVisibility()==View.VISIBLE);
		}
		if(techniqueSelectorVisible){
			hideTechniqueSelector();
		}
		else if(isBreathingInProgress()){
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					// Only Yes returns to setup. No just lets the dialog close and leaves the
					// session screens as they are. Nothing is saved on this path, unlike the
					// end-session button.
					if(which==DialogInterface.BUTTON_POSITIVE){
						onboardingScreen.setVisibility(View.GONE);
						setupScreen.setVisibility(View.VISIBLE);
						preparationScreen.setVisibility(View.GONE);
						breathingScreen.setVisibility(View.GONE);
					}
				}
			};

			AlertDialog.Builder mDialogueBox = new AlertDialog.Builder(ModuleBreathingBubble.this);
			mDialogueBox.setMessage("Are you sure you wish end this session?")
					.setPositiveButton("Yes",dialogClickListener)
					.setNegativeButton("No",dialogClickListener).show();
		}
		else{
			ExitHelper.exit();
		}
	}

	public final void hideTechniqueSelector(){
		// Starts the slide-down animation and hides the selector and its cancel icon in the same
		// call; the selected technique is not changed here.
		Animation slideDownAnimation = AnimationUtils.loadAnimation(this,R.anim.bottom_down);
		selectBreathingSlideBox.startAnimation(slideDownAnimation);
		selectBreathingPopupCancel.setVisibility(View.GONE);
		selectBreathingSlideBox.setVisibility(View.GONE);
	}

	/**
	 * Returns 5, the number of named entries; the arrays also carry two empty slots after them.
	 */
	public static int getTechniqueCount(){
		return 5;
	}

	@Override
	public void onClick(View view){
		int id = view.getId();
		if(id==R.id.back){
			ExitHelper.exit();
		}
		else if(id==R.id.vibrationSwitchHolder){
			// Flipping the switch here fires its change listener, which saves the preference.
			if(vibrationSwitch.isChecked()) vibrationSwitch.setChecked(false);
			else vibrationSwitch.setChecked(true);
		}
		else if(id==R.id.endOnboarding){
			// Persisting this flag is what makes onCreate skip onboarding on later launches.
			CursorHelper.putBoolean(ApplicationClass.prefs,"breathing_bubble_onboarding_completed", true);
			onboardingScreen.setVisibility(View.GONE);
			setupScreen.setVisibility(View.VISIBLE);
		}
		else if(id==R.id.selectBreathingPopupCancel || id==R.id.selectTechniqueButton){
			// The select button commits the pager's current page as the technique, saves it and
			// refreshes the card. Cancel skips this and only closes the selector, keeping the
			// earlier choice. Example: swiping to page 3 and pressing select stores 3 and shows
			// "Square 4 - 4 - 4 - 4".
			if(id==R.id.selectTechniqueButton){
				selectedTechnique = techniqueViewPager.getCurrentItem();
				ApplicationClass.prefs.edit()
						.putInt("breathing_bubble_technique_selected",selectedTechnique).apply();
				techniqueTitle.setText(techniqueNames[selectedTechnique]+" "+techniqueTimings[selectedTechnique]);
				techniqueDescription.setText(techniqueDescriptions[selectedTechnique]);
			}
			hideTechniqueSelector();
		}
		else if(id==R.id.selectTechnique){
			// Opens the selector with a slide-up animation and shows the cancel icon that closes
			// it again.
			Animation slideUpAnimation = AnimationUtils.loadAnimation(this,R.anim.bottom_up);
			selectBreathingSlideBox.startAnimation(slideUpAnimation);
			selectBreathingPopupCancel.setVisibility(View.VISIBLE);
			selectBreathingSlideBox.setVisibility(View.VISIBLE);
		}
		else if(id==R.id.startBreathing){
			// Showing the preparation screen makes isBreathingInProgress true, so from here back
			// asks for confirmation.
			onboardingScreen.setVisibility(View.GONE);
			setupScreen.setVisibility(View.GONE);
			preparationScreen.setVisibility(View.VISIBLE);
			breathingScreen.setVisibility(View.GONE);

			// Alpha starts at 0 so the first fade-in begins from invisible instead of jumping from
			// full opacity.
			countDownText.setAlpha(0f);
			//Animate countdown fade out
			final ObjectAnimator fadeOutAnimation = ObjectAnimator.ofFloat(countDownText,"alpha",1f,0f);
			fadeOutAnimation.setDuration(500);
			fadeOutAnimation.addListener(new CountDownFadeOutListener(this));
			//Animate countdown fade in
			final ObjectAnimator fadeInAnimation = ObjectAnimator.ofFloat(countDownText,"alpha",0f,1f);
			fadeInAnimation.setDuration(500);
			// The fade-in listener is handed the fade-out animator, and the timer below is handed
			// the fade-in animator, which ties the three together; both animators change
			// countDownText's alpha over 500 ms.
			fadeInAnimation.addListener(new CountDownFadeInListener(this, fadeOutAnimation));
			//Begin countdown
			PreparationCountDownTimer countDownTimer = new PreparationCountDownTimer(this,3000,1000,fadeInAnimation);
			countDownTimer.start();
		}
		else if(id==R.id.endSessionBut){
			// Integer division means only sessions of 60 seconds or more are stored. 59 seconds
			// gives 0 and just returns to setup, while 125 seconds gives 2, saves a row and titles
			// the summary "2 minute meditation".
			if((sessionSeconds/60)>0){
				sessionSaved = true;
				ContentValues values = new ContentValues();
				values.put("durationInS",sessionSeconds);
				// The time is stored as the string form of the current epoch milliseconds.
				values.put("timeInMS",System.currentTimeMillis() + "");
				values.put("extraone","unguided");
				values.put("extratwo","Breathing Session");
				ApplicationClass.database.insert("statistics",null,values);
				new AnalyticsTracker(getApplicationContext()).update();
				//gotoPostMeditationSummary
				Intent intent = new Intent();
				// The summary screen is started by explicit package and class name with NEW_TASK
				// added; this activity is not finished here.
				intent.setClassName("org.valravel.deepmeditation","org.valravel.deepmeditation.PostMeditationActivity");
				intent.putExtra("type","unguided");
				intent.putExtra("intName","");
				intent.putExtra("title",(sessionSeconds/60)+" minute meditation");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			else{
				onboardingScreen.setVisibility(View.GONE);
				setupScreen.setVisibility(View.VISIBLE);
				preparationScreen.setVisibility(View.GONE);
				breathingScreen.setVisibility(View.GONE);
			}
		}
	}

	//FOR ANIMATIONS STARTS

	public static void setCircleAlphaForPhase(ModuleBreathingBubble activity,int phase){
		// Phase n makes circle n+1 fully opaque and dims the other six to 0.4, e.g. phase 2 lights
		// circle 3. Values outside 0–6 leave every alpha unchanged.
		switch(phase){
			case 0:
				activity.viewPagerCircle1.setAlpha(1f);
				activity.viewPagerCircle2.setAlpha(0.4f);
				activity.viewPagerCircle3.setAlpha(0.4f);
				activity.viewPagerCircle4.setAlpha(0.4f);
				activity.viewPagerCircle5.setAlpha(0.4f);
				activity.viewPagerCircle6.setAlpha(0.4f);
				activity.viewPagerCircle7.setAlpha(0.4f);
				break;
			case 1:
				activity.viewPagerCircle1.setAlpha(0.4f);
				activity.viewPagerCircle2.setAlpha(1f);
				activity.viewPagerCircle3.setAlpha(0.4f);
				activity.viewPagerCircle4.setAlpha(0.4f);
				activity.viewPagerCircle5.setAlpha(0.4f);
				activity.viewPagerCircle6.setAlpha(0.4f);
				activity.viewPagerCircle7.setAlpha(0.4f);
				break;
			case 2:
				activity.viewPagerCircle1.setAlpha(0.4f);
				activity.viewPagerCircle2.setAlpha(0.4f);
				activity.viewPagerCircle3.setAlpha(1f);
				activity.viewPagerCircle4.setAlpha(0.4f);
				activity.viewPagerCircle5.setAlpha(0.4f);
				activity.viewPagerCircle6.setAlpha(0.4f);
				activity.viewPagerCircle7.setAlpha(0.4f);
				break;
			case 3:
				activity.viewPagerCircle1.setAlpha(0.4f);
				activity.viewPagerCircle2.setAlpha(0.4f);
				activity.viewPagerCircle3.setAlpha(0.4f);
				activity.viewPagerCircle4.setAlpha(1f);
				activity.viewPagerCircle5.setAlpha(0.4f);
				activity.viewPagerCircle6.setAlpha(0.4f);
				activity.viewPagerCircle7.setAlpha(0.4f);
				break;
			case 4:
				activity.viewPagerCircle1.setAlpha(0.4f);
				activity.viewPagerCircle2.setAlpha(0.4f);
				activity.viewPagerCircle3.setAlpha(0.4f);
				activity.viewPagerCircle4.setAlpha(0.4f);
				activity.viewPagerCircle5.setAlpha(1f);
				activity.viewPagerCircle6.setAlpha(0.4f);
				activity.viewPagerCircle7.setAlpha(0.4f);
				break;
			case 5:
				activity.viewPagerCircle1.setAlpha(0.4f);
				activity.viewPagerCircle2.setAlpha(0.4f);
				activity.viewPagerCircle3.setAlpha(0.4f);
				activity.viewPagerCircle4.setAlpha(0.4f);
				activity.viewPagerCircle5.setAlpha(0.4f);
				activity.viewPagerCircle6.setAlpha(1f);
				activity.viewPagerCircle7.setAlpha(0.4f);
				break;
			case 6:
				activity.viewPagerCircle1.setAlpha(0.4f);
				activity.viewPagerCircle2.setAlpha(0.4f);
				activity.viewPagerCircle3.setAlpha(0.4f);
				activity.viewPagerCircle4.setAlpha(0.4f);
				activity.viewPagerCircle5.setAlpha(0.4f);
				activity.viewPagerCircle6.setAlpha(0.4f);
				activity.viewPagerCircle7.setAlpha(1f);
				break;
			default:
				break;
		}
	}

	public static void setProgressForPhase(ModuleBreathingBubble activity,int phase){
		// For phases 0–3, the bars of the phases before the current one are set to 100 and those
		// after it to 0, and the current phase's own bar is not touched. Example: phase 2 fills
		// the inhale and inhale-hold bars, empties exhale-hold and leaves exhale as it is. Any
		// other phase changes nothing.
		switch(phase){
			case 0:
				activity.inhaleHoldProgressBar.setProgress(0);
				activity.exhaleProgressBar.setProgress(0);
				activity.exhaleHoldProgressBar.setProgress(0);
				break;
			case 1:
				activity.inhaleProgressBar.setProgress(100);
				activity.exhaleProgressBar.setProgress(0);
				activity.exhaleHoldProgressBar.setProgress(0);
				break;
			case 2:
				activity.inhaleProgressBar.setProgress(100);
				activity.inhaleHoldProgressBar.setProgress(100);
				activity.exhaleHoldProgressBar.setProgress(0);
				break;
			case 3:
				activity.inhaleProgressBar.setProgress(100);
				activity.inhaleHoldProgressBar.setProgress(100);
				activity.exhaleProgressBar.setProgress(100);
				break;
		}
	}

	//FOR ANIMATIONS ENDS
}

/*
 * Runs a 30-second "get ready" countdown for one exercise of a workout class. It shows the
 * exercise title and its GIF from assets, and a bottom banner ad that is hidden when the monthly
 * subscription flag is stored. A CountDownTimer ticks every 100 ms to update a seconds label and a
 * progress bar. When it finishes, it plays a whistle and speaks the exercise name (depending on
 * the "pito" and "voz" preferences), then opens M15. Info, share, pause, close and back all set
 * isPaused, and the next tick cancels the timer; continue builds a fresh timer from timeRemaining.
 * onStop pauses a running timer and sets resumeOnStart, so onStart can replay the continue click.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.C7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity  {

	/**
	 * Private preferences file holding subscription flags keyed by item id, separate from the
	 * default preferences read for "pito" and "voz".
	 */
	public static final String PREF_FILE = "MyPrfDB";
	/**
	 * Passed as a test device to every AdRequest built in setUpBottomBanner.
	 */
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


	private ProgressBar progressBar;
	private TextView textView;
	private SharedPreferences sharedPref;
	/**
	 * Countdown length in seconds, used both for the first timer's length and as the scale for the
	 * progress bar on every timer.
	 */
	private int duration;

	private TTSManager ttsManager = null;
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Last millisUntilFinished seen by an unpaused tick; continue restarts from it, and it stays 0
	 * until the first such tick.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the timer was running, so onStart resumes only a countdown the user
	 * had not paused.
	 */
	private boolean resumeOnStart = false;

	private AdView mBottomBanner;

	ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
	private GifImageView gifImageView;

	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * An item id that was never saved reads as false.
	 */
	public boolean getSubscribeItemValueFromPref(String itemId) {
		return getPreferenceObject().getBoolean(itemId, false);
	}

	/**
	 * commit writes synchronously, and its boolean result is ignored.
	 */
	public void saveSubscribeItemValueToPref(String itemId, boolean flag) {
		getPreferenceEditObject().putBoolean(itemId, flag).commit();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio);


		// ejercicio0Name is spoken when moving left; ejercicioName is the title and is spoken on
		// finish or when moving right.
		ejercicio0Name = getResources().getString(R.string.est_51);
		ejercicioName = getResources().getString(R.string.est_05);
		ejercicioDesc = getResources().getString(R.string.Desc_est_05);
		ejercicioGif = "est_05.gif";
		ejercicioVideo = "ovXTARl9d9w";

		// Thumbnail slots 8 to 15 are hidden for this class.
		ejer8 = (ImageView) findViewById(R.id.ejer8);
		ejer8.setVisibility(View.GONE);
		ejer9 = (ImageView) findViewById(R.id.ejer9);
		ejer9.setVisibility(View.GONE);
		ejer10 = (ImageView) findViewById(R.id.ejer10);
		ejer10.setVisibility(View.GONE);
		ejer11 = (ImageView) findViewById(R.id.ejer11);
		ejer11.setVisibility(View.GONE);
		ejer12 = (ImageView) findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);
		ejer13 = (ImageView) findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);
		ejer14 = (ImageView) findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);
		ejer15 = (ImageView) findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);


		TextView mTv = (TextView) findViewById(R.id.titulo);
		mTv.setText(ejercicioName);
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);


		// The whole asset is read into memory for the GIF view; an IOException is swallowed, so
		// the screen still works without the animation.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}

		// Slot 7 is marked with a red tint as the current position in the class.
		final ImageView mGif = (ImageView) findViewById(R.id.ejer7);
		mGif.setImageResource(R.drawable.ic_ejercicios);
		mGif.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


		final ImageView mImage = (ImageView) findViewById(R.id.image);
		mImage.setImageResource(R.drawable.est_clases_07);

		// Final copies are needed for capture by the anonymous listener below.
		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gifName = ejercicioGif;
		final String videoId = ejercicioVideo;

		LinearLayout lInfo = (LinearLayout) findViewById(R.id.info);
		lInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The flag alone pauses the countdown, because the running timer cancels itself on
				// its next tick; the user resumes it with continue.
				gifImageView.stopAnimation();
				isPaused = true;


				Intent intent = new Intent(P15.this, DetailActCls.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gifName);
				intent.putExtra("video", videoId);
				startActivity(intent);
			} //onclick
		}); //setOnClickListener


		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides the outcome. The biyearly and yearly checks run only when
		// monthly is already true and set the same visibility, so when monthly is false the ad
		// loads whatever the other two flags hold.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		} else {
			setUpBottomBanner();
		}


		TextView text = (TextView) findViewById(R.id.textPausa);
		text.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Gives 30 seconds, so the first timer runs for 30000 ms.
		duration = Integer.parseInt("30");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotates the bar half a turn so it fills and drains from the opposite end.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);


		ttsManager = new TTSManager();
		ttsManager.init(this);


		//start the timer - convert seconds to milliseconds
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			// With a 100 ms interval, the label shows whole seconds by integer division, for
			// example 29999 ms shows "29".
			public void onTick(long millisUntilFinished) {
				// A pause is honoured at the next tick, up to 100 ms later, and timeRemaining
				// keeps the value from the tick before.
				if (isPaused || isCanceled) {
					//If the user request to cancel or paused the
					//CountDownTimer we will cancel the current instance
					cancel();
				}else{
					long millis = millisUntilFinished;
					String seconds = String.valueOf(millis / 1000);

					textView.setText(seconds);
					// Maps milliseconds to 0–100: with duration 30 the divisor is 300, so 30000
					// gives 100 and 15000 gives 50.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}

			// The whistle and voice both default to on when the preference was never set.
			public void onFinish() {
				if (sharedPref.getBoolean("pito", true)){
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)){
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				progressBar.setProgress(0);

				Intent intent = new Intent(P15.this, M15.class);
				startActivity(intent);
				overridePendingTransition( 0, 0);
				// Removes this activity and those below it in the task that share its affinity, so
				// back from M15 does not return here.
				finishAffinity();
			}

		}.start();


		ImageView mButtonClose = (ImageView) findViewById(R.id.buttonClose);
		mButtonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The dialog shows itself from its constructor; the pause flag then stops the
				// timer at its next tick.
				new DialogCerrarRutina(P15.this);

				gifImageView.stopAnimation();
				isPaused = true;

			}
		});

		ImageView mShare = (ImageView) findViewById(R.id.buttonShare);
		mShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;

				// Shares a fixed store link as plain text through the system chooser.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(intent, "Share with"));
			}
		});



		ImageView mContinue = (ImageView) findViewById(R.id.continuar);
		mContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				
				// Continue speaks its prompt, restarts the GIF and clears both flags before
				// building the replacement timer.
				if (sharedPref.getBoolean("voz", true)){
					String text = String.valueOf(getResources().getString(R.string.sn_weiter));
					ttsManager.initQueue(text);
				}
				gifImageView.startAnimation();

				isPaused = false;
				isCanceled = false;

				// The old instance is cancelled first so two timers never tick against the same
				// fields.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Restarts from timeRemaining but keeps the full-duration scale, so the bar
				// resumes where it stopped: 12000 ms left gives progress 40.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							//If the user request to cancel or paused the
							//CountDownTimer we will cancel the current instance
							cancel();
						}else{
							long millis = millisUntilFinished;
							String seconds = String.valueOf(millis / 1000);
							textView.setText(seconds);
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}

					public void onFinish() {
						if (sharedPref.getBoolean("pito", true)){
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String text = ejercicioName;
							ttsManager.initQueue(text);
						}
						progressBar.setProgress(0);

						Intent intent = new Intent(P15.this, M15.class);
						startActivity(intent);
						overridePendingTransition( 0, 0);
						finishAffinity();
					}

				}.start();
			}
		});

		// Pause only sets the flag and speaks; the timer object stays in place for continue to
		// replace.
		ImageView mPause = (ImageView) findViewById(R.id.pausa);
		mPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)){
					String text = String.valueOf(getResources().getString(R.string.sn_pause));
					ttsManager.initQueue(text);
				}
			}
		});


		ImageView mLeft = (ImageView) findViewById(R.id.left);
		mLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Setting both flags stops the timer at its next tick and keeps onStop from arming
				// resumeOnStart.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)){
					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}

				Intent intent = new Intent(P15.this, M6.class);
				startActivity(intent);
				overridePendingTransition( 0, 0);
				// Unlike the finish path, this uses plain finish, so earlier activities stay in
				// the task.
				finish();

			}
		});

		ImageView mRight = (ImageView) findViewById(R.id.right);
		mRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)){
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}
				Intent intent = new Intent(P15.this,M15.class);
				startActivity(intent);
				overridePendingTransition( 0, 0);
				finish();

			}
		});


	}


	/**
	 * Confirmation dialog for leaving the routine; the constructor builds and shows it, and no
	 * instance is kept.
	 */
	private class DialogCerrarRutina{
		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
			dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// leave the routine and go back to the class screen
			dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the countdown cancelled so onStop will not schedule a resume, then
					// finishes and opens the class screen.
					isCanceled = true;

					P15.this.finish();
					startActivity(new Intent(getApplicationContext(), C7Act.class));
				}
			});

			// Dismissing leaves the timer paused; the user must tap continue to resume it.
			dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();

		}
	}

	/**
	 * Restarts the GIF on every start, including the first one right after onCreate.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();


		if (resumeOnStart) {
			resumeOnStart = false;
			// Replays the continue click, which rebuilds the timer from timeRemaining and clears
			// the pause flags.
			findViewById(R.id.continuar).performClick();
		}
	}

	/**
	 * Only a running countdown is paused here; one the user paused stays paused when the activity
	 * returns.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// Cancelled directly, since no further tick may arrive to check the flag while the
			// activity is stopped.
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}


	/**
	 * Back never leaves directly; it opens the close dialog and pauses, the same as the close
	 * button.
	 */
	@Override
	public void onBackPressed() {
		new DialogCerrarRutina(P15.this);


		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Loads one banner request; both listener callbacks are left empty.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdClosed() {
			}
		});
	}

	/**
	 * Forwards the resume lifecycle to the AdView so it can restart its ad activity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	/**
	 * Forwards the pause lifecycle to the AdView so it can stop its ad activity.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}


}

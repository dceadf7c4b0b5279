/*
 * Shows one workout day: eight exercise rows, each with the same title, asset GIF and fixed "20"
 * label, above one countdown that leads into the next screen. The start button calls start(),
 * which runs the helper CountDownTimer from timeRemaining (10000 ms at first) and updates the
 * number, the progress bar and timeRemaining on each tick. Pause, share and row clicks set
 * isPaused or isCanceled, and the next tick then cancels the timer; onStop cancels it directly and
 * onStart resumes it. When the countdown ends, an optional whistle and spoken exercise name play,
 * M1 starts and finishAffinity() closes this screen. Subscription flags in the PREF_FILE
 * preferences decide whether the ad banner and the menu's upgrade button appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.UserSettingsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.C6ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase6Nivel1Entreno13 extends AppCompatActivity {

	//Bottom Banner
	private AdView mBottomBanner;
	/**
	 * Registered as a test device on the ad request built in setUpBottomBanner.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	//get and set activity starts
	public static final String PREF_FILE = "MyPrfDB";

	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * A flag that was never saved reads as false, which shows the banner and leaves the upgrade
	 * button visible.
	 */
	public boolean getSubscribeItemValueFromPref(String item) {
		SharedPreferences pref = getPreferenceObject();
		return pref.getBoolean(item, false);
	}

	/**
	 * commit() writes synchronously, so a read made right after this call sees the new value.
	 */
	public void saveSubscribeItemValueToPref(String item, boolean value) {
		getPreferenceEditObject().putBoolean(item, value).commit();
	}
	//get and set activity ends


	private ProgressBar progressBar;
	private TextView textView, textView2;
	/**
	 * Default preferences read for the "voz" switch, which gates every spoken cue, and the "pito"
	 * switch, which gates the end whistle; both count as on when unset.
	 */
	private SharedPreferences sharedPref;


	// TTS object
	private TTSManager ttsManager = null;

	//for pause and resume
	private boolean isPaused = false;
	/**
	 * Set by the row, close and back handlers. Like isPaused, it makes the next tick cancel the
	 * timer, and only start() clears it.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left. Each tick overwrites it, so a later start() continues from the last tick
	 * instead of from the full 10000.
	 */
	private long timeRemaining = 10000;
	private CountDownTimer countDownTimer;
	/**
	 * Set in onStop only when a countdown was running, so that onStart restarts it automatically.
	 */
	private boolean resumeOnStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fixed to portrait, so a rotation cannot recreate the activity and reset the countdown
		// fields.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase);

		final ImageView imagen = (ImageView) findViewById(R.id.image);
		imagen.setImageResource(R.drawable.clases_06);

		final TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(R.string.dia17);

		final TextView subtitulo = (TextView) findViewById(R.id.desc);
		subtitulo.setText(R.string.Desc_planes_25);

final TextView text01 = (TextView) findViewById(R.id.text01);
text01.setText(R.string.z15);

final TextView text02 = (TextView) findViewById(R.id.text02);
text02.setText(R.string.z15);

final TextView text03 = (TextView) findViewById(R.id.text03);
text03.setText(R.string.z15);

final TextView text04 = (TextView) findViewById(R.id.text04);
text04.setText(R.string.z15);

final TextView text05 = (TextView) findViewById(R.id.text05);
text05.setText(R.string.z15);

final TextView text06 = (TextView) findViewById(R.id.text06);
text06.setText(R.string.z15);

final TextView text07 = (TextView) findViewById(R.id.text07);
text07.setText(R.string.z15);

final TextView text08 = (TextView) findViewById(R.id.text08);
text08.setText(R.string.z15);

		// Each GIF view reads the whole asset into memory and starts animating. An IOException is
		// swallowed, which leaves that view without an image while the rest of the screen still
		// loads.
		final GifImageView gif01 = (GifImageView)findViewById(R.id.gif01);
		try {
			byte[] bytes01 = IOUtils.toByteArray(getAssets().open("z15.gif"));
			gif01.setBytes(bytes01);
			gif01.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gif02 = (GifImageView)findViewById(R.id.gif02);
		try {
			byte[] bytes02 = IOUtils.toByteArray(getAssets().open("z15.gif"));
			gif02.setBytes(bytes02);
			gif02.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gif03 = (GifImageView)findViewById(R.id.gif03);
		try {
			byte[] bytes03 = IOUtils.toByteArray(getAssets().open("z15.gif"));
			gif03.setBytes(bytes03);
			gif03.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gif04 = (GifImageView)findViewById(R.id.gif04);
		try {
			byte[] bytes04 = IOUtils.toByteArray(getAssets().open("z15.gif"));
			gif04.setBytes(bytes04);
			gif04.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gif05 = (GifImageView)findViewById(R.id.gif05);
		try {
			byte[] bytes05 = IOUtils.toByteArray(getAssets().open("z15.gif"));
			gif05.setBytes(bytes05);
			gif05.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gif06 = (GifImageView)findViewById(R.id.gif06);
		try {
			byte[] bytes06 = IOUtils.toByteArray(getAssets().open("z15.gif"));
			gif06.setBytes(bytes06);
			gif06.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gif07 = (GifImageView)findViewById(R.id.gif07);
		try {
			byte[] bytes07 = IOUtils.toByteArray(getAssets().open("z15.gif"));
			gif07.setBytes(bytes07);
			gif07.startAnimation();
		} catch (IOException ex) {
		}

		final GifImageView gif08 = (GifImageView)findViewById(R.id.gif08);
		try {
			byte[] bytes08 = IOUtils.toByteArray(getAssets().open("z15.gif"));
			gif08.setBytes(bytes08);
			gif08.startAnimation();
		} catch (IOException ex) {
		}

		// These labels are fixed text and are not derived from timeRemaining, so changing the
		// countdown length does not change them.
		final TextView secs01 = (TextView) findViewById(R.id.secs01);
		secs01.setText("20");

		final TextView secs02 = (TextView) findViewById(R.id.secs02);
		secs02.setText("20");

		final TextView secs03 = (TextView) findViewById(R.id.secs03);
		secs03.setText("20");

		final TextView secs04 = (TextView) findViewById(R.id.secs04);
		secs04.setText("20");

		final TextView secs05 = (TextView) findViewById(R.id.secs05);
		secs05.setText("20");

		final TextView secs06 = (TextView) findViewById(R.id.secs06);
		secs06.setText("20");

		final TextView secs07 = (TextView) findViewById(R.id.secs07);
		secs07.setText("20");

		final TextView secs08 = (TextView) findViewById(R.id.secs08);
		secs08.setText("20");

		LinearLayout layoutejer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
		LinearLayout layoutejer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
		LinearLayout layoutejer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
		LinearLayout layoutejer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
		LinearLayout layoutejer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
		LinearLayout layoutejer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
		LinearLayout layoutejer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
		LinearLayout layoutejer08 = (LinearLayout) findViewById(R.id.layoutEjer08);

		// All eight rows use the same title and description strings, captured as finals for the
		// click listeners below.
		final String titu01 = getString(R.string.z15);
		final String des01 = getString(R.string.Desc_z15);

		final String titu02 = getString(R.string.z15);
		final String des02 = getString(R.string.Desc_z15);

		final String titu03 = getString(R.string.z15);
		final String des03 = getString(R.string.Desc_z15);

		final String titu04 = getString(R.string.z15);
		final String des04 = getString(R.string.Desc_z15);

		final String titu05 = getString(R.string.z15);
		final String des05 = getString(R.string.Desc_z15);

		final String titu06 = getString(R.string.z15);
		final String des06 = getString(R.string.Desc_z15);

		final String titu07 = getString(R.string.z15);
		final String des07 = getString(R.string.Desc_z15);

		final String titu08 = getString(R.string.z15);
		final String des08 = getString(R.string.Desc_z15);

		// Opening a row's detail stops a running countdown at its next tick. Because isPaused is
		// then true, onStop does not set resumeOnStart, so the user presses start again on return
		// and continues from timeRemaining.
		layoutejer01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//disable progressbar
				isPaused = true;
				//disable cuenta
				isCanceled = true;

				// The extras "titulo", "desc", "gif" (an asset file name) and "video" describe the
				// exercise to DetailActCls. All eight rows send identical values.
				Intent intent = new Intent(Clase6Nivel1Entreno13.this, DetailActCls.class);
				intent.putExtra("titulo", titu01);
				intent.putExtra("desc", des01);
				intent.putExtra("gif", "z15.gif");
				intent.putExtra("video", "SzlE8B9SV6U");
				startActivity(intent);

			}
		});

		layoutejer02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//disable progressbar
				isPaused = true;
				//disable cuenta
				isCanceled = true;

				Intent intent = new Intent(Clase6Nivel1Entreno13.this, DetailActCls.class);
				intent.putExtra("titulo", titu02);
				intent.putExtra("desc", des02);
				intent.putExtra("gif", "z15.gif");
				intent.putExtra("video", "SzlE8B9SV6U");
				startActivity(intent);

			}
		});

		layoutejer03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//disable progressbar
				isPaused = true;
				//disable cuenta
				isCanceled = true;

				Intent intent = new Intent(Clase6Nivel1Entreno13.this, DetailActCls.class);
				intent.putExtra("titulo", titu03);
				intent.putExtra("desc", des03);
				intent.putExtra("gif", "z15.gif");
				intent.putExtra("video", "SzlE8B9SV6U");
				startActivity(intent);

			}
		});

		layoutejer04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//disable progressbar
				isPaused = true;
				//disable cuenta
				isCanceled = true;

				Intent intent = new Intent(Clase6Nivel1Entreno13.this, DetailActCls.class);
				intent.putExtra("titulo", titu04);
				intent.putExtra("desc", des04);
				intent.putExtra("gif", "z15.gif");
				intent.putExtra("video", "SzlE8B9SV6U");
				startActivity(intent);

			}
		});

		layoutejer05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//disable progressbar
				isPaused = true;
				//disable cuenta
				isCanceled = true;

				Intent intent = new Intent(Clase6Nivel1Entreno13.this, DetailActCls.class);
				intent.putExtra("titulo", titu05);
				intent.putExtra("desc", des05);
				intent.putExtra("gif", "z15.gif");
				intent.putExtra("video", "SzlE8B9SV6U");
				startActivity(intent);

			}
		});

		layoutejer06.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//disable progressbar
				isPaused = true;
				//disable cuenta
				isCanceled = true;

				Intent intent = new Intent(Clase6Nivel1Entreno13.this, DetailActCls.class);
				intent.putExtra("titulo", titu06);
				intent.putExtra("desc", des06);
				intent.putExtra("gif", "z15.gif");
				intent.putExtra("video", "SzlE8B9SV6U");
				startActivity(intent);

			}
		});

		layoutejer07.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//disable progressbar
				isPaused = true;
				//disable cuenta
				isCanceled = true;

				Intent intent = new Intent(Clase6Nivel1Entreno13.this, DetailActCls.class);
				intent.putExtra("titulo", titu07);
				intent.putExtra("desc", des07);
				intent.putExtra("gif", "z15.gif");
				intent.putExtra("video", "SzlE8B9SV6U");
				startActivity(intent);

			}
		});

		layoutejer08.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//disable progressbar
				isPaused = true;
				//disable cuenta
				isCanceled = true;

				Intent intent = new Intent(Clase6Nivel1Entreno13.this, DetailActCls.class);
				intent.putExtra("titulo", titu08);
				intent.putExtra("desc", des08);
				intent.putExtra("gif", "z15.gif");
				intent.putExtra("video", "SzlE8B9SV6U");
				startActivity(intent);

			}
		});

		//Banner Set Up starts
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides the outcome: true hides the banner (the nested checks only
		// hide it again), and false requests an ad.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else{
			setUpBottomBanner();
		}
		//Banner Set Up ends

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating 180 degrees flips the bar, so it drains from the opposite end as the progress
		// value falls.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		textView2 = (TextView) findViewById(R.id.timer2);
		textView2.setText(R.string.start);

		// TTSManager initialization
		ttsManager = new TTSManager();
		// Created here, before the pause and start handlers that queue speech through it can run.
		ttsManager.init(this);

		//onclick close button
		ImageView b_close = findViewById(R.id.buttonClose);
		b_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Canceling before finish() makes any pending tick stop the timer. The level's
				// plan screen C6ActN1 is then opened in place of returning.
				isCanceled = true;
				finish();

				Intent intent = new Intent(getApplicationContext(), C6ActN1.class);
				startActivity(intent);

			}
		});

		//onclick share button
		ImageView b_share = findViewById(R.id.buttonShare);
		b_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Share only pauses, and start() later resumes from timeRemaining. Since isPaused
				// is set, onStop will not arrange an automatic resume while the chooser is open.
				isPaused = true;

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));

			}
		});

		//onclick button menu
		ImageView b_menu = findViewById(R.id.buttonMenu);
		b_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The constructor builds and shows the dialog itself, so the instance is not kept.
				new Clase6Nivel1Entreno13.DialogMenu(Clase6Nivel1Entreno13.this);

			}
		});

		//BUTTON EDIT PROFILE
		ImageView b_pro = findViewById(R.id.buttonEditar);
		b_pro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Clase6Nivel1Entreno13.this.getApplication(), UserSettingsActivity.class);
				startActivity(intent);
			}
		});

		// Assigned in onCreate before any handler that reads "voz" or "pito" can run.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		//onclick button start
		ImageView b_conti = findViewById(R.id.continuar);
		b_conti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				start();

			}
		});

		//onclick button pause
		ImageView b_pause = findViewById(R.id.pausa);
		b_pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Speaks the pause cue only when "voz" is on. The timer itself stops at its next
				// tick once isPaused is set, not at this click.
				if (sharedPref.getBoolean("voz", true)) {

					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);

				}

				//disable progressbar
				isPaused = true;

			}
		});

		onNewIntent(getIntent());

	}

	/**
	 * Clears both flags, cancels any earlier timer so two never run together, and starts a new one
	 * from timeRemaining, so pressing start after a pause continues rather than restarts. The
	 * start cue is queued after the timer begins.
	 */
	private void start() {
		isPaused = false;
		isCanceled = false;

		long countDownTime = timeRemaining;

		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Built with the remaining time and a 100 ms interval. For example, at 7450 ms left the
		// label shows 7 (integer division by 1000) and the progress is 74 (division by 100); a
		// full 10000 gives 100.
		countDownTimer = new CountDownTimer(countDownTime, 100) {
			public void onTick(long millisUntilFinished) {

				// A pause or cancel is acted on here: the first tick that sees either flag cancels
				// the timer. timeRemaining then keeps the previous tick's value, so up to one
				// interval is lost.
				if (!isPaused && !isCanceled) {

					textView.setText(String.valueOf(millisUntilFinished / 1000));
					textView2.setText("");

					int progress = (int) (millisUntilFinished / 100);
					progressBar.setProgress(progress);
					//remember where to resume from
					timeRemaining = millisUntilFinished;

				} else {
					//disable cuenta
					cancel();
				}
			}

			// Runs only if no tick cancelled the timer first. The whistle and the spoken exercise
			// name each depend on their own preference.
			public void onFinish() {

				//pito al final de cada trabajo
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext()); //play "end of time" sound
				}

				//announce the next exercise
				if (sharedPref.getBoolean("voz", true)) {

					// Queues the exercise name for speech just before M1 is started.
					String text = getResources().getString(R.string.z15);
					ttsManager.initQueue(text);

				}

				//reset progressbar
				progressBar.setProgress(0);

				//call activity
				Intent intent = new Intent(Clase6Nivel1Entreno13.this, M1.class);
				// M1 is started first, then finishAffinity() closes this activity and the ones
				// below it with the same affinity. As a result, back from M1 does not return here.
				startActivity(intent);
				//disable animation
				overridePendingTransition(0, 0);
				//finish all activities
				finishAffinity();

			}
		}.start();

		//Say Lets Start when the countdown starts
		if (sharedPref.getBoolean("voz", true)) {

			String text = getResources().getString(R.string.start2);
			ttsManager.initQueue(text);

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Resumes by simulating a press on the start button. This runs start() from timeRemaining
		// and speaks the start cue again.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown (no flag set and a timer created) is stopped and remembered. A
		// countdown that was already paused or canceled stays stopped when the user returns.
		if (!isPaused && !isCanceled && countDownTimer != null) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
	}



	//BUTTON BACK TO PREVIUS ACTIVITY
	@Override
	public void onBackPressed() {
		//disable cuenta
		isCanceled = true;
		// Same as the close button: mark the countdown canceled, finish, and open C6ActN1 instead
		// of the default back behaviour.
		finish();

		Intent intent = new Intent(this, C6ActN1.class);
		startActivity(intent);

	}

	//Ads starts
	private void setUpBottomBanner() {
		// Requests an ad with DEVICE_ID registered as a test device. Both listener callbacks are
		// empty, so loading or closing an ad changes nothing here.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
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

	@Override
	public void onResume() {
		super.onResume();
		// The banner's lifecycle follows the activity's: it resumes here, pauses in onPause and is
		// destroyed in onDestroy. A banner hidden for subscribers still receives these calls.
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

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
	//Ads ends


	//Menu dialog
	public class DialogMenu {

		/**
		 * Builds, wires and shows the menu dialog in one step. Tapping outside or pressing back
		 * dismisses it, since it is cancelable.
		 */
		DialogMenu(Context c) {

			final Dialog dialog = new Dialog(c);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent window background lets the dialog_menu layout's own shape show without
			// a default frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_menu);

			ImageView b_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);


			// The upgrade button is hidden only when the monthly flag is true (the inner checks
			// repeat the same hide). In every other case it stays visible.
			Button b_pro = (Button) dialog.findViewById(R.id.buttonPro);
			Button b_other = (Button) dialog.findViewById(R.id.buttonOtherApps);

			b_cerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			//button menu set up start
			if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

				//disable button view
				b_pro.setVisibility(View.GONE);

				if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

					//disable button view
					b_pro.setVisibility(View.GONE);

					if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

						//disable button view
						b_pro.setVisibility(View.GONE);

					}
				}
			}

			b_pro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Opens the subscription screen without dismissing the dialog, which is still
					// showing when the user comes back.
					Intent intent = new Intent(getApplicationContext(), SubsActivity.class);
					startActivity(intent);

				}
			});

			b_other.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the store page URI in whatever app handles ACTION_VIEW for it. The
					// dialog also stays open here.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
					startActivity(i);
				}
			});

			// Shown last, after all listeners are attached and the upgrade button's visibility is
			// set.
			dialog.show();

		}
	}
}

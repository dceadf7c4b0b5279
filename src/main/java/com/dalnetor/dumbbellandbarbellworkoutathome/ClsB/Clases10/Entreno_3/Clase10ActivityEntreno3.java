/*
 * Shows a fixed list of eight exercises and runs a 10-second countdown before opening the first
 * workout screen. Each exercise row gets a title, a looping animated GIF read from the app assets
 * and a value of 35. Tapping a row opens a detail screen with that exercise's texts, GIF asset
 * name and video id. The timer's callbacks read the isPaused and isCanceled flags that buttons,
 * row taps and lifecycle methods set. timeRemaining carries the remaining milliseconds across
 * restarts, and resumeOnStart lets onStop and onStart restart a countdown that was interrupted by
 * leaving the screen. Subscription flags in a private preference file decide whether a banner ad
 * loads and whether the menu's pro button shows. Voice and whistle cues follow the default
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.ClaseB_10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase10ActivityEntreno3 extends AppCompatActivity {
	/**
	 * Registered as a test device on the ad request built in setUpBottomBanner.
	 */
	public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";
	private AdView mBottomBanner;
	private SharedPreferences sharedPref;
	private ProgressBar progressBar;
	private TextView textView, textView2;
	/**
	 * Private preference file (mode 0 is MODE_PRIVATE) that holds one boolean per subscription
	 * SKU, read by getSubscribeItemValueFromPref and written by saveSubscribeItemValueToPref.
	 */
	public static final String PREF_FILE= "MyPrfDB";

	/**
	 * The pause button, share button and exercise rows set this. The running timer checks it on
	 * every tick and cancels itself when it is true.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Length of the next countdown in milliseconds. onTick overwrites it, so a later start()
	 * resumes from the last tick instead of from 10 s. For example, a pause at 6,300 ms makes the
	 * next run last 6,300 ms.
	 */
	private long timeRemaining = 10000;  //10 por defecto
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when a live countdown was interrupted. onStart consumes it to restart the
	 * timer once.
	 */
	private boolean resumeOnStart = false;

	private TTSManager ttsManager = null;

	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * Returns false for a SKU that was never saved, so a missing entry counts as not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String itemSku) {
		return getPreferenceObject().getBoolean(itemSku, false);
	}

	public void saveSubscribeItemValueToPref(String itemSku, boolean value) {
		// commit writes synchronously, so the value is stored before this method returns.
		getPreferenceEditObject().putBoolean(itemSku, value).commit();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//siempre en vertical
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The layout must provide the eight rows with ids text01..text08, gif01..gif08,
		// secs01..secs08 and layoutEjer01..layoutEjer08 that are looked up below.
		setContentView(R.layout.activity_clase_weider_varios_musculos);

		//### res
		final ImageView image= findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_16);

		//### titu
		final TextView titu= findViewById(R.id.titulo);
		titu.setText(R.string.dia3);

		//### desc
		final TextView desc= findViewById(R.id.desc);
		desc.setText(R.string.musculo_14);

		//### txt
		final TextView txt01 = findViewById(R.id.text01);
		txt01.setText(R.string.man_m1_1);
		final TextView txt02 = findViewById(R.id.text02);
		txt02.setText(R.string.barra_m3_1);
		final TextView txt03 = findViewById(R.id.text03);
		txt03.setText(R.string.man_m6_3);
		final TextView txt04 = findViewById(R.id.text04);
		txt04.setText(R.string.barra_m7_14);
		final TextView txt05 = findViewById(R.id.text05);
		txt05.setText(R.string.man_m3_6);
		final TextView txt06 = findViewById(R.id.text06);
		txt06.setText(R.string.barra_m9_4);
		final TextView txt07 = findViewById(R.id.text07);
		txt07.setText(R.string.man_m2_1);
		final TextView txt08 = findViewById(R.id.text08);
		txt08.setText(R.string.man_m8_1);


		//### gif
		final GifImageView gifView01 = findViewById(R.id.gif01);
		// Each block reads the whole asset into memory and hands the bytes to its GIF view. If the
		// asset cannot be opened or read, that row shows no animation and the rest of the screen
		// still loads.
		try {//man_m1_1
			InputStream inputStream01 = getAssets().open("man_m1_1.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream01);  // Para leer los bytes del archivo
			gifView01.setBytes(bytes);
			gifView01.startAnimation();
		} catch (IOException ignored) {}

		final GifImageView gifView02 = findViewById(R.id.gif02);
		try {
			InputStream inputStream02 = getAssets().open("barra_m3_1.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream02);
			gifView02.setBytes(bytes);
			gifView02.startAnimation();
		} catch (IOException ignored) {
		}

		final GifImageView gifView03 = findViewById(R.id.gif03);
		try {
			InputStream inputStream03 = getAssets().open("man_m6_3.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream03);
			gifView03.setBytes(bytes);
			gifView03.startAnimation();
		} catch (IOException ignored) {
		}

		final GifImageView gifView04 = findViewById(R.id.gif04);
		try {
			InputStream inputStream04 = getAssets().open("barra_m7_14.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream04);
			gifView04.setBytes(bytes);
			gifView04.startAnimation();
		} catch (IOException ignored) {
		}

		final GifImageView gifView05 = findViewById(R.id.gif05);
		try {
			InputStream inputStream05 = getAssets().open("man_m3_6.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream05);
			gifView05.setBytes(bytes);
			gifView05.startAnimation();
		} catch (IOException ignored) {
		}

		final GifImageView gifView06 = findViewById(R.id.gif06);
		try {
			InputStream inputStream06 = getAssets().open("barra_m9_4.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream06);
			gifView06.setBytes(bytes);
			gifView06.startAnimation();
		} catch (IOException ignored) {
		}

		final GifImageView gifView07 = findViewById(R.id.gif07);
		try {
			InputStream inputStream07 = getAssets().open("man_m2_1.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream07);
			gifView07.setBytes(bytes);
			gifView07.startAnimation();
		} catch (IOException ignored) {
		}

		final GifImageView gifView08 = findViewById(R.id.gif08);
		try {
			InputStream inputStream08 = getAssets().open("man_m8_1.gif");
			byte[] bytes = IOUtils.toByteArray(inputStream08);
			gifView08.setBytes(bytes);
			gifView08.startAnimation();
		} catch (IOException ignored) {
		}

		//### secs
		final TextView secs01 = findViewById(R.id.secs01);
		// All eight rows display the same value, 35.
		secs01.setText(String.valueOf(35));
		final TextView secs02 = findViewById(R.id.secs02);
		secs02.setText(String.valueOf(35));
		final TextView secs03 = findViewById(R.id.secs03);
		secs03.setText(String.valueOf(35));
		final TextView secs04 = findViewById(R.id.secs04);
		secs04.setText(String.valueOf(35));
		final TextView secs05 = findViewById(R.id.secs05);
		secs05.setText(String.valueOf(35));
		final TextView secs06 = findViewById(R.id.secs06);
		secs06.setText(String.valueOf(35));
		final TextView secs07 = findViewById(R.id.secs07);
		secs07.setText(String.valueOf(35));
		final TextView secs08 = findViewById(R.id.secs08);
		secs08.setText(String.valueOf(35));

		//### layout
		final LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
		final LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
		final LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
		final LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
		final LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
		final LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
		final LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
		final LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);


		// Titles and descriptions are resolved once here and captured by the row click listeners
		// below.
		final String titu01 = getString(R.string.man_m1_1);
		final String des01 = getString(R.string.Desc_man_m1_1);
		final String titu02 = getString(R.string.barra_m3_1);
		final String des02 = getString(R.string.Desc_barra_m3_1);
		final String titu03 = getString(R.string.man_m6_3);
		final String des03 = getString(R.string.Desc_man_m6_3);
		final String titu04 = getString(R.string.barra_m7_14);
		final String des04 = getString(R.string.Desc_barra_m7_14);
		final String titu05 = getString(R.string.man_m3_6);
		final String des05 = getString(R.string.Desc_man_m3_6);
		final String titu06 = getString(R.string.barra_m9_4);
		final String des06 = getString(R.string.Desc_barra_m9_4);
		final String titu07 = getString(R.string.man_m2_1);
		final String des07 = getString(R.string.Desc_man_m2_1);
		final String titu08 = getString(R.string.man_m8_1);
		final String des08 = getString(R.string.Desc_man_m8_1);

		layoutEjer01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Setting both flags makes a running countdown cancel itself on its next tick, so
				// it cannot reach onFinish while the detail screen is open. Because isCanceled is
				// true, onStop does not arrange an automatic resume. The user presses continue
				// again, and timeRemaining keeps the progress.
				isPaused = true;
				isCanceled = true;

				Intent intent = new Intent(Clase10ActivityEntreno3.this, DetailActCls.class);
				intent.putExtra("titulo", titu01);
				intent.putExtra("desc", des01);
				intent.putExtra("gif", "man_m1_1.gif");
				// The video extra is an id string handed to the detail screen as is. Each row
				// pairs its own title, description, GIF file and id.
				intent.putExtra("video", "aVGlkS5OG_o");

				startActivity(intent);
			}
		});
		layoutEjer02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;

				Intent intent = new Intent(Clase10ActivityEntreno3.this, DetailActCls.class);
				intent.putExtra("titulo", titu02);
				intent.putExtra("desc", des02);
				intent.putExtra("gif", "barra_m3_1.gif");
				intent.putExtra("video", "UXKtMxFOe6M");

				startActivity(intent);
			}
		});
		layoutEjer03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;

				Intent intent = new Intent(Clase10ActivityEntreno3.this, DetailActCls.class);
				intent.putExtra("titulo", titu03);
				intent.putExtra("desc", des03);
				intent.putExtra("gif", "man_m6_3.gif");
				intent.putExtra("video", "OARzmxR_B08");

				startActivity(intent);
			}
		});
		layoutEjer04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;

				Intent intent = new Intent(Clase10ActivityEntreno3.this, DetailActCls.class);
				intent.putExtra("titulo", titu04);
				intent.putExtra("desc", des04);
				intent.putExtra("gif", "barra_m7_14.gif");
				intent.putExtra("video", "kP3lsV51r_w");

				startActivity(intent);
			}
		});
		layoutEjer05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;

				Intent intent = new Intent(Clase10ActivityEntreno3.this, DetailActCls.class);
				intent.putExtra("titulo", titu05);
				intent.putExtra("desc", des05);
				intent.putExtra("gif", "man_m3_6.gif");
				intent.putExtra("video", "L47_4VQyXho");

				startActivity(intent);
			}
		});
		layoutEjer06.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;

				Intent intent = new Intent(Clase10ActivityEntreno3.this, DetailActCls.class);
				intent.putExtra("titulo", titu06);
				intent.putExtra("desc", des06);
				intent.putExtra("gif", "barra_m9_4.gif");
				intent.putExtra("video", "qIvyeeHmMRQ");

				startActivity(intent);
			}
		});
		layoutEjer07.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;

				Intent intent = new Intent(Clase10ActivityEntreno3.this, DetailActCls.class);
				intent.putExtra("titulo", titu07);
				intent.putExtra("desc", des07);
				intent.putExtra("gif", "man_m2_1.gif");
				intent.putExtra("video", "EsdA3JnQwq8");

				startActivity(intent);
			}
		});
		layoutEjer08.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;

				Intent intent = new Intent(Clase10ActivityEntreno3.this, DetailActCls.class);
				intent.putExtra("titulo", titu08);
				intent.putExtra("desc", des08);
				intent.putExtra("gif", "man_m8_1.gif");
				intent.putExtra("video", "pepNEunDZx4");

				startActivity(intent);
			}
		});

		//### banner
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// The banner is hidden whenever the monthly flag is true. When that flag is false an ad is
		// requested, whatever the other two flags hold.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}else {
			setUpBottomBanner();
		}

		// contador
		progressBar = findViewById(R.id.progressBar);
		// Turned 180 degrees so the bar is drawn mirrored. onTick later sets its progress in
		// tenths of a second.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);
		textView2 = findViewById(R.id.timer2);
		textView2.setText(R.string.start);

		// sonido
		ttsManager = new TTSManager();
		// The TTS manager queues every spoken cue: pause, start and the finish announcement.
		ttsManager.init(this);

		// cerrar activity
		final ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the countdown canceled before finishing, so the onStop that follows does
				// not set resumeOnStart.
				isCanceled = true;
				finish();
				startActivity(new Intent(getApplicationContext(), ClaseB_10Activity.class));
			}
		});

		// compartir
		final ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only isPaused is set here. The timer stops at its next tick, and because the
				// flag is already true, onStop skips the automatic resume when the share chooser
				// covers this screen.
				isPaused = true;
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				// The shared text is the app's store page address.
				i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(i, "Share with"));
			}
		});

		// Menu
		final ImageView buttonMenu = findViewById(R.id.buttonMenu);
		buttonMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The constructor builds and shows the dialog itself, so no reference needs to be
				// kept.
				new DialogMenu(Clase10ActivityEntreno3.this);
			}
		});

		// UserSettingsActivity
		final ImageView buttonEditar = findViewById(R.id.buttonEditar);
		buttonEditar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplication(), UserSettingsActivity.class));
			}
		});

		// pede acceder a las preferencias de usuario
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


		//## timer
		final ImageView buttonContinuar = findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start();
			}
		});

		final ImageView buttonStop = findViewById(R.id.pausa);
		buttonStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The voice setting defaults to true when it was never saved.
				boolean voz2 = sharedPref.getBoolean("voz", true);
				if (voz2) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
				// This does not cancel the timer directly. The next tick, at most 100 ms later,
				// sees the flag and cancels, leaving timeRemaining at the last tick's value.
				isPaused = true;
			}
		});
		onNewIntent(getIntent());
	}


	// metodo privado usar el timer
	private void start() {
		// Both flags are cleared first, or the new timer would cancel itself on its first tick.
		// Any previous timer is cancelled so that only one countdown drives the views.
		isPaused = false;
		isCanceled = false;
		//### timer CountDownTimer
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Starts from whatever timeRemaining holds, with a 100 ms tick interval.
		countDownTimer = new CountDownTimer(timeRemaining, 100) { // timeRemaining y countDownInterval
			@Override
			public void onTick(long millisUntilFinished) {

				// Cancelling from inside onTick stops further ticks and keeps onFinish from
				// running. This is how pause, share and row taps halt the countdown.
				if (isPaused || isCanceled) {
					cancel();
				} else {

					// Integer division shows whole seconds left. For example, 9,950 ms shows 9,
					// and the last second shows 0.
					textView.setText(String.valueOf(millisUntilFinished / 1000));

					textView2.setText("");

					// Progress is counted in 100 ms units, so 10,000 ms gives 100 and 4,250 ms
					// gives 42.
					int progress = (int) (millisUntilFinished / 100);
					progressBar.setProgress(progress);
					// Saved so that a later start() continues from this point.
					timeRemaining = millisUntilFinished;
				}
			}

			@Override
			public void onFinish() {
				// The whistle setting defaults to true, like the voice setting.
				boolean pito2 = sharedPref.getBoolean("pito", true);
				if (pito2) {
					SoundPool.playWhistle(getApplicationContext());
				}
				boolean voz2 = sharedPref.getBoolean("voz", true);
				if (voz2) {
					String text = getResources().getString(R.string.man_m1_1);
					ttsManager.initQueue(text);
				}

				// The bar is cleared because the last tick rarely lands exactly on zero.
				progressBar.setProgress(0);

				Intent  intent1 = new Intent(Clase10ActivityEntreno3.this, MainActivity1.class);
				startActivity(intent1);
				overridePendingTransition(0, 0);//quitar animacion

				// Closes this activity and the ones below it in the task that share its affinity,
				// so pressing back from the workout screen does not return here.
				finishAffinity(); //para cerrar todas las actividades previas
			}
		}.start();

		// The start cue is queued right after the timer begins, not when it ends.
		boolean voz2 = sharedPref.getBoolean("voz", true);
		if (voz2) {
			String text = getResources().getString(R.string.start2);
			ttsManager.initQueue(text);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts by simulating a tap on continue, which calls start() with the saved
		// timeRemaining. The flag is cleared first so this happens only once per interruption.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is still live gets marked for resume. A countdown stopped by
		// pause, share or cancel stays stopped. isPaused is also set so that a tick already queued
		// cancels instead of updating the views.
		if (!isPaused && !isCanceled && countDownTimer != null) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
	}

	@Override
	public void onBackPressed() {
	// Canceled before finishing for the same reason as the close button: onStop must not schedule
	// a resume.
	isCanceled = true;
		finish();
		startActivity(new Intent(Clase10ActivityEntreno3.this, ClaseB_10Activity.class));
	}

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

	@Override
	public void onResume() {
		super.onResume();
		/* Resume the BottomBannerAD*/
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		/* Pause the BottomBannerAD*/
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		/* Destroy the BottomBannerAD*/
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	//###### dialog menu
	public class DialogMenu {
		/**
		 * An inner class, so it can read the subscription preferences and start activities through
		 * the enclosing activity.
		 */
		DialogMenu(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent window background lets the dialog layout's own shape show without the
			// default frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_menu);

			final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			final Button buttonPro = dialog.findViewById(R.id.buttonPro);
			final Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// The pro button is hidden whenever the monthly flag is true, and it stays visible
			// otherwise.
			if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
				buttonPro.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
					buttonPro.setVisibility(View.GONE);
					if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
						buttonPro.setVisibility(View.GONE);
					}
				}
			}
			buttonPro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(), SubsActivity.class));
				}
			});

			buttonOtherApps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					// Opens the developer's store page in whatever app handles ACTION_VIEW for
					// this URI.
					i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
					startActivity(i);
				}
			});
			dialog.show();
		}
	}

}

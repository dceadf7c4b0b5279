/*
 * Runs one timed exercise step: it shows the exercise's GIF and title, counts down 55 seconds on a
 * progress bar and label, then opens the next step, M10. Each timer's onTick cancels the timer
 * once isPaused or isCanceled is set, and timeRemaining keeps the last tick so continuar can start
 * a new timer from there. Info, share, pause, close and back set isPaused; left and right set both
 * flags and open M9 or M10. Subscription flags in a private preference file control ads, and the
 * default preferences 'pito' and 'voz' switch the whistle and speech.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.Clase6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.DialogInfoClases6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity
{
	/**
	 * Private preference file holding the subscription flags. It is separate from the default
	 * preferences read into sharedPref for 'pito' and 'voz'.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	private GifImageView gifImageView;
	private AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;
	String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
	private TTSManager ttsManager = null;
	private ProgressBar progressBar;
	/**
	 * Full countdown length in seconds. The progress math in every timer, resumed ones included,
	 * divides by this original value.
	 */
	private int duration;
	private TextView textView;
	private SharedPreferences sharedPref;
	private boolean isPaused = false;
	/**
	 * Every timer's onTick cancels its timer as soon as either flag is true; continuar clears
	 * both.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran while unpaused. It does not change while paused,
	 * so it becomes the start value for the next timer.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set only by onStop when it interrupts a running countdown, so onStart can resume it. A pause
	 * made by the user leaves it false.
	 */
	private boolean resumeOnStart = false;

	private SharedPreferences getPreferenceObject()
	{
		// Mode 0 is Context.MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject()
	{
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String key)
	{
		// Unset keys read as false, so a missing flag counts as not subscribed.
		return getPreferenceObject().getBoolean(key, false);
	}

	public void saveSubscribeItemValueToPref(String key, boolean value)
	{
		// commit writes synchronously and returns whether the write succeeded; that result is
		// dropped here.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closing the info dialog resumes nothing: the countdown stays paused until
				// continuar is pressed.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel3Entreno12(P10.this);
			}
		});

		// ejercicio0Name is spoken by the left button before it opens M9. ejercicioName is spoken
		// before M10 opens, whether through onFinish or the right button.
		ejercicio0Name = getResources().getString(R.string.z32);
		ejercicioName = getResources().getString(R.string.z64);
		ejercicioDesc = getResources().getString(R.string.Desc_z64);
		ejercicioGif = "z64.gif";
		ejercicioVideo = "kJTcAzsC1Go";

		((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);

		//cargar gif imageview
		try
		{
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		}
		catch(IOException e)
		{
		}

		ImageView ejer10 = findViewById(R.id.ejer10);
		ejer10.setImageResource(R.drawable.ic_ejercicios);
		ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

		// The listener sends these final copies, taken at this point, as the detail screen's
		// extras.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(P10.this, DetailActCls.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

		// Only the monthly flag decides here: true hides the banner and false loads an ad. The
		// inner biyearly and yearly checks only hide it again.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
		{
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
			{
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
				{
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			setUpBottomBanner();
		}

		((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

		// Unset 'pito' and 'voz' keys read as true, so sound and speech are on by default.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		final String secs = "55";
		duration = Integer.parseInt(secs);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated 180 degrees, so as progress falls the filled part shrinks from the opposite
		// side.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(P10.this);

		// The multiplication is done in int before widening to long: 55 * 1000 = 55000.
		long dur = duration * 1000;
		countDownTimer = new CountDownTimer(dur, 100)
		{

			public void onTick(long millisUntilFinished)
			{
				// A pause is not immediate: the flag is checked on the next tick, which cancels
				// the timer and leaves timeRemaining at its previous value.
				if(!isPaused && !isCanceled)
				{
					textView.setText("" + millisUntilFinished / 1000);
					// The result is the percentage of the full duration still left. With duration
					// 55 the divisor is 550, so 55000 gives 100 and 27500 gives 50.
					int progress = (int) ((millisUntilFinished / (duration * 10)));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
				else
				{
					this.cancel();
				}
			}

			public void onFinish()
			{
				// The whistle, the speech and the switch to M10 all happen here, so a countdown
				// that reaches zero always moves on.
				if(sharedPref.getBoolean("pito", true))
				{
					SoundPool.playWhistle(P10.this.getApplicationContext());
				}
				if(sharedPref.getBoolean("voz", true))
				{
					String textToSpeak = ejercicioName;
					ttsManager.initQueue(textToSpeak);
				}

				progressBar.setProgress(0);
				Intent intent = new Intent(P10.this, M10.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and the activities below it in the task that
				// share its affinity, so back from M10 does not return here.
				finishAffinity();
			}
		}.start();

		((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Constructing the class is enough, because its constructor shows the dialog. The
				// timer halts on its next tick once isPaused is set.
				final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P10.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gifImageView.stopAnimation();
				isPaused = true;

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");

				final String urlAplicacion = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				sendIntent.putExtra(Intent.EXTRA_TEXT, urlAplicacion);
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(sharedPref.getBoolean("voz", true))
				{
					String textToSpeak = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(textToSpeak);
				}
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// The value is copied before the old timer is replaced. The new timer counts from
				// it while progress still divides by the full duration, so 20000 ms left gives
				// 20000 / 550 = 36.
				long remainingTime = timeRemaining;
				// Cancelling first stops a timer that is still running, such as when continuar is
				// pressed without a pause, from ticking and updating the views alongside the new
				// one.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(remainingTime, 100)
				{

					public void onTick(long millisUntilFinished)
					{
						if(!isPaused && !isCanceled)
						{
							textView.setText("" + millisUntilFinished / 1000);
							int progress = (int) ((millisUntilFinished / (duration * 10)));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
						else
						{
							this.cancel();
						}
					}

					public void onFinish()
					{
						if(sharedPref.getBoolean("pito", true))
						{
							SoundPool.playWhistle(P10.this.getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String textToSpeak = ejercicioName;
							ttsManager.initQueue(textToSpeak);
						}

						progressBar.setProgress(0);
						Intent intent = new Intent(P10.this, M10.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gifImageView.stopAnimation();
				isPaused = true;
				if(sharedPref.getBoolean("voz", true))
				{
					String textToSpeak = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(textToSpeak);
				}
			}
		});

		((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Setting both flags makes any live timer cancel itself and keeps onStop from
				// arming a resume. finish closes only this activity, unlike the finishAffinity in
				// onFinish.
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true))
				{
					String anterior = ejercicio0Name;
					ttsManager.initQueue(anterior);
				}
				Intent intent = new Intent(P10.this, M9.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				isPaused = true;
				isCanceled = true;
				if(sharedPref.getBoolean("voz", true))
				{
					String siguiente = ejercicioName;
					ttsManager.initQueue(siguiente);
				}
				// Jumps to the same step that onFinish opens, skipping the rest of the countdown.
				Intent intent = new Intent(P10.this, M10.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		//**INTERSTITIAL**
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The animation restarts on return, for example from DetailActCls. A countdown the user
		// paused stays stopped until "continuar" is pressed; one paused by onStop resumes.
		gifImageView.startAnimation();
		// performClick runs the continuar listener, so a resumed countdown also speaks sn_weiter
		// when 'voz' is on.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Arms resumeOnStart only for a countdown that is actually running; a user pause or a
		// cancelled step stays as it is.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed()
	{
		// Back never leaves directly: it opens the confirmation dialog and pauses the countdown.
		final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * The constructor builds and shows the dialog. Its close and continuar buttons only dismiss
	 * it, leaving the countdown paused until the activity's own continuar button is pressed.
	 */
	private class DialogCerrarRutina
	{
		private DialogCerrarRutina(final Context context)
		{
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			close.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

			salir.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Closes this task's activities that share the affinity, then starts
					// Clase6Nivel3Entreno12 from the application context. When the monthly flag is
					// false, the interstitial is shown.
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class));

					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
					{
						if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
						{
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					}
					else
					{
						mInterstitialAd.show();
					}

					// Makes the timer cancel on its next tick, and stops onStop from arming
					// resumeOnStart while the activity is going away.
					isCanceled = true;
				}
			});

			continuar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	private void setUpBottomBanner()
	{
		// addTestDevice marks requests coming from the device with this id as test requests.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
			}

			@Override
			public void onAdLoaded()
			{
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Forwards the activity lifecycle to the banner so it can resume its ad work, as onPause
		// and onDestroy do for pausing and releasing it.
		if(mBottomBanner != null)
		{
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if(mBottomBanner != null)
		{
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(mBottomBanner != null)
		{
			mBottomBanner.destroy();
		}
	}

	private void requestNewInterstitial()
	{
		// Built the same way as the banner's request. Each call loads one ad for the next show.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}
}

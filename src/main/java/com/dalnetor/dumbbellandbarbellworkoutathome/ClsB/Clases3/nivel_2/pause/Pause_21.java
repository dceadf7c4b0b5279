/*
 * Runs a 70-second rest countdown before a superset exercise, showing that exercise's title and
 * looping GIF, then opens the exercise screen when the count reaches zero. All timer code shares
 * the isPaused, isCanceled and timeRemaining fields: any control that sets isPaused makes the
 * running timer cancel itself on its next tick, and the continue button builds a new timer from
 * the saved milliseconds. Lifecycle methods suspend the countdown when the screen is hidden and
 * resume it on return, and they also forward pause, resume and destroy to the ad banner. Voice and
 * whistle settings are read from the default preferences, while subscription flags live in a
 * separate named preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity
{
	private SharedPreferences sharedPref;
	private ProgressBar progressBar;
	private int duration;
	private GifImageView gifImageView;
	private TextView textView;
	/**
	 * Set by every control that interrupts the countdown; each tick checks it and cancels the
	 * timer, so this flag is how pausing actually stops the count.
	 */
	private boolean isPaused = false;
	/**
	 * Marks that the user is leaving this screen; like isPaused it stops the timer, and it also
	 * keeps onStop from scheduling an automatic resume.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left, stored on each live tick; the continue button restarts from this value.
	 * It stays 0 until the first tick runs.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was running, so that onStart resumes it; a timer the
	 * user paused stays paused after returning.
	 */
	private boolean resumeOnStart = false;
	private TTSManager ttsManager = null;
	/**
	 * Named file holding the subscription flags, separate from the default preferences that hold
	 * the sound settings.
	 */
	public static final String PREF_FILE= "MyPrfDB";
	private AdView mBottomBanner;
	// Dispositivo de pruebas para los anuncios
	public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	private SharedPreferences getPreferenceObject()
	{
		// Mode 0 is the same value as Context.MODE_PRIVATE used by the editor below, so reads and
		// writes hit the same private file.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject()
	{
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				PREF_FILE,Context.MODE_PRIVATE);
		return  pref.edit();
	}
	public boolean getSubscribeItemValueFromPref(String key)
	{
		// Missing keys read as false, so a user with no stored flag is treated as not subscribed
		// and gets the ad banner.
		return getPreferenceObject().getBoolean(key,false);
	}
	public void saveSubscribeItemValueToPref(String key,boolean value)
	{
		// commit writes synchronously; its boolean result is ignored.
		getPreferenceEditObject().putBoolean(key,value).commit();
	}

	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	/**
	 * Name of the exercise before this one; it is spoken when the back arrow returns to that
	 * screen.
	 */
	String ejercicio0Name;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_superset);

		//Indice
		ejercicio0Name = getResources().getString(R.string.barra_m3_17);
		ejercicioName = getResources().getString(R.string.barra_m3_21);
		ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_21);
		ejercicioGif = "barra_m3_21.gif";
		ejercicioVideo = "c92QRrBHM30";

		//Datos
		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		//GIF
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try
		{
			// The GIF is read from assets as raw bytes; if reading fails the exception is
			// swallowed, the view stays blank and the countdown still runs.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		}
		catch (IOException ex) {}

		ImageView ejer21 = (ImageView) findViewById(R.id.ejer21);
		ejer21.setImageResource(R.drawable.ic_ejercicios);
		ejer21.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		ImageView imageSuperSet = (ImageView) findViewById(R.id.image);
		imageSuperSet.setImageResource(R.drawable.clases_b_03);

		// Copied into final locals so the anonymous listener can capture them.
		final String info = ejercicioName;
		final String info1 = ejercicioDesc;
		final String info2 = ejercicioGif;
		final String info3 = ejercicioVideo;
		LinearLayout info0 =  (LinearLayout) findViewById(R.id.info);
		info0.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				gifImageView.stopAnimation();
				// Setting isPaused halts the countdown on its next tick; because onStop then sees
				// it paused, coming back from the detail screen leaves the timer stopped until
				// continue is tapped.
				isPaused = true;
				Intent actividad = new Intent(Pause_21.this, DetailActCls.class);
				actividad.putExtra("titulo", info);
				actividad.putExtra("desc", info1);
				actividad.putExtra("gif", info2);
				actividad.putExtra("video", info3);
				startActivity(actividad);
			}
		});

		//Anuncios
		//Obtener AdView
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

		//Mostrar anuncios
		  if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
		  {
			  // Only the monthly flag decides here: when it is true the banner is hidden and no ad
			  // is requested, and the nested biyearly and yearly checks only hide it again; when
			  // false, setUpBottomBanner loads an ad.
			  mBottomBanner.setVisibility(View.GONE);
			  // Si el usuario tiene suscrito el monthly no mostramos el banner
			  if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
			  {
				  mBottomBanner.setVisibility(View.GONE);
				  if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
				  {
					  mBottomBanner.setVisibility(View.GONE);
				  }
			  }
		  }
		  else
		  {
			  setUpBottomBanner();
		  }

		TextView textPause = (TextView) findViewById(R.id.textPausa);
		textPause.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Rest length in seconds: 70.
		duration = Integer.parseInt("70");
		progressBar =  findViewById(R.id.progressBar);
		// Rotating by 180 degrees draws the bar mirrored, so it shrinks from the opposite side as
		// progress falls.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(Pause_21.this);

		// 70 * 1000 = 70000 ms, computed in int before widening to long.
		final long millisInFuture = duration*1000; // milisegundos

		ImageView info21Clases =  (ImageView) findViewById(R.id.buttonInfoClases);
		info21Clases.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoSuperSet(Pause_21.this);
			}
		});

		countDownTimer = new CountDownTimer(millisInFuture, 100)
		{
			public void onTick(long millisUntilFinished)
			{
				// Pausing works by cancelling from inside the tick rather than from the pause
				// button; the milliseconds left were already saved by the previous tick.
				if (isPaused || isCanceled)
				{
					cancel();
				}
				else
				{
					textView.setText(String.valueOf(millisUntilFinished/1000));
					// Maps the remaining time onto 0 to 100: with duration 70 the divisor is 700,
					// so 70000 ms gives 100 and 35000 ms gives 50.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
			}


			public void onFinish()
			{
				// Both sound settings default to true when never saved.
				if(sharedPref.getBoolean("pito", true) == true)
				{
					SoundPool.playWhistle(getApplicationContext());
				}

				if(sharedPref.getBoolean("voz", true) == true)
				{
					String	string = ejercicioName;
					ttsManager.initQueue(string);
				}

				progressBar.setProgress(0);
				Intent intent = new Intent(Pause_21.this, MainActivity21.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity closes this screen together with the activities below it in the
				// task that share its affinity, so backing out of the exercise does not return
				// here.
				finishAffinity();
			}
		}.start();

		ImageView buttonClose =  (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The dialog only offers leaving or dismissing; since the timer is paused here,
				// dismissing it leaves the count stopped until continue is tapped.
				new DialogCerrarRutina(Pause_21.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare =  (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				gifImageView.stopAnimation();
				isPaused = true;

				// Shares the app's store listing as plain text through the system chooser; the
				// countdown is paused first.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBodyText =  "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				sharingIntent.putExtra(Intent.EXTRA_TEXT, (shareBodyText));
				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});


		//Continuar en CountDown
		ImageView continuar =  (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Speaks a resume cue before the count restarts.
				if(sharedPref.getBoolean("voz", true) == true)
				{
					String	string = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(string);

				}
				gifImageView.startAnimation();

				// Both flags must be cleared before the new timer starts, or its first tick would
				// cancel it at once.
				isPaused = false;
				isCanceled = false;
				long millisInFuture = timeRemaining;

				// Cancels the previous timer so it does not keep ticking and writing timeRemaining
				// alongside the new one.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Same tick and finish logic as the first timer but counting from timeRemaining;
				// progress still divides by the full duration, so the bar continues from where it
				// stopped.
				countDownTimer = new CountDownTimer(millisInFuture, 100)
				{
					public void onTick(long millisUntilFinished)
					{
						if (isPaused || isCanceled)
						{
							cancel();
						}
						else
						{
							textView.setText(String.valueOf(millisUntilFinished/1000));
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
					}


					public void onFinish()
					{
						if(sharedPref.getBoolean("pito", true) == true)
						{
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String	string = ejercicioName;
							ttsManager.initQueue(string);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_21.this, MainActivity21.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();

			}
		});


		//Pausa
		ImageView pausa =  (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				gifImageView.stopAnimation();

				// No cancel call is needed: the running timer sees isPaused on its next tick and
				// stops itself.
				isPaused = true;
				if(sharedPref.getBoolean("voz", true) == true)
				{
					String	string = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(string);
				}
			}
		});

		//Back
		ImageView left =  (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				isPaused = true;
				// Setting isCanceled as well keeps onStop from marking the timer for automatic
				// resume while this screen is finishing.
				isCanceled = true;

				if(sharedPref.getBoolean("voz", true) == true)
				{
					String	string = ejercicio0Name;
					ttsManager.initQueue(string);
				}
				Intent intent = new Intent(Pause_21.this, MainActivity20.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		//Skip
		ImageView right =  (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				isPaused = true;
				isCanceled = true;

				if(sharedPref.getBoolean("voz", true) == true)
				{
					String	string = ejercicioName;
					ttsManager.initQueue(string);
				}
				// Skips the remaining rest and goes straight to the exercise, like the timer's own
				// finish but without the whistle and closing only this activity.
				Intent intent = new Intent(Pause_21.this, MainActivity21.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Restarts the GIF that onStop stopped.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Resumes through the continue button's listener, so the voice cue and timer rebuild
			// happen exactly as on a tap.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Only a running countdown is suspended and flagged for resume; a paused or cancelled one
		// is left as it is.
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
		// Back is intercepted: instead of leaving, it pauses the count and asks through the close
		// dialog.
		new DialogCerrarRutina(Pause_21.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}


	private void setUpBottomBanner()
	{
		//Contrucccion y carga del anuncio
		AdRequest request = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID).build();
		// The request registers the fixed DEVICE_ID as a test device before loading.
		mBottomBanner.loadAd(request);
		//Ejemplo del uso de un listener
		mBottomBanner.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded() {}

			@Override
			public void onAdClosed() { }
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The banner calls follow the activity lifecycle so the ad view pauses, resumes and is
		// released with the screen; the null checks cover a banner that was never found.
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	//Dialogo Personalizado
	private class DialogCerrarRutina
	{
		/**
		 * Building the object shows the dialog at once; callers keep no reference to it.
		 */
		private DialogCerrarRutina(Context context)
		{

			//CUADRO DE DIALOGO PERSONALIZADO
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so tapping outside or pressing back dismisses it just like the close and
			// continue buttons, leaving the countdown paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			//ENLAZAR BOTONES CON CUADRO DIALOGO
			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			//FUNCION BOTON CERRAR
			buttonCerrar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// isCanceled stops any timer still ticking, then this screen closes and the
					// level's class list opens.
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));
				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}
}

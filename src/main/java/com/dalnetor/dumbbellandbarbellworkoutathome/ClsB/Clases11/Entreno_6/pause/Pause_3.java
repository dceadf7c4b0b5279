/*
 * Runs a timed rest screen for one exercise in a workout sequence: it shows the exercise's name,
 * GIF and a countdown of 60 seconds, then whistles and speaks (if those preferences allow) and
 * opens the next exercise screen. Pausing works through the shared isPaused and isCanceled flags:
 * each tick checks them and cancels its own timer, while the continue button builds a fresh timer
 * from the saved timeRemaining. onStop and onStart use resumeOnStart to halt a running countdown
 * while the screen is hidden and restart it on return. Banner ads load only when no subscription
 * flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
	
	/**
	 * ejercicio0Name is spoken when moving to the previous screen, and ejercicioName is spoken
	 * when moving forward or when the countdown ends; both are read from the same string resource.
	 */
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
	
	public static final String PREF_FILE = "MyPrfDB";
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Full countdown length in seconds. The progress formula divides by duration*10, so it must
	 * stay non-zero.
	 */
	private int duration;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	/**
	 * Both timers read these flags on every tick instead of being cancelled directly, so a timer
	 * keeps running until its next tick after a flag is set. isCanceled additionally marks that
	 * the screen is being left for good.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Last millisUntilFinished seen while the timer was running. Continue restarts from this
	 * value, so ticks that arrive while paused never overwrite it.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set only by onStop when it interrupts a running countdown, so onStart resumes only a
	 * countdown the user had not paused themselves.
	 */
	private boolean resumeOnStart = false;
	
	private GifImageView gifImageView;
	
	private AdView mBottomBanner;
	
	/**
	 * Mode 0 is MODE_PRIVATE. Subscription flags live in this named file, separate from the
	 * default preferences that hold the sound settings.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	
	/**
	 * A key that was never written reads as false, so the banner is shown until a subscription
	 * flag is saved as true.
	 */
	public boolean getSubscribeItemValueFromPref(String KEY) {
		return getPreferenceObject().getBoolean(KEY, false);
	}
	
	/**
	 * commit() writes synchronously; its success result is ignored.
	 */
	public void saveSubscribeItemValueToPref(String KEY, boolean value) {
		getPreferenceEditObject().putBoolean(KEY, value).commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
		
		ejercicio0Name = getResources().getString(R.string.man_m1_1);
		ejercicioName = getResources().getString(R.string.man_m1_1);
		ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
		ejercicioGif = "man_m1_1.gif";
		ejercicioVideo = "aVGlkS5OG_o";
		
		TextView title = (TextView) findViewById(R.id.titulo);
		title.setText(ejercicioName);
		
		gifImageView = findViewById(R.id.gifImageView);
		try {
			// The GIF is read from the app's assets in full before it is handed to the view. If
			// the read throws IOException, the exception is dropped and the screen continues
			// without the animation.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}
		
		ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
		ejer3.setImageResource(R.drawable.ic_ejercicios); // Cambiar imagen
		ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN); // Cambiar color
		
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_14); // Cambiar imagen
		
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		LinearLayout buttonLearnMore = (LinearLayout) findViewById(R.id.info);
		buttonLearnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the detail screen sets isPaused before onStop runs, so onStop does not
				// arm resumeOnStart, and the countdown stays paused on return until continue is
				// pressed.
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Pause_3.this, DetailActCls.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
				
			}
		});
		
		// Banner ads
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		
		// Sin anuncios para cualquier suscripcion activa
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
			// A true value for any of the three subscription keys hides the banner, and
			// setUpBottomBanner is then never called.
			mBottomBanner.setVisibility(View.GONE);
		} else {
			setUpBottomBanner();
		}
		
		final TextView textPausa = (TextView) findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		duration = Integer.parseInt("60");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
		// value falls.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		
		// Configurar y ejecutar el temporizador
		ttsManager = new TTSManager();
		ttsManager.init(this);
		// The int product, 60 * 1000 = 60000 ms, is widened to long.
		final long timerDuration = duration * 1000; // Configurar tiempo de ejercicios
		
		// Boton Stats
		ImageView buttonStats = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonStats.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase14(Pause_3.this);
			}
		});
		
		// Iniciador temporizador principal
		countDownTimer = new CountDownTimer(timerDuration, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Integer division truncates, so 59999 ms shows 59.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Progress is a percentage of the full duration. With duration 60 the divisor
					// is 600, so 60000 ms gives 100 and 30000 ms gives 50.
					final int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					// The timer stops itself on the first tick after a pause or exit, and
					// timeRemaining keeps the value from the tick before that one.
					cancel();
				}
			}
			
			@Override
			public void onFinish() {
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String textoVoz = ejercicioName;
					ttsManager.initQueue(textoVoz);
				}
				progressBar.setProgress(0);
				Intent proximoEntrenamiento = new Intent(Pause_3.this, MainActivity3.class);
				startActivity(proximoEntrenamiento);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and those below it in the task, so the next
				// screen starts on a cleared stack. The skip buttons call only finish().
				finishAffinity(); // Finaliza todas las activitys en esta ruta
			}
		}.start();
		
		// Boton salir
		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Showing the dialog pauses the countdown. Its continue button only dismisses the
				// dialog, so the timer resumes only through the continue button on this screen.
				new DialogCerrarRutina(Pause_3.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});
		
		//Boton share
		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});
		
		// Boton continuar
		ImageView buttonCont = (ImageView) findViewById(R.id.continuar);
		buttonCont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sharedPref.getBoolean("voz", true)) {
					String textoVoz = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(textoVoz);
				}
				gifImageView.startAnimation();
				// Set the isPaused to false when countdown is resumed/continued
				isPaused = false;
				// Set the isCanceled to false when countdown is resumed/continued
				isCanceled = false;
				// Start the countdown with the remaining time
				long timeRemaining = Pause_3.this.timeRemaining;
				// Each resume starts a fresh timer from the saved remaining time; the earlier one
				// is cancelled first.
				if (countDownTimer != null) {
					// The previous timer is cancelled so two timers never tick and write
					// timeRemaining at the same time.
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// The divisor still uses the full duration, so a resume at 24000 ms
							// shows 40 and the bar keeps its place instead of refilling.
							final int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							Pause_3.this.timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}
					
					@Override
					public void onFinish() {
						if (sharedPref.getBoolean("pito", true)) {
							SoundPool.playWhistle(getApplicationContext());
						}
						if (sharedPref.getBoolean("voz", true)) {
							String textoVoz = ejercicioName;
							ttsManager.initQueue(textoVoz);
						}
						progressBar.setProgress(0);
						Intent proximoEntrenamiento = new Intent(Pause_3.this, MainActivity3.class);
						startActivity(proximoEntrenamiento);
						overridePendingTransition(0, 0);
						finishAffinity(); // Finaliza todas las activitys en esta ruta
					}
				}.start();
			}
		});
		
		// Boton pausa
		ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
		buttonPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// The timer is not cancelled here; the next onTick sees the flag and cancels it.
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String textoVoz = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(textoVoz);
				}
			}
		});
		
		// Ejercicio previo
		ImageView prev = (ImageView) findViewById(R.id.left);
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting both flags stops the running timer at its next tick and keeps onStop
				// from arming an automatic resume after this screen is left.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String textoVoz = ejercicio0Name;
					ttsManager.initQueue(textoVoz);
				}
				Intent nuevoIntent = new Intent(Pause_3.this, MainActivity2.class);
				startActivity(nuevoIntent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		// Ejercicio siguiente
		ImageView skipPause = (ImageView) findViewById(R.id.right);
		skipPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String textoVoz = ejercicioName;
					ttsManager.initQueue(textoVoz);
				}
				Intent skipNewIntent = new Intent(Pause_3.this, MainActivity3.class);
				startActivity(skipNewIntent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// This also runs on the first start, when resumeOnStart is still false and the timer
		// created in onCreate is already running.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Resuming goes through the continue button's listener, so it speaks the continue
			// phrase when voice is enabled and starts a new timer from timeRemaining.
			findViewById(R.id.continuar).performClick();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is actually running is interrupted. A user pause or an exit in
		// progress leaves resumeOnStart false.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}
	
	/**
	 * Back does not leave the screen directly; it pauses the countdown and asks through the close
	 * dialog.
	 */
	@Override public void onBackPressed() {
		new DialogCerrarRutina(Pause_3.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}
	
	/**
	 * Banner Ads
	 */
	private void setUpBottomBanner() {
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
	
	/**
	 * The banner's lifecycle calls follow the activity's. The null check covers a layout without
	 * the banner view.
	 */
	@Override
	public void onResume() {
		super.onResume();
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
	
	// Dialogo cerrar rutina
	private class DialogCerrarRutina {
		
		/**
		 * The dialog is built and shown from its constructor, so callers only need to create the
		 * object. It can be dismissed by tapping outside it or pressing back.
		 */
		private DialogCerrarRutina(Context context){
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			
			//CERRAR BUTTON
			ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			
			btnCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// SALIR BTN
			Button btnQuitarCompra = (Button) dialog.findViewById(R.id.buttonSalir);
			
			btnQuitarCompra.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting isCanceled stops the running timer at its next tick and stops onStop
					// from arming resumeOnStart before this screen is replaced by
					// Clase11ActivityEntreno6.
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno6.class));
				}
			});
			
			// CONTINUAR BUTTON
			Button btnAceptar = (Button) dialog.findViewById(R.id.buttonContinuar);
			btnAceptar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();
		}
	}
}

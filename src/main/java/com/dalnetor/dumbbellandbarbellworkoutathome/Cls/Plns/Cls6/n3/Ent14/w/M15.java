/*
 * Runs one timed exercise screen. It shows the exercise title, a GIF loaded from assets, and a
 * countdown that starts in onCreate and drives a progress bar and a seconds label. Pause, info,
 * share, close and back all stop the animation and raise isPaused. The countdown's own tick then
 * cancels the timer and leaves timeRemaining, which the continue button uses to build a new timer.
 * Voice cues through TTSManager and a whistle through SoundPool are gated by default-preference
 * flags, while subscription flags in a separate file decide whether the banner and exit
 * interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.Clase6Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.DialogInfoClases6Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
	
	/**
	 * Passed to every ad request built here through addTestDevice.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	
	private InterstitialAd mInterstitialAd;
	/**
	 * Created and initialised near the end of onCreate; every handler that speaks reads it after
	 * onCreate has returned.
	 */
	private TTSManager ttsManager =null;
	private AdView mBottomBanner;

	/**
	 * Name of the preference file holding subscription flags, kept apart from the default
	 * preferences that hold the voz and pito settings.
	 */
	public static final String PREF_FILE = "MyPrfDB";

	private SharedPreferences sharedPref;
	
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Exercise length in seconds; both timers turn it into milliseconds and use it to scale the
	 * progress bar.
	 */
	private int duration;
	
	private GifImageView gifImageView;
	
	/**
	 * Each timer tick reads isPaused and isCanceled; when either is true the tick cancels its own
	 * timer instead of updating the display.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Time left in milliseconds as recorded by the last running tick; the continue button starts
	 * its new timer from this value.
	 */
	private long timeRemaining = 0;
	/**
	 * Holds whichever timer is current so the continue button and onDestroy can cancel it.
	 */
	private CountDownTimer countDownTimer;

	ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer10, ejer9, ejer8;
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

	/**
	 * Mode 0 opens the file as private to the app.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE,
				0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * Returns false for any key never saved, so no stored flag counts as not subscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String str) {
		return getPreferenceObject().getBoolean(str, false);
	}

	public void saveSubscribeItemValueToPref(String str, boolean value) {
		// commit writes synchronously before returning.
		getPreferenceEditObject().putBoolean(str, value).commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opening the info dialog stops the GIF and sets isPaused; the timer itself stops
				// on its next tick.
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases6Nivel3Entreno14 dialogInfo = new DialogInfoClases6Nivel3Entreno14(M15.this);
			}
		});

		// These four values describe the single exercise this screen runs and are forwarded to the
		// detail screen.
		ejercicioName = this.getResources().getString(R.string.z64);
		ejercicioDesc = this.getResources().getString(R.string.Desc_z64);
		ejercicioGif = "z64.gif";
		ejercicioVideo = "kJTcAzsC1Go";
		
		// The shared layout has image slots ejer11 to ejer15 that this screen hides.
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
		
		final TextView ejercicio = (TextView) findViewById(R.id.titulo);
		ejercicio.setText(ejercicioName);
		
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_06);
		
		
	    gifImageView = (GifImageView) findViewById(R.id.gifImageView);

	    try {
	        // Reads the whole GIF into memory; if the asset can't be opened the view is left
	        // without an animation.
	        byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
	        gifImageView.setBytes(bytes);
	        gifImageView.startAnimation();
	    } catch (IOException ex) {

	    }
	

    	// Final copies so the info click listener can capture them.
    	final String title = ejercicioName;
		final String description = ejercicioDesc;
    	final String gif = ejercicioGif;
    	final String video = ejercicioVideo;
    	
		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
				isPaused = true;
				
				// Hands the title, description, GIF name and video id to the detail screen under
				// the keys titulo, desc, gif and video.
				Intent intent = new Intent(M15.this, DetailActCls.class);
	    		intent.putExtra("titulo", title);
				intent.putExtra("desc", description);
	    		intent.putExtra("gif", gif);
	    		intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		// The ejer10 slot is reused to show the equipment icon.
		ImageView tool = (ImageView) findViewById(R.id.ejer10);
		tool.setImageResource(R.drawable.ic_tool_8);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		

		// 40 seconds; the first timer gets 40 * 1000 = 40000 ms.
		duration = Integer.parseInt("40");
		
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// The banner is hidden whenever the monthly flag is true, and an ad is loaded only when
		// that flag is false; the inner checks hide it again.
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
		
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				gifImageView.startAnimation();
				
				isPaused = false;
				isCanceled = false;
				
				// Each continue press cancels the earlier timer and builds a new one from
				// timeRemaining.
				if (countDownTimer != null) {
				    countDownTimer.cancel();
				}
				// A timer built from a timeRemaining of 18300 shows 18 on a tick at that value and
				// sets the bar to 18300 / 400 = 45.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
	                @Override
	                public void onTick(long leftTimeInMilliseconds) {

						// A pause or cancel doesn't stop the timer at once; this tick sees the
						// flag and cancels, so timeRemaining keeps the last value shown.
						if (!isPaused && !isCanceled) {

		                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
		                    int progress = (int) (leftTimeInMilliseconds / (duration*10));
		                    progressBar.setProgress(progress);

		                    timeRemaining = leftTimeInMilliseconds;
						} else {
							cancel();
						}
	                }

	                @Override
	                public void onFinish() {
	                	
	                	onCountdownFinish();
	                }
	            };
	            countDownTimer.start();
				
				// Voice cues default to on when the voz key has never been set.
				if (sharedPref.getBoolean("voz", true) == true) {

					String sonido = M15.this.getResources().getString(R.string.sn_weiter);

					ttsManager.initQueue(sonido);
				}
			}
		});
		
		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				
				if (sharedPref.getBoolean("voz", true) == true) {

					String sonido = M15.this.getResources().getString(R.string.sn_pause);

					ttsManager.initQueue(sonido);
				}
				
				isPaused = true;
			}
		});
		
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Both flags are raised so the running timer cancels on its next tick while the
				// screen is finishing.
				isPaused = true;
				isCanceled = true;
				
				if (sharedPref.getBoolean("voz", true) == true) {

					String sonido = M15.this.getResources().getString(R.string.pausa);
					String value = ejercicioName;

					// The spoken text is the pausa string followed directly by the exercise name.
					ttsManager.initQueue(sonido+value);
				}
				
				// Moves to P15 with no transition animation and finishes this screen, so it isn't
				// left behind on the back stack.
				Intent intent  = new Intent(M15.this, P15.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				
				finish();
			}
		});
	        
		ImageView right = (ImageView) findViewById(R.id.right);
		// This screen has no forward step, so the right arrow is hidden.
		right.setVisibility(View.GONE);
		
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

				// The dialog shows itself in its constructor, so no reference is kept; the timer
				// is paused while it is open.
				new DialogCerrarRutina(M15.this);
				gifImageView.stopAnimation();
				isPaused = true;
            }
        });
        
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;
				
                // Sends the store listing text as plain text through a chooser so the user picks
                // the target app.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated 180 degrees so the bar fills from the opposite end as progress changes.
		progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

		// Initialised on this activity before the countdown starts, so the end-of-exercise cue can
		// be spoken.
		ttsManager = new TTSManager();
		ttsManager.init(this);
        
		// Covers the full duration; any later timer comes from the continue button.
		countDownTimer = new CountDownTimer(duration*1000, 100) {
            @Override
            public void onTick(long leftTimeInMilliseconds) {

				if (!isPaused && !isCanceled) {

					textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
					// duration*10 is 400 for 40 s, so progress runs from 100 at 40000 ms through
					// 50 at 20000 ms down to 0, a percentage of time left.
					int progress = (int) (leftTimeInMilliseconds / (duration*10));
					progressBar.setProgress(progress);

					timeRemaining = leftTimeInMilliseconds;
				} else {
					cancel();
				}
            }

            @Override
            public void onFinish() {
            	
            	onCountdownFinish();
            }
        };
        countDownTimer.start();

		// Whenever the ad is closed, the listener requests a new one, so one can be loaded again
		// for the next exit.
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener(){
				@Override
				public void onAdClosed() {

					requestNewInterstitial();
				}
		});
		requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF each time the screen becomes visible, even while the countdown is
		// paused.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the GIF whenever the screen is no longer visible.
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
			
		// Back doesn't leave directly; it opens the close dialog and pauses the timer.
		new DialogCerrarRutina(M15.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Called from the onFinish of every timer. Clears the bar, shows the end text and stops the
	 * GIF, then plays the whistle and speaks the end text when pito and voz allow; both default to
	 * on.
	 */
	private void onCountdownFinish() {

		progressBar.setProgress(0);
		textView.setText(R.string.end);
		gifImageView.stopAnimation();

		if (sharedPref.getBoolean("pito", true) == true) {
			SoundPool.playWhistle(getApplicationContext());
		}

		if (sharedPref.getBoolean("voz", true) == true) {

			String sonido = getResources().getString(R.string.end);
			ttsManager.initQueue(sonido);
		}
	}

	private void requestNewInterstitial() {

		// Each load builds a fresh request marked with DEVICE_ID.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(DEVICE_ID)
		.build();
		mInterstitialAd.loadAd(adRequest);
	}
	
	private void setUpBottomBanner() {

		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(DEVICE_ID)
		.build();
		
		// Both listener callbacks are empty, so banner events trigger nothing on this screen.
		mBottomBanner.loadAd(adRequest);
		
		mBottomBanner.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				
			}

			@Override
			public void onAdLoaded() {

				
			}
		});	
	}
	
	@Override
    public void onResume() {
		
        super.onResume();

        // Forwards resume to the banner so its ad work restarts with the screen.
        if (mBottomBanner != null) {
        	mBottomBanner.resume();
        }
    }
	
	@Override
    public void onPause() {
		
        super.onPause();

        // Pauses the banner's ad work while the screen is not in the foreground.
        if (mBottomBanner != null) {
        	mBottomBanner.pause();
        }
    }
	
	@Override
    public void onDestroy() {
		
        super.onDestroy();
        // Cancels whichever timer is current so no tick or finish callback updates views after the
        // activity is destroyed.
        countDownTimer.cancel();

        if (mBottomBanner != null) {
        	mBottomBanner.destroy();
        }
    }
	
	/**
	 * Builds and shows a title-less dialog with a transparent background from its constructor;
	 * callers create it only for that effect.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {
		    final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dialog.setCancelable(true);
		    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		        
		    dialog.setContentView(R.layout.dialog_cerrar_rutina);
		            
		    ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
		    Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
		    Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
		            
		    buttonCerrar.setOnClickListener(new View.OnClickListener() {
				            
		        @Override
		        public void onClick(View v) {
				                
		            dialog.dismiss();
		        }
		    });
		            
		    buttonSalir.setOnClickListener(new View.OnClickListener() {
		            
		        @Override
		        public void onClick(View v) {

					// Starts the Clase6Nivel3Entreno14 screen, then shows the interstitial only
					// when the monthly flag is false.
					startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno14.class));

					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

							}
						}
					} else {
						mInterstitialAd.show();
					}

					// Setting this makes the running timer cancel itself on its next tick. The
					// dialog is then dismissed and this activity finished.
					isCanceled = true;
					dialog.dismiss();
					finish();
		        }
		    });
		            
		    // Continuing only dismisses the dialog; the timer stays paused until the screen's own
		    // continue button builds a new one.
		    buttonContinuar.setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View v) {
		                
		            dialog.dismiss();
		        }
		    });
		            
		    dialog.show();
		}
	}
}

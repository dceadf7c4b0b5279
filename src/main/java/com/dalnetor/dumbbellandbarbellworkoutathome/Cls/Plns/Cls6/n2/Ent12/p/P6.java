/*
 * Runs one timed step of a workout: it shows an exercise's name, looping GIF and links to details,
 * counts down 60 seconds on a text label and a progress bar, and when time runs out plays a
 * whistle and/or speaks per the default preferences, then opens M6 and finishes its affinity.
 * Pausing is shared through the isPaused and isCanceled flags, which every UI action sets and
 * which the running timer checks on each tick to cancel itself. Resuming builds a new timer from
 * timeRemaining, the last ticked value. onStop and onStart pause and resume automatically through
 * resumeOnStart. The banner and interstitial ads are used only when the monthly subscription flag
 * is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.Clase6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.DialogInfoClases6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {
    private AdView mBottomBanner;
String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    /**
     * Private preferences file holding the subscription flags, kept apart from the default shared
     * preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed as a test device to each ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also used as the divisor that turns the remaining
     * milliseconds into progress.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for an absent key, so a subscription never recorded counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref (String key) {
        return getPreferenceObject().getBoolean (key, false);
    }
    public void saveSubscribeItemValueToPref (String key, boolean value) {
        // commit writes to storage synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the step; the running timer sees it on its next tick
     * and cancels itself rather than being cancelled here.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or closing the routine, so onStop will not schedule an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the latest tick; the continue button starts the replacement
     * timer from this value, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown the user
     * had not paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
				isPaused = true;
                new DialogInfoClases6Nivel2Entreno12(P6.this);
            }
        });

        // ejercicio0Name is spoken when moving back to M5; ejercicioName is spoken when the step
        // ends or when moving forward to M6.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        // Final copies captured by the info click listener when it builds the detail intent.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // Reads the whole GIF asset into memory before handing the bytes to the view.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the exercise is shown without animation if the GIF asset can't be read
        }

        ImageView ejer = findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
				isPaused = true;
                // The countdown stays paused when the user returns from the detail screen, because
                // onStop sets resumeOnStart only when isPaused is false.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                P6.this.startActivity(intent);
            }
        });

        //ADS
		mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the inner biyearly and yearly
        // checks only hide it again, and only a false monthly flag loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

		
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences; "pito" (whistle) and "voz" (speech) both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // With duration 60 this gives 60000 ms.
        long mills = duration * 1000L;
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The second argument, 100, is the tick interval in milliseconds given to the app's
        // CountDownTimer helper.
        countDownTimer = new CountDownTimer(mills, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction, so 45300 ms shows as 45.
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));

                    // Divides by duration*10 so progress runs from 100 down toward 0: with 60 s
                    // the divisor is 600, so 60000 ms gives 100 and 45000 ms gives 75.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the speech run independently, so both, either or neither may
                // play.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                P6.this.startActivity(intent);
                P6.this.overridePendingTransition(0, 0);
                // Finishes this activity and those below it with the same affinity after M6 has
                // been started, so back navigation does not return to this step.
                P6.this.finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown at once, and the countdown stops on its next tick because
                // isPaused is set.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
				isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
				isPaused = true;
                // Sharing pauses the step, and it stays paused after return until the continue
                // button is pressed.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                P6.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

       ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
                gifImageView.startAnimation();
				isPaused = false;
                isCanceled = false;
                // Example: paused at 37400 ms, the new timer runs for 37400 ms; if no tick had
                // happened yet, timeRemaining is 0 and the new timer gets 0 ms.
                long mills = timeRemaining;
                // Cancels the previous timer first so that two timers never both tick or both
                // reach onFinish and start M6 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its callbacks match the first timer's: same progress formula and same
                // end-of-step whistle, speech and move to M6.
                countDownTimer = new CountDownTimer(mills, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));

                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        P6.this.startActivity(intent);
                        P6.this.overridePendingTransition(0, 0);
                        P6.this.finishAffinity();
                    }
                }.start();
            }
        });

		// Only sets the flag and stops the GIF; the timer cancels itself on its next tick and
		// timeRemaining keeps its last value for continue.
		ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });
		
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any running timer cancels on its next tick and onStop
                // does not schedule a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(P6.this, M5.class);
                P6.this.startActivity(intent);
                P6.this.overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, unlike the timer's end, so only this
                // activity is closed.
                P6.this.finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P6.this, M6.class);
                P6.this.startActivity(intent);
                P6.this.overridePendingTransition(0, 0);
                P6.this.finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new ad after each close so the next show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The interstitial is requested on every creation, whatever the subscription flags; only
        // showing it depends on them.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes through the continue button's click handler, so it builds a fresh timer from
        // timeRemaining and speaks sn_weiter when voice is enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resume; a user pause
        // or an exit is left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The constructor builds and shows the close-routine dialog; the object itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets only the layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's stack of the same affinity and returns to the
                    // Clase6Nivel2Entreno12 screen; the interstitial is shown only when the
                    // monthly flag is false.
                    P6.this.finishAffinity();
                    P6.this.startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
							}
						}
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops onStop from scheduling a resume while the activity is being finished.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the close-routine dialog and pauses the countdown.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
		isPaused = true;
    }
	

    private void setUpBottomBanner() {
        // Each banner request registers the test device before the ad loads.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
		mBottomBanner.loadAd(request);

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
        // The banner is assigned in onCreate, so the null check only matters if that did not run.
        if (mBottomBanner != null) {
        mBottomBanner.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
        mBottomBanner.pause();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy(); }
    }
	

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads asynchronously; a show before loading completes displays nothing.
        mInterstitialAd.loadAd(adRequest);
    }

}

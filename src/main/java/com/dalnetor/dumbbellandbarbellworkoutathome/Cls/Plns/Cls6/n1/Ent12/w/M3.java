/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, an animated
 * GIF read from assets and a 35-second countdown with a progress bar, then moves on to P4 when
 * time runs out. The isPaused, isCanceled and timeRemaining fields are shared by the click
 * handlers, lifecycle callbacks and timer callbacks: pausing sets a flag that makes the next tick
 * cancel the timer, and resuming builds a new timer from the last recorded remaining time. Voice
 * cues and a whistle follow switches in the default preferences, while subscription flags in a
 * separate preference file decide whether ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.Clase6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.DialogInfoClases6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Name of the app-private preference file that holds the subscription flags, kept apart from
     * the default preferences read for the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Filled once in onCreate; ejercicioNext is the name spoken whenever the screen moves on to
     * P4.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Set by every control that interrupts the exercise; a tick that sees it true cancels its own
     * timer, so stopping takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left; like isPaused it makes the next tick cancel the timer,
     * and it also keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick; the resume handler restarts from this value, so
     * at most about one tick interval is repeated.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so that onStart can restart it
     * through the resume button.
     */
    private boolean resumeOnStart = false;
    private  InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed as a test device id to each ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 opens the file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String KEY) {
        return getPreferenceObject().getBoolean(KEY, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String KEY, boolean value) {
        getPreferenceEditObject().putBoolean(KEY, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Kept in a final local so the anonymous listener can hand the activity to the info
        // dialog.
        final Context context = M3.this;
        // Stops the GIF and pauses the countdown before building the info dialog; nothing here
        // restarts them, so the user resumes with the resume button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno12(context);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif="z78.gif";
        ejercicioVideo="P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // A missing GIF asset leaves the view empty
        }

        // Info
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer1 = findViewById(R.id.ejer3);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        // The info row pauses the exercise and opens DetailActCls with this exercise's title,
        // description, GIF asset name and video id as extras.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the voice ("voz") and whistle ("pito") switches; every read
        // uses true as the default, so cues are on until switched off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; 35 becomes a 35000 ms countdown further down.
        String sec = "35";
        duration = Integer.parseInt(sec);

        // Banner----------------------------------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is set the banner is hidden, and the nested
        // biyearly and yearly checks set the same GONE state; when it is not set the banner ad is
        // loaded.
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
        //----------------------------------------------------------------------------------Banner

        // Continuar
        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false; // Reset the isPaused flag
                isCanceled = false; // Reset the isCanceled flag

                // Resume the timer at the correct position
                long remaining = timeRemaining;
                // The earlier timer is cancelled first so two timers never tick at once and
                // overwrite the same views and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts down only what was left, not the full duration.
                countDownTimer = new CountDownTimer(remaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34999 ms left shows as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // millisUntilFinished / (duration * 10) maps the countdown onto 0 to
                            // 100: with duration 35, 35000 ms gives 100, 17500 ms gives 50 and
                            // anything under 350 ms gives 0.
                            int scaleFactor = (int) (millisUntilFinished / (M3.this.duration * 10));
                            progressBar.setProgress(scaleFactor);

                            timeRemaining = millisUntilFinished; // Update the remaining time
                        } else {
                            // Once paused or cancelled, the timer stops itself here; the handler
                            // that set the flag never cancels it directly.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Dialog Sonido
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ready);
                }
            }
        });

        // Pause
        ImageView pause = findViewById(R.id.pausa);
        // Pausing only sets the flag and speaks the cue; the timer stops at its next tick, and
        // timeRemaining keeps the last value for the resume handler.
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Detener el gif
                gifImageView.stopAnimation();

                // Dialog Pause
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ready);
                }

                isPaused = true; // Pause the countdown timer
            }
        });

        // Left
        ImageView left = findViewById(R.id.left);
        // Going back to P3 flags the countdown as cancelled, speaks the pausa string followed by
        // this exercise's name, and finishes this screen.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true; // Pause the countdown timer
                isCanceled = true; // Detener el temporizador

                //Dialog gehe zu
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.pausa);
                    String exer = ejercicioName;
                    ttsManager.initQueue(ready + exer);
                }

                Intent i = new Intent(M3.this, P3.class);
                startActivity(i);
                // Zero enter and exit animations make the switch between exercise screens instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right
        ImageView right = findViewById(R.id.right);
        // Skipping ahead speaks the next exercise's name and goes to P4, the same target the
        // countdown reaches when it finishes.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true; // Pause the countdown timer
                isCanceled = true; // Detener el temporizador

                //Dialog gehe zu
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.pausa);
                    String exer = ejercicioNext;
                    ttsManager.initQueue(ready + exer);
                }

                Intent i = new Intent(M3.this, P4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cerrar
        ImageView cerrar = findViewById(R.id.buttonClose);
        // Building DialogCerrarRutina shows the exit confirmation; the GIF and countdown are
        // paused meanwhile.
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(M3.this);
                // Detener el gif
                gifImageView.stopAnimation();
                isPaused = true; // Pause the countdown timer
            }
        });

        // Compartir
        ImageView compartir = findViewById(R.id.buttonShare);
        // Sharing pauses the exercise and opens the system chooser with a plain-text store link.
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Detener el gif
                gifImageView.stopAnimation();
                isPaused = true; // Pause the countdown timer
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Progress------------------------------------------------------------------------Progress
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the filled part of the bar is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are registered but before any of them can run, since clicks
        // arrive only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms, counted down in 100 ms ticks.
        long durationInMillis = duration * 1000;

        // The first countdown runs the full duration and updates the same views and timeRemaining
        // as the timer built by the resume handler.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int scaleFactor = (int) (millisUntilFinished / (M3.this.duration * 10));
                    progressBar.setProgress(scaleFactor);

                    timeRemaining = millisUntilFinished; // Update the remaining time
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //---------------------------------------------------------------------------Progress End

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloading after each close keeps a fresh interstitial ready for the next exit through
        // the confirmation dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                //Ad closed now load the next one . . .

                requestNewInterstitial();

            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume handler, so coming back restarts the countdown from timeRemaining
            // and also plays the resume voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; one paused by the user stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so Back never closes the screen directly; it opens the
        // confirmation dialog and pauses the exercise like the close button.
        new DialogCerrarRutina(M3.this);
        // Detener el gif
        gifImageView.stopAnimation();
        isPaused = true; // Pause the countdown timer
    }

    //Progress
    private void onCountdownFinish() {
        // Cleared explicitly because the last tick can leave a small value: 400 ms left still maps
        // to 1.
        progressBar.setProgress(0);

        // Play sound whistle
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle plays only while the "pito" switch is on.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Speak the exercise name
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeakString = getResources().getString(R.string.pausa);
            String ttsresult = ejercicioNext;
            // Speaks the pausa string followed by the next exercise's name, matching the
            // right-arrow cue.
            ttsManager.initQueue(textToSpeakString + ttsresult);
        }

        // Start the next activity
        Intent i = new Intent(M3.this, P4.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        // Finishing removes this screen, so Back from P4 does not return to it.
        finish();
    }
    //----------------------------------------------------------------------------------

    private void setUpBottomBanner() {
        // The listener's overrides are empty, so loading and closing the banner trigger no further
        // action.
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest1);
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
        // The banner follows the activity's lifecycle: resumed here, paused in onPause and
        // destroyed in onDestroy.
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
    // Request a new interstitial ad
    private void requestNewInterstitial() {
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Called once from onCreate and again after each close, so a new ad starts loading each
        // time the previous one is dismissed.
        mInterstitialAd.loadAd(adRequest2);
    }

    //Dialog Cerrar
    private class DialogCerrarRutina {
        /**
         * Constructing this class builds and shows the dialog at once; no instance is kept, so the
         * dialog lives on only through its listeners.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own background show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog, leaving the
            // countdown paused until the resume button is pressed.
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit clears the whole task, starts Clase6Nivel1Entreno12, and shows the
                    // interstitial only when the monthly flag is not set; isCanceled then stops
                    // the countdown at its next tick.
                    finishAffinity();
                    startActivity(new Intent(M3.this.getApplicationContext(), Clase6Nivel1Entreno12.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true; // Detener el temporizador
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}

/*
 * Runs one timed exercise step of a workout routine: it shows the exercise title, an animated GIF
 * read from assets and a 35-second countdown with a progress bar and seconds label. Pausing works
 * through the isPaused and isCanceled flags, which the running timer checks on each tick,
 * cancelling itself once either is set. The continue button rebuilds the timer from the saved
 * timeRemaining. When the countdown ends, or on the previous/next arrows, optional whistle and
 * spoken cues play and the activity replaces itself with P4 or P3. A banner and an interstitial ad
 * are loaded unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.C5N1E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.DialogInfoClases5Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Default shared preferences holding the "voz" (spoken cues) and "pito" (whistle) switches,
     * both read with a default of true; distinct from the PREF_FILE store used for subscription
     * flags.
     */
    private android.content.SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; also the divisor base for the progress calculation.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that pauses or leaves the screen; a running timer sees it on its next
     * tick, at most about 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts the timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was actually running, so onStart resumes only a
     * countdown the user had not paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    // Ad
    private AdView mBottomBanner;
    /**
     * Passed to every ad request as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;


    /**
     * Get Shared preference object
     ***/
    private android.content.SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Get Shared preference editor object
     ***/
    private android.content.SharedPreferences.Editor getPreferenceEditObject() {

        android.content.SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        android.content.SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    /**
     * Get Boolean value from SharedPreferences according to key
     **/
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Save boolean value to SharedPreferences
     **/
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before opening the info dialog; nothing
                // here resumes it, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno2(M3.this);
            }
        });

            // Exercise data is fixed for this step; ejercicioNext is the name spoken when moving
            // on to the following step.
            ejercicioName = getResources().getString(R.string.z78);
            ejercicioDesc = getResources().getString(R.string.Desc_z78);
            ejercicioGif = "z78.gif";
            ejercicioVideo = "P4JLDGwpY1w";
            ejercicioNext = getResources().getString(R.string.z01);
            // image
            ImageView imageView = findViewById(R.id.image);
            imageView.setImageResource(R.drawable.clases_05);
            // titulo
            TextView titulo = findViewById(R.id.titulo);
            titulo.setText(ejercicioName);
            // gif
            gifImageView = findViewById(R.id.gifImageView);
            // If the asset cannot be read, the exception is swallowed and the screen carries on
            // without the animation.
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException e) {
            }




        /** Barras 1 **/

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with title, description, GIF file name and video id; the
                // countdown stays paused on return.
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /**Barras 2 **/
        ImageView ejer11 = findViewById(R.id.ejer11);
        // These five exercise slots are not used on this step and are hidden.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Set the Contador Duration
        duration = Integer.parseInt("35");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // check purchase or Subscribe item
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // monthly pro version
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


        // continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resumes both the GIF and the countdown, clearing both flags first so the new
                // timer's ticks are not cancelled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume countdown timer
                if (countDownTimer != null) {
                    // Cancels any previous timer so two timers never update the label and bar at
                    // once.
                    countDownTimer.cancel();
                }
                // Same tick logic as the initial timer in onCreate, but starting from the saved
                // remaining time.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update text view and progress bar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to 0–100: with duration 35 the divisor is 350,
                            // so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Save time remaining so the countdown can be resumed
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel timer if paused or canceled
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //*--------- CONTINUAR VOZ ----------*//
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
                //*--------- CONTINUAR VOZ ----------*//
            }
        });

        //  pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                //*--------- PAUSA VOZ ----------*//
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                //*--------- PAUSA VOZ ----------*//
                isPaused = true;
            }
        });



        // left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the running timer and keeps onStop from arming
                // resumeOnStart while this activity finishes.
                isPaused = true;
                isCanceled = true;
                //*--------- PAUSA VOZ ----------*//
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pausa + nombre);
                }
                //*--------- PAUSA VOZ ----------*//

                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //*--------- SIGUIENTE VOZ ----------*//
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }
                //*--------- SIGUIENTE VOZ ----------*//

                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // buttonClose
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit-confirmation dialog and pauses; dismissing the dialog does not
                // resume the timer.
                new DialogCerrarRutina(M3.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //buttonShare
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stop animation
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store listing as plain text through the system chooser, pausing the
                // workout first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        // Set up the progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the direction in which the bar drains.
        progressBar.setRotation(180);

        // Set up the text view for the timer
        textView = (TextView) findViewById(R.id.timer);

        // Initialize the TTS
        ttsManager = new TTSManager();
        ttsManager.init(M3.this);

        // Start the countdown timer
        long countdownInMillis = duration * 1000;
        // Initial countdown ticking every 100 ms; each tick writes timeRemaining so a later resume
        // continues from the last displayed value.
        countDownTimer = new CountDownTimer(countdownInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update text view and progress bar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Save time remaining so the countdown can be resumed
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel timer if paused or canceled
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Set up interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Set Ad Listener to the Ad
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial
                requestNewInterstitial();
            }
        });
        // First interstitial load, so an ad can be ready when the user exits the routine.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate; resumeOnStart is false then, and the first timer
        // was already started in onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which rebuilds the timer from timeRemaining
            // and speaks the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and marked to resume; a countdown the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit-confirmation dialog instead of finishing the activity.
        new DialogCerrarRutina(M3.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Runs from either timer's onFinish: zeroes the bar, plays the optional whistle and spoken
     * cue, then replaces this activity with P4.
     */
    private void onCountdownFinish() {
        // Los segundos son iguales a 0 seg, iniciar la siguiente actividad
        progressBar.setProgress(0);

        //*--------- PITO ---------*//
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle plays only while the "pito" preference is on, default true.
            SoundPool.playWhistle(getApplicationContext());
        }
        //*--------- PITO TERMINAR ---------*//

        //*--------- SIGUIENTE VOZ ----------*//
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa + nombre);
        }
        //*--------- SIGUIENTE VOZ ----------*//

        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Banner request built with the test device id; called only for users whose monthly flag
        // is false.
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
        // The banner is tied to this activity's lifecycle: resumed here, paused in onPause,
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

    private void requestNewInterstitial() {
        // Builds a fresh request on each load, including the reload after every close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Dialog Cerrar Rutina
     **/
    private class DialogCerrarRutina {
        /**
         * Exit-confirmation dialog; the constructor builds and shows it, so creating an instance
         * is all a caller does.
         */
        Dialog mDialog;

        private DialogCerrarRutina(Context context) {
            mDialog = new Dialog(context);
            // The title bar must be dropped before setContentView; the transparent window lets the
            // layout's own shape show.
            mDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it, leaving the countdown paused.
            mDialog.setCancelable (true);
            mDialog.getWindow ().setBackgroundDrawable (new ColorDrawable(Color.TRANSPARENT));


            mDialog.setContentView (R.layout.dialog_cerrar_rutina);

            // buttonCerrar
            ImageView buttonCerrar = mDialog.findViewById (R.id.buttonCerrar);
            // buttonSalir
            Button buttonSalir = mDialog.findViewById (R.id.buttonSalir);
            // buttonContinuar
            Button buttonContinuar = mDialog.findViewById (R.id.buttonContinuar);

            // Close Button
            buttonCerrar.setOnClickListener (new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Closing only dismisses the dialog; the countdown stays paused until continue
                    // is pressed.
                    mDialog.dismiss ();
                }
            });

            // Exit the routine
            buttonSalir.setOnClickListener (new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Finishes every activity in this task's affinity and then opens the C5N1E2
                    // screen.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), C5N1E2.class));
                    // Only users without the monthly subscription see the interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled so a still-scheduled tick cancels it.
                    isCanceled = true;
                }
            });

            // Continue Button
            buttonContinuar.setOnClickListener (new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Dismisses without resuming; the user resumes with the continue button on the
                    // main screen.
                    mDialog.dismiss ();
                }
            });




            // Shown immediately at construction.
            mDialog.show ();
        }


    }
}

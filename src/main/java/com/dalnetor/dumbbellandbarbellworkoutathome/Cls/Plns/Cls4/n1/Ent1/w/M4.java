/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a looping GIF from
 * assets, counts down 35 seconds with a progress bar and a seconds label, and on finish moves on
 * to P5. Pausing, resuming, skipping to P4 or P5, leaving and going to the background all work
 * through the shared isPaused and isCanceled flags, which every timer tick reads to stop itself.
 * timeRemaining keeps the last tick's value so that a new timer can resume from it. Spoken cues
 * and a whistle play unless the default preferences "voz" and "pito" hold false, and a bottom ad
 * banner appears unless a subscription flag is stored in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.C4N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.DialogInfoClases4Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Filled once in onCreate; ejercicioNext is spoken when the screen moves forward,
     * ejercicioName when it moves back.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private TTSManager ttsManager = null;
    /**
     * Both flags are checked inside each tick; either one being true makes the running timer
     * cancel itself on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button builds
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown that the
     * app's going to the background interrupted, not one the user paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 opens the file as private to the app; this store holds only the subscription flags,
     * apart from the default preferences used for voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    public boolean getSubscribeItemValueFromPref(String key) {

        // An absent key reads as false, so a device with no stored purchase counts as unsubscribed
        // and gets the banner.
        return getPreferenceObject().getBoolean(key, false);

    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ImageView imageViewInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        imageViewInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here stops the countdown at the next tick; nothing in this listener
                // resumes it, so the user must press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno1 DialogInfoClases4Nivel1Entreno1 = new DialogInfoClases4Nivel1Entreno1(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView imageViewBack = (ImageView) findViewById(R.id.image);
        imageViewBack.setImageResource(R.drawable.clases_04);


        TextView textViewTitle = (TextView) findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        byte[] bytes = null;
        try {
            // The whole GIF asset is read into memory; if it cannot be opened, the IOException is
            // swallowed and the view stays without animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies of the fields for the anonymous click listener below, which passes them as
        // extras to DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView = (ImageView) findViewById(R.id.ejer4);
        imageView.setImageResource(R.drawable.ic_tool_8);


        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M4.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        // Default shared preferences hold the "voz" (speech) and "pito" (whistle) switches, both
        // read with true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; for example, 35 gives 35000 ms for the first timer and a
        // progress divisor of 350.
        duration = Integer.parseInt("35");


        // The banner is looked up for every user, so the lifecycle methods at the bottom can
        // forward to it even when it is hidden.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }



        ImageView imageViewContinue = (ImageView) findViewById(R.id.continuar);
        imageViewContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing both flags before the new timer starts is required, since its first
                // tick would otherwise cancel it immediately.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any timer still held, so that two timers never drive the same label and
                // progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms from the saved remaining time.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining ms to 100..0, e.g. 17500 / (35 * 10) = 50; the label
                            // uses integer division, so 34999 ms shows 34.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Speichern Sie die verbleibende Zeit, bevor der Countdown-Timer abgebrochen wird
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Only the "continue" cue is spoken; the countdown resumes whether or not speech
                // is on.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }




            }
        });

        ImageView imageViewPause = (ImageView) findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag stops the timer, so the countdown runs up to one more 100 ms
                // interval before the next tick cancels it; timeRemaining keeps that last value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }

                isPaused = true;

            }
        });




        ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops this timer, and keeps onStop from
                // asking onStart to resume it once the next screen covers this one.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;

                    ttsManager.initQueue(text1 + text2);
                }

                // Opens P4 without a transition animation and finishes this screen, so back does
                // not return here.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });




        ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button, but announces the next exercise and opens P5, the same
                // target as a natural finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;

                    ttsManager.initQueue(text1 + text2);
                }

                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });






        ImageView imageViewClose = (ImageView) findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Building the dialog shows it; the countdown is also paused, and dismissing the
                // dialog does not restart it.
                new DialogCerrarRutina(M4.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }

        });



        ImageView imageViewShare = (ImageView) findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // The progress bar and label must be assigned before the timer below starts, since its
        // ticks write to them; the 180-degree rotation flips the bar so it drains in the reverse
        // direction.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before any button can be clicked, since the click handlers queue speech through
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Converts seconds to milliseconds in int arithmetic before widening; 35 gives 35000.
        long duration2 = duration * 1000;
        // Starts the first countdown as soon as the screen is created; its tick logic matches the
        // one built by the continue button.
        countDownTimer = new CountDownTimer(duration2, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Speichern Sie die verbleibende Zeit, bevor der Countdown-Timer abgebrochen wird
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {
               onCountdownFinish();
            }
        }.start();


    }

        @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, so the GIF restarts
        // whenever the screen becomes visible again.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming after returning from the
            // background follows the same path as a manual resume, including its spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one that is paused or canceled stays as
        // it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it opens the exit dialog
        // and pauses instead.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void onCountdownFinish() {
        // Shared end point of both timers: it clears the bar, optionally whistles and announces
        // the next exercise, then replaces this screen with P5.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;

            ttsManager.initQueue(text1 + text2);
        }

        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }


    /**
     * The constructor builds and shows the dialog on its own, so callers only instantiate it and
     * discard the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back closes it, and like the close and
            // continue buttons this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView  cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The flag stops the timer before finishAffinity closes every activity of this
                    // task below it; C4N1E1 is then started from the application context.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E1.class));

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }


    private void setUpBottomBanner() {

        // The listed test device receives test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events have no effect.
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
        // Forwards the activity's resume to the banner; the null check covers a missing banner
        // view.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity ends.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

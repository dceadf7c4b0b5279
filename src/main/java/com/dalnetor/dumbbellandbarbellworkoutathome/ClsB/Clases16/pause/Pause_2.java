/*
 * Runs a 60-second rest screen before an exercise, showing that exercise's title and looping GIF
 * while a countdown drives a progress bar and a seconds label. The countdown is a CountDownTimer
 * whose ticks read the shared isPaused and isCanceled flags. Buttons and dialogs set those flags,
 * the next tick cancels the timer with the last value kept in timeRemaining, and the continue
 * button builds a fresh timer from that value. When the countdown finishes, or an arrow is
 * pressed, the screen moves to MainActivity2 or MainActivity1, and the close dialog's exit button
 * opens ClaseB_16Activity. Whistle and speech cues follow the "pito" and "voz" preferences, and
 * the banner and interstitial ads appear unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    /**
     * Rest length in seconds; it sets the first timer's length (duration * 1000 ms) and the
     * divisor that turns milliseconds into progress.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;


    /**
     * Set by every control that halts the rest; a running timer only stops at its next tick, when
     * onTick sees this flag and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks the rest as abandoned because the screen is being left (arrow buttons or the close
     * dialog's exit), so any tick still pending cancels instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count a tick saw while running, used as the length of the timer built by
     * the continue button; it stays 0 until the first running tick records a value.
     */
    private long timeRemaining = 0; // milliseconds
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes that rest but
     * leaves one the user paused on purpose still paused.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    /***********************************************************************************************************************************
     * BANNER
     ***********************************************************************************************************************************/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file that holds the subscription booleans, separate from the default
     * preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Text spoken when the left arrow leads back to MainActivity1; here it is loaded from the same
     * string resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        // A key never written reads as false, so a user with no stored purchase is treated as
        // unsubscribed and sees ads.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Names, description, GIF asset and video id are fixed here and feed the title, the info
        // screen extras and the speech cues below.
        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";

        TextView tvTitulo = findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from assets; if opening fails the view stays empty and
        // the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ivIma = findViewById(R.id.image);
        ivIma.setImageResource(R.drawable.clases_b_16);

        /***************************************************************************************************************************************************************
         * INFO
         ***************************************************************************************************************************************************************/
        final String title = ejercicioName;
        // Final copies so the anonymous click listener can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout llInfo = findViewById(R.id.info);
        // Opening the detail screen pauses the rest; the countdown stays paused after returning
        // until the continue button is pressed, because onStop only sets resumeOnStart when the
        // rest was still running.
        llInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        /***************************************************************************************************************************************************************
         * BANNER
         ***************************************************************************************************************************************************************/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: true hides the banner (the nested biyearly and yearly
        // checks set the same GONE value), false loads a banner whatever the other two flags hold.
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

        TextView tv = findViewById(R.id.textPausa);
        tv.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed string, so the rest always lasts 60 seconds.
        duration = Integer.parseInt("60");


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the shrinking progress value empty from the opposite
        // side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 seconds gives 60000 ms for the first timer.
        long dauer = duration * 1000;
        /*****************************************************************************************************
         * INFO CLASES
         *****************************************************************************************************/
        ImageView ivInfo = findViewById(R.id.buttonInfoClases);
        ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the rest and hands this activity to DialogInfoClase16; the countdown
                // stays paused after it until continue is pressed.
                new DialogInfoClase16(Pause_2.this);
            }
        });

        // Ticks every 100 ms from 60000 ms down.
        countDownTimer = new CountDownTimer(dauer, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // While the countdown is running, update the progress
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60, restTime is 600, so 60000 ms gives progress 100, 30000 ms
                    // gives 50 and 599 ms gives 0: the bar runs from 100 down to 0 over the whole
                    // rest.
                    int restTime = (duration * 10);

                    int progress = (int) (millisUntilFinished / restTime);
                    progressBar.setProgress(progress);
                    // Save the remaining time to resume it later if the countdown is paused
                    timeRemaining = millisUntilFinished;
                } else {
                    // If the countdown is paused or canceled, then cancel the countdown timer
                    cancel();
                }
            }

            // Reached only if no tick saw a pause or cancel flag; it plays the cues, then opens
            // MainActivity2 and finishAffinity() closes this activity and the ones below it in the
            // task.
            @Override
            public void onFinish() {
                /*****************************************************************************************************
                 * TIMER FIN
                 *****************************************************************************************************/
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                /*VOZ*/
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the exercise about to start in MainActivity2.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        /***************************************************************************************************************************************************************
         * CLOSE
         ***************************************************************************************************************************************************************/
        ImageView ivClose_p = findViewById(R.id.buttonClose);
        ivClose_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first and the rest paused right after; dismissing the dialog
                // leaves the rest paused.
                new DialogCerrarRutina(Pause_2.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /**Share**/
        ImageView ivShare_p = findViewById(R.id.buttonShare);
        ivShare_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the rest just like the info buttons, so it must be resumed with
                // the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        /**Continuar**/
        final ImageView ivContinuar_p = findViewById(R.id.continuar);
        // Resumes by clearing both flags, cancelling any timer still held and starting a new one
        // of timeRemaining ms; onStart also calls this through performClick, so a resume after
        // onStop says the resume phrase too.
        ivContinuar_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*VOZ*/
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long dauerPause = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(dauerPause, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // While the countdown is running, update the progress
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress uses the full rest length, not dauerPause, so the bar
                            // continues from where it stopped: 30000 ms left still maps to 50.
                            int restTime = (duration * 10);

                            int progress = (int) (millisUntilFinished / restTime);
                            progressBar.setProgress(progress);
                            // Save the remaining time to resume it later if the countdown is paused
                            timeRemaining = millisUntilFinished;
                        } else {
                            // If the countdown is paused or canceled, then cancel the countdown timer
                            cancel();
                        }
                    }

                    // Same finish path as the first timer: cues, then MainActivity2 and
                    // finishAffinity().
                    @Override
                    public void onFinish() {
                        /*VOZ*/
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        /**Pausa**/
        final ImageView ib_pausa = findViewById(R.id.pausa);
        // Only sets the flag and stops the GIF; the timer itself stops at its next tick, at most
        // about 100 ms later, keeping that tick's remaining time.
        ib_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                /*VOZ*/
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        /**Left**/
        final ImageView ivLeft = findViewById(R.id.left);
        // Both flags are set so the running timer cancels itself at its next tick instead of
        // finishing and opening MainActivity2 after this screen is gone.
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                /*VOZ*/
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the finishAffinity() used when the
                // countdown ends.
                finish();

            }
        });

        /**Right**/
        final ImageView ivRight = findViewById(R.id.right);
        // Skips the rest of the pause and goes straight to MainActivity2, with flags set so the
        // old timer cannot fire onFinish later.
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                /*VOZ*/
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        /***************************************************************************************************************************************************************
         * AD MOB INTERSTICIAL
         ***************************************************************************************************************************************************************/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an ad ready for the next show() in the close dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();
    }


    /**
     * Runs after onCreate and whenever the screen becomes visible again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation and resumes a rest that onStop paused. A rest paused
        // before onStop stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue view reuses its restart logic, so the rest resumes from
            // timeRemaining with a new timer.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a rest that is still running is interrupted here and marked to resume; a paused or
        // abandoned rest is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }


    /**
     * super.onBackPressed() is not called, so Back never leaves directly; it opens the close
     * dialog and pauses the rest.
     */
    @Override
    public void onBackPressed() {
        new Pause_2.DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device for the ads SDK.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /***********************************************************************************************************************************
     * AD MOB
     ***********************************************************************************************************************************/
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loading happens only on the unsubscribed path in onCreate; the listener callbacks are
        // empty.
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
        // These calls are guarded by a null check and forward the activity lifecycle to the banner
        // so it pauses, resumes and releases its resources with the screen.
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

    /** DIALOG CERRAR RUTINA **/
    private class DialogCerrarRutina {
        /**
         * Inner class so its buttons can call startActivity and finish on Pause_2 and set
         * isCanceled; constructing it builds and shows the dialog at once.
         */
        private DialogCerrarRutina(final Context pContext) {
            final Dialog dialog = new Dialog(pContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap only dismisses, like the close and continue buttons, leaving
            // the rest paused until the continue button is used.
            dialog.setCancelable(true);
            // Transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button bStop = dialog.findViewById(R.id.buttonSalir);
            Button bContinue = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            bStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exits the routine: ClaseB_16Activity is started, then the interstitial is
                    // shown unless the monthly flag is true; the nested biyearly and yearly reads
                    // have no effect on the result.
                    startActivity(new Intent(getApplicationContext(), ClaseB_16Activity.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the rest abandoned before finish() so a timer tick still pending
                    // cancels instead of updating or navigating.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            bContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps the routine but does not resume the countdown; that still needs the
                    // continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}

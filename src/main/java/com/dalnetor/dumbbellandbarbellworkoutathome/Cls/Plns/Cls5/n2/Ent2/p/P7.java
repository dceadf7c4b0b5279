/*
 * Runs one timed exercise step in a workout sequence: it shows the exercise title and looping GIF,
 * counts down 50 seconds on a text view and a reversed progress bar, and then moves on to M7. Only
 * one CountDownTimer drives the display at a time, and pausing is cooperative: handlers only set
 * isPaused or isCanceled, and the next tick cancels the timer, so timeRemaining keeps the last
 * ticked value. The continue button, and onStart after an interrupted stop, build a fresh timer
 * from timeRemaining. The arrow buttons jump to M6 or M7, and the close dialog can leave for
 * C5N2E2; the whistle and spoken cues follow the "pito" and "voz" default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.C5N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.DialogInfoClases5Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    private TextView textView;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Set by every pause path; the running timer's onTick reads it and cancels itself, so a pause
     * takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (arrows, exit dialog) so that any live timer cancels on
     * its next tick instead of firing onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; the continue handler seeds the replacement
     * timer with it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it automatically; a
     * timer the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private int duration;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;

    /**
     * Mode 0 is Context.MODE_PRIVATE; this store holds subscription flags and is separate from the
     * default preferences used for the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit() writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView = (ImageView) findViewById(R.id.buttonInfoClases);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno2(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // The asset file name and video id travel unchanged to DetailActCls through the info
        // panel's intent extras.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream gif;

        // If the asset cannot be opened or read, the exception is swallowed and the GIF view
        // simply stays empty; the timer still runs.
        try {
            gif = this.getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(gif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView img = (ImageView) findViewById(R.id.ejer7);
        img.setImageResource(R.drawable.ic_ejercicios);
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        // Final copies so that the anonymous click listener below can capture them.
        final String ejercicioTitulo = ejercicioName;
        final String ejercicioDescripcion = ejercicioDesc;
        final String ejercicioAssets = ejercicioGif;
        final String ejercicioVideo2 = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicioTitulo);
                intent.putExtra("desc", ejercicioDescripcion);
                intent.putExtra("gif", ejercicioAssets);
                intent.putExtra("video", ejercicioVideo2);
                startActivity(intent);
            }
        });


        ImageView ej11 = (ImageView) findViewById(R.id.ejer11);
        ImageView ej12 = (ImageView) findViewById(R.id.ejer12);
        ImageView ej13 = (ImageView) findViewById(R.id.ejer13);
        ImageView ej14 = (ImageView) findViewById(R.id.ejer14);
        ImageView ej15 = (ImageView) findViewById(R.id.ejer15);

        // This step's layout shares the exercise-indicator row, and entries 11 to 15 are hidden
        // here.
        ej11.setVisibility(View.GONE);
        ej12.setVisibility(View.GONE);
        ej13.setVisibility(View.GONE);
        ej14.setVisibility(View.GONE);
        ej15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Whenever the monthly flag is true the banner is hidden and no ad is requested; the
        // nested biyearly and yearly checks only set GONE again. When the monthly flag is false an
        // ad is loaded, whatever the other flags hold.
        boolean iremoveadshere = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (iremoveadshere == true) {
            mBottomBanner.setVisibility(View.GONE);
            boolean iremoveadshere2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (iremoveadshere2 == true) {
                mBottomBanner.setVisibility(View.GONE);
                boolean iremoveadshere3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (iremoveadshere3 == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //////Cronometro
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds; the timer below multiplies it by 1000 for milliseconds.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so that the falling progress value appears to shrink from the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms over 50 000 ms; a new one is created on every resume, and the
        // countDownTimer field always holds the latest.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 (500) maps the remaining time onto 0 to 100: 50
                    // 000 ms gives 100, 25 000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Only updated on ticks that were not paused, so the value frozen by a pause
                    // is exactly where resuming picks up.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both sound settings default to true when the preference has never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String mEjercicioName1 = ejercicioName;
                    // Announces the name of the exercise that M7 will show next.
                    ttsManager.initQueue(mEjercicioName1);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                P7.this.overridePendingTransition(0, 0);
                // finishAffinity() closes every activity in this task beneath this one as well, so
                // the back stack does not keep earlier steps.
                P7.this.finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog also pauses the countdown; dismissing the dialog does not
                // resume it, so the user has to press continue.
                new DialogCerrarRutina(P7.this);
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

                // Plain-text share via the system chooser; the countdown is paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String mSnWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mSnWeiter);
                }

                // Clearing both flags before building the new timer matters: its first tick checks
                // them and would cancel itself otherwise.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Local copy taken before the old timer is cancelled. Example: paused at 30 000
                // ms, the new timer starts at 30 000 ms and the bar resumes at 60.
                long timeRemaining = P7.this.timeRemaining;

                // Cancels any timer still running, so pressing continue twice never leaves two
                // timers writing to the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration rather than the shortened start
                            // value, so the bar continues from where it stopped instead of jumping
                            // back to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);


                            P7.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer, this finish follows the "pito" and "voz" settings.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mEjercicioName1 = ejercicioName;
                            ttsManager.initQueue(mEjercicioName1);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        P7.this.overridePendingTransition(0, 0);
                        P7.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonpausa = (ImageView) findViewById(R.id.pausa);
        buttonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer is not cancelled here directly; its next onTick sees isPaused and
                // cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mSnPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mSnPause);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the live timer stops on its next tick and cannot also
                // launch M7 through onFinish.
                isPaused = true;
                isCanceled = true;

                String mEjercicioName0 = ejercicio0Name;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(mEjercicioName0);
                }
                // Goes back to M6, announcing the previous exercise name; unlike onFinish, this
                // uses finish() and leaves the rest of the task's stack in place.
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                P7.this.overridePendingTransition(0, 0);
                P7.this.finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                String mEjercicioName1 = ejercicioName;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(mEjercicioName1);
                }
                // Skips straight to M7 ahead of the countdown, announcing the same name onFinish
                // would.
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                P7.this.overridePendingTransition(0, 0);
                P7.this.finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click reuses the continue handler's full resume path, including its
            // spoken cue when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; one already paused or cancelled is
        // left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it pauses and asks through the same dialog as the close
     * button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A plain helper whose constructor builds, wires and shows the dialog at once; callers create
     * it with new and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back simply dismisses it, the same as the close and
            // continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Marks the screen cancelled before finishing so that any timer that is still
                    // ticking stops and never starts M7.
                    isCanceled = true;
                    P7.this.finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from onCreate only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {

        // Create an ad request. The test device is used to receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty; the listener has no effect on the banner.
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
        // mBottomBanner is assigned in onCreate, and this null check only covers the window before
        // that assignment. The resume, pause and destroy calls are forwarded whether or not an ad
        // was requested.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }


}

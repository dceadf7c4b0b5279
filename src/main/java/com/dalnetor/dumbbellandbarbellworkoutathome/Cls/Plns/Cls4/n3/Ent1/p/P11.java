/*
 * Runs one timed exercise screen in a workout sequence. It shows a looping GIF from the app
 * assets, counts down 35 seconds with a number and a progress bar, then, if the settings allow,
 * whistles and speaks the exercise name and opens M11. The pause, resume, previous and next
 * buttons, the close dialog and the lifecycle callbacks all share the isPaused and isCanceled
 * flags and timeRemaining. A running timer checks the flags on every tick and cancels itself when
 * either is set, and resume builds a fresh timer from the last remaining time. Subscription flags
 * stored in a private preference file decide whether a banner ad is requested.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.C4N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.DialogInfoClases4Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each of the listeners set up in onCreate changes the shared flags below, and the current timer
 * reads them.
 */
public class P11 extends AppCompatActivity {
    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (voice) switches, both of
     * which count as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Separate preference file that holds only the subscription flags, keyed by the SubsActivity
     * ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * isPaused stops the countdown without leaving the screen, while isCanceled marks that the
     * screen is being left; the resume button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran; it stays 0 until the first tick and is the
     * starting length of the timer the resume button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; the tick handlers also use it to scale the progress bar.
     */
    private int duration;

    private GifImageView gifImageView;

    // Test Device ID for Banner
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name spoken when the left button moves back to M10, while ejercicioName is spoken on finish
     * or on moving right.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public P11() {
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A missing key reads as false, so a device with no saved purchase counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM_SKU){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(ITEM_SKU, false);
    }

    public void saveSubscribeItemValueToPref(String ITEM_SKU, boolean value){
        // commit() writes synchronously, and its boolean success result is ignored here.
        getPreferenceEditObject().putBoolean(ITEM_SKU, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is locked to portrait, so rotation does not recreate the activity in the
        // middle of a countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused makes the running timer cancel itself on its next tick, and the
                // dialog does not clear the flag, so the countdown only continues through the
                // resume button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel3Entreno1(P11.this);
            }
        });



        // Texts for this exercise; the GIF name and video id are forwarded to DetailActCls.
        ejercicio0Name = (getResources().getString(R.string.z64));
        ejercicioName = (getResources().getString(R.string.z33));
        ejercicioDesc = (getResources().getString(R.string.Desc_z33));
        ejercicioGif = ("z33.gif");
        ejercicioVideo =("R4repvKqAmw");

        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // The whole GIF asset is read into memory before the view gets it. An IOException is
        // swallowed, so the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView equ = (ImageView) findViewById(R.id.ejer11);
        equ.setImageResource(R.drawable.ic_ejercicios);
        equ.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoClass = (LinearLayout) findViewById(R.id.info);
        infoClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //subs
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true, and the nested checks only hide
        // it again. Otherwise an ad is requested, whatever the biyearly and yearly flags hold.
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

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);


        // This object is separate from PREF_FILE, which is used only for the subscription flags.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P11.this); //obtain sp object



        // "35" parses to 35 seconds, which gives 35000 ms below.
        String value = "35"; //get duration of the exercise
        duration = Integer.parseInt(value); //convert duration to integer

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the fill draw from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // TTS is initialised before any initQueue call made from the listeners and the timer
        // callbacks.
        ttsManager = new TTSManager();
        ttsManager.init(this);




        long milliSeconds = duration * 1000;



        // Ticks are asked for every 100 ms, so the display and timeRemaining stay at most about a
        // tenth of a second behind.
        countDownTimer = new CountDownTimer(milliSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the value, so 34950 ms shows "34".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives the percentage of time left: duration*10 = 350, so 35000 ms gives 100,
                    // 17500 ms gives 50 and 349 ms gives 0.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is how a pause or a navigation stops the countdown, because the button
                    // handlers only set flags and never cancel the timer directly.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both cues happen before navigation, and each can be turned off on its own in the
                // settings.
                if (sharedPref.getBoolean("pito", true)) { //play the whistle if it is enabled

                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioFinishName = ejercicioName;
                    ttsManager.initQueue(ejercicioFinishName);
                }

                progressBar.setProgress(0);

                // finishAffinity() closes this activity and the ones below it in the task, so Back
                // from M11 does not return to this exercise.
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        };

        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DialogCerrarRutina constructor builds and shows the dialog itself, so the
                // reference is not used afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens a system chooser with a plain-text store page address, after pausing the
                // countdown like the other overlays do.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonResume = findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spoken only when the voice setting is on, and it is spoken even when the resume
                // comes from onStart.
                if(sharedPref.getBoolean("voz", true)){
                    String ejercicioFinishName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioFinishName);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;


                // The last value recorded by a tick, which is 0 if no tick has run yet.
                long timeResume = timeRemaining;

                // The old timer is cancelled before it is replaced so that two timers never tick
                // against the shared fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeResume, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // It divides by the full duration rather than timeResume, so after a
                            // resume the bar continues from where it stopped instead of refilling.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Same finish sequence as the first timer: cues, empty bar, M11, and
                        // finishAffinity().
                        if (sharedPref.getBoolean("pito", true)) { //play the whistle if it is enabled

                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioFinishName = ejercicioName;
                            ttsManager.initQueue(ejercicioFinishName);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }


                };
                countDownTimer.start();

            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here, and the running timer notices it on its next tick and
                // cancels itself; timeRemaining keeps the value to resume from.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicioFinishName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioFinishName);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer stops and onStop does not plan a restart.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicioFinishName = ejercicio0Name;
                    ttsManager.initQueue(ejercicioFinishName);
                }

                // Moves to M10 using finish(), which closes only this screen, unlike the
                // finishAffinity() used when the countdown ends.
                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicioFinishName = ejercicioName;
                    ttsManager.initQueue(ejercicioFinishName);
                }

                // The right button skips to the same M11 screen the countdown would reach, without
                // the whistle.
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted on every return, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the resume listener, which rebuilds the timer from timeRemaining
            // and speaks the resume phrase if voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for restart; one paused by the
        // user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; it pauses the countdown
        // and asks the user through the dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {

        // The test device id marks requests from that device as test ad traffic.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the ad's load and close events have no effect on this
        // screen.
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
    public void onResume () {
        super.onResume();
        // The banner's own lifecycle follows the activity, and the null checks only matter if the
        // view is missing from the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //////////////////////////////////////

    private class DialogCerrarRutina {

        /**
         * The constructor does all the work: it inflates the layout, wires the three buttons and
         * shows the dialog.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // It is cancelable, so tapping outside or pressing Back also dismisses it, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

                    // isCanceled keeps any tick that is still pending from updating the views, and
                    // makes onStop skip the restart.
                    isCanceled = true;

                    // Closes this exercise and goes back to the C4N3E1 screen.
                    finish();
                    startActivity(new Intent(getApplicationContext(), C4N3E1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the countdown stays paused until the resume
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}

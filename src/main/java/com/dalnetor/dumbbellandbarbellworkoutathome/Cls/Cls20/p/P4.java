/*
 * Runs one timed exercise screen. onCreate loads texts and an asset GIF, hides the bottom banner
 * when any of three subscription flags in the "MyPrfDB" preferences is true, and starts a
 * 40-second countdown. When the countdown ends it plays whistle and voice cues and opens M4. The
 * buttons and the timer share the isPaused and isCanceled flags: setting either one makes the next
 * tick cancel the timer, and the continue button builds a new timer from timeRemaining. onStop and
 * onStart use resumeOnStart to pause and resume a running countdown, and the exit dialog can show
 * an interstitial before returning to Cl20Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Passed to addTestDevice in both the interstitial request and the banner request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Created and initialized in onCreate; every spoken cue on this screen goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Any button that interrupts the exercise sets this. Each tick checks it, so a timer stops on
     * its next tick, up to 100 ms later, and the display keeps its last value.
     */
    private boolean isPaused = false;
    /**
     * Set only by the left and right buttons and by the dialog's exit button. Like isPaused it
     * cancels the timer, and it also stops onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Updated only by ticks that run uncancelled; the continue button restarts the countdown from
     * this value. It is 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only while onStop has interrupted a running countdown; onStart clears it and resumes.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * The private preference file that holds the subscription flags; 0 is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // Activity class method to get the private SharedPreferences object
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // Activity class method to get the private SharedPreferences Editor object
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Returns a new editor on each call, so each save opens and commits its own edit.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // retrieve saved Items value from the private SharedPreferences object
    public boolean  getSubscribeItemValueFromPref(String subscribeItemId) {
        // A key that was never saved reads as false, so a user with no stored flags counts as
        // unsubscribed and gets ads.
        return getPreferenceObject().getBoolean(subscribeItemId, false);
    }

    // Save Items value to the private SharedPreferences
    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean hasPurchased) {
        // commit writes synchronously; its success result is not used.
        getPreferenceEditObject().putBoolean(subscribeItemId, hasPurchased).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //QUITAR LA HORIZONTALIDAD
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when going back with the left button; ejercicioName is the
        // title and is spoken when the countdown ends or on the right button.
        ejercicio0Name = getResources().getString(R.string.z06);
        ejercicioName = getResources().getString(R.string.z08);
        ejercicioDesc = getResources().getString(R.string.Desc_z08);
        ejercicioGif = "z08.gif";
        ejercicioVideo = "OzBfHyk3uvc";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF from assets into memory. An IOException leaves the view without
        // bytes and the screen carries on without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_20);

        // Final copies let the info listener capture the values set above.
        final String  title = ejercicioName;
        final String  desc = ejercicioDesc;
        final String  gif = ejercicioGif;
        final String  video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping here pauses the countdown. Because isPaused is already true when onStop
                // runs, resumeOnStart stays false, so after returning from DetailActCls the timer
                // waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //AD
        mBottomBanner = (AdView)findViewById( R.id.av_bottom_banner );
        // Oculta la publicidad si el usuario tiene alguna suscripción
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {setUpBottomBanner();}

        TextView TxtPausa = (TextView) findViewById(R.id.textPausa);
        TxtPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length in seconds; it also serves as the progress divisor below.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Converts to milliseconds: 40 * 1000 = 40,000 ms for the first timer.
        long duracion =Long.valueOf(duration *1000) ;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases20NoEquip(P4.this);
            }
        });

        // Ticks every 100 ms, so the text and the bar update ten times a second.
        countDownTimer = new CountDownTimer(duracion,100) {
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                }else {
                    // Integer division floors, so 39,950 ms shows "39".
                    textView.setText("" + millisUntilFinished / 1000);
                    // duration * 10 = 400, so progress is the remaining ms divided by 400. For
                    // example, 40,000 gives 100 and 20,000 gives 50, a 0–100 scale.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;


                }
            }
            public void onFinish() {
                // Both "pito" and "voz" default to true, so the whistle and the voice play unless
                // turned off in the default preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioN = ejercicioName;
                    ttsManager.initQueue(ejercicioN);
                }
                progressBar.setProgress(0);

                // finishAffinity also finishes the activities below this one in the task with the
                // same affinity, so going back from M4 does not return to this screen.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();


            }
        }.start();

        //----------------------------------------- CERRAR -----------------------------------------



        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor shows the dialog itself; the reference is not used afterwards.
                DialogCerrarRutina dialogCerrarRutina = new P4.DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //----------------------------------------- CERRAR -----------------------------------------


        //----------------------------------------- SHARE -----------------------------------------

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));



            }
        });

        //----------------------------------------- SHARE -----------------------------------------

        //----------------------------------------- backpause -------------------------------------

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Resumes after a pause. It speaks the cue, restarts the GIF and clears both
                // flags, then cancels any old timer before creating a new one, so only one timer
                // ticks. For example, paused at 23,400 ms, the new timer runs 23,400 ms and the
                // bar continues from 58, because the divisor is still 400.
                if (sharedPref.getBoolean("voz", true)) {
                    String sonidocontinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonidocontinuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long milisec = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisec, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Uses the full duration, not milisec, so the bar keeps the same scale
                            // as the first timer.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;


                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioN = ejercicioName;
                            ttsManager.initQueue(ejercicioN);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same end sequence as the first timer: cues, then M4 and finishAffinity.
                        finishAffinity();

                    }
                }.start();

            }
                                         });


        ImageView buttonpausa = (ImageView) findViewById(R.id.pausa);
        buttonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the last value for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sonidopause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonidopause);
                }
            }

        });

        //----------------------------------------- backpause -------------------------------------

        //----------------------------------------- left and right ---------------------------------------------------------------


        //----------------------------------------- LEFT -----------------------------------------

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well keeps the onStop that follows finish() from arming a
                // resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0N = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0N);
                }

                // Opens M3 and finishes only this activity, unlike the timer's end, which uses
                // finishAffinity.
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();



            }
        });

        //----------------------------------------- right -----------------------------------------

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips straight to M4 and speaks the same name the timer's end speaks.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nextexN = ejercicioName;
                    ttsManager.initQueue(nextexN);
                }
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();



            }
        });

        //----------------------------------------------------------------------------------------------------------------------------

        //----------------------------------------- ADD -----------------------------------------

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit id comes from a string resource; the first ad request is sent at the end of
        // onCreate.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));



        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, another one is requested, so a later show has a
        // fresh ad to load.
        mInterstitialAd.setAdListener(new AdListener() {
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
        // The GIF restarts on every start, whether or not the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler: the voice cue, cleared flags and a new timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown, with neither flag set, is marked for resume. A screen paused
        // by the user stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always assigned in onCreate, so it is not null here.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the dialog. The dialog's
        // continue button only dismisses, so the countdown waits for the screen's continue button.
        DialogCerrarRutina dialogCerrarRutina = new P4.DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //----------------------------------- DIALOG-CERRAR RUTINA -------------------------------
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog, as the close and continue
            // buttons do; the timer stays paused in every case.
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

                        // Starts Cl20Act first. The interstitial is shown only when none of the
                        // three subscription flags is true, the same test that controls the
                        // banner.
                        Intent intent = new Intent(getApplicationContext(), Cl20Act.class);
                        startActivity(intent);
                        // Sin suscripción se muestra el anuncio intersticial
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        } else {mInterstitialAd.show();}
                        // Marks the screen canceled before finish, so onStop does not arm a
                        // resume.
                        isCanceled = true;


                        dialog.dismiss();
                        finish();
                    }
                });

                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });

            dialog.show();
        }

    }
    //----------------------------------- DIALOG-CERRAR RUTINA -------------------------------



        //----------------------------------ADD----------------------------------



    private void requestNewInterstitial() {
        // Every interstitial request carries the DEVICE_ID test device; it is called once from
        // onCreate and again after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    //---------------------------- BANNER INFERIOR ------------------------------------------



    private void setUpBottomBanner() {
        // Called only from onCreate, when no subscription flag is set. The listener's callbacks
        // are empty, so loading needs no follow-up.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

        // The null check guards the banner, which onCreate assigns; pause, resume and destroy are
        // forwarded even when the banner was hidden and never loaded.
        if( mBottomBanner != null ){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if( mBottomBanner != null ){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if( mBottomBanner != null ){
            mBottomBanner.destroy();
        }
    }
}

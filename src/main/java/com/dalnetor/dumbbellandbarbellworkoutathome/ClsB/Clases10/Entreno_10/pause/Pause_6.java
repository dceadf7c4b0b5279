/*
 * Runs a fixed 60-second rest countdown before the next exercise, showing that exercise's name,
 * animated GIF and a timer, then opens the next screen when time runs out. A CountDownTimer
 * updates the text and progress bar every 100 ms. The pause, info, share, close and arrow actions
 * only set isPaused or isCanceled; the next tick sees the flag and cancels its own timer, and
 * timeRemaining keeps the last tick's value so the continuar button can start a new timer from
 * there. onStop and onStart use resumeOnStart to pause a running countdown while the screen is
 * hidden and resume it afterwards. Subscription flags in a private preference file decide whether
 * ads appear, and the default preferences switch the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {


    /**
     * Name of the private preference file that holds subscription flags, kept apart from the
     * default preferences read into sharedPref for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String subscribeId) {

        // A missing key reads as false, so a user with no stored purchase is treated as
        // unsubscribed and gets ads.
        return getPreferenceObject().getBoolean(subscribeId, false);

    }
    public void saveSubscribeItemValueToPref(String subscribeId, boolean value) {

        // commit() writes synchronously and returns only after the value is stored, unlike
        // apply().
        getPreferenceEditObject().putBoolean(subscribeId, value).commit();

    }

    /**
     * Describe the exercise shown on this screen; set once in onCreate and read later by the
     * listeners and the timer callbacks.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;


    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private int duration;

    /**
     * Name spoken when the left arrow goes back; it comes from the same string resource as
     * ejercicioName, so both arrows announce the same text.
     */
    String ejercicio0Name;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;

    /**
     * Shared by the click handlers, lifecycle methods and both timer versions: either flag being
     * true makes the running timer cancel itself on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, e.g. pausing at 42300 lets continuar
     * restart with 42.3 s left.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and cleared by onStart when it
     * resumes it.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps device rotation from recreating the activity and starting the
        // countdown again from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m2_12);
        ejercicioName = getResources().getString(R.string.barra_m2_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_12);
        ejercicioGif= "barra_m2_12.gif";
        ejercicioVideo ="o9Fhu6_0WL0";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // GifImageView plays from a byte array, so the whole asset is read into memory first.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException exceptionGifImageView) {
            // The GIF stays empty if the asset cannot be read
        }


        ImageView imagen6 = findViewById(R.id.ejer6);
        imagen6.setImageResource(R.drawable.ic_ejercicios);
        imagen6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen7 = findViewById(R.id.image);
        imagen7.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous detail listener can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;




        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Nothing here restarts the timer afterwards; the countdown stays paused until
                // continuar is tapped.
                new DialogInfoClase9Entreno6(Pause_6.this);
            }
        });


        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Because isPaused is set before the detail screen opens, onStop will not mark a
                // resume, so coming back leaves the countdown paused.
                Intent i = new Intent(Pause_6.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc );
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });



        // bottom banner Add initialization
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner loads only when the monthly flag is false; any other case just hides it.
        if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        }
        else{
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }



        TextView texto1 = findViewById(R.id.textPausa);
        texto1.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed here; sharedPref is not consulted for it.
        String value = "60";

        duration = Integer.parseInt(value);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it so it fills from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms; the int product is small enough to widen to long without overflow.
        long millisInFuture = duration * 1000 ;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing only sets a flag, so this branch is what actually stops the timer,
                // leaving the last written time and progress on screen.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is the milliseconds per percent: with 60 s that is 600, so
                    // 30000 ms left gives 50 and the full 60000 gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {

                    cancel();

                }

            }

            public void onFinish() {

                // Both the "pito" and the "voz" settings default to true when they were never
                // saved.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(Pause_6.this.getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String mstexto = ejercicioName;
                    ttsManager.initQueue(mstexto);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                //Anula Transicciones entre layouts
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so going back from the next screen does not return here.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows on construction; the countdown is paused alongside it and only
                // continuar restarts it.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses first, so the chooser and the target app do not let the countdown
                // run out unseen.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(sharedPref.getBoolean("voz",true)){
                    String mstexto2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mstexto2);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Tapping continuar while the timer is still running also works: the old timer is
                // cancelled and a new one carries on from the last recorded tick.
                long millisInFuture = timeRemaining;

                // Cancelling first keeps two timers from writing into the same views and both
                // reaching onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer in onCreate; a change to one must be made to
                // the other as well.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {

                            cancel();

                        }

                    }

                    public void onFinish() {

                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(Pause_6.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mstexto = ejercicioName;
                            ttsManager.initQueue(mstexto);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        //Anula Transicciones entre layouts
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }

        });



        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 gifImageView.stopAnimation();
                 // Only the flag is set here; the timer notices it on its next tick, and continuar
                 // resumes from timeRemaining.
                 isPaused = true;

                if(sharedPref.getBoolean("voz",true)){
                    String mstexto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mstexto);
                }


            }

        });


        ImageView izq = findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled makes the timer stop on its next tick instead of running on after
                // this screen has left.
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String mstexto = ejercicio0Name;
                    ttsManager.initQueue(mstexto);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                //Anula Transicciones entre layouts
                overridePendingTransition(0, 0);
                // Plain finish() closes only this screen, unlike the finishAffinity() used when
                // the countdown ends.
                finish();
            }
        });

        ImageView der = findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String mstexto = ejercicioName;
                    ttsManager.initQueue(mstexto);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                //Anula Transicciones entre layouts
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading after each close keeps a fresh ad ready for the next exit through the
                // dialog.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // performClick reuses the continuar handler, including its spoken cue, so resuming after
        // the screen was hidden behaves like a manual continue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resume; one the user already
        // paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing, and the countdown pauses while it is
        // shown.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }





    /**
     * Each request marks DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener set just after the load has empty callbacks, so banner events cause no
        // action here.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed(){

            }

        });


    }


    /**
     * Building an instance shows the dialog straight away; callers do not keep the object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a touch outside dismisses it the same as the close icon,
            // leaving the countdown paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonEsc = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonCont = dialog.findViewById(R.id.buttonContinuar);

            buttonEsc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target screen is started before this one finishes.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno10.class));

                    boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (!monthly) {
                        // The interstitial appears only for users whose monthly flag is false.
                        mInterstitialAd.show();
                    } else {
                        boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearly) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }

                    // Setting isCanceled stops the timer on its next tick, so it cannot open the
                    // next exercise after the user has left the routine.
                    isCanceled = true;

                    dialog.dismiss();
                    // Only this activity closes; the screen started above takes its place.
                    finish();
                }
            });

            buttonCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }


    }


    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwarding the activity lifecycle to the AdView resumes its work when the screen
            // returns.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the banner's work while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Destroys the banner together with the activity so it does not outlive the screen.
            mBottomBanner.destroy();
        }
    }



}

/*
 * Runs one timed rest step of a workout sequence. It shows the next exercise's title and looping
 * GIF while a 30-second countdown drives a text label and a progress bar, then opens M15 when the
 * time runs out. The pause, close, share, info and back-key handlers only set the shared isPaused
 * and isCanceled flags, which every tick of the running timer checks. The continue button builds a
 * new timer from timeRemaining, and onStop and onStart go through that same button to resume after
 * the screen was hidden. Voice and whistle cues follow the default-preference keys "voz" and
 * "pito", while the bottom ad depends on subscription flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.C6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Sent as a test-device id with every banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preference file (mode 0) that holds one boolean per subscription product
     * id; it is separate from the default preferences read for the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when going back to M6, ejercicioName is the title shown and spoken
     * on finish or skip, ejercicioGif is an asset file name, and the description and video values
     * are only forwarded to the detail screen.
     */
    String  ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * These views are only looked up so onCreate can hide them.
     */
    ImageView   ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    // shared pref object
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // our app's shared pref keys
    public boolean getSubscribeItemValueFromPref(String productId) {
        // A product id that was never written reads as false, so a user with no stored flag is
        // treated as a non-subscriber and gets the banner.
        return getPreferenceObject().getBoolean(productId, false);
    }
    public void saveSubscribeItemValueToPref(String productId,
                                             boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }
    private TTSManager ttsManager = null;
    /**
     * In seconds; multiplied by 1000 for the timer length in milliseconds and by 10 as the divisor
     * that maps milliseconds to progress.
     */
    private int duration;

    // TIMER
    private SharedPreferences sharedPref;
    /**
     * isPaused is set by pause, close, share, info and the back key; isCanceled is set by the
     * previous, skip and exit actions. Only the continue button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that updated the screen; the continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //names
        ejercicio0Name = getResources().getString(R.string.est_41);
        ejercicioName = getResources().getString(R.string.est_42);
        ejercicioDesc = getResources().getString(R.string.Desc_est_42);
        ejercicioGif = "est_42.gif";
        ejercicioVideo = "-5gda_AtYeU";

        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream stream = null;
        // The whole GIF is read into memory because GifImageView takes a byte array; if the asset
        // cannot be opened the exception is swallowed and the view stays empty.
        try {
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // ejer7 marks the current position in the step row; SRC_IN keeps the icon's shape but
        // paints it fully in the red color.
        ImageView ejer = findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenFondo = findViewById(R.id.image);
        imagenFondo.setImageResource(R.drawable.est_clases_06);

        // Final local copies so the anonymous info listener can capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //stop video de mierda loco de los cojones
                gifImageView.stopAnimation();
                // The countdown stays stopped while the detail screen is open; returning does not
                // resume it until continue is pressed.
                isPaused = true;

                Intent intent = new Intent(P15.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc );
                intent.putExtra("gif" , gif);
                intent.putExtra("video" , video);
                startActivity(intent);
            }
        });

        // instantiate bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // If User is NOT subscriber, send BOTTOM banner ad request.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag chooses between hiding the banner and loading an ad; the
            // nested checks run only inside that branch and leave the banner hidden.
            mBottomBanner.setVisibility(View.GONE );
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE );
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE );
                }
            }
        } else {
            setUpBottomBanner();
        }


                //desc txt
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //TIMER
        //get preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // fixed 30 secs
        duration = Integer.parseInt("30");

        // get progressbar and timer text
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setRotation(180); // set ascending rotation
        textView = (TextView)findViewById(R.id.timer);

        // TTS Service
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms, so a pause takes effect at most about one interval later.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // The pause button does not stop the timer directly; the flags make it cancel
                // itself on its
                // next tick, within about 100 ms, leaving timeRemaining at the last value shown.
                if(!isPaused && !isCanceled){
                    // Integer division floors the seconds: at 29950 ms left the label shows 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000) );
                    // Maps the time left onto a 0–100 scale for a full run: with duration 30 the
                    // divisor is 300, so 15000 ms gives 50 and 29950 ms gives 99.
                    int progress =(int) (millisUntilFinished / (duration*10) );
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // Both cue switches default to on when the user never set them.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Closes this screen and the activities below it in the task that share its
                // affinity, so going back from M15 does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // TIMER CANCEL
        ImageView buttonCerrar =  findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor, so the object is not kept.
                new DialogCerrarRutina(P15.this);
                //stop video de mierda loco de los cojones
                gifImageView.stopAnimation();
                // The countdown stays paused whether the user exits or dismisses the dialog;
                // dismissing alone does not resume it.
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //stop video de mierda loco de los cojones
                gifImageView.stopAnimation();
                isPaused = true;
                // The share text is a fixed store link sent through the system chooser; the
                // countdown remains paused afterwards.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would see them and cancel it.
                isCanceled = false;
                long timeRemaining2 = timeRemaining;

                if (countDownTimer != null) {
                    // Stops any timer still running, for example when continue is pressed without
                    // a pause, so two timers never update the same views.
                    countDownTimer.cancel();
                }
                // The new timer runs only for the saved remainder, but progress still divides by
                // the full duration, so the bar continues from its level: 12000 ms left gives 40.
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000) );
                            int progress =(int) (millisUntilFinished / (duration*10) );
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stop video de mierda loco de los cojones
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer notices it on its next tick and
                // timeRemaining keeps the last value shown.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        ///RETROCEDER
        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the countdown and keeps onStop from
                // arming a resume while this screen closes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P15.this, M6.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Unlike the finish path this uses finish, so only this screen is closed.
                finish();
            }
        });

        ////SALTAR
        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skipping goes to the same next screen as a finished countdown, but without the
                // whistle.
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

    }

    //STOP VIDEO
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one right after onCreate already started the
        // animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue handler, which also speaks the resume phrase when voice
            // is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one the user paused
        // stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, because the screen is no
            // longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called, so back only opens the exit dialog and pauses
        // the countdown.
        new DialogCerrarRutina(P15.this);
        //stop video de mierda loco de los cojones
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        //// Bottom Banner ad load here
        AdRequest mRequest0 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(mRequest0);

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
        // Pause, resume and destroy are forwarded even when the banner is hidden for subscribers.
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
    //DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back key or an outside touch dismiss it like the close
            // icon, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the countdown canceled keeps onStop from scheduling a resume while
                    // this screen closes and C6Act opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C6Act.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the continue button on the
                    // screen is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}

/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, counts down 35 seconds on a text view and a progress bar, and when the count ends it
 * plays the cues and opens M11 while finishing the task's activities. The pause, continue, info,
 * share, close and back handlers share the flags isPaused and isCanceled. The running timer checks
 * those flags on each tick and cancels itself when either is set, and continue replaces the timer
 * with one built from timeRemaining. onStop and onStart use resumeOnStart to halt and restart a
 * running countdown. A bottom ad banner loads unless a stored subscription flag is set, and it
 * follows the activity's pause, resume and destroy.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

    private TextView textView;

    String ejercicioName;
    String ejercicio0Name;

    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    /**
     * Length of the countdown in seconds, set to 35 in onCreate. The timers use it as the divisor
     * that turns remaining milliseconds into progress.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Set by pause, info, share, close and back. The next onTick sees it and cancels the timer, so
     * pausing takes effect up to 100 ms later rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving to another screen. Like isPaused it stops the timer on its next tick, and
     * continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as written by the last tick that ran. Continue builds its new timer from
     * this value. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was still running, so that onStart restarts only a
     * countdown the activity itself halted.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Registered with the ad request as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * This store holds the subscription flags. It is separate from the default preferences that
     * hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * method to return the shared preference object
     */
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    /**
     * method to return the editor object
     */
    private SharedPreferences.Editor getPreferenceEditObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0).edit();
    }

    /**
     * gives the subscribed items boolean value from the preference
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * save the items subscribed boolean value to preference
     */
    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit() writes synchronously on the calling thread, unlike apply().
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps a rotation from recreating the activity. A recreation would build
        // a fresh timer from the full 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView btnInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             gifImageView.stopAnimation();
                             isPaused = true;
                             // Setting isPaused halts the countdown on its next tick. It stays
                             // halted after the dialog closes until continue is pressed.
                             new DialogInfoClases5Nivel3Entreno1(P11.this);
                         }
                     }
        );

        // ejercicio0Name is spoken only when moving back to M10. ejercicioName is the title and is
        // spoken on any move forward to M11.
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        // Serves both as the asset file name read below and as the "gif" extra sent to the detail
        // screen.
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. If it cannot be opened, the exception is
            // swallowed and onCreate carries on without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejerciciosIcon = (ImageView)findViewById(R.id.ejer11);
        ejerciciosIcon.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints all its visible pixels in the red color.
        ejerciciosIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView entrenoImage = (ImageView) findViewById(R.id.image);
        entrenoImage.setImageResource(R.drawable.clases_05);


        // Final copies are taken so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout layInfo = (LinearLayout)findViewById(R.id.info);
        layInfo.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               gifImageView.stopAnimation();
                                               // Because isPaused is already true when onStop runs,
                                               // resumeOnStart stays false, and returning from the
                                               // detail screen leaves the countdown paused.
                                               isPaused = true;
                                               Intent  intent  = new Intent(P11.this, DetailActCls.class);
                                               intent.putExtra("titulo", titulo1);
                                               intent.putExtra("desc", desc);
                                               intent.putExtra("gif", gif);
                                               intent.putExtra("video", video);
                                               startActivity(intent);

                                           }

                                       }
        );


        // banners
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is false the banner is loaded, whatever the
        // biyearly and yearly flags hold, and when it is true the banner is hidden.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        //progress
        TextView pause = (TextView)findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);
        // Default preferences, where "pito" (whistle) and "voz" (voice) are read. Both default to
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String d = "35";
        duration = Integer.parseInt(d);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long min =duration;
        // Converts seconds to milliseconds: 35 becomes 35000.
        long max = min * 1000;


        // Ticks every 100 ms and starts at once, so the countdown runs as soon as the screen is
        // created.
        countDownTimer = new CountDownTimer(max, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds, rounded down. 34999 ms is shown as
                    // "34".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 35 * 10 = 350. At 35000 ms this gives 100, at 17500 it gives
                    // 50, and near the end it gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // A paused or cancelled timer stops itself here. timeRemaining keeps the value
                    // from the last running tick.
                    cancel();

                }
            }

            @Override
            public void onFinish() {
                if(sharedPref.getBoolean("pito",true)){
                    // Whistle and voice cues play only when their settings are on.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String text=ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent  intent  = new Intent(P11.this, M11.class);
                startActivity(intent);
                P11.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so M11 is left as the remaining screen. The left and right buttons
                // call finish() instead.
                finishAffinity();
            }
        }.start();

        //X,CONTINUAR, P, SHARING, DATOS
        ImageView btncerrar = (ImageView) findViewById(R.id.buttonClose);
        btncerrar.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             // Showing the dialog also halts the timer through isPaused. Closing
                             // the dialog without leaving keeps it paused.
                             new DialogCerrarRutina(P11.this);
                             gifImageView.stopAnimation();
                             isPaused = true;
                         }
                     }
        );

        ImageView btnshare = (ImageView) findViewById(R.id.buttonShare);
        btnshare.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             gifImageView.stopAnimation();
                             isPaused = true;
                             // Sends the store page link as plain text through the system chooser.
                             Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                             sharingIntent.setType("text/plain");
                             String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                             sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                             startActivity(Intent.createChooser(sharingIntent, "Share with"));
                         }
                     }
        );

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(sharedPref.getBoolean("voz",true)){
                    // The spoken text comes from a string resource, so it follows the device
                    // language.
                    String text=getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the saved milliseconds, not from the full duration.
                long min =timeRemaining;
                long max = min;


                // Pressing continue while the countdown is running would otherwise leave two
                // timers ticking. Both would then open M11 when they finish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(max, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still measured against the full 35 seconds. A resume at
                            // 20000 ms shows 20000 / 350 = 57, not 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();

                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text=ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent  intent  = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        P11.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }

        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag. The running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled stops the timer, and the set isPaused keeps onStop from arming
                // resumeOnStart. This keeps the countdown from resuming after the screen has been
                // left.
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text=ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent  intent  = new Intent(P11.this, M10.class);
                startActivity(intent);
                P11.this.overridePendingTransition(0, 0);
                // Unlike onFinish, this finishes only this activity.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text=ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent  intent  = new Intent(P11.this, M11.class);
                startActivity(intent);
                P11.this.overridePendingTransition(0, 0);
                finish();
            }
        });



    }

    @Override
    protected void onStart(){
        super.onStart();
        // This restarts the animation and resumes a countdown that onStop paused. A countdown
        // paused before leaving, for example for the detail screen, stays paused until continue is
        // pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through the continue button's handler rebuilds the timer from
            // timeRemaining. It also queues the spoken continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is still running is marked for resume. One that was already paused
        // or cancelled stays that way.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops the timer right away instead of waiting for its next tick to
            // see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close-routine dialog instead of leaving at once, and halts the countdown
        // while the dialog is open.
        new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the dialog entirely in its constructor. The instance is not kept, so
     * callers just write new DialogCerrarRutina(...).
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back press or a tap outside also dismisses the dialog. Like the close and continue
            // buttons, this leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own background shape show without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before finishing, so any tick still pending
                    // cancels the timer instead of updating views. It then opens C5N3E1.
                    isCanceled = true;
                    P11.this.finish();
                    startActivity(new Intent(getApplicationContext(),C5N3E1.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses. isPaused stays true, so the countdown restarts only through
                    // the screen's continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }



    private void setUpBottomBanner(){
        // The request carries DEVICE_ID as a registered test device.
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
        // The banner is found in onCreate. The null check covers these callbacks running when that
        // lookup has not set it.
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
}

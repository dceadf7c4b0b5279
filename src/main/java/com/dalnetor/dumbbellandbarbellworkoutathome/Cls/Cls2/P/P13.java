/*
 * Runs one timed exercise screen: it shows a looping GIF from assets, counts down 40 seconds with
 * a tick every 100 ms, and on each tick updates a seconds label and a rotated progress bar. When
 * the countdown ends it can play a whistle and speak the next exercise name, depending on
 * preferences, then opens M13 and closes the task's earlier activities. Pausing and resuming share
 * three fields: isPaused or isCanceled make the running timer cancel itself on its next tick,
 * timeRemaining keeps the last ticked value, and the continue button builds a fresh timer from it.
 * onStop and onStart use resumeOnStart to stop a running countdown while hidden and restart it on
 * return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    /**
     * Length of the exercise in seconds; it scales both the starting milliseconds and the progress
     * formula.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Paused or canceled is checked on every tick; setting either one is how the listeners stop
     * the current timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; it starts at 0 and is the
     * start value for the timer that continue builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is MODE_PRIVATE, so both helpers open the same app-private "MyPrfDB" file.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * A flag that was never stored reads as false, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String strValueName) {
        return getPreferenceObject().getBoolean(strValueName, false);
    }

    public void saveSubscribeItemValueToPref(String strValueName,boolean bolValue) {
        // commit writes synchronously and blocks until the value is saved.
        getPreferenceEditObject().putBoolean(strValueName, bolValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicio0Name = this.getResources().getString(R.string.z70);
        ejercicioName = this.getResources().getString(R.string.z78);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(this.ejercicioName);

        //Animacion
        this.gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array before it goes to the view; if it can't be
        // read, the screen carries on without an animation.
        InputStream inputStream;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch(IOException ioException) {
        }

        ImageView ejer = findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_02);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 =  ejercicioName;
        final String desc1 =  ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        final LinearLayout lay = (LinearLayout)findViewById(R.id.info);
        lay.setOnClickListener(new View.OnClickListener() {
            // Stops the animation and pauses the countdown before opening the detail screen with
            // title, description, GIF name and video extras.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent5 = new Intent(P13.this, DetailActCls.class);
                myIntent5.putExtra("titulo", titulo1); //Optional parameters
                myIntent5.putExtra("desc", desc1); //Optional parameters
                myIntent5.putExtra("gif", gif1); //Optional parameters
                myIntent5.putExtra("video", video1); //Optional parameters
                P13.this.startActivity(myIntent5);
            }

        });

        //Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set; an ad is requested only when that
        // flag is false, and the nested checks only hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId )) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId )) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId )) {
                    mBottomBanner .setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView prep = findViewById(R.id.textPausa);
        prep.setText(R.string.preparate);
        // The "pito" and "voz" sound settings come from the default preferences, not from the
        // "MyPrfDB" file, and each defaults to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40") ;
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking progress is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 40 this is 40 * 1000 = 40000 ms.
        long def = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases2NoEquip(P13.this);
            }
        });

        // The first countdown starts straight away in onCreate; the continue and onStart paths
        // reuse the same tick and finish logic on a new timer.
        countDownTimer = new CountDownTimer(def, 100L) {
            public void onTick(long millisUntilFinished) {

                // Once paused or canceled, the timer cancels itself on its next tick instead of
                // updating the views, so timeRemaining keeps the last running value.
                if(!isPaused && !isCanceled) {

                    //solo mostramos segundos que son el elemento relevante
                    long segundosMostrar = (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(segundosMostrar));

                    // ms / (10 * 40) = ms / 400, so 40000 ms gives 100, 20000 ms gives 50 and 399
                    // ms gives 0.
                    int fin =  (int) (millisUntilFinished / (10*duration));
                    progressBar.setProgress(fin);
                    timeRemaining = millisUntilFinished ;

                }else{
                    cancel();
                }
            }

            // The whistle and the voice are independent, so either, both or neither can play
            // before the move to the next screen.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);

                Intent myIntent5 = new Intent(P13.this, M13.class);
                P13.this.startActivity(myIntent5);
                P13.this.overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task, unlike
                // the left and right buttons, which finish only this one.
                P13.this.finishAffinity();
            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the exit dialog also pauses the countdown, which stays paused if the
                // dialog is dismissed until continue is pressed.
                new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true; }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the timer and opens the system chooser with a plain-text link;
                // returning does not resume it on its own.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent5 = new Intent(android.content.Intent.ACTION_SEND);
                myIntent5.setType("text/plain");
                myIntent5.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                P13.this.startActivity(Intent.createChooser(myIntent5, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume phrase first, then restarts the animation and clears both stop
                // flags so the new timer's ticks are not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Local copy of the time left; it hides the outer def and is whatever the last
                // running tick stored.
                long def = timeRemaining ;
                // The old timer is cancelled before it is replaced so two timers never tick
                // together, which would write timeRemaining twice and could run onFinish twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(def, 100L) {
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {

                            //solo mostramos segundos que son el elemento relevante
                            long segundosMostrar = (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(segundosMostrar));

                            // Same progress formula as the first timer, so the bar carries on from
                            // where the pause left it.
                            int fin =  (int) (millisUntilFinished / (10*duration));
                            progressBar.setProgress(fin);
                            timeRemaining = millisUntilFinished ;

                        }else{
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);

                        Intent myIntent5 = new Intent(P13.this, M13.class);
                        P13.this.startActivity(myIntent5);
                        P13.this.overridePendingTransition(0,0);
                        P13.this.finishAffinity();

                    }

                }.start();
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag and stops the animation; the timer stops itself on
                // its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausasn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausasn);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the current timer cancels on its next tick and cannot
                // reach onFinish after M12 is opened.
                isPaused = true;
                isCanceled = true ;
                if (sharedPref.getBoolean("voz", true)) {
                    // Left speaks the previous exercise's name and opens M12.
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent myIntent5 = new Intent(P13.this, M12.class);
                P13.this.startActivity(myIntent5);
                P13.this.overridePendingTransition(0,0);
                P13.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Right skips ahead to M13 before the countdown ends, speaking the current
                // exercise name as the first timer's finish does.
                isPaused = true;
                isCanceled = true ;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent myIntent5 = new Intent(P13.this, M13.class);
                P13.this.startActivity(myIntent5);
                P13.this.overridePendingTransition(0,0);
                P13.this.finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, including its spoken phrase, and resumes
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets stopped and flagged; a countdown already
        // paused by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for the next tick, so no tick runs while
            // the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // The ad request also marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(DEVICE_ID)
        .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events cause no action.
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

        // The banner is resumed, paused and destroyed along with the activity even when it was
        // hidden; the null checks guard against a missing view.
        if (mBottomBanner!= null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!= null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!= null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance creates and shows the dialog at once, and nothing keeps a reference to
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context ) {
            final Dialog dialog = new Dialog (context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or outside touch dismisses it like the close and
            // continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused set, so the countdown resumes only through the
                    // continue button.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown canceled so any later tick stops the timer, then closes
                    // this screen and opens Cl2Act.
                    isCanceled = true ;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl2Act.class));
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
}

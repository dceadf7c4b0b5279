/*
 * Runs one timed exercise step of a workout routine. It shows the exercise name and its looping
 * GIF, counts down 40 seconds on a text label and a progress bar, then whistles, speaks and moves
 * on to M5. A single CountDownTimer drives the countdown. Pausing sets isPaused so that the next
 * tick cancels the timer, and timeRemaining keeps the last ticked value; resuming builds a fresh
 * timer from that value. onStop and onStart use resumeOnStart to pause and resume automatically
 * while the screen is hidden, and a bottom ad banner is loaded unless the monthly subscription
 * flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    
    /**
     * Name of the private preferences file that holds the subscription flags; the timer's whistle
     * and voice switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * Default shared preferences, set in onCreate, holding the "pito" switch that gates the
     * whistle and the "voz" switch that gates speech; both are read with a default of true, so a
     * missing key means on.
     */
    private SharedPreferences sharedPref;

/**
 * Spoken when going back to the previous step; ejercicioName is spoken when the countdown ends or
 * the next button is pressed.
 */
String ejercicio0Name;
String ejercicioName;
String ejercicioDesc;
String ejercicioGif;
String ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are only checked inside onTick: setting either makes the next tick,
     * at most 100 ms later, cancel the running timer, leaving timeRemaining at the last value
     * shown. isCanceled also marks that the user is leaving, so onStop does not plan a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds left as of the last active tick; the resume button starts a new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart resumes it once by clicking
     * the resume button.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit stores the value synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotating the device does not recreate the activity and start a
        // new 40-second countdown in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z28);

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name of the GIF; together with the name, description and video id it is also
        // handed to the detail screen.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";



        // EJERCICIO
        final TextView ejercicio1 = findViewById(R.id.titulo);
        ejercicio1.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and given to the view. If the asset cannot be
        // opened or read, the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



        //BARRA DE RUTINA
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_03);

        // Final copies so that the click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        /**********************************/
        /*************** INFO DE EJERCICIO **************/
        /**********************************/

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing before opening the detail screen keeps the countdown stopped on return.
                // onStop sees isPaused already true and plans no automatic resume, so the user
                // resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /**********************************/
        /*************** BANNER PUBLICIDAD ****************/
        /**********************************/

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly subscription flag is true, the banner is hidden and no ad is requested;
        // the nested biyearly and yearly checks only hide it again. Otherwise setUpBottomBanner
        // requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }else{
        setUpBottomBanner();
        }

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);



        /**********************************/
        /*************** TEMPORIZADOR **************/
        /**********************************/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A 40-second step; timeInMilliseconds below becomes 40000.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so that the shrinking progress drains from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Pause, resume and exercise-name announcements are all spoken through this manager.
        ttsManager.init(this);

        final long timeInMilliseconds = duration * 1000;



        /**********************************/
        /*************** INFO DE CLASES **************/
        /**********************************/

        final ImageView buttonInfoClases= findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused=true;

                new DialogInfoClases3NoEquip(P5.this);
            }
        });


        
        // Ticks every 100 ms. The label shows whole seconds, so 39,500 ms shows 39. Progress is ms
        // / (duration * 10), which with 40 s maps 40,000 ms to 100, 20,000 ms to 50 and the end to
        // 0.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops this timer from inside its own tick; timeRemaining keeps the value
                    // saved by the last active tick.
                    this.cancel();

                }
            }

            // On completion the whistle and the spoken name follow their settings. Then the next
            // step, M5, opens without a transition animation, and finishAffinity closes this
            // activity and those below it in the task.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        /**********************************/
        /****************** CERRAR *******************/
        /**********************************/

        final ImageView buttonClose= findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the close dialog and pauses; dismissing the dialog leaves the countdown
                // paused until the continue button is pressed.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        }); 



        /**********************************/
        /***** COMPARTIR NUEVA RUTINA ******/
        /**********************************/

        final ImageView buttonShare= findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused=true;

                // Shares fixed plain text through the system chooser; the countdown is paused
                // first and stays paused.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        }); 




        /**********************************/
        /************** BOTON REANUDAR ***************/
        /**********************************/

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume phrase when voice is on. onStart reaches this same handler
                // through performClick, so an automatic resume is announced too.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The existing timer is cancelled before it is replaced, so repeated taps do not
                // leave two timers ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts again from timeRemaining with the same tick and progress formula.
                // Progress still divides by the full duration, so resuming at 15,000 ms shows 37
                // rather than restarting at 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();

                        }
                    }
                    public void onFinish() {

                        // Like the first timer, this follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });



        /**********************************/
        /*************** BOTON PAUSA ************/
        /**********************************/


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Only the flag is set here; the running timer cancels itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });




        /**********************************/
        /********* BOTON ANTERIOR EJERCICIO ***********/
        /**********************************/

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isCanceled stops the current timer on its next tick and keeps onStop from
                // planning a resume. finish, not finishAffinity, closes only this screen before M4
                // is shown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /**********************************/
        /********* BOTON SIGUIENTE EJERCICIO **********/
        /**********************************/

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Works like the previous-step button, but speaks this step's exercise name and
                // opens M5.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }






    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even while the countdown is
        // still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the resume button's handler, which clears both flags and
            // rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a countdown the user already
        // paused or cancelled stays that way when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }




    /**********************************/
    /******** BOTON CERRAR RUTINA *********/
    /**********************************/

    private class DialogCerrarRutina{

        /**
         * Building this object shows the dialog; no reference is kept, and the outer activity's
         * flags are the only state it changes.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. Neither clears
            // isPaused, so the user still has to press the activity's continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes any pending tick cancel the timer, and this activity
                    // finishes before Cl3Act is opened.
                    isCanceled = true;
                    finish();

                    Intent s = new Intent(getApplicationContext(), Cl3Act.class);
                    startActivity(s);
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


/*********************************************/
/***************** NO ATRAS ******************/
/*********************************************/

    @Override
    public void onBackPressed(){
        // Replaces the default back behaviour: super is not called, so back shows the close dialog
        // and pauses instead of leaving the screen.
        new P5.DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }




/**********************************/
/*********** BANNER PUBLICIDAD *********/
/**********************************/

    private AdView mBottomBanner;

    /**
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into the banner; the
     * listener's callbacks are empty.
     */
    private void setUpBottomBanner(){


        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }
            public void onAdClosed() {

            }
        });

    }

    @Override
    public void onResume() {

        super.onResume();

        // Forwards the activity's resume to the banner, and onPause and onDestroy below forward
        // pause and destroy the same way; the null checks cover a layout without the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();


        }

    }


    // BANNERS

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
            // Releases the banner's resources together with the activity.
            mBottomBanner.destroy();

        }

    }





}

/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title,
 * animated GIF and description while a progress bar drains. A CountDownTimer ticks every 100 ms,
 * writing the remaining seconds and progress and saving timeRemaining. The shared isPaused and
 * isCanceled flags make a running timer cancel itself on its next tick. Resuming builds a new
 * timer from timeRemaining, and onStop/onStart use resumeOnStart to stop the count and later
 * restart it through the continue button. When a timer finishes, or an arrow is tapped, it may
 * whistle and speak a name, then opens the next or previous workout screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Names the preferences file that holds the subscription flags; the sound toggles live
     * separately in the default preferences held by sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, also used as the divisor base when turning remaining milliseconds
     * into a progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that halts the countdown; a live timer cancels itself on its next tick
     * when this or isCanceled is true.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a live tick; the continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart restarts the count only in
     * that case.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo, ejercicio0Name;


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

    /**
     * A missing key reads as false, so a flag counts as purchased only if true was stored under
     * that id.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean isPurchased) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(itemId, isPurchased).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken when going back to the previous exercise; the other fields
        // describe the exercise that follows this rest and are shown, spoken and passed to the
        // detail screen.
        ejercicio0Name=getResources().getString(R.string.man_m9_3);
        ejercicioName=getResources().getString(R.string.barra_m9_8);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m9_8);
        ejercicioGif="barra_m9_8.gif";
        ejercicioVideo="ZKWJK4TNk4k";



        TextView tituloejer=findViewById(R.id.titulo);
        tituloejer.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; on IOException the view is left without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }






        // Tints this exercise's indicator red in the row of exercise icons.
        ImageView checked = findViewById(R.id.ejer16);
        checked.setImageResource(R.drawable.ic_ejercicios);
        checked.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        LinearLayout info = findViewById(R.id.info);

        // Final copies so the anonymous listener can capture them.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v2){

                // Stops the animation and halts the countdown at its next tick while the detail
                // screen is open; because isPaused is already true, onStop will not arrange an
                // automatic resume, so the count waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_16.this, DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                startActivity(i);

            }

        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; otherwise an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (speech) toggles, each read with
        // true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration  = Integer.parseInt("60");
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Instantiate TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Milliseconds for the timer: 60 * 1000 = 60000.
        long time = duration * 1000;




        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and shows the class info dialog; the count resumes only via
                // the continue button.
                new DialogInfoClase9Entreno2(Pause_16.this);
            }
        });





        // Ticks every 100 ms so the progress bar moves smoothly while the text changes once per
        // second.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(final long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, e.g. 59999 ms displays as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millis / (duration * 10): with duration 60, 60000 / 600 = 100
                    // and 30000 / 600 = 50, so the value falls from 100 to 0 across the rest.
                    int Progreso = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(Progreso);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops this timer for good; a resume always builds a fresh timer rather than
                    // restarting this one.
                    cancel();
                }
            }



            public void onFinish() {
                // Both cues are optional, each controlled by its own toggle.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }

                progressBar.setProgress(0);

                // MainActivity16 is the next exercise screen, the same one the forward arrow
                // opens.
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task with the same affinity, so
                // the next exercise screen replaces the workout stack.
                finishAffinity();



            }

        }.start();


        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses the countdown while it is open.
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }

        });


        ImageView shareApp = findViewById(R.id.buttonShare);
        shareApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the store page address as plain text through the system chooser; the
                // countdown stays paused afterwards.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));


            }

        });





        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume cue when speech is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz4 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz4);
                }



                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot of the last saved remaining time that seeds the new timer.
                long timeRemaining1 = timeRemaining;
                // Resuming cancels the first timer and starts a fresh one from the last saved
                // remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer repeats the first timer's tick and finish logic, writing back to
                // the same timeRemaining, flags and views.
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same 100-to-0 scale as the first timer, because duration is
                            // unchanged.
                            int Progreso = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(Progreso);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String voz = ejercicioName;
                            ttsManager.initQueue(voz);
                        }



                        progressBar.setProgress(0);

                        // Same end as the first timer: open the next exercise and clear the stack
                        // below.
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Pausing keeps timeRemaining as last saved, and the next continue tap starts from
                // there.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz4 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz4);
                }


            }
        });



        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not mark it for resume.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String voz0 = ejercicio0Name;
                    ttsManager.initQueue(voz0);
                }

                // Goes back to the previous exercise screen; finish closes only this activity,
                // unlike the finishAffinity used when the countdown ends.
                Intent intent= new Intent(Pause_16.this,MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }


        });





        /** SIGUIENTE EJERCICIO **/
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest: the flags stop the timer, and the next exercise opens right
                // away.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }


                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });






    }



    /**
     * Restarts the GIF each time the screen becomes visible, including after the detail or share
     * screens return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        // The flag is cleared first, and the continue button's click then runs the full resume
        // path, including its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }




    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is marked for automatic resume; one the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels the timer here rather than waiting for its next tick, which may not run
            // while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    /**
     * Back does not close the screen directly; it asks through the exit dialog and pauses the
     * countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;


    }



    /**
     * AD MOB BANNER
     */

    private void setUpBottomBanner() {

        // Builds the ad request with DEVICE_ID registered as a test device, then loads the bottom
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);


        // Both callbacks are empty, so load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }


            @Override
            public void onAdClosed() {

            }
        });

    }

    /**
     * Resumes, pauses and destroys the banner alongside the activity lifecycle so its ad work
     * follows the screen's state.
     */
    @Override
    public void onResume() {
        super.onResume();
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


    /**Alert cerrar rutina**/

    private class DialogCerrarRutina {
        /**
         * Constructing the object builds and shows the dialog; the instance itself is not kept by
         * the caller.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back dismisses it while the countdown stays paused,
            // as the caller already set isPaused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = dialog.findViewById(R.id.buttonSalir);

            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit marks the countdown canceled, closes this screen and opens the workout's class
            // screen.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno10.class));
                }
            });

            // Continue only dismisses the dialog; the countdown restarts only when the on-screen
            // continue button is tapped.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }





}

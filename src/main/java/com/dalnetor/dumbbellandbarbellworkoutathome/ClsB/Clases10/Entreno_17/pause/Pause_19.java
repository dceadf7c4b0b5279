/*
 * Runs a 95-second rest screen before an exercise. It shows the exercise's name and animated GIF,
 * and counts down on a text field and a progress bar. When the count ends, it can play a whistle
 * and speak the exercise name, then opens MainActivity19 and calls finishAffinity. Pause, info,
 * share and close set a shared isPaused flag, which makes the running timer cancel itself on its
 * next tick. The continue button builds a new timer from timeRemaining, and onStop/onStart use
 * resumeOnStart to pause and later resume a count that was still running. The bottom banner ad is
 * hidden when any of three subscription flags is stored as true in MyPrfDB.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_19 extends AppCompatActivity {


    /**
     * Private preference file that holds the subscription booleans; the sound and voice settings
     * are read from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE= "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;
    /**
     * Asset file name; onCreate reads the whole file into bytes for the GIF view, and the info
     * screen receives the same name.
     */
    String ejercicioGif;
    String ejercicioVideo;

    private TextView textView;
    /**
     * Countdown length in seconds; it also serves as the divisor that maps remaining milliseconds
     * onto the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    /**
     * Checked on every tick. Once true, the running timer cancels itself, and only the continue
     * button starts counting again.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or exiting, so any timer still ticking cancels itself
     * instead of updating the views.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while the count was running; the continue button restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running count was interrupted; onStart consumes it once and resets
     * it.
     */
    private boolean resumeOnStart = false;



    private AdView mBottomBanner;







    private SharedPreferences getPreferenceObject() {

        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String Item_ID) {

        // Any ID never stored reads as false, so the banner shows unless a true value was saved.
        return getPreferenceObject().getBoolean(Item_ID, false);
    }

    public void saveSubscribeItemValueToPref(String Item_ID, boolean value) {

        // commit writes synchronously and returns a success flag, which this method does not
        // return.
        getPreferenceEditObject().putBoolean(Item_ID, value).commit();

    }






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);


        // Clase Ejercicios
        ejercicio0Name = getResources().getString(R.string.barra_m9_7);
        // The title, the finish and next announcements, and the info screen all use ejercicioName;
        // ejercicio0Name above is spoken only by the previous-exercise button.
        ejercicioName = getResources().getString(R.string.man_m9_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_10);

        ejercicioGif = "man_m9_10.gif";
        ejercicioVideo = "8xUcnn-GH7U";

        // Nombre Superset
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Imagen Superset
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the exception is swallowed: the timer and text still
        // work, but no GIF plays.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer19 = (ImageView) findViewById(R.id.ejer19);
        ejer19.setImageResource(R.drawable.ic_ejercicios);
        ejer19.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);


        // Info Activity
        final String titulo1 = ejercicioName;
        // Final copies captured by the info listener below.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // With isPaused already true when onStop runs, resumeOnStart stays false, so
                // returning from the detail screen does not auto-resume; the user presses
                // continue.
                isPaused = true;

                Intent i9 = new Intent(Pause_19.this, DetailActCls.class);
                i9.putExtra("titulo", titulo1);
                i9.putExtra("desc", desc);
                i9.putExtra("gif", gif);
                i9.putExtra("video", video);
                startActivity(i9);

            }
        });



        // AdMob: no banner for any active subscription
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A true value under any of the three subscription IDs hides the banner and skips the ad
        // request entirely.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else setUpBottomBanner();




        //textPausa
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Get duration to count down the progress bar from
        duration = Integer.parseInt("95");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the opposite end as progress drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is initialised here, before any timer callback or button can queue speech.
        ttsManager.init(this);


        // Calculate the amount of milliseconds
        long durationInMillis = duration * 1000; // 1000 milliseconds in a second

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog object is not kept. The count stays stopped through isPaused until
                // continue is pressed.
                DialogInfoSuperSet cdd = new com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet(Pause_19.this);

            }
        });



        // Ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {


                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining ms divided by duration*10 gives a 0–100 scale. For example,
                    // 95000/950 = 100 at the start, and 47500/950 = 50 halfway.
                    int barProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(barProgress);

                    timeRemaining = millisUntilFinished;

                }
                else {
                    // timeRemaining keeps its last running value, which lets continue resume from
                    // where the count stopped.
                    cancel(); // Cancelar la cuenta atrás
                }
            }

            public void onFinish() {

                // The "pito" and "voz" settings both default to true when no value is stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String narrarEjercicio = ejercicioName;
                    ttsManager.initQueue(narrarEjercicio);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);


                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity.
                finishAffinity();
            }
        }.start();


        ImageView back = (ImageView) findViewById(R.id.buttonClose);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Choosing continue inside the dialog only dismisses it. The count stays paused
                // until the continuar button is pressed.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_19.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing before the chooser opens means onStop will not schedule an auto-resume.
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(share, "Share with"));


            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String locutor = getResources().getString(R.string.sn_weiter);
                    // When voice is on, the resume prompt is spoken before counting restarts.
                    ttsManager.initQueue(locutor);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, so its first tick is not
                // treated as paused and cancelled.
                isCanceled = false;

                // reset the timer with remaining time
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer leaves only one timer driving the views. Pressing
                    // continue while already running just restarts from the last tick value.
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by the full duration keeps the bar at the same fraction
                            // after a resume. For example, 40000 ms left gives 40000/950 = 42.
                            int barProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(barProgress);

                            timeRemaining = millisUntilFinished; // update the remaining time
                        }
                        else {
                            cancel(); // Cancelar la cuenta atrás
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {
                            String narrarEjercicio = ejercicioName;
                            ttsManager.initQueue(narrarEjercicio);
                        }


                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);


                        finishAffinity();
                    }
                }.start();
            }
        });



        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself on its next tick,
                // and timeRemaining holds the resume point.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String locutor = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(locutor);
                }
            }
        });



        ImageView Anterior = (ImageView) findViewById(R.id.left);
        Anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // With both flags set, the old timer stops and onStop does not mark it for
                // auto-resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String narrarEjercicio = ejercicio0Name;
                    ttsManager.initQueue(narrarEjercicio);
                }

                Intent intent = new Intent(Pause_19.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finish closes only this screen, unlike the finishAffinity call at the end of the
                // count.
                finish();

            }
        });

        ImageView Siguiente = (ImageView) findViewById(R.id.right);
        Siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skips the rest early, going to the same screen the finished countdown opens,
                // with the same announcement.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String narrarEjercicio = ejercicioName;
                    ttsManager.initQueue(narrarEjercicio);
                }

                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });


    }




    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even while the count is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, so the resume prompt is spoken (when voice
            // is on) and a new timer starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is still running is marked for auto-resume; a paused or cancelled
        // count is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    /**
     * Shows the close confirmation instead of calling super, so the back key alone never leaves
     * this screen.
     */
    public void onBackPressed() {
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_19.this);

        gifImageView.stopAnimation();
        isPaused = true;


    }

    ///////////////////////////////////// MY CUSTOM CLASES //////////////////////////////////////////

    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog, so creating an instance is enough and
         * callers keep no reference.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a tap outside dismisses the dialog, just like its close
            // and continue buttons; in each case the count stays paused.
            dialog.setCancelable(true);

            //noinspection ConstantConditions
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set before leaving, so any pending tick cancels the timer
                    // instead of touching the views.
                    isCanceled = true;

                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno17.class);
                    startActivity(intent);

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

////////////////////////////////////////////// ADS ///////////////////////////////////////////////

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd, and both of its callbacks are empty.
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

        if (mBottomBanner != null) {
            // mBottomBanner is assigned in onCreate even when the banner is hidden, so the resume,
            // pause and destroy calls below also reach a banner that never loaded an ad.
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

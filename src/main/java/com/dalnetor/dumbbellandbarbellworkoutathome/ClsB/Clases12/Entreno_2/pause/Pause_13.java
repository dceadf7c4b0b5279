/*
 * Runs a 95-second rest countdown before the next exercise of a workout sequence, showing that
 * exercise's title and animated GIF, and opens MainActivity13 when time runs out. onCreate wires
 * every control and starts a CountDownTimer. The timer and the click handlers coordinate through
 * the shared isPaused, isCanceled and timeRemaining fields: handlers only set flags, and each tick
 * either stops the timer or redraws the seconds and progress bar. Resuming builds a fresh timer
 * from timeRemaining, and onStop/onStart reuse that path so leaving the screen pauses the
 * countdown and returning resumes it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    // Public constants
    public static final String PREF_FILE = "MyPrfDB";
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Created and initialised in onCreate; every spoken cue (next exercise name, pause, resume) is
     * queued through this one instance.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Set by any handler that interrupts the countdown; the running timer reads it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks a countdown that must not come back: the arrow buttons and the exit dialog set it, and
     * onStop skips its auto-resume logic when it is true.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick; the continue handler starts its new timer from this
     * value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows whether to resume or
     * leave a user-chosen pause alone.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;




    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds subscription flags only, separate from the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any item id never saved, so a device with no stored subscription is
     * treated as unsubscribed and sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        //by default all are set to false.
        return getPreferenceObject().getBoolean(itemId,false);
    }
    /**
     * commit() writes synchronously on the calling thread and its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean enable) {
        getPreferenceEditObject().putBoolean(itemId, enable).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);





        // ejercicio0Name is spoken when going back to MainActivity12; the other four values
        // describe the upcoming exercise and feed the title, GIF, detail screen and voice cue.
        ejercicio0Name = getResources().getString(R.string.man_m2_9);
        ejercicioName = getResources().getString(R.string.barra_m2_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_15);
        ejercicioGif = "barra_m2_15.gif";
        ejercicioVideo = "MJ56DT34U64";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText( ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from the assets folder as raw bytes; if the asset can't be opened the
        // exception is swallowed and the view simply shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView barSter = findViewById(R.id.ejer13);
        barSter.setImageResource(R.drawable.ic_ejercicios);
        barSter.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView info = findViewById(R.id.image);
        info.setImageResource(R.drawable.clases_b_02);

        // Final copies so the anonymous click listener below can capture them and pass them as
        // extras to DetailActCls.
        final String localTitulo = ejercicioName;
        final String localDesc = ejercicioDesc;
        final String localGif = ejercicioGif;
        final String localVideo = ejercicioVideo;

        // Opening the detail screen sets isPaused, so the countdown stops on its next tick and
        // waits for the continue button.
        LinearLayout image = (LinearLayout) findViewById(R.id.info);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intento1 = new Intent( Pause_13.this, DetailActCls.class );
                intento1.putExtra( "titulo" , localTitulo);
                intento1.putExtra( "desc" , localDesc );
                intento1.putExtra( "gif" , localGif );
                intento1.putExtra( "video" , localVideo );
                startActivity( intento1 );
            }
        });



        // Any one of the three stored subscription flags being true is enough to hide the banner;
        // only when all are false is an ad requested.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Hide the banner for any active subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);

        } else {
            // Show new banner AD
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);





        // Holds the user settings "pito" (whistle) and "voz" (voice); both default to true when
        // never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; it sets the timer length and is also the divisor that scales
        // remaining time to a 0–100 progress value.
        duration = Integer.parseInt("95");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar visually drains in the opposite direction as progress falls toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 95 seconds gives 95000 ms for the first timer.
        long wait =  duration * 1000;


        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet dialogo1 = new DialogInfoSuperSet(Pause_13.this);

            }
        });


        // Ticks are requested every 100 ms, so the seconds label and bar update smoothly and a
        // pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(wait, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing works by cancelling from inside the tick, so timeRemaining keeps the
                // last value written before the flag was set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining ms divided by duration*10 gives percent: 95000/950 = 100 at start,
                    // 47500/950 = 50 halfway, 0 at the end.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {

                // The whistle and the spoken name of the next exercise are each skipped when the
                // user has turned that setting off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String yourText = ejercicioName;

                    ttsManager.initQueue(yourText);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the same task, so back
                // from MainActivity13 does not return to the rest screen.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Constructing the dialog is enough to show it, since its constructor calls show();
               // the instance itself is not kept.
               DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_13.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });


        // Resumes the countdown; it is also triggered programmatically by onStart after onStop
        // interrupted the timer.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {

                    String yourText = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(yourText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts from the last ticked value, so e.g. pausing at 40300 ms resumes a 40300
                // ms timer, and its percent is still scaled by the full 95-second duration.
                long wait =  timeRemaining;
                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(wait, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {

                            String yourText = ejercicioName;

                            ttsManager.initQueue(yourText);
                        }

                        progressBar.setProgress(0);



                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                }.start();

            }
        });





        // Pausing only sets the flag; the timer stops itself on its next tick and remains stopped
        // until continue is pressed.
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String yourText = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(yourText);
                }



            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isCanceled as well as isPaused so onStop, which runs after finish(), does not
                // arrange an auto-resume for this closing screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String yourText = ejercicio0Name;

                    ttsManager.initQueue(yourText);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();



            }
        });

        // Skips the rest of the countdown and goes straight to MainActivity13, using finish()
        // rather than finishAffinity as onFinish does.
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String yourText = ejercicioName;

                    ttsManager.initQueue(yourText);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);

                startActivity(intent);
                overridePendingTransition(0,0);
                finish();




            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF; a countdown paused by onStop resumes, one the user paused stays paused.
        gifImageView.startAnimation();
        // Cleared before the click so the resume happens once; the click also speaks the resume
        // phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets flagged for resume; one already paused by
        // the user, or cancelled, is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Close-routine confirmation shown from the close icon and the back key; both callers set
     * isPaused, so the countdown is already stopping while it is open.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Closing by tapping outside, the X icon or the continue button only dismisses the
            // dialog; none clears isPaused, so the timer stays stopped until the continue icon is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            // isCanceled is set before finish() so no resume is scheduled during teardown, then
            // the workout's overview screen Clase12ActivityEntreno2 is opened.
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno2.class));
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

    // bottom banner setter
    private void setUpBottomBanner() {
        // Called only when no subscription flag is set; the DEVICE_ID constant is registered as a
        // test device on the request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);
        // Set Ad Listener to use the callbacks below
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
        // The banner field is assigned in onCreate before any of these lifecycle callbacks run;
        // each forwards the matching lifecycle event to the AdView.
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

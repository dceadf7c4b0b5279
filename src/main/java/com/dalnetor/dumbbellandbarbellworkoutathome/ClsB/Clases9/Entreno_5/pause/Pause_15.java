/*
 * Runs a 60-second rest countdown before one workout exercise. While it runs, the screen shows the
 * exercise title, an animated GIF from assets and a shrinking progress bar, and when it ends the
 * next workout screen opens. onCreate wires a CountDownTimer whose ticks update the label, the
 * progress bar and timeRemaining. It also wires click handlers that pause, resume from
 * timeRemaining with a fresh timer, or jump to the previous or next exercise. isPaused and
 * isCanceled are flags shared by every timer and handler: a timer cancels itself at the first tick
 * after either is set. onStop and onStart use resumeOnStart so a countdown interrupted by leaving
 * the screen continues on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.Clase9ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Seconds of rest. It is set to 60 in onCreate and is used both for the first timer's length
     * and as the divisor that turns remaining millis into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    /**
     * Private preference file that holds only the subscription flags; the speech and whistle
     * switches come from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // Testing devices
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemID) {
        // An item that was never saved reads as false, so a fresh install counts as unsubscribed
        // and gets the banner.
        return getPreferenceObject().getBoolean(itemID, false);
    }

    public void saveSubscribeItemValueToPref(String itemID, boolean b) {
        // commit() writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(itemID, b).commit();
    }

    /**
     * Millis left at the last tick that ran while not paused; continuar builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * isPaused marks a pause, whether by the user or by a dialog or detail screen; isCanceled
     * marks that the screen is being left. Both make any live timer cancel itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);



        // ejercicio0Name is announced by the left skip and ejercicioName by the right skip and at
        // the end; here both hold the same string.
        ejercicio0Name = getResources().getString(R.string.man_m8_1);
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";


        //Titulo--------------------de-ejercicios
        TextView text = (TextView)findViewById(R.id.titulo);
        text .setText(ejercicioName);

        //gif-------------------ejercicios
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory. On IOException the view stays empty and the countdown
        // still runs.
        try {
            InputStream inputStream2 =  getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream2);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //Color de icono ------------de-vuelta-----------
        final ImageView imageView = (ImageView) findViewById(R.id.ejer15);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints its opaque pixels in the red resource color.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen-----------posterior
        ImageView imageView2 = (ImageView) findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_b_09);

        //Parte Info Detalles------------de-ejercicios-
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video  = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown is paused before the detail screen opens, so it cannot finish in
                // the background; the user must press continuar to restart it.
                isPaused = true;

                Intent ejer = new Intent(Pause_15.this, DetailActCls.class);
                ejer.putExtra("titulo", titulo);
                ejer.putExtra("desc", desc);
                ejer.putExtra("gif", gif);
                ejer.putExtra("video", video);
                startActivity(ejer);
            }
        });



        //AdsBanner------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner, and setUpBottomBanner runs
        // only when none is set, so subscribers make no ad request.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "60";
        duration = Integer.parseInt(time);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 60 * 1000 = 60000 ms, computed as an int and widened to long; ticks arrive every 100 ms.
        long millisInFuture = duration*1000;
        long countDownInterval = 100;

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        // The dialog object shows itself in its constructor; the countdown stays
                        // paused after it closes until continuar is pressed.
                        new DialogInfoClase9Entreno5(Pause_15.this);
                    }
                }
        );

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing is lazy: handlers only set flags, and the next tick, at most about 100
                // ms later, cancels this timer. timeRemaining keeps the value from the last
                // unpaused tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: with duration 60 the divisor is 600, so 60000 ms gives 100, 30000
                    // ms gives 50, and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // This is the only place timeRemaining is updated, so a resume starts from the
                    // last displayed moment.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both switches default to true, so with no saved setting the whistle plays and
                // the exercise name is spoken.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                progressBar.setProgress(0);
                Intent ejer = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(ejer);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // the next screen does not return to this rest screen.
                finishAffinity();
            }
        }.start();


        ImageView cerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is shown and the countdown paused in the same click, so
                        // nothing ticks forward while the dialog is open.
                        new DialogCerrarRutina(Pause_15.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );



        //Parte de compartir-------------------su-app--------------
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

                                     @Override
                                     public void onClick(View v) {
                                         gifImageView.stopAnimation();
                                         // Sharing pauses the countdown first, because the chooser
                                         // covers the screen and the timer would otherwise keep
                                         // running.
                                         isPaused = true;

                                         Intent sendIntent = new Intent();
                                         sendIntent.setAction(Intent.ACTION_SEND);
                                         sendIntent.putExtra(Intent.EXTRA_TEXT,
                                                 "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                                         sendIntent.setType("text/plain");
                                         startActivity(Intent.createChooser(sendIntent, "Share with"));
                                     }
                                 }
        );

        // Click continuar------------------------------------------
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Resuming clears both flags before the new timer starts, so its first tick is not
                // treated as paused and cancelled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the outer millisInFuture: the new timer runs only the
                // remaining time, not the full 60 s.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from both reaching onFinish and
                    // opening MainActivity15 twice, for example when continuar is pressed while
                    // already running.
                    countDownTimer.cancel();
                }
                // This body repeats the timer from onCreate, so any change to tick or finish
                // behaviour must be made in both places.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    @Override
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

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent ejer = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(ejer);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Click pausa------------------------------------------------
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The running timer stops at its next tick; the spoken pause cue is queued right
                // away.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Skip ejercicio izquierdo----------------
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting both flags makes the live timer cancel at its next tick. It also
                        // keeps onStop from scheduling a resume while this screen is being closed.
                        isPaused = true;
                        isCanceled = true;
                        //voz
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicio0Name;
                            ttsManager.initQueue(text);
                        }
                        Intent i = new Intent(Pause_15.this, MainActivity14.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);//0 is for no animation
                        // Only this activity is finished here, unlike onFinish, which calls
                        // finishAffinity.
                        finish();
                    }
                }
        );

        //Skip ejercicio derecho----------------
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPaused = true;
                        // The right skip goes to the same MainActivity15 as a finished countdown,
                        // just without waiting or the whistle.
                        isCanceled = true;
                        //voz
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        Intent i = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);//0 is for no animation
                        finish();
                    }
                }
        );
    }

    //Restart gif
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // resumeOnStart is false on the first start, so the timer created in onCreate is left
        // untouched.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continuar handler rebuilds the timer from timeRemaining and also speaks
            // the continue cue when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    //Stop gif
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resume; one already paused by the user
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // This cancels at once instead of waiting for the next tick, so no tick or finish can
            // occur while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Cuando se presiona el boton back
    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the exit dialog and pauses, and the countdown
        // restarts only through continuar.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds, wires and shows the dialog; no reference to the instance is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or an outside tap also dismisses it. That path, like the close
            // and continue buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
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
                public void onClick(View v) {
                    // isCanceled keeps onStop from marking a resume; this screen finishes and the
                    // class overview activity opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase9ActivityEntreno5.class));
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

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty, so load and close
        // events cause no action.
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
        // mBottomBanner is assigned in onCreate, including for subscribers whose banner is hidden;
        // the ad view is still paused, resumed and destroyed with the activity.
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
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}

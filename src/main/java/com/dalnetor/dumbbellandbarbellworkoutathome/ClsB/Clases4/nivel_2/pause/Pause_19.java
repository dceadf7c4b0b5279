/*
 * Runs a 95-second rest countdown before MainActivity19, showing the exercise named by
 * ejercicioName with its description and looping gif, an ad banner unless the monthlyId flag is
 * stored true, and controls to pause, resume, skip or leave. All countdowns share isPaused,
 * isCanceled and timeRemaining, and a tick that finds either flag set cancels its own timer, so
 * stopping the countdown only needs a flag. continuar replaces the countdownTimer field with a new
 * timer that starts from timeRemaining. onStop stops a running countdown and sets resumeOnStart,
 * and onStart replays the continuar click. When a countdown ends, optional whistle and voice cues
 * play and MainActivity19 replaces the task's activities.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_19 extends AppCompatActivity {
    /**
     * Name of the private preference file that holds the boolean subscription flags read and
     * written by the helpers below.
     */
    final public static String PREF_FILE = "MyPrfDB";
    //Device ID for the test ad.
    final public static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Text To Speech
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken by the left button, which opens MainActivity18.
     */
    String ejercicio0Name;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, set to 95 in onCreate; it also scales the progress bar in every
     * tick.
     */
    private int duration;
    /**
     * Set by every control that halts the countdown (info, share, close, pause, back). The running
     * timer sees it on its next tick and cancels itself. In this class only continuar clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is left through left, right or Salir. Like isPaused it stops ticks, and
     * it also keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. continuar starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * The timer now counting. continuar cancels and replaces it, and onStop cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that stopped a running countdown and the next onStart.
     */
    private boolean resumeOnStart = false;

    //-----------***************METHODS FOR PREFENCE ITEMS  *****************------------------
    //This is reusable code to help us with the subscription purchase
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. The application context reaches the same file whichever
        // screen calls this.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String item) {
        // A flag that was never saved reads as false, so the banner is shown until the flag is
        // stored true.
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean flag) {
        // commit writes synchronously, so a read right after this call already sees the new value.
        getPreferenceEditObject().putBoolean(item, flag).commit();
    }
    //-----------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //Bloqueo de orientación de la pantalla en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicioName titles this screen and is spoken when MainActivity19 opens. ejercicio0Name
        // is spoken only when going back to MainActivity18.
        ejercicio0Name = getResources().getString(R.string.barra_m7_21);
        ejercicioName = getResources().getString(R.string.man_m7_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_10);
        // Asset file name, loaded into the gif view below and handed on to the detail screen.
        ejercicioGif = "man_m7_10.gif";
        ejercicioVideo = "O3RNgQlnXtc";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //------*****-------------*****------------*****-------Gif*****-----------*****---------------
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because the view takes bytes. An IOException is
        // swallowed, so the screen runs without an animation if the file cannot be read.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //------end Gif--------------*****----------------*****------------*****


        final ImageView ejer = (ImageView) findViewById(R.id.ejer19);
        ejer.setImageResource((R.drawable.ic_ejercicios));
        // SRC_IN keeps the icon's shape but paints it entirely in colorRojo.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the extras "titulo", "desc", "gif" and "video", after
        // stopping the gif and the countdown.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_19.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // When the monthlyId flag is true the banner is hidden and no ad is requested. Otherwise
        // setUpBottomBanner loads one. The biyearlyId and yearlyId checks are reached only inside
        // the monthlyId branch.
        boolean subscribeItemA = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (subscribeItemA) {
            mBottomBanner.setVisibility(View.GONE);
            boolean subscribeItemS = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (subscribeItemS) {
                mBottomBanner.setVisibility(View.GONE);
                boolean subscribeItemY = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (subscribeItemY) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();//Para Anuncio Pequeño Inferior
        }
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the user switches: "pito" gates the whistle and "voz" gates
        // spoken cues. Both read as true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //descanso entre sets
        duration = Integer.parseInt("95");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar drains from the opposite side as its progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 95 * 1000 = 95000 ms, computed as an int and then widened to long.
        long MILLIS_IN_FUTURE = duration * 1000;


        //Cuadro de Informacion*******************************************************************************************************
        final ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the gif and the countdown while the info dialog is shown. The countdown comes back
        // only through continuar.
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Questo stoppa il gif
                gifImageView.stopAnimation();
                isPaused = true;
                //Fin gif aqui
                DialogInfoSuperSet cdd = new DialogInfoSuperSet(Pause_19.this);
            }
        });


        // Ticks every 100 ms. An unpaused tick updates the seconds label, the bar and
        // timeRemaining.
        countDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds are truncated, so 94950 ms shows 94 and the label reads 0
                    // during the last second.
                    textView.setText("" + (millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 950, so 95000 ms gives 100, 47500 ms gives
                    // 50, and the value falls toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Each cue is gated by its own preference, and the move to the next screen happens
                // whichever cues are off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String fd = ejercicioName;
                    ttsManager.initQueue(fd);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity19 does not lead to this rest screen.
                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        //------***WORK OUT*** button Cerrar up ---------- *****------------*****------------*****---------
        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. The countdown is halted here and
                // stays halted after the dialog is dismissed, until continuar is pressed.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_19.this);
                //Questo stoppa il gif
                gifImageView.stopAnimation();
                isPaused = true;
                //Fin gif aqui
            }
        });
        //------end - WORK OUT - button Cerrar up ---------- *****------------*****------------*****-----


        //------shareLayout ---------- *****------------*****------------*****---------
        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Questo stoppa il gif
                gifImageView.stopAnimation();
                isPaused = true;
                //Fin gif aqui
                Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                myIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(myIntent, "Share with"));

            }
        });
        //------end - shareLayout ---------- *****------------*****------------*****-----

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown. It clears both flags, replays the gif and, if "voz" is on, speaks
        // sn_weiter. onStart also reaches this code through performClick.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String fd = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(fd);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from the remaining time
                long MILLIS_IN_FUTURE = timeRemaining;

                // Cancelling the previous timer first leaves a single timer driving the label and
                // the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The progress stays scaled to the full 95 seconds. Resuming at 40000 ms shows 40
                // seconds and a bar value of 42 (40000 / 950 = 42.1).
                countDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this one plays the whistle and the voice cue as "pito"
                    // and "voz" say.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String fd = ejercicioName;
                            ttsManager.initQueue(fd);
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

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag and stops the gif. The timer cancels itself on its next tick, and
        // timeRemaining keeps the value from the tick before.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Questo stoppa il gif
                gifImageView.stopAnimation();
                isPaused = true;
                //Fin gif aqui
                if (sharedPref.getBoolean("voz", true)) {
                    String fd = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(fd);
                }

            }
        });

        // Both flags are set before leaving, so a late tick cancels the timer and onStop does not
        // arm a resume. finish() closes only this screen.
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String fd = ejercicio0Name;
                    ttsManager.initQueue(fd);
                }
                Intent intent = new Intent(Pause_19.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and opens MainActivity19 at once, without the whistle
        // and without finishAffinity.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String fd = ejercicioName;
                    ttsManager.initQueue(fd);
                }
                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /* Start gif*/
    @Override
    protected void onStart() {
        // This restarts the gif and resumes a countdown that onStop paused. After the detail
        // screen, the share chooser or a dialog isPaused stays as it was, so the countdown stays
        // stopped until continuar is pressed.
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so nothing is
        // replayed then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /* Stop gif*/
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume. One already halted by a
        // control or leaving for good stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops the timer at once instead of waiting for the next tick. The
            // gif is stopped in every case.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes this screen directly. It opens the close dialog
     * and halts the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        //Questo stoppa il gif
        gifImageView.stopAnimation();
        isPaused = true;
        //Fin gif aqui
    }

    /**
     * Builds and shows the quit confirmation as a side effect of its constructor. It reads and
     * sets the enclosing activity's isCanceled.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            // Back or a tap outside also dismisses the dialog, which then acts like the Cerrar and
            // Continuar buttons.
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the dialog layout's own shapes are
            // drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled makes any late tick cancel its timer and keeps onStop from arming
                    // a resume while this screen is finished.
                    isCanceled = true;
                    Pause_19.this.finish();
                    // Clase4ActivityNivel_2 is opened after finish(). Both calls go through,
                    // because finish only marks the activity to close.
                    Intent i = new Intent(getApplicationContext(), Clase4ActivityNivel_2.class);
                    startActivity(i);
                }
            });

            buttonContinuar.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Called only for users without the monthlyId flag, so subscribers never send an ad request.
     */
    private void setUpBottomBanner() {

        //Initialize AdRequest with the test device
        AdRequest adRequest = (new AdRequest.Builder()).addTestDevice(DEVICE_ID).build();
        //Call the Ad Request
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad has no effect on the countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }


    @Override
    public void onResume() {

        super.onResume();

        //Keep AdView resumed (as well)
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the ad view, as onPause and onDestroy do below.
            // The null checks cover a layout without the banner.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        //Keep AdView paused (as well)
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

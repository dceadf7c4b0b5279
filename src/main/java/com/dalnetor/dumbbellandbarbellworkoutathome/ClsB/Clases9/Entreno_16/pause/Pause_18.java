/*
 * Runs a 60-second pause between two workout exercises. It shows the next exercise's title and
 * GIF, then counts down on a text label and a rotated progress bar. At zero it may play a whistle
 * and speak the exercise name, depending on preferences, and then opens MainActivity18. The pause
 * handlers never stop the timer themselves: they set the shared isPaused or isCanceled flags, the
 * next tick cancels the timer, and timeRemaining keeps the last value. The continuar handler
 * builds a fresh timer from that value, and onStop and onStart reuse the same path to suspend and
 * resume. A banner ad loads only when none of three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    //REFERENCE GOOGLE ADS
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //BANNER
    private AdView mBottomBanner;

    //SHARED PREF DE LA SUBSCRIPTIONACTIVITY
    public static final String PREF_FILE= "MyPrfDB";

    /*TEXTVIEW*/
    private TextView textView;

    private ProgressBar progressBar;

    /*TIMER*/
    private int duration;

    /**
     * Default preferences, read for the "pito" whistle and "voz" voice switches, both treated as
     * on when the key is absent.
     */
    private SharedPreferences sharedPref;

    /*COUNTDOWNTIMER*/
    private boolean isPaused   = false;
    /**
     * Checked on every tick together with isPaused: either one being true makes the running timer
     * cancel itself at its next tick, and only the continuar handler clears both.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. The resumed timer starts from this value, so
     * the time since that tick, up to one 100 ms interval, is counted again after a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    //INICIALIZAR TTS
    private TTSManager ttsManager = null;

    /**
     * Name spoken when moving back to MainActivity17; it is filled from the same string resource
     * as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Passed unchanged to DetailActCls under the "video" extra.
     */
    String ejercicioVideo;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;


    /*-------------------------------------------------------------------------------------------------------------------------*/
    private SharedPreferences getPreferenceObject () {
        // Mode 0 is MODE_PRIVATE; this "MyPrfDB" file holds the subscription flags read in
        // onCreate.
        return getApplicationContext ().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject () {
        SharedPreferences pref = getApplicationContext ().getSharedPreferences(PREF_FILE, 0);
        return pref.edit ();
    }

    /**
     * Returns false for a key that was never stored, so an unknown subscription counts as not
     * subscribed and the banner loads.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean ( ITEM, false );
    }

    public void saveSubscribeItemValueToPref(String ITEM, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject ();
        editor.putBoolean ( ITEM, value );
        // commit writes synchronously and returns only after the write finishes, unlike apply.
        editor.commit ();
    }
    /*-------------------------------------------------------------------------------------------------------------------------*/

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so a rotation does not recreate the activity and rerun onCreate,
        // which would start another countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name  = getResources().getString(R.string.man_m6_7);

        ejercicioName  = getResources().getString(R.string.man_m6_7);
        ejercicioDesc  = getResources().getString(R.string.Desc_man_m6_7);
        ejercicioGif   = "man_m6_7.gif";
        ejercicioVideo = "AETP48Un85M";

        final TextView titulo = (TextView) findViewById( R.id.titulo );
        titulo.setText( ejercicioName );

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. If opening or reading fails, the catch block does
            // nothing and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e){

        }

        ImageView ejer18 = (ImageView) findViewById( R.id.ejer18 );
        ejer18.setImageResource(R.drawable.ic_ejercicios);
        ejer18.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById( R.id.image );
        image.setImageResource(R.drawable.clases_b_09);

        // Final local copies so that the anonymous click listener below can capture them.
        final String EJERCICIO_NAME_BASE  = ejercicioName;
        final String EJERCICIO_DESC_BASE  = ejercicioDesc;
        final String EJERCICIO_GIF_BASE   = ejercicioGif;
        final String EJERCICIO_VIDEO_BASE = ejercicioVideo;

        final LinearLayout info;
        info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting the flag is enough to pause, because the next onTick sees it and cancels
                // the timer.
                isPaused = true;

                Intent i = new Intent(Pause_18.this, DetailActCls.class);
                i.putExtra("titulo", EJERCICIO_NAME_BASE);
                i.putExtra("desc", EJERCICIO_DESC_BASE);
                i.putExtra("gif", EJERCICIO_GIF_BASE);
                i.putExtra("video", EJERCICIO_VIDEO_BASE);
                startActivity(i);
            }
        });

        //ADD GOOGLE ADS BANNER INSTANTIATE SECOND
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //ADD GOOGLE ADS BANNER CONDITION THIRD
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Any one of the three subscription flags hides the banner; the ad request is built
            // only when all three are false.
            mBottomBanner.setVisibility(View.GONE);
        }
        else{
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }
            else{
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
                else{
                    //ADD GOOGLE ADS BANNER LOAD FOURTH
                    setUpBottomBanner();
                }
            }
        }

        //TEXTO DESCANSO
        TextView textoInicio = (TextView) findViewById(R.id.textPausa);
        textoInicio.setText(R.string.preparate);

        /*GET PREFERENCES*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Pause length in seconds, 60, which gives a millisInFuture of 60000.
        duration  = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar visibly drains in the opposite direction as its progress
        // falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the info dialog with the countdown paused. Nothing here resumes it, so the
                // user comes back through the continuar control.
                new DialogInfoClase9Entreno4(Pause_18.this);
            }
        });

        // Ticks every 100 ms. The pause and resume scheme relies on onTick cancelling its own
        // timer when a flag is set, not on the handlers cancelling it.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60, 60000 ms left gives 60000 / 600 = 100 and 30000 ms gives
                    // 50. At 30000 the label shows 30, since integer division truncates.
                    int progressDegrees = (int) (millisUntilFinished / (duration * 10)); // decrement from 100 to 0 in `duration` seconds
                    progressBar.setProgress(progressDegrees);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancels only this timer; timeRemaining keeps the value from the last
                    // unpaused tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String getEjercicio = ejercicioName;
                    ttsManager.initQueue(getEjercicio);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from MainActivity18 does not return to this pause.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown behind the exit dialog; the dialog's own buttons decide
                // whether the user leaves.
                new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String getContinuar  = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(getContinuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer first in case it is still running, for example when
                // continuar is tapped without a pause. Otherwise two timers would drive the label
                // and both would reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, counting from timeRemaining. For
                // example, paused at 42350 ms, the new timer shows 42 and sets the bar to 42350 /
                // 600 = 70. If no unpaused tick has run yet, timeRemaining is still 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressDegrees = (int) (millisUntilFinished / (duration * 10)); // decrement from 100 to 0 in `duration` seconds
                            progressBar.setProgress(progressDegrees);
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
                            String getEjercicio = ejercicioName;
                            ttsManager.initQueue(getEjercicio);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(i);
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
                // Pauses without cancelling anything directly; the timer is cancelled by its own
                // next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String getPausa  = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(getPausa);
                }
            }
        });

        //BOTON DE RETROCESO
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the running timer stops at its next tick rather than
                // finishing after the switch to MainActivity17.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String getEjercicio0Name = ejercicio0Name;
                    ttsManager.initQueue(getEjercicio0Name);
                }

                Intent i = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish, unlike the finishAffinity used when the countdown completes, leaves the
                // activities below this one in place.
                finish();
            }
        });

        //BOTON SUBIR
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skips the rest of the pause and goes straight to MainActivity18, stopping the
                // current timer through the flags.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent i = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, so the GIF restarts
        // whenever the screen becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a tap on continuar. A resume therefore also speaks the
            // continue phrase when voice is on, and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended. One already paused by the user stays paused after
        // returning, because resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than through the flags, so the countdown is stopped
            // at once when the activity stops.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //DIALOG
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key closes the dialog the same way the close and continue
            // buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown canceled so later ticks do no updates while the activity
                    // finishes, then opens Clase9ActivityEntreno16.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno16.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the countdown stays paused until the continuar
                    // control on the screen is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //ADD GOOGLE ADS BANNER METHOD FIFTH
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest req = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(req);
        // Both callbacks are empty, so ad events cause no action on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    //ADD GOOGLE ADS BANNER
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, so it is normally non-null here; the banner is
        // resumed, paused and destroyed even when it is hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //ADD GOOGLE ADS BANNER
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses ad activity while the screen is not in the foreground, matching the resume
            // call in onResume.
            mBottomBanner.pause();
        }
    }

    //ADD GOOGLE ADS BANNER
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed, including after the finish and
            // finishAffinity calls above.
            mBottomBanner.destroy();
        }
    }
}

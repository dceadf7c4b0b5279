/*
 * Runs a 70-second rest countdown between two superset exercises, showing the upcoming exercise's
 * GIF and title, and then moves on to the next exercise screen. onCreate builds one
 * CountDownTimer; the pause, info, share, close and back actions only set isPaused, and the
 * running timer cancels itself on its next tick. The continue button, and onStart after an
 * interruption, rebuild the timer from timeRemaining, which is the last value a running tick
 * stored. The isPaused and isCanceled flags are shared by every handler, the timer callbacks and
 * the lifecycle methods. A banner ad is loaded unless the stored monthly subscription flag is
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicio0Name;
    private GifImageView gifImageView;
    String ejercicioVideo;

    /**
     * Opens the subscription store PREF_FILE with mode 0 (private). This is a different file from
     * the default preferences that hold the "pito" and "voz" sound settings.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //reading the boolean value from preferences.
    // By default it returns false (not subscribed)
    public boolean getSubscribeItemValueFromPref(String itemId){
        return  getPreferenceObject().getBoolean(itemId, false);
    }

    //saving the boolean to preference object. The key is a subscription id
    public void saveSubscribeItemValueToPref(String itemId, boolean subscribed){
        // commit() writes to disk synchronously before it returns, unlike apply().
        getPreferenceEditObject().putBoolean(itemId, subscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken when the left arrow goes back to the previous exercise.
        // ejercicioName is shown as the title, spoken when the countdown ends or on the right
        // arrow, and sent to the detail screen.
        ejercicio0Name = getResources().getString(R.string.man_m3_3);
        ejercicioName = getResources().getString(R.string.man_m3_2);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_2);
        ejercicioGif = "man_m3_2.gif";
        ejercicioVideo = "6cD9NJJ4Xmg";

        TextView titulo_ej = findViewById(R.id.titulo);
        titulo_ej.setText(ejercicioName);

        //Amimacion Gif:
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If the asset cannot be opened, the
            // IOException is swallowed, the view stays empty and the countdown still runs.
            byte[] gifAsBytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifAsBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored){}

        ImageView ej5 = this.findViewById(R.id.ejer5);
        ej5.setImageResource(R.drawable.ic_ejercicios);
        int colorRojo = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape and replaces its pixels with the red color.
        ej5.setColorFilter(colorRojo, PorterDuff.Mode.SRC_IN);

        ImageView image = this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        /* ----------------  INFO ---------------*/
        final String titulo = ejercicioName;
        // These final copies are what the info click listener captures and passes as the "titulo",
        // "desc", "gif" and "video" extras.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused stops the countdown at its next tick. It stays stopped when the
                // user returns from the detail screen, until continue is tapped.
                isPaused = true;

                Intent i = new Intent(Pause_5.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });
        /* -------------------------------------- */

        /* ------------------- Banner abajo ---------------------------- */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        boolean isPremiumM = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // The banner is hidden whenever the monthly flag is true. The biyearly and yearly checks
        // below run only in that case. When the monthly flag is false, an ad is requested.
        if(isPremiumM){
            mBottomBanner.setVisibility(View.GONE);
            boolean isPremiumY = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isPremiumY){
                mBottomBanner.setVisibility(View.GONE);
                boolean isPremium2Y = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isPremium2Y){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        /* -------------------------------------------------------------- */

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the user's sound options: "pito" for the whistle and "voz" for
        // spoken cues. Both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_5.this);

        // duration is in seconds, so 70 gives the 70000 ms passed to the timer below.
        duration = Integer.parseInt("70");

        progressBar =  findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite visual direction as the
        // progress falls.
        progressBar.setRotation(180);

        textView =  findViewById(R.id.timer);

        // Inicializa el TTSManager
        ttsManager = new TTSManager();
        // The same TTSManager instance speaks every cue queued by the timer and the buttons.
        ttsManager.init(this);

        int secondsInMilli = duration * 1000;

        /* ------------------------INFO SUPERSET--------------------------------- */
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog does not restart the timer when it closes. The user has to tap
                // continue.
                new DialogInfoSuperSet(Pause_5.this);
            }
        });
        /* ---------------------------------------------------------------------- */

        countDownTimer = new CountDownTimer(secondsInMilli, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never cancels the timer directly. Each tick checks the flags and cancels
                // itself, and timeRemaining keeps the value from the last running tick.
                if(!isPaused && !isCanceled) {
                    // Integer division truncates the display. For example, 69950 ms shows "69".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is milliseconds divided by duration×10, which is 700 here. For
                    // example, 70000 ms gives 100, 35000 gives 50, and values near the end give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // If the timer ran out, the whistle is played, the next exercise's name is spoken
                // and the bar is cleared before the screen changes.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    final String ttss = ejercicioName;
                    ((TTSManager) ttsManager).initQueue(ttss);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity. MainActivity5 then becomes the start of the remaining flow.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // deja de animar cuando hago click
                Pause_5.DialogCerrarRutina cuadrodialogoRutina = new Pause_5.DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareMessage= "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Speaks the resume cue. It also plays when onStart triggers this click
                // automatically after the app was hidden.
                if (sharedPref.getBoolean("voz",true)) {
                    final String ttss =  getResources().getString(R.string.sn_weiter);
                    ((TTSManager) ttsManager).initQueue(ttss);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the current timer first means a second tap while the timer runs does
                // not leave two timers counting down together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the last saved timeRemaining, so up to one 100 ms tick
                // can be lost. Its callbacks match the first timer, with the same display, the
                // same progress formula and the same hand-off to MainActivity5.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)) {
                            final String ttss = ejercicioName;
                            ((TTSManager) ttsManager).initQueue(ttss);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the flag changes here. The timer stops itself on its next tick and can be
                // restarted only by continue.
                if (sharedPref.getBoolean("voz",true)) {
                    final String ttsn =  getResources().getString(R.string.sn_pause);
                    ((TTSManager) ttsManager).initQueue(ttsn);
                }
            }
        });

        ImageView left = this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself on its next tick and
                // cannot launch MainActivity5 after this manual navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    final String ttss =  ejercicio0Name;
                    ((TTSManager) ttsManager).initQueue(ttss);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike finishAffinity() in the timer, so the
                // activities below it stay in the task.
                finish();
            }
        });

        ImageView right = this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips the rest of the pause. The next exercise's name is announced and
                // MainActivity5 opens at once.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    final String ttss =  ejercicioName;
                    ((TTSManager) ttsManager).initQueue(ttss);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        // resumeOnStart is set only when onStop interrupted a running countdown. A countdown the
        // user paused stays paused after returning.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so the timer is rebuilt from timeRemaining. This also
            // speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Records that the countdown should resume, then pauses it and cancels the timer right
        // away instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Al pulsar atrás (back button) muestra el diálogo para cerrar la rutina
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back never closes the screen directly. It opens
        // the confirmation dialog and pauses the countdown.
        Pause_5.DialogCerrarRutina cuadrodialogoRutina = new Pause_5.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine. The close and continue buttons only dismiss it
     * and leave the countdown paused. Exit cancels the countdown and returns to
     * Clase3ActivityNivel_2.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With cancelable true, the dialog can also be dismissed by back or an outside touch,
            // with the same result as close.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any timer still ticking, so it cannot launch MainActivity5
                    // after this screen has finished.
                    isCanceled = true;
                    Pause_5.this.finish();startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));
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


    //    =============== BANNER ADMOBE ===========
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Requests built with this id are marked as test requests when they come from the matching
     * device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Called from onCreate only when the monthly subscription flag is false. It loads one banner
     * request and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner(){

        AdRequest ad_rq_bottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(ad_rq_bottom);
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
        // These checks guard against a layout without the banner view. The AdView is paused,
        // resumed and destroyed together with the activity, even when it is hidden.
        if (mBottomBanner!= null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!= null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!= null){
            mBottomBanner.destroy();
        }
    }
}

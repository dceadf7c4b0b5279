/*
 * A 10-second "preparate" countdown screen, shown between workout screens MainActivity23 and
 * MainActivity24, with an animated GIF of the next exercise and an optional bottom ad banner.
 * onCreate builds the UI and starts a CountDownTimer that updates the text and the progress bar
 * every 100 ms; when it finishes it optionally plays a whistle and speaks the exercise name, then
 * opens MainActivity24 and closes the task's activities. The shared flags isPaused and isCanceled
 * make a running timer cancel itself on its next tick, and timeRemaining lets the continuar button
 * restart from where it stopped. onStop and onStart use resumeOnStart to pause the countdown in
 * the background and resume it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Created in onCreate and used by every voice prompt: continuar, pausa, left, right and both
     * onFinish handlers.
     */
    private TTSManager ttsManager = null;
    private TextView  textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick. continuar uses it as the length of the new
     * timer, so it must keep its value while paused.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes a timer that stopped
     * because the screen went to the background, but not one the user paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE. These helpers read and write PREF_FILE, which is a different
     * store from the default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String id) {
        // Unknown ids read as false, so the banner stays unless a flag was saved as true.
        return getPreferenceObject().getBoolean(id, false);
    }
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, which keeps the activity from being recreated on rotation and so
        // avoids a second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.man_m9_10);
        ejercicioName = getResources().getString(R.string.man_m9_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_6);
        ejercicioGif = "man_m9_6.gif";
        ejercicioVideo = "n9V9yrCnZoc" ;

        final TextView titulo=(TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The GIF bytes come from the app's assets. On IOException the view stays empty and the
        // countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView ejercicio24 =(ImageView)findViewById(R.id.ejer24);
        ejercicio24.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolours the icon's opaque pixels with colorRojo.
        ejercicio24.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView myImageView = (ImageView) findViewById(R.id.image);
        myImageView.setImageResource(R.drawable.clases_b_06);

        // Copies held in final locals for the anonymous listener below.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opening the detail screen pauses the countdown. Because isPaused is already true
                // when onStop runs, resumeOnStart is not set and the user must press continuar
                // after returning.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // When the stored monthly flag is true the banner is hidden and no ad is requested.
        // Otherwise setUpBottomBanner loads one, and the nested checks only repeat the GONE state.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        final TextView titu=(TextView) findViewById(R.id.textPausa);
        titu.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds.
        duration  = Integer.parseInt(
                "10");

        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar so its fill drains in the opposite visual
        // direction.
        progressBar.setRotation(180);
        textView=(TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For example, 10 s gives 10000 ms.
        long durationMillis = (duration)*1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v)  {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is shown while the countdown is paused, and only continuar restarts
                // it.
                new DialogInfoSuperSet(Pause_24.this);
            } });

        // Pausing works by the timer cancelling itself from onTick, and continuar cancels it and
        // starts a fresh timer from timeRemaining.
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            // A tick first checks the flags. If either is set, the timer cancels itself, so a
            // pause takes effect within one 100 ms interval and leaves timeRemaining at the last
            // running value.
            public void onTick (long millisUntilFinished){
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration*10 turns milliseconds into a 0-100 scale: 10000 /
                    // (10*10) = 100 at the start, and 5000 ms left gives 50.
                    int progress = (int) (millisUntilFinished  / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }
            public void onFinish(){

                // "pito" and "voz" are read from the default preferences and count as true when
                // absent.
                if (sharedPref.getBoolean("pito",true )){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true )){
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity ends this activity and the ones below it in the task that share
                // its affinity, so Back from MainActivity24 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only pauses: the dialog's Cerrar and Continuar buttons just dismiss, so the
                // countdown stays stopped until continuar is pressed.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v)  {
                gifImageView.stopAnimation();
                // Sharing pauses first, because the chooser leaves this screen in the background.
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            } });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v)  {
                // continuar restarts from timeRemaining whether or not the timer was paused, and
                // it also clears isCanceled.
                if (sharedPref.getBoolean("voz",true )){
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long durationMillis = timeRemaining;

                // The old timer is cancelled before the new one starts. Otherwise, if the old one
                // is still running, two timers would tick and both onFinish handlers would launch
                // MainActivity24.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer uses the same 100 ms interval and progress formula against the
                // original duration. For example, 4300 ms left restarts the bar at 43.
                countDownTimer = new CountDownTimer(durationMillis, 100) {

                    public void onTick (long millisUntilFinished){
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished  / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    // Same finish steps as the first timer: sound, voice, then MainActivity24 with
                    // no transition animation.
                    public void onFinish(){
                        if (sharedPref.getBoolean("pito",true )){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            } });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v)  {
                gifImageView.stopAnimation();
                // Only the flag changes here. The running timer sees it on its next tick and
                // cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true )){
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            } });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v)  {
                // Setting both flags makes the timer cancel on its next tick and keeps onStop from
                // setting resumeOnStart while MainActivity23 opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true )){
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finish, unlike onFinish's finishAffinity, closes only this activity.
                finish();
            } });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v)  {
                // Skips the rest of the countdown and goes straight to MainActivity24, with the
                // same flag handling as left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true )){
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            } });




    }

    @Override
    protected void onStart() {

        super.onStart();
        // onStart also runs on the first launch. Then resumeOnStart is false and the timer started
        // in onCreate keeps running.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continuar listener, so the voice prompt and the restart
            // from timeRemaining happen exactly as on a tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // A running countdown is stopped in the background so onFinish cannot open MainActivity24
        // while the screen is not visible; resumeOnStart records that it should restart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once. It pauses and asks through the same dialog as the close
        // button.
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows a Dialog from its constructor. Creating an instance is all a caller does,
     * and no reference is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any running timer cancel itself on its next tick, so
                    // onFinish does not follow the exit to Clase6ActivityNivel_2.
                    isCanceled = true;
                    Pause_24.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));

                }
            });

            buttonContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device. The listener's
        // callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume(){
        super.onResume();
        // mBottomBanner is set in onCreate from the layout, so these calls only forward the
        // lifecycle to the AdView when it was found.
        if(mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner!=null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null) {
            mBottomBanner.destroy();
        }
    }
}

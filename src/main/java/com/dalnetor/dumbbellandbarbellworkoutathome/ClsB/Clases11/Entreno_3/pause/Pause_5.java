/*
 * Runs a 60-second rest countdown between two workout screens, showing the next exercise's title,
 * GIF and details, then opening MainActivity5 when time runs out. The countdown state lives in
 * shared fields. isPaused and isCanceled make the next tick cancel the running timer,
 * timeRemaining keeps the last ticked value, and the continue control builds a fresh timer from
 * it. Pause, info, share, close and back all stop the GIF and pause the countdown, while onStop
 * pauses it and onStart replays the continue click. The ad banner appears only when no
 * subscription flag is set, and the whistle and voice cues follow the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE ="MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String SubscribeItem) {
        // A key that was never written reads as false, so a user with no stored subscription sees
        // ads.
        return getPreferenceObject().getBoolean(SubscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String SubscribeItemName, boolean SubscribeItemValue) {
        // commit writes synchronously, and its success result is dropped.
        getPreferenceEditObject().putBoolean(SubscribeItemName, SubscribeItemValue).commit();
    }

    /**
     * Created in onCreate; every voice cue below passes its text to initQueue.
     */
    private TTSManager ttsManager = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is announced when going back to MainActivity4, and ejercicioName on
        // finishing or going forward to MainActivity5; both read the same string here.
        ejercicio0Name = getResources().getString(R.string.barra_m1_14);

        ejercicioName = getResources().getString(R.string.barra_m1_14);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_14);

        ejercicioGif = "barra_m1_14.gif";

        ejercicioVideo = "GunhvoHyarM";

        TextView itemText = (TextView)findViewById(R.id.titulo);
        itemText.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory and handed to the view. If it cannot be opened,
            // the exception is swallowed and the GIF area stays empty while the rest of the screen
            // still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imagen = (ImageView) findViewById(R.id.ejer5);
        imagen.setImageResource(R.drawable.ic_ejercicios);
        imagen.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN );

        ImageView icoImagen = (ImageView) findViewById(R.id.image);
        icoImagen.setImageResource(R.drawable.clases_b_09);

        // These final copies are captured by the click listener, so the details screen gets the
        // values as they were set here.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout detail = (LinearLayout) findViewById(R.id.info);
        detail.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View p) {
                gifImageView.stopAnimation();
                isPaused=true;
                final Intent it = new Intent(Pause_5.this, DetailActCls.class);
                it.putExtra("titulo",titulo);
                it.putExtra("desc",desc);
                it.putExtra("gif",gif);
                it.putExtra("video",video);
                startActivity(it);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest period is 60 seconds, so millisInFuture below is 60 * 1000 = 60000.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, the bar shows its filled part from the opposite end to its layout
        // default.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before constructing the info dialog; like
                // the other pausing controls, it does not restart the timer itself.
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClase9Entreno1 infoclases = new DialogInfoClase9Entreno1(Pause_5.this);
            }
        });

        // A click never cancels this timer directly. It only sets isPaused or isCanceled, and the
        // next tick, at most 100 ms later, sees the flag and cancels the timer, leaving
        // timeRemaining at the last value shown.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // percentage of the countdown still left
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    this.cancel();
                }
            }

            public void onFinish() {
                // Whistle and voice each default to on when the setting was never saved, and the
                // voice announces the exercise about to start. finishAffinity closes this screen
                // and the activities beneath it that share its affinity, so back does not return
                // to this pause.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String Pausa5Name = ejercicioName;
                    ttsManager.initQueue(Pausa5Name);
                }
                progressBar.setProgress(0);
                final Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finishAffinity();
            }
        }.start();

        final ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Because the countdown is paused
                // here, dismissing the dialog leaves it stopped until continue is pressed.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Offers a plain-text share of the app's store page through the system chooser,
                // with the countdown paused.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler is also reached from onStart through performClick, so coming back
                // to the screen speaks the same resume cue.
                if(sharedPref.getBoolean("voz",true)){
                    String Weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If the last tick recorded 37400 ms, the new timer starts there, showing 37 and
                // progress 62 on its first tick.
                long millisInFuture = timeRemaining;

                // This restarts the countdown from timeRemaining, the last tick the stopped timer
                // recorded. The earlier timer is cancelled first, so only the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    // onTick is called every 100 milliseconds
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            this.cancel();
                        }
                    }
                    // Like the first countdown's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)){
                            String Pausa5Name = ejercicioName;
                            ttsManager.initQueue(Pausa5Name);
                        }
                        progressBar.setProgress(0);
                        final Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new ImageView.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                // Pause only sets the flag; the running timer cancels itself on its next tick, and
                // the continue control later rebuilds it.
                isPaused=true;
                if(sharedPref.getBoolean("voz",true)){
                    String Pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pausa);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new ImageView.OnClickListener(){
            @Override
            public void onClick(View v){
                // Setting both flags stops the timer on its next tick and keeps onStop from arming
                // a resume; finish closes only this activity as the previous exercise screen
                // opens.
                isPaused=true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String Pausa0Name = ejercicio0Name;
                    ttsManager.initQueue(Pausa0Name);
                }
                final Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new ImageView.OnClickListener(){
            @Override
            public void onClick(View v){
                // Skips the rest of the pause and opens MainActivity5 at once, announcing the same
                // exercise that onFinish would.
                isPaused=true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String Pausa6Name = ejercicioName;
                    ttsManager.initQueue(Pausa6Name);
                }
                final Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
    }

    private GifImageView gifImageView;
    /**
     * Runs after onCreate and each time the screen becomes visible again. resumeOnStart is cleared
     * before performClick, so the continue click is replayed once per stop.
     */
    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here. One already paused by the user or cancelled by
        // navigation is left as it is, so a user's pause is not undone on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and read by onStart.
     */
    private boolean resumeOnStart = false;



    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;

    /**
     * Builds and shows the quit confirmation in its constructor, so creating an instance is what
     * displays it; callers do not use the instance afterwards.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The close icon, the continue button and cancelling only dismiss the dialog; none of
            // them resumes the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the countdown cancelled before finish keeps onStop from arming a
                    // resume; Clase11ActivityEntreno3 is then started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno3.class));
                }
            });
            continuar.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it opens the same quit dialog as the
        // close button and pauses.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    public static final String DEVICE_ID ="TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Called only when no subscription flag is set; the request registers DEVICE_ID as a test
     * device.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).
                build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad loading and closing have no effect on the countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });

    }

    @Override
    public void onResume() {
        // The banner's lifecycle is forwarded so the ad view pauses and resumes with the activity
        // and is released on destroy; the null checks cover a layout without the banner view.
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

}

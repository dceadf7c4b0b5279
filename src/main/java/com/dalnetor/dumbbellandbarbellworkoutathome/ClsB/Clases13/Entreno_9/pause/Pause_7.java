/*
 * Runs a 60-second rest countdown before an exercise. It shows that exercise's title, GIF and an
 * optional ad banner, and moves on to MainActivity7 when the time runs out. The countdown never
 * stops by itself: click handlers and lifecycle callbacks set the shared isPaused and isCanceled
 * flags, and the running CountDownTimer cancels itself on its next 100 ms tick. The continue
 * button then builds a new timer from the last saved timeRemaining. onStop and onStart reuse that
 * same path through resumeOnStart and a simulated click, so an interrupted countdown carries on
 * where it left off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.Clase13ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    public static final String PREF_FILE ="MyPrfDB";
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Together with isCanceled, this is the only way the handlers stop the countdown: each tick
     * checks both flags and cancels the timer when either is set.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false;
    /**
     * Countdown length in seconds; it also sets the progress divisor in onTick.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that ran while the countdown was active. The continue
     * button restarts from this value, and it stays 0 until the first tick.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it. A countdown
     * paused by the user stays paused after the app comes back.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Subscription flags live in the "MyPrfDB" file opened with mode 0 (private). The whistle and
     * voice settings are read from the default preferences instead.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * A key that was never stored reads as false, so the user counts as unsubscribed until a flag
     * is saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is on disk before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Poner la orientación de la pantalla vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m2_3);
        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc =getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif ="man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";


        TextView tituloProg = (TextView)findViewById(R.id.titulo);
        tituloProg.setText(ejercicioName);

        //Poner el gif
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Poner el icono
        ImageView imageEjer7 = findViewById(R.id.ejer7);
        imageEjer7.setImageResource(R.drawable.ic_ejercicios);
        imageEjer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Poner la imagen
        ImageView image =  findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous listener below can capture the exercise data.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here stops the countdown at its next tick. onStop then sees isPaused
                // already true and does not arm resumeOnStart, so coming back from the detail
                // screen needs a press on continue.
                isPaused =true;

                Intent intent = new Intent(Pause_7.this, DetailActCls.class);//pasar delante el titulo de la rutina
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags hides the banner. Only when all three
        // are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else{
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else{
                    setUpBottomBanner();
                }
            }
        }

        TextView textPausa =(TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "60";
        //Time in secconds
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar visibly shrinks from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Milisegundos
        long futureTime = duration*1000;

        //Button Info de clase
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and GIF the same way as the other buttons, then constructs
        // DialogInfoClase9Entreno2 with this activity.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                //abrir el Dialog
                DialogInfoClase9Entreno2 info =  new DialogInfoClase9Entreno2(Pause_7.this);
            }
        });

        // Ticks every 100 ms. That interval is the longest a flag change can wait before the timer
        // notices it and cancels itself.
        countDownTimer = new CountDownTimer(futureTime, 100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Dividing by duration*10 turns the remaining milliseconds into a percentage
                    // of the full run. For 60 s the divisor is 600, so 30000 ms left gives 50 and
                    // 60000 ms gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining=millisUntilFinished;
                }
                else{
                    // Cancelling from inside onTick stops further ticks and skips onFinish, so a
                    // paused or cancelled countdown never advances to the next exercise.
                    cancel();
                }
            }

            public void onFinish() {

                // The whistle and the spoken exercise name both default to on when the user has
                // not changed the "pito" or "voz" settings.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent timerfin = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(timerfin);
                Pause_7.this.overridePendingTransition(0, 0);
                // MainActivity7 is started first. finishAffinity then closes this activity and
                // those below it in the task that share its affinity, and the zero transition
                // avoids an animation between the two screens.
                finishAffinity();
            }

        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown before the countdown is paused. Its close and
                // continue buttons only dismiss it, so the timer stays paused until the continue
                // button here is pressed.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        //Button continuar
        final ImageView buttonContin = findViewById(R.id.continuar);
        buttonContin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume by voice when the voice setting is on.
                if(sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text1);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it again.
                isPaused=false;
                isCanceled=false;

                long miliseconds=timeRemaining;
                // Cancelling any existing timer stops two countdowns from running together when
                // continue is pressed while one is still going.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last recorded remaining time. For example, a pause at 42300 ms
                // left gives a new 42300 ms countdown, which shows 42 and progress 70 (42300 /
                // 600) at its first tick.
                countDownTimer = new CountDownTimer(miliseconds,100){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText("" + (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining=millisUntilFinished;
                        } else{
                            cancel();
                        }
                    }

                    // Same finish steps as the first timer: optional whistle and speech, progress
                    // reset, then move to MainActivity7.
                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text2 = ejercicioName;
                            ttsManager.initQueue(text2);
                        }
                        progressBar.setProgress(0);
                        Intent timerfin = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(timerfin);
                        Pause_7.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });


        final ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the countdown at its next tick without changing timeRemaining. Continue
                // resumes from the value saved at the last running tick.
                isPaused=true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text5 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text5);
                }
            }
        });

        ImageView imageLeft = findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well as isPaused keeps onStop from arming resumeOnStart
                // while this screen is left. Any timer still running cancels itself at its next
                // tick.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name before opening MainActivity6, and this screen is
                    // closed with finish rather than finishAffinity.
                    String text2 = ejercicio0Name;
                    ttsManager.initQueue(text2);
                }
                Intent i = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(i);
                Pause_7.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageRight = findViewById(R.id.right);
        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown and opens MainActivity7 directly, announcing
                // ejercicioName just as a natural finish does.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text2);
                }
                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                Pause_7.this.overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the simulated click, so each stop resumes the countdown only
        // once. The click runs the same path as the continue button, including its voice prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is actually running is frozen here. It is paused and cancelled at
        // once rather than at the next tick, and resumeOnStart records that it should restart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * The constructor builds and shows the confirmation dialog immediately, so creating an
     * instance is enough. It is cancelable, so tapping outside it or pressing back dismisses it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);//Enable to close the dialog
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    // Marks the countdown cancelled so it never finishes, closes this activity and
                    // opens Clase13ActivityEntreno9.
                    isCanceled = true;
                    Pause_7.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno9.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    @Override
    public void onBackPressed() {
        DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both callbacks are empty, so ad events change
        // nothing on this screen.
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
        // The banner is forwarded each lifecycle event. The null checks cover a banner that was
        // never found in the layout.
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

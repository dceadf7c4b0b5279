/*
 * Runs a 10-second countdown screen that shows an exercise's title and looping GIF, counts down on
 * a text view and progress bar, and at zero plays a whistle and speaks the exercise name if those
 * settings are on, then starts M5 and closes the activities below it. The flags isPaused and
 * isCanceled are shared by every listener and both timers: setting either one makes the running
 * timer cancel itself on its next tick. timeRemaining, saved on each tick, lets the continue
 * button build a fresh timer from where the countdown stopped. onStop and onStart use
 * resumeOnStart to freeze a running countdown while the screen is hidden and resume it on return.
 * A bottom banner ad loads unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.C4N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.DialogInfoClases4Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * True while the countdown is stopped by pause, info, share, close or back; the running timer
     * cancels itself on its next tick when this or isCanceled is set.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for good (left, right, or exit in the close dialog), so onStop
     * will not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button uses it as the length of
     * the timer it builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it once and then
     * clears it.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //---LÓGICA DE ADS
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used for the file lookup.
     */
    private SharedPreferences getPreferenceObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit(); }
    /**
     * Returns false for a key that was never saved, so a user with no stored flag counts as not
     * subscribed and sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {return getPreferenceObject().getBoolean(key, false); }
    /**
     * commit writes synchronously and blocks until the file is saved.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {getPreferenceEditObject().putBoolean(key, value).commit(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait keeps rotation from recreating the activity, which would run
        // onCreate again and start a new full countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown while the info dialog is open; only the continue button
                // resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno3(P5.this);
            }
        });

        //---NOMBRE EJERCICIO ANTERIOR
        ejercicio0Name = getResources().getString(R.string.z01);

        //---NOMBRE EJERCICIO ACTUAL
        ejercicioName = getResources().getString(R.string.z38);

        //---DESCRIPCION EJERCICIO ACTUAL
        ejercicioDesc = getResources().getString(R.string.Desc_z38);

        //---GIF
        ejercicioGif = "z38.gif";

        //---VIDEO
        ejercicioVideo = "8XToAM3I8YE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //---GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it can't be opened or read, the
            // IOException is swallowed and the view shows no animation while the countdown still
            // runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) { }


        //---EJ5
        ImageView ej5 = findViewById(R.id.ejer5);
        ej5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ej5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // The click listener below reads these locals, whose values are fixed here.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Because isPaused is already set when onStop runs, the countdown stays paused
                // after returning from the detail screen until continue is pressed.
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        //---ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner without loading an ad;
        // setUpBottomBanner runs only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {mBottomBanner.setVisibility(View.GONE); }
        else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){mBottomBanner.setVisibility(View.GONE);}
        else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){mBottomBanner.setVisibility(View.GONE);}
        else{ setUpBottomBanner();}

        TextView textoPausa = findViewById(R.id.textPausa);
        int tiempo = R.string.preparate;
        textoPausa.setText(tiempo);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds and is 10 here; both the timer length and the progress formula
        // depend on it.
        duration = Integer.parseInt(String.valueOf(10));
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, the bar is drawn upside down, so it empties from the opposite end
        // as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        //---TTS MANAGER
        ttsManager = new TTSManager();
        // Initialised here, before any initQueue call from the timers or buttons.
        ttsManager.init(P5.this);

        //---CONTADOR
        countDownTimer = new CountDownTimer(duration* 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused&&!isCanceled) {
                    // Integer division floors: at 9950 ms the text shows 9, and ticks under 1000
                    // ms show 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progreso en porcentaje del tiempo total
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // The timer has no pause, so it cancels itself; timeRemaining keeps the last
                    // unpaused value for the continue button.
                    cancel();
                }
            }

            public void onFinish() {
                // Both settings default to true, so whistle and voice are on until the user turns
                // them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //---VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String nextAct = ejercicioName;
                    ttsManager.initQueue(nextAct);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back navigation from M5 doesn't return into them.
                finishAffinity();

            }
        }.start();


        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Shows the exit dialog and pauses the countdown while it is open.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown and opens a chooser for a plain-text message.
                isPaused = true;
                Intent compartir = new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");
                compartir.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(compartir, "Share with"));
            }});


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer first, so two timers never update the same views or
                // both reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for timeRemaining: paused at 6400 ms gives a 6.4 s
                // timer, and since the progress formula still divides by the full duration, the
                // bar continues from 64 rather than restarting at 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // progreso en porcentaje del tiempo total
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }
                    // Like the first timer, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        //---VOZ
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nextAct = ejercicioName;
                            ttsManager.initQueue(nextAct);
                        }

                        // Same ending as the first timer: reset the bar, open M5 with no
                        // transition animation, and close the affinity stack.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer stops on its next tick, up to 100 ms
                // later, and updates nothing meanwhile.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Both flags are set so the current timer cancels on its next tick and onStop does
                // not schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String prevAct = ejercicio0Name;
                    ttsManager.initQueue(prevAct);
                }

                // Unlike onFinish, this uses finish(), so only this activity closes.
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping ahead announces the exercise name and opens M5 at once, as the
                    // timer would on reaching zero.
                    String nextAct = ejercicioName;
                    ttsManager.initQueue(nextAct);
                }

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }


    @Override
    protected void onStart(){
        super.onStart();
        // Runs on every start, including the first, after onCreate has already started the
        // animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so the timer is rebuilt from
            // timeRemaining and the resume phrase is spoken when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is frozen; one the user had already paused stays paused on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops ticks at once instead of waiting for the next tick to see
            // isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks via the exit dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //---DIALOGO PARA CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog, so creating the object is enough and
         * callers keep no reference.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it; like the close and continue buttons, this
            // leaves the countdown paused until continue is pressed.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar   = dialog.findViewById(R.id.buttonCerrar);
            Button    buttonSalir    = dialog.findViewById(R.id.buttonSalir);
            Button    buttonContinuar= dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes onStop skip scheduling a resume before C4N2E3 is started.
                    isCanceled = true;
                    finish();

                    Intent intent = new Intent(getApplicationContext(), C4N2E3.class);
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

    private void setUpBottomBanner() {


        AdRequest adRequestB = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads one ad; the listener's callbacks are empty, so load results change nothing on this
        // screen.
        mBottomBanner.loadAd(adRequestB);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}
            @Override
            public void onAdLoaded() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner view is found in onCreate even when hidden, so the lifecycle is forwarded to
        // it for subscribed users too.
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
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
    //---FIN ADS
}

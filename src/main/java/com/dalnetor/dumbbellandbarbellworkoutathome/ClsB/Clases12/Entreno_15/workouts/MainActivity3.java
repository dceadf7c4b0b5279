/*
 * Runs one timed exercise screen. It shows the exercise name and an animated GIF, then counts down
 * 35 seconds on a text field and a reversed progress bar, and moves to the Pause_4 screen when
 * time runs out. Pause, resume, previous, next, info, share and close controls all work through
 * two flags, isPaused and isCanceled, and through timeRemaining, which each running tick updates.
 * Voice prompts are read from the default preferences, and subscription flags from a separate
 * preference file decide whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds. The progress divisor duration * 10 depends on it, so the
     * bar always starts at 100 whatever the length.
     */
    private int duration;

    private TTSManager ttsManager = null;


    /**
     * Set by every control that leaves or covers the screen. The running timer checks it on each
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the exercise for good (previous, next, quit). continuar clears it
     * again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left, written on each tick while running. continuar restarts from this value,
     * so a pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences holding the user settings "voz" (voice prompts) and "pito" (whistle).
     * Both are treated as on when unset.
     */
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    //PUBLICIDAD
    private AdView mBottomBanner;
    /**
     * Added as a test device to every ad request built in setUpBottomBanner and
     * requestNewInterstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Inapp Billing Pref File
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in their own file, PREF_FILE, opened in private mode (0), not in the
     * default preferences used for voice and whistle.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a user with no stored subscription is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    /**
     * Loaded once in onCreate and reloaded after each close, so the quit dialog can show it.
     */
    private InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, which also means a rotation never recreates the activity and resets
        // the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Fixed exercise data for this screen. ejercicioNext is only spoken, when moving forward
        // or when time runs out.
        ejercicioName =getResources().getString(R.string.man_m3_1);
        ejercicioDesc =getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        ejercicioNext =getResources().getString(R.string.barra_m3_1);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read from assets as raw bytes. If the file can't be opened, the view stays
        // empty and setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies handed to the detail screen through the extras "titulo", "desc", "gif" and
        // "video".
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer3);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Opening details pauses first. onStop then sees isPaused already set and leaves
        // resumeOnStart false, so on return the GIF restarts but the countdown waits for
        // continuar.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i= new Intent(MainActivity3.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 35, so the first timer runs 35000 ms.
        duration = Integer.parseInt("35");

        ImageView infobutton = (ImageView) findViewById(R.id.buttonInfoClases);
        infobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno7 cuadroDialogo = new DialogInfoClase9Entreno7(MainActivity3.this);

            }
        });

        //bottombanner ad id
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // checks just set GONE again. When it is false, a banner ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        //continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resume works by building a new timer from timeRemaining rather than restarting the old
        // one.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                // Restart the countdown timer
                isPaused = false;
                isCanceled = false;
                // Cancelling the previous timer first keeps a single timer ticking, even if
                // continuar is tapped while the count is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // Set the interval to 100 milliseconds
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same arithmetic as the first timer: with duration 35, 17500 ms left
                            // gives 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Multiply duration by 10

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice prompts are on unless "voz" was saved as false.
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_weiter =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });


        //PAUSA para detener el GIF
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag. The timer stops itself on its next tick and keeps
        // timeRemaining for continuar.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pause =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });
        //ANTERIOR

        ImageView anterior = (ImageView) findViewById(R.id.left);
        // Both flags are set so that any running timer cancels on its next tick instead of firing
        // onFinish after the activity has moved on.
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause =getResources().getString(R.string.pausa);
                    String ejercicioNam = ejercicioName;
                    String combinedString = pause + ejercicioNam;
                    ttsManager.initQueue(combinedString);
                }
                // Previous goes to Pause_3, and next and time-out go to Pause_4. No transition
                // animation is shown, and this screen finishes so it is not left on the back
                // stack.
                Intent k = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(k);
                //sirve para quitar el efecto de transición
                overridePendingTransition(0, 0);
                finish();



            }
        });

        //SIGUIENTE

        ImageView next = (ImageView) findViewById(R.id.right);
        // Mirrors the previous button but speaks the name of the next exercise.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause =getResources().getString(R.string.pausa);
                    String ejercicioNam = ejercicioNext;
                    String combinedString = pause + ejercicioNam;
                    ttsManager.initQueue(combinedString);
                }

                Intent k = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(k);
                //sirve para quitar el efecto de transición
                overridePendingTransition(0, 0);
                finish();


            }
        });


        //ABANDONAR ENTRENAMIENTO
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // The dialog constructor builds and shows the dialog. Pausing here freezes the countdown
        // while it is open.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }

        });


        //COMPARTIR
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        // The share sheet covers the screen, so the count is paused and, as with info, only
        // continuar restarts it.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                final String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // These views must be set before any timer ticks, because both timer bodies write to them.
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the other side as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The listeners above use ttsManager only when clicked, by which time it has been created
        // here.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);

        // With duration 35 this is 35000 ms, checked every 100 ms. The label shows whole seconds
        // by truncation, so 34999 ms shows 34.
        final long totalTime = duration * 1000; // convert seconds to milliseconds
        countDownTimer = new CountDownTimer(totalTime, 100) { // Set the interval to 100 milliseconds
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause button never cancels the timer directly. The next tick, up to 100 ms
                // later, sees the flag and cancels itself, so cancel() keeps onFinish from running.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 scales the time left to 0 to 100: 35000 / 350 =
                    // 100 at the start, and it ends near 0.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Multiply duration by 10

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // When an interstitial is dismissed, the next one is requested so one is ready for the
        // next quit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }


    /**
     * Restarts the GIF whenever the screen becomes visible, for example after returning from
     * DetailActCls. A countdown paused by onStop resumes; one the user paused stays stopped until
     * continuar is tapped.
     */
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Leaving the screen stops a running countdown directly and remembers to resume it. A count
     * the user already paused or cancelled is left as it was, so onStart will not restart it.
     */
    protected void onStop(){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave at once. It opens the same quit dialog as the close button and pauses
     * the count.
     */
    @Override
    public void onBackPressed() {
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exists only for its constructor, which builds and shows the quit dialog. The close and
     * continue buttons just dismiss it and leave the count paused until continuar is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(@NonNull Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, tapping outside or back dismisses the dialog just like its close
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Quitting opens the routine screen Clase12ActivityEntreno15, then finishes this one.
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent k = new Intent(getApplicationContext(), Clase12ActivityEntreno15.class);
                    startActivity(k);

                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // only when it is false.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // This stops the countdown at its next tick, then dismisses the dialog and
                    // finishes this activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Shared by both timers' onFinish. It resets the bar, plays the whistle unless "pito" is off,
     * speaks the pause text followed by the next exercise name unless "voz" is off, and then hands
     * over to Pause_4.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
                // Play the whistle sound
                SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String pause =getResources().getString(R.string.pausa);
            String ejercicioNam = ejercicioNext;
            String combinedString = pause + ejercicioNam;
            ttsManager.initQueue(combinedString);
        }


        // Same exit as the next button, so time-out and skipping forward lead to the same screen.
        Intent k = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(k);
        //sirve para quitar el efecto de transición
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only from onCreate, and only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                //Remove the following line to call on real devices
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so nothing here reacts when the banner loads or closes.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * The banner follows the activity lifecycle through resume, pause and destroy. The null checks
     * cover the view lookup returning null.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner!=null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null)
            mBottomBanner.destroy();
    }

    /**
     * Called once from onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest newAdRequest = new AdRequest.Builder()
                //Remove the following line to call on real devices
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(newAdRequest);
    }
}

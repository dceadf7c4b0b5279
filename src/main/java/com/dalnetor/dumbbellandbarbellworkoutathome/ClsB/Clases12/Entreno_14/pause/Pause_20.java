/*
 * Counts down a 60-second rest before the next exercise and shows that exercise's title, animated
 * GIF and detail entry. The countdown can end with an optional whistle and spoken exercise name,
 * and then opens MainActivity20. Control runs through two shared flags. isPaused and isCanceled
 * are set by the pause, info, share, close and navigation handlers and are checked by every timer
 * tick, which cancels the timer once either is set. Each live tick also stores timeRemaining, and
 * the continue button uses it to build a new timer that picks up where the last one stopped.
 * onStop and onStart reuse this path to freeze a running countdown while the screen is hidden and
 * resume it afterwards. A subscription flag stored in preferences decides whether the bottom ad
 * banner is loaded or hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Countdown length in seconds. It is also the divisor that scales the remaining milliseconds
     * to the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Timer ticks read both flags. Either one being true makes the next tick cancel the running
     * timer.
     */
    private boolean isPaused = false, isCanceled = false;
    //Ejercicio actual
    String ejercicioName, ejercicio0Name, ejercicioGif, ejercicioDesc, ejercicioVideo;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a countdown that is still running, so that onStart resumes
     * only in that case and not after a pause the user chose.
     */
    private boolean resumeOnStart = false;

    //BILLING
    private AdView mBottomBanner;
    /**
     * Mode 0 is Context.MODE_PRIVATE. Subscription flags are read from this file, which is
     * separate from the default preferences used for the sound settings.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the product id was never stored, so the banner is shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String productId)
    {
        return getPreferenceObject().getBoolean(productId, false);
    }
    /**
     * commit() writes the value synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value)
    {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The title and the spoken name both come from the same string resource. The back button
        // speaks ejercicio0Name and the finish and next paths speak ejercicioName.
        ejercicioName = this.getResources().getString(R.string.barra_m9_1);
        ejercicio0Name = this.getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";

        //TITULO
        TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from app assets as raw bytes. If the asset cannot be opened, the
        // exception is ignored and the view has no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // INDICE
        ImageView indexIcon = findViewById(R.id.ejer20);
        indexIcon.setImageResource(R.drawable.ic_ejercicios);
        indexIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image_pantalla_ = findViewById(R.id.image);
                    image_pantalla_.setImageResource(R.drawable.clases_b_09 );

        //INFO EJERCIO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout entrarDetalle = findViewById(R.id.info);
        // Opening the exercise details stops the animation and pauses the countdown. Because
        // isPaused is already true when onStop runs, resumeOnStart stays false, so returning here
        // leaves the timer paused until continue is tapped.
        entrarDetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // HIDE BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the monthly, biyearly or yearly flags is true. An ad
        // is requested only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else{
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }
            }
        }

        //PAUSA
        TextView nombreEjercicio = findViewById(R.id.textPausa);
        nombreEjercicio.setText(R.string.preparate);

        //TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 60 seconds. It does not come from the sharedPref loaded just
        // above, which only supplies the "pito" and "voz" toggles.
        String valor = "60";
        duration = Integer.parseInt(valor);
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it visually drain in the opposite direction as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TEXT TO SPEACH
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Example: 60 seconds × 1000 gives 60000 ms. The timer below ticks every 100 ms.
        final long timerDuration = duration * 1000;

        // INFO
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown. Like the other pausing actions, it does not
        // restart the timer, so continue is needed afterwards.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno6(Pause_20.this);
            }
        });

        // START TIMER
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or cancel does not stop the timer at once. The next tick sees the flag
                // and calls cancel(), so the display keeps the last value that was shown.
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf( millisUntilFinished / 1000));
                    // Remaining ms / (duration × 10) gives a 0–100 scale. Example: 30000 / 600 =
                    // 50, and 60000 / 600 = 100. The seconds label truncates, so 59999 ms shows
                    // 59.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both the whistle and the voice are on unless the user has stored false for
                // "pito" or "voz".
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_20.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String downString = ejercicioName;
                    ttsManager.initQueue(downString );
                }
                progressBar.setProgress(0);
                // This is reached only when the countdown runs out without being cancelled, so
                // that it moves on to the next exercise screen.
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // back does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        //CERRAR RUTINA
        ImageView buttonCerrarRutina = findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown as soon as it is constructed. Pausing right after means the
                // next tick cancels the timer while the dialog is open.
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // SHARE
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs both on a user tap and through performClick from onStart, so the
                // "continue" phrase is also spoken when the app resumes automatically.
                if (sharedPref.getBoolean("voz", true)) {
                    String downString2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(downString2);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer's length is the last recorded remaining time, not the full 60
                // seconds. If no tick had run yet, timeRemaining would still be 0.
                long timerDuration = timeRemaining;
                // Any earlier timer is cancelled first so that two timers never update the same
                // views or both launch MainActivity20.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick and finish logic is the same as the first timer's. Because duration is
                // unchanged, the progress scale stays relative to the full 60 seconds.
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf( millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_20.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String downString = ejercicioName;
                            ttsManager.initQueue(downString );
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }

        });

        //PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing sets only the flag. The running timer stops on its next tick, and
                // timeRemaining keeps the value from the last live tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String downString2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(downString2);
                }
            }
        });

        //BACK
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any remaining tick cancel the timer, so it cannot reach
                // onFinish and open MainActivity20 after this screen has moved back to
                // MainActivity19.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String downString = ejercicio0Name;
                    ttsManager.initQueue(downString );
                }
                // finish() closes only this activity, unlike the finishAffinity used when the
                // countdown completes.
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //NEXT
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves straight to the next exercise screen and skips the rest of the countdown.
                // The flags stop the timer so it does not also fire onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String downString = ejercicioName;
                    ttsManager.initQueue(downString );
                }
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click so that resuming happens only once for each stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is frozen. An earlier pause by the user is
        // kept, and the screen is not resumed automatically.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close-routine dialog instead of leaving the screen, and it pauses the
        // countdown in the same way as the close button.
        new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner(){

        // The request is built with DEVICE_ID registered as a test device. The listener callbacks
        // below do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded to the activity lifecycle (resume, pause, destroy). It is
        // assigned in onCreate, whether it ends up hidden or loaded.
        if (mBottomBanner != null ){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null ){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null ){
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the confirmation dialog in its constructor. Callers only instantiate it and
     * keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext){
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog without resuming the
            // countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing through either the close icon or continue leaves isPaused true, so the
            // countdown stays stopped until the screen's own continue button is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled ensures that a timer still running cannot finish and open
                    // MainActivity20 after the user leaves for the routine screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno14.class));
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
}

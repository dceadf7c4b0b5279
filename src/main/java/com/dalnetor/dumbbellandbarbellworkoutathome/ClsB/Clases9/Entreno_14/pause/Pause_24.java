/*
 * Runs a 60-second preparation countdown before one exercise of a workout sequence, showing its
 * name, an animated GIF read from assets, a circular progress bar and the seconds left, then
 * opening MainActivity24 when time runs out. A CountDownTimer drives the display, and its ticks
 * check the shared flags isPaused and isCanceled to stop themselves. timeRemaining keeps the last
 * tick so the continue button can build a fresh timer from that point. Pause, info, share and
 * close set isPaused, while previous and next set both flags and jump to MainActivity23 or
 * MainActivity24. onStop and onStart use resumeOnStart to halt a running countdown while hidden
 * and restart it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.Clase9ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate, then used to speak the exercise name and the pause and
     * continue cues.
     */
    private TTSManager ttsManager = null;
    /**
     * Read by every tick: once true, the current timer cancels itself on its next tick, and only
     * the continue button sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left (previous, next or exit), so ticks stop and onStop does
     * not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, used by the continue button as the length of
     * the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so onStart restarts it; a countdown
     * the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    /*DISPLAY ADS*/
    public static final String PREF_FILE = "MyPrfDB";

    /*SHARED PREFERENCES*/
    private SharedPreferences sharedPref;
    /**
     * Subscription flags live in this named file, separate from the default preferences that hold
     * the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Missing keys read as false, so a device with no stored purchase shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey){
        return getPreferenceObject().getBoolean(itemKey,false);
    }
    /**
     * Uses commit(), which writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref (String itemKey, boolean value){
        getPreferenceEditObject().putBoolean(itemKey,value).commit();
    }

    /*ADS*/
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /*GIF*/
    private GifImageView gifImageView;

    /*CIRCULAR*/
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it sets the timer length and the progress divisor below.
     */
    private int duration;

    /*VARIABLES*/
    String ejercicioGif, ejercicioName, ejercicioVideo, ejercicioDesc,ejercicio0Name;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        /*ACTIVITY*/
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        /*VARIABLES*/
        ejercicio0Name = getResources().getString(R.string.barra_m1_11);
        // Both ejercicio0Name and ejercicioName hold the same string; ejercicio0Name is what the
        // previous button speaks.
        ejercicioName = getResources().getString(R.string.barra_m1_11);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_11);
        ejercicioGif = "barra_m1_11.gif";
        // Handed unchanged to DetailActCls as the "video" extra when the info area is tapped.
        ejercicioVideo = "QUvr8_RHHno";

        /*NOMBRE EJERCICIO*/
        TextView txtT = findViewById(R.id.titulo);
        txtT.setText(ejercicioName);

        /*GIF*/
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before the view gets it. If the asset fails to open,
        // the exception is swallowed and the animation is never started here, though onStart still
        // calls startAnimation.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) {
        }

        /*IMAGE PAUSA*/
        ImageView imgBar = findViewById(R.id.ejer24);
        imgBar.setImageResource(R.drawable.ic_ejercicios);
        imgBar.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        /*IMAGEN CLASE*/
        ImageView img2 =findViewById(R.id.image);
        img2.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout myLayout = findViewById(R.id.info);
        myLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused freezes the countdown before the detail
                // screen opens, so the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_24.this, DetailActCls.class);
                myIntent.putExtra("titulo",titulo );
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                Pause_24.this.startActivity(myIntent);
            }
        });

        /*ADS*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys being true hides the banner; only when all three
        // are false is an ad requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }

        /*TIEMPO PREP*/
        TextView texx = findViewById(R.id.textPausa);
        texx.setText(R.string.preparate);

        /*VARIABLES PITO ON-OFF*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /*BARRA*/
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it drains visually in the opposite direction from its
        // default fill.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 × 1000 = 60000 ms. The int product is widened to long on assignment, which is fine
        // for this size.
        final long millisInFuture = duration*1000;
        ImageView img5 = findViewById(R.id.buttonInfoClases);
        img5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog opens with the countdown already paused.
                new DialogInfoClase9Entreno14(Pause_24.this);
            }
        });
        // Ticks every 100 ms. The first timer is started at once here, and later restarts replace
        // this field in the continue handler.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling from inside the tick, so the stop lands on the next
                // tick, up to 100 ms later, and timeRemaining keeps the value from the tick
                // before.
                if (isPaused || isCanceled) {
                    cancel();
                }
                else {
                    // Integer division truncates, so at 59999 ms the label shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration × 10 = 600, giving a value from 100 down to 0: at 60000
                    // ms it is 100, and at 30000 ms it is 50.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // Whistle and spoken name are both played before the screen changes, each under
                // its own preference.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String word = ejercicioName;
                    ttsManager.initQueue(word);
                }
                progressBar.setProgress(0);
                Intent intent=new Intent(Pause_24.this, MainActivity24.class);
                Pause_24.this.startActivity(intent);
                Pause_24.this.overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // unlike the previous and next buttons, which close only this one.
                finishAffinity();
            }
        }.start();

        /*CERRAR*/
        ImageView img = findViewById(R.id.buttonClose);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is paused while the exit dialog is open; closing the dialog
                // without exiting leaves it paused.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*COMPARTIR*/
        ImageView img3 = findViewById(R.id.buttonShare);
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, so it stays frozen after the chooser returns until
                // continue is pressed.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /*CONTINUAR*/
        ImageView img4 = findViewById(R.id.continuar);
        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The voice cue is queued first, then the GIF and flags are reset so the new
                // timer's ticks are not cancelled straight away.
                if(sharedPref.getBoolean("voz",true)) {
                    String word = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(word);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer covers only what was left. For example, pausing at 42300 ms gives
                // a 42300 ms timer whose first bar value is 42300 / 600 = 70.
                long millisInFuture = timeRemaining;
                // The old timer is cancelled before the field is overwritten, so two timers never
                // update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, built again because a
                // cancelled timer is replaced rather than resumed.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String word = ejercicioName;
                            ttsManager.initQueue(word);
                        }
                        progressBar.setProgress(0);
                        Intent intent=new Intent(Pause_24.this, MainActivity24.class);
                        Pause_24.this.startActivity(intent);
                        Pause_24.this.overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /*PAUSA*/
        ImageView img6 = findViewById(R.id.pausa);
        img6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only stops the GIF, sets the flag and speaks; the current timer stops
                // itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String word = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(word);
                }
            }
        });

        /*ANTERIOR*/
        ImageView img7 = findViewById(R.id.left);
        img7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so a tick arriving before finish stops the timer and onStop
                // does not arm a resume.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String word = ejercicio0Name;
                    ttsManager.initQueue(word);
                }
                Intent intent=new Intent(Pause_24.this, MainActivity23.class);
                Pause_24.this.startActivity(intent);
                Pause_24.this.overridePendingTransition(0,0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        /*SIGUIENTE*/
        ImageView img8 = findViewById(R.id.right);
        img8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward goes to the same MainActivity24 screen the countdown would open
                // on its own, without the whistle.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String word = ejercicioName;
                    ttsManager.initQueue(word);
                }
                Intent intent=new Intent(Pause_24.this, MainActivity24.class);
                Pause_24.this.startActivity(intent);
                Pause_24.this.overridePendingTransition(0,0);
                finish();
            }
        });
    }
    /**
     * The GIF restarts on every start, even when the countdown stays paused.
     */
    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later stop/start cycle is decided afresh; the
        // click rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets cancelled and marked for resume; a user
        // pause or a cancel leaves resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * super is not called, so Back never leaves directly; it opens the exit dialog and pauses,
     * like the close button.
     */
    @Override public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*DIALOGO CERRAR RUTINA*/
    private class DialogCerrarRutina{
        /**
         * All of its work happens in the constructor: building the dialog, wiring three buttons
         * and showing it. Two of the buttons only dismiss it, and buttonSalir leaves the workout.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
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
                    // Setting isCanceled before finishing keeps onStop from arming an automatic
                    // resume for this closing screen.
                    isCanceled =true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase9ActivityEntreno14.class));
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

    /*ADS*/
    private void setUpBottomBanner() {
        // The request marks the device id as a test device; the listener callbacks below are
        // empty.
        AdRequest bottomBannerAdRequest = new AdRequest.Builder().addTestDevice(Pause_24.DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    /*ADS M*/
    @Override public void onResume() {
        super.onResume();
        // The banner field is null-checked because onResume, onPause and onDestroy run whether or
        // not an ad was requested; for subscribers the view is only hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

/*
 * Runs a 60-second rest countdown before one exercise in a workout sequence, showing the
 * exercise's title, a looping GIF, a circular progress bar and optional whistle and spoken cues.
 * onCreate wires every control and starts a CountDownTimer whose ticks update the seconds text,
 * the progress bar and timeRemaining. The pause, info, close, share and back actions only set
 * isPaused, and the running timer cancels itself on its next tick. Continuing builds a new timer
 * from timeRemaining, and onStop and onStart use resumeOnStart to pause and resume while the
 * screen is hidden. When a timer finishes, or the right arrow is pressed, MainActivity20 opens;
 * the left arrow opens MainActivity19 instead.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags; the sound settings
     * are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    String ejercicio0Name, ejercicioGif, ejercicioVideo,ejercicioName, ejercicioDesc;

    /**
     * Set by every control that interrupts the rest, and read by onTick, which cancels the timer
     * once it sees true, and by onStop.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good, so onStop does not arm resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a tick, in milliseconds; a continued timer starts from this
     * value, so it trails the real time by at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was still running, so that onStart resumes it; a rest
     * the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never written reads as false, so a user with no stored flags is treated
        // as unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource here; ejercicio0Name is spoken only by the
        // left arrow.
        ejercicio0Name = getResources().getString(R.string.man_m3_10);

        ejercicioName = getResources().getString(R.string.man_m3_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_10);
        ejercicioGif = "man_m3_10.gif";
        ejercicioVideo = "fPjRfkdWDZc";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes; if the asset
            // cannot be opened, the exception is dropped and the view stays empty while the
            // countdown goes on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicio = findViewById(R.id.ejer20);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so that the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and pauses the countdown before opening the detail screen; the
                // rest resumes only through the continue button or onStart.
                gifImageView.stopAnimation();

                isPaused = true;

                Intent i;
                i = new Intent(Pause_20.this, DetailActCls.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set; when that flag is false, an ad is
        // requested instead.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textpausa = findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);

        // The default preferences hold the user's sound settings "pito" and "voz", separate from
        // PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Timer duration in seconds
        duration = Integer.parseInt("60");
        //Progress bar circle
        progressBar = findViewById(R.id.progressBar);
        // Turns the bar half a turn, so it is drawn mirrored in both axes.
        progressBar.setRotation(180);
        //Timer textView
        textView = findViewById(R.id.timer);

        // speak
        ttsManager = new TTSManager();
        // Started early so that speech is ready by the time the first cue is needed.
        ttsManager.init(Pause_20.this);

        //timer in millis Long
        final long duration1000 = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                // Pauses the rest first; the instance is not kept after it is built.
                DialogInfoClase9Entreno7 dialogoInfoClases9 = new DialogInfoClase9Entreno7(Pause_20.this);

            }
        });

        //instantiate timer with ticks of 100 millis
        countDownTimer = new CountDownTimer (duration1000,100){

            // Ticks are requested every 100 ms, with millisUntilFinished counting down from
            // duration1000.
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause and leave buttons only set flags, which take effect here, when the
                // timer cancels itself on its next 100 ms tick.
                if(isPaused || isCanceled){
                    cancel();
                }else{
                    // Integer division shows whole seconds, rounded down: 59900 ms left shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps the time left onto 0 to 100. With duration 60 the divisor is 600, so
                    // 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    // Updated only while running, so after a pause it holds the value from the
                    // last tick before cancel.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both sound cues default to on when the setting was never saved.
                boolean state = sharedPref.getBoolean("pito", true);

                if(state == true){
                    SoundPool.playWhistle(getApplicationContext());
                }


                boolean state2 = sharedPref.getBoolean("voz", true);

                if(state2 == true){
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                //restore the progress bar at start
                progressBar.setProgress(0);

                //Cambio a actividad
                Intent intent;
                intent = new Intent(Pause_20.this,MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from the next screen does not return here.
                finishAffinity();
            }
        }.start();

        //close
        ImageView imageViewclose = findViewById(R.id.buttonClose);
        imageViewclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building the dialog shows it at once; the timer is paused alongside it, so the
                // countdown stands still while the dialog is open.
                DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(Pause_20.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView imageViewshare = findViewById(R.id.buttonShare);
        imageViewshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // Sharing leaves the screen, so the rest is paused first; with isPaused already
                // true, onStop will not arm resumeOnStart.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView imageViewcontinuar = findViewById(R.id.continuar);
        imageViewcontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also reached from onStart through performClick, so returning to the screen
                // speaks the resume phrase too when voice is on.
                boolean state2 = sharedPref.getBoolean("voz", true);

                if(state2 == true){
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

                gifImageView.startAnimation();


                isPaused = false;
                // Clears both flags before the new timer starts; otherwise its first tick would
                // cancel it at once.
                isCanceled = false;

                long millisLeft = timeRemaining;

                //instantiate timer for the remaining time, with ticks of 100 millis
                if (countDownTimer != null) {
                    // Cancels any timer still running, for example when continue is pressed
                    // without a pause, so the old one does not keep going beside the new one.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it counts only millisLeft.
                // The progress still divides by the full duration, so 30000 ms left starts the bar
                // at 50.
                countDownTimer = new CountDownTimer (millisLeft,100){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        boolean state = sharedPref.getBoolean("pito", true);
                        if(state == true){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean state2 = sharedPref.getBoolean("voz", true);
                        if(state2 == true){
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }

                        //restore the progress bar at start
                        progressBar.setProgress(0);

                        //Cambio a actividad
                        Intent intent;
                        intent = new Intent(Pause_20.this,MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing leaves timeRemaining as it is, so continue picks up from the last tick.
                gifImageView.stopAnimation();

                isPaused = true;

                boolean state2 = sharedPref.getBoolean("voz", true);

                if(state2 == true){
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that the running timer stops and onStop, which runs as
                // this screen is left, does not arm a resume.
                isPaused = true;
                isCanceled = true;

                boolean state2 = sharedPref.getBoolean("voz", true);

                if(state2 == true){
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }

                Intent intent;
                intent = new Intent(Pause_20.this,MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, unlike finishAffinity, closes only this screen.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest early: it sets the same flags as the left arrow, then opens the
                // exercise the countdown would have opened.
                isPaused = true;
                isCanceled = true;

                boolean state2 = sharedPref.getBoolean("voz", true);

                if(state2 == true){
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                Intent intent;
                intent = new Intent(Pause_20.this,MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF each time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so that the resume path matches a user tap: flags
            // cleared, GIF restarted and a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running timer is stopped here; if it was already paused or canceled, the flags
        // are left alone, so onStart will not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }


    /**
     * super is not called, so back never leaves directly; instead it pauses the rest and asks
     * through the close dialog.
     */
    @Override
    public void onBackPressed() {
        final Context context = this;
        DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(context);

        gifImageView.stopAnimation();

        isPaused = true;
    }
    /**
     * Builds and shows the leave-workout dialog in its constructor, so callers only need to create
     * it.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it, just like the close and continue
            // buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the timer paused; the rest continues only through the
                    // on-screen continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the exit so that onStop does not arm a resume, then returns to
                    // Clase10ActivityEntreno11.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno11.class));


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

    ///BANNER DE PUBLICIDAD



    //Bottom Banner Functionality to load and show Banner and set Listener
    private void setUpBottomBanner() {
        //Initialize Bottom Banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loaded only for users without the monthly flag, with DEVICE_ID added to the request as a
        // test device.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //Banner loaded
            }
            @Override
            public void onAdClosed() {
                //Do Nothing
            }
        });
    }
    //Super overridden methods manage lifecycle of Bottom Banner
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is set in onCreate, so these checks only guard lifecycle calls that arrive
        // before it; the banner is paused, resumed and destroyed with the activity even when it is
        // hidden.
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

/*
 * Runs a 70-second rest countdown before the next giant-set exercise, showing that exercise's
 * name, looping GIF and progress bar, and optionally hiding the banner ad for subscribers. Shared
 * flags isPaused, isCanceled and timeRemaining tie the countdown to the pause, resume, skip, close
 * and lifecycle handlers: any handler that sets a flag makes the running timer stop itself on its
 * next tick, and the resume button builds a fresh timer from the last recorded remaining time.
 * When a timer reaches zero it optionally whistles and speaks the exercise name, then opens
 * MainActivity22. The arrows jump back to MainActivity21 or ahead to MainActivity22 without
 * waiting.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preferences file that holds the subscription flags; the sound and voice
     * switches are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by every handler that interrupts the countdown; a running timer checks it on each tick
     * and stops itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left for another activity, so a timer that is still ticking
     * stops and never reaches onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds recorded by a running tick; the resume button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart can resume it without the
     * user pressing the resume button.
     */
    private boolean resumeOnStart = false;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String ITEM_KEY) {
        return getPreferenceObject().getBoolean(ITEM_KEY, false);
    }

    public void saveSubscribeItemValueToPref(String ITEM_KEY, boolean value) {
        // commit() writes synchronously, so the flag is on disk before the method returns.
        getPreferenceEditObject().putBoolean(ITEM_KEY, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        // Name of the exercise before this rest; it is spoken when the left arrow returns to
        // MainActivity21.
        ejercicio0Name = getResources().getString(R.string.man_m8_5);

        ejercicioName = getResources().getString(R.string.man_m8_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_16);
        ejercicioGif = "man_m8_16.gif";
        ejercicioVideo = "gAW1o9027cI";
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view; if the asset cannot be opened
            // the exception is swallowed and the screen runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejercicio = findViewById(R.id.ejer22);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ic_machine = findViewById(R.id.image);
        ic_machine.setImageResource(R.drawable.clases_b_05);


        // Final copies let the anonymous click listener capture these values.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video= ejercicioVideo;

        LinearLayout layoutinfo= findViewById(R.id.info);
        layoutinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the rest, and the countdown stays stopped until
                // the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Pause_22.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is set the banner is hidden whatever the
        // other two flags hold, and when it is not set an ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; it also scales the progress value, so changing it changes both.
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long interval = 100;
        // 70 seconds gives 70000 ms, and with a 100 ms interval the timer ticks about 700 times.
        final long totalTime = duration * 1000;


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Building the dialog object is enough to show it; like the other interrupting
                // actions it only sets isPaused and leaves the timer to stop itself.
                DialogInfoGiantSet infoGiantSet = new DialogInfoGiantSet(Pause_22.this);
            }
        });

        countDownTimer = new CountDownTimer(totalTime, interval) {
            @Override
            public void onTick(long millisRemaining) {
                // Once a flag is set the tick neither updates the screen nor records the time, so
                // timeRemaining keeps the value from the last active tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisRemaining / 1000));
                    // Maps remaining milliseconds onto 0 to 100: with duration 70 the divisor is
                    // 700, so 70000 ms gives 100, 35000 ms gives 50 and 699 ms gives 0.
                    int progress = (int) (millisRemaining / ((duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisRemaining;
                } else {
                    // Stops this timer from inside its own tick, so a paused countdown never
                    // reaches onFinish.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice are both on unless the user has turned them off in the default
                // preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from the next exercise does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the timer is paused behind it and
                // is not resumed when the dialog is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the rest in the same way as the info actions, so the user resumes
                // manually on returning.
                isPaused=true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                // Clearing both flags before the new timer starts lets its ticks run; if no tick
                // has yet recorded a value, timeRemaining is still 0 and the new countdown has
                // zero length.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long intervalReanudar = 100;
                final long totalTimeReanudar = timeRemaining;

                // resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancels any earlier timer, so repeated presses leave only one countdown
                    // writing to the text, bar and timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTimeReanudar, intervalReanudar) {
                    @Override
                    public void onTick(long millisRemaining) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisRemaining / 1000));
                            // Uses the full 70-second rest as the scale, so a resumed countdown
                            // continues the bar from where it stopped instead of starting again at
                            // 100.
                            int progress = (int) (millisRemaining / ((duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisRemaining;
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
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }

                        // Same finish path as the first timer: optional whistle and voice, then
                        // MainActivity22 with no transition animation and finishAffinity.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                        startActivity(intent);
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
                // Pausing keeps timeRemaining at its last tick value; the resume button restarts
                // from there.
                isPaused=true;
                if(sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving ensures the timer stops on its next tick and
                // cannot launch MainActivity22 as well.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_22.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish this uses finish(), which closes only this activity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the next exercise,
                // announcing it as onFinish would.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every return to the foreground, even when the countdown remains
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler, so an automatic resume follows the same path as
            // a manual one, including the spoken cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for automatic resume; one the user
        // had paused stays paused after the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Confirmation dialog for leaving the workout; the constructor builds, wires and shows it, so
     * callers only need to create an instance.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside touch, which, like
            // the close and continue buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before leaving, so it cannot reach onFinish
                    // and open the next exercise once the workout has been exited.
                    isCanceled = true;
                    Pause_22.this.finish();
                    // The screen is finished and then the workout's Clase13ActivityEntreno5 screen
                    // is started from the application context.
                    Intent intent = new Intent(getApplicationContext(),Clase13ActivityEntreno5.class);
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

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it asks for confirmation through the dialog and pauses the
        // countdown behind it.
        Pause_22.DialogCerrarRutina dialogCerrarRutina = new Pause_22.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void setUpBottomBanner() {
        // Adds DEVICE_ID as a test device to the request before loading it into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading and closing the ad change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate; these lifecycle methods forward resume, pause and
        // destroy to it so it follows this activity's state.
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

/*
 * Runs a 60-second rest countdown before the next exercise of a workout, showing that exercise's
 * title, a looping GIF, a seconds counter and a progress bar. A CountDownTimer ticks every 100 ms
 * and cancels itself on the next tick once isPaused or isCanceled is set. The pause button, the
 * dialogs and onStop set those flags, and the continue button replaces the timer with a new one
 * started from timeRemaining. When a countdown ends it may whistle and speak the exercise name,
 * then opens MainActivity9 and finishes the task's activities; the side arrows jump straight to
 * MainActivity8 or MainActivity9. A bottom ad banner is requested unless a subscription flag in
 * MyPrfDB is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (speech) switches, both true
     * when absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it is also the divisor that scales remaining milliseconds to
     * progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Read by every tick: once true, the running timer cancels itself. It is set by pause, info,
     * share, close, back and onStop.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen, so the tick stops the timer and onStop does not schedule a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it stays 0 until the first such
     * tick and is the start value for continue.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to press
     * continue again.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * A separate file from the default preferences, holding subscription flags keyed by item id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item id never saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemId){
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value){
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name and ejercicioName read the same resource; the first is spoken by the left
        // arrow, the second by the right arrow and at the end of a countdown.
        ejercicio0Name = getResources().getString(R.string.barra_m3_11);
        ejercicioName = getResources().getString(R.string.barra_m3_11);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_11);
        // Asset file name, loaded below into the GIF view and also passed to the detail screen.
        ejercicioGif = "barra_m3_11.gif";
        ejercicioVideo = "zaeHcX6VDFU";

        TextView tx = findViewById(R.id.titulo);
        tx.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the view gets no
        // bytes; onStart still calls startAnimation on it.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {}


        final ImageView imageView9 = (ImageView) findViewById(R.id.ejer9);
        imageView9.setImageResource(R.drawable.ic_ejercicios);
        imageView9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_15);


        LinearLayout info = findViewById(R.id.info);
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before opening details means onStop sees isPaused already true and sets
                // no resume, so on return the timer stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_9.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });


        this.mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly subscription flag is stored as true; otherwise
        // setUpBottomBanner requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else setUpBottomBanner();


        TextView tx2 = findViewById(R.id.textPausa);
        tx2.setText(getString(R.string.preparate));


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds, so dur below is 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn turned by 180 degrees.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech engine is set up here so later initQueue calls can speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long dur = duration * 1000;


        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(Pause_9.this);
            }
        });


        // A 100 ms interval updates the display ten times a second and bounds how long a pause
        // flag waits before the timer cancels itself.
        countDownTimer = new CountDownTimer(dur, 100) {
            public void onTick(long millisUntilComplete) {
                if (isPaused || isCanceled) {
                    cancel();
                }
                else {
                    textView.setText(String.valueOf(millisUntilComplete / 1000));
                    // Remaining ms divided by duration * 10 = 600: 60000 ms gives 100, 30000 gives
                    // 50, 599 gives 0.
                    int progress = (int) (millisUntilComplete / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so after a pause it keeps the last running value
                    // and continue restarts from it.
                    timeRemaining = millisUntilComplete;
                }
            }
            public void onFinish() {
                // This first countdown plays the whistle when it ends if "pito" is on, and so
                // does the resumed countdown below.
                if (sharedPref.getBoolean("pito", true)) {//PITAR
                    SoundPool.playWhistle(getApplicationContext());//PLAY WHISTLE PAUSE
                }
                if (sharedPref.getBoolean("voz", true)) {//TEXT TO SPEECH
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Clears the bar, since the last tick can leave a small nonzero value.
                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so the workout screen opened next has none of them behind it.
                finishAffinity();
            }
        }.start();




        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flags are set in the same click, so the timer stops on its next tick while the
                // dialog is up.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        /** SHARE **/
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing leaves the countdown paused; it does not resume on return.
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        /** CONTINUAR **/
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the continue phrase before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {//TEXT TO SPEECH
                    String text = getResources().getString(R.string.sn_weiter); ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from the remaining time
                long startTime = timeRemaining;
                // Cancelling first keeps two timers from running at once, which would double the
                // display updates and could launch MainActivity9 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same divisor as the first timer, so progress continues on one scale: resuming at
                // 30000 ms shows 50.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilComplete) {
                        if (isPaused || isCanceled) {
                            cancel();//STOP
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilComplete / 1000));
                            int progress = (int) (millisUntilComplete / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilComplete;
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {//PITAR
                            SoundPool.playWhistle(getApplicationContext());//PLAY WHISTLE PAUSE
                        }
                        if (sharedPref.getBoolean("voz", true)) {//TEXT TO SPEECH
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });




        /** PAUSA **/
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next tick sees the flag and cancels itself.
                isPaused = true;//STOP

                if (sharedPref.getBoolean("voz", true)) {//TEXT TO SPEECH
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });




        /** ITEM LEFT **/
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled is also set so the onStop that follows leaving does not set
                // resumeOnStart.
                isPaused = true;//STOP
                isCanceled = true;//STOP

                if (sharedPref.getBoolean("voz", true)) {//TEXT TO SPEECH
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent myIntent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Unlike the end of a countdown this uses finish, so activities below this one
                // stay in the task.
                finish();
            }
        });



        /** ITEM RIGHT **/
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;//STOP
                isCanceled = true;//STOP

                if (sharedPref.getBoolean("voz", true)) {//TEXT TO SPEECH
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent myIntent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }




    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including returns from details, share or the dialog,
        // while the timer may still be paused.
        gifImageView.startAnimation();
        // Cleared before clicking, so the resume runs once per stop; the click reuses continue's
        // logic, including its speech.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; one the user paused stays paused
        // after returning. The timer is cancelled directly rather than waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses instead of leaving.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }




    //CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog at once; callers keep no reference.
         */
        private DialogCerrarRutina(final Context CONTEXT){
            Dialog dialogoCerrarPausa = new Dialog(CONTEXT);
            dialogoCerrarPausa.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a touch outside dismisses it like the close icon, leaving
            // the countdown paused.
            dialogoCerrarPausa.setCancelable(true);
            dialogoCerrarPausa.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogoCerrarPausa.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialogoCerrarPausa.findViewById(R.id.buttonCerrar);
            Button salir = dialogoCerrarPausa.findViewById(R.id.buttonSalir);
            Button continuar = dialogoCerrarPausa.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogoCerrarPausa.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marked canceled so onStop does not queue a resume for a screen that is
                    // closing.
                    isCanceled = true;//STOP
                    finish();
                    // finish only marks this activity to close, so starting the class screen
                    // afterwards still works from this context.
                    startActivity(new Intent(getApplicationContext(), ClaseB_15Activity.class));
                }
            });
            // Dismissing does not restart the timer; the countdown resumes only via the screen's
            // continue button.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogoCerrarPausa.dismiss();
                }
            });

            dialogoCerrarPausa.show();
        }
    }


    private void setUpBottomBanner() {
        // Built with DEVICE_ID registered as a test device for this ad request.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Banner lifecycle calls are forwarded even when the banner was hidden and never loaded; the
     * null check guards a layout without the view.
     */
    @Override
    public void onResume() {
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
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}

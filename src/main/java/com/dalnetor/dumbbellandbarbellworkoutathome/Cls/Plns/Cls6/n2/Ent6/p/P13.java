/*
 * Runs one timed step of a workout: it shows an exercise animation loaded from an asset, counts
 * down 40 seconds with a number and a progress bar, and then opens the next screen. The countdown
 * is a CountDownTimer whose ticks check two shared flags, isPaused and isCanceled. Every pause
 * path only sets a flag, and the running timer cancels itself on its next tick. Resuming builds a
 * fresh timer from timeRemaining, the last value a tick recorded, and onStop/onStart reuse that
 * same route through the continue button. Finishing or skipping speaks a name when voice is on,
 * and a banner ad shows unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.DialogInfoClases6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Step length in seconds; the progress formula divides by duration*10, so it must stay above
     * zero.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Read by every tick, so setting it true stops a running timer within about 100 ms without
     * holding a reference to it.
     */
    private boolean isPaused = false;         // boolean flag to check if activity is paused or not
    /**
     * Set by skip, exit and back paths; unlike isPaused, onStop will not schedule a resume while
     * it is true.
     */
    private boolean isCanceled = false;       // boolean flag to check if activity is canceled
    /**
     * Holds the millis of the last active tick, so a resumed timer starts where the display
     * stopped; it stays 0 until the first active tick runs.
     */
    private long timeRemaining = 0;           // variable to keep track of time remaining when paused
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a countdown that
     * was interrupted by the screen stopping, never one the user paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Spoken by the back arrow and, by its use there, names the preceding step; the other strings
     * describe this step and go to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, apart from the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Defaults to false, so a key that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks the caller until the value is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Orientación vertical
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView infoin = (ImageView) findViewById(R.id.buttonInfoClases); //findViewById
        infoin.setOnClickListener(new View.OnClickListener() { //listener abrir
            @Override
            public void onClick(View view) { //metodo onclick
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; its constructor shows it. isPaused stays true
                // after it closes, so the user must press continue to restart the count.
                new DialogInfoClases6Nivel2Entreno6(P13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        TextView textViewClases = findViewById(R.id.titulo);
        textViewClases.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory before handing it to the view; if opening or
            // reading fails, the view is left with no animation and the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageccc = (ImageView) findViewById(R.id.ejer13);
        imageccc.setImageResource(R.drawable.ic_ejercicios);
        imageccc.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoClase = (LinearLayout) findViewById(R.id.info);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden whatever the nested
        // checks find, and when it is false an ad is requested without reading the other two
        // flags.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }
        else setUpBottomBanner();

        final TextView textView3 = findViewById(R.id.textPausa);
        textView3.setText(R.string.preparate);

        // Find views from layout
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // "40" parses to 40, giving a countdown of 40 * 1000 = 40000 ms.
        final String dur = "40";
        duration = Integer.parseInt(dur);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so its fill shrinks from the opposite
        // side as the count falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialised before the timer starts because onFinish and the button handlers queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Timer Countdown
        long countdownTime = duration*1000;
        // Ticks every 100 ms; start() is called at once, so the count begins as soon as the screen
        // is created.
        countDownTimer = new CountDownTimer(countdownTime, 100){
            @Override
            public void onTick(long millis) {
                // Both flags are checked on every tick; either one set makes this tick the last.
                if (!isPaused && !isCanceled) {
                    // update TextView
                    textView.setText(String.valueOf(millis/1000));
                    // update progressBar
                    int progress = (int) (millis/(duration*10));
                    // Progress is millis / (40*10): at 40000 ms it is 100, at 20000 ms 50, at 399
                    // ms 0; the number shown truncates, so 39999 ms reads 39.
                    progressBar.setProgress(progress);
                    // update timeRemaining
                    timeRemaining = millis;
                } else {
                    // Pausing only sets a flag, so a paused or cancelled run stops here, on the
                    // first tick after the flag is set.
                    cancel(); // stop the timer if paused or canceled
                }
            }

            @Override
            public void onFinish(){
                // Play sound on finish
                if (sharedPref.getBoolean("pito", true)){
                    // "pito" and "voz" default to true, so a new install gets the whistle and the
                    // spoken name.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                // Natural end of the count; it opens the same screen as the right arrow.
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and those below it in the task that share
                // its affinity, so back from the next screen does not return here, unlike the
                // arrows, which only call finish().
                finishAffinity();
            }
        }.start();

        ImageView close1 = (ImageView) findViewById(R.id.buttonClose);
        close1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog first, then pauses; the running timer stops on its next
                // tick while the dialog is open.
                new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the store link through the system chooser; the countdown
                // stays paused afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play sound on press button
                if (sharedPref.getBoolean("voz", true)){
                    // Speaks the resume phrase on every call, including the automatic resume from
                    // onStart when voice is enabled.
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;
                // create a new CountDownTimer to handle the remaining time
                long remainingTime = timeRemaining;
                // Cancels the earlier timer so two timers never tick on the same views, for
                // example when continue is pressed while the count is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but counting from timeRemaining,
                // for example 23400 ms after a pause at 23 seconds shown.
                countDownTimer = new CountDownTimer(remainingTime, 100){
                    @Override
                    public void onTick(long millis) {
                        if (!isPaused && !isCanceled) {
                            // update TextView
                            textView.setText(String.valueOf(millis/1000));
                            // update progressBar
                            int progress = (int) (millis/(duration*10));
                            // duration stays 40, so the bar picks up at the same percentage the
                            // paused timer left, for example 23400 / 400 = 58.
                            progressBar.setProgress(progress);
                            // update timeRemaining
                            timeRemaining = millis;
                        } else {
                            cancel(); // stop the timer if paused or canceled
                        }
                    }

                    @Override
                    public void onFinish(){
                        // Speak the exercise name on finish
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        // Change activity
                        progressBar.setProgress(0);
                        // Leads to the same next screen as the first timer's finish, with the same
                        // flags and speech.
                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the count stops on the next tick, and timeRemaining keeps
                // the value continue will resume from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop from scheduling a resume while this
                // activity is closing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                // Change activity
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skipping forward speaks this step's own name before opening the next screen,
                // just as the natural finish does.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including after a user pause; the countdown stays
        // paused unless resumeOnStart is set.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler so the same flag resets and new timer
            // logic apply to returning from the background.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is marked for automatic resume; a count the user paused or
        // cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, since ticks may not run reliably
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit confirmation and pauses the count.
        new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina{
        /**
         * Builds, wires and shows the dialog in the constructor; callers keep no reference, and
         * the instance only lives through its listeners.
         */
        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back also dismisses it, leaving the count paused
            // as the close buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //findViewById
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() { // cerrar
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() { // salir
                public void onClick(View view) {
                    // isCanceled is set before finish() so any tick still queued cancels rather
                    // than updates the views, and onStop will not mark a resume.
                    isCanceled = true;
                    finish();
                    // Returns to the routine overview activity, started from the application
                    // context after this activity is told to finish.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() { // cerrar
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    // Banner
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, so ads on that device are served as
        // test ads.
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called only when the monthly subscription flag is false; otherwise the banner stays
        // hidden with no request made.
        mBottomBanner.loadAd(adRequestBottom);
        // The listener is empty, so load or close events cause no further action.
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
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The banner field is set from the layout in onCreate, so this check only matters if that
        // view is missing.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the ad view when the activity returns to the foreground; the countdown is
            // resumed separately in onStart.
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroys the ad view with the activity; this runs after finish() from the arrows,
            // the exit dialog or finishAffinity().
            mBottomBanner.destroy();
        }
    }

}

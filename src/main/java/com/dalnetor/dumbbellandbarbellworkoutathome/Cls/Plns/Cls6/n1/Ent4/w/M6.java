/*
 * Runs one timed exercise step of a workout screen. It shows the exercise title, a GIF animation
 * read from assets and a 20-second countdown with a progress bar, then moves on to the next step
 * when the countdown ends. The two flags isPaused and isCanceled are the shared state: pause,
 * dialog, info, share and navigation actions set them, and each CountDownTimer checks them on its
 * 100 ms ticks and cancels itself. Resuming builds a new timer from timeRemaining, which each tick
 * updates. Spoken cues go through TTSManager and a whistle through SoundPool, each switched by a
 * default preference, and a bottom banner ad loads unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.w;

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

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.Clase6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.DialogInfoClases6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Text and asset names for this step, set once in onCreate; ejercicioNext names the following
     * exercise for spoken cues, and ejercicioVideo is only forwarded to the detail screen.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    /**
     * Length of the exercise in seconds (20); the tick handlers divide by duration*10 to turn
     * remaining milliseconds into a progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by pause, info, share, back and close actions, and cleared only by the continue button;
     * a running timer cancels itself on the next tick while it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through previous, next or the dialog's exit button; like
     * isPaused it stops the timer, and it keeps onStop from arming a resume.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last tick; the continue button restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True when onStop interrupted a running countdown, so onStart resumes it by simulating a
     * continue click.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Separate preference file holding the subscription flags keyed by product id; the voice and
     * whistle switches live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a product that was never saved counts as not bought.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit writes synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView finfo = (ImageView) findViewById(R.id.buttonInfoClases);
        finfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Freezes the GIF and raises isPaused so the countdown stops on its next tick
                // while the info dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;
                // show dialog
                DialogInfoClases6Nivel1Entreno4 dialog = new DialogInfoClases6Nivel1Entreno4(M6.this);
            }
        });


        ejercicioName= getResources().getString(R.string.z49);
        ejercicioDesc= getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo= "P7nsub4t6AE";
        ejercicioNext= getResources().getString(R.string.z52);

        ImageView EJ_img = (ImageView) findViewById(R.id.image);
        int resourceImg;
        resourceImg = R.drawable.clases_06;
        EJ_img.setImageResource(resourceImg);

        TextView EJ_titulo = (TextView) findViewById(R.id.titulo);
        EJ_titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole GIF asset into memory for the view; if the asset can't be read the
            // exception is swallowed and the rest of the screen still sets up.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {}

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        int EJ_img6;
        EJ_img6 = R.drawable.ic_tool_8;
        ImageView EJ_img_6 = (ImageView) findViewById(R.id.ejer6);
        EJ_img_6.setImageResource(EJ_img6);

        // click listener for information
        LinearLayout linearLayoutBtnViewDetail = (LinearLayout) findViewById(R.id.info);
        linearLayoutBtnViewDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here also means onStop won't arm a resume, so on return onStart restarts
                // only the GIF and the countdown waits for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                //Pass the data to seperate activity
                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);

            }
        });


        //Initialize shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Fixed at 20 seconds; the first timer therefore runs 20 * 1000 = 20000 ms.
        duration = Integer.parseInt("20");

        //AD
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // BUY SUB
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // HIDE ADLAYOUT
            mBottomBanner.setVisibility(View.GONE);
            // The banner is hidden whenever the monthly flag is true; the biyearly and yearly
            // checks run only inside that branch and only hide it again, so with the monthly flag
            // false the ad loads whatever they hold.
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // HIDE ADLAYOUT
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // HIDE ADLAYOUT
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {  // NO BUY
            setUpBottomBanner();
        }


        ImageView btnContinue = (ImageView) findViewById(R.id.continuar);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are cleared before the new timer exists, otherwise its first tick
                // would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Shadows the seconds field: this local holds remaining milliseconds, while the
                // tick code reaches the field through M6.this.duration.
                long duration = timeRemaining;
                // Cancels any earlier timer so two countdowns never write the same views; pressing
                // continue while running simply restarts from the last tick's value.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing and leaving set isPaused or isCanceled, and the timer stops
                        // itself here within one 100 ms tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division floors the seconds, so 19999 ms shows 19.
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 20 the divisor is 200, so 20000 ms gives 100, 10000 ms
                            // gives 50 and 150 ms gives 0; the value is the share of the full 20
                            // seconds left, not of the resumed span.
                            int progress = (int) (millisUntilFinished / (M6.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues count as on when the "voz" key has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String textFortts = null;
                    textFortts = M6.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textFortts);
                }
            }
        });


        //Initialize pause button
        ImageView btnPlayPause = (ImageView) findViewById(R.id.pausa);
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Only raises the flag; the running timer sees it on its next tick and cancels,
                // and timeRemaining keeps the last value for continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textFortts = null;
                    textFortts = M6.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textFortts);
                }
                isPaused = true;
            }
        });


        //Switch to the Previous screen
        ImageView switchToPrevious = (ImageView) findViewById(R.id.left);
        switchToPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before navigating so the timer cancels on its next tick and
                // onStop doesn't arm a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textFortts = null;
                    textFortts = M6.this.getResources().getString(R.string.pausa);
                    String cText = ejercicioName;
                    ttsManager.initQueue(textFortts + cText);
                }
                // Opens the previous step with no transition animation and finishes this one so it
                // doesn't stay on the back stack.
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Switch to the Next screen
        ImageView switchToNext = (ImageView) findViewById(R.id.right);
        switchToNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textFortts = null;
                    textFortts = M6.this.getResources().getString(R.string.pausa);
                    // Announces the next exercise, the same cue that plays when the countdown
                    // ends.
                    String cText = ejercicioNext;
                    ttsManager.initQueue(textFortts + cText);
                }
                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Finish the exercise
        ImageView cancelWorkout = (ImageView) findViewById(R.id.buttonClose);
        cancelWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building the dialog shows it; the countdown is paused at the same moment, before
                // the user picks anything.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Share app
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Sends a plain-text store link through the system chooser.
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        // Created after the listeners are wired; the listeners only read ttsManager, textView and
        // progressBar when clicked, which happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Local milliseconds, 20 * 1000 = 20000, shadowing the seconds field that the tick code
        // reads as M6.this.duration.
        final long duration = (this.duration*1000);

        // Starts at once; each 100 ms tick updates the label, the bar and timeRemaining until a
        // flag stops it or it reaches onFinish.
        countDownTimer = new CountDownTimer(duration, 100) {

            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (M6.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF on every start, including the first after onCreate, even when the
        // countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the click reuses the continue logic: it clears the flags, builds a timer
            // from timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is recorded for resume; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave directly; it pauses and asks through the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end path of both timer variants: the bar is zeroed, the whistle and voice cues play
     * if "pito" and "voz" are on (both default to on), then the next step opens without animation
     * and this screen finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textFortts = null;
            textFortts = M6.this.getResources().getString(R.string.pausa);
            String cText = ejercicioNext;
            ttsManager.initQueue(textFortts + cText);
        }
        Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //VALIDATE BACK ACTION IN DIALOG
    private class DialogCerrarRutina
    {
        /**
         * The constructor builds the dialog and shows it at its end.
         */
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true); // for close dialog when touch outside
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCrossExercise =(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExitExercise = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinueExercise = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCrossExercise.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until
                    // continue is pressed.
                    dialog.dismiss();
                }
            });

            buttonExitExercise.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Marks the step cancelled, finishes every activity in this task's affinity
                    // and opens the workout's class screen again.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class));
                }
            });

            buttonContinueExercise.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        // Runs only when the monthly flag is false, as decided in onCreate.
        AdRequest adRequest = adBuilder.addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad has no effect on the timer or
        // layout.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is found in onCreate; these overrides forward lifecycle events so it resumes,
        // pauses and is released along with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

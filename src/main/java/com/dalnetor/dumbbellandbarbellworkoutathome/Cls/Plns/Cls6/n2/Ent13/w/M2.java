/*
 * Runs one timed exercise screen: it shows an exercise name, an animated GIF read from assets and
 * a 20-second countdown drawn as seconds text and a rotated progress bar. When the countdown ends
 * the screen moves on to P3. Buttons can pause, resume, jump back to P2 or ahead to P3, open
 * details, share or open an exit dialog. The flags isPaused and isCanceled are shared by every
 * click handler, by onStop and by both timers' ticks, and a tick that sees either flag set cancels
 * its timer. timeRemaining, saved on each running tick, lets a resume start a new timer where the
 * old one stopped. onStop and onStart pair up through resumeOnStart to suspend a running countdown
 * and restart it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.Clase6Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.DialogInfoClases6Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {

    /**
     * Preference file that holds only the subscription flags. The voice and whistle toggles live
     * in the default shared preferences held by sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";    // For AdMob Banner

    private AdView mBottomBanner;

    /**
     * Set to 20 in onCreate. It sets the first timer's length (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration; // in seconds

    private TextView textView;
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    /**
     * Assigned near the end of onCreate. Click handlers can only run after onCreate returns, so
     * they always see it set.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, detail, share, close and back. A timer only notices it on its next tick,
     * which comes within 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen by left, right or the dialog's exit button. Because onStop
     * checks it, leaving never arms resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It is the starting length of each
     * timer made by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when a countdown was running, and cleared in onStart before it resumes.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE. Every read and write here goes to the same PREF_FILE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item never stored reads as false, so without a saved subscription the banner ad is shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit writes synchronously before it returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor =  getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // para mantener orientacion en vertical
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                                        // Pausing here only stops the GIF and sets the flag. The
                                        // countdown resumes only through the continue button, not
                                        // when the dialog closes.
                                        gifImageView.stopAnimation();
                                        isPaused = true;


                        new DialogInfoClases6Nivel2Entreno13(M2.this);
                    }
                }
                                            );

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z15);
        ImageView imEjemplo = findViewById(R.id.image);
        imEjemplo.setImageResource(R.drawable.clases_06);
        TextView textViewName = findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before it is handed to the view. If opening or
        // reading fails, the IOException is ignored and no bytes are set.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejemplo = findViewById(R.id.ejer2);
        ejemplo.setImageResource(R.drawable.ic_tool_8);
        LinearLayout ejercicioinfo = findViewById(R.id.info);
        ejercicioinfo.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(M2.this, DetailActCls.class);
                        intent.putExtra("titulo", title);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gifName);
                        intent.putExtra("video", videoId);
                        startActivity(intent);
                    }
                });

        // Default preferences hold the "voz" and "pito" toggles. Each lookup below treats a
        // missing key as true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds, giving a 20 000 ms first timer.
        duration = Integer.parseInt("20");

        // ADMOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // If any one of the three stored subscription flags is true, the banner is hidden and no
        // ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }

        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                        // Example: paused after a tick reported 12 345 ms, so the new timer runs
                        // 12 345 ms and the first tick shows 12.
                        long timeLimit = timeRemaining;

                        // Resuming cancels the earlier timer and starts a new one from the time the
                        // last tick saved. timeRemaining stays 0 until a first tick has run.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CountDownTimer(timeLimit, 100) {

                            @Override
                            public void onTick(long timeRemainingOnTick) {

                                if (!isPaused && !isCanceled) {
                                    // Integer division gives whole seconds, for example 12 345 /
                                    // 1000 = 12.
                                    textView.setText(String.valueOf(timeRemainingOnTick / 1000));
                                    // With duration 20 the divisor is 200, so 20 000 ms gives 100
                                    // and 10 000 ms gives 50.
                                    progressBar.setProgress((int)(timeRemainingOnTick / (duration * 10)));
                                    timeRemaining = timeRemainingOnTick;
                                }
                                else {
                                    // A paused or canceled timer stops itself here, from inside
                                    // its own tick, on the first tick after the flag changes.
                                    cancel();
                                }
                            }

                            @Override
                            public void onFinish() {

                                onCountdownFinish();
                            }
                        }.start();

                        // The spoken cue is queued only when the "voz" toggle is on or missing.
                        if (sharedPref.getBoolean("voz", true)) {
                            String introText = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(introText);
                        }
                    }
                }
        );

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        if (sharedPref.getBoolean("voz", true)) {
                            String introText = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(introText);
                        }
                        // Set after the cue is queued. The running timer stops on its next tick,
                        // and timeRemaining keeps the last running value for resume.
                        isPaused = true;
                    }
                }
        );

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Both flags stop the current timer's ticks and keep onStop from arming an
                        // automatic resume once the next screen covers this one.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String introText = getResources().getString(R.string.pausa);
                            String nomEjercicio = ejercicioName;
                            ttsManager.initQueue(introText + nomEjercicio);
                        }

                        // Goes back to P2 with no transition animation and finishes this screen,
                        // so it is not kept on the back stack.
                        Intent intent = new Intent(M2.this, P2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
        );

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String introText = getResources().getString(R.string.pausa);
                            // Speaks ejercicioNext, the same text the countdown's finish speaks.
                            String nomEjercicio = ejercicioNext;
                            ttsManager.initQueue(introText + nomEjercicio);
                        }

                        // Leaves for P3, the same screen onCountdownFinish opens.
                        Intent intent = new Intent(M2.this, P3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
        );

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The dialog is created and shown inside its constructor. The pause flag
                        // set next stops the countdown while it is open.
                        new DialogCerrarRutina(M2.this);
                                        gifImageView.stopAnimation();
                                        isPaused = true;
                    }
                }
                                      );

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Sends the store link as plain text through the system chooser.
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share with"));
                    }
                }
                                       );

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);    // Make it counter clockwise
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 * 1000 = 20 000 ms, with a tick every 100 ms.
        long timeLimit = duration * 1000;

        // The first countdown starts as soon as the screen is created, without a press on
        // continue.
        countDownTimer = new CountDownTimer(timeLimit, 100) {

            @Override
            public void onTick(long timeRemainingOnTick) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(timeRemainingOnTick / 1000));
                    progressBar.setProgress((int)(timeRemainingOnTick / (duration * 10)));
                    timeRemaining = timeRemainingOnTick;
                }
                else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which clears both flags, starts a new timer from
            // timeRemaining and queues the voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended. If the user had already paused, the screen comes
        // back still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen, and pauses the countdown.
        new DialogCerrarRutina(M2.this);
                        gifImageView.stopAnimation();
                        isPaused = true;

    }

    /**
     * Called from onFinish of whichever timer ran out. It resets the bar, plays the whistle if
     * "pito" is on, queues the voice cue if "voz" is on, then opens P3 and finishes.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String introText = getResources().getString(R.string.pausa);
            String nomEjercicio = ejercicioNext;
            ttsManager.initQueue(introText + nomEjercicio);
        }

        Intent intent = new Intent(M2.this, P3.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner()
    {
        AdRequest adRequest;
        // Ad requests from DEVICE_ID are marked as coming from a test device.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The banner's pause, resume and destroy follow this activity's lifecycle. They are also
        // forwarded when the banner was hidden for subscribers.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * The constructor alone builds and shows the dialog, and callers do not keep the instance.
     * Because it is an inner class, its buttons can change this activity's flags and finish it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog like the close icon does. None of these
            // resumes the countdown, which waits for the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );

            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Marks the countdown canceled, finishes every activity in this task,
                            // then starts Clase6Nivel2Entreno13.
                            isCanceled = true;
                            finishAffinity();
                            startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno13.class));
                        }
                    }
            );

            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Only dismisses the dialog. isPaused stays true, so the countdown
                            // stays stopped until continue is pressed on the main screen.
                            dialog.dismiss();
                        }
                    }
            );


            dialog.show();
        }
    }

}

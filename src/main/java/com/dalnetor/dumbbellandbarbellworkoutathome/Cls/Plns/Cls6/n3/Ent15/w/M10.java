/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title, an animated GIF
 * from assets and a 35-second countdown with a reversed progress bar, and can speak cues through
 * TTSManager and play a whistle. The flags isPaused and isCanceled are shared by every button and
 * lifecycle callback. The running timer checks them on each 100 ms tick and cancels itself when
 * either is set, while timeRemaining keeps the last running value so the continue button can start
 * a fresh timer from there. The left and right buttons, and the end of the countdown, replace this
 * screen with P10 or P11, and subscription flags in a separate preferences file decide whether a
 * bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.Clase6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.DialogInfoClases6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {

    /**
     * Names the preferences file that holds the subscription flags. It is separate from the
     * default preferences read into sharedPref for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TextView textView;
    private ProgressBar progressBar;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private int duration;
    private AdView mBottomBanner;
    /**
     * Set by pause, info, share, close, back and navigation. The timer reads it on every tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (left, right, exit dialog) so that no later tick updates the
     * views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;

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
     * A missing key reads as false, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String name) {
        return getPreferenceObject().getBoolean(name, false);
    }

    public void saveSubscribeItemValueToPref(String name, boolean val) {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(name, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView infobutton = findViewById(R.id.buttonInfoClases);
        infobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the countdown, but nothing here restarts it when the
                // dialog closes; the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno15 dialogInfoClases6Nivel3Entreno15 = new DialogInfoClases6Nivel3Entreno15(M10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z22);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // These final copies are captured by the listener below and sent as extras under the keys
        // titulo, desc, gif and video.
        final String titu=ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer10);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M10.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise lasts 35 seconds. duration also scales the progress value in every tick.
        String resultCount = "35";
        duration = Integer.parseInt(resultCount);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // If any one of the three subscription flags is true, the banner is hidden; otherwise an
        // ad request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // it is subscribed
            //hide the ads
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last remaining time saved by a running tick. The timer paused
                // earlier is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is built because the paused one cancelled itself. Its ticks repeat
                // the display and progress arithmetic of the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues are on by default when the "voz" setting is absent.
                if (sharedPref.getBoolean("voz", true)) {
                    String move = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(move);
                }
            }

        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String move = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(move);
                }

                // The flag takes effect on the next tick, at most 100 ms later, when the timer
                // cancels itself. timeRemaining keeps the value from the last unpaused tick.
                isPaused = true;
            }

        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Setting both flags makes the running timer cancel itself on its next tick
                // instead of updating the views of a finishing screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String move = getResources().getString(R.string.pausa);
                    final String ejer = ejercicioName;
                    // Speaks the pause phrase followed by the name of this exercise.
                    ttsManager.initQueue(move + ejer);
                }

                // Moves to the previous step P10 with no transition animation and removes this
                // screen from the back stack.
                Intent nextSong = new Intent(M10.this, P10.class);
                startActivity(nextSong);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String move = getResources().getString(R.string.pausa);
                    final String ejer = ejercicioNext;
                    // Announces the next exercise, the same cue spoken when the countdown ends on
                    // its own.
                    ttsManager.initQueue(move + ejer);
                }

                // P11 is also the screen opened when the countdown ends.
                Intent nextSong = new Intent(M10.this, P11.class);
                startActivity(nextSong);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The dialog shows itself from its constructor, so the reference is never used
                // after creation.
                DialogCerrarRutina dialogCerrarrutina = new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown. Returning does not resume it, because onStop finds
                // isPaused already set.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain in the opposite direction as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // ttsManager is created before the first timer starts, so onCountdownFinish and the button
        // handlers can use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 gives 35,000 ms in total, with a tick every 100 ms.
        int seconds = duration * 1000;
        countDownTimer = new CountDownTimer(seconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the shown seconds, so 34,999 ms shows "34". Progress
                    // is 35,000 / (35 × 10) = 100 at the start and 17,500 / 350 = 50 halfway, so
                    // it falls from 100 toward 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only unpaused ticks record the remaining time; a paused or cancelled tick
                    // cancels the timer instead.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start as well as on every return. The GIF restarts even when the
        // countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, which restarts the timer from
            // timeRemaining and speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for automatic resume. One the user
        // had already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once instead of waiting for its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the countdown and asks through the exit dialog.
        DialogCerrarRutina dialogCerrarrutina = new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a dialog with no title and a transparent window background. Its close icon
     * and continue button only dismiss it, which leaves the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled, closes every activity in this task with
                    // finishAffinity, then opens the workout screen Clase6Nivel3Entreno15.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Empties the bar, since the last tick can leave a small nonzero value.
        progressBar.setProgress(0);

        // The whistle is on by default when the "pito" setting is absent.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String move = getResources().getString(R.string.pausa);
            final String ejer = ejercicioNext;
            ttsManager.initQueue(move + ejer);

        }

        // Goes to the same destination as the right button.
        Intent nextSong = new Intent(M10.this, P11.class);
        startActivity(nextSong);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);// load an ad

        // set the ad listener
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // this code is invoked when the ads has been loaded
            }

            @Override
            public void onAdClosed() {
                // this code is invoked when the ad is closed
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume to the banner; onPause and onDestroy below forward their
        // events the same way.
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
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

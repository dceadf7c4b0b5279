/*
 * Runs a timed rest screen before one exercise of a workout sequence: it shows that exercise's
 * name and animated GIF, counts down 60 seconds on a text view and a progress bar, then plays a
 * whistle and/or speaks the exercise name and opens MainActivity7. Pause, info, share, close and
 * back stop the countdown only by setting isPaused, which the running timer sees on its next 100
 * ms tick and then cancels itself. Resume builds a new timer from the last recorded timeRemaining.
 * Left and right jump straight to MainActivity6 or MainActivity7. onStop and onStart pause and
 * then auto-resume a running countdown, and a bottom ad banner loads unless the monthly
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Pause length in seconds; onTick also divides by duration * 10 to turn remaining milliseconds
     * into a 0–100 progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager ttsManager;
    /**
     * Checked by every tick of whichever timer is running; setting it true is how every pause path
     * stops the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set only by the left, right and exit paths, which leave the screen; resume clears it again.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Last millisecond count seen by a tick that was not paused; a resume starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Named preferences file that holds the subscription flags, separate from the default
     * preferences read for sound and voice.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item){
        // An item never saved reads as false, so the banner shows by default.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Name spoken when the left button goes back to the previous exercise; here it is read from
     * the same string as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // workout data
        ejercicio0Name = getResources().getString(R.string.man_m6_4);

        ejercicioName = getResources().getString(R.string.man_m6_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_4);
        ejercicioGif = "man_m6_4.gif";
        ejercicioVideo = "U-Hzliwoxcs";

        // set name of workout
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // set gif of workout
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        try {
            // If the asset cannot be read, the exception is swallowed and the GIF view simply
            // stays empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView iv = (ImageView) findViewById(R.id.ejer7);
        iv.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it fully in the red color.
        iv.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // set picture for next workout
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        // workout data passed to the detail screen
        final String tit = ejercicioName;
        // These final copies are captured by the anonymous click listener below.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // info area opens the workout details
        LinearLayout opclist = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it only continues when the user presses
        // resume.
        opclist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", tit);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is set the banner is hidden, and the
        // biyearly and yearly checks inside repeat the same hiding. A user with only a biyearly or
        // yearly flag gets the ad loaded.
        Boolean hasSubMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (hasSubMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            Boolean hasSubBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (hasSubBiyearly){
                mBottomBanner.setVisibility(View.GONE);
                Boolean hasSubYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (hasSubYearly){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        // set text of pause activity
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // pause duration in seconds
        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60 seconds; the default preferences fetched above are used only for the "pito"
        // and "voz" switches.
        String durationString = "60";
        duration = Integer.parseInt(durationString);

        // initialize progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end as progress falls.
        progressBar.setRotation(180);

        // initialize text view
        textView = findViewById(R.id.timer);

        // get TTS manager instance
        ttsManager = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager();
        // The TTS manager is created once here and reused by every spoken prompt on this screen.
        ttsManager.init(this);

        // calculate total pause time
        final long milliseconds = duration * 1000;

        // info button go to Explanation Dialog List of clases
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the class info dialog pauses the countdown in the same way as the pause button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_7.this);
            }
        });

        // countdown counter
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            // Runs every 100 ms. While the screen is running it updates the seconds label, the bar
            // and timeRemaining; once a pause flag is set, the first tick cancels this timer
            // instead.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down, so 59,999 ms displays as
                    // 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600: 60,000 ms gives 100, 30,000 ms gives 50
                    // and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Because a pause returns early here, timeRemaining keeps the value from the
                    // last unpaused tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // set pause over
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                // "pito" and "voz" both default to true, so a fresh install gets the whistle and
                // the spoken name.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Drawn empty explicitly, since the last tick can leave a small nonzero value.
                progressBar.setProgress(0);

                // Call next workout activity
                Intent myIntent = new Intent(Pause_7.this, MainActivity7.class);
                Pause_7.this.startActivity(myIntent);
                overridePendingTransition(0,0);
                // The next screen is started first. finishAffinity then closes this activity and
                // those beneath it with the same affinity, so back from the next exercise does not
                // return to this pause.
                finishAffinity();
            }
        }.start();


        // close button
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses; dismissing the dialog leaves the countdown
        // paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show dialog info
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share button
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // share app intent
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Sharing pauses the countdown, since the chooser takes the user away from this
                // screen.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // Resume button
        ImageView buttonOk = (ImageView) findViewById(R.id.continuar);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume prompt before restarting, when voice is enabled.
                if (sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared so ticks of the new timer update the screen again, even
                // after a leave path set isCanceled.
                isCanceled = false;

                // A resume starts a fresh timer for what was left, after cancelling the
                // previous one.
                long timeLeft = timeRemaining;

                // Cancels the old timer right away, rather than waiting for it to notice isPaused,
                // so two timers never tick together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: a pause at 34,500 ms leaves timeRemaining at 34,500, so this timer runs
                // 34.5 s and its first tick shows 34 s and progress 57. This onFinish repeats the
                // first timer's onFinish, so a change to one must be made in both.
                countDownTimer = new CountDownTimer(timeLeft, 100) {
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

                    @Override
                    public void onFinish() {

                        // set pause over
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        // Call next workout activity
                        Intent myIntent = new Intent(Pause_7.this, MainActivity7.class);
                        Pause_7.this.startActivity(myIntent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Pause button
        ImageView Pause = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the GIF; the timer cancels itself on its next tick.
        Pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // speech command pause
                if (sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        // Left button
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop pause countdown
                isPaused = true;
                // Both flags are set so the running timer cancels on its next tick and cannot
                // reach onFinish and start MainActivity7 as well.
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // back button
                Intent myIntent = new Intent(Pause_7.this, MainActivity6.class);
                Pause_7.this.startActivity(myIntent);
                overridePendingTransition(0,0);
                // Plain finish here, unlike onFinish, so only this pause screen is closed.
                finish();
            }
        });


        // Right button
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the pause and opens the next exercise at once, with the same flag
        // handling as the left button.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop pause countdown
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // skip next
                Intent myIntent = new Intent(Pause_7.this, MainActivity7.class);
                Pause_7.this.startActivity(myIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground; the countdown restarts only if
        // onStop interrupted it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through the button's click reuses its whole path, including the spoken
            // resume prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused here; one the user had already
        // paused stays paused after onStart, because resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, because ticks may keep arriving
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave right away; it opens the exit confirmation and pauses, the same as the
     * close button.
     */
    @Override
    public void onBackPressed() {
        // show dialog info
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the object itself is
     * not kept.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina (final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets isCanceled before leaving so any tick still pending cancels instead of
                    // updating views.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog; the countdown stays paused until the resume
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads a banner ad; it is called only when the monthly flag is absent.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd and its callbacks do nothing.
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
        // The banner's lifecycle follows the activity's; the null checks cover a call before
        // onCreate assigns the view.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pausing the AdView while the activity is in the background stops its refresh and other
        // work.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // destroy() releases the banner's resources when the activity goes away.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

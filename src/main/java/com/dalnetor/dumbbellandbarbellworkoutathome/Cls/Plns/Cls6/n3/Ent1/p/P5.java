/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts down 40 seconds with a text readout and a progress bar, and
 * then moves on to M5. The countdown state lives in isPaused, isCanceled and timeRemaining: the
 * pause, info, share and close controls set these flags, and the timer's tick callback reads them
 * and cancels itself once paused. The continue control rebuilds a timer from timeRemaining, and
 * onStop and onStart use resumeOnStart to stop a running countdown and restart it through that
 * same control. Sound and voice cues follow the "pito" and "voz" default preferences, and an ad
 * banner is loaded unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.Clase6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.DialogInfoClases6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Name of the preference file that holds subscription flags; it is separate from the default
     * preferences read into sharedPref for the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Opens PREF_FILE in private mode (0) through the application context; both helpers below read
     * and write this same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing subscription record counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so a read that follows sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private SharedPreferences sharedPref;
    /**
     * Full countdown length in seconds; it is also the base of the progress divisor, so it must
     * stay non-zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * isPaused makes the timer cancel itself on its next tick and stops onStop from scheduling a
     * resume; isCanceled marks that the screen is being left; only the continue control clears
     * both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue control restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart to
     * restart it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    /**
     * Name spoken when the user steps back to M4.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks portrait before the layout is set so that rotation does not recreate the screen
        // and its timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and flags a pause; the timer cancels itself on its next
                // tick, and nothing here resumes it, so the user must press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno1 button = new DialogInfoClases6Nivel3Entreno1(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView textview = (TextView) findViewById(R.id.titulo);
        textview.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the whole asset into memory and hands it to the GIF view; if the read fails,
            // the exception is ignored and the view stays empty while the countdown still runs.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with red.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageI = (ImageView) findViewById(R.id.image);
        imageI.setImageResource(R.drawable.clases_06);

        // These copies are taken now, so later changes to the fields would not reach the detail
        // screen opened below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the detail screen; because isPaused is then true, onStop
                // does not set resumeOnStart, so coming back does not restart the countdown on its
                // own.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner: when it is true, the banner is hidden and the
        // nested biyearly and yearly checks can only hide it again; when it is false, the ad loads
        // whatever the other two flags hold.
        boolean getMonthlySubStatusFromPref = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (getMonthlySubStatusFromPref){
            mBottomBanner.setVisibility(View.GONE);
            boolean getBiyearSubStatusFromPref = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(getBiyearSubStatusFromPref){
                mBottomBanner.setVisibility(View.GONE);
                boolean getYearSubStatusFromPref = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(getYearSubStatusFromPref){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }



        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it drains from the opposite end as the
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

            // duration * 1000 is computed as an int and then widened to long; 40 gives 40000 ms,
            // with 100 ms passed as the tick interval.
            long millisInFuture = duration * 1000;
            countDownTimer = new CountDownTimer(millisInFuture, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                    // While paused or canceled, the timer cancels itself instead of updating, so
                    // timeRemaining keeps the value from the last running tick.
                    if(!isPaused && !isCanceled){
                        // Integer division truncates: 39999 ms shows 39, and the final second
                        // shows 0.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // remaining time as a percentage of the full duration
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                        // gives 50 and 399 ms gives 0.
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }


                }
                @Override
                public void onFinish() {

                    // Both cue preferences default to true, so the whistle and voice play unless
                    // they were turned off.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }

                    if (sharedPref.getBoolean("voz", true)) {
                        String textName = ejercicioName;
                        ttsManager.initQueue(textName);
                    }

                    progressBar.setProgress(0);

                    Intent intent = new Intent(P5.this, M5.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    // finishAffinity closes this activity together with the activities below it in
                    // the task that share its affinity, so the stack does not grow with each
                    // exercise screen.
                    finishAffinity();

                }
            }.start();
        


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close-confirmation dialog and pauses; the timer stops on its next tick
                // and stays stopped unless continue is pressed.
                DialogCerrarRutina button = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonCShare = findViewById(R.id.buttonShare);
        buttonCShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown, then offers a fixed store link as plain text through the
                // system chooser.
                isPaused = true;
                String URL= "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT,URL );
                startActivity(Intent.createChooser(share,"Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            
            
            @Override
            public void onClick(View v) {

                // Speaks the continue prompt before resuming; onStart also triggers this listener,
                // so the prompt is heard after returning from the background too.
                if (sharedPref.getBoolean("voz", true)) {
                    String textName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textName);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, otherwise its first tick
                // would cancel it at once.
                isCanceled = false;

                // Restarts from the last recorded remaining time rather than the full duration,
                // and cancels any previous timer first so that two timers do not update the same
                // views.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic; a change to one has to be made
                // in both.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled){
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

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textName = ejercicioName;
                            ttsManager.initQueue(textName);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            
            
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only sets the flag; the running timer sees it on its next tick and cancels
                // itself, leaving timeRemaining at its last value for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textName);
                }

                
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            
            
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled as well stops the timer on its next tick, so its onFinish
                // does not later start M5 after this screen has moved to M4.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textName = ejercicio0Name;
                    ttsManager.initQueue(textName);
                }

                // Goes back to M4 and closes only this activity, unlike the timer's end, which
                // uses finishAffinity.
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
                
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            
            
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textName = ejercicioName;
                    ttsManager.initQueue(textName);
                }

                // Goes on to M5 as the timer's end would, but closes only this activity and plays
                // no whistle.
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
                
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one that follows onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue control, so a countdown interrupted by onStop resumes from
            // timeRemaining, spoken prompt included.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one already paused by a
        // control stays paused when the user comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // The back key opens the close-confirmation dialog instead of leaving the screen directly.
        DialogCerrarRutina button = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog entirely in its constructor, so callers only
     * create it and drop the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed by tapping outside it or by back,
            // and the countdown then stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCancel = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps any further tick from updating and makes the timer cancel
                    // itself; the screen then closes and Clase6Nivel3Entreno1 is started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class));
                }
            });

            // This button only dismisses the dialog; the countdown restarts only through the
            // screen's own continue control.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }


    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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
        // Forwards the activity's resume, pause and destroy to the banner so it follows the
        // screen's lifecycle.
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

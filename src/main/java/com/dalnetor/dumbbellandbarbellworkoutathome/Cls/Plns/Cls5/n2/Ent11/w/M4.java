/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF loaded
 * from the app's assets and a 40-second countdown with a seconds label and a progress bar. A timer
 * ticks every 100 ms and records how much time is left; the pause, info, share and close actions
 * set isPaused so that the running timer cancels itself on its next tick. Continue builds a new
 * timer from the recorded time left. When the countdown ends, or the forward button is pressed,
 * the activity moves to P5, and the back button moves to P4. Spoken cues and a whistle depend on
 * the default preferences "voz" and "pito", and a bottom banner ad loads unless a stored
 * subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.C5N2E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.DialogInfoClases5Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preference file that holds subscription flags. It is separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(M4.PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(M4.PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored, so a user with no saved flag is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String IAP) {
        return getPreferenceObject().getBoolean(IAP, false);
    }
    /**
     * commit() writes to disk synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String IAP, boolean value) {
        getPreferenceEditObject().putBoolean(IAP, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Length of the exercise in seconds. Both timers and the progress formula are derived from it.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * The timers cancel themselves on the next tick when either flag is true. isCanceled marks
     * that the activity is leaving, and isPaused marks a stop that continue can undo.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continue restarts from this value,
     * so if no tick has stored a value yet it is 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart can restart it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Stops the animation and pauses before showing the info dialog. The timer halts at its
        // next tick, within about 100 ms.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno11(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){

        }

        // Final copies are taken so the anonymous listener below captures the values these fields
        // hold at this point.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoPath = ejercicioVideo;

        //tool
        ImageView imageView = findViewById(R.id.ejer4);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejer = findViewById(R.id.info);
        // Pauses, then opens the detail screen with the title, description, GIF asset name and
        // video identifier under the keys the detail activity reads.
        ejer.setOnClickListener( new LinearLayout.OnClickListener(){

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent;
                intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoPath);
                startActivity(intent);
            }
        });

        // The voice and whistle switches come from the default preference store, not from
        // PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracion = "40";
        // Parses the fixed string, giving a duration of 40 seconds and a full countdown of 40000
        // ms.
        this.duration = Integer.parseInt(duracion);

        // Setup ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true. In that case the biyearly and yearly
        // checks can only hide it again. The ad loads only when the monthly flag is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // Continue button
        ImageView buttonContinue = findViewById(R.id.continuar);
        // Resumes after a pause. It clears both flags first, because otherwise the new timer's
        // first tick would cancel it at once, and then starts a fresh timer for timeRemaining
        // milliseconds.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // The old timer is cancelled before it is replaced, so that two timers never
                // update the label and progress at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Integer division by duration*10 gives the remaining share as a
                            // percentage. With duration 40 the divisor is 400, so 40000 ms gives
                            // 100, 20000 ms gives 50 and 399 ms gives 0.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues are on unless "voz" has been stored as false.
                if(sharedPref.getBoolean("voz", true)) {
                    String speakString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakString);
                }

            }
        });

        // pause button
        ImageView buttonPause = findViewById(R.id.pausa);
        // Only sets isPaused, without cancelling the timer directly. The timer sees the flag on
        // its next tick and cancels itself, while timeRemaining keeps the last running value.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String speakString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakString);
                }
                isPaused = true;

            }
        });

        // back button
        ImageView buttonLeft = findViewById(R.id.left);
        // Setting both flags makes any pending tick cancel the timer before this activity
        // finishes, so its finish callback cannot also start P5.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String speakString = getResources().getString(R.string.pausa) + ejercicioName ;
                    ttsManager.initQueue(speakString);
                }

                // A zero transition removes the animation between steps, and finish() removes this
                // step from the back stack.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // forward button
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String speakString = getResources().getString(R.string.pausa) + ejercicioNext ;
                    ttsManager.initQueue(speakString);
                }

                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // close button
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. Closing the dialog does not resume the timer, so the
        // user has to press continue.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = M4.this;
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the exercise, then offers a plain-text link through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // set up progress
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite end as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created here, before the initial timer starts. Clicks cannot run
        // before onCreate returns, so the listeners above always find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Integer arithmetic: 40 * 1000 = 40000 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Same tick logic as in continue: it updates the label, for example 39950 ms shows
                // "39", updates the progress, and stores the time left while running.
                if(!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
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
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A dialog that is shown as soon as it is constructed, so callers only need to call new. It
     * offers to leave the routine or to stay, and staying does not resume the timer.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity() closes this activity and those below it with the same
                    // affinity, then the routine overview C5N2E11 is started. The isCanceled flag
                    // stops any tick that is still pending.
                    isCanceled = true;
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N2E11.class);
                    startActivity(intent);
                }
            });

            // Both the close icon and the continue button only dismiss the dialog. isPaused stays
            // true.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Called when the countdown reaches zero. It empties the bar, whistles unless "pito" is stored
     * as false, speaks the pause prefix plus the next exercise's name, and then replaces this step
     * with P5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String speakString = getResources().getString(R.string.pausa) + ejercicioNext ;
            ttsManager.initQueue(speakString);
        }
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner. The
     * listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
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
        // mBottomBanner is assigned in onCreate from findViewById. The null check skips the banner
        // if it was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /** Called when leaving the activity  */
    @Override
    public void onPause() {
        super.onPause();
        // The banner's pause, resume and destroy calls follow the activity lifecycle so that the
        // ad view stops and releases its work with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /** Called before the activity is destroyed  */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

/*
 * Runs one timed exercise step of a workout session. It shows the exercise name and an animated
 * GIF read from assets, counts down 40 seconds on a label and a progress bar, and then moves on to
 * M9. The user can pause and resume, step back to M8 or forward to M9, open a detail screen or an
 * info dialog, share a link, or leave through a confirmation dialog that opens C5N2E6. Pausing
 * relies on the shared isPaused and isCanceled flags: each tick checks them and cancels its own
 * timer, and timeRemaining keeps the last value so the resume button can start a fresh timer from
 * there. onStop and onStart reuse that path, and sound cues follow the "pito" and "voz" settings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown and pause state that the click listeners, timer callbacks and lifecycle
 * methods of this class all read and change.
 */
public class P9 extends AppCompatActivity {

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds, set to 40 in onCreate; both timers also divide by it to
     * scale the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that halts the countdown; a running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned by skipping or exiting, so onStop does not schedule a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as last seen by a running tick; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart when it
     * resumes it.
     */
    private boolean resumeOnStart = false;

    /**
     * Name spoken when the user steps back to M8.
     */
    String ejercicio0Name;

    /**
     * Name, description, asset GIF file name and video id of this exercise; the last four are
     * handed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    /**
     * Registered on the ad request as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /*
     *  BEGIN
     *  SHARED PREFERENCES
     *  TO CHECK AD FREE OR NOT
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is private mode; any code opening the same file name shares these flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A key that was never stored reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        boolean chk = getPreferenceObject().getBoolean(itemKey, false);
        return chk;
    }
    /**
     * commit writes at once and blocks; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref( String itemKey, boolean isEnalbed) {
        getPreferenceEditObject().putBoolean(itemKey, isEnalbed).commit();
    }
    /*
     *  END
     *  SHARED PREFERENCES
     *  TO CHECK AD FREE OR NOT
     */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused, so the next tick cancels the timer; only the
                // continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(P9.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory; on IOException the view stays empty and the
            // countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // IO Error
        }

        ImageView ejer = findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it fully red.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clase5 = findViewById(R.id.image);
        clase5.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown halts while the detail screen is open and waits for the continue
                // button.
                Intent i = new Intent(P9.this, DetailActCls.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video", video );
                startActivity(i);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is false the banner loads, and when it is true
        // the banner is hidden, which the biyearly and yearly checks below leave unchanged.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        }
        else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time="40";

        duration = Integer.parseInt(time);
        progressBar  = findViewById(R.id.progressBar);

        // Turned half a circle so the bar drains from the opposite side as the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Must be initialised here because listeners and the timer queue speech on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds give 40000 ms.
        long durationMiliseg = duration * 1000;


        countDownTimer = new CountDownTimer(durationMiliseg, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Example: with 39500 ms left the label shows 39, because integer division drops
                // the fraction.
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration * 10 maps the run onto 100 to 0: 40000 / 400 = 100,
                    // 20000 / 400 = 50, 399 / 400 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }
                else {
                    // The timer stops itself here, so a pause takes effect within about one 100 ms
                    // step and timeRemaining keeps the last running value.
                    cancel();
                }


            }

            @Override
            public void onFinish() {

                // Both sound settings default to on when never stored.
                if(sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true))
                {
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text2);
                }

                progressBar.setProgress(0);

                // finishAffinity also closes the activities below this one in the task, so back
                // from M9 does not return here.
                Intent ficha9Activity = new Intent(P9.this, M9.class);
                startActivity(ficha9Activity);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();




        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens while the same click also pauses the countdown.
                new DialogCerrarRutina( P9.this );
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through the system chooser; the countdown stays paused
                // afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spoken resume cue is skipped when "voz" is off.
                if(sharedPref.getBoolean("voz", true))
                {
                    String text2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text2);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long durationm = timeRemaining;

                // Cancelling the old timer prevents two timers from both ticking and both starting
                // M9.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only the remaining time, but progress still divides by the
                // full duration; resuming at 25000 ms shows 62 and keeps falling to 0 instead of
                // restarting at 100.
                countDownTimer = new CountDownTimer(durationm, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }
                        else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer's finish, this one plays the whistle when "pito" is
                        // on and speaks the name when "voz" is on.
                        if(sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true))
                        {
                            String text2 = ejercicioName;
                            ttsManager.initQueue(text2);
                        }

                        progressBar.setProgress(0);

                        Intent n9 = new Intent(P9.this, M9.class);
                        startActivity(n9);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });


        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Unlike the info, detail and share buttons, pausing here also speaks a cue.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    String textPausado = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPausado);
                }

            }
        });


        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels itself and onStop does not schedule a
                // resume.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    String text0 = ejercicio0Name;
                    ttsManager.initQueue(text0);
                }

                Intent n7 = new Intent(P9.this, M8.class);
                startActivity(n7);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the timer's finishAffinity.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same jump as when the timer ends, but without the whistle.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text2);
                }

                Intent n9 = new Intent(P9.this, M9.class);
                startActivity(n9);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    @Override protected void onStart(){
        super.onStart();
        // The GIF restarts here. A countdown paused by onStop resumes; one the user paused stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, so resuming also speaks the continue cue
            // and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop(){
        super.onStop();
        // Only a running countdown is interrupted; one the user paused or abandoned keeps its
        // state.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina( P9.this );
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Inner class whose constructor builds and shows the exit dialog; its listeners change the
     * outer activity's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina( Context context ) {
            final Dialog dialog = new Dialog( context );
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            dialog.setCancelable( true );
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
            dialog.setContentView( R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing and continuing only dismiss the dialog; the countdown stays paused until the
            // continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so onStop does not schedule a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E6.class));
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


    private void setUpBottomBanner() {

        // Builds the ad request with the test device registered.
        final AdRequest adRequest = new AdRequest.Builder()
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
        // Forwards the lifecycle to the banner view; the null check covers calls before onCreate
        // assigns it.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {

        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Releases the banner's resources with the activity.
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

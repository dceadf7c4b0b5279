/*
 * A ten-second "get ready" screen shown before one giant-set exercise. onCreate loads the exercise
 * text and its animated GIF from assets, hides the bottom banner or loads an ad depending on saved
 * subscription flags, and starts a countdown that ticks every 100 ms. The buttons stop the
 * countdown by setting the shared isPaused and isCanceled flags: the next tick sees a flag and
 * cancels the timer. The continue button then builds a new timer from timeRemaining. When a timer
 * finishes it may whistle and speak the exercise name, then opens MainActivity18 and calls
 * finishAffinity. onStop pauses a running countdown, and onStart resumes it by clicking the
 * continue button from code.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    /**
     * Default shared preferences, read only for the "pito" (whistle) and "voz" (voice) flags; both
     * count as true when never saved.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a tick that ran while not paused; the continue button
     * restarts the countdown from this value. It holds 0 until the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * The timer currently counting; the continue handler replaces it with a new instance each
     * time.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was still running, so onStart resumes only a countdown
     * the app stopped itself, never one the user paused.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * Name of a private preferences file (mode 0) holding the subscription booleans. It is
     * separate from the default preferences used for the sound flags.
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
     * Returns false for an item that was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);

    }

    /**
     * commit() writes synchronously and blocks the calling thread until the flag is on disk.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the previous exercise, spoken when the left arrow goes back to MainActivity17.
        ejercicio0Name = getResources().getString(R.string.man_m2_4);
        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif = "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";

        TextView titulo1 = (TextView) findViewById(R.id.titulo);
        titulo1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before it is handed to the view; an IOException is
        // swallowed, leaving the view without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer18 = (ImageView)findViewById(R.id.ejer18);
        ejer18.setImageResource(R.drawable.ic_ejercicios);
        ejer18.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the detail screen opens makes the next tick cancel the timer;
                // only the continue button restarts it.
                isPaused = true;
                Intent intent2 = new Intent(Pause_18.this, DetailActCls.class);
                intent2.putExtra("titulo", titulo );
                intent2.putExtra("desc", desc );
                intent2.putExtra("gif", gif );
                intent2.putExtra("video", video );
                startActivity(intent2);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // checks just hide it again. When it is false, an ad loads even if the biyearly or yearly
        // flag is true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; millisInFuture below becomes 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar visibly drains as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_18.this);

        // The int product is computed first and then widened to long; 10 * 1000 fits easily.
        final long millisInFuture = duration * 1000;

        ImageView getInfoImageView = (ImageView) findViewById(R.id.buttonInfoClases);
        getInfoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_18.this);
            }
        });

        countDownTimer = new CountDownTimer( millisInFuture, 100 ){
            public void onTick ( long millisUntilFinished ){
                // Setting isPaused or isCanceled makes the timer cancel itself on its next tick,
                // within 100 ms. onFinish then never runs.
                if (!isPaused && !isCanceled) {
                    textView.setText( String.valueOf( millisUntilFinished / 1000 ) );
                    // Divides by duration * 10 (100 ms here), so progress runs from 100 down to 0:
                    // 10000 ms gives 100, 4500 ms gives 45.
                    int progress = (int) ( millisUntilFinished / ( Pause_18.this.duration * 10 ) );
                    progressBar.setProgress( progress );
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }
            public void onFinish(){
                // The whistle and the spoken next-exercise name are each skipped when their flag
                // is saved as false.
                if ( sharedPref.getBoolean( "pito", true ) ) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if ( sharedPref.getBoolean( "voz", true ) ) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue( toSpeak );
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_18.this, MainActivity18.class);
                startActivity( i );
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so Back
                // from MainActivity18 cannot return to this pause.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_18.this);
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
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( sharedPref.getBoolean( "voz", true ) ) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue( toSpeak );
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                final long millisInFuture = timeRemaining;
                // Cancels the old timer so two timers cannot tick at once and both run onFinish,
                // which would start MainActivity18 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer( millisInFuture, 100 ){
                    public void onTick ( long millisUntilFinished ){
                        if (!isPaused && !isCanceled) {
                            textView.setText( String.valueOf( millisUntilFinished / 1000 ) );
                            // Same progress formula as the first timer, so the bar continues from
                            // where it stopped: 4500 ms left still shows 45.
                            int progress = (int) ( millisUntilFinished / ( duration * 10 ) );
                            progressBar.setProgress( progress );
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }
                    public void onFinish(){
                        if ( sharedPref.getBoolean( "pito", true ) ) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue( toSpeak );
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity( i );
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pauseImageView = (ImageView) findViewById(R.id.pausa);
        pauseImageView.setOnClickListener(new View.OnClickListener() {
            // Sets only isPaused. The timer stops within one tick, and timeRemaining keeps the
            // last shown value for the continue button.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if ( sharedPref.getBoolean( "voz", true ) ) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue( toSpeak );
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled stops any remaining tick. It also makes onStop skip setting
                // resumeOnStart, because the flags are already set when this activity stops.
                isPaused = true;
                isCanceled = true;
                String toSpeak = ejercicio0Name;
                if ( sharedPref.getBoolean( "voz", true ) ) {
                    ttsManager.initQueue( toSpeak );
                }
                Intent i = new Intent(Pause_18.this, MainActivity17.class);
                startActivity( i );
                overridePendingTransition(0, 0);
                // finish() rather than finishAffinity(), so only this screen is removed before
                // MainActivity17 shows.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest: the same flags as the left arrow stop the timer, and
                // MainActivity18 opens at once without the whistle.
                isPaused = true;
                isCanceled = true;
                String toSpeak = ejercicioName;
                if ( sharedPref.getBoolean( "voz", true ) ) {
                    ttsManager.initQueue( toSpeak );
                }
                Intent i = new Intent(Pause_18.this, MainActivity18.class);
                startActivity( i );
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the GIF animates again after returning from
        // the detail, share or dialog screens.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a resume after the app returns also speaks the
            // sn_weiter string when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped here and marked for resuming; a user
        // pause or a cancel stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, because ticks may not arrive
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: it pauses the countdown and asks for confirmation through
        // the close dialog.
        new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once. The close and continue buttons only dismiss
     * it and leave isPaused true, so the countdown stays stopped until the screen's continue
     * button is tapped.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets isCanceled before leaving so any pending tick cancels the timer instead
                    // of running onFinish. The screen then opens Clase8ActivityEntreno7.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno7.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Called from onCreate only when the monthly subscription flag is false; both listener
     * callbacks are empty, so load and close events have no effect.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwards the lifecycle to the AdView so a loaded banner refreshes only while the screen
        // is in the foreground. This happens even when the banner was hidden and no ad was
        // requested.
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
            // Releases the AdView's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}

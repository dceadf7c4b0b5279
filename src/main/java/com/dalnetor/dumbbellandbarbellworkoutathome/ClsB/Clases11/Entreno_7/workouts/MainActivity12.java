/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets and counts down 35 seconds with a text readout and a progress bar, then plays a
 * whistle, optionally speaks a prompt and moves to the next screen. Play, pause, the left and
 * right arrows, info, share and a close dialog all work through two shared flags, isPaused and
 * isCanceled. The running CountDownTimer checks these flags on each tick and cancels itself once
 * either is set, while timeRemaining keeps the last tick so play can restart from it. A bottom ad
 * banner loads only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    //-----------------------------------------------//////////SHARED PREFERENCES//////////////---------------------------------------//
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. This named file holds only the subscription flags; the
        // voice and whistle switches are read from the default preferences file in onCreate.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        // Each call builds a fresh editor, so every save gets its own edit session.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so the banner is shown until a subscription
        // flag is saved as true.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread, and its boolean result is ignored
        // here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //AdMob
    private AdView mBottomBanner;

    // text-speech
    private TTSManager ttsManager = null;
    /**
     * Kept as a field because several listeners and the lifecycle methods start and stop the
     * animation.
     */
    private GifImageView gifImageView;
    /**
     * Set by every control that leaves or interrupts the countdown; the running timer reads it on
     * its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left for good, so onStop will not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every tick that is not paused, so it always holds the last shown remaining time
     * for play to resume from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart can restart it by
     * simulating a press of play.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private ProgressBar progressBar;

    private TextView textView;

    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds; it sets the starting time and the divisor used for
     * progress.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";
        ejercicioNext = getResources().getString(R.string.barra_m3_4);

        ImageView imageClases = (ImageView) findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_b_15);
        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory before it is handed to the view. If the asset is
            // missing or unreadable, the view stays empty and onCreate carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // The anonymous click listener below captures these final locals and passes them as extras
        // to the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageclases12 = (ImageView) findViewById(R.id.ejer12);
        imageclases12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejercicioinfo = (LinearLayout) findViewById(R.id.info);
        ejercicioinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused here stops the countdown, and when this screen stops, onStop
                // sees it already paused and does not arrange a resume. The user has to press play
                // again after coming back.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailActClsIntent = new Intent(MainActivity12.this, DetailActCls.class);
                detailActClsIntent.putExtra("titulo", titulo);
                detailActClsIntent.putExtra("desc", desc);
                detailActClsIntent.putExtra("gif", gif);
                detailActClsIntent.putExtra("video", video);
                MainActivity12.this.startActivity(detailActClsIntent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds, so the first timer below runs for 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        ImageView ejercicios = (ImageView) findViewById(R.id.buttonInfoClases);
        ejercicios.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog object is not kept; its constructor builds and shows the dialog
                // itself.
                new DialogInfoClase15(MainActivity12.this);
            }
        });

        //AdMode//////////////////////////////////////////////////////////////
        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() { //Play
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick. For example, pausing with 12300 ms left starts a new
                // 12300 ms timer, and the display shows 12.
                final long millis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {    // Timer
                    public void onTick(long millisUntilFinished) {
                        // A pause or leave request only takes effect on the next tick, up to 100
                        // ms later, when this timer cancels itself. Each press of play cancels the
                        // earlier timer before it starts a new one.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);

                            // The divisor is duration * 10 = 350, which maps the remaining time
                            // onto 0 to 100: 35000 / 350 = 100 and 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();
                // The "voz" preference defaults to true, so spoken prompts play unless it has been
                // stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String wordsAudio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(wordsAudio);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() { //Pausa
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The spoken prompt plays at once, but the timer only stops on its next tick after
                // isPaused is set.
                if (sharedPref.getBoolean("voz", true)) {
                    String wordsAudio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(wordsAudio);
                }
                isPaused = true;
            }
        });

        ImageView menuleft = (ImageView) findViewById(R.id.left);
        menuleft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and onStop will not
                // arrange a resume after finish().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String start = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(start + name);
                }

                // The left arrow goes to Pause_12, while the right arrow and the natural end of
                // the countdown both go to Pause_13.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                MainActivity12.this.startActivity(intent);
                // Passing 0 for both animations shows the new screen with no transition.
                overridePendingTransition(0, 0);
                MainActivity12.this.finish(); // Call once you redirect to another activity

            }
        });

        ImageView menuright = (ImageView) findViewById(R.id.right);
        menuright.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String start = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(start + name);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                MainActivity12.this.startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity12.this.finish(); // Call once you redirect to another activity

            }
        });

        ImageView volver = (ImageView) findViewById(R.id.buttonClose);
        volver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The order of these calls does not matter to the timer, because it only reads
                // isPaused on its next tick.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is a fixed store listing link for this app, sent through a
                // system chooser.
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar from the opposite end, so the fill shrinks from
        // that side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before any click can reach a listener, and those listeners read the field only
        // when clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, with ticks every 100 ms, so the countdown starts as soon as the
        // screen opens.
        long millis = duration * 1000;

        countDownTimer = new CountDownTimer(millis, 100) {    // Timer
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction, so 34999 ms shows as 34.
                    textView.setText("" + millisUntilFinished / 1000);

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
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
        // This runs on the first start as well, where it restarts the animation that onCreate
        // already began.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a press of play restarts the countdown from timeRemaining, together with
            // the spoken resume prompt when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // A resume is only arranged when the countdown was actually running. A countdown that was
        // paused by the user or canceled stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceling here stops the timer at once instead of waiting for the next tick to
            // notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    //Boton Volver CUADRO DIALOGO///////////////////////////////////////////////
    @Override
    public void onBackPressed() {

        // The back key never leaves the screen directly; it only opens the confirmation dialog and
        // pauses the countdown.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            // Everything is built and shown inside the constructor, so creating the object is
            // enough to display the dialog.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog can be canceled, tapping outside it or pressing back dismisses
            // it, just like the close and continue buttons. None of these restart the timer, so
            // play must be pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); //cierrar cuadro

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isCanceled is set before finish() so that onStop does not arrange a
                        // resume, and the paused timer stays stopped.
                        isCanceled = true;
                        MainActivity12.this.startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno7.class));
                        dialog.dismiss();
                        finish();
                    }
                });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss(); //cerrar cuadro
                }
            });

            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Drawn at 0 here because the last tick may have left the bar slightly above empty.
        progressBar.setProgress(0);
        // The whistle follows the "pito" preference, which defaults to true when unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String start = getResources().getString(R.string.pausa);
            // The prompt names the following exercise, the same one the right arrow announces.
            String name = ejercicioNext;
            ttsManager.initQueue(start + name);
        }

        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        MainActivity12.this.startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this screen, so going back from the next screen does not return to it.
        MainActivity12.this.finish(); // Call once you redirect to another activity
    }

    //BottomBanner//////////////////////////////////////////////////////////////////////////////////////////////////////////-
    private void setUpBottomBanner() {


        // The request registers DEVICE_ID as a test device with the ads library.
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)

                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loading has started, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    //-----------------------------------------------//////////ADMOB//////////////---------------------------------------//

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner's own pause and resume are tied to the activity lifecycle. They are
            // separate from the workout countdown, which onStop handles.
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
            mBottomBanner.destroy();
        }
    }

}

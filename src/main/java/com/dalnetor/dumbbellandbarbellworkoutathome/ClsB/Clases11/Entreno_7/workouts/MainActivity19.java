/*
 * Runs one timed exercise of a workout. It shows the exercise title and an animated GIF, counts
 * down 35 seconds on a text label and a progress bar, and then opens the next rest screen. A
 * CountDownTimer drives the display, and the shared flags isPaused and isCanceled let any button
 * stop it, because each tick checks them and cancels the timer once either is set. Resuming builds
 * a fresh timer from timeRemaining, which the ticks keep current, and onStop/onStart pause and
 * resume the count when the screen is left and re-entered. A banner ad is shown unless a monthly
 * subscription flag is stored true, and spoken cues and a whistle follow the default preferences
 * "voz" and "pito".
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {


    /**
     * Started and stopped by most buttons and by onStart/onStop, so the animation follows the
     * pause state of the countdown.
     */
    private GifImageView gifImageView;

    /**
     * Set once in onCreate. ejercicioName and ejercicioNext are spoken after the pause prefix when
     * the user moves to a rest screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds. It sets the timer length (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;

    private AdView mBottomBanner;

    /**
     * Created in onCreate after the listeners are registered. Click handlers and onCountdownFinish
     * queue speech on it.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set true by every action that halts the count. The running timer sees it on its next tick
     * and cancels itself. Only the resume handler sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise through left, right or exit. Like isPaused, it is cleared only
     * by the resume handler.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick, so a resume continues within one 100 ms
     * tick of where the count stopped. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running count, so that onStart restarts it. A count the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER"; //Test Device


    /**
     * Separate store for subscription flags, distinct from the default preferences that hold the
     * voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context keeps the store independent of this
     * activity instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeID) {
        return getPreferenceObject().getBoolean(subscribeID, false);
    }

    /**
     * commit writes synchronously before returning, so a read right after it sees the new value.
     */
    public void saveSubscribeItemValueToPref(String subscribeID, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(subscribeID, isSubscribed).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the orientation fixed, turning the device does not recreate the activity, which
        // would run onCreate again and start a new full-length timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";
        ejercicioNext = getResources().getString(R.string.man_m3_21);

        ImageView mImgView = findViewById(R.id.image);
        mImgView.setImageResource(R.drawable.clases_b_15);

        TextView txtName = findViewById(R.id.titulo);
        txtName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF from assets into memory. On IOException the catch leaves the
            // view without an image and the rest of the screen still sets up.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif)); // gif in assets folder
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies captured by the info listener, holding the values as they are at this
        // point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        ImageView mTools = findViewById(R.id.ejer19);
        mTools.setImageResource(R.drawable.ic_tool_8);


        LinearLayout mButtonDet = findViewById(R.id.info);
        mButtonDet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer cancels itself on its next tick. Because isPaused is already true when
                // onStop runs, the count stays paused on return until the user taps resume.
                isPaused = true;//pausa la iteración millis
                Intent i = new Intent(MainActivity19.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duraString = "35";

        // 35 seconds, which gives a 35000 ms timer below.
        duration = Integer.parseInt(duraString); // duración en segundos

        ImageView mbuttonInfoClases = findViewById(R.id.buttonInfoClases);
        mbuttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(MainActivity19.this);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);


        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // nested biyearly and yearly checks only hide it again. When it is false, ads are
        // requested whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }

            }
        }

        else {

            setUpBottomBanner();

        }


        ImageView MbuttonResume = findViewById(R.id.continuar);
        MbuttonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer before replacing it, so two timers never update the
                // label and bar together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than the full duration, so a pause keeps the
                // elapsed time.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing the remaining ms by duration * 10 gives a percentage of the
                            // full 35 s, for example 17500 / 350 = 50. The resumed timer uses the
                            // same divisor, so the bar continues from the same level.
                            int proSec = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(proSec);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick after a pause cancels the timer, so the label keeps the last
                            // value shown before the pause.
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();


                // "voz" defaults to true, so spoken cues play unless the setting is stored false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView mbuttonPause = findViewById(R.id.pausa);
        mbuttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                // The timer is not cancelled here. It stops on its next tick when it sees this
                // flag.
                isPaused = true;

            }
        });

        ImageView mbuttonLeft = findViewById(R.id.left);
        mbuttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;//pausa la iteración millis
                // Setting both flags stops the timer. The activity is then replaced by Pause_19
                // with no transition animation, and finish removes it from the back stack.
                isCanceled = true;//cancela la iteración millis

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity19.this.ejercicioName;
                    // The pause string and the name are joined with no separator.
                    ttsManager.initQueue(pausa + ejercicioName);
                }
                Intent i = new Intent(MainActivity19.this, Pause_19.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView mbuttonRight = findViewById(R.id.right);
        mbuttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;//pausa la iteración millis
                isCanceled = true;//cancela la iteración millis

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity19.this.ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext);
                }
                // Same sequence as the left button, but it opens Pause_20, the screen that the
                // finished countdown also opens.
                Intent i = new Intent(MainActivity19.this, Pause_20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView mbuttonClose = findViewById(R.id.buttonClose);
        mbuttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog's close and continue buttons only dismiss it, so the count stays
                // paused until resume is tapped.
                new MainActivity19.DialogCerrarRutina(MainActivity19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        /* Accion para Compartir entreno */
        ImageView buttonS = findViewById(R.id.buttonShare);
        buttonS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares a fixed store link as plain text through the system chooser.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as progress falls from 100
        // toward 0.
        progressBar.setRotation(180);


        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // Must be set up before the timer starts, because onCountdownFinish and the handlers queue
        // speech on it.
        ttsManager.init(this);


        // 35000 ms with 100 ms ticks. The label shows whole seconds by integer division, for
        // example 34950 / 1000 = 34.
        countDownTimer = new CountDownTimer(duration * 1000, 100 ) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int proSec = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(proSec);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start. When resumeOnStart is set, performClick runs the
        // full resume handler, including its voice cue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count (neither flag set) is marked for resume. Here the timer is
        // cancelled directly instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Builds and shows the confirm dialog inside its constructor, so callers only need to
     * construct it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops the timer on its next tick. The user then returns
                    // to Clase11ActivityEntreno7, and this screen finishes.
                    isCanceled = true;//cancela la iteración millis
                    Intent myIntentT = new Intent(getApplicationContext(), Clase11ActivityEntreno7.class);
                    MainActivity19.this.startActivity(myIntentT);
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * super is not called, so back never leaves the screen directly. It pauses the count and opens
     * the same confirm dialog as the close button.
     */
    @Override
    public void onBackPressed() {
        new MainActivity19.DialogCerrarRutina(MainActivity19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from both the initial and the resumed timers. It sets the bar to 0, optionally
     * whistles ("pito" defaults to true), announces the next exercise, and replaces this screen
     * with Pause_20.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext = MainActivity19.this.ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        Intent i = new Intent(MainActivity19.this, Pause_20.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();

    }

    /**
     * Called only when the monthly flag is false. Requests from the device id given to
     * addTestDevice are marked as test requests.
     */
    private void setUpBottomBanner() {
        //requesting an ad from AdMob
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        // The listener is attached after loadAd. Both of its callbacks are empty, so ad events
        // change nothing on this screen.
        mBottomBanner.loadAd(request);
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
        // mBottomBanner is assigned in onCreate, and it is paused and resumed here even while
        // hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * BANNER LIFECYCYLE IS MAINTAINED FROM HERE
     */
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
        // Releases the banner when the activity is destroyed, after the timer screen has finished
        // or been closed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}

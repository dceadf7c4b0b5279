/*
 * Runs one timed exercise step: it shows the exercise title and an animated GIF read from assets,
 * then counts down 40 seconds on a text view and a progress bar. When the countdown ends it
 * whistles and speaks as the default preferences allow, then moves on to M3. Three shared fields
 * tie the controls together: isPaused, isCanceled and timeRemaining. Actions that halt the
 * countdown only set these flags, the running timer cancels itself on its next tick, and the
 * continue button builds a fresh timer from timeRemaining. onStop and onStart reuse that continue
 * path to resume after the screen is left, and a bottom banner ad loads unless the monthly
 * subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.DialogInfoClases6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {


    /**
     * Name of the private preferences file that holds subscription flags, read and written through
     * the helpers below. It is separate from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used by both timers' onTick as the base for scaling the
     * progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts or leaves the countdown; the timer only notices it on its
     * next tick.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned for good, so onStop does not arrange a resume and any
     * pending tick cancels the timer.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; the continue button restarts from this value, so at
     * most about one 100 ms tick is replayed after a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halted a running countdown because the screen was left; onStart
     * consumes it and clears it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Spoken by the left button before it switches to M2.
     */
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;

    /**
     * Mode 0 is Context.MODE_PRIVATE; a missing key reads as false in
     * getSubscribeItemValueFromPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor; after it closes the countdown
                // stays paused until the continue button is pressed.
                new DialogInfoClases6Nivel2Entreno6(P3.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z02);
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory for the view; a failed read is caught and
            // ignored, so the countdown still starts without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        ImageView ejer3=(ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView im = (ImageView) findViewById(R.id.image);
        im.setImageResource(R.drawable.clases_06);

        // Final locals captured by the info listener; they hold the values set just above.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener((new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        }));


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again. When it is false or absent, the banner ad
        // is loaded whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);


            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);


                }
            }
        }
        // Sino muestro...
        else {
            setUpBottomBanner();

        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" setting, which gates the whistle, and the "voz"
        // setting, which gates speech; both count as on when missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        int timer1 = 40;
        // Converting to a string and back leaves the value at 40.
        duration = Integer.parseInt(String.valueOf(timer1));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Set rotation angle to make it right-to-left
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 40 seconds becomes 40000 ms, ticked every 100 ms.
        long millisInFuture = (long) duration * 1000; // Calculate total duration in milliseconds
        long countDownInterval = 100; // Update interval in milliseconds

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the remaining milliseconds onto 0–100: at
                    // 40000 ms it gives 40000 / 400 = 100, and halfway it gives 20000 / 400 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Percentage of the total time left
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing works by letting the next tick cancel the timer, so timeRemaining
                    // keeps the value from the previous tick for the continue button.
                    cancel(); // Cancel the timer if paused or canceled
                }
            }

            public void onFinish() {
                // Play sound if sound preference is true
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Play message if sound voice preference is true
                if (sharedPref.getBoolean("voz", true)) {
                    String nextExercise = ejercicioName; // Get the next exercise
                    ttsManager.initQueue(nextExercise); // Initialize TTS with the next exercise name
                }
                progressBar.setProgress(0); // Reset progress bar
                // Proceed to the next exercise
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }


        };
        countDownTimer.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The dialog is built and shown before the pause flag is set; the tick that
                // follows still sees isPaused and cancels the timer.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the continue phrase only when the voice setting is on; the timer restarts
                // either way.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick's value; for example, a pause at 12345 ms left
                // resumes at 12345 ms and shows 12.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Cancelling the old timer before replacing it means a continue press during a
                // running countdown does not leave two timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, with only the start time
                // different. Progress is still scaled by the full duration, so the bar carries on
                // from where it stopped: 12000 ms left gives 12000 / 400 = 30.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Percentage of the total time left
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel(); // Cancel the timer if paused or canceled

                        }
                    }

                    // Like the first timer's onFinish, this onFinish follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nextExercise = ejercicioName; // Get the next exercise
                            ttsManager.initQueue(nextExercise); // Initialize TTS with the next exercise name
                        }
                        progressBar.setProgress(0); // Reset progress bar
                        // Proceed to the next exercise
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the animation and sets the flag; the timer cancels itself on
                // its next tick.
                gifImageView.stopAnimation();

                isPaused = true;

                // Play message if sound voice preference is true
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Keeps onStop from scheduling a resume for this activity while it finishes.
                isCanceled = true; // Set isCanceled to true when the back button is pressed

                // Play message if sound voice preference is true
                if (sharedPref.getBoolean("voz", true)) {
                    String nextExercise1 = ejercicio0Name;
                    ttsManager.initQueue(nextExercise1);

                }

                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // A plain finish, unlike the end of the countdown, which uses finishAffinity.
                finish();

            }
        });



        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // Set isCanceled to true when the forward button is pressed

                // Play message if sound voice preference is true
                if (sharedPref.getBoolean("voz", true)) {
                    String nextExercise1 = ejercicioName;
                    ttsManager.initQueue(nextExercise1);

                }

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation that onStop stops; this also runs on first show, after onCreate
        // has already started it.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a resume restarts the GIF, rebuilds the timer from
            // timeRemaining and speaks the continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user already paused or cancelled
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the close dialog instead of leaving, and pauses the
        // countdown while the dialog is up.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    private void setUpBottomBanner() {

        // Builds the request with the older Ads SDK builder, registering the given device id as a
        // test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the activity lifecycle to the banner; when subscribed the banner is hidden but
        // still receives these calls.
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

    /**
     * Builds and shows the close-confirmation dialog from its constructor; callers create it with
     * new and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog, which leaves the countdown paused just
            // as the continue button does.
            dialog.setCancelable(true);
            // A transparent window background, so only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Dismissing leaves isPaused true; the countdown resumes only through the
                    // continue button.
                    dialog.dismiss();


                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Set before finishing, so onStop does not mark a resume and any pending tick
                    // cancels the timer.
                    isCanceled = true;

                    finish();
                    // After finishing this activity, opens Clase6Nivel2Entreno6 using the
                    // application context.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class);
                    startActivity(intent);

                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    dialog.dismiss();

                }
            });

            dialog.show();

        }

    }
}

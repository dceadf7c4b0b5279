/*
 * Runs one timed step of a guided workout: it shows the exercise's animated GIF, counts down 35
 * seconds with a number and a progress bar, and then moves on to the next step screen. One
 * CountDownTimer field drives the count. The pause, close, info and share actions only set
 * isPaused, and the next tick then cancels the timer, while timeRemaining keeps the last ticked
 * value. The continue button, and onStart after an onStop that interrupted a running count, build
 * a new timer from timeRemaining. Voice prompts and a whistle follow switches in the default
 * preferences, while subscription flags in a separate preference file decide whether an ad banner
 * is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Most listeners stop the countdown indirectly by setting isPaused or isCanceled, which every tick
 * checks before it updates the views.
 */
public class M4 extends AppCompatActivity {

    /**
     * Registered with the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Private preference file for the subscription flags, separate from the default preferences
     * that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last tick that ran unpaused; it stays 0 until such a tick happens
     * and is the starting value of a resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, then cleared by onStart before it resumes,
     * so each interruption resumes once.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemKey) {
        return getPreferenceObject().getBoolean(itemKey, false);
    }

    /**
     * commit writes synchronously, and its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String itemKey, boolean value) {
        getPreferenceEditObject().putBoolean(itemKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView4 = findViewById(R.id.buttonInfoClases);
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the animation stops here; the countdown ends on its next tick because
                // isPaused is set.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno6(M4.this);
            }
        });

        // ejercicioNext names the following exercise and is what gets spoken when this step ends
        // or is skipped.
        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";
        ejercicioNext = getResources().getString(R.string.z28);

        ImageView gif = findViewById(R.id.image);
        gif.setImageResource(R.drawable.clases_06);
        TextView titleView = findViewById(R.id.titulo);
        titleView.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array; if it cannot be opened the IOException is
        // swallowed, the view stays blank and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies captured by the info listener below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout2 = findViewById(R.id.info);
        linearLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Because isPaused is set before the detail screen opens, the onStop that follows
                // leaves resumeOnStart false, so coming back does not restart the count by itself.
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The voz and pito switches live here, and both read as true when never written.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With 35 seconds, the total duration computed below is 35000 ms.
        duration = Integer.parseInt("35");

        //anuncio de banner

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // A true monthly flag hides the banner; when it is false, setUpBottomBanner requests an
        // ad.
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

        ImageView imageView3 = findViewById(R.id.continuar);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first prevents two timers from writing the same views.
                long remaining = M4.this.timeRemaining;
                // Restart the countdown timer from the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is the milliseconds per percent; with 35 s that is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50, while the text
                            // shows 17 because integer division truncates.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            M4.this.timeRemaining = millisUntilFinished; // Update the remaining time
                        } else {
                            cancel(); // Stop the timer
                        }
                    }
                    // When the countdown finishes, navigate to the next activity
                    @Override
                    public void onFinish() {
                        // The resumed timer finishes the step the same way as the first one.
                        onCountdownFinish();
                    }
                }.start();
                // The resume prompt is spoken only when voz is true or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter); // Get the text to speak from resources
                    ttsManager.initQueue(textToSpeak); // Call the method to handle speech with the provided text
                }

            }
        });

        ImageView imageView2 = findViewById(R.id.pausa);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause); // Get the text to speak from resources
                    ttsManager.initQueue(textToSpeak); // Call the method to handle speech with the provided text
                }
                // Cancelling is left to the next tick, which skips its view updates, so
                // timeRemaining matches what the screen last showed.
                isPaused = true;
            }
        });

        ImageView imageView7 = findViewById(R.id.left);
        imageView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so this timer stops on its next tick and onStop does not mark
                // it for resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.pausa); // Get the text to speak from resources
                    // The pausa text is joined directly to the exercise name, with no separator
                    // added here.
                    String textToSpeak = sn_pause + ejercicioName;
                    ttsManager.initQueue(textToSpeak); // Call the method to handle speech with the provided text
                }

                // finish removes this screen, so going back from the previous step does not return
                // here, and transition (0, 0) turns off the animation.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                // assign a fixed anim before beginning the transition
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageView5 = findViewById(R.id.right);
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String textToSpeak = pausa + ejercicioNext;
                    ttsManager.initQueue(textToSpeak); // Call the method to handle speech with the provided text
                }

                // Skipping ahead opens the same screen and speaks the same prompt as
                // onCountdownFinish.
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                // assign a fixed anim before beginning the transition
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageView6 = findViewById(R.id.buttonClose);
        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the instance is not kept.
                new DialogCerrarRutina(M4.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView imageView8 = findViewById(R.id.buttonShare);
        imageView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the count like the other overlays, and only the continue button
                // restarts it.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation mirrors the bar, so it drains from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);

        // Get the TextView
        textView = findViewById(R.id.timer);

        // Initialize TextToSpeech
        ttsManager = new TTSManager();
        // The listeners above call ttsManager only on later clicks, so creating it here still
        // comes before any use.
        ttsManager.init(this);

        // Define the total duration
        long totalDuration = 1000 * duration;

        // Start the countdown timer
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            // The first timer starts only after textView and progressBar have been found, because
            // every tick writes to them; it gets 35000 ms and a 100 ms interval.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the remaining time
                } else {
                    // The timer stops from inside its own tick, which leaves timeRemaining at the
                    // last unpaused value.
                    cancel(); // Stop the timer
                }
            }
            // When the countdown finishes, navigate to the next activity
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
        // On the first start resumeOnStart is false, so only the animation starts; after an
        // interrupted count, the continue handler is reused to rebuild the timer and speak the
        // resume prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is marked for resume; a count the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses the count and asks through the close
        // dialog.
        new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its X and continue buttons only dismiss the dialog, so the count stays paused until the
     * screen's own continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled stops the timer on its next tick; finishAffinity closes this
                    // activity and those below it with the same affinity, and then the workout's
                    // overview screen is started.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * The bar is set to 0 explicitly, since the last tick may have left it above 0; then the
     * whistle and prompt play if their switches allow, and P5 replaces this screen without
     * animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String textToSpeak = pausa + ejercicioNext;
            ttsManager.initQueue(textToSpeak); // Call the method to handle speech with the provided text
        }
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        // assign a fixed anim before beginning the transition
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {

        // DEVICE_ID is added as a test device before the request is built.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd; both callbacks are empty, so ad events change
        // nothing here.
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
    /**
     * The banner is resumed, paused and destroyed in step with the activity, and each call is
     * guarded against a null banner.
     */
    public void onResume() {
        super.onResume();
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

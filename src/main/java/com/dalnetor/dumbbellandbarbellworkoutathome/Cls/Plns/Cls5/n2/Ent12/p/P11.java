/*
 * Runs one timed exercise screen. It shows the exercise name and an animated GIF read from assets,
 * counts down 40 seconds with a text readout and a progress bar, then whistles or speaks according
 * to user settings and opens M11. Pausing only sets isPaused, so the timer cancels itself on its
 * next tick; resuming cancels any old timer and builds a new one from timeRemaining, the value
 * saved at the last tick. onStop halts a running countdown and onStart replays the continue
 * button, while the arrow buttons jump to M10 or M11 and the close dialog leads back to C5N2E12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

    /**
     * Both helpers open the private PREF_FILE store, which holds the subscription flags read in
     * onCreate; the sound settings live in the default preferences instead.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns false when the key was never written, so with no stored flag the code treats the
     * user as unsubscribed and shows the ad banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes to disk synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds; onTick also uses it to scale the remaining milliseconds to a
     * progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    /**
     * isPaused and isCanceled both make the next tick cancel the timer; isCanceled is set only
     * when the screen is being left, and continuar clears both.
     */
    private boolean isPaused = false;

    private boolean isCanceled = false;


    /**
     * Milliseconds left at the last tick while running; continuar starts its new timer from this
     * value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it automatically; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the info dialog; the timer stops on its next tick and only
                // runs again through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno12 myDialog = new DialogInfoClases5Nivel2Entreno12(P11.this);
            }
        });

        // Name spoken when the left arrow leads to M10, while ejercicioName is spoken on the way
        // to M11.
        ejercicio0Name = getResources().getString(R.string.z64);

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory and handed to the view as bytes; if the asset cannot
        // be opened, the catch leaves the view without animation and setup carries on.
        try {

            InputStream inputStream = null;
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView imageIcon = findViewById(R.id.ejer11);
        imageIcon.setImageResource(R.drawable.ic_ejercicios);
        imageIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clases = findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String tituloEj = ejercicioName;
        final String descEj = ejercicioDesc;
        final String gifEj = ejercicioGif;
        final String videoEj = ejercicioVideo;

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", tituloEj);
                intent.putExtra("desc", descEj);
                intent.putExtra("gif", gifEj);
                intent.putExtra("video", videoEj);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; an ad is requested only when it
        // is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE); //hides banner
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE); //hides banner
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE); //hides banner
                }
            }
        } else {
            setUpBottomBanner(); //sets up banner
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Holds the "pito" and "voz" settings, read with a default of true, so whistle and speech
        // stay on until the user stores false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "40";
        duration = Integer.parseInt(time);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Turning the bar 180 degrees makes it drain from the opposite side as the value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds gives 40000 ms, with a tick every 100 ms, so a pause takes effect within
        // about a tenth of a second.
        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick is how a pause stops the countdown; onFinish is
                // then never reached.
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, e.g. 39950 ms displays as 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divides by duration*10, which is 400 for 40 seconds, so 40000 ms gives 100,
                    // 20000 gives 50 and the bar runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else{
                    cancel();
                }
            }

            // When time runs out it plays the enabled cues, then opens M11; finishAffinity also
            // closes the activities below this one in the task, so back does not return to this
            // screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String comenzar = ejercicioName;
                    ttsManager.initQueue(comenzar);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; pausing first keeps the
                // countdown from running out behind it.
                DialogCerrarRutina myDialog = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser and pauses the
                // exercise while the chooser is open.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Announces the resume phrase before the countdown restarts, including when
                // onStart triggers this handler through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // The old timer is cancelled first so two timers never tick at once and overwrite
                // timeRemaining.
                long countdown = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdown, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else{
                            cancel();
                        }
                    }

                    // Like the first timer, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String comenzar = ejercicioName;
                            ttsManager.initQueue(comenzar);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike leaving the screen, pausing keeps isCanceled false, so continuar can
                // later resume from timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any running timer cancels itself on its next tick and
                // cannot fire onFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String comenzar = ejercicio0Name;
                    ttsManager.initQueue(comenzar);
                }
                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish, not finishAffinity, so only this activity closes and the ones below it
                // in the task remain.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to M11, announcing its
                // exercise name when speech is on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String comenzar = ejercicioName;
                    ttsManager.initQueue(comenzar);
                }
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, and restarts the GIF that
        // onStop halted.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the timer resumes from timeRemaining exactly as if
            // the user had tapped the button.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Example: with 25 seconds left and running, leaving the app cancels the timer and sets
        // resumeOnStart; coming back resumes from about 25 seconds, while a countdown paused by
        // hand stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the exit dialog; super is not called, so the
        // activity stays open until Salir is chosen.
        DialogCerrarRutina myDialog = new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog. The close and continue buttons only dismiss it
     * and leave isPaused true, so the countdown stays stopped until continuar is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or the back key dismiss the dialog, with the
            // same effect as the close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the screen as cancelled so the stopped timer is not resumed, closes
                    // this activity and opens C5N2E12.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E12.class));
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
     * Builds a request that registers DEVICE_ID as a test device, loads it into the banner and
     * attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
        // Forwards the activity lifecycle to the banner so its ad work pauses, resumes and is
        // released along with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // Runs whenever the activity leaves the foreground, before onStop halts the countdown.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed, whether through finish,
        // finishAffinity or the system.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}

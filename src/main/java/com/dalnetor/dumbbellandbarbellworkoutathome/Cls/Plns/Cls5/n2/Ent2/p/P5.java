/*
 * Runs one timed exercise step as a portrait screen. It shows the step's GIF from assets and
 * counts down 50 seconds, updating a seconds label and a flipped progress bar every 100 ms. When
 * the count ends it can whistle and speak the step name, then opens M5 and closes the task's
 * activities. Pause, info, detail, share, close and back only set isPaused; the running timer then
 * cancels itself on its next tick. Continue builds a new timer from the last saved timeRemaining.
 * onStop and onStart reuse that path to halt and auto-resume the count when the screen is hidden
 * and shown again.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.C5N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.DialogInfoClases5Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when moving back to M4; ejercicioName is spoken when the count
     * finishes or when moving forward to M5.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Name of the private preferences file that holds the subscription flags read below; mode 0
     * passed with it is MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Both timer callbacks poll these two flags on every tick. isPaused halts the count so it can
     * be resumed. isCanceled marks that the screen is being left, so onStop will not schedule an
     * automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running count, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String strPrefName) {

        SharedPreferences prefs = getPreferenceObject();
        boolean YOUR_VALUE_KEY_CONST_STR = prefs.getBoolean(strPrefName, false);

        return YOUR_VALUE_KEY_CONST_STR;
    }

    public void saveSubscribeItemValueToPref(String strPrefName, boolean blValue) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        // commit writes synchronously, so the flag is on disk before this method returns.
        edit.putBoolean(strPrefName, blValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The info dialog pauses the GIF and the count; nothing in this listener resumes
                // them, so the user must tap continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno2(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name read below and also passed to the detail screen.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView txtName = findViewById(R.id.titulo);
        txtName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream is = null;
        try {
            is = getAssets().open(ejercicioGif);
            final byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {
        }

        ImageView iconActualEjercicio = (ImageView) findViewById(R.id.ejer5);
        PorterDuff.Mode mMode;
        mMode = PorterDuff.Mode.SRC_IN;
        iconActualEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer5 icon with colorRojo; SRC_IN keeps the icon's shape and replaces its
        // colors.
        iconActualEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), mMode);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the detail listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout btnDet = findViewById(R.id.info);
        btnDet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the four values under the keys titulo, desc, gif and
                // video; the count stays paused while it is open.
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Hides the ejer11 to ejer15 icons in the shared layout.
        ImageView ej11 = (ImageView) findViewById(R.id.ejer11);
        ej11.setVisibility(View.GONE);
        ImageView ej12 = (ImageView) findViewById(R.id.ejer12);
        ej12.setVisibility(View.GONE);
        ImageView ej13 = (ImageView) findViewById(R.id.ejer13);
        ej13.setVisibility(View.GONE);
        ImageView ej14 = (ImageView) findViewById(R.id.ejer14);
        ej14.setVisibility(View.GONE);
        ImageView ej15 = (ImageView) findViewById(R.id.ejer15);
        ej15.setVisibility(View.GONE);

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden and the nested
        // checks hide it again; when it is false an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
            this.mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                this.mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    this.mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView tvPausa = (TextView)findViewById(R.id.textPausa);
        tvPausa.setText(R.string.preparate);

        // The whistle and voice switches ("pito", "voz") come from the default preferences, not
        // from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Step length in seconds; the progress formula below also relies on this value.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as the count goes
        // down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 seconds gives 50000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing only sets a flag. The timer cancels itself on its next tick, up to 100 ms
                // later, and onFinish is not reached once it has cancelled.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 49900 ms shows 49.
                    textView.setText(""+(millisUntilFinished/1000));
                    // ms / (duration * 10) maps the remaining time onto 100 down to 0. For
                    // example, 50000 / 500 = 100 and 25000 / 500 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both switches default to on when never set.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)) {
                    String engine = ejercicioName;
                    ttsManager.initQueue(engine);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so going back from M5 does not return here.
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }

        }.start();

        // Opens the exit dialog and pauses. The dialog's own buttons do not resume the count.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Sharing pauses the step, then offers a text/plain message through the
                        // system chooser.
                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                });

        // Used both by the user and by onStart's performClick. It speaks the resume phrase, clears
        // both flags and restarts the count from timeRemaining.
        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (sharedPref.getBoolean("voz",true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long millisInFuture = timeRemaining;
                // Each resume starts a fresh timer from timeRemaining. The paused timer is
                // cancelled first, so only the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(""+(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's onFinish, this finish path follows the "pito" and
                    // "voz" settings.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String engine = ejercicioName;
                            ttsManager.initQueue(engine);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        // Pausing only sets the flag and stops the GIF; the saved timeRemaining stays as of the
        // last tick.
        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // Both flags are set so the running timer cancels on its next tick and onStop does not
        // arrange a resume. finish closes only this activity, unlike the finish path's
        // finishAffinity.
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String engine = ejercicio0Name;
                    ttsManager.initQueue(engine);
                }

                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Moves forward to M5 early, speaking the step name first, as the finish path does.
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String engine = ejercicioName;
                    ttsManager.initQueue(engine);
                }

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * This also runs right after onCreate, when resumeOnStart is still false, so only the
     * animation is restarted.
     */
    protected void onStart(){
        super.onStart();

        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume happens once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only if the count was running. The timer is cancelled directly here rather than
        // waiting for the next tick, and resumeOnStart records that it must be restarted.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows a transparent, untitled dialog. The close and continue buttons only dismiss
     * it, leaving the count paused; exit marks the step cancelled and leaves for C5N2E2.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrarRutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalirRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalirRutina.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume while this activity
                    // finishes.
                    isCanceled = true;

                    finish();
                    Intent intent = new Intent(getApplicationContext(), C5N2E2.class);
                    startActivity(intent);
                }
            });

            buttonContinuarRutina.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * super is not called, so back never leaves directly; it pauses and opens the same exit dialog
     * as the close button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads an ad into the bottom banner, with DEVICE_ID registered as a test device; the
     * listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        /** Create an ad request. */
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        /** Optionally populate the ad request builder. */
        adRequestBuilder.addTestDevice(DEVICE_ID);
        /** Start loading the ad in the background. */
        mBottomBanner.loadAd(adRequestBuilder.build());
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards the lifecycle to the banner. The null check guards against the banner view not
     * being found in the layout.
     */
    @Override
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

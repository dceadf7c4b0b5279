/*
 * Runs one timed exercise screen: it shows a title, a GIF read from assets and a 40-second
 * countdown, then moves on to M9. A custom CountDownTimer drives the on-screen number and progress
 * bar. The shared flags isPaused and isCanceled make that timer cancel itself from inside its own
 * tick, while timeRemaining keeps the last ticked value so the play button can start a fresh timer
 * from there. onStop and onStart use resumeOnStart to halt and later resume a running countdown,
 * and sound and voice cues follow the default preferences "pito" and "voz".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file holding subscription flags keyed by plan id; the sound and voice
     * switches live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in whole seconds; also scales the progress value in onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Either flag set makes the running timer cancel itself on its next tick; isCanceled
     * additionally marks that the screen is being left, so onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, the start value for the timer the play button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; the application context is used, so the same file is reached
        // from any screen.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    public boolean getSubscribeItemValueFromPref(String which) {
        SharedPreferences pref = getPreferenceObject();
        // A key never written reads as false, so a plan that was never stored counts as not
        // subscribed.
        return pref.getBoolean(which, false);
    }

    public void saveSubscribeItemValueToPref(String which, boolean subscribeVal) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously; its success result is ignored.
        editor.putBoolean(which, subscribeVal).commit();
    }

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait keeps a rotation from recreating the activity, which would rebuild the
        // timer mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mInfoClases) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels itself at its next tick, within about 100
                // ms, and timeRemaining keeps its last value.
                isPaused = true;
                DialogInfoClases6Nivel2Entreno18 mInfoClases6Nivel2Entreno18 = new DialogInfoClases6Nivel2Entreno18(P9.this);
            }
        });

        // ejercicio0Name is announced when going back to M8 and ejercicioName when going forward;
        // here both hold the same string.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z78); // current strings
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w"; // video YouTube

        TextView ejercicioTextView = (TextView) findViewById(R.id.titulo);
        ejercicioTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; if it is missing, the IOException is swallowed
            // and the screen loads without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView icoEjercicios = (ImageView) findViewById(R.id.ejer9);
        icoEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        icoEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageClase = (ImageView) findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener below can capture the values as they are at this
        // point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mInfo) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The four values travel to DetailActCls under the keys "titulo", "desc", "gif"
                // and "video".
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when the monthly flag is false; the biyearly and yearly checks
        // run only inside the monthly branch and just hide the banner again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { // subscribe
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {  // subscribe
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {  // subscribe
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { // don't subscribe
            setUpBottomBanner();
        }

        final TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences, read for "pito" and "voz"; a missing key counts as true, so both
        // cues are on until switched off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String seconds = "40";
        // Parsed from a constant, giving 40 seconds and an initial 40000 ms below.
        duration = Integer.parseInt(seconds);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain toward the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start timer initial
        long initialTimerValue = duration * 1000;
        // Ticks every 100 ms: at 39950 ms left the text shows 39 (integer division) and the
        // progress is 39950 / 400 = 99; it goes from 100 at the start down toward 0.
        countDownTimer = new CountDownTimer(initialTimerValue, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Cancelling from inside a tick is how pause takes effect; no other code
                    // cancels this timer except onStop and the play button.
                    cancel();
                } else {
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // duration * 10 is 400 for 40 seconds, so progress counts 100 per full
                    // duration.
                    int total = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(total);
                    // Stored only on live ticks, so after a pause it holds the value from just
                    // before the flag was seen.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Reproducir el pito del SoundPool
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String quequeString = ejercicioName;
                    ttsManager.initQueue(quequeString);
                }

                progressBar.setProgress(0);

                Intent f = new Intent(P9.this, M9.class);
                startActivity(f);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task, whereas the arrow buttons call only finish.
                finishAffinity();
            }

        }.start();
        // End timer initial

        //CerrarRutina
        final ImageView btnCerrar = (ImageView) findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the close-routine dialog and pauses; closing or continuing it leaves the
                // countdown stopped until play is pressed.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        final ImageView shareAppLink = (ImageView) findViewById(R.id.buttonShare);
        shareAppLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before the share chooser opens, since this screen goes to the background.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Button Reproducir
        final ImageView play = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining with a new timer, because a cancelled timer here is not
        // restarted; clearing both flags first lets the new timer's ticks run.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String hint = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(hint);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Start timer
                if (countDownTimer != null) {
                    // Cancelling any earlier timer keeps two timers from ticking and finishing
                    // together, which would open M9 twice.
                    countDownTimer.cancel();
                }
                // Starts at the remaining milliseconds, but the progress still divides by the full
                // duration, so the bar continues from where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            int total = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(total);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        // Like the first timer's onFinish, this one checks the "voz" and "pito"
                        // switches.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String quequeString = ejercicioName;
                            ttsManager.initQueue(quequeString);
                        }

                        progressBar.setProgress(0);

                        Intent f = new Intent(P9.this, M9.class);
                        startActivity(f);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
                // End Timer
            }
        });

        // Button Pausa
        final ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops itself at its next tick and keeps
                // timeRemaining for play.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String hint = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(hint);
                }
            }
        });

        // Button izquierda
        final ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled as well, so onStop will not mark this screen for resuming after it is
                // left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String quequeString = ejercicio0Name;
                    ttsManager.initQueue(quequeString);
                }

                Intent e = new Intent(P9.this, M8.class);
                startActivity(e);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so the activities below this one stay in the
                // task.
                finish();
            }
        });

        // Button derecha
        final ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String quequeString = ejercicioName;
                    ttsManager.initQueue(quequeString);
                }

                Intent f = new Intent(P9.this, M9.class);
                startActivity(f);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including after returning from
        // the info, detail or share screens.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play handler, so an automatic resume also speaks the continue hint when
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user paused is left paused; only a running one is stopped and marked to
        // resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set in onCreate before the first onStop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Builds and shows the confirmation dialog in its constructor; the instance itself is not
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialogClose = new Dialog(context);
            dialogClose.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by back or an outside touch, with the same
            // effect as the close icon.
            dialogClose.setCancelable(true);
            dialogClose.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogClose.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrarDialogo1 = (ImageView) dialogClose.findViewById(R.id.buttonCerrar);
            Button btnCerrarDialogo2 = (Button) dialogClose.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialogClose.findViewById(R.id.buttonContinuar);

            btnCerrarDialogo1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not clear isPaused, so the timer stays stopped until play is
                    // pressed.
                    dialogClose.dismiss();
                }
            });

            btnCerrarDialogo2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled first stops any timer still ticking, so it cannot reach
                    // onFinish after the screen has gone.
                    isCanceled = true;
                    finish();
                    // getApplicationContext is used because the intent is built after finish has
                    // been requested on this activity.
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class);
                    startActivity(i);
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogClose.dismiss();
                }
            });
            dialogClose.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action, so back never leaves the workout directly; it shows
        // the dialog and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Banner
    private void setUpBottomBanner() {
        // The device id marks that device as a test device, so it receives test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty; a load failure leaves the banner showing nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

// end Banner

    // fire the resume event
    @Override
    public void onResume() {
        super.onResume();
        // Guards against a layout without the banner view; the resume, pause and destroy calls
        // keep the ad in step with the activity's lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // fire the pause event
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // fire the destroy event
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}

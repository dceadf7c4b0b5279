/*
 * Runs one timed exercise screen: it shows the exercise title and looping GIF, counts down 40
 * seconds with a text readout and a progress bar, then opens the rest screen P2 and closes itself.
 * The play, pause, skip, close and back controls all work through the shared isPaused, isCanceled
 * and timeRemaining fields. A running timer cancels itself on its next tick once either flag is
 * set, and play starts a new timer from the saved remaining time. onStop and onStart use
 * resumeOnStart to pause and resume the count while the screen is hidden. Voice prompts and the
 * whistle follow stored preferences, and the banner and exit interstitial follow a subscription
 * flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the workout; timers check it on each tick and cancel
     * themselves, so it takes effect within one 100 ms interval rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set by the skip and left buttons and by leaving through the dialog; only the play button
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the play button restarts the count
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a workout the user
     * had not paused.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it scales both the total countdown time and the progress
     * calculation.
     */
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 opens the named preference file privately to this app; the subscription flags are
     * read from it, not from the default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A flag that was never saved reads as false, so ads are shown until a subscription flag is
     * stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemName) {
        return getPreferenceObject().getBoolean(subscribeItemName, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItemName, boolean subscribeValue) {
        // commit writes synchronously, so the value is on disk when this returns.
        getPreferenceEditObject().putBoolean(subscribeItemName, subscribeValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and restart the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z04);
        ejercicioDesc = getResources().getString(R.string.Desc_z04);
        ejercicioGif = "z04.gif";
        ejercicioVideo = "Y7G1Vp_f314";
        ejercicioNext = getResources().getString(R.string.z05);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_20);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        try {
            // The GIF is read from the app's assets into memory whole. If opening or reading
            // fails, the exception is ignored and the view stays without an animation while the
            // rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into final locals that the info listener captures, so the detail screen gets the
        // same title, description, GIF and video values.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = (ImageView)findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opening the detail screen pauses the workout; the timer stops on its next tick,
                // and the user has to press play to continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 40 here, which gives a 40000 ms countdown below.
        duration = Integer.parseInt("40");

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases20NoEquip mDialogInfoClases20NoEquip = new DialogInfoClases20NoEquip(M1.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks set the same GONE again. When it is false the banner is
        // loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView play = (ImageView)findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Taken from the last unpaused tick. For example, pausing when a tick had stored
                // 23400 ms makes the new timer start at 23400 ms, so the readout shows 23 again.
                long remaining = timeRemaining; // Recupera el tiempo restante
                // The old timer is cancelled first so two timers cannot both tick and write
                // timeRemaining and the progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 39900 ms shows as 39 and the last
                            // second before finishing shows 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // Mostrar el tiempo restante en segundos
                            // Dividing by duration*10 maps the remaining time to 100 at the start
                            // and 0 at the end. With duration 40: 40000/400 = 100 and 20000/400 =
                            // 50.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Shared with the first timer, so reaching zero after a resume also opens
                        // P2.
                        onCountdownFinish();
                    }
                }.start();

                // Comprobar si el preferencia "voz" es cierta
                if (sharedPref.getBoolean("voz", true)) {
                    // The resume prompt is spoken only when the "voz" preference is true or has
                    // never been set.
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Comprobar si el preferencia "voz" es cierta
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // The flag is set after the prompt is queued. The timer keeps running until its
                // next tick sees the flag and cancels itself, leaving timeRemaining at that tick's
                // value.
                isPaused = true;
             }
        });

        ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses. isCanceled is also set here, unlike the close
                // button and back press, so the old timer stops even if it is later un-paused only
                // by play.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView buttonRight = (ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping stops this screen's timer and speaks the same prompt used when the
                // countdown finishes, but opens P2 without calling finish, so M1 stays on the back
                // stack.
                isPaused = true;
                isCanceled = true;

                // Comprobar si el preferencia "voz" es cierta
                if (sharedPref.getBoolean("voz", true)) {
                    String pausetext = getResources().getString(R.string.pausa);
                    String nextExerciseName = ejercicioNext;
                    ttsManager.initQueue(pausetext + nextExerciseName);
                }

                // Open Pausa
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Zero animations make the switch to the rest screen instant, as in
                // onCountdownFinish.
                overridePendingTransition(0,0);
             }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses only; choosing to continue in the dialog does
                // not restart the count, so play must be pressed.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare= (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text store link through the system chooser; the workout stays
                // paused afterward.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Must be assigned before the timer below starts, because onTick writes to it.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Girar la barra 180
        progressBar.setRotation(180);

        // Encontrar el TextView para mostrar el temporizador
        textView = (TextView) findViewById(R.id.timer);

        // Created after the click listeners are set up, but before onCreate returns, so it is
        // non-null by the time any listener or onCountdownFinish can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Crear el countdown timer de 40 segundos con un intervalo de 100 milisegundos
        long millisInFuture = duration * 1000; // 1000 milisegundos en un segundo
        // A 100 ms interval lets a pause take effect within a tenth of a second and keeps
        // timeRemaining within about 100 ms of the true value.
        long countDownInterval = 100;
        // The first countdown starts as soon as the screen is created, with no press of play;
        // onStart's resume path does nothing on the first start because resumeOnStart is still
        // false.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // Mostrar el tiempo restante en segundos
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Crear el anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources()
                .getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed, a new one is requested so another is loaded for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Request de nuevo anuncio intersticial
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whether or not the timer is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's handler to build a new timer from timeRemaining, so
            // resuming after onStop follows the same path as a user tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running workout is marked for automatic resume; one the user paused or cancelled
        // stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog right away; no reference is kept, and its
     * buttons act on the enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it. Like the close and continue
            // buttons, that leaves the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button mSalirApp = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // set up button for cerrar ventana
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // set up button for salir de App
            mSalirApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled below stops this screen's timer; the dialog is then dismissed and
                    // M1 finished.
                    startActivity(new Intent(getApplicationContext(), Cl20Act.class));
                    // Only the monthly flag decides. When it is false the interstitial is shown,
                    // and the nested checks do nothing. Cl20Act is already started above before
                    // this runs.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // set up button for seguir en la App
            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from either timer's onFinish. It resets the bar, plays the whistle if the "pito"
     * preference is true or unset, speaks the pause prompt with the next exercise name, then
     * replaces this screen with P2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Play attantion sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Comprobar si el preferencia "voz" es cierta
        if (sharedPref.getBoolean("voz", true)) {
            String pausetext = getResources().getString(R.string.pausa);
            String nextExerciseName = ejercicioNext;
            // The two strings are joined with no separator, so any spacing has to be inside the
            // resources.
            ttsManager.initQueue(pausetext + nextExerciseName);
        }

        // Abrir Pausa
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0,0);

        // Cerrar M1
        finish();
    }

    private void setUpBottomBanner() {

        // Every banner request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty; the listener is set after loadAd is called.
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
        // The banner is assigned in onCreate, so it is normally set. Each lifecycle call is
        // forwarded to the AdView so it pauses, resumes and is released with the activity.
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

    private void requestNewInterstitial() {
        // Also called from onAdClosed, so each closed interstitial is followed by a new load with
        // the same test-device request.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}

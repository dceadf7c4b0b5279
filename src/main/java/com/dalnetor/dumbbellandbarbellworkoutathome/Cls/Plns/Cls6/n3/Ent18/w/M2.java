/*
 * Runs one timed exercise screen: it shows the exercise title and a GIF from assets, counts a
 * fixed number of seconds down on a text readout and progress bar, then whistles, speaks the next
 * exercise and opens P3. Every timer tick checks the shared isPaused and isCanceled flags, so
 * handlers stop the countdown just by setting them. The continue button replaces the timer with
 * one that starts from timeRemaining. onStop and onStart use resumeOnStart to halt a running
 * countdown while the screen is hidden and restart it on return. A banner ad loads unless a stored
 * subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {

    /**
     * Texts and asset names for this exercise, set once in onCreate; ejercicioName and
     * ejercicioNext are also spoken by the navigation handlers and onCountdownFinish.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    //Tiempo en segundos
    private int duration;
    /* Objects */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    /* Add Test Device ID. */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private boolean isPaused = false;
    /**
     * The running countdown timer cancels itself when its next tick finds isPaused or isCanceled
     * set, so any handler that leaves the screen or covers it must set one of these flags.
     */
    private boolean isCanceled = false;


    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts the countdown
     * from this value, so it is only as fresh as the last 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it in that case and
     * not after a pause the user chose.
     */
    private boolean resumeOnStart = false;

    /**
     * Store for subscription flags, kept apart from the default preferences that hold the voice
     * and whistle switches; mode 0 is private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a missing subscription counts as none.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit writes synchronously before returning; its success result is not used.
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
            public void onClick(View v) {


                // The animation stops now, and setting isPaused makes the timer cancel itself on
                // its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno18(M2.this);

            }
        });

        // These resources decide which exercise this screen runs; ejercicioNext is the name spoken
        // when leaving for P3.
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z51);
        ImageView mImage = (ImageView) findViewById(R.id.image);
        mImage.setImageResource(R.drawable.clases_06);
        /* Título */
        TextView mTitulo = (TextView) findViewById(R.id.titulo);
        mTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable asset is ignored, leaving the view without an animation while
        // the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }
        // Final copies so the click listener below can read these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imageView = (ImageView) findViewById(R.id.ejer2);
        imageView.setImageResource(R.drawable.ic_tool_8);
        /* Click en informe de clase */
        LinearLayout mLayout = (LinearLayout) findViewById(R.id.info);
        mLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives title, description, GIF asset name and video id as
                // extras. The countdown stays paused while it is shown, and returning does not
                // restart it, because onStop finds isPaused already set.
                Intent detail = new Intent(M2.this, DetailActCls.class);
                detail.putExtra("titulo", titulo);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        // Default preferences hold the voice ("voz") and whistle ("pito") switches, always read
        // with true as the default, so both are on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed exercise duration in seconds
        duration = Integer.parseInt("35");

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true the banner is hidden, and the nested checks run only then
        // and set the same visibility; otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);


            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);

                }
            }


        } else {

            //Cargamos el banner de Admob
            setUpBottomBanner();

        }

        //Pulsamos para continuar con el cronómetro
        ImageView p3 = (ImageView) findViewById(R.id.continuar);
        p3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both flags are cleared before the new timer exists, since a timer that sees
                // either one set cancels itself on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // The new timer starts from the last tick's remaining time. The old timer is
                // cancelled first, so only the new one runs.
                long timeToCount = timeRemaining;


                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate. For example, after a pause at
                // 20000 ms left, this timer counts 20000 ms down and then calls onCountdownFinish.
                countDownTimer = new CountDownTimer(timeToCount, 100) {

                    @Override
                    public void onTick(long msUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated: 34950 ms shows 34.
                            textView.setText("" + msUntilFinished / 1000);
                            // Maps remaining time to a 100-to-0 scale: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (msUntilFinished / (duration * 10));
                            // Current progress
                            progressBar.setProgress(progress);
                            timeRemaining = msUntilFinished;

                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();


                if (sharedPref.getBoolean("voz", true)) {

                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }

            }
        });
        //Pulsamos para pausar el cronómetro
        ImageView p4 = (ImageView) findViewById(R.id.pausa);
        p4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Pausing only sets the flag; the timer stops on its next tick, and timeRemaining
                // keeps the last value for continue.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);

                }

                isPaused = true;


            }
        });
        //Pulsamos para repetir el ejercicio anterior
        ImageView p5 = (ImageView) findViewById(R.id.left);
        p5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both flags are set before finish, so the timer cancels on its next tick and
                // onStop does not mark the countdown for resuming.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String string = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(string + ejercicioName);

                }

                // No transition animation, and finish removes this screen from the back stack.
                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });
        //Pulsamos para ir al siguiente ejercicio
        ImageView p6 = (ImageView) findViewById(R.id.right);
        p6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Same steps as the left button, but it speaks ejercicioNext and opens P3, the
                // same target onCountdownFinish uses.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String string = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(string + ejercicioNext);

                }
                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Pulsamos cerrar rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows at once; stopping the animation and setting isPaused then halt
                // the countdown behind it.
                new DialogCerrarRutina(M2.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Pulsamos compartir rutina
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;


                // Plain-text share through the system chooser, carrying a fixed store page
                // address.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));


            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // rotates the progress bar 180° so the timer fills the other way round.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS is set up before the first timer starts, so onCountdownFinish and the handlers can
        // queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is in seconds and the timer counts milliseconds: 35 becomes 35000 ms, ticking
        // every 100 ms.
        long timeToCount = duration * 1000;

        countDownTimer = new CountDownTimer(timeToCount, 100) {

            @Override
            public void onTick(long msUntilFinished) {
                // Cancelling from inside the tick is how pauses reach the timer; only continue and
                // onStop cancel an instance directly.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + msUntilFinished / 1000);
                    int progress = (int) (msUntilFinished / (duration * 10));
                    // Current progress
                    progressBar.setProgress(progress);
                    timeRemaining = msUntilFinished;

                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate; resumeOnStart is false then, so only the animation
        // starts.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the restart starts from timeRemaining, clears the
            // flags and speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and flagged; a pause or cancel already set is left
        // alone, so returning keeps it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Shows the close-routine dialog instead of leaving directly.
     */
    @Override
    public void onBackPressed() {

        // Back shows the dialog and pauses the countdown; it does not finish the activity.
        new DialogCerrarRutina(M2.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Whistle and voice are separate switches, each on by default.
        String preference = "pito";
        if (sharedPref.getBoolean(preference, true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String string = getResources().getString(R.string.pausa);
            ttsManager.initQueue(string + ejercicioNext);
        }

        // Same navigation as the right button: P3 opens without animation and this screen
        // finishes.
        Intent intent = new Intent(M2.this, P3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Constructing it shows the dialog; the object is not kept. The close icon, the continue
     * button and, since it is cancelable, back or an outside tap only dismiss it and leave
     * isPaused set, so the countdown stays stopped until the screen's continue button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cancelar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            cerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {

                    // isCanceled makes the timer cancel on its next tick; finishAffinity closes
                    // this activity and those below it with the same affinity before
                    // Clase6Nivel3Entreno18 is started.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));


                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();

        }

    }

    /**
     * setup AdMob Banner ad view
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; the listener callbacks do nothing.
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

    /* Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        // mBottomBanner comes from findViewById in onCreate, so each lifecycle method checks it
        // for null before pausing, resuming or destroying the ad view along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /* Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /* Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

/*
 * Runs one timed exercise screen: it shows an animated GIF from assets with a title and counts
 * down 45 seconds on a progress bar and a text view. When the countdown ends it can play a whistle
 * and speak a name, then opens M7 and finishes the task's activities. Pause, info, share, close
 * and back set isPaused, and the running CountDownTimer then cancels itself. The continue button
 * starts a new timer from timeRemaining, the value stored at the last tick. onStop and onStart use
 * resumeOnStart to stop a running countdown when the screen leaves view and to resume it on
 * return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * ejercicioName is the title, is sent to DetailActCls and is spoken when moving to M7;
     * ejercicio0Name is spoken only when moving back to M6.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Private preferences file that holds the subscription flags; sound settings come from the
     * default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opened through the application context in private mode; both helpers look the file up again
     * on every call.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE , MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){

        return getApplicationContext().getSharedPreferences(PREF_FILE , MODE_PRIVATE).edit();
    }

    /**
     * Returns false when the key was never saved, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem){

        return  getPreferenceObject().getBoolean(subscribeItem , false);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem , boolean value){

        getPreferenceEditObject().putBoolean(subscribeItem , value).commit();
    }

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * isPaused stops the countdown and is cleared only by the continue handler; isCanceled marks
     * that the screen is being left, so onStop does not arrange a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, which continue restarts from; it stays 0 until the
     * first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and read and cleared once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it also sets the divisor of the progress formula.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(P7.this);
            }
        });


        // Resources z49 and z52 and the asset z52.gif select this screen's exercise;
        // ejercicioVideo is passed unchanged to DetailActCls.
        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        //inicializar el gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            //convirtir el gif en bytes
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole asset is read into memory because the GIF view is fed a byte array, not a
            // stream.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //setear el gif
            gifImageView.setBytes(bytes);
            //iniciar el gif
            gifImageView.startAnimation();

        } catch (IOException ex) {
            //error
        }

        ImageView plan = findViewById(R.id.ejer7);
        plan.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the drawable's colors with colorRojo and keeps its alpha.
        plan.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Copied to final locals so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info_ejercicio = findViewById(R.id.info);
        info_ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // A true monthly flag hides the banner. Biyearly and yearly are read only inside that
        // branch and also only hide it, so a false monthly flag loads the ad whatever the other
        // two hold.
        if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);

            if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {

            setUpBottomBanner();

        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Keys pito and voz both read as true when unset, so the whistle and voice are on by
        // default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Yields 45, so totalTime below is 45000 ms, ticked every 100 ms.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the reverse direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // init progressbar and timer
        long totalTime = duration * 1000;

        //timer settings
        countDownTimer = new CountDownTimer(totalTime, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing and leaving stop it through these flags; it cancels itself on the next
                // tick, up to 100 ms after a flag is set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 44999 ms displays 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 45 this is ms / 450: 45000 ms gives 100, 22500 ms gives 50,
                    // and under 450 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only while the timer runs, so after a pause it keeps the last tick
                    // before the flag was seen.
                    timeRemaining = millisUntilFinished;
                }
            }

            // Whistle and voice each depend on their own setting; then the bar is emptied and M7
            // is opened.
            public void onFinish() {

                if (sharedPref.getBoolean("pito",true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true))
                {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities beneath this one with the same
                // affinity, so back from M7 does not return to them.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and the reference is not used
                // afterward; the countdown pauses behind it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses like the other overlays, and returning from the chooser leaves
                // the countdown paused until continue is pressed, since onStop sees isPaused
                // already set.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String personTextToShare = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, personTextToShare);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView ok = findViewById(R.id.continuar);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The continue handler speaks a cue, clears both flags and builds a fresh timer
                // for timeRemaining. It cancels any existing timer before replacing the reference.
                if (sharedPref.getBoolean("voz",true))
                {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If continue is pressed before the first tick, this is still 0.
                long totalTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This uses the same formula as the first timer, so progress carries
                            // on from where it stopped; for example, 20000 ms left gives 44.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito",true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P7.this, M7.class);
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

                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer's next tick cancels it, and timeRemaining
                // keeps the last stored value.
                isPaused = true;

                if (sharedPref.getBoolean("voz",true))
                {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both arrows also set isCanceled, so the onStop that follows finish() does not
                // mark the countdown for resuming.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true))
                {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen is removed.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true))
                {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which clears the flags, restarts from timeRemaining and
            // speaks the cue if voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted; one already paused by the user or canceled by
        // navigation stays stopped, so onStart will not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {

        // Back opens the close dialog instead of leaving, and the countdown pauses behind it.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the close confirmation from its constructor. Closing or continuing only
     * dismisses it and leaves the countdown paused; Salir leaves for Clase6Nivel1Entreno11.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses it, again without resuming the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set before finish so onStop does not arrange a resume.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private void setUpBottomBanner()
    {
        // Registers DEVICE_ID as a test device on the request, loads it into the banner, then
        // attaches a listener whose callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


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

    public void onResume() {
        super.onResume();
        // Resume, pause and destroy are forwarded to the banner view even when subscription hid
        // it, since it is still found in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

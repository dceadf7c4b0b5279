/*
 * Runs one timed exercise screen of a workout. It shows an exercise title and an animated GIF read
 * from the assets, then counts down 35 seconds in 100 ms ticks on a text label and a progress bar.
 * When the count ends it can play a whistle and a spoken cue, then replaces itself with the
 * Pause_20 screen. The pause, continue, left and right buttons, the close dialog and the lifecycle
 * callbacks all work through the shared isPaused, isCanceled and timeRemaining fields. Pausing
 * only sets a flag that makes the next tick cancel the timer, and continuing builds a new timer
 * from the remaining milliseconds. A bottom banner ad loads unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {

    /**
     * Both preference helpers open the private PREF_FILE store, which holds only subscription
     * flags here; the voice and whistle settings come from the default preferences kept in
     * sharedPref.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns false when the key was never written, so a subscription with no stored flag counts
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemNo) {
        return getPreferenceObject().getBoolean(itemNo, false);
    }

    public void saveSubscribeItemValueToPref(String itemNo, boolean value) {
        // commit writes synchronously, so the flag is stored before the call returns.
        getPreferenceEditObject().putBoolean(itemNo, value).commit();
    }

    /**
     * Exercise data is set once in onCreate; the first four values go to the detail screen, and
     * ejercicioNext is spoken when moving on to Pause_20.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are never read to block a click; the running timer checks them on
     * each tick and cancels itself when either is set, so setting one stops the countdown within
     * about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last counted tick; the continue button restarts the countdown
     * from this value, and it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it also sets the divisor used to turn remaining milliseconds
     * into a progress value.
     */
    private int duration;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";
        ejercicioNext = getResources().getString(R.string.barra_m9_1);

        // Imagen Rutina que se realiza siempre la misma
        ImageView ejercicioImage = findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_b_09);

        // Titulo
        TextView ejercicioTitle = findViewById(R.id.titulo);
        ejercicioTitle.setText(ejercicioName);

        // Imagen Ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole into a byte array because the view takes raw bytes; an IOException
        // is caught, so the screen still opens without the animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Para enviar a DetailActCls
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Imagen Ejercicio
        ImageView ejercicioImageNext = findViewById(R.id.ejer19);
        ejercicioImageNext.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first; because isPaused is already set,
        // onStop does not mark it for resume, so the user must tap continue on return.
        linearLayout.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(MainActivity19.this, DetailActCls.class);
            intent.putExtra("titulo", titulo);
            intent.putExtra("desc", desc);
            intent.putExtra("gif", gif);
            intent.putExtra("video", video);
            startActivity(intent);
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds: the first timer gets 35000 ms, and the progress value starts at 35000 / 350
        // = 100.
        duration = Integer.parseInt("35");


        /////////////////// Dialog Info Clase    //////////////////////////
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The animation and countdown are paused before the info dialog opens, and they stay
        // paused after it closes.
        buttonInfoClases.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClase9Entreno6(this);
        });


        /////////////////// ANUNCIOS /////////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three stored subscription flags hides the banner; only when all three are
        // false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        /////////////////// ANUNCIOS /////////////////////////

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(v -> {

            // The old timer is cancelled and a new one is built from timeRemaining.
            gifImageView.startAnimation();
            // The flags are cleared before the new timer starts, otherwise its first tick would
            // see them and cancel it at once.
            isPaused = false;
            isCanceled = false;

            // Starting from timeRemaining rather than duration keeps the time already counted, and
            // cancelling the previous timer first keeps two timers from ticking together and both
            // calling onCountdownFinish.
            long millisInFuture = timeRemaining;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Integer division: with 17500 ms left, 17500 / 350 = 50, half of the
                        // starting value of 100.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        // This is where pausing actually stops the timer; timeRemaining keeps the
                        // value from the last counted tick.
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    onCountdownFinish();
                }
            }.start();

            // Voice cues play unless voz is stored as false; ttsManager is set near the end of
            // onCreate, before any click can arrive.
            if (sharedPref.getBoolean("voz", true)) {
                String dialog = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(dialog);
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Only the flag and the animation change here; the timer is cancelled by its own next
        // tick.
        pausa.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            if (sharedPref.getBoolean("voz", true)) {
                String dialog = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(dialog);
            }
            isPaused = true;
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(v -> {
            // Both flags are set before finishing, so any tick still delivered cancels the timer
            // instead of updating the views.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String dialog = getResources().getString(R.string.pausa);
                String next = ejercicioName;
                ttsManager.initQueue(dialog + next);
            }
            Intent intent = new Intent(MainActivity19.this, Pause_19.class);
            MainActivity19.this.startActivity(intent);
            // Passing 0 for both animations swaps screens without a transition.
            overridePendingTransition(0, 0);
            MainActivity19.this.finish();
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(v -> {
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String dialog = getResources().getString(R.string.pausa);
                String next = ejercicioNext;
                ttsManager.initQueue(dialog + next);
            }
            Intent intent = new Intent(MainActivity19.this, Pause_20.class);
            MainActivity19.this.startActivity(intent);
            overridePendingTransition(0, 0);
            MainActivity19.this.finish();
        });

        // Cerrar Rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(v -> {
            // The dialog opens while the countdown is paused; closing it without finishing leaves
            // the pause in place.
            new DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        // Compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent share1 = new Intent(Intent.ACTION_SEND);
            share1.setType("text/plain");
            share1.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(share1, "Share with"));
        });

        // These views and the TTS manager must be assigned before the first timer starts, because
        // onTick writes to textView and progressBar straight away.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill is drawn from the opposite end as the value falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, counted down in 100 ms ticks.
        long millisInFuture = duration * 1000;
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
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

        gifImageView.startAnimation();
        // Restarting through performClick reuses the continue handler, so the timer resumes from
        // timeRemaining and the spoken cue plays again.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
        // Only a running countdown is marked for resume; one paused by the user or left for
        // another screen stays stopped when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    // Dialog Cerrar Rutina
    @Override
    public void onBackPressed() {

        // Back shows the close dialog instead of leaving the screen, and it pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shows a confirm dialog as soon as it is constructed, and the instance itself is not kept.
     * The close icon and the continue button only dismiss it, which leaves the countdown paused.
     * The finish button marks the exercise cancelled, opens Clase13ActivityEntreno13 and finishes
     * this activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button mFinalizar = dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = dialog.findViewById(R.id.buttonContinuar);

            mCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            mFinalizar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    Intent volver = new Intent(getApplicationContext(), Clase13ActivityEntreno13.class);
                    startActivity(volver);
                    dialog.dismiss();
                    finish();
                }
            });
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
     * Called from onFinish of whichever timer is running. It zeroes the bar, plays the whistle
     * unless pito is false, and speaks the pause text plus ejercicioNext unless voz is false. It
     * then opens Pause_20 with no transition and finishes, so this screen is removed.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String dialog = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(dialog + next);
        }

        Intent intent = new Intent(MainActivity19.this, Pause_20.class);
        MainActivity19.this.startActivity(intent);
        overridePendingTransition(0, 0);
        MainActivity19.this.finish();
    }

    ////////////////////////   ANUNCIOS   ///////////////////
    private void setUpBottomBanner() {
        // Registering DEVICE_ID as a test device makes that device receive test ads rather than
        // live ones.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner's resume, pause and destroy calls follow the activity lifecycle, each guarded
        // against a null view.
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
    ////////////////////////   ANUNCIOS   ///////////////////
}

/*
 * Runs one timed exercise step of a workout. It shows the exercise's title and animated GIF,
 * counts down 40 seconds on a text label and a progress ring, then moves on to the P5 screen, with
 * an optional whistle and spoken announcement. A pair of flags shared by the buttons, the
 * lifecycle callbacks and the exit dialog controls the timer: each tick cancels the timer once
 * either flag is set, and the continue button builds a fresh timer from the last remaining time.
 * The arrow buttons jump to P4 or P5, close and back open an exit dialog, and an ad banner is
 * loaded unless the monthly subscription key is true in the MyPrfDB store.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.C5N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.DialogInfoClases5Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Default preferences that hold the "voz" switch, which gates every spoken cue, and the "pito"
     * switch, which gates the whistle. Both are read with a default of true.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It sets the first timer's length (times 1000) and scales the
     * progress on every tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Assigned near the end of onCreate, after the click listeners are registered. The listeners
     * only use it when clicked, and by then it is set.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, close, share and back actions and by onStop. A running timer checks
     * it on each tick and cancels itself, so a pause takes hold within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the arrows or the exit button. Like isPaused, it stops
     * the timer on its next tick, and it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running timer. The continue button restarts from this
     * value, so a pause loses at most the time since the last tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, and cleared by onStart when it restarts the timer
     * through the continue button.
     */
    private boolean resumeOnStart = false;
    //Tarea
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    /**
     * Store for purchase flags keyed by product id, kept apart from the default preferences above.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the product id was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String productId){

        return getPreferenceObject().getBoolean(productId, false);
    }
    /**
     * commit() writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value){
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno2(M4.this);
            }
        });

        //Tarea
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // Asset file name, loaded as raw bytes below and also passed to the detail screen.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the GIF view stays empty,
        // while the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e) {
        }

        // Copies of the exercise strings that the info listener sends to DetailActCls as intent
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Hides the ejer11 to ejer15 views of the layout for this step.
        findViewById(R.id.ejer11).setVisibility(View.GONE);
        findViewById(R.id.ejer12).setVisibility(View.GONE);
        findViewById(R.id.ejer13).setVisibility(View.GONE);
        findViewById(R.id.ejer14).setVisibility(View.GONE);
        findViewById(R.id.ejer15).setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the first countdown lasts 40 000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides whether the banner is requested. When it is true, the
        // banner is hidden whatever the other two keys hold; when it is false, setUpBottomBanner
        // loads an ad.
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

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Crear nuevo temporizador con la duración restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than the full duration, so the label and the
                // ring resume where they stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar la interfaz de usuario con el tiempo restante y el progreso del círculo
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to a 0 to 100 value. With duration 40 the
                            // divisor is 400, so 40 000 ms gives 100, 20 000 ms gives 50 and 399
                            // ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar el temporizador si está en pausa
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Acciones cuando termina el temporizador
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue plays only when the voz setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String uno = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(uno);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String uno = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(uno);
                }

                // The timer is not cancelled here. It cancels itself at its next tick when it sees
                // this flag.
                isPaused = true;
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set before leaving, so this timer stops on its next tick instead
                // of finishing and opening P5 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextCtn = getResources().getString(R.string.pausa);
                    // The left arrow announces the current exercise name, while the right arrow
                    // and a finished countdown announce ejercicioNext.
                    String next = ejercicioName;
                    ttsManager.initQueue(nextCtn + next);
                }

                // finish() takes this step off the back stack, and the zero transition animations
                // make the switch instant.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextCtn = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(nextCtn + next);
                }

                // Same destination as a finished countdown.
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses the timer and the GIF while the exit dialog is open. Closing the dialog
                // leaves both paused until continue is pressed.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so its draining fill runs the other way.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Crear el temporizador inicial
        int durationInMillis = duration * 1000;
        // Uses the same tick logic as the continue button's timer, starting at the full 40 000 ms
        // with a 100 ms step.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar la interfaz de usuario con el tiempo restante y el progreso del círculo
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el temporizador si está en pausa
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Acciones cuando termina el temporizador
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start. resumeOnStart is false then, so only the animation
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue rebuilds the timer from timeRemaining and speaks the continue cue
            // if voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume. A screen the user paused stays paused on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Common end of a countdown: it zeroes the ring, optionally whistles and announces the next
     * exercise, then replaces this screen with P5.
     */
    private void onCountdownFinish() {
        // Acciones cuando termina el temporizador
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String nextCtn = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(nextCtn + next);
        }

        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //DIALOG
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog during construction. Callers create the instance only for
         * this effect and don't keep it.
         */
        private DialogCerrarRutina(Context activity) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back dismisses it just like
            // the close and continue buttons, leaving the timer paused.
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

                    // The cancel flag keeps any late tick from resuming, and finishAffinity closes
                    // this task's activities before the C5N2E2 screen opens.
                    isCanceled = true;

                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E2.class));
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


    //BANNER
    private void setUpBottomBanner() {
        // Builds an ad request that registers DEVICE_ID as a test device, loads it into the
        // banner, and attaches a listener with empty callbacks.
        AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerRequest);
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
        // The banner is forwarded resume, pause and destroy even when it is hidden by a
        // subscription. The null check covers a layout that lacks the view.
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

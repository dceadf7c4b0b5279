/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, then counts down 40 seconds on a text view and a reversed progress bar. When the
 * countdown ends it can whistle and speak, then opens M15 and clears the task. The flags isPaused
 * and isCanceled are shared by every button handler and by the timer callbacks: setting either
 * makes the running timer cancel itself on its next tick. timeRemaining keeps the last ticked
 * value, so the continue button can build a fresh timer from it. onStop and onStart use
 * resumeOnStart to pause and resume automatically when the screen leaves and returns to view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner when building every banner ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds, set to 40 in onCreate. It is used both for the start time in
     * milliseconds and as the divisor in the progress calculation.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused or canceled. The continue
     * button restarts the countdown from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;    //TIMER
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it by clicking the
     * continue button, and not after a pause the user chose.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicio0Name;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in the private file MyPrfDB (mode 0), separate from the default
     * preferences that hold the "pito" and "voz" sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved, so the banner is set up when no subscription
     * flag exists.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean bool) {
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, bool).commit();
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
                // Opening the info dialog stops the GIF and sets isPaused, so the timer cancels on
                // its next tick. It stays stopped until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno12(P15.this);
            }
        });

        //STRING
        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        //TITULO
        TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen runs without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        //IMAGE ACTIVITY
        ImageView imageView = findViewById(R.id.ejer15);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN MODO PREVIEW
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout lay = findViewById(R.id.info);
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner. When it is true the banner is hidden, and the
        // nested biyearly and yearly checks only hide it again. When it is false the ad is loaded
        // whatever the other two flags hold.
        boolean amountMonth = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (amountMonth) {
            mBottomBanner.setVisibility(View.GONE);
            boolean amountBiYear = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (amountBiYear) {
                mBottomBanner.setVisibility(View.GONE);
                boolean amountYear = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (amountYear) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // ¡Preparate!
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        //PROGRESSBAR TEMPO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String valorTempo = "40";
        duration = Integer.parseInt(valorTempo);
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so that its fill, which shrinks from 100 toward 0, drains
        // in the opposite direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        //COUNTDOWN TIMER
        long startTime = duration*1000;

        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing does not stop the timer at once. The next tick, within about 100 ms,
                // sees the flag and cancels, and timeRemaining keeps the value from the last tick
                // before the pause.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps milliseconds left onto 0..100. With duration 40 the divisor is 400, so
                    // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P15.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    //SPEAK!
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and the ones below it in the task, so M15
                // becomes the task's only screen. The left and right buttons call only finish.
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();


            }
        }.start();

        //BOTON CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog only dismisses or exits. Dismissing it leaves isPaused true, so
                // the countdown stays stopped until the continue button is pressed.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //BOTON CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Resumes from a pause, and also serves as the restart path used by onStart. Any existing
        // timer is canceled first, so two timers never drive the same views.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from timeRemaining, not from the full duration. If no tick has run yet,
                // that value is 0 and the new timer finishes almost at once.
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the logic of the first timer: same tick math, same cancel rule and same
                // finish path to M15.
                countDownTimer = new CountDownTimer(startTime, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }

                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P15.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The timer object stays alive until its next tick cancels it,
                // and continue later replaces it with a new one.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //SPEAK
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }

            }
        });

        //BOTON BACK
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled makes any later tick of the old timer take the cancel branch,
                // rather than running on toward onFinish and opening M15 after this screen has
                // finished.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // SPEAK!
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                // Going back announces ejercicio0Name and opens M14. Only this activity finishes,
                // unlike the countdown's finishAffinity.
                Intent intent = new Intent(P15.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //BOTON UP/FORWARD
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead announces ejercicioName and opens M15, the same target as when
                // the countdown finishes, but it ends only this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //SPEAK!
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even when the countdown is still
        // paused by the user.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, which speaks the resume prompt when voice is
            // on and restarts the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is auto-paused and marked for resume. A countdown the user
        // already paused or canceled stays as it is when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back key never leaves directly: super is not called, so back only opens the close
        // dialog and pauses.
        new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows a dialog from its constructor, so callers just create an instance and keep
     * no reference. The dialog reaches the activity's flags and methods through the outer
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a back press or outside touch dismiss it, which has the same
            // effect as the close and continue buttons: the countdown stays paused.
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
                    // isCanceled is set before finish, so the timer cancels on its next tick
                    // instead of reaching onFinish. Then C5N2E12 is started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E12.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss(); }
            });

            dialog.show();
        }
    }

    /**
     * Called only when the monthly subscription flag is false. It loads one banner request tagged
     * with DEVICE_ID. The listener callbacks have no body.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner is assigned in onCreate before any of these lifecycle calls, and the null
        // check guards the resume, pause and destroy forwarding.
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

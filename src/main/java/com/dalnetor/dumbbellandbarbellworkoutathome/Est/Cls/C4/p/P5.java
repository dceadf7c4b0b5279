/*
 * Runs one timed exercise step: it shows the exercise title and an animated GIF from assets,
 * counts down 30 seconds on a text view and a reversed progress bar, and then moves on to M5. The
 * two flags isPaused and isCanceled are shared by every button, by the lifecycle hooks and by the
 * timer ticks. Setting either flag makes the next tick cancel the running timer, and the continue
 * button builds a new timer from timeRemaining. Pause, info, share, close and back all pause the
 * step, while left and right go straight to M4 or M5. A bottom banner ad loads unless a stored
 * subscription flag hides it, and the ad view follows the activity's resume, pause and destroy
 * calls.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.C4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags; it is opened with mode 0,
     * which is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Test device id added to the banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    private AdView mBottomBanner;
    /**
     * Returns false when the key was never stored, so a missing subscription record counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit writes synchronously on the calling thread, and its boolean result is discarded here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * ejercicio0Name is handed to the TTS manager when going back to M4 and ejercicioName when
     * moving on; the name, description, GIF and video strings are also passed to the detail
     * screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Indicators for steps 8 to 15, all hidden in onCreate.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private TTSManager ttsManager = null;
    /**
     * isPaused stops the timer on its next tick but keeps the step open; isCanceled marks that the
     * step is being left. Continue clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * Milliseconds left as of the last running tick; the continue button builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicio0Name = getResources().getString(R.string.est_48);
        ejercicioName = getResources().getString(R.string.est_35);
        ejercicioDesc = getResources().getString(R.string.Desc_est_35);
        // Asset file name, read by the GIF loader below and passed to the detail screen.
        ejercicioGif = "est_35.gif";
        ejercicioVideo = "U01a8u2M8yw";
        ejer8 = (ImageView) findViewById(R.id.ejer8); ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10); ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);
        TextView titulo0 = (TextView) findViewById(R.id.titulo); titulo0.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. If opening or reading fails, the IOException is
            // swallowed and the GIF view stays empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer5);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints only the icon's opaque pixels in the red color, tinting this one
        // indicator.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est_clases_04);
        // Final copies so that the anonymous click listener can capture them.
        final String image = ejercicioName;
        final String image2 = ejercicioDesc;
        final String image3 = ejercicioGif;
        final String image4 = ejercicioVideo;
        final LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Info only sets the flag; the next tick sees isPaused and cancels the timer, and
                // nothing restarts it until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", image);
                intent.putExtra("desc", image2);
                intent.putExtra("gif", image3);
                intent.putExtra("video", image4);
                startActivity(intent);
            }
        });

        //ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and
        // when it is false the ad loads whatever the biyearly and yearly flags hold.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the user's settings. The keys "pito" and "voz" default to true,
        // so the whistle and voice stay on unless they are turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracion = "30";
        // duration is in seconds; with "30" the timer below runs 30 * 1000 = 30000 ms.
        duration = Integer.parseInt(duracion);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so its fill shrinks from the opposite end as
        // progress falls.
        progressBar.setRotation(180);

        textView =(TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is given this activity before any initQueue call.
        ttsManager.init(this);

        long timeInMS = duration * 1000;

        // The second argument sets the tick interval to 100 ms.
        countDownTimer = new CountDownTimer(timeInMS, 100) {

            public void onTick(long millisUntilFinished) {
                // When either flag is set, the timer calls cancel from inside its own tick; this
                // is how every pausing button actually stops the countdown.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto 0..100 for the 30-second step. duration * 10 = 300,
                    // so 30000 ms gives 100, 15000 ms gives 50 and 299 ms gives 0. The seconds
                    // shown truncate, so 14999 ms displays 14.
                    int progress = (int) (millisUntilFinished / (duration *10));
                    progressBar.setProgress(progress);
                    // Updated only on a running tick, so a paused timer keeps the value from
                    // before the pause.
                    timeRemaining = millisUntilFinished;
                } else cancel();
            }

            public void onFinish() {
                // The whistle and the exercise name are each played only if enabled in settings.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity together with those beneath it in the task
                // that share its affinity, so going back from M5 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor builds and shows the dialog, so the object itself is not kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Pauses first so that the countdown does not end while the chooser is in front.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // onStart also runs this handler through performClick, to resume after the
                // activity was stopped.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                long timeInMS = timeRemaining;
                // Cancels any old timer so that two timers never drive the same views; the old one
                // may already have cancelled itself on a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from timeRemaining
                // instead of the full duration. For example, paused at 12400 ms, it resumes
                // showing 12 with progress 12400 / 300 = 41.
                countDownTimer = new CountDownTimer(timeInMS, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration *10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else cancel();
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike left and right, pause keeps timeRemaining and the step open, so continue
                // can resume it.
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so a tick still pending on this timer cancels
                // it instead of updating views.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish alone, unlike the timer's finishAffinity, leaves earlier activities on
                // the stack.
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start; the GIF is restarted here because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, which clears both flags and restarts the countdown
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resumption; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly: the dialog decides, and the timer is
        // paused in the meantime.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Exit confirmation dialog; all of its work is done in the constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or a tap outside dismisses it, as the close and continue
            // buttons do; none of these resumes the timer, which waits for the screen's continue
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) { dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Marks the step canceled before finishing so that any pending tick stops the
                    // timer, then opens C4Act.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C4Act.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) { dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Both overridden callbacks have empty bodies, so the listener changes nothing.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume on to the banner ad view; pause and destroy below do the
        // same for their events.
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
            // Releases the banner's resources once the activity is being destroyed.
            mBottomBanner.destroy();
        }
    }

}

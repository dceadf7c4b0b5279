/*
 * A ten-second rest screen shown before one exercise of a workout. It plays an exercise GIF from
 * assets and counts down with a reversed progress bar. When the countdown ends it plays a whistle
 * and/or speaks the exercise name, depending on the default-preference flags "pito" and "voz",
 * then opens MainActivity27 and closes the task's stack with finishAffinity. Every button handler,
 * both timer callbacks and the lifecycle methods share the isPaused and isCanceled flags: setting
 * either one makes the running timer cancel itself at its next tick, and the continuar button
 * builds a new timer from timeRemaining. A subscription flag read from a separate preferences file
 * decides whether the bottom ad banner is hidden or loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_27 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Reads the PREF_FILE store in mode 0 (MODE_PRIVATE), which is a different store from the
     * default preferences that sharedPref reads for the sound and voice flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key yields false, so a product id that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously and returns a success flag that this method drops.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }
    /**
     * The timers poll these flags on every tick, and once either is true the running timer cancels
     * itself. Only the continuar handler sets both back to false.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Holds the last millisUntilFinished value seen by onTick. The continuar handler starts its
     * new timer from this value, and it stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, when the countdown was really running, so that onStart can resume it
     * exactly once.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m1_21);
        ejercicioName = getResources().getString(R.string.barra_m1_13);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_13);
        ejercicioGif = "barra_m1_13.gif";
        ejercicioVideo = "MqrHz96JmvU";

        /** Title*/
        TextView tit =  findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        /** Ejercicio*/
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the GIF view stays
        // empty while the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView ico = findViewById(R.id.ejer27);
        ico.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's alpha shape and replaces its colour with colorRojo.
        ico.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView icoSet = findViewById(R.id.image);
        icoSet.setImageResource(R.drawable.clases_b_01);

        // exercise details passed to the detail screen
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout aboutSet = findViewById(R.id.info);
        aboutSet.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving for the detail screen sets isPaused first. onStop then sees the
                        // countdown as already paused and does not set resumeOnStart, so coming
                        // back does not resume the timer; only continuar does.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(Pause_27.this, DetailActCls.class);
                        intent.putExtra("titulo", titulo);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }

                });

        /**ANUNCIOS*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner. When it is true the banner is hidden whatever
        // the biyearly and yearly flags hold, because the nested checks just set GONE again. When
        // it is false the ad is loaded.
        boolean mThreeMonthItemValue = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (mThreeMonthItemValue) {
            mBottomBanner.setVisibility(View.GONE);
            boolean mSixMonthItemValue = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (mSixMonthItemValue) {
                mBottomBanner.setVisibility(View.GONE);
                boolean mYearItemValue = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (mYearItemValue) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        /**PAUSA*/
        TextView info =  (TextView) findViewById(R.id.textPausa);
        info.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String mString = "10";
        // The rest length is fixed at 10 seconds. duration is also the divisor base for the
        // progress math in both timers.
        duration = Integer.parseInt(mString);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction while the
        // progress value falls.
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);// Sprachausgabe Pause

        // With duration 10 this evaluates to 10000 ms. It is computed in int and then widened to
        // long.
        long millis = duration * 1000;
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown the same way the detail screen does, and it
                // stays paused until continuar is tapped.
                new DialogInfoGiantSet(Pause_27.this);
            }
        });

        // Ticks arrive every 100 ms, so a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(millis,100){

            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    // Cancelling from inside the tick leaves timeRemaining at the last value
                    // stored before the pause.
                    cancel();
                } else {// Pausenzeit in Sekunden
                    // The seconds shown are truncated, not rounded: with 9999 ms left the view
                    // shows 9.
                    textView.setText(String.valueOf(l/1000));
                    // Divides by duration*10, which is 100 for a 10-second rest. So 10000 ms gives
                    // 100, 5000 ms gives 50 and 150 ms gives 1.
                    int i = (int) (l / (duration*10));
                    progressBar.setProgress(i);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {// Sounds
                // Both preference flags default to true, so the sound and voice cues play unless
                // the user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String word = ejercicioName;
                    ttsManager.initQueue(word);
                }

                progressBar.setProgress(0);
                Intent intActEx = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(intActEx);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities beneath this one in the task, so
                // pressing back in MainActivity27 does not return to this rest screen.
                finishAffinity();
            }

        }.start();

        /**Botones cerrar y compartir*/
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button opens the confirmation dialog and pauses both the GIF and the
                // countdown while it is open.
                new DialogCerrarRutina(Pause_27.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown too, and the countdown stays paused after the
                // chooser returns until continuar is tapped.
                isPaused = true;
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        /**Botones play izquierda derecha pausa */
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the resume by voice before restarting the animation and the timer, but
                // only when the "voz" flag is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String word = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(word);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The earlier timer is cancelled first, and a fresh timer is started from the saved
                // remaining time.
                long millis = timeRemaining;

                // Cancelling the previous timer first keeps two timers from ticking at once and
                // firing onFinish, and so the next activity, twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first one line for line, so any change to the tick or
                // finish behaviour has to be made in both places.
                countDownTimer = new CountDownTimer(millis, 100) {

                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {// Pausenzeit in Sekunden
                            textView.setText(String.valueOf(l / 1000));
                            // The divisor still uses the full duration, so the bar keeps showing
                            // the fraction of the original 10 seconds, not of the resumed
                            // remainder. For example, resuming at 4000 ms shows 40.
                            int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String word = ejercicioName;
                            ttsManager.initQueue(word);
                        }
                        progressBar.setProgress(0);
                        Intent intActEx = new Intent(Pause_27.this, MainActivity27.class);
                        startActivity(intActEx);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not cancelled directly here; it stops itself at its next tick once
                // it sees isPaused.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String word = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(word);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the countdown before leaving. finish, unlike
                // finishAffinity, leaves the earlier activities on the stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String word = ejercicio0Name;
                    ttsManager.initQueue(word);
                }
                // Left goes back to the previous exercise, MainActivity26, and speaks that
                // exercise's name from ejercicio0Name.
                Intent intActEx = new Intent(Pause_27.this, MainActivity26.class);
                startActivity(intActEx);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Right skips the rest and goes straight to this exercise, the same destination
                // the timer reaches when it finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String word = ejercicioName;
                    ttsManager.initQueue(word);
                }
                Intent intActEx = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(intActEx);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler in full: it speaks the resume word if voice is on,
            // clears the flags and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was really running is paused here and marked for auto-resume. A
        // countdown the user paused stays paused after the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always assigned in onCreate, so it is not null here. It can still
            // point at a timer that already finished, and cancelling that one has no visible
            // effect.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly. It opens the same confirmation dialog as the
        // close button and pauses the countdown.
        new DialogCerrarRutina(Pause_27.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All the work happens in the constructor, which builds, wires and shows the dialog; the
     * instance itself is never kept. Both dismiss paths leave isPaused true, so the countdown
     * stays stopped until continuar is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, a back press or an outside tap also dismisses it,
            // with the same effect as the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    // isCanceled stops any timer still ticking, so it cannot fire onFinish and
                    // open the exercise after the user has left for Clase13ActivityEntreno1.
                    isCanceled = true;
                    finish();
                    startActivity( new Intent(getApplicationContext(), Clase13ActivityEntreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v3) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID through addTestDevice. The listener callbacks are empty,
        // so ad events change nothing on this screen.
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
        // The banner lifecycle calls are forwarded whether or not an ad was loaded, so a hidden
        // banner also gets pause, resume and destroy calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the AdView while the activity is in the background stops ad refresh until
            // onResume.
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

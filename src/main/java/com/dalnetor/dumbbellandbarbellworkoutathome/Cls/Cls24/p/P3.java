/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, counts down fifty seconds on a text view and a mirrored progress bar, and when the count
 * ends it whistles, speaks the exercise name and moves on to M3. The countdown is a chain of
 * CountDownTimer instances that share the isPaused, isCanceled and timeRemaining fields.
 * Pause-type actions only set a flag, the running timer cancels itself on its next tick, and the
 * continue button builds a fresh timer from timeRemaining. A bottom ad banner loads only when none
 * of three stored subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate with this activity; every spoken cue on this screen goes
     * through its initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches; both count as
     * on when the key is missing.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value so the bar always spans the
     * same range.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Any action that should halt the countdown sets this; the running timer checks it on each 100
     * ms tick and cancels itself, so the stop takes effect within one tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; the continue button restarts from this value, so a
     * pause loses at most one tick of time.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed by onStart to restart it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when the left arrow is used, while ejercicioName is the title and
     * is spoken on finish or when the right arrow is used.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * File that holds the subscription flags, separate from the default preferences used for sound
     * settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE, so this and getPreferenceEditObject open the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z40);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        // Asset name; it is read into bytes below and also passed to DetailActCls as the "gif"
        // extra.
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into memory; if opening or
        // reading fails, the view stays empty and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //EQUIPAMIENTO
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //ACTUALIZAR IMAGEN
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_24);

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before DetailActCls starts means onStop sees isPaused and does not set
                // resumeOnStart, so the countdown stays halted on return until continue is
                // pressed.
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //AD BOTTOM BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden if the monthly, biyearly or yearly flag is true; only when all
        // three are false is the ad loaded. Each else-if is reached exactly when the check before
        // it was false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == false) {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
            }
            else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == false) {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
                else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == false) {
                    setUpBottomBanner();
                }
            }
        }


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fifty seconds, which makes millis 50 000 below.
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so the falling progress value drains from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The multiplication is done in int and then widened to long: 50 × 1000 = 50 000.
        final long millis = duration * 1000;


        ImageView btn_info_rutina = findViewById(R.id.buttonInfoClases);
        btn_info_rutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only isPaused is set here, so the countdown stays stopped after the dialog until
                // continue is pressed.
                new DialogInfoClases24NoEquip(P3.this);
            }
        });


        // Ticks every 100 ms. Once it is started, the only ways it stops are self-cancelling in
        // onTick, onStop's cancel, or the continue button replacing it.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division floors the value, so 49 950 ms shows 49.
                    int second = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(second));

                    // The divisor is duration × 10 = 500, so 50 000 ms gives 100 and 25 000 gives
                    // 50. The bar therefore runs from 100 to 0 for any duration, because duration
                    // × 1000 / (duration × 10) = 100.
                    Integer progressWithMillis = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressWithMillis);
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }

                // Forced to 0 because the last tick can leave a small positive value.
                progressBar.setProgress(0);

                Intent intent2 = new Intent(P3.this, M3.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one that share its task
                // affinity, so going back from M3 does not return to this screen.
                finishAffinity();

            }
        }.start();

        // ONCLICK BUTTON CERRAR
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it; because isPaused is set
                // here, the countdown resumes only through the continue button.
                DialogCerrarRutina dialog = new DialogCerrarRutina();
                dialog.setDialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // ONCLICK BUTTON CONTINUAR
        ImageView btn_continuar = findViewById(R.id.continuar);
        btn_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)){
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }


                // Restarts the GIF that pause, info, share or close had stopped.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // The remaining time captured by the last tick; after a 50 000 ms run is paused at
                // 31 400 ms, the new timer runs for 31 400 ms.
                long millis = timeRemaining;


                // Cancels the old timer so two timers never update the same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, starting from the remaining time
                // instead of the full duration.
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            int second = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(second));

                            Integer progressWithMillis = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressWithMillis);
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }

                        progressBar.setProgress(0);
                        Intent intent3 = new Intent(P3.this, M3.class);
                        startActivity(intent3);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // ONCLICK BUTTON PAUSA
        ImageView btn_pausa = findViewById(R.id.pausa);
        btn_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer halts on its next tick, and timeRemaining keeps the last value for
                // continue to use.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });


        // ONCLICK BUTTON FLECHAS
        ImageView btn_left = findViewById(R.id.left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled also makes onStop skip the auto-resume setup, since this activity is
                // about to finish.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }

                Intent intent4 = new Intent(P3.this, M2.class);
                startActivity(intent4);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the finishAffinity used when the
                // countdown completes.
                finish();
            }
        });


        // ONCLICK BUTTON FLECHAS
        ImageView btn_right = findViewById(R.id.right);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                Intent intent5 = new Intent(P3.this, M3.class);
                startActivity(intent5);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first time after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, so the timer is rebuilt from timeRemaining
            // and the continue voice cue plays if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // Back does not leave directly; it opens the exit dialog and pauses the countdown like the
        // close button does.
        DialogCerrarRutina dialog = new DialogCerrarRutina();
        dialog.setDialogCerrarRutina(this);
        gifImageView.stopAnimation();

        isPaused = true;
    }


    private class DialogCerrarRutina {

        void setDialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed by tapping outside it or by
            // pressing back, which leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btn_cerrarparar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button btn_continuar = dialog.findViewById(R.id.buttonContinuar);

            btn_cerrarparar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing so onStop does not schedule a resume, and
                    // any remaining tick cancels the timer.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl24Act.class));
                }
            });

            btn_continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // The DEVICE_ID passed to addTestDevice marks requests from that device as test requests;
        // other devices get normal ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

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
        // Forwards the activity lifecycle to the AdView so it stops refreshing while the screen is
        // not in the foreground; the null check covers the case where the field was never set.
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
        // Releases the AdView's resources once the activity is gone.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // AdMob test device
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

}

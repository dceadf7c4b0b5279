/*
 * Runs one timed exercise step of a routine. It shows the step's title and an animated GIF from
 * assets, then counts down 40 seconds with a rotated progress bar and a seconds counter. At zero
 * it optionally plays a whistle and speaks ejercicioName, then opens M3 with finishAffinity.
 * Pause, info, share, close and back set isPaused, which the running timer checks on each 100 ms
 * tick to cancel itself, while continuar builds a new timer from the last saved timeRemaining.
 * onStop and onStart use resumeOnStart so a countdown interrupted by leaving the screen resumes on
 * return, and a bottom ad banner loads unless the monthlyId subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Name of the SharedPreferences file that holds subscription flags; it is separate from the
     * default preferences used for the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /* AdMob */
    private AdView mBottomBanner;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds. The progress formula divides by duration*10, so the first
     * tick's value is 100 for any duration.
     */
    private int duration;
    private SharedPreferences sharedPref;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /*Control */
    private TTSManager ttsManager = null;
    /**
     * Checked by every timer tick; setting it makes the running timer cancel itself on its next
     * tick instead of being stopped here.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left through left, right or the exit dialog; continuar clears
     * it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, and the value continuar restarts from; only
     * onTick writes it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE; both helpers open the same PREF_FILE store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item never saved, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously and returns only after storing.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

       TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Display GIF from assets in GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory because GifImageView takes a byte array; if the asset
        // cannot be opened the exception is swallowed and no animation shows.
        try {
            InputStream streamGit = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(streamGit);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_15);

        // Copied into final locals so the anonymous click listener can capture them.
        final String titulo3 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown halts on its next tick and stays paused after returning from
                // DetailActCls, because onStop does not mark an already paused timer for resume;
                // only continuar restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent ejer = new Intent(P3.this, DetailActCls.class);
                ejer.putExtra("titulo", titulo3);
                ejer.putExtra("desc", desc);
                ejer.putExtra("gif",gif);
                ejer.putExtra("video",video);
                startActivity(ejer);
            }
        });

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with the info row, the countdown stays paused after this dialog until
                // continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases15NoEquip dialogInfoCls = new DialogInfoClases15NoEquip(P3.this);
            }
        });

         /* Check Subscription */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides here: when it is true the banner is hidden and the
        // nested checks just hide it again, otherwise an ad is requested.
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

        // Default preferences hold "pito", which gates the whistle, and "voz", which gates every
        // spoken prompt; both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so it empties toward the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Clase Voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms; the int product fits easily before widening to long.
        long millissss = duration * 1000;
        countDownTimer = new CountDownTimer(millissss, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly; the flag is seen here and the timer
                // cancels itself, leaving timeRemaining at the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows 39 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms gives 50,
                    // and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // finishAffinity also finishes the activities beneath this one that share its
                // affinity, unlike the plain finish() used by the left and right buttons.
                Intent ejercicio4 = new Intent(P3.this, M3.class);
                startActivity(ejercicio4);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        /* Cerrar Rutina */
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; setting isPaused halts
                // the countdown while it is open, and its dismiss buttons leave it paused.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /* Share Clase */
        ImageView shareApp = (ImageView) findViewById(R.id.buttonShare);
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other overlays; it resumes only through
                // continuar.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

       /* Seguir de Pausa */
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Captured before the old timer is cancelled, so the new timer starts where the
                // last tick stopped: pausing at 23400 ms resumes with 23400 ms and progress 58.
                long remainingMillis = timeRemaining;

                // Continuar can be pressed while the old timer is still running; cancelling it
                // keeps a single timer updating the views and reaching onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // These callbacks repeat the first timer's logic, so a change to one must be
                // mirrored in the other.
                countDownTimer = new CountDownTimer(remainingMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String temp = ejercicioName;
                            ttsManager.initQueue(temp);
                        }
                        progressBar.setProgress(0);
                        Intent temporizador = new Intent(P3.this, M3.class);
                        startActivity(temporizador);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /* Pausar */
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer stops on its next tick, within about 100
                // ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        /* Left boton*/
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer and keeps onStop from scheduling a
                // resume while this activity closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces ejercicio0Name, loaded from R.string.z33, before moving to M2.
                    String ejerAnt = ejercicio0Name;
                    ttsManager.initQueue(ejerAnt);
                }

                Intent temporizador = new Intent(P3.this, M2.class);
                startActivity(temporizador);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /* Right boton*/
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the same ejercicioName that the natural end of the countdown
                    // speaks.
                    String sigEjer = ejercicioName;
                    ttsManager.initQueue(sigEjer);
                }
                // finish() closes only this activity, unlike finishAffinity in onFinish.
                Intent temporizador = new Intent(P3.this, M3.class);
                startActivity(temporizador);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resume animation when the activity returns to the foreground
        gifImageView.startAnimation();
        // Runs on every start, including the first, when the flag is still false; clearing it
        // before the click limits resuming to once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continuar handler, so resuming also speaks sn_weiter when
            // voice is on and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; a screen the user
        // already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Besides setting the flag, the timer is cancelled at once instead of on its next
            // tick.
            countDownTimer.cancel();
        }
        // Pause animation when the activity is not visible
        gifImageView.stopAnimation();
    }

    /**
     * super.onBackPressed() is not called, so back opens the exit dialog instead of closing the
     * screen, and the countdown pauses.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely in the constructor, so creating an instance is enough
     * and no reference is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, back or an outside tap also dismisses it, and, like the
            // close buttons, that leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the routine as left before finishing so no later tick or onStop treats
                    // the countdown as resumable.
                    isCanceled = true;
                    finish();
                    Intent cls15 = new Intent(getApplicationContext(), Cl15Act.class);
                    startActivity(cls15);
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

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device for this request; the listener callbacks are
        // empty, so load and close events change nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy follow the activity lifecycle even when it was
        // hidden by the subscription check.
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

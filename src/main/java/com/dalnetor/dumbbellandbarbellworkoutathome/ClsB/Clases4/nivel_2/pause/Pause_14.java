/*
 * Runs a 10-second get-ready countdown before the next exercise, showing a looping exercise GIF, a
 * reversed progress bar and optional whistle and spoken cues. A CountDownTimer ticks every 100 ms
 * and writes the seconds left, the bar and timeRemaining. The shared flags isPaused and isCanceled
 * make a running timer cancel itself, and the continuar handler starts a fresh timer from
 * timeRemaining. When the count ends it opens MainActivity14, and the left and right arrows jump
 * to MainActivity13 or MainActivity14 at once. The banner and interstitial are displayed only when
 * none of the three subscription flags in the MyPrfDB preference file is set, and onStop and
 * onStart pause and resume a running count across visibility changes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Private preference file that holds the subscription flags. It is separate from the default
     * preferences that hold the whistle and voice settings.
     */
    public final static String PREF_FILE = "MyPrfDB";
    //DB called values
    private SharedPreferences sharedPref;

    /**
     * Spoken when the left arrow jumps back. The other four strings describe the upcoming exercise
     * and are passed to DetailActCls and to TTS.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Progress bar variables
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the progress divisor base, since ms / (duration *
     * 10) maps 10 000 ms to 100.
     */
    private int duration;
    // Google Ads
    private com.google.android.gms.ads.AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device on every banner and interstitial request in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // change for your device
    private TTSManager ttsManager = null;
    /**
     * Stops ticks from updating and makes the timer cancel itself. The pause button, the dialogs,
     * the info and share screens and onStop set it, and only continuar clears it.
     */
    private boolean isPaused = false;
    /**
     * The arrow buttons and the exit choice in the close dialog set it, and only continuar clears
     * it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, and the value continuar restarts from.
     * It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running count, so onStart resumes it without overriding a
     * pause the user chose.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context gives the same file in every
     * activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An id that was never saved reads as false, so an unknown subscription counts as not bought.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean showAds) {
        // commit() writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(itemId, showAds).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //No rotation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = this.getResources().getString(R.string.barra_m7_18);
        ejercicioName = this.getResources().getString(R.string.barra_m7_21);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m7_21);
        ejercicioGif = "barra_m7_21.gif";
        ejercicioVideo = "-0gfNtSHQhA";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset leaves the GIF view empty, and the rest of the screen
        // still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView icon = findViewById(R.id.ejer14);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView instrucciones = findViewById(R.id.image);
        instrucciones.setImageResource(R.drawable.clases_b_04);

        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout infoExtra = findViewById(R.id.info);
        infoExtra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // isPaused is set before leaving, so onStop does not schedule a resume. The count
                // stays halted after returning until continuar is tapped.
                isPaused = true;

                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three flags hides the banner. An ad is requested only when all three are
        // false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // The whistle ("pito") and voice ("voz") toggles live in the default preferences, and both
        // count as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a literal, so 10 gives TIMER1 = 10 000 ms.
        String duracion = "10";
        duration = Integer.parseInt(duracion);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains toward the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        long TIMER1 = duration * 1000;

        ImageView btnInfClases = findViewById(R.id.buttonInfoClases);
        btnInfClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown, like the pause button, before the superset info opens.
                isPaused = true;
                new DialogInfoSuperSet(Pause_14.this);
            }
        });

        countDownTimer = new CountDownTimer(TIMER1, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: at 4 350 ms left the label shows 4 by integer division, and the bar
                    // gets 4350 / (10 * 10) = 43. At the start it gets 10 000 / 100 = 100.
                    int x = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(x);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The first tick after a pause or cancel stops this timer. timeRemaining keeps
                    // the value from the last running tick, so a resume continues from there.
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle is requested first, then the name of the exercise about to start is
                // queued for speech.
                if (sharedPref.getBoolean("pito", true) == true) {
                    //This part plays a sound (sound priority)
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true) == true) {
                    // Voz que indica el nombre del ejercicio (TTS)
                    final String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and those beneath it with the same affinity,
                // so Back from the next exercise does not return to this countdown.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch instant.
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);

        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                // Pausing here means that closing the dialog with its cross or continue button
                // leaves the count halted until continuar is tapped.
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses first, because the chooser covers this screen.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts rather than resumes: the old timer is cancelled, and a new one with the
                // same tick and finish logic counts down from timeRemaining.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If tapped before any running tick has recorded a value, this is still 0.
                long count = timeRemaining;
                //El nuevo (tiempo en milisegundos,tiempo q se demora cuenta atrás)

                if (countDownTimer != null) {
                    // Cancelling first stops two timers from ticking at once when continuar is
                    // tapped while the count is already running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(count, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still 10, so the scale matches the first timer: 6 200 ms
                            // left gives 62.
                            int x = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(x);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true) == true) {
                            //This part plays a sound (sound priority)
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String voz = ejercicioName;
                            ttsManager.initQueue(voz);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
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
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer stops itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    final String textoSonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoSonido);
                }
            }
        });

        final ImageView imageViewIzq = findViewById(R.id.left);

        imageViewIzq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so any running timer cancels itself and onStop schedules no
                // resume.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String voz = ejercicio0Name;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish() here, not finishAffinity, so only this screen closes.
                finish();
            }
        });

        final ImageView imageViewDer = findViewById(R.id.right);

        imageViewDer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded for every user. The subscription check happens only when the
        // exit button is about to show it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one is dismissed, so a later show has content.
                requestNewInterstitial();
            }
        });
        // Create ad request.
        requestNewInterstitial();
    }

    /**
     * The GIF follows visibility, and a countdown running at onStop is paused there and resumed
     * here. A countdown the user paused stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on first launch, when resumeOnStart is false, so only the GIF starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, which also speaks its cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick, since ticks may not be wanted
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and the default back behaviour is never
        // called.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog. Callers keep no reference, and the dialog stays until
     * it is dismissed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the cross and
            // leaves the countdown paused.
            dialog.setCancelable(true);
            // A fully transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCross = dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The class list is started before the interstitial is shown and before this
                    // screen finishes.
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_2.class));

                    // INTERS
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            } else {
                                // Reached only when none of the three subscription flags is set.
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Marking the count cancelled keeps onStop from scheduling a resume while the
                    // activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request flagged for the test device and starts loading it into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequestBB = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only from onCreate, when no subscription flag is set. The listener is attached
        // after loading starts.
        mBottomBanner.loadAd(adRequestBB);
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
        // The banner is paused and resumed with the activity even when it was hidden and never
        // loaded.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}

/*
 * Runs one timed exercise screen of a workout routine: it shows the exercise name and an animated
 * GIF, counts down 45 seconds with a number and a progress bar, and then moves on to the next
 * exercise screen. Control is shared through the isPaused and isCanceled flags. Every button
 * handler and lifecycle method sets these flags, and the active countdown reads them on each tick
 * and cancels itself. The continue button, and onStart after a stop, rebuild the countdown from
 * the last remaining time the timer recorded. Whistle and spoken announcements follow the "pito"
 * and "voz" settings, and an ad banner is shown only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.C5N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.DialogInfoClases5Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //Preference Filename
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Text-to-speech helper, initialised in onCreate and used to announce exercise names, pause
     * and continue.
     */
    private TTSManager ttsManager = null;
    /**
     * Default shared preferences, holding the "pito" (whistle) and "voz" (voice) toggles; both are
     * treated as on when they are absent.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the divisor that turns remaining milliseconds into
     * the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * Read by whichever countdown is ticking: once it is true, the next tick cancels that timer,
     * so pausing takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds written by a tick; the continue handler restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif ;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /* Get Default Preference Object */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; this store holds only the subscription flags and is separate
        // from the default preferences used for the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /* Get Default Preference Editor */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /* Get SubscribeActivity Activity Item Details from Shared Preference */
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so the user counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    /* Save Item to Shared Preference */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Opening the info dialog stops the GIF and pauses the countdown; it stays paused
                // until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno6(P3.this);
            }
        });

        // ejercicio0Name is only used by the left button, which announces it before going back to
        // the previous exercise screen.
        ejercicio0Name = getResources().getString(R.string.z02);
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";

        TextView ejercicio = (TextView)this.findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        byte[] bytes = null;
        try {
            // The GIF is read from the app assets into memory; if the asset cannot be opened, the
            // view is left without animation and the screen carries on.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicioIcono = (ImageView)this.findViewById(R.id.ejer3);
        ejercicioIcono.setImageResource(R.drawable.ic_ejercicios);
        ejercicioIcono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies are taken because the anonymous click listener below captures them and
        // passes them to the detail screen as intent extras.
        final String getNombre = ejercicioName;
        final String getDesc = ejercicioDesc;
        final String getGif = ejercicioGif;
        final String getVideo = ejercicioVideo;
        LinearLayout layoutIzquierda = (LinearLayout) this.findViewById(R.id.info);

        layoutIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                startActivity(new Intent(P3.this, DetailActCls.class)
                        .putExtra("titulo", getNombre)
                        .putExtra("desc", getDesc)
                        .putExtra("gif", getGif)
                        .putExtra("video", getVideo)
                );
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // nested checks just hide it again; when it is false an ad is loaded whatever the other
        // two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Load an ad into the AdMob banner view.
            setUpBottomBanner();
        }

        ( (TextView)this.findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of the countdown in seconds.
        duration = Integer.parseInt("45");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so that the bar shrinks toward the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 s becomes 45000 ms, with a tick every 100 ms.
        long timeInMilliSecond = (long) duration * 1000;
        countDownTimer = new CountDownTimer(timeInMilliSecond, 100) {

            public void onTick(long timeRemaining) {
                if (isPaused || isCanceled) {
                    //If the user request to cancel or paused the
                    //CountDownTimer we will cancel the current instance
                    cancel();
                } else {
                    // Seconds are truncated, so 22500 ms shows as 22.
                    textView.setText(String.valueOf(timeRemaining / 1000));
                    // Maps remaining milliseconds onto a 0 to 100 scale: 45000 / (45 × 10) = 100
                    // at the start, and 22500 / 450 = 50 halfway through.
                    int progress = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(progress);
                    P3.this.timeRemaining = timeRemaining;
                }
            }

            public void onFinish() {
                // When time runs out, the whistle and the spoken name each play only if their
                // setting is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

            Intent intent=new Intent(P3.this, M3.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // Ends this activity and every activity below it in the task that shares its affinity,
            // so going back from M3 does not return to this routine's earlier screens.
            finishAffinity();

            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Building the dialog also shows it. Pausing here means that dismissing the dialog
                // leaves the countdown stopped until continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

            ImageView share = (ImageView) findViewById(R.id.buttonShare);
            share.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, ("https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"));
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                }
            });

            ImageView continuar = (ImageView) findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(text);
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // Restarts from the last tick's value. For example, pausing at 30400 ms
                    // resumes a fresh 30400 ms countdown, and progress resumes near 30400 / 450 =
                    // 67.
                    long timeInMilliSecond = timeRemaining;
                    // Cancels the previous timer so that two timers never tick together or both
                    // fire onFinish; this matters when continue is pressed while the countdown is
                    // still running.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Same tick and finish behaviour as the first countdown; it still divides by
                    // the full duration, so the progress scale stays consistent after resuming.
                    countDownTimer = new CountDownTimer(timeInMilliSecond, 100) {
                        public void onTick(long timeRemaining) {
                            if (isPaused || isCanceled) {
                                //If the user request to cancel or paused the
                                //CountDownTimer we will cancel the current instance
                                cancel();
                            } else {
                                textView.setText(String.valueOf(timeRemaining / 1000));
                                int progress = (int) (timeRemaining / (duration * 10));
                                progressBar.setProgress(progress);
                                P3.this.timeRemaining = timeRemaining;
                            }
                        }

                        public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String text = ejercicioName;
                                ttsManager.initQueue(text);
                            }
                            progressBar.setProgress(0);

                            Intent intent=new Intent(P3.this, M3.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();

                        }
                    }.start();
                }
            });

            ImageView pausa = (ImageView) findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    // Setting the flag is enough to pause, because the next tick cancels the timer
                    // and timeRemaining keeps its last value.
                    isPaused = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text);
                    }
                }
            });

            ImageView izquierda = (ImageView) findViewById(R.id.left);
            izquierda.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isPaused = true;
                    // Setting both flags stops the current timer, and onStop will not schedule a
                    // resume, because it only acts when neither flag is set.
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicio0Name;
                        ttsManager.initQueue(text);
                    }
                    Intent intent=new Intent(P3.this, M2.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // Unlike onFinish, this uses finish(), so only this screen is removed from the
                    // task.
                    finish();
                }
            });

            ImageView derecha = (ImageView) findViewById(R.id.right);
            derecha.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }
                    Intent intent=new Intent(P3.this, M3.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // Skips to M3 early, the same destination as when the countdown ends, but
                    // leaves earlier activities in place.
                    finish();
                }
            });
    }

        @Override
    protected void onStart() {
        super.onStart();
            // Restarts the GIF on every start, even when the countdown is paused.
            gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue handler, which also speaks the continue phrase when
            // voice is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only while the countdown is actually running; a countdown the user paused stays
        // paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //override the Activity method to open the dialog when click the back key
    @Override
    public void onBackPressed() {
        // The back key shows the close-routine dialog and pauses, instead of leaving the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing this class builds and shows a dialog with three actions. Close and continue
     * only dismiss it, leaving the countdown paused, while exit cancels the routine and returns to
     * C5N1E6.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back also dismisses the dialog without resuming the
            // countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the countdown as canceled, so a tick that arrives before teardown
                    // stops it and onStop does not schedule a resume.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N1E6.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //SetUp Bottom Banner
    private void setUpBottomBanner() {
        /*Creating a AdRequest object for the Bottom Banner*/
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad  in the background.
        mBottomBanner.loadAd(mAdRequest);
        // The listener is attached after loadAd is called, and both of its callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Called when resuming the activity
     */

    @Override
    public void onResume() {
        // Forwards the lifecycle to the banner; the null check covers the case where no banner
        // field has been set.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Called when pausing the activity
     */

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner stops its ad activity while the screen is not in the foreground.
            mBottomBanner.pause();
        }

    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}

/*
 * Runs one timed exercise step of a workout, a 20-second countdown, as a portrait screen. It shows
 * the exercise's looping animation from the app assets, updates a text counter and progress bar
 * every 100 ms, and speaks cues through TTSManager when the "voz" preference allows. The isPaused
 * and isCanceled flags are the shared state: buttons, dialogs and lifecycle callbacks only set
 * them, and the running timer checks them on its next tick and cancels itself. timeRemaining
 * records the last tick so that the continue button, or onStart after an interrupted stop, can
 * restart from there. When the countdown ends or the right arrow is pressed, the screen opens P7
 * and finishes itself; the left arrow opens P6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.Clase6Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.DialogInfoClases6Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {
    /**
     * Name of the preference file that holds the subscription flags. It is separate from the
     * default preferences in sharedPref, which hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // device id used to request test ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Default shared preferences, read for "voz" (spoken cues) and "pito" (whistle). Both default
     * to true when the key is absent.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Either flag makes the next timer tick cancel the timer. isCanceled is also set when leaving
     * the screen, so onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last uncancelled tick. The continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown had to be stopped, so onStart can restart it by
     * clicking continue.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE, so the file can only be read by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a flag that was never stored counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sub) {
        SharedPreferences pref = this.getPreferenceObject();
        return pref.getBoolean(sub, false);
    }

    /**
     * commit writes synchronously and blocks until the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String sub, boolean value) {
        SharedPreferences.Editor editor = this.getPreferenceEditObject();
        editor.putBoolean(sub, value);
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation never recreates the activity and starts a
        // fresh countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the gif and, through isPaused, the countdown at
                // its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno10 mDialog = new DialogInfoClases6Nivel2Entreno10(M6.this);

            }
        });

        // The exercise name, description, gif and video values are copied into final locals, which
        // the Info click listener captures and passes to the detail screen.
        ejercicioName = getResources().getString(R.string.z73);
        final String titu = ejercicioName;
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        final String des = ejercicioDesc;
        // Asset file name that is loaded into the gif view below and also sent to the detail
        // activity as "gif".
        ejercicioGif = "z73.gif";
        final String g = ejercicioGif;
        ejercicioVideo = "CfPpScpPQVc";
        final String v = ejercicioVideo;
        ejercicioNext = getResources().getString(R.string.z102);
        // Obtain banner main image
        final ImageView mainImage = findViewById(R.id.image);
        mainImage.setImageResource(R.drawable.clases_06);
        // Obtain banner title
        final TextView titleViewVertical = findViewById(R.id.titulo);
        titleViewVertical.setText(ejercicioName);

        // Obtain gif view and load the exercise animation
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed. The gif view then
        // stays empty, while the countdown still runs.
        try {
            final InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final ImageView theImage = findViewById(R.id.ejer6);
        theImage.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout Info = findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the countdown. It stays paused when the user
                // comes back, until continue is pressed.
                Intent i = new Intent(M6.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. It sets the starting time of 20 × 1000 = 20000 ms and the
        // progress divisor duration × 10 = 200.
        duration = Integer.parseInt("20");
        // Subscription
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the three subscription flags is true. Otherwise an ad
        // request is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the time left at the last recorded tick, using a new timer after
                // cancelling the old one.
                long time = timeRemaining;
                // The old timer is cancelled first, so that pressing continue while a countdown is
                // still running never leaves two timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing works by setting the flags and letting the next tick, at most 100
                        // ms later, cancel it. timeRemaining keeps the value from the last tick
                        // before the pause.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress runs from 100 down toward 0 as a percentage. For example,
                            // with 10000 ms left, 10000 / 200 = 50. The text shows whole seconds,
                            // so 15300 ms is displayed as "15".
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // The spoken cue only plays when "voz" is on. ttsManager is already set up by
                // onCreate before any click can happen.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }

        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                // Pause stops the gif at once, but the countdown only stops at its next tick, at
                // most 100 ms later. The value in timeRemaining may therefore lag the screen by
                // one tick.
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the still-running timer cancels itself instead of reaching
                // onFinish and opening P7 as well.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String textEjer = ejercicioName;
                    ttsManager.initQueue(textToSpeak + textEjer);
                }
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                // Passing zeros turns off the transition animation, and finish removes this step
                // from the back stack so that Back cannot return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same path as the left arrow, but it announces the next exercise and opens P7,
                // which is also where onCountdownFinish leads.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String textEjer2 = ejercicioNext;
                    ttsManager.initQueue(textToSpeak + textEjer2);
                }
                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog pauses the countdown. Dismissing the dialog does not resume it;
                // only the continue button does.
                DialogCerrarRutina mDialog = new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The share chooser pauses the countdown, which stays paused after returning, like
                // the other overlays.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }

        });

        // OBTENEMOS EL PROGRESSBAR

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so the decreasing progress value
        // empties it from the other side.
        progressBar.setRotation(180);
        // OBTENEMOS EL TEXTVIEW

        textView = findViewById(R.id.timer);
        // INICIALIZAMOS EL TTS
        ttsManager = new TTSManager();
        // The TTS engine is initialised with this activity before the first countdown starts and
        // before any button that speaks can be used.
        ttsManager.init(this);
        // Creamos un nuevo temporizador

        long time = duration * 1000;
        // The first countdown, 20000 ms with ticks every 100 ms. Its tick logic is the same as the
        // one in the continue button, so any change has to be made in both places.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, leaving and closing never cancel this timer directly. These flags stop it,
                // at its next tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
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
        // The gif is restarted every time the screen becomes visible, including after an info or
        // detail screen that stopped it.
        gifImageView.startAnimation();
        // The flag is cleared before the click, because performClick runs the continue handler,
        // which clears isPaused and restarts the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resume. A countdown
        // the user paused stays paused after the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // EVENTO CUANDO SE PRESIONA EL BOTÓN DE RETROCESO
    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly. It opens the close dialog and pauses the
        // countdown.
        DialogCerrarRutina mDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // EVENTOS AL TERMINAR LA CUENTA REGRESIVA
    private void onCountdownFinish() {
        // The last tick can leave the bar slightly above zero, for example at 150 ms / 200 = 0 but
        // at 250 ms = 1, so the bar is reset explicitly.
        progressBar.setProgress(0);
        // The whistle is played through SoundPool with the application context. It is controlled
        // by the "pito" preference, which defaults to true.
        Boolean whistle = sharedPref.getBoolean("pito", true);
        if (whistle) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String textToSpeak = getResources().getString(R.string.pausa);
            String textEjer = ejercicioNext;
            ttsManager.initQueue(textToSpeak + textEjer);
        }
        // When the countdown ends, the screen moves on to P7 with no animation, the same as the
        // right arrow, and finishes this screen.
        Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Builds an ad request that names the test device, loads it into the bottom banner, and
     * attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener for the AdView, so the Activity can take action when an ad has finished
        // loading.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //RESUME ADS
    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls are passed on to the AdView even when it is hidden for subscribers. The
        // null check only matters if onCreate did not assign the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //PAUSE ADS
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //DESTROY ADS
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class, so its listeners can set the activity's isCanceled and call finishAffinity and
     * startActivity directly. Building it shows the dialog right away.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, Back or a tap outside it closes it as well,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button both just dismiss the dialog. The workout
            // resumes only through the screen's own continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes the timer stop at its next tick. finishAffinity finishes
                    // this task's activities, and the workout's overview screen,
                    // Clase6Nivel2Entreno10, is then started from the application context.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno10.class));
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
}

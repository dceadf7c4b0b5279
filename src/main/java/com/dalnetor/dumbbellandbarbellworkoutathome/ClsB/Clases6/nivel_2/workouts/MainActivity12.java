/*
 * Runs one timed superset exercise screen: it shows the exercise title and a looping GIF from the
 * assets, then counts down 35 seconds with a progress bar and optional spoken cues. The flags
 * isPaused and isCanceled are shared by every button listener and by the running CountDownTimer;
 * the timer cancels itself on its next tick once either flag is set, and the continue button
 * restarts it from timeRemaining. When the countdown ends, or the user taps left or right, the
 * activity opens the matching Pause screen and finishes itself. The lifecycle methods stop and
 * restart the timer and GIF, and drive the ad banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Hauptaktivität für die Ausführung von Superset-Übungen mit Timer, GIF-Animation und Pausenfunktion.
 */
public class MainActivity12 extends AppCompatActivity {

    /**
     * Sent as the test device id when the ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Private preference file that holds only the subscription flags; voice and whistle settings
     * are read from the default preferences instead.
     */
    public final static String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager;
    private int duration;
    private ProgressBar progressBar;
    /**
     * Set by every button that interrupts the exercise; the timer reads it on each tick and
     * cancels itself, so pausing takes effect within one 100 ms interval.
     */
    private boolean isPaused;
    /**
     * Set when leaving the screen (left, right, close dialog); unlike isPaused, it also stops
     * onStop from scheduling an automatic resume.
     */
    private boolean isCanceled;
    /**
     * Last remaining time in milliseconds seen by a tick; the continue button restarts the timer
     * from this value instead of from the full duration.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only if the timer was running, so that onStart resumes the countdown
     * automatically after the app returns to the foreground.
     */
    private boolean resumeOnStart = false;

    // Zugriff auf Präferenzwerte
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Yields false for any item id that was never stored, so a device with no saved subscription
     * counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(final String itemId, boolean newSubscribeStatus) {
        // commit writes the flag synchronously before returning.
        getPreferenceEditObject().putBoolean(itemId, newSubscribeStatus).commit();
    }

    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Initialisiert die Aktivität und die Benutzeroberfläche.
     * @param savedInstanceState gespeicherter Zustand der Aktivität
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Übungsdetails
        ejercicioName = getResources().getString(R.string.man_m9_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_5);
        // Asset file name; it is read into the GIF view below and also passed to the detail
        // screen.
        ejercicioGif = "man_m9_5.gif";
        ejercicioVideo = "SvMKXlMRVh0";
        ejercicioNext = getResources().getString(R.string.barra_m9_11);

        // Bild setzen
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // Titel setzen
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF laden und animieren
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset can't be opened, the exception is swallowed and the screen continues
            // without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Werkzeug-Symbol setzen
        ImageView ejer8 = findViewById(R.id.ejer12);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        // Info-Button zeigt Übungsdetails
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here means the timer stops on its next tick, and because isPaused is
                // already true, onStop won't schedule an auto-resume; the user must tap continue
                // after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Voreinstellungen auslesen
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Zeitdauer für die Übung
        duration = Integer.parseInt("35");

        // Info-Dialog zum Superset anzeigen
        ImageView btnInfoClases = findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity12.this);
            }
        });

        // Werbebanner unten einbinden (falls kein Abo)
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when none of the three subscription flags is set; in every
        // subscribed combination the nested branches all end with the banner GONE.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                mBottomBanner.setVisibility(View.GONE);
                if (!getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        // Weiter-Button startet die Übung
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still running so that two timers never tick against the same
                // fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, e.g. paused at 20,400 ms left, the new timer runs
                // 20,400 ms and first shows 20.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts remaining milliseconds to a percentage of duration: with
                            // duration 35 the divisor is 350, so 35,000 ms gives 100 and 17,500 ms
                            // gives 50.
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

                // Speech is on unless the "voz" key is stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }
            }
        });

        // Pause-Button pausiert die Übung
        ImageView repetir = findViewById(R.id.pausa);
        // Only sets the flag; the countdown actually stops on its next tick, and timeRemaining
        // keeps the last shown value for continue.
        repetir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String repetir = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(repetir);
                }
                isPaused = true;
            }
        });

        // Button zum vorherigen Element
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer, and isCanceled also prevents onStop from flagging a
                // resume, since this activity finishes right after opening Pause_12.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(pausa + next);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Button zum nächsten Element
        ImageView right = findViewById(R.id.right);
        // Same as the left button but announces and opens the next exercise (Pause_13), the same
        // target that onCountdownFinish uses.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Schließen-Button zeigt einen Bestätigungsdialog
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Button zum Teilen der App
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Fortschrittsanzeige und Zeitanzeige
        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar visually empties in the opposite direction as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Text-to-Speech initialisieren
        ttsManager = new TTSManager();
        // Created after the listeners are attached; this works because those listeners reach
        // ttsManager only when clicked, after onCreate has returned.
        ttsManager.init(this);

        // Timer für die Übungsdauer starten
        long millisInFuture = duration * 1000;
        // Initial run with the full duration, 35 × 1000 = 35,000 ms, ticking every 100 ms; its
        // tick body matches the one in the continue button.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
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
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Startet die GIF-Animation beim Start der Aktivität.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even when the exercise stays paused.
        gifImageView.startAnimation();
        // Reuses the continue button's listener, so the resumed timer runs from timeRemaining and
        // the "continue" phrase is spoken again if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Stoppt die GIF-Animation beim Stoppen der Aktivität.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; an exercise the user already
        // paused stays paused after the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Zeigt einen Bestätigungsdialog beim Drücken der Zurück-Taste.
     */
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the same
        // dialog as the close button.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Wird ausgeführt, wenn der Timer abgelaufen ist.
     */
    private void onCountdownFinish() {
        // Reached only when the timer runs out without a pause or cancel, since a tick that sees
        // either flag cancels the timer first.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" key is stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        // Moves on to the same Pause_13 screen as the right button and finishes this activity so
        // it is not kept on the back stack.
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Konfiguriert den unteren Werbebanner.
     */
    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID registered as a test device, then loads the banner.
        AdRequest.Builder builder = new AdRequest.Builder().addTestDevice(DEVICE_ID);
        AdRequest adRequest = builder.build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reserviert: Reaktion auf geschlossene Werbung
            }

            @Override
            public void onAdLoaded() {
                // Reserviert: Reaktion auf geladene Werbung
            }
        });
    }

    /**
     * Behandelt die Wiederaufnahme der Aktivität (Werbebanner).
     */
    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard lifecycle calls; mBottomBanner is assigned in onCreate whether or not
        // the ad is loaded.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Behandelt die Pause der Aktivität (Werbebanner).
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Reinigt den Werbebanner beim Zerstören der Aktivität.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Dialog, der fragt, ob die Übung beendet werden soll.
     */
    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog at once; callers create it and discard the
         * reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button close = dialog.findViewById(R.id.buttonSalir);
            Button ok = dialog.findViewById(R.id.buttonContinuar);

            // Schließen-Button schließt den Dialog
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown remains stopped until the
                    // user taps continue.
                    dialog.dismiss();
                }
            });

            // Salir-Button bricht den Timer ab und öffnet die Klassenübersicht
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the exercise canceled so the timer cancels itself on its next tick and
                    // onStop doesn't schedule a resume, then returns to the class overview and
                    // finishes this screen.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));
                    dialog.dismiss();
                    finish();
                }
            });

            // Weiter-Button schließt den Dialog
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}

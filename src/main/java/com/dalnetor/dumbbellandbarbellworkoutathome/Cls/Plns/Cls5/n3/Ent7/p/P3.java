/*
 * Runs one timed step of a workout routine: a 30-second countdown shown next to an animated
 * exercise GIF, after which it queues the next exercise name to the TTSManager and moves on to M3.
 * onCreate wires up everything. The timer callbacks, buttons and lifecycle methods coordinate only
 * through the shared flags isPaused, isCanceled and resumeOnStart and the last remaining time in
 * timeRemaining. Pausing never stops a timer directly: it sets a flag that makes the next tick
 * cancel it, and continuing builds a fresh timer from timeRemaining. Side buttons jump to M2 or
 * M3, an exit dialog leaves for C5N3E7, and an ad banner appears unless a monthly subscription
 * flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.C5N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.DialogInfoClases5Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences, which hold the sound settings read in onCreate.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is also the base of the progress scale, so a resumed timer
     * draws its share of the full 30 seconds rather than of its own shorter length.
     */
    private int duration;

    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that halts the count. Each tick checks it and cancels the timer, so a
     * paused timer stops within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left on purpose (left, right, dialog exit). It also keeps onStop from
     * scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, and continuar restarts the count from
     * this value. It stays 0 until the first tick writes it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, so that onStart restarts the count exactly
     * once on return.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE. The preferences are fetched again on each call instead of being
     * cached in a field.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for any key never stored, so an unset subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * commit() writes synchronously, and its boolean success result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        getPreferenceEditObject().putBoolean(value, flag).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the GIF and the count. Nothing in this
                // listener resumes them, so the user has to press continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno7 dialogInfoClases5Nivel3Entreno7 = new DialogInfoClases5Nivel3Entreno7(P3.this);
            }
        });

        // ejercicio0Name is announced when stepping back to M2. ejercicioName is the title here
        // and is announced when moving on to M3.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        // The exercise slots ejer11 to ejer15 are hidden for this routine.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory for GifImageView. An IOException is swallowed,
            // which leaves the view without an image while the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicios = findViewById(R.id.ejer3);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // Final copies are needed because the anonymous click listener below captures them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout detalleEjercicio = findViewById(R.id.info);
        detalleEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P3.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. With it stored true the banner is hidden;
        // otherwise an ad is requested, whatever the biyearly and yearly flags hold.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound settings come from the default preferences, not from PREF_FILE. The keys "pito"
        // and "voz" default to true, so whistle and voice stay on until they are turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "30";

        // Parses the fixed "30", which gives duration 30 and a timer of 30000 ms.
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees so that the shrinking progress value appears to drain from the
        // opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created once here and shared by every announcement on this screen.
        ttsManager.init(this);

        // Thirty-second count with a 100 ms tick. Pause and leave stop it through the isPaused and
        // isCanceled flags, which are checked on every tick.
        countDownTimer = new CountDownTimer(duration * 1000, 100) { // adjust the milli seconds here

            // Shows whole seconds by truncation, so 29950 ms displays 29. Progress is millis
            // divided by duration*10, a divisor of 300 for 30 seconds, so 30000 ms gives 100 and
            // 15000 ms gives 50. The tick also records the remaining time for a later resume.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);

                    int i = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(i);

                    timeRemaining = millisUntilFinished;
                }
            }


            @Override
            public void onFinish() {
                // When the count runs out, the whistle plays and the exercise name is queued only
                // if their settings allow it. Then the bar is emptied and M3 starts.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String siguienteView = ejercicioName;
                    ttsManager.initQueue(siguienteView);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                {
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, so back navigation from M3 does not return into the finished
                    // step.
                    finishAffinity();
                }
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the helper shows the exit dialog. The count is paused so it cannot
                // run out and navigate away underneath the dialog.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // isPaused is already true when the chooser hides this screen, so onStop does not
                // arm an automatic resume and the user restarts with continuar.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/" +
                                "details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }

        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the count by building a new timer from timeRemaining. Both flags are
                // cleared first, otherwise the new timer's first tick would cancel it.
                if (sharedPref.getBoolean("voz", true)) {
                    String siguienteView = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguienteView);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long countDownTime = timeRemaining;

                // Cancels any timer still running, so two timers never write to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countDownTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // The divisor still uses the full duration, so resuming at 12000 ms
                            // shows progress 40 and the bar continues from where it stopped
                            // instead of refilling.
                            int i = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }


                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String siguienteView = ejercicioName;
                            ttsManager.initQueue(siguienteView);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        {
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }

                    }
                }.start();

            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag. The running timer cancels itself at its next tick, leaving
                // timeRemaining at the last shown value for continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguienteView = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(siguienteView);

                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer at its next tick and keeps onStop
                // from arming a resume. Only this activity finishes, unlike the finishAffinity
                // used on completion.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguienteView = ejercicio0Name;
                    ttsManager.initQueue(siguienteView);
                }

                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                {
                    overridePendingTransition(0, 0);
                    finish();
                }

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the count and goes to M3 as completion does, but without the
                // whistle and with finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguienteView = ejercicioName;
                    ttsManager.initQueue(siguienteView);
                }

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                {
                    overridePendingTransition(0, 0);
                    finish();
                }

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start. When onStop interrupted a running count, the
        // programmatic click on continuar rebuilds the timer from timeRemaining and also speaks
        // the continue prompt if voice is on.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that was actually running is marked for resume. One paused by a button or
        // canceled by navigation stays stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it shows the exit dialog and pauses the count.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // addTestDevice marks requests from DEVICE_ID as test requests. The listener callbacks
        // below do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Forwards the activity lifecycle to the banner. The null check covers a layout that lacks
        // the banner view.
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
        // Releases the banner's resources when the activity ends.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds and shows the exit confirmation inside its constructor, so callers only create an
     * instance and keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it. Like the close and
            // continue buttons, that leaves the count paused until continuar is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Makes any timer still ticking cancel itself and keeps onStop from arming a
                    // resume. This happens before this screen finishes and C5N3E7 starts.
                    isCanceled = true;

                    finish();
                    Intent i_home = new Intent(getApplicationContext(), C5N3E7.class);
                    startActivity(i_home);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}

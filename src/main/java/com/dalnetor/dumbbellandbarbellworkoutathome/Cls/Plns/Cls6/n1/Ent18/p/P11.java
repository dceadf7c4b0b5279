/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, counts down 40 seconds on a label and a progress bar, then starts M11. The countdown,
 * the pause and continue buttons, the close dialog and the lifecycle callbacks coordinate through
 * the shared isPaused, isCanceled, timeRemaining and resumeOnStart fields. A ticking timer stops
 * itself when it sees either flag set, and continuing builds a fresh timer from timeRemaining. A
 * bottom banner ad loads unless a subscription flag is stored as true, and whistle and voice cues
 * follow the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {
    /**
     * Name of the private preferences file holding the subscription flags, kept apart from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice so that the matching device receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Spoken only when the left button moves back to M10.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled. It starts at 0,
     * and the continue button builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so that onStart knows to resume
     * it. Pauses made by the user leave it false.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never stored, so a device with no saved subscription shows
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isPaused stops the countdown at its next tick. The dialog object is not
                // kept, and nothing clears the flag here, so the countdown stays stopped until
                // continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno18 info = new DialogInfoClases6Nivel1Entreno18(P11.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        // An asset file name, opened just below and also handed to the detail screen.
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory. If the asset can't be opened, the IOException is caught
        // and ignored and the view shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_ejercicios);
        ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView dia = (ImageView) findViewById(R.id.image);
        dia.setImageResource(R.drawable.clases_06);
        // Final copies so that the click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Because isPaused is already set when the detail screen starts, onStop leaves
                // resumeOnStart false, so returning here does not resume the countdown by itself.
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        boolean istrue = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean mistrue = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean yistrue = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // The banner is hidden with GONE, which also frees its layout space. setUpBottomBanner is
        // called only in the else branch, so subscribers never send an ad request.
        if (istrue || mistrue || yistrue) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The sound settings "pito" and "voz" come from the default preferences, not from
        // PREF_FILE. Both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds. It is also the base of the progress divisor in onTick.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end as progress falls from
        // 100 toward 0.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With 40 seconds this is 40000 ms. The long literal keeps the product in long arithmetic.
        long durationMillis = duration * 1000L;
        countDownTimer = new CountDownTimer(durationMillis, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never cancels this timer directly. The flags are checked here, so the
                // timer stops on its next tick, up to 100 ms later, and timeRemaining keeps the
                // value from the tick before.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // Dividing by duration*10 turns the remaining milliseconds into a value from
                    // 100 down to 0. With 40 s the divisor is 400, so 40000 ms gives 100, 20000
                    // gives 50 and 399 gives 0.
                    final int progress = (int) (millisUntilFinished / (duration * 10L));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                final boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                final boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String text = ejercicioName;
                    // Hands ejercicioName to TTSManager, the same text the right button uses
                    // before starting M11.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                final Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task that share
                // its affinity. The left and right buttons call only finish().
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Its dismiss buttons leave isPaused
                // set, so the countdown waits for continuar.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the fixed text below as plain text through the system chooser, pausing
                // first so the countdown does not run behind it.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first keeps two timers from writing to the same views
                // and fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The timer restarts from timeRemaining, while progress keeps the full 40-second
                // scale. For example, resuming at 12000 ms shows 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            final int progress = (int) (millisUntilFinished / (duration * 10L));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this finish follows the "pito" and "voz" prefs.
                        final boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        final Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                final boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the timer at its next tick and
                // keeps onStop from scheduling a resume, since this screen finishes.
                isPaused = true;
                isCanceled = true;

                final boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // The left button goes back to M10 announcing ejercicio0Name. The right button
                // goes forward to M11 the same way the finished countdown does.
                final Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                final boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                final Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, including the first one after onCreate. The timer
        // resumes only when resumeOnStart was set.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a continuar tap, so the voice cue, the flag reset and the new
            // timer from timeRemaining happen exactly as in a user resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted here. A user pause or cancel is
        // left as it is, so it is not undone when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick. timeRemaining keeps the last
            // tick's value for the later resume.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. Like the close button, it pauses and shows the
        // close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Asks whether to leave the routine. Building an instance shows the dialog, and the object
     * itself is not used afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on back or an outside tap, and the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled keeps onStop from setting resumeOnStart while this screen
                    // finishes. Clase6Nivel1Entreno18 is then started from the application
                    // context.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Method to load the bottom banner.
     * Started: by onCreate.
     */
    private void setUpBottomBanner() {
        // addTestDevice makes the device with DEVICE_ID receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty, so load and close
        // events trigger nothing here.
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
     * Called when leaving the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        // For subscribers the banner was only set to GONE, not removed, so it is still paused,
        // resumed and destroyed along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

/*
 * Runs one timed exercise screen of a workout routine. It shows the exercise name and an animated
 * GIF loaded from assets, counts down 45 seconds on a progress bar and in text, then whistles and
 * speaks according to user preferences and opens the next screen. The pause, continue, skip, info,
 * share and close controls all coordinate through two shared flags, isPaused and isCanceled, which
 * the countdown checks on every tick: a stopped countdown cancels itself, and continue builds a
 * fresh timer from timeRemaining. onStop and onStart reuse the same flags so that a running
 * countdown survives the activity going to the background. A bottom banner ad is requested only
 * when no subscription flag is stored in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Private preferences file holding the subscription booleans; mode 0 opens it as private to
     * the app.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens a new editor on every call, so each save is a separate edit.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a device with no saved purchase state
     * counts as unsubscribed and shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread; its success result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private AdView mBottomBanner;

    //Ejercicio
    String ejercicio0Name;
    /**
     * Display strings and asset references for the current exercise; the detail screen receives
     * all four, and the completion and right-skip paths speak ejercicioName.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //GifImageView
    private GifImageView gifImageView;

    // Contador
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; it is also the divisor in the progress formula, so it
     * must not be zero.
     */
    private int duration;
    private TextView textView;

    //Voz
    private TTSManager ttsManager = null;

    //Pausa
    private boolean isPaused = false;
    /**
     * Either flag being true makes a running timer cancel itself on its next tick. Skip and exit
     * set isCanceled, and only the continue control clears both flags.
     */
    private boolean isCanceled = false;

    //temporizador restante
    private long timeRemaining = 0; // Variable to store the remaining timer
    /**
     * Replaced every time continue is pressed, so other code must reach the timer through this
     * field rather than keep its own reference.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The GIF stops at once and the countdown cancels on its next tick; nothing here
                // restarts it, so it stays stopped until continue is pressed.
                DialogInfoClases5Nivel1Entreno11 dialogInfoClses5Nivel1Entreno11 = new DialogInfoClases5Nivel1Entreno11(P13.this);
            }
        });

        // Nombre del ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.z78);

        //Nombre, Descripcion, gif y Video del Ejercicio
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If opening or reading the asset throws, the exception is swallowed and the view gets no
        // GIF, while the rest of the screen still works.
        byte[] byteArray = new byte[0];
        try {
            byteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView ejercicio = findViewById(R.id.ejer13);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and paints all of it in colorRojo.
        ejercicio.setColorFilter(
                ContextCompat.getColor
                        (getApplicationContext(),
                                R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView Clase = findViewById(R.id.image);
        Clase.setImageResource(R.drawable.clases_05);

        //Detail Activity
        // Obtenemos referencia al LinearLayout para el clic
        LinearLayout info = findViewById(R.id.info);
        // Asignamos un OnClickListener al LinearLayout para manejar el clic
        info.setOnClickListener(new View.OnClickListener() {

            // Método que se ejecuta cuando se hace clic en el LinearLayout
            public void onClick(View v) {
                // Obtenemos referencia al GifImageView y lo pausamos
                gifImageView.stopAnimation();
                // Establecemos el estado de pausa en true
                isPaused = true;

                // Creamos un nuevo intent para abrir la DetailActCls Activity
                Intent intent = new Intent(P13.this, DetailActCls.class);
                // Agregamos extras al intent con información del ejercicio
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                // Iniciamos la DetailActCls Activity con el intent
                startActivity(intent);
            }
        });

        //Invitar Amigos
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text link to the app's store listing through a chooser; the
                // countdown stays paused after the user returns.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id="
                                + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
///////////////////// Ads

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Checked in the order monthly, biyearly, yearly; the first true flag hides the
            // banner, and setUpBottomBanner runs only when all three are false.
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

//// Contador
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences hold the sound settings: "pito" toggles the whistle and "voz"
        // toggles speech, and each is treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timerResult = "45";
        // Parses a literal, so duration is always 45 here.
        duration = Integer.parseInt(timerResult);

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar draws its fill mirrored as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total time in milliseconds (45 * 1000 = 45000), with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Each tick either updates the display or, when paused or canceled, cancels this
                // timer; timeRemaining keeps the last value drawn so continue can resume from it.
                if (!isPaused && !isCanceled) {
                    // Código para actualizar la vista y el timer

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts remaining milliseconds to a percentage of the full span: the
                    // divisor is 45 * 10 = 450, so 45000 ms gives 100 and 22500 gives 50. The text
                    // shows truncated whole seconds, so 44900 ms reads "44".
                    int progressTime = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressTime);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Completion plays the optional whistle, speaks ejercicioName if voice is on,
                // empties the bar and opens M13 with no transition animation.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P13.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, whereas the skip controls finish only this one.
                finishAffinity();

            }
        }.start();
////////

        //Cerrar
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pausing happens after the dialog is built; the dialog's close and continue
                // buttons only dismiss it, leaving the countdown stopped until the continue
                // control is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            } });

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The continue phrase is spoken only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Reanudar el GifImageView
                gifImageView.startAnimation();

                // Reanudar el CountDownTimer
                isPaused = false;
                isCanceled = false;

                // Cancels any timer still running so two timers never drive the same views;
                // pressing continue while already running restarts from the last stored
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the millisUntilFinished of the last tick drawn, so the resumed
                // countdown continues from the last shown value instead of restarting at 45
                // seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Código para actualizar la vista y el timer

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar resumes at the same
                            // percentage it showed when paused.
                            int progressTime = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressTime);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P13.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same completion path as the first timer: whistle, speech, then M13,
                        // closing the affinity stack.
                        finishAffinity();

                    }
                }.start();
            }
        });

        //Pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only the flag is set; the running timer sees it and cancels itself on its next
                // tick, about 100 ms later.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        //Salto sig anterior y final.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the timer cancels on its next tick and onStop does not
                // arrange a resume; M12 then opens, announced with ejercicio0Name, and only this
                // activity finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = P13.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same as the natural completion path, speaking ejercicioName and opening M13, but
                // it finishes only this activity instead of calling finishAffinity.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P13.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    ////////////////////////////////

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation even if the countdown is still paused. A countdown paused by
        // onStop resumes; one the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, so resuming also speaks the continue phrase
            // when voice is on and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets flagged for resume; one that is
        // user-paused or canceled keeps its state.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for a tick to notice the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the exit dialog and pauses, like the
        // close control.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows an untitled dialog with a transparent window background, so
     * creating an instance is all callers need.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Lets the back key dismiss the dialog which, like its close and continue buttons,
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            /////////////////
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as canceled, closes this activity and opens C5N1E11.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N1E11.class));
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

    ///////////////////////////////

    private void setUpBottomBanner() {
        // Requesr the banner ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The request registers DEVICE_ID as a test device, so that device receives test ads; the
        // listener is attached after loading starts, and its callbacks do nothing.
        mBottomBanner.loadAd(adRequest);

        // Handle banner ad events
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to execute when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to execute when the ad is closed.
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; this runs even when the banner was hidden
        // for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}

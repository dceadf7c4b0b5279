/*
 * Runs one timed exercise screen. It shows a title and a looping GIF from assets, then counts down
 * 50 seconds, updating a text timer and a rotated progress bar every 100 ms. When the countdown
 * ends it may whistle and speak, depending on preferences, then opens M13 and clears the task. The
 * handlers share isPaused and isCanceled, which make the running timer cancel itself on its next
 * tick. The last tick is stored in timeRemaining, so Continuar can build a fresh timer from it.
 * onStop and onStart use resumeOnStart to pause and resume a countdown that the user had not
 * paused.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

/**
 * Default preferences that hold the "pito" (whistle) and "voz" (voice) switches; every read treats
 * a missing key as true.
 */
private SharedPreferences sharedPref;
/**
 * Length in seconds. It sets the first timer's length and is also the divisor for progress,
 * including in resumed timers.
 */
private int duration;
private ProgressBar progressBar;
private TextView textView;
public static final String PREF_FILE = "MyPrfDB";
public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; // ID del Smartphone

private TTSManager ttsManager = null;
/**
 * Any tick that sees this set cancels its own timer. It is set by pause, the info buttons, share,
 * close, back and navigation, and cleared only by Continuar.
 */
private boolean isPaused = false;
/**
 * Marks the screen as being left. Like isPaused it stops the timer, but it also stops onStop from
 * arranging an automatic resume.
 */
private boolean isCanceled = false;
/**
 * Milliseconds reported by the last tick that ran unpaused. It is 0 until such a tick happens, and
 * it is the start value for any timer Continuar creates.
 */
private long timeRemaining = 0;
private CountDownTimer countDownTimer;
/**
 * Set only by onStop, when it interrupted a countdown that the user had not paused.
 */
private boolean resumeOnStart = false;
private GifImageView gifImageView;
private AdView mBottomBanner;

// data de ejercicio
String ejercicio0Name;
String ejercicioName;
String ejercicioDesc;
String ejercicioGif;
String ejercicioVideo;

/**
 * Mode 0 is private mode, so this file is separate from the default preferences read through
 * sharedPref.
 */
private SharedPreferences getPreferenceObject() {
    return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
}

private SharedPreferences.Editor getPreferenceEditObject() {
    SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    return pref.edit();
}


public boolean getSubscribeItemValueFromPref(String item) {
    return getPreferenceObject().getBoolean(item, false);
}

/**
 * commit writes synchronously on the calling thread.
 */
public void saveSubscribeItemValueToPref(String item, boolean value) {
    getPreferenceEditObject().putBoolean(item, value).commit();
}

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);



// ######### DATOS DE EJERCICIO
ejercicio0Name = getResources().getString(R.string.z74);
ejercicioName = getResources().getString(R.string.z76);
ejercicioDesc = getResources().getString(R.string.Desc_z76);
ejercicioGif = "z76.gif";
ejercicioVideo = "5P_54Ds7-D4";
// ######### TITULO
TextView titulo = findViewById(R.id.titulo);
titulo.setText(ejercicioName);
// ######### GIF
gifImageView = findViewById(R.id.gifImageView);

// ########## LEER IMAGENES CON FORMATO .Gif
try {
    byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
    gifImageView.setBytes(bytes);
    gifImageView.startAnimation();
} catch (IOException e) {
}

ImageView ejer13 = findViewById(R.id.ejer13);
ejer13.setImageResource(R.drawable.ic_ejercicios);
ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

final ImageView image = findViewById(R.id.image);
image.setImageResource(R.drawable.clases_22);

final String titu = ejercicioName;
final String des = ejercicioDesc;
final String gifName = ejercicioGif;
final String videoId = ejercicioVideo;

LinearLayout info = findViewById(R.id.info);
info.setOnClickListener(new View.OnClickListener() {
    public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;

        Intent abrirDetailAct = new Intent(P13.this, DetailActCls.class);
        abrirDetailAct.putExtra("titulo", titu);
        abrirDetailAct.putExtra("desc", des);
        abrirDetailAct.putExtra("gif", gifName);
        abrirDetailAct.putExtra("video", videoId);
        startActivity(abrirDetailAct);
}
});

ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
buttonInfoClases.setOnClickListener(new View.OnClickListener() {
    @Override

    public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        new DialogInfoClases22NoEquip(P13.this);
    }
});

mBottomBanner = findViewById(R.id.av_bottom_banner);
// Only the monthlyId value decides the outcome. When it is true the banner is hidden, and the
// inner checks only set GONE again. When it is false, ads are loaded.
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

sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

// Parses to 50, giving a 50 000 ms countdown below.
duration = Integer.parseInt("50");
progressBar = findViewById(R.id.progressBar);
// Rotating the bar 180 degrees makes it drain from the opposite end as progress falls.
progressBar.setRotation(180);

 textView = findViewById(R.id.timer);
 ttsManager = new TTSManager();
 ttsManager.init(P13.this);

// Ticks every 100 ms over 50 000 ms. The instance is stored so that onStop and Continuar can
// cancel it.
countDownTimer = new CountDownTimer(duration * 1000, 100) {
@Override
public void onTick(long millisUntilFinished) {
// Pausing never cancels the timer directly. The next tick sees the flag and cancels, so
// timeRemaining keeps the value from the tick before.
if (isPaused || isCanceled) {
    cancel();
} else {
    // Integer division truncates, so 49 900 ms shows "49".
    textView.setText(String.valueOf(millisUntilFinished / 1000));

    // Maps remaining time to 0–100 for a 50 s exercise: 50 000 / 500 = 100, and 25 000 / 500 = 50.
    int progress = (int) (millisUntilFinished / (duration * 10));
    progressBar.setProgress(progress);

    timeRemaining = millisUntilFinished;
}
}

public void onFinish() {
// A missing "pito" key counts as on.
if (sharedPref.getBoolean("pito", true)) {
    SoundPool.playWhistle(getApplicationContext());
}

if (sharedPref.getBoolean("voz", true)) {
    String text = ejercicioName;
    ttsManager.initQueue(text);
}

progressBar.setProgress(0);
Intent intent = new Intent(P13.this, M13.class);
startActivity(intent);
overridePendingTransition(0, 0);
// finishAffinity closes this activity and the ones below it in the task, so going back from M13
// does not return here.
finishAffinity();

}
}.start();

ImageView buttonCerrar = findViewById(R.id.buttonClose);
buttonCerrar.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // The dialog only pauses the countdown. Its Continuar button just dismisses it, so the
        // timer resumes only through this screen's Continuar.
        new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
});

ImageView buttonShare = findViewById(R.id.buttonShare);
buttonShare.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;

                    // Pauses the countdown before handing a plain-text link to the system chooser.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    startActivity(Intent.createChooser(shareIntent, "Share with"));

    }
});

// ########## Botón CONTINUAR
ImageView continuar = findViewById(R.id.continuar);
continuar.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {

        // Announces resuming before restarting the GIF and clearing both flags.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.sn_weiter);
            ttsManager.initQueue(text);
        }

        gifImageView.startAnimation();

        isPaused = false;
        isCanceled = false;

        // A new timer resumes from the last recorded tick, after the previous one is cancelled.
        if (countDownTimer != null) {
            // Cancelling first keeps two timers from ticking at once when Continuar is pressed
            // repeatedly.
            countDownTimer.cancel();
        }
        // Progress still divides by the full duration, so the bar continues from where it stopped.
        // For example, resuming at 30 000 ms shows 60.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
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

            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

    }
});

// ########## Botón Pausa
ImageView pausa = findViewById(R.id.pausa);
pausa.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.sn_pause);
            ttsManager.initQueue(text);
        }
    }
});

       // ########## Botón de vuelta
ImageView go_left = findViewById(R.id.left);
go_left.setOnClickListener(new View.OnClickListener() {
    public void onClick(View v) {
        // Both flags are set before leaving so that onStop does not arrange a resume. finish is
        // used here instead of finishAffinity.
        isPaused = true;
        isCanceled = true;

        if (sharedPref.getBoolean("voz", true)) {
            String text = ejercicio0Name;
            ttsManager.initQueue(text);
        }

        Intent intent = new Intent(P13.this, M12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
});

// ##########  Botón de avance
ImageView go_right = findViewById(R.id.right);
// Skips ahead to M13 with the same voice cue that a finished countdown uses, without the whistle.
go_right.setOnClickListener(new View.OnClickListener() {
    public void onClick(View v) {
        isPaused = true;
        isCanceled = true;

        if (sharedPref.getBoolean("voz", true)) {
            String text = ejercicioName;
            ttsManager.initQueue(text);
        }
        Intent intent = new Intent(P13.this, M13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
});

}
     @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts when the screen becomes visible again. A countdown paused by onStop
        // resumes; one the user paused stays paused until Continuar.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continuar path, including its "continue" voice prompt, and rebuilds the
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
@Override
protected void onStop() {
    super.onStop();
    // Only a running countdown is interrupted and flagged for resume. A countdown that was already
    // paused or cancelled stays as it was when the screen returns.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        countDownTimer.cancel();
    }
    // Detener la animación del GIF al detener la actividad
    gifImageView.stopAnimation();
}

// ######### Dialog Cerrar rutina
    private class DialogCerrarRutina {

    /**
     * Builds and shows a borderless, titleless confirmation dialog. Only buttonSalir leaves the
     * screen; the other two buttons just dismiss.
     */
    private DialogCerrarRutina(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                // isCanceled is set before finishing so that any timer still ticking stops. The
                // user then returns to Cl22Act rather than moving on to the next exercise.
                isCanceled = true;
                finish();
                Intent a = new Intent(getApplicationContext(), Cl22Act.class);
                startActivity(a);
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

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the same confirmation as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    // ########### ADMOB
    private void setUpBottomBanner() {
        // Builds an AdRequest that registers DEVICE_ID through addTestDevice, then loads it into
        // the banner. The listener callbacks are empty.
        final AdRequest request = new AdRequest.Builder()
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
        // mBottomBanner is assigned in onCreate; the check guards the lifecycle forwarding if that
        // view lookup returned null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the ad view with the activity halts its loading work while the screen is not in
        // the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}

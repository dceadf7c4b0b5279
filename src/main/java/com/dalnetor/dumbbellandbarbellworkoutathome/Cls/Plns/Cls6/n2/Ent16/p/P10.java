/*
 * Runs one timed exercise step: it shows the exercise's title and GIF and counts down 40 seconds
 * with a ticking timer that drives a text label and a progress bar. When the timer finishes, it
 * plays a whistle and/or speaks the exercise name according to default preferences, then opens M10
 * and clears the task. The flags isPaused and isCanceled and the field timeRemaining are shared
 * between the timer callbacks and the button handlers. Pausing only sets a flag, and the next tick
 * cancels the timer; resuming builds a new timer from timeRemaining. onStop pauses a running timer
 * and marks resumeOnStart, which onStart uses to resume by clicking the continue button. Ads
 * appear only when the stored monthly subscription flag is not true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.Clase6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.DialogInfoClases6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Passed to addTestDevice on both banner and interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // cuadro de dialogo **cerrar rutina
    private class DialogCerrarRutina {

        /**
         * An inner, non-static class, so its handlers can call the activity's finishAffinity,
         * startActivity and getSubscribeItemValueFromPref and set isCanceled. Constructing it
         * shows the dialog at once.
         */
        private DialogCerrarRutina(Context context) {
            //creamos el cuadro de dialogo
            final Dialog dialog = new Dialog(context);
            // Must come before setContentView, which the platform requires for window features.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//se quita el titulo
            dialog.setCancelable(true);//permitir cerra en cuadro de dialogo en boton back
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//permitir ver las aristas
            //referenciamos el contenido del dialog con el layout
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            //referenciamos al boton para cerrar el Dialogo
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
                    // finishAffinity closes this activity and those beneath it in the task that
                    // share its affinity. The routine's screen is then started fresh, so back will
                    // not return into this step.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class));
                    // The interstitial is shown only when the monthly flag is not stored as true.
                    // When it is true, the nested reads change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Makes the next tick of the running timer call cancel(), so the countdown
                    // stops driving the UI after the user has left.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; isPaused, set by whoever opened it, stays true, so
                    // the countdown resumes only through the continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close actions and by onStop. Only the continue handler
     * clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the step (exit, previous or next) and cleared again by the continue
     * handler.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;

    private int duration;
    /**
     * The last millisUntilFinished seen while running; it is the length of the timer built on
     * resume. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * A separate preference file that holds subscription flags. The "pito" and "voz" switches come
     * from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    //save to Pref
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never written, so a user with no stored flag is treated
     * as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously on the calling thread, and its success result is discarded.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    //DATOS EJERCICIOS
    String ejercicio0Name;
    /**
     * The title is used for the screen heading, the info extras and the speech on finish or on the
     * right arrow. ejercicio0Name is spoken only on the left arrow.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and flags the pause. The timer itself is cancelled by its next
                // tick, within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno16(P10.this);
            }

        });

        //DATOS EJERCICIOS
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        // Forwarded unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "kJTcAzsC1Go";
        //TITULO
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A failed read is ignored, leaving the GIF view empty while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //IMAGEN EJERCICIO NAME0 EN CIRCULO
        ImageView imageView0 = (ImageView) findViewById(R.id.ejer10);
        imageView0.setImageResource(R.drawable.ic_ejercicios);
        imageView0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //IMAGEN DEL ENTRENAMIENTO EN CIRCULO
        ImageView imageView1 = (ImageView) findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_06);
        //BOTON INFO EJERCICIOS
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        //ADMOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner loads only when the monthly flag is false. When it is true, the banner is
        // hidden whatever the other two flags say.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        //TEXTO GET READY
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        //temporizador de contador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length in seconds. Every derived value below (millis, progress scale) depends on it.
        String dura = "40"; //duracion del los ejercicios
        duration = Integer.parseInt(dura);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so as progress falls it shrinks toward the
        // opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms, well within int range before widening to long.
        long millis = duration * 1000;
        // Ticks every 100 ms, which also caps how late a pause takes effect.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows "39" and the final part of a
                    // second shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the full length onto 0–100. For example,
                    // 40000 / 400 = 100 at the start and 20000 / 400 = 50 halfway through.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The pause mechanism: once either flag is set, the timer cancels itself on
                    // its next tick, and timeRemaining keeps the value from the last running tick.
                    cancel();
                }
            }
            public void onFinish() {
                // Both sound switches default to true when the preference was never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String continueExercise = ejercicioName;
                    ttsManager.initQueue(continueExercise);
                }
                progressBar.setProgress(0);

                Intent executeSingleExerciseIntent = new Intent(P10.this, M10.class);
                startActivity(executeSingleExerciseIntent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this step and the earlier ones, so back from M10 does not
                // return here.
                finishAffinity();
            }
        }.start();

        //cerrar rutina
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick a target app; the countdown stays paused until
                // continue is pressed.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //continuar
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new LinearLayout.OnClickListener() {
            // Resumes the step. onStart also calls this through performClick after onStop
            // interrupted a running countdown.
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String res = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(res);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first so that two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continues from the stored remainder. For example, pausing at 23400 ms builds a
                // 23400 ms timer whose first ticks show "23" and progress 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by the full duration rather than the remainder, so the
                            // bar continues from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Mirrors the first timer's finish, so a resumed step ends the same way as an
                    // uninterrupted one.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String continueExercise = ejercicioName;
                            ttsManager.initQueue(continueExercise);
                        }
                        progressBar.setProgress(0);
                        Intent executeSingleExerciseIntent = new Intent(P10.this, M10.class);
                        startActivity(executeSingleExerciseIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //pausa
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set. The running timer notices on its next tick and cancels
                // itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String res = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(res);
                }
            }
        });

        //ir al anterior ejercicio
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving, so the running timer's next tick cancels it.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String continueExercise = ejercicio0Name;
                    ttsManager.initQueue(continueExercise);
                }
                Intent nextExerciseTimeIntent = new Intent(P10.this, M9.class);
                startActivity(nextExerciseTimeIntent);
                overridePendingTransition(0, 0);
                // finish() removes only this activity, unlike the timer's finishAffinity, so
                // earlier activities in the task remain.
                finish();
            }
        });

        //ir al siguiente ejercicio
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String continueExercise = ejercicioName;
                    ttsManager.initQueue(continueExercise);
                }
                Intent nextExerciseTimeIntent = new Intent(P10.this, M10.class);
                startActivity(nextExerciseTimeIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //ADMOB
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an ad is closed, a new one is requested so that a later show has fresh content.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, at the end of onCreate.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped.
        gifImageView.startAnimation();//cargamos el gif animado
        // The flag is cleared before the click, so a single onStop causes only one resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which also re-announces resuming by voice when "voz" is
            // on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets paused and marked for resume. One already
        // paused by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than on the next tick, because no ticks should be
            // processed while stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();//giftImageView
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, which finishes the activity, with the exit
        // confirmation; super is not called, so back never closes this screen directly.
        new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //admob INICIO
    //Admob
    private void setUpBottomBanner() {
        //admob
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd; both of its callbacks are empty.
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

    public void onResume() {
        super.onResume();
        // The banner lifecycle calls are guarded because mBottomBanner is a lookup result assigned
        // in onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Admob request Interstitial
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Each call replaces the interstitial's pending content with a fresh request.
        mInterstitialAd.loadAd(adRequest);
    }
}

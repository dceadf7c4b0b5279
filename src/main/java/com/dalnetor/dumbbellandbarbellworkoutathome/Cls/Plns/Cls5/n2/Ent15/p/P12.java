/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise's animation, counts
 * down 40 seconds on a text label and a progress bar, and then moves on to the next screen. The
 * pause, info, share, close and back handlers all set isPaused, and a running timer cancels itself
 * on its next tick once that flag is set. Tapping the continue view builds a fresh timer from
 * timeRemaining, which the last tick stored. onStop and onStart reuse that same continue path to
 * pause and resume across the activity becoming hidden. Ads appear only when the monthly
 * subscription flag in the private preference file is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate, then used by every handler and by onFinish to queue
     * spoken text when the "voz" preference is on.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by any action that stops the countdown or the animation. A running timer checks it on
     * each tick and cancels itself, so clearing it alone does not restart counting; the continue
     * handler must build a new timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the arrows or the exit dialog, so that onStop does not
     * mark the timer for resuming.
     */
    private boolean isCanceled = false;

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Milliseconds left at the last tick, and the length of the timer that continue builds. It
     * stays 0 until the first tick, so a continue tap before then creates a zero-length timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and read once by onStart to resume counting.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;


    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. Both helpers open the same named file, which is separate
     * from the default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =	getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that has never been stored, so a user with no saved subscription
     * flags sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String ArrayListIndex){
        return getPreferenceObject().getBoolean(ArrayListIndex, false);
    }

    /**
     * commit() writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String ArrayListIndex, boolean value){
        getPreferenceEditObject().putBoolean(ArrayListIndex, value).commit();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog opens over a paused screen; the countdown resumes only through the
        // continue view.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno15 DialogInfoDatos = new DialogInfoClases5Nivel2Entreno15(P12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z74);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // If the asset cannot be read, the IOException is swallowed and the view stays without an
        // animation while the timer still runs.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try{
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView ejer = findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenRutina = findViewById(R.id.image);
        imagenRutina.setImageResource(R.drawable.clases_05);

        // Final copies are needed so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the name, description, animation asset and video id under
                // these four extra keys.
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold. Otherwise setUpBottomBanner loads it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)== true ) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)== true ) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)== true ) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {

            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length is 40 seconds, and it is also the divisor used for progress.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees turns the bar around, so it empties in the mirrored direction as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P12.this);

        // Ticks every 100 ms. The text shows whole seconds rounded down, so 39999 ms displays
        // "39".
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                 } else {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // millis / (duration*10) maps the remaining time onto 100 down to 0. For example,
                // 40000 / 400 = 100 and 20000 / 400 = 50.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }}

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);

                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView b1 = findViewById(R.id.buttonClose);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, and isPaused stays
                // true, so the timer stays stopped until the continue view is tapped.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView boton = findViewById(R.id.buttonShare);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser with a fixed plain-text share message.
                Intent Share = new Intent(Intent.ACTION_SEND);
                Share.setType("text/plain");
                Share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(Share, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken "continue" phrase also plays when onStart resumes through this
                // handler.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling first prevents two timers from ticking at once if continue is tapped
                // while the old one is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The body repeats the first timer's body, so any change to the tick or finish
                // logic must be made in both places.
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
                    }}

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoVoz = ejercicioName;
                            ttsManager.initQueue(textoVoz);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                         finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            } });

        // The back arrow announces ejercicio0Name and opens M11, while the forward arrow announces
        // ejercicioName and opens M12. Both set isCanceled so the timer stops and onStop will not
        // schedule a resume. They use finish() rather than finishAffinity.
        ImageView backw = findViewById(R.id.left);
        backw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicio0Name;
                    ttsManager.initQueue(textoVoz);
                }
                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView forward = findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed another one is loaded, so the next show() has fresh
        // content to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // This also runs after the first onCreate, but the flag is false then. Afterwards it
        // replays a continue tap only when onStop interrupted a running countdown.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer that the user paused or cancelled stays stopped after the screen returns,
        // because resumeOnStart is not set for it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The request registers DEVICE_ID as a test device, and the same holds for the banner request
     * below.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate even when it is hidden, so these lifecycle calls
        // reach it in both cases.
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

    /**
     * Its constructor builds and shows the dialog at once, so creating an instance is all that
     * callers do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView b1 = dialog.findViewById(R.id.buttonCerrar);
            Button b2 = dialog.findViewById(R.id.buttonSalir);
            Button b3 = dialog.findViewById(R.id.buttonContinuar);
            b1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            b2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // This clears the workout screens and then opens C5N2E15. The interstitial is
                    // shown unless the monthly flag is set.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), C5N2E15.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)== true ) {


                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)== true ) {


                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)== true ) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Set so that onStop, which runs as the activity finishes, does not mark the
                    // timer for resuming.
                    isCanceled = true;
                }
            });
            b3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

                 dialog.show();
        }
    }
}

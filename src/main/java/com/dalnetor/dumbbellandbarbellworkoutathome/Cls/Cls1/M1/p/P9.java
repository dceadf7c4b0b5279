/*
 * Runs one timed exercise screen: it shows the exercise title and looping GIF, then counts down 40
 * seconds on a text field and a progress bar. When the count ends it optionally plays a whistle
 * and speaks the exercise name, then opens M9 and closes the task's stacked screens. Pausing never
 * stops a timer directly; handlers set isPaused or isCanceled, and the running timer cancels
 * itself on its next tick. Resuming builds a fresh timer from timeRemaining, the last value a tick
 * saved. onStop and onStart pause and resume the count automatically, and a bottom ad banner loads
 * unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.DC1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager ttsManager = null;
    /**
     * Set by every pause, info, share, close and navigation handler; the timer's onTick reads it
     * and cancels itself, so the count stops within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (left, right or the dialog's exit), so a cancelled timer
     * also stops on its next tick.
     */
    private boolean isCanceled = false;
    private android.widget.ProgressBar progressBar;
    private int duration;
    private android.widget.TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left at the last tick; the continue button seeds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running count, so onStart knows to resume it; a count the
     * user paused stays paused.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        // A missing key reads as false, so a flag never saved counts as not subscribed.
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();

        // commit() writes synchronously; its boolean result is ignored.
        editor.putBoolean(item, value).commit();
    }

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        setContentView(R.layout.activity_clase_ejercicio);


        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z40);
        ejercicioDesc = getResources().getString(R.string.Desc_z40);
        ejercicioGif = "z40.gif";
        ejercicioVideo = "Mg-fZKe2OuA";

        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read whole from assets into a byte array; if the asset cannot be opened the
        // exception is swallowed and the view stays empty while the rest of the screen still
        // works.
        try {
            InputStream gif = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageEjer = findViewById(R.id.ejer9);
        imageEjer.setImageResource(R.drawable.ic_ejercicios);
        int colorToSet = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape and replaces its colour with the red tint.
        imageEjer.setColorFilter(colorToSet, PorterDuff.Mode.SRC_IN);

        ImageView imageRutina = findViewById(R.id.image);
        imageRutina.setImageResource(R.drawable.clases_01);

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(P9.this, DetailActCls.class);

                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", description);
                myIntent.putExtra("gif",gifName);
                myIntent.putExtra("video",videoId);
                P9.this.startActivity(myIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when true the banner is hidden (the nested
        // checks set the same GONE again), and when false an ad request is made.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else {
            setUpBottomBanner();
        }


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Total seconds for this exercise; the progress formula and the resumed timer both divide
        // by it.
        duration = Integer.parseInt("40");

        progressBar =  findViewById(R.id.progressBar);
        //Rotate the progress bar half a turn
        progressBar.setRotation(180);

        textView =  findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms for the first timer.
        long durationMillis = duration * 1000;

        ImageView ic_info = findViewById(R.id.buttonInfoClases);
        ic_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because isPaused is already true, a later onStop will not mark the count for
                // auto-resume; the user must press continue.
                isPaused = true;

                DC1ActM1 dialogo_retorno = new DC1ActM1(P9.this);
            }
        });


        // Ticks every 100 ms. The pause button does not stop this timer directly: it cancels itself
        // on the next tick once isPaused or isCanceled is set.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division shows whole seconds left, so 39999 ms displays as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //so we can start with the full progress bar
                    int i2 = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(i2);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Both sound settings default to true when the user never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String description1 = ejercicioName;
                    ttsManager.initQueue(description1);
                }
                progressBar.setProgress(0);
                android.content.Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the screens beneath it in the task, so
                // back from M9 does not return to this routine.
                finishAffinity();

            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogo_cerrar_rutina = new DialogCerrarRutina(P9.this);

                gifImageView.stopAnimation();
                // Pausing before the dialog appears means dismissing the dialog does not resume
                // the count; only the continue button does.
                isPaused = true;

            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing here keeps the count frozen while the share chooser is open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns early while a count is running, so a second click cannot start a second
                // timer alongside the first.
                if (!isPaused && !isCanceled) {
                    return;
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String descid = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descid);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancels the old timer before replacing it, in case it has not yet reached a
                    // tick and cancelled itself.
                    countDownTimer.cancel();
                }
                // The new timer runs for the saved timeRemaining but keeps dividing by the full
                // duration, so the progress bar continues from the same fraction instead of
                // refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i2 = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(i2);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String descid = ejercicioName;
                            ttsManager.initQueue(descid);
                        }

                        progressBar.setProgress(0);

                        android.content.Intent intent = new android.content.Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView break_button = findViewById(R.id.pausa);
        break_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only sets the flag; the running timer notices it on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

            }
        });

        ImageView ic_left = findViewById(R.id.left);
        ic_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags stops the running timer on its next tick even though this
                // screen is finishing.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the exercise M8 shows, not this one.
                    String descid = ejercicio0Name;
                    ttsManager.initQueue(descid);
                }

                android.content.Intent intent = new android.content.Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the timer's finishAffinity.
                finish();
            }
        });

        ImageView ic_right = findViewById(R.id.right);
        ic_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // The right arrow skips the rest of the count and goes to M9, the same screen the
                // timer opens when it finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String descid = ejercicioName;
                    ttsManager.initQueue(descid);
                }

                android.content.Intent intent = new android.content.Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. A countdown paused by onStop
        // resumes; one the user paused stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a second onStart cannot resume twice; the click
        // passes the continue handler's early return because onStop left isPaused true.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is still running is marked for auto-resume; a count the user already
        // paused is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for a tick, since the screen is no longer
            // visible.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogo_cerrar_rutina = new DialogCerrarRutina(P9.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * The constructor builds, wires and shows the dialog itself, so callers create an instance and
     * keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog without resuming the count.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves the count paused; the user resumes with the screen's
                    // continue button.
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the count cancelled so the timer stops on its next tick while the
                    // screen closes.
                    isCanceled = true;

                    finish();
                    // The exit button opens C1ActM1 after finishing this screen.
                    startActivity(new Intent(getApplicationContext(), C1ActM1.class));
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

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(P9.DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on screen.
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
        // The null check guards the banner calls in each lifecycle method; each forwards the
        // screen's state to the banner.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the screen is destroyed.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}

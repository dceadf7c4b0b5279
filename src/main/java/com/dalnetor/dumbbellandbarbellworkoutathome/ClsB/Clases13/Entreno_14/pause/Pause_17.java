/*
 * Runs a 60-second rest screen shown before one exercise. It shows the exercise title and a
 * looping GIF, and counts down on a text and a circular progress bar. When the count reaches zero
 * it whistles and/or speaks the exercise name, depending on the settings, then opens
 * MainActivity17 and calls finishAffinity. Pausing works through shared flags: each pause path
 * sets isPaused, and the paths that leave also set isCanceled. The running timer's next tick sees
 * the flag and cancels itself, so timeRemaining keeps the last ticked value. Continuing, whether
 * by the button or automatically in onStart after onStop interrupted a running count, builds a
 * fresh timer from timeRemaining.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; the sound and voice
     * settings are read from the default preferences instead (sharedPref).
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Texts and asset names for the exercise that follows this rest; set once in onCreate and then
     * used for the title, speech and the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; it is also the base of the progress divisor, millis / (duration *
     * 10).
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Set by every pause or leave action; onTick checks it and cancels its timer, so the count
     * stops at the next tick rather than at the click itself.
     */
    private boolean isPaused = false;
    /**
     * Set together with isPaused when the user leaves for another screen or exits; the continue
     * button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue starts its new timer from
     * this value. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when it interrupts a running count, so that onStart resumes it; it is
     * false on the first start, so onStart clicks nothing then.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Gives App SharedPreference Obj.
     *
     * @return SharedPreference Obj.
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return Pause_17.this.getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    /**
     * Gives App Preference Editor Obj.
     *
     * @return SharedPreference Editor Obj.
     */
    private Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = Pause_17.this.getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Gives saved value from SharedPreference
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        SharedPreferences pref;
        pref = getPreferenceObject();
        // Absent keys read as false, so a flag that was never saved counts as not subscribed.
        return pref.getBoolean(itemKey, false);
    }

    /**
     * Saving values into SharedPreference
     */
    public void saveSubscribeItemValueToPref(String itemKey, boolean itemValue) {
        Editor editor;
        editor = getPreferenceEditObject();
        // commit() writes synchronously, and its boolean result is ignored.
        editor.putBoolean(itemKey, itemValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so a rotation does not recreate the activity, which would start a
        // new full-length countdown in onCreate.
        Pause_17.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Both names come from the same string resource; ejercicio0Name is what the left arrow
        // speaks, while ejercicioName is used by the title, the finish and the right arrow.
        ejercicio0Name = Pause_17.this.getResources().getString(R.string.man_m3_7);
        ejercicioName =  Pause_17.this.getResources().getString(R.string.man_m3_7);
        ejercicioDesc =  Pause_17.this.getResources().getString(R.string.Desc_man_m3_7);
        // Asset file name read below and also passed to the detail screen; ejercicioVideo goes
        // only to the detail screen.
        ejercicioGif = "man_m3_7.gif";
        ejercicioVideo = "W3dWc1p_JFs";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; if the asset cannot be
        // opened or read, the exception is dropped and the screen just shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView boton0 = (ImageView) findViewById(R.id.ejer17);
        boton0.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and fills it with colorRojo.
        boton0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenFotoPausa = (ImageView) findViewById(R.id.image);
        imagenFotoPausa.setImageResource(R.drawable.clases_b_09);


        // Final copies so the anonymous click listener below can capture them.
        final String titulo_dialog = ejercicioName;
        final String desc_dialog = ejercicioDesc;
        final String gif_dialog = ejercicioGif;
        final String video_dialog = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because isPaused is already true when onStop runs, coming back from the detail
                // screen does not resume the count automatically; the user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_17.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_dialog);
                intent.putExtra("desc", desc_dialog);
                intent.putExtra("gif", gif_dialog);
                intent.putExtra("video", video_dialog);
                startActivity(intent);

            }
        });

        //Ad Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the inner
        // checks hide it again. When it is false the ad is requested whatever the biyearly and
        // yearly flags hold.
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


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the settings pito, which gates the whistle, and voz, which
        // gates speech; both are read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        String interval2 = "60";
        // Rest length fixed at 60 seconds, so interval below is 60 * 1000 = 60000 ms.
        duration = Integer.parseInt(interval2);

        // circle
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is initialised here, before the timer starts, because the timer callbacks and the
        // buttons queue speech through ttsManager.
        ttsManager.init(this);

        long interval = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // The info dialog opens with the count paused; nothing in this listener resumes
                // it.
                new DialogInfoClase9Entreno7(Pause_17.this);
            }
        });


        // ticks every 100 ms until the whole interval has elapsed
        countDownTimer = new CountDownTimer(interval, 100) {

            // When a pause flag is set, the tick calls cancel() and leaves timeRemaining at the
            // previous tick's value. Otherwise it shows whole seconds by integer division (59950
            // ms shows 59, and 900 ms shows 0). It sets progress to millis / (duration * 10): with
            // duration 60 the divisor is 600, so 60000 ms gives 100 and 30000 ms gives 50.
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000); // update TextView
                    int dis = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(dis);

                    timeRemaining = millisUntilFinished;
                }
            }

            // Sound and voice follow the pito and voz settings independently. The bar is then
            // zeroed and MainActivity17 opens with no transition. finishAffinity closes this
            // activity along with the activities below it in the task that share its affinity.
            public void onFinish() {

                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean resVoice = sharedPref.getBoolean("voz", true);
                if (resVoice == true) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_17.this.finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the continue phrase when voice is on, before the count restarts.
                boolean resVoice = sharedPref.getBoolean("voz", true);
                if (resVoice == true) {
                    String texto = Pause_17.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see them and cancel it at once.
                isPaused = false;
                isCanceled = false;

                // circle
                long interval = timeRemaining;

                // Cancels whatever timer exists so that only one ticks; pressing continue while
                // already running restarts from the last tick's value.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but it starts from
                // timeRemaining. Progress still divides by duration * 10, so the bar resumes where
                // it stopped; for example, 30000 ms left shows 50.
                countDownTimer = new CountDownTimer(interval, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int dis = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(dis);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the pito and voz settings.
                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito == true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        Pause_17.this.finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF stops at once, but the count only stops at the running timer's next
                // tick, when it sees isPaused.
                gifImageView.stopAnimation();

                isPaused = true;
                boolean resVoice = sharedPref.getBoolean("voz", true);
                if (resVoice == true) {
                    String texto = Pause_17.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so that the old timer cancels itself at its next tick. The
                // left arrow speaks ejercicio0Name and opens MainActivity16, using finish() rather
                // than finishAffinity(), so only this activity is closed.
                isPaused = true;
                isCanceled = true;
                boolean resVoice = sharedPref.getBoolean("voz", true);
                if (resVoice == true) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_17.this.finish();


            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest early. It matches the timer finishing, except that there is no
                // whistle, the bar is not zeroed and only this activity is finished.
                isPaused = true;
                isCanceled = true;
                boolean resVoice = sharedPref.getBoolean("voz", true);
                if (resVoice == true) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_17.this.finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the count stays paused.
        gifImageView.startAnimation();
        // Resumes only a count that onStop interrupted; clicking continue rebuilds the timer from
        // timeRemaining and speaks the continue phrase if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A running count is paused and its timer cancelled when the screen stops, and
        // resumeOnStart records that it should restart. A count that is already paused or
        // cancelled is left alone, so it stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it pauses the count and asks through DialogCerrarRutina.
        new DialogCerrarRutina(Pause_17.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    /**
     * Builds and shows the exit confirmation from its constructor, and the object itself is not
     * kept. Its close icon and continue button only dismiss it, so the count stays paused until
     * the screen's continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);// auto cancel is true
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit marks the count cancelled, finishes this screen and opens
                    // Clase13ActivityEntreno14.
                    isCanceled = true;
                    finish();
                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno14.class);
                    startActivity(i);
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

    //AdMob
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device; the listener's two callbacks only call
        // through to super.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is given the activity's resume, pause and destroy calls so it follows the
        // lifecycle; it is assigned in onCreate, before any of these run.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

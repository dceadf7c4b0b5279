/*
 * Runs a 60-second countdown screen for one barbell exercise. It shows the exercise's title and
 * GIF, and hides or loads a bottom banner ad depending on a stored subscription flag. When the
 * countdown ends, or the user taps forward, it moves to MainActivity5; tapping back goes to
 * MainActivity4. Every button and the lifecycle callbacks share the isPaused, isCanceled and
 * timeRemaining fields. Pausing only sets flags, so the running timer cancels itself on its next
 * tick. Resuming builds a fresh timer from the last remaining time it saw.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private GifImageView gifImageView;

    private TextView textView;

    /**
     * Created and initialised in onCreate, then used by the timer and the buttons to speak
     * exercise names and status phrases.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;

    /**
     * Total countdown length in seconds. It is also the divisor that turns remaining milliseconds
     * into a progress value.
     */
    private int duration;

    /**
     * Either flag being true makes the next timer tick cancel the timer. isPaused alone means the
     * timer can be resumed through the continue button; isCanceled marks that the screen is being
     * left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds recorded by a live tick. The continue button starts its
     * new timer from this value, so a resume continues from the last shown second instead of
     * restarting.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it; a timer the user
     * paused by hand stays paused after returning.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the private preference file holding the subscription flags. It is separate from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Gives us the subscribed item  value from shared preference
     **/
    public boolean getSubscribeItemValueFromPref(String id) {
        // A key that was never saved reads as false, so a user with no stored purchase counts as
        // unsubscribed.
        return getPreferenceObject()
                .getBoolean(id, false);
    }

    /**
     * saves the subscribe item value in shared preference
     **/
    public void saveSubscribeItemValueToPref(String key, boolean bolValue) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, bolValue);
        // commit writes synchronously and returns only after the value is stored.
        editor.commit();
    }


    // ---------------------------BANNER ADMOB------------------------------
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Exercise strings filled in onCreate; ejercicio0Name is what the back button speaks,
     * ejercicioName what the forward button and the timer's end speak.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed to portrait, which also avoids the activity being recreated, and a
        // second timer started, on rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.barra_m3_1);

        // ----------------------------EJERCICIO 5--------------------------
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        TextView ejercicioText;
        ejercicioText = findViewById(R.id.titulo);
        ejercicioText.setText(ejercicioName);

        // -------------GIF-----------------------------------
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from the app assets as a whole byte array before the view can animate
        // it. If the read throws, the exception is swallowed and no animation starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        //--------------------Relleno de imagen--------------------
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image_number = findViewById(R.id.image);
        image_number.setImageResource(R.drawable.clases_b_16);

        // -------------------INFO DETALLE EJERCICIO----------------------
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // *********PANTALLA OCULTA, al cual accederá por el boton----------------------
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown stops at its next tick and
        // waits for the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is false the ad loads whatever the other two
        // flags hold, and when it is true the nested checks only set GONE again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // we hide the ads
            mBottomBanner.setVisibility(View.GONE);
            // ------Second time check-------
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // we hide the ads
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }
        } else {
            // display the Ads
            setUpBottomBanner();
        }


        TextView titulo = findViewById(R.id.textPausa);
        titulo.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The string "60" parses to 60 seconds, giving millis = 60000 for the first timer.
        String NameValue =  "60";
        duration = Integer.parseInt(NameValue);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty toward the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Normal timer
        long millis = duration * 1000L;
        // ----------------------INFO CLASES-----------------------
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The info dialog pauses the countdown the same way the detail screen does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase16(Pause_5.this);
            }
        });
        // ---------------------- Timer-----------------------

        // we are initializing it by below line
        countDownTimer = new CountDownTimer(millis, 100) {


            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing works by this check: once a flag is set, the next callback cancels the
                // timer instead of updating the screen.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));

                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives
                    // 50 and 599 ms gives 0. The bar therefore shows the share of time left as a
                    // value from 0 to 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // The whistle and the spoken exercise name each default to on when the "pito" or
                // "voz" setting was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                // to disable animation on start new actitvity. This can also done from manfiest file
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, leaving
                // the next exercise screen as the only one.
                finishAffinity();
            }
        }.start();

        // ----------------------CERRAR-----------------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon behaves like the back key: it opens the confirm dialog and pauses
                // the countdown until the user resumes it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // ----------------------SHARE-----------------------
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text link to the app through the system chooser; the countdown is
                // paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" +
                        "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // ----------------------COINTINUAR-----------------------
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming announces itself by voice when "voz" is on, then clears both flags
                // before the new timer exists so its first tick is not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled explicitly, so two timers cannot drive the same views
                // after repeated taps.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining. If no tick has yet recorded a value,
                // timeRemaining is still 0 and the timer starts with nothing left to count.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));

                            // Same percentage as the first timer: the divisor still comes from the
                            // full duration, so the bar resumes at the point where it stopped
                            // rather than refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        // to disable animation on start new actitvity. This can also done from manfiest file
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // ----------------------PAUSA-----------------------
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag and speaks the pause phrase. The timer object stays
                // alive until its next tick cancels it.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String getReady = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(getReady);
                }
            }
        });

        // ----------------------ATRAS-----------------------
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Both flags are set so any tick still pending cancels the timer and cannot
                // navigate after this screen has gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String exer3Name = ejercicio0Name;
                    ttsManager.initQueue(exer3Name);
                }

                // Goes back to MainActivity4 and finishes only this activity, unlike the timer's
                // end, which uses finishAffinity.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                // to disable animation on start new actitvity. This can also done from manfiest file
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // ----------------------ADELANTE-----------------------
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skipping forward stops the timer the same way as going back, then opens
                // MainActivity5 straight away without waiting for the countdown to end.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String exer5Name = ejercicioName;
                    ttsManager.initQueue(exer5Name);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                // to disable animation on start new actitvity. This can also done from manfiest file
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // resumeOnStart is cleared before the click so that the resume runs once per return,
        // reusing the continue button's path, including its spoken phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume. It is cancelled directly here rather than
        // waiting for a tick, so it cannot finish and navigate while the screen is not visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Back button asks before closing the routine
    @Override
    public void onBackPressed() {
        // Back opens the confirm dialog instead of leaving. The countdown stays paused even if the
        // dialog is dismissed, until the continue button is pressed.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // ----------------------------CLASE DIÁLOGO DE CERRAR RUTINA-----------------------------------------------------------------------
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog as soon as it is constructed, so creating an instance is all
         * a caller does.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Being cancelable lets a tap outside or the back key dismiss the dialog, with the
            // same effect as the close and continue buttons.
            dialog.setCancelable(true);

            //---------Para eliminar las esquinas-------------
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button both only dismiss the dialog. Neither
            // restarts the timer, so the user must still tap the screen's continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any tick that is still pending before this screen finishes
                    // and the class activity opens.
                    isCanceled = true;

                    Pause_5.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno5.class));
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

    // sets up bottom banner ad
    private void setUpBottomBanner() {

        // The builder marks the given device as a test device for ad requests.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bannerRequest);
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
        // Banner lifecycle calls are guarded because mBottomBanner is only set once onCreate runs
        // findViewById.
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
}

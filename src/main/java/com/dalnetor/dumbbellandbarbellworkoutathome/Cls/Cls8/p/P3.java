/*
 * Runs one 40-second exercise countdown screen: it shows the exercise title and an animated GIF
 * from assets, counts down with a progress bar, then whistles, speaks and moves on to M3. The
 * running CountDownTimer and the click handlers share the isPaused, isCanceled and timeRemaining
 * fields. Any handler that pauses only sets a flag; the timer cancels itself on its next tick. The
 * continue button rebuilds the timer from the last remaining time. onStop and onStart reuse that
 * same continue path to resume after the screen has been hidden. A bottom ad banner is loaded
 * unless one of three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.Cl8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.DialogInfoClases8NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It sets the timer's total milliseconds and is also the divisor
     * that scales ticks into progress values, so both stay in step if it changes.
     */
    private int duration;

    private TTSManager ttsManager = null;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicioName;
    String ejercicio0Name;
    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    /**
     * Timers poll these two flags on every tick rather than being stopped directly. Handlers that
     * should halt the countdown only need to set one of them.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. The continue handler uses it to rebuild the
     * timer, so it can lag the real remaining time by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;

    // Ads
    private AdView mBottomBanner;
    /**
     * Mode 0 opens the MyPrfDB preferences file as private to the app. It is separate from the
     * default preferences that hold the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag keyed by its SKU. A SKU that was never saved reads as false, so
     * the ad banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        return getPreferenceObject().getBoolean(sku, false);
    }

    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        // commit() writes the flag synchronously and blocks until the file is saved.
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    //Fijar orientación vertical de la pantalla
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z32);
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        /////////////////////////////////////HIDE//////////////////////////////////////////////////////
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before being handed to the view. If the asset is
        // missing or unreadable, the screen continues without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Si el GIF no se puede leer, se continúa sin animación
        }

        //Icono entrenamiento:
        ImageView entrenamiento = (ImageView) findViewById(R.id.ejer3);
        entrenamiento.setImageResource(R.drawable.ic_ejercicios);
        final int colorEntrenamiento = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        entrenamiento.setColorFilter(colorEntrenamiento, PorterDuff.Mode.SRC_IN);

        // Captura de pantalla Clase:
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_08);

        final String titulo_clase = ejercicioName;
        final String descripcion_clase = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info_clase = (LinearLayout) findViewById(R.id.info);
        info_clase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused, so the running timer cancels itself on its next
                // tick. Nothing restarts it until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_clase);
                intent.putExtra("desc", descripcion_clase);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView infoclases_btn = (ImageView) findViewById(R.id.buttonInfoClases);
        infoclases_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is this handler's only step after pausing.
                DialogInfoClases8NoEquip dialogInfoClases = new DialogInfoClases8NoEquip(P3.this);
            }
        });

        //Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any one of the three stored subscription flags is true, the banner is hidden and no
        // ad request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // pausa
        TextView pausatextView = findViewById(R.id.textPausa);
        pausatextView.setText(R.string.preparate);

        ///////////////////////////////////////TIMER/////////////////////////////////////////////

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed string, so the duration here is always 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the fill shrinks toward the opposite end
        // as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P3.this);

        long durationInMillis = duration * 1000L;

        // Ticks every 100 ms for 40000 ms. Each tick either updates the display or, when a flag is
        // set, cancels this timer.
        countDownTimer = new CountDownTimer(durationInMillis, 100L) {
            public void onTick(long millisUntilFinished) {
                // Pausing is lazy: a flag set by any handler takes effect here, up to one tick
                // later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds: 39950 ms shows 39, and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // Dividing by duration*10 maps the full time to 100. For example, 40000/400 =
                    // 100, 20000/400 = 50 and 399/400 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10L));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // When the countdown ends, the whistle and spoken exercise name play only if the
            // "pito" and "voz" settings are on. Both default to on when unset.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, not
                // just this one. Arrow navigation only calls finish().
                finishAffinity();
            }
        }.start();


        // Boton de cerrar entrenamiento.
        ImageView clase_atras = (ImageView) findViewById(R.id.buttonClose);
        clase_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation and pauses the countdown. Dismissing that dialog
                // does not resume the timer.
                new DialogCerrarRutina(P3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Boton de compartir
        ImageView buttonuShare = (ImageView) findViewById(R.id.buttonShare);
        buttonuShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares the app's store listing as plain text through the system chooser. The
                // countdown stays paused afterward.
                String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT,body);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Boton de continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Announces the resume by voice when the "voz" setting is on, then clears both
                // flags before rebuilding the timer.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Reanudar la cuenta regresiva
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Each resume cancels the previous timer and builds a new one from the last
                // remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining but still scales progress by the full
                // duration. If paused at 23400 ms, the bar resumes at 23400/400 = 58, not at 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100L) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            int progress = (int) (millisUntilFinished / (duration * 10L));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // This is the same end sequence as the first timer: optional whistle and
                    // voice, an emptied bar, then M3 with finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa_btn = (ImageView) findViewById(R.id.pausa);
        pausa_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stops the GIF and sets only isPaused. The voice cue plays when "voz" is
                // on.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView leftArrow = (ImageView) findViewById(R.id.left);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any running timer cancel itself. The screen then speaks
                // ejercicio0Name and goes back to M2, finishing only this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightArrow = (ImageView) findViewById(R.id.right);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M3 with the same cancellation as the left arrow, but speaks this
                // screen's exercise name instead.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = ejercicioName;
                    ttsManager.initQueue(ttsText);
                }

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click is replayed, so a resume happens once per stop. The
        // continue handler then rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resume. If the user had
        // already paused or left, it stays paused after returning. Here cancel() stops the timer
        // at once instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the exit dialog and pauses, as the close button
        // does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a title-less confirmation dialog with a transparent window background. Only
     * its exit button changes the activity's state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close and continue
            // buttons do. In every case the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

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
                    // isCanceled keeps onStop from marking the screen for resume while it finishes
                    // and Cl8Act opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl8Act.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The timer resumes only through the screen's continue
                    // button.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }

    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading the banner. The listener
        // callbacks are empty, so load and close events change nothing here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Resume the Ad banner View.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // Pauses the banner while the screen is not in the foreground, mirroring onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}

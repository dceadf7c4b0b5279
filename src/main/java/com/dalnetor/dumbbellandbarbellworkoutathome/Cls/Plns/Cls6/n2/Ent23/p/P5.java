/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and a looping
 * GIF from assets, counts down 40 seconds on a text readout and a reversed progress bar, then
 * opens M5 when the count ends or the right arrow is pressed; the left arrow opens M4. The info,
 * close, share, pause and back actions stop the GIF and set isPaused, which the running timer
 * checks on each tick to cancel itself; continue builds a new timer from timeRemaining. These
 * flags, timeRemaining and countDownTimer are shared by the click handlers, the timer callbacks
 * and onStop/onStart, which suspend a running count while the screen is hidden and resume it on
 * return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.Clase6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.DialogInfoClases6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds one boolean per subscription product id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice each time a banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * ejercicioName is spoken when this step ends or is skipped forward; ejercicio0Name is spoken
     * when stepping back to M4.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioVideo, ejercicioGif;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds, set to 40 in onCreate. The progress calculation also
     * uses it as its scale, even after a resume.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by each interrupting action. Nothing stops the timer directly here; the next onTick sees
     * the flag and cancels, so up to one 100 ms interval can pass first.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen. Like isPaused it makes the timer cancel itself, and it
     * keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while the count was running. Continue restarts from this
     * value, and it is 0 until the first running tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running count, and cleared by onStart the first
     * time it reads it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when nothing is stored under productId, so an unknown id counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses the count while the info dialog is open. Closing that dialog does not
                // restart it; the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno23(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        // Hides ejer11 through ejer15 of the shared layout on this screen.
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

            // Loads the whole GIF into memory. If the asset cannot be read, the IOException is
            // swallowed and the screen comes up without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e) {
        }

        ImageView ej5 = findViewById(R.id.ejer5);
        ej5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with red while keeping its alpha shape.
        ej5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Copies taken here so the info listener sends the values set above.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout ejInfo = findViewById(R.id.info);
        ejInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses and opens the detail screen, passing title, description, GIF name and
                // video id under these four keys.
                Intent detail = new Intent(P5.this, DetailActCls.class);
                detail.putExtra("titulo", titulo2);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 40, so durationMillis below is 40000.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // The bar's progress shrinks as time runs out, and the 180° rotation makes it drain from
        // the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int multiplication is done before widening to long; 40 * 1000 fits easily.
        long durationMillis = duration * 1000;

        // Ticks every 100 ms. The callbacks read the pause flags and shared fields at the moment
        // each tick runs.
        countDownTimer = new CountDownTimer (durationMillis, 100) {

            public void onTick(long millisUntilFinished) {
                // When paused or cancelled the tick only cancels the timer, leaving textView, the
                // bar and timeRemaining at the last running values.
                if (!isPaused && !isCanceled) {
                    // Actualiza el texto del temporizador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualiza el progreso de la ProgressBar
                    int progress = (int) (millisUntilFinished / (duration*10));
                    // millis / (duration*10) gives the percent still remaining: at 30000 ms it is
                    // 30000 / 400 = 75, and at 40000 ms it is 100.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Si está pausado o cancelado, detiene el temporizador
                    cancel();
                }

            }

            public void onFinish() {

                // Both "pito" and "voz" default to true when the default preferences hold no
                // value.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String speakItem = ejercicioName;
                    ttsManager.initQueue(speakItem);
                }

                progressBar.setProgress(0);

                Intent m5 = new Intent(P5.this, M5.class);
                startActivity(m5);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, not only this screen.
                finishAffinity();

            }
        };

        // Counting starts as soon as the screen is created, with no wait for the user.
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the exit dialog and pauses. Choosing to continue in the dialog only
                // dismisses it; the timer stays stopped until continue is pressed.
                new P5.DialogCerrarRutina(P5.this);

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

                String strAppLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                // Shares the store link as plain text through the system chooser.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, strAppLink);

                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String speakItem = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakItem);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the duration field, so the new timer runs only for the time
                // left. The inner progress math uses P5.this.duration to stay scaled to the full
                // 40 seconds.
                long duration = timeRemaining;

                // Each press builds a fresh timer. The earlier one is cancelled first, so only the
                // new one runs.
                if (countDownTimer != null) {
                    // Cancelling first matters because onStart can also trigger this handler.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer (duration, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza el texto del temporizador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualiza el progreso de la ProgressBar
                            int progress = (int) (millisUntilFinished / (P5.this.duration*10));
                            // Scaling example: resuming with 12000 ms left gives 12000 / (40*10) =
                            // 30, the same bar position the first timer showed at that moment.
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si está pausado o cancelado, detiene el temporizador
                            cancel();
                        }

                    }

                    // Does the same as the first timer's onFinish: an optional whistle and spoken
                    // name, then it replaces the task's screens with M5.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakItem2 = ejercicioName;
                            ttsManager.initQueue(speakItem2);
                        }

                        progressBar.setProgress(0);

                        Intent m5 = new Intent(P5.this, M5.class);
                        startActivity(m5);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };

                countDownTimer.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause keeps timeRemaining at its last running value, so continue picks up from
                // there.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakItem = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakItem);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set so that the running timer stops itself and onStop does not
                // arrange a resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakItem = ejercicio0Name;
                    ttsManager.initQueue(speakItem);
                }

                Intent ej2 = new Intent(P5.this, M4.class);
                startActivity(ej2);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // count completes.
                finish();

            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakItem = ejercicioName;
                    ttsManager.initQueue(speakItem);
                }

                // Skipping forward opens the same screen as a completed count, but without the
                // whistle.
                Intent m5 = new Intent(P5.this, M5.class);
                startActivity(m5);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, even if the count is still
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler. This clears both flags, speaks the continue phrase if
            // voice is on, and builds a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running count is suspended and remembered. A count the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for the next tick to see isPaused, so no tick
            // runs while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //**********************************************************************************************

    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog from its constructor; callers keep no reference to the
         * object.
         */
        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss it. Like the close icon and the
            // continue button, that leaves the count paused.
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

                    // Set before finishing so onStop sees a cancelled step and does not arrange a
                    // resume.
                    isCanceled = true;

                    finish();
                    // Finishes this step and opens Clase6Nivel2Entreno23; the dialog is not
                    // dismissed by this handler.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno23.class));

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
        // Back does not leave directly. It pauses and asks for confirmation through the same
        // dialog as the close button.
        new P5.DialogCerrarRutina(P5.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //********************************Ads Settings**********************************

    private void setUpBottomBanner() {

        // Marks DEVICE_ID as a test device in every banner request built here.
        final AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // Both listener callbacks are empty, so loading and closing the ad change nothing on this
        // screen.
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

        // The banner is looked up in onCreate, so it is normally set even when hidden for
        // subscribers, and it still receives resume, pause and destroy.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Calls destroy on the ad view. The timer and TTS manager are not released here.
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

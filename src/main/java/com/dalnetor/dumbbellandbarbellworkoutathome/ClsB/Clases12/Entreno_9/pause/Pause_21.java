/*
 * Runs a 60-second rest countdown before an exercise. It shows the exercise's GIF and title and a
 * shrinking progress bar, then opens the next workout screen when time runs out. onCreate wires
 * every control and starts the first timer; buttons, the close dialog and onStop set the shared
 * flags isPaused and isCanceled, and each timer reads them on every tick to cancel itself.
 * Resuming never restarts a timer in place: the continue button builds a new one from
 * timeRemaining, and onStart triggers that button after onStop has interrupted a running count.
 * Subscription flags read from a private preference file decide whether the bottom ad banner
 * loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set true by pause, info, share, close, back and the arrows; only the continue button clears
     * it, together with isCanceled.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left through the arrows or the dialog's exit button, so
     * onStop does not arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that was not cancelled; it is the starting length of
     * the next timer the continue button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, and consumed once by onStart to resume.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /////purchase modular
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode; this store is separate from the default preferences that hold the
     * whistle and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item id never saved reads as false, so an unknown subscription counts as not bought.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        // Both names read the same string resource, so the left arrow and the finish announce the
        // same text.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if opening or reading fails, the IOException
            // is dropped, the view stays without animation and the rest of the screen is still set
            // up.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer21);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the exercise detail screen with the title, description, GIF name and video id. The
        // countdown stays paused until the continue button is used, and because isPaused is
        // already true, onStop will not schedule an automatic resume.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        /**bottom banner**/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // checks hide it again. When it is false, ads load whatever the biyearly and yearly flags
        // hold, since those are read only after monthly is true.
        Boolean removeVisibility1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (removeVisibility1){
            mBottomBanner.setVisibility(View.GONE);
            Boolean removeVisibility2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (removeVisibility2){
                mBottomBanner.setVisibility(View.GONE);
                Boolean removeVisibility3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (removeVisibility3){
                    mBottomBanner.setVisibility(View.GONE);
                }

            }
        }else {
            setUpBottomBanner();
        }

        TextView textpausa = (TextView) findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_21.this);
        // Fixed rest length in seconds; it parses to 60, which makes the first timer 60 * 1000 =
        // 60000 ms.
        String value = "60";

        duration = Integer.parseInt(value);
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain toward the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView info_ = (ImageView) findViewById(R.id.buttonInfoClases);
        info_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it; no reference is kept, and the countdown stays
                // paused until continue is tapped.
                DialogInfoClase16 info = new DialogInfoClase16(Pause_21.this);
            }
        });

        // The multiplication is done in int and widened to long; 60 * 1000 is far below the int
        // limit.
        long timeInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause button sets a flag, and this timer cancels itself on its next tick, so
                // it can run up to 100 ms past the tap.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 45900 ms shows 45.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Maps remaining time to a 0 to 100 scale: duration * 10 is 600 for 60
                    // seconds, so 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only on ticks that were not cancelled, so a resume starts from the
                    // last time shown, at most one 100 ms interval old.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Whistle and voice both default to on when the keys are absent from the default
                // preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_21.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                Pause_21.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // going back from the next workout does not return here.
                Pause_21.this.finishAffinity();
            }

        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close dialog and pauses; the count resumes only through the continue
                // button.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_21.this);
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
                // Sharing pauses the count while the chooser covers the screen; since isPaused is
                // already true, no automatic resume follows on return.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces continuing when voice is on, then restarts the GIF and clears both
                // flags before building the new timer, so its first tick does not cancel it.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long intervalInMilliseconds = 100;
                // A fresh timer starts from the last recorded remaining time, after the earlier one
                // is cancelled. If no tick has run yet, timeRemaining is 0.
                long newDuration = timeRemaining;
                if (countDownTimer != null) {
                    // The flags were just cleared, so an old timer that had not yet reached a tick
                    // that sees a flag would keep running; cancelling it here keeps two timers
                    // from ticking together.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newDuration, intervalInMilliseconds) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Same mapping as the first timer: remaining ms divided by duration *
                            // 10.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one plays the whistle under "pito" and
                    // speaks the exercise name under "voz".
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_21.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        Pause_21.this.overridePendingTransition(0, 0);
                        Pause_21.this.finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause takes effect on the timer's next tick; the spoken confirmation is
                // queued only when the voz setting is on.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer on its next tick and keep onStop from scheduling a
                // resume; this arrow opens the previous exercise screen and announces
                // ejercicio0Name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                Pause_21.this.overridePendingTransition(0, 0);
                Pause_21.this.finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest and opens the same screen the timer's finish opens, but finish
                // closes only this activity, unlike finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                Pause_21.this.overridePendingTransition(0, 0);
                Pause_21.this.finish();

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one right after onCreate.
        this.gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button's work, including its voice message, to build a new
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that was running is interrupted and marked for resume; a user pause or a
        // cancel is left as it is when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here because no further tick may come while the activity is
            // stopped.
            countDownTimer.cancel();
        }
        this.gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it shows the close dialog and pauses; leaving happens only
        // through the dialog's exit button.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close dialog in its constructor; as an inner class it sets the
     * activity's flags and calls its finish and startActivity directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context mContext) {
            //Cargamos los elementos del dialog
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a tap outside also dismisses it, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // isCanceled is set before finishing so onStop does not mark the count for an
                    // automatic resume; the workout's main screen is then started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(Pause_21.this.getApplicationContext(), Clase12ActivityEntreno9.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the close icon and continue only dismiss the dialog; neither restarts
                    // the countdown.
                    dialog.dismiss();
                }
            });

            //Mostramos el cuadro de diálogo
            dialog.show();

        }
    }

    private void setUpBottomBanner() {
        // Create an ad request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and its callbacks are empty, so load and close
        // events change nothing here.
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
        // Forwards the resume to the ad view so it restarts its work together with the activity.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }


    }

    @Override
    public void onPause() {
        // Pauses the ad view along with the activity.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}

/*
 * Runs one timed exercise screen: it shows a title and a looping GIF from assets, counts down 40
 * seconds on a progress bar and a text, and on finishing may whistle and speak ejercicioName
 * before opening M5 and calling finishAffinity. Pause, info, share and close actions only set the
 * shared isPaused or isCanceled flags. The running timer then cancels itself on its next tick when
 * it sees them. Continuar clears the flags and builds a fresh timer from timeRemaining. onStop and
 * onStart pause and replay an interrupted countdown through that same Continuar click, and
 * subscription flags in a private preference file decide whether a bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.Clase6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.DialogInfoClases6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Test device id passed to the AdRequest built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preference file holding subscription flags, separate from the default
     * preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set true by the pause, info, share, close, back and forward actions and by onStop, and
     * cleared only in the Continuar listener. While it is true, the next tick of the current timer
     * cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves by back, forward or Salir, so a still running timer stops at its
     * next tick and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;


    /**
     * Milliseconds left as of the last tick that ran unpaused. Continuar restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was still running; onStart consumes it
     * once and clears it.
     */
    private boolean resumeOnStart = false;


    private AdView mBottomBanner;


    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is private mode; both helpers open the same PREF_FILE store, so a flag written
     * through the editor is read back by getSubscribeItemValueFromPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String id) {

        // Returns false for any id that was never saved.
        return getPreferenceObject().getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id, boolean value) {
        // commit writes synchronously before returning, so a read made right after sees the new
        // value.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is frozen through isPaused before the info dialog is constructed;
                // only Continuar in this class clears isPaused again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno15(P5.this);
            }
        });

        ejercicio0Name = P5.this.getResources().getString(R.string.z07);

        ejercicioName = P5.this.getResources().getString(R.string.z28);

        ejercicioDesc = P5.this.getResources().getString(R.string.Desc_z28);

        // Asset file name read below and also passed to DetailActCls as the "gif" extra.
        ejercicioGif = "z28.gif";

        ejercicioVideo = "RpBphrBnkzM";

        TextView titulo = (TextView) findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try{
            // The whole asset is read into memory. An IOException is swallowed, leaving the view
            // without animation while the rest of the screen keeps working.
            byte[] rawGif = IOUtils.toByteArray(P5.this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(rawGif);
            gifImageView.startAnimation();
        }catch (IOException e){
        }

        ImageView iconEjer = (ImageView) findViewById(R.id.ejer5);
        iconEjer.setImageResource(R.drawable.ic_ejercicios);
        iconEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageEjer = (ImageView) findViewById(R.id.image);
        imageEjer.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener capture them; it passes them under the extras
        // keys titulo, desc, gif and video.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(P5.this, DetailActCls.class);

                i.putExtra("titulo", titulo0);
                i.putExtra("desc", desc0);
                i.putExtra("gif", gif0);
                i.putExtra("video", video0);

                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The monthly flag alone selects the branch. When it is true, the banner is hidden
        // whatever the biyearly and yearly flags hold. When it is false, the ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);


                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView preparar = (TextView)findViewById(R.id.textPausa);
        preparar.setText(R.string.preparate);

        // Whistle and voice settings come from the default preferences: "pito" governs the whistle
        // and "voz" the spoken text, and both count as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. The progress math divides by duration * 10, so the bar
        // stays scaled from 100 down to 0 for any length.
        duration = Integer.parseInt(("40"));

        // Initialize ProgressBar
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        // Initialize TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initialize timer
        long duationLong = duration * 1000L;
        // Pausing never stops this timer directly. The next tick sees isPaused or isCanceled and
        // cancels it, so the pause and exit buttons freeze it through the flags.
        countDownTimer = new CountDownTimer(duationLong, 100) {
            public void onTick(long millisUntilFinished) {
                // Check if the countdown is paused or canceled
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 gives 50
                    // and 399 gives 0. The text uses whole seconds by integer division, so 39999
                    // ms shows 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The countdown is paused, cancel the timer to freeze the progress
                    cancel();
                }
            }

            public void onFinish() {
                // Check if sound and voice options are enabled
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }

                // Reset progress bar to 0
                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, unlike the forward button, which only finishes this one.
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // disable transition animation
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself from its constructor; the countdown is then
                // frozen through isPaused.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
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

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Check if voice option is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken on every Continuar click, including the one that onStart replays
                    // after the screen was hidden.
                    String textoVoz = P5.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume from where it was left
                long timerDuration = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not have ticked since the pause, so it may not have
                    // cancelled itself yet. With the flags already cleared, it would keep running
                    // alongside the new one, and both would write textView, progressBar and
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                // Its length is timeRemaining, but the progress still divides by the original
                // duration, so the bar resumes where it stopped: 25000 ms left gives 62 rather
                // than a full bar.
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Announce the next exercise
                        String textoVoz1 = ejercicioName;
                        // Like the first timer's finish, this announcement checks the "voz"
                        // setting, and the whistle follows "pito".
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(textoVoz1);
                        }

                        // Reset progress bar to 0
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // disable transition animation
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF stops at once, while the countdown stops at its next tick when it sees
                // isPaused.
                gifImageView.stopAnimation();
                isPaused = true;

                // Check if voice option is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = P5.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
            }
        });


        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels itself and onStop, which runs
                // once this activity is hidden, does not mark it for resume.
                isPaused = true;
                isCanceled = true;

                // Check if voice option is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, the string set from R.string.z07, before M4 is
                    // opened.
                    String textoVoz0 = ejercicio0Name;
                    ttsManager.initQueue(textoVoz0);
                }

                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // disable transition animation
                // finish() closes only this activity, so the activities below it in the task stay
                // in place.
                finish();
            }
        });

        ImageView buttonAdelante = (ImageView) findViewById(R.id.right);
        buttonAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Check if voice option is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }

                // Opens the same M5 screen as a finished countdown, but skips the whistle and
                // keeps the activities below this one.
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // disable transition animation
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, regardless of isPaused. A
        // countdown paused by onStop resumes; one the user paused stays frozen until Continuar is
        // pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the Continuar listener, so the countdown restarts from timeRemaining and,
            // with voice on, speaks the continue phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that the user already paused or left is not marked, so returning to the
        // screen keeps it frozen.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than left to a tick. resumeOnStart records that this pause
            // came from leaving the screen and not from the user.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves directly: it freezes the countdown and
        // shows the exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Used only for its constructor, which shows the exit dialog. Salir leaves the screen, while
     * Cerrar, Continuar and the back key only dismiss the dialog and leave the countdown paused.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses the dialog like Cerrar, and isPaused stays
            // true afterwards.
            dialog.setCancelable(true);

            // Make the background of the dialog transparent
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Inflate the layout for the dialog
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Find views in the dialog layout
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);


            // Set onClick listeners for buttons
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume on the way out; the
                    // activity then finishes and opens Clase6Nivel2Entreno15.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays frozen until the screen's own
                    // Continuar button is pressed.
                    dialog.dismiss();
                }
            });


            // Show the dialog
            dialog.show();
        }


    }


    /**
     * Loads a banner request tagged with DEVICE_ID; the listener's two callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // mBottomBanner is assigned in onCreate for subscribers too, so this lifecycle call also
        // reaches a banner that is hidden.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            // Pairs with resume in onResume, so the banner's work is paused whenever the activity
            // leaves the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
            // Destroying the ad view releases it when the activity ends, whichever way the user
            // left.
            mBottomBanner.destroy();
        }
    }

}

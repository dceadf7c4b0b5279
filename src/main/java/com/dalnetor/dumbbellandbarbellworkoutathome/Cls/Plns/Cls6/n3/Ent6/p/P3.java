/*
 * Runs one timed exercise screen in a workout sequence: it shows an animated GIF for the exercise
 * and counts down 40 seconds on a text label and a progress bar. When the count reaches zero it
 * can whistle and speak, then opens M3. Pause, info, share, close and back all stop the GIF and
 * set isPaused, so the next timer tick cancels the countdown. The continue button builds a fresh
 * timer from the last saved remaining time. onStop and onStart use resumeOnStart to pause the
 * countdown while the screen is hidden and resume it afterwards. The left and right arrows jump to
 * M2 or M3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.DialogInfoClases6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Countdown length in seconds. It sets the timer length and is also the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    /**
     * The exercise texts, asset name and video id, set once in onCreate. ejercicio0Name is the
     * name spoken when moving back with the left arrow.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;

    /**
     * isPaused and isCanceled are only read inside the timer's onTick and in onStop, so setting
     * either one stops the countdown at the next tick, about 100 ms later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; continue restarts the timer from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is private mode for this app's preference file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Reads a stored subscription flag; a key that was never saved counts as false.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject(). putBoolean(key, value). commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The info dialog is shown while the countdown is paused; it resumes only when continue is
        // pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {gifImageView.stopAnimation(); isPaused = true;
            new DialogInfoClases6Nivel3Entreno6(P3.this); }});

        ejercicio0Name = getResources().getString(R.string.z02); ; ejercicioName = getResources().getString(R.string.z63); ; ejercicioDesc = getResources().getString(R.string.Desc_z63); ; ejercicioGif = "z63.gif";  ejercicioVideo = "W-whbDygCLM";

        TextView tituloEjer = findViewById(R.id.titulo); tituloEjer.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory for the view. If opening or reading fails, the
        // exception is ignored and the screen runs with no animation.
        try {
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes); gifImageView.startAnimation();
        } catch (IOException ex) {}
        ImageView ejer3 = findViewById(R.id.ejer3); ejer3.setImageResource(R.drawable.ic_ejercicios); ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagenClase = findViewById(R.id.image);
        imagenClase.setImageResource(R.drawable.clases_06);
        // Final copies are captured by the click listener below and sent as Intent extras to the
        // detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout infoClases = findViewById(R.id.info); infoClases.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {gifImageView.stopAnimation(); isPaused = true;
            Intent intent = new Intent(P3.this, DetailActCls.class);intent.putExtra("titulo", titu); intent.putExtra("desc", des); intent.putExtra("gif", gifName);intent.putExtra("video", videoId); startActivity(intent); }});

        //////////// BANNER /////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { setUpBottomBanner(); }

        TextView textoPausa = findViewById(R.id.textPausa); textoPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the timer runs for 40 000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it drains in the mirrored direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInMillis = duration * 1000L;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override public void onTick(long millisUntilFinished) {
            if (isPaused || isCanceled) {
                cancel();
            } else {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // The progress value is the share of the full duration still left, as 0–100. For
                // example, with 20 000 ms left: 20 000 / (40 × 10) = 50.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }
        }
            // The whistle and voice run only when the default-preference keys "pito" and "voz" are
            // true; both default to true when unset.
            @Override public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)) { ttsManager.initQueue(ejercicioName);}
                progressBar.setProgress(0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back does not return to this countdown.
                Intent intent = new Intent(P3.this, M3.class);startActivity(intent); overridePendingTransition(0, 0); finishAffinity();
            }
        }.start();

        // The close dialog does not stop the timer itself. Setting isPaused here makes the next
        // tick cancel it.
        ImageView buttonCerrar = findViewById(R.id.buttonClose); buttonCerrar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {
            DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P3.this); gifImageView.stopAnimation(); isPaused = true; }});

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // The share chooser is opened with the countdown paused.
        buttonShare.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { gifImageView.stopAnimation(); isPaused = true;
            Intent sendIntent = new Intent(); sendIntent.setAction(Intent.ACTION_SEND); sendIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody); startActivity(Intent.createChooser(sendIntent, "Share with")); } });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This same click is also fired from onStart when resuming, so returning to the
                // screen also speaks the continue phrase if voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation(); isPaused = false; isCanceled = false;

                // Resume the countdown from where it was paused
                long newDurationInMillis = timeRemaining;

                // Cancels any earlier timer before replacing it, so two timers never tick together
                // and both reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newDurationInMillis, 100) {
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
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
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

        // Pause only sets the flag. The countdown is cancelled on its next tick, and timeRemaining
        // keeps the last value for continue.
        ImageView pausa = findViewById(R.id.pausa); pausa.setOnClickListener(new View.OnClickListener() {public void onClick(View view) {
            gifImageView.stopAnimation(); isPaused = true;
            if (sharedPref.getBoolean("voz", true)) {
                String pause = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(pause);}}});

        // Setting isCanceled as well as isPaused keeps onStop from marking resumeOnStart while
        // this screen is being left.
        ImageView left = findViewById(R.id.left);left.setOnClickListener(new View.OnClickListener() {public void onClick(View view) {
            isPaused = true; isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {ttsManager.initQueue(ejercicio0Name);}
            Intent intent = new Intent(P3.this, M2.class);startActivity(intent); overridePendingTransition(0, 0); finish();}});

        // Skips to M3 straight away, the same screen the countdown would open when it finishes,
        // but with finish() instead of finishAffinity().
        ImageView right = findViewById(R.id.right);right.setOnClickListener(new View.OnClickListener() {public void onClick(View view) {
            isPaused = true; isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                ttsManager.initQueue(ejercicioName);}
            Intent intent = new Intent(P3.this, M3.class);startActivity(intent); overridePendingTransition(0, 0); finish();}});

    }                    ////////////////////////// FIN ONCREATE

    /**
     * onStart also runs right after onCreate; resumeOnStart is false then, so the countdown
     * started in onCreate is not started twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * If the screen is hidden while the countdown runs, the countdown is cancelled and flagged to
     * resume in onStart. If it was already paused or cancelled, it stays that way when the screen
     * returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The constructor builds and shows the close dialog at once. Dismissing it leaves the
     * countdown paused until continue is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrarDialog.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {dialog.dismiss();}});
            // Setting isCanceled means onStop will not schedule a resume before this screen
            // finishes and Clase6Nivel3Entreno6 opens.
            salir.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {isCanceled = true; finish(); startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));}});
            continuar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {dialog.dismiss();}});
            dialog.show();
        }
    }

    /**
     * Back opens the close dialog and pauses instead of leaving the screen.
     */
    @Override public void onBackPressed() { DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P3.this); gifImageView.stopAnimation(); isPaused = true;}

    /**
     * Builds the banner ad request with DEVICE_ID registered as a test device. The listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
            }

            @Override public void onAdClosed() {
            }
        });
    }    ///////////////// End Bottom Banner

    /**
     * The banner is forwarded the activity's lifecycle; the null checks only matter if these
     * callbacks run before onCreate assigns it.
     */
    @Override public void onResume() { super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        } }

    @Override public void onPause() {super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        } }

    @Override public void onDestroy() {super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        } }

}

/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF read
 * from assets, then counts down 40 seconds on a text view and a progress bar. When the countdown
 * ends, it can play a whistle and speak the exercise name, depending on preferences, and then
 * opens M5 and calls finishAffinity. Pause, info, share, close and back set isPaused, and the
 * running timer cancels itself on its next tick. Continue builds a fresh timer from timeRemaining,
 * and onStop/onStart use resumeOnStart to pause a running timer and restart it by replaying the
 * continue click. A bottom banner ad is loaded unless a subscription flag in PREF_FILE is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when setUpBottomBanner builds the ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Set in onCreate. ejercicioName is spoken when the timer ends and on the right button,
     * ejercicio0Name on the left button, and the last three are passed as extras to the detail
     * screen.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    /**
     * Default shared preferences, separate from PREF_FILE. The "pito" and "voz" keys gate the
     * whistle and speech, and each counts as true when absent.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the divisor when converting remaining milliseconds
     * to progress.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    /**
     * Named preferences file, opened with mode 0, holding the subscription flags keyed by the
     * SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Each call looks the file up again through the application context; nothing is cached in a
     * field.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a new editor on every call, so a change must be committed on the same editor it was
     * made on, as saveSubscribeItemValueToPref does.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A missing key reads as false, so a subscription counts as inactive until it has been saved
     * as true.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * commit writes synchronously and returns only after the change is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Pausing and leaving do not stop the timer from outside. These flags are checked on its next
     * tick, and the timer then cancels itself, so a stop takes effect within about 100 ms.
     * Continue and onStop cancel it directly.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen. Unlike isPaused alone, it also keeps onStop from
     * arranging a resume, and only continue clears it.
     */
    private boolean isCanceled = false; // Add a flag to check if the CountDownTimer is canceled
    /**
     * Last remaining time recorded while running. If continue runs before any tick has stored a
     * value, the new timer is created with 0 ms.
     */
    private long timeRemaining = 0; // Variable to store remaining time
    /**
     * Replaced, not reused, by continue. onStop and continue cancel whichever instance this field
     * holds at that moment.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and cleared by onStart the first time it acts
     * on it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Opening the info dialog pauses the step, so the timer stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno16(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before the view gets it. If the asset cannot be
        // opened, the exception is ignored and the view keeps no image, yet later start and stop
        // calls still go to it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer = findViewById(R.id.ejer5);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha but replaces its colours with the tint, marking this
        // step's indicator in red.
        ejer.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout detalles = findViewById(R.id.info);
        detalles.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when this screen stops, onStop leaves
                // resumeOnStart false, and returning from the detail screen does not restart the
                // countdown.
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            // GONE also frees the banner's layout space, and setUpBottomBanner is not called, so
            // no ad is requested for subscribers.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(P5.this);
        // The literal gives 40 seconds, so the timer below runs for 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P5.this);

        // Ticks every 100 ms. Progress is millisUntilFinished / (duration * 10), which is ms /
        // 400: 40000 ms gives 100 and 20000 ms gives 50. The text truncates to whole seconds, so
        // 39999 ms shows 39.
        countDownTimer = new CountDownTimer(duration*1000,100){
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Check if not paused or canceled
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only while running, so after a pause it holds the point continue
                    // should resume from.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the CountDownTimer if paused or canceled
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Whistle and speech run independently; either, both or neither may happen
                // depending on the two preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                // No transition animation is used. finishAffinity then closes this activity and
                // those below it in the task that share its affinity.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close shows the confirmation dialog and pauses. The countdown stays stopped
                // until the screen's continue button is pressed.
                new P5.DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {
        gifImageView.stopAnimation();
        // Sharing pauses before the chooser opens, and as with the detail screen, onStop then does
        // not arrange an automatic resume.
        isPaused = true;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share with"));
    }
    });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume phrase only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset the isCanceled flag

                if (countDownTimer != null) {
                    // The old instance is cancelled first so two timers never update the same
                    // views at once.
                    countDownTimer.cancel();
                }
                // The new timer covers only timeRemaining. Paused at 23400 ms, it runs 23.4 s
                // more, and since progress still divides by duration * 10, the bar resumes at 58
                // instead of refilling.
                countDownTimer = new CountDownTimer(timeRemaining,100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Check if not paused or canceled
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the CountDownTimer if paused or canceled
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-step handling as the first timer: optional whistle and
                        // speech, empty bar, then M5 and finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String string = ejercicioName;
                            ttsManager.initQueue(string);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here, so timeRemaining keeps the value from the last
                // running tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels itself and onStop does not schedule a
                // resume. The left button then speaks ejercicio0Name and opens M4.
                isPaused = true;
                isCanceled = true; // Set the isCanceled flag
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicio0Name;
                    ttsManager.initQueue(string);
                }
                Intent left = new Intent(P5.this, M4.class);
                startActivity(left);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {
        // Mirrors the left button but speaks ejercicioName and opens M5, ending with finish, where
        // the timer's own end calls finishAffinity.
        isPaused = true;
        isCanceled = true; // Set the isCanceled flag
        if (sharedPref.getBoolean("voz", true)) {
            String string = ejercicioName;
            ttsManager.initQueue(string);
        }
        Intent right = new Intent(P5.this, M5.class);
        startActivity(right);
        overridePendingTransition(0, 0);
        finish();
    }
    });

    }



    @Override protected void onStart() {
        super.onStart();
        // The animation restarts on every start, including the first one after onCreate and starts
        // where the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the continue click reuses its logic: it speaks the resume phrase if voice
            // is on and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override protected void onStop() {
        super.onStop();
        // Only a running timer is paused here, so a user who paused before leaving comes back
        // still paused. The timer is cancelled directly instead of waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. Like the close button, it shows the confirmation dialog
        // and pauses the countdown.
        new P5.DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All the work happens in the constructor, which builds, wires and shows the dialog; callers
     * do not keep the object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch simply closes the dialog and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume. This activity then
                    // finishes and Clase6Nivel1Entreno16 is started from the application context.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the close icon and this button only dismiss, so the timer stays paused
                    // until the screen's continue button is used.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Called from onCreate only when no subscription flag is true. The listener is attached after
     * loadAd, and both of its callbacks are empty.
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
        // The banner field is assigned in onCreate even for subscribers, so these lifecycle calls
        // also reach a hidden banner that never loaded.
        if(mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner after super.onDestroy releases its resources along with the
        // activity.
        if(mBottomBanner != null) mBottomBanner.destroy();
    }

}

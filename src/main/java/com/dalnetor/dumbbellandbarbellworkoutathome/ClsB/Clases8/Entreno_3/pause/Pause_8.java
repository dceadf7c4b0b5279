/*
 * Runs a ten-second rest countdown before one exercise of a workout sequence, then opens the next
 * exercise screen. The countdown shows a looping GIF, a progress bar and a seconds label. onCreate
 * builds the screen: it loads the GIF asset, wires the buttons, starts a CountDownTimer and sets
 * up ads unless the monthly subscription flag is stored. Pausing relies on the shared isPaused and
 * isCanceled flags, which each timer tick checks before cancelling its own timer, while
 * timeRemaining keeps the last ticked value so the continue button can start a fresh timer from
 * there. onStop and onStart use resumeOnStart to pause and resume on their own when the screen is
 * hidden and shown again.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity  {

    /**
     * Name of the private preferences file that holds the subscription flags; the whistle and
     * voice settings are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * ejercicioName is spoken when the countdown ends or when skipping forward, and ejercicio0Name
     * is spoken when stepping back to the previous screen.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that pauses or leaves the screen; the running timer's next tick sees it
     * and cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving through the left, right or exit actions, so continue clears it again
     * and onStop does not mark the timer for resuming.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick, for example 6300 if the user pauses between
     * the 6300 and 6200 ticks; continue restarts from that value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart resumes it only in that case
     * and not after a user pause.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Added as a test device to both ad requests this class builds.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens the file in private mode, and each call fetches the same named preferences
        // instance.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // A key that was never saved reads as false, so a missing subscription flag counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_7);
        ejercicioGif = "man_m3_7.gif";
        ejercicioVideo = "W3dWc1p_JFs";

        TextView txtName = findViewById(R.id.titulo);
        txtName.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        byte[] bytes = null;
        try {
            // Reads the whole asset into memory because the GIF view takes raw bytes; if the asset
            // cannot be opened, the view is left without an animation and the screen still works.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }



        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView con = findViewById(R.id.image);
        con.setImageResource(R.drawable.clases_b_08);


        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout infoTrain = findViewById(R.id.info);
        // Opening the detail screen only stops the GIF and raises isPaused, so the countdown
        // cancels itself on its next tick and the user must press continue afterwards.
        infoTrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent detail = new Intent(Pause_8.this, DetailActCls.class);

                detail.putExtra("titulo", titulo);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);

                startActivity(detail);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Without the monthly flag the banner loads; with it the banner is hidden, and the
        // biyearly and yearly checks below only hide it again.
        final boolean item = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (!item){
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            final boolean item2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (item2){
                mBottomBanner.setVisibility(View.GONE);
                final boolean item3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (item3){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        final TextView txt = findViewById(R.id.textPausa);
        txt.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length in seconds; the progress formula in the ticks divides by duration *
        // 10, which keeps the bar on a scale of 100 whatever this value is.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10 this is 10000 ms.
        final long durationMillis = duration * 1000;

        final ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown the same way as the other overlays; the dialog is
                // constructed with this activity as its context.
                DialogInfoGiantSet dialogInfo = new DialogInfoGiantSet(Pause_8.this);
            }
        });

        // Ticks are requested every 100 ms, so the seconds label and bar refresh ten times a
        // second.
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    long ms = millisUntilFinished;
                    // Integer division truncates, so 6300 ms shows 6 and the last second shows 0.
                    textView.setText(String.valueOf(ms / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms gives 100 and 4250 ms gives
                    // 42.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing has no direct handle on the timer, so the timer stops itself here on
                    // the first tick after a flag is raised.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Whistle and voice both default to on when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_8.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String VoiceMessage = ejercicioName;

                    ttsManager.initQueue(VoiceMessage);

                }

                progressBar.setProgress(0);
                Intent rutina = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(rutina);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so the next exercise screen is left on its own.
                finishAffinity();
            }
        }.start();

        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Constructing the helper shows the exit dialog at once; the countdown pauses
                // behind it, and dismissing the dialog does not restart the timer.
                DialogCerrarRutina newFragment = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown as well, so it stays stopped after the share
                // chooser closes until continue is pressed.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        final ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This listener is also triggered from onStart, so resuming after the app was
                // hidden speaks the same continue message.
                if (sharedPref.getBoolean("voz", true)) {

                    String VoiceMessage = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(VoiceMessage);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long mili = timeRemaining;

                // Cancels any timer still held so that only one countdown writes to the label and
                // progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer starts from the saved remaining time but keeps the
                // original duration in the progress formula, so the bar resumes at the same point
                // rather than refilling.
                countDownTimer = new CountDownTimer(mili, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long ms = millisUntilFinished;
                            textView.setText(String.valueOf(ms / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        String VoiceMessage = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_8.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(VoiceMessage);
                        }
                        // Same finishing steps as the first timer: optional whistle and voice,
                        // empty bar, then the next exercise screen with no transition animation.
                        progressBar.setProgress(0);
                        Intent rutina = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(rutina);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing does not cancel the timer here; the flag makes the next tick cancel it,
                // and timeRemaining keeps the value from the last live tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String VoiceMessage = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(VoiceMessage);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising both flags stops the current timer on its next tick and keeps onStop
                // from scheduling a resume while the previous screen opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String VoiceMessage = ejercicio0Name;

                    ttsManager.initQueue(VoiceMessage);

                }

                Intent rutina = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(rutina);
                overridePendingTransition(0, 0);
                // Uses finish instead of finishAffinity, so only this screen is removed when
                // moving between exercises.
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward opens the same screen the countdown would open, without waiting
                // for it to end.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String VoiceMessage = ejercicioName;

                    ttsManager.initQueue(VoiceMessage);

                }

                Intent rutina = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(rutina);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a new interstitial whenever one is closed so another is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial is loaded during onCreate, so one can already be available when
        // the user exits through the dialog.
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the timer restarts from timeRemaining exactly as if
            // the user had pressed continue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resuming; a
        // paused or cancelled one stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it pauses the countdown and shows the same exit dialog as
        // the close button.
        DialogCerrarRutina newFragment = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * A helper whose constructor builds, wires and shows the exit dialog; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses the dialog, like the close
            // and continue buttons, and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the workout's overview screen before this one finishes.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno3.class));

                    final boolean item = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // The interstitial is shown only without the monthly flag; the biyearly and
                    // yearly lookups that follow have no effect on the outcome.
                    if (!item) {
                        mInterstitialAd.show();
                    } else {
                        final boolean item2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (item2) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    // Marks the countdown as cancelled before finishing, so a pending tick stops
                    // and onStop does not schedule a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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


    private void requestNewInterstitial() {
        // Every interstitial request is built fresh with the test device added.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd has been called, and both of its callbacks are
        // empty.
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
        // Forwards the lifecycle to the banner, guarded in case the layout had no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner's work while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }


}

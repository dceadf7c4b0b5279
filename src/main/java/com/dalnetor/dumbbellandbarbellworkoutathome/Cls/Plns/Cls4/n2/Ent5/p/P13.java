/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and an animated GIF
 * loaded from assets, counts down 55 seconds on a text view and a rotated progress bar, then plays
 * the whistle and/or speaks the exercise name (per the "pito" and "voz" preferences) before
 * opening M13 and calling finishAffinity(). Pausing only sets flags: the running timer cancels
 * itself on its next tick, and timeRemaining keeps the last tick's value so the continue button
 * can start a fresh timer from there. onStop and onStart use resumeOnStart to halt a running
 * countdown while the screen is hidden and restart it through the continue button when it returns.
 * The arrows jump to M12 or M13, the close button and back key open an exit dialog that can leave
 * for C4N2E5, and a banner ad is set up unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.C4N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.DialogInfoClases4Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The countdown state lives in the fields below and is shared by the timer callbacks, the button
 * listeners and the lifecycle methods.
 */
public class P13 extends AppCompatActivity {

    /**
     * Filled in onCreate; ejercicio0Name is spoken when moving back to M12, ejercicioName when
     * moving on or finishing.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Private preferences file holding subscription flags, separate from the default preferences
     * later read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    // Preferences object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // Preferences editor
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // Check if the user is premium by getting subscribe value item from their preferences
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();
        // Returns false for any id never saved, so a user with no stored flag counts as not
        // subscribed.
        return pref.getBoolean(itemId, false);
    }
    // Save the subscribe value item to their preferences
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, value);
        // commit() writes synchronously and blocks until the flag is stored, unlike apply().
        editor.commit();
    }

    //TEXT TO SPEECH
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    /**
     * Set by every control that halts the countdown; the buttons never cancel the timer
     * themselves, onTick checks this flag and cancels it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (arrows, exit in the dialog) so a timer still ticking stops
     * itself; only continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Countdown length in seconds; it also scales the progress value in onTick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran while not paused; continue restarts from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown, telling onStart to restart it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stopping the GIF and setting isPaused freeze the screen; the timer cancels on
                // its next tick and stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel2Entreno5(P13.this);
            }
        });

        ejercicio0Name=getResources().getString(R.string.z55);
        ejercicioName=getResources().getString(R.string.z49);
        ejercicioDesc=getResources().getString(R.string.Desc_z49);
        ejercicioGif="z49.gif";
        ejercicioVideo="P7nsub4t6AE";

        // Values captured here for the details listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        TextView textIndicacion = (TextView) findViewById(R.id.titulo);
        textIndicacion.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;

        // The whole GIF is read into a byte array for setBytes; on IOException the view stays
        // empty and the rest of the screen still works.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints every opaque pixel in colorRojo.
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        LinearLayout btnOpenDetails = findViewById(R.id.info);
        btnOpenDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra( "titulo", titu);
                intent.putExtra( "desc", des);
                intent.putExtra( "gif", g);
                intent.putExtra( "video", v);
                startActivity(intent);
            }
        });

        // Admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner is set up; when it is stored, every
        // branch below hides the banner.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { // if not premium user
            // User has no premium - so show banner

            setUpBottomBanner();

        } else { // if premium user
            // User is premium - so hide banner
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        TextView textPrepare = (TextView) findViewById(R.id.textPausa);
        textPrepare.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The literal parses to 55 seconds.
        duration = Integer.parseInt("55");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite side as its value falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        //TEXT TO SPEECH
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 55 × 1000 = 55000 ms in total, with a tick requested every 100 ms.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division shows whole seconds: 54999 ms shows 54.
                    textView.setText((millisUntilFinished / 1000) + "");
                    // duration * 10 is 550 here, so 55000 ms gives 100, 27500 ms gives 50, and the
                    // value falls to 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                    cancel();

            }
            public void onFinish() {
                // Both cues default to on when the setting was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //TEXT TO SPEECH
                if (sharedPref.getBoolean("voz", true)) {

                    ttsManager.initQueue(ejercicioName);

                }

                progressBar.setProgress(0);
                Intent i = new Intent(P13.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity() also closes the activities below this one in the task that
                // share its affinity, not just this screen.
                finishAffinity();
            }
        }.start();

        //Close
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog opens before pausing; closing it does not resume, the user must press
                // continue.
                new DialogCerrarRutina(P13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the app's store link as plain text through the system chooser.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //Continue
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //TEXT TO SPEECH
                if (sharedPref.getBoolean("voz", true)) {
                    final String skipp = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(skipp);
                }

                // Clearing both flags before building the new timer lets its first tick update the
                // views instead of cancelling.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so two timers never drive the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remainder while progress still divides by the full
                // duration, so resuming with 27500 ms left puts the bar at 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText((millisUntilFinished / 1000) + "");
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                            cancel();

                    }
                    public void onFinish() {

                        //TEXT TO SPEECH
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(P13.this, M13.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pause
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only flags change here; the timer cancels on its next tick, within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;

                //TEXT TO SPEECH
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        //Left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer cancels itself on its next tick once
                // this screen is finished.
                isPaused = true;
                isCanceled = true;

                //TEXT TO SPEECH
                if (sharedPref.getBoolean("voz", true)) {

                    // Speaks the previous exercise's name as M12 opens.
                    ttsManager.initQueue(ejercicio0Name);

                }

                Intent i = new Intent(P13.this, M12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity() used when the
                // countdown completes.
                finish();
            }
        });

        //Rigth
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                //TEXT TO SPEECH
                if (sharedPref.getBoolean("voz", true)) {

                    ttsManager.initQueue(ejercicioName);

                }

                Intent i = new Intent(P13.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // onStart also runs right after onCreate, while resumeOnStart is still false, so only the
        // animation starts then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so a restart follows the same path as a manual resume,
            // including the spoken cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // A countdown already paused or left is untouched; only a running one is halted and
        // flagged for restart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly so it stops at once rather than on the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed () {

        // Back never leaves directly; it shows the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation inside its constructor, so callers just create it and
     * drop the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back dismisses it like the close and continue
            // buttons; none of these resume the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting isCanceled makes the timer stop on its next tick instead of running
                    // on to open M13 after this screen is gone.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), C4N2E5.class));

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

    // Banner
    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device.
        AdRequest bottomBannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBannerAdRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume to the banner; the null check covers a missing banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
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

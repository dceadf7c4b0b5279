/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name, a GIF loaded
 * from the app assets and a 10-second countdown with a progress bar, then opens M7. The countdown,
 * the pause and continue buttons, the lifecycle callbacks and the exit dialog share isPaused,
 * isCanceled and timeRemaining. Each tick cancels its own timer once either flag is set, and
 * continue builds a new timer from the last stored remainder. onStop pauses a running countdown
 * and sets resumeOnStart so that onStart can replay the continue button. The banner ad is hidden
 * when any of three subscription flags in a private preference file is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.Clase6Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.DialogInfoClases6Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Both names are read from the same string resource in onCreate. ejercicio0Name is what gets
     * spoken when the user moves left to M6.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private AdView mBottomBanner;
    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, fixed at 10 in onCreate. It is used both to build the timer
     * length in milliseconds and to scale the progress bar.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions and by onStop. Only continue clears
     * it.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen through left, right or the exit dialog's leave button.
     * Together with isPaused it stops the countdown on its next tick.
     */
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen by a tick that ran while not paused. A paused countdown keeps
     * the value from the tick before the pause, and continue restarts from there.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so a screen paused by the user
     * stays paused after returning.
     */
    private boolean resumeOnStart = false;

    //preference file name
    public static final String PREF_FILE = "MyPrfDB";

    //getting the preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    //checking the state of purchasing
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so with no stored purchase the banner is shown.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so a rotation does not recreate the activity and start a
        // second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //info clases
        ImageView imageViewInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer cancels itself on its next tick, and the
                // countdown stays stopped until continue is pressed.
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno13(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        //ejercicio
        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        //gif player
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before being handed to the view. On an
        // IOException the view gets no bytes and the rest of the screen still loads.
        InputStream inputStream = null;

        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView thumb7 = (ImageView) findViewById(R.id.ejer7);
        thumb7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with colorRojo while keeping its alpha, tinting the
        // ejer7 thumbnail.
        thumb7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //info ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the four values under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any one of the three subscription flags is true, the banner is hidden and no ad
        // request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //textView
        TextView textView2 = (TextView) findViewById(R.id.textPausa);
        textView2.setText(R.string.preparate);

        //componentes tabata
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a literal, so duration is always 10 here.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar draw from the opposite side as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P7.this);

        // 10 × 1000 gives 10000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing and leaving work only through these flags. The timer stops itself on the
                // first tick after either flag is set, up to 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9950 ms shows as 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration × 10, which is 100 here: 10000 ms gives 100 and 4550 ms
                    // gives 45. The full duration therefore maps to 100 whatever value duration
                    // holds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The pito and voz settings default to true when they have never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String speakTxt = ejercicioName;
                    ttsManager.initQueue(speakTxt);
                }

                progressBar.setProgress(0);
                // Reached only when the countdown runs out uncancelled. The whistle and speech are
                // queued before the next screen starts.
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one with the same
                // affinity, so going back from M7 does not return here.
                finishAffinity();
            }
        }.start();

        //salir
        ImageView imageView3 = (ImageView) findViewById(R.id.buttonClose);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first, and the flag then stops the countdown on its next tick.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView imageView4 = (ImageView) findViewById(R.id.buttonShare);
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareApp = new Intent(Intent.ACTION_SEND);
                shareApp.setType("text/plain");
                String app_url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareApp.putExtra(Intent.EXTRA_TEXT, app_url);
                startActivity(Intent.createChooser(shareApp, "Share with"));
            }
        });

        //continuar
        ImageView imageView5 = (ImageView) findViewById(R.id.continuar);
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String speakTxt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakTxt);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isPaused = false;
                isCanceled = false;
                long millis = timeRemaining;
                // The old timer may already have cancelled itself. Cancelling it again makes sure
                // two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer in onCreate, so a change to one must be
                // made to the other too. Because it divides by the same duration, the bar resumes
                // where it stopped: 4550 ms gives 45 again.
                countDownTimer = new CountDownTimer(millis, 100) {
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakTxt = ejercicioName;
                            ttsManager.initQueue(speakTxt);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //pausa
        ImageView imageView6 = (ImageView) findViewById(R.id.pausa);
        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Unlike onStop, pausing here does not cancel the timer directly. It only raises
                // the flag, and the next tick, at most 100 ms later, cancels the timer.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakTxt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakTxt);
                }
            }
        });

        //left
        ImageView imageView7 = (ImageView) findViewById(R.id.left);
        imageView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set as well, so onStop, which runs after this screen is left, does
                // not set resumeOnStart.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakTxt = ejercicio0Name;
                    ttsManager.initQueue(speakTxt);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the finish path, this uses finish, so only this activity is closed.
                finish();
            }
        });

        //right
        ImageView imageView8 = (ImageView) findViewById(R.id.right);
        imageView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakTxt = ejercicioName;
                    ttsManager.initQueue(speakTxt);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start, after onCreate has already started the GIF.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the resume also plays the spoken continue prompt
            // when voz is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused by the user or cancelled is left as is, so it will not
        // auto-resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels immediately instead of waiting for the next tick, because ticks may keep
            // arriving while the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. It only opens the exit
        // dialog and pauses the countdown.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //DIALOG CERRAR
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog. Dismissing it leaves the countdown paused, and only
         * the screen's continue button restarts it.
         */
        private DialogCerrarRutina(Context context) {
            //creating custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show instead of
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView ivClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button button1 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button button2 = (Button) dialog.findViewById(R.id.buttonContinuar);

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller has already set isPaused. isCanceled is set as well, so onStop
                    // will not arrange a resume while this screen is finishing.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno13.class));
                }
            });

            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown stays paused until continue is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request lists DEVICE_ID as a test device before it is built.
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so load and close events cause no change on this screen.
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
        // The banner is assigned in onCreate even when hidden, so a hidden banner still gets
        // resume, pause and destroy calls.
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

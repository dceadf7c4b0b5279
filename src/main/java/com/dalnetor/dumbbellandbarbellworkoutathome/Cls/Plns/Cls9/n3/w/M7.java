/*
 * Runs one timed exercise step of a workout screen. It shows the exercise title, an animated image
 * read from assets, and a 40-second countdown shown as seconds plus a rotated progress bar. The
 * flags isPaused and isCanceled and the value timeRemaining are shared by every button handler and
 * both countdown timers. Pausing only sets a flag, and the timer cancels itself on its next tick;
 * continuing builds a new timer from timeRemaining. When time runs out or the right arrow is
 * pressed, the screen may whistle and speak, then replaces itself with P15; the left arrow
 * replaces it with P7.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.C9ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.DialogInfoClases9Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

        /**
         * Exercise length in seconds, set to 40 in onCreate; it gives both the timer length
         * (duration * 1000 ms) and the progress divisor (duration * 10).
         */
        private int duration;

        String ejercicioName;
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioVideo;
        String ejercicioNext;

        private TTSManager ttsManager = null;

        /**
         * While either flag is true, the next onTick cancels its timer instead of updating the
         * display. timeRemaining then keeps the last milliseconds shown, which continue uses as
         * the new timer length.
         */
        private boolean isPaused = false;
        private boolean isCanceled = false;
        private long timeRemaining = 0;
        private CountDownTimer countDownTimer;
        /**
         * Set in onStop only when the countdown was actively running, so that onStart restarts it;
         * a countdown the user paused stays paused.
         */
        private boolean resumeOnStart = false;
        private TextView textView;
        private ProgressBar progressBar;
        private GifImageView gifImageView;

        private SharedPreferences sharedPref;

        /**
         * Subscription flags live in this named file, separate from the default preferences that
         * hold the "voz" and "pito" switches.
         */
        public static final String PREF_FILE = "MyPrfDB";

        /**
         * Returns false for any item that was never saved, so a user with no stored flag is
         * treated as not subscribed.
         */
        public boolean getSubscribeItemValueFromPref(String item) {
            SharedPreferences preferences = getPreferenceObject();
            return preferences.getBoolean(item, false);
        }

        /**
         * commit writes synchronously and blocks the calling thread until the file is written.
         */
        public void saveSubscribeItemValueToPref(String item, boolean value) {
            getPreferenceEditObject().putBoolean(item, value).commit();
        }

        private SharedPreferences getPreferenceObject() {
            return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        }

        private SharedPreferences.Editor getPreferenceEditObject() {
            SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
            return pref.edit();
        }

        private AdView mBottomBanner;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            setContentView(R.layout.activity_clase_ejercicio);

            ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The info dialog stops the animation and sets isPaused, so the countdown
                    // halts on its next tick and stays stopped until continue is pressed.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoClases9Nivel3(M7.this);
                }
            });

            ejercicioName = getResources().getString(R.string.z78);
            ejercicioDesc = getResources().getString(R.string.Desc_z78);
            ejercicioGif = "z78.gif";
            ejercicioVideo = "P4JLDGwpY1w";
            ejercicioNext = getResources().getString(R.string.z93);

            ImageView fondo = findViewById(R.id.image);
            fondo.setImageResource(R.drawable.clases_07);

            TextView titulo = findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
            try {
                InputStream inputStream = getAssets().open(ejercicioGif);

                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {

            }

            // These final copies are what the anonymous click listener below captures for the
            // detail screen's extras.
            final String titulo1 = ejercicioName;
            final String desc = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;

            ImageView ejer7 = findViewById(R.id.ejer7);
            ejer7.setImageResource(R.drawable.ic_tool_8);

            LinearLayout info = findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Crear un Intent
                    Intent intent = new Intent(M7.this, DetailActCls.class);
                    // Pasar los datos como extras al Intent
                    intent.putExtra("titulo", titulo1);
                    intent.putExtra("desc", desc);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);
                    // Iniciar la actividad de detalle
                    startActivity(intent);
                }
            });

            // Default preferences hold "voz" (spoken prompts) and "pito" (whistle); both are read
            // with a default of true, so a fresh install speaks and whistles.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            duration = Integer.parseInt("40");

            mBottomBanner =  findViewById(R.id.av_bottom_banner);
            // Only the monthly flag decides the banner's visibility. When it is true, the banner
            // is hidden whatever the nested checks return; otherwise a banner ad is requested.
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                    if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            } else {
                setUpBottomBanner();
            }

            ImageView continuar = findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // Restarts from where the paused countdown stopped; for example, pausing at
                    // 23,400 ms builds a new 23,400 ms timer.
                    long remainingTimeMillis = timeRemaining;
                    // Cancelling the previous timer first keeps two timers from ticking together
                    // and both reaching onCountdownFinish.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(remainingTimeMillis, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Converts the remaining milliseconds to a percentage of the full
                                // length. For example, 30,000 / (40 * 10) = 75, and integer
                                // division drops any fraction.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                // A pause takes effect here, up to 100 ms after the button press,
                                // and timeRemaining keeps its last value.
                                cancel();
                            }
                        }

                        @Override
                        public void onFinish() {
                            onCountdownFinish();
                        }
                    };
                    countDownTimer.start();

                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_weiter);
                        // ttsManager is created near the end of onCreate, before any click can be
                        // delivered, so it is set when this runs.
                        ttsManager.initQueue(text);
                    }
                }
            });

            ImageView pausa = findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();

                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text);
                    }

                    isPaused = true;
                }
            });

            ImageView left = findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting both flags makes the still-running timer cancel itself on its next
                    // tick instead of reaching onFinish. It also keeps onStop from marking the
                    // countdown for resumption.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.pausa);
                        String etv = ejercicioName;

                        ttsManager.initQueue(text+etv);
                    }
                    // Crear un Intent para iniciar la otra clase
                    Intent intent = new Intent(M7.this, P7.class);

                    // Iniciar la nueva clase
                    startActivity(intent);
                    // Passing 0 for both animations makes the swap between exercise screens happen
                    // with no visible transition.
                    overridePendingTransition(0, 0);

                    // Finalizar la clase actual
                    finish();
                }
            });

            ImageView right = findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.pausa);
                        String etv = ejercicioNext;

                        ttsManager.initQueue(text+etv);
                    }
                    // Crear un Intent para iniciar la otra clase
                    Intent intent = new Intent(M7.this, P15.class);

                    // Iniciar la nueva clase
                    startActivity(intent);
                    overridePendingTransition(0, 0);

                    // Finalizar la clase actual
                    finish();
                }
            });

            ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Shows the exit confirmation and freezes the countdown while it is open;
                    // dismissing the dialog does not clear isPaused.
                    new DialogCerrarRutina(M7.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    String Text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                    share.putExtra(Intent.EXTRA_TEXT, Text);
                    startActivity(Intent.createChooser(share, "Share with"));
                }
            });

            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            // Rotating the bar 180 degrees makes it drain toward the opposite end as progress
            // falls from 100 to 0.
            progressBar.setRotation(180);

            textView = (TextView) findViewById(R.id.timer);

            // The speech engine is set up before the countdown starts, so every handler that
            // queues speech has an initialized manager.
            ttsManager = new TTSManager();
            ttsManager.init(this);
            // The first countdown runs for 40,000 ms and ticks every 100 ms, which keeps the
            // seconds text and the bar updating smoothly.
            countDownTimer = new CountDownTimer(duration * 1000, 100) {
                @Override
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

                @Override
                public void onFinish() {
                    onCountdownFinish();
                }
            };
            countDownTimer.start();

            ///Ad///
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            // Loads an interstitial now and again after each close through onAdClosed, so a fresh
            // ad is requested for the next exit.
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.isLoaded();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }

            });
            requestNewInterstitial();


        }

        @Override
        protected void onStart() {
            super.onStart();
            // The animation is stopped in onStop, so it is restarted here every time the screen
            // becomes visible again.
            gifImageView.startAnimation();
            if (resumeOnStart) {
                resumeOnStart = false;
                // Reuses the continue button's logic, which rebuilds the timer from timeRemaining
                // and, when "voz" is on, speaks the resume prompt.
                findViewById(R.id.continuar).performClick();
            }
        }

        @Override
        protected void onStop() {
            super.onStop();
            // The check skips a countdown the user had already paused, so it is not resumed
            // automatically on return.
            if (!isPaused && !isCanceled) {
                resumeOnStart = true;
                isPaused = true;
                countDownTimer.cancel();
            }
            gifImageView.stopAnimation();
        }

        @Override
        public void onBackPressed() {
            // Replaces the default back behaviour with the exit confirmation and pauses the
            // countdown, so back never leaves the screen directly.
            new DialogCerrarRutina(M7.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

        /**
         * Builds and shows the exit dialog entirely within its constructor. The class keeps no
         * fields, and its buttons act on the enclosing activity.
         */
        private class DialogCerrarRutina{

            private DialogCerrarRutina(Context context) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                // A transparent window background lets the dialog layout's own shape show without
                // the default frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.setContentView(R.layout.dialog_cerrar_rutina);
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
                    public void onClick(View v) {
                        // finishAffinity clears this task's activities before C9ActN3 is launched,
                        // so back from that screen cannot return into the workout.
                        finishAffinity();
                        Intent actM = new Intent(getApplicationContext(), C9ActN3.class);
                        startActivity(actM);
                        // Only the monthly flag decides whether the interstitial is shown; when it
                        // is true, the nested reads have no effect.
                        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            }
                        }else{
                            mInterstitialAd.show();

                        }
                        // Marks the countdown cancelled so that any tick still delivered before
                        // this screen is destroyed cancels the timer instead of moving to P15.
                        isCanceled = true;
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

        public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

        /**
         * Called from either timer's onFinish; it plays the end cues and then moves to P15 in the
         * same way as the right arrow.
         */
        private void onCountdownFinish() {

            // The last tick can leave a small value on the bar, so it is cleared before leaving.
            progressBar.setProgress(0);

            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }

            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.pausa);
                // The spoken prompt joins the pausa text and the next exercise's name with no
                // separator.
                String etv = ejercicioNext;

                ttsManager.initQueue(text+etv);
            }

            Intent intent = new Intent(M7.this, P15.class);

            startActivity(intent);
            overridePendingTransition(0, 0);

            finish();
        }

        private void setUpBottomBanner() {
            // The request is built with DEVICE_ID registered as a test device.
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
            // Forwards the activity lifecycle to the banner, so its ad refresh pauses while the
            // screen is in the background.
            if(mBottomBanner!=null) {
                mBottomBanner.resume();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if(mBottomBanner!=null) {
                mBottomBanner.pause();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Releases the banner's resources when the activity is destroyed.
            if(mBottomBanner!=null) {
                mBottomBanner.destroy();
            }
        }

        private InterstitialAd mInterstitialAd;

        /**
         * Builds a request with DEVICE_ID registered as a test device and loads it into the
         * interstitial. It is called once from onCreate and again each time the ad is closed.
         */
        private void requestNewInterstitial() {

            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

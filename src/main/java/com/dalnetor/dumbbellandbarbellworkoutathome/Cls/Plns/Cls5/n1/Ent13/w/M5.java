/*
 * Runs one timed exercise screen: it shows the exercise name, a GIF read from the app's assets,
 * and a 40-second countdown drawn as a rotated progress bar with a seconds label. The info, pause,
 * continue, navigation, close dialog and the onStop/onStart lifecycle all steer the countdown
 * through the shared isPaused and isCanceled flags. Each timer tick checks those flags before it
 * updates timeRemaining, which lets the continue button start a fresh timer from where the last
 * one stopped. When the countdown ends or the right button is pressed it opens P6; the left button
 * opens P5; confirming the close dialog opens C5N1E13. Voice prompts and a whistle follow the
 * "voz" and "pito" default preferences, and the banner and interstitial ads appear only when none
 * of the three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.C5N1E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.DialogInfoClases5Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/* Макеты:
Макет: activity_clase_ejercicio
Макет диалога: dialog_cerrar_rutina */
public class M5 extends AppCompatActivity {

    /**
     * Filled from resources in onCreate; ejercicioNext is the name spoken when the screen moves
     * forward to P6.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, pause, share and close actions and by onStop; a running timer sees it on
     * its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (left, right, confirmed exit), so the timer stays
     * stopped and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Written on every live tick, so after a pause it holds the last tick's value, up to 100 ms
     * above the time actually left.
     */
    private long timeRemaining = 0;    // Оставшееся время обратного отсчета
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running timer; onStart clears it and resumes through the
     * continuar button.
     */
    private boolean resumeOnStart = false;
    /**
     * Seconds; also the divisor that turns milliseconds left into a progress value.
     */
    private int duration;
    /**
     * A separate preferences file for subscription flags, distinct from the default preferences
     * that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a device with no stored purchase counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void  saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and sets isPaused before constructing the info dialog with this activity,
        // so the countdown halts while the dialog is open and resumes only through continuar.
        final ImageView infoClase = findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                final DialogInfoClases5Nivel1Entreno13 cdd;
                cdd = new DialogInfoClases5Nivel1Entreno13(M5.this );
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // An asset file name, opened below with getAssets(), not a resource id.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z28);

        /*Скрываем лишние макеты*/
        ejer11 = findViewById(R.id.ejer11);
        // Hides the ejer11 to ejer15 views of the shared layout.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView photoClase = this.findViewById(R.id.image);
        photoClase.setImageResource(R.drawable.clases_05);

        // Название упражнения
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // gif-анимация
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory because GifImageView takes raw bytes; if the asset
            // cannot be opened the exception is swallowed and the screen runs without animation.
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Copies into final locals so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Иконка информации
        ImageView instruc = this.findViewById(R.id.ejer5);
        instruc.setImageResource(R.drawable.ic_tool_8);

        // Информация
        LinearLayout info =  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The timer is paused before leaving; since isPaused is already true, onStop will
                // not mark it for resume, so it stays paused on return until continuar is pressed.
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Voice ("voz") and whistle ("pito") switches live here; a missing key counts as enabled.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");  // Длительность в секундах

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);  // инициализация BottomBanner
        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner(); // ===Отображение нижнего баннера
                }
            }
        }

        /*Кнопка continuar*/
        ImageView continuar = findViewById(R.id.continuar); // ===Кнопка продолжения
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the GIF and clears both flags before building the new timer, otherwise
                // its first tick would see isPaused and cancel at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Таймер возобновляет обратный отсчет с оставшегося времени
                if (countDownTimer != null) {
                    // The old timer is cancelled so two timers never tick into the same views and
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                // Counts down from the saved time, not from the full duration: if the last tick
                // before pausing saw 23400 ms, the new timer starts at 23400 and the label reads
                // 23.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long timeUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Логика, которую нужно выполнить при каждом тике таймера
                            textView.setText(String.valueOf(timeUntilFinished / 1000));
                            // Progress is milliseconds left divided by duration*10: with 40 s the
                            // divisor is 400, so 40000 ms gives 100, 20000 gives 50 and 399 gives
                            // 0.
                            int progress = (int) (timeUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Логика, которую нужно выполнить, когда обратный отсчет завершен
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz",true)){
                    String TTS_Continuar = getResources().getString(R.string.sn_weiter); //  Запускаем TTS при нажатии кнопки продолжить
                    // ttsManager is created later in onCreate, before any click can be handled, so
                    // it is set by the time this runs.
                    ttsManager.initQueue(TTS_Continuar);
                }

            }
        });

        /*Кнопка pause*/
        ImageView pause = findViewById(R.id.pausa); // ===Кнопка паузы
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer directly; the timer cancels itself on its next
                // tick, at most 100 ms later, once it sees isPaused.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)){
                    String TTS_Pause = getResources().getString(R.string.sn_pause); //  Запускаем TTS при нажатии кнопки pause
                    ttsManager.initQueue(TTS_Pause);
                }
                isPaused = true;
            }
        });

        /*Кнопка left*/
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() { // ===Кнопка левая
            @Override
            public void onClick(View v) {
                // отмена обратного отсчета
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String TTS_Pausa = getResources().getString(R.string.pausa); //  Запускаем TTS при нажатии кнопки left
                    String TTS_Next = ejercicioName;
                    // The two strings are joined with no separator: the pause phrase followed
                    // directly by the current exercise name.
                    ttsManager.initQueue(TTS_Pausa + TTS_Next);
                }

                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // Zero animations make the screen switch instant, and finish() removes this screen
                // from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*Кнопка right*/
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() { // ===Кнопка правая
            @Override
            public void onClick(View v) {
                // отмена обратного отсчета
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String TTS_Pausa = getResources().getString(R.string.pausa); //  Запускаем TTS при нажатии кнопки right
                    String TTS_Next = ejercicioNext;
                    // Announces the following exercise, the same phrase the natural end of the
                    // countdown speaks.
                    ttsManager.initQueue(TTS_Pausa + TTS_Next);
                }

                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Кнопка закрыть
        final ImageView buttonCerrar = this.findViewById(R.id.buttonClose);  // === Открывает диалог завершения тренировки
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Отображение диалога при нажатии кнопки CERRAR
                final DialogCerrarRutina cdd;
                // The constructor builds and shows the dialog itself, so the reference is not used
                // afterwards.
                cdd = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Кнопка share
        ImageView share1 = findViewById(R.id.buttonShare);
        share1.setOnClickListener(new View.OnClickListener() { // ===Кнопка Поделиться
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser; the timer is paused
                // first.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Круговой таймер
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as the progress
        // value falls toward zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up before the first timer starts, because the voice prompts in the handlers and in
        // onCountdownFinish use it.
        ttsManager.init(this);

        // Таймер настроен на отсчет продолжительности активности с шагом 100 мс
        long millisInFuture = duration * 1000; // продолжительность активности

        // The first timer starts as soon as the screen is created, counting the full duration in
        // 100 ms steps.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Cancelling from inside onTick is how every pause takes effect; timeRemaining
                    // keeps the previous tick's value.
                    cancel();
                } else {
                    // Логика, которую нужно выполнить при каждом тике таймера
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Логика, которую нужно выполнить, когда обратный отсчет завершен
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        /** interstitial full-screen banner */
        mInterstitialAd = new InterstitialAd(getApplicationContext());                 //инициализация виджета полноэкранной рекламы
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the user confirms exit.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts here. A timer paused by onStop resumes; one the user paused stays paused
        // until continuar is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is flagged for resume; a timer the user paused or a screen being
        // left is not restarted by onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the next tick's flag check.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // вызов диалога закрытия тренировки
        final DialogCerrarRutina cdd;
        // Back does not call super, so it never leaves the screen directly; it opens the close
        // dialog and pauses the countdown.
        cdd = new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from the onFinish of either timer, the first full-length one or one created by
     * continuar.
     */
    private void onCountdownFinish() {
        // Логика, которую нужно выполнить при окончании обратного отсчета

        progressBar.setProgress(0);

        // Воспроизведение звука / сигнал завершения

        if (sharedPref.getBoolean("pito",true)){
            // The whistle plays only if the "pito" switch is on or was never set.
            SoundPool.playWhistle(getApplicationContext());
        }

        // TTS завершения

        if (sharedPref.getBoolean("voz",true)){
            // Spoken only if "voz" is on or unset; names the next exercise before moving on.
            String TTS_Pausa = getResources().getString(R.string.pausa); //  Объявляем следующее упражнение
            String TTS_Next = ejercicioNext;
            ttsManager.initQueue(TTS_Pausa + TTS_Next);
        }

        // Переход к следующему действию

        Intent intent = new Intent(M5.this, P6.class);
        // Moves to P6 with no animation, the same target as the right button, and removes this
        // screen.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // Built with the test device id registered, then loaded into the banner view.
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
        if (mBottomBanner != null) {
            // Banner lifecycle calls are forwarded from the activity; the null check covers a
            // layout without the banner view.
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

    private void requestNewInterstitial() {
        // Used at creation and after every interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // Диалог закрытия - отображается, когда пользователь нажимает кнопку CERRAR
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog without leaving; isPaused stays true, so
            // the countdown waits for continuar.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnOk = dialog.findViewById(R.id.buttonSalir);
            Button Continuar = dialog.findViewById(R.id.buttonContinuar);

            // === Выйти===

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused.
                    dialog.dismiss();  // закрываем диалог
                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {    // === Подтверждение выхода
                @Override
                public void onClick(View v) {

                    // Opens C5N1E13, then dismisses the dialog and finishes this screen.
                    // isCanceled keeps the timer stopped.
                    startActivity(new Intent(getApplicationContext(), C5N1E13.class));

                    // Реклама показывается только без подписки
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        // The interstitial is shown only when all three subscription flags read
                        // false.
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // === Continuar===

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing with continue does not restart the timer; the screen's own continuar
                    // button does that.
                    dialog.dismiss();  // закрываем диалог
                }
            });

            // Shown only after all three buttons have their listeners.
            dialog.show();
        }
    }
}
